/*
 * Shows the user's favourite audio list and plays it or pushes it to a bound device. The list is
 * backed by TreasuryMgr's cached favourite audios. onCreate either starts a full network load,
 * when the cache is empty or has no update time, or shows the cache at once and asks for changes
 * since that time. The "/lib/liked/audio/item/get" receiver accepts only the reply whose id equals
 * requestId, then rebuilds mItems: a type-0 top row followed by one type-1 row per audio, drawn by
 * ItemAdapter. Playback callbacks, like/unlike messages and results from the player page update
 * those rows, and animHandler animates the playing row's indicator.
 */
package com.dw.btime.treasury.album;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.library.LibAlbum;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibAudioListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.view.FavAudioItemView;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Registered as a play-state listener through BBMusicHelper.bindHelper in onCreate and released in
 * onDestroy, so onPlay, onPaused and onStopped arrive while the page exists and redraw rows.
 */
public class FavAudioActivity extends BTUrlBaseActivity implements OnBBMusicPlayStateListener {
    private TitleBar titleBar;
    private int albumId;
    private String albumTitle;
    private String logTrackInfo;
    private BBMusicBar musicPlayBar;
    /**
     * While true, the first onScroll that reports visible rows logs every visible row once;
     * afterwards only rows newly revealed at the scrolling edge are logged.
     */
    private boolean initialScroll = true;
    /**
     * lastFirstVisible, lastEndVisible and lastTopOffset are the previous onScroll's first
     * position, one-past-last position and top child offset, compared against the next call to
     * find direction and new rows.
     */
    private int lastFirstVisible = 0;
    private int lastEndVisible = 0;
    private int lastTopOffset = 0;
    private boolean scrollingDown = false;
    private GestureDetector gestureDetector;
    /**
     * Id of the single outstanding TreasuryMgr favourites request; 0 means none. Replies carrying
     * any other id are ignored, and a non-zero id is cancelled in onDestroy.
     */
    private int requestId = 0;
    private int playingMusicId;
    private ItemAdapter itemAdapter;
    /**
     * Drawable level for the play indicator, cycled 0 to 7 by animHandler.
     */
    private int indicatorLevel = 0;
    private Drawable playIndicator;
    /**
     * Message 102 re-posts itself every 150 ms, so once started the loop runs until
     * removeMessages(102). Each tick applies the current level and then advances it, for example
     * after level 7 is applied the counter becomes 8 and wraps to 0.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 102) {
                if (playIndicator != null) {
                    playIndicator.setLevel(indicatorLevel);
                }
                indicatorLevel++;
                if (indicatorLevel > 7) {
                    indicatorLevel = 0;
                }
                animHandler.sendEmptyMessageDelayed(102, 150L);
            }
        }
    };
    /**
     * True while the first full load is pending; the reply handler uses it to choose between the
     * full-load and incremental branches.
     */
    private boolean loadingFromNetwork = false;

