/*
 * Drives the home screen for one bound hardware device. It resolves the device from the intent's
 * deviceId through HdMgr caches, shows cached home cards at once, then requests fresh home data
 * and story info and rebuilds the row list when the matching response arrives. Server cards are
 * parsed by type into flat rows with dividers, and the bind-info row is put at index 0 and
 * refreshed with string payloads. Message receivers keep device status, config, baby binding and
 * device switching in sync, and a music-controller observer mirrors playback onto festival and
 * daily-listen rows. onNewIntent and the device-change receiver rerun initUIParams before
 * rebinding the controller and reloading data, because those later steps read hdUid.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.home.HDHomeCard;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenCard;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.home.HDHomeFestivalCard;
import com.dw.btime.dto.hardware.home.HDHomeHabitCard;
import com.dw.btime.dto.hardware.home.HDHomeHabitItem;
import com.dw.btime.dto.hardware.home.HDHomeNavigationCard;
import com.dw.btime.dto.hardware.home.HDHomePageRes;
import com.dw.btime.dto.hardware.home.HDHomeSleepCard;
import com.dw.btime.dto.hardware.home.HDHomeSleepItem;
import com.dw.btime.dto.hardware.home.HDHomeStatisCard;
import com.dw.btime.dto.hardware.home.HDHomeToolsCard;
import com.dw.btime.dto.hardware.home.HDHomeToolsItem;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdHomeAdapter;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.holder.HdHomeSongHolder;
import com.dw.btime.hardware.holder.HdNoBabyBindHolder;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.hardware.model.HdHomeDailyListenItem;
import com.dw.btime.hardware.model.HdHomeFestivalItem;
import com.dw.btime.hardware.model.HdHomeHabitItem;
import com.dw.btime.hardware.model.HdHomeNavDataItem;
import com.dw.btime.hardware.model.HdHomeSleepItem;
import com.dw.btime.hardware.model.HdHomeStatisItem;
import com.dw.btime.hardware.model.HdHomeTitleItem;
import com.dw.btime.hardware.model.HdHomeToolsItem;
import com.dw.btime.hardware.model.ai.HdAisConfigItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.hardware.view.HdMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.CollectionUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdHomeActivity extends BTUrlBaseActivity implements View.OnClickListener{
    /**
     * Adapter view types for the rows. The first nine are chained, so ITEM_INFO is 1, ITEM_NAV is
     * 2 and so on up to ITEM_STATISTICS at 9. Divider and not-bind rows use the fixed values 16
     * and 17 instead.
     */
    public static final int ITEM_INFO = 1;
    public static final int ITEM_NAV = ITEM_INFO+1;
    public static final int ITEM_FESTIVAL = ITEM_NAV+1;
    public static final int ITEM_TITLE = ITEM_FESTIVAL+1;
    public static final int ITEM_SONG = ITEM_TITLE+1;
    public static final int ITEM_SLEEP = ITEM_SONG+1;
    public static final int ITEM_HABIT = ITEM_SLEEP+1;
    public static final int ITEM_TOOLS = ITEM_HABIT+1;
    public static final int ITEM_STATISTICS = ITEM_TOOLS+1;
    public static final int ITEM_DIVIDER = 16;
    public static final int ITEM_NOT_BIND = 17;

    private HdMgr hdMgr;
    /**
     * Copied from bindInfoItem and mirrored into hdMgr.mBid. A value above zero makes the
     * daily-listen card show song rows instead of the ITEM_NOT_BIND row.
     */
    private long bid;
    /**
     * Key for every HdMgr cache lookup and request here, and the sender id that incoming IM
     * messages must match before they are acted on.
     */
    private long hdUid;
    /**
     * Id of the latest home-page request. A response is ignored while this is 0 or when the
     * response carries a different id, so only the newest request can rebuild the list.
     */
    private int homeRequestId;
    /**
     * Id of the latest story-info request. When a timeout message carries this id, the device is
     * marked offline.
     */
    private int storyRequestId;

    private ImageView titleBarLeft;
    private ImageView titleBarRight;
    private RecyclerListView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Rows currently handed to the adapter. buildHomeItems replaces it with a new list each time,
     * and the playing-state and sleep-title updaters scan it by position.
     */
    private List<BaseItem> items;
    private HdHomeAdapter adapter;
    /**
     * Info row placed at index 0 whenever other rows exist. It aggregates statusItem and
     * configItem, so changes to either are shown by notifying position 0.
     */
    private HDBindInfoItem bindInfoItem;
    /**
     * Created from the status cache in initUIParams and then updated in place by the receivers and
     * the state observer.
     */
    HdAisDeviceStatusItem statusItem;
    /**
     * Created from the config cache in initUIParams. updateConfigItems compares its child-lock
     * flag with the cache to decide whether the info row needs redrawing.
     */
    HdAisConfigItem configItem;
    private HdMusicBar musicBar;

    /**
     * Dispatches row clicks by the item's concrete class. Navigation, sleep, tools and habit rows
     * open their url through onQbb6Click and log a Click event with the row's track info.
     */
    private OnClickCallBack itemClickCallBack = new OnClickCallBack() {
        @Override
        public void onClickCallBack(BaseItem item) {
            if (item != null) {
                if (item instanceof HdHomeNavDataItem.HdHomeNavSubItem) {
                    HdHomeNavDataItem.HdHomeNavSubItem navItem = (HdHomeNavDataItem.HdHomeNavSubItem) item;
                    onQbb6Click(navItem.url);
                    AliAnalytics.logAiV3(getPageName(), "Click", navItem.logTrackInfo, null);
                } else if (item instanceof HdHomeSleepItem) {
                    HdHomeSleepItem sleepItem = (HdHomeSleepItem) item;
                    onQbb6Click(sleepItem.url);
                    AliAnalytics.logAiV3(getPageName(), "Click", sleepItem.logTrackInfo, null);
                } else if (item instanceof HdHomeToolsItem) {
                    HdHomeToolsItem toolsItem = (HdHomeToolsItem) item;
                    onQbb6Click(toolsItem.url);
                    AliAnalytics.logAiV3(getPageName(), "Click", toolsItem.logTrackInfo, null);
                } else if (item instanceof HdHomeTitleItem) {
                    HdHomeTitleItem titleItem = (HdHomeTitleItem) item;
                    // A title of type 2 opens the daily-listen page with themeId -1 rather than
                    // following a url. Any other title opens its url.
                    if (titleItem.type == 2) {
                        HdDailyListenActivity.start(HdHomeActivity.this, -1L, hdUid);
                    } else {
                        onQbb6Click(titleItem.url);
                    }
                    AliAnalytics.logAiV3(getPageName(), "Click", titleItem.logTrackInfo, null);
                } else if (item instanceof HdHomeFestivalItem) {
                    HdHomeFestivalItem festivalItem = (HdHomeFestivalItem) item;
                    // isPlaying is kept current by stateObserver, so the click toggles: a playing
                    // festival is paused, otherwise its whole audio list is sent to the device.
                    if (festivalItem.isPlaying) {
                        HdMusicController.getInstance().pause();
                    } else {
                        playFestivalAudios(festivalItem.audios, festivalItem.themeId);
                    }
                    AliAnalytics.logAiV3(getPageName(), "Manual_Play_Audio", festivalItem.logTrackInfo, null);
                } else if (item instanceof HdHomeHabitItem) {
                    HdHomeHabitItem habitItem = (HdHomeHabitItem) item;
                    onQbb6Click(habitItem.url);
                    AliAnalytics.logAiV3(getPageName(), "Click", habitItem.logTrackInfo, null);
                }
            }
        }
    };
    /**
     * The play button toggles playback of the daily-listen set. A tap anywhere else on the row
     * opens the daily-listen page for that row's theme.
     */
    private HdHomeSongHolder.OnSongClickCallBack songClickCallBack = new HdHomeSongHolder.OnSongClickCallBack() {
        @Override
        public void onSongItemClick(HdHomeDailyListenItem item, boolean playClicked) {
            if (item != null) {
                if (playClicked) {
                    AliAnalytics.logAiV3(getPageName(), "Manual_Play_Audio", item.logTrackInfo, null);
                    if (item.isPlaying) {
                        HdMusicController.getInstance().pause();
                    } else {
                        // Queues every cached daily-listen album, not just this row's, and starts
                        // at this row's first audio id.
                        playDailyListenAll(item.getFirstAid(), item.themeId, item.title);
                    }
                } else {
                    AliAnalytics.logAiV3(getPageName(), "Click", item.logTrackInfo, null);
                    HdDailyListenActivity.start(HdHomeActivity.this, item.themeId, hdUid);
                }
            }
        }
    };
    /**
     * Opens the relate-baby screen for the current device and bid, and logs a Click event with
     * Type set to 1.
     */
    private HdNoBabyBindHolder.OnToBindListener toBindListener = new HdNoBabyBindHolder.OnToBindListener() {
        @Override
        public void toBind() {
            HashMap<String, String> kv=new HashMap<>();
            kv.put("Type", "1");
            AliAnalytics.logAiV3(getPageName(), "Click", null, kv);
            HdRelateBabyActivity.startActivityFromSetting(HdHomeActivity.this, bindInfoItem.getDeviceId(), bid);
        }
    };
    /**
     * Set by onNewIntent so that the next buildHomeItems scrolls back to the first row. It is
     * cleared right after that scroll.
     */
    private boolean scrollToTop = false;

    /**
     * Puts in the deviceId extra that initUIParams reads. FLAG_ACTIVITY_CLEAR_TOP removes any
     * activities stacked above an existing instance of this screen.
     */
    public static void startHDHomeActivity(Context context, String deviceId) {
        Intent intent = new Intent(context, HdHomeActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Does nothing on a null or empty list. The first audio supplies the cover picture and the
     * start id, with 0 used when its aid is null. Play mode 13 is set both on the generated items
     * and on the controller before the album is sent, and stateObserver later uses mode 13 to mark
     * the festival row as playing.
     */
    private void playFestivalAudios(List<HDAudioFull> audios, long themeId) {
        if (audios == null || audios.isEmpty()) {
            return;
        }
        HDAudioFull audioFull = audios.get(0);
        String imgUrl = audioFull.getPicture();
        long firstId = audioFull.getAid() == null ? 0 : audioFull.getAid();
        List<BBMusicItem> bbMusicItems = BBMusicItemFactory.generateBBMusicItemListWithHdAudioFull(themeId, audios, imgUrl, "", 13);
        HdMusicController.getInstance().setReadyPlayMode(13);
        HdMusicController.getInstance().sendBBMusicAlbum(hdUid, themeId, firstId, bbMusicItems, 13, "");
    }

    /**
     * Reads the list that addDailyListenItems stored with setHdDailyListen and returns early if it
     * is missing or empty. Each album is flattened into music items with mode 1, and null results
     * from the factory are skipped, so the device receives one combined queue.
     */
    private void playDailyListenAll(long firstId, long themeId, String title) {
        List<HDHomeDailyListenItem> homeDailyListenItems = BTEngine.singleton().getHdMgr().getHdDailyListenList(hdUid);
        if (homeDailyListenItems == null || homeDailyListenItems.isEmpty()) {
            return;
        }
        List<BBMusicItem> allMusic = new ArrayList<>();
        for (HDHomeDailyListenItem homeDailyListenItem : homeDailyListenItems) {
            List<BBMusicItem> temp = BBMusicItemFactory.generateBBMusicItemListWithAlbum(homeDailyListenItem, 1);
            if (temp != null) {
                allMusic.addAll(temp);
            }
        }
        HdMusicController.getInstance().setReadyPlayMode(1);
        HdMusicController.getInstance().sendBBMusicAlbum(hdUid, themeId, firstId, allMusic, 1, title);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        hdMgr = BTEngine.singleton().getHdMgr();

        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        HDBindInfo hdBindInfo = hdMgr.getBindDeviceCache(deviceId);
        bindInfoItem = new HDBindInfoItem(ITEM_INFO, hdBindInfo);
        bid = bindInfoItem.getBid();
        hdUid = bindInfoItem.getHdUid();
        // HdMgr receives the same bid and uid, so its state matches the device this screen shows.
        hdMgr.mBid = bid;
        hdMgr.setHdUid(hdUid);
        AISDeviceStatusRespData aisDeviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
        statusItem = new HdAisDeviceStatusItem(aisDeviceStatusRespData);
        bindInfoItem.updateStatus(statusItem);
        AISConfigPushRespData aisConfigPushRespData = hdMgr.getAisConfigCache(hdUid);
        configItem = new HdAisConfigItem(aisConfigPushRespData);
        bindInfoItem.updateConfig(configItem);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        recyclerView = (RecyclerListView) findViewById(R.id.rv_home);
        recyclerView.setItemAnimator(null);
        titleBarLeft = (ImageView) findViewById(R.id.title_bar_left);
        titleBarRight = (ImageView) findViewById(R.id.title_bar_right);
        findViewById(R.id.search_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens category search with the fixed arguments shown and logs the Open_Search
                // event.
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(HdHomeActivity.this, 16, true);
                startActivity(intent);
                AliAnalytics.logAiV3(getPageName(), "Open_Search", null, null);
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        titleBarRight.setOnClickListener(this);
        titleBarLeft.setOnClickListener(this);
        mUpdateBar.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                // Pull-to-refresh starts a new home request only when mState is 0. It then
                // switches the state to 2, and the home-page response handler sets it back to 0.
                if (mState == 0) {
                    homeRequestId = hdMgr.getHdHomeData(hdUid);
                    setState(2, true, false, true);
                }
            }
        });
        musicBar = (HdMusicBar) findViewById(R.id.hd_music_bar);
        musicBar.setPageName(getPageName());
        musicBar.setOnHdMusicListener(new HdMusicBar.OnHdMusicListener() {
            @Override
            public void onMoreClick(View view) {
                // The more button on the music bar opens its play-list action bar.
                musicBar.showTreasuryPlayListActionBar();
            }
        });
        bindMusicController();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        HDHomePageRes data = hdMgr.getHdHomeResFromCache(hdUid);
        List<HDHomeCard> cards = null;
        if (data != null) {
            cards = data.getCards();
        }
        if (cards != null && !cards.isEmpty()) {
            setState(0, false, true, true);
            buildHomeItems(cards);
        } else {
            setState(1, false, true, true);
        }
        homeRequestId = hdMgr.getHdHomeData(hdUid);
        storyRequestId = hdMgr.sendGetAisStoryInfo(hdUid);
    }

    /**
     * The controller is a shared singleton. Its request id is reset and its send-status observers
     * cleared, then it is pointed at this device's cached play list and current audio id.
     * stateObserver is registered here and unregistered in onDestroy.
     */
    private void bindMusicController() {
        HdMusicController.getInstance().initRequestId();
        HdMusicController.getInstance().clearSendStatusObservers();
        HdMusicController.getInstance().setHdUid(hdUid);
        HdMusicController.getInstance().setCurMusicItems(hdMgr.getPlayList(hdUid));
        HdMusicController.getInstance().setCurMusicId(hdMgr.getCurAid(hdUid));
        HdMusicController.getInstance().registerObserver(stateObserver);
        musicBar.bindHdUid(hdUid);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeLog();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        scrollToTop = true;
        initUIParams();
        HdMusicController.getInstance().setHdUid(hdUid);
        HdMusicController.getInstance().setCurMusicItems(hdMgr.getPlayList(hdUid));
        HdMusicController.getInstance().setCurMusicId(hdMgr.getCurAid(hdUid));
        musicBar.bindHdUid(hdUid);
        initDataV1();
    }

    /**
     * Each card with a non-null type whose JSON data parses is expanded into rows. Unknown types
     * and unparsable data add nothing. Navigation, festival and daily-listen cards (types 0, 1 and
     * 2) get a trailing divider only when a next card exists and is not one of the other two. For
     * cards [0,1,2,3], no divider is added after the first two, and one is added after the
     * daily-listen card because the next type is 3. Types 3 to 6 always add a divider.
     */
    private void buildHomeItems(List<HDHomeCard> cards) {
        List<BaseItem> listItem = new ArrayList<>();
        if (cards != null && !cards.isEmpty()) {
            for (int i = 0; i < cards.size(); i++) {
                HDHomeCard card = cards.get(i);
                if (card == null || card.getType() == null) {
                    continue;
                }
                switch (card.getType()) {
                    case 0: {
                        HDHomeNavigationCard navigationCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeNavigationCard.class);
                        // A navigation card with no navigation items adds no row and no divider.
                        if (navigationCard != null && !CollectionUtils.isNullOrEmpty(navigationCard.getNavigationItems())) {
                            listItem.add(new HdHomeNavDataItem(ITEM_NAV, navigationCard.getNavigationItems()));
                            if (hasNextCardOtherThan(cards, i, 1, 2)) {
                                addDivider(10, listItem);
                            }
                        }
                    } break;
                    case 1:
                        HDHomeFestivalCard festivalCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeFestivalCard.class);
                        if (festivalCard != null) {
                            listItem.add(new HdHomeFestivalItem(ITEM_FESTIVAL, festivalCard));
                            if (hasNextCardOtherThan(cards, i, 0, 2)) {
                                addDivider(10, listItem);
                            }
                        }
                        break;
                    case 2:
                        HDHomeDailyListenCard dailyListenCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeDailyListenCard.class);
                        if (dailyListenCard == null) {
                            break;
                        }
                        addDailyListenItems(dailyListenCard, listItem);
                        if (hasNextCardOtherThan(cards, i, 0, 1)) {
                            addDivider(10, listItem);
                        }
                        break;
                    case 3:
                        HDHomeSleepCard sleepCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeSleepCard.class);
                        if (sleepCard == null) {
                            break;
                        }
                        addSleepItems(sleepCard, listItem);
                        addDivider(10, listItem);
                        break;
                    case 4:
                        HDHomeHabitCard habitCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeHabitCard.class);
                        if (habitCard == null) {
                            break;
                        }
                        addHabitItems(habitCard, listItem);
                        addDivider(10, listItem);
                        break;
                    case 5:
                        HDHomeToolsCard toolsCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeToolsCard.class);
                        if (toolsCard == null) {
                            break;
                        }
                        addToolsItems(toolsCard, listItem);
                        addDivider(10, listItem);
                        break;
                    case 6:
                        HDHomeStatisCard statisCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeStatisCard.class);
                        if (statisCard == null) {
                            break;
                        }
                        listItem.add(new HdHomeStatisItem(ITEM_STATISTICS, statisCard));
                        addDivider(10, listItem);
                        break;
                }
            }
        }
        // The info row is added only when some card produced rows. An empty result therefore stays
        // empty and shows the empty view with no info row.
        if (!listItem.isEmpty()) {
            listItem.add(0, bindInfoItem);
        }
        items = listItem;

        if (items.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created once with all three callbacks. Later rebuilds swap in the new
        // list and redraw everything.
        if (null == adapter) {
            adapter = new HdHomeAdapter(recyclerView);
            adapter.setOnClickCallBack(itemClickCallBack);
            adapter.setOnSongClickCallBack(songClickCallBack);
            adapter.setOnToBindListener(toBindListener);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        // Scrolls only after the rows have been set, so position 0 is the new info or first row.
        if (scrollToTop) {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
            scrollToTop = false;
        }
    }

    /**
     * Guards the partial updates to position 0, which are valid only while the info row is first.
     */
    private boolean hasInfoItem() {
        return items != null && items.size() > 0 && items.get(0).itemType == ITEM_INFO;
    }

    /**
     * A null type on the next card becomes -1, so it counts as a different type. The method
     * returns false when there is no next card, and any exception is printed and also gives false.
     */
    private boolean hasNextCardOtherThan(List<HDHomeCard> cards, int index, int type1, int type2) {
        try {
            if (cards == null || cards.isEmpty()) {
                return false;
            }
            if (index + 1 < cards.size()) {
                int nextType = cards.get(index + 1).getType() == null ? -1 : cards.get(index + 1).getType();
                return (nextType != type1) && (nextType != type2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The bounds check ignores out-of-range positions, such as -1 from indexOf or calls made
     * before the adapter exists.
     */
    private void notifyItemChangedWithPayload(int position, Object object) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position, object);
        }
    }

    private void notifyRowChanged(int position) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The payload lets the info row's holder do a partial bind. It is sent only while the info row
     * is at index 0.
     */
    private void notifyFirstItemChanged(Object object) {
        if (hasInfoItem()) {
            notifyItemChangedWithPayload(0, object);
        }
    }

    /**
     * Dividers between cards use the bg colour. Dividers inside the sleep section use white
     * instead.
     */
    private void addDivider(int dividerHeight, List<BaseItem> listItem) {
        listItem.add(new HdDividerItem(ITEM_DIVIDER, dividerHeight).withColorRes(R.color.bg));
    }

    /**
     * Adds one tools row per item with no title row, and nothing for an empty card.
     */
    private void addToolsItems(HDHomeToolsCard toolsCard, List<BaseItem> listItem) {
        if (toolsCard == null) {
            return;
        }
        List<HDHomeToolsItem> toolsItems = toolsCard.getToolsItems();
        if (CollectionUtils.isNullOrEmpty(toolsItems)) {
            return;
        }
        int size = toolsItems.size();
        for (int i = 0; i < size; i++) {
            HDHomeToolsItem toolsItem = toolsItems.get(i);
            listItem.add(new HdHomeToolsItem(ITEM_TOOLS, toolsItem));
        }
    }

    /**
     * The title row is added even when the habit list is empty. Every habit row carries the card's
     * url, and only the last one is flagged bottom, so three habits flag only the row at index 2.
     */
    private void addHabitItems(HDHomeHabitCard habitCard, List<BaseItem> listItem) {
        if (habitCard == null) {
            return;
        }
        listItem.add(new HdHomeTitleItem(ITEM_TITLE, habitCard));
        List<HDHomeHabitItem> habitItems = habitCard.getHabitItems();
        if (CollectionUtils.isNullOrEmpty(habitItems)) {
            return;
        }
        int size = habitItems.size();
        for (int i = 0; i < size; i++) {
            HDHomeHabitItem habitItem = habitItems.get(i);
            HdHomeHabitItem hdHomeHabitItem = new HdHomeHabitItem(ITEM_HABIT, habitItem, habitCard.getUrl());
            hdHomeHabitItem.bottom = i == size - 1;
            listItem.add(hdHomeHabitItem);
        }
    }

    /**
     * Adds nothing unless the card has sleep items. The rows are framed by white dividers of
     * height 6 and 15, and the type 1 row gets its bedtime title from the config cache before it
     * is added.
     */
    private void addSleepItems(HDHomeSleepCard sleepCard, List<BaseItem> listItem) {
        if (sleepCard == null) {
            return;
        }
        if (!CollectionUtils.isNullOrEmpty(sleepCard.getSleepItems())) {
            listItem.add(new HdDividerItem(ITEM_DIVIDER, 6).withColorRes(R.color.white));
            int size = sleepCard.getSleepItems().size();
            for (int i = 0; i < size; i++) {
                HDHomeSleepItem sleepItem = (HDHomeSleepItem) sleepCard.getSleepItems().get(i);
                HdHomeSleepItem hdHomeSleepItem = new HdHomeSleepItem(ITEM_SLEEP, sleepItem);
                if (hdHomeSleepItem.type == 1){
                    updateSleepTitle(hdHomeSleepItem);
                }
                listItem.add(hdHomeSleepItem);
            }
            listItem.add(new HdDividerItem(ITEM_DIVIDER, 15).withColorRes(R.color.white));
        }
    }

    /**
     * The title row is always added. When bid is above zero, the songs are cached in HdMgr for
     * playDailyListenAll and one row is added per song, with only the last flagged isBottom. An
     * empty song list leaves just the title and caches nothing. A bid of zero or less adds a
     * single not-bind row instead.
     */
    private void addDailyListenItems(HDHomeDailyListenCard dailyListenCard, List<BaseItem> listItem) {
        if (dailyListenCard == null) {
            return;
        }
        HdHomeTitleItem titleItem = new HdHomeTitleItem(ITEM_TITLE, dailyListenCard);
        listItem.add(titleItem);
        if (bindInfoItem.getBid() > 0) {
            List<HDHomeDailyListenItem> dailyListenItems = dailyListenCard.getDailyListenItems();
            if (CollectionUtils.isNullOrEmpty(dailyListenItems)) {
                return;
            }
            hdMgr.setHdDailyListen(hdUid, dailyListenItems);
            int size = dailyListenItems.size();
            for (int i = 0; i < size; i++) {
                HdHomeDailyListenItem dailyListenItem = new HdHomeDailyListenItem(ITEM_SONG, dailyListenItems.get(i));
                dailyListenItem.isBottom = i == size - 1;
                listItem.add(dailyListenItem);
            }
        }else{
            BaseItem bindItem = new BaseItem(ITEM_NOT_BIND);
            listItem.add(bindItem);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBarLeft) {
            finish();
        } else if(v == titleBarRight) {
            AliAnalytics.logAiV3(getPageName(), "Click_Set", null, null);
            HdSettingActivity.startSettingActivity(HdHomeActivity.this);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerHomeReceivers();
        registerAisMsgReceiver();
        registerAisStatusReceiver();
        registerAisTimeoutReceiver();
        registerDeviceChangeReceiver();
        registerRelateBabyReceiver();
        // After a successful baby-binding update, the info row is redrawn and home data is
        // requested again, because the daily-listen rows depend on bid.
        registerMessageReceiver("/hd/bind/baby/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    HDBindInfoRes bindInfoRes = (HDBindInfoRes) msg.obj;
                    if (bindInfoRes != null) {
                        bindInfoItem.update(bindInfoRes.getHdBindInfo());
                        bid = bindInfoItem.getBid();
                        hdMgr.mBid = bid;
                        notifyFirstItemChanged("s_part_relate_baby");
                        //need get AI page data
                        homeRequestId = hdMgr.getHdHomeData(hdUid);
                    }
                }
            }
        });
        registerMessageReceiver("im_connected_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Posts to the application handler so the story request is sent from that
                // handler's thread. Its new id replaces storyRequestId for timeout matching.
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BTLog.d("BluetoothDevice", "IM 重连 成功");
                            storyRequestId = hdMgr.sendGetAisStoryInfo(hdUid);
                        }
                    });
                }
            }
        });
    }

    /**
     * 消息--设备状态同步
     */
    private void registerAisStatusReceiver() {
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final AISBaseMsg data = (AISBaseMsg) msg.obj;
                int rc = msg.what;
                long sendUid = data.getSendUid() == null ? -1 : data.getSendUid();
                // Acts only when msg.what is non-zero and the sender is this device. It then
                // re-reads the status and config caches into the info row.
                if (rc != 0 && sendUid == hdUid) {
                    refreshDeviceStatusItem();
                    updateConfigItems();
                }
            }
        });
    }

    /**
     * 消息--切换设备
     */
    private void registerDeviceChangeReceiver() {
        registerMessageReceiver("s_message_change_device", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Same switch sequence as onNewIntent, but scrollToTop is not set. The message is
                // echoed on the result channel whether or not it carried bind info.
                HDBindInfo hdBindInfo = (HDBindInfo) msg.obj;
                if (hdBindInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", hdBindInfo.getDeviceId());
                    setIntent(intent);
                    initUIParams();
                    HdMusicController.getInstance().setHdUid(hdUid);
                    HdMusicController.getInstance().setCurMusicItems(hdMgr.getPlayList(hdUid));
                    HdMusicController.getInstance().setCurMusicId(hdMgr.getCurAid(hdUid));
                    musicBar.bindHdUid(hdUid);
                    initDataV1();
                }
                BTEngine.singleton().getMessageLooper().sendMessage("s_message_change_device_result", msg);
            }
        });
    }

    /**
     * 消息--AI回复
     */
    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg data = (AISBaseMsg) msg.obj;
                int rc = msg.what;
                int aisMessgeType = data.getMsgType() == null ? -1 : data.getMsgType();
                long sendUid = data.getSendUid() == null ? -1 : data.getSendUid();
                // Only messages from this device with a non-zero what are handled. Type 3
                // refreshes config and type 5 refreshes status, and other types are ignored.
                if (rc != 0 && sendUid == hdUid) {
                    switch (aisMessgeType) {
                        case 3:
                            updateConfigItems();
                            break;
                        case 5:
                            refreshDeviceStatusItem();
                            break;
                    }
                }
            }
        });
    }

    /**
     * 消息--首页数据、设备状态、配置同步
     */
    private void registerHomeReceivers() {
        /*
        * 消息--首页更新
        */
        registerMessageReceiver("s_message_home_refresh", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // An external refresh simply re-requests home data. The list is rebuilt when the
                // response arrives.
                homeRequestId = hdMgr.getHdHomeData(hdUid);
            }
        });
        registerMessageReceiver("/hd/home/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Stale or unsolicited responses are dropped before any state change, so an older
                // request cannot overwrite newer rows.
                if (homeRequestId == 0 || homeRequestId != requestId) {
                    return;
                }
                // Returns to state 0 whether the request succeeded or failed, which lets
                // pull-to-refresh start again.
                setState(0, false, false, true);
                if (isMessageOK(msg)) {
                    HDHomePageRes hdHomePageRes = (HDHomePageRes) msg.obj;
                    if (hdHomePageRes != null) {
                        buildHomeItems(hdHomePageRes.getCards());
                    }
                } else {
                    // Return code 100002 with error text shows that text and returns to the main
                    // tab screen. Any other failure shows the error empty view, but only when no
                    // rows are on screen.
                    if (getRc(msg) == 100002
                            && !TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(HdHomeActivity.this, getErrorInfo(msg));
                        Intent intent = new Intent(HdHomeActivity.this, MainTabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    } else if (items == null || items.size() == 0) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        /*
         * 消息--设备状态更新
         */
        registerMessageReceiver("s_message_update_device_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // The pushed status is written into statusItem, which the info row then reads
                // through updateStatus.
                AISDeviceStatusRespData data = (AISDeviceStatusRespData) msg.obj;
                statusItem.update(data);
                bindInfoItem.updateStatus(statusItem);
                notifyFirstItemChanged("s_part_ais_status");
            }
        });
        /*
         * 消息--配置同步
         */
        registerMessageReceiver("s_message_update_config", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // The pushed config replaces the config item's state unconditionally, unlike
                // updateConfigItems, which first checks whether the child lock changed.
                final AISConfigPushRespData data = (AISConfigPushRespData) msg.obj;
                configItem.update(data);
                bindInfoItem.updateConfig(configItem);
                notifyFirstItemChanged("s_part_ais_status");
            }
        });

    }

    /**
    * 消息--关联宝宝
    * */
    private void registerRelateBabyReceiver() {
        // Updates bid and redraws the info row, but unlike the baby-update handler it does not
        // request home data again. Any exception while handling the message is ignored.
        registerMessageReceiver("S_MESSAGE_RELATE_BABY", new BTMessageLooper.OnMessageListener(){

            @Override
            public void onMessage(Message msg) {
                try {
                    HDBindInfo hdBindInfo = (HDBindInfo) msg.obj;
                    bindInfoItem.update(hdBindInfo);
                    bid = bindInfoItem.getBid();
                    hdMgr.mBid = bid;
                    notifyFirstItemChanged("s_part_relate_baby");
                } catch (Exception e) {

                }
            }

        });
    }

    private void registerAisTimeoutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg data = (AISBaseMsg) msg.obj;
                // Here msg.what carries the timed-out request id, arg1 the IM message type and
                // arg2 the request type.
                int requestId = msg.what;
                int imMessageType = msg.arg1;
                int requestType = msg.arg2;
                long sendUid = data.getSendUid() == null ? -1 : data.getSendUid();

                if (requestId != 0 && hdUid == sendUid) {
                    if (imMessageType == 1) {
                        NetWorkUtils.networkIsAvailable(HdHomeActivity.this);
                    } else {
                        // A timeout while the network is unavailable leaves the device status
                        // unchanged.
                        if (!NetWorkUtils.networkIsAvailable(HdHomeActivity.this)) {
                            return;
                        }
                        // the story request timed out: mark the device offline
                        if (storyRequestId == requestId) {
                            // The offline flag is written to the cached status and saved back, so
                            // later cache reads agree with the music bar and the info row.
                            AISDeviceStatusRespData cachedStatus = hdMgr.getAisDeviceStatusCache(hdUid);
                            cachedStatus.setOnLine(false);
                            musicBar.onAiOutline();
                            hdMgr.putAisDeviceStatusCache(hdUid, cachedStatus);
                            statusItem.update(cachedStatus);
                            bindInfoItem.updateStatus(statusItem);
                            if (adapter != null) {
                                // Redraws every row rather than only the info row.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no config is cached. A null child lock counts as false, and the info row
     * is redrawn only when the lock differs from configItem. The sleep title is recomputed
     * whenever a config is cached, even if the lock is unchanged.
     */
    private void updateConfigItems() {
        AISConfigPushRespData data = hdMgr.getAisConfigCache(hdUid);
        if (data == null) {
            return;
        }
        boolean lock = data.getChildLock() == null ? false : data.getChildLock();
        if (configItem.isChildLock() != lock){
            configItem.update(data);
            bindInfoItem.updateConfig(configItem);
            notifyFirstItemChanged("s_part_ais_status");
        }
        updateSleepItemTitle();
    }

    /**
     * Copies the cached status into statusItem and redraws only the info row.
     */
    private void refreshDeviceStatusItem() {
        AISDeviceStatusRespData statusData = hdMgr.getAisDeviceStatusCache(hdUid);
        statusItem.update(statusData);
        bindInfoItem.updateStatus(statusItem);
        notifyFirstItemChanged("s_part_ais_status");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared controller so it stops calling into this screen once it is
        // destroyed.
        HdMusicController.getInstance().unRegisterObserver(stateObserver);
    }

    /**
     * Returns the first festival row only, or null when the list is missing or has none.
     */
    private HdHomeFestivalItem findFestivalItem() {
        if (items != null) {
            for (BaseItem item : items) {
                if (item != null && item.itemType == ITEM_FESTIVAL) {
                    return (HdHomeFestivalItem) item;
                }
            }
        }
        return null;
    }

    /**
     * indexOf finds the row's current position. A missing row gives -1, which notifyRowChanged
     * ignores.
     */
    private void updateFestivalPlaying(long setId, boolean isPlaying) {
        HdHomeFestivalItem listItem = findFestivalItem();
        if (listItem != null) {
            listItem.updateIsPlaying(setId, isPlaying);
            if (items != null) {
                notifyRowChanged(items.indexOf(listItem));
            }
        }
    }

    /**
     * Every song row is updated. Only rows whose themeId equals setId take isPlaying, and all
     * others are set to not playing, so at most one daily-listen set shows as playing. Each song
     * row is redrawn.
     */
    private void updateDailyListenPlaying(long setId, boolean isPlaying) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if(item != null && item.itemType == ITEM_SONG) {
                    HdHomeDailyListenItem listenItem = (HdHomeDailyListenItem) items.get(i);
                    if (listenItem.themeId == setId) {
                        listenItem.updateIsPlaying(setId, isPlaying);
                    } else {
                        listenItem.updateIsPlaying(setId, false);
                    }
                    notifyRowChanged(i);
                }
            }
        }
    }

    /**
     * Pause and stop both land here. Every song and festival row is marked not playing and
     * redrawn.
     */
    private void clearPlayingState() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == ITEM_SONG) {
                    HdHomeDailyListenItem listenItem = (HdHomeDailyListenItem) items.get(i);
                    listenItem.isPlaying = false;
                    notifyRowChanged(i);
                } else if (item.itemType == ITEM_FESTIVAL) {
                    HdHomeFestivalItem festivalItem = (HdHomeFestivalItem) items.get(i);
                    festivalItem.isPlaying = false;
                    notifyRowChanged(i);
                }
            }
        }
    }

    HdMusicController.OnStateChangeObserver stateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem item) {
            if (item != null) {
                if (item.playMode == 13) {
                    updateFestivalPlaying(item.setId, true);
                    updateDailyListenPlaying(item.setId, false);
                } else if(item.playMode == 1) {
                    updateDailyListenPlaying(item.setId, true);
                    updateFestivalPlaying(item.setId, false);
                } else {
                    updateFestivalPlaying(item.setId, false);
                    updateDailyListenPlaying(item.setId, false);
                }
            }
        }

        @Override
        public void onAiPause() {
            clearPlayingState();
        }

        @Override
        public void onAiStop() {
            clearPlayingState();
        }

        @Override
        public void onAiStatus(boolean isOnline) {
            AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(hdUid);
            data.setOnLine(isOnline);

            if (isOnline) {
                musicBar.onAiOnline();
            } else {
                musicBar.onAiOutline();
            }

            hdMgr.putAisDeviceStatusCache(hdUid, data);
            statusItem.update(data);
            bindInfoItem.updateStatus(statusItem);
            notifyFirstItemChanged("s_part_ais_status");
        }
    };

    /**
     * Does nothing without cached config. Otherwise it recomputes and redraws only the first sleep
     * row of type 1, then stops scanning.
     */
    private void updateSleepItemTitle(){
        AISConfigPushRespData data = hdMgr.getAisConfigCache(hdUid);
        if (data == null) {
            return;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == ITEM_SLEEP) {
                    HdHomeSleepItem sleepItem = (HdHomeSleepItem) items.get(i);
                    if(sleepItem.type == 1){
                        updateSleepTitle(sleepItem);
                        notifyRowChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * With a non-empty config, the time comes from the bedtime story time, or from the fixed
     * default string when that time is null. turnOnDesc with #time# replaced is used when the
     * bedtime flag is true or absent and both strings are non-empty. Otherwise turnOffDesc is
     * used. Without usable config, the default time string always feeds turnOnDesc, with the same
     * fallback to turnOffDesc when either string is empty.
     */
    private void updateSleepTitle(HdHomeSleepItem item){
        AISConfigPushRespData data = hdMgr.getAisConfigCache(hdUid);
        if (item == null) {
            return;
        }
        boolean correctData = data != null && !data.isEmpty();
        if(correctData) {
            String s;
            if(data.getBedtimeStoryTime() == null){
                s = HdMgr.getShowPlayTime("2030");
            }else {
                s = HdMgr.getShowPlayTime(String.valueOf(data.getBedtimeStoryTime()));
            }
            if (data.getBedtimeStoryEn() != null && data.getBedtimeStoryEn() && !TextUtils.isEmpty(item.turnOnDesc) && !TextUtils.isEmpty(s)) {
                item.beforeSleepTitle = item.turnOnDesc.replace("#time#",s);
            } else if (data.getBedtimeStoryEn() == null && !TextUtils.isEmpty(item.turnOnDesc) && !TextUtils.isEmpty(s)) {
                item.beforeSleepTitle = item.turnOnDesc.replace("#time#",s);
            } else {
                item.beforeSleepTitle = item.turnOffDesc;
            }
        }else {
            String s = HdMgr.getShowPlayTime("2030");
            if(!TextUtils.isEmpty(item.turnOnDesc) && !TextUtils.isEmpty(s)){
                item.beforeSleepTitle = item.turnOnDesc.replace("#time#",s);
            }else {
                item.beforeSleepTitle = item.turnOffDesc;
            }
        }
    }

    @Override
    public String getPageName() {
        return "AI_MAIN";
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_home;
    }
}
