/*
 * Drives the full-screen player for a library audio or an FM list, taking its starting state from
 * launch extras and then following the shared BBMusicHelper player. With is_module_skip set, the
 * screen first asks TreasuryMgr for the audio or FM by id and builds the play list from the reply,
 * which arrives through the message receivers; otherwise it mirrors what the player already holds.
 * Player callbacks (onPlay, onPaused, onStopped, onPosition, onRemain) push track, progress and
 * limit changes into fields such as audioId, lrcUrl, picUrl and isFavorite, which the click
 * handlers and the lyric, cover and favourite code all read. The helper is bound in onCreate and
 * onResume and unbound in onDestroy.
 */
package com.dw.btime.treasury;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.ItemSource;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibAudioLrcRes;
import com.dw.btime.dto.library.LibAudioRes;
import com.dw.btime.dto.library.LibFM;
import com.dw.btime.dto.library.LibFMRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.musicplayer.bbmusic.BBLimitMode;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBPlayMode;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.musicplayer.lrcview.ILrcViewListener;
import com.dw.btime.musicplayer.lrcview.LrcBuilder;
import com.dw.btime.musicplayer.lrcview.LrcRow;
import com.dw.btime.musicplayer.lrcview.LrcView;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.TreasuryPlayListActionBar;
import com.dw.btime.view.dialog.BTDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Acts as its own listener for the volume fade animation, the seek bar, player state, the lyric
 * view and the play-list sheet, so every callback below reads and writes the same fields.
 */
