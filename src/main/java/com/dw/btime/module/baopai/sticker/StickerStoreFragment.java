/*
 * Shows the sticker series of one category in a list and lets the user pick a sticker from it.
 * newCid first shows series already cached in BPMgr and may then ask BPMgr for a page over the
 * network. The reply comes back to the message receiver, matched by requestId, which calls
 * updateList to rebuild the list or moreList to append to it. A load-more footer row asks for the
 * next page when it is attached. Scroll positions are kept per category in a static map, so they
 * outlive this fragment. A tapped sticker is either returned to the activity at once or downloaded
 * first, with progress shown on its tile through downloadListener.
 */
package com.dw.btime.module.baopai.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeriesListRes;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.base.BaseItem;
import com.dw.btime.module.baopai.base.LoadMoreInfo;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.uiframe.LifeProcessorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener of every series row built by the adapter, so all sticker taps end in
 * onStickerItemClick.
 */
public class StickerStoreFragment extends LifeProcessorFragment implements StickerStoreTypeView.OnStickerItemClickListener{
	public static final String EXTRA_SCID = "extra_scid";
	/**
	 * Stays -1 until newCid runs; the value 10000 is handled apart, as the all-series list that is
	 * read from the cache and never requested.
	 */
	private long cid = -1;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private StickerStoreAdapter adapter;
	/**
	 * Holds series rows of type 0, plus at most one type-1 load-more marker kept as the last
	 * element; the adapter's view types are these itemType values.
	 */
	private List<BaseItem> items;
	private View emptyView;
	private View progressView;

	private LoadMoreInfo loadMoreInfo;

	/*
     * 缓存列表状态
     */
	public static LongSparseArray<ScrollInfo> mCacheScrollY = new LongSparseArray<>();

	/**
	 * -1 means no request is pending; the receiver only accepts a reply whose requestId equals
	 * this value, and loadStickers only starts a page request while it is -1.
	 */
	private int requestId = -1;

    /**
     * Set only when downloadSticker2 returns 1, and read back by downloadListener to find the tile
     * that shows progress.
     */
    private StickerStoreItemView downloadingItemView;
    private StickerItem downloadingItem;

