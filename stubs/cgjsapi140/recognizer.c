/*
 * Stand-in for the native SAPI bridge (cgjsapi140), recognizer side: the exports of the native
 * methods of com.cloudgarden.speech.MSRecognizer that the Java code calls on a host with SAPI 5.
 * Each hands its call to the static method of the same name in sapi.RecognizerStandIn
 * (stubs/sapi), with the calling object first, which does the work.
 */
#include "bridge.h"

#define REC "sapi/RecognizerStandIn"

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_enterMainEventLoop(JNIEnv *env, jclass cls) {
    STAND_IN(Int, REC, "enterMainEventLoop", "(Ljava/lang/Object;)I", cls);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_quitMainEventLoop(JNIEnv *env, jclass cls) {
    STAND_IN(Int, REC, "quitMainEventLoop", "(Ljava/lang/Object;)I", cls);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_nallocate(JNIEnv *env, jobject self, jint posInEnum, jint sapiVersion) {
    STAND_IN(Int, REC, "nallocate", "(Ljava/lang/Object;II)I", self, posInEnum, sapiVersion);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_getRecognizers(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "getRecognizers", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_init(JNIEnv *env, jobject self, jint id, jint posInEnum) {
    STAND_IN(Int, REC, "init", "(Ljava/lang/Object;II)I", self, id, posInEnum);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_listen(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "listen", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_quit(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "quit", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_enable(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "enable", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_disable(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "disable", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_pause(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "pause", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_resume(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "resume", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_forceFinalize(JNIEnv *env, jobject self, jint id, jint val) {
    STAND_IN(Int, REC, "forceFinalize", "(Ljava/lang/Object;II)I", self, id, val);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_enableDict(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "enableDict", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_disableDict(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "disableDict", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_enableSpelling(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "enableSpelling", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_disableSpelling(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "disableSpelling", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_addGrammar(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "addGrammar", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_commitGrammar(JNIEnv *env, jobject self, jint id, jint gramID) {
    STAND_IN(Int, REC, "commitGrammar", "(Ljava/lang/Object;II)I", self, id, gramID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_clearGrammar(JNIEnv *env, jobject self, jint id, jint gramID) {
    STAND_IN(Int, REC, "clearGrammar", "(Ljava/lang/Object;II)I", self, id, gramID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_deleteRuleGrammar(JNIEnv *env, jobject self, jint id, jint gramID) {
    STAND_IN(Int, REC, "deleteRuleGrammar", "(Ljava/lang/Object;II)I", self, id, gramID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_enableGrammar(JNIEnv *env, jobject self, jint id, jint gramID) {
    STAND_IN(Int, REC, "enableGrammar", "(Ljava/lang/Object;II)I", self, id, gramID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_disableGrammar(JNIEnv *env, jobject self, jint id, jint gramID) {
    STAND_IN(Int, REC, "disableGrammar", "(Ljava/lang/Object;II)I", self, id, gramID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_clearGrammarRule(JNIEnv *env, jobject self, jint id, jint gramID, jlong ruleID) {
    STAND_IN(Int, REC, "clearGrammarRule", "(Ljava/lang/Object;IIJ)I", self, id, gramID, ruleID);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_setNextRule(JNIEnv *env, jobject self, jint id, jint gramID, jlong parentRuleID, jboolean repeat) {
    STAND_IN(Long, REC, "setNextRule", "(Ljava/lang/Object;IIJZ)J", self, id, gramID, parentRuleID, repeat);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_addChildRule(JNIEnv *env, jobject self, jint id, jint gramID, jlong parentRuleID, jboolean repeat) {
    STAND_IN(Long, REC, "addChildRule", "(Ljava/lang/Object;IIJZ)J", self, id, gramID, parentRuleID, repeat);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSRecognizer_addWordToRule(JNIEnv *env, jobject self, jint id, jint gramID, jstring word, jlong ruleID) {
    STAND_IN_VOID(REC, "addWordToRule", "(Ljava/lang/Object;IILjava/lang/String;J)V", self, id, gramID, word, ruleID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSRecognizer_addNullRule(JNIEnv *env, jobject self, jint id, jint gramID, jlong ruleID) {
    STAND_IN_VOID(REC, "addNullRule", "(Ljava/lang/Object;IIJ)V", self, id, gramID, ruleID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSRecognizer_addRuleToRule(JNIEnv *env, jobject self, jint id, jint gramID, jlong childRuleID, jlong parentRuleID) {
    STAND_IN_VOID(REC, "addRuleToRule", "(Ljava/lang/Object;IIJJ)V", self, id, gramID, childRuleID, parentRuleID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSRecognizer_addWildcardRule(JNIEnv *env, jobject self, jint id, jint gramID, jlong parentRuleID) {
    STAND_IN_VOID(REC, "addWildcardRule", "(Ljava/lang/Object;IIJ)V", self, id, gramID, parentRuleID);
}

JNIEXPORT void JNICALL Java_com_cloudgarden_speech_MSRecognizer_addDictationRule(JNIEnv *env, jobject self, jint id, jint gramID, jlong parentRuleID) {
    STAND_IN_VOID(REC, "addDictationRule", "(Ljava/lang/Object;IIJ)V", self, id, gramID, parentRuleID);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_loadCFGGrammarFromFile(JNIEnv *env, jobject self, jint id, jint gramID, jstring gramFile) {
    STAND_IN(Int, REC, "loadCFGGrammarFromFile", "(Ljava/lang/Object;IILjava/lang/String;)I", self, id, gramID, gramFile);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_getAltText(JNIEnv *env, jobject self, jint id, jlong resultID, jlong alt, jlong totalAlt, jlong baseText) {
    STAND_IN(Int, REC, "getAltText", "(Ljava/lang/Object;IJJJJ)I", self, id, resultID, alt, totalAlt, baseText);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_commitAltText(JNIEnv *env, jobject self, jint id, jlong resultID, jlong alt, jlong totalAlt, jlong baseText) {
    STAND_IN(Int, REC, "commitAltText", "(Ljava/lang/Object;IJJJJ)I", self, id, resultID, alt, totalAlt, baseText);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_retainAudio(JNIEnv *env, jobject self, jint id, jint retain) {
    STAND_IN(Int, REC, "retainAudio", "(Ljava/lang/Object;II)I", self, id, retain);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_speakAudio(JNIEnv *env, jobject self, jint id, jlong resultID, jint start, jint length) {
    STAND_IN(Int, REC, "speakAudio", "(Ljava/lang/Object;IJII)I", self, id, resultID, start, length);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_releaseRecoEvent(JNIEnv *env, jobject self, jint id, jlong resultID, jint what) {
    STAND_IN(Int, REC, "releaseRecoEvent", "(Ljava/lang/Object;IJI)I", self, id, resultID, what);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_setInputFile(JNIEnv *env, jobject self, jint id, jstring filename, jint sampleRate, jint numChan) {
    STAND_IN(Long, REC, "setInputFile", "(Ljava/lang/Object;ILjava/lang/String;II)J", self, id, filename, sampleRate, numChan);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_setInputStream(JNIEnv *env, jobject self, jint id, jint fromStream) {
    STAND_IN(Long, REC, "setInputStream", "(Ljava/lang/Object;II)J", self, id, fromStream);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_closeInputStream(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Long, REC, "closeInputStream", "(Ljava/lang/Object;I)J", self, id);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_writeToStream(JNIEnv *env, jobject self, jint id, jbyteArray data, jint length) {
    STAND_IN(Long, REC, "writeToStream", "(Ljava/lang/Object;I[BI)J", self, id, data, length);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_getAudioFormat(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Long, REC, "getAudioFormat", "(Ljava/lang/Object;I)J", self, id);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_setAudioFormat(JNIEnv *env, jobject self, jint id, jint sampleRate, jint nBits, jint numChan) {
    STAND_IN(Long, REC, "setAudioFormat", "(Ljava/lang/Object;IIII)J", self, id, sampleRate, nBits, numChan);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_setProperty(JNIEnv *env, jobject self, jint recID, jlong which, jlong val) {
    STAND_IN(Int, REC, "setProperty", "(Ljava/lang/Object;IJJ)I", self, recID, which, val);
}

JNIEXPORT jlong JNICALL Java_com_cloudgarden_speech_MSRecognizer_getProperty(JNIEnv *env, jobject self, jint recID, jlong which) {
    STAND_IN(Long, REC, "getProperty", "(Ljava/lang/Object;IJ)J", self, recID, which);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_setMaxAlts(JNIEnv *env, jobject self, jint recID, jlong alts) {
    STAND_IN(Int, REC, "setMaxAlts", "(Ljava/lang/Object;IJ)I", self, recID, alts);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_getRecoSpeakers(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "getRecoSpeakers", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jstring JNICALL Java_com_cloudgarden_speech_MSRecognizer_getProfile(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Object, REC, "getProfile", "(Ljava/lang/Object;I)Ljava/lang/String;", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_setProfile(JNIEnv *env, jobject self, jint id, jstring profile) {
    STAND_IN(Int, REC, "setProfile", "(Ljava/lang/Object;ILjava/lang/String;)I", self, id, profile);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_allowGuessingOfSpeaker(JNIEnv *env, jobject self, jint id, jint allow) {
    STAND_IN(Int, REC, "allowGuessingOfSpeaker", "(Ljava/lang/Object;II)I", self, id, allow);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_setContext(JNIEnv *env, jobject self, jint id, jstring text1, jstring text2) {
    STAND_IN(Int, REC, "setContext", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;)I", self, id, text1, text2);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_getLangID(JNIEnv *env, jobject self, jint id) {
    STAND_IN(Int, REC, "getLangID", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_addWordToLexicon(JNIEnv *env, jobject self, jint id, jstring word, jstring pron, jint partOfSpeech) {
    STAND_IN(Int, REC, "addWordToLexicon", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;I)I", self, id, word, pron, partOfSpeech);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_removeWordFromLexicon(JNIEnv *env, jobject self, jint id, jstring word, jint partOfSpeech) {
    STAND_IN(Int, REC, "removeWordFromLexicon", "(Ljava/lang/Object;ILjava/lang/String;I)I", self, id, word, partOfSpeech);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_getWordFromLexicon(JNIEnv *env, jobject self, jint id, jstring pron, jint partOfSpeech) {
    STAND_IN(Int, REC, "getWordFromLexicon", "(Ljava/lang/Object;ILjava/lang/String;I)I", self, id, pron, partOfSpeech);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_uiAvailable(JNIEnv *env, jobject self, jint id, jint type) {
    STAND_IN(Int, REC, "uiAvailable", "(Ljava/lang/Object;II)I", self, id, type);
}

JNIEXPORT jint JNICALL Java_com_cloudgarden_speech_MSRecognizer_displayUI(JNIEnv *env, jobject self, jint id, jint type) {
    STAND_IN(Int, REC, "displayUI", "(Ljava/lang/Object;II)I", self, id, type);
}