public class TreasuryAudioPlayActivity extends BaseActivity
        implements Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, OnBBMusicPlayStateListener,
        ILrcViewListener, TreasuryPlayListActionBar.OnPlayListItemClickListener {
    private TitleBar titleBar;
    private ImageView favButton;
    /**
     * Favourite state the screen compares against when closing: finishWithResult returns a result
     * only when isFavorite differs from it. It starts from the launch extra, and applyMusicItem
     * overwrites it with the current item's liked flag.
     */
    private boolean isFav = false;
    private View thumbView;
    private ImageView thumbImage;
    private ImageView blurBgImage;
    private ImageView fmIcon;
    private View bottomBar;
    private View toolBar;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar. onPosition skips its progress and lyric updates
     * then, so player ticks do not pull the thumb away from the finger.
     */
    private boolean isDragging = false;
    private ImageView playButton;
    private TextView curPosText;
    private TextView durationText;
    private ImageView orderListButton;
    private ImageView limitButton;
    private TextView limitText;
    private ImageView orderButton;
    private LrcView lrcView;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Current favourite state. toggleFavorite flips only the icon; the like/unlike replies set
     * this flag and write it back into the current music item's liked extra.
     */
    private boolean isFavorite = false;
    private ProgressBar voiceProgress;
    private View voiceView;
    private Animation voiceFadeOutAnimation;
    private ImageView voiceIcon;
    private TextView favoriteStateText;
    private TreasuryPlayListActionBar playListActionBar;
    private View favoritePrompt;
    /**
     * Set only by finishWithResult, so onStop does not switch the player to foreground mode while
     * this screen is being closed on purpose.
     */
    private boolean isFinishing = false;
    /**
     * Records whether the last player callback was onPaused; finishWithResult sends it back in the
     * result intent.
     */
    private boolean isPaused = false;

    /**
     * Play-mode codes carried in the treasury_album_play_mode extra. PLAY_DEFAULT matches no case
     * in syncPlayerState, so it leaves the player's current mode untouched.
     */
    public final static int PLAY_DEFAULT = -1;
    public final static int PLAY_ORDER = 0;
    public final static int PLAY_RANDOM = 1;
    public final static int PLAY_SINGLE = 2;

    private long bid;
    private int source;
    private String lrcUrl;
    private String logTrackInfo;
    private int audioId;
    private int albumId;
    private int duration;
    private String title;
    private String albumTitle;
    /**
     * One of the PLAY_ codes from the launch intent; syncPlayerState copies it into the player.
     */
    private int playMode;
    private String secret;
    private boolean isFm;
    private int fmId;
    /**
     * When true, onCreate fetches the audio or FM by id instead of assuming the player already
     * holds it.
     */
    private boolean isModuleSkip;
    private String picUrl;
    /**
     * Player position captured just before a manual previous/next, so onPlay can log how far the
     * outgoing track was heard; 0 means no position was saved and the full duration is logged.
     */
    private long lastPosition;

    /**
     * Request id of the favourite add/remove in flight, or 0 when there is none. While it is
     * non-zero, further taps are ignored and replies carrying another id are dropped.
     */
    private int pendingFavRequestId = 0;
    private int pendingRequestId = 0;
    /**
     * Set while an FM fetch started by this screen is pending; addFmAudiosToHistory records the FM
     * list only while it is true.
     */
    private boolean waitingForFm = false;
    private ShowWaitDialogReceiver showWaitDialogReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        bid = intent.getLongExtra("bid", 0);
        source = intent.getIntExtra("treasury_audio_source", 0);
        audioId = intent.getIntExtra("treasury_audio_id", 0);
        logTrackInfo = intent.getStringExtra("treasury_audio_log_track_info");
        duration = intent.getIntExtra("treasury_audio_duration", 0);
        title = intent.getStringExtra("treasury_audio_title");
        albumTitle = intent.getStringExtra("treasury_album_title");
        lrcUrl = intent.getStringExtra("lrc_url");
        secret = intent.getStringExtra("secret");
        isFav = intent.getBooleanExtra("treasury_audio_is_fav", false);
        albumId = intent.getIntExtra("treasury_album_id", 0);
        isFm = intent.getBooleanExtra("treasury_is_fm", false);
        fmId = intent.getIntExtra("treasury_fm_id", -1);
        isModuleSkip = intent.getBooleanExtra("is_module_skip", false);
        picUrl = intent.getStringExtra("treasury_audio_pic");
        // FM launches default to random order. Other launches default to PLAY_DEFAULT, which keeps
        // the player's existing mode.
        if (isFm) {
            playMode = intent.getIntExtra("treasury_album_play_mode", PLAY_RANDOM);
        } else {
            playMode = intent.getIntExtra("treasury_album_play_mode", PLAY_DEFAULT);
        }
        // Both flags start equal, so closing without a confirmed change returns no result.
        isFavorite = isFav;

        setContentView(R.layout.treasury_audio_play);
        BTLog.e("Fk", "savedInstanceState = " + savedInstanceState);
        // A restored activity binds with the extra flag set, the same form onResume uses.
        if (savedInstanceState == null) {
            BBMusicHelper.bindHelper(this);
        } else {
            BBMusicHelper.bindHelper(this, true);
        }

        View titleView = findViewById(R.id.top_view);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleView);

        favoritePrompt = findViewById(R.id.favorite_prompt);
        favoriteStateText = (TextView) favoritePrompt.findViewById(R.id.tv_favorite_state);

        favButton = (ImageView) findViewById(R.id.tool_fav);
        // The handler flips the icon at once and sends the add or remove request; the confirmed
        // state comes later from the like/unlike receivers.
        favButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        }));
        setFavIcon(isFavorite);

        final ImageView promptIcon = (ImageView) findViewById(R.id.iv_prompt);
        final TextView promptText = (TextView) findViewById(R.id.tv_prompt);
        // The lyric tip stays visible until the first tap on it or on the cover; toggleControls
        // then clears the config flag for good.
        if (BTEngine.singleton().getConfig().isNeedLrcTip()) {
            promptIcon.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
        } else {
            promptIcon.setVisibility(View.INVISIBLE);
            promptText.setVisibility(View.INVISIBLE);
        }
        promptIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls(promptIcon, promptText);
            }
        });

        thumbView = findViewById(R.id.view_thumb);
        thumbImage = (ImageView) findViewById(R.id.iv_thumb);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls(promptIcon, promptText);
            }
        });
        blurBgImage = (ImageView) findViewById(R.id.iv_blur_bg);
        loadCoverImage();

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setTitle(title);
        titleBar.setBtLineVisible(false);

        // The left tool gets the white back arrow only when it is a MonitorTextView, matching the
        // white title text on the transparent bar.
        View v = titleBar.setLeftTool(1);
        if (v instanceof MonitorTextView) {
            Drawable left = getResources().getDrawable(
                    R.drawable.ic_titlebarv1_back_w_small);
            ((MonitorTextView) v).setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        }
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        fmIcon = (ImageView) findViewById(R.id.fm_iv);
        voiceView = findViewById(R.id.view_voice);
        voiceProgress = (ProgressBar) findViewById(R.id.voice_pro);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);

        lrcView = (LrcView) findViewById(R.id.lrcView);
        // Taps on the lyric view toggle the panels through this click listener and also through
        // onLrcClick.
        lrcView.setListener(this);
        lrcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLrcPanels();
            }
        });

        toolBar = findViewById(R.id.tool_bar);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Stops parent views from intercepting the gesture, so a horizontal drag stays with the
        // seek bar. Returning false lets the seek bar still handle the touch itself.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        seekBar.setProgress(0);

        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNetwork only shows an error. Starting playback is still gated on a live
                // network below, while pausing works offline; any other player state makes the tap
                // do nothing.
                checkNetwork();
                BBState curState = BBMusicHelper.getBBState();

                if (curState == BBState.Paused || curState == BBState.Stopped) {
                    if (BTNetWorkUtils.networkIsAvailable(TreasuryAudioPlayActivity.this)) {
                        BBMusicHelper.bbPlay();
                        BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                        if (curItem != null) {
                            AliAnalytics.logParentingV3(getPageName(), "Manual_Play_Audio",
                                    curItem.getExtValue("key_log_track_info"));
                        }
                    }
                } else if (curState == BBState.Playing) {
                    BBMusicHelper.bbPause();
                }
            }
        }));

        curPosText = (TextView) findViewById(R.id.tv_cur_pos);
        curPosText.setText(TreasuryAudioItemView.getDurationString(0L));

        durationText = (TextView) findViewById(R.id.tv_duration);
        // Shows the launch duration until a music item is applied.
        durationText.setText(TreasuryAudioItemView.getDurationString(duration));

        orderListButton = (ImageView) findViewById(R.id.order_list);
        orderListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayList();
            }
        });

        ImageView preButton = (ImageView) findViewById(R.id.btn_prev);
        preButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNetwork();
                if (BTNetWorkUtils.networkIsAvailable(TreasuryAudioPlayActivity.this)) {
                    // Saved so onPlay can log the listening length of the track being left.
                    lastPosition = BBMusicHelper.getBBCurrentPosition();
                    BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                    if (curItem != null) {
                        // The previous and next buttons log the same event name and differ only in
                        // this flag: 0 here and 1 for next.
                        AliAnalytics.logParentingV3(getPageName(), "Next_Audio",
                                curItem.getExtValue("key_log_track_info"),
                                AliAnalytics.getLogExtInfo(null, "0",
                                        null,null,null,null,null,null));
                    }
                    BBMusicHelper.bbPrev();
                }
            }
        }));

        ImageView nextButton = (ImageView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(BTViewUtils.createInternalClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNetwork();
                if (BTNetWorkUtils.networkIsAvailable(TreasuryAudioPlayActivity.this)) {
                    lastPosition = BBMusicHelper.getBBCurrentPosition();
                    BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                    if (curItem != null) {
                        AliAnalytics.logParentingV3(getPageName(), "Next_Audio",
                                curItem.getExtValue("key_log_track_info"),
                                AliAnalytics.getLogExtInfo(null, "1",
                                        null,null,null,null,null,null));
                    }
                    BBMusicHelper.bbNext();
                }
            }
        }));

        limitButton = (ImageView) findViewById(R.id.tool_limit);
        limitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flurry.logEvent("Play Audio Time");
                showLimitDialog();
            }
        });
        limitText = (TextView) findViewById(R.id.tv_tool_limit);

        orderButton = (ImageView) findViewById(R.id.tool_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flurry.logEvent("Play Audio Order");
                switchPlayMode();
            }
        });

        // One pair of animations is shared by the cover, lyric and tool-bar views; each setter
        // clears a view's animation before starting it.
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.audio_play_change_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.audio_play_change_hide);

        // Fetch-first launch. For FM the fetch is skipped when the player's current set already
        // has this FM id; otherwise the wait dialog stays up until /lib/fm/get/by/id replies. For
        // a single audio the request is always sent, and the UI is synced at once only when the
        // player already holds that audio.
        if (isModuleSkip) {
            TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
            BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
            if (isFm) {
                if (curItem != null && curItem.setId == fmId) {
                    syncPlayerState();
                    requestLrcUrlCheck();
                    updateFmIcon();
                } else {
                    showBTWaittingDialog();
                    waitingForFm = true;
                    pendingRequestId = treasuryMgr.requestFMById(fmId, secret);
                }
            } else {
                pendingRequestId = treasuryMgr.requestAudioById(audioId, secret, null);
                showBTWaittingDialog();
                if (curItem != null && curItem.musicId == audioId) {
                    syncPlayerState();
                    requestLrcUrlCheck();
                    updateFmIcon();
                }
            }
        } else {
            syncPlayerState();
            requestLrcUrlCheck();
            updateFmIcon();
        }

        // Only FM screens register the receiver and hide the play-list button.
        registerWaitReceiver();

        // Restoring runs last, after the initial sync, and reinitialises the player list from
        // cached data.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Swaps between the cover view and the lyric view. The first tap also retires the lyric tip
     * permanently through the config flag. updateFmIcon runs after setThumbVisible(true) because
     * setFmIconVisible shows the badge only when the cover is already visible.
     */
    private void toggleControls(View prompIcon, View promptText) {
        if (BTEngine.singleton().getConfig().isNeedLrcTip()) {
            BTEngine.singleton().getConfig().setNeedLrcTip(false);
            prompIcon.setVisibility(View.INVISIBLE);
            promptText.setVisibility(View.INVISIBLE);
        }

        if (thumbView != null && thumbView.getVisibility() == View.VISIBLE) {
            setThumbVisible(false);
            setFmIconVisible(false);
            setToolBarVisible(false);
            setLrcVisible(true);
        } else {
            setThumbVisible(true);
            updateFmIcon();
            setToolBarVisible(true);
            setLrcVisible(false);
        }
    }

    /**
     * Copies the player's state into the UI: progress, position text, remaining song count, the
     * play mode from the launch extra, the current item's details and the play/pause icon. If
     * audio is playing while canMusicPlayIn4G is false and the stored user allowance is off,
     * playback is paused and the data-usage dialog is shown.
     */
    private void syncPlayerState() {
        if (seekBar != null) {
            seekBar.setProgress(BBMusicHelper.getBBProgress());
        }
        if (curPosText != null) {
            curPosText.setText(TreasuryAudioItemView.getDurationString(
                    BBMusicHelper.getBBCurrentPosition()));
        }

        // Only the count mode writes text here, and a count of 0 or less leaves the label as it
        // was; other limit modes also leave it unchanged.
        BBLimitMode mode = BBMusicHelper.getBBLimitMode();
        if (limitText != null) {
            if (mode == BBLimitMode.none) {
                limitText.setText("");
            } else if (mode == BBLimitMode.count) {
                int count = BBMusicHelper.getBBRemainCount();
                if (count > 0) {
                    limitText.setText(getResources().getString(
                            R.string.str_treasury_audio_songs, count));
                }
            }
        }

        // The launch mode overrides the player's mode; PLAY_DEFAULT falls to the default branch
        // and keeps it.
        switch (playMode) {
            case PLAY_ORDER:
                BBMusicHelper.setBBPlayMode(BBPlayMode.order);
                break;
            case PLAY_RANDOM:
                BBMusicHelper.setBBPlayMode(BBPlayMode.random);
                break;
            case PLAY_SINGLE:
                BBMusicHelper.setBBPlayMode(BBPlayMode.singleCycle);
                break;
            default:
                break;
        }

        updateOrderIcon();

        // With no current item the bar is reset to 0, overriding the player progress set above.
        BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
        if (curItem != null) {
            applyMusicItem(curItem);
            isFavorite = isLiked(curItem);
        } else {
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
        }

        // source is recomputed from the item so the badge reflects what actually plays; a null
        // item gives the QBB code.
        source = getSourceCode(curItem);

        checkNetwork();
        BBState curState = BBMusicHelper.getBBState();
        if (curState == BBState.Playing) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.btn_treasury_audio_stop);
            }
            if (!BBMusicHelper.canMusicPlayIn4G(this)) {
                boolean isPlayIn4G = BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G();
                if (!isPlayIn4G) {
                    BBMusicHelper.bbPause();
                    showNotWifiDialog();
                }
            }
        }
    }

    /**
     * The receiver lets other code raise this screen's wait dialog through a local broadcast;
     * onDestroy unregisters it.
     */
    private void registerWaitReceiver() {
        if (isFm) {
            BTViewUtils.setViewGone(orderListButton);
            showWaitDialogReceiver = new ShowWaitDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("show_bt_wait_dialog");
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(showWaitDialogReceiver,
                    filter);
        }
    }

    /**
     * Sends a remove or add request for albumId/audioId and flips the icon straight away;
     * isFavorite itself changes only when the matching reply arrives. A second tap before that
     * reply is ignored because pendingFavRequestId is non-zero.
     */
    private void toggleFavorite() {
        if (pendingFavRequestId == 0) {
            if (isFavorite) {
                AliAnalytics.logParentingV3(getPageName(), "Collect",
                        logTrackInfo, AliAnalytics.getLogExtInfo(null,"0",null,null,null,null,null,null));
                pendingFavRequestId = BTEngine.singleton().getTreasuryMgr().requestRemoveFavoriteAudio(albumId, audioId);
                setFavIcon(false);
            } else {
                AliAnalytics.logParentingV3(getPageName(), "Collect",
                        logTrackInfo, AliAnalytics.getLogExtInfo(null,"1",null,null,null,null,null,null));
                pendingFavRequestId = BTEngine.singleton().getTreasuryMgr().requestAddFavoriteAudio(albumId, audioId);
                setFavIcon(true);
            }
        }
    }

    private void setFavIcon(boolean isFavorite) {
        if (isFavorite) {
            favButton.setImageResource(R.drawable.icon_treasury_audio_play_fav_sel);
        } else {
            favButton.setImageResource(R.drawable.icon_treasury_audio_play_fav_nor);
        }
    }

    /**
     * Shows a platform badge for two of the ItemSource codes and hides it for QBB and every other
     * code. Even then, the badge appears only while the cover view is visible.
     */
    private void updateFmIcon() {
        if (fmIcon == null) return;
        if (source == ItemSource.QINGTING_FM.getCode()) {
            setFmIconVisible(true);
            fmIcon.setImageResource(R.drawable.ic_play_fm);
        } else if (source == ItemSource.XIMALAYA.getCode()) {
            setFmIconVisible(true);
            fmIcon.setImageResource(R.drawable.ic_play_ximalaya);
        } else if (source == ItemSource.QBB.getCode()) {
            setFmIconVisible(false);
        } else {
            setFmIconVisible(false);
        }
    }

    /**
     * Asks the server for the audio's lyric URL. The reply lands in the /lib/audio/lrc/get/by/id
     * receiver, which then calls loadLrc.
     */
    private void requestLrcUrlCheck() {
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        treasuryMgr.checkLrcUrl(audioId, secret);
    }

    /**
     * Resolves lrcUrl to a local path through TreasuryMgr. An empty path shows the no-lyrics tip,
     * and an existing file is parsed at once. Otherwise the file is downloaded to that path and
     * parsed when the download callback fires.
     */
    private void loadLrc() {
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        String localLrcPath = treasuryMgr.getLrcLocalPath(lrcUrl);
        if (TextUtils.isEmpty(localLrcPath)) {
            showLrcMessage(getResources().getString(R.string.str_treasury_no_lrc));
            return;
        }
        File file = new File(localLrcPath);
        if (file.exists()) {
            showLrcFile(localLrcPath);
        } else {
            DownloadItem item = new DownloadItem(lrcUrl, treasuryMgr.getLrcLocalPath(lrcUrl), false
                    , new OnDownloadListener() {
                @Override
                public void onError(String url, String message) {
                }

                @Override
                public void onDownload(int code, boolean success, Bitmap bitmap, final String path) {
                    // The view update is posted with runOnUiThread because it comes from the
                    // download callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLrcFile(path);
                        }
                    });
                }

                @Override
                public void onProgress(String url, int current, int total) {
                }
            });
            DownloadUtils.downloadAsync(item);
        }
    }

    /**
     * Reads the whole file, turns it into lyric rows with LrcBuilder and hands them to the lyric
     * view; an empty path only shows the no-lyrics tip.
     */
    private void showLrcFile(final String path) {
        List<LrcRow> lrcRows = null;
        if (!TextUtils.isEmpty(path)) {
            String content = readTextFile(path);
            LrcBuilder builder = new LrcBuilder();
            lrcRows = builder.getLrcRows(content);
            showLrcMessage(getResources().getString(R.string.str_treasury_no_lrc));
            if (lrcView != null) {
                lrcView.setLrc(lrcRows);
            }
        } else {
            showLrcMessage(getResources().getString(R.string.str_treasury_no_lrc));
        }
    }

    /**
     * Reads the file in the encoding that Utils.getEncodingFormat detects and joins the non-blank
     * lines, each followed by CR LF. For the lines "[00:01]a", "" and "[00:02]b", the result holds
     * two lines, each ending in CR LF. Any failure, including a missing file, returns an empty
     * string.
     */
    private String readTextFile(String path) {
        String textFormat = Utils.getEncodingFormat(path);
        String text = "";
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try {
            inputStream = new FileInputStream(new File(path));
            inputStreamReader = new InputStreamReader(inputStream, textFormat);
            bufReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufReader.readLine()) != null) {
                // blank lines are skipped
                if (!line.trim().equals("")) {
                    text = text + line + "\r\n";
                }
            }
        } catch (Exception e) {
            // Any partial text read before the error is discarded.
            e.printStackTrace();
            text = "";
        } finally {
            // Each stream is closed in turn; a failure while closing is only logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    private void showLrcMessage(String info) {
        if (lrcView != null) {
            lrcView.setLoadingTipText(info);
        }
    }

    /**
     * Creates the play-list sheet once and reuses it. If the player has no list, nothing is shown
     * and creation is tried again on the next tap.
     */
    private void showPlayList() {
        if (playListActionBar == null) {
            List<BBMusicItem> playList = BBMusicHelper.getBBPlayList();
            if (playList == null) {
                return;
            }
            // The sheet is anchored to bottomBar and told which audio is current.
            playListActionBar = new TreasuryPlayListActionBar(this, playList, audioId, bottomBar);
            playListActionBar.setListener(this);
        }
        boolean isPlaying = BBMusicHelper.getBBState() == BBState.Playing;
        playListActionBar.showActionBar(audioId, isPlaying);
    }

    /**
     * Confirming stores the allowance in CommonMgr, so later checks in syncPlayerState and the
     * fetch receivers play directly, and it resumes playback now. Cancelling leaves playback
     * paused.
     */
    private void showNotWifiDialog() {
        BTDialog.showCommonDialog(this, R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false,
                R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                        BBMusicHelper.bbPlay();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Cycles order to single to random and back to order, with a toast for the new mode. FM lists
     * never reach order: random goes back to single. The button icon is set before the player is
     * told the new mode.
     */
    private void switchPlayMode() {
        BBPlayMode curPlayMode = BBMusicHelper.getBBPlayMode();
        BBPlayMode nextPlayMode = null;

        Drawable drawable = null;
        if (curPlayMode == BBPlayMode.order) {
            nextPlayMode = BBPlayMode.singleCycle;
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_single);
            CommonUI.showCenterToast(this, R.string.str_treasury_audio_playmode_single);
        } else if (curPlayMode == BBPlayMode.singleCycle) {
            nextPlayMode = BBPlayMode.random;
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_random);
            CommonUI.showCenterToast(this, R.string.str_treasury_audio_playmode_random);
        } else if (curPlayMode == BBPlayMode.random) {
            if (isFm) {
                nextPlayMode = BBPlayMode.singleCycle;
                drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_single);
                CommonUI.showCenterToast(this, R.string.str_treasury_audio_playmode_single);
            } else {
                nextPlayMode = BBPlayMode.order;
                drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_order);
                CommonUI.showCenterToast(this, R.string.str_treasury_audio_playmode_order);
            }
        }
        orderButton.setImageDrawable(drawable);
        BBMusicHelper.setBBPlayMode(nextPlayMode);
    }

    /**
     * Mirrors the player's current mode in the button; a mode outside the three gives a null
     * drawable.
     */
    private void updateOrderIcon() {
        Drawable drawable = null;
        BBPlayMode playMode = BBMusicHelper.getBBPlayMode();
        if (playMode == BBPlayMode.order) {
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_order);
        } else if (playMode == BBPlayMode.singleCycle) {
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_single);
        } else if (playMode == BBPlayMode.random) {
            drawable = getResources().getDrawable(R.drawable.ic_treasury_audio_play_random);
        }
        orderButton.setImageDrawable(drawable);
    }

    /**
     * Registers handlers for server replies, keyed by API path. Each reply arrives as a Message
     * whose obj holds the response body; on failure its arg1 is passed to CommonUI.showError.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/lib/audio/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog shown in onCreate is closed whether or not the fetch succeeded.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LibAudio audio = ((LibAudioRes) msg.obj).getAudio();
                    TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
                    if (audio != null) {
                        // A missing album id is stored as -200.
                        if (audio.getAlbumId() == null) {
                            albumId = -200;
                        } else {
                            albumId = audio.getAlbumId();
                        }
                        treasuryMgr.checkIsFaved(audio);

                        int musicId = 0;
                        if (audio.getId() == null) {
                            musicId = 0;
                        } else {
                            musicId = audio.getId();
                        }

                        // The single audio becomes a one-item list with BBSource.None; musicId
                        // stays 0 when the audio has no id.
                        List<BBMusicItem> list = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(audio, null, null, BBSource.None);
                        if (list != null) {
                            // The autoplay flag for initBBMusicItem is true when the helper allows
                            // play on this network; otherwise it is the stored user allowance.
                            // Without that allowance playback is also paused and the data dialog
                            // shown; with it, a tip is shown instead.
                            if (BBMusicHelper.canMusicPlayIn4G(TreasuryAudioPlayActivity.this)) {
                                BBMusicHelper.initBBMusicItem(list, musicId, true, true);
                            } else {
                                boolean isPlayIn4G = BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G();
                                BBMusicHelper.initBBMusicItem(list, musicId, isPlayIn4G, true);
                                if (isPlayIn4G) {
                                    CommonUI.showTipInfo(TreasuryAudioPlayActivity.this, R.string.str_play_video_in_not_wifi_toast);
                                } else {
                                    BBMusicHelper.bbPause();
                                    showNotWifiDialog();
                                }
                            }
                            refreshCurrentItem();
                        }
                    }

                    // Any successful reply, even one without an audio, switches the player to
                    // single-cycle and refreshes the mode icon.
                    BBMusicHelper.setBBPlayMode(BBPlayMode.singleCycle);
                    updateOrderIcon();
                } else {
                    CommonUI.showTipInfo(TreasuryAudioPlayActivity.this, R.string.err_network);
                }
            }
        });
        // Replies to the next-audio request only close the wait dialog.
        registerMessageReceiver("/lib/audio/next/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
            }
        });

        // Handles the FM fetch. When the player's set id already equals the FM id, the list is
        // left alone and waitingForFm is cleared. Otherwise the FM audios become the play list,
        // starting at the first one, with the same network gating as the audio reply.
        registerMessageReceiver("/lib/fm/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LibFM fm = ((LibFMRes) msg.obj).getData();
                    if (fm != null) {
                        if (fm.getId() != null) {
                            fmId = fm.getId();
                            if (BBMusicHelper.getBBSetId() == fm.getId()) {
                                waitingForFm = false;
                                return;
                            }
                        }

                        // An FM without audios changes nothing further, and waitingForFm stays
                        // set.
                        if (fm.getAudioList() == null || fm.getAudioList().isEmpty()) return;
                        // Runs before the list is built, and only while waitingForFm is true: it
                        // records the FM list in history with index 0.
                        addFmAudiosToHistory(fm.getAudioList());

                        // The first audio decides the start position and passes its picture and
                        // album name to the factory. musicId stays 0 if that audio has no id, and
                        // only this audio's favourite state is checked.
                        LibAudio item = fm.getAudioList().get(0);
                        if (item != null) {
                            long musicId = 0;
                            List<BBMusicItem> list = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(fmId
                                    , fm.getAudioList(), item.getPicture(), item.getAlbumName(), BBSource.FM);
                            if (item.getId() != null) {
                                musicId = item.getId();
                                BTEngine.singleton().getTreasuryMgr().checkIsFaved(item);
                            }
                            if (list != null) {
                                if (BBMusicHelper.canMusicPlayIn4G(TreasuryAudioPlayActivity.this)) {
                                    BBMusicHelper.initBBMusicItem(list, musicId, true, true);
                                } else {
                                    boolean isPlayIn4G = BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G();
                                    BBMusicHelper.initBBMusicItem(list, musicId, isPlayIn4G, true);
                                    if (isPlayIn4G) {
                                        CommonUI.showTipInfo(TreasuryAudioPlayActivity.this, R.string.str_play_video_in_not_wifi_toast);
                                    } else {
                                        BBMusicHelper.bbPause();
                                        showNotWifiDialog();
                                    }
                                }
                                refreshCurrentItem();
                            }
                        }
                    }
                }
            }
        });

        // Reply to a remove-favourite request. Only a reply whose requestId matches the pending
        // one is applied; every reply is ignored when nothing is pending.
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (pendingFavRequestId == 0 || pendingFavRequestId != requestId) {
                    return;
                }

                pendingFavRequestId = 0;
                if (isMessageOK(msg)) {
                    favoriteStateText.setText(R.string.str_article_favroite_canceled);
                    isFavorite = false;
                } else {
                    // On failure the item counts as still favourited, except for error code 12002,
                    // where it counts as removed.
                    isFavorite = true;
                    CommonUI.showError(TreasuryAudioPlayActivity.this, msg.arg1);
                    if (msg.arg1 == 12002) {
                        isFavorite = false;
                    }
                }
                // The liked flag is stored on the current music item as "True" or "False", which
                // isLiked and buildPlayIntent read later.
                BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                if (curItem != null) {
                    curItem.setExtValue("key_music_item_liked", isFavorite ? "True" : "False");
                }
                setFavIcon(isFavorite);
            }
        });

        // Reply to an add-favourite request, handled the same way as the remove reply.
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (pendingFavRequestId == 0 || pendingFavRequestId != requestId) {
                    return;
                }

                pendingFavRequestId = 0;
                if (isMessageOK(msg)) {
                    favoriteStateText.setText(R.string.str_article_favorite_succeed);
                    isFavorite = true;
                } else {
                    // A failed add reverts to not favourited, except for error code 12001, where
                    // it counts as added.
                    isFavorite = false;
                    CommonUI.showError(TreasuryAudioPlayActivity.this, msg.arg1);
                    if (msg.arg1 == 12001) {
                        isFavorite = true;
                    }
                }
                BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                if (curItem != null) {
                    curItem.setExtValue("key_music_item_liked", isFavorite ? "True" : "False");
                }
                setFavIcon(isFavorite);
            }
        });
        // A successful reply with a URL replaces lrcUrl; otherwise the URL from the music item or
        // the launch extras is kept. The lyrics then load whenever any URL is known.
        registerMessageReceiver("/lib/audio/lrc/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    LibAudioLrcRes res = (LibAudioLrcRes) msg.obj;
                    if (res != null && !TextUtils.isEmpty(res.getAudioLrc())) {
                        lrcUrl = res.getAudioLrc();
                    }
                }
                if (!TextUtils.isEmpty(lrcUrl)) {
                    loadLrc();
                } else {
                    showLrcMessage(getResources().getString(R.string.str_treasury_no_lrc));
                }
            }
        });
    }

    /**
     * Applies the player's current item after a fetch reply and refreshes the source badge.
     */
    private void refreshCurrentItem() {
        BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
        applyMusicItem(curItem);
        source = getSourceCode(curItem);
        updateFmIcon();
    }

    /**
     * Acts only for an FM screen that started its own fetch, and only with a non-empty list.
     */
    private void addFmAudiosToHistory(List<LibAudio> audios) {
        if (!isFm || !waitingForFm) return;
        if (audios == null || audios.isEmpty()) return;

        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        treasuryMgr.addFmAudioListToHistory(audios, true);
        treasuryMgr.setFmIndex(0);
    }

    /**
     * Copies a music item into the screen's fields and views. The cover is replaced only while
     * picUrl is still empty; once picUrl is set, later items keep the loaded cover. isFav is reset
     * together with isFavorite, so the close result compares against the item's state, not the
     * launch extra.
     */
    private void applyMusicItem(BBMusicItem musicItem) {
        if (musicItem != null) {
            albumId = (int) musicItem.setId;
            audioId = (int) musicItem.musicId;
            boolean needRefreshCover = false;
            if (TextUtils.isEmpty(picUrl)) {
                needRefreshCover = !TextUtils.equals(picUrl, musicItem.cover);
                picUrl = musicItem.cover;
            }
            title = musicItem.musicName;
            albumTitle = musicItem.setName;
            isFav = isLiked(musicItem);
            isFavorite = isFav;
            duration = musicItem.duration;
            if (durationText != null) {
                durationText.setText(TreasuryAudioItemView.getDurationString(
                        duration));
            }
            // The lyric URL and tracking info come from the item's ext values and replace the
            // launch values.
            lrcUrl = musicItem.getExtValue("key_music_lrc");
            logTrackInfo = musicItem.getExtValue("key_log_track_info");
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
            if (needRefreshCover) {
                loadCoverImage();
            }
            setFavIcon(isFavorite);
        }
    }

    /**
     * Rebinds the helper and drops the foreground mode that onStop may have set. If audio is
     * playing and the cover is not spinning, the rotation restarts after an 800 ms delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        BBMusicHelper.bindHelper(this, true);
        BBMusicHelper.setUpBBStopForeground();

        BBState curState = BBMusicHelper.getBBState();
        if (curState == BBState.Playing) {
            if (rotateAnimator == null || !rotateAnimator.isRunning()) {
                startRotation(800);
            }
        }
    }

    /**
     * When the screen goes to the background without finishWithResult having run and the app is
     * not resumed, the player switches to foreground mode.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isFinishing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    /**
     * Saves the album id under the key "alubmId", the player's music id, the playing flag and the
     * set name; restoreState reads alubmId, musicId and setname.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("alubmId", albumId);
        outState.putLong("musicId", BBMusicHelper.getBBMusicId());
        outState.putBoolean("playing", BBMusicHelper.getBBState() == BBState.Playing);
        BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
        if (item != null) {
            outState.putString("setname", item.setName);
        }
    }

    /**
     * Rebuilds the player list from the album's cached audios, or from the favourite audios when
     * the album has none cached, and points the player at the saved music id without autoplay. If
     * no items can be built, the player is left as it is.
     */
    private void restoreState(Bundle savedInstanceState) {
        albumId = savedInstanceState.getInt("alubmId", 0);
        long musicId = savedInstanceState.getLong("musicId", 0);

        String setName = savedInstanceState.getString("setname", null);
        List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getAudios(albumId);
        List<LibAudio> audiosData = audios;
        if (audiosData == null) {
            audiosData = BTEngine.singleton().getTreasuryMgr().getFavAudios();
        }

        List<BBMusicItem> musicItems = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(
                audiosData, null, setName);
        if (musicItems == null) return;

        BBMusicHelper.initBBMusicItem(musicItems, musicId, false, true);
    }

    /**
     * Unbinds from the helper, tears down the sheet, the lyric view and the FM receiver, and
     * cancels the cover rotation. lrcView is set to null so the callbacks' null checks skip it
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        BBMusicHelper.setUpBBStopForeground();
        if (playListActionBar != null) {
            playListActionBar.uninit();
        }
        if (lrcView != null) {
            lrcView.unInit();
            lrcView = null;
        }
        if (showWaitDialogReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(showWaitDialogReceiver);
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Back on key-up goes through finishWithResult so a favourite change is reported; the method
     * still returns false for every key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }

        return false;
    }

    /**
     * Volume keys step the music stream by one and show this screen's overlay; flag 0 keeps the
     * system volume UI hidden. The overlay bar runs from 0 to 100: with a maximum of 15 and a
     * current level of 7, volume down gives 6 and progress 100*6/15 = 40. A maximum of 0 shows 50.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progressMax = 100;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int curVoice = getSystemVolume();
            int max = getMaxVolume();
            curVoice -= 1;
            // Clamped so repeated presses at silence stay at 0.
            if (curVoice < 0) {
                curVoice = 0;
            }
            setSystemVolume(curVoice);
            setVoiceIcon(curVoice);
            int progress = 50;
            if (max > 0) {
                progress = Math.min(progressMax, progressMax * curVoice / max);
            }
            setVoiceProgress(progress);
            setVoiceVisible(true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int curVoice = getSystemVolume();
            int max = getMaxVolume();
            curVoice += 1;
            // Clamped at the stream maximum, so the progress never passes 100.
            if (curVoice > max) {
                curVoice = max;
            }
            setSystemVolume(curVoice);
            setVoiceIcon(curVoice);
            int progress = 50;
            if (max > 0) {
                progress = Math.min(progressMax, progressMax * curVoice / max);
            }
            setVoiceProgress(progress);
            setVoiceVisible(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Level 0 shows the muted icon.
     */
    private void setVoiceIcon(int voice) {
        if (voiceIcon != null) {
            if (voice > 0) {
                voiceIcon.setImageResource(R.drawable.ic_audio_play_voice);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_audio_play_voice_disable);
            }
        }
    }

    private void setVoiceProgress(int progress) {
        BTLog.d("TreasuryAudioPlayActivity", "setVoiceProgress : progress = " + progress);

        if (voiceProgress != null) {
            voiceProgress.setProgress(progress);
        }
    }

    /**
     * Showing the overlay starts a fade-out, and a press while it is still visible restarts the
     * fade, so the overlay stays up while presses continue. When the fade ends, onAnimationEnd
     * calls back here with false to hide it.
     */
    private void setVoiceVisible(boolean isVisible) {
        if (voiceView != null) {
            if (isVisible) {
                if (voiceView.getVisibility() == View.INVISIBLE
                        || voiceView.getVisibility() == View.GONE) {
                    voiceView.setVisibility(View.VISIBLE);

                    if (voiceFadeOutAnimation == null) {
                        voiceFadeOutAnimation = AnimationUtils.loadAnimation(this,
                                R.anim.audio_play_voice_fadeout);
                        voiceFadeOutAnimation.setAnimationListener(this);
                    }
                    voiceView.startAnimation(voiceFadeOutAnimation);
                } else {
                    // Already visible: the fade is restarted from the beginning.
                    voiceView.clearAnimation();
                    voiceView.startAnimation(voiceFadeOutAnimation);
                }
            } else {
                if (voiceView.getVisibility() == View.VISIBLE) {
                    voiceView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Shows or hides the cover with the shared animations, only when the visibility actually
     * changes, so repeated calls do not replay the animation.
     */
    private void setThumbVisible(boolean isVisible) {
        if (thumbView != null) {
            if (isVisible) {
                if (thumbView.getVisibility() == View.INVISIBLE
                        || thumbView.getVisibility() == View.GONE) {
                    thumbView.setVisibility(View.VISIBLE);
                    thumbView.clearAnimation();
                    thumbView.startAnimation(showAnimation);
                }
            } else {
                if (thumbView.getVisibility() == View.VISIBLE) {
                    thumbView.setVisibility(View.INVISIBLE);
                    thumbView.clearAnimation();
                    thumbView.startAnimation(hideAnimation);
                }
            }
        }
    }

    /**
     * The FM badge is made visible only while the cover view is visible, so callers show the cover
     * first.
     */
    private void setFmIconVisible(boolean isVisible) {
        if (isVisible && thumbView.getVisibility() == View.VISIBLE) {
            BTViewUtils.setViewVisible(fmIcon);
        } else {
            BTViewUtils.setViewInVisible(fmIcon);
        }
    }

    /**
     * When the lyrics appear they jump to the player's current position, because playback may have
     * moved on while the view was hidden.
     */
    private void setLrcVisible(boolean isVisible) {
        if (lrcView != null) {
            if (isVisible) {
                if (lrcView.getVisibility() == View.INVISIBLE
                        || lrcView.getVisibility() == View.GONE) {
                    lrcView.setVisibility(View.VISIBLE);
                    lrcView.clearAnimation();
                    lrcView.startAnimation(showAnimation);
                    lrcView.seekLrcToTime(BBMusicHelper.getBBCurrentPosition());
                }
            } else {
                if (lrcView.getVisibility() == View.VISIBLE) {
                    lrcView.setVisibility(View.INVISIBLE);
                    lrcView.clearAnimation();
                    lrcView.startAnimation(hideAnimation);
                }
            }
        }
    }

    /**
     * Uses the same change-only show/hide pattern as the cover, for the tool bar.
     */
    private void setToolBarVisible(boolean isVisible) {
        if (toolBar == null) return;

        if (isVisible) {
            if (toolBar.getVisibility() == View.INVISIBLE
                    || toolBar.getVisibility() == View.GONE) {
                toolBar.setVisibility(View.VISIBLE);
                toolBar.clearAnimation();
                toolBar.startAnimation(showAnimation);
            }
        } else {
            if (toolBar.getVisibility() == View.VISIBLE) {
                toolBar.setVisibility(View.INVISIBLE);
                toolBar.clearAnimation();
                toolBar.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Returns 0 if the audio service call throws.
     */
    private int getSystemVolume() {
        int voice = 0;
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            voice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voice;
    }

    private void setSystemVolume(int voice) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on failure, which onKeyDown turns into a half-full bar of 50.
     */
    private int getMaxVolume() {
        int max = 0;
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * Loads the cover into the round thumbnail and the blurred background. An http URL is cached
     * in the treasury cache under the MD5 of the URL plus ".jpg", falling back to the audio id
     * (123.jpg for audio 123) if hashing fails. Any other value is parsed as file data and
     * resolved to a fitted URL and local path. Without picUrl only placeholders are shown; when no
     * local path results, the views are left unchanged.
     */
    private void loadCoverImage() {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.treasury_audio_thumb_width_new);
        int height = res.getDimensionPixelSize(R.dimen.treasury_audio_thumb_height_new);

        String localPath = null;
        String url = null;
        if (!TextUtils.isEmpty(picUrl)) {
            FileData fileData = null;
            if (picUrl.contains("http")) {
                url = picUrl;
                MD5Digest md5Digest = null;
                String imageCacheKey = null;
                try {
                    md5Digest = new MD5Digest();
                    imageCacheKey = md5Digest.md5crypt(picUrl);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(imageCacheKey)) {
                    imageCacheKey = audioId + ".jpg";
                    localPath = Config.getTreasuryCachePath() + File.separator + imageCacheKey;
                } else {
                    imageCacheKey = imageCacheKey + ".jpg";
                    localPath = Config.getTreasuryCachePath() + File.separator + imageCacheKey;
                }
            } else {
                fileData = FileDataUtils.createFileData(picUrl);
                if (fileData != null) {
                    String[] strings = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, false);
                    if (strings != null) {
                        url = strings[0];
                        localPath = strings[1];
                    }
                }
            }

            if (!TextUtils.isEmpty(localPath)) {
                if (thumbImage != null) {
                    thumbImage.setImageResource(R.drawable.ic_treasury_music_play_default);
                    thumbImage.setBackgroundDrawable(null);
                }
                if (blurBgImage != null) {
                    blurBgImage.setImageResource(R.drawable.ic_treasury_music_bg_default);
                }
                // coverMd5 keys the blurred copy in ImageCacheMgr; it is computed from picUrl for
                // both kinds of value.
                try {
                    MD5Digest md5Digest = new MD5Digest();
                    coverMd5 = md5Digest.md5crypt(picUrl);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                BTImageLoader.loadImage(this, url, localPath, 2,
                        width, height, coverTarget, Request.generateRequestTag());
            }
        } else {
            if (thumbImage != null) {
                thumbImage.setImageResource(R.drawable.ic_treasury_music_play_default);
                thumbImage.setBackgroundDrawable(null);
            }
            if (blurBgImage != null) {
                blurBgImage.setImageResource(R.drawable.ic_treasury_music_bg_default);
            }
        }
    }

    private String coverMd5;

    /**
     * Receives the cover bitmap from BTImageLoader. A null bitmap restores the placeholders;
     * otherwise the thumbnail gets a circular crop at once and the blur runs on a background
     * thread.
     */
    private SimpleITarget<Bitmap> coverTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int status) {
            applyBitmap(result, status);
        }

        protected void applyBitmap(final Bitmap bitmap, int status) {
            if (bitmap == null) {
                if (thumbImage != null) {
                    thumbImage.setImageResource(R.drawable.ic_treasury_music_play_default);
                    thumbImage.setBackgroundDrawable(null);
                }
                if (blurBgImage != null) {
                    blurBgImage.setImageResource(R.drawable.ic_treasury_music_bg_default);
                }
            } else {
                try {
                    // If the circular crop runs out of memory, the thumbnail keeps the placeholder
                    // set in loadCoverImage.
                    Bitmap circleBitmap = BTBitmapUtils.getCircleBitmap(bitmap,0);
                    if (thumbImage != null) {
                        thumbImage.setImageBitmap(circleBitmap);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }

                // Reuses a blur cached under coverMd5; otherwise it blurs the bitmap and caches
                // the result. The bitmap is then posted to the main handler for the background. If
                // memory runs out, the old background stays.
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap blurBitmap = null;
                            if (!TextUtils.isEmpty(coverMd5)) {
                                blurBitmap = ImageCacheMgr.getInstance().getBitmap(coverMd5);
                            }
                            if (blurBitmap == null) {
                                blurBitmap = BTBitmapUtils.boxBlurFilter(bitmap);
                                if (!TextUtils.isEmpty(coverMd5)) {
                                    ImageCacheMgr.getInstance().setBitmap(coverMd5, blurBitmap);
                                }
                            }
                            final Bitmap blurResult = blurBitmap;
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (blurBgImage != null) {
                                        blurBgImage.setImageBitmap(blurResult);
                                    }
                                }
                            });
                        } catch (OutOfMemoryException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Maps list positions to limits. Positions 0 to 3 stop after 1, 5, 10 or 20 songs. Positions 4
     * to 7 set a time of 600000, 1200000, 1800000 or 3600000; position 4, for example, gives
     * 10*60*1000 = 600000. Position 8 zeroes both and clears the limit mode. The positions must
     * follow the order of R.array.treasury_audio_limit.
     */
    private void showLimitDialog() {
        String[] limitArray = getResources().getStringArray(R.array.treasury_audio_limit);
        BTDialog.showListDialog(this, R.string.str_operation, limitArray, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            setLimitCount(1);
                        } else if (which == 1) {
                            setLimitCount(5);
                        } else if (which == 2) {
                            setLimitCount(10);
                        } else if (which == 3) {
                            setLimitCount(20);
                        } else if (which == 4) {
                            setLimitTime(10 * 60 * 1000);
                        } else if (which == 5) {
                            setLimitTime(20 * 60 * 1000);
                        } else if (which == 6) {
                            setLimitTime(30 * 60 * 1000);
                        } else if (which == 7) {
                            setLimitTime(60 * 60 * 1000);
                        } else if (which == 8) {
                            setLimitCount(0);
                            setLimitTime(0);
                            clearLimit();
                        }
                    }
                });
    }

    /**
     * Shows the song count in the limit label and hands it to the player, which later reports the
     * remaining count through onRemain.
     */
    private void setLimitCount(int count) {
        if (limitText != null) {
            limitText.setText(getResources().getString(R.string.str_treasury_audio_songs, count));
        }
        BBMusicHelper.setBBLimitCount(count);
    }

    /**
     * Shows the time in duration format and hands it to the player.
     */
    private void setLimitTime(long limitTime) {
        if (limitText != null) {
            limitText.setText(TreasuryAudioItemView.getDurationString(limitTime));
        }
        BBMusicHelper.setBBLimitTime(limitTime);
    }

    private void clearLimit() {
        BBMusicHelper.setBBNoneLimitMode();
        if (limitText != null) {
            limitText.setText("");
        }
    }

    /**
     * Marks the screen as closing so onStop skips the foreground switch. A result is set only when
     * the favourite state changed; it carries the audio id, the new state and whether play was
     * paused. Otherwise the caller gets the default result.
     */
    private void finishWithResult() {
        isFinishing = true;
        if (isFav != isFavorite) {
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", audioId);
            intent.putExtra("treasury_item_liked", isFavorite);
            intent.putExtra("treasury_audio_pause", isPaused);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onPrepare() {
    }

    /**
     * Called by the player with the item it plays. On a track change it logs play of the previous
     * track, resets the lyrics and refreshes the badge. On every call the screen adopts the item's
     * id, lyric URL, secret, title, liked state and duration, asks for lyrics again and restarts
     * the rotation.
     */
    @Override
    public void onPlay(BBMusicItem musicItem) {
        if (musicItem != null) {
            long lastAudioId = audioId;
            if (audioId != musicItem.musicId) {
                source = getSourceCode(musicItem);
                updateFmIcon();
                // The outgoing track's play length is the position saved by prev/next, or its full
                // duration when none was saved. For example, lastPosition 42000 is logged as
                // "42000", and lastPosition 0 with duration 180000 as "180000". duration still
                // holds the old track's value here because it is updated further down.
                long pos = lastPosition > 0 ? lastPosition : duration;
                logPlayAudio(lastAudioId,
                        String.valueOf(pos),
                        logTrackInfo);
                lastPosition = 0;
                if (lrcView != null) {
                    lrcView.setIsPlaying(true);
                    lrcView.reset();
                }
                // Lyrics are cleared and the downloading tip is shown until the lyric reply
                // triggered by requestLrcUrlCheck below arrives.
                showLrcMessage(getResources().getString(R.string.str_treasury_downloading_lrc));
            }

            // These updates come after the change check above, which relies on audioId and
            // duration still describing the previous track.
            audioId = (int) musicItem.musicId;
            logTrackInfo = musicItem.getExtValue("key_log_track_info");
            lrcUrl = musicItem.getExtValue("key_music_lrc");
            secret = musicItem.secret;
            if (titleBar != null) {
                titleBar.setTitle(musicItem.musicName);
            }
            isFavorite = isLiked(musicItem);
            setFavIcon(isFavorite);
            duration = musicItem.duration;
            if (durationText != null) {
                durationText.setText(TreasuryAudioItemView.getDurationString(
                        duration));
            }
            boolean needRefreshCover = false;
            if (TextUtils.isEmpty(picUrl)) {
                needRefreshCover = !TextUtils.equals(picUrl, musicItem.cover);
                picUrl = musicItem.cover;
            }

            if (needRefreshCover) {
                loadCoverImage();
            }

            if (playListActionBar != null && playListActionBar.isShowing()) {
                playListActionBar.update(audioId, true);
            }

            // Lyrics are requested on every onPlay, including calls for the same audio.
            requestLrcUrlCheck();
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.btn_treasury_audio_stop);
        }
        isPaused = false;
        // Starts with no delay; startRotation continues from the current angle.
        startRotation(0);
    }

    private ObjectAnimator rotateAnimator;

    /**
     * The first call builds a linear, endlessly restarting 360-degree spin of the cover lasting
     * 10000 ms. Later calls run from the view's current angle to that angle plus 360, so a paused
     * cover resumes where it stopped instead of snapping back to 0.
     */
    private void startRotation(int startDelay) {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(thumbView, "rotation",
                    new float[]{0.0f, 360.0f}
            );
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setStartDelay(startDelay);
            rotateAnimator.setDuration(10000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();
        } else {
            rotateAnimator.setFloatValues(new float[]{thumbView.getRotation(),
                    thumbView.getRotation() + 360.0f}
            );
            rotateAnimator.setStartDelay(startDelay);
            rotateAnimator.start();
        }
    }

    /**
     * Cancelling leaves the cover at its current angle, which startRotation picks up.
     */
    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Pausing keeps the position text and the seek bar as they are; only onStopped resets them to
     * 0.
     */
    @Override
    public void onPaused() {
        if (lrcView != null) {
            lrcView.setIsPlaying(false);
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.btn_treasury_audio_play);
        }
        isPaused = true;
        stopRotation();
    }

    @Override
    public void onStopped() {
        if (lrcView != null) {
            lrcView.setIsPlaying(false);
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.btn_treasury_audio_play);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        if (curPosText != null) {
            curPosText.setText(TreasuryAudioItemView.getDurationString(0L));
        }
        stopRotation();
    }

    /**
     * Player position tick. Progress is the percentage of duration: position 45000 with duration
     * 180000 gives 45000*100/180000 = 25. A duration of 0 leaves the bar alone, and the lyric view
     * is told that play is running.
     */
    @Override
    public void onPosition(int position) {
        if (!isDragging) {
            if (curPosText != null) {
                curPosText.setText(TreasuryAudioItemView.getDurationString(position));
            }
            if (seekBar != null && duration > 0) {
                int progress = position * 100 / duration;
                int curProgress = seekBar.getProgress();
                // keep the bar from stepping back by one because of rounding
                if (curProgress - progress == 1) {
                    progress = curProgress;
                }
                seekBar.setProgress(progress);
            }
            if (lrcView != null) {
                lrcView.setIsPlaying(true);
                lrcView.seekLrcToTime(position);
            }
        }
    }

    /**
     * Remaining song count or time from the player's limit. When both are positive, the time
     * overwrites the count; when both are 0 or less, the str_treasury_limit_time text is shown.
     */
    @Override
    public void onRemain(int count, long limitTime) {
        if (count > 0) {
            limitText.setText(getResources().getString(R.string.str_treasury_audio_songs, count));
        }
        if (limitTime > 0) {
            limitText.setText(TreasuryAudioItemView.getDurationString(limitTime));
        }
        if (count <= 0 && limitTime <= 0) {
            limitText.setText(R.string.str_treasury_limit_time);
        }
    }

    /**
     * Only drags by the user preview the target: the time label and the lyric view follow, but the
     * player is not moved until the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The same percentage mapping in reverse: progress 25 with duration 180000 gives
            // 45000.
            int seekPos = duration * progress / 100;
            if (curPosText != null) {
                curPosText.setText(TreasuryAudioItemView.getDurationString(seekPos));
            }
            if (lrcView != null) {
                lrcView.dragTo(seekPos);
            }
        }
    }

    /**
     * Sets isDragging before any progress change arrives, so onPosition stops overwriting the bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isDragging = true;
        if (lrcView != null) {
            lrcView.startDrag();
        }
    }

    /**
     * Clears isDragging so onPosition resumes, seeks the player to the chosen point and lets the
     * lyric view settle there.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isDragging = false;
        int progress = seekBar.getProgress();
        int seekPos = duration * progress / 100;
        BBMusicHelper.seekBBTo(seekPos);

        if (lrcView != null) {
            lrcView.endDrag(seekPos);
        }
    }

    /**
     * A tap in the play-list sheet logs a manual play and switches the player to that item; onPlay
     * then updates the screen.
     */
    @Override
    public void onItemClick(BBMusicItem musicItem) {
        if (musicItem != null) {
            AliAnalytics.logParentingV3(getPageName(), "Manual_Play_Audio",
                    musicItem.getExtValue("key_log_track_info"));
            BBMusicHelper.bbPlay(musicItem.musicId);
        }
    }

    /**
     * Only shows a warning; each caller checks the network again before acting.
     */
    private void checkNetwork() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            String text = getResources().getString(R.string.err_network);
            CommonUI.showError(this, text);
        }
    }

    @Override
    public void onSeekToLast(final int lastPosition) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * The end of the volume fade hides the overlay.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(voiceFadeOutAnimation)) {
            setVoiceVisible(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Tapping the lyrics acts like the lyric view's own click listener.
     */
    @Override
    public void onLrcClick() {
        toggleLrcPanels();
    }

    @Override
    public void onLrcSeeked(int newPosition, LrcRow row) {
    }

    /**
     * The mirror of toggleControls without the tip handling; here the lyric view's visibility
     * decides the direction.
     */
    private void toggleLrcPanels() {
        if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
            setThumbVisible(true);
            updateFmIcon();
            setToolBarVisible(true);
            setLrcVisible(false);
        } else {
            setThumbVisible(false);
            setFmIconVisible(false);
            setToolBarVisible(false);
            setLrcVisible(true);
        }
    }

    /**
     * Logs a play event with the listened length in the duration slot of the ext info.
     */
    private void logPlayAudio(long audioId, String duration, String logTrackInfo) {
        AliAnalytics.logParentingV3(getPageName(), "Play_Audio", logTrackInfo,
                AliAnalytics.getLogExtInfo(null, null, null, null, duration, null, null, null));
    }

    /**
     * FM and single-audio screens report different page names, which every analytics call here
     * uses.
     */
    @Override
    public String getPageName() {
        if (isFm) {
            return "Lib_FM_Player";
        }
        return "Lib_Audio_Detail";
    }

    /**
     * Reads the item's source code extra and falls back to the QBB code when the item or the extra
     * is missing or the number is malformed; "5" gives 5, and "abc" gives the QBB code.
     */
    private int getSourceCode(BBMusicItem musicItem) {
        int source = ItemSource.QBB.getCode();
        if (musicItem != null) {
            String tmp = musicItem.getExtValue("key_music_source_code");
            if (!TextUtils.isEmpty(tmp)) {
                try {
                    source = Integer.valueOf(tmp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return source;
    }

    /**
     * Liked only when the extra is exactly "True", the form the favourite receivers write.
     */
    private boolean isLiked(BBMusicItem musicItem) {
        if (musicItem != null) {
            return TextUtils.equals("True", musicItem.getExtValue("key_music_item_liked"));
        }
        return false;
    }

    /**
     * Opens the player for a music item without waiting for a result.
     */
    public static void statAudioPlay(Context context, BBMusicItem musicItem) {
        Intent intent = buildPlayIntent(context, musicItem);
        context.startActivity(intent);
    }

    /**
     * Starts the player with request code 79, so the caller receives the favourite result set by
     * finishWithResult.
     */
    public static void statAudioPlayForResult(BaseActivity context, BBMusicItem musicItem) {
        Intent intent = buildPlayIntent(context, musicItem);
        context.startActivityForResult(intent, 79);
    }

    /**
     * Builds the launch extras from a music item and the player's mode. is_module_skip,
     * treasury_fm_id and bid are not set, so onCreate uses their defaults and takes the plain sync
     * path. Returns null for a null item.
     */
    private static Intent buildPlayIntent(Context context, BBMusicItem musicItem) {
        if (musicItem == null) return null;
        Intent intent = new Intent(context,
                TreasuryAudioPlayActivity.class);

        // Player modes other than order and random are sent as PLAY_SINGLE.
        BBPlayMode playMode = BBMusicHelper.getBBPlayMode();
        int playModeCode = 0;
        if (playMode == BBPlayMode.order) {
            playModeCode = TreasuryAudioPlayActivity.PLAY_ORDER;
        } else if (playMode == BBPlayMode.random) {
            playModeCode = TreasuryAudioPlayActivity.PLAY_RANDOM;
        } else {
            playModeCode = TreasuryAudioPlayActivity.PLAY_SINGLE;
        }
        String tmp = musicItem.getExtValue("key_music_source_code");
        int source = ItemSource.QBB.getCode();
        if (!TextUtils.isEmpty(tmp)) {
            try {
                source = Integer.valueOf(tmp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        boolean isLiked = TextUtils.equals("True", musicItem.getExtValue("key_music_item_liked"));
        String lrcUrl = musicItem.getExtValue("key_music_lrc");
        String logTrackInfo = musicItem.getExtValue("key_log_track_info");

        intent.putExtra("treasury_album_id", (int) musicItem.setId);
        intent.putExtra("treasury_album_title", musicItem.setName);
        intent.putExtra("treasury_audio_duration", musicItem.duration);
        intent.putExtra("treasury_audio_pic", musicItem.cover);
        intent.putExtra("treasury_audio_id", (int) musicItem.musicId);
        intent.putExtra("treasury_audio_log_track_info", logTrackInfo);
        intent.putExtra("treasury_audio_title", musicItem.musicName);
        intent.putExtra("secret", musicItem.secret);
        intent.putExtra("treasury_album_play_mode", playModeCode);
        intent.putExtra("treasury_audio_source", source);
        intent.putExtra("treasury_audio_is_fav", isLiked);
        intent.putExtra("lrc_url", lrcUrl);
        // The FM flag comes from the item's BBSource.
        intent.putExtra("treasury_is_fm", musicItem.bbSource == BBSource.FM);
        return intent;
    }

    /**
     * Receiver for the "show_bt_wait_dialog" local broadcast, registered only for FM; each
     * broadcast shows the wait dialog.
     */
    class ShowWaitDialogReceiver extends BroadcastReceiver {

        private ShowWaitDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            showBTWaittingDialog();
        }
    }
}
