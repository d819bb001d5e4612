/*
 * Shows the user's saved IM message collections in a list with pull-to-refresh, and either opens
 * their content or hands one back to the caller. onCreate renders the collections the IM manager
 * already holds and then always requests fresh ones. The "/im/message/collect/get" receiver keeps
 * paging while pages come back full. It then rebuilds mItems from the manager's list through
 * updateItems, which CollectionAdapter renders. The from_bt_more extra picks the mode: browse mode
 * opens shares, plays audio, shows media and can unfavorite; otherwise a tap on any part of an
 * item returns its mid through setResult. Deleting goes through confirmUnfavorite, the delete
 * request and the delete receiver, which calls removeCollectionItem.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.dto.im.IMMessageCollectionListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.view.IMCollectionItem;
import com.dw.btime.im.view.IMCollectionItemView;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.Custom20PxItem;
import com.dw.btime.view.Custom20pxDiv;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionListActivity extends BTUrlBaseActivity implements IMCollectionItemView.OnCollectionOperListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener {
    /**
     * One player is shared by every row; its tag is a PlayTag holding the mid of the collection it
     * was started for.
     */
    private AudioPlayer audioPlayer;
    private CollectionAdapter adapter;

    /**
     * Set while the activity is paused so the delete receiver skips its toast and error popups.
     */
    private boolean isPaused;
    /**
     * Update time passed to each full reload request; it is refreshed from the IM manager only
     * after the last page of a load arrives.
     */
    private long collectUpdateTime;
    /**
     * True opens browse mode (long-press to unfavorite, tap to open); false makes the page a
     * picker that returns the tapped item's mid.
     */
    private boolean fromBtMore;
    /**
     * Pixel height of one line of content text, copied into each collection item when the list is
     * rebuilt.
     */
    private int contentTvSingleHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any item is built, because updateItems copies this value into every
        // IMCollectionItem.
        contentTvSingleHeight = BTEngine.singleton().getCommunityMgr().getContentTvSingleHeight(this);
        fromBtMore = getIntent().getBooleanExtra("from_bt_more", false);
        collectUpdateTime = BTEngine.singleton().getImMgr().getCollectUpdateTime();
        setContentView(R.layout.refresh_list);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_im_collection_title);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // The mode also decides the left title-bar tool; both variants just finish the page.
        if (fromBtMore) {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    closePage();
                }
            });
        } else {
            titleBar.setLeftTool(5);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    closePage();
                }
            });
        }
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false, null);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Lets image loading pause while the list scrolls.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        if (fromBtMore) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if ((adapter == null) || (mListView == null)) {
                        return false;
                    }
                    // Adapter positions exclude list headers, so the header count is taken off
                    // before indexing mItems.
                    int p = position - mListView.getHeaderViewsCount();
                    if (p >= 0 && p < adapter.getCount()) {
                        BaseItem item = (BaseItem) adapter.getItem(p);
                        // Only type-1 rows are collections; type-2 divider rows ignore long
                        // presses and fall through to return false.
                        if (item != null && item.itemType == 1) {
                            IMCollectionItem cItem = (IMCollectionItem) item;
                            confirmUnfavorite(cItem.mid);
                            return true;
                        }
                    }
                    return false;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if ((adapter == null) || (mListView == null)) {
                        return;
                    }
                    int p = position - mListView.getHeaderViewsCount();
                    if (p >= 0 && p < adapter.getCount()) {
                        BaseItem item = (BaseItem) adapter.getItem(p);
                        if (item != null && item.itemType == 1) {
                            IMCollectionItem cItem = (IMCollectionItem) item;
                            handleShareData(cItem.shareData);
                        }
                    }
                }
            });
        } else {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if ((adapter == null) || (mListView == null)) {
                        return;
                    }
                    int p = position - mListView.getHeaderViewsCount();
                    if (p >= 0 && p < adapter.getCount()) {
                        BaseItem item = (BaseItem) adapter.getItem(p);
                        if (item != null && item.itemType == 1) {
                            IMCollectionItem cItem = (IMCollectionItem) item;
                            returnSelectedItem(cItem);
                        }
                    }
                }
            });
        }

        audioPlayer = new AudioPlayer();
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnStateChangedListener(this);
        // Both branches below send exactly one full reload request: with cached data the list is
        // drawn first and the request follows, and with nothing cached the request is sent
        // straight away.
        boolean doRefresh = false;
        //first load local
        List<IMMessageCollection> mci = BTEngine.singleton().getImMgr().getCollectionList();
        if (mci != null && !mci.isEmpty()) {
            // Cached collections are drawn at once so the page isn't blank while the server
            // request runs.
            setState(0, false, false, false);
            updateItems(mci);
        } else {
            setState(1, false, true, true);
            BTEngine.singleton().getImMgr().requestCollectionList(collectUpdateTime, true);
            doRefresh = true;
        }
        if (!doRefresh) {
            setState(1, false, true, true);
            BTEngine.singleton().getImMgr().requestCollectionList(collectUpdateTime, true);
        }
    }

    /**
     * Opens a shared item's link: a link that BTUrl can parse goes through loadBTUrl, and anything
     * else opens in the Help web view.
     */
    private void handleShareData(IMShareV1.IMShareDataV1 shareData) {
        if (shareData == null) {
            return;
        }
        if (!TextUtils.isEmpty(shareData.shareQBBData)) {
            BTUrl btUrl = BTUrl.parser(shareData.shareQBBData);
            int titleType = 0;
            // Share types 3 and 5 use title type 1; every other type uses 0.
            if (shareData.shareType == 3 ||
                    shareData.shareType == 5) {
                titleType = 1;
            }
            if (btUrl != null) {
                if (btUrl.mParams != null && "module".equals(btUrl.mMode)) {
                    String module = btUrl.mParams.get("module");
                    // For news, recipe and food module links, a missing src or src "im" is
                    // rewritten to "lib_like" before the link opens; any other src is kept.
                    if ("news".equals(module) || "recipe".equals(module) || "food".equals(module)) {
                        String src = btUrl.mParams.get("src");
                        if (src == null || "im".equals(src)) {
                            btUrl.mParams.put("src", "lib_like");
                        }
                    }
                }
                loadBTUrl(btUrl, null, titleType, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", shareData.shareQBBData);
                intent.putExtra("webview_title_type", titleType);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Audio is stopped on pause so playback never continues behind another screen.
        stopAudio();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // File loading restarts on resume only when the list is not mid-scroll.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        // Stopped before the base teardown so the player's state listener runs while the activity
        // is still intact.
        stopAudio();
        super.onDestroy();
    }

    private void closePage() {
        finish();
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getIMCachePath();
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Passing false asks for the next page, older than time, rather than a full reload.
     */
    private void requestMoreCollections(long time) {
        BTEngine.singleton().getImMgr().requestCollectionList(time, false);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A pull only starts a reload when mState is 0; the get receiver calls setState(0, ...) on
        // every response, so a pull made while a request is pending does nothing.
        if (mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getImMgr().requestCollectionList(collectUpdateTime, true);
        }
    }

    /**
     * Sorts newest first in place; a null entry or a null update time counts as 0 and goes last.
     * Example: times 5, null, 9 give 9, 5, null.
     */
    private void sortByUpdateTime(List<IMMessageCollection> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByUpdateTime((IMMessageCollection) lhs, (IMMessageCollection) rhs);
            }

            public int compareByUpdateTime(IMMessageCollection o1, IMMessageCollection o2) {
                long l = 0;
                if (o1 != null && o1.getUpdateTime() != null) {
                    l = o1.getUpdateTime();
                }
                long r = 0;
                if (o2 != null && o2.getUpdateTime() != null) {
                    r = o2.getUpdateTime();
                }

                if (l > r) {
                    return -1;
                }

                if (l == r) {
                    return 0;
                }

                return 1;
            }
        });
    }


    /**
     * Rebuilds mItems from list: each collection becomes a type-1 row followed by a type-2
     * divider, with one extra divider at the top. Example: collections A, B give divider, A,
     * divider, B, divider. An existing row with the same mid is updated and reused instead of
     * rebuilt, so state such as isFullText and audioState survives a refresh.
     */
    private void updateItems(List<IMMessageCollection> list) {
        sortByUpdateTime(list);

        List<BaseItem> items = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                IMMessageCollection collection = list.get(i);
                if (collection != null) {
                    long mid = 0;
                    // A null mid is treated as 0 when matching rows.
                    if (collection.getMid() != null) {
                        mid = collection.getMid();
                    }
                    IMCollectionItem item = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if (baseItem != null && baseItem.itemType == 1) {
                                IMCollectionItem collectionItem = (IMCollectionItem) baseItem;
                                if (collectionItem.mid == mid) {
                                    item = collectionItem;
                                    item.update(collection);
                                    // The reused row is removed from the old list, so a later
                                    // collection with the same mid gets a new row instead of
                                    // sharing this one.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new IMCollectionItem(1, collection);
                    }
                    item.singleLineHeight = contentTvSingleHeight;
                    items.add(item);
                    Custom20PxItem split = new Custom20PxItem(2, false, false);
                    items.add(split);
                }
            }
            // The top divider is added only when at least one collection was added, so an empty
            // list stays empty and shows the empty view.
            if (!items.isEmpty()) {
                Custom20PxItem split = new Custom20PxItem(2, false, false);
                items.add(0, split);
            }
        }

        mItems = items;
        // File loading is stopped before the adapter sees the new rows.
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_im_fav_empty));
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created and attached on the first call; later calls only notify it, since
        // it reads mItems directly.
        if (adapter == null) {
            adapter = new CollectionAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/im/message/collect/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Any response, success or failure, resets the state that onDoRefresh checks.
                setState(0, false, false, true);
                if (BaseActivity.isMessageOK(message)) {
                    IMMessageCollectionListRes mci = (IMMessageCollectionListRes) message.obj;
                    boolean hasMore = false;
                    long time = 0;
                    if (mci != null) {
                        List<IMMessageCollection> collections = mci.getList();
                        if (collections != null) {
                            // A page of 20 or more entries counts as full, so the next page is
                            // requested with the response's update time. Example: 20 entries
                            // trigger another request, 19 end the load.
                            hasMore = collections.size() >= 20;
                        }
                        if (mci.getUpdateTime() != null) {
                            time = mci.getUpdateTime().getTime();
                        }
                    }

                    if (hasMore) {
                        requestMoreCollections(time);
                    } else {
                        collectUpdateTime = BTEngine.singleton().getImMgr().getCollectUpdateTime();
                        List<IMMessageCollection> mcItems = BTEngine.singleton().getImMgr().getCollectionList();
                        setState(0, false, false, true);
                        updateItems(mcItems);
                    }

                } else {
                    // On failure, existing rows are kept; only an empty list switches to the empty
                    // view with its second flag set.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/im/message/collect/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Closes the wait dialog opened by confirmUnfavorite, whatever the result.
                hideWaitDialog();
                if (BaseActivity.isMessageOK(message)) {
                    Bundle bd = message.getData();
                    long mid = 0;
                    if (bd != null) {
                        // The deleted collection's mid is read from the "id" extra of the message
                        // bundle; 0 if there is no bundle.
                        mid = bd.getLong("id", 0L);
                    }
                    removeCollectionItem(mid);
                    if (!isPaused) {
                        CommonUI.showTipInfo(CollectionListActivity.this, R.string.str_im_uncollect_success);
                    }
                } else {
                    if (!isPaused) {
                        CommonUI.showError(CollectionListActivity.this, message.arg1);
                    }
                }
            }
        });
    }

    /**
     * Removes the row for mid and the divider that followed it, keeping the one-divider-per-row
     * layout. Example: divider, A, divider, B, divider with B at index 3: removing B moves a
     * divider into index 3, which is then removed, giving divider, A, divider.
     */
    private void removeCollectionItem(long mid) {
        if (mItems == null) {
            return;
        }
        int i = 0;
        boolean removed = false;
        for (i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 1) {
                IMCollectionItem collectionItem = (IMCollectionItem) baseItem;
                if (collectionItem.mid == mid) {
                    mItems.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        // nothing removed: the divider check below removes no row
        if (!removed) {
            i = -1;
        }
        // When the last collection goes, its divider is left in place and the empty view is shown
        // instead.
        if (hasNoCollections()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_im_fav_empty));
        } else {
            setEmptyVisible(false, false, null);
            if (i >= 0 && i < mItems.size()) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 2) {
                    mItems.remove(i);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when mItems is null or holds no type-1 row; dividers alone count as empty.
     */
    private boolean hasNoCollections() {
        if (mItems == null) {
            return true;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search by mid over type-1 rows; returns null when no row matches.
     */
    private IMCollectionItem findCollectionItem(long mid) {
        if (mItems == null) {
            return null;
        }

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 1) {
                IMCollectionItem collectionItem = (IMCollectionItem) baseItem;
                if (collectionItem.mid == mid) {
                    return collectionItem;
                }
            }
        }

        return null;
    }

    /**
     * Returns null for empty content; otherwise the file URLs built from the content's file data,
     * whose element 1 playAudio uses as the URL and element 0 as the local path.
     */
    private String[] getAudioUrls(String content) {
        return !TextUtils.isEmpty(content) ? ImageUrlUtil.getFileUrl(FileDataUtils.createFileData(content)) : null;
    }

    @Override
    public void onPosition(int position) {
    }

    @Override
    public void onToggleText(long mid) {
        IMCollectionItem item = findCollectionItem(mid);
        if (item == null) {
            return;
        }
        // Only ever expands; nothing here collapses the text again.
        item.isFullText = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQbb6Click(String url) {
    }

    @Override
    public void onAudioPlay(long mid) {
        IMCollectionItem item = findCollectionItem(mid);
        if (item == null) {
            return;
        }

        // In picker mode, tapping the audio area selects the item, just like tapping the row.
        if (!fromBtMore) {
            returnSelectedItem(item);
            return;
        }

        String[] result = getAudioUrls(item.content);
        if (result == null) {
            return;
        }
        // playAudio toggles: tapping the collection that is playing stops it.
        playAudio(mid, result[1], result[0]);
    }

    @Override
    public void onPhotoZoneClick(long mid) {
        IMCollectionItem item = findCollectionItem(mid);
        if (item == null) {
            return;
        }

        if (!fromBtMore) {
            returnSelectedItem(item);
            return;
        }

        // msgType 2 opens all attached files in the large viewer; any other type plays the first
        // attached file as a video.
        if (item.msgType == 2) {
            viewFileItems(item);
        } else {
            playFirstVideo(item);
        }
    }

    /**
     * Plays the first attached file, building its file data from gsonData on first use (local or
     * remote according to fileItem.local) and storing it on the item for later taps.
     */
    private void playFirstVideo(IMCollectionItem item) {
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        // If gsonData can't be turned into file data, nothing plays.
        if (fileItem.fileData == null) {
            return;
        }
        playVideoFile(fileItem.local, fileItem.fileData, false);
    }

    private void playVideoFile(boolean isLocal, Object obj, boolean needCaching) {
        // Starts playback at position 0 with the other playVideo flags off.
        playVideo(0, 0, isLocal, obj, needCaching, false, false);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Marks intents sent from this page as coming from IM.
        intent.putExtra("from_im", true);
    }

    /**
     * Opens the large viewer at index 0 with per-file paths, gson data, widths, heights and fit
     * types taken from the item's file list.
     */
    private void viewFileItems(IMCollectionItem item) {
        if (item.fileItemList == null) {
            return;
        }
        ArrayList<String> qFiles = CommunityUtils.getFiles(item.fileItemList);
        openLargeViewActivity(qFiles, 0, CommunityUtils.getGsonList(item.fileItemList),
                CommunityUtils.getRadioFiles(item.fileItemList), CommunityUtils.getWidths(item.fileItemList),
                CommunityUtils.getHeights(item.fileItemList), CommunityUtils.getFitType(item.fileItemList));
    }

    private void openLargeViewActivity(ArrayList<String> files, int index, ArrayList<String> gsonList,
                                       ArrayList<String> radioFiles, ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, index, gsonList, radioFiles, widths, heights, fitTypes);
        startActivity(intent);
    }

    @Override
    public void onError(int what) {
        CommonUI.showError(this, what);
    }

    @Override
    public void onStateChanged(int state, boolean currentChanged) {
        // The tag identifies which collection the player belongs to; only when the current
        // playback changed does that row's audioState change, but the list is redrawn on every
        // call.
        PlayTag tag = (PlayTag) audioPlayer.getTag();
        if (tag != null && currentChanged) {
            IMCollectionItem item = findCollectionItem(tag.mid);
            if (item != null) {
                item.audioState = state;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If the same mid is already playing, the call stops it and returns; otherwise any playback is
     * stopped first, and a null url leaves the player stopped.
     */
    private void playAudio(long mid, String url, String localPath) {
        PlayTag tag = (PlayTag) audioPlayer.getTag();
        if (tag != null && tag.mid == mid && audioPlayer.isPlaying()) {
            stopAudio();
            return;
        }
        stopAudio();
        if (url == null) {
            return;
        }
        // A new tag for each start lets onStateChanged find the row to update.
        tag = new PlayTag();
        tag.mid = mid;
        audioPlayer.startPlay(url, localPath, tag);
    }

    private void stopAudio() {
        audioPlayer.stopPlay(true);
    }

    private void confirmUnfavorite(final long mid) {
        String[] items = {getString(R.string.favorite_remove), getString(R.string.str_cancel)};
        BTDialog.showListDialog(this, R.string.str_im_unfav_msg_tip, items, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        // Index 0 is the remove entry; the cancel entry and any other index just
                        // close the dialog. The wait dialog stays until the delete receiver hides
                        // it.
                        if (index == 0) {
                            BTEngine.singleton().getImMgr().requestCollectionDelete(mid);
                            showWaitDialog();
                        }
                    }
                });
    }

    /**
     * Returns the collection's mid to the caller under "id" with RESULT_OK and closes the page; a
     * null item does nothing.
     */
    private void returnSelectedItem(IMCollectionItem item) {
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("id", item.mid);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "IM_Collection_List";
    }

    /**
     * Tag stored in the audio player linking playback to a collection's mid.
     */
    class PlayTag {
        public long mid;

        private PlayTag() {
        }
    }

    /**
     * Renders mItems straight from the activity's field, so any change to mItems must be followed
     * by notifyDataSetChanged.
     */
    class CollectionAdapter extends BaseAdapter {

        private CollectionAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // Three view types match the item types used in this list: 0 for the load-more row, 1
            // for a collection, 2 for a divider.
            return 3;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The item type doubles as the view type, so each recycled view matches its row's
            // layout.
            return item.itemType;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // New views are inflated only when there is no recycled one; the recycled view already
            // has the right layout because getItemViewType returns the item type.
            if (view == null) {
                if (item.itemType == 1) {
                    view = LayoutInflater.from(CollectionListActivity.this).inflate(
                            R.layout.im_collection_item_view, parent, false);
                } else if (item.itemType == 0) {
                    view = LayoutInflater.from(CollectionListActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (item.itemType == 2) {
                    view = LayoutInflater.from(CollectionListActivity.this).inflate(
                            R.layout.custom_20px_div, parent, false);
                } else {
                    view = null;
                }
            }
            if (item.itemType == 1) {
                IMCollectionItem cItem = (IMCollectionItem) item;
                IMCollectionItemView cView = (IMCollectionItemView) view;
                cView.setOnCollectionOperListener(CollectionListActivity.this);
                cView.setInfo(cItem);
                FileItem fileItem = null;
                if (cItem.avatarItem != null) {
                    // The avatar file is flagged so the image loader treats it as an avatar.
                    cItem.avatarItem.isAvatar = true;
                }
                // Avatar and thumbnail are cleared first so a recycled view doesn't show the
                // previous row's image while the new one loads.
                cView.setAvatar(null);
                if (cItem.fileItemList != null && !cItem.fileItemList.isEmpty()) {
                    fileItem = cItem.fileItemList.get(0);
                }
                if (fileItem != null) {
                    // Items without share data use the collection image size, and shared items use
                    // the smaller share picture size; only the first file gets a display size and
                    // index 0.
                    if (cItem.shareData == null) {
                        fileItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.im_collection_img_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.im_collection_img_height);
                    } else {
                        fileItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.im_share_pic_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.im_share_pic_height);
                    }
                    fileItem.index = 0;
                }

                if (cItem.shareData == null) {
                    cView.setThumb(null);
                } else {
                    cView.setShareThumb(null, cItem.shareData);
                }
                // Loads the avatar and every file image for the row, with the item view as the
                // target.
                BTImageLoader.loadImages(CollectionListActivity.this, cItem.getAllFileList(), cView);
            } else if (item.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The progress bar of the load-more row is visible only while mIsGetMore is
                    // set.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (item.itemType == 2) {
                Custom20PxItem payItem = (Custom20PxItem) item;
                Custom20pxDiv div = (Custom20pxDiv) view;
                div.setInfo(payItem);
            }
            return view;
        }
    }
}
