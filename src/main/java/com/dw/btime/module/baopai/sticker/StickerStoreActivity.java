/*
 * Shows a sticker store screen: a horizontal strip of sticker categories above a fragment that
 * shows the stickers of the selected category. Categories come from the BPMgr singleton.
 * initDataV1 shows any cached list at once and, when the manager asks for it, requests a fresh
 * list; the reply arrives as a message matched by requestId. loadCategories rebuilds the items and
 * picks the checked one from the static lastCid, and selectCategory either creates the
 * StickerStoreFragment or passes it the new cid. Visible categories are logged as track events
 * when their views attach, and again on every resume after the first.
 */
package com.dw.btime.module.baopai.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategory;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.base.BaseItem;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.LifeProcessorActivity;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreActivity extends LifeProcessorActivity {
    /**
     * Static, so the last selected category outlives this activity and is restored when the store
     * is opened again; -1 means nothing was chosen yet, and loadCategories then checks the first
     * category.
     */
    public static long              lastCid   = -1;

    private List<StickerCategoryItem> categories;
    private FragmentManager fragmentManager;
    private StickerStoreFragment storeFragment;
    private View loadingView;
    private View emptyView;
    private RecyclerView categoryList;
    private LinearLayoutManager layoutManager;
    private StickerCategoryAdapter categoryAdapter;
    /**
     * Id of the pending category list request, or -1 when none is pending; replies whose id
     * differs are ignored.
     */
    private int requestId                       = -1;
    /**
     * Lets onResume skip its view logging on the first show, so it only re-logs when the user
     * returns to this screen.
     */
    private boolean firstResume                 = true;

    @Override
    public int generateIdLayout() {
        return R.layout.activity_sticker_store;
    }

    @Override
    public void initWindow() {
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        ImageView closeBtn = (ImageView) findViewById(R.id.iv_tv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.progress);
        ViewUtils.setOnTouchListenerReturnTrue(loadingView);
        emptyView = findViewById(R.id.empty);
        ViewUtils.setOnTouchListenerReturnTrue(emptyView);
        categoryList = (RecyclerView) findViewById(R.id.list_sticker_store_category);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // A click marks the clicked cid as checked in the model, updates visible rows, swaps the
        // fragment's category and then scrolls the row toward the middle.
        categoryAdapter = new StickerCategoryAdapter(new OnStickerCategoryClickListener() {
            @Override
            public void onStickerCategoryClick(int pos, long cid) {
                if (categories != null) {
                    StickerCategoryItem item;
                    for (int i = 0; i < categories.size(); i++) {
                        item = categories.get(i);
                        if (item != null) {
                            // Every item is rewritten, so the previous selection is cleared
                            // without needing to know which one it was.
                            item.isChecked = item.cid == cid;
                        }
                    }
                    // Only laid-out holders are updated in place; rows off screen take isChecked
                    // from the model when they are bound later, so no full notifyDataSetChanged is
                    // needed.
                    final int first = layoutManager.findFirstVisibleItemPosition();
                    final int last = layoutManager.findLastVisibleItemPosition();
                    ViewHolder holder;
                    // A negative first position means no rows are laid out, so the loop is
                    // skipped.
                    if (first >= 0) {
                        for (int i = first; i <= last; i++) {
                            holder = (ViewHolder) categoryList.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                holder.updateCheck(cid);
                            }
                        }
                    }
                    selectCategory(cid, false);
                }
                if (layoutManager != null) {
                    // center the clicked category in the list
                    View firstVisibleView = layoutManager.findViewByPosition(pos);
                    if (firstVisibleView != null) {
                        int left = firstVisibleView.getLeft();
                        int distance = categoryList.getWidth() / 2 - firstVisibleView.getWidth() / 2;
                        categoryList.smoothScrollBy(left - distance, 0);
                    }
                }
            }
        });
        categoryList.setAdapter(categoryAdapter);
        boolean requestStore = BPMgr.getInstance().isNeedRequestStore();
        List<AuthoringStickerCategory> categoryList = BPMgr.getInstance().getStickerCategories();
        // A cached list is shown at once, so the screen is usable while a refresh runs.
        if (!categoryList.isEmpty()) {
            loadCategories(true);
        }
        if (requestStore) {
            // The loading overlay appears only when there is nothing cached to show.
            if (categoryList.isEmpty()) {
                ViewUtils.setViewVisible(loadingView);
            }
            requestId = BPMgr.getInstance().requestStickerStoreCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            if (layoutManager != null) {
                // Views stay attached while the activity is in the background, so
                // onViewAttachedToWindow does not fire on return; this loop logs the visible rows
                // again.
                final int first = layoutManager.findFirstVisibleItemPosition();
                final int last = layoutManager.findLastVisibleItemPosition();
                ViewHolder holder;
                if (first >= 0) {
                    for (int i = first; i <= last; i++) {
                        holder = (ViewHolder) categoryList.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            logViewPicEdit(holder.logTrackInfo);
                        }
                    }
                }
            }
            if (storeFragment != null) {
                storeFragment.resumeLog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops sticker downloads and the category request, so no reply arrives
        // after the views are gone.
        BPMgr.getInstance().cancelDownloadSticker2();
        BPMgr.getInstance().cancelRequest(requestId);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit uses the top-to-bottom animation.
        overridePendingTransition(0, com.dw.btime.R.anim.top_to_bottom);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/authoring/sticker/category/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only the reply to this screen's own request is handled.
                int id = msg.getData().getInt("requestId", -1);
                if (requestId == id) {
                    requestId = -1;
                    ViewUtils.setViewGone(loadingView);
                    ViewUtils.setViewGone(emptyView);
                    // arg1 of 0 means success. Any other value shows the error, and the empty view
                    // when no categories are listed.
                    if (msg.arg1 == 0) {
                        // false is passed on, so an existing fragment gets the new cid without the
                        // extra request flag used for cached data.
                        loadCategories(false);
                    } else {
                        requestId = -1;
                        ToastUtils.show(StickerStoreActivity.this, Utils.getErrorInfo(StickerStoreActivity.this, msg));
                        if (categories == null || categories.isEmpty()) {
                            ViewUtils.setViewVisible(emptyView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the items from the manager's current list. With lastCid -1, the first non-null
     * category is checked and its cid becomes the selection; otherwise the category whose cid
     * equals lastCid is checked, and pos is its index in the manager's list. Any later category
     * with the same cid is also checked.
     */
    private void loadCategories(boolean requestNext) {
        if (categories == null) {
            categories = new ArrayList<>();
        } else {
            categories.clear();
        }
        long last = lastCid;
        int pos = -1;
        List<AuthoringStickerCategory> stickerCategories = BPMgr.getInstance().getStickerCategories();
        if (!stickerCategories.isEmpty()) {
            StickerCategoryItem item;
            for (AuthoringStickerCategory category : stickerCategories) {
                if (category != null) {
                    item = new StickerCategoryItem(0, category);
                    if (last == -1) {
                        item.isChecked = true;
                        last = item.cid;
                        pos = 0;
                    } else if (last == item.cid) {
                        item.isChecked = true;
                        pos = stickerCategories.indexOf(category);
                    }
                    categories.add(item);
                }
            }
        }
        // Fallback when the saved cid matched nothing.
        if (pos < 0 && !categories.isEmpty()) {
            categories.get(0).isChecked = true;
            last = categories.get(0).cid;
            pos = 0;
        }
        if (categoryAdapter  != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        // When the saved cid is no longer in the list, the first category is checked and
        // selected instead.
        if (categoryList != null && pos >= 0) {
            categoryList.smoothScrollToPosition(pos);
        }
        // An empty list shows the empty view and leaves the fragment untouched.
        if (categories.isEmpty()) {
            ViewUtils.setViewVisible(emptyView);
        } else {
            selectCategory(last, requestNext);
        }
    }

    /**
     * The fragment is created on the first call and reused after that; requestNext only reaches an
     * existing fragment, because newInstance takes just the cid. commitAllowingStateLoss lets the
     * commit run even when it comes from a network reply after the activity state was saved.
     * lastCid is updated in both paths.
     */
    private void selectCategory(long scId, boolean requestNext) {
        if (storeFragment == null) {
            storeFragment = StickerStoreFragment.newInstance(scId);
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, storeFragment)
                    .commitAllowingStateLoss();
        } else {
            storeFragment.newCid(scId, requestNext);
        }
        lastCid = scId;
    }

    private void logViewPicEdit(String log) {
        // Logging is skipped while TrackLog.Instance is null.
        if (TrackLog.Instance != null) {
            TrackLog.Instance.pushTask("TimelineV3",
                    "Sticker_Store",
                    "View_PicEdit", log,
                    PhotoEffectActivity.buildFromLog());
        }
    }

    public interface OnStickerCategoryClickListener {
        void onStickerCategoryClick(int pos, long scId);
    }

    /**
     * Inner class that reads the activity's categories list directly, so that list must be changed
     * before notifyDataSetChanged is called.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<ViewHolder> {
        private OnStickerCategoryClickListener clickListener;

        StickerCategoryAdapter(OnStickerCategoryClickListener listener) {
            clickListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params are set here: wrap-content width and
            // a 42dp row height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_item_view, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    ScreenUtils.dp2px(parent.getContext(), 42));
            view.setLayoutParams(lp);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (categories == null || position < 0 || position >= categories.size()) {
                return;
            }
            StickerCategoryItem item = categories.get(position);
            holder.setInfo(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrackLog.Instance != null) {
                        TrackLog.Instance.pushTask("TimelineV3", "Sticker_Store",
                                "Click_PicEdit", holder.logTrackInfo,
                                PhotoEffectActivity.buildFromLog());
                    }
                    // The position is read at click time rather than captured at bind time,
                    // because rows can move after binding; a negative value means the holder is no
                    // longer in the adapter.
                    int pos = holder.getAdapterPosition();
                    if (categories == null || pos < 0 || pos >= categories.size()) {
                        return;
                    }
                    StickerCategoryItem item = categories.get(pos);
                    // A click on the already checked row is still logged but does not reselect it.
                    if (!holder.isChecked() && clickListener != null) {
                        clickListener.onStickerCategoryClick(pos, item.cid);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Logs a view event each time a row scrolls into view, so the same category can be
            // logged many times.
            logViewPicEdit(holder.logTrackInfo);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView titleView;
        private View lineView;
        /**
         * Cid of the bound item, used by updateCheck to decide whether this row is the selected
         * one.
         */
        private long boundCid;

        public String logTrackInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (CheckedTextView) itemView.findViewById(R.id.tv_sticker_category);
            lineView = itemView.findViewById(R.id.img_sticker_category_line);
        }

        public void setInfo(StickerCategoryItem item) {
            if (item != null) {
                boundCid = item.cid;
                logTrackInfo = item.logTrackInfo;
                titleView.setText(item.title);
                titleView.setChecked(item.isChecked);
                if (item.isChecked) {
                    ViewUtils.setViewVisible(lineView);
                } else {
                    ViewUtils.setViewGone(lineView);
                }
            } else {
                // With a null item, the title, check state and boundCid keep the values from the
                // previous binding.
                logTrackInfo = null;
            }
        }

        public boolean isChecked() {
            return titleView.isChecked();
        }

        /**
         * Unlike setInfo, this changes only the view, not the model's isChecked.
         */
        public void updateCheck(long cid) {
            boolean check = boundCid == cid;
            titleView.setChecked(boundCid == cid);
            if (check) {
                ViewUtils.setViewVisible(lineView);
            } else {
                ViewUtils.setViewGone(lineView);
            }
        }
    }

    public static class StickerCategoryItem extends BaseItem {
        public String logTrackInfo;
        public String title;
        public boolean isChecked;
        public long cid;

        StickerCategoryItem(int type, AuthoringStickerCategory category) {
            super(type);
            if (category != null) {
                logTrackInfo = category.getLogTrackInfo();
                title = category.getTitle();
                // A null scId becomes 0, so categories without an id all share cid 0.
                cid = category.getScId() == null ? 0 : category.getScId();
            } else {
                logTrackInfo = null;
            }
        }
    }

    /**
     * The intent carries no extras; the initial selection comes from lastCid.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, StickerStoreActivity.class);
    }
}
