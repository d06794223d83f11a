/*
 * Stand-in for the app's native core, shadowium_lib, which is not in this repository. The build
 * makes it into libshadowium_lib.so with gcc. Ipc.ipc(label, message) prints what it received on
 * Java's System.out, so the line shows where the JVM's output goes.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_elmevik_shadowium_Ipc_ipc(JNIEnv *env, jobject self, jstring label, jstring message)
{
    const char *l = (*env)->GetStringUTFChars(env, label, NULL);
    const char *m = (*env)->GetStringUTFChars(env, message, NULL);
    char line[4096];
    snprintf(line, sizeof line, "shadowium_lib ipc [%s] %s", l, m);
    (*env)->ReleaseStringUTFChars(env, label, l);
    (*env)->ReleaseStringUTFChars(env, message, m);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
