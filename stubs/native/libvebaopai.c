/* Stand-in for the native library libvebaopai.so (the photo/video engine and the story engine: objects get handles and calls succeed without rendering; bitmaps keep their pixels, and rotate, crop and flip them; a runtime stream renders its picture to a bitmap target as it was given, turned, flipped and cut; the story producer writes the story's photos to its output file; the story player runs a clock over the story's length and reports its progress). */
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
#include <stdint.h>

/* A TBitmap's pixels: ARGB ints in a Java int[] held as a global reference. */
#define TPAF_RGB32_B8G8R8A8 0x37000777
typedef struct { jint w, h, cs; jintArray px; } tbmp;

static tbmp *bmp_of(JNIEnv *env, jobject obj)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, "mNativeHandle", "J");
    return f ? (tbmp *)(intptr_t)(*env)->GetLongField(env, obj, f) : NULL;
}

static tbmp *bmp_alloc(JNIEnv *env, jint w, jint h, jint cs)
{
    tbmp *b;
    jintArray px;
    if (w <= 0 || h <= 0)
        return NULL;
    px = (*env)->NewIntArray(env, w * h);
    if (!px)
        return NULL;
    b = calloc(1, sizeof(tbmp));
    b->w = w;
    b->h = h;
    b->cs = cs;
    b->px = (*env)->NewGlobalRef(env, px);
    (*env)->DeleteLocalRef(env, px);
    return b;
}

static void bmp_release(JNIEnv *env, tbmp *b)
{
    if (b) {
        (*env)->DeleteGlobalRef(env, b->px);
        free(b);
    }
}

static tbmp *bmp_new(JNIEnv *env, jobject obj, jint w, jint h, jint cs)
{
    tbmp *b = bmp_alloc(env, w, h, cs);
    if (b)
        set_long(env, obj, "mNativeHandle", (jlong)(intptr_t)b);
    return b;
}

static void bmp_free(JNIEnv *env, jobject obj)
{
    bmp_release(env, bmp_of(env, obj));
    set_long(env, obj, "mNativeHandle", 0);
}

static jint call_int(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()I");
    return m ? (*env)->CallIntMethod(env, obj, m) : 0;
}

/* Calls getPixels or setPixels(int[], offset, stride, x, y, w, h) of an android.graphics.Bitmap. */
static void bitmap_pixels(JNIEnv *env, jobject bitmap, const char *name, tbmp *b)
{
    jclass c = (*env)->GetObjectClass(env, bitmap);
    jmethodID m = (*env)->GetMethodID(env, c, name, "([IIIIIII)V");
    if (m)
        (*env)->CallVoidMethod(env, bitmap, m, b->px, 0, b->w, 0, 0, b->w, b->h);
}

static jint rect_field(JNIEnv *env, jobject r, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, r);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    return f ? (*env)->GetIntField(env, r, f) : 0;
}

/* Copies a crop of src, scaled to dw x dh, rotated (degrees, clockwise) and then flipped on dst's axes (as the editor shows it), into dst. */
static int bmp_transform(JNIEnv *env, tbmp *src, jint sl, jint st, jint sw, jint sh,
                         jint dw, jint dh, jint rotation, jint flip, tbmp *dst)
{
    jint *s, *d, u, v;
    rotation = ((rotation % 360) + 360) % 360;
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0 || sl < 0 || st < 0 || sl + sw > src->w || st + sh > src->h)
        return -2;
    if ((rotation % 180 ? dh : dw) != dst->w || (rotation % 180 ? dw : dh) != dst->h)
        return -2;
    s = (*env)->GetIntArrayElements(env, src->px, NULL);
    d = (*env)->GetIntArrayElements(env, dst->px, NULL);
    for (v = 0; v < dh; v++) {
        for (u = 0; u < dw; u++) {
            jint p = s[(st + (jint)((jlong)v * sh / dh)) * src->w + sl + (jint)((jlong)u * sw / dw)];
            jint x, y;
            switch (rotation) {
            case 90:  x = dh - 1 - v; y = u; break;
            case 180: x = dw - 1 - u; y = dh - 1 - v; break;
            case 270: x = v; y = dw - 1 - u; break;
            default:  x = u; y = v;
            }
            x = (flip & 1) ? dst->w - 1 - x : x;
            y = (flip & 2) ? dst->h - 1 - y : y;
            d[y * dst->w + x] = p;
        }
    }
    (*env)->ReleaseIntArrayElements(env, src->px, s, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dst->px, d, 0);
    return 0;
}

