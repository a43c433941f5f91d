/*
 * Stand-in for the native SAPI bridge (cgjsapi140): shared glue. Each exported function hands
 * its call, with the calling engine object first, to the static method of the same name in the
 * Java stand-in engine (package sapi under stubs/), which does the work.
 */
#include <jni.h>

static jclass stand_in_class(JNIEnv *env, const char *cls, const char *name, const char *sig,
                             jmethodID *method) {
    jclass c = (*env)->FindClass(env, cls);
    *method = c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
    return c;
}

/* returns what the Java stand-in's static method NAME with signature SIG returns */
#define STAND_IN(KIND, CLS, NAME, SIG, ...) \
    jmethodID m; \
    jclass c = stand_in_class(env, CLS, NAME, SIG, &m); \
    if (m == NULL) return 0; \
    return (*env)->CallStatic##KIND##Method(env, c, m, __VA_ARGS__)

/* the same for methods that return nothing */
#define STAND_IN_VOID(CLS, NAME, SIG, ...) \
    jmethodID m; \
    jclass c = stand_in_class(env, CLS, NAME, SIG, &m); \
    if (m == NULL) return; \
    (*env)->CallStaticVoidMethod(env, c, m, __VA_ARGS__)
