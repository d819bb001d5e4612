/* Stand-in for the native library libbtime.so (the app engine: it keeps the app key, secret and host it is given; also the media splitter natives,
 * which have no ffmpeg here). Of media files it reads only the story producer stand-in's output (libvebaopai.c: the story's JPEG photos one
 * after another, 3 s each, a Motion-JPEG stream): its info from the frames' headers, a frame decoded to pixels (by the JDK's JPEG reader) and
 * scaled, and a trim that copies the frames within the range to the output file. Real video containers (MP4 and the like) stay unsupported:
 * their info, frames and trims report failure. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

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

/* A story file: the offsets and sizes of its JPEG frames, and the first frame's size. */
#define STORY_MS_PER_FRAME 3000
typedef struct { unsigned char *data; long size; int n, width, height; long *at, *len; } mjpeg;

static void mjpeg_free(mjpeg *m)
{
    free(m->data);
    free(m->at);
    free(m->len);
    memset(m, 0, sizeof *m);
}

/* The end of the JPEG picture starting at p (just past its EOI), or -1; the size its first frame header gives. */
static long jpeg_end(const unsigned char *d, long size, long p, int *w, int *h)
{
    if (p + 4 > size || d[p] != 0xFF || d[p + 1] != 0xD8)
        return -1;
    p += 2;
    while (p + 2 <= size) {
        int marker;
        long seglen;
        if (d[p] != 0xFF)
            return -1;
        while (p < size && d[p] == 0xFF)
            p++;
        if (p >= size)
            return -1;
        marker = d[p++];
        if (marker == 0xD9)
            return p;
        if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7))
            continue;
        if (p + 2 > size)
            return -1;
        seglen = (d[p] << 8) | d[p + 1];
        if (seglen < 2 || p + seglen > size)
            return -1;
        if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC && seglen >= 7 && *w == 0) {
            *h = (d[p + 3] << 8) | d[p + 4];
            *w = (d[p + 5] << 8) | d[p + 6];
        }
        p += seglen;
        if (marker == 0xDA) {
            /* entropy-coded data runs to the next marker that is neither a stuffed 0xFF00 nor a restart */
            while (p + 1 < size && !(d[p] == 0xFF && d[p + 1] != 0x00 && !(d[p + 1] >= 0xD0 && d[p + 1] <= 0xD7)))
                p++;
        }
    }
    return -1;
}

/* Reads the file as a story file: 0 when it is one JPEG picture after another, -1 otherwise (m is then empty). */
static int mjpeg_open(const char *path, mjpeg *m)
{
    FILE *f = fopen(path, "rb");
    long p = 0;
    memset(m, 0, sizeof *m);
    if (!f)
        return -1;
    if (fseek(f, 0, SEEK_END) == 0 && (m->size = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0) {
        m->data = malloc(m->size);
        if (m->data && fread(m->data, 1, m->size, f) != (size_t)m->size)
            m->size = 0;
    }
    fclose(f);
    while (m->data && p < m->size) {
        int w = 0, h = 0;
        long end = jpeg_end(m->data, m->size, p, &w, &h);
        if (end < 0 || w <= 0 || h <= 0)
            break;
        m->at = realloc(m->at, (m->n + 1) * sizeof(long));
        m->len = realloc(m->len, (m->n + 1) * sizeof(long));
        m->at[m->n] = p;
        m->len[m->n] = end - p;
        if (m->n++ == 0) {
            m->width = w;
            m->height = h;
        }
        p = end;
    }
    if (m->n == 0 || p != m->size) {
        mjpeg_free(m);
        return -1;
    }
    return 0;
}

static int mjpeg_open_j(JNIEnv *env, jstring path, mjpeg *m)
{
    const char *c;
    int r;
    memset(m, 0, sizeof *m);
    if (!path || !(c = (*env)->GetStringUTFChars(env, path, NULL)))
        return -1;
    r = mjpeg_open(c, m);
    (*env)->ReleaseStringUTFChars(env, path, c);
    return r;
}

static void set_field(JNIEnv *env, jobject obj, const char *name, const char *sig, jlong value)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    if (!f)
        (*env)->ExceptionClear(env);
    else if (sig[0] == 'Z')
        (*env)->SetBooleanField(env, obj, f, value ? JNI_TRUE : JNI_FALSE);
    else
        (*env)->SetIntField(env, obj, f, (jint)value);
}

/* Fills a TMediaInfo (com.dw.videosplitter or com.dw.ffwrapper; both have these fields) from a story file. The story file stands in for the
 * engine's H.264 story, so its video is reported as the codec the engine writes (28, H.264), which the app takes; it has no audio track. */
