/*
 * Lists the daily-listen albums of one hardware device and plays audio on that device when a row
 * is tapped. initDataV1 reads the hd manager's cached daily-listen list for hdUid, and bindItems
 * flattens it into album headers, audio rows and dividers. The "album_id" extra chooses which
 * header the list scrolls to. An observer is registered with HdMusicController in initViewsV1 and
 * removed in releaseCache. While registered, it redraws the audio rows whenever playback starts,
 * pauses or stops.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hardware.adapter.HDDailyListenAdapter;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HDAudioFullItem;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.hardware.model.HdHomeDailyListenItem;
import com.dw.btime.hardware.view.HdMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class HdDailyListenActivity extends BaseActivity {
    private long hdUid;
    private long albumId;
    private TitleBarV1 titleBar;
    private RecyclerListView recyclerList;
    private LinearLayoutManager layoutManager;
    private HDDailyListenAdapter adapter;
    private View emptyView;
    private View progressView;
    private HdMusicBar musicBar;
    /**
     * This is the same list object handed to adapter.setItems, so an index into it matches an
     * adapter position. refreshPlayingItems relies on that.
     */
    private List<BaseItem> items;

    public static void start(Context context, long albumId, long hdUid) {
        Intent intent = new Intent(context, HdDailyListenActivity.class);
        intent.putExtra("album_id", albumId);
        intent.putExtra("hd_uid", hdUid);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // The default 0 never matches a header, because bindItems only looks for albumId greater
        // than 0, so the list stays at the top.
        albumId = intent.getLongExtra("album_id", 0);
        hdUid = intent.getLongExtra("hd_uid", 0);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_daily_listen_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        recyclerList = (RecyclerListView) findViewById(R.id.recycler_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Only audio rows start playback. Taps on album headers, dividers or out-of-range
                // positions do nothing.
                if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
                    Object data = adapter.getItem(position);
                    if (data != null && data instanceof HDAudioFullItem) {
                        HDAudioFullItem item = (HDAudioFullItem) data;
                        playAlbum(item.getAid(), item.albumId, item.albumTitle);
                        AliAnalytics.logAiV3(getPageName(), "Manual_Play_Audio", item.getLogTrackInfo(), null);
                    }
                }
            }
        });
        recyclerList.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int dx, int dy, int offset) {
                // An offset of 0 means the list is at the top, where the title bar's bottom line
                // is made transparent and hidden. Any scroll shows it in opaque light grey.
                if (offset != 0) {
                    titleBar.setBottomLineColor(0xffebebeb);
                    titleBar.setBtLineVisible(true);
                } else {
                    titleBar.setBottomLineColor(0x00000000);
                    titleBar.setBtLineVisible(false);
                }
            }

            @Override
            public void onIdea() {

            }
        });
        recyclerList.setLayoutManager(layoutManager);
        // With no item animator, the notifyItemChanged calls made on playback changes redraw rows
        // without the default change animation.
        recyclerList.setItemAnimator(null);
        emptyView =  findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        musicBar = (HdMusicBar) findViewById(R.id.hd_music_bar);
        musicBar.setPageName(getPageName());
        musicBar.bindHdUid(hdUid);
        musicBar.setOnHdMusicListener(new HdMusicBar.OnHdMusicListener() {
            @Override
            public void onMoreClick(View view) {
                musicBar.showTreasuryPlayListActionBar();
            }
        });

        // The stateObserver field is initialised with the object, so it exists before this call.
        // releaseCache removes the same instance.
        HdMusicController.getInstance().registerObserver(stateObserver);
    }

    /**
     * Queues the audio of every cached album, not only the tapped one. For example, albums with 3
     * and 2 audios give a 5-item queue, sent together with the tapped aid, albumId and album
     * title.
     */
    private void playAlbum(long aid, long albumId, String albumTitle) {
        List<HDHomeDailyListenItem> listenItems = BTEngine.singleton().getHdMgr().getHdDailyListenList(hdUid);
        // An empty or missing cache sends nothing to the device.
        if (listenItems == null || listenItems.isEmpty()) return;
        List<BBMusicItem> playItems = new ArrayList<>();
        for (HDHomeDailyListenItem item : listenItems) {
            List<BBMusicItem> items = BBMusicItemFactory.generateBBMusicItemListWithAlbum(item, 1);
            if (items != null) {
                playItems.addAll(items);
            }
        }
        HdMusicController.getInstance().setReadyPlayMode(1);
        HdMusicController.getInstance().sendBBMusicAlbum(hdUid, albumId, aid, playItems, 1, albumTitle);
    }


    private void showLoading(boolean isLoading) {
        BTViewUtils.displayLoading(progressView, isLoading);
    }

    private void showEmptyView(boolean isShow) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, isShow, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeLog();
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // The data is read from the in-memory cache in this same call, so the loading view is
        // hidden right away.
        showLoading(false);
        List<HDHomeDailyListenItem> listenItems = BTEngine.singleton().getHdMgr().getHdDailyListenList(hdUid);
        if (listenItems == null || listenItems.isEmpty()){
            showEmptyView(true);
        } else {
            bindItems(listenItems);
        }
    }

    /**
     * Each non-null album becomes a header of type 1, one type-0 row per audio and a divider of
     * type 2. For example, an album with 2 audios gives 4 items, and isBottom is true only on the
     * second audio row.
     */
    private void bindItems(List<HDHomeDailyListenItem> listenItems) {
        List<BaseItem> items = new ArrayList<>();
        HdHomeDailyListenItem listenItem = null;
        if (listenItems != null && !listenItems.isEmpty()) {
            for (int i = 0; i < listenItems.size(); i++) {
                HDHomeDailyListenItem item = listenItems.get(i);
                if (item == null) continue;
                HdHomeDailyListenItem listenDetail = new HdHomeDailyListenItem(1, item);
                listenDetail.isDetail = true;
                items.add(listenDetail);
                // If several albums have the requested themeId, the last one wins.
                if (albumId > 0 && listenDetail.themeId == albumId) {
                    listenItem = listenDetail;
                }
                if (listenDetail.audios != null) {
                    for (int j = 0; j < listenDetail.audios.size(); j++) {
                        HDAudioFull audio = listenDetail.audios.get(j);
                        HDAudioFullItem audioFullItem = new HDAudioFullItem(0, audio);
                        audioFullItem.albumId = listenDetail.themeId;
                        audioFullItem.isBottom = (j == listenDetail.audios.size() - 1);
                        audioFullItem.albumTitle = listenDetail.title;
                        audioFullItem.playMode = 1;
                        items.add(audioFullItem);
                    }
                }
                items.add(new HdDividerItem(2, 10).withColorRes(R.color.bg));
            }
        }
        int storyIndex = -1;
        if (listenItem != null) {
            storyIndex = items.indexOf(listenItem);
        }

        this.items = items;

        // This can be empty even for a non-empty input list, when every entry is null.
        if (this.items.isEmpty()) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }
        // The first call creates the adapter and attaches it to the list. Later calls reuse it and
        // redraw everything.
        if (adapter == null) {
            adapter = new HDDailyListenAdapter(recyclerList);
            adapter.setItems(this.items);
            recyclerList.setAdapter(adapter);
        } else {
            adapter.setItems(this.items);
            adapter.notifyDataSetChanged();
        }
        // storyIndex stays -1 when no header matched, so no scroll happens.
        if (layoutManager != null && storyIndex >= 0 && storyIndex < adapter.getItemCount()) {
            layoutManager.scrollToPosition(storyIndex);
        }
    }

    private void refreshPlayingItems() {
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            // Type 0 marks the audio rows built in bindItems. Only those rows are redrawn, since
            // headers and dividers have nothing to show about playback.
            if (baseItem != null && baseItem.itemType == 0) {
                refreshItem(i);
            }
        }
    }

    private void refreshItem(int position) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    HdMusicController.OnStateChangeObserver stateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem item) {
            refreshPlayingItems();
        }

        @Override
        public void onAiPause() {
            refreshPlayingItems();
        }

        @Override
        public void onAiStop() {
            refreshPlayingItems();
        }

        // A status change redraws nothing.
        @Override
        public void onAiStatus(boolean status) {
        }
    };

    @Override
    public String getPageName() {
        return "AI_TingTingList";
    }

    @Override
    public int generateIdLayout() {
        return R.layout.hd_daily_listen_act;
    }

    /**
     * Unregisters the observer added in initViewsV1, so playback changes stop reaching this
     * screen.
     */
    @Override
    public void releaseCache() {
        HdMusicController.getInstance().unRegisterObserver(stateObserver);
    }
}
