/* Stand-in for the native library libweibosdkcore.so (the Weibo SDK core; nothing in the app calls into it). */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