    /**
     * The activity is started only when the context is an Activity or a ContextWrapper whose
     * direct base is one; any other context does nothing. onCreate reads both extras back under
     * the same keys.
     */
    public static void startToThis(Context context, int id, String title) {
        Intent intent = new Intent(context, FavAudioActivity.class);
        intent.putExtra("treasury_album_id", id);
        intent.putExtra("treasury_album_title", title);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof Activity) {
                base.startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        albumId = intent.getIntExtra("treasury_album_id", 0);
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        // Album lookup with type 5 supplies logTrackInfo for analytics; when the album is not
        // cached, logTrackInfo stays null.
        LibAlbum album = treasuryMgr.getAlbum(5, albumId);
        if (album != null) {
            logTrackInfo = album.getLogTrackInfo();
        }
        albumTitle = intent.getStringExtra("treasury_album_title");
        setContentView(R.layout.fav_audio_list);
        // setupTitleBar assigns mListView and the empty, progress and update-bar views, so it must
        // run before the adapter and listeners below are attached.
        setupTitleBar();
        itemAdapter = new ItemAdapter();
        mListView.setAdapter(itemAdapter);
        mListView.setOnScrollListener(this);
        // The adapter is already attached when mItems is created; getCount and getItem return 0
        // and null while mItems is null.
        mItems = new ArrayList<BaseItem>();
        HdMgr hdMgr = BTEngine.singleton().getHdMgr();
        List<LibAudio> list = BTEngine.singleton().getTreasuryMgr().getFavAudios();
        // A full network load runs when there is nothing cached or the cache was never stamped
        // with an update time; otherwise the cached list is shown at once and an incremental
        // request is sent with the stored update time.
        if (list == null || list.isEmpty() || treasuryMgr.getFavAudiosUpdateTime() == 0) {
            loadingFromNetwork = true;
            requestId = treasuryMgr.requestLatestFavAudio();
            // Loading state for the full load; the reply handler resets it with setState(0, ...)
            // whatever the result.
            setState(1, false, true, false);
        } else {
            loadingFromNetwork = false;
            requestId = treasuryMgr.requestFavAudios(null, treasuryMgr.getFavAudiosUpdateTime());
            refreshItems(list);
        }
        musicPlayBar = findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
        BBMusicHelper.bindHelper(this);
        setupGestureDetector();
        // The device-send observer is registered only when the hardware feature is open and at
        // least one bound device is cached. onDestroy unregisters it in every case.
        if(BTEngine.singleton().getHdMgr().isHdOpen()
                && hdMgr.getBindDevicesCache() != null && hdMgr.getBindDevicesCache().size() > 0){
            HdMusicController.getInstance().registerSendStatusListenerObserver(sendStatusObserver);
        }
        // The empty view consumes touches so they do not reach views under it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        // Touches are fed to the gesture detector only to show or hide the music bar; returning
        // false leaves scrolling and item clicks to the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestureDetector != null){
                    gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Adds a transparent 60 dp footer row. Its list position equals the adapter count, so the item
     * click check rejects it, and logItemView ignores it as out of range.
     */
    private void addFooterView(){
        ImageView iv = new ImageView(this);
        iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(this, 60)));
        mListView.addFooterView(iv);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is moved to the foreground only when it is playing and the app is no longer
        // resumed; onResume and onDestroy undo this with setUpBBStopForeground.
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    private void setupGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    //手指向上滑 distanceY>0
                    if (musicPlayBar != null) {
                        // distanceY is the previous y minus the current y. A finger moving down 10
                        // px or more in one event gives -10 or less and shows the bar; moving up
                        // 10 px or more hides it; smaller moves change nothing. Returning false
                        // never consumes the event.
                        if (distanceY <= -10) {
                            musicPlayBar.showMusicPlayBar();
                        } else if (distanceY >= 10) {
                            musicPlayBar.hideMusicPlayBar();
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        BBMusicHelper.unBindHelper(this);
        BBMusicHelper.setUpBBStopForeground();
        // Unregistering runs even when onCreate did not register the observer.
        HdMusicController.getInstance().unRegisterSendStatusListenerObserver(sendStatusObserver);
        // Removing message 102 ends the self re-posting indicator loop;
        // removeCallbacksAndMessages(null) then drops anything else queued on the handler.
        if (animHandler != null) {
            animHandler.removeMessages(102);
            animHandler.removeCallbacksAndMessages(null);
        }
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        itemAdapter = null;
        if (mItems != null) {
            mItems.clear();
        }
        // Cancels only a request that has not yet been answered; the reply handler clears
        // requestId when its reply arrives.
        if (requestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 79 and non-null data is used; its item id and
        // liked flag update or remove the matching row.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 79) {
            if (data != null) {
                int audioId = data.getIntExtra("treasury_item_id", 0);
                boolean isLike = data.getBooleanExtra("treasury_item_liked", false);
                onAudioLikeChanged(audioId, isLike);
            }
        }
    }

    private void setupTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.fav_audio);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // The list, footer, update bar, empty view, progress view and indicator are all set up
        // here, not only the title bar.
        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // List positions include header views, so they are shifted to mItems indexes; with
                // one header view, position 3 becomes index 2. Negative indexes and the footer
                // position, which equals the count, are rejected.
                int index = position - mListView.getHeaderViewsCount();
                if (itemAdapter == null || index < 0 || index >= itemAdapter.getCount()) {
                    return;
                }
                try {
                    BaseItem item = (BaseItem) itemAdapter.getItem(index);
                    // Tapping an audio row queues the whole cached favourite list and starts at
                    // the tapped audio id. Tapping the type-0 top row starts random play. Any
                    // exception from casts or the player is caught and printed.
                    if (item.itemType == 1) {
                        AliAnalytics.logParentingV3(getPageName(), "Manual_Play_Audio", ((TreasuryAudioItem) item).logTrackInfo);
                        List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getFavAudios();
                        List<BBMusicItem> list = BBMusicItemFactory
                                .generateBBMusicItemListWithLibAudio(audios, null, ((TreasuryAudioItem)item).albumTitle);
                        // Nothing plays when the factory returns no list.
                        if (list == null) return;
                        BBMusicHelper.initBBMusicItem(list, ((TreasuryAudioItem) item).audId, true, true);
                    } else if (item.itemType == 0) {
                        playRandomAudio();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addFooterView();
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        // Bounds are set because setCompoundDrawables draws with the drawable's own bounds;
        // updateTitleStyle later replaces this drawable.
        playIndicator = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        playIndicator.setBounds(0, 0, playIndicator.getMinimumWidth(), playIndicator.getMinimumHeight());
    }

    /**
     * Draws random rows until one is an audio row. The loop checks at most five draws; after the
     * sixth draw count exceeds 5 and the loop exits without playing. With a top row and three
     * audio rows, each draw hits an audio row with chance 3 in 4. The chosen row only picks the
     * starting audio: the whole favourite list is queued. The current item's setId is then set to
     * 0 and the player page is opened for a result.
     */
    private void playRandomAudio(){
        int count = 0;
        Random r = new Random(System.currentTimeMillis());
        BaseItem baseItem = null;
        while (true){
            if(baseItem != null && baseItem.itemType == 1){
                if(baseItem instanceof TreasuryAudioItem){
                    AliAnalytics.logParentingV3(getPageName(), "Random_Play", logTrackInfo);
                    List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getFavAudios();
                    TreasuryAudioItem item = (TreasuryAudioItem) baseItem;
                    List<BBMusicItem> bbMusicItems = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(audios, null, item.albumTitle);
                    if(bbMusicItems == null) return;
                    BBMusicHelper.initBBMusicItem(bbMusicItems, item.audId, true, true);
                    BBMusicItem curMusic = BBMusicHelper.getBBCurMusicItem();
                    if(curMusic != null){
                        curMusic.setId = 0;
                        TreasuryAudioPlayActivity.statAudioPlayForResult(this, curMusic);
                    }
                }
                break;
            }
            // nextInt requires a positive bound, so mItems must not be empty when this runs.
            int index = r.nextInt(mItems.size());
            baseItem = mItems.get(index);
            if (++count > 5){
                break;
            }
        }

    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * True only when the player source is None and the current music id equals the id of a
     * non-null audio in the list; false for a null list.
     */
    private boolean containsPlayingAudio(List<LibAudio> libAudioList) {
        if (BBMusicHelper.getBBBBSource() == BBSource.None) {
            long musicId = BBMusicHelper.getBBMusicId();
            if (libAudioList != null) {
                for (LibAudio audio : libAudioList) {
                    if (audio != null && audio.getId() == musicId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to a favourites request. Replies with id 0 or an id other than requestId are
        // dropped, so stale replies cannot overwrite the list.
        registerMessageReceiver("/lib/liked/audio/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                int count = bundle.getInt("count", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == FavAudioActivity.this.requestId) {
                    // requestId is cleared before any new request is issued below, which then
                    // stores its own id for onDestroy to cancel.
                    FavAudioActivity.this.requestId = 0;
                    setState(0, false, false, false);
                    // Full-load branch: on success the cache is rendered and an incremental
                    // request follows at once with the new update time. On failure the empty view
                    // and an error are shown.
                    if (loadingFromNetwork) {
                        if (BaseActivity.isMessageOK(message)) {
                            List<LibAudio> list = BTEngine.singleton().getTreasuryMgr().getFavAudios();
                            refreshItems(list);
                            loadingFromNetwork = false;
                            FavAudioActivity.this.requestId = BTEngine.singleton().getTreasuryMgr().requestFavAudios(null, BTEngine.singleton().getTreasuryMgr().getFavAudiosUpdateTime());
                        } else {
                            setEmptyVisible(true, true, null);
                            CommonUI.showError(FavAudioActivity.this, getErrorInfo(message));
                        }
                    } else {
                        if (BaseActivity.isMessageOK(message)) {
                            LibAudioListRes res = (LibAudioListRes) message.obj;
                            // Incremental branch: when the bundle's count exceeds the number of
                            // audios in this response (for example count 12 and 3 returned), the
                            // list is rebuilt from the cache. Otherwise, if the response carries
                            // an update time, another incremental request is sent.
                            int serverCount = res.getList() != null ? res.getList().size() : 0;
                            if (count > serverCount) {
                                List<LibAudio> list = BTEngine.singleton().getTreasuryMgr().getFavAudios();
                                refreshItems(list);
                                // When the rebuilt list holds the current track, the player queue
                                // is rebuilt from it, keeping the current id, the current set
                                // name, and whether it was playing.
                                if (containsPlayingAudio(list)) {
                                    long id = BBMusicHelper.getBBMusicId();
                                    BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
                                    List<BBMusicItem> musicItems = BBMusicItemFactory
                                            .generateBBMusicItemListWithLibAudio(list, null, bbMusicItem != null ? bbMusicItem.setName : null);
                                    if (musicItems == null) return;
                                    BBMusicHelper.initBBMusicItem(musicItems, id, BBMusicHelper.getBBState() == BBState.Playing, true);
                                }
                            } else if (res.getUpdateTime() != null) {
                                FavAudioActivity.this.requestId = BTEngine.singleton().getTreasuryMgr()
                                        .requestFavAudios(null, BTEngine.singleton().getTreasuryMgr().getFavAudiosUpdateTime());
                            }
                        } else {
                            CommonUI.showError(FavAudioActivity.this,
                                    getErrorInfo(message));
                        }
                    }
                }

            }
        });
        // Unlike broadcast: it goes on when the message is OK or its arg1 is 12002, the type is 1,
        // and mItems exists. Only the first audio row with the matching id is removed.
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int likeId = bundle.getInt("item_id");
                int fromType = bundle.getInt("type");
                if ((!BaseActivity.isMessageOK(message) && message.arg1 != 12002) || fromType != 1 || mItems == null) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == 1 && item instanceof TreasuryAudioItem && ((TreasuryAudioItem) item).audId == likeId) {
                        mItems.remove(i);
                        if (itemAdapter != null) {
                            itemAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        });
        // Like broadcast: the same checks as unlike, with 12001 as the accepted arg1. An audio
        // already shown is left as is.
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int likeId = bundle.getInt("item_id");
                int fromType = bundle.getInt("type");
                if ((!BaseActivity.isMessageOK(message) && message.arg1 != 12001) || fromType != 1 || mItems == null) {
                    return;
                }
                boolean foundInList = false;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == 1 && item instanceof TreasuryAudioItem && ((TreasuryAudioItem) item).audId == likeId) {
                        foundInList = true;
                        break;
                    }
                }
                // A new row is built only from an audio present in the cache with non-null album
                // id and id. If the cache lacks it, nothing changes.
                if (!foundInList) {
                    List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getFavAudios();
                    for (int i = 0; i < audios.size(); i++) {
                        LibAudio item = audios.get(i);
                        if (item != null && item.getAlbumId() != null && item.getId() != null && item.getId() == likeId) {
                            TreasuryAudioItem audioItem = new TreasuryAudioItem(item, item.getPicture(), item.getAlbumId(), item.getAlbumName(), 1);
                            // The row is marked playing when the player source is None and the
                            // current music id equals this audio's id.
                            if(BBMusicHelper.getBBBBSource() == BBSource.None && BBMusicHelper.getBBMusicId() == item.getId()){
                                audioItem.isPlaying = true;
                            }else{
                                audioItem.isPlaying = false;
                            }
                            // An empty list gets its top row first, so the new audio can always go
                            // in at index 1, directly under it.
                            if (mItems.isEmpty()) {
                                mItems.add(new BaseItem(0));
                            }
                            setEmptyVisible(false, false, null);
                            mItems.add(1, audioItem);
                            if (itemAdapter != null) {
                                itemAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The matching row gets the liked flag and is removed only when isLike is false. Once no
     * audio rows remain (only the header, or nothing), the empty view is shown.
     */
    private void onAudioLikeChanged(int id, boolean isLike) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                // The cast relies on every type-1 row being a TreasuryAudioItem.
                TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                if (audioItem.audId == id) {
                    audioItem.liked = isLike;
                    if (!isLike) {
                        // Removal is by object and the loop breaks at once, so no shifted index is
                        // read after it.
                        mItems.remove(audioItem);
                    }
                    break;
                }
            }
        }
        boolean isEmpty = true;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem.itemType == 1) {
                isEmpty = false;
                break;
            }
        }
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        if (isEmpty) {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Rebuilds mItems from scratch in list order, for example three audios give four rows: the top
     * row and then three audio rows. A null or empty list leaves mItems empty, which shows the
     * empty view.
     */
    private void refreshItems(List<LibAudio> audioList) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        mItems.clear();
        if (audioList != null && !audioList.isEmpty()) {
            mItems.add(new BaseItem(0));
            for (int i = 0; i < audioList.size(); i++) {
                LibAudio item = audioList.get(i);
                TreasuryAudioItem audioItem = new TreasuryAudioItem(item, item.getPicture(), item.getAlbumId(), item.getAlbumName(), 1);
                // isPlaying is assigned only after the player has played something; otherwise each
                // row keeps its constructor default.
                if(BBMusicHelper.isBBPlayed()){
                    if(item.getId() != null && BBMusicHelper.getBBBBSource() == BBSource.None && BBMusicHelper.getBBMusicId() == item.getId()){
                        audioItem.isPlaying = true;
                    }else{
                        audioItem.isPlaying = false;
                    }
                }
                mItems.add(audioItem);
            }
        }
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        if (mItems.isEmpty()) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, true, false);
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, false, false);
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Audio_Collection";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the page undoes the foreground playback started in onStop.
        BBMusicHelper.setUpBBStopForeground();
        // The indicator loop restarts only while playing; when neither playing nor paused, the
        // music bar is hidden with its animation cleared.
        if (BBMusicHelper.getBBState() == BBState.Playing) {
            scheduleProgressUpdate(true);
        }
        if (!isMusicPlaying()) {
            if (musicPlayBar != null) {
                musicPlayBar.clearAnimation();
                BTViewUtils.setViewGone(musicPlayBar);
            }
        }
    }

    private boolean isMusicPlaying() {
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPlay(BBMusicItem musicItem) {
        if (musicItem != null) {
            // albumId and albumTitle take the playing item's set id and name; albumTitle is later
            // sent with device pushes.
            albumId = (int) musicItem.setId;
            albumTitle = musicItem.setName;
            playingMusicId = (int) musicItem.musicId;
        }
        // The indicator loop restarts and rows are redrawn so updateTitleStyle marks the new
        // current track.
        scheduleProgressUpdate(true);
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStopped() {
        // Stopping the indicator loop on stop and pause freezes its level. The redraw keeps a
        // paused track highlighted and clears a stopped one.
        if (animHandler != null) {
            animHandler.removeMessages(102);
        }
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPaused() {
        if (animHandler != null) {
            animHandler.removeMessages(102);
        }
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPosition(int currentPosition) {

    }

    @Override
    public void onRemain(int remainingBuffer, long playedBuffer) {

    }

    @Override
    public int getBTItemMoreType() {
        return -1;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public void onSeekToLast(int progress) {

    }

    /**
     * true removes any pending tick before posting a new first tick at 50 ms, so only one chain
     * runs; without the removal, two chains would advance the level twice per period. false only
     * stops the loop.
     */
    private void scheduleProgressUpdate(boolean update) {
        if (update) {
            if (animHandler != null) {
                animHandler.removeMessages(102);
                animHandler.sendEmptyMessageDelayed(102, 50L);
            }
        } else {
            if (animHandler != null) {
                animHandler.removeMessages(102);
            }
        }
    }


    /**
     * The popup is anchored to the row's more button, offset 102 dp left and 14 dp up. Tapping its
     * content dismisses it and pushes the audio at position - 1: adapter position 0 is the top
     * row, so position 1 maps to cache index 0.
     */
    private void showAlbumPopup(int position, View location) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_hd_album_pop, null);
        //设置为wrap_content
        final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // 再设置一个背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置 PopupWindow 的焦点获得
        popupWindow.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                sendAudioToDevice(position - 1);
            }
        });
        // A failure to show the popup is swallowed and leaves nothing shown.
        try {
            popupWindow.showAsDropDown(location,
                    -ScreenUtils.dp2px(this,102),
                    -ScreenUtils.dp2px(this,14), Gravity.END);
        }catch (Exception e){

        }


    }

    /**
     * Rebuilds the music list from the whole cache without a set name, then pushes it to the
     * device with the chosen item's music id and logs the push. A null list or an index outside 0
     * to size - 1 does nothing. The top row's send button uses index 0, the first audio.
     */
    private void sendAudioToDevice(int index) {
        List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getFavAudios();
        List<BBMusicItem> list = BBMusicItemFactory
                .generateBBMusicItemListWithLibAudio(audios, null,null);
        if(list == null || index >= list.size() || index < 0) return;
        BBMusicItem bbItem = list.get(index);
        if(bbItem != null){
            long musicId = bbItem.musicId;
            HdMusicController.getInstance().sendBBMusic(0L, musicId, list, 2, albumTitle);
            HashMap<String, String> track = new HashMap<>();
            track.put("audioId", String.valueOf(musicId));
            AliAnalytics.logAiV3(getPageName(), "Audio_Push", logTrackInfo, track);
        }
    }

    /**
     * Adapter over mItems; getItemViewType returns itemType itself.
     */
    class ItemAdapter extends BaseAdapter {
        private ItemAdapter() {
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null) {
                return null;
            }
            if (position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Android requires each view type to be below this count, so mItems may hold only item
            // types 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (mItems == null) {
                return 0;
            }
            BaseItem item = mItems.get(position);
            return item.itemType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // A recycled view always matches the item's type, because the list reuses views per
            // view type, so the casts below hold.
            View view = convertView;
            if (view == null) {
                if (item.itemType == 0) {
                    view = LayoutInflater.from(FavAudioActivity.this).inflate(R.layout.view_fav_audio_item_top, parent, false);
                } else if (item.itemType == 1) {
                    view = new FavAudioItemView(FavAudioActivity.this);
                } else {
                    view = LayoutInflater.from(FavAudioActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }
            // The top row is re-bound on every call: random play on its play-all text, and the
            // send button shown with a listener only when the hardware feature is open and a bound
            // device is cached.
            if(item.itemType == 0){
                TextView playAll = view.findViewById(R.id.tv_audio);
                playAll.setText(R.string.random_to_play_all_audio);
                playAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playRandomAudio();
                    }
                });
                TextView sendAudio = view.findViewById(R.id.tv_ai);
                HdMgr hdMgr = BTEngine.singleton().getHdMgr();
                if(BTEngine.singleton().getHdMgr().isHdOpen()
                        && hdMgr.getBindDevicesCache() != null && hdMgr.getBindDevicesCache().size() > 0){
                    sendAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendAudioToDevice(0);
                        }
                    });
                    BTViewUtils.setViewVisible(sendAudio);
                }else{
                    BTViewUtils.setViewGone(sendAudio);
                }
            }else if (item.itemType == 1 && view instanceof FavAudioItemView && item instanceof TreasuryAudioItem) {
                FavAudioItemView audioItemView = (FavAudioItemView) view;
                TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                // Audio rows get their info and title style on every bind, and the more button
                // opens the popup for this adapter position.
                audioItemView.setAudioInfo(audioItem, false);
                updateTitleStyle(audioItemView.getNameTv(), audioItem);
                audioItemView.moreIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlbumPopup(position, v);
                    }
                });
            }
            return view;
        }

        /**
         * A row counts as current when the player is playing or paused and the row's id equals the
         * current music id. Each bind creates a fresh indicator drawable and stores it in
         * playIndicator, so animHandler animates the drawable of the most recently bound current
         * row. Other rows lose the drawable and get the normal text colour.
         */
        private void updateTitleStyle(TextView mTitleTv, TreasuryAudioItem musicItem){
            if(mTitleTv != null){
                long musicId = BBMusicHelper.getBBMusicId();
                BBState state = BBMusicHelper.getBBState();
                boolean isCuring = ((state == BBState.Playing || state == BBState.Paused) && musicItem.audId == musicId);
                if (isCuring) {
                    playIndicator = null;
                    playIndicator = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red);
                    playIndicator.setBounds(0, 0, playIndicator.getMinimumWidth(), playIndicator.getMinimumHeight());
                    mTitleTv.setCompoundDrawables(null, null, playIndicator, null);
                    mTitleTv.setTextColor(Color.parseColor("#f0a715"));
                } else {
                    mTitleTv.setCompoundDrawables(null, null, null, null);
                    mTitleTv.setTextColor(Color.parseColor("#333333"));
                }
            }
        }
    }

    /**
     * onScroll callback
     *
     * @param view              The view whose scroll state is being reported
     * @param firstVisibleItem  the index of the first visible cell (ignore if
     *                          visibleItemCount == 0)
     * @param visibleItemCount  the number of visible cells
     * @param totalItemCount    the number of items in the list adaptor
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The base class handles its own scroll work before the view-logging pass.
        handleScrollPosition(view, firstVisibleItem, visibleItemCount);
    }


    /**
     * Only the first call with visible rows logs every visible row; header positions go to
     * onHeaderVisible. Later calls find the direction. With the same first position, a larger top
     * offset than before means the content moved down, so scrolling down. Otherwise the first
     * position's change decides. Scrolling down logs the new first row when it changed. Scrolling
     * up logs the last visible row when the end changed, for example first 4 and count 6 log
     * position 9.
     */
    private void handleScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (initialScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            initialScroll = false;
            int headerCount = getHeaderCount();
            // Header count here is the ListView's header views, not the type-0 row in mItems. That
            // row reaches logItemView, which logs only type-1 rows.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    onHeaderVisible();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            // Determine if view is scrolling up or down
            View topChild = view.getChildAt(0);
            int topOffset = 0;
            if (topChild != null) {
                topOffset = topChild.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (topOffset > lastTopOffset) {
                    scrollingDown = true;
                } else if (topOffset < lastTopOffset) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            int headerCount = getHeaderCount();
            if (scrollingDown) {
                // Scrolling down, base logging on top pos
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderVisible();
                    } else {
                        int index = firstVisibleItem - headerCount;
                        logItemView(index);
                    }
                }
            } else {
                // Scrolling up, base logging on bottom pos
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != lastEndVisible) {
                    logItemView(lastVisibleItem - headerCount - 1);
                }
            }
            lastTopOffset = topOffset;
        }
        // Both positions are saved on every call, including the first, as the baseline for the
        // next comparison.
        lastFirstVisible = firstVisibleItem;
        lastEndVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Returns the list's header view count, or 0 when the list is not set yet.
     */
    private int getHeaderCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        } else {
            return 0;
        }
    }

    private void onHeaderVisible() {

    }

    /**
     * Logs a view event with the row's track info for audio rows only. Out-of-range indexes, such
     * as the footer's, and null rows are ignored.
     */
    private void logItemView(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(index);
        if (item == null) {
            return;
        }
        if (item.itemType == 1) {
            TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
            AliAnalytics.logParentingV3(getPageName(), "View", audioItem.logTrackInfo);
        }
    }

    /**
     * After a successful push to a device, local playback is paused when it is playing from any
     * source except Chapter. A failed push changes nothing.
     */
    HdMusicController.OnSendStatusObserver sendStatusObserver = new HdMusicController.OnSendStatusObserver() {
        @Override
        public void onSendSuccess() {
            if (BBMusicHelper.getBBState() == BBState.Playing && BBMusicHelper.getBBBBSource() != BBSource.Chapter) {
                BBMusicHelper.bbPause();
            }
        }

        @Override
        public void onSendFailure() {

        }
    };
}
