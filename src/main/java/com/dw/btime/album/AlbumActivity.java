/*
 * Shows a baby or lit class cloud album in two views: a per-month statistics list
 * (albumStatisListView) and a thumbnail grid for one month or category (albumListView). It also
 * works as a media picker that returns its selection to the calling screen. onCreate reads the
 * launch extras and saved state, sets up both views with this activity as their listener, and
 * starts the one named by currentView; onBrowserTo and backToAlbumList switch between them. In
 * picker mode the selection is kept in selectedFiles, selectedFileIds and mSelectedDate, kept in
 * step by onSelected, removeSelectedFile and the large-view result, and leaves through
 * confirmSelection, submitBBStory or the single-photo editor. Outside picker mode, gallery and
 * camera imports become activities that are handed to recorder or list screens, and
 * onActivityResult routes every returning request code.
 */
package com.dw.btime.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddBabyRecorder;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.TitleBar;
import com.dw.btime.bbstory.BBStoryAlbumBar;
import com.dw.btime.bbstory.BBStoryMainActivity;
import com.dw.btime.bbstory.BBStoryThemeBarFragment;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.bbstory.BBStoryTemplateSampleInfo;
import com.bravero.webser.bbstory.api.FileClip;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.event.EventPostGameCreateActivity;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.mall.MallRecommListActivity;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.clipper.VideoClipper;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.EditLargeViewActivity;
import com.dw.btime.media.largeview.LitEditLargeViewActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Implements the callback interfaces of AddPhotoHelper and both album list views. Gallery and
 * camera results, thumbnail taps, selection toggles, empty-view and progress requests, and view
 * switches all arrive at methods of this class.
 */
