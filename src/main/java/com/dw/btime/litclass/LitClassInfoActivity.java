/*
 * Shows one class's details: name, description, school, area, avatar and cover. Members with edit
 * rights can change these, and any member can open the avatar or cover in a full-screen viewer.
 * onCreate looks up the class by the intent's "id" and renders it. Thumbnails come from a freshly
 * picked local file or through BTImageLoader, tracked by the state and tag fields. New images are
 * uploaded through LitClassMgr and then sent as a class update with a numeric update type; the
 * "/litclass/class/info/update" receiver reloads the class and refreshes the matching view. Area
 * names come from MallMgr, loaded on a background thread if needed, and the uiHandler's message 1
 * builds the wheel data and address dialog once they are ready.
 */
package com.dw.btime.litclass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.litclass.api.LitClassRes;
import com.dw.btime.dto.litclass.Location;
import com.dw.btime.dto.mall.AreaItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTAddressChoiceDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTWheelView;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to the viewer's exit animations so onAnimationEnd can stop the LargeView, and receives
 * the address dialog's choice through onSelected, which saves it as the class location.
 */
public class LitClassInfoActivity extends BabyInfoBaseActivity implements Animation.AnimationListener, BTAddressChoiceDialog.OnAdderssSelectedListener{
    /**
     * Read from the intent extra "id", defaulting to 0. It is used for every LitClassMgr lookup
     * and quit request, and it is passed on to the edit screens and the album picker.
     */
    private long classId;
    /**
     * The class being shown. It is replaced when an update message succeeds or an invite reset
     * returns, and most methods read it without a null check, relying on onCreate having finished
     * early when it was missing.
     */
    private LitClass litClass;
    /**
     * progressView stays up until area data is ready. uploadPrompt shows while an avatar or cover
     * upload or its class update is in flight.
     */
    private View progressView,uploadPrompt;
    private MonitorTextView classNameView,nameView, desView, schoolView, areaView;

    // Load states: 0 idle, 1 loading, 2 loaded, 3 failed
    private int avatarState = 0;
    /**
     * Tag of the latest avatar request from loadAvatarImage. It is reset to 0 when a local file is
     * loaded over a request still marked pending.
     */
    private int avatarRequestTag = 0;
    private int coverState = 0;
    private int coverRequestTag = 0;
    // Load state of the large cover for the viewer, with the same values as coverState.
    private int coverLargeState = 0;
    // Set when one upload finished while the other was still pending, so the next update sends both.
    private boolean updateDeferred;
    /**
     * Cache path of the avatar thumbnail, recorded by loadAvatarImage(false). showLargeImage shows
     * it while the large avatar downloads, and the upload callback sets it to null.
     */
    private String avatarPath;
    /**
     * coverPath is the cover thumbnail's cache path and is read by coverPathTarget when its load
     * finishes. coverLargePath and avatarLargePath are the download destinations read by the large
     * targets.
     */
    private String coverPath, coverLargePath, avatarLargePath;
    private ImageView coverView,avatarView;
    /**
     * Overlay container holding the LargeView. It is shared by the avatar and cover viewers, and
     * its visibility decides what the back key does.
     */
    private View avatarLargeView;
    private LargeView largeView;
    private ProgressBar downloadProgress;
    /**
     * True when the overlay was opened for the avatar and false for the cover. hideLargeView uses
     * it to pick the matching exit animation.
     */
    private boolean avatarShown;
    private Animation avatarInAnim, avatarOutAnim;
    private Animation coverInAnim, coverOutAnim;
    /**
     * Set in onPause and cleared in onResume. Failure messages that arrive while it is true are
     * dropped without showing an error.
     */
    private boolean paused;

