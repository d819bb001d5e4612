/*
 * Shows one audio album or playlist as a list under a header holding the cover, description,
 * favorite button and play controls, and sends playback either to the in-app music service or to a
 * bound hardware device, depending on the from_hd extra. onCreate reads the intent extras. It then
 * either renders audios already cached in TreasuryMgr or requests album, playlist or audio data.
 * Replies arrive through message receivers registered by path; these rebind the header fields and
 * rebuild mItems through refreshItems, and AlbumAdapter renders mItems. A Handler runs the level
 * animation on the playing-indicator drawable and finishes album downloads. Scroll callbacks fade
 * the title bar and log rows as they come into view, and exitWithResult reports a changed favorite
 * state back to the caller.
 */
package com.dw.btime.treasury;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.library.ItemSource;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibAlbumRes;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibPlaylist;
import com.bravero.webser.library.api.LibPlaylistRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.view.HdMusicBar;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the music play-state listener so that in-app playback events (onPlay, onPaused,
 * onStopped) restart or stop the indicator animation and rebind the rows. mItems, mListView,
 * mProgress, mEmpty, mIsScroll and mDestroy are inherited from BTListBaseActivity and are not
 * declared here.
 */
public class TreasuryAlbumActivity extends BTListBaseActivity implements OnBBMusicPlayStateListener {
    /**
     * Key for every TreasuryMgr lookup in this screen. For a playlist, the playlist reply may
     * replace it with the playlist's album id, so later getAudios, favorite and result calls use
     * that id.
     */
    private int albumId;
    /**
     * Read from the intent and passed unchanged to the by-id album and playlist requests.
     */
    private String treasuryItemSecret;
    private int albumSource;
    private String albumInnerUrl;
    private String albumPic;
    private String albumTitle;
    private String albumDes;
    /**
     * Favorite state as first received, from the intent or a by-id reply. exitWithResult compares
     * it with liked to decide whether the caller gets a result.
     */
    private boolean albumFav = false;
    private TitleBar titleBar;
    private TextView leftTv;
    private ImageView topLollipopImg;
    private View headerView;
    private ImageView blurBgImg;
    private ImageView albumThumb;
    private TextView favTv;
    private TextView downloadTv;
    private TextView aiTv;
    private ImageView fmIv;
    private TextView contentNullTv;
    /**
     * Set by exitWithResult so that onStop does not move the music service to the foreground while
     * this screen is closing.
     */
    private boolean finishing = false;
    /**
     * Id of the outstanding audio list request, or 0 when none is pending. The /lib/audio/get
     * receiver ignores replies that carry any other id.
     */
    private int audioRequestId = 0;
    /**
     * Current favorite state. toggleFavorite flips it before the server answers, and the
     * like/unlike receivers set it to the confirmed value.
     */
    private boolean liked = false;
    /**
     * Nonzero while a like or unlike request is in flight. toggleFavorite ignores taps until a
     * matching reply resets it to 0, so only one request runs at a time.
     */
    private int likeRequestId = 0;
    /**
     * Animation frame for the playing drawable, cycling from 0 to 7 and applied as the drawable
     * level on each handler tick.
     */
    private int animLevel = 0;
    /**
     * Drawable animated by the handler. updatePlayingIcon replaces it with a new instance each
     * time a playing row is bound, so the handler animates whichever instance the field holds at
     * that moment.
     */
    private Drawable playingDrawable;
    private boolean fromDownloadList = false;
    private AlbumAdapter adapter;

    private boolean audiosLoaded = false;

    private HdMusicBar hdMusicBar;
    private BBMusicBar bbMusicBar;

    /**
     * Chosen by the from_hd extra. It selects the device music bar, pushing taps to the device,
     * device play-mode rows, and which HdMusicController observer is registered.
     */
    private boolean fromHd;
    /**
     * When true, the intent carries only ids and the secret. The header and cover are built only
     * when the by-id reply arrives.
     */
    private boolean isModuleSkip = false;
    private boolean isPlaylist = false;
    private String logTrackInfo;
    private int listWidth;
    private int listHeight;
    /**
     * True between onPause and onResume. Receivers skip error toasts while it is set.
     */
    private boolean paused = false;
    private BTWaittingDialog waitDialog;
    private GestureDetector gestureDetector;
    /**
     * Makes the next checkVisibleItems call log every visible row instead of only the rows that
     * newly scrolled in. onResume sets it again.
     */
    private boolean firstLayout = true;
    private View favoritePromptView;
    private TextView favoriteStateTv;