public class AlbumActivity extends BTUrlBaseActivity implements AddPhotoHelper.OnHelperResultListener,
        AddPhotoHelper.OnMediaSelectedListener,
        AlbumListView.OnAlbumUpdateListener, AlbumStatisListView.EmptyViewListener, AlbumStatisListView.ProgressListener,
        AlbumListView.OnClickThumbnailListener, AlbumListView.OnSelectedListener, AlbumStatisListView.BrowserToListener {
    /**
     * Values of currentView. VIEW_LIST shows albumStatisListView and VIEW_ALBUM shows
     * albumListView. Each switch makes one visible and hides the other, and onResume and onPause
     * forward only to the visible one.
     */
    public static final int VIEW_LIST = 1;
    public static final int VIEW_ALBUM = 2;
    /**
     * Result code sent with the saved file when the single-photo editor (request 43707) returns
     * plain RESULT_OK. shoudInterceptResult treats it specially for request 207.
     */
    public static final int RESULT_LOCAL_FILE_OK = 0xFFAA;
    /**
     * Result code used in the sticker flow when the item last opened in the large view was a
     * video; confirmSelection returns it instead of opening the sticker editor.
     */
    public static final int RESULT_VIDEO = 0xEEAA;

    /**
     * Bottom bar holding the confirm and preview buttons. It is shown only for a multi-select
     * picker, and initBBStoryPickerBar hides it when the story bar takes its place.
     */
    private View pickerBar;

    /**
     * Created in onCreate and released in onDestroy. Its saved state follows this activity's, and
     * every result not consumed earlier in onActivityResult is passed to it.
     */
    private AddPhotoHelper addPhotoHelper;
    private AlbumListView albumListView;
    private AlbumStatisListView albumStatisListView;
    private View progressView;
    private TitleBar titleBar;
    private ImageView moreImage;
    private TextView emptyPromptView;
    private View emptyView;

    //Start BBStory View
    private ViewStub bbStoryStub;
    /**
     * Story picker bar, inflated on first use from bbStoryStub by initBBStoryPickerBar; null until
     * then, which is why the story code paths check it before use.
     */
    private BBStoryAlbumBar bbStoryBar;
    //End BBStory View

    private String pageTitle;

    /**
     * Owner ids used for loading and for new records. babyId can change later when the baby
     * selector returns a different baby on request 70. litClassId is used wherever fromLitClass is
     * set.
     */
    private long babyId;
    private long litClassId;

    /**
     * When set, a story picker gets no baby-switch tool in the title bar (see updateLeftTool).
     */
    private boolean onlyOneBid = false;

    /**
     * Set when records were added or changed while this screen was open. handleBack turns it into
     * RESULT_OK instead of RESULT_CANCELED, and it survives recreation through the "updated" key
     * in the saved state.
     */
    private boolean dataUpdated = false;

    /**
     * Active view; saved in onSaveInstanceState and, for a mall picker, also taken from the
     * last_select_view extra so the picker reopens where it was left.
     */
    private int currentView = VIEW_LIST;  //1.list, 2.album
    /**
     * Year, month and media type of the grid last opened, plus the first visible positions of both
     * lists. onClickThumbnail uses lastSelectYear and lastSelectMonth to build the same activity
     * list the grid shows; -1 for both selects the last-upload list.
     */
    private int lastSelectMonth;
    private int lastSelectYear;
    private int lastSelectType;
    private int lastSelectStatusPos;
    private int lastSelectAlbumPos;

    /**
     * Snapshot of the static AddPhotoHelper.mFrom taken at creation. onResume writes it back, so
     * the value this screen was opened with is in effect again whenever it returns to the
     * foreground.
     */
    private int fromType = -99;

    private boolean fromLitClass = false;
    private boolean fromIm = false;
    private boolean fromTimeline = false;
    /**
     * The true defaults here never reach the rest of the screen. onCreate overwrites both from the
     * extras in picker mode and sets both to false otherwise.
     */
    private boolean fromMall = true;

    private boolean fromCommunity = true;

    /**
     * Picker settings read from the extras. A maxPhotos of 0 or less makes updateSelectionCount
     * show only the count; minPhotos and maxPhotos also set the story bar's limits.
     */
    private boolean multiSelect = true;
    private int maxPhotos = 0;
    private int minPhotos = 0;
    private boolean mediaPicker = false;
    /**
     * When set, onSelected refuses a new file once selectedFiles already holds maxPhotos entries
     * and shows a limit tip.
     */
    private boolean needCheckMax = false;
    private boolean fromPersonInfo = false;
    /**
     * When set, confirming a mall selection with fewer than maxPhotos files first asks the user
     * through showNotAllDialog.
     */
    private boolean needMallSelectDlg = true;
    private boolean fromChooseAvatar = false;

    /**
     * Target box used by loadPhotoItem when sizing the image picked as an avatar. Defaults to the
     * screen size unless the caller passed display_width and display_height.
     */
    private int displayWidth;
    private int displayHeight;

    private boolean fromEvent = false;

    private View listLayout;
    private TextView selectedOkButton;
    private TextView selectedPhotoPreview;

    //save the selected photos and video
    private LinkedHashSet<String> selectedFiles = new LinkedHashSet<>();
    /**
     * Current picker selection: selectedFiles holds paths in selection order and selectedFileIds
     * holds their file ids. isSelected matches a file by either path or id, so every add and
     * remove updates both sets together.
     */
    private LinkedHashSet<Long> selectedFileIds = new LinkedHashSet<>();
    /**
     * Date per selected file id. It is sent back as the filedate list by confirmSelection and
     * saved as strings in onSaveInstanceState. Story code puts 0 when a clip has no date.
     */
    public LongSparseArray<Long> mSelectedDate = new LongSparseArray<>();
    /**
     * Ids of files the caller reported as already chosen, handed to albumListView. Stays null when
     * the extras carried none.
     */
    private LinkedHashSet<Long> lastSelectedFiles = null;

    private Button guideButton;
    private Button guideMamiyinButton;
    /**
     * Bit mask for which items onClickThumbnail collects: bit 1 keeps photos (item type 0) and bit
     * 2 keeps videos (item type 1), so 7 keeps both and 2 keeps only videos. onBrowserTo sets it
     * from the opened grid's type, and backToAlbumList resets it to 7.
     */
    private int mediaTypeFilter = 7;

    /**
     * Created in registerNetworkReceiver and unregistered in onDestroy; keeps the title's offline
     * marker in step with connectivity.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * File id to activity time, rebuilt by onClickThumbnail for every baby-album item passed to
     * the large view. It is read when request 10 returns, to give newly selected files their
     * dates.
     */
    private LongSparseArray<Long> fileDates = new LongSparseArray<>();

    /**
     * Set from the media_delete extra of the large-view result. The next backToAlbumList refreshes
     * the statistics list and clears it.
     */
    private boolean mediaDeleted = false;
    /**
     * View shown while the avatar image downloads; faded in and out by setDownloadPromptVisible.
     */
    private View downloadPrompt; //for download prompt

    /**
     * Whether the item last opened in the large view was a video. In the sticker flow,
     * confirmSelection uses it to return RESULT_VIDEO instead of opening the sticker editor.
     */
    private boolean toLargeViewIsVideo = false;

    /**
     * File id to activity id, filled by onClickThumbnail only when storyType is 1, so first-time
     * text can be attached to clips rebuilt after request 10.
     */
    private LongSparseArray<Long> fileTimes = new LongSparseArray<>();
    /**
     * Result intent held while the single-photo editor runs. Request 43707 replaces its filename
     * list with the edited or original path, sets it as the result and clears it.
     */
    private Intent pendingIntent;

    /**
     * Sticker flow flag: changes the confirm button wording, skips the single-photo editor, and
     * lets confirmSelection open the sticker editor.
     */
    private boolean toStickerEditor = false;

    /**
     * Media type handed to the statistics list: from the media_type extra for pickers, 1 when
     * choosing an avatar, otherwise 7.
     */
    private int mediaType;
    //save the data pass to LargeViewActivity
    private ArrayList<String> gsonList = null;

    /**
     * Picks pregnancy wording and images for the list title and the timeline empty view.
     */
    private boolean isPregnancy = false;

    //BBStory
    public boolean mIJumpToBBStory = false;
    /**
     * Story picker opened from the story screen. Cancelling returns 2748, and submitting returns
     * the clips as this activity's result instead of starting a new story screen.
     */
    private boolean backToBBStory;
    /**
     * When 1, selected clips get first-time text through dealFirstTimeText.
     */
    private int storyType;
    /**
     * Clips already chosen by the caller, or restored from the saved state. They seed the
     * selection in onCreate and the story bar in initBBStoryPickerBar.
     */
    private List<FileClip> fileClips ;
    /**
     * Template id passed through unchanged to the story screen by submitBBStory.
     */
    private long currentTemplateId;
    private View bbStoryHelpView;
    private View bbStoryEmptyDes;
    /**
     * Id of the event topic used for the last story launch, saved across recreation. submitBBStory
     * reloads the topic from it when the static EventPostGameCreateActivity.mBBStoryTopic is null;
     * -1 means none.
     */
    private long tempTopicId = -1;

    /**
     * Set by a back key-down seen here. onKeyUp acts only when it is set, so a back key-up without
     * a matching down in this activity goes to the default handling.
     */
    private boolean backKeyDown = false;
    /**
     * Extras are read first and saved state second, so a recreated activity keeps its saved values
     * for the fields both carry. Both list views are then configured and the one named by
     * currentView is started. Finally the story bar is shown or the baby selector opened when
     * needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before anything else can change the static value; see fromType.
        fromType = AddPhotoHelper.mFrom;
        addPhotoHelper = new AddPhotoHelper();
        // The helper reports gallery and camera results back through the OnHelperResultListener
        // and OnMediaSelectedListener methods of this class.
        addPhotoHelper.initHelper(this, false, this);
        addPhotoHelper.setMediaSelectedListener(this);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0L);
        onlyOneBid = intent.getBooleanExtra("only_one_bid", false);
        mediaPicker = intent.getBooleanExtra("media_picker", false);
        fromIm = intent.getBooleanExtra("from_im", false);
        fromLitClass = intent.getBooleanExtra("from_lit_class", false);
        litClassId = intent.getLongExtra("lit_class_id", 0);
        fromTimeline = intent.getBooleanExtra("from_timeline", false);
        fromChooseAvatar = intent.getBooleanExtra("from_choose_avatar", false);
        fromPersonInfo = intent.getBooleanExtra("from_person_info", false);
        fromEvent = intent.getBooleanExtra("from_event", false);
        toStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        displayWidth = intent.getIntExtra("display_width", ScreenUtils.getScreenWidth(this));
        displayHeight = intent.getIntExtra("display_height", ScreenUtils.getScreenHeight(this));

        if (Utils.isPregnancy(babyId)) {
            isPregnancy = true;
        } else {
            isPregnancy = false;
        }
        registerNetworkReceiver();
        // Uses the shorter screen side as the width whatever the orientation, so the thumbnail
        // size and preload count come out the same in landscape.
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        int tmp;
        if (width > height) {
            tmp = width;
            width = height;
            height = tmp;
        }
        // A non-positive resource value falls back to 4 columns, which also keeps the division
        // below from dividing by zero.
        int column = getResources().getInteger(R.integer.album_thumbnial_column);
        if (column <= 0) {
            column = 4;
        }
        // Example for a 1080 by 1920 screen with 4 columns: 1080 / 4 = 270, capped to 240;
        // minLoadNum = (1920 / 240) * 4 = 8 * 4 = 32 thumbnails, the number the grid is told to
        // load at least.
        int thumWidth = width / column;
        final int MAX_THUMB_W = 240;
        if (thumWidth > MAX_THUMB_W) thumWidth = MAX_THUMB_W;
        int minLoadNum = (height / thumWidth) * column;
        setContentView(R.layout.album);
        downloadPrompt = findViewById(R.id.download_prompt);
        MonitorTextView promptView = (MonitorTextView) findViewById(R.id.tv_favorite_state);
        promptView.setBTText(getResources().getString(R.string.downloading));
        listLayout = findViewById(R.id.list_layout);
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        bbStoryEmptyDes = emptyView.findViewById(R.id.tv_album_empty_bbstory_des);
        bbStoryHelpView = emptyView.findViewById(R.id.tv_album_empty_bbstory_help);
        // Help link shown in the empty view for story pickers; updateEmptyView decides its
        // visibility.
        bbStoryHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBBStoryUploadHelp();
            }
        });
        // Picker-only extras. minPhotos defaults to 1 here although the field starts at 0;
        // non-picker launches keep 0.
        if (mediaPicker) {
            mediaType = intent.getIntExtra("media_type", 7);
            multiSelect = intent.getBooleanExtra("multi_sel", true);
            maxPhotos = intent.getIntExtra("max_photos", 0);

            minPhotos = intent.getIntExtra("min_photos", 1);
            fromMall = intent.getBooleanExtra("is_from_mall", false);
            fromCommunity = intent.getBooleanExtra("from_community", false);
            mIJumpToBBStory = intent.getBooleanExtra("is_bbstory", false);
            needCheckMax = intent.getBooleanExtra("need_check_max", false);
            needMallSelectDlg = intent.getBooleanExtra("need_mall_select_dlg", false);
            // Story picker: both theme lists are flagged for refresh, and the caller's clips seed
            // the current selection and lastSelectedFiles.
            if(mIJumpToBBStory){
                backToBBStory = intent.getBooleanExtra("back_to_bbstory", false);
                storyType = intent.getIntExtra("story_type", 0);
                BBStoryThemeBarFragment.needRefreshThemeList = true;
                BBStoryMainActivity.needRefreshThemeList = true;

                fileClips = (List<FileClip>)intent.getSerializableExtra("extra_file_clips");
                currentTemplateId = intent.getLongExtra("current_template_id", 0l);
                if (fileClips != null && !fileClips.isEmpty()) {
                    if (mSelectedDate == null) {
                        mSelectedDate = new LongSparseArray<>();
                    }
                    if (selectedFiles == null) {
                        selectedFiles = new LinkedHashSet<>();
                        selectedFileIds = new LinkedHashSet<>();
                    }
                    for (int i = 0; i < fileClips.size(); i++) {
                        String path = fileClips.get(i).getFile();
                        long id = FileDataUtils.getFileId(path);
                        // selectedFileIds.add returns false for an id already present, so a file
                        // appearing twice in the clips is stored once. Its date is still
                        // overwritten by the later clip in the lines below.
                        if (selectedFileIds.add(id)) {
                            selectedFiles.add(path);
                        }
                        Date date = fileClips.get(i).getFileDate();
                        if (date != null) {
                            // A clip without a date is recorded with 0 rather than left out, so
                            // every id in the selection has an entry.
                            mSelectedDate.put(id, date.getTime());
                        } else {
                            mSelectedDate.put(id, 0L);
                        }
                    }
                    if (lastSelectedFiles == null) {
                        lastSelectedFiles = new LinkedHashSet<>();
                    }
                    // Only non-negative ids become preselected files for the grid, while the
                    // selection sets above keep whatever id getFileId returned.
                    for (int i = 0; i < fileClips.size(); i++) {
                        long id = FileDataUtils.getFileId(fileClips.get(i).getFile());
                        if (id > -1) {
                            lastSelectedFiles.add(id);
                        }
                    }
                }
            } else if (fromMall) {
                // Mall picker reopens where the user left off: grid year, month and type, both
                // list positions, the active view and the files already chosen.
                lastSelectYear = intent.getIntExtra("last_select_year", 0);
                lastSelectMonth = intent.getIntExtra("last_select_month", 0);
                lastSelectType = intent.getIntExtra("last_select_type", 7);
                lastSelectStatusPos = intent.getIntExtra("last_select_status_pos", 0);
                lastSelectAlbumPos = intent.getIntExtra("last_select_album_pos", 0);
                currentView = intent.getIntExtra("last_select_view", 1);
                // This local list shadows the selectedFiles field. Its ids go only to
                // lastSelectedFiles and do not enter the current selection.
                ArrayList<String> selectedFiles = intent.getStringArrayListExtra("last_select_file");
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    if(lastSelectedFiles == null){
                        lastSelectedFiles = new LinkedHashSet<>();
                    }
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        long id = FileDataUtils.getFileId(selectedFiles.get(i));
                        lastSelectedFiles.add(id);
                    }
                }
            }
        } else {
            // Non-picker screens never act as mall or community pickers; avatar choice asks the
            // statistics list for media type 1, everything else for 7.
            fromMall = false;
            fromCommunity = false;
            if (fromChooseAvatar) {
                mediaType = 1;
            } else {
                mediaType = 7;
            }
        }
        // guideMamiyinButton appears only for mall pickers. guideButton starts hidden, and
        // showEmptyView later shows it for timeline owners whose right is 0 or 1.
        guideButton = (Button) emptyView.findViewById(R.id.tv_guide);
        guideMamiyinButton = (Button) emptyView.findViewById(R.id.tv_guide_mamiyin);
        guideMamiyinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMallPicker()) {
                    toMamiYinGuide();
                }
            }
        });
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mall pickers open the guide page and lit class albums show the photo/video
                // import dialog. Other albums import from the gallery (up to 99 items) and record
                // the owner in LocalGalleryRecord with type 2 for a class, 1 for a baby and 3
                // during pregnancy.
                if (isMallPicker()) {
                    toMamiYinGuide();
                } else if (fromLitClass) {
                    showImportPhotoVideoDialog(true);
                } else {
                    if (addPhotoHelper != null) {
                        addPhotoHelper.importMediaFromGallery(99, babyId, true,
                                true, !fromLitClass);
                        trackAddRecord("Photo_Video");
                        LocalGalleryRecord.enter = true;
                        LocalGalleryRecord.id = fromLitClass ? litClassId : babyId;
                        if (fromLitClass) {
                            LocalGalleryRecord.type = 2;
                        } else if(!Utils.isPregnancy(babyId)){
                            LocalGalleryRecord.type = 1;
                        }
                        else{
                            LocalGalleryRecord.type = 3;
                        }
                    }
                }
            }
        });

        if (isMallPicker()) {
            BTViewUtils.setViewVisible(guideMamiyinButton);
        } else {
            BTViewUtils.setViewGone(guideMamiyinButton);
        }
        BTViewUtils.setViewGone(guideButton);

        // Restores the browsing state in every case, but the selection only in picker mode. Dates
        // come back as a string list that BaseLargeViewActivity.initSelectingDate pairs with the
        // restored ids.
        if (savedInstanceState != null) {
            lastSelectMonth = savedInstanceState.getInt("month", 0);
            lastSelectYear = savedInstanceState.getInt("year", 0);
            lastSelectType = savedInstanceState.getInt("type", 7);
            toLargeViewIsVideo = savedInstanceState.getBoolean("toLargeViewIsVideo", false);
            currentView = savedInstanceState.getInt("current_view", VIEW_LIST);
            if (mediaPicker) {
                babyId = savedInstanceState.getLong("bid", babyId);
                selectedFiles = (LinkedHashSet<String>) savedInstanceState.getSerializable("selected_files");
                selectedFileIds = (LinkedHashSet<Long>) savedInstanceState.getSerializable("selected_files_ids");
                fileClips = (List<FileClip>) savedInstanceState.getSerializable("selected_fileclips");
                ArrayList<String> dates_list = savedInstanceState.getStringArrayList("selected_dates");
                // A bundle holding no selection set yields fresh empty sets, so later code can
                // call size() and contains() without null checks.
                if (selectedFiles == null) {
                    selectedFiles = new LinkedHashSet<>();
                    selectedFileIds = new LinkedHashSet<>();
                }
                mSelectedDate = BaseLargeViewActivity.initSelectingDate(selectedFileIds, dates_list);
            }
            tempTopicId = savedInstanceState.getLong("tempTopicId");
        } else if (!fromMall) {
            lastSelectMonth = 0;
            lastSelectYear = 0;
            lastSelectType = 7;
        }

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Double-tapping the title scrolls whichever view is active back to its top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                if(currentView == VIEW_ALBUM){
                    if (albumListView != null) {
                        albumListView.toTop();
                    }
                }else{
                    if(albumStatisListView != null ){
                        albumStatisListView.toTop();
                    }
                }

            }
        });
        moreImage = null;
        if (mediaPicker) {
            // Pickers replace the back tool with a cancel tool.
            titleBar.setRightTool(5);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    // With nothing selected, a story event topic with action 11, a tid and sample
                    // info returns 2748; otherwise the picker exits without a selection. With a
                    // selection, story pickers finish, setting 2748 for backToBBStory or an
                    // action-11 topic. Mall pickers confirm first, and others just finish.
                    if (selectedFiles == null || selectedFiles.isEmpty()) {
                        EventTopic topic = EventPostGameCreateActivity.mBBStoryTopic;
                        if (topic != null && topic.getTid() != null && topic.getAction() != null && topic.getAction() == 11 && topic.getBbStoryTemplateSampleInfo() != null) {
                            setResult(2748);
                            finish();
                            return;
                        }
                        exitWithoutSelection();
                    } else {
                        if (mIJumpToBBStory) {
                            if (backToBBStory) {
                                setResult(2748);
                            } else {
                                EventTopic topic = EventPostGameCreateActivity.mBBStoryTopic;
                                if (topic != null && topic.getAction() != null && topic.getAction() == 11) {
                                    setResult(2748);
                                }
                            }
                            finish();
                        } else {
                            if (fromMall) {
                                confirmCancel();
                            } else {
                                finish();
                            }
                        }
                    }
                }
            });
        } else {
            // Non-picker albums get a back tool and, unless choosing an avatar, an import tool
            // whose dialog depends on the owner.
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    handleBack();
                }
            });

            if (!fromChooseAvatar) {
                moreImage = (ImageView) titleBar.setRightTool(9);
                if (fromLitClass) {
                    titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                        @Override
                        public void onMore(View v) {
                            Flurry.logEvent("Baby Album Import");
                            if (fromLitClass) {
                                showImportPhotoVideoDialog(false);
                            } else {
                                showImportMediaDialog(false);
                            }
                        }
                    });
                } else {
                    // The baby's right is read once, when the screen is created. Owners with right
                    // 0 or 1 get the full import dialog; any other right gets a one-entry dialog
                    // that can only open the printing list.
                    final int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
                    titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                        @Override
                        public void onMore(View v) {
                            if (right == 1 || right == 0) {
                                Flurry.logEvent("Baby Album Import");
                                if (fromLitClass) {
                                    showImportPhotoVideoDialog(false);
                                } else {
                                    showImportMediaDialog(false);
                                }
                            } else {
                                BTDialog.showListDialog(AlbumActivity.this, R.string.str_prompt, getResources().getStringArray(R.array.import_media_4), true, new BTDialog.OnDlgListItemClickListener() {
                                    @Override
                                    public void onListItemClick(int which) {
                                        HashMap<String, String> params = new HashMap<>();
                                        switch (which) {
                                            case 0:
                                                Intent it = new Intent(AlbumActivity.this, MallRecommListActivity.class);
                                                startActivity(it);
                                                AliAnalytics.logTimeLineV3(getPageName(), "Printing", null, null);
                                                break;
                                            default:
                                                break;
                                        }
                                        // No Type is put in params on this dialog, so the event is
                                        // logged without one.
                                        Flurry.logEvent("Baby Album Import Result", params);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }


        //BBStory
        bbStoryStub = (ViewStub) findViewById(R.id.vs_album_bbstory_picker_bar);
        // Hidden at start; the statistics list receives it to show while loading, and showProgress
        // toggles it for both views.
        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);

        albumListView = (AlbumListView) findViewById(R.id.gallery);
        // Outside picker mode the grid also shows local media and has no selection; inside picker
        // mode it is selectable and skips local media.
        albumListView.setShowLocalMedia(!mediaPicker);
        albumListView.setSelectable(mediaPicker);
        albumListView.setLastSelectPos(lastSelectAlbumPos);
        albumListView.setIsFromMall(fromMall);
        albumListView.setIsFromClass(fromLitClass);
        albumListView.setIsFromCommunity(fromCommunity);
        albumListView.setIsJumpBBStory(mIJumpToBBStory);
        albumListView.setLastSelectedFiles(lastSelectedFiles);
        albumListView.setThumbnailSize(thumWidth, thumWidth);
        albumListView.setMinLoadMediaNum(minLoadNum);
        albumListView.setBabyId(babyId);
        albumListView.setClassId(litClassId);
        albumListView.setOnAlbumUpdateListener(this);
        albumListView.setOnShowEmptyViewListener(this);
        albumListView.setOnShowProgressListener(this);
        albumListView.setOnClickThumbnailListener(this);
        albumListView.setOnSelectedListener(this);
        albumListView.initHelper();
        albumListView.setActivity(this);
        albumStatisListView = (AlbumStatisListView) findViewById(R.id.album_list);
        albumStatisListView.setIsJumpBBStory(mIJumpToBBStory);
        albumStatisListView.setBackToBBStory(backToBBStory);
        albumStatisListView.setIsFromMall(fromMall);
        albumStatisListView.setmIsFromCommunity(fromCommunity);
        albumStatisListView.setIsFromClass(fromLitClass);
        albumStatisListView.setIsFromChooseAvatar(fromChooseAvatar);
        albumStatisListView.setProgress(progressView);
        albumStatisListView.setLastSelectPos(lastSelectStatusPos);
        albumStatisListView.setMediaType(mediaType);
        // Avatar choice never shows the last-upload entry; other screens show it only when not
        // picking.
        if (fromChooseAvatar) {
            albumStatisListView.showLastUpload(false);
        } else {
            albumStatisListView.showLastUpload(!mediaPicker);
        }
        albumStatisListView.setBabyId(babyId);
        albumStatisListView.setClassId(litClassId);
        albumStatisListView.setOnShowEmptyViewListener(this);
        albumStatisListView.setOnShowProgressListener(this);
        albumStatisListView.setOnBrowserToListener(this);
        albumStatisListView.initHelper();
        albumStatisListView.setActivity(this);

        // Resets the empty view before either list starts loading.
        updateEmptyView(false, false);

        // Only the active view is started. The grid opens on the last year, month and type, with a
        // source tag of class or baby. The statistics list starts from the top with -1 for both
        // counts.
        if (currentView == VIEW_ALBUM) {
            albumStatisListView.setVisibility(View.GONE);
            albumListView.setVisibility(View.VISIBLE);
            if (isMallPicker()) {
                albumListView.setNeedHeadView(true);
            } else {
                albumListView.setNeedHeadView(false);
            }
            albumListView.onStart(lastSelectYear, lastSelectMonth, lastSelectType, 0,
                    fromLitClass ? "class" : "baby");
        } else {
            albumStatisListView.setVisibility(View.VISIBLE);
            albumListView.setVisibility(View.GONE);
            if (isMallPicker()) {
                albumStatisListView.setNeedHeadView(true);
            } else {
                albumStatisListView.setNeedHeadView(false);
            }
            albumStatisListView.onStart(0, 0, -1, -1);
        }

        // After recreation the head view is set on both views, not only on the one started above,
        // so switching views keeps the mall header consistent.
        if (savedInstanceState != null) {
            if (isMallPicker()) {
                albumListView.setNeedHeadView(true);
            } else {
                albumListView.setNeedHeadView(false);
            }
            if (isMallPicker()) {
                albumStatisListView.setNeedHeadView(true);
            } else {
                albumStatisListView.setNeedHeadView(false);
            }
        }

        pickerBar = findViewById(R.id.picker_bar);
        selectedOkButton = (TextView) pickerBar.findViewById(R.id.selected_photo_ok);
        selectedOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        selectedPhotoPreview = (TextView) pickerBar.findViewById(R.id.selected_photo_preview);
        selectedPhotoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedPreview();
            }
        });
        // The picker bar is shown for multi-select pickers only, and its button texts are set
        // right away from the restored or preloaded selection.
        if (mediaPicker && multiSelect) {
            pickerBar.setVisibility(View.VISIBLE);
            updateSelectionCount();
        } else {
            pickerBar.setVisibility(View.GONE);
        }
        // The title is built with the flags set above, so picker, pregnancy and story wording are
        // already known here.
        updateTitle(lastSelectYear, lastSelectMonth, lastSelectType, false);
        updateLeftTool();
        // A mall or community picker launched without a baby asks for one first; the answer
        // arrives on request 70.
        if ((fromMall || fromCommunity) && babyId <= 0) {
            openBabySelector();
        }

        // Story pickers get their bar and the statistics list's per-month selected counts from the
        // selection preloaded above.
        if (mIJumpToBBStory) {
            initBBStoryPickerBar();
            if(albumStatisListView != null){
                albumStatisListView.updateSelectPhotoNum(selectedFiles, mSelectedDate);
            }
        }
    }

    /**
     * Inflates and configures the story bar. It decides from the owner's photo count whether the
     * bar starts visible, wires the slide animations that show and hide it as the chosen count
     * passes between zero and one, hides the ordinary picker bar and loads any clips already
     * chosen. Called from onCreate and, when still missing, from onSelected.
     */
    public void initBBStoryPickerBar() {
        final int barHeight = getResources().getDimensionPixelOffset(R.dimen.album_bbstory_picker_bar_height_no_shadow);
        // A ViewStub can be inflated only once, so the stub is dropped as soon as the bar exists
        // and later calls reuse bbStoryBar.
        if (bbStoryBar == null && bbStoryStub != null) {
            bbStoryBar = (BBStoryAlbumBar) bbStoryStub.inflate();
            bbStoryStub = null;
        }

        // Fewer than 3 photos marks the bar as not enough, and a negative count is treated as
        // enough. Example: 2 photos gives enough false and, being above 0, reserves bottom padding
        // for the bar; 5 photos with nothing selected hides the bar until the first pick.
        int storyNum = BTEngine.singleton().getActivityMgr().getPhotoNum(babyId);
        boolean enough = true;
        if (storyNum >= 0 && storyNum < 3) {
            enough = false;
        }
        bbStoryBar.setIsEnough(enough);
        bbStoryBar.setFromBBStoryMain(backToBBStory);
        bbStoryBar.setHelpViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBBStoryUploadHelp();
            }
        });

        // Bottom padding of one bar height keeps the last list row from sitting under the bar;
        // setLayoutParams with the same params triggers a new layout pass.
        if (!enough && storyNum > 0) {
            listLayout.setPadding(listLayout.getPaddingLeft(),
                    listLayout.getPaddingTop(),
                    listLayout.getPaddingRight(),
                    barHeight);
            listLayout.setLayoutParams(listLayout.getLayoutParams());
        } else if (enough && selectedFiles.isEmpty()) {
            BTViewUtils.setViewGone(bbStoryBar);
        }

        bbStoryBar.setOnChosenCountChange(new BBStoryAlbumBar.OnChosenCountChange() {
            // Shared by both callbacks, so a slide still running is cancelled before the opposite
            // one starts and the two never fight over the bar.
            TranslateAnimation slideAnim;

            @Override
            public void onCountToZero() {
                if (slideAnim != null && !slideAnim.hasEnded()) {
                    slideAnim.cancel();
                }
                // The padding is removed at once while the bar slides down by its own height over
                // 150 ms. Fill-after holds it off screen until onAnimationEnd clears the animation
                // and hides the bar.
                listLayout.setPadding(listLayout.getPaddingLeft(), listLayout.getPaddingTop(),
                        listLayout.getPaddingRight(), 0);
                listLayout.requestLayout();
                slideAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
                );
                slideAnim.setDuration(150L);
                slideAnim.setFillEnabled(true);
                slideAnim.setFillAfter(true);
                slideAnim.setInterpolator(new LinearInterpolator());
                slideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bbStoryBar.clearAnimation();
                        BTViewUtils.setViewGone(bbStoryBar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });


                // Started from a posted message, after the padding change and layout request above
                // have been issued.
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bbStoryBar.startAnimation(slideAnim);
                    }
                });
            }

            @Override
            public void onCountToOne() {
                if (slideAnim != null && !slideAnim.hasEnded()) {
                    slideAnim.cancel();
                }

                // The bar is made visible and slides up from one bar height below. The padding is
                // added only when the slide ends, so the list does not shift before the bar covers
                // that space.
                BTViewUtils.setViewVisible(bbStoryBar);
                slideAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                );
                slideAnim.setDuration(150L);
                slideAnim.setInterpolator(new LinearInterpolator());
                slideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bbStoryBar.clearAnimation();
                        listLayout.setPadding(listLayout.getPaddingLeft(), listLayout.getPaddingTop(),
                                listLayout.getPaddingRight(), barHeight);
                        listLayout.requestLayout();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                bbStoryBar.startAnimation(slideAnim);
            }

        });
        // the story bar replaces the picker bar
        if (pickerBar != null) {
            // The story bar takes over confirming, so the ordinary picker bar is hidden.
            BTViewUtils.setViewGone(pickerBar);
        }

        // Clears the bar without a notify, then loads the caller's or restored clips; the true
        // flag is passed only here, while request 10 passes false.
        bbStoryBar.clearPhotoFileData(false);
        if (fileClips != null && !fileClips.isEmpty()) {
            bbStoryBar.setPhotoFileDataList(fileClips, true);
        }
        bbStoryBar.setMinAndMaxPhotoCount(minPhotos, maxPhotos);
        bbStoryBar.setOnItemClickListener(new BBStoryAlbumBar.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Tapping a clip removes it from the bar and deselects the same file here, then
                // refreshes the grid's check marks and the statistics list's selected counts. An
                // empty path returned by the bar changes nothing.
                String path = bbStoryBar.removePhotoByIndex(index);
                long id = FileDataUtils.getFileId(path);
                if (!TextUtils.isEmpty(path) && selectedFiles != null) {
                    removeSelectedFile(path, id);
                    mSelectedDate.remove(id);
                    if (albumListView != null) {
                        albumListView.notifyDataSetChanged();
                    }
                    if(albumStatisListView != null){
                        albumStatisListView.updateSelectPhotoNum(selectedFiles, mSelectedDate);
                    }
                }
            }
        });

        bbStoryBar.setOnMakeBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBBStory();
            }
        });
    }

    /**
     * Hands the chosen clips on. For backToBBStory they become this activity's result; otherwise a
     * new story screen starts on request 220, and onActivityResult passes its result on. Without a
     * story bar there is nothing to submit, so the picker exits.
     */
    private void submitBBStory(){
        if (bbStoryBar != null) {
            if (backToBBStory) {
                setResult(RESULT_OK, BBStoryMainActivity.buildIntent(this, bbStoryBar.getAllFileClips(), babyId, currentTemplateId,
                        bbStoryBar.isFirstFrameChanged(), storyType));
                finish();
            } else {
                EventTopic topic = EventPostGameCreateActivity.mBBStoryTopic;
                // The static topic may be null after recreation; tempTopicId, restored from the
                // saved state, lets it be reloaded from the event manager and stored back.
                if(topic == null && tempTopicId > 0){
                    topic = BTEngine.singleton().getEventMgr().getEventTopic(tempTopicId);
                    EventPostGameCreateActivity.mBBStoryTopic = topic;
                }
                // A topic is used only when its action is 11 and it carries a tid and sample info.
                // defTemplateId is 2 for displayType 0 or null and 1 otherwise. A topic failing
                // these checks starts nothing and leaves the screen as it is.
                if (topic != null) {
                    if(topic.getTid() != null
                            && topic.getAction() != null
                            && topic.getAction() == 11
                            && topic.getBbStoryTemplateSampleInfo() != null){
                        tempTopicId = topic.getTid();
                        BBStoryTemplateSampleInfo bbStoryTemplateSampleInfo = topic.getBbStoryTemplateSampleInfo();
                        int displayType = 0;
                        if(bbStoryTemplateSampleInfo.getDisplayType() != null){
                            displayType = bbStoryTemplateSampleInfo.getDisplayType();
                        }
                        int defTemplateId;
                        if(displayType == 0){
                            defTemplateId = 2;
                        }else{
                            defTemplateId = 1;
                        }
                        startActivityForResult(BBStoryMainActivity.buildIntent(this, bbStoryBar.getAllFileClips(), babyId, currentTemplateId,
                                bbStoryBar.isFirstFrameChanged(), storyType, defTemplateId, topic.getTid()), 220);
                    }
                } else {
                    // Without a topic the remembered id is reset, so a later recreation does not
                    // reload a stale topic.
                    tempTopicId = -1;
                    startActivityForResult(BBStoryMainActivity.buildIntent(this, bbStoryBar.getAllFileClips(), babyId, currentTemplateId,
                            bbStoryBar.isFirstFrameChanged(), storyType), 220);
                }
            }
        } else {
            exitWithoutSelection();
        }
    }
    /**
     * The back key-down is consumed so that the action happens once, on key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In the statistics list a picker with a selection behaves this way: story pickers returning
     * to the story screen finish with 2748, action-11 topics ask to confirm, and others use
     * handleBack. A picker with no selection exits without one, and a plain album uses handleBack.
     * In the grid, back returns to the statistics list. Every handled back returns true.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            if (currentView == VIEW_LIST) {
                if (mediaPicker) {
                    if (selectedFiles != null && !selectedFiles.isEmpty()) {
                        if (mIJumpToBBStory) {
                            if (backToBBStory) {
                                setResult(2748);
                                finish();
                            } else {
                                EventTopic topic = EventPostGameCreateActivity.mBBStoryTopic;
                                if (topic != null && topic.getAction() != null && topic.getAction() == 11) {
                                    showCancelPrompt(false, R.string.str_mall_customize_photo_cancel_prompt_2);
                                } else {
                                    handleBack();
                                    return true;
                                }
                            }
                        } else {
                            handleBack();
                            return true;
                        }
                    } else {
                        exitWithoutSelection();
                    }
                } else {
                    handleBack();
                }
            } else {
                backToAlbumList();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Cancels the picker. For non-story pickers the mall browsing position is stored first, and
     * saveMallLastSelect itself ignores non-mall pickers. The result is RESULT_CANCELED.
     */
    private void exitWithoutSelection() {
        if (!mIJumpToBBStory) {
            saveMallLastSelect(babyId, currentView, albumListView.getYear(), albumListView.getMonth(), albumListView.getType(),
                    albumStatisListView.getListFirstVisibleItem(), albumListView.getListFirstVisibleItem());
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void confirmCancel() {
        showCancelPrompt(false, 0);
    }

    /**
     * A messageId of 0 or less uses the default prompt with the selection count filled in.
     * Confirming returns 2748 when returnToIndex is set and otherwise leaves through
     * exitWithoutSelection; cancelling keeps the screen open.
     */
    private void showCancelPrompt(final boolean returnToIndex, int messageId) {
        String message = messageId > 0 ? getResources().getString(messageId)
                : getResources().getString(R.string.str_mall_customize_photo_cancel_prompt, selectedFiles.size());
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (returnToIndex) {
                            setResult(2748);
                            finish();
                        } else {
                            exitWithoutSelection();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    public int getCurrentView() {
        return currentView;
    }

    /**
     * True only for a picker launched from the mall; drives the guide button, the head views and
     * the guide click handlers.
     */
    private boolean isMallPicker() {
        return mediaPicker && fromMall;
    }

    public boolean isPicker(){
        return mediaPicker;
    }

    /**
     * Opens a static help page in the Help activity with action 1015; toMamiYinGuide below does
     * the same with another page.
     */
    public void toBBStoryUploadHelp(){
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", "https://www.album.example/common/staticPage/uploadPicBbs");
        intent.putExtra("webview_action", 1015);
        startActivity(intent);
    }

    public void toMamiYinGuide(){
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", "https://www.album.example/common/staticPage/uploadPicInfo");
        intent.putExtra("webview_action", 1015);
        startActivity(intent);
    }

    /**
     * Choices by index: 0 imports photos and videos from the gallery (up to 99), 1 opens the
     * camera for photo or video, 2 opens the printing list for baby albums when useLogo is false.
     * The logged params get a Type only for choice 0.
     */
    private void showImportMediaDialog(final boolean useLogo) {
        String[] types;
        types = getResources().getStringArray(R.array.import_media_6);
        BTDialog.showListDialog(this, R.string.str_prompt, types, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                HashMap<String, String> params = new HashMap<>();
                switch (which) {
                    case 0:
                        if (addPhotoHelper != null) {
                            addPhotoHelper.importMediaFromGallery(99, babyId, true,
                                    true, !fromLitClass);
                            trackAddRecord("Photo_Video");
                            LocalGalleryRecord.enter = true;
                            LocalGalleryRecord.id = fromLitClass ? litClassId : babyId;
                            if (fromLitClass) {
                                LocalGalleryRecord.type = 2;
                            } else if (!Utils.isPregnancy(babyId)) {
                                LocalGalleryRecord.type = 1;
                            } else {
                                LocalGalleryRecord.type = 3;
                            }
                        }
                        params.put("Type", "Video");
                        break;
                    case 1:
                        if (addPhotoHelper != null) {
                            addPhotoHelper.takePhotoAndVideo(20, true, true, true);
                            trackAddRecord("Shoot");
                        }
                        break;
                    case 2:
                        if (!fromLitClass && !useLogo) {
                            Intent it = new Intent(AlbumActivity.this, MallRecommListActivity.class);
                            startActivity(it);
                            AliAnalytics.logTimeLineV3(getPageName(), "Printing", null, null);
                        }
                        break;
                    default:
                        break;
                }
                Flurry.logEvent("Baby Album Import Result", params);
            }
        });
    }

    /**
     * Class albums and logo calls use one string array, and other calls use another. Choice 0
     * imports photos and 1 imports videos, each recording the owner in LocalGalleryRecord with
     * type 2 for a class, 1 for a baby and 3 during pregnancy. Choice 2 opens printing only for
     * baby albums without useLogo.
     */
    private void showImportPhotoVideoDialog(final boolean useLogo) {
        String[] types;
        if (fromLitClass || useLogo) {
            types = getResources().getStringArray(R.array.import_media_5);
        } else {
            types = getResources().getStringArray(R.array.import_media_3);
        }
        BTDialog.showListDialog(this, R.string.str_prompt, types, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                HashMap<String, String> params = new HashMap<>();
                switch (which) {
                    case 0:
                        if (addPhotoHelper != null) {
                            addPhotoHelper.importPhotoFromGallery(99, babyId, true,
                                    true, !fromLitClass, false);
                            LocalGalleryRecord.enter = true;
                            LocalGalleryRecord.id = fromLitClass ? litClassId : babyId;
                            if (fromLitClass) {
                                LocalGalleryRecord.type = 2;
                            } else if (!Utils.isPregnancy(babyId)) {
                                LocalGalleryRecord.type = 1;
                            } else {
                                LocalGalleryRecord.type = 3;
                            }
                        }
                        params.put("Type", "Photo");
                        break;
                    case 1:
                        if (addPhotoHelper != null) {
                            addPhotoHelper.selectVideoFromGallery(babyId, true, true, true, false);
                            LocalGalleryRecord.enter = true;
                            LocalGalleryRecord.id = fromLitClass ? litClassId : babyId;
                            if (fromLitClass) {
                                LocalGalleryRecord.type = 2;
                            } else if (!Utils.isPregnancy(babyId)) {
                                LocalGalleryRecord.type = 1;
                            } else {
                                LocalGalleryRecord.type = 3;
                            }
                        }
                        params.put("Type", "Video");
                        break;
                    case 2:
                        if (!fromLitClass && !useLogo) {
                            Intent it = new Intent(AlbumActivity.this, MallRecommListActivity.class);
                            startActivity(it);
                            AliAnalytics.logTimeLineV3(getPageName(), "Printing", null, null);
                        }
                        break;
                    default:
                        break;
                }
                Flurry.logEvent("Baby Album Import Result", params);
            }
        });
    }

    /**
     * Static helper for callers: returns false only for request 207 coming back with
     * RESULT_LOCAL_FILE_OK, and true for every other pair.
     */
    public static boolean shoudInterceptResult(int requestCode, int resultCode) {
        if(requestCode == 207 && resultCode == RESULT_LOCAL_FILE_OK){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Releases the helper, the network receiver and both list views, and empties the cached lists
     * and maps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        unregisterNetworkReceiver();
        if (albumListView != null) {
            albumListView.onDestroy();
        }
        if (albumStatisListView != null) {
            albumStatisListView.onDestroy();
        }
        if (gsonList != null) {
            gsonList.clear();
            gsonList = null;
        }
        if(fileDates != null){
            fileDates.clear();
            fileDates = null;
        }
        if(fileTimes != null){
            fileTimes.clear();
            fileTimes = null;
        }
    }

    /**
     * Puts the shared mFrom back to this screen's value and resumes only the visible list view;
     * onPause below pauses the same one.
     */
    @Override
    public void onResume() {
        super.onResume();
        AddPhotoHelper.mFrom = fromType;
        if (currentView == VIEW_LIST) {
            if (albumStatisListView != null) {
                albumStatisListView.onResume();
            }
        } else {
            if (albumListView != null) {
                albumListView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentView == VIEW_LIST) {
            if (albumStatisListView != null) {
                albumStatisListView.onPause();
            }
        } else {
            if (albumListView != null) {
                albumListView.onPause();
            }
        }
    }

    /**
     * Saves the browsing state, the selection with its dates and the topic id; file clips are
     * saved only when the story bar exists. onCreate reads most keys back, while tempTopicId and
     * updated are also read in onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("tempTopicId", tempTopicId);
        outState.putBoolean("updated", dataUpdated);
        outState.putInt("current_view", currentView);
        outState.putLong("bid", babyId);
        outState.putInt("month", lastSelectMonth);
        outState.putInt("year", lastSelectYear);
        outState.putInt("type", lastSelectType);
        outState.putSerializable("selected_files", selectedFiles);
        outState.putSerializable("selected_files_ids", selectedFileIds);

        // Dates are stored as a string list in the order of selectedFileIds, which is how
        // initSelectingDate pairs them up again on restore.
        outState.putStringArrayList("selected_dates", BaseLargeViewActivity.covert2LinkedList(selectedFileIds, mSelectedDate));

        outState.putBoolean("toLargeViewIsVideo", toLargeViewIsVideo);
        if(bbStoryBar != null && bbStoryBar.getAllFileClips() != null){
            outState.putSerializable("selected_fileclips", (Serializable)bbStoryBar.getAllFileClips());
        }
        if (addPhotoHelper != null) {
            addPhotoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tempTopicId = savedInstanceState.getLong("tempTopicId");
        if (addPhotoHelper != null) {
            addPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
        dataUpdated = savedInstanceState.getBoolean("updated", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 43707 and 65535, and the 136 outcomes that open another screen, return early.
        // Every other result, including other 136 outcomes, also reaches addPhotoHelper.onResult
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        // returned from the single photo edit page
        if (requestCode == 43707) {
            // Only acts when handleSinglePicEdit left a pendingIntent. Result 204 sends the
            // original path with RESULT_OK; RESULT_OK sends the edited file's saved path with
            // RESULT_LOCAL_FILE_OK.
            if (resultCode == RESULT_OK || resultCode == 204) {
                if (data != null) {
                    String originalPath = data.getStringExtra("original_fileData");
                    String savedPath = data.getStringExtra("saved_path");
                    if (pendingIntent != null) {
                        ArrayList<String> files = new ArrayList<>();
                        int res;
                        if (resultCode == 204) {
                            files.add(originalPath);
                            res = RESULT_OK;
                        } else {
                            files.add(savedPath);
                            res = RESULT_LOCAL_FILE_OK;
                        }
                        pendingIntent.putStringArrayListExtra("filename", files);
                        setResult(res, pendingIntent);
                        finish();
                        pendingIntent = null;
                    }
                }
            }
            return;
        } else if (requestCode == 136) {
            // returned from the video clipper
            if (resultCode == 51) {
                // Clipping finished. With one pending activity, its clipped video goes straight to
                // the recorder on request 21 with every trim value; with several, the activity
                // list opens on request 127. Class and timeline albums each read their own
                // manager's pre-upload list.
                if (fromLitClass) {
                    ArrayList<com.bravero.webser.litclass.api.Activity> acts = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
                    if (acts != null && !acts.isEmpty()) {
                        if (acts.size() == 1) {
                            com.bravero.webser.litclass.api.Activity act = acts.get(0);
                            if (act != null) {
                                com.dw.btime.dto.litclass.ActivityItem item = Utils.getLitActiItem(act.getItemList(), 1);
                                if (item != null) {
                                    LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                                    if (localFileData != null) {
                                        Intent intent = new Intent(this, AddClassRecorder.class);
                                        intent.putExtra("lit_class_id", litClassId);
                                        intent.putExtra("filename", localFileData.getSrcFilePath());
                                        intent.putExtra("ori_filename", localFileData.getSrcFilePath());
                                        intent.putExtra("uri", Uri.parse(localFileData.getSrcFilePath()));
                                        intent.putExtra("width", localFileData.getWidth());
                                        intent.putExtra("height", localFileData.getHeight());
                                        intent.putExtra("video_mode", localFileData.getVideoMode());
                                        intent.putExtra("video_start_pos", localFileData.getVideoStartPos());
                                        intent.putExtra("video_end_pos", localFileData.getVideoEndPos());
                                        intent.putExtra("video_left_trim", localFileData.getVideoTrimLeft());
                                        intent.putExtra("video_right_trim", localFileData.getVideoTrimRight());
                                        intent.putExtra("scroll_pos", localFileData.getVideoTrimScroll());
                                        intent.putExtra("filedate", act.getActiTime());
                                        intent.putExtra("action_type", 1);
                                        startActivityForResult(intent, 21);
                                        return;
                                    }
                                }
                            }
                        } else {
                            Intent intent = ActiListContainerActivity.buildActiIntent(this, 4);
                            intent.putExtra("lit_class_id", litClassId);
                            intent.putExtra("from_lit_class", true);
                            if(data != null){
                                intent.putExtra("video_cliped_ids", data.getSerializableExtra("video_cliped_ids"));
                            }
                            startActivityForResult(intent, 127);
                            return;
                        }
                    }
                } else if (fromTimeline) {
                    ArrayList<com.dw.btime.dto.activity.Activity> acts = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                    if (acts != null && !acts.isEmpty()) {
                        if (acts.size() == 1) {
                            com.dw.btime.dto.activity.Activity act = acts.get(0);
                            if (act != null) {
                                com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(act.getItemList(), 1);
                                if (item != null) {
                                    LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                                    if (localFileData != null) {
                                        Intent intent = new Intent(this, AddBabyRecorder.class);
                                        intent.putExtra("bid", babyId);
                                        intent.putExtra("filename", localFileData.getSrcFilePath());
                                        intent.putExtra("ori_filename", localFileData.getSrcFilePath());
                                        intent.putExtra("uri", Uri.parse(localFileData.getSrcFilePath()));
                                        intent.putExtra("width", localFileData.getWidth());
                                        intent.putExtra("height", localFileData.getHeight());
                                        intent.putExtra("video_mode", localFileData.getVideoMode());
                                        intent.putExtra("video_start_pos", localFileData.getVideoStartPos());
                                        intent.putExtra("video_end_pos", localFileData.getVideoEndPos());
                                        intent.putExtra("video_left_trim", localFileData.getVideoTrimLeft());
                                        intent.putExtra("video_right_trim", localFileData.getVideoTrimRight());
                                        intent.putExtra("scroll_pos", localFileData.getVideoTrimScroll());
                                        // Timeline activity times are Date objects and are
                                        // converted to milliseconds here; the class activity time
                                        // above is put as it is.
                                        intent.putExtra("filedate", act.getActiTime().getTime());
                                        intent.putExtra("action_type", 1);
                                        startActivityForResult(intent, 21);
                                        return;
                                    }
                                }
                            }
                        } else {
                            Intent intent = ActiListContainerActivity.buildActiIntent(this, 4);
                            intent.putExtra("bid", babyId);
                            if(data != null){
                                intent.putExtra("video_cliped_ids", data.getSerializableExtra("video_cliped_ids"));
                            }
                            startActivityForResult(intent, 127);
                            return;
                        }
                    }
                }
            } else if (resultCode == 34) {
                // The clipper asked to pick again, so the gallery reopens. For select mode 3 it
                // reopens with the picker's last files and a limit of at least 20; otherwise it
                // reopens for videos with the files already in the pending activities.
                if (fromLitClass) {
                    ArrayList<String> filesNames = new ArrayList<>();
                    ArrayList<com.bravero.webser.litclass.api.Activity> acts = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
                    if (acts != null) {
                        for (com.bravero.webser.litclass.api.Activity act : acts) {
                            com.dw.btime.dto.litclass.ActivityItem item = Utils.getLitActiItem(act.getItemList(), 1);
                            if (item != null) {
                                LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                                if (localFileData != null) {
                                    filesNames.add(localFileData.getSrcFilePath());
                                }
                            }
                        }
                    }
                    if (addPhotoHelper != null) {
                        if (MediaPicker.mLastSelectMode == 3) {
                            // The limit never drops below 20: a last limit of 9 becomes 20, one of
                            // 30 stays 30. The timeline branch below computes the same with
                            // Math.max.
                            addPhotoHelper.selectMediaFromGallery(MediaPicker.mLastMaxPhotos < 20 ? 20 : MediaPicker.mLastMaxPhotos, babyId, true, true, true, false, MediaPicker.mLastSelectedFiles);
                        } else {
                            addPhotoHelper.selectVideoFromGallery(babyId, true, true, true, filesNames, false);
                        }

                        LocalGalleryRecord.enter = true;
                        LocalGalleryRecord.id = babyId;
                        LocalGalleryRecord.type = 2;
                    }
                } else if (fromTimeline) {
                    ArrayList<String> filesNames = new ArrayList<>();
                    ArrayList<com.dw.btime.dto.activity.Activity> acts = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                    if (acts != null) {
                        for (com.dw.btime.dto.activity.Activity act : acts) {
                            com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(act.getItemList(), 1);
                            if (item != null) {
                                LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                                if (localFileData != null) {
                                    filesNames.add(localFileData.getSrcFilePath());
                                }
                            }
                        }
                    }
                    if (addPhotoHelper != null) {
                        if (MediaPicker.mLastSelectMode == 3) {
                            addPhotoHelper.selectMediaFromGallery(Math.max(MediaPicker.mLastMaxPhotos, 20), babyId, true, true, true, false, MediaPicker.mLastSelectedFiles);
                        } else {
                            addPhotoHelper.selectVideoFromGallery(babyId, true, true, true, filesNames, true);
                        }
                        LocalGalleryRecord.enter = true;
                        LocalGalleryRecord.id = babyId;
                        LocalGalleryRecord.type = 1;
                    }
                }
            }
        } else if (requestCode == 65535) {
            // returned from the sticker editor
            if (resultCode == RESULT_OK) {
                // Sticker editor accepted: the caller gets 255 and this screen closes.
                setResult(255);
                finish();
            }
            return;
        }
        // Gallery and camera requests started through the helper are finished here; its callbacks
        // may start further screens.
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        // Story screen result: RESULT_OK is passed on with its data, 2748 without data, and
        // anything else keeps the picker open.
        if (requestCode == 220) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == 2748) {
                setResult(2748);
                finish();
            }
        } else if (requestCode == 10) {
            // Large view or selection preview returned. In picker mode the returned list replaces
            // the whole selection: multi_sel results carry a list, single results one filename.
            // Dates are then copied from fileDates for ids that have one, and other ids keep any
            // date they already had.
            ArrayList<String> files = null;
            if (resultCode == RESULT_OK && data != null) {
                if (mediaPicker) {
                    if (data.getBooleanExtra("multi_sel", false)) {
                        files = data.getStringArrayListExtra("filename");
                    } else {
                        String file = data.getStringExtra("filename");
                        if (!TextUtils.isEmpty(file)) {
                            files = new ArrayList<>();
                            files.add(file);
                        }
                    }
                    if (files != null) {
                        // Rebuilt from scratch so files deselected in the large view drop out of
                        // both sets.
                        selectedFiles =  new LinkedHashSet<>(files);
                        selectedFileIds = new LinkedHashSet<>();
                        for (String path : files) {
                            selectedFileIds.add(FileDataUtils.getFileId(path));
                        }
                    }
                    // No returned files and no earlier set leaves empty sets rather than null.
                    if (selectedFiles == null) {
                        selectedFiles = new LinkedHashSet<>();
                        selectedFileIds = new LinkedHashSet<>();
                    }
                    if (!selectedFileIds.isEmpty()) {
                        Object[] ids = selectedFileIds.toArray();
                        for (int i = 0; i < ids.length; i++) {
                            long id = ids[i] == null ? -1 : (Long) ids[i];
                            if (id > -1) {
                                Long time = fileDates.get(id);
                                if(time != null){
                                    try{
                                        mSelectedDate.put(id, time);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }
                    }
                    // Story pickers rebuild every clip from the new selection, dated from
                    // mSelectedDate or now. When storyType is 1, files opened this time take
                    // first-time text via fileTimes, and other files keep the clip already in the
                    // bar. The bar is notified 500 ms after the list is set.
                    if (mIJumpToBBStory) {
                        if (bbStoryBar != null){
                            List<FileClip> fileClips = new ArrayList<>();
                            if(selectedFiles != null && mSelectedDate != null){
                                for (String path : selectedFiles) {

                                    long id = FileDataUtils.getFileId(path);
                                    FileClip fileClip = new FileClip();
                                    fileClip.setBid(babyId);
                                    fileClip.setFile(path);

                                    Long time = mSelectedDate.get(id);
                                    if (time != null) {
                                        fileClip.setFileDate(new Date(time));
                                    } else {
                                        fileClip.setFileDate(new Date());
                                    }
                                    if(storyType == 1){
                                        if(fileTimes.get(id) != null){
                                            dealFirstTimeText(fileClip, fileTimes.get(id));
                                        }else{
                                            List <FileClip> fileClipListTmp = bbStoryBar.getAllFileClips();
                                            if(fileClipListTmp != null){
                                                for (int i = 0; i < fileClipListTmp.size(); i++){
                                                    if(FileDataUtils.getFileId(fileClipListTmp.get(i).getFile()) == id){
                                                        fileClip = fileClipListTmp.get(i);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    fileClips.add(fileClip);
                                }
                            }
                            bbStoryBar.setPhotoFileDataList(fileClips, false);
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bbStoryBar.notifyDataChanged();
                                }
                            }, 500);
                        }
                    }
                    // Grid check marks and the picker bar count follow the new selection.
                    albumListView.notifyDataSetChanged();
                    updateSelectionCount();
                    // An "ok" flag means the user confirmed inside the large view, so the
                    // selection is submitted at once. mFrom is set back first because
                    // handleSinglePicEdit reads it.
                    if (data.getBooleanExtra("ok", false)) {
                        if(mIJumpToBBStory){
                            submitBBStory();
                        }else{
                            AddPhotoHelper.mFrom = fromType;
                            confirmSelection();
                        }
                    }
                }
                // Runs for pickers and plain albums alike. The grid refreshes at once when it is
                // active; the statistics list catches up on mediaDeleted in backToAlbumList.
                boolean updated = data.getBooleanExtra("data_updated", false);
                mediaDeleted = data.getBooleanExtra("media_delete", false);
                if (updated) {
                    dataUpdated = true;
                    if (currentView == VIEW_ALBUM) {
                        albumListView.updateAllList();
                    }
                } else if (mediaDeleted) {
                    if (currentView == VIEW_ALBUM) {
                        albumListView.updateAllList();
                    }
                }
            }
            // Cleared on every return from request 10, whatever the result.
            toLargeViewIsVideo = false;
        } else if (requestCode == 38) {
            if (resultCode == RESULT_OK) {
                dataUpdated = true;
            }
        } else if (requestCode == 70) {
            // returned from the baby selector
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A different non-zero baby is passed to both views and the statistics list
                    // restarts from the top. Cancelling stores a reset mall position and closes
                    // the picker with RESULT_CANCELED.
                    long curBid = data.getLongExtra("bid", 0);
                    if (curBid != 0) {
                        if (babyId != curBid) {
                            babyId = curBid;
                            albumListView.setBabyId(babyId);
                            albumStatisListView.setBabyId(babyId);
                            albumStatisListView.onStart(0, 0, -1, -1);
                        }
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                saveMallLastSelect(0, VIEW_LIST, 0, 0, 1, 0, 0);
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == 127 || requestCode == 21) {
            if (resultCode == RESULT_OK) {
                dataUpdated = true;
                if (currentView == VIEW_LIST) {
                    albumStatisListView.updateAllList();
                }
            }
        }
    }

    /**
     * Stores the browsing position in MallMgr so it can be restored later. Does nothing unless
     * this is a mall launch.
     */
    private void saveMallLastSelect(long bid, int view, int year, int mon, int type, int statusPos, int albumPos) {
        if (!fromMall) {
            return;
        }
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        mallMgr.setLastSelectBid(bid);
        mallMgr.setLastSelMon(mon);
        mallMgr.setLastSelYear(year);
        mallMgr.setLastSelType(type);
        mallMgr.setLastStatusPos(statusPos);
        mallMgr.setLastSelView(view);
        mallMgr.setLastAlbumPos(albumPos);
    }

    /**
     * In the statistics list the screen closes, reporting RESULT_OK only when records changed; in
     * the grid it goes back to the statistics list.
     */
    private void handleBack() {
        if (currentView == VIEW_LIST) {
            if (dataUpdated) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            backToAlbumList();
        }
    }

    /**
     * Reads the grid's year, month and counts before stopping it and restarts the statistics list
     * with them. The media filter is reset to both types, the title and left tool are rebuilt, and
     * the list refreshes once if media was deleted in the large view.
     */
    private void backToAlbumList() {
        int photoNum, videoNum, year, month;
        photoNum = albumListView.getPhotoNum();
        videoNum = albumListView.getVideoNum();
        year = albumListView.getYear();
        month = albumListView.getMonth();
        mediaTypeFilter = 7;
        showEmptyView(false, false);
        currentView = VIEW_LIST;
        albumStatisListView.setVisibility(View.VISIBLE);
        albumStatisListView.onStart(year, month, photoNum, videoNum);
        albumListView.setVisibility(View.GONE);
        albumListView.onStop();
        if (moreImage != null) {
            moreImage.setVisibility(View.VISIBLE);
        }
        updateTitle(0, 0, 0, false);
        updateLeftTool();
        if (mediaDeleted) {
            albumStatisListView.onRefresh(false, false);
        }
        mediaDeleted = false;

        if (mIJumpToBBStory) {
            if(albumStatisListView != null){
                albumStatisListView.updateSelectPhotoNum(selectedFiles, mSelectedDate);
            }
        }
    }

    /**
     * A retry tap refreshes the statistics list. Story pickers show their help text except on
     * network errors and hide the story bar whenever the empty view shows. Timeline albums get
     * pregnancy or normal wording when the owner's right is 0 or 1, and network errors get the
     * offline wording.
     */
    private void updateEmptyView(boolean show, boolean networkError) {
        BTViewUtils.setClickableEmptyViewVisible(emptyView, this, show, networkError, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (albumStatisListView != null) {
                            albumStatisListView.onRefresh(false, true);
                        }
                    }
                });

        if (mIJumpToBBStory) {
            if (networkError) {
                BTViewUtils.setViewGone(bbStoryHelpView);
                BTViewUtils.setViewGone(bbStoryEmptyDes);
            } else {
                if (emptyPromptView == null) {
                    emptyPromptView = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
                }
                // For story pickers the icon alone fills the prompt, and the help text and
                // description views carry the message.
                emptyPromptView.setText("");
                BTViewUtils.setViewVisible(bbStoryHelpView);
                BTViewUtils.setViewVisible(bbStoryEmptyDes);
                emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_mv_empty, 0, 0);
            }
            if(show){
                BTViewUtils.setViewGone(bbStoryBar);
            }
        } else {
            if (!networkError) {
                if (fromTimeline){
                    final int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
                    if (right == 1 || right == 0) {
                        if (emptyPromptView == null) {
                            emptyPromptView = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
                        }
                        if(isPregnancy) {
                            emptyPromptView.setText(getResources().getString(R.string.str_pregnant_empty));
                            emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.ic_album_pgnt_empty, 0, 0);
                        }else{
                            emptyPromptView.setText(getResources().getString(R.string.str_album_empty));
                            emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.ic_album_empty, 0, 0);
                        }
                        emptyPromptView.setTextColor(getResources().getColor(R.color.color_sign_646464));
                        emptyPromptView.setBackgroundColor(0xFFFFFFFF);
                        emptyView.setBackgroundColor(0xFFFFFFFF);

                    }
                }
            } else {
                if (emptyPromptView == null) {
                    emptyPromptView = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
                }
                emptyPromptView.setText(getResources().getString(R.string.str_net_not_avaliable));
                emptyPromptView.setTextColor(getResources().getColor(R.color.textcolor_empty_network_exception));
                emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_net, 0, 0);
                emptyPromptView.setBackgroundColor(getResources().getColor(R.color.white));
                emptyView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            if(emptyPromptView != null){
                emptyPromptView.setLineSpacing(0, 1.2f);
            }
        }
    }

    /**
     * Turns gallery photos into activities for the class or the baby. One activity goes to the
     * recorder on request 21 with the files and dates; several open the activity list on request
     * 127. A null result from the helper starts nothing.
     */
    @Override
    public void onSelectPhotoList(final ArrayList<String> files, final long[] filedates, final int[] widths,
                                  final int[] heights, boolean isvalid, int selectedQualityType) {
        if (files == null || files.size() <= 0) {
            return;
        }
        if (fromLitClass) {
            ArrayList<com.bravero.webser.litclass.api.Activity> acts = AddPhotoHelper.createLitActivities(litClassId, files, filedates, widths,
                    heights, isvalid);
            if (acts != null) {
                if (acts.size() == 1) {
                    Intent intent = new Intent(this, AddClassRecorder.class);
                    intent.putExtra("lit_class_id", litClassId);
                    intent.putStringArrayListExtra("filename", files);
                    intent.putExtra("filedate", filedates);
                    startActivityForResult(intent, 21);
                } else {
                    Intent intent = ActiListContainerActivity.buildActiIntent(this, 4);
                    intent.putExtra("lit_class_id", litClassId);
                    intent.putExtra("from_lit_class", true);
                    startActivityForResult(intent, 127);
                }
            }
        } else {
            ArrayList<com.dw.btime.dto.activity.Activity> acts = AddPhotoHelper.createActivities(babyId, files, filedates, widths,
                    heights, isvalid, selectedQualityType);
            if (acts != null) {
                if (acts.size() == 1) {
                    Intent intent = new Intent(this, AddBabyRecorder.class);
                    intent.putExtra("bid", babyId);
                    intent.putExtra("selected_quality_type", selectedQualityType);
                    intent.putStringArrayListExtra("filename", files);
                    intent.putExtra("filedate", filedates);
                    startActivityForResult(intent, 21);
                } else {
                    Intent intent = ActiListContainerActivity.buildActiIntent(this, 4);
                    intent.putExtra("selected_quality_type", selectedQualityType);
                    intent.putExtra("bid", babyId);
                    startActivityForResult(intent, 127);
                }
            }
        }
    }

    /**
     * Turns gallery videos into activities for a class or a timeline album, and does nothing for
     * other launches. Videos longer than the configured maximum get a VideoClipper each. The
     * activities are sorted newest first and put into the manager's pre-upload list, then the list
     * screen (127) opens, or the clipper (136) when any video was too long.
     */
    @Override
    public void onSelectVideoList(final ArrayList<String> files, final long[] filedates, final int[] widths,
                                  final int[] heights, final long[] duration) {
        if (files == null || files.isEmpty()) {
            return;
        }

        if (fromLitClass) {
            ArrayList<com.bravero.webser.litclass.api.Activity> acts = AddPhotoHelper.createLitVideoActivities(litClassId, files, filedates, widths, heights, duration);
            if (acts != null && !acts.isEmpty()) {
                List<VideoClipper> clippers = new ArrayList<>();
                boolean noLongVideo = true;
                if (duration != null) {
                    try {
                        long videoMax = BTEngine.singleton().getConfig().getMaxVideoDuration();
                        // videos longer than the limit go to the clipper
                        for (int i = 0; i < duration.length; i++) {
                            // Index i is shared by duration, files, filedates, widths, heights and
                            // acts, and the sort comes later, so the indexes still line up.
                            // Example: with a limit of 60 and durations 30 and 90, only the second
                            // video gets a clipper, with zero positions and both trim bars at -1.
                            // An exception ends the loop, keeping the clippers built so far.
                            long du = duration[i];
                            if (du > videoMax) {
                                noLongVideo = false;
                                VideoClipper clipper = new VideoClipper();
                                clipper.setActd(acts.get(i).getActid());
                                clipper.setCreate_time(filedates[i]);
                                clipper.setDuration((int) du);
                                clipper.setWidth(widths[i]);
                                clipper.setHeight(heights[i]);
                                clipper.setInput_file(files.get(i));
                                clipper.setStart_pos(0);
                                clipper.setEnd_pos(0);
                                clipper.setLeft_trim_bar_left(-1);
                                clipper.setRight_trim_bar_left(-1);
                                clipper.setScrollx(0);
                                clipper.setMax_dration(BTEngine.singleton().getConfig().getMaxVideoDuration());
                                clippers.add(clipper);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Newest first: an earlier time returns 1, so it sorts after a later one; equal
                // times or a null activity compare as 0.
                Collections.sort(acts, new Comparator() {

                    @Override
                    public int compare(Object object, Object object2) {

                        return compareActivities((Activity) object, (Activity) object2);
                    }

                    public int compareActivities(Activity activity, Activity activity2) {
                        if (activity != null && activity2 != null) {
                            if (activity.getActiTime() < activity2.getActiTime()) {
                                return 1;
                            } else if (activity.getActiTime() > activity2.getActiTime()) {
                                return -1;
                            }
                        }
                        return 0;
                    }

                });
                // The manager's list is replaced in place; the activity list screen and the
                // request-136 handler above read it back.
                ArrayList<Activity> preActs = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
                preActs.clear();
                preActs.addAll(acts);
                if (noLongVideo) {
                    Intent intent = ActiListContainerActivity.buildActiIntent(this, 4);
                    intent.putExtra("lit_class_id", litClassId);
                    intent.putExtra("from_lit_class", true);
                    startActivityForResult(intent, 127);
                } else {
                    startActivityForResult(MainActivity.buildIntent(this, clippers, 0, true, true), 136);
                }
            }
        } else if (fromTimeline) {
            ArrayList<com.dw.btime.dto.activity.Activity> acts = AddPhotoHelper.createVideoActivities(babyId, files, filedates, widths, heights, duration);
            if (acts != null && !acts.isEmpty()) {
                List<VideoClipper> clippers = new ArrayList<>();
                boolean noLongVideo = true;
                if (duration != null) {
                    try {
                        long videoMax = BTEngine.singleton().getConfig().getMaxVideoDuration();
                        // videos longer than the limit go to the clipper
                        for (int i = 0; i < duration.length; i++) {
                            long du = duration[i];
                            if (du > videoMax) {
                                noLongVideo = false;
                                VideoClipper clipper = new VideoClipper();
                                clipper.setActd(acts.get(i).getActid());
                                clipper.setCreate_time(filedates[i]);
                                clipper.setDuration((int) du);
                                clipper.setWidth(widths[i]);
                                clipper.setHeight(heights[i]);
                                clipper.setInput_file(files.get(i));
                                clipper.setStart_pos(0);
                                clipper.setEnd_pos(0);
                                clipper.setLeft_trim_bar_left(-1);
                                clipper.setRight_trim_bar_left(-1);
                                clipper.setScrollx(0);
                                clipper.setMax_dration(BTEngine.singleton().getConfig().getMaxVideoDuration());
                                clippers.add(clipper);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Collections.sort(acts, new Comparator() {

                    @Override
                    public int compare(Object object, Object object2) {

                        return compareActivities((com.dw.btime.dto.activity.Activity) object, (com.dw.btime.dto.activity.Activity) object2);
                    }

                    public int compareActivities(com.dw.btime.dto.activity.Activity activity, com.dw.btime.dto.activity.Activity activity2) {
                        if (activity != null && activity2 != null) {
                            if (activity.getActiTime().before(activity2.getActiTime())) {
                                return 1;
                            } else if (activity.getActiTime().after(activity2.getActiTime())) {
                                return -1;
                            }
                        }
                        return 0;
                    }

                });
                ArrayList<com.dw.btime.dto.activity.Activity> preActs = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                preActs.clear();
                preActs.addAll(acts);
                if (noLongVideo) {
                    Intent intent = ActiListContainerActivity.buildActiIntent(this, 4);
                    intent.putExtra("bid", babyId);
                    startActivityForResult(intent, 127);
                } else {
                    startActivityForResult(MainActivity.buildIntent(this, clippers, 0, false, true), 136);
                }
            }
        }
    }


    /**
     * A single photo goes to the class or baby recorder on request 21 as a one-element list with
     * its date. The two flags are set even when the path is empty.
     */
    @Override
    public void onSelectPhoto(String file, long filedate, boolean isvalid) {
        if (!TextUtils.isEmpty(file)) {
            ArrayList<String> files = new ArrayList<>(1);
            files.add(file);
            long[] filedates = new long[1];
            filedates[0] = filedate;
            Intent intent;
            if (fromLitClass) {
                intent = new Intent(this, AddClassRecorder.class);
                intent.putExtra("lit_class_id", litClassId);
            } else {
                intent = new Intent(this, AddBabyRecorder.class);
                intent.putExtra("bid", babyId);
            }
            intent.putStringArrayListExtra("filename", files);
            intent.putExtra("filedate", filedates);
            startActivityForResult(intent, 21);
        }
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * A captured video goes straight to the class or baby recorder on request 21 as action type 1,
     * carrying its trim settings.
     */
    @Override
    public void onCaptureVideo(String file, Uri uri, int width, int height, long filedate, int videoStartPos, int videoEndPos,
                               int reserved, int videoMode, int trimLeft, int trimRight, int scroll) {
        if (!TextUtils.isEmpty(file)) {
            Intent intent;
            if (fromLitClass) {
                intent = new Intent(this, AddClassRecorder.class);
                intent.putExtra("lit_class_id", litClassId);
            } else {
                intent = new Intent(this, AddBabyRecorder.class);
                intent.putExtra("bid", babyId);
            }
            intent.putExtra("filename", file);
            intent.putExtra("ori_filename", file);
            intent.putExtra("uri", uri);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("filedate", filedate);
            intent.putExtra("action_type", 1);
            intent.putExtra("video_mode", videoMode);
            intent.putExtra("video_start_pos", videoStartPos);
            intent.putExtra("video_end_pos", videoEndPos);
            intent.putExtra("video_left_trim", trimLeft);
            intent.putExtra("video_right_trim", trimRight);
            intent.putExtra("scroll_pos", scroll);
            startActivityForResult(intent, 21);
        }
    }

    /**
     * Called by the grid after a change, so handleBack later reports RESULT_OK.
     */
    @Override
    public void onAlbumUpdate() {
        dataUpdated = true;
    }

    /**
     * Example grid titles: a favorite list shows the favorite title; -1 for both year and month
     * shows the last-upload title. Year 300012, or 0 for both, shows all photos for type 1 and all
     * videos otherwise. Any other pair shows the year and the formatted month. In the statistics
     * list the arguments are ignored.
     */
    private void updateTitle(int year, int month, int type, boolean isFavorite) {
        String title, result;
        boolean isNetworkworking = BTNetWorkUtils.networkIsAvailable(this);
        if (currentView == VIEW_ALBUM) {
            if (isFavorite) {
                title = getResources().getString(R.string.favorite);
                pageTitle = title;
            } else {
                if (year == -1 && month == -1) {
                    title = getResources().getString(R.string.album_last_upload_content);
                    pageTitle = title;
                } else if (year == 300012 || (year == 0 && month == 0)) {
                    if (type == 1) {
                        title = getResources().getString(R.string.album_all_photo);
                        pageTitle = title;
                    } else {
                        title = getResources().getString(R.string.album_all_video);
                        pageTitle = title;
                    }
                } else {
                    title = getString(R.string.album_year, year) + getString(R.string.album_month, DateConverter.formatMonth3(month));
                    pageTitle = title;
                }
            }
        } else {
            if (isPregnancy) {
                title = getResources().getString(R.string.str_pgnt_album);
                pageTitle = title;
            } else {
                title = getResources().getString(fromLitClass ? R.string.str_lit_zone_album : R.string.str_baby_album);
                pageTitle = title;
            }
            if (mIJumpToBBStory) {
                title = getResources().getString(R.string.str_baby_select_album);
                pageTitle = title;
            }
        }
        result = title;
        // Offline, the title is wrapped in the network error tip. pageTitle keeps the plain text
        // so the receiver can restore it.
        if(!isNetworkworking){
            result = getResources().getString(R.string.str_net_work_error_tip, pageTitle);
        }
        titleBar.setTitle(result);
    }

    /**
     * Only pickers and person-info launches change the left tool. The grid gets a back tool. In
     * the statistics list, story pickers for an action-11 topic not returning to the story screen
     * get the baby-list tool unless onlyOneBid, and other story pickers get no tool. Non-story
     * pickers get a baby-list tool that opens the selector.
     */
    private void updateLeftTool() {
        if (mediaPicker || fromPersonInfo) {
            if (currentView == VIEW_ALBUM) {
                titleBar.setLeftTool(1);
                titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                    @Override
                    public void onBack(View v) {
                        handleBack();
                    }
                });
            } else {
                if(mIJumpToBBStory){
                    if(EventPostGameCreateActivity.mBBStoryTopic != null
                            && EventPostGameCreateActivity.mBBStoryTopic.getAction() != null
                            && EventPostGameCreateActivity.mBBStoryTopic.getAction() == 11
                            && !backToBBStory){
                        if (!onlyOneBid) {
                            titleBar.setLeftTool(12);
                            titleBar.setOnBabyListListener(new TitleBar.OnBabyListListener() {
                                @Override
                                public void onBabyList(View v) {
                                    // In this story case the baby-list tool closes the picker,
                                    // asking first when something is selected.
                                    if (selectedFiles == null || selectedFiles.isEmpty()) {
                                        finish();
                                    } else {
                                        showCancelPrompt(false, R.string.str_mall_customize_photo_cancel_prompt_2);
                                    }
                                }
                            });
                        } else {
                            titleBar.removeLeftTool();
                        }
                    }else{
                        titleBar.removeLeftTool();
                    }
                }else{
                    titleBar.setLeftTool(12);
                    titleBar.setOnBabyListListener(new TitleBar.OnBabyListListener() {
                        @Override
                        public void onBabyList(View v) {
                            openBabySelector();
                        }
                    });
                }
            }
        }
    }

    /**
     * The selector is told how many files are chosen. Mall launches use mode 1 with the last flag
     * true; the community and default branches build the same intent. The answer arrives on
     * request 70.
     */
    private void openBabySelector() {
        Intent intent;
        if (fromMall) {
            intent = SelectBabyActivity.buildIntent(this, 1,
                    selectedFiles != null ? selectedFiles.size() : 0, true);
        } else if(fromCommunity){
            intent = SelectBabyActivity.buildIntent(this, 0,
                    selectedFiles == null ? 0 : selectedFiles.size(), false);
        }else {
            intent = SelectBabyActivity.buildIntent(this, 0,
                    selectedFiles == null ? 0 : selectedFiles.size(), false);
        }
        startActivityForResult(intent, 70);
    }

    /**
     * Switches to the grid for the chosen year, month, type and album, stopping the statistics
     * list. The choice is kept in lastSelect* and mediaTypeFilter for onClickThumbnail. The title
     * shows the favorite wording when the source tag is the liked tag for this owner kind.
     */
    @Override
    public void onBrowserTo(int year, int month, int type, long albumId, String from) {
        currentView = VIEW_ALBUM;
        lastSelectYear = year;
        lastSelectMonth = month;
        lastSelectType = type;
        mediaTypeFilter = type;
        albumStatisListView.setVisibility(View.GONE);
        albumStatisListView.onStop();
        albumListView.setVisibility(View.VISIBLE);
        if (isMallPicker()) {
            albumListView.setNeedHeadView(true);
        } else {
            albumListView.setNeedHeadView(false);
        }
        albumListView.onStart(year, month, type, albumId, from);
        if (moreImage != null) {
            moreImage.setVisibility(View.GONE);
        }

        updateTitle(year, month, type, fromLitClass ? "classLiked".equals(from) :
                "babyLiked".equals(from));
        updateLeftTool();
    }

    /**
     * -1 for year and month selects the last-upload list in updateTitle and onClickThumbnail, and
     * type 3 keeps both photos and videos.
     */
    @Override
    public void onLastUploadRecorder() {
        onBrowserTo(-1, -1, 3,
                0, fromLitClass ? "class" : "baby");
    }

    @Override
    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Network errors hide both guide buttons. Otherwise mall pickers show only the guide button
     * for the mall; other screens show the import button only for timeline owners with right 0 or
     * 1.
     */
    @Override
    public void showEmptyView(boolean show, boolean networkError) {
        updateEmptyView(show, networkError);
        if (networkError) {
            BTViewUtils.setViewGone(guideButton);
            BTViewUtils.setViewGone(guideMamiyinButton);
        } else {
            if (isMallPicker()) {
                BTViewUtils.setViewGone(guideButton);
                BTViewUtils.setViewVisible(guideMamiyinButton);
            } else {
                BTViewUtils.setViewGone(guideMamiyinButton);
                final int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
                if (fromTimeline && (right == 1 || right == 0)) {
                    BTViewUtils.setViewVisible(guideButton);
                    if (guideButton != null) {
                        guideButton.setText(getResources().getString(R.string.start_to_import));
                    }
                } else {
                    BTViewUtils.setViewGone(guideButton);
                }
            }
        }
    }

    /**
     * Opens the large view for a tapped thumbnail. It picks the picker or edit large view, then
     * rebuilds the same item list the grid shows (favorites, last uploads or one month), filtered
     * by mediaTypeFilter. It finds the tapped item's position in that list and starts the view on
     * request 10. For avatar choice it instead loads that one image and returns it.
     */
    @Override
    public void onClickThumbnail(long actId, long iid, int year, int month, int albumType, String from) {
        Intent data;
        String filepath = null;
        boolean islike;
        if (mediaPicker) {
            data = new Intent(this, PickerLargeViewActivity.class);
            PickerLargeViewActivity.mTempFrom = AddPhotoHelper.mFrom;
            data.putExtra("is_from_mall", fromMall);
            data.putExtra("is_bbstory", mIJumpToBBStory);
            data.putExtra("from_event", fromEvent);
            data.putExtra("to_sticker_editor", toStickerEditor);
            if(mIJumpToBBStory){
                data.putExtra("min_photos", minPhotos);
                data.putExtra("max_photos", maxPhotos);
            }
        } else {
            if (fromChooseAvatar) {
                // Avatar choice: the path is found with the grid's album type, GIFs are refused
                // with a tip, and any other image is downloaded and returned by loadPhotoItem.
                String tag = fromLitClass ? "classLiked" : "babyLiked";
                islike = tag.equals(from);
                if(fromLitClass){
                    filepath = findLitFilePath(actId, iid, islike, year, month, albumType);
                }else{
                    filepath = findAlbumFilePath(actId, iid, islike, year, month, albumType);
                }
                if (!TextUtils.isEmpty(filepath)) {
                    FileData fd_1 = FileDataUtils.createFileData(filepath);
                    boolean isGif;
                    if(fd_1 != null){
                        isGif = FileDataUtils.isGIF(fd_1);
                    }else{
                        isGif = FileDataUtils.isGIF(FileDataUtils.createLocalFileData(filepath));
                    }
                    if (isGif) {
                        CommonUI.showTipInfo(this, R.string.file_invalid, 0);
                    } else {
                        loadPhotoItem(filepath);
                    }
                }
                return;
            }
            data = new Intent(this, fromLitClass ? LitEditLargeViewActivity.class : EditLargeViewActivity.class);
            data.putExtra("from_timeline", true);
            data.putExtra("lit_class_id", litClassId);
            data.putExtra("from_lit_class", fromLitClass);
            data.putExtra("bid", babyId);
            data.putExtra("actId", actId);
            data.putExtra("itemId", iid);
            data.putExtra("year", year);
            data.putExtra("month", month);
        }
        data.putExtra("from_im", fromIm);
        data.putExtra("album_type", albumType);
        data.putExtra("album_review", true);
        if (fromLitClass) {
            islike = "classLiked".equals(from);
        } else {
            islike = "babyLiked".equals(from);
        }
        if (islike) {
            data.putExtra("is_fav", true);
        } else {
            data.putExtra("is_fav", false);
        }
        // Reused between taps and cleared first, so the list always holds just the current month's
        // items.
        if (gsonList == null) {
            gsonList = new ArrayList<>();
        } else {
            gsonList.clear();
        }
        ArrayList<String> photoList = null;
        ArrayList<String> videoList = null;
        if(fromCommunity){
            photoList = new ArrayList<>();
            videoList = new ArrayList<>();
        }
        // Rebuilt on every tap; request 10 reads them when the large view returns.
        if(fileDates != null){
            fileDates.clear();
        }
        if(fileTimes != null){
            fileTimes.clear();
        }
        int pos = 0;
        boolean isVideo = false;
        if (fromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            List<Activity> list = null;
            if (islike) {
                list = mgr.getFavActivityList(litClassId);
            } else if (lastSelectYear == -1 && lastSelectMonth == -1) {
                list = mgr.getLocalAndLastUploadActivityList(litClassId, albumType);
            } else {
                list = mgr.getActivityList(litClassId, lastSelectYear, lastSelectMonth, albumType);
            }
            if (list != null) {
                for (Activity lacti : list) {
                    // Pickers skip activities and items the manager reports as local.
                    if (lacti == null || (mediaPicker && LitClassMgr.isLocal(lacti))) {
                        continue;
                    }
                    long actid = lacti.getActid() == null ? 0 : lacti.getActid();
                    long acttime = System.currentTimeMillis();
                    if (lacti.getActiTime() != null) {
                        acttime = lacti.getActiTime();
                    }
                    List<ActivityItem> litems = lacti.getItemList();
                    if (litems != null) {
                        for (int j = 0; j < litems.size(); j++) {
                            ActivityItem litem = litems.get(j);
                            long itemId = litem.getItemid() == null ? 0 : litem.getItemid();
                            if (islike && !mgr.isFavor(litClassId, actid, itemId)) {
                                continue;
                            }
                            if (mediaPicker && LitClassMgr.isLocal(litem)) {
                                continue;
                            }
                            int type = litem.getType() == null ? 0 : litem.getType();
                            boolean phtotSel = (mediaTypeFilter & 1) == 1 && type == 0;
                            boolean videoSel = (mediaTypeFilter & 2) == 2 && type == 1;
                            if (phtotSel || videoSel) {
                                // The tapped item is found by item id when iid is positive,
                                // otherwise by its index in the activity: iid 0 is the first item,
                                // -2 the third. pos is read before the add, so it is that item's
                                // index in gsonList.
                                if (actid == actId) {
                                    if (iid > 0) {
                                        if (litem.getItemid() != null && litem.getItemid() == iid) {
                                            filepath = litem.getData();
                                            pos = gsonList.size();
                                            isVideo = videoSel;
                                        }
                                    } else {
                                        if (j == -iid) {
                                            filepath = litem.getData();
                                            pos = gsonList.size();
                                        }
                                    }
                                }
                                if(fromCommunity){
                                    if(videoSel){
                                        videoList.add(litem.getData());
                                    }else if(phtotSel){
                                        photoList.add(litem.getData());
                                    }
                                }
                                gsonList.add(litem.getData());
                            }
                        }
                    }
                }
            }
        } else {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            List<com.dw.btime.dto.activity.Activity> list = null;
            if (islike) {
                list = mgr.getFavActivityList(babyId);
            } else if (lastSelectYear == -1 && lastSelectMonth == -1) {
                list = mgr.getLocalAndLastUploadActivityList(babyId, albumType);
            } else {
                list = mgr.getActivityList(babyId, lastSelectYear, lastSelectMonth, albumType);
            }
            if (list != null) {
                for (com.dw.btime.dto.activity.Activity acti : list) {
                    if (acti == null || (mediaPicker && ActivityMgr.isLocal(acti))) {
                        continue;
                    }
                    long actid = acti.getActid() == null ? 0 : acti.getActid();
                    long now = System.currentTimeMillis();
                    long acttime = acti.getActiTime() == null ? now : acti.getActiTime().getTime();
                    List<com.dw.btime.dto.activity.ActivityItem> aitems = acti.getItemList();
                    if (aitems != null) {
                        for (int i = 0; i < aitems.size(); i++) {
                            com.dw.btime.dto.activity.ActivityItem aitem = aitems.get(i);
                            long itemId = aitem.getItemid() == null ? 0 : aitem.getItemid();
                            if (islike && !mgr.isFavor(babyId, actid, itemId)) {
                                continue;
                            }
                            if (mediaPicker && ActivityMgr.isLocal(aitem)) {
                                continue;
                            }
                            int type = aitem.getType() == null ? 0 : aitem.getType();
                            boolean photoSel = (mediaTypeFilter & 1) == 1 && type == 0;
                            boolean videoSel = (mediaTypeFilter & 2) == 2 && type == 1;
                            if (photoSel || videoSel) {
                                if (actid == actId) {
                                    if (iid > 0) {
                                        if (aitem.getItemid() != null && aitem.getItemid() == iid) {
                                            filepath = aitem.getData();
                                            pos = gsonList.size();
                                            isVideo = videoSel;
                                        }
                                    } else {
                                        if (i == -iid) {
                                            filepath = aitem.getData();
                                            pos = gsonList.size();
                                        }
                                    }
                                }
                                if(fromCommunity){
                                    if(videoSel){
                                        videoList.add(aitem.getData());
                                    }else if(photoSel){
                                        photoList.add(aitem.getData());
                                    }
                                }
                                gsonList.add(aitem.getData());
                                // Dates and activity ids are recorded for baby albums only, and
                                // only for items whose file id is not negative.
                                long fId = FileDataUtils.getFileId(aitem.getData());
                                if(fId > -1){
                                    fileDates.put(fId, acttime);
                                    if(storyType == 1){
                                        fileTimes.put(fId, actid);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        boolean largeList = true;
        // Community callers get photos and videos in separate lists, so pos is looked up in the
        // list that matches the tapped item, with 0 when the path is missing. Example: for photo,
        // video, photo, video, tapping the second video gives index 3 in gsonList but 1 in
        // videoList.
        if(fromCommunity){
            // photos and videos are passed in separate lists, so the position is looked up again
            if(isVideo){
                if (!TextUtils.isEmpty(filepath)) {
                    pos = videoList.indexOf(filepath);
                    if (pos < 0) {
                        pos = 0;
                    }
                }
            }else{
                if (!TextUtils.isEmpty(filepath)) {
                    pos = photoList.indexOf(filepath);
                    if (pos < 0) {
                        pos = 0;
                    }
                }
            }
            data.putExtra("view_video_only", isVideo);
            if(isVideo){
                data.putExtra("gson_list", videoList);
            }else{
                data.putExtra("gson_list", photoList);
            }
        } else {
            // large lists are handed over through the config instead of the intent
            if (gsonList.size() > 500) {
                // The whole list is stored in Config instead of the intent extras, and the large
                // view learns this through large_list. Example: 501 items go through Config, while
                // 500 travel in gson_list.
                BTEngine.singleton().getConfig().setMediaGsonList(gsonList);
            } else {
                largeList = false;
            }
            if (!largeList) {
                data.putExtra("gson_list", gsonList);
            }
            data.putExtra("large_list", largeList);
        }
        data.putExtra("position", pos);
        toLargeViewIsVideo = isVideo;
        // Pickers pass their limits and a copy of the current selection so the large view can show
        // and change it.
        if (mediaPicker) {
            data.putExtra("multi_sel", multiSelect);
            data.putExtra("max_photos", maxPhotos);
            data.putExtra("selected_file",
                    new ArrayList<>(selectedFiles));
            data.putExtra("need_check_max", needCheckMax);
        }

        // A failed start is ignored and the screen stays as it is.
        try {
            startActivityForResult(data, 10);
        } catch (Exception e) {
        }
    }

    /**
     * Applies a selection toggle from the grid and returns false when a selection is refused.
     * Story pickers validate the file and mirror it into the story bar. Other pickers check the
     * mall limits, then either add to the multi-select set or return the single file at once.
     */
    @Override
    public boolean onSelected(long actId, String path, long fileDate, boolean isSelect) {
        if(mIJumpToBBStory){
            if(bbStoryBar == null){
                initBBStoryPickerBar();
            }
            if(bbStoryBar != null){
                if (isSelect) {
                    // Story pick checks, each refused with a tip: the bar already holds maxPhotos
                    // clips, the file is a GIF, the size check with 300 by 300 fails, or the ratio
                    // check with 5 / 2 = 2.5 fails.
                    int max = maxPhotos;
                    if(bbStoryBar.getAllFileData().size() == max){
                        CommonUI.showTipInfo(this, R.string.str_im_number_is_max, 0);
                        return false;
                    }
                    if (FileDataUtils.isGIF(path)) {
                        CommonUI.showTipInfo(this, R.string.file_invalid, 0);
                        return false;
                    }

                    if (FileDataUtils.checkPhotoSizeInvalid(path, 300, 300)) {
                        CommonUI.showTipInfo(this, R.string.file_invalid, 0);
                        return false;
                    }

                    if (FileDataUtils.checkPhotoRatioInvalid(path, 5f / 2f)) {
                        CommonUI.showTipInfo(this, R.string.file_invalid, 0);
                        return false;
                    }

                    if(bbStoryBar != null){
                        if(selectedFiles == null){
                            selectedFiles = new LinkedHashSet<>();
                            selectedFileIds = new LinkedHashSet<>();
                        }
                        long id = FileDataUtils.getFileId(path);
                        selectedFileIds.add(id);
                        selectedFiles.add(path);
                        mSelectedDate.put(id, fileDate);

                        FileClip fc = new FileClip();
                        fc.setFile(path);
                        fc.setFileDate(new Date(fileDate));
                        fc.setBid(babyId);

                        // For storyType 1 the clip's first-time text comes from the activity the
                        // file was picked from.
                        if (storyType == 1) {
                            dealFirstTimeText(fc, actId);
                        }
                        bbStoryBar.addPhotoFileData(fc);
                        return true;
                    }
                } else {
                    if(bbStoryBar != null){
                        if(selectedFiles == null){
                            selectedFiles = new LinkedHashSet<>();
                            selectedFileIds = new LinkedHashSet<>();
                        }
                        long id = FileDataUtils.getFileId(path);
                        removeSelectedFile(path, id);
                        mSelectedDate.remove(id);

                        bbStoryBar.removePhotoFileData(path);
                        return true;
                    }
                }
            }
            return false;
        }
        // Non-story pickers from here on; the id links the path to selectedFileIds.
        long id = FileDataUtils.getFileId(path);
        if (isSelect) {
            if (fromMall) {
                // Mall limits: the count is checked only for files not already selected. The size
                // check uses 960 by 1280 and shows the too-small tip on failure.
                if (needCheckMax && !selectedFileIds.contains(id)) {
                    int max = maxPhotos;
                    if (max <= selectedFiles.size()) {
                        String tips = fromIm ? getString(R.string.str_im_number_is_max) :
                                getResources().getQuantityString(R.plurals.select_photo_up_to, max, max);
                        CommonUI.showTipInfo(this, tips);
                        return false;
                    }
                }
                if (FileDataUtils.checkPhotoSizeInvalid(path, 960, 1280)) {
                    CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                    return false;
                }
            }
            // Multi-select adds the file once; selectedFiles.add returning false means the path is
            // already present, so the id and date are left alone. Already selected ids change
            // nothing.
            if (multiSelect) {
                if (!selectedFileIds.contains(id)) {
                    if (needCheckMax) {
                        int max = maxPhotos;
                        if ( max <= selectedFiles.size()) {
                            String tips = fromIm ? getString(R.string.str_im_number_is_max) :
                                    getResources().getQuantityString(R.plurals.select_photo_up_to, max, max);
                            CommonUI.showTipInfo(this, tips);
                            return false;
                        }else{
                            if(selectedFiles.add(path)){
                                selectedFileIds.add(id);
                                BaseLargeViewActivity.addSelectingDate(mSelectedDate, id, fileDate);
                            }
                        }
                        updateSelectionCount();
                    } else {
                        if(selectedFiles.add(path)){
                            selectedFileIds.add(id);
                            BaseLargeViewActivity.addSelectingDate(mSelectedDate, id, fileDate);
                        }
                        updateSelectionCount();
                    }
                }
            } else {
                // Single select returns at once with this one path after storing the mall
                // position; handleSinglePicEdit may route it through the photo editor first.
                ArrayList<String> files = new ArrayList<>(1);
                files.add(path);
                Intent intent = new Intent();
                intent.putStringArrayListExtra("filename", files);
                saveMallLastSelect(babyId, currentView, albumListView.getYear(), albumListView.getMonth(), albumListView.getType(),
                        albumStatisListView.getListFirstVisibleItem(), albumListView.getListFirstVisibleItem());
                if (!handleSinglePicEdit(intent)) {
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            // The date is dropped only when a path was actually removed; the bar count is
            // refreshed either way.
            if(removeSelectedFile(path, id)){
                BaseLargeViewActivity.removeSelectingDate(mSelectedDate, id);
            }
            updateSelectionCount();
        }
        return true;
    }

    /**
     * Attaches first-time text to a clip. The activity is loaded by id from the local database,
     * and its item of type 7 holds JSON parsed with Gson into FirstTimeData. The description and
     * first-time id are copied only when the description starts with the localized first-time
     * prefix; unparsable JSON leaves the clip unchanged.
     */
    public void dealFirstTimeText(FileClip fc, long actId) {
        if (fc != null && actId > -1) {
            com.dw.btime.dto.activity.Activity act = ActivityDao.Instance().queryActivity(actId);
            if (act != null && act.isFirstTime()) {
                com.dw.btime.dto.activity.ActivityItem firstTimeItem = Utils.getActiItem(act.getItemList(), 7);
                if (firstTimeItem != null) {
                    String des_json = firstTimeItem.getData();
                    Gson gson = GsonUtil.createGson();
                    FirstTimeData data = null;
                    if (!TextUtils.isEmpty(des_json)) {
                        try {
                            data = gson.fromJson(des_json, FirstTimeData.class);
                        } catch (Exception e) {
                        }
                    }
                    if (data != null) {
                        String des = data.getDes();
                        if (!TextUtils.isEmpty(des) && des.startsWith(getString(R.string.str_add_new_first_time))) {
                            fc.setFirstTimeDes(des);
                            fc.setFtid(data.getFTid());
                        }
                    }
                }
            }
        }
    }

    /**
     * A file counts as selected when its path is stored or, failing that, when its file id is, so
     * the same file under another path still matches.
     */
    @Override
    public boolean isSelected(String path) {
        if (selectedFiles == null) {
            return false;
        }
        if (selectedFiles.contains(path)) {
            return true;
        }
        long id = 0;
        if (selectedFileIds == null) return false;
        id = FileDataUtils.getFileId(path);
        return selectedFileIds.contains(id);
    }

    /**
     * Community pickers allow video only while the limit is 9 and nothing is selected yet; every
     * other caller allows video.
     */
    @Override
    public boolean enableVideo() {
        if (fromCommunity) {
            if (9 == maxPhotos && selectedFiles.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Compares the selection size against maxPhotos as it stands.
     */
    @Override
    public boolean photoLimited() {
        return (selectedFiles.size() >= maxPhotos);
    }

    /**
     * Sets the confirm button text and the preview button color from the count. Example: maxPhotos
     * 0 with 3 files shows the count-only format. maxPhotos 9 with 3 files shows the 3-of-9
     * format; with 0 files it shows the plain wording. The sticker flow uses the next-step
     * strings.
     */
    private void updateSelectionCount() {
        final int count = selectedFiles.size();
        int max = maxPhotos;
        if (max <= 0) {
            if (toStickerEditor) {
                selectedOkButton.setText(getString(R.string.select_next_step_format_1, count));
            } else {
                selectedOkButton.setText(getString(R.string.select_photo_format_1, count));
            }
        } else {
            if (count > 0) {
                if (toStickerEditor) {
                    selectedOkButton.setText(getString(R.string.select_next_step_format_2, count, max));
                } else {
                    selectedOkButton.setText(getString(R.string.select_photo_format, count, max));
                }
            } else {
                if (toStickerEditor) {
                    selectedOkButton.setText(getString(R.string.select_next_step));
                } else {
                    selectedOkButton.setText(getString(R.string.select_single_video_ok));
                }
            }
        }
        // The preview button is colored as available only when something is selected.
        if (count > 0) {
            selectedPhotoPreview.setTextColor(getResources().getColor(R.color.color_mall_title_bar_text));
        } else {
            selectedPhotoPreview.setTextColor(getResources().getColor(R.color.mall_add_card_dis));
        }
    }

    /**
     * Stores the mall position, then returns the selection. A mall picker below its limit with
     * needMallSelectDlg asks first. The sticker flow returns RESULT_VIDEO for a video or opens the
     * sticker editor. Otherwise a single photo may go through the editor, and anything else is
     * returned with RESULT_OK.
     */
    private void confirmSelection() {
        saveMallLastSelect(babyId, currentView, albumListView.getYear(), albumListView.getMonth(), albumListView.getType(),
                albumStatisListView.getListFirstVisibleItem(), albumListView.getListFirstVisibleItem());
        int max = maxPhotos;
        if (fromMall && max > selectedFiles.size() && needMallSelectDlg) {
            albumListView.notifyDataSetChanged();
            updateSelectionCount();
            showNotAllDialog();
        } else {
            Intent intent = new Intent();
            // An empty selection returns an intent with no filename or filedate lists.
            if (selectedFiles.size() > 0) {
                intent.putStringArrayListExtra("filename", new ArrayList<>(selectedFiles));
                intent.putStringArrayListExtra("filedate",
                        BaseLargeViewActivity.covert2LinkedList(selectedFileIds, mSelectedDate));
            }
            if (toStickerEditor && BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
                if (toLargeViewIsVideo) {
                    setResult(RESULT_VIDEO, intent);
                    finish();
                } else {
                    openStickerEditor(selectedFiles);
                }
            } else if (!handleSinglePicEdit(intent)) {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Every close of this screen, from any path, uses the left-to-right exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.left_to_right);
    }

    /**
     * Appends the chosen files to the sticker engine's pending photos and opens the editor at the
     * first new one on request 65535. Example: with 2 photos already pending, index is 2. A null
     * conversion opens nothing.
     */
    private void openStickerEditor(LinkedHashSet<String> resultlist) {
        ArrayList<StickerPhotoData> photolist = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
        if (photolist == null) {
            photolist = new ArrayList<>();
        }
        int index = photolist.size();
        List<StickerPhotoData> tmp = StickerLargeViewActivity.convertUrlToPhotoData(new ArrayList<>(resultlist));
        if (tmp == null) {
            return;
        }
        if(!tmp.isEmpty()){
            BTStickerEngine.getInstance().minIndex = tmp.get(0).getIndex();
        }
        photolist.addAll(tmp);
        Intent intent = StickerLargeViewActivity.buildIntentWithPhotoData(this, photolist, index);
        startActivityForResult(intent, 65535);
    }

    /**
     * Confirming returns the current, smaller selection with RESULT_OK; the other button keeps the
     * picker open for more picks.
     */
    private void showNotAllDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_customize_select_not_all_prompt,
                R.layout.bt_custom_hdialog, true,
                R.string.yes, R.string.str_mall_customize_select_contiue, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent();
                        if (selectedFiles.size() > 0) {
                            intent.putStringArrayListExtra("filename", new ArrayList<>(selectedFiles));
                            intent.putStringArrayListExtra("filedate",
                                    BaseLargeViewActivity.covert2LinkedList(selectedFileIds, mSelectedDate));
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Opens the large view over only the selected files, used both as the list and as the
     * selection. Its result comes back on request 10, like a thumbnail tap; with nothing selected
     * the tap does nothing.
     */
    private void openSelectedPreview() {
        if (selectedFiles.size() <= 0) {
            return;
        }
        Intent data = new Intent(this, PickerLargeViewActivity.class);
        PickerLargeViewActivity.mTempFrom = AddPhotoHelper.mFrom;
        data.putExtra("album_review", true);
        data.putExtra("media_picker", mediaPicker);
        data.putExtra("to_sticker_editor", toStickerEditor);
        data.putExtra("multi_sel", multiSelect);
        data.putExtra("max_photos", maxPhotos);

        data.putExtra("view_selected_file", true);
        data.putExtra("selected_file",
                new ArrayList<>(selectedFiles));
        data.putExtra("gson_list", new ArrayList<>(
                selectedFiles));
        data.putExtra("from_im", fromIm);
        startActivityForResult(data, 10);
    }

    /**
     * Removes a file from both sets and returns true when a path was removed. The id is computed
     * from the path when not given. The id is removed from selectedFileIds first, even when no
     * path is found.
     */
    private boolean removeSelectedFile(String path, Long id) {
        if (TextUtils.isEmpty(path) || selectedFiles == null || selectedFileIds == null) {
            return false;
        }
        long fileId;
        if (id == null) {
            fileId = FileDataUtils.getFileId(path);
        } else {
            fileId = id;
        }
        selectedFileIds.remove(fileId);
        if (selectedFiles.remove(path)) {
            return true;
        }
        // the same file may be stored under another path
        Object[] datas = selectedFiles.toArray();
        for (int i = 0; i < datas.length; i++) {
            Object data = datas[i];
            if (!(data instanceof String)) {
                continue;
            }
            long fid = FileDataUtils.getFileId((String) data);
            if (fid != fileId) {
                continue;
            }
            selectedFiles.remove(data);
            return true;
        }
        return false;
    }

    //////////////////////for the network broadcast//////////////////////////
    private void registerNetworkReceiver() {
        // Listens for connectivity changes for the life of the screen; paired with
        // unregisterNetworkReceiver in onDestroy.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    /**
     * Finds the data string of the tapped item in the list the grid shows, chosen as in
     * onClickThumbnail but filtered by albumType instead of mediaTypeFilter. Matching uses the
     * item id when iid is positive, otherwise index -iid. Returns the first match, or null when
     * nothing matches.
     */
    private String findAlbumFilePath(long actId, long iid, boolean islike, int year, int month, int albumType) {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.Activity> list;
        if (islike) {
            list = mgr.getFavActivityList(babyId);
        } else if (year == -1 && month == -1) {
            list = mgr.getLocalAndLastUploadActivityList(babyId, albumType);
        } else {
            list = mgr.getActivityList(babyId, year, month, albumType);
        }
        String filepath = null;
        if (list != null) {
            for (com.dw.btime.dto.activity.Activity acti : list) {
                if (acti == null || (mediaPicker && ActivityMgr.isLocal(acti))) {
                    continue;
                }
                long actid = acti.getActid() == null ? 0 : acti.getActid();
                List<com.dw.btime.dto.activity.ActivityItem> aitems = acti.getItemList();
                if (aitems != null) {
                    for (int i = 0; i < aitems.size(); i++) {
                        com.dw.btime.dto.activity.ActivityItem aitem = aitems.get(i);
                        if (aitem != null) {
                            long itemId = aitem.getItemid() == null ? 0 : aitem.getItemid();
                            if (islike && !mgr.isFavor(babyId, actid, itemId)) {
                                continue;
                            }
                            if (!mediaPicker || !ActivityMgr.isLocal(aitem)) {
                                int type = aitem.getType() == null ? 0 : aitem.getType();
                                if (((albumType & 1) == 1 && type == 0 || (albumType & 2) == 2 && type == 1) && actid == actId) {
                                    if (iid > 0) {
                                        if (aitem.getItemid() != null && aitem.getItemid() == iid) {
                                            filepath = aitem.getData();
                                            break;
                                        }
                                    } else if (i == -iid) {
                                        filepath = aitem.getData();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(filepath)) {
                        return filepath;
                    }
                }
            }
        }
        return filepath;
    }

    /**
     * Lit class version of findAlbumFilePath, reading from LitClassMgr with litClassId; the
     * matching rules are the same.
     */
    private String findLitFilePath(long actId, long iid, boolean islike, int year, int month, int albumType) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<Activity> list;
        if (islike) {
            list = mgr.getFavActivityList(litClassId);
        } else if (year == -1 && month == -1) {
            list = mgr.getLocalAndLastUploadActivityList(litClassId, albumType);
        } else {
            list = mgr.getActivityList(litClassId, year, month, albumType);
        }
        String filepath = null;
        if (list != null) {
            for (Activity lacti : list) {
                if (lacti == null || (mediaPicker && LitClassMgr.isLocal(lacti))) {
                    continue;
                }
                long actid = lacti.getActid() == null ? 0 : lacti.getActid();
                List<ActivityItem> litems = lacti.getItemList();
                if (litems != null) {
                    for (int j = 0; j < litems.size(); j++) {
                        ActivityItem litem = litems.get(j);
                        if (litem != null) {
                            long itemId = litem.getItemid() == null ? 0 : litem.getItemid();
                            if (islike && !mgr.isFavor(litClassId, actid, itemId)) {
                                continue;
                            }
                            if (!mediaPicker || !LitClassMgr.isLocal(litem)) {
                                int type = litem.getType() == null ? 0 : litem.getType();
                                if (((albumType & 1) == 1 && type == 0 || (albumType & 2) == 2 && type == 1) && actid == actId) {
                                    if (iid > 0) {
                                        if (litem.getItemid() != null && litem.getItemid() == iid) {
                                            filepath = litem.getData();
                                            break;
                                        }
                                    } else if (j == -iid) {
                                        filepath = litem.getData();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(filepath)) {
                        return filepath;
                    }
                }
            }
        }
        return filepath;
    }

    /**
     * Prepares a FileItem for the avatar image. A string containing http but not cloudUrl is taken
     * as a plain URL; anything else is parsed as server FileData, then as LocalFileData, whose
     * existing file path replaces the string. Display size: the target box for local files with a
     * cloud URL, natural size for long images, otherwise calcFitSize.
     */
    private void loadPhotoItem(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FileItem item = new FileItem(0, 0, null);
        if (url.contains("http") && !url.contains("cloudUrl")) {
            item.url = url;
        } else {
            item.gsonData = url;
        }
        if (TextUtils.isEmpty(item.url) || !TextUtils.isEmpty(item.gsonData)) {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
            item.local = false;
            if (item.fileData == null) {
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                if (item.fileData != null) {
                    item.gsonData = ((LocalFileData) item.fileData).getExistFilePath();
                }
                item.local = true;
            }
            // Data that parses as neither type is marked local and not video, and keeps the full
            // target box.
            if (item.fileData == null) {
                item.local = true;
                item.isVideo = false;
            }
            if (item.fileData != null) {
                boolean hasCloudUrl;
                int height;
                int width;
                boolean longImage;
                if (item.local) {
                    LocalFileData localFileData = (LocalFileData) item.fileData;
                    hasCloudUrl = !TextUtils.isEmpty(localFileData.getCloudUrl());
                    height = localFileData.getHeight() != null ? localFileData.getHeight() : 0;
                    width = localFileData.getWidth() != null ? localFileData.getWidth() : 0;
                    longImage = FileDataUtils.isLongImage(localFileData);
                } else {
                    FileData fileData = (FileData) item.fileData;
                    height = fileData.getHeight() != null ? fileData.getHeight() : 0;
                    width = fileData.getWidth() != null ? fileData.getWidth() : 0;
                    longImage = FileDataUtils.isLongImage(fileData);
                    hasCloudUrl = false;
                }
                if (hasCloudUrl) {
                    item.displayWidth = displayWidth;
                    item.displayHeight = displayHeight;
                } else if (longImage) {
                    item.displayWidth = width;
                    item.displayHeight = height;
                } else {
                    int[] size = calcFitSize(displayWidth, displayHeight, width, height);
                    item.displayWidth = size[0];
                    item.displayHeight = size[1];
                }
            } else {
                item.displayWidth = displayWidth;
                item.displayHeight = displayHeight;
            }
        }
        // The download prompt shows until the load reports success or error.
        setDownloadPromptVisible(true);
        loadFileItem(item);
    }

    /**
     * Resolves where the image comes from and starts the load. A plain URL is cached in the files
     * cache folder as its MD5 plus .jpg; a local item is read from its own path; server data asks
     * ImageUrlUtil for a fit-in URL. Nothing is loaded when no cache path results. On success the
     * bitmap is saved and returned.
     */
    private void loadFileItem(final FileItem item) {
        if (item == null) {
            return;
        }
        int width = item.displayWidth;
        int height = item.displayHeight;
        boolean noUrl = TextUtils.isEmpty(item.url);
        String cachedFile = null;
        String url;
        int largerSize;
        String largerUrl;
        if (!noUrl && TextUtils.isEmpty(item.gsonData)) {
            String filesCachePath = Config.getFilesCachePath();
            File dir = new File(filesCachePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            url = item.url;
            String md5;
            try {
                md5 = new MD5Digest().md5crypt(item.url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                md5 = null;
            }
            if (TextUtils.isEmpty(md5)) {
                return;
            }
            cachedFile = filesCachePath + File.separator + md5 + ".jpg";
            largerSize = 0;
            largerUrl = null;
        } else if (item.local) {
            cachedFile = item.gsonData;
            url = null;
            largerUrl = null;
            largerSize = 0;
        } else if (item.fileData != null) {
            FileData fileData = (FileData) item.fileData;
            String[] fitinImageUrl = ImageUrlUtil.getFitinImageUrl(fileData, width, height,
                    !FileDataUtils.isGIF(fileData));
            if (fitinImageUrl != null) {
                url = fitinImageUrl[0];
                cachedFile = fitinImageUrl[1];
                // The fit-in array gives the URL at index 0 and the cache path at 1. When index 2
                // is "larger", index 4 holds a larger URL and index 5 its size.
                if ("larger".equals(fitinImageUrl[2])) {
                    largerUrl = fitinImageUrl[4];
                    largerSize = Integer.parseInt(fitinImageUrl[5]);
                } else {
                    largerUrl = null;
                    largerSize = 0;
                }
            } else {
                url = null;
                largerUrl = null;
                largerSize = 0;
            }
        } else {
            url = null;
            largerUrl = null;
            largerSize = 0;
        }
        if (TextUtils.isEmpty(cachedFile)) {
            return;
        }
        item.cachedFile = cachedFile;
        item.url = url;
        ITarget target = new ITarget() {
            @Override
            public void loadResult(Object result, int requestTag) {
                onBitmapLoaded((Bitmap) result, requestTag);
            }

            @Override
            public void loadError(Drawable drawable, int requestTag) {
                item.loadState = 3;
                AlbumActivity.this.setDownloadPromptVisible(false);
            }

            public void onBitmapLoaded(Bitmap bitmap, int requestTag) {
                item.loadState = 2;
                AlbumActivity.this.setDownloadPromptVisible(false);
                AlbumActivity.this.saveBitmapAndFinish(bitmap);
            }

            @Override
            public void loadPlaceholder(Drawable drawable, int requestTag) {
            }
        };
        // loadState is 1 while loading, and the target sets 2 on success and 3 on error. Local
        // videos start no load.
        item.loadState = 1;
        if (item.local) {
            if (!item.isVideo) {
                BTImageLoader.loadImage(this, item.cachedFile, item.cachedFile, 1, width, height, target,
                        Request.generateRequestTag());
            }
        } else {
            BTImageLoader.loadImage(this, url, largerUrl, cachedFile, 1, width, height, largerSize, target,
                    Request.generateRequestTag());
        }
    }

    /**
     * Scales width and height by the larger of the two ratios so the image fits the box, enlarging
     * small images too. Example: 4000 by 3000 into 1080 by 1920 gives ratios 3.70 and 1.56, so
     * 1080 by 810. 540 by 960 gives 0.5 and 0.5, so 1080 by 1920.
     */
    private int[] calcFitSize(int maxWidth, int maxHeight, int width, int height) {
        int[] size = new int[2];
        float w = width;
        float widthRatio = w / maxWidth;
        float h = height;
        float heightRatio = h / maxHeight;
        try {
            float max = Math.max(widthRatio, heightRatio);
            size[0] = (int) (w / max);
            size[1] = (int) (h / max);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Fades the prompt only on an actual change; hiding uses INVISIBLE, which the show branch also
     * accepts.
     */
    public void setDownloadPromptVisible(boolean visible) {
        if (downloadPrompt != null) {
            if (visible) {
                if (downloadPrompt.getVisibility() == View.INVISIBLE || downloadPrompt.getVisibility() == View.GONE) {
                    downloadPrompt.setVisibility(View.VISIBLE);
                    downloadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else if (downloadPrompt.getVisibility() == View.VISIBLE) {
                downloadPrompt.setVisibility(View.INVISIBLE);
                downloadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
        }
    }

    /**
     * Inserts the bitmap into the device's image store and returns its content URI as a string
     * with RESULT_OK. If the insert yields no URI, the screen stays open.
     */
    private void saveBitmapAndFinish(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String uriString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent();
            intent.putExtra("uri", uri.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Starts the single-photo editor on request 43707 when the sticker flow is off, the switch is
     * on, mFrom is not negative, and the intent holds exactly one file. That file must parse as
     * server FileData and be neither a video nor a GIF. It then keeps the intent in pendingIntent
     * and returns true; in every other case it returns false and the caller returns the intent
     * itself.
     */
    private boolean handleSinglePicEdit(Intent intent) {
        pendingIntent = null;
        if (!toStickerEditor && intent != null && BtimeSwitcher.isEnableSinglePicEdit() && AddPhotoHelper.mFrom >= 0) {
            ArrayList<String> files = intent.getStringArrayListExtra("filename");
            if (files != null && !files.isEmpty() && files.size() <= 1) {
                String path = files.get(0);
                FileData fileData = FileDataUtils.createFileData(path);
                if (fileData == null) {
                    return false;
                }
                if (!FileDataUtils.isVideo(fileData) && !FileDataUtils.isGIF(fileData)) {
                    pendingIntent = intent;
                    String from = AddPhotoHelper.checkFrom(AddPhotoHelper.mFrom);
                    startActivityForResult(PhotoEffectActivity.buildIntent(this, path, null,
                            getString(R.string.str_title_bar_rbtn_next), true, babyId, null, -1, -1, from), 43707);
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Logs an add-record event under this page's name with the given type as extra info.
     */
    private void trackAddRecord(String type) {
        AliAnalytics.logTimeLineV3(getPageName(), "Add_Record", null, AliAnalytics.getPregnantLogExtInfo(type));
    }

    /**
     * Page name attached to the analytics events logged from this screen.
     */
    @Override
    public String getPageName() {
        return "Qbb_Cloud_Album";
    }

    /**
     * On each connectivity change the title becomes pageTitle, or pageTitle wrapped in the offline
     * tip. pageTitle holds the plain title set by updateTitle.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        private NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction == null) return;
            if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (titleBar == null) return;
                if (BTNetWorkUtils.networkIsAvailable(AlbumActivity.this)) {
                    titleBar.setTitle(pageTitle);
                    return;
                }
                titleBar.setTitle(getResources().getString(R.string.str_net_work_error_tip, pageTitle));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onEditPhoto(String path, String origPath) {
    }

    /**
     * Handles a mixed photo and video selection for a baby. Activities are built, and each one's
     * duration is read from the local file data of its item of type 1, with a clipper for each
     * that exceeds the limit. The activities are sorted newest first and put into the pre-upload
     * list. The list screen opens on request 127, or the clipper on 136 when any video is too
     * long. Clippers come from the activities themselves, so the sort order does not affect them.
     */
    private void handleMediaList(ArrayList<String> files, long[] filedates, int[] widths,
                                  int[] heights, long[] duration, boolean isvalid, int selectedQualityType) {
        if (files == null || files.isEmpty()) {
            return;
        }
        ArrayList<com.dw.btime.dto.activity.Activity> acts = AddPhotoHelper.createMediaActivities(babyId, files, filedates, widths, heights, duration,
                isvalid, selectedQualityType);
        if (acts == null || acts.isEmpty()) {
            return;
        }
        List<VideoClipper> clippers = new ArrayList<VideoClipper>();
        boolean noLongVideo = true;
        long max = BTEngine.singleton().getConfig().getMaxVideoDuration();
        for (com.dw.btime.dto.activity.Activity act : acts) {
            if (act == null || act.getItemList() == null) {
                continue;
            }
            com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(act.getItemList(), 1);
            if (item == null) {
                continue;
            }
            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
            if (localFileData != null && localFileData.getDuration() != null && localFileData.getDuration() > max) {
                noLongVideo = false;
                VideoClipper clipper = new VideoClipper();
                clipper.setActd(act.getActid());
                clipper.setCreate_time(act.getActiTime() == null ? System.currentTimeMillis() : act.getActiTime().getTime());
                clipper.setDuration(localFileData.getDuration());
                clipper.setWidth(localFileData.getWidth());
                clipper.setHeight(localFileData.getHeight());
                clipper.setInput_file(localFileData.getSrcFilePath());
                clipper.setStart_pos(0);
                clipper.setEnd_pos(0);
                clipper.setLeft_trim_bar_left(-1);
                clipper.setRight_trim_bar_left(-1);
                clipper.setScrollx(0);
                clipper.setMax_dration(BTEngine.singleton().getConfig().getMaxVideoDuration());
                clippers.add(clipper);
            }
        }
        Collections.sort(acts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareActivities((com.dw.btime.dto.activity.Activity) o1, (com.dw.btime.dto.activity.Activity) o2);
            }

            public int compareActivities(com.dw.btime.dto.activity.Activity lhs, com.dw.btime.dto.activity.Activity rhs) {
                if (lhs != null && rhs != null) {
                    if (lhs.getActiTime().before(rhs.getActiTime())) {
                        return 1;
                    } else if (lhs.getActiTime().after(rhs.getActiTime())) {
                        return -1;
                    }
                }
                return 0;
            }

        });
        ArrayList<com.dw.btime.dto.activity.Activity> preActs = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        preActs.clear();
        preActs.addAll(acts);
        if (noLongVideo) {
            Intent intent = ActiListContainerActivity.buildActiIntent(this, 4);
            intent.putExtra("bid", babyId);
            startActivityForResult(intent, 127);
        } else {
            startActivityForResult(MainActivity.buildIntent(this, clippers, 0, false, true), 136);
        }
    }

    @Override
    public void onSelectCloudPhotos(List<String> photosFirstUrl, ArrayList<String> allUrlList) {

    }

    /**
     * Mixed media selections go through handleMediaList, whatever the launch source.
     */
    @Override
    public void onSelectMediaList(ArrayList<String> files, long[] dates, int[] width, int[] height, long[] durations, boolean isvalid, int selectedQualityType) {
        handleMediaList(files, dates, width, height, durations, isvalid, selectedQualityType);
    }

    @Override
    public void onEditVideo(String path, int startTime, int endTime, long totalTime, int videoMode, String videoStartFramePath) {
    }

    @Override
    public void onSelectCloudVideo(String file) {
    }

}
