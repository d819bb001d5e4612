/*
 * Turns a set of photos and a downloaded template into a looping preview video and then saves it.
 * The screen starts either from album results carried in the intent (file clips and a template id)
 * or from a server story id and secret, which triggers template-list and story-data requests whose
 * replies arrive through registered message receivers. Building runs on workThread: loadTemplate
 * resolves the TemplateInfo, prepareTemplate downloads or unzips it, makeStoryWithFiles processes
 * the photos, and buildPlayerParam with prepareAndPlay assemble a PlayerParam for the shared video
 * engine. Worker code reaches the UI only by posting to the main handler or by sending numbered
 * messages to MessageHandler, which drives the progress overlay.
 */
package com.dw.btime.bbstory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babystory.TMusicInfo;
import com.dw.babystory.TPhotoInfo;
import com.dw.babystory.TPlayer;
import com.dw.btime.AddBabyRecorder;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.bbstory.struct.FileClipWithUrl;
import com.dw.btime.bbstory.struct.PlayerParam;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.bbstory.IBBStory;
import com.bravero.webser.bbstory.api.BBStoryActivityItem;
import com.dw.btime.dto.bbstory.BBStoryData;
import com.bravero.webser.bbstory.api.BBStoryDataRes;
import com.dw.btime.dto.bbstory.BBStoryTextInfoAndroid;
import com.bravero.webser.bbstory.api.FileClip;
import com.bravero.webser.bbstory.api.TemplateInfo;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BBStoryMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTVideoEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.BBStoryDataDao;
import com.dw.btime.engine.dao.BBStoryTemplateDao;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BTProgressBar;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.StoryTextBuilder;

public class BBStoryMainActivity extends BaseActivity {
    private static final String logTag = BBStoryMainActivity.class.getName();

    /**
     * Monitor shared by the worker, which waits on it for up to three seconds for a location reply
     * in buildPlayerParam, and by the location receiver and onBackPressed, which call notifyAll on
     * it to wake that worker early.
     */
    private final Object lock = new Object();

    private BBStoryPreviewFragment previewFragment;
    private BBStoryThemeBarFragment themeBarFragment;
    private BBStoryAdjustBarFragment adjustBarFragment;

    /**
     * Absolute path of the first .thm file found in the unzipped template folder; it is set in
     * onUnzipped and copied into PlayerParam.templatePath by prepareAndPlay.
     */
    private String templatePath;
    /**
     * Template the current build uses. It is written from the worker thread in loadTemplate and
     * prepareTemplate, and read on the UI thread for the codec choice, save texts, logs and the
     * album picker.
     */
    private TemplateInfo templateInfo;
    /**
     * Template object that arrived with server story data; changeCurTemplate reloads this object
     * instead of looking the id up in the local template table when its id is chosen again.
     */
    private TemplateInfo currentTemplate;
    /**
     * Id of the chosen template. Zero or less means none is chosen yet, which sends the album path
     * to loadDefaultTemplate or to a template-list request instead of loading one.
     */
    private long templateId;
    /**
     * Input handed to the video engine. loadTemplate clears it before each rebuild, prepareAndPlay
     * replaces it with a new object, and deletePhoto edits its photo list in place.
     */
    private PlayerParam playerParam;
    /**
     * Photo count limits passed to the album picker; prepareTemplate sets them to 3 and 20 and
     * then overrides each with the template's own count when the template gives one.
     */
    private int minPhotos;
    private int maxPhotos;
    /**
     * First clip seen by prepareAndPlay; when a later build starts with a clip whose JSON differs
     * from it, firstFrameBitmap is dropped so a new cover frame gets captured.
     */
    private FileClip firstFileClip;
    /**
     * Cover frame grabbed from the preview once playback passes position zero; onResume shows it
     * over the preview again, and onDestroy recycles it.
     */
    private Bitmap firstFrameBitmap;
    /**
     * True only when the template material style is 1; only then are the template's own loading
     * and producing texts used on the progress overlay.
     */
    private boolean isSpecialStyle;
    /**
     * Music file path reported by the download callback's onSuccess; prepareAndPlay puts it into
     * the PlayerParam music info with repeat turned on.
     */
    private String musicPath;
    private TitleBar titleBar;
    private BTVideoEngine videoEngine;
    private boolean fromAlbum = false;
    private List<FileClip> fileClipList;
    /**
     * Source file paths in clip order. They come from the intent clips or from the template's own
     * clips; their count picks default templates and is logged as Use_Pnum on save.
     */
    private ArrayList<String> selectedPaths;
    /**
     * When true, the title button reads Save and a finished save creates a local activity
     * directly. handleIntent can turn it on but never off, and it is kept in the saved instance
     * state.
     */
    private boolean skipModule = false;
    /**
     * Server story id from the intent; -99 marks a missing extra and closes the screen, while
     * album starts leave the default of zero.
     */
    private long sid;
    private String secret;
    private View nextButton;
    /**
     * TPhotoInfo objects keyed by image path, reused across rebuilds so a face rectangle is
     * computed once per path and the same object, with any changes made to it, returns under
     * another template.
     */
    private ArrayMap<String, TPhotoInfo> photoInfoCache;
    /**
     * Text overlays built for the template. displayInfos are used for preview and saveInfos only
     * while encoding, so every path that cancels or ends a save puts displayInfos back into
     * playerParam.
     */
    private StoryTextBuilder.TextClipResult textInfoResult;
    private float screenDensity;
    private int screenWidth;
    /**
     * Source tag copied into the save log, the create-activity log and the recorder intent;
     * nothing in this class assigns it.
     */
    public static String mBBStoryFrom;
    /**
     * Current baby id, static so it outlives the screen instance; it is updated from intent
     * extras, the restored state and the first baby in server story data.
     */
    public static long mCurBid;

    private BBStoryMainActivity.MessageHandler messageHandler;
    private Thread workThread;

    /**
     * Progress-bar thumb images from the template material; while one is null, the matching
     * progress style shows the numeric percentage instead.
     */
    private BitmapDrawable loadingDrawable;
    private BitmapDrawable producingDrawable;

    private View emptyPromptView;
    /**
     * Event topic the screen was opened for. Any value above zero switches to event templates and
     * makes a finished save return its file as the result; analytics are sent only while it is
     * negative.
     */
    private long eventTopicId = -1;
    private ViewStub invalidLayoutStub;
    private ViewStub mainProgressStub;
    private View progressView;
    private TextView progressTextView;
    private View progressPercentView;
    private TextView progressDesView;
    private BTProgressBar progressBar;
    /**
     * True while the engine is encoding. Save progress is only forwarded while it holds, and
     * onStop and onBackPressed cancel the running save when it is set.
     */
    public boolean mSavingBBStory = false;
    /**
     * Set when a different template is chosen; the first play after a build then drops the held
     * cover frame so the listener captures one from the new template.
     */
    private boolean firstPlay = true;

    /**
     * Set when the album picker is opened while the story is playing, so onResume restores preview
     * mode with auto-play instead of showing the cover frame.
     */
    private boolean returnFromAlbum = false;
    private ViewStub initProgressStub;
    private View initProgressView;
    /**
     * Id of the pending story-data or album template-list request. Receivers ignore replies with
     * other ids and clear it, and a non-zero value stops handleIntent from making another list
     * request.
     */
    private int bbStoryRequestId;
    private int templateRequestId;

    /**
     * Set by the album result so onResume hands the current playerParam to the engine again once
     * the screen is back in front.
     */
    private boolean needResetPlayParam = false;

    /**
     * Values of the extra_allow_switch extra: AUTO lets template switching follow whether the
     * screen came from the album, while ENABLE and DISABLE force it on or off.
     */
    public static final int SWITCH_AUTO = 0;
    public static final int SWITCH_ENABLE = 1;
    public static final int SWITCH_DISABLE = 2;
    private int storyType = 0;
    private int allowSwitchMode = SWITCH_ENABLE;
    private View adjustOverlayView;
    private ViewStub adjustOverlayStub;
    private BTVideoEngine.OnPlayProgressListener playProgressListener;
    private BTVideoEngine.OnSaveProgressListener saveProgressListener;

    /**
     * Template switching flag. When false, the adjust bar is created in its no-switch form and
     * buildPlayerParam asks for the one-time guide overlay after each build.
     */
    private boolean allowSwitch = true;
    public static boolean needRefreshThemeList = false;

    /**
     * Location request id read in buildPlayerParam; the location receiver wakes the waiting worker
     * only for a reply with this id and then clears it to zero.
     */
    private int locationRequestId = 0;
    /**
     * Reported as State in the save log: 0 for a screen opened once, 1 after onNewIntent delivered
     * a further intent.
     */
    private int state = 0;