    /**
     * Handles two message codes on the main thread: 101 is posted by the download thread once the
     * album and its audios are queued, and 102 is one tick of the playing-icon animation.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                showWaitDialog(false);
                TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
                treasuryMgr.startDownload();
                CommonUI.showTipInfo(TreasuryAlbumActivity.this, R.string.str_treasury_download_add_album_tip);
            } else if (msg.what == 102) {
                // Each 102 tick sets the current level and then queues the next tick 150 ms later,
                // so the loop runs until something removes message 102. Levels go 0 through 7 and
                // wrap, so one full cycle takes 8 × 150 = 1200 ms.
                if (playingDrawable != null) {
                    playingDrawable.setLevel(animLevel);
                }
                animLevel++;
                if (animLevel > 7) {
                    animLevel = 0;
                }
                handler.sendEmptyMessageDelayed(102, 150);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        mDestroy = false;
        // Space left for the list is the screen height minus the bottom play bar and the title
        // bar. On screens denser than 1 both sizes are divided by the density. Example: 1920 px
        // screen, 150 px bar and 144 px title at density 3 gives (1920 − 150 − 144) / 3 = 542.
        listWidth = ScreenUtils.getScreenWidth(this);
        listHeight = ScreenUtils.getScreenHeight(this)
                - getResources().getDimensionPixelSize(R.dimen.treasury_audio_play_bottom_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        float density = ScreenUtils.getScreenDensity(this);
        if(density > 1.0) {
            listHeight = (int)(listHeight / density);
            listWidth = (int)(listWidth / density);
        }
        // setCompoundDrawables uses the drawable's bounds, not its intrinsic size, so the bounds
        // are set to its minimum size before any row shows it.
        playingDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(),
                playingDrawable.getMinimumHeight());
        treasuryItemSecret = getIntent().getStringExtra("treasury_item_secret");
        fromHd = getIntent().getBooleanExtra("from_hd", false);
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        albumId = getIntent().getIntExtra("treasury_album_id", 0);
        isPlaylist = getIntent().getBooleanExtra("treasury_is_playlist", false);
        logTrackInfo = getIntent().getStringExtra("logTrackInfo");
        // Analytics info from the cached album (type code 5) or playlist (type code 13) replaces
        // the intent value only when it is non-empty.
        if(!isPlaylist) {
            LibAlbum album = BTEngine.singleton().getTreasuryMgr().getAlbum(5, albumId);
            if(album != null && !TextUtils.isEmpty(album.getLogTrackInfo())) {
                logTrackInfo = album.getLogTrackInfo();
            }
        } else {
            LibPlaylist playlist = BTEngine.singleton().getTreasuryMgr().getPlayList(13,
                    albumId);
            if(playlist != null && !TextUtils.isEmpty(playlist.getLogTrackInfo())) {
                logTrackInfo = playlist.getLogTrackInfo();
            }
        }
        //播放模块调过来的，先只传albumId, 从远程拉取全部数据
        if (!isModuleSkip) {
            albumPic = getIntent().getStringExtra("treasury_album_pic");
            albumTitle = getIntent().getStringExtra("treasury_album_title");
            albumDes = getIntent().getStringExtra("treasury_album_des");
            albumInnerUrl = getIntent().getStringExtra("treasury_album_innerUrl");
            albumSource = getIntent().getIntExtra("treasury_album_source", 0);
            albumFav = getIntent().getBooleanExtra("treasury_album_is_fav", false);
            fromDownloadList = getIntent().getBooleanExtra("from_treasury_download_list", false);
            // liked starts equal to albumFav, so exitWithResult returns a result only if the user
            // changed the favorite here.
            liked = albumFav;
        }

        setContentView(R.layout.treasury_audio_list);
        topLollipopImg = (ImageView)findViewById(R.id.top_lollipop);
        BTStatusBarUtil.layoutLollipopImg(topLollipopImg);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        // setLeftTool(1) returns the text view that acts as the back button. updateEmptyState
        // later swaps its icon between the light and dark variants.
        leftTv = (TextView) titleBar.setLeftTool(1);
        titleBar.setLeftTv(leftTv);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Must run after titleBar and leftTv are assigned, because updateEmptyState recolors both.
        updateEmptyState(false, false);
        favoritePromptView = findViewById(R.id.favorite_prompt);
        favoriteStateTv = (TextView) favoritePromptView.findViewById(R.id.tv_favorite_state);
        mListView = (ListView) findViewById(R.id.list);
        // Adds a transparent spacer at the end of the list: 70 dp when the device bar is shown, 60
        // dp otherwise.
        addFooterView();
        mListView.setOnScrollListener(this);
        // The header is built now only when the intent supplied the album fields. Otherwise
        // bindAlbumInfo or bindPlaylistInfo adds it once the reply arrives.
        if (!isModuleSkip) {
            addHeaderView();
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView positions include the header rows, so the header count is subtracted to
                // get the mItems index. With one header, tapping the first audio gives position 1
                // and index 0. Footer taps give an index past the end, and getItem returns null
                // for it.
                int index = position - mListView.getHeaderViewsCount();
                if (adapter == null || adapter.getItem(index) == null) return;
                BaseItem item = (BaseItem) adapter.getItem(index);
                if (item.itemType == 1) {
                    // In device mode the tapped row is pushed to the device. Otherwise the in-app
                    // queue is rebuilt from all cached audios of this album, starting at the
                    // tapped audio's id.
                    if (fromHd) {
                        playAudioAt(index);
                    } else {
                        String pageName = getPageName();
                        TreasuryAudioItem treasuryAudioItem = (TreasuryAudioItem) item;
                        AliAnalytics.logParentingV3(pageName, "Manual_Play_Audio", treasuryAudioItem.logTrackInfo);

                        // The queue comes from TreasuryMgr's full list rather than mItems. The
                        // tapped row only supplies the start id and the album title.
                        List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getAudios(albumId);
                        List<BBMusicItem> bbItems = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(audios, null, treasuryAudioItem.albumTitle);
                        if (bbItems == null) {
                            return;
                        }
                        BBMusicHelper.initBBMusicItem(bbItems, treasuryAudioItem.audId, true, true);
                    }
                }
            }
        });

        // Module-skip path: show the spinner and fetch the playlist or album by id. The matching
        // receiver hides the spinner and fills the list.
        if (isModuleSkip) {
            audiosLoaded = false;
            setProgressState(1);
            if (isPlaylist) {
                treasuryMgr.requestPlayListById(albumId, treasuryItemSecret);
            } else {
                treasuryMgr.requestAlbumById(albumId, treasuryItemSecret);
            }
        } else {
            List<LibAudio> libAudios = treasuryMgr.getAudios(albumId);
            if (libAudios != null && !libAudios.isEmpty()) {
                audiosLoaded = true;
                setProgressState(0);
                refreshItems();
                // Cached audios are shown at once but fetched again when the last refresh is at
                // least one day old. Integer division turns the elapsed milliseconds into whole
                // days, so 23 hours gives 0 and no fetch, while 25 hours gives 1 and a fetch.
                long lastRefreshTime = treasuryMgr.getAudioRefreshTime(albumId);
                long mililsSeconds = System.currentTimeMillis() - lastRefreshTime;
                if (mililsSeconds / 24 / 60 / 60 / 1000 >= 1) {
                    audioRequestId = treasuryMgr.requestTreasuryAudios(albumId, albumPic, albumTitle, true);
                }
            } else {
                audiosLoaded = false;
                setProgressState(1);
                audioRequestId = treasuryMgr.requestTreasuryAudios(albumId, albumPic, albumTitle, true);
            }
        }

        // Only one of the two music bars stays visible: the device bar in device mode, the in-app
        // bar otherwise.
        final HdMgr hdMgr = BTEngine.singleton().getHdMgr();
        hdMusicBar = (HdMusicBar) findViewById(R.id.hd_music_bar);
        bbMusicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        if (fromHd) {
            BTViewUtils.setViewGone(bbMusicBar);
            BTViewUtils.setViewVisible(hdMusicBar);
            hdMusicBar.setPageName(getPageName());
            hdMusicBar.bindHdUid(hdMgr.getHdUid());
            hdMusicBar.setOnHdMusicListener(new HdMusicBar.OnHdMusicListener() {
                @Override
                public void onMoreClick(View v) {
                    hdMusicBar.showTreasuryPlayListActionBar();
                }
            });
            HdMusicController.getInstance().registerObserver(stateChangeObserver);//只在小达时注册设备硬件状态监听，退出时注销
        } else {
            BTViewUtils.setViewGone(hdMusicBar);
            bbMusicBar.updateMusicPlayBar();
            // The swipe detector exists only in in-app mode, because it shows and hides the in-app
            // music bar.
            initGestureDetector();
            //绑定bb服务
            BBMusicHelper.bindHelper(this);
            // Listens for device push results only when the device feature is on and at least one
            // device is bound. onDestroy unregisters this observer on every non-device exit.
            if (BTEngine.singleton().getHdMgr().isHdOpen()
                    && hdMgr.getBindDevicesCache() != null
                    && hdMgr.getBindDevicesCache().size() > 0) {
                HdMusicController.getInstance().registerSendStatusListenerObserver(sendStatusObserver);
            }
        }
        // In module-skip mode albumPic is not known yet, so the cover is loaded from bindAlbumInfo
        // or bindPlaylistInfo instead.
        if (!isModuleSkip) {
            loadCover();
        }
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        // Feeds every touch to the gesture detector but returns false, so the list still scrolls
        // and receives item clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(gestureDetector != null){
                    gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Created once. GestureDetector reports distanceY as the previous y minus the current y. A
     * finger moving down by 10 px or more gives distanceY ≤ −10 and shows the bar; moving up by 10
     * px or more gives ≥ 10 and hides it. Smaller moves change nothing, and returning false leaves
     * the event unconsumed.
     */
    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (bbMusicBar != null) {
                        if (distanceY <= -10) {
                            bbMusicBar.showMusicPlayBar();
                        } else if (distanceY >= 10) {
                            bbMusicBar.hideMusicPlayBar();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Created lazily on first use and reused by later downloads.
     */
    private void initWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new BTWaittingDialog(this, false, getResources().getString(R.string.add_baby));
        }
    }