/* com.dw.bcap.base.TBitmap */
JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeCopy(JNIEnv *env, jobject thiz, jobject a0)
{
    tbmp *b = bmp_of(env, thiz);
    tbmp *c = b ? bmp_new(env, a0, b->w, b->h, b->cs) : NULL;
    if (c)
        bmp_transform(env, b, 0, 0, b->w, b->h, b->w, b->h, 0, 0, c);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeAlloc(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{
    bmp_new(env, thiz, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeAlloc2(JNIEnv *env, jobject thiz, jobject a0, jboolean a1)
{
    tbmp *b = bmp_new(env, thiz, call_int(env, a0, "getWidth"), call_int(env, a0, "getHeight"), TPAF_RGB32_B8G8R8A8);
    if (b)
        bitmap_pixels(env, a0, "getPixels", b);
}

JNIEXPORT void JNICALL Java_com_dw_bcap_base_TBitmap_nativeFree(JNIEnv *env, jobject thiz, jboolean a0)
{
    bmp_free(env, thiz);
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_base_TBitmap_nativeGetDimension(JNIEnv *env, jobject thiz)
{
    tbmp *b = bmp_of(env, thiz);
    jclass c = (*env)->FindClass(env, "com/dw/btve/common/TSize");
    jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "(II)V") : NULL;
    return ctor ? (*env)->NewObject(env, c, ctor, b ? b->w : -1, b ? b->h : -1) : NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeGetColorSpace(JNIEnv *env, jobject thiz)
{
    tbmp *b = bmp_of(env, thiz); return b ? b->cs : -1;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeToAndroidBitmap(JNIEnv *env, jobject thiz, jobject a0)
{
    tbmp *b = bmp_of(env, thiz);
    if (!b || call_int(env, a0, "getWidth") != b->w || call_int(env, a0, "getHeight") != b->h)
        return -2;
    bitmap_pixels(env, a0, "setPixels", b);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeRotate(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    tbmp *b = bmp_of(env, thiz), *r;
    jint rot = ((a0 % 360) + 360) % 360;
    if (!b || rot % 90)
        return -2;
    r = bmp_new(env, a1, rot % 180 ? b->h : b->w, rot % 180 ? b->w : b->h, b->cs);
    return r ? bmp_transform(env, b, 0, 0, b->w, b->h, b->w, b->h, rot, 0, r) : -1;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_base_TBitmap_nativeRotateCropFlip(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jint a2, jint a3, jobject a4)
{
    tbmp *b = bmp_of(env, thiz), *d = bmp_of(env, a4);
    jint l = rect_field(env, a0, "left"), t = rect_field(env, a0, "top");
    if (!b || !d)
        return -2;
    return bmp_transform(env, b, l, t, rect_field(env, a0, "right") - l, rect_field(env, a0, "bottom") - t,
                         rect_field(env, a1, "right") - rect_field(env, a1, "left"),
                         rect_field(env, a1, "bottom") - rect_field(env, a1, "top"), a2, a3, d);
}

/* com.dw.bcap.videoengine.TAssembler */
JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerApplyTheme(JNIEnv *env, jobject thiz, jobject a0, jint a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetAudioTrackVolume__(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetAudioTrackVolume__I(JNIEnv *env, jobject thiz, jint a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetDuration(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetFilter(JNIEnv *env, jobject thiz, jint a0)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetFrame(JNIEnv *env, jobject thiz, jint a0)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerGetMusicFrame(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerInsertAudioFade(JNIEnv *env, jobject thiz, jobject a0, jint a1, jint a2)
{
    return new_handle();
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerInsertFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerInsertFrame(JNIEnv *env, jobject thiz, jobject a0, jint a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveAllAudioFades(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveAudioFade(JNIEnv *env, jobject thiz, jlong a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveFilter(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerRemoveFrame(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerSetAudioTrackVolume(JNIEnv *env, jobject thiz, jint a0, jint a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeAssemblerSetMainTrackMixPercent(JNIEnv *env, jobject thiz, jint a0)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeInit(JNIEnv *env, jobject thiz)
{
    set_long(env, thiz, "mNativeHandle", new_handle());
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TAssembler_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_long(env, thiz, "mNativeHandle", 0);
}

/* com.dw.bcap.videoengine.TFrame */
JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameFlip(JNIEnv *env, jobject thiz, jboolean a0, jboolean a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameGetDecorateInfo(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameGetRange(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameGetRotation(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameInsertMediaFile(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jobject a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetBitmap(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetPictureInfo(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetRange(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetRect(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jint a2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetRotation(JNIEnv *env, jobject thiz, jint a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameSetTextInfo(JNIEnv *env, jobject thiz, jstring a0, jint a1)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeFrameTrimMediaFile(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeGetFrameType(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeInit(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    set_long(env, thiz, "mNativeHandle", new_handle());
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TFrame_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_long(env, thiz, "mNativeHandle", 0);
}

/* com.dw.bcap.videoengine.TRunTimeStream: keeps the picture that process() last gave it (its TBitmap, rotation,
 * flip and frame rect); render2Target hands those pixels on, turned, flipped and cut to the frame, scaled to the
 * target. Filters and sticker frames (the assembler) are the real engine's and are not drawn. */
typedef struct { jobject bitmap; jint rotation, flip; jfloat l, t, r, b; } tstream;

static tstream *stream_of(JNIEnv *env, jobject obj)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, "mNativeHandle", "J");
    return f ? (tstream *)(intptr_t)(*env)->GetLongField(env, obj, f) : NULL;
}

static jobject object_field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    return f ? (*env)->GetObjectField(env, obj, f) : NULL;
}

static jint int_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    return f ? (*env)->GetIntField(env, obj, f) : 0;
}

static jfloat float_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "F");
    return f ? (*env)->GetFloatField(env, obj, f) : 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeInit(JNIEnv *env, jobject thiz, jobject a0)
{
    set_long(env, thiz, "mNativeHandle", (jlong)(intptr_t)calloc(1, sizeof(tstream)));
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeProcess(JNIEnv *env, jobject thiz, jint a0, jobject a1)
{
    tstream *st = stream_of(env, thiz);
    jclass list = (*env)->GetObjectClass(env, a1);
    jmethodID size = (*env)->GetMethodID(env, list, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    jint i, n = (*env)->CallIntMethod(env, a1, size);
    if (!st)
        return -1;
    /* The last entry that carries a picture is the one shown (in two passes, the second track's). */
    for (i = 0; i < n; i++) {
        jobject d = (*env)->CallObjectMethod(env, a1, get, i);
        jobject bmp = object_field(env, d, "bitmap", "Lcom/dw/bcap/base/TBitmap;");
        jobject rect = object_field(env, d, "bindRect", "Lcom/dw/btve/common/TRectF;");
        if (!bmp)
            continue;
        if (st->bitmap)
            (*env)->DeleteGlobalRef(env, st->bitmap);
        st->bitmap = (*env)->NewGlobalRef(env, bmp);
        st->rotation = int_field(env, d, "rotation");
        st->flip = int_field(env, d, "flip");
        st->l = rect ? float_field(env, rect, "left") : 0;
        st->t = rect ? float_field(env, rect, "top") : 0;
        st->r = rect ? float_field(env, rect, "right") : 0;
        st->b = rect ? float_field(env, rect, "bottom") : 0;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeRefresh(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeRender2Target(JNIEnv *env, jobject thiz, jobject a0)
{
    tstream *st = stream_of(env, thiz);
    jclass c = (*env)->GetObjectClass(env, a0);
    jmethodID m = (*env)->GetMethodID(env, c, "getBitmap", "()Lcom/dw/bcap/base/TBitmap;");
    jobject target = m ? (*env)->CallObjectMethod(env, a0, m) : NULL;
    tbmp *src = st && st->bitmap ? bmp_of(env, st->bitmap) : NULL, *dst = target ? bmp_of(env, target) : NULL, *turned;
    jint rot, l, t, r, b, ret;
    if (!dst)
        return -2;
    if (!src)
        return 0;
    /* The whole picture turned and flipped first; the frame rect is in the turned picture's units. */
    rot = ((st->rotation % 360) + 360) % 360 / 90 * 90;
    turned = bmp_alloc(env, rot % 180 ? src->h : src->w, rot % 180 ? src->w : src->h, src->cs);
    if (!turned)
        return -1;
    bmp_transform(env, src, 0, 0, src->w, src->h, src->w, src->h, rot, st->flip, turned);
    l = st->l < 0 ? 0 : (jint)(st->l + 0.5f);
    t = st->t < 0 ? 0 : (jint)(st->t + 0.5f);
    r = (jint)(st->r + 0.5f) > turned->w ? turned->w : (jint)(st->r + 0.5f);
    b = (jint)(st->b + 0.5f) > turned->h ? turned->h : (jint)(st->b + 0.5f);
    if (r - l <= 0 || b - t <= 0) {
        l = t = 0;
        r = turned->w;
        b = turned->h;
    }
    ret = bmp_transform(env, turned, l, t, r - l, b - t, dst->w, dst->h, 0, 0, dst);
    bmp_release(env, turned);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeResume(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeRotate(JNIEnv *env, jobject thiz, jint a0)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeSetAssembler(JNIEnv *env, jobject thiz, jobject a0)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeSuspend(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeToggleFrameVisible(JNIEnv *env, jobject thiz, jobject a0, jboolean a1)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TRunTimeStream_nativeUninit(JNIEnv *env, jobject thiz)
{
    tstream *st = stream_of(env, thiz);
    if (st && st->bitmap)
        (*env)->DeleteGlobalRef(env, st->bitmap);
    free(st);
    set_long(env, thiz, "mNativeHandle", 0);
}

/* com.dw.bcap.videoengine.TTemplateFinder */
JNIEXPORT jint JNICALL Java_com_dw_bcap_videoengine_TTemplateFinder_nativeAsFinder(JNIEnv *env, jobject thiz, jint a0)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TTemplateFinder_nativeInit(JNIEnv *env, jobject thiz, jstring a0)
{
    set_long(env, thiz, "mNativeHandle", new_handle());
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TTemplateFinder_nativeNextSticker(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_dw_bcap_videoengine_TTemplateFinder_nativeNextTheme(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_com_dw_bcap_videoengine_TTemplateFinder_nativeUnInit(JNIEnv *env, jobject thiz)
{
    set_long(env, thiz, "mNativeHandle", 0);
}

/* com.dw.babystory.TStory: keeps the paths of the photos inserted, in order; each photo plays STORY_MS_PER_PHOTO. */
#define STORY_MS_PER_PHOTO 3000
typedef struct { int n; char **paths; } tstory;

static void *handle_of(JNIEnv *env, jobject obj)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, "mNativeHandle", "J");
    return f ? (void *)(intptr_t)(*env)->GetLongField(env, obj, f) : NULL;
}

static char *string_of(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (!s)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeInit(JNIEnv *env, jobject thiz, jstring a0)
{
    set_long(env, thiz, "mNativeHandle", (jlong)(intptr_t)calloc(1, sizeof(tstory)));
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TStory_nativeUnInit(JNIEnv *env, jobject thiz)
{
    tstory *st = handle_of(env, thiz);
    int i;
    for (i = 0; st && i < st->n; i++)
        free(st->paths[i]);
    if (st)
        free(st->paths);
    free(st);
    set_long(env, thiz, "mNativeHandle", 0);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeApplyTheme(JNIEnv *env, jobject thiz, jstring a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertPhoto(JNIEnv *env, jobject thiz, jobject a0)
{
    tstory *st = handle_of(env, thiz);
    char *path = string_of(env, object_field(env, a0, "imgPath", "Ljava/lang/String;"));
    if (!st || !path)
        return -2;
    st->paths = realloc(st->paths, (st->n + 1) * sizeof(char *));
    st->paths[st->n++] = path;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeInsertText(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TStory_nativeSetMusic(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

/* com.dw.babystory.TPlayer: renders nothing; a clock on a thread of its own (attached to the JVM) runs over the
 * story's length (STORY_MS_PER_PHOTO a photo, as the producer makes it) and reports as the engine does to the
 * player's onProgress: (state, position ms, length ms, 0), ACTIVESTREAM once opened, PLAYING every PLAYER_TICK_MS
 * while it plays, PAUSE, STOPPED on stop and at the end, and the new position after a seek. */
#include <pthread.h>
#include <unistd.h>
#define PLAYER_TICK_MS 100
typedef struct {
    JavaVM *vm; jobject player; pthread_t clock; pthread_mutex_t lock; pthread_cond_t wake;
    jint state, pos, total; int told, moved, quit;
} tplayer;

static void *player_clock(void *arg)
{
    tplayer *p = arg;
    JNIEnv *env;
    jmethodID m;
    jint state, pos;
    (*p->vm)->AttachCurrentThreadAsDaemon(p->vm, (void **)&env, NULL);
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->player), "onProgress", "(IIII)V");
    pthread_mutex_lock(&p->lock);
    while (!p->quit) {
        if (p->state != 2 && p->told) {
            pthread_cond_wait(&p->wake, &p->lock);
            continue;
        }
        state = p->state;
        pos = p->pos;
        p->told = 1;
        p->moved = 0;
        pthread_mutex_unlock(&p->lock);
        (*env)->CallVoidMethod(env, p->player, m, state, pos, p->total, 0);
        (*env)->ExceptionClear(env);
        if (state == 2)
            usleep(PLAYER_TICK_MS * 1000);
        pthread_mutex_lock(&p->lock);
        if (state == 2 && p->state == 2 && !p->moved) {
            p->pos = pos + PLAYER_TICK_MS < p->total ? pos + PLAYER_TICK_MS : p->total;
            if (p->pos == p->total) {
                p->state = 6;
                p->told = 0;
            }
        }
    }
    pthread_mutex_unlock(&p->lock);
    (*p->vm)->DetachCurrentThread(p->vm);
    return NULL;
}

/* Sets the state (and the position, when pos >= 0) and wakes the clock to report it. */
static jint player_set(JNIEnv *env, jobject thiz, jint state, jint pos)
{
    tplayer *p = handle_of(env, thiz);
    if (!p)
        return -2;
    pthread_mutex_lock(&p->lock);
    if (state == 2 && p->pos >= p->total)
        p->pos = 0;
    if (state >= 0)
        p->state = state;
    if (pos >= 0) {
        p->pos = pos < p->total ? pos : p->total;
        p->moved = 1;
    }
    p->told = 0;
    pthread_cond_signal(&p->wake);
    pthread_mutex_unlock(&p->lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TPlayer_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jobject a1)
{
    tplayer *p;
    tstory *st = handle_of(env, a1);
    if (!st)
        return;
    p = calloc(1, sizeof(tplayer));
    (*env)->GetJavaVM(env, &p->vm);
    p->player = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_init(&p->lock, NULL);
    pthread_cond_init(&p->wake, NULL);
    p->state = 9;
    p->total = st->n * STORY_MS_PER_PHOTO;
    set_long(env, thiz, "mNativeHandle", (jlong)(intptr_t)p);
    pthread_create(&p->clock, NULL, player_clock, p);
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TPlayer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    tplayer *p = handle_of(env, thiz);
    if (p) {
        pthread_mutex_lock(&p->lock);
        p->quit = 1;
        pthread_cond_signal(&p->wake);
        pthread_mutex_unlock(&p->lock);
        pthread_join(p->clock, NULL);
        (*env)->DeleteGlobalRef(env, p->player);
        free(p);
    }
    set_long(env, thiz, "mNativeHandle", 0);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeStart(JNIEnv *env, jobject thiz)
{
    return player_set(env, thiz, 2, -1);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    return player_set(env, thiz, 6, 0);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativePause(JNIEnv *env, jobject thiz)
{
    return player_set(env, thiz, 3, -1);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeResume(JNIEnv *env, jobject thiz)
{
    return player_set(env, thiz, 2, -1);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSuspendContext(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeResumeContext(JNIEnv *env, jobject thiz, jobject a0)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TPlayer_nativeSeek(JNIEnv *env, jobject thiz, jint a0)
{
    return player_set(env, thiz, -1, a0);
}

/* com.dw.babystory.TProducer: writes the story's photos, one after another as they are (a Motion-JPEG stream
 * when they are JPEG pictures), to the output file, reporting progress as the engine does: (state, done ms,
 * total ms, error), RUNNING for each photo and STOPPED at the end. Themes, text, music and H.264 encoding are
 * the real engine's. */
#include <stdio.h>
typedef struct { tstory *story; char *output; jobject producer; } tproducer;

static void producer_progress(JNIEnv *env, jobject producer, jint state, jint done, jint total, jint error)
{
    jclass c = (*env)->GetObjectClass(env, producer);
    jmethodID m = (*env)->GetMethodID(env, c, "onProgress", "(IIII)V");
    if (m)
        (*env)->CallVoidMethod(env, producer, m, state, done, total, error);
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TProducer_nativeInit(JNIEnv *env, jobject thiz, jobject a0, jobject a1, jstring a2, jstring a3, jboolean a4)
{
    tproducer *p;
    tstory *st = handle_of(env, a1);
    if (!st || !a3)
        return;
    p = calloc(1, sizeof(tproducer));
    p->story = st;
    p->output = string_of(env, a3);
    p->producer = (*env)->NewGlobalRef(env, thiz);
    set_long(env, thiz, "mNativeHandle", (jlong)(intptr_t)p);
}

JNIEXPORT void JNICALL Java_com_dw_babystory_TProducer_nativeUnInit(JNIEnv *env, jobject thiz)
{
    tproducer *p = handle_of(env, thiz);
    if (p) {
        (*env)->DeleteGlobalRef(env, p->producer);
        free(p->output);
        free(p);
    }
    set_long(env, thiz, "mNativeHandle", 0);
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeStart(JNIEnv *env, jobject thiz)
{
    tproducer *p = handle_of(env, thiz);
    jint total, i;
    FILE *out;
    if (!p || p->story->n == 0)
        return -2;
    out = fopen(p->output, "wb");
    if (!out)
        return -1;
    total = p->story->n * STORY_MS_PER_PHOTO;
    for (i = 0; i < p->story->n; i++) {
        char buf[65536];
        size_t got;
        FILE *in = fopen(p->story->paths[i], "rb");
        if (!in) {
            fclose(out);
            remove(p->output);
            producer_progress(env, thiz, 6, i * STORY_MS_PER_PHOTO, total, -1);
            return 0;
        }
        while ((got = fread(buf, 1, sizeof buf, in)) > 0)
            fwrite(buf, 1, got, out);
        fclose(in);
        producer_progress(env, thiz, 4, (i + 1) * STORY_MS_PER_PHOTO, total, 0);
    }
    fclose(out);
    producer_progress(env, thiz, 6, total, total, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_babystory_TProducer_nativeStop(JNIEnv *env, jobject thiz)
{
    return 0;
}
