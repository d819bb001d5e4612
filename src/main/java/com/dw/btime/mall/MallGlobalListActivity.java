/*
 * Shows one mall's global-purchase recommendation list, keyed by the "mall_did" intent extra. It
 * asks MallMgr for data in onCreate, on pull-to-refresh and on reaching the bottom of the list. It
 * rebuilds or extends the shared row list mItems in updateList and onMoreRecomm: top items become
 * single type-2 rows, and the remaining recommendations are paired two per type-0 row. The paging
 * state mState gates every new request. Thumbnails are loaded only for type-2 rows on screen once
 * scrolling stops, and results come back through applyThumb.
 */
package com.dw.btime.mall;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallRecommTopItemView;
import com.dw.btime.mall.view.MommyBuyRefreshableView;
import com.dw.btime.mall.view.MommyBuyRefreshableView.RefreshListener;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.view.Common;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import unnamed.GlobalListBackListener;
import unnamed.MoreItemsReceiver;
import unnamed.ItemImageCallback;
import unnamed.RecommListAdapter;

public class MallGlobalListActivity extends MallRecommBaseListActivity
								implements RefreshListener{
	/**
	 * Mall id read from the intent (0 when absent); used as the key for every MallMgr query, as
	 * the banner id, and for the cache cleared in onDestroy.
	 */
	public long mallDid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mallDid = getIntent().getLongExtra("mall_did", 0);
		String title = getIntent().getStringExtra("title");
		setContentView(R.layout.mall_recomm_more);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(R.color.clr_android_title_bg));
		titleBar.setTitle(title);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new GlobalListBackListener(this));
		mEmpty = findViewById(R.id.empty_view);
		mProgress = findViewById(R.id.progress);
		
		mMommyUpdateBar = (MommyBuyRefreshableView) findViewById(R.id.update_bar);
		mMommyUpdateBar.setRefreshListener(this);
		mListView = (ListView)findViewById(R.id.refresh_list);
		mListView.setOnScrollListener(this);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.distance_line));
		
		setupBannerHead();
		
		// The first page is requested with offset 0, the same call onDoRefresh makes; later pages
		// pass a non-zero offset from loadMoreItems.
		setState(1, false, true);
		BTEngine.singleton().getMallMgr().refreshGlobalItems(mallDid, 0, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!mIsScroll){
			startImageLoad();
		}
	}

	public void finishPage() {
		finish();
	}
	
	@Override
	public void updateList() {
		MallMgr mallMgr = BTEngine.singleton().getMallMgr();
		List<MallItemRecommend> 
			recommItems = mallMgr.getRecommItems(mallDid);
		List<MallItemRecommend>
			recommTopItems = mallMgr.getRecommTopItems(mallDid);
		List<Common.Item> items = new ArrayList<Common.Item>();
		// 把头条添加到全球购精选内容中作为一个条目展示
		if (recommTopItems != null) {
			for (int i = 0; i < recommTopItems.size(); i++) {
				MallItemRecommend recommTopItem = recommTopItems.get(i);
				if (recommTopItem != null) {
					// A top item with a null numIId is matched and stored under id 0.
					long numIId = 0;
					if (recommTopItem.getNumIId() != null) {
						numIId = recommTopItem.getNumIId();
					}
					MallRecommItem recommItem = null;
					// 之前展示过的元素没必要重复创建实例
					if (mItems != null) {
						for (int j = 0; j < mItems.size(); j++) {
							if(mItems.get(j) != null && (mItems.get(j)).type == 2) {
								MallRecommItem oldItem = (MallRecommItem) mItems.get(j);
								if (oldItem.num_iid == numIId) {
									oldItem.update(recommTopItem);
									// The reused row is taken out of the old list so a later top
									// item with the same id gets its own instance; the loop breaks
									// at once, so the index shift does no harm. Reusing it keeps
									// its loadState and loadTag across the refresh.
									mItems.remove(j);
									recommItem = oldItem;
									break;
								}
							}
						}
					}
					if (recommItem == null) {
						recommItem = new MallRecommItem(recommTopItem, 2);
					}
					items.add(recommItem);					
				}
			}
		}
		// 表示头条内容的条目数量
		int recommTopItemsCount = items.size();
		MallDoubleRecommItem doubleItem = null;
		// 展示精选内容, 把所有精选内容放到DoubleRecommItem中
		if(recommItems != null){
			boolean show_more = false;
			// 如果全球购的精选数量不少于一次加载的数量, 则显示查看更多
			if(recommItems.size() >= 20){
				show_more = true;
			}
			// 隔项插入精选内容Mall
			for (int i = 0; i < recommItems.size(); i++) {
				if ((i % 2) > 0) {
					continue;
				}
				MallItemRecommend recommItem = recommItems.get(i);
				if (recommItem != null) {
					doubleItem = new MallDoubleRecommItem(0);
					doubleItem.recommItem1 = new MallRecommItem(recommItem, 0);
					items.add(doubleItem);
				}
			}
			for (int i = 0; i < recommItems.size(); i++) {
				if ((i % 2) <= 0) {
					continue;
				}
				MallItemRecommend recommItem = recommItems.get(i);
				if (recommItem != null) {
					int index = i / 2 + recommTopItemsCount;
					if (index >= 0 && index < items.size()) {
						// The cast holds because only double rows are appended after the first
						// recommTopItemsCount positions.
						doubleItem = (MallDoubleRecommItem)items.get(index);
						if (doubleItem != null) {
							doubleItem.recommItem2 = new MallRecommItem(recommItem, 0);
						}
					}
				}
			}
			if(show_more){
				if(items.size() > 0){
					items.add(mMoreItem);
				}
			}
		}
		// Pending thumbnail loads are cancelled while mItems still points at the old rows, before
		// the list is swapped.
		stopImageLoad();
		mItems = items;
		if(adapter == null){
			adapter = new RecommListAdapter(this, this);
			mListView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		if(mItems == null || mItems.isEmpty()){
			// 考虑两种情况：1、全球购本身没有数据，则显示空白页面；2、全球购的推荐内容为空，但是banner有广告，则显示为空时也隐藏空白页面
			if (checkBannerExist()) {
				setEmptyVisible(false, false);
			} else {
				setEmptyVisible(true, false);
			}
		}else{
			setEmptyVisible(false, false);
		}
	}

	@Override
	public void onMoreRecomm(List<MallItemRecommend> list, boolean hasMore) {
		if(mItems == null){
			mItems = new ArrayList<Common.Item>();
		}else if(mItems.size() > 0){
			for (int i = mItems.size()-1; i >= 0; i--) {
				Common.Item item = (Common.Item)mItems.get(i);
				if (item != null && item.type == 1) {
					mItems.remove(i);
					break;
				}
			}
		}
		MallDoubleRecommItem doubleItem = null;
		if (list != null) {
			// 解决跨页面双排显示的情况
			Common.Item item = (Common.Item)mItems.get(mItems.size() - 1);
			if (item != null && item.type == 0) {
				MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem)item;
				// When the previous page ended on a half-filled pair, the first new recommendation
				// completes it. list.remove(0) consumes that element from the caller's list, so it
				// is not placed twice.
				if (doubleRecommItem.recommItem2 == null && !list.isEmpty()) {
					MallItemRecommend recommItem = list.remove(0);
					if (recommItem != null) {
						doubleRecommItem.recommItem2 = new MallRecommItem(recommItem, 0);
					}
				}
			}
			// 将某原同一页面内的上下元素转换为同时展示的横向双元素，因此这里需记下之前的队列大小，为了计算索引值的偏移量
			int halfSize = mItems.size();
			// 隔项插入精选内容Mall
			for (int i = 0; i < list.size(); i++) {
				if ((i % 2) > 0) {
					continue;
				}
				MallItemRecommend recommItem = list.get(i);
				if (recommItem != null) {
					doubleItem = new MallDoubleRecommItem(0);
					doubleItem.recommItem1 = new MallRecommItem(recommItem, 0);
					mItems.add(doubleItem);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				if ((i % 2) <= 0) {
					continue;
				}
				MallItemRecommend recommItem = list.get(i);
				if (recommItem != null) {
					int index = i / 2 + halfSize;
					if (index >= 0 && index < mItems.size()) {
						doubleItem = (MallDoubleRecommItem)mItems.get(index);
						if (doubleItem != null) {
							doubleItem.recommItem2 = new MallRecommItem(recommItem, 0);
						}
					}
				}
			}
		}
		// The marker is re-added whenever the server reports more, even when list is null.
		if(hasMore){
			mItems.add(mMoreItem);
		}

		stopImageLoad();
		if(adapter == null){
			adapter = new RecommListAdapter(this, this);
			mListView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only starts a request when idle (mState 0). It switches to state 3 first, so further scroll
	 * callbacks cannot issue duplicates, and it keeps the request id.
	 */
	private void loadMoreItems(long iid) {
		if(mState == 0){
			setState(3, false, false);
			mMoreRequestId = BTEngine.singleton().getMallMgr()
					.refreshGlobalItems(mallDid, iid, false);
		}
	}

	@Override
	public void onRegisterMessageReceiver() {
		registerMessageReceiver("/mall/global/items/get", new MoreItemsReceiver(this));
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops MallMgr's cached data for this mall so a later visit fetches it again.
		BTEngine.singleton().getMallMgr().clearCacheByDid(mallDid);
	}

	@Override
	protected long getBannerId() {
		return mallDid;
	}
	
	@Override
	protected int getBannerType() {
		return 256;
	}

	@Override
	public void onDoRefresh(MommyBuyRefreshableView view) {
		if (mState == 0) {
			BTEngine.singleton().getMallMgr().refreshGlobalItems(mallDid, 0, true);
			setState(2, true, false);
		}
	}

	private RecommListAdapter adapter;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fling and touch scrolling only set mIsScroll so thumbnails are not requested mid-scroll.
		// Loading resumes once the list settles to idle, and onResume checks the same flag.
		switch(scrollState){
		case SCROLL_STATE_FLING:
			mIsScroll = true;
			break;
		case SCROLL_STATE_IDLE:
			mIsScroll = false;
			startImageLoad();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			mIsScroll = true;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last adapter row is on screen. It asks for more only when idle and the
		// last row is the type-1 marker. The offset sent is how many recommendations MallMgr
		// already holds, so 20 loaded items request from 20.
		if(firstVisibleItem + visibleItemCount == totalItemCount){
			if(mState == 0){
				if(mItems != null && mItems.size() > 0){
					Common.Item item = (Common.Item)mItems.get(mItems.size()-1);
					if(item.type == 1){
						List<MallItemRecommend> 
							recommItems = BTEngine.singleton().getMallMgr().getRecommItems(mallDid);
						long iid = 0;
						if(recommItems != null){
							iid = recommItems.size();
						}
						loadMoreItems(iid);
					}
				}
			}
		}
	}
	
	/**
	 * Starts or satisfies a thumbnail load and returns the bitmap if it is already available.
	 * loadState becomes 2 when a bitmap comes back at once and 1 while the load is pending. An
	 * empty url is marked pending and immediately reported through applyThumb with a null bitmap,
	 * which turns it into 3.
	 */
	public Bitmap loadImage(MallRecommItem mallItem) {
		Bitmap bitmap = null;
		if(mallItem != null){
			long iid = mallItem.num_iid;
			if(!TextUtils.isEmpty(mallItem.url)){
				String url = null;
				String fullUrl = null;
				String localPath = null;
				long fid = 0;
				int imageTag = 0;
				File dir = new File(Config.getMallGoodCachePath());
				if(!dir.exists()){
					dir.mkdirs();
				}
				
				// A plain http URL is cached under an MD5 of num_iid plus url. If hashing fails,
				// the file name falls back to num_iid.jpg.
				if(mallItem.url.contains("http")){
					MD5Digest digest = new MD5Digest();
					url = mallItem.url;
					String filename = null;
					try {
						filename = digest.md5crypt(mallItem.num_iid + mallItem.url);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					if(TextUtils.isEmpty(filename)){
						localPath = Config.getMallGoodCachePath() + File.separator + mallItem.num_iid + ".jpg";
					}else{
						localPath = Config.getMallGoodCachePath() + File.separator + filename + ".jpg";
					}
				}else{
					FileData fData = null;
					Gson gson =  GsonUtil.createGson();
					try {
						// Any other url value is parsed as JSON FileData. A parse failure returns
						// null without changing loadState.
						fData = gson.fromJson(mallItem.url, FileData.class);
					} catch (Exception e) {
					}
					if(fData == null){
						return null;
					}
					if(fData.getFid() != null){
						fid = fData.getFid();
					}
					String urls[] = ImageUrlUtil.getFillImageUrl(fData, mallItem.photoWidth, mallItem.photoHeight);
					if(urls != null){
						url = urls[0];
						localPath = urls[1];
						// ImageUrlUtil's array holds the URL in slot 0 and the local path in slot
						// 1. Only when slot 2 is "larger" are slot 4 (full-size URL) and slot 5
						// (tag, parsed as an int) used.
						if("larger".equals(urls[2])){
							fullUrl = urls[4];
							imageTag = Integer.parseInt(urls[5]);
						}
					}
				}
				
				if(!TextUtils.isEmpty(localPath)){
					// The callback is bound to this item id and kept in loadTag, so startImageLoad
					// and stopImageLoad can cancel the request later.
					ItemImageCallback imageLoadHandler = new ItemImageCallback(this, iid);
					mallItem.loadTag = imageLoadHandler;
					bitmap = BTEngine.singleton().getImageLoader()
							.getBitmapFitIn(localPath, url, fullUrl, imageTag, fid, imageLoadHandler, imageLoadHandler);
					if(bitmap != null){
						mallItem.loadState = 2;
					}else{
						mallItem.loadState = 1;
					}
				}
			}else{
				mallItem.loadState = 1;
				applyThumb(iid, 0, null);
			}
		}
		return bitmap;
	}

	// 加载图片特殊定制
	public void applyThumb(long iid, int tag, Bitmap bitmap){
		if(mDestroy || mItems == null || mListView == null){
			return;
		}
		for (int index = 0; index < mItems.size(); index++) {
			Common.Item item = mItems.get(index);
			if (item != null && item.type == 2) {
				MallRecommItem mallRecommItem = (MallRecommItem) item;
				if (mallRecommItem != null && mallRecommItem.num_iid == iid) {
					if(mallRecommItem.loadState == 1){
						int firstPos = mListView.getFirstVisiblePosition();
						int childCount = mListView.getChildCount();
						int headCount = mListView.getHeaderViewsCount();
						mallRecommItem.loadTag = null;
						if(bitmap != null){
							mallRecommItem.loadState = 2;
							// Data index maps to child view index - firstPos + headCount. Example:
							// 1 header and first visible position 3 put row 4 at child 2. Only a
							// row currently laid out gets the bitmap set directly.
							if(index >= (firstPos - headCount) && index < (firstPos - headCount + childCount)){
								View v = mListView.getChildAt(index - firstPos + headCount);
								if(v instanceof MallRecommTopItemView){
									try {
										MallRecommTopItemView listItemBabyDBCover = ((MallRecommTopItemView) v);
										listItemBabyDBCover.setThumb(bitmap);
									}catch (ClassCastException e) {
									}
								}
							}
						}else{
							mallRecommItem.loadState = 3;
						}
					}
					// Stops after the first matching id whether or not it was pending.
					return;
				}
			}
		}
	}
	@Override
	protected void startImageLoad() {
		if(mListView != null){
			if(mItems != null){
				int firstVisiblePos = mListView.getFirstVisiblePosition();
				int childCount = mListView.getChildCount();
				int headCount = mListView.getHeaderViewsCount();
				ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
				for (int i = 0; i < mItems.size(); i++) {
					Common.Item item = mItems.get(i);
					if (item == null) {
						continue;
					}
					if (item.type == 2) {
						if (i >= firstVisiblePos - headCount && i < firstVisiblePos - headCount + childCount) {
							MallRecommItem imageItem = (MallRecommItem) item;
							if (imageItem != null && imageItem.loadState != 1) {
								loadImage(imageItem);
							}
						} else {
							MallRecommItem imageItem = (MallRecommItem) item;
							if (imageItem != null) {
								if (imageItem.loadState == 1) {
									if (imageLoader.loadCancel(imageItem.loadTag)) {
										imageItem.loadState = 0;
										imageItem.loadTag = null;
									}
								} else {
									imageItem.loadState = 0;
									imageItem.loadTag = null;
								}
							}
						}
					}
				}
			}
			super.startImageLoad();
		}
	}
	@Override
	protected void stopImageLoad() {
		if(mItems != null){
			ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
			for (int i = 0; i < mItems.size(); i++) {
				Common.Item item = mItems.get(i);
				if (item == null) {
					continue;
				}
				if (item.type == 2) {
					MallRecommItem imageItem = (MallRecommItem) item;
					if (imageItem != null) {
						if (imageItem.loadState == 1) {
							if (imageLoader.loadCancel(imageItem.loadTag)) {
								imageItem.loadState = 0;
								imageItem.loadTag = null;
							}
						} else {
							imageItem.loadTag = null;
						}
					}
				}
			}
		}
		super.stopImageLoad();
	}
}