    /**
     * Does nothing before initWaitDialog has run. Any exception from showing or hiding is
     * swallowed, so callers need no guard.
     */
    private void showWaitDialog(boolean show) {
        try {
            if (waitDialog != null) {
                if (show) {
                    waitDialog.showWaittingDialog();
                } else {
                    waitDialog.hideWaittingDialog();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only non-null playlist fields overwrite the current values, so data from the intent or cache
     * survives partial replies. addHeaderView must run before loadCover, because the cover
     * callbacks write into the header's image views that addHeaderView creates.
     */
    private void bindPlaylistInfo(LibPlaylist libPlaylist) {
        if (libPlaylist != null) {
            if(!TextUtils.isEmpty(libPlaylist.getLogTrackInfo())) {
                logTrackInfo = libPlaylist.getLogTrackInfo();
            }
            if (libPlaylist.getPicture() != null) {
                albumPic = libPlaylist.getPicture();
            }
            if (libPlaylist.getDes() != null) {
                albumDes = libPlaylist.getDes();
            }
            if (libPlaylist.getSource() != null) {
                albumSource = libPlaylist.getSource();
            }
            if (libPlaylist.getLiked() != null) {
                albumFav = libPlaylist.getLiked();
            }
            liked = albumFav;
            addHeaderView();
            if (libPlaylist.getTitle() != null) {
                albumTitle = libPlaylist.getTitle();
                if (titleBar != null) {
                    titleBar.setTitle(albumTitle);
                }
            }
            loadCover();
        }
    }

    /**
     * Same rebinding as for playlists, with album fields. liked is reset to the server value, so
     * any favorite state from the intent is replaced.
     */
    private void bindAlbumInfo(LibAlbum album) {
        if (album != null) {
            if(!TextUtils.isEmpty(album.getLogTrackInfo())) {
                logTrackInfo = album.getLogTrackInfo();
            }
            if (album.getPicture() != null) {
                albumPic = album.getPicture();
            }
            if (album.getDes() != null) {
                albumDes = album.getDes();
            }
            if (album.getSource() != null) {
                albumSource = album.getSource();
            }
            if (album.getLiked() != null) {
                albumFav = album.getLiked();
            }
            liked = albumFav;
            addHeaderView();
            if (album.getTitle() != null) {
                albumTitle = album.getTitle();
                if (titleBar != null) {
                    titleBar.setTitle(albumTitle);
                }
            }
            loadCover();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // A successful playlist reply switches albumId to the playlist's album id when one is
        // given, so the following refreshItems and favorite calls use that id.
        registerMessageReceiver("/lib/playlist/get/by/id", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                setProgressState(0);
                if (isMessageOK(msg)) {
                    LibPlaylistRes res = (LibPlaylistRes) msg.obj;
                    if (res != null && res.getData() != null) {
                        if (res.getData().getLibAlbumId() != null) {
                            albumId = res.getData().getLibAlbumId();
                        }
                        bindPlaylistInfo(res.getData());
                    }
                    refreshItems();
                } else {
                    // Same failure handling in every data receiver: an empty list shows the empty
                    // view with retry, and a non-empty list keeps its rows and shows a toast
                    // unless the screen is paused.
                    if (mItems == null || mItems.isEmpty()) {
                        updateEmptyState(true, true);
                    } else {
                        if (!paused) {
                            CommonUI.showError(TreasuryAlbumActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/audio/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // Replies are matched by the requestId in the message data. The spinner is hidden
                // before the check, so even a reply to another request hides it.
                int rid = data.getInt("requestId", 0);
                setProgressState(0);
                // Only the matching reply clears audioRequestId and updates the list.
                if (audioRequestId != 0 && audioRequestId == rid) {
                    audioRequestId = 0;
                    if (isMessageOK(msg)) {
                        refreshItems();
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            updateEmptyState(true, true);
                        } else {
                            if (!paused) {
                                CommonUI.showError(TreasuryAlbumActivity.this, msg.arg1);
                            }
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/album/get/by/id", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // Rebinds the header only when a response object exists, but refreshItems still
                // runs on any OK message.
                setProgressState(0);
                if (isMessageOK(msg)) {
                    LibAlbumRes res = (LibAlbumRes) msg.obj;
                    if (res != null) {
                        bindAlbumInfo(res.getData());
                    }
                    refreshItems();
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        updateEmptyState(true, true);
                    } else {
                        if (!paused) {
                            CommonUI.showError(TreasuryAlbumActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Like and unlike replies share likeRequestId. A reply is ignored when no request
                // is pending or its id differs.
                Bundle data = msg.getData();
                int rid = data.getInt("requestId", 0);
                if (likeRequestId == 0 || likeRequestId != rid) {
                    return;
                }
                likeRequestId = 0;
                // Error code 12001 is handled the same as an OK reply here.
                if (isMessageOK(msg) || msg.arg1 == 12001) {
                    favoriteStateTv.setText(R.string.str_article_favorite_succeed);
                    liked = true;
                } else {
                    liked = false;
                    CommonUI.showError(TreasuryAlbumActivity.this, msg.arg1);
                }
                updateFavIcon();
                // The prompt stays visible one second after the result text is set, then fades
                // out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFavoriteLoading(false);
                    }
                }, 1000);
            }
        });
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int rid = data.getInt("requestId", 0);
                if (likeRequestId == 0 || likeRequestId != rid) {
                    return;
                }
                likeRequestId = 0;
                // Unlike has no extra accepted code. On failure liked returns to true.
                if (isMessageOK(msg)) {
                    favoriteStateTv.setText(R.string.str_article_favroite_canceled);
                    liked = false;
                } else {
                    liked = true;
                    CommonUI.showError(TreasuryAlbumActivity.this, msg.arg1);
                }
                updateFavIcon();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFavoriteLoading(false);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if(mListView != null) {
            firstLayout = true;
            checkVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
        if (fromHd) {
            // In device mode the animation runs only while the device reports status 1.
            setPlayingRefresh(HdMusicController.getInstance().getCurPlayStatus() == 1);
        } else {
            // In in-app mode, the music bar is hidden when nothing is playing or paused, and the
            // animation follows the playing state.
            BBMusicHelper.setUpBBStopForeground();
            if (!isBBPlaying()) {
                if (bbMusicBar != null) {
                    bbMusicBar.clearAnimation();
                    BTViewUtils.setViewGone(bbMusicBar);
                }
            }
            setPlayingRefresh(BBMusicHelper.getBBState() == BBState.Playing);
        }
    }

    /**
     * A paused track counts as active, so the in-app bar stays visible while paused.
     */
    private boolean isBBPlaying() {
        return BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Moves the music service to the foreground when the app leaves view without this screen
        // finishing. Device mode skips it.
        if (!fromHd && !finishing && !AppUtils.isAppResume(this))
            BBMusicHelper.setUpBBAsForeground();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 79 returns an audio id and its liked flag. The matching row is updated
        // without refetching.
        if (requestCode == 79 && data != null) {
            int id = data.getIntExtra("treasury_item_id", 0);
            boolean liked = data.getBooleanExtra("treasury_item_liked", false);
            updateAudioLiked(id, liked);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        if (fromHd) {
            HdMusicController.getInstance().unRegisterObserver(stateChangeObserver);
        } else {
            HdMusicController.getInstance().unRegisterSendStatusListenerObserver(sendStatusObserver);
            BBMusicHelper.unBindHelper(this);
            BBMusicHelper.setUpBBStopForeground();
        }
        if (handler != null) {
            // removeCallbacksAndMessages(null) also drops pending 101 messages and the delayed
            // favorite-prompt fade, so none of them reach views after destruction.
            handler.removeMessages(102);
            handler.removeCallbacksAndMessages(null);
        }
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        adapter = null;
        if (mItems != null) {
            mItems.clear();
        }
    }

    /**
     * Updates only the first audio row with a matching id, then rebinds all rows.
     */
    private void updateAudioLiked(int id, boolean liked) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if(item == null || item.itemType != 1) continue;
            TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
            if (audioItem.audId == id) {
                audioItem.liked = liked;
                break;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Existing 102 messages are removed before a new one is queued, so only one animation loop
     * runs. The first tick comes after 50 ms and later ticks every 150 ms.
     */
    private void setPlayingRefresh(boolean playing) {
        if (playing) {
            if(handler != null){
                handler.removeMessages(102);
                handler.sendEmptyMessageDelayed(102, 50);
            }
        } else {
            if(handler != null){
                handler.removeMessages(102);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up goes through exitWithResult so the favorite result is set before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Keeps the inherited mIsScroll flag true while touch-scrolling or flinging and false when
        // idle.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE : {
                mIsScroll = false;
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL : {
                mIsScroll = true;
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING : {
                mIsScroll = true;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Title fading is skipped while the empty view is visible, because updateEmptyState sets
        // fixed title colors then.
        if (mEmpty != null && mEmpty.getVisibility() == View.VISIBLE) {
        } else {
            int alpha = calcTitleAlpha();
            updateTitleAlpha(alpha);
        }
        checkVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;
    private boolean statusBarDark = false;
    /**
     * At alpha above 127 the title turns dark gray with that alpha; otherwise it is white with the
     * inverse alpha. Example: 200 gives dark text at alpha 200, and 60 gives white text at alpha
     * 195.
     */
    private void updateTitleAlpha(int alpha) {
        if (titleBar != null) {
            titleBar.updateAlpha(alpha, true, false);

            if (alpha > 127) {
                titleBar.setTitleColor(Color.argb(alpha, 50, 50, 50));
            } else {
                titleBar.setTitleColor(Color.argb(255 - alpha, 255, 255, 255));
            }
        }
        if(topLollipopImg != null && topLollipopImg.getVisibility() == View.VISIBLE){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                topLollipopImg.setAlpha(alpha);
            }
            // The status bar font color is changed only when the dark or light decision crosses
            // 127, not on every scroll step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isDark = alpha > 127;
                if(isDark != statusBarDark){
                    BTStatusBarUtil.setStatusFontColor(TreasuryAlbumActivity.this, isDark);
                    statusBarDark = isDark;
                }
            }
        }
    }

    /**
     * Alpha grows with how far the first child has scrolled above the list top, relative to its
     * height, and is 255 once the first visible position is past 0. Example: a 400 px header at
     * top −200 gives 200 / 400 × 255 = 127.
     */
    private int calcTitleAlpha() {
        int alpha = 0;
        if (mListView == null) {
            return 0;
        }
        int firstVisible = mListView.getFirstVisiblePosition();
        if (firstVisible > 0) {
            return 255;
        }
        View firstView = mListView.getChildAt(0);
        if (firstView == null) {
            return 0;
        }
        int height = firstView.getHeight();
        if (height <= 0) {
            return 0;
        }
        if (firstVisible == 0) {
            int top = firstView.getTop();
            if (top < 20) {
                alpha = (int)((float)-top / height * 255);
            } else {
                alpha = (int)((float)(-top + 10) / height * 255);
            }
        }
        return alpha > 255 ? 255 : alpha;
    }

    /**
     * Needs favTv, so it works only after addHeaderView has created the header. Bounds are set
     * because setCompoundDrawables ignores intrinsic size.
     */
    private void updateFavIcon() {
        if (liked) {
            Drawable playDrawable = getResources().getDrawable(R.drawable.ic_treasury_album_faved_sel);
            playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(),
                    playDrawable.getMinimumHeight());
            favTv.setCompoundDrawables(playDrawable, null, null, null);
        } else {
            Drawable playDrawable = getResources().getDrawable(R.drawable.ic_treasury_album_faved_nor);
            playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(),
                    playDrawable.getMinimumHeight());
            favTv.setCompoundDrawables(playDrawable, null, null, null);
        }
        favTv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.treasury_album_head_drawable_padding));
    }

    /**
     * The footer is a plain transparent image, so it only adds space at the end of the list.
     */
    private void addFooterView() {
        ImageView imv = new ImageView(this);
        imv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        int height = ScreenUtils.dp2px(this, fromHd?70:60);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        imv.setLayoutParams(params);
        mListView.addFooterView(imv);
    }

    @SuppressLint("InflateParams")
    private void addHeaderView() {
        if (headerView != null && headerView.getParent() != null) {
            mListView.removeHeaderView(headerView);
        }
        headerView = LayoutInflater.from(this).inflate(R.layout.treasury_audio_list_head, null);

        View contentView = headerView.findViewById(R.id.content_ll);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        int height = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_head_height);
        int heightLollipop = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_head_height_lollipop);
        boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    hasLollipop ? heightLollipop : height);
        } else {
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = hasLollipop ? heightLollipop : height;
        }
        contentView.setLayoutParams(layoutParams);
        TextView albumDesTv = (TextView) headerView.findViewById(R.id.tv_album_des);
        if (titleBar != null) {
            titleBar.setTitle(albumTitle);
        }
        if (!TextUtils.isEmpty(albumDes)) {
            albumDesTv.setText(albumDes);
        } else {
            albumDesTv.setText("");
        }
        blurBgImg = (ImageView) headerView.findViewById(R.id.iv_blur_bg);
        albumThumb = (ImageView) headerView.findViewById(R.id.iv_album_thumb);
        favTv = (TextView) headerView.findViewById(R.id.tv_album_fav);
        downloadTv = (TextView) headerView.findViewById(R.id.tv_album_download);
        aiTv = (TextView) headerView.findViewById(R.id.tv_ai);

        fmIv = (ImageView) headerView.findViewById(R.id.fm_iv);

        // The source code picks the header badge. The first two listed sources show their own icon
        // and hide download, the third shows download without a badge, and any other source shows
        // neither.
        if (albumSource == ItemSource.QINGTING_FM.getCode()) {
            downloadTv.setVisibility(View.GONE);
            fmIv.setVisibility(View.VISIBLE);
            fmIv.setImageResource(R.drawable.ic_album_fm);

        } else if ( albumSource == ItemSource.XIMALAYA.getCode()) {
            downloadTv.setVisibility(View.GONE);
            fmIv.setVisibility(View.VISIBLE);
            fmIv.setImageResource(R.drawable.ic_album_ximalaya);

        } else if ( albumSource == ItemSource.QBB.getCode()) {
            downloadTv.setVisibility(View.VISIBLE);
            fmIv.setVisibility(View.GONE);
        } else {
            downloadTv.setVisibility(View.GONE);
            fmIv.setVisibility(View.GONE);
        }

        // The device-play button is shown only outside device mode, when the device feature is on
        // and at least one device is bound.
        if (fromHd) {
            BTViewUtils.setViewGone(aiTv);
        } else {
            HdMgr hdMgr = BTEngine.singleton().getHdMgr();
            if (!BTEngine.singleton().getHdMgr().isHdOpen()
                    || hdMgr.getBindDevicesCache() == null
                    || hdMgr.getBindDevicesCache().size() <= 0) {
                BTViewUtils.setViewGone(aiTv);
            } else {
                BTViewUtils.setViewVisible(aiTv);
            }
        }
        BTViewUtils.setViewGone(downloadTv);
        contentNullTv = (TextView) headerView.findViewById(R.id.tv_content_null);
        updateFavIcon();
        favTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        downloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.logEvent("Download Library Album");
                // Requires a network. When the second check, with type 1, fails, a confirmation
                // dialog appears before downloading.
                if (BTNetWorkUtils.networkIsAvailable(TreasuryAlbumActivity.this)) {
                    if (BTNetWorkUtils.networkIsAvailable(TreasuryAlbumActivity.this, 1)) {
                        downloadAlbum();
                    } else {
                        showDownloadDialog();
                    }
                } else {
                    CommonUI.showTipInfo(TreasuryAlbumActivity.this, R.string.err_network);
                }
            }
        });
        aiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the first audio of the album to the device.
                playAudioAt(0);
            }
        });
        TextView tvPlay = (TextView) headerView.findViewById(R.id.tv_play);
        tvPlay.setText(fromHd ? R.string.str_hd_detail_play_all: R.string.random_to_play_all_audio_head_title);
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item at index 0 is used as the starting track, so at least one row is
                // required before anything plays.
                if (mItems == null || mItems.isEmpty()) return;
                BaseItem item = mItems.get(0);
                if (item instanceof TreasuryAudioItem) {
                    if (fromHd) {
                        playAudioAt(0);
                    } else {
                        String pageName = getPageName();
                        AliAnalytics.logParentingV3(pageName, "Random_Play", logTrackInfo);

                        List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getAudios(albumId);
                        TreasuryAudioItem treasuryAudioItem = (TreasuryAudioItem) item;
                        List<BBMusicItem> bbItems = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(audios, null, treasuryAudioItem.albumTitle);
                        if(bbItems == null) {
                            return;
                        }
                        BBMusicHelper.initBBMusicItem(bbItems, treasuryAudioItem.audId, true, true);
                        BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                        if (curItem != null) {
                            TreasuryAudioPlayActivity.statAudioPlayForResult(TreasuryAlbumActivity.this, curItem);
                        }
                    }
                }
            }
        });
        // The header is added as not selectable, so the list treats it as a plain view and not as
        // a clickable item.
        mListView.addHeaderView(headerView, null, false);
    }

    /**
     * Runs the database work on a new thread and reports back through handler message 101. An
     * album already in the download table stops the work with a tip. If the album is not cached,
     * no album record is inserted, but the audio rows are still queued.
     */
    private void downloadAlbum() {
        initWaitDialog();
        showWaitDialog(true);
        new Thread() {
            @Override
            public void run() {
                TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
                LibAlbum libAlbum = treasuryMgr.getAlbum(5, albumId);
                if (libAlbum != null) {
                    TreasuryAlbumItem treasuryAlbumItem = new TreasuryAlbumItem(libAlbum, 1);
                    if (!isNotDownloaded(treasuryAlbumItem.albId)) {
                        showWaitDialog(false);
                        CommonUI.showTipInfo(TreasuryAlbumActivity.this, R.string.str_treasury_has_downloaded);
                        return;
                    } else {
                        treasuryMgr.insertDownAlbum(treasuryAlbumItem);
                    }
                }
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if(item == null || item.itemType != 1) continue;
                        TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                        treasuryMgr.insertDownMusic(audioItem, true);
                    }
                }

                if (handler != null) {
                    Message msg = handler.obtainMessage(101);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * True when the download table has no record for this album id.
     */
    private boolean isNotDownloaded(int albId) {
        return BTEngine.singleton().getTreasuryMgr().getDownAlbum(albId) == null;
    }

    /**
     * Confirm dialog shown before downloading when the type 1 network check fails. Only the
     * positive button starts the download.
     */
    private void showDownloadDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_treasury_flow_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_down_pid,
                R.string.str_settings_update_later, new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        downloadAlbum();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Starts a fade only when the visibility actually changes, so repeated calls do not restart
     * the animation.
     */
    private void setFavoriteLoading(boolean loading) {
        if (favoritePromptView != null) {
            if (loading) {
                if (favoritePromptView.getVisibility() == View.INVISIBLE
                        || favoritePromptView.getVisibility() == View.GONE) {
                    favoritePromptView.setVisibility(View.VISIBLE);
                    favoritePromptView.startAnimation(AnimationUtils.loadAnimation(TreasuryAlbumActivity.this, android.R.anim.fade_in));
                }
            } else {
                if (favoritePromptView.getVisibility() == View.VISIBLE) {
                    favoritePromptView.setVisibility(View.INVISIBLE);
                    favoritePromptView.startAnimation(AnimationUtils.loadAnimation(TreasuryAlbumActivity.this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Flips liked and the icon before the server answers. The like and unlike receivers confirm or
     * undo the change. Analytics logs "0" for removing and "1" for adding the favorite.
     */
    private void toggleFavorite() {
        if (likeRequestId != 0) return;
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        setFavoriteLoading(true);
        if (liked) {
            AliAnalytics.logParentingV3(getPageName(), "Collect",
                    logTrackInfo, AliAnalytics.getLogExtInfo(null, "0", null,
                            null, null, null, null, null));
            favoriteStateTv.setText(R.string.str_article_favroite_cancelling);
            likeRequestId = treasuryMgr.requestRemoveFavorite(albumId, 5);
            liked = false;
        } else {
            Flurry.logEvent("Favorite Library Album");
            AliAnalytics.logParentingV3(getPageName(), "Collect",
                    logTrackInfo, AliAnalytics.getLogExtInfo(null, "1", null,
                            null, null, null, null, null));
            favoriteStateTv.setText(R.string.str_article_favroiting);
            likeRequestId = treasuryMgr.requestAddFavorite(albumId, 5);
            liked = true;
        }
        updateFavIcon();
    }

    /**
     * Rebuilds mItems from TreasuryMgr's cached audios and reuses an existing row object when its
     * audio id matches. Each reused row is removed from the old list so a duplicate id gets a new
     * item. Example: old ids [7, 9] and new [9, 4] keep 9's object, create 4 and drop 7. A null
     * list leaves mItems and the empty state unchanged.
     */
    private void refreshItems() {
        List<LibAudio> libAudios = BTEngine.singleton().getTreasuryMgr().getAudios(albumId);
        List<BaseItem> items = new ArrayList<>();
        if (libAudios != null) {
            for (int i = 0; i < libAudios.size(); i++) {
                LibAudio libAudio = libAudios.get(i);
                if (libAudio != null) {
                    TreasuryAudioItem item = null;
                    if (mItems != null) {
                        int id = -1;
                        // An audio with no id is matched as −1.
                        if (libAudio.getId() != null) {
                            id = libAudio.getId();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if(mItems.get(j) == null || mItems.get(j).itemType != 1) continue;
                            TreasuryAudioItem oldTemp = (TreasuryAudioItem) mItems.get(j);
                            if (oldTemp.audId == id) {
                                oldTemp.update(libAudio, albumPic, albumTitle, albumId);
                                mItems.remove(j);
                                item = oldTemp;
                                break;
                            }
                        }
                    }
                    if (item == null) {
                        item = new TreasuryAudioItem(libAudio, albumPic, albumId, albumTitle, 1);
                    }
                    // Device-mode rows get play mode 2, which updatePlayingIcon compares with the
                    // device's current play mode.
                    if (fromHd) {
                        item.fromHd = true;
                        item.playMode = 2;
                    }
                    // first and last follow the index in the cached list, which the row views use
                    // for edge styling.
                    item.first = (i == 0);
                    item.last = (i == libAudios.size() - 1);
                    items.add(item);
                }
            }
            mItems = items;
            // The adapter is created on the first non-null list. Later refreshes only notify it.
            if (adapter == null) {
                adapter = new AlbumAdapter(this);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (mItems != null && mItems.size() > 0) {
                updateEmptyState(false, false);
            } else {
                updateEmptyState(true, false);
            }
        }
    }

    /**
     * The cache file is the MD5 of the picture URL plus ".jpg" in the treasury cache directory, or
     * the album id when hashing fails. With no picture, both image views get default resources at
     * once.
     */
    private void loadCover() {
        if(!TextUtils.isEmpty(albumPic)) {
            String picImgPath = null;
            try {
                picImgPath = new MD5Digest().md5crypt(albumPic);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(picImgPath)) {
                picImgPath = Config.getTreasuryCachePath() + File.separator + albumId + ".jpg";
            } else {
                picImgPath = Config.getTreasuryCachePath() + File.separator + picImgPath + ".jpg";
            }
            if(!TextUtils.isEmpty(picImgPath)) {
                int thumbWidth = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_thumb_width);
                int thumbHeight = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_thumb_height);
                BTImageLoader.loadImage(this, albumPic, picImgPath, 2, thumbWidth, thumbHeight, blurTarget, 4095);
            }
        } else {
            if (albumThumb != null) {
                albumThumb.setImageResource(R.drawable.drawable_album_default_thumb);
            }
            if (blurBgImg != null) {
                blurBgImg.setImageResource(R.drawable.ic_treasury_album_bg_default);
            }
        }
    }

    /**
     * Image loader callback for the cover. Placeholder and error both show the default images.
     */
    private ITarget<Bitmap> blurTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap obj, int flag) {
            applyResult(obj, flag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int flag) {
            setDefaultCover();
        }

        @Override
        public void loadError(Drawable errorDrawable, int flag) {
            setDefaultCover();
        }

        // Blurring and corner rounding run on the executor thread, and the finished bitmaps are
        // posted to the main handler. The corner radius is 5 dp. An out-of-memory failure is
        // logged and leaves the current images in place.
        public void applyResult(final Bitmap bitmap, int flag) {
            if (blurBgImg != null) {
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap blurBitmap = BTBitmapUtils.boxBlurFilter(bitmap);
                            final Bitmap roundBitmap = BTBitmapUtils.getRoundCornerBitmap(bitmap,
                                    ScreenUtils.dp2px(albumThumb.getContext(), 5));
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (albumThumb != null) {
                                        albumThumb.setImageBitmap(roundBitmap);
                                    }
                                    if (blurBgImg != null) {
                                        blurBgImg.setImageBitmap(blurBitmap);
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
     * Shows the rounded default thumbnail. When decoding or rounding runs out of memory, the plain
     * resource is used instead.
     */
    private void setDefaultCover() {
        if (albumThumb != null) {
            try {
                Bitmap cover = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_album_default_thumb);
                Bitmap roundBitmap = BTBitmapUtils.getRoundCornerBitmap(cover,ScreenUtils.dp2px(this, 5));
                albumThumb.setImageBitmap(roundBitmap);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                albumThumb.setImageResource(R.drawable.drawable_album_default_thumb);
            }
        }
        if (blurBgImg != null) {
            blurBgImg.setImageResource(R.drawable.ic_treasury_album_bg_default);
        }
    }

    /**
     * State 1 shows the spinner, states 2 and 3 leave it as it is, and any other value hides it.
     */
    private void setProgressState(int state) {
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (state != 3 && state != 2) {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * With the empty view visible the header is not shown, so the title, back icon and status bar
     * font switch to dark. Hiding it restores the white title and back icon.
     */
    private void updateEmptyState(boolean visible, boolean retry) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, retry);
        if (visible) {
            titleBar.setTitleColor(getResources().getColor(R.color.textcolor_323232));
            Drawable leftIcon = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b_small);
            leftTv.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            titleBar.setLeftTv(leftTv);
            BTStatusBarUtil.setStatusFontColor(TreasuryAlbumActivity.this, true);
        } else {
            titleBar.setTitleColor(Color.WHITE);
            Drawable leftIcon = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w_small);
            leftTv.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            titleBar.setLeftTv(leftTv);
        }
    }

    /**
     * The result carries the album id and final liked state only when the favorite changed here.
     * Otherwise no result is set.
     */
    private void exitWithResult() {
        finishing = true;
        if (albumFav != liked) {
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", albumId);
            intent.putExtra("treasury_item_liked", liked);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Device mode marks a row as playing only when set id, audio id and play mode all match the
     * device's current item, and its status is 1 or 3. In-app mode marks it when the service is
     * playing or paused on that audio id. Example: paused in-app on audio 42 marks row 42.
     */
    private void updatePlayingIcon(TextView textView, TreasuryAudioItem item) {
        if (textView == null) return;
        boolean isPlaying = false;
        if (fromHd) {
            BBMusicItem cmi = HdMusicController.getInstance().getCurMusicItem();
            if (cmi == null) {
                isPlaying = false;
            } else {
                long audId = cmi.musicId;
                long setId = cmi.setId;
                if (albumId != setId || audId != item.audId
                        || item.playMode != HdMusicController.getInstance().getCurPlayMode()) {
                    isPlaying = false;
                } else {
                    int status = HdMusicController.getInstance().getCurPlayStatus();
                    isPlaying = status == 1 || status == 3;
                }
            }
        } else {
            long curMusicId = BBMusicHelper.getBBMusicId();
            BBState state = BBMusicHelper.getBBState();
            isPlaying = (state == BBState.Playing || state == BBState.Paused) && curMusicId == item.audId;
        }

        if (isPlaying) {
            // A new drawable instance is made for each playing row, and the handler animates that
            // latest instance.
            playingDrawable = null;
            playingDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
            playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(),
                    playingDrawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, playingDrawable, null);
            textView.setTextColor(Color.parseColor("#f0a715"));
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * The popup is dismissed by outside touches. Its background drawable lets outside touch
     * handling work on older platforms. It shows 102 dp left of and 14 dp above the anchor's lower
     * edge, aligned to the end. Tapping it pushes that row to the device, and display errors are
     * ignored.
     */
    private void showItemPopMenu(final int position, View view) {
        View menuView = LayoutInflater.from(this).inflate(R.layout.view_hd_album_pop, null);
        final PopupWindow popup = new PopupWindow(
                menuView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                playAudioAt(position);
            }
        });
        try {
            popup.showAsDropDown(view, -ScreenUtils.dp2px(this, 102), -ScreenUtils.dp2px(this, 14), Gravity.END);
        } catch (Exception ignored) {
        }
    }

    /**
     * The position indexes a list built from all cached audios, so it relies on that list matching
     * the row order. Positions out of range, or a null entry, push nothing.
     */
    private void playAudioAt(int position) {
        List<LibAudio> libAudios = BTEngine.singleton().getTreasuryMgr().getAudios(albumId);
        List<BBMusicItem> items = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(libAudios, null, null);
        if (items != null && position < items.size() && position >= 0) {
            BBMusicItem bbMusicItem = items.get(position);
            if (bbMusicItem != null) {
                long audioId = bbMusicItem.musicId;
                HdMusicController.getInstance().sendBBMusic(0, audioId, items, 2, albumTitle);
                HashMap<String, String> map = new HashMap<>();
                map.put("audioId", String.valueOf(audioId));
                AliAnalytics.logAiV3(getPageName(), "Audio_Push", logTrackInfo, map);
            }
        }
    }

    /**
     * 设备发送状态监听
     */
    HdMusicController.OnSendStatusObserver sendStatusObserver = new HdMusicController.OnSendStatusObserver() {
        // After a push to the device succeeds, in-app playback is paused when it is playing,
        // unless its source is Chapter.
        @Override
        public void onSendSuccess() {
            if ((BBMusicHelper.getBBState() == BBState.Playing)) {
                if (BBMusicHelper.getBBBBSource() != BBSource.Chapter) {
                    BBMusicHelper.bbPause();
                }
            }
        }

        @Override
        public void onSendFailure() {

        }
    };

    /**
     * Each device event recomputes the row flags. The explicit setPlayingRefresh call afterwards
     * overrides the one refreshPlayStatus made from the raw status.
     */
    HdMusicController.OnStateChangeObserver stateChangeObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem item) {
            refreshPlayStatus();
            setPlayingRefresh(true);
        }

        @Override
        public void onAiPause() {
            refreshPlayStatus();
            setPlayingRefresh(false);
        }

        @Override
        public void onAiStop() {
            refreshPlayStatus();
            setPlayingRefresh(false);
        }

        @Override
        public void onAiStatus(boolean isAiPlaying) {

        }
    };

    @Override
    public void onPlay(BBMusicItem item) {
        // Starts the animation and rebinds rows so that updatePlayingIcon moves the icon to the
        // new track.
        setPlayingRefresh(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPaused() {
        // Stops the animation loop. Rebinding keeps the icon on a paused track, because paused
        // still counts as playing in updatePlayingIcon.
        if(handler != null){
            handler.removeMessages(102);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStopped() {
        if(handler != null){
            handler.removeMessages(102);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPosition(int pos) {

    }

    @Override
    public void onSeekToLast(int pos) {

    }

    @Override
    public void onRemain(int state, long remain) {

    }

    //统计新滑入屏幕的条目
    private void checkVisibleItems(AbsListView view, int firstVisible, int visibleCount) {
        // The first pass logs every visible row, or the header. Later passes work out the
        // direction from the first position and the top offset. Scrolling up logs the new top row
        // when the first position changes; scrolling down logs the new bottom row. Example: one
        // header, first 1, count 6 gives bottom 7 and logs row 7 − 1 − 1 = 5.
        if (firstLayout) {
            if (visibleCount <= 0) {
                return;
            }
            firstLayout = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
                if (i < headerCount) {
                    logHeaderView();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            View firstView = view.getChildAt(0);
            int top;
            if (firstView == null) {
                top = 0;
            } else {
                top = firstView.getTop();
            }
            // With the same first row, the direction comes from the top offset. An unchanged
            // offset keeps the previous direction.
            if (firstVisible == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisible < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int headerCount = getHeaderCount();
            if (scrollingUp) {
                if (firstVisible != lastFirstVisible) {
                    if (firstVisible < headerCount) {
                        logHeaderView();
                    } else {
                        logItemView(firstVisible - headerCount);
                    }
                }
            } else {
                int lastVisible = firstVisible + visibleCount;
                if (lastVisible != lastLastVisible) {
                    logItemView(lastVisible - headerCount - 1);
                }
            }
            lastTop = top;
        }
        lastFirstVisible = firstVisible;
        lastLastVisible = firstVisible + visibleCount;
    }

    /**
     * Returns 0 when the list is missing or has no header rows, so row indexes equal list
     * positions.
     */
    private int getHeaderCount() {
        if(mListView != null) {
            if(mListView.getHeaderViewsCount() > 0){
                return mListView.getHeaderViewsCount();
            }
        }
        return 0;
    }

    /**
     * Indexes outside mItems and null rows are ignored. Only audio rows send a View event with
     * their own track info.
     */
    private void logItemView(int position) {
        if(mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(position);
        if(item == null){
            return;
        }
        if(item.itemType == 1) {
            TreasuryAudioItem tItem = (TreasuryAudioItem) item;
            String pageName = getPageName();
            AliAnalytics.logParentingV3(pageName, "View", tItem.logTrackInfo);
        }
    }

    /**
     * Flags a row as playing only for status 1 on the matching set and audio id. Then the
     * animation state is updated and the rows are rebound.
     */
    private void refreshPlayStatus() {
        int status = HdMusicController.getInstance().getCurPlayStatus();
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if(item != null && item.itemType == 1) {
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                    BBMusicItem cmi = HdMusicController.getInstance().getCurMusicItem();
                    if (cmi != null) {
                        long audId = cmi.musicId;
                        long setId = cmi.setId;
                        if (albumId == setId && audId == audioItem.audId) {
                            audioItem.isPlaying = status == 1;
                        } else {
                            audioItem.isPlaying = false;
                        }
                    } else {
                        audioItem.isPlaying = false;
                    }
                }

            }
        }
        setPlayingRefresh(status == 1);
        notifyAdapter();
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void logHeaderView() {
    }

    /**
     * Page key shared by the analytics events and the device music bar.
     */
    @Override
    public String getPageName() {
        return "Lib_Album_Detail";
    }

    @Override
    public String getBTCacheDirName() {
        return null;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    /**
     * Renders mItems directly, one row layout per audio. Bindings read activity fields such as
     * fromHd, so they follow the current mode.
     */
    class AlbumAdapter extends BaseAdapter {

        private Context context;

        AlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            BaseItem item = (BaseItem) obj;
            return item.itemType;
        }
        @Override
        public Object getItem(int position) {
            // Returns null for positions outside mItems. The item click listener relies on this
            // for footer taps.
            if (mItems != null && position >= 0 && position < mItems.size())
                return mItems.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change when rows are reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlbumItemHolder holder = null;
            if (convertView == null) {
                holder = new AlbumItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.album_list_item_new, parent, false);
                holder.songNameTv = (TextView) convertView.findViewById(R.id.song_name);
                holder.songDurTv = (TextView) convertView.findViewById(R.id.song_dur);
                holder.moreIv = (ImageView) convertView.findViewById(R.id.more_iv);
                convertView.setTag(holder);
            } else {
                holder = (AlbumItemHolder) convertView.getTag();
            }
            TreasuryAudioItem item = null;
            if (mItems.get(position) != null && mItems.get(position).itemType == 1) {
                item = (TreasuryAudioItem) mItems.get(position);
            }

            if (item != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    holder.songNameTv.setText(item.title);
                }
                String dur = TreasuryAudioItemView.getDurationString(item.duration);
                if (!TextUtils.isEmpty(dur)) {
                    holder.songDurTv.setText(dur);
                }
                // Decides the playing icon and text color again on every bind, which is how
                // notifyDataSetChanged updates the indicator.
                updatePlayingIcon(holder.songNameTv, item);
            }
            // The listener is set again on every bind so that a recycled view reports its current
            // position.
            holder.moreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemPopMenu(position, v);
                }
            });
            // The more button appears only outside device mode, when the device feature is on, a
            // device is bound, and the API level is above 18.
            if (fromHd) {
                BTViewUtils.setViewGone(holder.moreIv);
            } else {
                HdMgr hdMgr = BTEngine.singleton().getHdMgr();
                if (hdMgr.isHdOpen()) {
                    if (hdMgr.getBindDevicesCache() != null && hdMgr.getBindDevicesCache().size() > 0) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            BTViewUtils.setViewVisible(holder.moreIv);
                        } else {
                            BTViewUtils.setViewGone(holder.moreIv);
                        }
                    } else {
                        BTViewUtils.setViewGone(holder.moreIv);
                    }
                } else {
                    BTViewUtils.setViewGone(holder.moreIv);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    static class AlbumItemHolder {
        ImageView moreIv;
        TextView songNameTv;
        TextView songDurTv;
    }
}
