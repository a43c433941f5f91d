/*
 * Stand-in for the native SAPI bridge (cgjsapi140), synthesizer side: the exports of the
 * native methods of com.cloudgarden.speech.MSSynthesizer that the Java code calls. Each hands
 * its call to the static method of the same name in sapi.SynthesizerStandIn (stubs/sapi), which
 * plays a Windows host with SAPI 5 and without SAPI 4. getRegDate is never called and has no
 * export.
 */
#include "bridge.h"

#define SYN "sapi/SynthesizerStandIn"

JNIEXPORT jstring JNICALL Java_com_cloudgarden_speech_MSSynthesizer_getVersionNumber(JNIEnv *env, jclass cls) {
    STAND_IN(Object, SYN, "getVersionNumber", "(Ljava/lang/Object;)Ljava/lang/String;", cls);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_enterMainEventLoop(JNIEnv *env, jclass cls) {
    STAND_IN(Int, SYN, "enterMainEventLoop", "(Ljava/lang/Object;)I", cls);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_quitMainEventLoop(JNIEnv *env, jclass cls) {
    STAND_IN(Int, SYN, "quitMainEventLoop", "(Ljava/lang/Object;)I", cls);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_create4(JNIEnv *env, jobject self) {
    STAND_IN(Int, SYN, "create4", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_getSynthesizers4(JNIEnv *env, jobject self, jint synID) {
    STAND_IN(Int, SYN, "getSynthesizers4", "(Ljava/lang/Object;I)I", self, synID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_getSynthesizers5(JNIEnv *env, jobject self) {
    STAND_IN(Int, SYN, "getSynthesizers5", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_create5(JNIEnv *env, jobject self) {
    STAND_IN(Int, SYN, "create5", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_nallocate5(JNIEnv *env, jobject self, jint synID, jlong wnd) {
    STAND_IN(Int, SYN, "nallocate5", "(Ljava/lang/Object;IJ)I", self, synID, wnd);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_ndeallocate5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN_VOID(SYN, "ndeallocate5", "(Ljava/lang/Object;I)V", self, synID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_npause5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN_VOID(SYN, "npause5", "(Ljava/lang/Object;I)V", self, synID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_nresume5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN_VOID(SYN, "nresume5", "(Ljava/lang/Object;I)V", self, synID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_listen5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN_VOID(SYN, "listen5", "(Ljava/lang/Object;I)V", self, synID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_quit5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN_VOID(SYN, "quit5", "(Ljava/lang/Object;I)V", self, synID);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSSynthesizer_msSpeak5(JNIEnv *env, jobject self, jint synID, jstring text, jboolean isText, jboolean purge, jboolean speakPunc, jint length) {
    STAND_IN(Long, SYN, "msSpeak5", "(Ljava/lang/Object;ILjava/lang/String;ZZZI)J", self, synID, text, isText, purge, speakPunc, length);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_setVoiceByID5(JNIEnv *env, jobject self, jint synID, jlong voiceID) {
    STAND_IN_VOID(SYN, "setVoiceByID5", "(Ljava/lang/Object;IJ)V", self, synID, voiceID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_setRate5(JNIEnv *env, jobject self, jint synID, jint rate) {
    STAND_IN_VOID(SYN, "setRate5", "(Ljava/lang/Object;II)V", self, synID, rate);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSSynthesizer_setVolume5(JNIEnv *env, jobject self, jint synID, jint volume) {
    STAND_IN_VOID(SYN, "setVolume5", "(Ljava/lang/Object;II)V", self, synID, volume);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_getRate5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN(Int, SYN, "getRate5", "(Ljava/lang/Object;I)I", self, synID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_getVolume5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN(Int, SYN, "getVolume5", "(Ljava/lang/Object;I)I", self, synID);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSSynthesizer_setOutputFile5(JNIEnv *env, jobject self, jint synID, jstring name, jint freq, jint bits) {
    STAND_IN(Long, SYN, "setOutputFile5", "(Ljava/lang/Object;ILjava/lang/String;II)J", self, synID, name, freq, bits);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSSynthesizer_closeOutputFile5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN(Long, SYN, "closeOutputFile5", "(Ljava/lang/Object;I)J", self, synID);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSSynthesizer_setOutputStream5(JNIEnv *env, jobject self, jint synID, jint set) {
    STAND_IN(Long, SYN, "setOutputStream5", "(Ljava/lang/Object;II)J", self, synID, set);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSSynthesizer_readFromStream5(JNIEnv *env, jobject self, jint synID, jbyteArray b, jint len) {
    STAND_IN(Long, SYN, "readFromStream5", "(Ljava/lang/Object;I[BI)J", self, synID, b, len);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSSynthesizer_getAudioFormat5(JNIEnv *env, jobject self, jint synID) {
    STAND_IN(Long, SYN, "getAudioFormat5", "(Ljava/lang/Object;I)J", self, synID);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSSynthesizer_setAudioFormat5(JNIEnv *env, jobject self, jint synID, jint sampleRate, jint bits, jint chans) {
    STAND_IN(Long, SYN, "setAudioFormat5", "(Ljava/lang/Object;IIII)J", self, synID, sampleRate, bits, chans);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_displayUI5(JNIEnv *env, jobject self, jint synID, jint wndLong) {
    STAND_IN(Int, SYN, "displayUI5", "(Ljava/lang/Object;II)I", self, synID, wndLong);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_uiAvailable5(JNIEnv *env, jobject self, jint synID, jint wndLong) {
    STAND_IN(Int, SYN, "uiAvailable5", "(Ljava/lang/Object;II)I", self, synID, wndLong);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_addWordToLexicon5(JNIEnv *env, jobject self, jint synID, jstring word, jstring pron, jint partOfSpeech) {
    STAND_IN(Int, SYN, "addWordToLexicon5", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;I)I", self, synID, word, pron, partOfSpeech);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_getWordFromLexicon5(JNIEnv *env, jobject self, jint synID, jstring word, jint partOfSpeech) {
    STAND_IN(Int, SYN, "getWordFromLexicon5", "(Ljava/lang/Object;ILjava/lang/String;I)I", self, synID, word, partOfSpeech);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSSynthesizer_removeWordFromLexicon5(JNIEnv *env, jobject self, jint synID, jstring word, jint partOfSpeech) {
    STAND_IN(Int, SYN, "removeWordFromLexicon5", "(Ljava/lang/Object;ILjava/lang/String;I)I", self, synID, word, partOfSpeech);
}