    /**
     * Lets onSaveFinished act once per save; saveBBStory resets it to false before each encode
     * starts.
     */
    private AtomicBoolean saveGuard = new AtomicBoolean(false);
    /**
     * Story timing from server data, or -1 when absent; it is kept in saved state and logged only
     * when non-negative.
     */
    public long mBBStoryTiming = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens below API 21 close at once; none of the setup below runs on them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
            return;
        }
        boolean hasSession = false;
        // On recreation the restored fields win over the intent extras, and the fragments are
        // looked up by tag so onCreate reuses those the fragment manager restored instead of
        // adding second copies.
        if (savedInstanceState != null) {
            skipModule = savedInstanceState.getBoolean("mSkip", false);
            mCurBid = savedInstanceState.getLong("mCurBid", 0);
            mBBStoryTiming = savedInstanceState.getLong("bbstoryTiming", -1);
            allowSwitch = savedInstanceState.getBoolean("allowSwitch");
            eventTopicId = savedInstanceState.getLong("event_topic_id", -1);

            Fragment preview = getSupportFragmentManager().findFragmentByTag("FRAGMENT_PREVIEW");
            if (preview instanceof BBStoryPreviewFragment) {
                previewFragment = (BBStoryPreviewFragment) preview;
            }
            Fragment theme = getSupportFragmentManager().findFragmentByTag("FRAGMENT_THEME");
            if (theme instanceof BBStoryThemeBarFragment) {
                themeBarFragment = (BBStoryThemeBarFragment) theme;
            }
            Fragment adjust = getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADJUST");
            if (adjust instanceof BBStoryAdjustBarFragment) {
                adjustBarFragment = (BBStoryAdjustBarFragment) adjust;
            }
            hasSession = true;
        }
        // For a fresh start the switch mode decides allowSwitch. A missing extra means AUTO, so an
        // album start enables switching, while the server-story buildIntent passes DISABLE.
        if (!hasSession) {
            if (getIntent() != null) {
                eventTopicId = getIntent().getLongExtra("extra_event_topic_id", -1);
                allowSwitchMode = getIntent().getIntExtra("extra_allow_switch", SWITCH_AUTO);
                boolean fromAlbum = getIntent().getBooleanExtra("extra_from_album", false);
                if (allowSwitchMode == SWITCH_AUTO) {
                    allowSwitch = fromAlbum;
                } else if (allowSwitchMode == SWITCH_ENABLE) {
                    allowSwitch = true;
                } else {
                    allowSwitch = false;
                }
            }
            // Cached text images from earlier sessions are removed only on a fresh start; a
            // recreated screen keeps them.
            BTFileUtils.deleteFileOrFolder(Config.getBBStoryTextCachePath());
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any build still running in the shared make engine is cancelled before this screen starts
        // its own downloads and photo processing.
        BBStoryMakeEngine.getInstance().cancel();
        photoInfoCache = new ArrayMap<>();
        videoEngine = BTVideoEngine.getInstance();
        messageHandler = new BBStoryMainActivity.MessageHandler(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenDensity = ScreenUtils.getScreenDensity(this);

        setContentView(R.layout.layout_bbstory_main);

        invalidLayoutStub = (ViewStub) findViewById(R.id.vs_bbstory_invalid_layout);
        adjustOverlayStub = (ViewStub) findViewById(R.id.vs_bbstory_adjust_overlay);
        initProgressStub = (ViewStub) findViewById(R.id.vs_bbstory_init_progress);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        setTitleBar();
        mainProgressStub = (ViewStub) findViewById(R.id.vs_bbstory_main_progress);
        // handleIntent may already start a background build here; the preview fragment is attached
        // afterwards, and buildPlayerParam checks the preview's surface texture before deciding to
        // play.
        handleIntent(getIntent(), true);

        if (previewFragment == null) {
            previewFragment = BBStoryPreviewFragment.newInstance();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A restored preview is shown again; a new one is added under the tag onCreate searches
        // for on recreation.
        if (previewFragment.isAdded()) {
            fragmentManager.beginTransaction().show(previewFragment).commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.layout_bbstory_main_preview, previewFragment, "FRAGMENT_PREVIEW").commit();
        }

        // Engine callback for player progress. View changes are posted to the main handler rather
        // than made here, and progress numbers travel to the UI as message 221.
        playProgressListener = new BTVideoEngine.OnPlayProgressListener() {
            boolean hasSent = false;
            @Override
            public void onPlayProgressChanged(TPlayer player, int state, int curPosition, final int totalPosition, int index) {
                // A report at position zero with state 2 and a known length, while the overlay is
                // up and no save runs, is treated as the end of loading: the bar jumps to 100 and
                // the overlay hides 200 ms later.
                if (!mSavingBBStory && isProgressVisible() && state == 2 && curPosition == 0 && totalPosition > 0) {
                    sendUiMessage(255, 100);
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideDownloadProgress();
                        }
                    }, 200);
                }
                // State 2 hides the play button and, once the position passes zero, the cover
                // frame; any other state shows the play button again.
                if (state == 2) {
                    if (previewFragment != null) {
                        if (previewFragment.isPlayButtonVisible()) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    previewFragment.setPlayButtonVisible(false);
                                }
                            });
                        }
                        if (previewFragment.isFirstFrameVisible() && curPosition > 0) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    previewFragment.setFirstFrameVisible(false);
                                }
                            });
                        }
                    }
                } else {
                    if (previewFragment != null) {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                previewFragment.setPlayButtonVisible(true);
                            }
                        });
                    }
                }

                // The cover frame is grabbed the first time playback passes zero while none is
                // held; if grabbing throws, the field stays null and a later report tries again.
                if (state == 2 && (curPosition > 0) && firstFrameBitmap == null && previewFragment != null) {
                    try {
                        firstFrameBitmap = previewFragment.getBitmap();
                        if (firstFrameBitmap != null) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    previewFragment.setFirstFrame(firstFrameBitmap);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (totalPosition > 0) {
                    hasSent = true;
                    sendUiMessageWithArgs(221, curPosition, totalPosition);
                }
                // When the position reaches the known total and the state is 6, playback seeks
                // back to zero, so the preview loops.
                if (curPosition >= totalPosition && totalPosition > 0 && hasSent) {
                    if (state == 6) {
                        hasSent = false;
                        if (videoEngine != null) {
                            videoEngine.seekVideo(0, false);
                        }
                    }
                }
            }
        };

        // Engine callback for encoding progress; lastPercent throttles updates and is reset
        // whenever a save ends so the next save starts from zero.
        saveProgressListener = new BTVideoEngine.OnSaveProgressListener() {

            private int lastPercent = 0;

            @Override
            public void onSaveProgressChanged(int state, int curTime, final int totalTime, int index, String outputFile, boolean keyFrame) {

                if (totalTime > 0 && keyFrame && mSavingBBStory) {
                    // Percent is counted in tenths, 0 to 1000, matching the bar maximum set by
                    // updateVideoProgressStyle; curTime 300 of totalTime 1200 gives 250, shown as
                    // 25. A value is sent only after rising more than 5 tenths.
                    int percent = curTime * 1000 / totalTime;
                    if (percent - lastPercent > 5) {
                        lastPercent = percent;
                        sendUiMessage(255, percent);
                    }
                }

                // For index 0 with state 6, reaching the total counts as success and goes to
                // onSaveFinished, while stopping short deletes the partial output; any other index
                // hides the overlay and deletes the output.
                if (index == 0) {
                    // 成功合成
                    if (curTime >= totalTime && totalTime > 0) {
                        if (state == 6) {
                            lastPercent = 0;
                            sendUiMessage(238, null);
                            onSaveFinished(outputFile);
                        }
                    } else if (curTime < totalTime && totalTime > 0) {
                        if (state == 6) {
                            lastPercent = 0;
                            sendUiMessage(238, null);
                            if (videoEngine != null) {
                                BTFileUtils.deleteFile(videoEngine.getOutputVideoPath());
                            }
                        }
                    }
                } else {
                    lastPercent = 0;
                    if (totalTime > 0) {
                        sendUiMessage(238, null);
                    }
                    if (videoEngine != null) {
                        BTFileUtils.deleteFile(videoEngine.getOutputVideoPath());
                    }
                }
            }
        };
    }

    /**
     * Makes the title bar a transparent bar with a back tool that finishes the screen, lifts the
     * title width limit by 10 dp with no ellipsis, and lays the bar out relative to the status
     * bar.
     */
    private void setTitleBar() {
        titleBar.setLeftTool(1);
        titleBar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        if (titleBar.getTitleView() != null) {
            titleBar.getTitleView().setEllipsize(null);
            titleBar.getTitleView().setMaxWidth((int) (getResources().getDimensionPixelSize(R.dimen.titlebar_textview_width) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));
        }

        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Marks the screen as re-entered; the value is reported as State in the save log.
        state = 1;
        handleIntent(intent, false);
    }

    private void handleIntent(Intent intent, boolean isOnCreate) {
        // Auto-play is turned off while a new source is set up; buildPlayerParam turns it back on
        // only for builds that play.
        BBStoryPreviewFragment.playOnceAvailable = false;
        if (intent != null) {

            // A bid of zero or less leaves the current baby id unchanged.
            long bid = intent.getLongExtra("extra_bid", -1);
            if (bid > 0) {
                mCurBid = bid;
            }
            // skipModule can be switched on by an intent but never back off, so a later album
            // intent without the extra keeps the save behaviour.
            boolean skipModule = intent.getBooleanExtra("extra_module_skip", false);
            if (!this.skipModule) {
                this.skipModule = skipModule;
            }
            fromAlbum = intent.getBooleanExtra("extra_from_album", false);
            storyType = intent.getIntExtra("extra_story_type", 0);
            if (intent.getBooleanExtra("extra_first_file_changed", false)) {
                firstFrameBitmap = null;
            }
            if (fromAlbum) {
                BBStoryPreviewFragment.playOnceAvailable = false;
                templateId = intent.getLongExtra("extra_template", 0);
                // Album intents must carry the clip list; its file paths become selectedPaths in
                // the same order.
                fileClipList = (List<FileClip>) intent.getSerializableExtra("extra_fileclip_list");

                if (selectedPaths == null) {
                    selectedPaths = new ArrayList<>();
                } else {
                    selectedPaths.clear();
                }
                for (FileClip fileClip : fileClipList) {
                    selectedPaths.add(fileClip.getFile());
                }
                // For event screens the template object is found by id in the cached event list;
                // an empty cache instead marks the list for refresh, which the branch below turns
                // into a request when no template id was given.
                if (eventTopicId > 0) {
                    BBStoryThemeBarFragment.needRefreshThemeList = false;
                    List<TemplateInfo> templates = BTEngine.singleton().getBBStoryMgr().getEventMvTemplates(eventTopicId);
                    if (templates != null && !templates.isEmpty()) {
                        for (TemplateInfo template : templates) {
                            if (template.getTmpId() != null && template.getTmpId() == templateId) {
                                templateInfo = template;
                                break;
                            }
                        }
                    } else {
                        needRefreshThemeList = true;
                    }

                }
            } else {
                // Server stories need an id; -99 is the marker for a missing extra and closes the
                // screen.
                sid = intent.getLongExtra("extra_sid", -99);
                secret = intent.getStringExtra("extra_secret");

                if (sid == -99) {
                    BTLog.w(logTag, "can't get Sid or Sid is invalid");
                    finish();
                    return;
                }
            }

        }


        // setupTitleBar reads skipModule, so it runs only after the extras have been applied.
        setupTitleBar();

        // Album path: with a template id the template loads at once; without one, a template list
        // is requested when a refresh is marked, or else an event or default template is picked
        // from what is already cached.
        if (fromAlbum) {
            if (isOnCreate) {
                // Only the first creation switches the album path to the adjust bar; later intents
                // keep whichever bottom bar is showing.
                changeToAdjust();
            }
            if (templateId > 0) {
                inflateProgressView();
                // An event screen passes the template object it found; otherwise loadTemplate gets
                // null and reads the template by templateId from the local table.
                if (eventTopicId > 0 && null != templateInfo) {
                    loadTemplate(templateInfo);
                } else {
                    loadTemplate(null);
                }
                if (themeBarFragment != null) {
                    themeBarFragment.setCurrentTemplate(templateId);
                }
            } else if (needRefreshThemeList) {
                // Only one list request runs at a time. A non-event request first clears the local
                // template table, and the reply is handled by the template-list receiver, which
                // then loads a template.
                if (bbStoryRequestId == 0) {
                    needRefreshThemeList = false;
                    BBStoryThemeBarFragment.needRefreshThemeList = false;
                    if (eventTopicId > 0) {
                        bbStoryRequestId = BTEngine.singleton().getBBStoryMgr().requestEventTemplateList(eventTopicId);
                    } else {
                        BBStoryTemplateDao.Instance().deleteAll();
                        bbStoryRequestId = BTEngine.singleton().getBBStoryMgr().requestTemplateList();
                    }
                    inflateProgressView();
                    showDownloadProgress();
                    updateProgress(0);
                    // Special-style templates supply their own loading text; other templates show
                    // the default text for fetching the template list.
                    if (isSpecialStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getLoadingText())) {
                        setProgressDescription(templateInfo.getMaterial().getLoadingText());
                    } else {
                        setProgressDescription(getString(R.string.getting_template_list));
                    }
                }

            } else {
                if (eventTopicId > 0) {
                    inflateProgressView();
                    loadEventTemplate();
                } else {
                    loadDefaultTemplate();
                }
            }
        } else {
            // Server story path: the template list and the story data are requested together, and
            // a touch-blocking init overlay and hidden save button remain until the story data
            // reply arrives.
            changeToAdjust();

            BBStoryTemplateDao.Instance().deleteAll(); // 清除本地数据库缓存的模板信息

            templateRequestId = BTEngine.singleton().getBBStoryMgr().requestTemplateList();
            bbStoryRequestId = BTEngine.singleton().getBBStoryMgr().requestBBStoryData(sid, secret);
            showInitProgress();
            BTViewUtils.setViewGone(nextButton);
        }

        BBStoryPreviewFragment.hasChanged = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Play progress is reset to zero of 100 on every resume, both through the handler and
        // directly on the preview.
        sendUiMessageWithArgs(221, 0, 100);
        if (previewFragment != null) {
            previewFragment.setPlayProgress(0);
        }
        // Returning from the album while the story was playing restores preview mode with
        // auto-play allowed; otherwise the cover frame is shown again when the adjust bar is
        // absent or at index 0 and a frame is held.
        if (returnFromAlbum) {
            returnFromAlbum = false;
            BBStoryPreviewFragment.playOnceAvailable = true;
            if (previewFragment != null) {
                previewFragment.setPreviewMode();
            }
        } else {
            if (this.adjustBarFragment == null || this.adjustBarFragment.getCurrentIndex() < 1) {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewFragment != null && firstFrameBitmap != null) {
                            previewFragment.setFirstFrameVisible(true);
                        }
                    }
                });
            }
        }

        // The engine reports to this screen only from here on; finish and onDestroy detach both
        // listeners again.
        if (videoEngine != null) {
            videoEngine.setOnPlayProgressListener(playProgressListener);
            videoEngine.setOnSaveProgressListener(saveProgressListener);
        }

        if (needResetPlayParam) {
            needResetPlayParam = false;
            resetPlayParam();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen disables auto-play and either cancels a running save or just pauses
        // playback.
        BBStoryPreviewFragment.playOnceAvailable = false;
        if (mSavingBBStory) {
            mSavingBBStory = false;
            setProgressDescription(getString(R.string.cancel_save_bbstory));
            if (videoEngine != null) {
                videoEngine.quitSaveVideo();
                // saveBBStory swapped in the save-time text overlays, so the display ones are put
                // back for the preview.
                if (textInfoResult != null && playerParam != null) {
                    playerParam.textInfos = textInfoResult.displayInfos;
                    videoEngine.setDataSource(playerParam);
                }
            }
        } else {
            pauseBBStory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTLog.d(logTag, "onDestroy");

        // Pending requests are cancelled so their replies are not handled for a destroyed screen.
        if (bbStoryRequestId != 0) {
            BTEngine.singleton().getBBStoryMgr().cancelRequest(bbStoryRequestId);
        }

        if (templateRequestId != 0) {
            BTEngine.singleton().getBBStoryMgr().cancelRequest(templateRequestId);
        }
        if (videoEngine != null) {
            videoEngine.removeOnPlayProgressListener(playProgressListener);
            videoEngine.removeOnSaveProgressListener(saveProgressListener);
        }
        if (photoInfoCache != null) {
            photoInfoCache.clear();
        }
        recycleFirstFrame();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these five values survive recreation; templates and playerParam are rebuilt because
        // onCreate always runs handleIntent on the intent.
        outState.putLong("mCurBid", mCurBid);
        outState.putBoolean("mSkip", skipModule);
        outState.putLong("bbstoryTiming", mBBStoryTiming);
        outState.putBoolean("allowSwitch", allowSwitch);
        outState.putLong("event_topic_id", eventTopicId);
    }

    private void recycleFirstFrame() {
        if (firstFrameBitmap != null) {
            firstFrameBitmap.recycle();
            firstFrameBitmap = null;
        }
    }

    @Override
    public void finish() {
        // Detaches the listeners and drops the engine reference, so worker steps that check
        // videoEngine skip engine calls, and interrupts the worker so the @WorkerThread methods
        // return early.
        if (videoEngine != null) {
            videoEngine.removeOnPlayProgressListener(playProgressListener);
            videoEngine.removeOnSaveProgressListener(saveProgressListener);
        }
        videoEngine = null;
        if (workThread != null) {
            workThread.interrupt();
            workThread = null;
        }
        // Stops any download or photo processing still running in the shared make engine for this
        // screen.
        BBStoryMakeEngine.getInstance().cancel();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back during a save only cancels the save and restores display texts; otherwise it wakes
        // a worker waiting for location and closes the screen only when there is no engine or its
        // player is not initialised.
        if (mSavingBBStory) {
            mSavingBBStory = false;
            setProgressDescription(getString(R.string.cancel_save_bbstory));
            if (videoEngine != null) {
                videoEngine.quitSaveVideo();
                if (textInfoResult != null) {
                    playerParam.textInfos = textInfoResult.displayInfos;
                    videoEngine.setDataSource(playerParam);
                }
            }
        } else {
            synchronized (lock) {
                try {
                    lock.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoEngine == null || !videoEngine.isPlayerInit()) {
                finish();
            }
        }
    }

    private void openMainTab() {
        // Stores a module URL pointing at the current baby's timeline with the bottom bar, then
        // brings the main tab screen forward with the screens above it cleared and from_url set.
        String url = "qbb6url://module?module=activity&sub_module=timeline&bid=" + mCurBid + "&bottomBar=1";
        BTEngine.singleton().getConfig().setQbb6Url(url);
        Intent intent = new Intent(BBStoryMainActivity.this, MainTabActivity.class);
        intent.putExtra("from_url", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed new activity passes OK back to this screen's caller, closes it and shows the
        // timeline.
        if (requestCode == CommonUI.REQUEST_NEW_ACTI) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                openMainTab();
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_BACK_TO_BBSTORY_EDIT) {
            if (resultCode == RESULT_OK) {
                returnFromAlbum = false;
                handleIntent(data, false);
                needResetPlayParam = true;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Location replies matching the id saved in buildPlayerParam wake the waiting worker
        // before its three-second limit ends.
        registerMessageReceiver("/commons/location/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (locationRequestId == requestId) {
                    locationRequestId = 0;
                    synchronized (lock) {
                        try {
                            lock.notifyAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/bbstory/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the reply to the current request is handled, and clearing the id first
                // makes any repeat reply ignored.
                if (bbStoryRequestId == 0 || bbStoryRequestId != requestId) {
                    return;
                }

                bbStoryRequestId = 0;

                // Failures: a missing story shows an error and closes, error 24001 shows the
                // non-network invalid view, and any other error falls back to the story cached in
                // the local table, showing the network invalid view when none is cached.
                if (isMessageOK(msg)) {
                    BBStoryDataRes res = (BBStoryDataRes) msg.obj;
                    handleBBStoryData(res);
                } else {
                    if (msg.arg1 == IBBStory.Error.BBS_NOT_EXIST) {
                        CommonUI.showError(BBStoryMainActivity.this, getString(R.string.bbstory_no_exist));
                        finish();
                    } else if (msg.arg1 == 24001) {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BTViewUtils.setViewGone(initProgressView);
                                hideDownloadProgress();
                                showInvalidView(false);
                            }
                        });
                    } else  {
                        BBStoryDataRes res = BBStoryDataDao.Instance().queryBBStoryData(sid);
                        if (res != null) {
                            handleBBStoryData(res);
                        } else {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BTViewUtils.setViewGone(initProgressView);
                                    hideDownloadProgress();
                                    showInvalidView(true);
                                    CommonUI.showError(BBStoryMainActivity.this, getErrorInfo(msg));
                                }
                            });
                        }
                    }
                }
            }

            // Shared by the network and cache paths. It shows the data progress, takes the first
            // baby in the reply as the current baby and closes if that baby is unknown locally,
            // then loads the story's template when its version is supported.
            private void handleBBStoryData(BBStoryDataRes res) {
                if (res == null) {
                    return;
                }
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BTViewUtils.setViewGone(initProgressView);
                        BTViewUtils.setViewVisible(nextButton);
                        inflateProgressView();
                        showDownloadProgress();
                        updateProgress(0);
                        setProgressDescription(getString(R.string.get_bbstory_data));
                    }
                });
                BBStoryData bbStoryData = res.getBbStoryData();
                List<BabyData> dataList = res.getBabyDataList();
                if (dataList != null && !dataList.isEmpty()) {
                    BabyData babyData = dataList.get(0);
                    if (babyData != null && babyData.getBID() != null) {
                        mCurBid = babyData.getBID();
                        if (BTEngine.singleton().getBabyMgr().getBaby(mCurBid) == null) {
                            CommonUI.showTipInfo(BBStoryMainActivity.this, getString(R.string.bbstory_text_baby_not_exist));
                            finish();
                            return;
                        }
                    }
                }
                refreshTitle();
                // A story without template info cannot be built, so the screen shows an error and
                // closes.
                if (bbStoryData == null || bbStoryData.getTemplateInfo() == null) {
                    CommonUI.showError(BBStoryMainActivity.this, getString(R.string.error_template));
                    finish();
                    return;
                }
                if (bbStoryData.getTiming() != null) {
                    mBBStoryTiming = bbStoryData.getTiming();
                } else {
                    mBBStoryTiming = -1;
                }
                // Only templates up to version 14 are loaded. Newer ones, or ones without a version
                // (which prepareTemplate skips), get a dialog, and both buttons finish.
                if (bbStoryData.getTemplateInfo().getVersion() == null || bbStoryData.getTemplateInfo().getVersion() > 14) {
                    BTDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.app_version_too_low, R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            finish();
                        }
                    });
                } else {
                    // The story's own template object is loaded directly and kept as
                    // currentTemplate, and its story type replaces the intent's value when
                    // present.
                    templateId = bbStoryData.getTemplateInfo().getTmpId();
                    currentTemplate = bbStoryData.getTemplateInfo();
                    if (bbStoryData.getStoryType() != null) {
                        storyType = bbStoryData.getStoryType();
                    }
                    loadTemplate(currentTemplate);
                    changeToAdjust();
                }
            }
        });

        // Handles list replies matched to bbStoryRequestId, which only the album path uses for
        // list requests, and acts only while no template is chosen: events load the first event
        // template or show a dialog on error, others pick a default.
        registerMessageReceiver("/bbstory/template/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (bbStoryRequestId == 0 || bbStoryRequestId != requestId) {
                    return;
                }
                bbStoryRequestId = 0;
                if (templateId == 0) {
                    if (eventTopicId > 0) {
                        if (isMessageOK(msg)) {
                            loadEventTemplate();
                        } else {
                            BTDialog.showCommonDialog(BBStoryMainActivity.this,
                                    R.string.str_prompt,
                                    R.string.no_available_template,
                                    R.layout.bt_custom_hdialog,
                                    false,
                                    R.string.str_confirm,
                                    0, new BTDialog.OnDlgClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            finish();
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                        }
                    } else {
                        // A default template is picked from the local table whether or not the
                        // list request succeeded.
                        loadDefaultTemplate();
                    }
                }
            }
        });
    }

    /**
     * Loads the first cached event template; with none, the overlay is hidden and a dialog is
     * posted whose confirm button closes the screen.
     */
    private void loadEventTemplate() {
        List<TemplateInfo> templates = BTEngine.singleton().getBBStoryMgr().getEventMvTemplates(eventTopicId);
        if (templates == null || templates.isEmpty()) {
            sendUiMessage(238, null);
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BTDialog.showCommonDialog(BBStoryMainActivity.this,
                            R.string.str_prompt,
                            R.string.no_available_template,
                            R.layout.bt_custom_hdialog,
                            false,
                            R.string.str_confirm,
                            0, new BTDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
            });
            return;
        }
        loadTemplate(templates.get(0));
    }

    /**
     * Picks the first template already downloaded among those the manager offers for the selected
     * photo count, else the first offered; for example with templates A, B, C and only B
     * downloaded, B's id is used, and with none downloaded, A's.
     */
    private void loadDefaultTemplate() {
        // selectedPaths must already be filled from the album intent before this is called.
        int size = selectedPaths.size();
        List<TemplateInfo> templates = BTEngine.singleton().getBBStoryMgr().getTemplates(size);
        if (templates == null || templates.isEmpty()) {
            sendUiMessage(238, null);
            BTDialog.showCommonDialog(BBStoryMainActivity.this,
                    R.string.str_prompt,
                    R.string.no_available_template,
                    R.layout.bt_custom_hdialog,
                    false,
                    R.string.str_confirm,
                    0, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
            return;
        }
        List<TemplateInfo> availableTemplates = new ArrayList<>(templates);
        for (int i = 0; i < availableTemplates.size(); i++) {
            if (BBStoryMakeEngine.getInstance().checkOnlyTemplateIsDownloaded(availableTemplates.get(i))) {
                templateId = availableTemplates.get(i).getTmpId();
                break;
            }
        }
        if (templateId <= 0) {
            templateId = availableTemplates.get(0).getTmpId();
        }
        // The chosen template itself is read by templateId from the local table inside
        // loadTemplate.
        loadTemplate(null);
    }

    /**
     * Shows the theme bar in the shared bottom slot and hides the adjust bar; an event screen
     * builds the bar from its cached event templates when there are any, and the bar is told which
     * template is current.
     */
    public void changeToTheme() {
        if (themeBarFragment == null) {
            if (eventTopicId > 0) {
                List<TemplateInfo> templates = BTEngine.singleton().getBBStoryMgr().getEventMvTemplates(eventTopicId);
                if (templates == null || templates.isEmpty()) {
                    themeBarFragment = BBStoryThemeBarFragment.newInstance();
                } else {
                    themeBarFragment = BBStoryThemeBarFragment.newInstance(templates);
                }
            } else {
                themeBarFragment = BBStoryThemeBarFragment.newInstance();
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!themeBarFragment.isAdded()) {
            transaction.add(R.id.layout_bbstory_bottom_bar, themeBarFragment, "FRAGMENT_THEME");
        } else {
            transaction.show(themeBarFragment);
        }
        if (this.adjustBarFragment != null && this.adjustBarFragment.isAdded()) {
            transaction.hide(this.adjustBarFragment);
        }
        transaction.commit();
        if (previewFragment != null) {
            previewFragment.setTabTheme();
        }
        if (themeBarFragment != null && templateId > 0) {
            themeBarFragment.setCurrentTemplate(templateId);
        }
    }

    /**
     * Shows the adjust bar, created once with the allowSwitch flag, in the shared bottom slot,
     * handing it the current photo list when a build exists.
     */
    public void changeToAdjust() {
        if (adjustBarFragment == null) {
            adjustBarFragment = BBStoryAdjustBarFragment.newInstance(allowSwitch);
        }
        if (playerParam != null) {
            adjustBarFragment.setTPhotoInfoList(playerParam.photoInfos);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!adjustBarFragment.isAdded()) {
            transaction.add(R.id.layout_bbstory_bottom_bar, adjustBarFragment, "FRAGMENT_ADJUST");
        } else {
            transaction.show(adjustBarFragment);
        }
        if (themeBarFragment != null && themeBarFragment.isAdded()) {
            transaction.hide(themeBarFragment);
        }
        // Committed with state loss allowed, so it does not throw when reached after the screen's
        // state has been saved.
        transaction.commitAllowingStateLoss();
        if (previewFragment != null) {
            previewFragment.setTabAdjust();
        }
    }

    /**
     * Only sets a flag on the bar; nothing is shown from this method.
     */
    public void showAdjustPop() {
        if (this.adjustBarFragment != null) {
            this.adjustBarFragment.needShowAdjustPop = true;
        }
    }

    public void showThemePop() {
        if (this.themeBarFragment != null) {
            this.themeBarFragment.needShowThemePop = true;
        }
    }

    /**
     * One-time guide over the adjust screen: it appears only while the config marks the first time
     * and once per screen, places its title below the status bar, and shows the first photo when
     * that file exists.
     */
    public void showAdjustOverlay() {
        if (!BTEngine.singleton().getConfig().isBBstoryAdjustOverlayFirst() || this.adjustOverlayView != null) {
            return;
        }
        if (this.adjustOverlayStub != null) {
            this.adjustOverlayView = this.adjustOverlayStub.inflate();
            ImageView mTitleIv = (ImageView) this.adjustOverlayView.findViewById(R.id.iv_title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTitleIv.getLayoutParams());
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this, false);
            params.setMargins(0, statusBarHeight, 0, 0);
            mTitleIv.setLayoutParams(params);
            final ImageView mPhotoView = (ImageView) this.adjustOverlayView.findViewById(R.id.iv_photoview);
            if (playerParam != null && playerParam.photoInfos != null) {
                File photoFile = new File(playerParam.photoInfos.get(0).imgPath);
                if (photoFile.exists()) {
                    mPhotoView.setImageURI(Uri.fromFile(photoFile));
                    mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            // Any touch hides the guide and clears the first-time flag, so later screens skip it.
            this.adjustOverlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    BTViewUtils.setViewGone(adjustOverlayView);
                    BTEngine.singleton().getConfig().setBBStoryAdjustOverlayFirst(false);
                    return true;
                }
            });
        }
    }

    public void resetAdjustCurrentIndex() {
        if (adjustBarFragment != null) {
            adjustBarFragment.resetCurrentIndex();
        }
    }

    public void resetPlayParam() {
        if (videoEngine != null && playerParam != null) {
            videoEngine.setDataSource(playerParam);
        }
    }

    /**
     * Play, pause and edit requests are forwarded to the preview fragment and do nothing before it
     * exists.
     */
    public void playBBStory() {
        if (previewFragment != null) {
            previewFragment.playVideo(true);
        }
    }

    public void pauseBBStory() {
        if (previewFragment != null) {
            previewFragment.pauseVideo();
        }
    }

    public void setEditMode(final TPhotoInfo currentEditPhoto) {
        if (previewFragment != null) {
            previewFragment.setEditMode(currentEditPhoto, true);
        }
    }

    /**
     * Starts encoding: switches to the save-time texts, picks the codec from the template, and
     * turns the overlay into the save bar with the producing picture and text.
     */
    public void saveBBStory() {
        mSavingBBStory = true;
        // Reset so onSaveFinished handles exactly one completion of this save.
        saveGuard.set(false);
        if (videoEngine != null) {
            if (textInfoResult != null && playerParam != null) {
                playerParam.textInfos = textInfoResult.saveInfos;
                videoEngine.setDataSource(playerParam);
            }
            // A missing encode value or 0 selects hardware coding; any other value selects
            // software coding.
            boolean useHardCodec = templateInfo.getEncode() != null ? templateInfo.getEncode() == 0 : true;
            videoEngine.saveVideo(true, useHardCodec);
            updateVideoProgressStyle();
            showDownloadProgress();
            updateDownloadProgress(0);
            if (isSpecialStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getProducingText())) {
                setProgressDescription(templateInfo.getMaterial().getProducingText());
            } else {
                setProgressDescription(getString(R.string.saving));
            }
        }
    }

    public void updatePlayProgress(int curPosition, int totalPosition) {
        if (previewFragment != null) {
            previewFragment.setPlayProgress(curPosition, totalPosition);
        }
    }

    public void updateDownloadProgress(int progress) {
        updateProgress(progress);
    }

    public void showDownloadProgress() {
        BTViewUtils.setViewVisible(progressView);
    }

    /**
     * Also restores the dimmed background, so the transparent mode used by deletePhoto does not
     * carry over to the next display.
     */
    public void hideDownloadProgress() {
        BTViewUtils.setViewGone(progressView);
        setProgressViewTransparent(false);
    }

    /**
     * Transparent mode keeps the touch-blocking overlay but hides its bar and description, as used
     * while a deleted photo is rebuilt; opaque mode dims the screen with about 70 percent black
     * and shows both again.
     */
    public void setProgressViewTransparent(boolean transparent) {
        if (progressView != null) {
            LinearLayout parentLayout = (LinearLayout) progressView.findViewById(R.id.ll_parent);
            RelativeLayout progressParent = (RelativeLayout) progressView.findViewById(R.id.fl_parent);
            if (transparent) {
                parentLayout.setBackgroundColor(Color.parseColor("#00000000"));
                BTViewUtils.setViewGone(progressParent);
                BTViewUtils.setViewGone(progressDesView);
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#b2000000"));
                BTViewUtils.setViewVisible(progressParent);
                BTViewUtils.setViewVisible(progressDesView);
            }
        }
    }

    /**
     * Resolves the template and starts a new worker to prepare it. A null argument means reading
     * templateId from the local table; when the table lacks it, the previous templateInfo survives
     * only if its id matches, and with no template left the screen shows an error and closes.
     */
    private void loadTemplate(final TemplateInfo info) {
        if (info != null) {
            // A given template starts loading its progress pictures on the calling thread; a
            // looked-up one loads them inside the worker.
            loadTemplateImages(info);
        }

        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    TemplateInfo tem = BBStoryTemplateDao.Instance().queryTemplateInfo(templateId);
                    if (tem != null) {
                        templateInfo = tem;
                    } else if (templateInfo != null && templateInfo.getTmpId() != null && templateInfo.getTmpId() != templateId){
                        templateInfo = null;
                    }
                    loadTemplateImages(templateInfo);
                } else {
                    templateInfo = info;
                }
                // playerParam is cleared before preparing, so until prepareAndPlay sets a new one,
                // methods that check it skip engine updates.
                if (templateInfo != null) {
                    if (templateInfo.getMaterial() == null || templateInfo.getMaterial().getStyle() == null) {
                        isSpecialStyle = false;
                    } else {
                        isSpecialStyle = templateInfo.getMaterial().getStyle() == 1;
                    }
                    playerParam = null;
                    prepareTemplate(templateInfo);
                } else {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUI.showError(BBStoryMainActivity.this, getString(R.string.no_found_support_template));
                            finish();
                        }
                    });
                }
            }
        });
        workThread.start();
    }

    /**
     * Loads a style-1 template's loading and producing pictures into the bar thumbs; any other
     * template clears both and asks the UI thread to restyle the bar. A material string containing
     * http is fetched as a URL, anything else is passed as file data.
     */
    private void loadTemplateImages(TemplateInfo info) {
        if (info == null || info.getMaterial() == null || info.getMaterial().getStyle() == null
                || info.getMaterial().getStyle() != 1) {
            loadingDrawable = null;
            producingDrawable = null;
            sendUiMessage(153, null);
            return;
        }
        String loadingPicture = info.getMaterial().getLoadingPicture();
        if (!TextUtils.isEmpty(loadingPicture)) {
            FileItem item = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            if (loadingPicture.contains("http")) {
                item.url = loadingPicture;
            } else {
                item.gsonData = loadingPicture;
            }
            item.fitType = 1;
            BTImageLoader.loadImage((Activity) null, item, true, new ITarget() {
                @Override
                public void loadResult(Object result, int errCode) {
                    onBitmapLoaded((Bitmap) result, errCode);
                }

                @Override
                public void loadError(Drawable errorDrawable, int errCode) {
                    loadingDrawable = null;
                    // The loader may answer on any thread, so restyling runs directly only on the
                    // main looper and otherwise goes through message 153.
                    if (getMainLooper() == Looper.myLooper()) {
                        // 当前的线程就是主线程
                        updateDownloadProgressStyle();
                    } else {
                        sendUiMessage(153, null);
                    }
                }

                @Override
                public void loadPlaceholder(Drawable placeholderDrawable, int errCode) {

                }

                public void onBitmapLoaded(Bitmap bitmap, int errCode) {
                    loadingDrawable = new BitmapDrawable(BBStoryMainActivity.this.getResources(), bitmap);
                    if (getMainLooper() == Looper.myLooper()) {
                        // 当前的线程就是主线程
                        updateDownloadProgressStyle();
                    } else {
                        sendUiMessage(153, null);
                    }

                }
            });
        } else {
            loadingDrawable = null;
        }

        // Only the loading picture restyles the bar at once; the producing picture is stored and
        // applied when a save starts.
        String producingPicture = info.getMaterial().getProducingPicture();
        if (!TextUtils.isEmpty(producingPicture)) {
            FileItem item = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            if (producingPicture.contains("http")) {
                item.url = producingPicture;
            } else {
                item.gsonData = producingPicture;
            }
            item.fitType = 1;
            BTImageLoader.loadImage((Activity) null, item, true, new ITarget() {
                @Override
                public void loadResult(Object result, int errCode) {
                    onBitmapLoaded((Bitmap) result, errCode);
                }

                @Override
                public void loadError(Drawable errorDrawable, int errCode) {
                    producingDrawable = null;
                }

                @Override
                public void loadPlaceholder(Drawable placeholderDrawable, int errCode) {

                }

                public void onBitmapLoaded(Bitmap bitmap, int errCode) {
                    producingDrawable = new BitmapDrawable(BBStoryMainActivity.this.getResources(), bitmap);
                }
            });
        } else {
            producingDrawable = null;
        }
    }

    /**
     * Runs on the worker. It sets the photo limits, then unzips an already downloaded template or
     * downloads it; the callback moves the bar through 0 to 40 for the download, to 40 when music
     * is ready and 50 once unzipped.
     */
    @WorkerThread
    private void prepareTemplate(TemplateInfo templateInfo) {
        // Returns when finish has cleared workThread or the current worker has been interrupted.
        if (workThread == null || workThread.isInterrupted()) {
            return;
        }

        this.templateInfo = templateInfo;

        if (templateInfo != null) {
            if (templateInfo.getTmpId() != null) {
                templateId = templateInfo.getTmpId();
            }
            // The same version limit as the story-data path; here an unsupported template only
            // logs a warning and the overlay is left as it is.
            if (templateInfo.getVersion() == null || 14 < templateInfo.getVersion()) {
                BTLog.w(logTag, "local Version don't support this template_v" + templateInfo.getVersion());
                return;
            }
            minPhotos = 3;
            maxPhotos = 20;
            if (sid > 0) {
                if (templateInfo.getMinFileCount() != null) {
                    minPhotos = templateInfo.getMinFileCount();
                }

                if (templateInfo.getMaxFileCount() != null) {
                    maxPhotos = templateInfo.getMaxFileCount();
                }
            } else {
                if (templateInfo.getMinFileCount() != null) {
                    minPhotos = templateInfo.getMinFileCount();
                }

                if (templateInfo.getMaxFileCount() != null) {
                    maxPhotos = templateInfo.getMaxFileCount();
                }
            }

            BBStoryMakeEngine.DownloadCallback callback = new BBStoryMakeEngine.DownloadCallback() {


                @Override
                public void onProgress(long downloadedSize, long currentDownloadedSize, long totalSize) {
                    // Adds finished bytes to the current file's bytes, clamps to 0..100 and scales
                    // into the first 40 percent; for example 30 done plus 20 current of 100 gives
                    // 50, shown as 20.
                    int progress = 0;
                    if (totalSize > 0) {
                        progress = (int) ((downloadedSize + currentDownloadedSize) * 100/ totalSize);
                    }
                    if (progress > 100) {
                        progress = 100;
                    } else if (progress < 0) {
                        progress = 0;
                    }

                    sendUiMessage(255, (int)(0.4 * progress));
                }


                @Override
                public void onSuccess(String musicFilePath, String errorMessage) {
                    musicPath = musicFilePath;
                    sendUiMessage(255, 40);
                    // A non-null error message alongside success asks the theme bar to refresh its
                    // list through message 170.
                    if (errorMessage != null) {
                        sendUiMessage(170, null);
                    }
                }

                @Override
                public void onUnzipped(String zipFilePath, String unzipFilePath) {

                    sendUiMessage(255, 50);
                    boolean foundThm = false;

                    // The .thm file is searched only at the top of a folder named like the zip
                    // without its extension, so x/abc.zip unzipped into dir is looked for in
                    // dir/abc; the first case-insensitive .thm match wins.
                    File unzipFile = new File(unzipFilePath);
                    if (unzipFile.exists() && unzipFile.isDirectory()) {
                        String typeExt = BTFileUtils.getFileType(zipFilePath);
                        if (typeExt == null) {
                            typeExt = "";
                        }
                        String thmFolderName = BTFileUtils.getFileNameByPath(zipFilePath);
                        if (!TextUtils.isEmpty(thmFolderName)) {
                            thmFolderName = thmFolderName.replace(typeExt, "");
                            File thmFolder = new File(unzipFile, thmFolderName);

                            if (thmFolder.exists() && thmFolder.isDirectory()) {
                                File[] files = thmFolder.listFiles();
                                for (File file : files) {
                                    if (file.isFile()) {
                                        String absolutePath = file.getAbsolutePath();
                                        typeExt = BTFileUtils.getFileType(absolutePath);
                                        if (typeExt != null) {
                                            typeExt = typeExt.toLowerCase();
                                        }
                                        if (typeExt != null && typeExt.equals(".thm")) {
                                            templatePath = absolutePath;
                                            foundThm = true;
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // Finding the .thm file moves the build on to photo processing on this same
                    // worker; without it the overlay hides and an error is shown.
                    if (foundThm) {
                        makeStoryWithFiles();
                    } else {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideDownloadProgress();
                                CommonUI.showError(BBStoryMainActivity.this, getString(R.string.no_found_thm_file));
                            }
                        });
                    }
                }

                @Override
                public void onError(String task) {
                    sendUiMessage(238, null);
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BTDialog.showCommonDialog(BBStoryMainActivity.this,
                                    R.string.str_prompt,
                                    R.string.resource_download_failed,
                                    R.layout.bt_custom_hdialog,
                                    false,
                                    R.string.str_confirm,
                                    0, new BTDialog.OnDlgClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            finish();
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                        }
                    });
                }
            };

            // A downloaded template only needs unzipping; the overlay shows at 0 with the
            // template's loading text for special styles or the default creating text.
            if (BBStoryMakeEngine.getInstance().checkTemplateIsDownloaded(templateInfo)) {
                sendUiMessage(187, null);
                if (isSpecialStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getLoadingText())) {
                    sendUiMessage(204, templateInfo.getMaterial().getLoadingText());
                } else {
                    sendUiMessage(204, getString(R.string.being_creating));
                }
                sendUiMessage(255, 0);
                if (!BBStoryMakeEngine.getInstance().onlyUnZipTemplate(templateInfo, callback)) {
                    sendUiMessage(238, null);
                    CommonUI.showError(BBStoryMainActivity.this, getString(R.string.no_found_thm_file));
                }
            } else {
                // A return of -1 shows the doing-task error instead of the overlay; otherwise the
                // overlay shows at 0 and progress arrives through the callback.
                if (BBStoryMakeEngine.getInstance().downloadTemplate(templateInfo, callback) == -1) {
                    CommonUI.showError(BBStoryMainActivity.this, getString(R.string.doing_task));
                } else {
                    sendUiMessage(187, null);
                    if (isSpecialStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getLoadingText())) {
                        sendUiMessage(204, templateInfo.getMaterial().getLoadingText());
                    } else {
                        sendUiMessage(204, getString(R.string.being_creating));
                    }
                    sendUiMessage(255, 0);
                }
            }
        }
    }

    /**
     * Runs on the worker after unzipping. Photo processing reports 50 to 80 percent, and the
     * processed paths go to buildPlayerParam, which plays when ready; a processing failure shows a
     * dialog whose confirm closes the screen.
     */
    @WorkerThread
    private void makeStoryWithFiles() {
        if (workThread == null || workThread.isInterrupted()) {
            return;
        }
        // 根据图片数组创建
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            // With no selected photos, as for a server story, the template's own clips supply both
            // fileClipList and the paths.
            List<FileClip> filesInfo = templateInfo.getFileClipList();
            this.fileClipList = filesInfo;
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<>();
            } else {
                selectedPaths.clear();
            }
            for (int i = 0; i < filesInfo.size(); i++) {
                selectedPaths.add(filesInfo.get(i).getFile());
            }
        } else {
            // Album photos replace the template's clips, and custom type 2 on album starts asks
            // the manager to check photo locations, which buildPlayerParam may then wait for.
            templateInfo.setFileClipList(fileClipList);
            if (fromAlbum && templateInfo.getFileCustomType() != null && templateInfo.getFileCustomType() == 2) {
                BTEngine.singleton().getBBStoryMgr().checkPhotoLocation(templateInfo);
            }
        }
        BBStoryMakeEngine.getInstance().processPhotos(selectedPaths, new BBStoryMakeEngine.PhotoProcessCallback() {
            @Override
            public void onProgress(int index, int total) {
                // Integer percent first, then scaled: index 3 of 6 gives 50, times 0.3 plus 50 is
                // 65.
                sendUiMessage(255, (int) ((index * 100 / total) * 0.3 + 50.0));
            }

            @Override
            public void onComplete(List<String> paths) {
                sendUiMessage(255, 80);
                buildPlayerParam(paths, false, true);
            }

            @Override
            public void onFailed() {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideDownloadProgress();
                        BTDialog.showCommonDialog(BBStoryMainActivity.this, getString(R.string.str_prompt), getString(R.string.pic_download_failed), R.layout.bt_custom_hdialog, false, getString(R.string.str_confirm), null, new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Waits briefly for location, builds playerParam, hands it to the engine and then plays,
     * redraws edit mode or falls back to preview mode. A normal build passes updateOnly false and
     * playWhenPrepared true; a deletion rebuild passes the reverse.
     */
    @WorkerThread
    private void buildPlayerParam(List<String> paths, boolean updateOnly, boolean playWhenPrepared) {
        if (workThread == null || workThread.isInterrupted()) {
            return;
        }

        // 等待定位结果，最多 3 秒
        locationRequestId = BTEngine.singleton().getBBStoryMgr().getLocationRequestId();
        if (locationRequestId != 0) {
            synchronized (lock) {
                try {
                    lock.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag cleared by the exception, so the later
                    // interrupted checks in prepareAndPlay still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }

        sendUiMessage(255, 85);

        prepareAndPlay(paths, updateOnly);
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The adjust bar's index is offset by one from the photo list; index 0 or a
                // missing bar selects the first photo, while bar index 3 selects photo 2.
                if (previewFragment != null) {
                    int curIndex = 0;
                    if (BBStoryMainActivity.this.adjustBarFragment != null) {
                        int index = BBStoryMainActivity.this.adjustBarFragment.getCurrentIndex();
                        index -= 1;
                        if (index >= 0) {
                            curIndex = index;
                        }
                    }

                    try {
                        if (playerParam != null && playerParam.photoInfos.size() > 0) {
                            previewFragment.setCurTPhotoInfo(playerParam.photoInfos.get(curIndex));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (videoEngine != null) {
            // The source is set even when files are missing; -1 reports a missing photo and -2 a
            // missing text image.
            int haveError = BBStoryMakeEngine.getInstance().checkPhotoFiles(playerParam);
            videoEngine.setDataSource(playerParam);
            if (haveError == -1) {
                CommonUI.showError(BBStoryMainActivity.this, getString(R.string.bbstory_pic_not_exist));
            } else if (haveError == -2) {
                CommonUI.showError(BBStoryMainActivity.this, getString(R.string.bbstory_text_pic_not_exist));
            }
        }

        if (previewFragment != null) {
            // Without a surface texture the preview goes to preview mode with the cover hidden;
            // with one, a playing build starts playback and a deletion rebuild redraws the current
            // photo in edit mode.
            if (previewFragment.mSurfaceTexture != null) {
                if (playWhenPrepared) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playBBStory();
                            // After the first play of a new template the held frame is dropped, so
                            // the play listener captures a cover from this template.
                            if (firstPlay) {
                                firstPlay = false;
                                firstFrameBitmap = null;
                            }
                        }
                    });
                } else {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            previewFragment.setEditMode(previewFragment.getCurrentPhoto(), false);
                        }
                    });
                }
            } else {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        previewFragment.setPreviewMode();
                        previewFragment.setFirstFrameVisible(false);
                    }
                });
            }
        }
        BBStoryPreviewFragment.hasChanged = false;
        // Auto-play is allowed again only for builds that play.
        BBStoryPreviewFragment.playOnceAvailable = playWhenPrepared;
        sendUiMessage(255, 99);

        // Screens that cannot switch templates ask for the guide after each build;
        // showAdjustOverlay returns early once it has been shown.
        if (!allowSwitch) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAdjustOverlay();
                }
            });
        }
    }

    /**
     * Builds a fresh PlayerParam: repeating music, the template path, one photo per template clip
     * paired with the processed path at the same index, optional head and tail photos from the
     * location lookup, and text overlays for display and save.
     */
    @WorkerThread
    private void prepareAndPlay(List<String> paths, boolean updateOnly) {
        playerParam = new PlayerParam();
        playerParam.musicDir = Config.getBBStoryMusicCachePath();

        playerParam.musicInfo = new TMusicInfo();
        playerParam.musicInfo.musicPath = musicPath;
        playerParam.musicInfo.repeat = true;
        playerParam.templatePath = templatePath;

        List<FileClipWithUrl> urls = new ArrayList<>();
        // paths must have at least as many entries as the template has clips; any extra paths are
        // ignored.
        for (int i = 0; i < templateInfo.getFileClipList().size(); i++) {
            FileClip clip = templateInfo.getFileClipList().get(i);
            String path = paths.get(i);
            urls.add(new FileClipWithUrl(clip, path));
        }

        BBStoryMakeEngine.PhotoLocationResult tmp = BBStoryMakeEngine.getInstance().getPhotoLocation(this, templateInfo.getVersion(), templateInfo.getFileCustomType(), mCurBid);
        List<FileClipWithUrl> headUrls = null;
        List<FileClipWithUrl> tailUrls = null;
        if (tmp != null) {
            // Head and tail photos are kept only when both lists are non-empty and the same
            // length; otherwise that part is left out of the parameters.
            if (tmp.headUrls != null && !tmp.headUrls.isEmpty() && tmp.headClips != null && !tmp.headClips.isEmpty() && tmp.headUrls.size() == tmp.headClips.size()) {
                headUrls = new ArrayList<>();
                for (int i = 0; i < tmp.headClips.size(); i++) {
                    FileClip clip = tmp.headClips.get(i);
                    String path = tmp.headUrls.get(i);
                    headUrls.add(new FileClipWithUrl(clip, path));
                }
            }

            if (tmp.tailUrls != null && !tmp.tailUrls.isEmpty() && tmp.tailClips != null && !tmp.tailClips.isEmpty() && tmp.tailUrls.size() == tmp.tailClips.size()) {
                tailUrls = new ArrayList<>();
                for (int i = 0; i < tmp.tailClips.size(); i++) {
                    FileClip clip = tmp.tailClips.get(i);
                    String path = tmp.tailUrls.get(i);
                    tailUrls.add(new FileClipWithUrl(clip, path));
                }
            }

        }

        List<BBStoryTextInfoAndroid> textInfoList = StoryTextBuilder.buildTextInfoList(this, urls, templateInfo.getTextInfoAndroidList(), templateInfo.getVersion(), mCurBid, storyType, templateInfo.getFileClipSortType(), templateInfo.getFileCustomType());
        sendUiMessage(255, 90);

        List<FileClip> clipList = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            FileClipWithUrl u = urls.get(i);
            clipList.add(u.fileClip);
        }

        // The template's clip list is replaced by a new list holding the same clips in url order.
        templateInfo.setFileClipList(clipList);
        textInfoResult = StoryTextBuilder.buildTextInfos(templatePath, BTFileUtils.getFileNameByPath(templateInfo.getTemplateUrl()), textInfoList, sid, mCurBid, secret, screenWidth, screenWidth, screenDensity);
        // A deletion rebuild returns here once interrupted by a newer one, before photos are
        // attached to the new parameters.
        if (updateOnly && Thread.currentThread().isInterrupted()) {
            return;
        }
        if (textInfoResult != null) {
            playerParam.textInfos = textInfoResult.displayInfos;
        }
        List<TPhotoInfo> photoInfos = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            FileClipWithUrl u = urls.get(i);
            String key = u.imgUrl;
            TPhotoInfo photoInfo = null;
            if (photoInfoCache != null) {
                photoInfo = photoInfoCache.get(key);
            }
            // A new path gets its start rectangle from face detection and is cached; the same path
            // chosen again, even under another template, reuses that object.
            if (photoInfo == null) {
                photoInfo = new TPhotoInfo();
                photoInfo.imgPath = key;
                photoInfo.startRect = BBStoryMakeEngine.getInstance().getFaceRect(urls.get(i));
                photoInfos.add(photoInfo);
                photoInfoCache.put(key, photoInfo);
            } else {
                photoInfos.add(photoInfo);
            }
        }

        sendUiMessage(255, 95);

        if (updateOnly && Thread.currentThread().isInterrupted()) {
            return;
        }
        playerParam.photoInfos = photoInfos;
        if (headUrls != null && !headUrls.isEmpty()) {
            playerParam.headPhotoInfos = new ArrayList<>();
            for (FileClipWithUrl headUrl : headUrls) {
                TPhotoInfo phInfo = new TPhotoInfo();
                phInfo.imgPath = headUrl.imgUrl;
                playerParam.headPhotoInfos.add(phInfo);
            }
        }
        if (tailUrls != null && !tailUrls.isEmpty()) {
            playerParam.tailPhotoInfos = new ArrayList<>();
            for (FileClipWithUrl tailUrl : tailUrls) {
                TPhotoInfo phInfo = new TPhotoInfo();
                phInfo.imgPath = tailUrl.imgUrl;
                playerParam.tailPhotoInfos.add(phInfo);
            }
        }
        if (adjustBarFragment != null) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    adjustBarFragment.setTPhotoInfoList(playerParam.photoInfos);
                }
            });
        }

        // The first clip is compared by its JSON form; a serialisation error counts as different
        // and clears the cover frame.
        if (!urls.isEmpty()) {
            if (firstFileClip == null) {
                firstFileClip = urls.get(0).fileClip;
            } else {
                Gson gson = GsonUtil.createSimpleGson();
                boolean isSame = false;
                try {
                    isSame = gson.toJson(firstFileClip).equals(gson.toJson(urls.get(0).fileClip));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isSame) {
                    firstFrameBitmap = null;
                }
            }
        }
    }

    /**
     * Sends a numbered message to MessageHandler; null data leaves obj unset, and progress travels
     * as an Integer in obj with code 255.
     */
    private void sendUiMessage(int msg, Object data) {
        if (messageHandler != null) {
            Message message = messageHandler.obtainMessage(msg);

            if (data != null) {
                message.obj = data;
            }
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Carries two ints instead of an object, as used by code 221 for play position and total.
     */
    private void sendUiMessageWithArgs(int msg, int arg1, int arg2) {
        if (messageHandler != null) {

            Message message = messageHandler.obtainMessage(msg);

            message.arg1 = arg1;
            message.arg2 = arg2;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Inflated once and the stub dropped; the view swallows touches until the story data reply
     * hides it.
     */
    private void showInitProgress() {
        if (initProgressView == null && initProgressStub != null) {
            initProgressView = initProgressStub.inflate();
            BTViewUtils.setOnTouchListenerReturnTrue(initProgressView);
            initProgressStub = null;
        }
    }

    /**
     * Inflates the overlay once and caches its child views; calling it again only looks up any
     * child view still missing.
     */
    private void inflateProgressView() {
        if (progressView == null) {
            if (mainProgressStub != null) {
                progressView = mainProgressStub.inflate();
                mainProgressStub = null;
            }
            BTViewUtils.setOnTouchListenerReturnTrue(progressView);
        }
        if (progressView != null) {
            if (progressTextView == null) {
                progressTextView = (TextView) progressView.findViewById(R.id.tv_bbstory_main_progress);
            }
            if (progressPercentView == null) {
                progressPercentView = progressView.findViewById(R.id.tv_bbstory_main_progress_percent);
            }
            if (progressDesView == null) {
                progressDesView = (TextView) progressView.findViewById(R.id.tv_bbstory_main_progress_des);
            }
            if (progressBar == null) {
                progressBar = (BTProgressBar) progressView.findViewById(R.id.pb_bbstory_main);
            }
        }
    }

    /**
     * Negative values clear the number and hide the percent view; others set the bar and show the
     * value as a percentage, dividing by 10 when the bar maximum is 1000, so 625 shows as 62.
     */
    private void updateProgress(int progress) {
        if (progressView == null) {
            inflateProgressView();
        }
        if (progressTextView != null) {
            if (progress < 0) {
                progressTextView.setText("");
                BTViewUtils.setViewGone(progressPercentView);
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress(progress, true);
                if (progressBar.getMaxProgress() == 1000) {
                    progress = progress / 10;
                }
                progressTextView.setText(String.valueOf(progress));
            }
        }
    }

    private boolean isProgressVisible() {
        return progressView != null && progressView.getVisibility() == View.VISIBLE;
    }

    public void setProgressDescription(String description) {
        if (progressView == null) {
            inflateProgressView();
        }
        if (progressDesView != null) {
            progressDesView.setText(description);
        }
    }

    /**
     * Routes worker messages onto the UI thread; it is created in onCreate, so it uses the main
     * looper. Holding the screen weakly lets a closed screen be collected, and messages arriving
     * after that are dropped.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<BBStoryMainActivity> activityRef;

        MessageHandler(BBStoryMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BBStoryMainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes: 153 and 136 restyle the bar for download or save, 187 shows and 238 hides the
            // overlay, 255 sets progress from an Integer, 221 sets play progress from the args,
            // 204 sets a String description, 170 refreshes themes.
            switch (msg.what) {
                case 153:
                    activityRef.get().updateDownloadProgressStyle();
                    break;
                case 136:
                    activityRef.get().updateVideoProgressStyle();
                    break;
                case 187:
                    activityRef.get().showDownloadProgress();
                    break;
                case 255:
                    if (msg.obj instanceof Integer){
                        activityRef.get().updateDownloadProgress((Integer) msg.obj);
                    }
                    break;
                case 238:
                    activityRef.get().hideDownloadProgress();
                    break;
                case 221:
                    activityRef.get().updatePlayProgress(msg.arg1, msg.arg2);
                    break;
                case 204:
                    if (msg.obj instanceof String) {
                        activityRef.get().setProgressDescription((String) msg.obj);
                    }
                    break;
                case 170:
                    activityRef.get().updateThemeList();
                    break;
            }
        }
    }

    private void updateThemeList() {
        if (themeBarFragment != null) {
            themeBarFragment.updateList();
        }
    }

    /**
     * Turns the right tool into the save or next button, worded and padded by skipModule, with 40
     * px sides for Save and 20 px for Next; tapping it pauses, starts the save and logs photo and
     * edited-photo counts.
     */
    private void setupTitleBar() {
        nextButton = titleBar.setRightTool(2);
        final boolean forSave = skipModule;
        if (nextButton instanceof Button) {
            ((Button) nextButton).setText(forSave ? R.string.str_save : R.string.str_title_bar_rbtn_next);
            ((Button) nextButton).setTextColor(Color.WHITE);
            ((Button) nextButton).setTextSize(15);
            nextButton.setBackgroundResource(R.drawable.shape_bbstory_main_next_bg);
            int padding = forSave ? 40 : 20;
            nextButton.setPadding(padding, 8, padding, 8);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            nextButton.setLayoutParams(lp2);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                pauseBBStory();
                saveBBStory();

                if (templateInfo != null) {
                    int selectNum = (selectedPaths == null ? 0 : selectedPaths.size());
                    int editNum = previewFragment != null ? previewFragment.getEditFileNum() : 0;
                    addLog("Save", templateInfo.getLogTrackInfo(), BBStoryMainActivity.this.getBbstorySaveLogExtInfo(String.valueOf(selectNum), String.valueOf(editNum), mBBStoryFrom));
                }
            }
        });
        refreshTitle();
    }

    private void refreshTitle() {
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.bbstory));
        }
    }

    /**
     * Builds a local timeline activity holding the saved video as a type 1 item plus a type 1000
     * item, which carries the template id and story type 2 only for new-year templates; the video
     * is described as 640 by 640 with no trim and mode 6.
     */
    private void createLocalActivity(String newVideo) {

        final com.dw.btime.dto.activity.Activity activity = new com.dw.btime.dto.activity.Activity();
        List<ActivityItem> itemList = new ArrayList<>();
        ActivityItem videoItem = new ActivityItem();
        LocalFileData fileData = new LocalFileData();
        String typeName = BTFileUtils.getFileType(newVideo);
        int lfft = BTEngine.singleton().getConfig().getFileTypeByExt(typeName);
        fileData.setFileType(lfft);
        fileData.setFilePath(newVideo);
        fileData.setSrcFilePath(newVideo);
        fileData.setVideoTrimLeft(-1);
        fileData.setVideoTrimRight(-1);
        fileData.setVideoTrimScroll(0);
        fileData.setVideoStartPos(0);
        fileData.setVideoEndPos(0);
        fileData.setVideoMode(6);
        fileData.setWidth(640);
        fileData.setHeight(640);
        fileData.setFarm("file");
        String fileDataStr = GsonUtil.createGson().toJson(fileData);
        videoItem.setData(fileDataStr);
        videoItem.setActid(null);
        videoItem.setLocal(1);
        videoItem.setType(1);
        itemList.add(videoItem);

        ActivityItem videoItem1 = new ActivityItem();
        videoItem1.setType(1000);
        boolean isNewYear = templateInfo != null ? BBStoryMgr.isNewYearMv(templateInfo) : false;
        if (isNewYear) {
            BBStoryActivityItem bbStoryItem = new BBStoryActivityItem();
            bbStoryItem.setTempateId(templateId);
            bbStoryItem.setStoryType(2);
            try {
                String bbStoryItemStr = GsonUtil.createGson().toJson(bbStoryItem);
                videoItem1.setData(bbStoryItemStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        itemList.add(videoItem1);

        if (itemList.size() > 0) {
            activity.setItemNum(itemList.size());
            activity.setItemList(itemList);
        }

        activity.setPrivacy(null);
        activity.setDes(null);
        String localCommentOwner = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBid, activity);
        activity.setOwnerName(localCommentOwner);
        activity.setActiTime(new Date(System.currentTimeMillis()));
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(mCurBid);
        activity.setOwner(BTEngine.singleton().getUserMgr().getUID());
        activity.setLocal(1);
        activity.setActid(ActivityMgr.generateActivityId());
        BTEngine.singleton().getActivityMgr().addActivity(activity, true);
        BTEngine.singleton().getConfig().setUploadPhotoTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("msg.prompt.add.activity", msg);
        // The refresh broadcast, local id record and creation log run on the main thread after the
        // activity is added; a null id is recorded as 0.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                long actId = 0;
                if (activity.getActid() != null) {
                    actId = activity.getActid();
                }
                BTEngine.singleton().getMessageLooper().sendMessage("refresh_by_bbstory", Message.obtain());
                BTEngine.singleton().getBBStoryMgr().saveBBStoryLocalActId(mCurBid, actId);
                HashMap<String, String> extInfo = new HashMap<>();
                extInfo.put("Type", "BabyStory");
                extInfo.put("templateId", String.valueOf(templateId));
                extInfo.put("from", mBBStoryFrom);
                if (mBBStoryTiming >= 0) {
                    extInfo.put("timing", String.valueOf(mBBStoryTiming));
                }
                addLog("Create_Acti", null, extInfo);
            }
        });
    }

    /**
     * Handles a completed encode. The file is added to the media store first; event screens return
     * its path and duration, 0 when unknown, skip-module screens create a local activity and jump
     * to the timeline, and others open the recorder screen.
     */
    private void onSaveFinished(final String outPutPath) {
        // Only the first completion report per save passes.
        if (saveGuard.getAndSet(true)) {
            return;
        }
        mSavingBBStory = false;
        TMediaInfo mediaInfo = BTVideoUtils.addVideoToMediaStore(this, outPutPath);
        if (eventTopicId > 0) {
            Intent intent = new Intent();
            intent.putExtra("filename", outPutPath);
            intent.putExtra("duration", mediaInfo == null ? 0 : mediaInfo.mDuration);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (templateInfo != null && skipModule) {
            createLocalActivity(outPutPath);
            if (videoEngine != null) {
                videoEngine.unInitVideoProducer();
            }
            finish();
            openMainTab();
        } else {
            boolean isNewYear = templateInfo != null ? BBStoryMgr.isNewYearMv(templateInfo) : false;

            Intent intent = new Intent(BBStoryMainActivity.this, AddBabyRecorder.class);
            intent.putExtra("current_template_id", templateId);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("bbstory_from", mBBStoryFrom);
            intent.putExtra("filename", outPutPath);
            intent.putExtra("width", 640);
            intent.putExtra("height", 640);
            intent.putExtra("is_bbstory", true);
            intent.putExtra("is_new_year_bbstory", isNewYear);
            intent.putExtra("from_bbstory_create", true);
            intent.putExtra("ori_filename", outPutPath);
            intent.putExtra("filedate", System.currentTimeMillis());
            intent.putExtra("action_type", 1);
            intent.putExtra("video_mode", 6);
            intent.putExtra("video_start_pos", 0);
            intent.putExtra("video_end_pos", 0);
            startActivityForResult(intent, CommonUI.REQUEST_NEW_ACTI);
            // Staying on this screen, the producer is released and display texts restored so the
            // preview can play again after the recorder returns.
            if (videoEngine != null) {
                videoEngine.unInitVideoProducer();
                if (textInfoResult != null) {
                    playerParam.textInfos = textInfoResult.displayInfos;
                    videoEngine.setDataSource(playerParam);
                }
            }
        }
    }

    /**
     * Blocks the screen with the invalid view and removes the title bar's right tool. The message
     * is set only when the view is inflated by this call, so a second call keeps the first text.
     */
    private void showInvalidView(boolean isNetError) {
        MonitorTextView textView = null;
        if (emptyPromptView == null && invalidLayoutStub != null) {
            emptyPromptView = invalidLayoutStub.inflate();
            BTViewUtils.setOnTouchListenerReturnTrue(emptyPromptView);
            invalidLayoutStub = null;
            if (emptyPromptView != null) {
                textView = (MonitorTextView) emptyPromptView.findViewById(R.id.tv_empty_prompt);
            }
        }
        if (textView != null) {
            if (isNetError) {
                textView.setText(R.string.str_net_not_avaliable);
            } else {
                textView.setText(R.string.resource_invalid);
            }
        }
        if (titleBar != null) {
            titleBar.setRightTool(-99);
        }
        BTViewUtils.setViewVisible(emptyPromptView);
    }

	/**
	 * Switches to a chosen template id; a new id sets firstPlay so the cover is recaptured. The
	 * story's own template reloads as is, event templates come from the event cache, keeping the
	 * previous templateInfo when none matches, and others are read by id.
	 */
	public void changeCurTemplate(long newTemplateId) {
		if (this.templateId != newTemplateId) {
            firstPlay = true;
        } else {
            firstPlay = false;
        }
		pauseBBStory();
		this.templateId = newTemplateId;
		if (currentTemplate != null && templateId == currentTemplate.getTmpId()) {
			loadTemplate(currentTemplate);
		} else {
            if (eventTopicId > 0) {
                List<TemplateInfo> templates = BTEngine.singleton().getBBStoryMgr().getEventMvTemplates(eventTopicId);
                if (templates != null) {
                    for (TemplateInfo tem : templates) {
                        if (tem.getTmpId() != null && tem.getTmpId() == newTemplateId) {
                            templateInfo = tem;
                            break;
                        }
                    }
                }
                loadTemplate(templateInfo);
            } else {
                loadTemplate(null);
            }
        }
	}

	/**
	 * Save style: a maximum of 1000 fits the tenths from the save listener, and the producing
	 * picture becomes the thumb; the number is shown only when there is no picture.
	 */
	private void updateVideoProgressStyle() {
		if (progressBar != null) {
			progressBar.setMaxProgress(1000);
			progressBar.setThumbDrawable(producingDrawable);
		}
		if (producingDrawable == null) {
			BTViewUtils.setViewVisible(progressTextView);
			BTViewUtils.setViewVisible(progressPercentView);
		} else {
			BTViewUtils.setViewGone(progressTextView);
			BTViewUtils.setViewGone(progressPercentView);
		}
	}

	/**
	 * Download style: a 0 to 100 scale with the loading picture as thumb; the number is shown only
	 * when there is no picture.
	 */
	private void updateDownloadProgressStyle() {
		if (progressBar != null) {
			progressBar.setMaxProgress(100);
			progressBar.setThumbDrawable(loadingDrawable);
		}
		if (loadingDrawable == null) {
			BTViewUtils.setViewVisible(progressTextView);
			BTViewUtils.setViewVisible(progressPercentView);
		} else {
			BTViewUtils.setViewGone(progressTextView);
			BTViewUtils.setViewGone(progressPercentView);
		}
	}

    /**
     * Removes the photo chosen in the adjust bar from playerParam, the template clips,
     * selectedPaths and fileClipList, then rebuilds on a new worker without replaying, under a
     * transparent overlay that starts at 85 and hides when the rebuild ends.
     */
    public void deletePhoto() {
        pauseBBStory();
        if (adjustBarFragment != null) {
            int deletePosition = adjustBarFragment.deletePhoto();

            if (deletePosition >= 0) {

                if (playerParam != null && playerParam.photoInfos != null) {
                    playerParam.photoInfos.remove(deletePosition);
                    // The clip is removed only when the index is in range of the clip list, which
                    // shares indices with the photo list; in selectedPaths and fileClipList only
                    // the first entry with the same file is removed.
                    if (this.templateInfo != null && this.templateInfo.getFileClipList() != null && deletePosition < this.templateInfo.getFileClipList().size()) {
                        final FileClip removeClip = this.templateInfo.getFileClipList().remove(deletePosition);
                        if (selectedPaths != null) {
                            for (String path : selectedPaths) {
                                if (path != null && path.equals(removeClip.getFile())) {
                                    selectedPaths.remove(path);
                                    break;
                                }
                            }
                        }

                        if (fileClipList != null) {
                            for (FileClip fileClip : fileClipList) {
                                if (fileClip.getFile() != null && fileClip.getFile().equals(removeClip.getFile())) {
                                    fileClipList.remove(fileClip);
                                    break;
                                }
                            }
                        }
                        setProgressViewTransparent(true);
                        sendUiMessage(187, null);
                        sendUiMessage(255, 85);
                        // The previous worker is interrupted, so its @WorkerThread checks stop it
                        // before it overwrites the new build.
                        if (workThread != null && !workThread.isInterrupted()) {
                            workThread.interrupt();
                            workThread = null;
                        }
                        workThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (playerParam != null) {
                                    List<String> paths = new ArrayList<>();
                                    // Paths come from the remaining photos, which already hold
                                    // processed paths, so photo processing is not run again.
                                    for (int i = 0; i < playerParam.photoInfos.size(); i++) {
                                        paths.add(playerParam.photoInfos.get(i).imgPath);
                                    }
                                    buildPlayerParam(paths, true, false);

                                    sendUiMessage(238, null);
                                    // Clears workThread only if no newer rebuild has replaced it
                                    // meanwhile.
                                    if (workThread == Thread.currentThread()) {
                                        workThread = null;
                                    }
                                } else {
                                    sendUiMessage(238, null);
                                }
                            }
                        });
                        workThread.start();
                    }
                }
            }
        }
    }

	public int getSelectedPhotoCount() {
		if (selectedPaths == null) {
			return 0;
		}
		return selectedPaths.size();
	}

    public int getMaxPhotos() {
		return maxPhotos;
	}

	public int getMinPhotos() {
		return minPhotos;
	}

	/**
	 * Opens the album picker for a multi-selection within the template limits, passing the
	 * template id, story type and current clips, and asks it to return here; the result arrives
	 * under REQUEST_CODE_BACK_TO_BBSTORY_EDIT.
	 */
	public void selectPhotosFromCloudAlbum() {
		try {
            if (previewFragment != null) {
                // Records whether the story was playing, meaning the play button is hidden, so
                // onResume can restore preview mode.
                returnFromAlbum = !previewFragment.isPlayButtonVisible();
            }
			pauseBBStory();
			Intent intent = new Intent(BBStoryMainActivity.this, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("min_photos", minPhotos);
            intent.putExtra("is_bbstory", true);
            intent.putExtra("media_type", 1);
            intent.putExtra("current_template_id", templateId);
            intent.putExtra("story_type", storyType);
            if (templateInfo.getFileClipList() != null && !templateInfo.getFileClipList().isEmpty()) {
                intent.putExtra("extra_file_clips", (Serializable) templateInfo.getFileClipList());
            }
            intent.putExtra("back_to_bbstory", true);
			startActivityForResult(intent, CommonUI.REQUEST_CODE_BACK_TO_BBSTORY_EDIT);
		} catch (ActivityNotFoundException anfe) {
			CommonUI.showTipInfo(BBStoryMainActivity.this, getString(R.string.no_app));
		}
	}

    /**
     * Empty counts and source are left out, timing is added only when non-negative, and State
     * reports 0 for a single intent or 1 after a further one.
     */
    public HashMap<String, String> getBbstorySaveLogExtInfo(String photoNum, String editPhotoNum, String from) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("templateId", String.valueOf(templateId));
        if (!TextUtils.isEmpty(photoNum)) {
            extInfo.put("Use_Pnum", photoNum);
        }

        if (!TextUtils.isEmpty(editPhotoNum)) {
            extInfo.put("Editor_Pnum", editPhotoNum);
        }

        if (!TextUtils.isEmpty(from)) {
            extInfo.put("from", from);
        }

        if (mBBStoryTiming >= 0) {
            extInfo.put("timing", String.valueOf(mBBStoryTiming));
        }

        extInfo.put("State", String.valueOf(state));
        return extInfo;
    }

    public void addLog(String event, String logTrackInfo, HashMap<String, String> extInfo) {
        // Logs only while eventTopicId is negative, so event screens and a topic id of 0 send
        // nothing.
        if (this.eventTopicId < 0) {
            AliAnalytics.logBbstoryV3(getPageName(), event, logTrackInfo, extInfo);
        }
    }

    /**
     * Album start with automatic template switching and no event topic.
     */
    public static Intent buildIntent(Context context, List<FileClip> fileClips, long bid, long template, boolean fileFirstChanged, int storyType) {
        return buildIntent(context, fileClips, bid, template, fileFirstChanged, storyType, SWITCH_AUTO, -1);
	}

	/**
	 * Full album start; the clip list must be serialisable because it is stored as a Serializable
	 * extra, and handleIntent reads every extra set here.
	 */
	public static Intent buildIntent(Context context, List<FileClip> fileClips, long bid,
									 long template, boolean fileFirstChanged,
									 int storyType, int allowSwitch, long eventTopicId) {
		Intent intent = new Intent(context, BBStoryMainActivity.class);
		intent.putExtra("extra_from_album", true);
		intent.putExtra("extra_fileclip_list", (Serializable) fileClips);
		intent.putExtra("extra_template", template);
		intent.putExtra("extra_first_file_changed", fileFirstChanged);
		intent.putExtra("extra_bid", bid);
		intent.putExtra("extra_story_type", storyType);
		intent.putExtra("extra_allow_switch", allowSwitch);
		intent.putExtra("extra_event_topic_id", eventTopicId);
		return intent;
	}

	/**
	 * Server story start: save mode is on and template switching is off.
	 */
	public static Intent buildIntent(Context context, long sid, String secret) {
		Intent intent = new Intent(context, BBStoryMainActivity.class);
		intent.putExtra("extra_sid", sid);
		intent.putExtra("extra_secret", secret);
		intent.putExtra("extra_module_skip", true);
		intent.putExtra("extra_allow_switch", SWITCH_DISABLE);
		return intent;
	}

    public String getLogTrackInfo() {
        return this.templateInfo == null ? null : this.templateInfo.getLogTrackInfo();
    }

    @Override
	public String getPageName() {
		return "Bbstory_Main";
	}
}