    public static StickerStoreFragment newInstance(long scid) {
    	Bundle args = new Bundle();
    	args.putLong(EXTRA_SCID, scid);

    	StickerStoreFragment fragment = new StickerStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_library, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	emptyView = view.findViewById(R.id.empty);
        progressView = view.findViewById(R.id.progress);
        ViewUtils.setOnTouchListenerReturnTrue(emptyView);
        ViewUtils.setOnTouchListenerReturnTrue(progressView);

        recyclerView = (RecyclerView) view.findViewById(R.id.listview_sticker_store_category);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

    	adapter = new StickerStoreAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null));

    	// A missing argument gives 0. Passing true as isDefault means this first call shows cached
    	// data only and starts no request.
    	long scid = getArguments().getLong(EXTRA_SCID, 0L);
    	newCid(scid, true);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();

        if (mCacheScrollY == null) {
            mCacheScrollY = new LongSparseArray<>();
        }

        // findFirstVisibleItemPosition gives -1 when no row is laid out, which makes
        // findViewByPosition return null, so the offset falls back to 0.
        if (items != null) {
            int position = layoutManager.findFirstVisibleItemPosition();
            View itemView = layoutManager.findViewByPosition(position);
            int offset = itemView != null ? itemView.getTop() : 0;
            ScrollInfo info = new ScrollInfo(position, offset);
            mCacheScrollY.put(cid, info);
        }

        // Dropping these references makes a download callback that arrives after destruction find
        // no view and do nothing.
        downloadingItem = null;
        downloadingItemView = null;
        downloadListener = null;
        if (requestId != -1) {
            BPMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
    	super.onRegisterMessageReceiver();
        // A reply whose requestId does not match is ignored. Because newCid resets requestId, a
        // late reply for the previous category is dropped. arg1 of 0 means success. A refresh
        // re-reads the whole cached list for the scid carried in the message, while an append uses
        // only the page in message.obj. On failure a refresh still shows whatever is cached, and
        // an append only removes the footer; both then show an error toast.
        registerMessageReceiver("/authoring/sticker/series/list/get/by/category", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int msgRequestId = bundle.getInt("requestId", -1);
                long scid = bundle.getLong(EXTRA_SCID, -1);
                boolean isRefresh = bundle.getBoolean("extra_refresh", true);
                if (requestId == msgRequestId) {
                    ViewUtils.setViewGone(progressView);
                    requestId = -1;
                    if (message.arg1 == 0) {
                    	if (isRefresh) {
                            List<AuthoringStickerSeries> baopaiItems = BPMgr.getInstance().getStickerSeries(scid);
                            updateList(baopaiItems);
                        } else {
                            AuthoringStickerSeriesListRes res = (AuthoringStickerSeriesListRes) message.obj;
                            if (res != null) {
                                List<AuthoringStickerSeries> baopaiItems = res.getSerieses();
                                moreList(baopaiItems);
                            }
                        }
                    } else {
                        if (isRefresh) {
                            List<AuthoringStickerSeries> baopaiItems = BPMgr.getInstance().getStickerSeries(scid);
                            updateList(baopaiItems);
                        } else {
                            moreList(null);
                        }
                        ToastUtils.show(getContext(), Utils.getErrorInfo(getContext(), message));
                    }
                }
            }
        });
    }

    /**
     * Saves the scroll position of the outgoing category, then switches cid and shows its cached
     * series at once. For example, with nothing cached, needLoadData true gives the spinner and
     * needLoadData false gives the empty view; cid 10000 always gives false.
     */
    public void newCid(long newCid, boolean isDefault) {
        if (mCacheScrollY == null) {
            mCacheScrollY = new LongSparseArray<>();
        }

        if (cid > 0 && items != null) {
            int position = layoutManager.findFirstVisibleItemPosition();
            View itemView = layoutManager.findViewByPosition(position);
            int offset = itemView != null ? itemView.getTop() : 0;
            ScrollInfo info = new ScrollInfo(position, offset);
            mCacheScrollY.put(cid, info);
        }

        cid = newCid;
        // Discards the pending request id, so the receiver will ignore the reply to the old
        // category's request.
        requestId = -1;
        List<AuthoringStickerSeries> baopaiItems = null;
        if (cid == 10000L) {
            baopaiItems = BPMgr.getInstance().getCategoryAllSeries();
        } else {
            baopaiItems = BPMgr.getInstance().getStickerSeries(cid);
        }
        boolean needLoadData = cid != 10000L && BPMgr.getInstance().needRequestSeries(cid);
        if (baopaiItems == null || baopaiItems.isEmpty()) {
        	if (needLoadData) {
        		ViewUtils.setViewGone(emptyView);
        		ViewUtils.setViewVisible(progressView);
        	} else {
        		ViewUtils.setViewGone(progressView);
        		ViewUtils.setViewVisible(emptyView);
			}
        } else {
        	ViewUtils.setViewGone(progressView);
        	updateList(baopaiItems);
        }

        // The paging cursor comes from BPMgr's LoadMoreInfo, and any missing field defaults to 0;
        // the final true marks the request as a refresh, so its reply is handled by updateList.
        if (needLoadData && !isDefault) {
            loadMoreInfo = BPMgr.getInstance().getLoadMoreInfo(cid);
            long startId = loadMoreInfo != null && loadMoreInfo.startId != null ? loadMoreInfo.startId : 0;
            int startIndex = loadMoreInfo != null && loadMoreInfo.startIndex != null ? loadMoreInfo.startIndex : 0;
            long listId = loadMoreInfo != null && loadMoreInfo.listId != null ? loadMoreInfo.listId : 0;
            requestId = BPMgr.getInstance().requestStickersWithScid(cid, startId, startIndex, listId,true);
        }
    }

    /**
     * Rebuilds items from scratch. Entries that are null or lack an ssId are dropped, a footer is
     * added while BPMgr reports more pages, and the scroll position saved for cid is restored
     * afterwards. This restore also happens for refresh replies.
     */
    public void updateList(List<AuthoringStickerSeries> seriesItems) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (seriesItems != null && !seriesItems.isEmpty()) {
        	StickerSeriesItem series;
            for (AuthoringStickerSeries authoringSeries : seriesItems) {
                if (authoringSeries != null && authoringSeries.getSsId() != null) {
                    series = new StickerSeriesItem(0, authoringSeries);
                    items.add(series);
                }
            }
        }

        LoadMoreInfo moreInfo = BPMgr.getInstance().getLoadMoreInfo(cid);
        // A null list, as after a failed load, gets no footer, so paging stops until the list is
        // rebuilt.
        if (seriesItems != null && moreInfo != null && !moreInfo.isEmpty()) {
            BaseItem more = new BaseItem(1);
            items.add(more);
        }
        if (items.isEmpty()) {
        	ViewUtils.setViewVisible(emptyView);
        } else {
        	ViewUtils.setViewGone(emptyView);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if(mCacheScrollY != null){
            ScrollInfo info = mCacheScrollY.get(cid);
            if(info != null){
            	layoutManager.scrollToPositionWithOffset(info.position, info.offset);
            }
        }
    }

    /**
     * Appends one page. If no refresh has built items yet, the page is dropped. Only the last
     * footer is removed, so the new rows land before it would have been. A null list, which the
     * receiver passes on failure, just removes the footer without adding it back.
     */
    public void moreList(List<AuthoringStickerSeries> seriesItems) {
        if (items == null) {
            return;
        }
        // The footer is always the last element, so scanning from the end finds it first.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).itemType == 1) {
                items.remove(i);
                break;
            }
        }
        if (seriesItems != null && !seriesItems.isEmpty()) {
        	StickerSeriesItem series;
            for (AuthoringStickerSeries authoringSeries : seriesItems) {
                if (authoringSeries != null && authoringSeries.getSsId() != null) {
                    series = new StickerSeriesItem(0, authoringSeries);
                    items.add(series);
                }
            }
        }

        LoadMoreInfo moreInfo = BPMgr.getInstance().getLoadMoreInfo(cid);
        if (seriesItems != null && moreInfo != null && !moreInfo.isEmpty()) {
            BaseItem more = new BaseItem(1);
            items.add(more);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The requestId guard stops duplicate page requests when the footer is attached again before
     * the reply arrives; false marks the reply as an append.
     */
    private void loadStickers() {
        if (requestId == -1) {
            loadMoreInfo = BPMgr.getInstance().getLoadMoreInfo(cid);
            long startId = loadMoreInfo != null && loadMoreInfo.startId != null ? loadMoreInfo.startId : 0;
            int startIndex = loadMoreInfo != null && loadMoreInfo.startIndex != null ? loadMoreInfo.startIndex : 0;
            long listId = loadMoreInfo != null && loadMoreInfo.listId != null ? loadMoreInfo.listId : 0;
            requestId = BPMgr.getInstance().requestStickersWithScid(cid, startId, startIndex, listId,false);
        }
    }

    /**
     * Download callbacks are matched to the tile through its tag. RecyclerView may rebind
     * downloadingItemView to another sticker, so the tile is only updated while its tag still
     * equals downloadingItem.
     */
    private OnDownloadListener downloadListener = new OnDownloadListener() {
    	@Override
        public void onDownload(int state, final boolean isSucceed, Bitmap bitmap, final String path) {
            if (downloadingItemView != null) {
                Object object = downloadingItemView.getTag();
                if (object != null && object instanceof StickerItem) {
                    if (StickerItem.equal(downloadingItem, (StickerItem) object)) {
                        downloadingItemView.hideDownloadView();
                    }
                    // State 0 is success: the sticker id and file path go back to the calling
                    // activity, which then finishes. Any other state shows a toast posted through
                    // runOnUiThread, because the callback may run off the main thread.
                    if (state == 0) {
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_download_sticker_id", downloadingItem.sid);
                            intent.putExtra("extra_download_sticker_file_path", path);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(getActivity(), R.string.sticker_download_fail);
                                }
                            });
                        }
                    }
                }
                // Clearing the view makes this listener ignore any further callbacks for the
                // finished download.
                downloadingItemView = null;
            }
        }

        @Override
        public void onProgress(String url, int current, int total) {
            // For example, 512 of 2048 bytes gives 25. A total of 0 or less gives 0.
            long percent = total > 0 ? current * 100L / total : 0;
            // Progress is drawn only while the tile still shows the downloading sticker, so a
            // recycled tile is not given another sticker's percentage.
            if (downloadingItemView != null) {
                Object object = downloadingItemView.getTag();
                if (object != null && object instanceof StickerItem) {
                    if (StickerItem.equal(downloadingItem, (StickerItem) object)) {
                    	downloadingItemView.postDownloadProgress((int)percent);
                    }
                }
            }
        }

        @Override
        public void onError(String url, String errorInfo) {

        }
    };

    /**
     * View types match BaseItem.itemType: 0 inflates a StickerStoreTypeView for one series, and 1
     * inflates the fixed-height load-more footer.
     */
    class StickerStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

		@Override
		public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Attaching the footer is what drives endless scrolling: the next page is requested
            // once the footer comes into view.
            if (holder.getItemViewType() == 1) {
                loadStickers();
            }
        }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
                StickerStoreTypeView typeView = new StickerStoreTypeView(parent.getContext());
                return new StickerStoreViewHolder(typeView);
            } else if (viewType == 1) {
            	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_load_more, parent, false);
                // The footer's height is fixed at 42dp, converted to pixels, whatever the layout
                // file declares.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 42.0F)));
                return new RecyclerView.ViewHolder(view){};
            }
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Footer rows have nothing to bind, so only type-0 rows are passed the current cid and
			// their series.
			if (items != null && (position >= 0 && position < items.size())) {
				BaseItem item = items.get(position);
				if (item.itemType == 0) {
					StickerSeriesItem p = (StickerSeriesItem) item;
					((StickerStoreViewHolder)holder).bind(cid, p);
				}
			}
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (items == null) {
				return 0;
			}
			return items.get(position).itemType;
		}

		/**
		 * Each holder registers the fragment as its click listener when created, so recycled rows
		 * keep sending taps to it.
		 */
		class StickerStoreViewHolder extends RecyclerView.ViewHolder {
			private StickerStoreTypeView typeView;
			StickerStoreViewHolder(View itemView) {
				super(itemView);
				typeView = (StickerStoreTypeView)itemView;
                typeView.setOnStickerItemClickListener(StickerStoreFragment.this);
			}

			public void bind(long cid, StickerSeriesItem item) {
				typeView.setCid(cid);
                typeView.setInfo(item);
			}

			/**
			 * Called from resumeLog for each visible series row.
			 */
			void logView() {
                if (typeView != null) {
                    typeView.logView();
                }
            }
		}
	}

    @Override
    public void onStickerItemClick(StickerStoreItemView storeItemView, StickerItem item) {
        if (storeItemView != null && item != null && item.sticker != null) {
            String path = BPMgr.getInstance().isStickerDownloaded(item.sticker.getPicture());
            if (TextUtils.isEmpty(path)) {
                int state = BPMgr.getInstance().downloadSticker2(item.sticker, downloadListener);
                if (state == 0) {
                    ToastUtils.show(getContext(), R.string.sticker_already_downloading);
                } else if (state == 1) {
                    downloadingItemView = storeItemView;
                    downloadingItem = item;
                }
            } else {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_download_sticker_id", item.sid);
                    intent.putExtra("extra_download_sticker_file_path", path);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Walks the visible positions and calls logView on each series row; the footer is skipped by
     * the instanceof check, and an empty list (start of -1) logs nothing.
     */
    public void resumeLog() {
        if (layoutManager != null) {
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (start >= 0) {
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null && viewHolder instanceof StickerStoreAdapter.StickerStoreViewHolder) {
                        StickerStoreAdapter.StickerStoreViewHolder holder = (StickerStoreAdapter.StickerStoreViewHolder) viewHolder;
                        holder.logView();
                    }
                }
            }
        }
    }
}
