/*
 * Stand-in for the native cocos2d-x game library (libcocos2dcpp.so). The real game is not part of
 * this project: this library only implements NativeInterface.callNativeMethod, printing each JSON
 * that Java sends to the game as a line "GAME <json>" on System.out.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_sybenor_fk_jni_NativeInterface_callNativeMethod(JNIEnv *env, jobject self, jstring param) {
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, stringClass, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring line = (jstring) (*env)->CallObjectMethod(env, (*env)->NewStringUTF(env, "GAME "), concat, param);
    (*env)->CallVoidMethod(env, out, println, line);
}
