package com.dw.btime.module.baopai.photoeffect;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.mediapicker.IImage;
import com.dw.btime.module.baopai.mediapicker.IImageList;
import com.dw.btime.module.baopai.mediapicker.ImageManager;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.sticker.StickerStoreActivity;
import com.dw.btime.module.baopai.sticker.StickerStoreFragment;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btve.common.TRect;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {

    private View contentView;
    private View editorRootView;
    private String fileName;
    private ImageView cancelButton;
    private TextureView textureView;

    private RelativeLayout editContainer;
    private RelativeLayout cropLayout;
    private ImageView previewImage;
    HighlightView mHighlightView;
    private CropView cropView;
    private ImageView maskImage;
    private int horizontalPadding;
    private int screenWidth;
    private int screenHeight;
    private int canvasWidth;
    private int canvasHeight;
    float baseScaleX;
    float baseScale;
    float currentScale = 1.0f;
    private int fitWidth;
    private int fitHeight;
    private int cropWidth;
    private int cropHeight;
    private int cropHeight2;
    private int cropOffsetX;
    private int bitmapRotation;
    private int brightnessValue;
    private boolean displayContextReady;

    private long bid;

    private String photoPath;
    private boolean isFromCamera;
    private String originalFileData;
    private String cacheDirPath;

    /**
     * This field is static, so every instance shares it and the last one opened sets it.
     */
    private static String fromSource;

    private String extInfo;
    private String leftButtonText;
    private DownloadItem downloadItem;
    private String savedFilePath;

    public boolean isSaving;
    private int outWidth;
    private int outHeight;

    private boolean filterChanged = false;
    private boolean cropChanged = false;
    private boolean clipCommitted = false;
    private boolean adjustCommitted = false;
    private boolean adjustChanged = false;
    private boolean hasStickers = false;

    private boolean cropDirty;
    private int clipMode = -1;
    private int editMode = -1;

    private TRect frameRect = new TRect(0,0,0,0);

    private PhotoCuteBottomView cuteBottomView;
    private ClipRotateBottomView clipBottomView;
    private PhotoEditBottomView adjustBottomView;
    private PhotoFilterView filterView;
    private StickerBottomView stickerBottomView;

    private int engineId = -1;

    private int bottomOffset;

    private boolean imageLevelFlag = false;

    // 主背景的原始图片尺寸
    private int clipLeft;
    private int clipTop;

    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;
    private PhotoParam photoParam;
    private List<StickerApplyItem> stickerItems2;

    private ExecutorService executor = Executors.newCachedThreadPool();
    private SafeHandler handler = new SafeHandler(messageCallback);
    private boolean beautifyCancelled = false;
    private boolean beautifyPrepared = false;
    private SurfaceTexture previewSurface;
    private int currentImageIndex;
    private IImageList imageList;
    private IImage currentImage;
    private Bitmap editBitmap;
    private int cuteSeekValue;
    private int adjustIndex;
    private Uri imageUri;
    private TextView adjustValueText;

    TMediaWindow mediaWindow = null;
    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            bid = intent.getLongExtra("extra_bid", 0L);
            // isFromCamera is true unless the caller asks for a download, so a missing flag means
            // a local file.
            isFromCamera = !intent.getBooleanExtra("need_download", false);
            fileName = intent.getStringExtra("filename");
            extInfo = intent.getStringExtra("ext_info");
            // The output size defaults to 4096x4096 when the extras are absent. With a null
            // intent, both stay 0.
            outWidth = intent.getIntExtra("out_width", 4096);
            outHeight = intent.getIntExtra("out_height", 4096);
            fromSource = intent.getStringExtra("from");
            photoPath = intent.getStringExtra("extra_right_btn");
            leftButtonText = intent.getStringExtra("extra_left_btn");
        }
        // savedFilePath keeps the requested name. fileName is later replaced by resized or cached
        // paths.
        savedFilePath = fileName;
        BPhotoEngine.getInstance(engineId).setOutPutSize(outWidth, outHeight);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        stickerItems2 = BPhotoEngine.getInstance(engineId).getStickerItems();

        if (!TextUtils.isEmpty(fileName)) {
            if (isFromCamera) {
                imageLevelFlag = true;
                cacheDirPath = fileName;
                resizeAndPreview(cacheDirPath);
            } else {
                String sourceUrl = null;
                String targetUrl = null;
                String targetFitinUrlPre = null;
                // A name without "http" is parsed as serialized FileData. The first URL pair is
                // the full-size source and target; the second is a screen-fitted copy that can be
                // previewed sooner.
                if (!fileName.contains("http")) {
                    originalFileData = fileName;
                    FileData fileData = FileDataUtils.createFileData(originalFileData);
                    if (fileData == null) {
                        showDownloadFailDialog();
                        return;
                    }
                    String url[] = ImageUrlImpl.getInstance().getFitinImageUrl(fileData,
                            0, 0, false);
                    if (url != null) {
                        sourceUrl = url[0];
                        targetUrl = url[1];
                    }

                    if (fileData.getWidth() != null && fileData.getHeight() != null) {
                        int size[] = BPBitmapUtils.getFitInSize(fileData.getWidth(),
                                fileData.getHeight(), ScreenUtils.getScreenWidth(this),
                                ScreenUtils.getScreenHeight(this));
                        url = ImageUrlImpl.getInstance().getFitinImageUrl(fileData,
                                size[0], size[1], false);
                        if (url != null) {
                            targetFitinUrlPre = url[1];
                        }

                    }
                } else {
                    // For a URL, the download target doubles as the preview path, so there is no
                    // separate screen-sized copy.
                    File dst = BPConfig.getDownloadCacheFile(this, fileName);
                    sourceUrl = fileName;
                    targetUrl = dst.getAbsolutePath();
                    imageLevelFlag = true;
                    targetFitinUrlPre = targetUrl;
                }

                if (sourceUrl == null || targetUrl == null) {
                    ViewUtils.setViewVisible(contentView);
                    ToastUtils.show(this, R.string.bp_file_error);
                    return;
                }

                final String targetUrl2 = targetUrl;
                final boolean showProgress;

                // A zero-length file is treated as absent, so a leftover empty file triggers a
                // fresh download.
                if (targetFitinUrlPre != null && FileUtils.isFileExist(targetFitinUrlPre)) {
                    File f = new File(targetFitinUrlPre);
                    if (f.length() > 0) {
                        imageLevelFlag = true;
                        // The screen-sized cached copy is non-empty, so the preview starts from it
                        // now and fileName moves to that copy; showProgress is false and the
                        // full-size file below is only needed for saving.
                        fileName = targetFitinUrlPre;
                        isFromCamera = true;
                        resizeAndPreview(fileName);
                        showProgress = false;
                    } else {
                        showProgress = true;
                    }
                } else {
                    showProgress = true;
                }

                // The full-size file is already cached. It is previewed only if the cached
                // screen-sized copy did not already start the preview, so the preview is never
                // loaded twice.
                if (FileUtils.isFileExist(targetUrl2) && new File(targetUrl2).length() > 0) {
                    imageLevelFlag = true;
                    cacheDirPath = targetUrl2;
                    if (showProgress) {
                        resizeAndPreview(cacheDirPath);
                    }
                } else {
                    if (showProgress) {
                        ViewUtils.setViewVisible(contentView);
                        ViewUtils.setViewInVisible(adjustValueText);
                    }
                    downloadItem = new DownloadItem(sourceUrl, targetUrl, false, new OnDownloadListener() {
                        @Override
                        public void onDownload(int errId, boolean isHit, Bitmap bmp, String path) {
                            downloadItem = null;
                            if (errId == 0) {

                                String newFileName = BPBitmapUtils.resizeBitmap(PhotoEffectActivity.this, path);

                                cacheDirPath = newFileName;
                                if (showProgress) {
                                    imageLevelFlag = true;
                                    fileName = cacheDirPath;
                                    isFromCamera = true;
                                    // onDestroy sets textureView to null, so a download that
                                    // finishes after the activity is torn down posts no UI work.
                                    if (!isFinishing() && textureView != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ViewUtils.setViewGone(contentView);
                                                    ViewUtils.setViewVisible(adjustValueText);
                                                    loadPreview();
                                                } catch (Exception ee) {
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // The preview already came from the screen-sized copy, so the
                                    // downloaded file is used only when a save is waiting for it.
                                    if (isSaving) {
                                        imageLevelFlag = true;
                                        generateResult2();
                                    }
                                }
                            } else {
                                if (showProgress) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDownloadFailDialog();
                                        }
                                    });
                                } else {
                                    // The download failed but a preview is already showing, so
                                    // saving falls back to fileName, which at this point is the
                                    // screen-sized copy, and clears imageLevelFlag.
                                    cacheDirPath = fileName;
                                    if (isSaving) {
                                        imageLevelFlag = false;
                                        generateResult2();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgress(String url, int progress, int total) {

                        }

                        @Override
                        public void onError(String url, String msg) {

                        }
                    });
                    DownloadUtils.downloadAsync(downloadItem);
                }
            }
        }
    }

    private void  resizeAndPreview(String path){
        // Large files are resized on a new thread with the progress view showing. fileName then
        // points at the resized file before the preview loads on the UI thread.
        if (BPBitmapUtils.needResize(path)) {
            ViewUtils.setViewVisible(contentView);
            ViewUtils.setViewInVisible(adjustValueText);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fileName = BPBitmapUtils.resizeBitmap(PhotoEffectActivity.this, path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.setViewGone(contentView);
                            ViewUtils.setViewVisible(adjustValueText);
                            loadPreview();
                        }
                    });
                }
            }).start();
        }else {
            loadPreview();
        }
    }

    private void loadPreview(){
        // imageUri changes only for an existing, non-empty file. Otherwise loadImageInfo works
        // from the previous URI, if any.
        if (FileUtils.isFileExist(fileName)) {
            File f = new File(fileName);
            if (f.length() > 0) {
                imageUri = Uri.fromFile(new File(fileName));
            }
        }
        loadImageInfo();
        photoParam = new PhotoParam();
        photoParam.previewFile = fileName;
        photoParam.frameData = currentTheme;
        photoParam.filterData = filterTheme;
        BPhotoEngine.getInstance(engineId).setDataSource(photoParam);
        loadFullBitmap();
        if (editBitmap != null) {
            previewImage.setImageBitmap(editBitmap);
        }

        int width = clipLeft;
        int height = clipTop;
        // 旋转90/270度时宽高互换
        if (currentImageIndex == 90 || currentImageIndex == 270) {
            int t = width;
            width = height;
            height = t;
        }
        // cropHeight2 is the available width and cropOffsetX the available height, despite their
        // names. On a 1080 wide screen with horizontalPadding 40, cropHeight2 is 1080 - 80 = 1000.
        cropHeight2 = screenWidth - horizontalPadding * 2;
        cropOffsetX = screenHeight - bottomOffset - adjustIndex - horizontalPadding * 2 - cuteSeekValue;
        updateLayoutSize(width, height);

        // Beautify preparation starts only once the image dimensions are known.
        if (width != 0 && height != 0) {
            prepareBeautifyAsync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(this);


        // Rendering resumes only when a display context and surface already exist and no save is
        // running. The listener is set first so resumed frames report to this activity.
        if (!isSaving && displayContextReady && previewSurface != null) {
            BPhotoEngine.getInstance(engineId).resumeRender(previewSurface);
        }

        logEditEvent("View_PicEdit", null, buildFromLog());

        if (filterView != null && filterView.getParent() != null) {
            filterView.resumeLog();
        } else if (stickerBottomView != null && editorRootView.getParent() != null) {
            stickerBottomView.resumeLog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Before rendering pauses, the last rendered frame is copied into cancelButton, so a still
        // image can stand in while the surface is paused. This is skipped when leaving through
        // cancel or while saving.
        if (!cropDirty && !isSaving) {
            cancelButton.setImageBitmap(textureView.getBitmap());
        }
    }

    @Override
    public void onStop() {
        super.onStop();


        // cropDirty is set when the user backs out without changes. In that case the snapshot is
        // not shown and rendering is not paused.
        if (!cropDirty) {
            ViewUtils.setViewVisible(cancelButton);
            if (!isSaving && displayContextReady && previewSurface != null) {
                BPhotoEngine.getInstance(engineId).pauseRender();
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StickerStoreActivity.lastCid = -1;
        if (StickerStoreFragment.mCacheScrollY != null) {
            StickerStoreFragment.mCacheScrollY.clear();
        }

        if (downloadItem != null) {
            downloadItem.cancel();
        }

        // The listener is cleared before release so the engine calls nothing on a destroyed
        // activity.
        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(null);
        BPhotoEngine.getInstance(engineId).release();

        if (imageList != null) {
            imageList.close();
        }

        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception ignored) {
            }
            executor = null;
        }
        // A pending prepareBeautifyAsync task checks handler for null, so after this it sends no
        // message.
        handler = null;

        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            try {
                SurfaceTexture surface = textureView.getSurfaceTexture();
                if (surface != null) {
                    surface.setOnFrameAvailableListener(null);
                    // The surface is released only on KITKAT and later. Exceptions are swallowed
                    // so teardown always continues.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        surface.release();
                    }
                }
            } catch (Exception ignored) {
            }
            textureView = null;
        }

        if (filterView != null) {
            filterView.destroy();
        }
        if (stickerBottomView != null) {
            stickerBottomView.destroy();
        }
        BPMgr.getInstance().destroy();

    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in priority order. The sticker overlay closes first, then the
        // open edit panel's cancel, then the sticker panel. Only then does the activity either ask
        // about dropping edits or exit.
        if (editorRootView != null && editorRootView.getVisibility() == View.VISIBLE) {
            ViewUtils.setViewGone(editorRootView);
            BPSpMgr.getInstance().hasShowStickerOverlay();
            return;
        }

        if (editMode != -1 || clipMode==1 || clipMode==0) {
            if (clipBottomView != null && clipBottomView.getParent() != null && clipRotateListener != null) {
                clipRotateListener.onCancel();
                return;
            }
            if (adjustBottomView != null && adjustBottomView.getParent() != null && adjustBarListener != null) {
                adjustBarListener.onCancel();
                return;
            }
            if (filterView != null && filterView.getParent() != null && filterBarListener != null) {
                filterBarListener.onCancel();
                return;
            }
            if (cuteBottomView != null && cuteBottomView.getParent() != null && cuteBarListener != null) {
                cuteBarListener.onCancel();
                return;
            }
        } else if (stickerBottomView != null && stickerBottomView.getParent() != null && stickerBottomListener != null) {
            stickerBottomListener.onCancel();
            return;
        }
        // Any committed or pending change asks for confirmation. Otherwise cropDirty is set before
        // cancelEdit so onPause and onStop skip the snapshot and the pause.
        if (filterChanged || adjustCommitted || clipCommitted || adjustChanged || hasStickers) {
            showDropEditDialog();
        } else {
            cropDirty = true;
            cancelEdit();
        }
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.left_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sticker store result is applied only on RESULT_OK. A missing id arrives as -1.
        if (requestCode == 238) {
            if (resultCode == RESULT_OK) {
                if (data != null && stickerBottomListener != null) {
                    long id = data.getLongExtra("extra_download_sticker_id", -1L);
                    String path = data.getStringExtra("extra_download_sticker_file_path");
                    stickerBottomListener.onStickerApply(id, path);
                }
            }
        }
    }

    void prepareBeautifyAsync() {
        // The waiting dialog is shown before the task is queued.
        showBTWaittingDialog(getString(R.string.initing), false);
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Cancellation is checked once, before work starts. A cancel set later does
                    // not stop prepareBeautifiedImage.
                    if (beautifyCancelled) return;
                    try {
                        if (handler != null) {
                            // beautifyPrepared is set before the engine call, so it stays true
                            // even if prepareBeautifiedImage throws. Message 2 is sent only after
                            // a normal return.
                            beautifyPrepared = true;
                            BPhotoEngine.getInstance(engineId).prepareBeautifiedImage();
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    private boolean updateLayoutSize(int params1, int params2) {
        // 计算view的宽度，高度
        if (textureView == null) {
            // Without a texture view nothing is laid out, yet the method still reports true.
            return true;
        }

        if (params1 <= 0 || params2 <= 0) {
            return false;
        }

        // The exact float comparison skips relayout only when the aspect ratio equals the current
        // fit. Any other ratio recomputes every size.
        if (fitWidth > 0 && fitHeight > 0 &&
                Float.compare(params1 * 1.0f / params2, fitWidth * 1.0f / fitHeight) == 0) {
            return false;
        }

        int[] size = Utils.getFitInSize(params1, params2,
                cropHeight2, cropOffsetX);

        // Integer division happens before the float assignment, so an odd size truncates: 1001
        // gives 500.0, not 500.5.
        baseScaleX = size[0] / 2;
        baseScale = size[1] / 2;

        // A degenerate fit still returns true but leaves fitWidth, fitHeight and all views
        // unchanged.
        if (size[0] <= 0 || size[1] <= 0) {
            return true;
        }

        fitWidth = size[0];
        fitHeight = size[1];
        canvasWidth = fitWidth;
        canvasHeight = fitHeight;
        cropWidth = fitWidth;
        cropHeight = fitHeight;
        frameRect = new TRect(0, 0, fitWidth, fitHeight);

        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        if (lp == null) {
            return true;
        }

        lp.width = fitWidth;
        lp.height = fitHeight;

        textureView.setLayoutParams(lp);

        ViewGroup.LayoutParams tlp = cancelButton.getLayoutParams();
        tlp.width = cropHeight2;
        tlp.height = cropOffsetX;
        cancelButton.setLayoutParams(tlp);

        ViewGroup.LayoutParams cl = cropLayout.getLayoutParams();
        cl.width = cropHeight2;
        cl.height = cropOffsetX;
        cropLayout.setLayoutParams(cl);

        ViewGroup.LayoutParams mlp = maskImage.getLayoutParams();
        mlp.width = fitWidth;
        mlp.height = fitHeight;
        maskImage.setLayoutParams(mlp);

        lp = cropView.getLayoutParams();
        // cropView is one CROP_CIRCLE_DIAMETER wider and taller than the image. bitmapRotation and
        // brightnessValue keep these enlarged sizes, not a rotation or a brightness.
        lp.width = fitWidth + BPConfig.CROP_CIRCLE_DIAMETER;
        lp.height = fitHeight + BPConfig.CROP_CIRCLE_DIAMETER;
        cropView.setLayoutParams(lp);
        bitmapRotation = lp.width;
        brightnessValue = lp.height;

        lp = previewImage.getLayoutParams();
        lp.width = fitWidth;
        lp.height = fitHeight;
        previewImage.setLayoutParams(lp);

        lp = editContainer.getLayoutParams();
        lp.width = cropHeight2;
        lp.height = cropOffsetX;
        editContainer.setLayoutParams(lp);

        // The engine gets the same display size as the texture view, so rendering matches the
        // laid-out view.
        BPhotoEngine.getInstance(engineId).setDisplaySize(fitWidth, fitHeight);
        BPhotoEngine.getInstance(engineId).setStickerDisplaySize(fitWidth, fitHeight);

        return true;
    }

    private boolean loadImageInfo() {
        boolean changed = false;
        // The previous image list is closed before a new one replaces it. Rotation is refreshed on
        // every call, but changed is true only when the width or height differs.
        if (!TextUtils.isEmpty(fileName) && imageUri != null) {
            if (imageList != null) {
                imageList.close();
                imageList = null;
            }

            imageList = ImageManager.makeImageList(getContentResolver(), imageUri,
                    1, 0L, -1);

            currentImage = imageList.getImageForUri(imageUri);
            if (currentImage != null) {
                int mw = currentImage.getWidth();
                int mh = currentImage.getHeight();
                currentImageIndex = currentImage.getDegreesRotated();
                // clipLeft and clipTop hold the image width and height reported by currentImage.
                if (mw != clipLeft || mh != clipTop) {
                    changed = true;
                    clipLeft = mw;
                    clipTop = mh;
                }
            }
        }
        return changed;
    }

    void loadFullBitmap() {
        setCropPanelVisible(true);

        if (editBitmap == null && currentImage != null) {
            int max = Math.min(screenWidth, screenHeight);
            // This decodes only once per editBitmap. The bound comes from the shorter screen side,
            // and the second argument is that side squared: a 1080x2340 screen gives 1080 and
            // 1,166,400.
            editBitmap = currentImage.fullSizeBitmap(max, max * max);
        }

        if (editBitmap != null) {
            setResultBitmap(editBitmap);
        }

    }
}