static jint media_info(JNIEnv *env, jstring path, jobject info)
{
    mjpeg m;
    jlong ms;
    if (!info || mjpeg_open_j(env, path, &m) != 0)
        return -1;
    ms = (jlong)m.n * STORY_MS_PER_FRAME;
    set_field(env, info, "mDuration", "I", ms);
    set_field(env, info, "mHasVideo", "Z", 1);
    set_field(env, info, "mVideoCodec", "I", 28);
    set_field(env, info, "mVideoDuration", "I", ms);
    set_field(env, info, "mVideoWidth", "I", m.width);
    set_field(env, info, "mVideoHeight", "I", m.height);
    set_field(env, info, "mVideoBitrate", "I", (jlong)m.size * 8 * 1000 / ms);
    set_field(env, info, "mVideoRotation", "I", 0);
    set_field(env, info, "mVideoFPSNum", "I", 1000);
    set_field(env, info, "mVideoFPSDen", "I", STORY_MS_PER_FRAME);
    set_field(env, info, "mHasAudio", "Z", 0);
    mjpeg_free(&m);
    return 0;
}

/* Copies the frames that show within [start_ms, end_ms) (end_ms <= 0: to the end) to out: 0, or -1. */
static int mjpeg_trim(const char *in, const char *out, long start_ms, long end_ms)
{
    mjpeg m;
    FILE *f;
    int i, wrote = 0;
    if (mjpeg_open(in, &m) != 0)
        return -1;
    if (end_ms <= 0 || end_ms > (long)m.n * STORY_MS_PER_FRAME)
        end_ms = (long)m.n * STORY_MS_PER_FRAME;
    f = fopen(out, "wb");
    for (i = 0; f && i < m.n; i++) {
        if ((long)(i + 1) * STORY_MS_PER_FRAME > start_ms && (long)i * STORY_MS_PER_FRAME < end_ms) {
            if (fwrite(m.data + m.at[i], 1, m.len[i], f) != (size_t)m.len[i])
                break;
            wrote++;
        }
    }
    if (f && fclose(f) != 0)
        wrote = 0;
    wrote = f && wrote > 0 && i == m.n;
    if (f && !wrote)
        remove(out);
    mjpeg_free(&m);
    return wrote ? 0 : -1;
}

/* Decodes frame i with the JDK's JPEG reader (javax.imageio) and scales it (nearest pixel) into w x h ARGB ints: 0, or -1. */
static int mjpeg_frame(JNIEnv *env, const mjpeg *m, int i, jint w, jint h, jintArray out)
{
    jbyteArray bytes;
    jobject stream, image;
    jclass c;
    jmethodID mid;
    jint sw, sh, x, y;
    jintArray src;
    jint *s, *d;
    if (i < 0 || i >= m->n || !out || (*env)->GetArrayLength(env, out) < w * h)
        return -1;
    bytes = (*env)->NewByteArray(env, m->len[i]);
    (*env)->SetByteArrayRegion(env, bytes, 0, m->len[i], (const jbyte *)(m->data + m->at[i]));
    c = (*env)->FindClass(env, "java/io/ByteArrayInputStream");
    stream = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "([B)V"), bytes);
    c = (*env)->FindClass(env, "javax/imageio/ImageIO");
    mid = c ? (*env)->GetStaticMethodID(env, c, "read", "(Ljava/io/InputStream;)Ljava/awt/image/BufferedImage;") : NULL;
    image = mid ? (*env)->CallStaticObjectMethod(env, c, mid, stream) : NULL;
    if ((*env)->ExceptionCheck(env) || !image) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    c = (*env)->GetObjectClass(env, image);
    sw = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    sh = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    src = (*env)->CallObjectMethod(env, image, (*env)->GetMethodID(env, c, "getRGB", "(IIII[III)[I"), 0, 0, sw, sh, NULL, 0, sw);
    if ((*env)->ExceptionCheck(env) || !src) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    s = (*env)->GetIntArrayElements(env, src, NULL);
    d = (*env)->GetIntArrayElements(env, out, NULL);
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++)
            d[y * w + x] = s[(jint)((jlong)y * sh / h) * sw + (jint)((jlong)x * sw / w)];
    (*env)->ReleaseIntArrayElements(env, out, d, 0);
    (*env)->ReleaseIntArrayElements(env, src, s, JNI_ABORT);
    return 0;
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
    return media_info(env, a0, a1);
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

