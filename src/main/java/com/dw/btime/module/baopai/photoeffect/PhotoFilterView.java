/*
 * Filter picker strip: a horizontal RecyclerView of filter items, an intensity seek bar and a
 * close and confirm bar. The list holds an original-picture entry first, then the filters cached
 * by BPMgr. setData fills the list and asks for a fresh filter list, and the reply comes back
 * through a message listener matched by request id. Tapping an item applies it at once through
 * OnFilterBarAction when it needs no file or its file is already present. Otherwise the tap starts
 * a download and remembers that item, so the download-finished broadcast can apply it later.
 * Progress callbacks and broadcasts only redraw rows that are on screen. Receivers are registered
 * on attach and removed only by destroy.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.filter.FilterItem;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.FanPercentProgressView;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditBottomBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import com.dw.btime.module.baopai.widget.CheckedImageView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.BTListenerMgr;

import java.util.ArrayList;
import java.util.List;

public class PhotoFilterView extends LinearLayout implements BPMgr.OnDownloadProgress,OnFilterItemClick {

    private RecyclerView filterRecyclerView;
    private PhotoEditSeekBar intensitySeekBar;
    private FilterAdapter filterAdapter;
    private LinearLayoutManager layoutManager;
    private PhotoEditBottomBar bottomBar;
    private List<FilterItem> filterItems;
    /**
     * Id of the filter-list request in flight, or -1 for none; it decides whether checkRequest
     * sends a new request and which reply message is accepted. Only a failed reply resets it, so
     * after a successful reply checkRequest does not ask again.
     */
    private int pendingRequestId = -1;
    /**
     * pendingApply and pendingApplyFtId mark a filter whose download the user started by tapping
     * it; the broadcast applies it only while the flag is set and the ids match. A tap on a ready
     * item clears the flag, and so does detaching.
     */
    private boolean pendingApply = false;
    private long pendingApplyFtId = -1;
    private OnFilterBarAction barActionListener;
    /**
     * Last checked id, kept so that refreshFilterList can mark the same item again after
     * rebuilding the list.
     */
    private long checkedFilterId = -1;
    /**
     * Keeps repeated attaches from registering the receivers twice; destroy clears it.
     */
    private boolean receiversRegistered = false;
    /**
     * Row index last known to be downloading, used by onProgress to find the row to redraw.
     */
    private int pendingDownloadPosition = -1;// 需要更新的下载filter的viewHolder的position;


    public PhotoFilterView(Context context) {
        this(context, null);
    }

    public PhotoFilterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_photo_filter, this);
        intensitySeekBar = (PhotoEditSeekBar) findViewById(R.id.seek_bar_filter);
        intensitySeekBar.setFloatValueOffset(0);
        filterRecyclerView = (RecyclerView) findViewById(R.id.rv_filter);
        filterRecyclerView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true , null));
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(layoutManager);
        bottomBar = (PhotoEditBottomBar) findViewById(R.id.ll_bottom_bar);
        bottomBar.setTitle(R.string.bp_filter);
        bottomBar.setOnBottomClickListener(new PhotoEditBottomBar.OnBottomClickListener() {
            @Override
            public void onCloseClick() {
                if (barActionListener != null) {
                    barActionListener.onCancel();
                }
            }

            @Override
            public void onConfirmClick() {
                if (barActionListener != null) {
                    barActionListener.onConfirm();
                }
            }
        });

        intensitySeekBar.setOnValueChangedListener(new PhotoEditSeekBar.OnValueChanged() {
            @Override
            public void onValueChange(int value) {
                if (barActionListener != null) {
                    barActionListener.onFilterIntensityChanged(value);
                }
            }
        });
    }

    /**
     * The receivers are registered only once, but the progress listener is set on every attach
     * because onDetachedFromWindow clears it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiversRegistered) {
            BTListenerMgr.registerMessageReceiver("/authoring/filter/list/get", filterListListener);
            IntentFilter filter = new IntentFilter("filter_download_action");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
            receiversRegistered = true;
        }
        BPMgr.getInstance().setDownloadFilterProgressListener(this);
    }

    /**
     * Dropping pendingApply means a download that finishes while the view is detached is not
     * applied; the broadcast receiver itself stays registered until destroy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pendingApply = false;
        BPMgr.getInstance().setDownloadFilterProgressListener(null);
    }

    /**
     * Undoes the attach-time registration; the flag makes it do nothing when called twice or
     * before any attach.
     */
    public void destroy() {
        if (receiversRegistered) {
            receiversRegistered = false;
            BTListenerMgr.unRegisterMessageReceiver("/authoring/filter/list/get", filterListListener);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        }
    }

    public void setOnFilterBarActionListener(OnFilterBarAction actionListener) {
        this.barActionListener = actionListener;
    }

    public void showSeekBar(boolean show) {
        if (show) {
            ViewUtils.setViewVisible(intensitySeekBar);
        } else {
            ViewUtils.setViewInVisible(intensitySeekBar);
        }
    }

    public int getFilterIntensity() {
        return intensitySeekBar.getProgress();
    }

    public void setFilterIntensity(int intensity) {
        intensitySeekBar.setProgress(intensity);
    }

    /**
     * Creates the list and the adapter only once and hands the adapter that same list object, so
     * the in-place rebuild in refreshFilterList is what the adapter shows. Cached filters appear
     * at once, then a fresh list is requested.
     */
    public void setData() {
        if (filterItems == null) {
            filterItems = new ArrayList<>();
        }
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(filterItems, this);
            filterRecyclerView.setAdapter(filterAdapter);
        }
        refreshFilterList();
        checkRequest();
    }

    public void checkRequest() {
        // 没有进行中的请求时,请求filterList;
        if (pendingRequestId == -1) {
            pendingRequestId = BPMgr.getInstance().requestFilters();
        }
    }

    /**
     * Rebuilds the list in place with the original entry at position 0 and then each cached filter
     * in order; null filters and filters without an id are skipped, so list positions can differ
     * from the indices of the cached list.
     */
    private void refreshFilterList() {
        filterItems.clear();
        List<AuthoringFilter> filters = BPMgr.getInstance().getFilterList();
        FilterItem originItem = new FilterItem(0, null);
        originItem.isChecked = originItem.ftId == checkedFilterId;
        filterItems.add(originItem);
        if (filters != null) {
            for (AuthoringFilter filter : filters) {
                if (filter != null && filter.getFtId() != null) {
                    FilterItem item = new FilterItem(0, filter);
                    item.isChecked = item.ftId == checkedFilterId;
                    filterItems.add(item);
                }
            }
        }
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Chooses between applying now and downloading. An item with ftId -1 or without a property
     * file, or one whose file isFilterDownloaded finds, is applied at once, and dataSource gets
     * the returned path, which may be null for the first two cases. For any other item,
     * downloadFilter returning 0 shows a toast saying it is already downloading. Returning 1
     * records the row and id for a later apply and redraws that row so its progress shows. Any
     * other code does nothing here.
     */
    @Override
    public void onFilterItemClick(int position) {
        if (filterItems == null || position < 0 || position >= filterItems.size()) {
            return;
        }
        FilterItem item = filterItems.get(position);
        if (item == null) {
            return;
        }
        String filePath = BPMgr.getInstance().isFilterDownloaded(item.propertyFile);
        if (item.ftId == -1 || TextUtils.isEmpty(item.propertyFile) || filePath != null) {
            item.dataSource = filePath;
            pendingApply = false;
            if (barActionListener != null) {
                barActionListener.onFilterNeedToApply(item.ftId, item.dataSource);
            }
        } else {
            int requestCode = BPMgr.getInstance().downloadFilter(item.filter);
            if (requestCode == 0) {
                // 正在下载
                ToastUtils.show(getContext(), R.string.filter_already_downloading);
            } else if (requestCode == 1) {
                pendingDownloadPosition = position;
                pendingApply = true;
                pendingApplyFtId = item.ftId;
                if (filterAdapter != null) {
                    filterAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Finds the row to redraw in two steps. It first tries the remembered pendingDownloadPosition,
     * as long as that item is still downloading, and otherwise scans for the item whose id equals
     * downloadingFtId. For example, if row 3 holds id 42 and 42 is still downloading, row 3 is
     * redrawn whatever id the callback reports. Long.MIN_VALUE ids are ignored.
     */
    @Override
    public void onProgress(final long downloadingFtId, int progress) {
        if (filterAdapter == null || filterItems == null || filterItems.isEmpty() || downloadingFtId == Long.MIN_VALUE) {
            return;
        }
        // 需要更新的item 已经被停止下载;
        boolean hasRemoved = pendingDownloadPosition < 0 || pendingDownloadPosition >= filterItems.size();
        long downloadId = downloadingFtId;
        if (!hasRemoved) {
            FilterItem item = filterItems.get(pendingDownloadPosition);
            if (!BPMgr.getInstance().isFilterDownloading(item.ftId)) {
                hasRemoved = true;
            } else {
                downloadId = item.ftId;
            }
        }
        if (hasRemoved) {
            for (int index = 0; index < filterItems.size(); index++) {
                FilterItem item = filterItems.get(index);
                if (item != null && downloadingFtId == item.ftId) {
                    hasRemoved = false;
                    pendingDownloadPosition = index;
                    downloadId = item.ftId;
                    break;
                }
            }
        }
        if (!hasRemoved) {
            final long filterId = downloadId;
            // The posted task looks up the holder on the UI thread and updates it only if it is
            // still bound to the same filter id, so a recycled row that now shows another filter
            // is left alone.
            post(new Runnable() {
                @Override
                public void run() {
                    if (filterRecyclerView != null) {
                        FilterViewHolder holder = (FilterViewHolder) filterRecyclerView.findViewHolderForAdapterPosition(pendingDownloadPosition);
                        if (holder != null && filterId == holder.filterId) {
                            holder.updateDownloadProgress(holder.filterId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles only the reply whose requestId equals pendingRequestId. An arg1 of 0 means success
     * and rebuilds the list from BPMgr's cache; any other value clears the pending id, so
     * checkRequest can request again, and shows the error text.
     */
    private BTMessageLooper.OnMessageListener filterListListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            int requestId = message.getData().getInt("requestId", -1);
            if (pendingRequestId != requestId) {
                return;
            }
            if (message.arg1 == 0) {
                refreshFilterList();
            } else {
                // 请求失败
                pendingRequestId = -1;
                ToastUtils.show(getContext(), Utils.getErrorInfo(getContext(), message));
            }

        }
    };

    /**
     * Runs when any filter download finishes. If an item has that id, only its row is redrawn, and
     * only when it is bound; if no item matches, every visible row is redrawn. On success the
     * filter is applied only when it is the one the user tapped and is still pending. A failure
     * shows a toast whichever filter failed.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            boolean success = intent.getBooleanExtra("extra_download_success", false);
            long downloadFtId = intent.getLongExtra("extra_download_filter_id", -1);
            String filePath = intent.getStringExtra("extra_download_filter_file_path");
            boolean hasUpdated = false;
            // find position;
            if (filterItems != null && !filterItems.isEmpty()) {
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    if (item != null && item.ftId == downloadFtId) {
                        hasUpdated = true;
                        // This lookup returns null for rows that are not laid out; those rows show
                        // their download state when bindItem runs on their next bind.
                        FilterViewHolder holder = (FilterViewHolder) filterRecyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder.filterId == downloadFtId) {
                            holder.updateDownloadProgress(downloadFtId);
                        }
                        break;
                    }
                }
            }
            if (!hasUpdated) {
                try {
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int end = layoutManager.findLastVisibleItemPosition();
                    if (start >= 0) {
                        while (start <= end) {
                            FilterViewHolder inTimeHolder = (FilterViewHolder) filterRecyclerView.findViewHolderForAdapterPosition(start);
                            if (inTimeHolder != null) {
                                inTimeHolder.updateDownloadProgress(inTimeHolder.filterId);
                            }
                            start++;
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (success) {
                // filePath comes straight from the broadcast and is not checked here before being
                // handed to the listener.
                if (pendingApply && downloadFtId == pendingApplyFtId && barActionListener != null) {
                    barActionListener.onFilterNeedToApply(downloadFtId, filePath);
                }
            } else {
                ToastUtils.show(getContext(), R.string.filter_download_fail);
            }
        }
    };

    /**
     * Checks only the item whose id equals ftId and remembers that id for later rebuilds. It then
     * brings that row on screen and centers it, and updates the check marks of visible holders
     * directly instead of rebinding them.
     */
    public void checkFilter(long ftId) {
        checkedFilterId = ftId;
        if (filterItems != null) {
            int checkIndex = -1;
            for (int i = 0; i < filterItems.size(); i++) {
                FilterItem item = filterItems.get(i);
                item.isChecked = item.ftId == ftId;
                if (item.isChecked) {
                    checkIndex = i;
                }
            }
            if (checkIndex >= 0) {
                // 让选中的可见;
                if (layoutManager.findViewByPosition(checkIndex) == null) {
                    filterRecyclerView.scrollToPosition(checkIndex);
                }
                final int position = checkIndex;
                post(new Runnable() {
                    @Override
                    public void run() {
                        View positionView = layoutManager.findViewByPosition(position);
                        if (positionView != null) {
                            int left = positionView.getLeft();
                            // Puts the row's center at the strip's center: with a strip 1080 wide
                            // and a row 160 wide at left 700, target is 540 - 80 = 460 and offset
                            // is 240, so the content scrolls left by 240 and the row's left edge
                            // lands at 460.
                            int target = (filterRecyclerView.getWidth() / 2) - positionView.getWidth() / 2;
                            int offset = left - target;
                            filterRecyclerView.smoothScrollBy(offset, 0);
                        }
                    }
                });
            }
            // Rows bound later pick up the mark from item.isChecked in bindItem; only rows already
            // on screen need this direct update.
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (start >= 0) {
                while (start <= end) {
                    FilterViewHolder inTimeHolder = (FilterViewHolder) filterRecyclerView.findViewHolderForAdapterPosition(start);
                    if (inTimeHolder != null) {
                        inTimeHolder.updateChecked(ftId);
                    }
                    start++;
                }
            }
        }
    }

    /**
     * Pushes the same view log entry that onViewAttachedToWindow sends for every filter row now on
     * screen, so rows that stay attached are logged again each time this is called.
     */
    public void resumeLog() {
        if (layoutManager != null) {
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (start >= 0 && start <= end) {
                while (start <= end) {
                    RecyclerView.ViewHolder holder = filterRecyclerView.findViewHolderForAdapterPosition(start);
                    if (holder != null && holder instanceof FilterViewHolder && TrackLog.Instance != null) {
                        TrackLog.Instance.pushTask("TimelineV3",
                                "BP_Photo_Edit", "View_PicEdit", ((FilterViewHolder) holder).logInfo, PhotoEffectActivity.buildFromLog());
                    }
                    start++;
                }
            }
        }
    }

    /**
     * onFilterNeedToApply gets the filter id and the local file path; the path may be null for
     * items applied without a download.
     */
    public interface OnFilterBarAction {
        void onConfirm();

        void onCancel();

        void onFilterNeedToApply(long ftId, String propertyFile);

        void onFilterIntensityChanged(int value);
    }

    /**
     * Holds the same list instance as the view, so notify calls made after refreshFilterList show
     * the rebuilt contents.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        private List<FilterItem> items;
        private OnFilterItemClick itemClickListener;

        FilterAdapter(List<FilterItem> items, OnFilterItemClick listener) {
            this.items = items;
            this.itemClickListener = listener;
        }

        /**
         * Logs a view event each time a row is attached, so a row scrolled out and back in is
         * logged again.
         */
        @Override
        public void onViewAttachedToWindow(FilterViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder != null && TrackLog.Instance != null) {
                TrackLog.Instance.pushTask("TimelineV3",
                        "BP_Photo_Edit", "View_PicEdit", holder.logInfo, PhotoEffectActivity.buildFromLog());
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Each row is a square with the mask dimension as its side and an 8dp right gap; these
         * params replace the ones from the inflated layout.
         */
        public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int width = context.getResources().getDimensionPixelOffset(R.dimen.filter_item_view_mask_width_height);
            View root = LayoutInflater.from(context).inflate(R.layout.view_photo_filter_rv_item, parent, false);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, width);
            layoutParams.rightMargin = ScreenUtils.dp2px(context, 8);
            root.setLayoutParams(layoutParams);
            return new FilterViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final FilterViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(final FilterViewHolder holder, int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return;
            }
            FilterItem item = items.get(position);
            holder.bindItem(item);
            // Uses holder.getAdapterPosition at click time instead of the position bound here, so
            // the click maps to the row's current place. During layout changes it returns
            // RecyclerView.NO_POSITION (-1), which onFilterItemClick rejects.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrackLog.Instance != null) {
                        TrackLog.Instance.pushTask("TimelineV3",
                                "BP_Photo_Edit", "Click_PicEdit", holder.logInfo, PhotoEffectActivity.buildFromLog());
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onFilterItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }


    }

    /**
     * filterId stores the bound item's id so that asynchronous updates can check the holder still
     * shows that item; as an ITarget it receives the thumbnail load results.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder implements ITarget {
        private ImageView thumbView;
        private TextView nameView;
        private CheckedImageView maskView;
        private FanPercentProgressView progressView;
        public long filterId;
        private String logInfo;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_filter_thumb);
            nameView = (TextView) itemView.findViewById(R.id.tv_filter_name);
            maskView = (CheckedImageView) itemView.findViewById(R.id.ck_filter_mask);
            progressView = (FanPercentProgressView) itemView.findViewById(R.id.progress_filter_download);
        }

        public void bindItem(FilterItem item) {
            if (item != null) {
                filterId = item.ftId;
                logInfo = item.logTrackInfo;
                // The original entry is recognised by both ids being -1; its thumbnail comes from
                // a drawable resource instead of the image loader.
                if (item.ftId == -1 && item.ftAid == -1) {
                    // 原始item;
                    nameView.setText(R.string.original_picture);
                    thumbView.setImageResource(R.drawable.ic_filter_original_default);
                } else {
                    nameView.setText(item.title);
                    ImageLoaderUtil.loadImage(itemView, item.thumbItem, this);
                }
                maskView.setChecked(item.isChecked);
                updateDownloadProgress(item.ftId);
            } else {
                filterId = -1;
                logInfo = null;
            }
        }

        public void updateChecked(long filterId) {
            maskView.setChecked(this.filterId == filterId);
        }

        /**
         * The progress value comes from a single BPMgr getter that takes no id, so it is shown
         * only on rows whose own id BPMgr reports as downloading.
         */
        public void updateDownloadProgress(long filterId) {
            if (BPMgr.getInstance().isFilterDownloading(filterId)) {
                ViewUtils.setViewVisible(progressView);
                progressView.setProgress(BPMgr.getInstance().getFilterDownloadProgress());
            } else {
                ViewUtils.setViewGone(progressView);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int loadId) {
            setThumbBitmap(null, loadId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadId) {
            setThumbBitmap(null, loadId);
        }

        @Override
        public void loadResult(Object result, int loadId) {
            setThumbBitmap((Bitmap) result, loadId);
        }

        /**
         * Both placeholder and error end up here with a null bitmap and show a flat gray fill;
         * loadId is not compared with anything.
         */
        public void setThumbBitmap(Bitmap bitmap, int loadId) {
            if (bitmap == null) {
                thumbView.setImageDrawable(new ColorDrawable(0xffe0e0e0));
            } else {
                thumbView.setImageBitmap(bitmap);
            }
        }
    }

}
