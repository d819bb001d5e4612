/* Stand-in for the native library libfd.so (face detection: it finds no faces). */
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

/* com.dw.fd.TFD */
JNIEXPORT jint JNICALL Java_com_dw_fd_TFD_FD_1init(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    set_long(env, thiz, "THandle", new_handle()); return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect___3BIII(JNIEnv *env, jobject thiz, jbyteArray a0, jint a1, jint a2, jint a3)
{
    jclass c = (*env)->FindClass(env, "com/dw/fd/TFaceResult");
    jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "()V") : NULL;
    return ctor ? (*env)->NewObject(env, c, ctor) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_dw_fd_TFD_FD_1detect__Ljava_lang_String_2J(JNIEnv *env, jobject thiz, jstring a0, jlong a1)
{
    jclass c = (*env)->FindClass(env, "com/dw/fd/TFaceResult");
    jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "()V") : NULL;
    return ctor ? (*env)->NewObject(env, c, ctor) : NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_fd_TFD_FD_1unInit(JNIEnv *env, jobject thiz)
{
    set_long(env, thiz, "THandle", 0); return 0;
}
