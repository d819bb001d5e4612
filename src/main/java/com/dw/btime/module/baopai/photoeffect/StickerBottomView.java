/*
 * Bottom panel of a photo editor with two horizontal lists: recommended sticker categories, and
 * the stickers of the selected category. Categories are shown from BPMgr's cache first, then
 * refreshed by a request whose reply reaches categoryMessageListener. Tapping a category swaps the
 * sticker list, keeps a scroll position for each category and may request that category's
 * stickers. Tapping a sticker applies it if it is already on disk; otherwise it starts a download,
 * tracked through onProgress and finished by a local broadcast. Listeners are registered on attach
 * and stay registered until destroy() is called, so the owner must call destroy().
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.ScrollInfo;
import com.dw.btime.module.baopai.sticker.StickerItem;
import com.dw.btime.module.baopai.sticker.StickerItemAdapter;
import com.dw.btime.module.baopai.sticker.StickerRecommendCategoryAdapter;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.BTListenerMgr;

import java.util.HashMap;
import java.util.List;

/**
 * Implements BPMgr's progress callback and both adapters' click callbacks, so the manager and the
 * two adapters all call back into this one view, which forwards results to OnStickerBottomAction.
 */
public class StickerBottomView extends FrameLayout implements BPMgr.OnDownloadProgress,
        StickerItemAdapter.OnStickerItemClickListener, StickerRecommendCategoryAdapter.OnCategoryClickListener {

    private View bottomBar;
    private View categoryView;
    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    private LinearLayoutManager categoryLayoutManager;
    private LinearLayoutManager stickerLayoutManager;

    /**
     * Passed with every recommend request made by this view; set by setInfo before any request.
     */
    private long infoId;
    private StickerRecommendCategoryAdapter categoryAdapter;
    private StickerItemAdapter stickerAdapter;
    /**
     * -1 means no request is outstanding; checkRequest only asks for categories while this is -1,
     * and a failed category reply resets it so the next checkRequest retries.
     */
    private int categoryRequestId = -1;
    /**
     * Each forced selectCategory overwrites this, so only the reply to the latest sticker request
     * is acted on.
     */
    private int stickerRequestId = -1;
    private OnStickerBottomAction actionListener;

    /**
     * Category ids whose stickers need no forced request on the next tap; onCategoryClick forces a
     * request only for ids missing here.
     */
    private LongSparseArray<Boolean> checkedCategories = new LongSparseArray<>();
    /**
     * Keyed by category id; holds the first visible sticker position and its left edge, used to
     * restore the list when switching back.
     */
    private LongSparseArray<ScrollInfo> scrollInfos = new LongSparseArray<>();
    /**
     * Guards against registering the receivers twice when the view is attached more than once.
     */
    private boolean registered = false;
    /**
     * Adapter position of the sticker last seen downloading; onProgress checks it first to avoid
     * scanning the whole list on every tick.
     */
    private int downloadingPosition = -1;
    /**
     * Stays -1 until the first selection, so selectCategory saves no scroll position for a
     * category that was never shown.
     */
    private long currentCategoryId = -1;

    public StickerBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public StickerBottomView(Context context) {
        this(context, null);
    }

    public StickerBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_photo_sticker, this, true);
        bottomBar = findViewById(R.id.pg_sticker_bottom_bar);
        categoryView = findViewById(R.id.pg_sticker_category);
        ViewUtils.setOnTouchListenerReturnTrue(bottomBar);
        ViewUtils.setOnTouchListenerReturnFalse(categoryView);

        categoryRecycler = (RecyclerView) findViewById(R.id.sticker_decorate_type_category);
        stickerRecycler = (RecyclerView) findViewById(R.id.lst_stickers);

        categoryLayoutManager = new LinearLayoutManager(context);
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(categoryLayoutManager);

        stickerLayoutManager = new LinearLayoutManager(context);
        stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(stickerLayoutManager);

        LinearLayout whole = (LinearLayout) findViewById(R.id.sticker_library_btn);
        ImageView ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_confirm);

        // Cancel and confirm only forward to the action listener; with no listener set, the taps
        // do nothing.
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });

        ivConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });

        // Sends a store-click tracking event, then asks the listener to open the sticker store.
        whole.setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TrackLog.Instance != null){
                    HashMap<String, String> map = PhotoEffectActivity.buildFromLog();
                    map.put("Type", "Sticker_Store");
                    TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit", "Click_PicEdit", null, map);
                }
                if (actionListener != null) {
                    actionListener.onStickerStorageClick();
                }
            }
        }));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Receivers are registered once and survive detach; the progress listener is set again on
        // each attach because onDetachedFromWindow clears it.
        if (!registered) {
            registered = true;
            BTListenerMgr.registerMessageReceiver("/authoring/recommend/sticker/category/list/get",
                    categoryMessageListener);
            BTListenerMgr.registerMessageReceiver("/authoring/recommend/sticker/list/get/by/category",
                    stickerMessageListener);
            IntentFilter filter = new IntentFilter("sticker_download_action");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
        }
        BPMgr.getInstance().setDownloadStickerProgressListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the progress listener is dropped here; the message listeners and the broadcast
        // receiver stay registered until destroy().
        BPMgr.getInstance().setDownloadStickerProgressListener(null);
    }

    /**
     * Re-sends a view tracking event for each visible category and sticker holder. For example,
     * with positions 2 to 5 visible, four events are sent for that list. The start >= 0 check
     * skips a list that has nothing laid out, where the first visible position is -1.
     */
    public void resumeLog() {
        if (categoryLayoutManager != null) {
            int start = categoryLayoutManager.findFirstVisibleItemPosition();
            int end = categoryLayoutManager.findLastVisibleItemPosition();
            if (start >= 0 && start <= end) {
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder holder = categoryRecycler.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder instanceof StickerRecommendCategoryAdapter.ViewHolder) {
                        if (TrackLog.Instance != null){
                            TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit",
                                    "View_PicEdit", ((StickerRecommendCategoryAdapter.ViewHolder) holder).logTrackInfo,
                                    PhotoEffectActivity.buildFromLog());
                        }

                    }
                }
            }
        }

        if (stickerLayoutManager != null) {
            int start = stickerLayoutManager.findFirstVisibleItemPosition();
            int end = stickerLayoutManager.findLastVisibleItemPosition();
            if (start >= 0 && start <= end) {
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder holder = stickerRecycler.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder instanceof StickerItemAdapter.ViewHolder) {
                        if (TrackLog.Instance != null){
                            TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit",
                                    "View_PicEdit", ((StickerItemAdapter.ViewHolder) holder).logTrackInfo,
                                    PhotoEffectActivity.buildFromLog());
                        }

                    }
                }
            }
        }
    }

    /**
     * Undoes the registration done in onAttachedToWindow; the registered flag makes repeated calls
     * harmless.
     */
    public void destroy() {
        if (registered) {
            registered = false;
            BTListenerMgr.unRegisterMessageReceiver("/authoring/recommend/sticker/category/list/get",
                    categoryMessageListener);
            BTListenerMgr.unRegisterMessageReceiver("/authoring/recommend/sticker/list/get/by/category",
                    stickerMessageListener);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Shows cached categories at once. With no cache, the bottom bar is shown until the category
     * reply hides it. With a cache, the first category is checked and selected without forcing a
     * request, and is marked in checkedCategories so tapping it later does not request again. A
     * category request is then started if none is outstanding.
     */
    public void setInfo(long infoId) {
        this.infoId = infoId;
        List<AuthoringRecommendStickerCategory> categories = BPMgr.getInstance().getStickerRecommendCategories();
        if (categories.isEmpty()) {
            ViewUtils.setViewVisible(bottomBar);
        } else {
            ViewUtils.setViewGone(bottomBar);
            updateCategories(categories);
            AuthoringRecommendStickerCategory category = categories.get(0);
            if (category.getRecoScId() != null) {
                checkedCategories.put(category.getRecoScId(), true);
                // categoryAdapter is non-null here because updateCategories has just created it or
                // reused it.
                categoryAdapter.checkCategory(category.getRecoScId());
                selectCategory(category.getRecoScId(), false);
            }
        }
        checkRequest();
    }

    public void checkRequest() {
        if (categoryRequestId == -1) {
            categoryRequestId = BPMgr.getInstance().requestRecommendStickers(infoId);
        }
    }

    /**
     * The adapter is created on the first call and reused after that, so the click listener is
     * wired only once.
     */
    private void updateCategories(List<AuthoringRecommendStickerCategory> categories) {
        if (categoryAdapter == null) {
            categoryAdapter = new StickerRecommendCategoryAdapter(categories);
            categoryAdapter.setCategoryClickListener(this);
            categoryRecycler.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the scroll of the category being left, then shows the cached stickers of recScCid.
     * When force is true, it also requests fresh stickers for that category. Finally it restores
     * the saved scroll for recScCid, or scrolls to the start.
     */
    private void selectCategory(long recScCid, boolean force) {
        if (scrollInfos == null) {
            scrollInfos = new LongSparseArray<>();
        }
        // remember the scroll position of the category being left
        if (currentCategoryId >= 0) {
            int firstVisiblePosition = stickerLayoutManager.findFirstVisibleItemPosition();
            View view = stickerLayoutManager.findViewByPosition(firstVisiblePosition);
            int offset = 0;
            if (view != null) {
                // The left edge is negative when the first item is partly scrolled off, so
                // restoring with it brings back the same partial scroll.
                offset = view.getLeft();
            }
            ScrollInfo scrollInfo = new ScrollInfo(firstVisiblePosition, offset);
            scrollInfos.put(currentCategoryId, scrollInfo);
        }
        currentCategoryId = recScCid;

        // The category view is hidden as soon as cached stickers exist. It is shown only when the
        // list is empty and a request is forced, and left as it is otherwise.
        List<AuthoringSticker> stickers = BPMgr.getInstance().getRecommendStickers(recScCid);
        if (stickers != null && !stickers.isEmpty()) {
            ViewUtils.setViewGone(categoryView);
        } else if (force) {
            ViewUtils.setViewVisible(categoryView);
        }
        // The list may be null or empty here; the adapter is still bound so that later replies
        // only need setStickers.
        if (stickerAdapter == null) {
            stickerAdapter = new StickerItemAdapter(this, stickers);
            stickerAdapter.setOnStickerItemClickListener(this);
            stickerRecycler.setAdapter(stickerAdapter);
        } else {
            stickerAdapter.setStickers(stickers);
            stickerAdapter.notifyDataSetChanged();
        }
        // The reply reaches stickerMessageListener, which calls this method again with force false
        // to show the fetched stickers.
        if (force) {
            stickerRequestId = BPMgr.getInstance().requestRecommendStickersWithCategory(infoId, recScCid);
        }

        // Example: leaving category 7 while position 4 has its left edge at -30 stores (4, -30);
        // selecting 7 again scrolls back to exactly that spot.
        if (scrollInfos != null) {
            ScrollInfo scrollInfo = scrollInfos.get(currentCategoryId);
            if (scrollInfo != null) {
                stickerLayoutManager.scrollToPositionWithOffset(scrollInfo.position, scrollInfo.offset);
            } else {
                stickerLayoutManager.scrollToPosition(0);
            }
        } else {
            stickerLayoutManager.scrollToPosition(0);
        }
    }

    public void setOnStickerActionListener(OnStickerBottomAction listener) {
        actionListener = listener;
    }

    /**
     * Ignores replies to other request ids. The bottom bar is hidden whether the request worked or
     * not. arg1 == 0 means success: the list is refreshed, the first category is checked and
     * selected, and its remind flag is closed. On success the request id is kept, so checkRequest
     * sends no further category request. Unlike setInfo, this does not add the first category to
     * checkedCategories, so a later tap on it forces a sticker request.
     */
    private BTMessageLooper.OnMessageListener categoryMessageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            Bundle bundle = msg.getData();
            int reqId = bundle.getInt("requestId", -1);
            if (categoryRequestId == reqId) {
                ViewUtils.setViewGone(bottomBar);
                if (msg.arg1 == 0) {
                    List<AuthoringRecommendStickerCategory> categories = BPMgr.getInstance().getStickerRecommendCategories();
                    updateCategories(categories);

                    if (!categories.isEmpty()) {
                        AuthoringRecommendStickerCategory category = categories.get(0);
                        if (category.getRecoScId() != null) {
                            categoryAdapter.checkCategory(category.getRecoScId());
                            BPSpMgr.getInstance().closeRecommendCategoryRemind(category.getRecoScId());
                            selectCategory(category.getRecoScId(), false);
                        }
                    }
                } else {
                    categoryRequestId = -1;
                }
            }
        }
    };

    /**
     * The category id from the reply is marked in checkedCategories before the request id is
     * compared, whatever the outcome, so later taps on that category do not force another request.
     * Only the reply to the latest request clears the id, hides the category view and, on success,
     * reloads the list through selectCategory.
     */
    private BTMessageLooper.OnMessageListener stickerMessageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            Bundle bundle = msg.getData();
            int reqId = bundle.getInt("requestId", -1);
            long recoScId = bundle.getLong("extra_recscid", -1);
            if (checkedCategories != null) {
                checkedCategories.put(recoScId, true);
            }
            if (stickerRequestId == reqId) {
                stickerRequestId = -1;
                ViewUtils.setViewGone(categoryView);
                if (msg.arg1 == 0) {
                    selectCategory(recoScId, false);
                }
            }
        }
    };

    /**
     * Fired when a sticker download ends. It refreshes the row of that sticker if the current list
     * holds it, then applies the sticker on success or shows a failure toast. The apply still
     * happens when the sticker is not in the current list.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            boolean success = intent.getBooleanExtra("extra_download_success", false);
            long sid = intent.getLongExtra("extra_download_sticker_id", -1);
            String stickerPath = intent.getStringExtra("extra_download_sticker_file_path");
            List<StickerItem> items = stickerAdapter != null ? stickerAdapter.getItems() : null;
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                   StickerItem item = items.get(i);
                   if (item != null && item.sid == sid) {
                       StickerItemAdapter.ViewHolder holder = (StickerItemAdapter.ViewHolder) stickerRecycler
                               .findViewHolderForAdapterPosition(i);
                       // The holder is checked against sid because a recycled holder at that
                       // position may now show another sticker.
                       if (holder != null && holder.sid == sid) {
                           holder.updateDownloadStatus(sid);
                       }
                       break;
                   }
                }
            }

            if (success) {
                if (actionListener != null) {
                    actionListener.onStickerApply(sid, stickerPath);
                }
            } else {
                ToastUtils.show(getContext(), R.string.sticker_download_fail);
            }
        }
    };

    /**
     * Centres the tapped category: dx = left - (listWidth/2 - itemWidth/2). Example: list 1080
     * wide, item 200 wide at left 700 gives offset 440 and dx 260, so the item ends up at left
     * 440, centred. Views off screen are not scrolled.
     */
    @Override
    public void onCategoryClick(int position, long id) {
        if (categoryRecycler != null) {
            View view = categoryLayoutManager.findViewByPosition(position);
            if (view != null) {
                int left = view.getLeft();
                int offset = (categoryRecycler.getWidth() / 2) - (view.getWidth() / 2);
                int dx = left - offset;
                categoryRecycler.smoothScrollBy(dx, 0);
            }
        }
        if (checkedCategories == null) {
            checkedCategories = new LongSparseArray<>();
        }
        Boolean checked = checkedCategories.get(id);
        // A request is forced only when the id has no true entry in checkedCategories.
        selectCategory(id, !(checked != null && checked));
    }

    /**
     * Ignores stickers without a picture or id, then centres the tapped item with the same formula
     * as onCategoryClick. isStickerDownloaded yields a file path, empty when the sticker is not on
     * disk. downloadSticker returning 0 shows an already-downloading toast. Returning 1 records
     * the position and refreshes its row to show download state. Any other value does nothing.
     */
    @Override
    public void OnStickerItemClick(int position, AuthoringSticker sticker) {
        if (sticker == null || sticker.getPicture() == null || sticker.getSid() == null) {
            return;
        }
        View view = stickerLayoutManager.findViewByPosition(position);
        if (view != null) {
            int left = view.getLeft();
            int offset = (stickerRecycler.getWidth() / 2) - (view.getWidth() / 2);
            int dx = left - offset;
            stickerRecycler.smoothScrollBy(dx, 0);
        }
        String stickerPath = BPMgr.getInstance().isStickerDownloaded(sticker.getPicture());
        if (TextUtils.isEmpty(stickerPath)) {
            int ret = BPMgr.getInstance().downloadSticker(sticker);
            if (ret == 0) {
                ToastUtils.show(getContext(), R.string.sticker_already_downloading);
            } else if (ret == 1) {
                downloadingPosition = position;
                StickerItemAdapter.ViewHolder holder = (StickerItemAdapter.ViewHolder) stickerRecycler
                        .findViewHolderForAdapterPosition(downloadingPosition);
                if (holder != null && holder.sid == sticker.getSid()) {
                    holder.updateDownloadStatus(holder.sid);
                }
            }
        } else {
            // An already downloaded sticker is applied at once, with no download or broadcast
            // involved.
            if (actionListener != null) {
                actionListener.onStickerApply(sticker.getSid(), stickerPath);
            }
        }
    }

    /**
     * Maps a progress tick to a row. Long.MIN_VALUE and empty lists are ignored. If
     * downloadingPosition still holds this sid and BPMgr says it is downloading, that position is
     * used. Otherwise the list is scanned for the sid and downloadingPosition is moved to the
     * match. A sid not in the current category's list is dropped. The progress value itself is not
     * used; the holder reads state from its sid.
     */
    @Override
    public void onProgress(long sid, int progress) {
        if (stickerAdapter == null) {
            return;
        }
        final List<StickerItem> stickers = stickerAdapter.getItems();
        if (stickers == null || stickers.isEmpty()) {
            return;
        }
        if (sid == Long.MIN_VALUE) {
            return;
        }
        boolean needUpdate = downloadingPosition < 0 || downloadingPosition >= stickers.size();
        long stickerID = -1;
        if (!needUpdate) {
            StickerItem sticker = stickers.get(downloadingPosition);
            if (sticker.sid == sid && BPMgr.getInstance().isStickerDownloading(sticker.sid)) {
                stickerID = sticker.sid;
            } else {
                needUpdate = true;
            }
        }
        if (needUpdate) {
            boolean find = false;
            for (int i = 0; i < stickers.size(); i++) {
                StickerItem item = stickers.get(i);
                if (item != null && sid == item.sid) {
                    find = true;
                    stickerID = item.sid;
                    downloadingPosition = i;
                    break;
                }
            }
            if (!find) {
                return;
            }
        }

        final long sidToUpdate = stickerID;
        // The row update is posted to the view's thread. The runnable reads downloadingPosition
        // when it runs, so the sid check keeps a changed position or a recycled holder from being
        // updated by mistake.
        post(new Runnable() {
            @Override
            public void run() {
                if (stickerRecycler != null) {
                    StickerItemAdapter.ViewHolder holder = (StickerItemAdapter.ViewHolder) stickerRecycler
                            .findViewHolderForAdapterPosition(downloadingPosition);
                    if (holder != null && sidToUpdate == holder.sid) {
                        holder.updateDownloadStatus(holder.sid);
                    }
                }
            }
        });
    }

    /**
     * Callbacks for the host screen: cancel and confirm taps, the store button, and applying a
     * downloaded sticker by id and local file path.
     */
    public interface OnStickerBottomAction {
        void onCancel();
        void onConfirm();
        void onStickerStorageClick();
        void onStickerApply(long sid, String path);
    }
}