    /**
     * Ids of the class's current area, with -1 meaning not found. refreshAreaText sets them from
     * the stored location and onSelected sets them from the dialog. They also select the lists
     * that findCity and findDistrict search.
     */
    private int provinceId = -1, cityId = -1, districtId = -1;
    private ArrayList<AreaItem> provinces;
    /**
     * Lists of cities keyed by province id, and of districts keyed by city id, as taken from
     * MallMgr.
     */
    private SparseArrayCompat<ArrayList<AreaItem>> cities;
    private SparseArrayCompat<ArrayList<AreaItem>> areas;
    private ArrayList<BTWheelView.WheelItem> provinceWheelItems;
    /**
     * Wheel entries for the address dialog, keyed the same way: cities by province id and
     * districts by city id. loadAreaWheelData builds them.
     */
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityWheelItems;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> areaWheelItems;
    private BTAddressChoiceDialog addressDialog;
    /**
     * Background thread that fills MallMgr's area data when it was not already loaded. The handler
     * interrupts it and clears it once message 1 arrives.
     */
    private Thread initThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. Sizes must be set before any image load reads them, the views
        // must exist before the refresh calls fill them, and a missing class finishes the screen
        // before any layout is set.
        super.onCreate(savedInstanceState);
        paused = false;
        classId = getIntent().getLongExtra("id", 0);
        litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if (litClass == null) {
            finish();
            return;
        }
        // Avatar and cover target sizes in pixels. The cover spans the full screen width, and
        // every thumbnail URL and bitmap decode uses these values.
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width_with_border);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height_with_border);
        mCoverWidth = mScreenWidth;
        mCoverHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_head_cover_height);
        setContentView(R.layout.lit_class_info);
        initViews();
        initAreaItems();
        refreshInfoTexts();
        loadAvatarImage(false);
        refreshCoverImage();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (largeView != null) {
            largeView.stop();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }


    /**
     * Binds the overlay and its LargeView. A tap on the image closes the overlay and a long press
     * offers to save the shown file. Called once at the end of initViews, so the overlay fields
     * are null before then.
     */
    private void startCoverCapture() {
        avatarLargeView = findViewById(R.id.fl_avatar_large);
        largeView = findViewById(R.id.large_view);
        largeView.setListener(new LargeView.Listener() {
            @Override
            public void onClick(int i, boolean b) {
                hideLargeView();
            }

            @Override
            public void onLongClick() {
                showPhotoSaveDialog();
            }

            @Override
            public void startScroll() {

            }

            @Override
            public void onPhotoChanged(int i) {

            }

            @Override
            public void onLayoutComplete(boolean b) {

            }

            @Override
            public void onLoad(String s) {

            }

            @Override
            public void onProgress(String s, int i, int i1) {

            }
        });
        // Spinner shown while a large avatar or cover downloads. setDownloadProgressVisible
        // toggles it.
        downloadProgress = findViewById(R.id.download_progress);
    }

    @Override
    public void showLargeView(boolean avatar) {
        showLargeImage(avatar);
    }

    /**
     * Does nothing if the overlay was not found. A picked local file is shown directly. Otherwise
     * the cached thumbnail appears at once and a large version is requested, and its load callback
     * replaces the thumbnail when it finishes. For the avatar, loadAvatarImage(true) makes that
     * request; for the cover, startAvatarCapture does.
     */
    private void showLargeImage(boolean avatar) {
        if(avatarLargeView != null){
            if(avatar){
                if(avatarInAnim == null){
                    avatarInAnim = AnimationUtils.loadAnimation(this, R.anim.baby_avatar_animation_right_in);
                }
                 boolean fileExsit = BTFileUtils.isFileExist(mAvatarFile);
                 if(fileExsit){
                     showLargeFile(mAvatarFile);
                 }else{
                     // avatarPath may still be null here, for example after an upload.
                     // showLargeFile then shows nothing until the large load calls back.
                     showLargeFile(avatarPath);
                     loadAvatarImage(true);
                 }
                avatarLargeView.setVisibility(View.VISIBLE);
                avatarLargeView.startAnimation(avatarInAnim);
                avatarShown = true;
            }else{
                if(coverInAnim == null){
                    coverInAnim = AnimationUtils.loadAnimation(this, R.anim.baby_cover_anim_right_in);
                }
                boolean fileExsit = BTFileUtils.isFileExist(mCoverFile);
                if(fileExsit){
                    showLargeFile(mCoverFile);
                }else {
                    showLargeFile(coverPath);
                    startAvatarCapture();
                }
                avatarLargeView.setVisibility(View.VISIBLE);
                avatarLargeView.startAnimation(coverInAnim);
                avatarShown = false;
            }
        }
    }

    /**
     * Fetches the large version of the class cover for the viewer. getFitinImageUrl returns an
     * array with [0] the URL, [1] the local cache path and [2] a source type; only when that type
     * is "larger" are [4] the large URL and [5] its size used. If the cache path is null, nothing
     * happens.
     */
    private void startAvatarCapture() {
        if (litClass.getCover() == null) {
            return;
        }
        long fid = 0L;
        // Clears the tag of a large cover load still marked pending before a new one is started.
        if(coverLargeState == 1) {
            coverRequestTag = 0;
        }
        FileData fileData = FileDataUtils.createFileData(litClass.getCover());
        if (fileData == null) {
            return;
        }
        fid = fileData.getFid();
        String url = null;
        String largePath = null;
        String largeUrl = null;
        int largeSize = 0;
        String[] avatarArr = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
        if (avatarArr != null) {
            url = avatarArr[0];
            largePath = avatarArr[1];
            String sourceType = avatarArr[2];
            if ("larger".equals(sourceType)) {
                largeUrl = avatarArr[4];
                largeSize = Integer.parseInt(avatarArr[5]);
            }
        }
        // A cached large file is shown directly. Otherwise it downloads to largePath with the
        // progress bar on, and onCoverLoaded(large=true) shows it. It keeps its own state in
        // coverLargeState, apart from the thumbnail load in refreshCoverImage.
        if (largePath != null) {
            boolean fileExsit = (new File(largePath)).exists();
            if (fileExsit) {
                setDownloadProgressVisible(false);
                showLargeFile(largePath);
            } else {
                setDownloadProgressVisible(true);
                coverLargePath = largePath;
                // A new tag is generated for each download, and coverLargeState 1 marks it pending
                // so onCoverLoaded(large=true) will accept its result.
                coverRequestTag = Request.generateRequestTag();
                coverLargeState = 1;
                BTImageLoader.loadImage(this, url, largeUrl, largePath,
                        1, largeSize, largeSize, largeSize, coverLargeTarget, coverRequestTag);
            }
        }
    }

    /**
     * The exit animations are loaded once and given this activity as listener. The overlay is set
     * to GONE before the animation starts, and onAnimationEnd then stops the viewer.
     */
    private void hideLargeView() {
        if (avatarLargeView != null) {
            avatarLargeView.setVisibility(View.GONE);
            if (avatarShown) {
                if (avatarOutAnim == null) {
                    avatarOutAnim = AnimationUtils.loadAnimation(this, R.anim.baby_avatar_animation_right_out);
                    avatarOutAnim.setAnimationListener(this);
                }
            } else {
                if (coverOutAnim == null) {
                    coverOutAnim = AnimationUtils.loadAnimation(this, R.anim.baby_cover_anim_right_out);
                    coverOutAnim.setAnimationListener(this);
                }
            }
            avatarLargeView.startAnimation(avatarShown ? avatarOutAnim : coverOutAnim);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (largeView != null) {
            largeView.recycle();
        }
        if (addressDialog != null) {
            addressDialog.destory();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/class/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                int updateType = msg.getData().getInt("lit_update_type", -1);
                if(isMessageOK(msg)){
                    litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
                    if(litClass == null){
                        return;
                    }
                    // Types 0, 1 and 2 all redraw every text row, since refreshInfoTexts updates
                    // them together.
                    if (updateType == 0 || updateType == 2 || updateType == 1) {
                        refreshInfoTexts();
                    }else if(updateType == 3){
                        refreshAreaText();
                    }else if(updateType == 4){
                        // The image refresh and the hiding of the upload prompt run 200 ms later
                        // through uiHandler, so onDestroy cancels them if the screen closes first.
                        if (uiHandler != null) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAvatarImage(false);
                                    setUploadPromptVisible(false);
                                }
                            }, 200);
                        }
                    }else if(updateType == 5){
                        if (uiHandler != null) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCoverImage();
                                    setUploadPromptVisible(false);
                                }
                            }, 200);
                        }
                    }
                }else{
                    if(paused){
                        return;
                    }
                    // Errors classed as network errors by BTNetWorkUtils are not shown. All other
                    // failures show the message from getErrorInfo.
                    if (!BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassInfoActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/class/invite/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                   // The response's class replaces litClass directly instead of being reloaded
                   // from the manager, and the dialog then shows its new invite details.
                   LitClassRes res = (LitClassRes)msg.obj;
                    if(res != null){
                        litClass = res.getLitClass();
                        showInviteResetDialog();
                    }
                } else {
                    if (paused) {
                        return;
                    }
                    CommonUI.showError(LitClassInfoActivity.this, msg.arg1);
                }
            }
        });

        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // After quitting, if the user has neither babies nor classes left, the main tab
                // opens in its "have_no_baby" mode. Otherwise this screen finishes with RESULT_OK.
                if(isMessageOK(msg)){
                    List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                    List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
                    if((babyList == null || babyList.isEmpty())
                            && (litClassList == null || litClassList.isEmpty())){
                        openMainTab();
                    }else{
                        setResult(RESULT_OK);
                        finish();
                    }
                }else{
                    if(paused){
                        return;
                    }
                    // The server's error text is preferred, with a fallback to the numeric code in
                    // arg1 when there is no text.
                    if(!TextUtils.isEmpty(getErrorInfo(msg))){
                        CommonUI.showError(LitClassInfoActivity.this, getErrorInfo(msg));
                    }else{
                        CommonUI.showError(LitClassInfoActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Same handling as the teacher quit. confirmDeleteClass picks one of the two requests
        // depending on the user's right.
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)){
                    List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                    List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
                    if((babyList == null || babyList.isEmpty())
                            && (litClassList == null || litClassList.isEmpty())){
                        openMainTab();
                    }else{
                        setResult(RESULT_OK);
                        finish();
                    }
                }else{
                    if(paused){
                        return;
                    }
                    if(!TextUtils.isEmpty(getErrorInfo(msg))){
                        CommonUI.showError(LitClassInfoActivity.this, getErrorInfo(msg));
                    }else{
                        CommonUI.showError(LitClassInfoActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Skipped when the activity is finishing, so no dialog is attached to a closing window. The
     * prompt string is formatted with the class id and secret joined together.
     */
    private void showInviteResetDialog() {
        if(litClass == null || isFinishing()){
            return;
        }
        BTDialog.showCommonDialog(this, getString(R.string.str_prompt), getString(R.string.str_babyinfo_invite_reset_after_prompt, litClass.getCid() + litClass.getSecret()),
                R.layout.bt_custom_hdialog, true, getString(R.string.str_ok), null, null);
    }

    /**
     * The class name fills both the header and the name row. A null or empty value clears the view
     * instead of leaving old text.
     */
    private void refreshInfoTexts() {
        if (classNameView != null) {
            if (!TextUtils.isEmpty(litClass.getName())) {
                classNameView.setText(litClass.getName());
            } else {
                classNameView.setText("");
            }
        }
        if (nameView != null) {
            if (!TextUtils.isEmpty(litClass.getName())) {
                nameView.setText(litClass.getName());
            } else {
                nameView.setText("");
            }
        }
        if (desView != null) {
            if (!TextUtils.isEmpty(litClass.getDes())) {
                desView.setText(litClass.getDes());
            } else {
                desView.setText("");
            }
        }
        if (schoolView != null) {
            if (!TextUtils.isEmpty(litClass.getSchoolName())) {
                schoolView.setText(litClass.getSchoolName());
            } else {
                schoolView.setText("");
            }
        }
    }

    /**
     * Builds a transparent title bar with a white title, a back tool that finishes the screen, and
     * a more tool that opens the delete menu. The four info rows share one item layout, so each
     * lookup is scoped to its own row view.
     */
    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle(R.string.str_lit_class_info_title);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setBtLineVisible(false);
        TextView backTv = (TextView)titleBar.setLeftTool(1);
        titleBar.setLeftTv(backTv);
        // The title bar starts at alpha 0.
        titleBar.updateAlpha(0, false, false);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exit();
            }
        });
        int padding = getResources().getDimensionPixelSize(R.dimen.lit_class_into_text_padding_right);
        ImageView moreView = (ImageView) titleBar.setRightTool(9);
        moreView.setImageResource(R.drawable.ic_titlebar_more_white);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreMenu();
            }
        });
        BTViewUtils.setOnTouchListenerReturnTrue(titleBar);

        progressView = findViewById(R.id.progress);
        classNameView = findViewById(R.id.class_name_tv);
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView inforPromptView = findViewById(R.id.tv_favorite_state);
        inforPromptView.setText(R.string.uploading);
        coverView = findViewById(R.id.iv_cover);
        coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoverClicked();
            }
        });
        avatarView = findViewById(R.id.avatar_iv);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClicked();
                addBabyLog("Click_Avatar", null);
            }
        });
        // Without edit rights the arrows are hidden and the value text gets right padding in their
        // place. The rows stay clickable, but each open method checks the right again and returns.
        boolean hasRight = hasEditRight();
        View view = findViewById(R.id.lit_class_name_view);
        ImageView arrowView = view.findViewById(R.id.arrow_iv);
        arrowView.setVisibility(hasRight ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNameEdit();
            }
        });
        MonitorTextView title = view.findViewById(R.id.title_tv);
        title.setText(R.string.str_lit_class_name);
        nameView = view.findViewById(R.id.name_tv);
        nameView.setPadding(0, 0, hasRight ? 0 : padding, 0);
        View desItemView = findViewById(R.id.lit_class_des_view);
        ImageView desArrowView = desItemView.findViewById(R.id.arrow_iv);
        desArrowView.setVisibility(hasRight ? View.VISIBLE : View.GONE);
        desItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDesEdit();
            }
        });
        MonitorTextView desTitle = desItemView.findViewById(R.id.title_tv);
        desTitle.setText(R.string.str_lit_class_des);
        desView = desItemView.findViewById(R.id.name_tv);
        desView.setPadding(0, 0, hasRight ? 0 : padding, 0);
        View schoolItemView = findViewById(R.id.lit_class_school_view);
        ImageView schoolArrowView = schoolItemView.findViewById(R.id.arrow_iv);
        schoolArrowView.setVisibility(hasRight ? View.VISIBLE : View.GONE);
        schoolItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSchoolEdit();
            }
        });
        MonitorTextView schoolTitle = schoolItemView.findViewById(R.id.title_tv);
        schoolTitle.setText(R.string.str_lit_school_name);
        schoolView = schoolItemView.findViewById(R.id.name_tv);
        schoolView.setPadding(0, 0, hasRight ? 0 : padding, 0);
        View areaItemView = findViewById(R.id.lit_class_area_view);
        ImageView areaArrowView = areaItemView.findViewById(R.id.arrow_iv);
        areaArrowView.setVisibility(hasRight ? View.VISIBLE : View.GONE);
        areaItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaEdit();
            }
        });
        MonitorTextView areaTitle = areaItemView.findViewById(R.id.title_tv);
        areaTitle.setText(R.string.str_lit_area);
        areaView = areaItemView.findViewById(R.id.name_tv);
        areaView.setPadding(0, 0, hasRight ? 0 : padding, 0);
        startCoverCapture();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showAvatarSelectionDlg() {
        if(litClass != null && !TextUtils.isEmpty(litClass.getAvatar())){
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose), getString(R.string.str_timeline_tab_album), getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[]{513, 514, 515, 516};
        }else{
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose), getString(R.string.str_timeline_tab_album)};
            mDlgTypes = new int[]{513, 514, 515};
        }

        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_lit_class_change_avatar))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems)
                .build();
        BTDialogV2.showListDialogV2(this, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type){
                    case 513:
                        takeAvatarFromCamera();
                        addBabyLog("Choose_Avatar_Camera", null);
                        break;
                    case 514:
                        takeAvatarFromGallery();
                        addBabyLog("Choose_Avatar_Gallery", null);
                        break;
                    case 515:
                        takePhotoFromAlbum(false);
                        addBabyLog("Choose_Avatar_Album", null);
                        break;
                    case 516:
                        showLargeView(true);
                        addBabyLog("Avatar_Largeview", null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showCoverSelectionDlg() {
        if(litClass != null && !TextUtils.isEmpty(litClass.getCover())){
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose), getString(R.string.str_timeline_tab_album), getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[]{513, 514, 515, 516};
        }else{
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose), getString(R.string.str_timeline_tab_album)};
            mDlgTypes = new int[]{513, 514, 515};
        }

        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_babyinfo_set_cover))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems)
                .build();
        BTDialogV2.showListDialogV2(this, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type){
                    case 513:
                        takeCoverFromCamera();
                        break;
                    case 514:
                        takeCoverFromGallery();
                        break;
                    case 515:
                        takePhotoFromAlbum(true);
                        break;
                    case 516:
                        showLargeView(false);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Types 6 and 1 pair with the two entries, save and cancel. Saving uses whatever file the
     * LargeView is showing, so it works for both the avatar and the cover.
     */
    private void showPhotoSaveDialog() {
        String[] items = new String[2];
        Resources res = getResources();
        items[0] = res.getString(R.string.str_save_to_phone);
        items[1] = res.getString(R.string.str_cancel);
        ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(6, 1)
                .withValues(items)
                .build();
        BTDialogV2.showListDialogV2(this, listDialogConfig, new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type){
                    case 6:
                        if(largeView != null){
                            savePhoto(largeView.getCurrentFilePath());
                        }
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void takeCoverDone() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("From", "update");
        if (mCamera) {
            map.put("Type", "camera");
        } else {
            map.put("Type", "gallery");
        }
        Flurry.logEvent("Set cover", map);
        mUploadCoverId = 0;
        mCover = null;
        uploadCover5();
    }

    /**
     * Starts only when the picked file exists and no cover upload is in flight. The manager
     * returns an id that the callback must match. The callback hands its result to onCoverUploaded
     * on the UI thread through runOnUiThread.
     */
    private void uploadCover5() {
        if (existCover() && (mUploadCoverId == 0)) {
            setUploadPromptVisible(true);
            mUploadCoverId = BTEngine.singleton().getLitClassMgr().uploadCover(mCoverFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int result, final int uploadId, final FileData fileData) {
                    coverPath = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCoverUploaded(result, uploadId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * Callbacks whose id does not match the pending upload are ignored. On success the returned
     * FileData is stored as JSON in mCover. If the avatar is still uploading, updateDeferred is
     * set so the avatar's completion sends both fields in one update. Example: the cover finishes
     * while upload 7 is pending, so the flag is set; when 7 finishes, requestUpdateAvatar writes
     * both and clears the flag.
     */
    private void onCoverUploaded(int result, int uploadId, FileData data) {
        if ((uploadId == mUploadCoverId) && (mUploadCoverId != 0)) {
            mUploadCoverId = 0;
            if (ErrorCode.isOK(result)) {
                if (data != null) {
                    mCover = GsonUtil.createGson().toJson(data);
                }
                if ((mUploadAvatarId == 0) && !mCancelled) {
                    requestUpdateCover();
                } else if (mUploadAvatarId != 0) {
                    updateDeferred = true;
                }
            } else {
                setUploadPromptVisible(false);
                // Only the first error is shown. mCancelled then blocks further error messages and
                // any update request from the other upload.
                if (ErrorCode.isError(result) && !mCancelled) {
                    CommonUI.showError(this, result);
                    mCancelled = true;
                }
            }
        }
    }

    @Override
    public void takeAvatarDone() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("From", "update");
        if (mCamera) {
            map.put("Type", "camera");
        } else {
            map.put("Type", "gallery");
        }
        Flurry.logEvent("Set avatar", map);
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatar6();
    }

    /**
     * Starts only when the picked avatar file exists and no avatar upload is in flight. The id
     * returned by LitClassMgr is kept so onAvatarUploaded can drop results from other uploads.
     */
    private void uploadAvatar6() {
        if (existAvatar() && (mUploadAvatarId == 0)) {
            setUploadPromptVisible(true);
            mUploadAvatarId = BTEngine.singleton().getLitClassMgr().uploadAvatar(mAvatarFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int result, final int uploadId, final FileData fileData) {
                    avatarPath = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(result, uploadId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * Mirror of onCoverUploaded. If the cover upload is still pending, updateDeferred is set and
     * requestUpdateCover later sends both fields.
     */
    private void onAvatarUploaded(int result, int uploadId, FileData data) {
        if ((uploadId == mUploadAvatarId) && (mUploadAvatarId != 0)) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(result)) {
                if (data != null) {
                    mAvatar = GsonUtil.createGson().toJson(data);
                }
                if ((mUploadCoverId == 0) && !mCancelled) {
                    requestUpdateAvatar();
                } else if (mUploadCoverId != 0) {
                    updateDeferred = true;
                }
            } else {
                setUploadPromptVisible(false);
                if (ErrorCode.isError(result) && !mCancelled) {
                    CommonUI.showError(this, result);
                    mCancelled = true;
                }
            }
        }
    }

    /**
     * Changes a JSON copy, so litClass stays as the server last reported it until the update
     * message reloads it. Update type 4 sends the message receiver down its avatar branch. If the
     * copy fails, the upload prompt is hidden because no message will arrive.
     */
    private void requestUpdateAvatar() {
        LitClass lc = copyLitClass();
        if (lc != null) {
            lc.setAvatar(mAvatar);
            if (updateDeferred) {
                lc.setCover(mCover);
                updateDeferred = false;
            }
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(lc, 4);
        } else {
            setUploadPromptVisible(false);
        }
    }

    /**
     * Same as requestUpdateAvatar but with type 5, which makes the receiver refresh the cover.
     */
    private void requestUpdateCover() {
        LitClass lc = copyLitClass();
        if (lc != null) {
            lc.setCover(mCover);
            if (updateDeferred) {
                lc.setAvatar(mAvatar);
                updateDeferred = false;
            }
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(lc, 5);
        } else {
            setUploadPromptVisible(false);
        }
    }

    /**
     * Edit rights mean a right value of 1 or 2. A null or any other value gives false. litClass
     * must not be null here.
     */
    private boolean hasEditRight(){
        return litClass.getRight() != null && (litClass.getRight() == 1 || litClass.getRight() == 2);
    }

    /**
     * Without edit rights a tap opens the large avatar only when the class has one. With rights it
     * opens the change menu.
     */
    private void onAvatarClicked() {
        boolean hasEditRight = hasEditRight();
        if(!hasEditRight){
            if(litClass != null && !TextUtils.isEmpty(litClass.getAvatar())){
                showLargeImage(true);
                addBabyLog("Avatar_Largeview", null);
            }
            return;
        }
        showAvatarSelectionDlg();
    }

    private void onCoverClicked() {
        boolean hasEditRight = hasEditRight();
        if(!hasEditRight){
            if(litClass != null && !TextUtils.isEmpty(litClass.getCover())){
                showLargeImage(false);
            }
            return;
        }
        showCoverSelectionDlg();
    }

    /**
     * Opens the shared edit screen for the name, with update type 0. The "data" extra is set only
     * for a non-empty name. The new value comes back through the update message, not as an
     * activity result.
     */
    private void openNameEdit(){
        boolean hasEditRight = hasEditRight();
        if(!hasEditRight){
            return;
        }
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("id", classId);
        if(!TextUtils.isEmpty(litClass.getName())){
            intent.putExtra("data", litClass.getName());
        }
        intent.putExtra("lit_update_type", 0);
        startActivity(intent);
    }

    /**
     * Same as openNameEdit, for the description with update type 1.
     */
    private void openDesEdit(){
        boolean hasEditRight = hasEditRight();
        if(!hasEditRight){
            return;
        }
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("id", classId);
        if(!TextUtils.isEmpty(litClass.getDes())){
            intent.putExtra("data", litClass.getDes());
        }
        intent.putExtra("lit_update_type", 1);
        startActivity(intent);
    }

    /**
     * Same as openNameEdit, for the school name with update type 2.
     */
    private void openSchoolEdit(){
        boolean hasEditRight = hasEditRight();
        if(!hasEditRight){
            return;
        }
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("id", classId);
        if(!TextUtils.isEmpty(litClass.getSchoolName())){
            intent.putExtra("data", litClass.getSchoolName());
        }
        intent.putExtra("lit_update_type", 2);
        startActivity(intent);
    }

    /**
     * showAddressDialog does nothing until the area data is ready and message 1 has created the
     * dialog.
     */
    private void openAreaEdit(){
        boolean hasEditRight = hasEditRight();
        if(!hasEditRight){
            return;
        }
        showAddressDialog();
    }

    private void exit() {
        finish();
    }

    /**
     * Visibility changes only when the state differs, and INVISIBLE is treated the same as GONE
     * when showing.
     */
    private void setProgressVisible(boolean show) {
        if (progressView != null) {
            if (show) {
                if ((progressView.getVisibility() == View.GONE) ||
                        (progressView.getVisibility() == View.INVISIBLE)) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setDownloadProgressVisible(boolean show) {
        if (downloadProgress != null) {
            if (show) {
                if ((downloadProgress.getVisibility() == View.GONE) ||
                        (downloadProgress.getVisibility() == View.INVISIBLE)) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (downloadProgress.getVisibility() == View.VISIBLE) {
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fade animations run only on real transitions, so repeated calls do not restart them. Hiding
     * uses INVISIBLE, which keeps the prompt's space in the layout.
     */
    private void setUploadPromptVisible(boolean show) {
        if (uploadPrompt != null) {
            if (show) {
                if ((uploadPrompt.getVisibility() == View.INVISIBLE) ||
                        (uploadPrompt.getVisibility() == View.GONE)) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils
                            .loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils
                            .loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Only the first entry, index 0, is handled, and it leads to the delete confirmation.
     */
    private void showMoreMenu() {
        BTDialog.showListDialog(this, R.string.str_operation_more,
                getResources().getStringArray(R.array.babyinfo_operation_delete_only),
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            confirmDeleteClass();
                        }
                    }
                });
    }

    /**
     * On confirm, a null right is treated as 3. Right 1 or 2 quits as teacher; anything else quits
     * as parent, with the student id or 0 when there is none. Both results arrive at the quit
     * receivers registered in onRegisterMessageReceiver.
     */
    private void confirmDeleteClass(){
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_lit_class_delete_format1, litClass.getName()),
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        int right;
                        if (litClass.getRight() != null) {
                            right = litClass.getRight();
                        } else {
                            right = 3;
                        }
                        long sid = 0;
                        if (litClass.getStudent() != null && litClass.getStudent().getSid() != null) {
                            sid = litClass.getStudent().getSid();
                        }
                        showBTWaittingDialog();
                        if(right == 1 || right == 2){
                            litClassMgr.requestQuitTeacher(uid, classId);
                        }else{
                            litClassMgr.requestQuitParent(classId, uid, sid, false);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void loadCover() {
        try{
            Bitmap coverBitmap = BTBitmapUtils.loadFitOutBitmap(mCoverFile, mCoverWidth, mCoverHeight, true);
            if(coverBitmap != null){
                coverView.setImageDrawable(new BitmapDrawable(getResources(), coverBitmap));
            }
        }catch (OutOfMemoryException e){
            e.printStackTrace();
        }
    }

    /**
     * A picked local cover wins: it is decoded at once, and state 2 makes any remote callback
     * still in flight be ignored by onCoverLoaded. Otherwise the fit-in URL is built as in
     * startAvatarCapture. A null cache path leaves the state unchanged and starts no request.
     */
    private void refreshCoverImage() {
        if (existCover()) {
            if (coverState == 1) {
                coverRequestTag = 0;
            }
            loadCover();
            coverState = 2;
            return;
        }
        String coverStr = litClass.getCover();
        if (TextUtils.isEmpty(coverStr)) {
            return;
        }
        long fid = 0L;
        if(coverState == 1) {
            coverRequestTag = 0;
        }
        FileData fileData = FileDataUtils.createFileData(coverStr);
        if (fileData == null) {
            return;
        }
        fid = fileData.getFid();
        String url = null;
        String tmpPath = null;
        String largeUrl = null;
        int largeSize = 0;
        String[] avatarArr = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
        if (avatarArr != null) {
            url = avatarArr[0];
            tmpPath = avatarArr[1];
            String sourceType = avatarArr[2];
            if ("larger".equals(sourceType)) {
                largeUrl = avatarArr[4];
                largeSize = Integer.parseInt(avatarArr[5]);
            }
        }
        if (tmpPath != null) {
            // coverPath is set before the request because coverPathTarget reads it when the load
            // finishes.
            coverPath = tmpPath;
            coverRequestTag = Request.generateRequestTag();
            coverState = 1;
            BTImageLoader.loadImage(this, url, largeUrl, tmpPath,
                    1, largeSize, largeSize, largeSize, coverPathTarget, coverRequestTag);
        }
    }


    /**
     * Routes the thumbnail load to onCoverLoaded with large=false. Success passes result 0 with
     * the bitmap, and an error passes 200 with no bitmap. The path is read from coverPath when the
     * callback fires.
     */
    private ITarget<Bitmap> coverPathTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int loaderType) {

        }

        @Override
        public void loadResult(Bitmap result, int loaderType) {
            onLoaded(result, loaderType);
        }

        @Override
        public void loadError(Drawable error, int loaderType) {
            onCoverLoaded(200, null, coverPath, false);
        }

        public void onLoaded(Bitmap bitmap, int loaderType) {
            onCoverLoaded(0, bitmap, coverPath, false);
        }
    };

    /**
     * Same routing for the large cover, with large=true and the path from coverLargePath.
     */
    private ITarget<Bitmap> coverLargeTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int loaderType) {

        }

        @Override
        public void loadResult(Bitmap result, int loaderType) {
            onLoaded(result, loaderType);
        }

        @Override
        public void loadError(Drawable error, int loaderType) {
            onCoverLoaded(200, null, coverLargePath, true);
        }

        public void onLoaded(Bitmap bitmap, int loaderType) {
            onCoverLoaded(0, bitmap, coverLargePath, true);
        }
    };

    /**
     * Results are dropped unless the matching state, coverLargeState or coverState, is 1. For the
     * large cover, success is judged by the path alone and the file is shown only if it exists.
     * For the thumbnail, a null bitmap shows the default cover and sets state 0 when result is 0,
     * or 3 (failed) otherwise.
     */
    private void onCoverLoaded(int result, Bitmap bitmap, String path, boolean large) {
        if ((large ? coverLargeState : coverState) != 1) {
            return;
        }
        if (large) {
            if (!TextUtils.isEmpty(path)) {
                boolean fileExsit = BTFileUtils.isFileExist(path);
                if (fileExsit) {
                    showLargeFile(path);
                }
                coverLargeState = 2;
            } else {
                coverLargeState = 3;
            }
            setDownloadProgressVisible(false);
        } else {
            if (bitmap != null) {
                coverView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                coverState = 2;
            } else {
                coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
                if (result == 0) {
                    coverState = 0;
                } else {
                    coverState = 3;
                }
            }
        }
    }

    /**
     * Loads one file into the viewer and starts it. An empty path or a missing viewer is ignored.
     */
    private void showLargeFile(String path){
        if(!TextUtils.isEmpty(path) && largeView != null){
            List<String> files = new ArrayList<String>();
            files.add(path);
            largeView.setLocalFiles(files);
            largeView.start();
        }
    }

    @Override
    public void loadAvatar() {
        if(avatarView == null){
            return;
        }
        try{
            Bitmap avatarBitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth, mAvatarHeight, true);
            if(avatarBitmap != null){
                avatarView.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(avatarBitmap, 0));
            }
        }catch (OutOfMemoryException e){
            e.printStackTrace();
            avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
        }
    }

    /**
     * With large false, a picked local file is used first. With large true the remote avatar is
     * always used, fitted to 640 by 640. Only one load runs at a time: while avatarState is 1,
     * both sizes return early. Example: large with its file already cached shows it at once and
     * returns, leaving the state unchanged.
     */
    private void loadAvatarImage(boolean large) {
        if (existAvatar() && !large) {
            if (avatarState == 1) {
                avatarRequestTag = 0;
            }
            loadAvatar();
            avatarState = 2;
            return;
        }
        String avatarStr = litClass.getAvatar();
        if (TextUtils.isEmpty(avatarStr)) {
            return;
        }
        if (avatarState == 1) {
            return;
        }
        FileData fileData = FileDataUtils.createFileData(avatarStr);
        if(fileData == null){
            return;
        }
        long fid = 0L;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        String url = null;
        String tmpPath = null;
        String[] avatarArr = null;
        if(large){
            avatarArr = ImageUrlUtil.getFitinImageUrl(fileData, 640, 640, true);
        }else{
            avatarArr = ImageUrlUtil.getFitInImageUrl(fileData, mAvatarWidth, mAvatarHeight, true, true);
        }
        if (avatarArr != null) {
            url = avatarArr[0];
            tmpPath = avatarArr[1];
        }
        // A cached thumbnail still goes through the loader, since only the large case returns
        // early. The large case records avatarLargePath and shows the spinner before loading.
        if (!TextUtils.isEmpty(tmpPath)) {
            if(!large){
                avatarPath = tmpPath;
            }
            boolean fileExsit = (new File(tmpPath)).exists();
            if (fileExsit) {
                setDownloadProgressVisible(false);
                if(large){
                    showLargeFile(tmpPath);
                    return;
                }
            }
            if(large){
                avatarLargePath = tmpPath;
                setDownloadProgressVisible(true);
            }
            avatarState = 1;
            avatarRequestTag = Request.generateRequestTag();
            if(large){
                BTImageLoader.loadImage(this, url, tmpPath, 2,
                        mAvatarWidth, mAvatarHeight, avatarLargeTarget, avatarRequestTag);
            }else{
                BTImageLoader.loadImage(this, url, tmpPath, 2,
                        mAvatarWidth, mAvatarHeight, avatarTarget, avatarRequestTag);
            }
        }
    }

    /**
     * Routes the large avatar load to onAvatarLoaded with large=true. Both success and error read
     * the path from avatarLargePath when the callback fires.
     */
    private ITarget<Bitmap> avatarLargeTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int loaderType) {
            onLoaded(result, loaderType);
        }

        @Override
        public void loadError(Drawable error, int loaderType) {
            onAvatarLoaded(null, avatarLargePath, true);
        }

        public void onLoaded(Bitmap bitmap, int loaderType) {
            onAvatarLoaded(bitmap, avatarLargePath, true);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loaderType) {

        }
    };

    /**
     * Routes the thumbnail avatar load to onAvatarLoaded with large=false, reading the path from
     * avatarPath.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int loaderType) {
            onLoaded(result, loaderType);
        }

        @Override
        public void loadError(Drawable error, int loaderType) {
            onAvatarLoaded(null, avatarPath, false);
        }

        public void onLoaded(Bitmap bitmap, int loaderType) {
            onAvatarLoaded(bitmap, avatarPath, false);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loaderType) {

        }
    };

    /**
     * Runs only while avatarState is 1, which is shared by both sizes. For the large avatar,
     * success is judged by the path, the file is shown if present, and the spinner is hidden. For
     * the thumbnail, a null bitmap shows the default avatar with state 3; otherwise a
     * circle-cropped bitmap is shown with state 2, or the default if cropping runs out of memory.
     */
    private void onAvatarLoaded(Bitmap bitmap, String path, boolean large) {
        if(avatarView == null){
            return;
        }
        if (avatarState != 1) {
            return;
        }
        if (large) {
            if (!TextUtils.isEmpty(path)) {
                boolean fileExsit = BTFileUtils.isFileExist(path);
                if (fileExsit) {
                    showLargeFile(path);
                }
                avatarState = 2;
            } else {
                avatarState = 3;
            }
            setDownloadProgressVisible(false);
        }else{
            if (bitmap == null) {
                avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
                avatarState = 3;
            } else {
                try{
                    avatarView.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(bitmap, 0));
                }catch (OutOfMemoryException e){
                    e.printStackTrace();
                    avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
                }
                avatarState = 2;
            }
        }
    }

    /**
     * Returns the id of the first province whose title equals the name and whose id is not null,
     * or -1 for an empty name, missing data or no match.
     */
    private int findProvinceId(String province) {
        if (TextUtils.isEmpty(province) || provinces == null) {
            return -1;
        }
        for (int i = 0; i < provinces.size(); i++) {
            AreaItem item = provinces.get(i);
            if (item == null) {
                continue;
            }
            if (province.equals(item.getTitle())) {
                if (item.getId() != null) {
                    return item.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Searches only the cities of the current provinceId, so the province must be resolved first,
     * as refreshAreaText does. Returns -1 if not found.
     */
    private int findCityId(String city) {
        if (TextUtils.isEmpty(city) || cities == null) {
            return -1;
        }
        ArrayList<AreaItem> currentCities = cities.get(provinceId);
        if (currentCities == null) {
            return -1;
        }
        for (int i = 0; i < currentCities.size(); i++) {
            AreaItem item = currentCities.get(i);
            if (item == null) {
                continue;
            }
            if (city.equals(item.getTitle())) {
                if (item.getId() != null) {
                    return item.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Searches only the districts of the current cityId, which must already be set. Returns -1 if
     * not found.
     */
    private int findDistrictId(String district) {
        if (TextUtils.isEmpty(district) || areas == null) {
            return -1;
        }
        ArrayList<AreaItem> dists = areas.get(cityId);
        if (dists == null) {
            return -1;
        }
        for (int i = 0; i < dists.size(); i++) {
            AreaItem item = dists.get(i);
            if (item == null) {
                continue;
            }
            if (district.equals(item.getTitle())) {
                if (item.getId() != null) {
                    return item.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Looks a province up by id. Entries with a null id are skipped, so the id comparison never
     * has to unbox null.
     */
    private AreaItem findProvince(int provinceId) {
        if (provinces == null) {
            return null;
        }
        for (int i = 0; i < provinces.size(); i++) {
            AreaItem item = provinces.get(i);
            if (item == null) {
                continue;
            }
            if (item.getId() == null) {
                continue;
            }
            if (item.getId() == provinceId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Looks a city up by id within the current province's list. Returns null when either the list
     * or a match is missing.
     */
    private AreaItem findCity(int cityId) {
        if (cities == null) {
            return null;
        }
        ArrayList<AreaItem> currentCities = cities.get(provinceId);
        if (currentCities == null) {
            return null;
        }
        for (int i = 0; i < currentCities.size(); i++) {
            AreaItem item = currentCities.get(i);
            if (item == null) {
                continue;
            }
            if (item.getId() == null) {
                continue;
            }

            if (item.getId() == cityId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Looks a district up by id within the current city's list.
     */
    private AreaItem findDistrict(int districtId) {
        if (areas == null) {
            return null;
        }
        ArrayList<AreaItem> dists = areas.get(cityId);
        if (dists == null)
            return null;
        for (int i = 0; i < dists.size(); i++) {
            AreaItem item = dists.get(i);
            if (item == null) {
                continue;
            }
            if (item.getId() == null) {
                continue;
            }
            if (item.getId() == districtId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Creates the address dialog once, with this activity as its selection listener. It is called
     * from handler message 1, after the wheel data exists.
     */
    private void initAddressDialog() {
        if (addressDialog == null) {
            addressDialog = new BTAddressChoiceDialog(this, true);
            addressDialog.setOnAdderssSelectedListener(this);
        }
    }

    /**
     * Hands the dialog the wheel data and the current ids so it opens on the class's saved area.
     */
    private void showAddressDialog() {
        if(addressDialog != null){
            addressDialog.setData(provinceWheelItems, cityWheelItems, areaWheelItems, provinceId, cityId, districtId);
            addressDialog.show();
        }
    }


    /**
     * A stored location JSON resets the three ids from its names, looked up in order province,
     * city, district. A parse failure or an empty location keeps the previous ids. The titles are
     * then joined with no separator, so province "A" with no city or district found shows just
     * "A".
     */
    private void refreshAreaText() {
        if (!TextUtils.isEmpty(litClass.getLocation())) {
            Location location = null;
            try {
                location = GsonUtil.createGson().fromJson(litClass.getLocation(), Location.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (location != null) {
                provinceId = findProvinceId(location.getProvince());
                cityId = findCityId(location.getCity());
                districtId = findDistrictId(location.getDistrict());
            }
        }

        String province = "";
        AreaItem pItem = findProvince(provinceId);
        if (pItem != null) {
            province = pItem.getTitle();
        }
        String city = "";
        AreaItem cItem = findCity(cityId);
        if (cItem != null) {
            city = cItem.getTitle();
        }

        String district = "";
        AreaItem dItem = findDistrict(districtId);
        if (dItem != null) {
            district = dItem.getTitle();
        }
        if(areaView != null){
            areaView.setText(province + city + district);
        }
    }


    /**
     * Builds wheel entries from MallMgr's data: one per province, with cities grouped under the
     * province id and districts under the city id. A null id is filed under key 0. If any of the
     * three sources is null, no wheel data is built.
     */
    private void loadAreaWheelData() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        provinces = mgr.getProvinces();
        cities = mgr.getCities();
        areas = mgr.getAreas();
        if (provinces == null || cities == null || areas == null) {
            return;
        }
        for (AreaItem item : provinces) {
            if (item == null) {
                continue;
            }
            if (provinceWheelItems == null) {
                provinceWheelItems = new ArrayList<>();
            }
            provinceWheelItems.add(new BTWheelView.WheelItem(item));
            int parentId = 0;
            if (item.getId() == null) {
                parentId = 0;
            } else {
                parentId = item.getId();
            }
            ArrayList<AreaItem> currentCities = cities.get(parentId);
            if (currentCities == null || currentCities.isEmpty()) {
                continue;
            }
            for (AreaItem cItem : currentCities) {
                if (cItem == null) {
                    continue;
                }
                if (cityWheelItems == null) {
                    cityWheelItems = new HashMap<>();
                }
                ArrayList<BTWheelView.WheelItem> iCities = cityWheelItems.get(parentId);
                if (iCities == null) {
                    iCities = new ArrayList<>();
                }
                iCities.add(new BTWheelView.WheelItem(cItem));
                // The list is re-put under the same key, so a newly created list is stored and an
                // existing one stays mapped.
                cityWheelItems.remove(parentId);
                cityWheelItems.put(parentId, iCities);

                int cityParentId = 0;
                if (cItem.getId() == null) {
                    cityParentId = 0;
                } else {
                    cityParentId = cItem.getId();
                }
                ArrayList<AreaItem> dists = areas.get(cityParentId);
                if (dists == null || dists.isEmpty()) {
                   continue;
                }
                for (AreaItem dItem : dists) {
                    if (dItem == null) {
                        continue;
                    }
                    if (areaWheelItems == null) {
                        areaWheelItems = new HashMap<>();
                    }
                    ArrayList<BTWheelView.WheelItem> iDists = areaWheelItems.get(cityParentId);
                    if (iDists == null) {
                        iDists = new ArrayList<>();
                    }
                    iDists.add(new BTWheelView.WheelItem(dItem));
                    areaWheelItems.remove(cityParentId);
                    areaWheelItems.put(cityParentId, iDists);
                }
            }
        }
    }

    /**
     * If MallMgr already holds non-empty province, city and district data, message 1 is queued at
     * once. Otherwise a thread runs initAreaItemsSync and then queues it. Either way the area text
     * and dialog are built in the handler on the UI thread, after onCreate has returned.
     */
    private void initAreaItems() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        provinces = mgr.getProvinces();
        cities = mgr.getCities();
        areas = mgr.getAreas();
        if (provinces != null && !provinces.isEmpty() && cities != null && cities.size() != 0 && areas != null
                && areas.size() != 0) {
            setProgressVisible(false);
            if (uiHandler != null) {
                Message msg = uiHandler.obtainMessage(1);
                uiHandler.sendMessage(msg);
            }
        } else {
            initThread = new Thread() {
                @Override
                public void run() {
                    BTEngine.singleton().getMallMgr().initAreaItemsSync();
                    if(uiHandler != null){
                        Message msg = uiHandler.obtainMessage(1);
                        uiHandler.sendMessage(msg);
                    }
                }
            };
            initThread.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (avatarLargeView != null && avatarLargeView.getVisibility() == View.VISIBLE) {
                hideLargeView();
            } else {
                exit();
            }
        }
        return false;
    }

    @Override
    public void onSelected(int provinceIndex, int cityIndex, int districtIndex) {
        if (provinceIndex >= 0) {
            provinceId = provinceIndex;
        }
        if (cityIndex >= 0) {
            cityId = cityIndex;
        }
        if (districtIndex >= 0) {
            districtId = districtIndex;
        }
        Location location = new Location();
        String province = "";
        AreaItem pItem = findProvince(provinceId);
        if (pItem != null) {
            province = pItem.getTitle();
        }
        String city = "";
        AreaItem cItem = findCity(cityId);
        if (cItem != null) {
            city = cItem.getTitle();
        }

        String district = "";
        AreaItem dItem = findDistrict(districtId);
        if (dItem != null) {
            district = dItem.getTitle();
        }
        if (provinceIndex > 0) {
            location.setProvince(province);
        }
        if (cityIndex > 0) {
            location.setCity(city);
        }
        if (districtIndex > 0) {
            location.setDistrict(district);
        }
        Gson gson = GsonUtil.createGson();
        String areaStr = gson.toJson(location);
        LitClass lc = copyLitClass();
        if (lc != null) {
            lc.setLocation(areaStr);
            showBTWaittingDialog();
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(lc, 3);
        }
    }

    /**
     * Makes a deep copy through a Gson round trip, so edits to the copy never touch litClass.
     * Returns null if parsing fails, and callers then skip the update.
     */
    private LitClass copyLitClass() {
        Gson gson = GsonUtil.createGson();
        String classStr = gson.toJson(litClass);
        LitClass lc_copy = null;
        try {
            lc_copy = gson.fromJson(classStr, LitClass.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lc_copy;
    }

    /**
     * Opens the main tab in its "have_no_baby" mode. CLEAR_TOP removes the activities stacked
     * above an existing main tab.
     */
    private void openMainTab() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("have_no_baby", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void takePhotoFromAlbum(boolean cover) {
        try {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("from_choose_avatar", true);
            intent.putExtra("media_picker", false);
            intent.putExtra("lit_class_id", classId);
            intent.putExtra("from_lit_class", true);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("min_photos", 1);
            intent.putExtra("media_type", 1);
            if (cover) {
                intent.putExtra("display_width", mCoverWidth);
                intent.putExtra("display_height", mCoverHeight);
            } else {
                intent.putExtra("display_width", mScreenWidth);
                intent.putExtra("display_height", mScreenHeight);
            }
            startActivityForResult(intent, cover ? 4007 : 4008);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        }
    }

    @Override
    public String getPageName() {
        return "LitClass_Info";
    }

    /**
     * Created during construction, so it is bound to the main looper. Message 1 signals that the
     * area data is ready, whether it was posted directly or by initThread.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 1: area items are ready
            if(msg.what == 1){
                loadAreaWheelData();
                initAddressDialog();
                refreshAreaText();
                setProgressVisible(false);
                if (initThread != null) {
                    initThread.interrupt();
                    initThread = null;
                }
            }
        }
    };
}
