/* Stand-in for the native library libbtime.so (the app engine: it keeps the app key, secret and host it is given; also the media splitter natives, which have no ffmpeg here and report failure). */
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

static char *app_key, *app_secret, *app_host;
static int engine_ready;

static void keep(JNIEnv *env, jstring s, char **slot)
{
    const char *c;
    free(*slot);
    *slot = NULL;
    if (!s)
        return;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c) {
        *slot = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

const char *btime_app_key(void) { return app_key; }
const char *btime_app_secret(void) { return app_secret; }
const char *btime_app_host(void) { return app_host; }

/* com.dw.btime.engine.BTEngine */
JNIEXPORT void JNICALL Java_com_dw_btime_engine_BTEngine_native_1init(JNIEnv *env, jclass clazz)
{
    engine_ready = 1;
}

JNIEXPORT void JNICALL Java_com_dw_btime_engine_BTEngine_native_1setAppKey(JNIEnv *env, jobject thiz, jstring a0)
{
    keep(env, a0, &app_key);
}

JNIEXPORT void JNICALL Java_com_dw_btime_engine_BTEngine_native_1setSecret(JNIEnv *env, jobject thiz, jstring a0)
{
    keep(env, a0, &app_secret);
}

JNIEXPORT void JNICALL Java_com_dw_btime_engine_BTEngine_native_1setHost(JNIEnv *env, jobject thiz, jstring a0)
{
    keep(env, a0, &app_host);
}

/* com.dw.videosplitter.TVideoSplitter */
JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeGetKeyFramePos(JNIEnv *env, jclass clazz, jstring a0, jint a1, jboolean a2)
{
    return a1;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeGetMediaInfo(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeReadVideoSample(JNIEnv *env, jclass clazz, jobject a0, jobject a1, jobject a2)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeDoStep(JNIEnv *env, jobject thiz)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeInit(JNIEnv *env, jobject thiz, jobject a0)
{
    set_long(env, thiz, "mNativeHandle", new_handle()); return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeStart(JNIEnv *env, jobject thiz)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeStop(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TVideoSplitter_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_long(env, thiz, "mNativeHandle", 0); return 0;
}

/* com.dw.videosplitter.TFFWrapper */
JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TFFWrapper_stopFFmpeg(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TFFWrapper_blkProcess(JNIEnv *env, jobject thiz, jobject a0)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TFFWrapper_process(JNIEnv *env, jobject thiz, jobject a0)
{
    return -1;
}

/* com.dw.videosplitter.TVideoDecoder */
JNIEXPORT jlong JNICALL Java_com_dw_videosplitter_TVideoDecoder_nativeCreate(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5)
{
    return new_handle();
}

JNIEXPORT void JNICALL Java_com_dw_videosplitter_TVideoDecoder_nativeConvert(JNIEnv *env, jobject thiz, jlong a0, jobject a1, jint a2, jint a3, jint a4, jint a5, jbyteArray a6)
{
    
}

JNIEXPORT void JNICALL Java_com_dw_videosplitter_TVideoDecoder_nativeDestroy(JNIEnv *env, jobject thiz, jlong a0)
{
    
}

/* com.dw.videosplitter.TThumbGenerator */
JNIEXPORT void JNICALL Java_com_dw_videosplitter_TThumbGenerator_nativeInit(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2)
{
    set_long(env, thiz, "mNativeHandle", new_handle());
}

JNIEXPORT void JNICALL Java_com_dw_videosplitter_TThumbGenerator_nativeUninit(JNIEnv *env, jobject thiz)
{
    set_long(env, thiz, "mNativeHandle", 0);
}

JNIEXPORT jboolean JNICALL Java_com_dw_videosplitter_TThumbGenerator_nativeGetThumbnailAtTime(JNIEnv *env, jobject thiz, jlong a0, jintArray a1)
{
    return JNI_FALSE;
}

/* com.dw.ffwrapper.TVideoSplitter */
JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetMediaInfo(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetKeyFramePos(JNIEnv *env, jclass clazz, jstring a0, jint a1, jboolean a2)
{
    return a1;
}
