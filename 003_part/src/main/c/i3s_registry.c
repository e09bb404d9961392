/*
 * i3s_registry: Updates.getUAC asks Windows whether User Account Control is on.
 * There is no User Account Control here, so the answer is always 0 (off).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_Updates_getUAC(JNIEnv *env, jobject clsOrObj)
{
    return 0;
}
