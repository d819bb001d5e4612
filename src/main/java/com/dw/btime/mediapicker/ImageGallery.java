/*
 * Shows the photos and videos of one folder, moment or face-detection set in a GridViewSpecial and
 * keeps the shared selection map in step with the user's taps and slide gestures. onStart loads
 * the set of cloud file paths and calls reloadImageList. That method closes the old lists, builds
 * a list of MediaDateItem groups and hands them to the grid, or asks the listener to show an empty
 * view. The grid reports taps and slides through the GridViewSpecial.Listener callbacks, which add
 * or remove PickerData entries and tell OnPickerListener. The selection map belongs to
 * MediaPicker, so changes made here are what the picker sees.
 */
package com.dw.btime.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.mediapicker.cache.ThumbnailLoader;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Flat grid positions span all date groups in order. getCount, getImage and hasNoImages each walk
 * mediaDateItems to turn a position into a group and an offset within it.
 */
public class ImageGallery extends LinearLayout implements GridViewSpecial.Listener {
    /**
     * Starts as an empty list rather than null. onStop and reloadImageList close it and set it to
     * null, and getImageList rebuilds it on demand only in moment mode.
     */
    private IImageList imageList = ImageManager.makeEmptyImageList();
    private GridViewSpecial gridView;
    private MediaPicker mediaPicker;
    private ThumbnailLoader imageLoader = null;
    private FolderListView.OnListener listener = null;
    private OnPickerListener pickerListener = null;
    private boolean multiSelect = true;
    private int babyId;
    private String bucketId = null;
    private long momentId;
    private int maxPhotos;
    /**
     * Holds file names returned by CloudFileDao; atCloud looks up each image's data path here.
     * Rebuilt on every onStart.
     */
    private HashSet<String> cloudFilePaths = null;
    /**
     * The map from MediaPicker.getPickerData, not a copy, so every put and remove here changes the
     * picker's selection. Key order is insertion order. It stays null until setMediaPicker is
     * called, and the selection methods check for that.
     */
    private LinkedHashMap<Uri, Util.PickerData> selectedData = null;
    private int selectMode = 1;
    private List<MediaDateItem> mediaDateItems;
    private boolean needSelectAll;
    private boolean needUploadFlag;
    private boolean needCameraImage;
    private BTWaittingDialog waitingDialog;
    /**
     * Passed to the grid as the last-bucket flag each time the grid is restarted with a new list.
     */
    private boolean lastBucket = false;
    /**
     * Set from outside and applied to the grid once, in onLayoutComplete, and only when
     * canSelected is true.
     */
    private int lastScrollY;
    private boolean layoutComplete;
    /**
     * Makes the scroll restore in onLayoutComplete happen at most once for the life of this view.
     */
    private boolean scrollRestored = false;
    private boolean canSelected = false;
    /**
     * When true, selectImage skips videos and the grid is told to apply the same setting.
     */
    private boolean exclusion = false;
    /**
     * The two face-detection flags pick how lists are built in reloadImageList and getImageList;
     * oldBabyFD takes precedence when both are set.
     */
    private boolean oldBabyFD;
    private boolean newBabyFD;

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The grid and the waiting dialog are created only here, so every method that touches gridView
     * without a null check assumes inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When the grid id is missing, only an error is logged. gridView is then null and the
        // waiting dialog is not created.
        try {
            gridView = (GridViewSpecial) findViewById(R.id.grid);
            gridView.setListener(this);
            createWaitingDialog();
        } catch (Resources.NotFoundException ex) {
            // We should have find the conrol. Bail out
            BTLog.e("btime", "Can't find necessary layout elements for ImageGallery");
        }
    }

    /**
     * The dialog is created once and reused; reloadImageList only shows or hides it.
     */
    private void createWaitingDialog() {
        waitingDialog = new BTWaittingDialog(getContext(), true, getResources().getString(R.string.wait_scanning));
    }

    /**
     * The flag is kept even when the grid is not yet inflated, but the grid itself is only updated
     * when it exists.
     */
    public void setOldBabyFD(boolean flag) {
        this.oldBabyFD = flag;
        if (gridView != null) {
            gridView.setOldBabyFD(flag);
        }
    }

    public void setNewBabyFD(boolean flag) {
        this.newBabyFD = flag;
    }

    public void setListener(FolderListView.OnListener listener) {
        this.listener = listener;
    }

    public void setOnPickerListener(OnPickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    public void setMediaPicker(MediaPicker mediaPicker, int state) {
        this.mediaPicker = mediaPicker;
        this.selectedData = this.mediaPicker.getPickerData();
    }

    public void setImageLoader(ThumbnailLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setIsMultiSelect(boolean flag) {
        multiSelect = flag;
        if (gridView != null) {
            gridView.setMultiSelected(multiSelect);
        }
    }

    public void setMaxPhotos(int max) {
        this.maxPhotos = max;
    }

    /**
     * Unlike most setters this keeps no field; it does nothing before the grid exists, and
     * reloadImageList later overwrites the grid's flag with lastBucket.
     */
    public void needKeepPosition(boolean flag) {
        if (gridView != null) {
            gridView.setIsLastBucketId(flag);
        }
    }

    /**
     * The face-detection flags override this, so setOldBabyFD or setNewBabyFD must be called first
     * for the override to apply; a later call to those setters does not reset needSelectAll.
     */
    public void setNeedSelectAll(boolean flag) {
        needSelectAll = flag;
        if (oldBabyFD || newBabyFD) {
            needSelectAll = false;
        }
    }

    public void setNeedUploadFlag(boolean flag) {
        needUploadFlag = flag;
    }

    public void setNeedCameraImage(boolean flag) {
        needCameraImage = flag;
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    public void setExclusion(boolean flag) {
        exclusion = flag;
        if (gridView != null) {
            gridView.setExclusion(exclusion);
        }
    }

    /**
     * Only stored here; onLayoutComplete applies it to the grid.
     */
    public void setLastScrollY(int scrollY) {
        lastScrollY = scrollY;
    }

    /**
     * Reads the grid's live scroll offset, not the stored lastScrollY, and returns 0 before
     * inflation.
     */
    public int getLastScrollY() {
        if (gridView != null) {
            return gridView.getScrollY();
        }
        return 0;
    }

    public void setCanSelected(boolean flag) {
        canSelected = flag;
    }

    /**
     * intent.getAction() is dereferenced directly, so an intent without an action would throw
     * here.
     */
    void handleMediaEvent(Intent intent) {
        String action = intent.getAction();
        // Unmount and eject reload with an empty list. A scanner start reloads with the waiting
        // dialog shown, and a scanner finish reloads normally and closes it.
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // Mounting needs no reload
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            reloadImageList(true, false);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            reloadImageList(false, true);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            reloadImageList(false, false);
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            reloadImageList(true, false);
        }
    }

    /**
     * Activity life cycle interface methods
     */
    public void onStop() {
        // Stopping the grid first keeps it from reading the lists that are closed and released
        // just below. After this, mediaDateItems and imageList are both null until the next reload
        // or getImageList call.
        if (gridView != null) {
            gridView.stop();
        }
        //clear image cache.
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                if (mediaDateItems.get(i) != null && mediaDateItems.get(i).getImageList() != null) {
                    mediaDateItems.get(i).getImageList().close();
                }
            }
            mediaDateItems.clear();
            mediaDateItems = null;
        }
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
    }

    /**
     * Activity life cycle interface methods
     */
    public void destoryCache() {
        // Releasing the cache is the same work as onStop.
        onStop();
    }

    /**
     * Must run after setMediaPicker and inflation: it uses gridView and mediaPicker without null
     * checks. The cloud path set is rebuilt before reloading so that atCloud answers for the new
     * folder.
     */
    public void onStart(int babyId, String folderPath, String bucketId, long momentId, String folderName, boolean lastBucket) {
        gridView.requestFocus();
        this.bucketId = bucketId;
        this.babyId = babyId;
        this.momentId = momentId;
        this.lastBucket = lastBucket;
        cloudFilePaths = new HashSet<>();
        ArrayList<CloudFile> list = null;
        // For the four aggregate folder names the DAO query is given null instead of a folder
        // path, so cloud files from every folder are collected.
        if (getResources().getString(R.string.folder_all_video).equals(folderName) ||
                getResources().getString(R.string.folder_all_photo).equals(folderName) ||
                getResources().getString(R.string.folder_all_file).equals(folderName) ||
                getResources().getString(R.string.folder_all_video_media).equals(folderName)) {
            list = CloudFileDao.Instance().queryCloudFile(null);
        } else {
            list = CloudFileDao.Instance().queryCloudFile(folderPath);
        }
        // Entries that are null or have no filename are skipped, so the set never holds null.
        if (list != null && list.size() > 0) {
            for (CloudFile cloudFile : list) {
                if (cloudFile != null && cloudFile.filename != null) {
                    cloudFilePaths.add(cloudFile.filename);
                }
            }
        }
        // Whether the media scanner is running decides if the waiting dialog is shown during this
        // reload.
        reloadImageList(false, ImageManager.isMediaScannerScanning(mediaPicker.getContentResolver()));
    }

    public void selectChanged() {
        if (gridView != null) {
            gridView.invalidate();
        }
    }

    /**
     * Each mode returns a different source. oldBabyFD merges every date group into one list.
     * newBabyFD and non-moment modes return only the first group's list, or null when there are no
     * groups. Moment mode returns the single cursor list.
     */
    public IImageList getImageList() {
        if (oldBabyFD) {
            return ImageManager.convertMediaDateItemListToIImageList(mediaDateItems);
        } else {
            if (newBabyFD) {
                if (mediaDateItems == null || mediaDateItems.isEmpty()) {
                    return null;
                }
                return mediaDateItems.get(0).getImageList();
            } else {
                // In moment mode the list is built lazily and cached in imageList, so repeated
                // calls reuse one open cursor until onStop or reloadImageList closes it.
                if (momentId > 0) {
                    if (imageList == null) {
                        ImageManager.ImageListParam param = buildImageListParam(true);
                        imageList = ImageManager.makeImageList(mediaPicker.getContentResolver(), param);
                        imageList.openCursor();
                    }
                    return imageList;
                } else {
                    if (mediaDateItems == null || mediaDateItems.isEmpty()) {
                        return null;
                    }
                    return mediaDateItems.get(0).getImageList();
                }
            }
        }
    }

    /**
     * Called from onStart and from media events. Every call releases all previous lists, then
     * builds new groups for one of four cases: old face detection, new face detection done in the
     * background, moment groups, or one group for the whole bucket. isEjecting makes the last case
     * use an empty list.
     */
    private void reloadImageList(boolean isEjecting, boolean isScanning) {
        // The grid is stopped before the old lists are closed, and it is only started again at the
        // end with the new groups.
        gridView.stop();
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                if (mediaDateItems.get(i) != null && mediaDateItems.get(i).getImageList() != null) {
                    mediaDateItems.get(i).getImageList().close();
                }
            }
            mediaDateItems.clear();
            mediaDateItems = null;
        }
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        // The dialog is shown only if not already showing, and it is hidden on every reload that
        // is not during a scan.
        if (isScanning) {
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.showWaittingDialog();
            }
        } else if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
        }
        // Old face-detection mode selects every image found, with tips suppressed, and logs how
        // many were found before the grid is shown.
        if (oldBabyFD) {
            mediaDateItems = ImageManager.makeFdImageList(mediaPicker.getContentResolver());
            addAllImagesToPicker();
            logDetectCount();
        } else {
            if (newBabyFD) {
                if (mediaPicker != null) {
                    mediaPicker.displayLoading(true);
                }
                // This list is built on a background thread and the method returns early.
                // mediaDateItems is assigned on the main thread. finishLoading later posts the grid
                // setup back through the main handler, so nothing below runs in this mode.
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final MediaDateItem mediaDateItem = ImageManager.makeMediaItem(mediaPicker.getContentResolver());
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mediaDateItems = new ArrayList<>();
                                    mediaDateItems.add(mediaDateItem);
                                    finishLoading();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            }
            // Each moment group gets its own query, whose index argument is the group's position
            // i.
            ArrayList<MediaDateItem> momentItems = BTEngine.singleton().getBabyMgr().getBabyMoment(momentId);
            if (momentItems != null && !momentItems.isEmpty()) {
                // The loop runs backwards so that removing an empty group at i does not shift
                // groups not yet visited. Each i therefore stays the group's original index for
                // the query. For example, with three groups where group 1 is empty, groups 2 and 0
                // keep their own queries and the result holds two groups.
                for (int i = momentItems.size() - 1; i >= 0; i--) {
                    MediaDateItem item = momentItems.get(i);
                    if (item != null) {
                        ImageManager.ImageListParam paramAll = ImageManager.getImageListParam(
                                ImageManager.DataLocation.EXTERNAL, babyId, 2, bucketId,
                                momentId, i, needCameraImage);
                        IImageList allImages = ImageManager.makeImageList(mediaPicker.getContentResolver(), paramAll);
                        // A group is dropped only when its list exists and is empty. A null list
                        // is kept with allImageList set to null, and the null checks in the
                        // helpers skip it.
                        if (allImages != null && allImages.getCount() <= 0) {
                            momentItems.remove(i);
                        } else {
                            if (allImages != null) {
                                allImages.openCursor();
                            }
                            item.allImageList = allImages;
                        }
                    }
                }
                mediaDateItems = momentItems;
            } else {
                // Without moment groups a single placeholder group holds the whole bucket query.
                MediaDateItem mediaDateItem = new MediaDateItem(0, 0, null);
                // While ejecting, the param is the empty one, so the grid gets a list with no
                // images.
                ImageManager.ImageListParam param = buildImageListParam(!isEjecting);
                IImageList allImages = ImageManager.makeImageList(mediaPicker.getContentResolver(), param);
                allImages.openCursor();
                mediaDateItem.allImageList = allImages;
                mediaDateItems = new ArrayList<>();
                mediaDateItems.add(mediaDateItem);
            }
        }

        // When a listener is set and no group has any image, the empty view is shown and the grid
        // is not restarted. It stays stopped with no list assigned for this reload. The boolean
        // passed is true only for select mode 2.
        if (listener != null) {
            if (hasNoImages()) {
                listener.showNoImagesView(selectMode == 2 ? true : false);
                return;
            } else {
                listener.hideNoImagesView();
            }
        }

        // These settings are pushed before start so the grid starts with the current flags, the
        // new groups and the thumbnail loader.
        gridView.setNeedSelectAll(needSelectAll);
        gridView.setIsLastBucketId(lastBucket);
        gridView.setImageList(mediaDateItems);
        gridView.setImageLoader(imageLoader);
        gridView.start();
    }

    /**
     * Returns true on a null list, on no groups, or when every group is null, has a null list or
     * counts zero. One image in any group makes it false.
     */
    private boolean hasNoImages() {
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem item = mediaDateItems.get(i);
                if (item != null && item.getImageList() != null && item.getImageList().getCount() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sums the counts of all non-null group lists. With groups of 3 and 5 images the grid has 8
     * positions, 0 to 7.
     */
    private int getCount() {
        int count = 0;
        if (mediaDateItems != null) {

            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem item = mediaDateItems.get(i);
                if (item != null && item.getImageList() != null) {
                    count += item.getImageList().getCount();
                }
            }
        }
        return count;
    }

    /**
     * Maps a flat grid position to a group and an offset by subtracting the sizes of earlier
     * groups. Groups with a null list are skipped and take no positions. Returns null for a
     * negative or too large position.
     */
    private IImage getImage(int position) {
        if (mediaDateItems != null) {
            int count = 0;
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem item = mediaDateItems.get(i);
                if (item != null && item.getImageList() != null) {
                    // Example with groups of 3 and 5 images and position 4: the first group fails
                    // since 3 > 4 is false, and count becomes 3. The second group passes since 5 +
                    // 3 > 4, so index 4 - 3 = 1 is returned from it.
                    if (item.getImageList().getCount() + count > position) {
                        int index = position - count;
                        if (index >= 0 && index < item.getImageList().getCount()) {
                            return item.getImageList().getImageAt(index);
                        } else {
                            return null;
                        }
                    } else {
                        count += item.getImageList().getCount();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs selectImage on every image of every group with tips off. The same format, existence,
     * size and listener checks apply, so images that fail them are left out silently.
     */
    private void addAllImagesToPicker() {
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem item = mediaDateItems.get(i);
                if (item != null) {
                    IImageList imageList = item.getImageList();
                    if (imageList != null) {
                        int count = imageList.getCount();
                        for (int j = 0; j < count; j++) {
                            IImage image = imageList.getImageAt(j);
                            if (image != null) {
                                selectImage(image, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts the images over all groups, whether or not they were accepted into the selection, and
     * sends that number as an analytics event.
     */
    private void logDetectCount() {
        int count = 0;
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem item = mediaDateItems.get(i);
                if (item != null) {
                    IImageList imageList = item.getImageList();
                    if (imageList != null) {
                        count += imageList.getCount();
                    }
                }
            }
        }
        final HashMap<String, String> logProps = new HashMap<>();
        logProps.put("Detect_Photonum", String.valueOf(count));
        logProps.put("from", "fdold_tip");
        AliAnalytics.logTimeLineV3("local_gallery", "Detect_Count", null, logProps);
    }

    public void bindSlider(View view) {
        if (gridView != null) {
            gridView.bindSlider(view);
        }
    }

    public void recoverSlider() {
        if (gridView != null) {
            gridView.recoverSlider();
        }
    }

    public void setCanSlideSelected(boolean can) {
        if (gridView != null) {
            gridView.setCanSlideSelected(can);
        }
    }

    private void finishLoading() {
        // Runs on the main thread. A failure while preselecting is only logged, so the grid is
        // still shown. Only the first date item is scanned, and only paths that FdNewBaby reports
        // are preselected.
        try {
            if (mediaDateItems != null && mediaDateItems.size() > 0) {
                MediaDateItem item = mediaDateItems.get(0);
                if (item != null) {
                    IImageList imageList = item.getImageList();
                    if (imageList != null) {
                        int count = imageList.getCount();
                        for (int i = 0; i < count; i++) {
                            IImage image = imageList.getImageAt(i);
                            if (image != null && !TextUtils.isEmpty(image.getDataPath())) {
                                if (FdNewBaby.containDataPath(image.getDataPath())) {
                                    addToSelection(image);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The grid setup is posted again through the main handler rather than run inline. It runs
        // after the current message finishes. The loading indicator is turned off whether the
        // empty view or the grid is shown.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (hasNoImages()) {
                        listener.showNoImagesView(selectMode == 2 ? true : false);
                        if (mediaPicker != null) {
                            mediaPicker.displayLoading(false);
                        }
                        return;
                    } else {
                        listener.hideNoImagesView();
                    }
                }
                gridView.setNeedSelectAll(needSelectAll);
                gridView.setIsLastBucketId(lastBucket);
                gridView.setImageList(mediaDateItems);
                gridView.setImageLoader(imageLoader);
                gridView.start();
                if (mediaPicker != null) {
                    mediaPicker.displayLoading(false);
                    mediaPicker.updateSelectedText(false);
                }
            }
        });
    }

    /**
     * True gives the bucket query with group index -1; false gives the empty param that yields no
     * images.
     */
    private ImageManager.ImageListParam buildImageListParam(boolean queryImages) {
        ImageManager.ImageListParam param = null;
        if (queryImages) {
            param = ImageManager.getImageListParam(ImageManager.DataLocation.EXTERNAL, babyId, 2, bucketId, momentId, -1, needCameraImage);
        } else {
            param = ImageManager.getEmptyImageListParam();
        }
        return param;
    }

    /**
     * Scales the source mini thumbnail to fill targetWidth by targetHeight, keeping its aspect
     * ratio and centring it. The overflow on one axis is cropped, and the source bitmap is
     * recycled once drawn. Returns null when the image or its thumbnail is null.
     */
    public static Bitmap makeMiniThumbBitmap(int targetWidth, int targetHeight, IImage image) throws OutOfMemoryException {
        if (image == null) {
            return null;
        }
        final Bitmap source = image.miniThumbBitmap();
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Matrix matrix = new Matrix();
        float scale;
        float dx = 0;
        float dy = 0;
        // Compares width/height with targetWidth/targetHeight by cross-multiplying, which avoids
        // division. Example: a 200x100 source into 100x100 gives 20000 > 10000. The scale is then
        // 100/100 = 1 and dx = (100 - 200) * 0.5 = -50, so the source is shifted left by 50 and
        // its middle half is shown.
        if (width * targetHeight > targetWidth * height) {
            scale = (float) targetHeight / (float) height;
            dx = (targetWidth - width * scale) * 0.5f;
        } else {
            scale = (float) targetWidth / (float) width;
            dy = (targetHeight - height * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        // The offsets are rounded to whole pixels after scaling: -50.0 becomes (int) -49.5, which
        // is -49, because the cast truncates toward zero.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        Paint paint = new Paint();
        canvas.drawBitmap(source, matrix, paint);
        if (source != null) {
            source.recycle();
        }
        return target;
    }

    /*
     * @param skipTip 是否跳过展示at云端的提示
     */
    public void toggleMultiSelected(IImage image, boolean resetPending, boolean skipTip) {
        // A tap removes an image only when resetPending is true and the image is already selected.
        // With resetPending false every tap is treated as an add. Every path that reaches the end
        // redraws the grid, while early returns on bad files skip the redraw.
        if (image == null) {
            return;
        }

        // Pictures are checked by format from the path and videos by whether their file exists.
        // Either failure shows the file error tip and changes nothing.
        if (!ImageManager.isVideo(image) && !Utils.isSupportedImageFormat(image.getDataPath())) {
            CommonUI.showTipInfo(getContext(), R.string.file_error);
            return;
        }

        if (ImageManager.isVideo(image) && !BTFileUtils.isFileExist(image.getDataPath())) {
            CommonUI.showTipInfo(getContext(), R.string.file_error);
            return;
        }

        // Toggle selected status
        boolean isAdd = true;
        // The map is keyed by fullSizeImageUri, so two images with the same URI count as one
        // selection.
        boolean selected = resetPending && selectedData.containsKey(image.fullSizeImageUri());
        if (selected) {
            selectedData.remove(image.fullSizeImageUri());
            if (pickerListener != null) {
                pickerListener.onDelete(image.fullSizeImageUri());
                pickerListener.updateFileSize();
            }
        } else {
            boolean isVideo = ImageManager.isVideo(image);
            Util.PickerData data;
            if (multiSelect) {
                data = new Util.PickerData();
                data.isVideo = isVideo;
                data.dataUri = image.fullSizeImageUri();
                data.dataPath = image.getDataPath();
                // In multi-select mode an empty data path returns silently. The single-select
                // branch below shows the file error tip for the same case.
                if (TextUtils.isEmpty(data.dataPath)) {
                    return;
                }
                File file = new File(data.dataPath);
                // Existing files under 1024 bytes are rejected with a tip. A path whose file does
                // not exist passes this check.
                if (file.exists() && file.length() < 1024) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                    return;
                }
                data.size = image.getSize();
                data.dateToken = image.getDateTaken();
                data.duration = image.getDuration();
                // For images rotated by 90 or 270 degrees, width and height are swapped so they
                // describe the image as displayed. A 4000x3000 image rotated 90 is recorded as
                // 3000 wide and 4000 high.
                if (image.getDegreesRotated() == 90 ||
                        image.getDegreesRotated() == 270) {
                    data.width = image.getHeight();
                    data.height = image.getWidth();
                } else {
                    data.width = image.getWidth();
                    data.height = image.getHeight();
                }
                // The listener decides whether the add is accepted. Only an accepted item enters
                // selectedData. Without a listener, multi-select changes nothing and isAdd stays
                // true.
                if (pickerListener != null) {
                    isAdd = pickerListener.onAdd(image.fullSizeImageUri(), data, isVideo);
                    if (isAdd) {
                        selectedData.put(image.fullSizeImageUri(), data);
                    }
                    pickerListener.updateFileSize();
                }
            } else {
                data = new Util.PickerData();
                data.size = image.getSize();
                data.isVideo = isVideo;
                data.dataPath = image.getDataPath();
                data.dateToken = image.getDateTaken();
                data.duration = image.getDuration();
                if (TextUtils.isEmpty(data.dataPath)) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                    return;
                }
                File file = new File(data.dataPath);
                if (file.exists() && file.length() < 1024) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                    return;
                }
                // In single-select mode the listener's result is ignored and selectedData is not
                // changed here, and the data carries no URI, width or height.
                if (pickerListener != null) {
                    pickerListener.onAdd(image.fullSizeImageUri(), data, isVideo);
                    pickerListener.updateFileSize();
                }
            }
            // The cloud tip needs an accepted add, a path found in cloudFilePaths, multi-select
            // mode and a picker state other than 3. The skipTip argument can still suppress it.
            if (isAdd && atCloud(image) && multiSelect) {
                int state = mediaPicker != null ? mediaPicker.getState() : 0;
                if (state != 3) {
                    if (pickerListener != null && !skipTip) {
                        pickerListener.onShowAtCloudTip(isVideo);
                    }
                }
            }
        }
        gridView.invalidate();
    }

    // GridViewSpecial.Listener

    @Override
    public void onImageClicked(int index) {
        // Out-of-range indexes are ignored. A valid click marks the pressed cell and toggles with
        // resetPending true, so clicking a selected image removes it.
        if (index < 0 || index >= getCount()) {
            return;
        }
        gridView.setPressedIndex(index);
        toggleMultiSelected(getImage(index), true, false);
    }

    @Override
    public void onImageTapped(int index, boolean resetPending, boolean skipTip) {
        // A tap clears the pressed cell. getImage may return null for an unmapped index, and
        // toggleMultiSelected then does nothing.
        gridView.setPressedIndex(-1);
        toggleMultiSelected(getImage(index), resetPending, skipTip);
    }


    // The following is for selection with slide gesture

    /**
     * 生成数据
     */
    private Util.PickerData makePickerData(IImage image, boolean isVideo) {
        // Builds the same record as the multi-select branch of toggleMultiSelected, including the
        // width/height swap for 90 and 270 degree rotation.
        Util.PickerData data = new Util.PickerData();
        data.dataUri = image.fullSizeImageUri();
        data.dataPath = image.getDataPath();
        data.size = image.getSize();
        data.dateToken = image.getDateTaken();
        data.duration = image.getDuration();
        data.isVideo = isVideo;
        if (image.getDegreesRotated() == 90 ||
                image.getDegreesRotated() == 270) {
            data.width = image.getHeight();
            data.height = image.getWidth();
        } else {
            data.width = image.getWidth();
            data.height = image.getHeight();
        }
        return data;
    }

    /**
     * 反选图片
     */
    private void deselectImage(IImage image) {
        // Removes without checking that the image was selected, so onDelete and updateFileSize are
        // called even for an unselected image.
        if (image == null) {
            return;

        }
        if (selectedData != null) {
            selectedData.remove(image.fullSizeImageUri());
        }
        if (pickerListener != null) {
            pickerListener.onDelete(image.fullSizeImageUri());
            pickerListener.updateFileSize();
        }
    }

    /**
     * 选中图片
     *
     * @param showTip 是否提示
     */
    private void selectImage(IImage image, boolean showTip) {
        if (image == null) {
            return;
        }

        // An image with id -1000 is never selected.
        if (image.getId() == -1000L) {
            return;
        }

        boolean isVideo = ImageManager.isVideo(image);
        // Checks run in order: exclusion of videos, picture format, video file existence, empty
        // path, then the 1024-byte minimum. The tip is shown only when showTip is true.
        if (exclusion && isVideo) {
            return;
        }

        if (!isVideo && !Utils.isSupportedImageFormat(image.getDataPath())) {
            if (showTip) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }

            return;
        }

        if (isVideo && !BTFileUtils.isFileExist(image.getDataPath())) {
            if (showTip) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }

            return;
        }

        if (TextUtils.isEmpty(image.getDataPath())) {
            if (showTip) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }

            return;
        }
        File file = new File(image.getDataPath());
        if (file.exists() && file.length() < 1024) {
            if (showTip) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }

            return;
        }
        // Already-selected images are skipped, so a slide passing over them again does not call
        // onAdd twice. Without a listener nothing is added.
        if (selectedData != null && !selectedData.containsKey(image.fullSizeImageUri())) {
            Util.PickerData data = makePickerData(image, isVideo);
            if (pickerListener != null) {
                boolean isAdd = pickerListener.onAdd(image.fullSizeImageUri(), data, isVideo);
                if (isAdd) {
                    selectedData.put(image.fullSizeImageUri(), data);
                } else {
                    // A refused add stops the running slide selection, so further cells in the
                    // same slide are not offered to the listener.
                    if (gridView != null) {
                        gridView.stopSlideSelected();
                    }
                }
                pickerListener.updateFileSize();
                // Unlike toggleMultiSelected, this tip does not check multiSelect; the showTip
                // argument and a picker state other than 3 still gate it.
                if (isAdd && atCloud(image)) {
                    int state = mediaPicker != null ? mediaPicker.getState() : 0;
                    if (state != 3) {
                        if (showTip && pickerListener != null) {
                            pickerListener.onShowAtCloudTip(isVideo);
                        }
                    }
                }
            }
        }
    }

    /**
     * 把文件添加到已选列表，如果已存在就不加了
     */
    private void addToSelection(IImage image) {
        // Puts the record straight into the map. It does not call onAdd or updateFileSize and does
        // none of the file checks in selectImage.
        if (selectedData != null && !selectedData.containsKey(image.fullSizeImageUri())) {
            boolean isVideo = ImageManager.isVideo(image);
            Util.PickerData data = makePickerData(image, isVideo);
            selectedData.put(image.fullSizeImageUri(), data);
        }
    }

    /**
     * 选择图片，同时带提示
     */
    private void selectImageWithTip(IImage image) {
        selectImage(image, true);
    }

    /**
     * Set from isFinger at each slide start. When true, a slide deselects the cells it covers and
     * restores snapshot selections. When false, it selects covered cells and undoes selections the
     * snapshot did not hold.
     */
    private boolean selectStarted;
    /**
     * Copy of the selection taken when a slide starts. The slide code reads it to tell what was
     * selected before the gesture, so shrinking a slide can restore that state.
     */
    private LinkedHashMap<Uri, Util.PickerData> selectionSnapshot;

    /**
     * 选择开始
     *
     * @param isFinger 是否是手指选择
     */
    @Override
    public void onSelectStart(boolean isFinger) {
        // Without a selection map nothing is recorded. A slide started before setMediaPicker keeps
        // the previous snapshot and flag.
        if (selectedData == null) {
            return;
        }
        selectStarted = isFinger;
        if (selectionSnapshot == null) {
            selectionSnapshot = new LinkedHashMap<>();
        }
        // The map is cleared and refilled rather than replaced. putAll copies the mappings, so
        // later removals from selectedData leave the snapshot intact, but both maps share the same
        // PickerData objects.
        selectionSnapshot.clear();
        selectionSnapshot.putAll(selectedData);
    }

    /**
     * 获取快照数据
     */
    private Util.PickerData getSnapshotData(Uri uri) {
        if (selectionSnapshot != null) {
            return selectionSnapshot.get(uri);
        }
        return null;
    }

    /**
     * 查看已选数量是否达到最大值
     */
    @Override
    public boolean isOverMaxNum() {
        // A maxPhotos of zero or less means no limit. With maxPhotos 9, a ninth selected item
        // makes this true.
        if (maxPhotos > 0) {
            if (selectedData != null && selectedData.size() >= maxPhotos) {
                return true;
            }
        }
        return false;
    }

    /**
     * 滑动选择
     */
    @Override
    public void onSelected(int dstIndex, int srcIndex, int anchorIndex, boolean invalidate) {
        // Called as the slide moves from cell srcIndex to dstIndex. The gesture began at
        // anchorIndex. Each branch compares the three to find the cells newly covered or uncovered
        // and updates only those.
        if (!multiSelect)
            return;
        if (selectedData == null) {
            return;
        }
        if (selectStarted) {//手指滑动选中图片
            // In this mode the current cell is always deselected. Cells in the traversed range are
            // re-selected only if the snapshot held them, so pre-existing selections return.
            deselectImage(getImage(dstIndex));

            if (dstIndex > srcIndex) {
                if (srcIndex > anchorIndex) {
                    for (int i = anchorIndex; i < srcIndex; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) != null) {
                            selectImageWithTip(image);
                        }
                    }
                } else if (anchorIndex > dstIndex) {
                    for (int i = anchorIndex; i > dstIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) != null) {
                            selectImageWithTip(image);
                        }
                    }
                    for (int i = srcIndex; i < dstIndex; i++) {
                        deselectImage(getImage(i));
                    }
                } else {
                    for (int i = srcIndex; i < anchorIndex; i++) {
                        deselectImage(getImage(i));
                    }
                }
            } else if (dstIndex == srcIndex) {
                if (srcIndex > anchorIndex) {
                    for (int i = anchorIndex; i < srcIndex; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) != null) {
                            selectImageWithTip(image);
                        }
                    }
                } else {
                    for (int i = anchorIndex; i > srcIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) != null) {
                            selectImageWithTip(image);
                        }
                    }
                }
            } else {
                if (srcIndex > anchorIndex) {
                    if (anchorIndex > dstIndex) {
                        for (int i = srcIndex; i > anchorIndex; i--) {
                            deselectImage(getImage(i));
                        }
                    } else {
                        // Example with anchor 2, src 5, dst 3: cell 3 was deselected above. Cell 2
                        // is selected again if the snapshot held it, and cells 4 and 5, which the
                        // slide has left, are deselected.
                        for (int i = anchorIndex; i < dstIndex; i++) {
                            IImage image = getImage(i);
                            if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) != null) {
                                selectImageWithTip(image);
                            }
                        }
                        for (int i = dstIndex + 1; i <= srcIndex; i++) {
                            deselectImage(getImage(i));
                        }
                    }
                } else {
                    for (int i = anchorIndex; i > srcIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) != null) {
                            selectImageWithTip(image);
                        }
                    }
                }
            }
        } else {//图片选中手指滑动
            // In this mode the current cell is selected. Range cells are deselected only when the
            // snapshot did not hold them, so selections made before the gesture are kept.
            selectImageWithTip(getImage(dstIndex));
            if (dstIndex > srcIndex) {
                if (srcIndex > anchorIndex) {
                    for (int i = anchorIndex; i < srcIndex; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) == null) {
                            deselectImage(image);
                        }
                    }
                } else if (anchorIndex > dstIndex) {
                    for (int i = anchorIndex; i > dstIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) == null) {
                            deselectImage(image);
                        }
                    }
                    for (int i = srcIndex; i < dstIndex; i++) {
                        selectImageWithTip(getImage(i));
                    }
                } else {
                    for (int i = srcIndex; i < anchorIndex; i++) {
                        selectImageWithTip(getImage(i));
                    }
                }
            } else if (dstIndex == srcIndex) {
                if (srcIndex > anchorIndex) {
                    for (int i = anchorIndex; i < srcIndex; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) == null) {
                            deselectImage(image);
                        }
                    }
                } else {
                    for (int i = anchorIndex; i > srcIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) == null) {
                            deselectImage(image);
                        }
                    }
                }
            } else {
                if (srcIndex > anchorIndex) {
                    if (anchorIndex > dstIndex) {
                        for (int i = anchorIndex + 1; i <= srcIndex; i++) {
                            selectImageWithTip(getImage(i));
                        }
                    } else {
                        for (int i = anchorIndex + 1; i < dstIndex; i++) {
                            IImage image = getImage(i);
                            if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) == null) {
                                deselectImage(image);
                            }
                        }
                        for (int i = dstIndex + 1; i <= srcIndex; i++) {
                            selectImageWithTip(getImage(i));
                        }
                    }
                } else {
                    for (int i = anchorIndex; i > srcIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null && getSnapshotData(image.fullSizeImageUri()) == null) {
                            deselectImage(image);
                        }
                    }
                }
            }
        }

        // Callers can batch several steps and redraw once; onSelectStop always redraws.
        if (invalidate) {
            gridView.invalidate();
        }
    }

    /**
     * 滑动选择结束时刷新
     */
    @Override
    public void onSelectStop() {
        gridView.invalidate();
    }

    @Override
    public void onLayoutComplete(boolean changed) {
        // layoutComplete is set but not read anywhere in this class.
        layoutComplete = true;
        if (canSelected) {
            if (!scrollRestored) {
                gridView.setScrollY(lastScrollY);
                scrollRestored = true;
            }
        }
    }

    @Override
    public void onScroll(float scrollY) {
    }

    @Override
    public boolean isSelected(IImage image) {
        if (image == null) {
            return false;
        }
        return selectedData != null && selectedData.containsKey(image.fullSizeImageUri());
    }

    @Override
    public boolean atCloud(IImage image) {
        // Returns false unless the upload flag is on and onStart has built the path set. The match
        // is on the exact data path.
        if (image != null && needUploadFlag && cloudFilePaths != null) {
            return cloudFilePaths.contains(image.getDataPath());
        }
        return false;
    }

    @Override
    public void onLargeView(int position) {
        if (pickerListener != null) {
            pickerListener.onLargeView(position);
        }
    }

    @Override
    public void onCameraImageClick(boolean record) {
        if (pickerListener != null) {
            pickerListener.onCameraImageClick(record);
        }
    }

    @Override
    public long getDurationFromMP(String path) {
        // Reads the duration by opening the path with MediaPlayer and releasing it straight away.
        // Returns 0 when the player cannot be created or any exception is thrown.
        long duration = 0;
        try {
            Uri uri = Uri.parse(path);
            MediaPlayer mp = MediaPlayer.create(getContext(), uri);
            if (mp != null) {
                duration = mp.getDuration();
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }

    @Override
    public boolean isPhotoSelected() {
        // Without a listener this reports that no photo is selected.
        if (pickerListener != null) {
            return pickerListener.isPhotoSelected();
        }
        return false;
    }

    /**
     * Implemented by the owner of the picker. onAdd returns whether the item is accepted, and this
     * class adds to selectedData only on true. updateFileSize follows most adds and deletes.
     */
    public interface OnPickerListener {

        /**
         * A false return in a slide also stops the slide selection in the grid.
         */
        boolean onAdd(Uri uri, Util.PickerData data, boolean isVideo);

        void onDelete(Uri uri);

        void updateFileSize();

        void onShowAtCloudTip(boolean isVideo);

        void onLargeView(int index);

        void onCameraImageClick(boolean record);

        boolean isPhotoSelected();
    }

}
