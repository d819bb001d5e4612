package com.dw.btime.module.baopai.photoeffect;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import com.dw.bcap.videoengine.TAspectInfo;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.bcap.videoengine.TTemplateFrame;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.ResultParams;
import com.dw.btime.module.baopai.base.SaveResultObj;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.baopai.widget.MessageDialog;
import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PhotoEffectActivity extends LifeProcessorActivity implements
        BPhotoEngine.PhotoEngineListener {

    private View contentView;
    private TextureView textureView; //显示区域

    private String cacheDirPath;

    private long bid;

    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;

    private String originalFileData;
    private String savedFilePath;

    private int outWidth;
    private int outHeight;

    private String extInfo;

    private static String fromSource;

    private DownloadItem downloadItem;
    private boolean filterChanged = false;
    private boolean clipCommitted = false;

    private boolean isBusy;

    public boolean isSaving;

    private boolean stateFlag;

    private ImageView cancelButton;

    private PhotoParam photoParam;

    private boolean hasWindow;
    private Rect cropFrameRect;
    /**
     * These are the default blur size and alpha passed to the focus tool.
     */
    private int focusBlurSize = 20;
    private float focusX;

    private List<StickerApplyItem> stickerItems;
    private List<StickerApplyItem> stickerItems2;
    float baseScale;
    float baseScaleX;

    float currentScale = 1.0f;

    float filterScale = 1.0f;

    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;

    private int canvasWidth;
    private int canvasHeight;
    private int cropWidth;
    private int cropHeight;
    private int fitWidth;
    private int fitHeight;
    private int frameWidth;
    private int frameHeight;

    private int engineId = -1;
    private boolean imageLevelFlag = false;

    private StickerAddPage stickerAddPage;

    private boolean hasStickers = false;

    private float fitScaleX = 1.0f;
    private float fitScaleY = 1.0f;


    private void cancelEdit() {
        exitWithResult(false);
    }

    private boolean adjustCommitted = false;
    private boolean adjustDirty = false;

    class ClipRotateTask extends AsyncTask {
        private int taskType;

        ClipRotateTask(int type) {
            taskType = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runStep(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((Integer) result);
        }

        /**
         * This runs on the AsyncTask worker thread. Rotate and flip are skipped while isBusy or
         * flipping is set, but the crop step always runs. The result is always 0.
         */
        protected Integer runStep(Object... params) {
            if (taskType == 3) {
                if (!isBusy && !flipping) {
                    rotateCropView();
                }
            } else if (taskType == 2) {
                applyCropRect();
            } else if ((taskType == 9 || taskType == 10) && !isBusy && !flipping) {
                toggleFlip(taskType);
            }
            return 0;
        }

        /**
         * This runs on the main thread after every task type, so confirm is re-enabled even when
         * the step was skipped. Only a crop makes the canvas take the crop size.
         */
        protected void applyResult(Integer r) {
            setConfirmEnabled(true);
            if (taskType == 2) {
                canvasWidth = cropWidth;
                canvasHeight = cropHeight;
            }
        }
    }

    private boolean flipping;

    // Picks the aspect frame of the theme and fits it centred inside the container.
    private int[] computeAspectLayout(TRect container) {
        int containerW = container.getRight() - container.getLeft();
        int containerH = container.getBottom() - container.getTop();
        List<TAspectInfo> aspectList = null;
        if (currentTheme.theme != null && currentTheme.theme.frameList != null) {
            for (TTemplateFrame frame : currentTheme.theme.frameList) {
                if (frame.type == 6) {
                    aspectList = frame.aspectList;
                    break;
                }
            }
        }
        int aspectFrameW = 0;
        int aspectFrameH = 0;
        if (aspectList != null && !aspectList.isEmpty()) {
            if (aspectList.size() == 1) {
                aspectInfo = aspectList.get(0);
                aspectFrameW = aspectInfo.aspectWidth;
                aspectFrameH = aspectInfo.aspectHeight;
            } else {
                boolean matched = false;
                for (int i = 0; i < aspectList.size(); i++) {
                    TAspectInfo info = aspectList.get(i);
                    aspectFrameW = info.aspectWidth;
                    aspectFrameH = info.aspectHeight;
                    // A square container counts as landscape. With several aspects, the first one
                    // whose orientation matches the container wins. A square aspect never matches,
                    // and if none match the sizes are reset to 0.
                    if (containerW >= containerH) {
                        if (aspectFrameW > aspectFrameH) {
                            aspectInfo = info;
                            matched = true;
                            break;
                        }
                    } else {
                        if (aspectFrameW < aspectFrameH) {
                            aspectInfo = info;
                            matched = true;
                            break;
                        }
                    }
                }
                if (!matched) {
                    aspectFrameW = 0;
                    aspectFrameH = 0;
                }
            }
        }
        // The method returns the raw aspect size, not the canvas size after the window scaling
        // below.
        float canvasW = aspectFrameW;
        float canvasH = aspectFrameH;
        fitScaleX = 1.0f;
        fitScaleY = 1.0f;
        hasWindow = false;
        mediaWindow = null;
        // Only the first window is used. The canvas shrinks by the window's rect size, e.g. a 3x4
        // aspect with a window 0.5 wide and 1.0 tall gives a 1.5x4 canvas. fitScaleX and fitScaleY
        // keep those factors.
        if (aspectInfo != null && aspectInfo.windowList != null
                && !aspectInfo.windowList.isEmpty()) {
            mediaWindow = aspectInfo.windowList.get(0);
            TRectF r = mediaWindow.rect;
            canvasW *= r.getRight() - r.getLeft();
            canvasH *= r.getBottom() - r.getTop();
            fitScaleX = (r.getRight() - r.getLeft());
            fitScaleY = (r.getBottom() - r.getTop());
            hasWindow = true;
        }
        // When no aspect matched, both canvas sizes are 0, so frameWidth, frameHeight and
        // cropFrameRect keep their previous values. Example: container 1080x1920 with canvas 3x4
        // gives ratios 360 and 480, so the frame is 1080x1440 placed 240 px below the top.
        if (canvasW > 0 && canvasH > 0) {
            float widthRatio = (float) containerW / canvasW;
            float heightRatio = (float) containerH / canvasH;
            if (widthRatio > heightRatio) {
                frameHeight = containerH;
                frameWidth = (int) ((float) containerH * canvasW / canvasH);

                cropFrameRect = new Rect(
                        container.getLeft() + (containerW - frameWidth) / 2,
                        container.getTop(),
                        container.getLeft() + (containerW + frameWidth) / 2,
                        container.getBottom());
            } else if (widthRatio < heightRatio) {
                frameWidth = containerW;
                frameHeight = (int) ((float) containerW * canvasH / canvasW);

                cropFrameRect = new Rect(
                        container.getLeft(),
                        container.getTop() + (containerH - frameHeight) / 2,
                        container.getRight(),
                        container.getTop() + (containerH + frameHeight) / 2);
            } else {
                frameWidth = containerW;
                frameHeight = containerH;

                cropFrameRect = new Rect(
                        container.getLeft(), container.getTop(),
                        container.getRight(), container.getBottom());
            }
        }
        return new int[]{aspectFrameW, aspectFrameH};
    }

    private void applyFocus() {
        // x2 sits ScaleUtils.scale(40) to the right of x1. y1 and y2 come from focusTouchX and
        // endScale, which start at -1.
        int x1 = (int) focusX;
        int x2 = x1 + ScaleUtils.scale(40);
        int y1 = (int) focusTouchX;
        int y2 = (int) endScale;
        // focus edit tool
        BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554436);
        BPhotoEngine.getInstance(engineId).focusSetAlpha(focusAlpha);
        BPhotoEngine.getInstance(engineId).focusSetBlurSize(focusBlurSize);
        BPhotoEngine.getInstance(engineId).setFocusParam(x1, x2, y1, y2);
        BPhotoEngine.getInstance(engineId).drawFocus();
    }

    private int focusAlpha = 50;
    private float focusTouchX = -1;
    private float endScale = -1;


    private void startSave() {
        // This guards against a second save while one is in progress. isSaving is only cleared
        // here on the no-source path.
        if (isSaving) {
            return;
        }

        showBTWaittingDialog(getString(R.string.bp_saving_photo), false);
        isSaving = true;
        // The current rendered frame is shown in cancelButton's image view while the result is
        // generated.
        cancelButton.setImageBitmap(textureView.getBitmap());
        ViewUtils.setViewVisible(cancelButton);
        // Saving only proceeds when the cached file exists and is non-empty. With neither a
        // download nor a cache path, the dialog is dismissed and the flag cleared. Otherwise
        // isSaving stays true and the dialog stays up.
        if (cacheDirPath != null && FileUtils.isFileExist(cacheDirPath) && new File(cacheDirPath).length() > 0) {
            generateResult2();
        } else if (downloadItem == null && cacheDirPath == null) {
            hideBTWaittingDialog();
            isSaving = false;
        }
    }


    private void generateResult2() {
        photoParam.originalFile = cacheDirPath;
        ResultParams resultParams = new ResultParams();
        resultParams.holder = textureView.getSurfaceTexture();
        resultParams.list = stickerItems2;
        resultParams.width = fitWidth;
        resultParams.height = fitHeight;
        BPhotoEngine.getInstance(engineId).generateResult(resultParams);
        if (getTrackLog() != null) {
            HashMap<String, String> map = buildFromLog();
            map.put("Cut_rotate", clipCommitted ? "1" : "0");
            map.put("Adjust", adjustCommitted ? "1" : "0");
            map.put("Sprout", filterChanged ? "1" : "0");
            // ftid is logged only when both ftId and ftAid differ from -1.
            if (filterTheme != null && (filterTheme.ftId != -1) && filterTheme.ftAid != -1) {
                String ftidStr = String.valueOf(filterTheme.ftId);
                map.put("ftid", ftidStr);
            }
            // Null items are skipped, but item.data is read without a check. The ids go out as a
            // JSON array string under "sid".
            if (stickerItems2 != null && !stickerItems2.isEmpty()) {
                List<Long> sidList = new ArrayList<>();
                for (StickerApplyItem item : stickerItems2) {
                    if (item != null) {
                        sidList.add(Long.valueOf(item.data.sid));
                    }
                }
                if (!sidList.isEmpty()) {
                    String trackLogStr = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new GsonUtil.UtilDateSerialization())
                            .registerTypeAdapter(Date.class, new GsonUtil.UtilDateDeserialization())
                            .registerTypeAdapter(byte[].class, new GsonUtil.UtilByteSerialization())
                            .registerTypeAdapter(byte[].class, new GsonUtil.UtilByteDeserialization())
                            .disableHtmlEscaping()
                            .create().toJson(sidList);
                    map.put("sid", trackLogStr);
                }
            }
            map.put("ImageLevel", imageLevelFlag ? "1" : "0");
            logEditEvent("Complete", null, map);
        }

    }

    private void finishWithResult(SaveResultObj saveResultObj) {
        Intent result = new Intent();
        // RESULT_OK is set only when a file path came back; otherwise no result is set here.
        // Engine sticker items and the display context are released on both paths.
        if (saveResultObj.filePath != null) {
            result.putExtra("original_fileData", originalFileData);
            result.putExtra("saved_path", saveResultObj.filePath);
            result.putExtra("out_width", saveResultObj.width);
            result.putExtra("out_height", saveResultObj.height);
            result.putExtra("ext_info", extInfo);
            setResult(RESULT_OK, result);
        }
        BPhotoEngine.getInstance(engineId).clearStickerItems();
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        finish();
    }

    /**
     * When bak is true the code is 204 and no return click is logged. When false the code is
     * RESULT_CANCELED and Click_Return is logged. Both carry the current field values.
     */
    private void exitWithResult(boolean bak) {
        if (!bak) {
            HashMap<String, String> map = buildFromLog();
            logEditEvent("Click_Return", null, map);
        }
        Intent result = new Intent();
        result.putExtra("original_fileData", originalFileData);
        result.putExtra("saved_path", savedFilePath);
        result.putExtra("out_width", outWidth);
        result.putExtra("out_height", outHeight);
        result.putExtra("ext_info", extInfo);
        if (bak) {
            setResult(204, result);
        } else {
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }

    public void removeAllStickers() {
        if (stickerAddPage != null) {
            // Iterating from the end keeps the indices of not-yet-visited children valid as views
            // are removed. Only StickerPage children are removed.
            for (int i = stickerAddPage.getChildCount() - 1; i >= 0; i--) {
                if (i < stickerAddPage.getChildCount()) {
                    View child = stickerAddPage.getChildAt(i);
                    if (child instanceof StickerPage) {
                        stickerAddPage.removeView(child);
                    }
                }
            }
            // The engine's sticker items are cleared only when stickerItems2 exists. Nothing
            // happens at all without stickerAddPage.
            if (stickerItems2 != null) {
                stickerItems2.clear();
                BPhotoEngine.getInstance(engineId).clearStickerItems();
            }
        }

    }

    /**
     * Hiding also drops each page's control handles. showStickerPages does not restore them.
     */
    private void hideStickerPages(boolean disallowTouch) {
        if (stickerAddPage != null) {
            int childCount = stickerAddPage.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = stickerAddPage.getChildAt(i);
                if (child instanceof StickerPage) {
                    ViewUtils.setViewInVisible(child);
                    StickerPage page = (StickerPage) child;
                    page.showControl(false);
                    page.setDisallowAllTouch(disallowTouch);
                }
            }
        }
    }

    private void showStickerPages(boolean disallowTouch) {
        if (stickerAddPage != null) {
            int childCount = stickerAddPage.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = stickerAddPage.getChildAt(i);
                if (child instanceof StickerPage) {
                    ViewUtils.setViewVisible(child);
                    ((StickerPage) child).setDisallowAllTouch(disallowTouch);
                }
            }
        }
    }

    private void logEditEvent(String eventKey, String value, HashMap<String, String> map) {
        logEvent("TimelineV3", "BP_Photo_Edit", eventKey, value, map);
    }

    /**
     * fromSource is static, so every instance logs the last value set, which may be null.
     */
    public static HashMap<String, String> buildFromLog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", fromSource);
        return map;
    }

    public static Intent buildIntent(Context context, String fileName, String rightButtonText, boolean needDownload,
            long bid, String extInfo, int outWidth, int outHeight, String from) {
        // This overload uses the cancel string as the left button text.
        return buildIntent(context, fileName, context.getString(R.string.bp_str_cancel), rightButtonText,
                needDownload, bid, extInfo, outWidth, outHeight, from);
    }

    public static Intent buildIntent(Context context, String fileName, String leftButtonText, String rightButtonText,
            boolean needDownload, long bid, String extInfo, int outWidth, int outHeight, String from) {
        Intent intent = new Intent(context, PhotoEffectActivity.class);
        intent.putExtra("need_download", needDownload);
        intent.putExtra("filename", fileName);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("ext_info", extInfo);
        intent.putExtra("extra_right_btn", rightButtonText);
        intent.putExtra("extra_left_btn", leftButtonText);
        // Non-positive output sizes fall back to 4096.
        if (outWidth <= 0) {
            intent.putExtra("out_width", 4096);
        } else {
            intent.putExtra("out_width", outWidth);
        }
        if (outHeight <= 0) {
            intent.putExtra("out_height", 4096);
        } else {
            intent.putExtra("out_height", outHeight);
        }
        intent.putExtra("from", from);
        return intent;
    }

    public class StickerOnControlListenerImpl implements StickerPage.OnControlClickListener {
        private StickerPage stickerPage;

        StickerOnControlListenerImpl(StickerPage stickerPage) {
            this.stickerPage = stickerPage;
        }

        @Override
        public void onImgTouched() {
            // Only the touched page shows its controls. Moving its item to the end keeps the list
            // order in step with bringToFront's z-order. Every item's ui is assumed non-null.
            if (stickerItems != null && !stickerItems.isEmpty()) {
                int focusChildIndex = -1;
                for (int i = 0; i < stickerItems.size(); i++) {
                    StickerApplyItem item = stickerItems.get(i);
                    if (!stickerPage.equals(item.ui)) {
                        item.ui.showControl(false);
                    } else {
                        stickerPage.bringToFront();
                        item.ui.showControl(true);
                        focusChildIndex = i;
                    }
                }
                // move the touched sticker to the end of the list
                if (focusChildIndex != -1) {
                    StickerApplyItem remove = stickerItems.remove(focusChildIndex);
                    stickerItems.add(remove);
                }
            }
        }

        @Override
        public void onDeleteClicked() {
            // The loop breaks right after remove, which keeps the for-each iterator from failing
            // with ConcurrentModificationException.
            for (StickerApplyItem item : stickerItems) {
                if (stickerPage.equals(item.ui)) {
                    stickerAddPage.removeView(item.ui);
                    stickerItems.remove(item);
                    break;
                }
            }
            // hasStickers is recomputed from the list before updating the confirm state.
            hasStickers = stickerItems != null && !stickerItems.isEmpty();
            updateConfirmState();
        }

        @Override
        public void onTextClicked() {
            for (final StickerApplyItem item : stickerItems) {
                if (stickerPage.equals(item.ui)) {
                    // Only text stickers react. textType 0 opens an edit dialog, and empty input
                    // leaves the text unchanged. textType 1 opens the date picker.
                    if (item.data != null && item.data.stickerType == 1) {
                        if (item.data.textType == 0) {
                            MessageDialog messageDialog = new MessageDialog(PhotoEffectActivity.this, 2);
                            String text = item.ui.getStickerText();
                            if (!TextUtils.isEmpty(text)) {
                                messageDialog.setMessage(text);
                            }
                            messageDialog.setPositive(getResources().getString(R.string.bp_str_confirm));
                            messageDialog.setNegative(getResources().getString(R.string.bp_str_cancel));
                            messageDialog.setOnBtnListener(new MessageDialog.MessageListener() {
                                @Override
                                public void onPositive(String inputText) {
                                    if (!TextUtils.isEmpty(inputText)) {
                                        item.ui.setStickerText(inputText);
                                        item.ui.invalidate();
                                    }
                                }


                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            messageDialog.show();
                        } else if (item.data.textType == 1) {
                            if (!TextUtils.isEmpty(item.data.content)) {
                                String line;
                                // turn escaped "\n" sequences into real line breaks
                                if (item.data.content.contains("\\n")) {
                                    line = item.data.content.replaceAll("\\\\n", "\n");
                                } else {
                                    line = item.data.content;
                                }
                                if (!TextUtils.isEmpty(line)) {
                                    // The sticker content is used as the SimpleDateFormat pattern.
                                    // If content is empty, the previously set dateFormat is kept.
                                    dateFormat = new SimpleDateFormat(line, Locale.getDefault());
                                }
                            }
                            showDatePicker(stickerPage, item.data.textType);
                        }
                    }
                    // Only the first item bound to this page is handled.
                    break;
                }
            }
        }

        @Override
        public void onStickerChanged() {

        }

        @Override
        public void onImgClicked() {

        }
    }

    private SimpleDateFormat dateFormat;

}
