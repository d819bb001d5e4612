/*
 * Edits one photo with the native photo editor and runtime stream, draws it on a surface, and
 * writes the edited result to a file. Most public methods only store settings or post a message to
 * one background HandlerThread. There, MessageHandler sends each code to a private method that
 * rebuilds the display context and stream, runs beauty, enhance, filter, mosaic or focus
 * processing on workBitmap, and draws it. The mosaic, focus and some beauty methods call the
 * editor directly on the caller's thread instead. Results go back through
 * PhotoEngineListener.callback, with a message code as type. saveResult reloads the original file
 * at output size, replays the edits, filter and stickers on a separate stream, and reports the
 * saved path and size.
 */
package com.dw.btime.module.baopai;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TAssembler;
import com.dw.bcap.videoengine.TFilter;
import com.dw.bcap.videoengine.TFrame;
import com.dw.bcap.videoengine.TRunTimeStream;
import com.dw.bcap.videoengine.TRunTimeTarget;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.base.SaveResultObj;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.BPViewUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.baopai.widget.TextLayout;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;
import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BPhotoEngine {
    /**
     * Message codes posted to the worker handler. A handled message usually reports back to the
     * listener with its own code as type. MSG_BEAUTY_PREPARED, MSG_PHOTO_EDITOR_INITED_NOBEAUTY
     * and MSG_FOCUS_INIT are sent only as callback types, from direct calls.
     */
    public static final int MSG_INIT_RENDER = 0x01;
    public static final int MSG_UNINIT_RENDER = 0x02;
    public static final int MSG_APPLY_EFFECT = 0x03;
    public static final int MSG_APPLY_EFFECT_FILTER = 0x04;//主题和滤镜合在一起
    public static final int MSG_RESUME_RENDER = 0x06;
    public static final int MSG_PAUSE_RENDER = 0x07;
    public static final int MSG_GENERATE_RESULT = 0x08;
    public static final int MSG_APPLY_PARAM = 0x12;
    public static final int MSG_SAVE_TEMP_4STICKER = 0x10;
    public static final int MSG_APPLY_EDIT_PARAM = 0x13;
    public static final int MSG_APPLY_EDIT_BEAUTY_PARAM = 0x20;
    public static final int MSG_BEAUTY_PREPARED = 0x15;    //美颜数据已经准备
    public static final int MSG_CHANGE_FILTER_INTENSITY = 0x14;
    public static final int MSG_PHOTO_EDITOR_INITED_NOBEAUTY = 0x17;    //美颜参数初始化完成
    public static final int MSG_CANCEL_EFFECT = 0X21;
    public static final int MSG_MOSAIC = 0X34;
    public static final int MSG_SAVE_BEAUTIFIED_IMG_FROM_CAMERA = 0X33;
    public static final int MSG_CHANGE_RENDER_SIZE = 0X32;
    public static final int MSG_DRAW_MOSAIC = 0x35;
    public static final int MSG_MOSAIC_FOCUS_APPLY = 0x36;
    public static final int MSG_FOCUS_INIT = 0x37;       //精准虚化初始化
    public static final int MSG_INFRAME_MOVE = 0x40;
    public static final int MSG_INFRAME_SCALE = 0x42;
    public static final int MSG_TEST = 0XFFFF;

    private static final String TAG = BPhotoEngine.class.getSimpleName();
    private static final String TASK_TAG = TAG + "_Task";

    /**
     * Two lazily created engines: sInstance serves editMode -1 and sOtherInstance serves every
     * other mode. Each has its own worker thread, started in the constructor.
     */
    private static BPhotoEngine sInstance = null;
    private static BPhotoEngine sOtherInstance;
    /**
     * Upper bound for the saved image size. saveResult passes it to fitOutputSize, which swaps the
     * two limits for portrait images.
     */
    private int outputWidth = 4096;
    private int outputHeight = 4096;

    public void setOutPutSize(int width, int height) {

        // Takes effect at the next saveResult; nothing already drawn changes.
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * Sticker selections held for callers. saveResult reads the list carried in ResultParams, not
     * this field.
     */
    private List<StickerApplyItem> stickerItems;

    /**
     * Accepts null; getStickerItems then replaces it with an empty list on first read.
     */
    public void setItemList(List<StickerApplyItem> list) {
        stickerItems = list;
        if (stickerItems == null) {
            List<StickerApplyItem> items = new ArrayList<>();
        }
    }

    public List<StickerApplyItem> getStickerItems() {
        // Never returns null. A missing list is replaced by a new empty one kept in the field, so
        // items added through the returned list are retained.
        if (stickerItems == null) {
            stickerItems = new ArrayList<>();
        }
        return stickerItems;
    }

    public void clearStickerItems() {
        if (stickerItems != null) {
            stickerItems.clear();
        }
    }

    public static BPhotoEngine getInstance(int editMode) {
        // Lazily creates the engine for the chosen slot; no locking surrounds the check and the
        // creation.
        if (editMode == -1) {
            if (sInstance == null) {
                sInstance = new BPhotoEngine();
            }
            return sInstance;
        } else {
            if (sOtherInstance == null) {
                sOtherInstance = new BPhotoEngine();
            }
            return sOtherInstance;
        }
    }

    /**
     * 释放资源。
     */
    public void release() {
        // Stops the worker thread and drops the handler, after which public methods that check
        // handler do nothing. HandlerThread.quit discards messages still queued, so an
        // unInitDisplayContext request has to be handled before this call for its cleanup to run.
        // Both static slots are cleared whichever engine is released, so the next getInstance
        // builds a fresh one.
        stickerItems = null;
        listener = null;
        handlerThread.quit();
        handler=null;
        sInstance = null;
        sOtherInstance = null;
    }

    //region params
    private int displayWidth;
    /**
     * Size in pixels of the display context, and the size at which previewFile is loaded.
     * generateResult overwrites it and releaseRender resets it to 0.
     */
    private int displayHeight;
    /**
     * Destination rectangle of the photo inside the display context. scaleDisplayArea changes it
     * in place and requires it to be non-null. saveResult multiplies it by its bitmap ratio to
     * place the photo in original pixels.
     */
    private TRectF frameRectF;
    /**
     * Passed to every drawn track. saveResult and mapToBitmapPoint also test it for 90 or 270 to
     * swap width and height.
     */
    private int rotation;
    private int flip;
    /**
     * Together with dualPass, chooses the track layout in renderBitmapTracks. dualPass draws two
     * tracks, and resetRotation leaves the first track empty with no rotation.
     */
    private boolean resetRotation;
    private boolean dualPass;
    /**
     * Accumulated zoom. scaleDisplayArea multiplies it by each step, so 1, then a step of 2, then
     * a step of 1.5 gives 3. saveResult has a local with the same name for a different ratio.
     */
    private float scaleFactor = 1.f;

    public void setIsCroped(boolean cropped) {//裁剪
        // When set, the render paths draw into frameRectF instead of an empty destination
        // rectangle.
        this.cropped = cropped;
    }

    private boolean cropped;

    public void setFrameRectF(Rect rect) {
        // Copies the view rect into a float rect, so later in-place zoom changes do not touch the
        // caller's Rect. Null clears it.
        if (rect != null) {
            this.frameRectF = new TRectF(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            this.frameRectF = null;
        }
    }

    /**
     * Divisors applied to the frameRectF size in saveResult before it is compared with workBitmap;
     * the default 1 leaves the size unchanged.
     */
    private float windowRatioX = 1;
    private float windowRatioY = 1;

    /**
     * Held for callers through the getters at the end of the class. releaseRender empties and
     * drops both.
     */
    private List<TextLayout> textLayouts;
    private Map<Integer, TBitmap> textBitmaps;

    private TDisplayContext overlayContext;

    /**
     * Set at once on the caller's thread by pauseRender and resumeRender, before the worker
     * handles the message. saveResult reads it to decide whether it may suspend and later resume
     * the preview stream.
     */
    private boolean renderPaused;

    /**
     * When set, mapToBitmapPoint scales touch points to this rectangle, and the mosaic point
     * mapping is initialised with it.
     */
    private TRect mosaicRect;

    /**
     * Size of the on-screen sticker area. computeStickerRect divides view positions by it, and
     * saveResult starts from it as the output size.
     */
    private int stickerDisplayWidth;

    private int stickerDisplayHeight;

    private int jaundiceValue;
    /**
     * Size of the touch view. mapToBitmapPoint divides by it in integer math, so it must be
     * non-zero whenever a scaling case applies.
     */
    private int renderViewWidth, renderViewHeight;

    /**
     * previewBitmap is the unedited photo the editor is initialised with. workBitmap is its copy:
     * the target of process2Bitmap and the bitmap that preview renders draw.
     */
    private TBitmap previewBitmap;
    private TBitmap workBitmap;
    private TPhotoEditor photoEditor;
    private TFilter filter;
    /**
     * Last theme received by applyEffectTheme and by applyThemeMessage. releaseRender clears only
     * applyTheme.
     */
    private ThemeDataNew effectTheme;
    private ThemeDataNew applyTheme;

    /**
     * Skin parameters read right after editor init and before initParam. They are handed to
     * listeners with MSG_BEAUTY_PREPARED.
     */
    private TPhotoEditor.TSkinBrightParam initialSkinBrightParam;

    /**
     * Default enhance parameters read after initParam. setPhotoEditorParam reapplies these
     * defaults; the re-process paths use photoFixParam.
     */
    private TPhotoEditor.TPhotoFixParam enhanceParam;

    public TPhotoEditor.TSkinBrightParam getCurBeautyParam() {
        // Returns a copy, so callers can change it without altering the engine's parameters.
        return new TPhotoEditor.TSkinBrightParam(curBeautyParam);
    }

    /**
     * Current skin parameters, reapplied whenever the image is fully re-processed.
     * ensurePhotoEditor resets it to the defaults and applyBeautyMessage overwrites it.
     */
    private TPhotoEditor.TSkinBrightParam curBeautyParam;

    public void setCurBeautyParam(TPhotoEditor.TSkinBrightParam param) {
        this.curBeautyParam = new TPhotoEditor.TSkinBrightParam(param);
    }

    public void setCurFixParam(TPhotoEditor.TPhotoFixParam param) {
        // Stores a copy. runBeautyEdit applies it, and theme changes apply it while needBeautyEdit
        // is set. The next ensurePhotoEditor replaces it with the defaults.
        this.photoFixParam = new TPhotoEditor.TPhotoFixParam(param);
    }

    private TPhotoEditor.TPhotoFixParam photoFixParam;

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setWindowRatio(float windowRatioX, float windowRatioY) {
        this.windowRatioX = windowRatioX;
        this.windowRatioY = windowRatioY;

    }

    public void setJaundiceValue(int jaundiceValue) {
        this.jaundiceValue = jaundiceValue;
    }


    public void scaleDisplayArea(float scale, Point center) {
        if (handler != null) {
            // Zooms by resizing frameRectF about its own centre to 1/scale of its size. With width
            // 400 and scale 2, the width becomes 200 and left moves right by 100; height and top
            // change the same way.
            scaleFactor = scaleFactor * scale;

            //zoom
            float originWidth = frameRectF.getWidth();
            float originHeight = frameRectF.getHeight();
            float endWidth = originWidth / scale;
            float endHeight = originHeight / scale;
            float left = frameRectF.getLeft();
            float top = frameRectF.getTop();
            left -= (endWidth - originWidth) / 2;
            frameRectF.setLeft(left);
            frameRectF.setRight(left + endWidth);
            top -= (endHeight - originHeight) / 2;
            frameRectF.setTop(top);
            frameRectF.setBottom(top + endHeight);
            // Removing a scale redraw that is still queued before posting means rapid gestures
            // cause one render with the newest rectangle.
            handler.removeMessages(MSG_INFRAME_SCALE);
            handler.sendEmptyMessage(MSG_INFRAME_SCALE);


        }


    }

    public void pauseRender() {
        if (handler != null) {
            // renderPaused changes immediately, while the suspend itself happens later on the
            // worker.
            renderPaused = true;
            handler.removeMessages(MSG_PAUSE_RENDER);
            handler.sendEmptyMessage(MSG_PAUSE_RENDER);
        }
    }

    public void resumeRender(SurfaceTexture surface) {
        if (handler != null) {
            // The surface travels in the message and becomes surfaceTexture in
            // resumeRenderInternal. That method does nothing unless an earlier suspend succeeded.
            renderPaused = false;
            handler.removeMessages(MSG_RESUME_RENDER);
            Message message = handler.obtainMessage(MSG_RESUME_RENDER);
            message.obj = surface;
            handler.sendMessage(message);

        }
    }

    public void setDataSource(PhotoParam param) {
        // Switches photoParam, whose previewFile feeds the preview bitmaps and whose originalFile
        // feeds saveResult. The bitmaps and editor built from the old photo are freed on the
        // caller's thread. The next editor build, or any path that finds workBitmap null, reloads
        // from the new file.
        this.photoParam = param;
        if (previewBitmap != null) {
            previewBitmap.free();
            previewBitmap = null;
        }

        if (this.workBitmap != null) {
            workBitmap.free();
            workBitmap = null;
        }

        if (photoEditor != null) {
            photoEditor.unInit();
            photoEditor = null;
        }


    }

    public void applyEditParam(TPhotoEditor.TPhotoFixParam param) {
        if (handler != null) {
            handler.removeMessages(MSG_APPLY_EDIT_PARAM);
            Message message = handler.obtainMessage(MSG_APPLY_EDIT_PARAM);
            // The param object is sent as it is. applyEditParamMessage copies it into
            // photoFixParam on the worker.
            message.obj = param;
            handler.sendMessage(message);
        }

    }


    public void applyMosaicFocus() {
        if (handler != null) {
            // Asks the worker to call photoEditor.apply; the listener is notified afterwards.
            handler.removeMessages(MSG_MOSAIC_FOCUS_APPLY);
            Message message = handler.obtainMessage(MSG_MOSAIC_FOCUS_APPLY);
            handler.sendMessage(message);
        }
    }

    public void applyEditBeauty() {
        // Runs runBeautyEdit on the worker, which re-processes with the stored fix and beauty
        // parameters and redraws.
        if (handler != null) {
            handler.removeMessages(MSG_APPLY_EDIT_BEAUTY_PARAM);
            Message message = handler.obtainMessage(MSG_APPLY_EDIT_BEAUTY_PARAM);
            handler.sendMessage(message);
        }

    }

    public void applyBeautyParam(TPhotoEditor.TSkinBrightParam param) {
        // Posts the parameters to applyBeautyMessage, keeping only the newest request still
        // queued.
        if (handler != null) {
            handler.removeMessages(MSG_APPLY_PARAM);
            Message message = handler.obtainMessage(MSG_APPLY_PARAM);
            message.obj = param;
            handler.sendMessage(message);
        }

    }

    public void setRotateFlip(int rotation, int fliping) {
        // Read by the next render. The mosaic point mapping is built only when none exists, so a
        // change during a stroke is picked up only after mosaicEndDraw.
        this.rotation = rotation;
        this.flip = fliping;
    }

    public int[] getCurOutputSize() {
        // Returns {0, 0} until workBitmap exists. selectPhotoEditTools derives the mosaic paint
        // size from it.
        int[] size = new int[]{0, 0};
        if (workBitmap != null) {
            size[0] = workBitmap.getDimension().getWidth();
            size[1] = workBitmap.getDimension().getHeight();
        }

        return size;
    }

    /**
     * When true, a theme change re-runs fix and beauty processing on workBitmap before drawing.
     */
    private boolean needBeautyEdit;

    public void setIfNeedBeautyEditParam(boolean needBeautyEdit) {
        this.needBeautyEdit = needBeautyEdit;
    }


    public void applyEffect(ThemeDataNew theme) {
        // A non-null theme goes to applyEffectTheme, which rebuilds the filter from it. Null goes
        // to applyThemeMessage, which redraws with the current filter. Each route keeps only its
        // own newest queued request.
        if (handler != null) {
            if (theme != null) {
                handler.removeMessages(MSG_APPLY_EFFECT_FILTER);
                Message message = handler.obtainMessage(MSG_APPLY_EFFECT_FILTER);
                message.obj = theme;
                handler.sendMessage(message);
            } else {
                handler.removeMessages(MSG_APPLY_EFFECT);
                Message message = handler.obtainMessage(MSG_APPLY_EFFECT);
                message.obj = theme;
                handler.sendMessage(message);
            }
        }
    }

    public void changeFilterIntensity(int intensity) {
        // Values outside 0..100 are clamped on the worker: 130 becomes 100 and -5 becomes 0.
        if (handler != null) {
            handler.removeMessages(MSG_CHANGE_FILTER_INTENSITY);
            Message msg = handler.obtainMessage(MSG_CHANGE_FILTER_INTENSITY);
            msg.arg1 = intensity;
            handler.sendMessage(msg);
        }
    }

    public void setMosiacRect(Rect rect) {
        // Copied into the editor's integer rect type; null makes touch mapping fall back to
        // workBitmap sizes.
        if (rect != null) {
            this.mosaicRect = new TRect(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            this.mosaicRect = null;
        }
    }


    public void generateResult(ResultParams obj) {
        // The display size is taken from obj at once, before the save is posted. With no handler
        // or a null obj nothing is posted and no callback follows.
        if (handler != null && obj != null) {
            this.displayWidth = obj.width;
            this.displayHeight = obj.height;
            handler.removeMessages(MSG_GENERATE_RESULT);
            Message message = handler.obtainMessage(MSG_GENERATE_RESULT);
            message.obj = obj;
            handler.sendMessage(message);
        }

    }

    //endregion

    //region thread handling
    private PhotoParam photoParam;
    /**
     * Live preview stream bound to displayContext. Each path that creates a new display context
     * also releases this stream and binds a new one.
     */
    private TRunTimeStream runTimeStream;
    private TDisplayContext displayContext;
    private SurfaceTexture surfaceTexture;
    /**
     * Set by setSurfaceHolder and cleared only when ensureDisplayContext has built a new context.
     */
    private boolean surfaceChanged;
    /**
     * Single worker thread. Handler messages run on it one at a time, so the private message
     * methods never overlap each other.
     */
    private HandlerThread handlerThread = new HandlerThread(TASK_TAG);
    private MessageHandler handler;
    /**
     * Track list reused by the preview renders and by saveResult, and cleared before each use. All
     * of them run on the worker, so they do not interleave.
     */
    private ArrayList<TRunTimeStream.TRunTimeData> runTimeData = new ArrayList<>();
    private int secondTrackIndex;

    private PhotoEngineListener listener;
    /**
     * Successful suspends not yet matched by a resume. resumeRenderInternal ignores resumes while
     * it is 0, and saveResult suspends the preview only when it is 0.
     */
    private int suspendCount;

    //endregion

    private BPhotoEngine() {
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        handlerThread.start();
        handler = new MessageHandler(handlerThread.getLooper());
    }

    public void setSurfaceHolder(SurfaceTexture holder) {
        // 判断当前texture是否和之前设置的texture一样
        if (surfaceTexture == null || !surfaceTexture.equals(holder)) {
            // 如果设置的texture和之前设置的不同
            // 更新记录的texture
            surfaceTexture = holder;
            // 更新surfaceChaged
            surfaceChanged = true;

        }
    }

    //region 图片滤镜
    public void setFilter(ThemeDataNew themeDataNew) {
        // Runs on the caller's thread. An empty theme, or one without filter data, frees the
        // current filter so renders use none. Intensity is set only below 100, so at 100 or more
        // the new filter's own intensity stays in place.
        if (themeDataNew != null && !themeDataNew.isEmpty && themeDataNew.filterData != null) {
            try {
                if (filter != null) {
                    filter.unInit();
                }
                filter = new TFilter();
                filter.init(themeDataNew.filterData, 0);
                if (filter != null && themeDataNew.filterIntensity < 100) {
                    filter.setFilterIntensity(themeDataNew.filterIntensity);

                }
            } catch (TException e) {
                e.printStackTrace();
            }

        } else {
            if (filter != null) {
                filter.unInit();
                filter = null;
            }
        }
    }
    //endregion

    //region display stuffs
    public void initDisplayContext(SurfaceTexture surface) {
        // Records the surface without setting surfaceChanged. initRenderContext rebuilds an
        // existing context only on a size mismatch, so a new surface of the same size keeps the
        // old context.
        if (surfaceTexture == null || !surfaceTexture.equals(surface)) {
            // 记下surface
            surfaceTexture = surface;
        }
        handler.removeMessages(MSG_INIT_RENDER);
        handler.sendEmptyMessage(MSG_INIT_RENDER);
    }

    public void unInitDisplayContext() {
        // releaseRender runs on the worker and frees the bitmaps, editor, filter and stream.
        // photoParam, the surface, the listener and the sticker and render view sizes are kept.
        if (handler != null) {
            handler.removeMessages(MSG_UNINIT_RENDER);
            handler.sendEmptyMessage(MSG_UNINIT_RENDER);
        }
    }

    public void setDisplaySize(int width, int height) {
        // A change makes the next initRenderContext or ensureDisplayContext replace the display
        // context and the stream.
        this.displayWidth = width;
        this.displayHeight = height;

    }

    public void setStickerDisplaySize(int stickerDisplayWidth, int stickerDisplayHeight) {
        this.stickerDisplayWidth = stickerDisplayWidth;
        this.stickerDisplayHeight = stickerDisplayHeight;
    }

    public void setRenderViewSize(int renderViewWidth, int renderViewHeight) {
        this.renderViewWidth = renderViewWidth;
        this.renderViewHeight = renderViewHeight;
    }
    //endregion

    //region 美颜参数
    public void setPhotoEditorParam() {
        // Runs on the caller's thread and pushes only the default parameters captured by
        // ensurePhotoEditor. Nothing is re-processed or drawn here.
        try {
            if (photoEditor == null) {
                ensurePhotoEditor(true);
            }
            if (photoEditor == null || (enhanceParam == null && skinBrightParam == null)) {
                return;
            }
            if (enhanceParam != null) {
                photoEditor.setPhotoEnhanceParam(enhanceParam);
            }
            if (skinBrightParam != null) {
                photoEditor.setSkinBrightParam(skinBrightParam);
            }

        } catch (TException e) {
            e.printStackTrace();
        }

    }

    public void cancelTheme(int typeId) {
        // The worker resets the stream. typeId 13 and 12 also select an editor tool; other values
        // only reset.
        if (handler != null) {
            handler.removeMessages(MSG_CANCEL_EFFECT);
            Message message = handler.obtainMessage(MSG_CANCEL_EFFECT);
            message.arg1 = typeId;
            handler.sendMessage(message);
        }
    }

    /**
     * Default skin parameters read after initParam; prepareBeautifiedImage applies these.
     */
    private TPhotoEditor.TSkinBrightParam skinBrightParam;

    public void prepareBeautifiedImage() {
        // Runs on the caller's thread. Each path notifies the listener with MSG_BEAUTY_PREPARED
        // and initialSkinBrightParam, including when no editor or preview bitmap exists and when
        // processing throws.
        if (photoEditor == null) {
            ensurePhotoEditor(true);
        }
        if (photoEditor == null) {
            if (listener != null) {
                listener.callback(MSG_BEAUTY_PREPARED, initialSkinBrightParam);
            }
            return;
        }

        if (previewBitmap == null) {
            if (listener != null) {
                listener.callback(MSG_BEAUTY_PREPARED, initialSkinBrightParam);
            }
            return;
        }
        try {
            photoEditor.setSkinBrightParam(skinBrightParam);
            photoEditor.process2Bitmap(workBitmap);
        } catch (TException te) {
            te.printStackTrace();
        }

        if (listener != null) {
            listener.callback(MSG_BEAUTY_PREPARED, initialSkinBrightParam);
        }
    }

    public void setPhotoEngineListener(PhotoEngineListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a slider position to two values: the middle gives x and y, and the ends head to 0 and
     * 100. The divisor is a fixed 50, so the ends reach 0 and 100 only when max is 100. With max
     * 100 and x 40, progress 25 gives 40*25/50 = 20 and progress 75 gives 40 + 60*25/50 = 70.
     * Integer division truncates, so x 35 at progress 25 gives 17. Negative progress returns null.
     */
    @Nullable
    public static int[] transCuteProgress2Param(int max, int progress, int x, int y) {
        int middle = max / 2;
        int[] res = new int[2];
        if (progress < 0) {
            return null;
        }
        if (progress == middle) {
            res[0] = x;
            res[1] = y;
        } else if (progress < middle) {
            res[0] = x * progress / 50;
            res[1] = y * progress / 50;
        } else {
            int range = progress - middle;
            res[0] = x + (100 - x) * range / 50;
            res[1] = y + (100 - y) * range / 50;
        }

        return res;
    }
    //endregion

    private void applyFilterIntensity(Message msg) {
        // Changes intensity on the existing filter, makes sure the context and stream exist, and
        // redraws. When cropped, the render forces resetRotation true; otherwise it uses the
        // stored flag. No listener callback is sent.
        if (msg == null) {
            return;
        }
        int intensity = msg.arg1;
        if (intensity < 0) {
            intensity = 0;
        }
        if (intensity > 100) {
            intensity = 100;
        }
        try {
            if (filter != null) {        //滤镜应用
                filter.setFilterIntensity(intensity);
            }
            this.initRenderContext(msg);
            if (runTimeStream != null) {
                if (cropped) {
                    renderBitmap(workBitmap, frameRectF, new TRectF(),
                            true, dualPass, filter);
                } else
                    renderBitmap(workBitmap, frameRectF, new TRectF(),
                            resetRotation, dualPass, filter);

            }

        } catch (TException te) {
            te.printStackTrace();
        }


    }

    private void applyEffectTheme(Message msg) {
        // Handles a non-null theme. It makes sure workBitmap exists, re-applies fix and beauty
        // parameters when needBeautyEdit is set, replaces the filter from the theme, redraws into
        // frameRectF, and then notifies the listener with MSG_APPLY_EFFECT_FILTER. Without
        // photoParam it returns after recording effectTheme, with no callback.
        ThemeDataNew theme = (ThemeDataNew) msg.obj;
        effectTheme = theme;
        if (photoParam == null) {
            return;
        }
        try {
            // A load failure is swallowed. renderBitmap then skips drawing, because it returns
            // when the bitmap is null.
            if (workBitmap == null) {
                workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
            }
        } catch (Exception e) {

        }
        if (needBeautyEdit) {
            try {
                if (photoEditor == null) {
                    ensurePhotoEditor(true);
                }

                // ensurePhotoEditor fills both parameters with defaults when it succeeds. This
                // branch skips processing only when the editor could not be built or both are
                // null.
                if (photoEditor == null || (photoFixParam == null && curBeautyParam == null)) {

                } else {
                    if (photoFixParam != null) {
                        photoEditor.setPhotoEnhanceParam(photoFixParam);
                    }
                    if (curBeautyParam != null) {
                        photoEditor.setSkinBrightParam(curBeautyParam);
                    }
                    photoEditor.process2Bitmap(workBitmap);
                }
            } catch (TException te) {
                te.printStackTrace();
            }

        }


        try {
            // An empty theme removes the filter. Otherwise a new filter is built from the theme
            // data, with intensity set only below 100.
            if (theme != null) {
                if (theme.isEmpty) {
                    if (filter != null) {
                        filter.unInit();
                        filter = null;
                    }
                } else {
                    if (filter != null) {
                        filter.unInit();
                    }
                    filter = new TFilter();
                    filter.init(theme.filterData, 0);
                    if (filter != null && theme.filterIntensity < 100) {
                        filter.setFilterIntensity(theme.filterIntensity);

                    }
                }
                renderBitmap(workBitmap, frameRectF, null,
                        resetRotation, dualPass, filter);

            }
        } catch (TException te) {
            te.printStackTrace();
        }
        if (theme != null && listener != null) {
            listener.callback(msg.what, null);
        }
    }

    private void applyPhotoEdits(Message msg) {
        try {
            // The listener is notified only when apply does not throw.
            if (photoEditor != null) {
                photoEditor.apply();
            }
            if (listener != null) {
                listener.callback(msg.what, null);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    private void cancelThemeEffect(Message msg) {
        int typeId = msg.arg1;
        // When the display context was just recreated, the old stream and its assembler are
        // released and a new stream is bound to the new context. Otherwise the existing stream is
        // kept, and only its assembler is removed and freed.
        if (ensureDisplayContext()) {
            try {
                releaseStream(runTimeStream);
                runTimeStream = null;
            } catch (TException te) {
                te.printStackTrace();
            }
            if (runTimeStream == null) {
                runTimeStream = new TRunTimeStream();
                try {
                    runTimeStream.init(displayContext);
                } catch (TException te) {
                    te.printStackTrace();
                }
            }
        } else {
            try {
                setStreamAssembler(runTimeStream, null);
            } catch (TException te) {
                te.printStackTrace();
            }
        }
        // typeId 13 selects tool 33554436, the branch of selectPhotoEditTools that sets focus
        // defaults. typeId 12 first sets paint base 255 and thickness 60, then selects 33554435,
        // the branch that sets the mosaic size.
        if (typeId == 13) {
            selectPhotoEditTools(33554436);
        } else if (typeId == 12) {//画笔参数分别写死

            mosaicSetPaintColorAndThickness(255, 60);
            selectPhotoEditTools(33554435);
        }
        if (listener != null) {
            listener.callback(msg.what, null);
        }
    }

    private void initRenderContext(Message msg) {
        try {
            // A context whose size differs from displayWidth x displayHeight is dropped and
            // rebuilt. The stream is released with it, since a stream is initialised against one
            // context.
            if (displayContext != null) {
                if (displayContext.getWidth() != displayWidth || displayContext.getHeight() != displayHeight) {
                    displayContext = null;
                }
            }
            if (displayContext == null) {
                displayContext = TDisplayContext.newInstance(
                        new TRect(0, 0, displayWidth, displayHeight), surfaceTexture);
                releaseStream(runTimeStream);
                runTimeStream = null;
            }
            if (runTimeStream == null) {
                runTimeStream = new TRunTimeStream();
                runTimeStream.init(displayContext);
            }
        } catch (TException te) {
            te.printStackTrace();
        }

    }

    private void releaseRender(Message msg) {
        // Frees the native bitmaps, editor, filter and stream, and resets geometry, flags and
        // parameters to their starting values. This runs on the worker, so it cannot overlap a
        // render.
        if (textLayouts != null) {
            textLayouts.clear();
            textLayouts = null;
        }

        if (textBitmaps != null) {
            textBitmaps.clear();
            textBitmaps = null;
        }

        if (workBitmap != null) {
            workBitmap.free();
            workBitmap = null;
        }

        if (photoEditor != null) {
            photoEditor.unInit();
            photoEditor = null;
        }

        if (previewBitmap != null) {
            previewBitmap.free();
            previewBitmap = null;
        }

        if (displayContext != null) {
            displayContext = null;
        }
        try {
            releaseStream(runTimeStream);
        } catch (TException te) {
            te.printStackTrace();
        }
        runTimeStream = null;

        displayWidth = 0;
        displayHeight = 0;
        frameRectF = null;
        rotation = 0;
        flip = 0;
        resetRotation = false;
        dualPass = false;
        scaleFactor = 1.f;
        cropped = false;
        applyTheme = null;
        photoFixParam = null;
        curBeautyParam = null;
        if (filter != null) {
            filter.unInit();
            filter = null;
        }
        mosaicRect = null;
        overlayContext = null;

    }

    private void applyBeautyMessage(Message msg) {
        // Sets new skin parameters and redraws. The copy into curBeautyParam comes after
        // ensurePhotoEditor, which would otherwise reset it to defaults. Without crop or rotation
        // reset, the bitmap is drawn in single pass into an empty destination rectangle.
        if (msg == null) {
            return;
        }
        TPhotoEditor.TSkinBrightParam param = (TPhotoEditor.TSkinBrightParam) (msg.obj);
        if (param == null) {
            return;
        }
        initRenderContext(msg);
        try {
            if (photoEditor == null) {
                ensurePhotoEditor(true);
            }
            if (photoEditor == null) {
                return;
            }
            if (workBitmap == null) {
                workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
            }

            curBeautyParam = new TPhotoEditor.TSkinBrightParam(param);
            photoEditor.setSkinBrightParam(param);
            photoEditor.process2Bitmap(workBitmap);
            if (resetRotation || cropped) {
                renderBitmap(workBitmap, frameRectF, null,
                        resetRotation, dualPass, filter);
            } else {
                renderBitmap(workBitmap, new TRectF(), null,
                        false, false, filter);
            }

            if (listener != null) {
                listener.callback(msg.what, null);
            }
        } catch (TException t) {
            t.printStackTrace();
        }


    }


    private void applyThemeMessage(Message msg) {
        // Handles applyEffect(null): keeps the current filter, redraws the work bitmap, and
        // notifies the listener with MSG_APPLY_EFFECT.
        applyTheme = (ThemeDataNew) msg.obj;

        // A recreated display context makes the old stream unusable, so it is released and a fresh
        // one is bound to the new context.
        if (ensureDisplayContext()) {
            try {
                releaseStream(runTimeStream);
                runTimeStream = null;
            } catch (TException te) {
                te.printStackTrace();
            }
            if (runTimeStream == null) {
                runTimeStream = new TRunTimeStream();
                try {
                    runTimeStream.init(displayContext);
                } catch (TException te) {
                    te.printStackTrace();
                }
            }
        }
        // Loads the preview at display size when nothing has been loaded yet.
        if (workBitmap == null) {
            workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
        }

        if (needBeautyEdit) {
            try {
                if (photoEditor == null) {
                    ensurePhotoEditor(true);
                }
                if (photoEditor == null || (photoFixParam == null && curBeautyParam == null)) {

                } else {
                    if (photoFixParam != null) {
                        photoEditor.setPhotoEnhanceParam(photoFixParam);
                    }
                    if (curBeautyParam != null) {
                        photoEditor.setSkinBrightParam(curBeautyParam);
                    }
                    photoEditor.process2Bitmap(workBitmap);
                }

            } catch (TException te) {
                te.printStackTrace();
            }

        }
        resetRotation = false;
        dualPass = false;
        try {
            if (resetRotation || cropped) {
                renderBitmap(workBitmap, frameRectF, new TRectF(),
                        resetRotation, dualPass, filter);
            } else {
                renderBitmap(workBitmap, new TRectF(), new TRectF(),
                        false, false, filter);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
        if (listener != null) {
            listener.callback(msg.what, null);
        }
    }

    /**
     * 返回true表示显示上下文被重新创建
     */
    private boolean ensureDisplayContext() {
        // Returns false when the existing context is kept.
        boolean changed = false;
        try {
            if (displayContext != null) {
                if (displayContext.getWidth() != displayWidth
                        || displayContext.getHeight() != displayHeight) {
                    changed = true;
                    displayContext = null;
                }
            }
            // A new surface forces a rebuild even at the same size. surfaceChanged is cleared only
            // after a successful rebuild, so a failed creation is retried on the next call.
            if (surfaceChanged) {
                displayContext = null;
            }
            if (displayContext != null) {
                return changed;
            }
            displayContext = TDisplayContext.newInstance(
                    new TRect(0, 0, displayWidth, displayHeight), surfaceTexture);
        } catch (TException te) {
            te.printStackTrace();
            // On failure it returns whether the old context was dropped for a size change;
            // displayContext may then be null.
            return changed;
        }
        surfaceChanged = false;
        return true;
    }

    private void renderBitmap(TBitmap bitmap, TRectF dstRectF, TRectF cropRectF,
                              boolean resetRotation, boolean dualPass, TFilter filter) throws TException {
        // Does nothing without a bitmap or a stream, and uses the engine's rotation and flip for
        // every track.
        if (bitmap == null || runTimeStream == null) {
            return;
        }
        renderBitmapTracks(bitmap, dstRectF, cropRectF, rotation, flip,
                resetRotation, dualPass, filter);

    }

    private void renderBitmapTracks(TBitmap bitmap, TRectF dstRectF, TRectF cropRectF,
                                    int rotation, int flip, boolean resetRotation,
                                    boolean dualPass, TFilter filter) throws TException {

        // Rebuilds the shared runTimeData list and hands it to the stream in one process call.
        // With dualPass, entry one is track 0 and entry two is track 4, which carries the filter
        // and the crop rectangle; with resetRotation the first entry has no bitmap, rectangle,
        // rotation or flip. Without dualPass, a single track-0 entry carries everything.
        if (bitmap == null) {
            return;
        }
        if (this.runTimeData != null) {
            this.runTimeData.clear();
        }
        TRunTimeStream.TRunTimeData data = new TRunTimeStream.TRunTimeData();
        if (dualPass) {
            data.bitmap = resetRotation ? null : bitmap;
            data.track = 0;
            data.bindRect = resetRotation ? null : dstRectF;
            data.updateRect = null;
            data.rotation = resetRotation ? 0 : rotation;
            data.flip = resetRotation ? 0 : flip;
            data.index = 0;
            this.runTimeData.add(data);

            data = new TRunTimeStream.TRunTimeData();
            data.bitmap = bitmap;
            data.track = 4;
            data.rotation = rotation;
            data.flip = flip;
            data.bindRect = dstRectF;
            data.updateRect = cropRectF;
            data.index = secondTrackIndex;
            if (filter != null) {
                data.filter = filter;
            }
            this.runTimeData.add(data);
        } else {
            data.bitmap = bitmap;
            data.track = 0;
            data.bindRect = dstRectF;
            data.updateRect = cropRectF;
            data.rotation = rotation;
            data.flip = flip;
            data.index = 0;
            if (filter != null) {
                data.filter = filter;
            }
            this.runTimeData.add(data);
        }
        runTimeStream.process(0, this.runTimeData);
    }


    private void applyEditParamMessage(Message msg) {
        // A null message or param is ignored without a callback. The editor is checked before
        // initRenderContext, so a failed editor build returns before the stream is touched. In the
        // crop or reset case the render passes resetRotation true, whatever the stored flag is.
        if (msg == null) {
            return;
        }
        if (msg.obj == null) {
            return;
        }
        TPhotoEditor.TPhotoFixParam param = (TPhotoEditor.TPhotoFixParam) msg.obj;
        if (photoEditor == null) {
            ensurePhotoEditor(true);
        }
        if (photoEditor == null) {
            return;
        }
        initRenderContext(msg);
        try {
            // Keeps a copy, so later re-processing can reapply these values even if the caller
            // changes its object.
            photoFixParam = new TPhotoEditor.TPhotoFixParam(param);
            photoEditor.setPhotoEnhanceParam(param);
            photoEditor.process2Bitmap(workBitmap);
            if (resetRotation || cropped) {
                renderBitmap(workBitmap, frameRectF, null,
                        true, dualPass, filter);
            } else {
                renderBitmap(workBitmap, new TRectF(), null,
                        false, false, filter);
            }


            if (listener != null) {
                listener.callback(msg.what, null);
            }
        } catch (TException t) {
            t.printStackTrace();
        }



    }

    /**
     * 编辑界面需要执行美颜命令
     */
    private void runBeautyEdit() {
        // Re-applies the stored fix and beauty parameters, redraws even when there was nothing to
        // apply, and reports MSG_APPLY_EDIT_BEAUTY_PARAM.
        try {
            if (photoEditor == null) {
                ensurePhotoEditor(true);
            }
            if (photoEditor == null || (photoFixParam == null && curBeautyParam == null)) {

            } else {
                if (photoFixParam != null) {
                    photoEditor.setPhotoEnhanceParam(photoFixParam);
                }
                if (curBeautyParam != null) {
                    photoEditor.setSkinBrightParam(curBeautyParam);
                }
                photoEditor.process2Bitmap(workBitmap);
            }
            if (resetRotation || cropped) {
                renderBitmap(workBitmap, frameRectF, null,
                        true, dualPass, filter);
            } else {
                renderBitmap(workBitmap, new TRectF(), null,
                        false, false, filter);
            }

            if (listener != null) {
                listener.callback(MSG_APPLY_EDIT_BEAUTY_PARAM, null);
            }
        } catch (TException t) {
            t.printStackTrace();
        }
    }

    /**
     * With restore true, which every caller in this class passes, the editor is rebuilt from a
     * freshly loaded preview and workBitmap becomes a new copy, so earlier edits and current
     * parameters go back to the editor defaults. It returns null, with photoEditor null, when no
     * preview can be loaded. The listener still receives MSG_PHOTO_EDITOR_INITED_NOBEAUTY with
     * enhanceParam, which may be left over from an earlier editor.
     */
    private TPhotoEditor ensurePhotoEditor(boolean restore) {
        if (restore && photoEditor != null) {
            photoEditor.unInit();
            photoEditor = null;
        }
        if (photoEditor == null) {
            try {
                photoEditor = new TPhotoEditor();
                if (previewBitmap == null || restore) {
                    if (previewBitmap != null) {
                        previewBitmap.free();
                        previewBitmap = null;
                    }
                    if (photoParam != null) {
                        previewBitmap = BPBitmapUtils
                                .loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
                    }
                }



                if (previewBitmap == null) {
                    photoEditor = null;
                    return null;
                }
                if (workBitmap != null && restore) {
                    workBitmap.free();
                    workBitmap = null;
                }
                workBitmap = previewBitmap.copy();
                photoEditor.init(previewBitmap, null);
                // Read before initParam, so it holds the values from init. The two reads below
                // hold the values after initParam.
                initialSkinBrightParam = photoEditor.getSkinBrightParam();
                photoEditor.initParam();
                enhanceParam = photoEditor.getPhotoEnhanceParam();  //获取默认参数
                skinBrightParam = photoEditor.getSkinBrightParam();
                // The current parameters restart as copies of the defaults, replacing values set
                // earlier through setCurBeautyParam or setCurFixParam.
                this.curBeautyParam = new TPhotoEditor.TSkinBrightParam(skinBrightParam);

                this.photoFixParam = new TPhotoEditor.TPhotoFixParam(enhanceParam);

            } catch (TException te) {
                te.printStackTrace();
            }
        }
        if (listener != null) {
            listener.callback(MSG_PHOTO_EDITOR_INITED_NOBEAUTY, enhanceParam);
        }
        return photoEditor;
    }

    private void suspendRenderInternal(Message msg) {
        // suspendCount grows only when suspend succeeds. The listener is notified even when there
        // is no stream.
        if (runTimeStream != null) {
            try {
                runTimeStream.suspend();
                suspendCount++;
            } catch (TException te) {
                te.printStackTrace();
            }
        }
        if (listener != null) {
            listener.callback(msg.what, null);
        }
    }

    private void resumeRenderInternal(Message msg) {
        // Unmatched resumes are dropped without a callback. The surface from the message replaces
        // surfaceTexture before resuming, so later context rebuilds use it too.
        if (suspendCount <= 0) {
            return;
        }
        surfaceTexture = (SurfaceTexture) msg.obj;
        if (runTimeStream != null) {
            try {
                runTimeStream.resume(surfaceTexture);
                suspendCount--;
            } catch (TException te) {
                te.printStackTrace();
            }
        }
        if (listener != null) {
            listener.callback(msg.what, null);
        }
    }

    private void saveResult(Message msg) {
        // Runs on the worker. It loads originalFile capped by outputWidth and outputHeight, lets
        // the editor replay its edits onto it, and draws it with the current rotation, flip,
        // frame, filter and stickers on a separate stream bound to resultParams.holder. It then
        // reads the result into a bitmap, writes it with EXIF to a new file, and reports a
        // SaveResultObj. A missing original or workBitmap returns without any callback; a failed
        // load or a TException reports null.
        ResultParams resultParams = (ResultParams) msg.obj;
        if (photoParam == null || TextUtils.isEmpty(photoParam.originalFile)) {
            return;
        }
        if (workBitmap == null) {
            return;
        }
        // Starts from the sticker area size. When image info is available, it is replaced below by
        // the frame size fitted to the output limits.
        int displayWidth = this.stickerDisplayWidth;
        int displayHeight = this.stickerDisplayHeight;
        TBitmap originBitmap = null;
        TBitmap outputBitmap = null;
        TBitmap originBitmapCopy = null;
        TRunTimeStream saveStream = null;
        TRunTimeTarget bitmapTarget = null;
        List<Bitmap> bitmaps = new ArrayList<>();
        List<TBitmap> tmpBitmaps = new ArrayList<>();
        boolean streamSuspended = false;
        int[] originSize;
        int originWidth = 0;
        int originHeight = 0;
        try {
            //判断尺寸是否超过输出尺寸
            if (photoParam.originalFile != null) {
                TImageInfo imageInfo = TImageUtils.getImageInfo(photoParam.originalFile);
                int orientation = TImageUtils.getImageOrientation(photoParam.originalFile);
                if (imageInfo != null) {
                    originWidth = imageInfo.getImageWidth();
                    originHeight = imageInfo.getImageHeight();
                    // A 4000x3000 file with orientation 90 becomes 3000x4000, so width and height
                    // describe the upright image.
                    if (orientation == 90 || orientation == 270) {
                        int tmp = originWidth;
                        originWidth = originHeight;
                        originHeight = tmp;
                    }
                    int frameWidth = originWidth;
                    int frameHeight = originHeight;
                    // The frame's share of workBitmap, with the window ratios undone, gives the
                    // output size in original pixels. Frame width 540, windowRatioX 1, workBitmap
                    // width 1080 and original width 3000 give xRatio 0.5 and frameWidth 1500. For
                    // rotation 90 or 270, each frame side is compared with the opposite workBitmap
                    // side and the opposite original side.
                    if (frameRectF != null) {
                        if ((rotation / 90) % 2 == 1) {
                            float xRatio = frameRectF.getWidth() / windowRatioX / workBitmap.getDimension().getHeight();
                            float yRatio = frameRectF.getHeight() / windowRatioY / workBitmap.getDimension().getWidth();
                            frameWidth = (int) (xRatio * originHeight + 0.5f);
                            frameHeight = (int) (yRatio * originWidth + 0.5f);
                        } else {
                            float xRatio = frameRectF.getWidth() / windowRatioX / workBitmap.getDimension().getWidth();
                            float yRatio = frameRectF.getHeight() / windowRatioY / workBitmap.getDimension().getHeight();
                            frameWidth = (int) (xRatio * originWidth + 0.5f);
                            frameHeight = (int) (yRatio * originHeight + 0.5f);
                        }

                    }

                    // Caps the frame size at the output limits. The result becomes the size of the
                    // saved image and of the save display context.
                    originSize = fitOutputSize(frameWidth, frameHeight, outputWidth, outputHeight);
                    if (originSize != null) {
                        displayWidth = originSize[0];
                        displayHeight = originSize[1];
                    }

                }
            }
            // The original is loaded at its own size, capped by the same limits. Without image
            // info originWidth stays 0, fitOutputSize returns null, and the save reports null.
            originSize = fitOutputSize(originWidth, originHeight, outputWidth, outputHeight);
            if (originSize != null) {
                originBitmap = BPBitmapUtils.loadRealBitmap(photoParam.originalFile, originSize[0], originSize[1]);
            }
            if (originBitmap == null) {
                if (listener != null) {
                    listener.callback(msg.what, null);
                }
                return;
            }
            // The copy and the loaded original go to the editor's save processing before any
            // drawing; originBitmap is what gets drawn afterwards.
            originBitmapCopy = originBitmap.copy();
            if (photoEditor != null) {
                photoEditor.process2Bitmpa4Save(originBitmapCopy, originBitmap);
            }
            // Ratio from workBitmap to the loaded original, the smaller of the two axes: 3000x4000
            // over 750x1000 gives 4. frameRectF is multiplied by it below, so the frame lands in
            // original pixels.
            float scaleFactor = Math.min((float) originBitmap.getDimension().getWidth() / workBitmap.getDimension().getWidth(),
                    (float) originBitmap.getDimension().getHeight() / workBitmap.getDimension().getHeight());

            TDisplayContext saveDisplayContext = TDisplayContext.newInstance(
                    new TRect(0, 0, displayWidth, displayHeight), resultParams.holder);

            // The live preview stream is suspended only if no pause is in effect. streamSuspended
            // records that this method did it, so only this method resumes it.
            if (suspendCount == 0 && (runTimeStream != null && !renderPaused)) {
                runTimeStream.suspend();
                streamSuspended = true;
            }
            TAssembler assembler = null;
            saveStream = new TRunTimeStream();
            saveStream.init(saveDisplayContext);
            if (resultParams.list != null) {

                List<StickerApplyItem> list = resultParams.list;
                if (list != null && !list.isEmpty()) {

                    // All stickers go into one assembler. Type 0 items become decoration frames,
                    // and type 1 items become text frames whose pixels come from a snapshot of the
                    // on-screen layout. Items missing data or page are skipped.
                    assembler = new TAssembler();
                    assembler.init();
                    for (int i = 0; i < list.size(); i++) {
                        StickerApplyItem item = list.get(i);
                        ThemeDataNew data = item.data;
                        StickerPage page = item.ui;
                        if (data != null && page != null) {
                            TFrame frame = new TFrame();
                            if (data.stickerType == 0) {
                                frame
                                        .initDecorationFrame((Utils.transUIParamsToTFrameData(data)));

                                // Places the frame at output size. Rotation is 360 minus the view
                                // rotation, so a 30-degree sticker gets 330.
                                Rect bRect = computeStickerRect(page, displayWidth, displayHeight);

                                frame.setFrameRect(new TRect(bRect.left, bRect.top,
                                                bRect.right, bRect.bottom),
                                        new TSize(displayWidth, displayHeight), 0);
                                // Only decoration frames receive the page's flip flags.
                                frame.flip(page.horiFlipped, page.vertFlipped);
                                frame.setFrameRotation(360 -(int)page.getStickerRotation());
                            } else if (data.stickerType == 1) {
                                frame
                                        .initTextFrame(Utils.transUIParamsToTFrameData(data));
                                Rect bRect = computeStickerRect(page, displayWidth, displayHeight);
                                frame.setFrameRect(new TRect(bRect.left, bRect.top,
                                                bRect.right, bRect.bottom),
                                        new TSize(displayWidth, displayHeight), 0);
                                frame.setFrameRotation(360 - (int)page.getStickerRotation());
                                // The Android Bitmap and its TBitmap wrapper are kept in lists, so
                                // both are released after drawing or on failure.
                                Bitmap b = BPViewUtils.getBitmapFromView(page.displayLayout);
                                bitmaps.add(b);
                                TBitmap textBitmap = new TBitmap();
                                textBitmap.alloc(b);
                                tmpBitmaps.add(textBitmap);
                                frame.setBitmap(0, textBitmap);
                            }
                            assembler.insertFrame(frame, 0);
                        }
                    }
                }
            }
            if (assembler != null) {
                // setStreamAssembler frees any different assembler the stream held. releaseStream
                // later detaches and frees this one.
                setStreamAssembler(saveStream, assembler);
            }

            if (originBitmap != null) {
                runTimeData.clear();
                TRunTimeStream.TRunTimeData data = new TRunTimeStream.TRunTimeData();
                // Builds the tracks as renderBitmapTracks does, but with originBitmap and no
                // update rectangle. Without a frameRectF, the scaled destination stays an empty
                // rectangle.
                if (dualPass) {
                    data.bitmap = resetRotation ? null : originBitmap;
                    data.track = 0;
                    data.bindRect = resetRotation ? null : frameRectF;
                    data.updateRect = null;
                    data.rotation = resetRotation ? 0 : rotation;
                    data.flip = resetRotation ? 0 : flip;
                    data.index = 0;
                    runTimeData.add(data);

                    data = new TRunTimeStream.TRunTimeData();
                    data.bitmap = originBitmap;
                    data.track = 4;
                    data.rotation = rotation;
                    data.flip = flip;
                    TRectF scaledRectF = new TRectF();
                    if (frameRectF != null) {
                        scaledRectF.setLeft(frameRectF.getLeft() * scaleFactor);
                        scaledRectF.setRight(frameRectF.getRight() * scaleFactor);
                        scaledRectF.setTop(frameRectF.getTop() * scaleFactor);
                        scaledRectF.setBottom(frameRectF.getBottom() * scaleFactor);
                    }
                    data.bindRect = scaledRectF;
                    data.updateRect = null;
                    data.index = secondTrackIndex;
                    if (filter != null) {
                        data.filter = filter;
                    }

                    runTimeData.add(data);
                } else {
                    data.bitmap = originBitmap;
                    data.track = 0;
                    TRectF scaledRectF = new TRectF();
                    if (frameRectF != null) {
                        scaledRectF.setLeft(frameRectF.getLeft() * scaleFactor);
                        scaledRectF.setRight(frameRectF.getRight() * scaleFactor);
                        scaledRectF.setTop(frameRectF.getTop() * scaleFactor);
                        scaledRectF.setBottom(frameRectF.getBottom() * scaleFactor);
                    }
                    data.bindRect = scaledRectF;
                    data.updateRect = null;
                    data.rotation = rotation;
                    data.flip = flip;
                    data.index = 0;
                    if (filter != null) {
                        data.filter = filter;
                    }

                    runTimeData.add(data);
                }
                saveStream.process(0, runTimeData);
            }

            outputBitmap = new TBitmap();
            // The output buffer matches the save display context size and the original's color
            // space. render2Target copies the stream's result into it.
            outputBitmap.alloc(displayWidth, displayHeight, originBitmap.getColorSpace());

            bitmapTarget = new TRunTimeTarget();
            bitmapTarget.initBitmapTarget(outputBitmap);
            saveStream.render2Target(bitmapTarget);

            SaveResultObj saveResultObj = new SaveResultObj();


            File destFile = BPConfig.makeOutputFile();
            // Parent folders are created when missing, before writing.
            if(!destFile.getParentFile().exists()){
                destFile.getParentFile().mkdirs();
            }
            String outputPath = destFile.getAbsolutePath();
            TImageUtils.saveTBitmap2File(outputBitmap, outputPath);
            // Passes the saved width and height along with the original path when copying EXIF.
            BPBitmapUtils.copyExif(photoParam.originalFile, outputPath, displayWidth, displayHeight);
            outputBitmap.free();
            outputBitmap = null;
            originBitmap.free();
            originBitmap = null;
            if (originBitmapCopy != null) {
                originBitmapCopy.free();
                originBitmapCopy = null;
            }
            bitmapTarget.unInit();
            bitmapTarget = null;
            releaseStream(saveStream);

            if (!bitmaps.isEmpty()) {
                for (Bitmap b : bitmaps) {
                    b.recycle();
                }
                bitmaps.clear();
            }

            if (!tmpBitmaps.isEmpty()) {
                for (TBitmap b : tmpBitmaps) {
                    b.free();
                }
                tmpBitmaps.clear();
            }

            // The callback receives the file path and the saved dimensions.
            saveResultObj.filePath = outputPath;
            saveResultObj.width = displayWidth;
            saveResultObj.height = displayHeight;
            if (listener != null) {
                listener.callback(msg.what, saveResultObj);
            }

        } catch (TException te) {
            // On a native failure, every resource made so far is freed and the listener receives
            // null.
            te.printStackTrace();
            if (outputBitmap != null) {
                outputBitmap.free();
            }
            if (originBitmap != null) {
                originBitmap.free();
            }
            if (originBitmapCopy != null) {
                originBitmapCopy.free();
            }
            for (Bitmap b : bitmaps) {
                b.recycle();
            }
            for (TBitmap b : tmpBitmaps) {
                b.free();
            }
            try {
                if (bitmapTarget != null) {
                    bitmapTarget.unInit();
                }
                releaseStream(saveStream);
            } catch (TException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.callback(msg.what, null);
            }
        } finally {
            // Resumes the preview only if this call suspended it and renderPaused is not set.
            if (streamSuspended && !renderPaused) {
                try {
                    runTimeStream.resume(surfaceTexture);
                } catch (TException te) {
                    te.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns null for a non-positive size, which saveResult reports as a failed save. For
     * portrait input the limits are swapped so the longer limit applies to the longer side. A size
     * within the limits is returned unchanged.
     */
    private int[] fitOutputSize(int width, int height, int widMax, int heiMax) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // With limits 4096x3072, a 3000x4000 image swaps them to 3072x4096 and fits, so it comes
        // back as 3000x4000. A 5000x3000 image exceeds 4096 and goes to Utils.getFitInSize.
        if (width < height) {
            int t = widMax;
            widMax = heiMax;
            heiMax = t;
        }
        if (width > widMax || height > heiMax) {
            return Utils.getFitInSize(width, height, widMax, heiMax);
        }
        return new int[]{width, height};
    }

    private static void releaseStream(TRunTimeStream stream) throws TException {
        // Ignores null. The assembler is detached and freed before the stream is uninitialised.
        if (stream == null) {
            return;
        }
        setStreamAssembler(stream, null);
        stream.unInit();
    }

    private static void setStreamAssembler(TRunTimeStream stream, TAssembler assembler) throws TException {
        // Installs the new assembler and frees the one it replaced, unless it is the same object.
        // Passing null removes and frees the current one.
        if (stream == null) {
            return;
        }

        TAssembler oldAssembler = stream.setAssembler(assembler);
        if (oldAssembler != null && !oldAssembler.equals(assembler)) {
            oldAssembler.unInit();
        }
    }

    private Rect computeStickerRect(StickerPage page, int dstWidth, int dstHeight) {
        // Turns the sticker view's position, offset by its container, into fractions of the
        // sticker display area, then scales them to the target size with rounding. Left 270 in a
        // 1080-wide area is 0.25, which on a 3000-wide output gives 750.
        Rect rect = new Rect();
        RelativeLayout stickerLayout = page.stickerLayout;
        RelativeLayout displayLayout = page.displayLayout;
        int pageLeft = stickerLayout.getLeft() + displayLayout.getLeft();
        float painterLeft = pageLeft * 1.0f / stickerDisplayWidth;
        int pageTop = stickerLayout.getTop() + displayLayout.getTop();
        float painterTop = pageTop * 1.0f / stickerDisplayHeight;
        float painterRight = (pageLeft + displayLayout.getWidth()) * 1.0f / stickerDisplayWidth;
        float painterBottom = (pageTop + displayLayout.getHeight()) * 1.0f / stickerDisplayHeight;
        rect.left = (int) (painterLeft * dstWidth + 0.5f);
        rect.top = (int) (painterTop * dstHeight + 0.5f);
        rect.right = (int) (painterRight * dstWidth + 0.5f);
        rect.bottom = (int) (painterBottom * dstHeight + 0.5f);
        return rect;
    }

    /**
     * Runs on the worker looper and sends each code to one engine method; codes without a case
     * fall through to the default handling.
     */
    class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_APPLY_EFFECT:
                    BPhotoEngine.this.applyThemeMessage(msg);//主题应用
                    break;
                case MSG_APPLY_PARAM:
                    //美肤调节按钮应用（含亮度和美肤强度 、美白强度）
                    BPhotoEngine.this.applyBeautyMessage(msg);
                    break;
                case MSG_APPLY_EDIT_PARAM:
                    //编辑页面，参数调节按钮应用
                    BPhotoEngine.this.applyEditParamMessage(msg);
                    break;
                case MSG_CHANGE_FILTER_INTENSITY:
                    //滤镜强度调节
                    BPhotoEngine.this.applyFilterIntensity(msg);
                    break;
                case MSG_INIT_RENDER:
                    BPhotoEngine.this.initRenderContext(msg);
                    break;
                case MSG_UNINIT_RENDER:
                    BPhotoEngine.this.releaseRender(msg);
                    break;
                case MSG_GENERATE_RESULT:
                    BPhotoEngine.this.saveResult(msg);
                    break;
                case MSG_PAUSE_RENDER:
                    BPhotoEngine.this.suspendRenderInternal(msg);
                    break;
                case MSG_RESUME_RENDER:
                    BPhotoEngine.this.resumeRenderInternal(msg);
                    break;
                case MSG_MOSAIC_FOCUS_APPLY:
                    BPhotoEngine.this.applyPhotoEdits(msg);
                    break;
                case MSG_APPLY_EDIT_BEAUTY_PARAM:
                    BPhotoEngine.this.runBeautyEdit();
                    break;
                case MSG_CANCEL_EFFECT:
                    BPhotoEngine.this.cancelThemeEffect(msg);
                    break;
                case MSG_APPLY_EFFECT_FILTER:
                    BPhotoEngine.this.applyEffectTheme(msg);
                    break;
                // The message carries the editor's changed rectangle, or null, as the update
                // rectangle. This redraw passes false for both rotation reset and dual pass.
                case MSG_DRAW_MOSAIC:
                    try {
                        renderBitmap(workBitmap,
                                frameRectF, (TRectF) msg.obj,
                                false, false, filter);

                    } catch (TException te) {
                        te.printStackTrace();
                    }
                    break;
                // Zoom and move both redraw into the current frameRectF with an empty update
                // rectangle.
                case MSG_INFRAME_SCALE:
                    try {
                        renderBitmap(workBitmap,
                                frameRectF, new TRectF(),
                                resetRotation, dualPass, filter);

                    } catch (TException te) {
                        te.printStackTrace();
                    }
                    break;

                case MSG_INFRAME_MOVE:
                    try {
                        renderBitmap(workBitmap,
                                frameRectF, new TRectF(),
                                resetRotation, dualPass, filter);

                    } catch (TException te) {
                        te.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    //region mosaic
    private TPoint mapToBitmapPoint(int x, int y) {
        // Scales view touch coordinates to bitmap pixels with integer math. With mosaicRect,
        // rotations 0 and 180 scale by its width and height and rotations 90 and 270 swap them: x
        // 540 in a 1080-wide view over a 2000-wide rect gives 1000. Without mosaicRect, only 90
        // and 270 are scaled, by the swapped workBitmap sides; other cases return the input.
        int realX = x;
        int realY = y;
        if (mosaicRect != null) {
            switch (rotation) {
                case 0:
                case 180:
                    realX = x * mosaicRect.getWidth() / renderViewWidth;
                    realY = y * mosaicRect.getHeight() / renderViewHeight;
                    break;
                case 90:
                case 270:
                    realX = x * mosaicRect.getHeight() / renderViewWidth;
                    realY = y * mosaicRect.getWidth() / renderViewHeight;
            }
        } else {
            if (rotation == 90 || rotation == 270) {
                realX = x * workBitmap.getDimension().getHeight() / renderViewWidth;
                realY = y * workBitmap.getDimension().getWidth() / renderViewHeight;
            }
        }

        return new TPoint(realX, realY);
    }

    /**
     * Focus centre used when selectPhotoEditTools switches to tool 33554436; it is truncated to
     * ints there.
     */
    private float focusX;
    private float focusY;

    public void setFocusSize(float focusPointX, float focusPointY) {
        this.focusX = focusPointX;
        this.focusY = focusPointY;
    }

    //region edit mode
    public void setPhotoEditTools(int photoTools) {
        // Selects a tool without the setup and redraw that selectPhotoEditTools adds. Ignored
        // until an editor exists.
        try {
            if (photoEditor != null) {
                photoEditor.selectTools(photoTools);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    /**
     * Created at the first mosaicStartDraw of a stroke and freed by mosaicEndDraw. It captures the
     * rotation, flip, rect and bitmap size at the start of the stroke.
     */
    private TPhotoEditor.TPointMapping mosaicPointMapping;

    public void mosaicStartDraw(final int x, final int y) {
        // Runs on the caller's thread. The touch point is scaled to bitmap space and passed
        // through the mapping, and the rectangle the editor reports is posted for a redraw.
        // Creating the mapping needs workBitmap.
        try {
            if (photoEditor != null) {
                if (mosaicPointMapping == null) {
                    mosaicPointMapping = new TPhotoEditor.TPointMapping();
                    mosaicPointMapping.init(rotation, flip,
                            mosaicRect, (int) workBitmap.getDimension().getWidth(),
                            (int) workBitmap.getDimension().getHeight());
                }
                TPoint point = mapToBitmapPoint(x, y);
                point = mosaicPointMapping.mappping(point);
                TRect rect = photoEditor.startDraw(point);

                drawMosaicRect(new
                        TRectF(rect.getLeft(), rect.getTop(),
                        rect.getRight(), rect.getBottom()));
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    public void mosaicDrawTo(int x, int y) {
        // Must follow mosaicStartDraw, which creates the mapping used here. Queued redraws
        // collapse to the latest rectangle.
        try {
            if (photoEditor != null) {
                TPoint point = mapToBitmapPoint(x, y);
                point = mosaicPointMapping.mappping(point);
                TRect rect = photoEditor.drawTo(point);

                drawMosaicRect(new TRectF(rect.getLeft(), rect.getTop(),
                        rect.getRight(), rect.getBottom()));
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    public void mosaicEndDraw(int x, int y) {
        // Ends the stroke and frees the mapping, so the next stroke rebuilds it with the current
        // settings.
        try {
            if (photoEditor != null) {
                TPoint point = mapToBitmapPoint(x, y);
                point = mosaicPointMapping.mappping(point);
                TRect rect = photoEditor.endDraw(point);

                drawMosaicRect(new
                        TRectF(rect.getLeft(), rect.getTop(),
                        rect.getRight(), rect.getBottom()));
                mosaicPointMapping.unInit();
                mosaicPointMapping = null;
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    public interface PhotoEngineListener {
        /**
         * type is one of the message codes above. arg is null, a parameter object or a
         * SaveResultObj, depending on the code.
         */
        void callback(int type, Object arg);
    }

    public void mosaicSetPaintColorAndThickness(int base, int thickness) {
        try {
            if (photoEditor != null) {
                // Repeats base in the three high bytes and puts 0xff in the low byte: base 255
                // gives 0xFFFFFFFF and base 128 gives 0x808080FF. base must stay within 0..255, or
                // its higher bits spill into the neighbouring bytes.
                int baseRGB = base;
                int target = baseRGB << 24 |
                        baseRGB << 16 |
                        baseRGB << 8 | 0x000000ff;

                photoEditor.setPaintColorAndThickness(target, thickness);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    private void drawMosaicRect(TRectF rectF) {
        // Posts a redraw with this rectangle as the update area, replacing any redraw still
        // queued. Null redraws with a null update rectangle.
        if (handler != null) {
            handler.removeMessages(MSG_DRAW_MOSAIC);
            Message msg = handler.obtainMessage(MSG_DRAW_MOSAIC);
            msg.obj = rectF;
            handler.sendMessage(msg);
        }

    }

    public void selectPhotoEditTools(int tool) {
        // Selects the tool, then runs extra setup for three codes; other codes only select.
        // 33554435 sets the mosaic paint size to a twenty-fifth of the longer workBitmap side, so
        // 1440 gives 57, then re-processes and redraws. 33554436 sets alpha 50, blur 20, and a
        // focus distance from scale(80) to scale(80)+scale(40) around focusX and focusY; it then
        // re-processes, redraws and reports MSG_FOCUS_INIT.
        try {
            if (photoEditor != null) {
                photoEditor.selectTools(tool);
                switch (tool) {
                    case 33554434:
                        photoEditor.process2Bitmap(workBitmap);
                        break;
                    case 33554435:
                        int[] wh = getCurOutputSize();
                        photoEditor.setPaintMosaicSize(Math.max(wh[0], wh[1]) / 25);
                        if (workBitmap == null) {
                            workBitmap = BPBitmapUtils
                                    .loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
                        }

                        photoEditor.process2Bitmap(workBitmap);
                        drawMosaicRect(null);
                        break;
                    case 33554436:
                        photoEditor.setFocusAlpha(50);
                        photoEditor.setFocusBlurSize(20);
                        int maxDistance = ScaleUtils.scale(80) + ScaleUtils.scale(40);
                        photoEditor.setFocusParam(ScaleUtils.scale(80), maxDistance, new TPoint((int) focusX, (int) focusY));
                        if (workBitmap == null) {
                            workBitmap = BPBitmapUtils
                                    .loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
                        }

                        photoEditor.process2Bitmap(workBitmap);
                        drawMosaicRect(null);
                        if (listener != null) {
                            listener.callback(MSG_FOCUS_INIT, null);
                        }
                        break;
                }
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }
    //endregion

    //region focus mode
    public void focusSetAlpha(int alpha) {
        // Only changes an editor setting. drawFocus has to follow for the picture to update, as
        // with the two setters below.
        try {
            if (photoEditor != null) {
                photoEditor.setFocusAlpha(alpha);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    public void focusSetBlurSize(int focusSize) {
        try {
            if (photoEditor != null) {
                photoEditor.setFocusBlurSize(focusSize);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    public void setFocusParam(int minDistance, int maxDistance, int centerX, int centerY) {
        try {
            if (photoEditor != null) {
                photoEditor.setFocusParam(minDistance, maxDistance, new TPoint(centerX, centerY));
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    public void drawFocus() {
        // Re-processes workBitmap with the current focus settings on the caller's thread, then
        // posts a redraw with a null update rectangle.
        try {
            if (photoEditor != null) {
                photoEditor.process2Bitmap(workBitmap);
                drawMosaicRect(null);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }
    //endregion

    public void setTextFrameList(List<TextLayout> list) {
        // Stored by reference, so releaseRender's clear also empties the caller's list.
        this.textLayouts = list;
    }

    public List<TextLayout> getTextFrameContainer() {
        return textLayouts;
    }

    public void setTextBmp(Map<Integer, TBitmap> map) {
        // Empties the previous map before replacing it. Passing the same map object again
        // therefore stores it empty.
        if (textBitmaps != null) {
            textBitmaps.clear();
            textBitmaps = null;
        }
        textBitmaps = map;
    }

    public Map<Integer, TBitmap> getTextBmp() {
        return textBitmaps;
    }
    //endregion
}
