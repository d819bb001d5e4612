/* Stand-in for the native library libconvertnv21.so (image to NV21 conversion: it hands out handles and converts nothing (null)). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static inline jlong new_handle(void)
{
    static jlong last = 0;
    return __sync_add_and_fetch(&last, 1);
}

static inline void set_long(JNIEnv *env, jobject obj, const char *name, jlong value)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "J");
    if (f)
        (*env)->SetLongField(env, obj, f, value);
    else
        (*env)->ExceptionClear(env);
}

/* com.dw.btime.fd.ConvertNv21 */
JNIEXPORT jobject JNICALL Java_com_dw_btime_fd_ConvertNv21_Convert_1ImageFormat(JNIEnv *env, jobject thiz, jlong a0, jstring a1, jlong a2)
{
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_dw_btime_fd_ConvertNv21_Convert_1Inital(JNIEnv *env, jobject thiz)
{
    return new_handle();
}

JNIEXPORT jlong JNICALL Java_com_dw_btime_fd_ConvertNv21_Convert_1Uninitial(JNIEnv *env, jobject thiz, jlong a0)
{
    return 0;
}