/* Runs an ffmpeg command of a stream-copy trim of a story file: "ffmpeg [-y] [-ss S] -i IN [-t D | -to E] [-c copy] ... OUT" copies the
 * frames showing within the range to OUT. Other commands (filters, transcoding, concat) need ffmpeg and fail (-1). */
JNIEXPORT jint JNICALL Java_com_dw_videosplitter_TFFWrapper_process(JNIEnv *env, jobject thiz, jobject a0)
{
    jclass list = a0 ? (*env)->FindClass(env, "java/util/List") : NULL;
    jint n = list ? (*env)->CallIntMethod(env, a0, (*env)->GetMethodID(env, list, "size", "()I")) : 0;
    jmethodID get = list ? (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;") : NULL;
    char *arg[64] = {0}, *in = NULL;
    double ss = 0, t = -1, to = -1;
    jint i, ret = -1, ok = n > 2 && n <= 64;
    for (i = 0; ok && i < n; i++) {
        jstring s = (*env)->CallObjectMethod(env, a0, get, i);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        arg[i] = c ? strdup(c) : NULL;
        if (c)
            (*env)->ReleaseStringUTFChars(env, s, c);
        ok = arg[i] != NULL;
    }
    for (i = 1; ok && i < n - 1; i++) {
        const char *a = arg[i], *v = i + 1 < n - 1 ? arg[i + 1] : NULL;
        if (!strcmp(a, "-y") || !strcmp(a, "-an"))
            continue;
        if (!v)
            ok = 0;
        else if (!strcmp(a, "-ss"))
            ss = atof(v);
        else if (!strcmp(a, "-t"))
            t = atof(v);
        else if (!strcmp(a, "-to"))
            to = atof(v);
        else if (!strcmp(a, "-i"))
            in = arg[i + 1];
        else if (!strcmp(a, "-c") || !strcmp(a, "-c:v") || !strcmp(a, "-c:a") || !strcmp(a, "-codec") || !strcmp(a, "-vcodec") || !strcmp(a, "-acodec"))
            ok = !strcmp(v, "copy");
        else if (strcmp(a, "-movflags") && strncmp(a, "-metadata", 9))
            ok = 0;
        i++;
    }
    if (ok && in)
        ret = mjpeg_trim(in, arg[n - 1], (long)(ss * 1000), t >= 0 ? (long)((ss + t) * 1000) : to >= 0 ? (long)(to * 1000) : 0);
    for (i = 0; i < n && i < 64; i++)
        free(arg[i]);
    return ret;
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

/* com.dw.videosplitter.TThumbGenerator: the handle holds the story file read at init (empty for other files) and the thumbnails' size. */
typedef struct { mjpeg m; jint w, h; } thumbgen;

static thumbgen *thumbgen_of(JNIEnv *env, jobject obj)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, "mNativeHandle", "J");
    return f ? (thumbgen *)(intptr_t)(*env)->GetLongField(env, obj, f) : NULL;
}

JNIEXPORT void JNICALL Java_com_dw_videosplitter_TThumbGenerator_nativeInit(JNIEnv *env, jobject thiz, jstring a0, jint a1, jint a2)
{
    thumbgen *g = calloc(1, sizeof(thumbgen));
    mjpeg_open_j(env, a0, &g->m);
    g->w = a1;
    g->h = a2;
    set_long(env, thiz, "mNativeHandle", (jlong)(intptr_t)g);
}

JNIEXPORT void JNICALL Java_com_dw_videosplitter_TThumbGenerator_nativeUninit(JNIEnv *env, jobject thiz)
{
    thumbgen *g = thumbgen_of(env, thiz);
    if (g) {
        mjpeg_free(&g->m);
        free(g);
    }
    set_long(env, thiz, "mNativeHandle", 0);
}

/* The frame showing at a0 (ms; past the end, the last one). */
JNIEXPORT jboolean JNICALL Java_com_dw_videosplitter_TThumbGenerator_nativeGetThumbnailAtTime(JNIEnv *env, jobject thiz, jlong a0, jintArray a1)
{
    thumbgen *g = thumbgen_of(env, thiz);
    jlong i = a0 < 0 ? 0 : a0 / STORY_MS_PER_FRAME;
    if (!g || g->m.n == 0)
        return JNI_FALSE;
    return mjpeg_frame(env, &g->m, i < g->m.n ? (int)i : g->m.n - 1, g->w, g->h, a1) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* com.dw.ffwrapper.TVideoSplitter */
JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetMediaInfo(JNIEnv *env, jclass clazz, jstring a0, jobject a1)
{
    return media_info(env, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetKeyFramePos(JNIEnv *env, jclass clazz, jstring a0, jint a1, jboolean a2)
{
    return a1;
}
