/*
 * Lets the user pick photos, videos or both from device media, first through a folder list and
 * then through a per-folder gallery, and returns the chosen paths with sizes, dates, durations,
 * media type and photo quality to the caller. The folder list and gallery call back into this
 * activity through listener methods, while the activity owns the selection map keyed by content
 * Uri and the switch between the folder and gallery states. Full-screen previews come back through
 * onActivityResult as index lists, and the selection is rebuilt from those indexes plus the
 * entries set aside in previousData. Finishing can first pass through the photo-effect editor or
 * the sticker editor, whose results then complete the pick. Static fields carry the last picked
 * data and oversized lists between activities.
 */
package com.dw.btime.mediapicker;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.media.camera.SimpleCameraActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;
import com.dw.btime.mediapicker.cache.ThumbnailLoader;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.StorageUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.OnQualityPhotoChangedListener;
import com.dw.btime.view.PhotoConfigView;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaPicker extends BaseActivity implements ImageGallery.OnPickerListener,
        FolderListView.OnListener, Animation.AnimationListener {
    /**
     * Request code for the camera activity. Its OK result is returned as this picker's result
     * unless launchPhotoEdit takes over.
     */
    public static final int                                                SELECT_MEDIA_FROM_CAPTURE = 200;
    /**
     * Values of state. The media receiver, observer, back key and lifecycle methods send work to
     * the folder list or the gallery depending on which state is current.
     */
    public static final int                                                STATE_IN_FOLDER           = 1;
    public static final int                                                STATE_IN_GALLERY          = 2;
    public static final int                                                STATE_IN_LARGE_VIEW       = 3;

    /**
     * Values of selectMode. The mode picks the title text, the limit tips, the preview list type
     * and how the result's media_type is worked out.
     */
    public static class SELECT_MODE {
        public static final int MODE_PHOTO = 1;
        public static final int MODE_VIDEO = 2;
        public static final int MODE_MEDIA = 3;
    }

    /**
     * Values sent as large_view_entrance: one for the preview button and one for a thumbnail tap.
     */
    public static class ENTRANCE{
        public static final int ENTRANCE_CLICK_PREVIEW = 1;
        public static final int ENTRANCE_CLICK_THUMB = 2;
    }

    /**
     * Static copies of the options resolved at the end of onCreate. They outlive this activity
     * instance.
     */
    public static int mLastSelectMode;
    public static int mLastMaxPhotos;
    public static boolean mLastExclusionStatus;
    /**
     * Set to the file list each time a multi-item result is built in finishWithResult or
     * finishWithFiles.
     */
    public static ArrayList<String> mLastSelectedFiles;

    /**
     * Read in onActivityResult when the returned intent has large_list set. Each buffer is copied,
     * then cleared and nulled, so it is used only once.
     */
    public static ArrayList<Integer> resultSelectedIndexes;
    public static ArrayList<String> resultSelectedFiles;

    private TitleBarV1                                                     titleBar;
    private ThumbnailLoader                                                imageLoader;
    
    private int                                                            screenWidth;
    
    /**
     * Registered in onStart and unregistered in onStop, but only outside the two FD modes. The
     * observer is also unregistered in onDestroy.
     */
    private BroadcastReceiver                                              mediaReceiver;
    private ContentObserver                                                mediaObserver;
    private FolderListView                                                 folderList;
    private ImageGallery                                                   gallery;
    private View                                                           progressView;
    private View pickerBar;
    private TextView previewButton;
    private TextView okButton;
    private TextView qualityText;
    private View bottomMask;
    private PhotoConfigView photoQualityView;

    private int                                                            folderThumbHeight;
    private int                                                            folderThumbWidth;
    /**
     * Folder count as reported by the folder list. If there is at most one folder, handleBack
     * finishes the picker instead of returning to the folder list.
     */
    private int                                                            folderCount               = 0;
    private int                                                            state                     = STATE_IN_FOLDER;
    /**
     * inclusion, path, bucketId, folderName and selectBid hold the arguments of the latest
     * onBrowserTo. They are saved across recreation and passed to gallery.onStart when the
     * activity restarts in the gallery state.
     */
    private int                                                            inclusion;
    private String                                                         path                      = null;
    private String                                                         bucketId                  = null;
    private String                                                         folderName                = null;
    private long selectBid;
    /**
     * The previous folder's name and bucket. isSameFolder and setCanSelected compare the next
     * folder against them.
     */
    private String lastFolderName = null;
    private String lastBucketId = null;
    /**
     * Set just before a large view opens, so the following onStop/onStart pair skips stopping the
     * views and skips unregistering and re-registering the receiver. onStart clears it.
     */
    private boolean returningFromLargeView;
    private boolean                                                        launchCamera              = false;
    private ArrayList<String> selectedFiles;
    /**
     * Current selection keyed by content Uri. LinkedHashMap keeps insertion order, and that order
     * becomes the order of the returned files.
     */
    private LinkedHashMap<Uri, Util.PickerData> selectedData = null;
    /**
     * Selected entries that were not in the list opened in the large view. restoreSelection adds
     * them back after the large view returns. The map is null when the whole selection was shown.
     */
    private LinkedHashMap<Uri, Util.PickerData> previousData = null;
    private boolean multiSelect = true;
    private boolean autoImport = false;
    private int maxPhotos = 0;
    private boolean uploadFlag = true;
    private boolean needCameraImage = false;
    private boolean toStickerEditor = false;
    private long babyId;
    private boolean canChangeType = false;
    private boolean needThumbBar;
    private boolean fromTimelineOrCloud = false;
    private boolean singlePreview = false;
    /**
     * The quality type passed in, or -1 if none. When the final qualityType differs from it, the
     * OK button asks for confirmation and the large view gets a tip title.
     */
    private int initialQualityType = -1;
    private int qualityType = -1;
    private boolean qualityShow = false;
    private int selectMode = SELECT_MODE.MODE_PHOTO;
    private boolean exclusion = false;
    private boolean oldBabyFD = false;

    private ArrayList<IImage> images;
    private IImageList currentImageList;

    /**
     * Maps a file path to the picker data of the last submitted or video pick. Because the field
     * is static it survives this instance, and onCreate uses it to preselect the paths passed in
     * selected_file.
     */
    private static ConcurrentHashMap<String, Util.PickerData> pickedData = new ConcurrentHashMap<>();
    private Intent resultIntent;
    private TextView cloudTipText;

    private static final int MSG_DELAY_TIP = 1;

    private boolean newBabyFD = false;

    /**
     * MSG_DELAY_TIP hides the cloud tip that onShowAtCloudTip showed. msg.obj carries the
     * fromImport flag. The same handler delivers mediaObserver callbacks.
     */
    private Handler cloudTipHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DELAY_TIP) {
                boolean fromImport = false;
                try {
                    // If obj is not a Boolean, the cast fails and fromImport stays false.
                    fromImport = (Boolean)msg.obj;
                } catch (Exception err) {
                    err.printStackTrace();
                }
                updateCloudTip(false, fromImport);
            }
        }
    };
    private View noImagesView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FdNewBaby.fdNewBaby is read once and reset here, so a later picker launch does not
        // inherit it.
        newBabyFD = FdNewBaby.fdNewBaby;
        if (newBabyFD) {
            FdNewBaby.fdNewBaby = false;
        }
        oldBabyFD = getIntent().getBooleanExtra("old_baby_fd", false);
        screenWidth = ScreenUtils.getScreenWidth(this);
        setContentView(R.layout.picker);
        photoQualityView = (PhotoConfigView) findViewById(R.id.photo_quality_pop);
        // After a quality is chosen in the popup, original quality shows the title plus the summed
        // size of the selection; any other quality shows only its title. The mask is then hidden.
        photoQualityView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int qualityType) {
                MediaPicker.this.qualityType = qualityType;
                if (Utils.isOriQualityType(MediaPicker.this.qualityType)) {
                    updateOriginalSizeText();
                } else {
                    qualityText.setText(Utils.getPhotoQualityTitle(MediaPicker.this.qualityType));
                }
                setBottomMaskVisible(false);
            }
        });
        progressView = findViewById(R.id.progress);
        // While the progress view is visible, it consumes every touch.
        BTViewUtils.setOnTouchListenerReturnTrue(progressView);
        displayLoading(false);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        // In FD modes the left title item cancels; otherwise the right item cancels.
        // updateTitleBar rebuilds the left item afterwards.
        if (oldBabyFD || newBabyFD) {
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {

                @Override
                public void onLeftItemClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        qualityText = (TextView) findViewById(R.id.quality_tv);
        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qualityShow) {
                    toggleQualityPopup(true);
                }
            }
        });

        bottomMask = findViewById(R.id.bottom_mask);
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qualityShow) {
                    toggleQualityPopup(false);
                }
            }
        });

        updateTitleBar();
        
        Intent intent = getIntent();
        oldBabyFD = intent.getBooleanExtra("old_baby_fd", false);
        needThumbBar = intent.getBooleanExtra("need_thumb_bar", false);
        exclusion = intent.getBooleanExtra("is_exclusion", false);
        boolean needShowQuality = intent.getBooleanExtra("quality_chooice_show", false);
        // -1 means no quality was preselected. updateQualityView and updateOriginalSizeText
        // resolve titles from whatever value qualityType holds.
        int tmpQualityType = intent.getIntExtra("selected_quality_type", -1);

        autoImport = intent.getBooleanExtra("auto_import", false);
        multiSelect = intent.getBooleanExtra("multi_sel", true);
        maxPhotos = intent.getIntExtra("max_photos", 0);
        selectMode = intent.getIntExtra("select_mode", SELECT_MODE.MODE_PHOTO);
        toStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        uploadFlag = intent.getBooleanExtra("upload_flag", true);
        // The camera entry is shown only on Jelly Bean or later, and only if the caller did not
        // turn it off.
        needCameraImage = intent.getBooleanExtra("need_camera_image", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        canChangeType = intent.getBooleanExtra("can_change_type", false);
        babyId = intent.getLongExtra("bid", 0);
        launchCamera = intent.getBooleanExtra("launch_camera", false);
        fromTimelineOrCloud = intent.getBooleanExtra("extra_from_timeline_or_cloudalbum", false);
        singlePreview = intent.getBooleanExtra("extra_single_preview", false);
        selectedFiles = intent.getStringArrayListExtra("selected_file");
        // The quality chooser shows only when the global switch allows it, the mode is not
        // video-only, the caller asked for it and this is not the new-baby FD flow.
        qualityShow = Utils.canPhotoQualityShow() && selectMode != SELECT_MODE.MODE_VIDEO && needShowQuality && !newBabyFD;
        if(selectMode == SELECT_MODE.MODE_VIDEO){
            titleBar.setTitleText(R.string.select_record);
        }else if(selectMode == SELECT_MODE.MODE_PHOTO){
            titleBar.setTitleText(R.string.select_photo);
        }else{
            titleBar.setTitleText(R.string.folder_all_file);
        }
        initialQualityType = tmpQualityType;
        qualityType = initialQualityType;
        updateQualityView();

        folderThumbWidth = getResources().getDimensionPixelSize(R.dimen.picker_folder_thumbnail_w);
        folderThumbHeight = getResources().getDimensionPixelSize(R.dimen.picker_folder_thumbnail_h);

        // Restores the browse position after the activity is recreated. newBabyFD is taken from
        // the bundle here, which overrides the static flag read earlier.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", STATE_IN_FOLDER);
            inclusion = savedInstanceState.getInt("inclusion", 0);
            path = savedInstanceState.getString("path");
            bucketId = savedInstanceState.getString("bucket_id");
            lastBucketId = savedInstanceState.getString("last_bucket_id");
            lastFolderName = savedInstanceState.getString("last_name");
            folderName = savedInstanceState.getString("mName");
            selectBid = savedInstanceState.getLong("select_bid", 0);
            newBabyFD = savedInstanceState.getBoolean("mNewBabyFD", false);
        }
        // Applied after the restore because newBabyFD may have just come from the bundle. FD modes
        // never offer the camera entry.
        if (oldBabyFD || newBabyFD) {
            needCameraImage = false;
        }
        // maxPhotos 0 turns off every maxPhotos > 0 check, so the all-files new-baby flow has no
        // count limit apart from FdNewBaby.MAX_FILE_NUM in onAdd.
        if (newBabyFD && FdNewBaby.fdNewBabyAllFiles) {
            maxPhotos = 0;
        }

        imageLoader = new ThumbnailLoader(screenWidth , StorageUtils.getIndividualCacheDirectory(this, ".gthumb"));

        selectedData = new LinkedHashMap<>();
        // Rebuilds the preselection from pickedData. A path with no entry is dropped, so three
        // paths with two known entries preselect two items. The list is then released.
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            for (String path : selectedFiles) {
                if (pickedData != null) {
                    Util.PickerData data = pickedData.get(path);
                    if (data != null) {
                        selectedData.put(data.dataUri, data);
                    }
                }
            }
            selectedFiles.clear();
            selectedFiles = null;
        }

        pickerBar = findViewById(R.id.picker_bar);
        okButton = (TextView) pickerBar.findViewById(R.id.selected_photo_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        previewButton = (TextView) pickerBar.findViewById(R.id.selected_photo_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectMode == SELECT_MODE.MODE_VIDEO){
                    openLargeView(true, 0, false);
                }else if(selectMode == SELECT_MODE.MODE_PHOTO){
                    previewSelectedImages();
                }else{
                    previewSelectedMedia();
                }
            }
        });

        bottomMask = pickerBar.findViewById(R.id.bottom_mask);
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQualityPopup(false);
            }
        });

        folderList = (FolderListView) findViewById(R.id.folder_list);
        folderList.setNeedCameraImage(needCameraImage);
        folderList.setListener(this);
        folderList.setMediaPicker(this);
        folderList.setImageLoader(imageLoader);
        folderList.setBid(babyId);
        folderList.setThumbnailSize(folderThumbWidth, folderThumbHeight);
        folderList.setSelectMode(selectMode);

        gallery = (ImageGallery) findViewById(R.id.gallery);
        gallery.setOldBabyFD(oldBabyFD);
        gallery.setNewBabyFD(newBabyFD);
        if (needThumbBar) {
            gallery.bindSlider(findViewById(R.id.media_picker_slider));
        }
        gallery.setCanSlideSelected(needThumbBar);
        gallery.setNeedCameraImage(needCameraImage);
        gallery.setListener(this);
        gallery.setOnPickerListener(this);
        gallery.setMediaPicker(this, screenWidth);
        gallery.setImageLoader(imageLoader);
        // Select-all is offered only with multi-select and a limit above 20. With maxPhotos 0 it
        // is never offered.
        gallery.setNeedSelectAll(multiSelect && maxPhotos > 20);
        gallery.setIsMultiSelect(multiSelect);
        gallery.setMaxPhotos(maxPhotos);
        gallery.setNeedUploadFlag(uploadFlag);
        gallery.setSelectMode(selectMode);
        gallery.setExclusion(exclusion);
        cloudTipText = (TextView) findViewById(R.id.tv_at_cloud);
        // Without multi-select the bottom bar is hidden, because onAdd finishes with the single
        // tapped item.
        if (multiSelect) {
            updateSelectedText(false);
            pickerBar.setVisibility(View.VISIBLE);
        } else {
            pickerBar.setVisibility(View.GONE);
        }

        if (state == STATE_IN_FOLDER) {
            folderList.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.GONE);
        } else {
            folderList.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
        }

        // Media mount and scanner broadcasts go to whichever view is showing. The receiver does
        // nothing in any other state.
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (state == STATE_IN_FOLDER) {
                    folderList.handleMediaEvent(intent);
                } else if (state == STATE_IN_GALLERY) {
                    gallery.handleMediaEvent(intent);
                }
            }
        };
        // MediaStore image changes reload the folder list only while it is showing. The second
        // argument tells the list whether the media scanner is still running.
        mediaObserver = new ContentObserver(cloudTipHandler) {
            @Override
            public void onChange(boolean selfChange) {
                if (state == STATE_IN_FOLDER) {
                    folderList.reload(false, ImageManager.isMediaScannerScanning(getContentResolver()));
                }
            }
        };

        ImageManager.ensureOSXCompatibleFolder();
        // Opens the camera at once. selectMode 2 equals MODE_VIDEO, so video mode gets the video
        // camera.
        if (launchCamera) {
            onCameraImageClick(selectMode == 2 ? true : false);
        }
        // When the caller set LocalGalleryRecord.enter, the picker reopens the folder and scroll
        // position saved for this id, type and mode. If no record exists, or the caller did not
        // set it, it opens the all-items folder.
        if (LocalGalleryRecord.enter) {
            if (LocalGalleryRecord.type == 1) {
                FDMgr.sendCloseOldBabyTipAction(LocalGalleryRecord.id);
            }
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            LocalGalleryRecord record = spMgr.getLastLocalGalleryRecord(LocalGalleryRecord.id, LocalGalleryRecord.type, selectMode);
            if (record == null) {
                browseRootFolder();
            } else {
                restoreFromRecord(record);
            }
        } else {
            browseRootFolder();
        }

        updateOriginalSizeText();

        // Written last, so these statics hold the values after the FD and restore adjustments
        // above.
        mLastSelectMode = selectMode;
        mLastMaxPhotos = maxPhotos;
        mLastExclusionStatus = exclusion;
    }

    /**
     * Shows the quality entry according to qualityShow. In mixed mode it also requires at least
     * one photo in the selection. updateFileSize calls this again after each selection change.
     */
    private void updateQualityView() {
        if (qualityShow) {
            if (selectMode == SELECT_MODE.MODE_MEDIA) {
                // 含有视频的时候，选中照片时显示画质选择入口
                if (hasSelectedPhoto()) {
                    qualityText.setVisibility(View.VISIBLE);
                    qualityText.setText(Utils.getPhotoQualityTitle(qualityType));
                } else {
                    qualityText.setVisibility(View.GONE);
                }
            } else {
                qualityText.setVisibility(View.VISIBLE);
                qualityText.setText(Utils.getPhotoQualityTitle(qualityType));
            }
        } else {
            qualityText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true on the first non-null entry that is not a video. An empty or null selection
     * returns false.
     */
    private boolean hasSelectedPhoto() {
        if (selectedData != null && selectedData.size() > 0) {
            Collection<Util.PickerData> data = selectedData.values();
            if (data != null && !data.isEmpty()) {
                Util.PickerData pickerData = null;
                Iterator<Util.PickerData> iterator = data.iterator();
                while (iterator.hasNext()) {
                    pickerData = iterator.next();
                    if (pickerData != null && !pickerData.isVideo) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasSelectedVideo() {
        if (selectedData != null && selectedData.size() > 0) {
            Collection<Util.PickerData> data = selectedData.values();
            if (data != null && !data.isEmpty()) {
                Util.PickerData pickerData = null;
                Iterator<Util.PickerData> iterator = data.iterator();
                while (iterator.hasNext()) {
                    pickerData = iterator.next();
                    if (pickerData != null && pickerData.isVideo) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts video entries so onAdd can enforce the nine-video cap in mixed mode.
     */
    private int countSelectedVideos() {
        int count = 0;
        if (selectedData != null && selectedData.size() > 0) {
            Collection<Util.PickerData> data = selectedData.values();
            if (data != null && !data.isEmpty()) {
                for (Util.PickerData pickerData : data) {
                    if (pickerData != null && pickerData.isVideo) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Showing loads the quality configs from SpMgr and passes the current qualityType for the
     * popup to mark. The mask follows show even when the popup was already in the requested state.
     */
    private void toggleQualityPopup(boolean show) {
        if (photoQualityView == null) {
            return;
        }
        if (show) {
            if (!photoQualityView.isShowing()) {
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                List<ClientPhotoConfigData> configDatas = spMgr.getPhotoConfigDatas();
                photoQualityView.show(configDatas, 5, true, qualityType);
            }
        } else {
            if (photoQualityView.isShowing()) {
                photoQualityView.hide();
            }
        }

        setBottomMaskVisible(show);
    }

    private void setBottomMaskVisible(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(bottomMask);
        } else {
            BTViewUtils.setViewGone(bottomMask);
        }
    }

    /**
     * Starts the folder list, then opens the all-items pseudo-folder with root path "/", a null
     * bucket and an inclusion code chosen per mode. commit is false, so the folder list is not
     * stopped.
     */
    private void browseRootFolder() {
        folderList.onStart();
        if (selectMode == SELECT_MODE.MODE_VIDEO) {
            onBrowserTo(4, null, "/", getResources().getString(R.string.folder_all_video), 0, false);
        } else if (selectMode == SELECT_MODE.MODE_PHOTO) {
            onBrowserTo(1, null, "/", getResources().getString(R.string.folder_all_photo), 0, false);
        } else {
            onBrowserTo(8, null, "/", getResources().getString(R.string.folder_all_file), 0, false);
        }
    }

    /**
     * Reads the video, photo or mixed fields of the record to match selectMode. An empty folder
     * name means the record was saved while the folder list was showing, so the picker stays
     * there. folderNameEmpty then stops the next onStart from starting the folder list a second
     * time.
     */
    private void restoreFromRecord(LocalGalleryRecord record) {
        int j, scrollY;
        long bid;
        int in;
        String p;
        String b;
        if (selectMode == SELECT_MODE.MODE_VIDEO) {
            j = record.videoFolderSelection;
            scrollY = record.videoScrollY;
            lastFolderName = record.videoFolderName;

            in = record.videoInclude;
            b = record.videoBucketId;
            p = record.videoPath;
            bid = record.videoBid;
        } else if (selectMode == SELECT_MODE.MODE_PHOTO) {
            j = record.folderSelection;
            scrollY = record.scrollY;
            lastFolderName = record.folderName;

            in = record.include;
            b = record.bucketId;
            p = record.path;
            bid = record.bid;
        } else {
            j = record.mediaFolderSelection;
            scrollY = record.mediaScrollY;
            lastFolderName = record.mediaFolderName;
            in = record.mediaInclude;
            b = record.mediaBucketId;
            p = record.mediaPath;
            bid = record.mediaBid;
        }
        // Folder list position and gallery scroll are set before browsing, so the views can reuse
        // them when they load.
        folderList.setLastSelection(j);
        gallery.setLastScrollY(scrollY);
        folderNameEmpty = TextUtils.isEmpty(lastFolderName);

        folderList.onStart();
        if (!folderNameEmpty) {
            onBrowserTo(in, b, p, lastFolderName, bid, false);
        }
    }

    /**
     * Exposes whether the folder list or the gallery is current.
     */
    public int getState() {
        return state;
    }

    /**
     * True only between restoreFromRecord and the first onStart. That onStart resets it instead of
     * starting the folder list again.
     */
    private boolean folderNameEmpty = false;
    @Override
    public void onStart() {
        super.onStart();
        // Coming back from a large view only refreshes the gallery's selection marks.
        // onActivityResult rebuilds the selection itself.
        if (returningFromLargeView) {
            returningFromLargeView = false;
            if (state == STATE_IN_GALLERY) {
                gallery.selectChanged();
            }
            return;
        }
        // In the FD modes no receiver or observer is registered and the views are not restarted.
        // Only the selection marks are refreshed.
        if (!oldBabyFD && !newBabyFD) {
            if (folderNameEmpty) {
                folderNameEmpty = false;
            } else {
                if (state == STATE_IN_FOLDER) {
                    folderList.onStart();
                } else {
                    gallery.onStart(inclusion, path, bucketId, selectBid, folderName, isSameFolder(bucketId, folderName));
                }
            }
            // Media broadcasts carry file: URIs, so the filter needs the file data scheme or it
            // would not match them.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addDataScheme("file");
            registerReceiver(mediaReceiver, filter);
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        }else{
        	if (state == STATE_IN_GALLERY) {
                gallery.selectChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart. The views are stopped and the receivers unregistered only when onStart
        // registered them and no large view is being opened.
        if (!returningFromLargeView) {
            if (!oldBabyFD) {
                if (!newBabyFD) {
                    if (state == STATE_IN_FOLDER) {
                        folderList.onStop();
                    } else {
                        gallery.onStop();
                    }
                    unregisterReceiver(mediaReceiver);
                    getContentResolver().unregisterContentObserver(mediaObserver);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the folder list before destroying it, and releases the
        // thumbnail loader and caches.
        if (folderList != null) {
            folderList.setMediaPicker(null);
            folderList.destroy();
        }
        if (selectedData != null) {
            selectedData.clear();
        }
        if (previousData != null) {
            previousData.clear();
        }
        if (gallery != null) {
            gallery.destoryCache();
        }
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
        // Clears the static flag so a later picker launched without a record does not try to
        // restore one.
        LocalGalleryRecord.enter = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the photo-effect editor started by launchPhotoEdit. The saved path and output
        // size replace those in the stored resultIntent, as one-element arrays when it was a
        // multi-select result and as plain values otherwise, and the picker finishes. Result code
        // 204 is accepted the same way as OK.
        if (requestCode == 43707) {
            if (resultCode == RESULT_OK || resultCode == 204) {
                if (data != null) {
                    String filePath = data.getStringExtra("saved_path");
                    int width = data.getIntExtra("out_width", 0);
                    int height = data.getIntExtra("out_height", 0);
                    if (resultIntent != null) {
                        boolean multiSelect = resultIntent.getBooleanExtra("multi_sel", true);
                        if (multiSelect) {
                            int widths[] = new int[1];
                            widths[0] = width;
                            int heights[] = new int[1];
                            heights[0] = height;
                            ArrayList<String> files = new ArrayList<>();
                            files.add(filePath);
                            resultIntent.putStringArrayListExtra("filename", files);
                            resultIntent.putExtra("width", widths);
                            resultIntent.putExtra("height", heights);
                        } else {
                            resultIntent.putExtra("width", width);
                            resultIntent.putExtra("height", height);
                            resultIntent.putExtra("filename", filePath);
                        }
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
            }
        } else if (requestCode == 65535) {
            if (resultCode == RESULT_OK) {
                setResult(255);
                finish();
            }
        } else if (requestCode == SELECT_MEDIA_FROM_CAPTURE && toStickerEditor && resultCode == 255) {
            setResult(255);
            finish();
            return;
        } else if(resultCode != RESULT_OK) {
            if (launchCamera) {
                finish();
            }
            return;
        }
        // A camera result carries the current quality and is returned as it is. The photo editor
        // is skipped when the camera already edited the photo, or when launchPhotoEdit declines.
        if (requestCode == SELECT_MEDIA_FROM_CAPTURE) {
            if (data != null) {
                data.putExtra("selected_quality_type", qualityType);
                if (data.getBooleanExtra("has_single_edit", false) || !launchPhotoEdit(data)) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } else if (requestCode == 10) {
            ArrayList<Integer> indexList = null;
            ArrayList<String> fileList = null;
            String fileName = null;
            int mediaType = -1;
            boolean multiSel = true;
            boolean ok = false;
            if (data != null) {
                fileName = data.getStringExtra("filename");
                ok = data.getBooleanExtra("ok", false);
                multiSel = data.getBooleanExtra("multi_sel", true);
                boolean useBufferData = data.getBooleanExtra("large_list", false);
                qualityType = data.getIntExtra("selected_quality_type", qualityType);
                if (resultSelectedIndexes == null) {
                    resultSelectedIndexes = new ArrayList<>();
                }
                if (resultSelectedFiles == null) {
                    resultSelectedFiles = new ArrayList<>();
                }

                // When large_list is set, the lists come from the static buffers instead of the
                // extras. With fewer than 500 items, getIntegerArrayListExtra and
                // getStringArrayListExtra read them directly.
                if (useBufferData) {
                    indexList = new ArrayList<Integer>(resultSelectedIndexes);
                    if (resultSelectedIndexes != null) {
                        resultSelectedIndexes.clear();
                        resultSelectedIndexes = null;
                    }
                } else {
                    indexList = data.getIntegerArrayListExtra("index_list");
                }
                if (useBufferData) {
                    fileList = new ArrayList<String>(resultSelectedFiles);
                    if (resultSelectedFiles != null) {
                        resultSelectedFiles.clear();
                        resultSelectedFiles = null;
                    }
                } else {
                    fileList = data.getStringArrayListExtra("filename");
                }

                mediaType = data.getIntExtra("media_type", 1);
            }
            // Media types 1 (photo), 3 (video) and 4 (mixed) are all handled. The indexes always
            // rebuild the selection, and ok also finishes.
            if (mediaType == 1 || mediaType == 3 || mediaType == 4) {
                final boolean needDate = ok;
                final int dataType = mediaType;
                final String videoPath = fileName;
                final ArrayList<Integer> videoIndexList = indexList;
                final ArrayList<String> videoFileList = fileList;
                final long[] fileDate = new long[1];
                try {
                    // Multi-select work runs on the executor. refreshImageCache must run first,
                    // because loadSelectedMedia and restoreSelection both index into images.
                    if (multiSel) {
                        showBTWaittingDialog(false);
                        BTExecutorService.execute(new Runnable() {
                            @Override public void run() {
                                refreshImageCache();
                                loadSelectedMedia(dataType, videoFileList, videoIndexList, needDate);
                            }
                        });
                    } else {
                        showBTWaittingDialog(false);
                        BTExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {

                                // Single select needs only the date. It scans the cached images
                                // for the returned path and takes that image's date taken, or -1
                                // when no image matches.
                                if (needDate && !TextUtils.isEmpty(videoPath)) {
                                    refreshImageCache();
                                    long lastModify = -1;
                                    if (images != null && !images.isEmpty()) {
                                        for (int i = 0; i < images.size(); i++) {
                                            if ( i < images.size()) {
                                                IImage image = images.get(i);
                                                if (image != null) {
                                                    String currentFile = image.getDataPath();
                                                    if (!TextUtils.isEmpty(currentFile)) {
                                                        if (currentFile.equals(videoPath)) {
                                                            lastModify = image.getDateTaken();
                                                            break;
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    fileDate[0] = lastModify;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreSelection(videoIndexList);
                                        updateSelectedText(false);
                                        if (gallery != null) {
                                            gallery.selectChanged();
                                        }
                                        updateQualityView();
                                        updateOriginalSizeText();
                                        hideBTWaittingDialog(false);
                                        if (needDate) {
                                            // Only when the large view confirmed (ok) does the
                                            // picker finish. Otherwise the restored selection
                                            // stays on screen.
                                            finishWithResult(false, dataType, null , null, null, null, null, fileDate[0], videoPath);
                                        }
                                    }
                                });

                            }
                        });
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on a worker thread. For each returned path it scans images linearly for the same data
     * path and fills the date, size and duration at the path's index. Paths with no match keep
     * zeros. The results are then posted to the UI thread.
     */
    private void loadSelectedMedia(final int dataType, final ArrayList<String> fileList, final ArrayList<Integer> indexList, final boolean needDate) {
        final int[] widths;
        final int[] heights;
        final long[] durations;
        final long[] dates;
        if (needDate) {
            if (fileList == null || fileList.isEmpty()) {
                widths = null;
                heights = null;
                durations = null;
                dates = null;
            } else {
                dates = new long[fileList.size()];
                widths = new int[fileList.size()];
                heights = new int[fileList.size()];
                durations = new long[fileList.size()];
                for (int i = 0; i < fileList.size(); i++) {
                    String currentData = fileList.get(i);
                    if (!TextUtils.isEmpty(currentData)) {
                        if (images != null && !images.isEmpty()) {
                            for (int j = 0; j < images.size(); j++) {
                                IImage image = images.get(j);
                                if (image != null) {
                                    String path = image.getDataPath();
                                    if (!TextUtils.isEmpty(path)) {
                                        if (path.equals(currentData)) {
                                            dates[i] = image.getDateTaken();
                                            // Rotated images report their stored size. For a
                                            // 4000x3000 image rotated 90, width becomes 3000 and
                                            // height 4000.
                                            if (image.getDegreesRotated() == 90 || image.getDegreesRotated() == 270) {
                                                widths[i] = image.getHeight();
                                                heights[i] = image.getWidth();
                                            } else {
                                                widths[i] = image.getWidth();
                                                heights[i] = image.getHeight();
                                            }
                                            // only videos get their size and duration from the video file
                                            if (dataType != 3 && (selectMode != SELECT_MODE.MODE_MEDIA || BTFileUtils.getMediaType(path) != 3)) {
                                                break;
                                            }
                                            // For videos, the size read from the file replaces the
                                            // stored one, again swapped for 90 or 270 rotation.
                                            // The duration comes from the store.
                                            int[] wh = BTVideoUtils.getVideoWidthAndHeight(path);
                                            if(wh != null && wh.length > 1){
                                                int rotation = BTVideoUtils.getVideoRotation(path);
                                                if (rotation == 90 || rotation == 270) {
                                                    widths[i] = wh[1];
                                                    heights[i] = wh[0];
                                                } else {
                                                    widths[i] = wh[0];
                                                    heights[i] = wh[1];
                                                }
                                            }
                                            durations[i] = image.getDuration();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            widths = null;
            heights = null;
            durations = null;
            dates = null;
        }
        // Rebuilds the selection, then refreshes the count, the marks and the quality text, and
        // finishes if the large view confirmed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restoreSelection(indexList);
                hideBTWaittingDialog(false);
                updateSelectedText(false);
                if (gallery != null) {
                    gallery.selectChanged();
                }
                updateQualityView();
                updateOriginalSizeText();
                if (needDate) {
                    finishWithResult(true, dataType, widths, heights, durations, dates, fileList, 0, null);
                }
            }
        });
    }
    
    /**
     * Builds the result for a confirmed large view. Multi results carry arrays and a list; single
     * results carry one path and one date. It saves the gallery record first, then goes to the
     * sticker editor, or the photo editor, or finishes with a fade.
     */
    private void finishWithResult(boolean multiData, int mediaType,  int[] widths,int[] heights, long[] durations, long[] dates, ArrayList<String> fileList, long lastModify, String fileName) {
    	if(oldBabyFD){
            FDMgr.fdOldBaby = true;
        }
    	saveGalleryRecord();
        Intent data = new Intent();
        data.putExtra("new_baby_fd", newBabyFD);
        data.putExtra("auto_import", autoImport);
        data.putExtra("multi_sel", multiData);
        data.putExtra("width", widths);
        data.putExtra("height", heights);
        putMediaType(mediaType, durations, fileList, data);
        if (multiData) {
            data.putExtra("filedate", dates);
            data.putStringArrayListExtra("filename", fileList);
            mLastSelectedFiles = fileList;
        } else {
            data.putExtra("filename", fileName);
            data.putExtra("filedate", lastModify);
        }
        // The sticker editor is used only when toStickerEditor is set and the sticker engine holds
        // a non-negative outId and type. A single file is wrapped into a one-item list for it.
        if (toStickerEditor && BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
            if (!multiData && fileName != null) {
                fileList = new ArrayList<>();
                fileList.add(fileName);
            }
            if (fileList != null) {
                launchStickerEditor(new ArrayList<>(fileList));
            }
        } else {
            if (!launchPhotoEdit(data)) {
                BTViewUtils.setViewGone(pickerBar);
            	setResult(RESULT_OK, data);
            	finish();
            	overridePendingTransition(0, R.anim.largeview_fade_out);
            }
        }
    }

    /**
     * Sets media_type and durations on the result. Video results and video-only lists also replace
     * pickedData with the current selection keyed by path, so a later picker can preselect it.
     */
    private void putMediaType(int dataType, long[] durations, ArrayList<String> fileList, Intent data) {
        if (dataType == 3) {
            data.putExtra("media_type", 3);
            data.putExtra("duration", durations);
            Set<Uri> keySet = selectedData.keySet();
            pickedData = new ConcurrentHashMap<>();
            for (Uri uri : keySet) {
                Util.PickerData value = selectedData.get(uri);
                pickedData.put(value.dataPath, value);
            }
        } else {
            // If the chooser is shown but no quality was picked, the default quality is filled in
            // before it is attached.
            if (qualityShow && qualityType < 0) {
                qualityType = Utils.getDefaultPhotoQualityType();
            }

            boolean videoOnly = allVideos(fileList);
            boolean imageOnly = allPhotos(fileList);

            // allVideos and allPhotos each test for at least one match, so both true means a mixed
            // list, which gets type 4. A list with neither sets no media_type.
            if (videoOnly && imageOnly) {
                data.putExtra("media_type", 4);
                data.putExtra("duration", durations);
            } else if (videoOnly) {
                Set<Uri> keySet = selectedData.keySet();
                pickedData = new ConcurrentHashMap<>();
                for (Uri uri : keySet) {
                    Util.PickerData value = selectedData.get(uri);
                    pickedData.put(value.dataPath, value);
                }
                data.putExtra("media_type", 3);
                data.putExtra("duration", durations);
            } else if (imageOnly) {
                data.putExtra("media_type", 1);
            }

            // The quality is attached whenever the list holds any photo, including mixed lists.
            if (imageOnly) {
                data.putExtra("selected_quality_type", qualityType);
            }
        }
    }

    // true when at least one path is a video file
    private boolean allVideos(List<String> filePathList) {
        if (filePathList == null || filePathList.isEmpty()) {
            return false;
        }
        for (String path : filePathList) {
            if (BTFileUtils.getMediaType(path) == 3) {
                return true;
            }
        }
        return false;
    }

    // true when at least one path is an image file
    private boolean allPhotos(List<String> filePathList) {
        if (filePathList == null || filePathList.isEmpty()) {
            return false;
        }
        for (String path : filePathList) {
            if (BTFileUtils.getMediaType(path) == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate reads back from savedInstanceState.
        super.onSaveInstanceState(outState);
        outState.putInt("state", state);
        outState.putInt("inclusion", inclusion);
        outState.putString("path", path);
        outState.putString("bucket_id", bucketId);
        outState.putString("last_bucket_id", lastBucketId);
        outState.putString("last_name", lastFolderName);
        outState.putString("mName", folderName);
        outState.putLong("select_bid", selectBid);
        outState.putBoolean("mNewBabyFD", newBabyFD);
    }

    /**
     * Shows the empty-state view with video or photo art and text. Its shoot button opens the
     * camera in the same mode.
     */
    public void showNoImagesView(final boolean videoMode) {
        if (noImagesView == null) {
            noImagesView = findViewById(R.id.no_images);
        }
        noImagesView.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) noImagesView.findViewById(R.id.no_pictures_image);
        iv.setImageResource(videoMode ? R.drawable.ic_no_videos : R.drawable.ic_no_images);

        TextView tv;
        tv = (TextView) noImagesView.findViewById(R.id.no_pictures_text);
        tv.setText(videoMode ? R.string.no_videos : R.string.no_images);
        Button b = (Button) findViewById(R.id.btn_start_shot);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraImageClick(videoMode);
            }
        });
    }

    public void hideNoImagesView() {
        if (noImagesView != null) {
            noImagesView.setVisibility(View.GONE);
        }
    }

    private void setTitle(String name) {
        if (titleBar == null || TextUtils.isEmpty(name)) {
            return;
        }
        titleBar.setTitleText(name);
    }

    @Override
    public void onBrowserTo(int include, String buckId, String p, String name, long bid, boolean commit) {
        inclusion = include;
        path = p;
        bucketId = buckId;
        folderName = name;
        selectBid = bid;
        setTitle(folderName);
        folderCount = folderList.getCount();
        state = STATE_IN_GALLERY;
        folderList.setVisibility(View.GONE);
        if (commit) {
            folderList.onStop();
        }
        gallery.setVisibility(View.VISIBLE);
        gallery.onStart(inclusion, path, buckId, bid, folderName, isSameFolder(buckId, folderName));
        gallery.setCanSelected(TextUtils.equals(folderName, lastFolderName));
        lastBucketId = bucketId;
        lastFolderName = folderName;
        updateTitleBar();
    }

    /**
     * A folder with a bucket matches when the bucket equals lastBucketId. Without a bucket it
     * matches only if the last one had none either, and then the names must be equal or both
     * empty. So (null, "A") after (null, "A") gives true, and (null, "A") after ("7", "A") gives
     * false.
     */
    private boolean isSameFolder(String buckId, String folderName) {

        if (!TextUtils.isEmpty(buckId)) {
            if (buckId.equals(lastBucketId)) {
                return true;
        }
        } else {
            if (TextUtils.isEmpty(lastBucketId)) {
                if (!TextUtils.isEmpty(folderName)) {
                    if (folderName.equals(lastFolderName)) {
                        return true;
                    }
                } else if (TextUtils.isEmpty(lastFolderName)) {
                    return true;
    }
        }
        }
        return false;
    }

    @Override
    public boolean onAdd(Uri uri, Util.PickerData pickerData, boolean isVideo) {
        if (!multiSelect) {
            Intent data = new Intent();
            data.putExtra("auto_import", autoImport);
            data.putExtra("multi_sel", multiSelect);
            data.putExtra("width", pickerData.width);
            data.putExtra("height", pickerData.height);
            data.putExtra("filename", pickerData.dataPath);
            data.putExtra("filedate", pickerData.dateToken);
            data.putExtra("media_type", isVideo ? 3 : 1);
            if (!launchPhotoEdit(data)) {
                setResult(RESULT_OK, data);
                finish();
            }
            return true;
        } else {
            if (newBabyFD) {
                // In the new-baby flow, files already waiting in FdNewBaby.currentRestFileList
                // count against the limit. With r waiting and s selected, an add is rejected once
                // r + s reaches MAX_FILE_NUM.
                if (FdNewBaby.currentRestFileList != null && FdNewBaby.currentRestFileList.size() > 0) {
                    if ((FdNewBaby.currentRestFileList.size() + selectedData.size()) >= FdNewBaby.MAX_FILE_NUM) {
                        CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                        return false;
                    }
                } else {
                    if (selectedData.size() >= FdNewBaby.MAX_FILE_NUM) {
                        CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                        return false;
                    }
                }
            } else if (maxPhotos > 0) {
                if (selectMode == SELECT_MODE.MODE_MEDIA) {
                    // 照片、视频混在一起，最多允许选择9个视频，总数不超过maxPhotos
                    if (isVideo && countSelectedVideos() >= 9) {
                        CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.can_only_select_num_videos, 9, 9));
                        return false;
                    }
                    // In mixed mode, FD callers see the "media" wording of the limit tip and
                    // others see the "photo" wording.
                    if (maxPhotos > 0 && selectedData.size() >= maxPhotos) {
                        if (oldBabyFD) {
                            CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_media_up_to, maxPhotos, maxPhotos));
                        } else {
                            CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_photo_up_to, maxPhotos, maxPhotos));
                        }
                        return false;
                    }
                } else {
                    if (selectedData.size() >= maxPhotos) {
                        String tip = "";
                        if (selectMode == SELECT_MODE.MODE_VIDEO) {
                            tip = getResources().getQuantityString(R.plurals.can_only_select_num_videos, maxPhotos, maxPhotos);
                        } else {
                            tip = getResources().getQuantityString(R.plurals.max_select_photo_num_tip, maxPhotos, maxPhotos);
                        }
                        CommonUI.showTipInfo(this, tip);
                        return false;
                    }
                }
            }
            // Passes true so the count on the OK button includes the item this call is approving.
            updateSelectedText(true);
            return true;
        }
    }

    @Override
    public void onDelete(Uri uri) {
        updateSelectedText(false);
    }

    @Override
    public void updateFileSize() {
        if (selectMode == SELECT_MODE.MODE_MEDIA) {
            updateQualityView();
        }
        updateOriginalSizeText();
    }

    @Override
    public boolean isPhotoSelected() {
        boolean photoSelected = false;

        photoSelected = hasSelectedPhoto();


        return photoSelected;
    }

    @Override
    public void onLargeView(int position) {
        boolean fromBaby = false;
        if (folderName != null && getString(R.string.folder_baby).equals(folderName)) {
            fromBaby = true;
        }
        IImageList imageList = gallery.getImageList();
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        gallery.needKeepPosition(true);
        IImage image = imageList.getImageAt(position);
        if ( image!= null && image instanceof VideoObject) {
            openLargeView(false, position, fromBaby);
            returningFromLargeView = true;
            return;
        }
        // Remembered so refreshImageCache can turn the returned indexes back into images.
        currentImageList = imageList;
        ArrayList<String> gsonList = collectPaths(imageList);
        ArrayList<String> selectedFileList = getSelectedPaths();
        boolean large = false;

        if (gsonList != null && gsonList.size() > 500) {
            BTEngine.singleton().getConfig().setMediaGsonList(gsonList);
            large = true;
        }
        boolean largeSelected = false;
        if (selectedFileList != null && selectedFileList.size() > 500) {
            BTEngine.singleton().getConfig().setSelectedFileList(selectedFileList);
            largeSelected = true;
        }
        Intent intent = new Intent(this, PickerLargeViewActivity.class);
        PickerLargeViewActivity.mTempFrom = AddPhotoHelper.mFrom;
        if (!large) {
            intent.putStringArrayListExtra("gson_list", gsonList);
        }
        if (!largeSelected) {
            intent.putStringArrayListExtra("selected_file", selectedFileList);
        }
        if (qualityShow) {
            if (initialQualityType >= 0 && initialQualityType != qualityType) {
                intent.putExtra("need_show_quality_changed_tip_title", Utils.getPhotoQualityTitle(qualityType));
            }
        }
        intent.putExtra("new_baby_fd", newBabyFD);
        intent.putExtra("quality_chooice_show", qualityShow);
        intent.putExtra("selected_quality_type", qualityType);

        intent.putExtra("need_thumb_bar", needThumbBar);
        intent.putExtra("is_exclusion", exclusion);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("large_list", large);
        intent.putExtra("large_selected_list", largeSelected);
        intent.putExtra("to_sticker_editor", toStickerEditor);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("max_photos", maxPhotos);
        intent.putExtra("auto_import", autoImport);
        intent.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_THUMB);
        if (needThumbBar) {
            intent.putExtra("selected_items", buildSelectedItems());
            long[] dates = collectDateTokens(imageList);
            if (dates != null) {
                if (dates.length > 500) {
                    BTEngine.singleton().getConfig().setMediaDateToken(dates);
                } else {
                    intent.putExtra("selected_date_tokens", dates);
                }
            }
        }
        // The index is shifted down by one when the camera entry is on and the folder is not the
        // baby folder. With the entry on, tapping cell 5 opens index 4.
        intent.putExtra("position", (needCameraImage && !fromBaby ? position - 1 : position));
        // If the launch throws, the error is swallowed and returningFromLargeView is still set.
        try {
            startActivityForResult(intent, 10);
        } catch (Exception e) {
        }
        updateSelectedText(false);
        returningFromLargeView = true;
    }

    /**
     * Copies path and date of each selected entry in selection order for the large view's thumb
     * bar. The result is empty rather than null when nothing is selected.
     */
    private ArrayList<SelectedItem> buildSelectedItems() {
        ArrayList<SelectedItem> selectedItems = null;
        selectedItems = new ArrayList<>(selectedData.size());
        if (selectedData != null && !selectedData.isEmpty()) {
            Collection<Util.PickerData> pickerData = selectedData.values();
            if (pickerData != null && !pickerData.isEmpty()) {
                SelectedItem item = null;
                for (Util.PickerData data : pickerData) {
                    if (data != null) {
                        item = new SelectedItem();
                        item.dataPath = data.dataPath;
                        item.dateToken = data.dateToken;
                        selectedItems.add(item);
                    }
                }
            }
        }
        return selectedItems;
    }

    /**
     * Dates are aligned with the list's indexes. A null image leaves 0 at its index. An empty or
     * null list returns null.
     */
    private long[] collectDateTokens(IImageList list) {
        long[] dates = null;
        if (list != null && !list.isEmpty()) {
            dates = new long[list.getCount()];
            for (int i = 0; i < list.getCount(); i++) {
                IImage image = list.getImageAt(i);
                if (image != null) {
                    dates[i] = image.getDateTaken();
                }
            }
        }
        return dates;
    }

    /**
     * Rebuilds images from currentImageList, skipping null images and images with empty paths.
     * collectPaths skips the same images, so returned indexes line up with images.
     */
    private void refreshImageCache() {
        if ( currentImageList == null || currentImageList.isEmpty()) {
            return;
        }
        if (images != null) {
            images.clear();
        } else {
            images = new ArrayList<>();
        }
        for (int i = 0; i < currentImageList.getCount(); i++) {
            IImage image = currentImageList.getImageAt(i);
            if (image == null || TextUtils.isEmpty(image.getDataPath())) {
                continue;
            }
            try {
                images.add(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the list's non-empty paths in order. It also sets previousData to the selected
     * entries whose Uri is not in the list: with A, B and C selected and a list holding A and B,
     * previousData is {C}.
     */
    private ArrayList<String> collectPaths(IImageList list) {
        ArrayList<String> gsonList = null;

        try {
            if (previousData == null) {
                previousData = new LinkedHashMap<>();
            } else {
                previousData.clear();
            }
            if (selectedData != null) {
                previousData.putAll(selectedData);
            }
            if (list != null && !list.isEmpty()) {
                gsonList = new ArrayList<>();
                for (int i = 0; i < list.getCount(); i++) {
                    IImage image = list.getImageAt(i);
                    if (image == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(image.getDataPath())) {
                        gsonList.add(image.getDataPath());
                    }
                    if (image.fullSizeImageUri() != null) {
                        previousData.remove(image.fullSizeImageUri());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gsonList;
    }

    @Override
    public void onCameraImageClick(boolean videoMode) {
        if (videoMode) {
            startCameraForVideo();
        } else {
            startCameraForImage();
        }
    }

    /**
     * With imageList true, previews only the selected videos starting at the first. Otherwise it
     * opens the gallery list at position, shifted like onLargeView when the camera entry is on.
     */
    private void openLargeView(boolean imageList , int position, boolean fromBaby) {

        gallery.needKeepPosition(true);
        long[] dates = null;
        ArrayList<String> selectedFileList = getSelectedPaths();
        ArrayList<String> gsonList = selectedFileList;
        boolean large = false;
        if (!imageList) {
            IImageList list = gallery.getImageList();
            if (list == null || list.isEmpty()) {
                return;
            }
            currentImageList = list;
            dates = collectDateTokens(list);
            gsonList = collectPaths(list);
            if (needCameraImage && !fromBaby) {
                position--;
            }
        } else {
            // The whole selection is in this list, so nothing is set aside and restoreSelection
            // adds nothing extra.
            currentImageList = new SelectedVideoList(getContentResolver(), selectedData);
            previousData = null;
            position = 0;
        }
        boolean largeSelected = false;
        if (gsonList != null && gsonList.size() > 500) {
            BTEngine.singleton().getConfig().setMediaGsonList(gsonList);
            large = true;
        }
        if (selectedFileList != null && selectedFileList.size() > 500) {
            BTEngine.singleton().getConfig().setSelectedFileList(selectedFileList);
            largeSelected = true;
        }
        Intent intent = new Intent(this, PickerLargeViewActivity.class);
        intent.putExtra("new_baby_fd", newBabyFD);
        intent.putExtra("quality_chooice_show", qualityShow);
        intent.putExtra("selected_quality_type", qualityType);
        intent.putExtra("need_thumb_bar", needThumbBar);
        intent.putExtra("is_exclusion", exclusion);
        intent.putExtra("album_review", true);
        intent.putExtra("media_picker", true);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("max_photos", maxPhotos);
        if (!largeSelected) {
            intent.putStringArrayListExtra("selected_file", selectedFileList);
        }
        intent.putExtra("large_selected_list", largeSelected);
        intent.putExtra("large_view_entrance", imageList ? ENTRANCE.ENTRANCE_CLICK_PREVIEW : ENTRANCE.ENTRANCE_CLICK_THUMB);
        if (!large) {
            intent.putExtra("gson_list", gsonList);
        }
        if (needThumbBar) {
            intent.putExtra("selected_items", buildSelectedItems());
            if (dates != null) {
                if (dates.length > 500) {
                    BTEngine.singleton().getConfig().setMediaDateToken(dates);
                } else {
                    intent.putExtra("selected_date_tokens", dates);
                }
            }
        }
        intent.putExtra("large_list", large);
        intent.putExtra("from_im", false);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10);

    }

    /**
     * Previews the whole selection in mixed mode. The same path list serves as both the browse
     * list and the selected list, so both pass the 500 threshold together.
     */
    private void previewSelectedMedia() {

        if (selectedData == null || selectedData.size() <= 0) {
            return;
        }
        currentImageList = new SelectedMediaList(getContentResolver(), selectedData);
        previousData = null;
        gallery.needKeepPosition(true);
        ArrayList<String> gsonList = getSelectedPaths();

        boolean large = false;
        if (gsonList != null && gsonList.size() > 500) {
            BTEngine.singleton().getConfig().setMediaGsonList(gsonList);
            large = true;
        }
        boolean largeSelected = false;
        if (gsonList != null && gsonList.size() > 500) {
            BTEngine.singleton().getConfig().setSelectedFileList(gsonList);
            largeSelected = true;
        }
        Intent intent = new Intent(this, PickerLargeViewActivity.class);
        PickerLargeViewActivity.mTempFrom = AddPhotoHelper.mFrom;
        if (!large) {
            intent.putStringArrayListExtra("gson_list", gsonList);
        }
        if (!largeSelected) {
            intent.putStringArrayListExtra("selected_file", gsonList);
        }
        intent.putExtra("large_selected_list", largeSelected);
        intent.putExtra("large_list", large);
        intent.putExtra("new_baby_fd", newBabyFD);
        intent.putExtra("quality_chooice_show", qualityShow);
        intent.putExtra("selected_quality_type", qualityType);
        intent.putExtra("need_thumb_bar", needThumbBar);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("is_exclusion", exclusion);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_PREVIEW);
        intent.putExtra("max_photos", maxPhotos);
        intent.putExtra("position", 0);
        startActivityForResult(intent, 10);
        updateSelectedText(false);

    }

    /**
     * Same as previewSelectedMedia but for photo mode. It also forwards to_sticker_editor.
     */
    private void previewSelectedImages() {
        if (selectedData == null || selectedData.size() <= 0) {
            return;
        }
        currentImageList = new SelectedImageList(getContentResolver(), selectedData);
        previousData = null;
        gallery.needKeepPosition(true);
        ArrayList<String> gsonList = getSelectedPaths();

        boolean large = false;
        if (gsonList != null && gsonList.size() > 500) {
            BTEngine.singleton().getConfig().setMediaGsonList(gsonList);
            large = true;
        }
        boolean largeSelected = false;
        if (gsonList != null && gsonList.size() > 500) {
            BTEngine.singleton().getConfig().setSelectedFileList(gsonList);
            largeSelected = true;
        }
        Intent intent = new Intent(this, PickerLargeViewActivity.class);
        PickerLargeViewActivity.mTempFrom = AddPhotoHelper.mFrom;
        if (!large) {
            intent.putStringArrayListExtra("gson_list", gsonList);
        }
        if (!largeSelected) {
            intent.putStringArrayListExtra("selected_file", gsonList);
        }
        intent.putExtra("large_selected_list", largeSelected);
        intent.putExtra("large_list", large);
        intent.putExtra("new_baby_fd", newBabyFD);
        intent.putExtra("quality_chooice_show", qualityShow);
        intent.putExtra("selected_quality_type", qualityType);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("need_thumb_bar", needThumbBar);
        intent.putExtra("is_exclusion", exclusion);
        intent.putExtra("to_sticker_editor", toStickerEditor);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("max_photos", maxPhotos);
        intent.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_PREVIEW);
        intent.putExtra("position", 0);
        startActivityForResult(intent, 10);
        updateSelectedText(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * Back first closes the quality popup. FD modes and the folder list then cancel, a gallery
     * with at most one folder cancels too, and otherwise it returns to the folder list.
     */
    private void handleBack() {
        if (photoQualityView != null && photoQualityView.isShowing()) {
            photoQualityView.hide();
            setBottomMaskVisible(false);
            return;
        }
        if (oldBabyFD || newBabyFD) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (state == STATE_IN_FOLDER) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (folderCount <= 1) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                backToFolderList();
            }
        }
    }

    /**
     * Restarts the folder list before stopping the gallery. The title is reset for the mode and
     * the title bar is rebuilt for the folder state.
     */
    private void backToFolderList() {
        state = STATE_IN_FOLDER;
        folderList.setVisibility(View.VISIBLE);
        folderList.onStart();
        gallery.setVisibility(View.GONE);
        gallery.onStop();
        String title = null;
        if (selectMode == SELECT_MODE.MODE_VIDEO) {
            title = getResources().getString(R.string.select_record);
        } else if (selectMode == SELECT_MODE.MODE_PHOTO) {
            title = getResources().getString(R.string.select_photo);
        } else {
            title = getResources().getString(R.string.folder_all_file);
        }
        setTitle(title);
        updateTitleBar();
        gallery.recoverSlider();
    }

    /**
     * FD modes always show a Cancel text on the left. Otherwise the folder state has no left item
     * and the gallery state shows a back icon that runs handleBack.
     */
    private void updateTitleBar() {
        if (titleBar == null) {
            return;
        }
        if (state == STATE_IN_FOLDER || oldBabyFD || newBabyFD) {
            if (oldBabyFD || newBabyFD) {
                titleBar.removeRight();
                titleBar.removeLeft();
                titleBar.addLeftText(R.string.cancel, 0xff999999);
                titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {

                    @Override
                    public void onLeftItemClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            } else {
                titleBar.removeLeft();
            }
        } else {
            titleBar.removeLeft();
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    handleBack();
                }
            });
        }
    }

    /**
     * With a limit, the OK text shows count and limit, for example 3 of 9. Without a limit, or in
     * mixed mode without exclusion, it shows only the count. The preview button is dimmed when
     * nothing is selected.
     */
    public void updateSelectedText(boolean currentItemSelected) {
        int selectedCount = selectedData == null ? 0 : selectedData.size();
        if (currentItemSelected) {
            selectedCount++;
        }
        if (newBabyFD) {
            if (selectedCount > 0 && FdNewBaby.fdNewBabyAllFiles) {
                okButton.setText(getString(R.string.select_photo_format_1, selectedCount));
            } else {
                okButton.setText(getString(R.string.select_single_video_ok));
            }
            previewButton.setTextColor(selectedCount > 0 ? 0xff323232 : 0xffC6C6C6);
        } else {
            if (selectedCount > 0) {
                if(maxPhotos > 0){
                    if (selectMode == SELECT_MODE.MODE_MEDIA) {
                        if (exclusion) {
                            if (toStickerEditor) {
                                okButton.setText(getString(R.string.select_next_step_format_2, selectedCount, maxPhotos));
                            } else {
                                okButton.setText(getString(R.string.select_photo_format, selectedCount, maxPhotos));
                            }
                        } else {
                            if (toStickerEditor) {
                                okButton.setText(getString(R.string.select_next_step_format_1, selectedCount));
                            } else {
                                okButton.setText(getString(R.string.select_photo_format_1, selectedCount));
                            }
                        }

                    } else {
                        if(toStickerEditor){
                       		okButton.setText(getString(R.string.select_next_step_format_2, selectedCount, maxPhotos));
                        } else {
                            okButton.setText(getString(R.string.select_photo_format, selectedCount, maxPhotos));
                        }
                    }
                }else{
                    okButton.setText(getString(R.string.select_photo_format_1 , selectedCount));
                }
                previewButton.setTextColor(0xff323232);
            }else{
                if (toStickerEditor) {
                    okButton.setText(getString(R.string.select_next_step));
                } else {
                    okButton.setText(getString(R.string.select_single_video_ok));
                }
                previewButton.setTextColor(0xffC6C6C6);
            }
        }
    }

    /**
     * With original quality and a non-empty selection, the byte sizes of the selected images are
     * added up, converted to MB and rounded to one decimal. A total of 3,250,000 bytes is 3.099
     * MB, which becomes (int)(31.49) / 10 = 3.1. A total of zero shows only the title.
     */
    private void updateOriginalSizeText() {
        if (qualityText == null || selectedData == null) {
            return;
        }
        if (qualityShow) {
            String qualityTitle = Utils.getPhotoQualityTitle(qualityType);
            boolean isOriginal = Utils.isOriQualityType(qualityType);
            if (selectedData.size() > 0) {
                if (isOriginal) {
                    float fileSize = 0;
                    IImageList list = null;
                    if (selectMode == SELECT_MODE.MODE_MEDIA) {
                        list = new SelectedMediaList(getContentResolver(), selectedData);
                    } else if (selectMode == SELECT_MODE.MODE_VIDEO) {
                        list = new SelectedVideoList(getContentResolver(), selectedData);
                    } else {
                        list = new SelectedImageList(getContentResolver(), selectedData);
                    }

                    if ( list!= null && !list.isEmpty()) {
                        for (int i = 0; i < list.getCount(); i++) {
                            IImage image = list.getImageAt(i);
                            // Only SelectedImage items add to the total. The lists are built from
                            // selectedData for the current mode.
                            if (image == null || !(image instanceof SelectedImage)) {
                                continue;
                            }
                            fileSize += (float)image.getSize();
                        }
                    }
                    fileSize = fileSize / 1024 / 1024;
                    fileSize = (int)(10 * (fileSize + 0.05f)) / 10f;
                    if(fileSize <= 0){
                        qualityText.setText(qualityTitle);
                    } else {
                        String originalSizeText = getResources().getString(R.string.original_photo_format, String.valueOf(fileSize));
                        qualityTitle = qualityTitle + originalSizeText;
                        qualityText.setText(qualityTitle);
                    }
                } else {
                    qualityText.setText(qualityTitle);
                }
            } else {
                qualityText.setText(qualityTitle);
            }
        }
    }
    

    

    public void displayLoading(boolean show) {
        BTViewUtils.displayLoading(progressView, show);
    }

    @Override
    public String getPageName() {
        return "local_gallery";
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public LinkedHashMap<Uri, Util.PickerData> getPickerData() {
        return selectedData;
    }

    /**
     * Drops selected entries whose file no longer exists. Removing through the values iterator
     * removes the map entry as well.
     */
    private void removeMissingFiles() {
        if (selectedData != null) {
            Collection<Util.PickerData> pickerData = selectedData.values();
            if (pickerData == null || pickerData.isEmpty()) {
                return;
            }
            try {
                File file = null;
                Iterator<Util.PickerData> iterator = pickerData.iterator();
                while (iterator.hasNext()) {
                    Util.PickerData current = iterator.next();
                    if (current == null) {
                        continue;
                    }
                    file = new File(current.dataPath);
                    if (!file.exists()) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a selection and a quality changed from the initial one, the user must confirm in a
     * dialog before submitting. An empty selection still finishes in the new-baby flow and shows a
     * mode-specific tip otherwise. The gallery record is saved on every path.
     */
    private void onOkClicked() {
        boolean empty = selectedData == null || selectedData.size() <= 0;
        if (!empty) {
            if (qualityShow && initialQualityType  >= 0 && initialQualityType != qualityType) {
                String message = getResources().getString(newBabyFD ? R.string.str_quality_photo_change_tip1 : R.string.str_quality_photo_change_tip,
                        Utils.getPhotoQualityTitle(qualityType));
                BTDialog.showPhotoQualityChangedDlg(this, message, new OnQualityPhotoChangedListener() {
                    @Override
                    public void onChangedConfirm() {
                        submitSelection();
                        saveGalleryRecord();
                    }
                });
                return;
            } else {
                submitSelection();
            }
        } else {
            if (newBabyFD) {
                Intent data = new Intent();
                data.putExtra("auto_import", autoImport);
                data.putExtra("multi_sel", multiSelect);

                setResult(RESULT_OK, data);
                finish();
            } else {
                if(selectMode == SELECT_MODE.MODE_VIDEO){
                    CommonUI.showTipInfo(this ,R.string.import_media_select_video_null);
                }else if(selectMode == SELECT_MODE.MODE_PHOTO){
                    CommonUI.showTipInfo(this ,R.string.import_media_select_photo_null);
                }else{
                    CommonUI.showTipInfo(this ,R.string.import_media_select_media_null);
                }
            }
        }
        saveGalleryRecord();
    }

    /**
     * Saves folder list position, gallery scroll and browse arguments under the caller's record
     * id, type and mode. The folder name is saved as empty when the folder list is showing, and
     * restoreFromRecord reads that as "stay in folders".
     */
    private void saveGalleryRecord() {
        if (LocalGalleryRecord.enter) {
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            int folderSelection = 0;
            if (folderList != null) {
                folderSelection = folderList.getFirstVisiblePosition();
            }
            int scrollY = 0;
            if (gallery != null) {
                scrollY = gallery.getLastScrollY();
            }

            // 退出时，如果停在目录，则folderName为空
            String folderName = "";
            if (state != STATE_IN_FOLDER) {
                folderName = lastFolderName;
            }
            spMgr.updateLocalGalleryRecord(LocalGalleryRecord.id, LocalGalleryRecord.type, scrollY, folderName, folderSelection, inclusion, bucketId, path, selectBid, selectMode);
        }
    }

    /**
     * On the executor it removes missing files, then builds parallel arrays in selection order. It
     * records each entry in a new pickedData and reads real sizes for videos. finishWithFiles runs
     * back on the main handler.
     */
    private void submitSelection(){

        showBTWaittingDialog(false);
        BTExecutorService.execute(new Runnable() {
            @Override public void run() {
                try {
                    removeMissingFiles();
                    // The arrays are sized before null entries are skipped. index advances only
                    // for real entries, so any skipped slots stay as trailing zeros.
                    final ArrayList<String> fileList = new ArrayList<>(selectedData.size());
                    final long[] timeTokens = new long[selectedData.size()];
                    final int[] widths = new int[selectedData.size()];
                    final int[] heights = new int[selectedData.size()];
                    final long[] durations = new long[selectedData.size()];
                    pickedData = new ConcurrentHashMap<>();
                    Collection<Util.PickerData> data = selectedData.values();
                    if (data != null && !data.isEmpty()) {
                        List<Util.PickerData> pickerData = new ArrayList<>(data);
                        int index = 0;
                        for (int i = 0; i < pickerData.size(); i++) {
                            Util.PickerData current  = pickerData.get(i);
                            if (current == null) {
                                continue;
                            }
                            fileList.add(current.dataPath);
                            pickedData.put(current.dataPath, current);
                            timeTokens[index] = current.dateToken;
                            int width = current.width;
                            int height = current.height;
                            boolean changeWidth = false;
                            if (selectMode == SELECT_MODE.MODE_VIDEO) {
                                changeWidth = true;
                            } else if (selectMode == SELECT_MODE.MODE_MEDIA) {
                                int mediaType = BTFileUtils.getMediaType(current.dataPath);
                                if (mediaType == 3) {
                                    changeWidth = true;
                                }
                            }

                            // Videos take their size from the file, swapped for 90 or 270
                            // rotation. A 1920x1080 clip rotated 90 returns width 1080 and height
                            // 1920.
                            if (changeWidth) {
                                int[] wh = BTVideoUtils.getVideoWidthAndHeight(current.dataPath);
                                if(wh != null && wh.length > 1){
                                    int rotation = BTVideoUtils.getVideoRotation(current.dataPath);
                                    if (rotation == 90 || rotation == 270) {
                                        width = wh[1];
                                        height = wh[0];
                                    } else {
                                        width = wh[0];
                                        height = wh[1];
                                    }
                                }
                            }
                            widths[index] = width;
                            heights[index] = height;
                            durations[index] = current.duration;
                            index++;
                        }
                    }
                    MyApplication.mHandler.post(new Runnable() {
                        @Override public void run() {
                            hideBTWaittingDialog(false);
                            finishWithFiles(fileList, timeTokens, widths, heights, durations);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the OK result from the prepared arrays. media_type comes from selectMode, or in mixed
     * mode from what the selection holds. It then goes to the sticker editor or photo editor, or
     * sets the result and finishes.
     */
    private void finishWithFiles(ArrayList<String> fileList, long[] timeTokens, int[] widths, int[] heights, long[] durations) {
        Intent data = new Intent();
        data.putExtra("auto_import", autoImport);
        data.putExtra("multi_sel", multiSelect);
        data.putExtra("filedate", timeTokens);
        data.putExtra("width", widths);
        data.putExtra("height", heights);
        data.putExtra("new_baby_fd", newBabyFD);
        if (qualityShow && qualityType < 0) {
            qualityType = Utils.getDefaultPhotoQualityType();
        }
        data.putStringArrayListExtra("filename", fileList);
        mLastSelectedFiles = fileList;
        if (selectMode == SELECT_MODE.MODE_VIDEO) {
            data.putExtra("media_type", 3);
            data.putExtra("duration", durations);
        } else if (selectMode == SELECT_MODE.MODE_PHOTO) {
            data.putExtra("media_type", 1);
            data.putExtra("selected_quality_type", qualityType);
        } else {
            boolean hasVideo = hasSelectedVideo();
            boolean hasPhoto = hasSelectedPhoto();
            if (hasVideo && hasPhoto) {
                data.putExtra("media_type", 4);
                data.putExtra("duration", durations);
            } else if (hasVideo) {
                data.putExtra("media_type", 3);
                data.putExtra("duration", durations);
            } else if (hasPhoto) {
                data.putExtra("media_type", 1);
            }
            if (hasPhoto) {
                data.putExtra("selected_quality_type", qualityType);
            }
        }

        if (toStickerEditor && BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
            launchStickerEditor(fileList);
        } else {
            if (!launchPhotoEdit(data)) {
            	setResult(RESULT_OK, data);
            	finish();
            	Flurry.logEvent("Photo select Done");
            }
        }
        if(oldBabyFD){
            FDMgr.fdOldBaby = true;
        }
    }


    /**
     * Opens the photo-effect editor only for one non-GIF photo, with single-photo edit switched
     * on, a non-negative AddPhotoHelper.mFrom and a non-original quality. It stores the result
     * intent for request code 43707 and returns true; in every other case it returns false and the
     * caller finishes itself.
     */
    private boolean launchPhotoEdit(Intent intent) {
        if (intent == null || !BtimeSwitcher.isEnableSinglePicEdit() ||
                AddPhotoHelper.mFrom < 0 ||
                Utils.isOriQualityType(qualityType)) {
            return false;
        }
        int mediaType = intent.getIntExtra("media_type", 1);
        if (mediaType != 1) {
            return false;
        }

        int width = -1;
        int height = -1;
        boolean multiData = intent.getBooleanExtra("multi_sel", true);
        String fileName = null;
        if (multiData) {
            ArrayList<String> fileNameList = intent.getStringArrayListExtra("filename");
            if (fileNameList == null || fileNameList.isEmpty()) {
                return false;
            }
            if (fileNameList.size() > 1) {
                return false;
            }
            fileName = fileNameList.get(0);
            int[] widthList = intent.getIntArrayExtra("width");
            int[] heightList = intent.getIntArrayExtra("height");

            // A multi result must hold exactly one width and one height; otherwise 0 is passed as
            // the size.
            width = (widthList != null && widthList.length == 1) ? widthList[0] : 0;
            height = (heightList != null && heightList.length == 1) ? heightList[0] : 0;
        } else {
            fileName = intent.getStringExtra("filename");
            width = intent.getIntExtra("width", -1);
            height = intent.getIntExtra("height", -1);
        }
        if (FileDataUtils.isGIF(fileName)) {
            return false;
        }

        resultIntent = intent;
        String from = AddPhotoHelper.checkFrom(AddPhotoHelper.mFrom);
        Intent addIntent = PhotoEffectActivity.buildIntent(
                MediaPicker.this, fileName, null,
                getString(R.string.str_title_bar_rbtn_next),
                false, babyId, null, width, height, from);
        MediaPicker.this.startActivityForResult(addIntent,
                43707);
        return true;
    }

    /**
     * Appends the new files' sticker data to the engine's temporary list and opens the sticker
     * editor at oldIndex, the first new item. minIndex is taken from the first new item's index. A
     * null conversion aborts without launching.
     */
    private void launchStickerEditor(ArrayList<String> fileList) {
        ArrayList<StickerPhotoData> photoData = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
        if (photoData == null) {
            photoData = new ArrayList<>();
        }
        int oldIndex = photoData.size();
        ArrayList<StickerPhotoData> newPhotoData = StickerLargeViewActivity.convertUrlToPhotoData(fileList);
        if (newPhotoData == null) {
            return;
        }
        if (!newPhotoData.isEmpty()) {
            BTStickerEngine.getInstance().minIndex = newPhotoData.get(0).getIndex();
        }
        photoData.addAll(newPhotoData);
        Intent intent = StickerLargeViewActivity.buildIntentWithPhotoData(MediaPicker.this, photoData, oldIndex);
        MediaPicker.this.startActivityForResult(intent, 65535);
    }

    /**
     * Requires valid external storage with enough free space. If no camera activity can be found,
     * a tip is shown instead.
     */
    private void startCameraForImage() {
        if (!StorageUtils.isSDCardValid()) {
            CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
            return;
        }
        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
            return;
        }
        try {
            startCameraActivity(false);
            Flurry.logEvent("Add Activity By Camera");
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        }
    }

    private void startCameraForVideo() {
        if (!StorageUtils.isSDCardValid()) {
            CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
            return;
        }
        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
            return;
        }
        // Makes sure the video output folder exists before recording.
        final File addRoot = new File(Config.getVideoPath());
        if(!addRoot.exists()) {
            addRoot.mkdirs();
        }
        startCameraActivity(true);
        Flurry.logEvent("Add Activity By Video");
    }

    /**
     * Multi-select, and single select from timeline or cloud, allow min(maxPhotos, 20) shots: 50
     * gives 20 and 0 gives 0. Any other single select allows one shot.
     */
    private void startCameraActivity(boolean isVideo) {
        int remainNumber = 1;
        if (multiSelect) {
            remainNumber = maxPhotos > 20 ? 20 : maxPhotos;
        } else if (fromTimelineOrCloud) {
            remainNumber = maxPhotos > 20 ? 20 : maxPhotos;
        }
        SimpleCameraActivity.startCameraActivity(this, SELECT_MEDIA_FROM_CAPTURE, remainNumber, multiSelect, isVideo ? 1 : 0, canChangeType,
                Utils.getMaxVideoDuration(), Utils.getMaxVideoRecodeBitrate(), fromTimelineOrCloud, singlePreview, toStickerEditor, Utils.isPregnancy(babyId));
    }

    /**
     * Chooses the cloud tip text from the mode, and in mixed mode from fromImport. The tip fades
     * in only if hidden and fades out only if visible.
     */
    private void updateCloudTip(boolean show, boolean fromImport) {
        if (cloudTipText != null) {
            if (selectMode == SELECT_MODE.MODE_VIDEO) {
                cloudTipText.setText(R.string.video_at_cloud);
            } else if (selectMode == SELECT_MODE.MODE_PHOTO) {
                cloudTipText.setText(R.string.file_at_cloud);
            } else {
                if (fromImport) {
                    cloudTipText.setText(R.string.video_at_cloud);
                } else {
                    cloudTipText.setText(R.string.file_at_cloud);
                }
            }

            if (show) {
                if (cloudTipText.getVisibility() == View.INVISIBLE ||
                        cloudTipText.getVisibility() == View.GONE) {
                    final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    cloudTipText.startAnimation(anim);
                    cloudTipText.setVisibility(View.VISIBLE);
                }
            } else {
                if (cloudTipText.getVisibility() == View.VISIBLE) {
                    final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    cloudTipText.startAnimation(anim);
                    cloudTipText.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onShowAtCloudTip(boolean showAtCloudTip) {
        updateCloudTip(true, showAtCloudTip);

        if (cloudTipHandler != null) {
            cloudTipHandler.removeMessages(MSG_DELAY_TIP);
            Message msg = cloudTipHandler.obtainMessage(MSG_DELAY_TIP);
            msg.obj = showAtCloudTip;
            cloudTipHandler.sendMessageDelayed(msg, 1200);
        }
    }

    @Override
    public void onFolderCountChanged(int count) {
        folderCount = count;
        BTLog.d("MediaPicker", "onFolderCountChanged: " + folderCount);
    }

    /**
     * Paths in selection order, skipping null entries. Returns null, not an empty list, when
     * nothing is selected.
     */
    private ArrayList<String> getSelectedPaths(){
        ArrayList<String> selectedFileList = null;
        if (selectedData != null && !selectedData.isEmpty()) {
            selectedFileList = new ArrayList<>(selectedData.size());
            Collection<Util.PickerData> pickerData = selectedData.values();
            if (pickerData != null && !pickerData.isEmpty()) {
                for (Util.PickerData data : pickerData) {
                    if (data == null) {
                        continue;
                    }
                    selectedFileList.add(data.dataPath);
                }
            }
        }
        return selectedFileList;
    }

    /**
     * Replaces the selection with the images at the returned indexes, then appends previousData.
     * An index outside images reuses the image from the previous iteration. Nothing changes when
     * images is empty.
     */
    private void restoreSelection(ArrayList<Integer> indexList) {
        if (images == null || images.isEmpty()) {
            return;
        }
        try {
            if (selectedData == null) {
                selectedData = new LinkedHashMap<>();
            } else {
                selectedData.clear();
            }
                IImage image = null;
            if (indexList != null) {
                for (Integer index : indexList) {
                    if (index == null) {
                        continue;
                    }
                    if (index >= 0 && index < images.size()) {
                        image = images.get(index);
                    }
                    if (image == null || image.fullSizeImageUri() == null) {
                        continue;
                    }
                    // Each entry is rebuilt from the cached image and keyed by its full-size Uri,
                    // the same key the gallery uses in selectedData.
                    Util.PickerData pickerData = new Util.PickerData();
                    pickerData.isVideo = ImageManager.isVideo(image);
                    pickerData.dataPath = image.getDataPath();
                    pickerData.dateToken = image.getDateTaken();
                    pickerData.height = image.getHeight();
                    pickerData.width = image.getWidth();
                    pickerData.size = image.getSize();
                    pickerData.dataUri = image.fullSizeImageUri();
                    pickerData.duration = image.getDuration();
                    selectedData.put(image.fullSizeImageUri(), pickerData);
                }
            }
            if (previousData != null) {
                selectedData.putAll(previousData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
