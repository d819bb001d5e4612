/* Stand-in for the native library libimage_fundamental.so (the image library that com.qbb.image.fundamental (a Java stand-in) wraps; nothing calls into it). */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
