/*
 * Shows a mall sale list made of a banner header, an optional sale tip row, at most one sale item
 * row and a paged list of sale field topics, kept in the shared mItems list that TopicListAdapter
 * is created over. onCreate and refresh first show whatever topics MallMgr has cached and then ask
 * MallMgr for the first page; TopicListReceiver is registered for the topic list message.
 * rebuildItems replaces the whole list, setTopicItemsInternal appends a page behind the trailing
 * "more" item, and onScroll asks for the next page. The static helpers let other classes reach the
 * adapter and the private rebuild, append and image methods. Row images are started in loadImage
 * and applied to visible rows in applyTopicImage when TopicImageLoadCallback reports back.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleFieldTopic;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.bravero.webser.remind.api.SaleTip;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TopicImageLoadCallback;
import unnamed.SpecilListHandler;
import unnamed.TopicListAdapter;
import unnamed.TopicListReceiver;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class MallCrazyBuySpecilList extends MallCrazyBuyBaseListView implements
		MallCrazyBuyNoticeItemView.OnSaleTipClickListener {
	// Created by the first rebuildItems or setTopicItemsInternal call that runs, then only
	// notified on later changes; onDestroy drops it.
	private TopicListAdapter mAdapter;
	// onTipClick posts message 1 with a one second delay, and onDestroy removes any pending
	// message 1.
	private Handler mHandler = new SpecilListHandler(this);

	// Static accessor so code outside this class can reach the private adapter.
	public static TopicListAdapter getAdapter(MallCrazyBuySpecilList v) {
		return v.mAdapter;
	}

	public MallCrazyBuySpecilList(Context context) {
		super(context);
		// ColorDrawable(0) is fully transparent, so rows are separated only by the divider height
		// set below.
		mListView.setDivider(new ColorDrawable(0));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.qbb6_topic_list_divier_hight));
	}

	@Override
	public void onCreate(BaseActivity activity) {
		super.onCreate(activity);
		MallMgr mgr = BTEngine.singleton().getMallMgr();
		List<SaleFieldTopic> list = mgr.getSaleFieldTopics();
		if (list == null || list.isEmpty()) {
			setState(1, true);
		} else {
			rebuildItems(true);
			setState(0, false);
		}
		mgr.requestSpecilItems(0, true);
	}

	@Override
	protected void setupHead() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Inflated with a null root, which is why InflateParams is suppressed; the header shifts
		// every list position by the header count.
		View view = inflater.inflate( R.layout.mall_list_view_head, null);
		mHeadView = view.findViewById(R.id.rl_mall_groupbuy_list_head);
		mBannerView = (MallBannerView) mHeadView
				.findViewById(R.id.lv_mall_groupbuy);
		mBannerView.setOnBannerClickListener(this);
		mBannerView.setOnBannerSelectedListener(this);
		mListView.addHeaderView(view);
	}

    @Override
    protected boolean isCurrentTab() {
        return mCurrentTab == 1;
    }

    @Override
    public void setCurrentTab(int type, boolean isFirst) {
        super.setCurrentTab(type, isFirst);
        if (isFirst) {
            addLogInCache(-10000L, 510);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	// Reads the slide sale item for key -10000L; a non-empty list shows a looping, auto-scrolling
	// banner, otherwise the header is hidden. Log 510 with the first entry's id is sent only when
	// firstOpen is false, and rebuildItems passes its getNewItems flag here, so the rebuild from
	// onCreate and refresh does not log.
	private void loadSlideBanner(boolean firstOpen) {
		MallMgr mgr = BTEngine.singleton().getMallMgr();
		SaleItem saleItem =  mgr.getSlideSaleItem(-10000L);
		boolean hasSalItems = (saleItem != null && saleItem.getList() != null
				&& !saleItem.getList().isEmpty());
		if (hasSalItems) {
			if (mBannerView != null) {
				mBannerView.setViewpagerLoop(true);
				mBannerView.setAutoScroll(true);
				mBannerView.update(saleItem, 6.25f);
			}
			setBannerHeadViewVisible(true);
			SaleItemData data = (SaleItemData) saleItem.getList().get(0);
			int id = (data != null && data.getId() != null) ? data
					.getId() : 0;
			if (!firstOpen) {
				addLogEvent(510,
						id);
			}
		}else {
			setBannerHeadViewVisible(false);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mAdapter != null && mListView != null) {
			position -= mListView.getHeaderViewsCount();
			Common.Item item = (Common.Item) mAdapter.getItem(position);
			if (item != null) {
				if (item.type == 2) {
					SaleFieldTopicItem topicItem = (SaleFieldTopicItem) item;
					if (mCrazyUrlClickListener != null) {
						mCrazyUrlClickListener.onQbb6Click(topicItem.url);
					}
					CommonMgr mgr = BTEngine.singleton().getCommonMgr();
					mgr.addLogEvent(513, 5,
							mgr.createLogEventMap("id", String.valueOf(topicItem.tid)));
					// An analytics failure is swallowed so it cannot break the click.
					try {
						Map<String,String> map=new HashMap<String,String>();
						map.put("Type", topicItem.title);
						Flurry.logEvent("Click Hot Sale Topic", map);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		boolean must = mustRefresh();
		if (must) {
			MallMgr mgr = BTEngine.singleton().getMallMgr();
			List<SaleFieldTopic> list = mgr.getSaleFieldTopics();
			if (list == null || list.isEmpty()) {
				setState(1, true);
			} else {
				rebuildItems(true);
				setState(0, false);
			}
			mgr.requestSpecilItems(0, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			mAdapter = null;
		}
		if (mHandler != null) {
			mHandler.removeMessages(1);
		}
	}

	@Override
	public void onDoRefresh(RefreshableView view) {
		if (mState == 0) {
			MallMgr mgr = BTEngine.singleton().getMallMgr();
			mgr.requestSpecilItems(0, true);
			setState(2, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        if (mCurrentTab == 1) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && mState == 0) {
                List<Common.Item> items = mItems;
                if (items == null || items.size() <= 0) {
                    return;
                }
                Common.Item item = items.get(items.size() - 1);
                // the last item being the "more" item means another page can be loaded
                if (item.type == 0) {
                    List<SaleFieldTopic> list = BTEngine.singleton()
                            .getMallMgr().getSaleFieldTopics();
                    // The next page starts after the topics already cached, so with 20 cached
                    // topics the request starts at index 20.
                    int startIndex = (list != null ? list.size() : 0);
                    requestMoreItems(startIndex);
                }
            }
        }
	}

	// Switching to state 3 before the request keeps repeated scroll callbacks from sending a
	// second request for the same page; the request id is kept in mMoreRequestId.
	private void requestMoreItems(int startIndex) {
		if (mState == 0) {
			setState(3, false);
			MallMgr mgr = BTEngine.singleton().getMallMgr();
			mMoreRequestId = mgr.requestSpecilItems(startIndex, false);
		}
	}

	// Static entry so other classes can append a page of topics.
	public static void setTopicItems(MallCrazyBuySpecilList v, List<SaleFieldTopic> topicItems,
			boolean more) {
		v.setTopicItemsInternal(topicItems, more);
	}

	// Appends a page: the last "more" row is removed, each non-null topic becomes a type 2 row,
	// and the "more" row is put back only when more is true. Image loads are stopped before the
	// adapter sees the changed list.
	private void setTopicItemsInternal(List<SaleFieldTopic> topicItems,
			boolean more) {
		if (mItems == null) {
			mItems = new ArrayList<Common.Item>();
		}else if (mItems.size() > 0) {
			// drop the trailing "more" item before appending the next page
			int size = mItems.size();
			for (int i = size - 1; i >=0; i--) {
				Common.Item item = mItems.get(i);
				if (item != null) {
					if (item.type == 0) {
						mItems.remove(i);
						break;
					}
				}
			}
		} 
		if (topicItems != null) {
			int size = topicItems.size();
			for (int i = 0; i < size; i++) {
				SaleFieldTopic topic = topicItems.get(i);
				if (topic != null) {
					SaleFieldTopicItem topicItem = new SaleFieldTopicItem(
							2, topic);
					mItems.add(topicItem);
				}
			}
		}
		if (more) {
			mItems.add(mMoreItem);
		}

		stopImageLoad();
		if (mAdapter == null) {
			mAdapter = new TopicListAdapter(this, mActivity);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRegisterMessageReciver() {
		super.onRegisterMessageReciver();
		mActivity.registerMessageReceiver("/mall/v4/sale/topic/list/get",
				new TopicListReceiver(this));
	}

	// Inserts the configured sale tip at the top of the current list when it has a picture or a
	// title, the current time is strictly between its start and end, and its id is 0 or differs
	// from the id stored by onTipClick. For example, with stored id 7 a tip with id 7 is not
	// shown, while id 8 is.
	public void updateListAfterGetRemind() {
		Config config = BTEngine.singleton().getConfig();
		SaleTip saleTip = config.getMallSaleTip();
		int saleId = config.getMallSaleTipId();
		boolean isValidSaleTip = true;
		if (saleTip == null) {
			isValidSaleTip = false;
		} else {
			if (TextUtils.isEmpty(saleTip.getPicture())
					&& TextUtils.isEmpty(saleTip.getTitle())) {
				isValidSaleTip = false;
			}
		}

		if (isValidSaleTip) {
			int tempId = 0;
			if (saleTip.getId() != null) {
				tempId = saleTip.getId();
			}
			boolean isInDate = false;
			Date date = new Date();
			if (saleTip.getStartTime() != null && saleTip.getEndTime() != null) {
				if (date.after(saleTip.getStartTime())
						&& date.before(saleTip.getEndTime())) {
					isInDate = true;
				}
			}

			// A tip row for the same saleId is kept as is; a tip row for another sale is removed
			// and a new row for this tip is inserted at index 0.
			if ((tempId == 0 || (tempId != saleId)) && isInDate && mItems != null) {
				Common.Item item = null;
				int index = -1;
				boolean containstTipItem = false;
				if (mItems != null) {
					for (int i = 0; i < mItems.size(); i++) {
						if (mItems.get(i) != null
								&& mItems.get(i).type == 3) {
							item = mItems.get(i);
							index = i;
							break;
						}
					}
					if (index != -1) {
						SaleFieldTipItem tipItem = (SaleFieldTipItem) item;
						if (tipItem != null) {
							if (tipItem.saleId != tempId) {
								mItems.remove(index);
								index = -1;
								item = null;
							}else {
								containstTipItem = true;
							}
						}
					}
				
				}
				if (!containstTipItem) {
					if (item == null) {
						item = new SaleFieldTipItem(3, saleTip);
					}

					mItems.add(0, item);
				}
			}
		}
		// The adapter is notified even when the list was not changed.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	// Static entry so other classes can trigger a full rebuild.
	public static void rebuildItemsFrom(MallCrazyBuySpecilList v, boolean getNewItems){
		v.rebuildItems(getNewItems);
	}

	 // Builds a new list in this order: the tip row if eligible, the first sale item of type 2
	 // with a non-empty list as a type 4 row, then the topics and the "more" row. The new list
	 // replaces mItems only when MallMgr returns a topic list; otherwise the banner is still
	 // refreshed and the adapter notified, but mItems stays as it was.
	 private void rebuildItems(boolean getNewItems) {
		loadSlideBanner(getNewItems);
		MallMgr mgr = BTEngine.singleton().getMallMgr();
	    Config config = BTEngine.singleton().getConfig();
		List<SaleFieldTopic> topicItems = mgr.getSaleFieldTopics();
		List<Common.Item> items = new ArrayList<Common.Item>();

		List<SaleItem> saleItems =  mgr.getSaleItems(-10000L);
		 
		SaleTip saleTip = config.getMallSaleTip();
		int saleId = config.getMallSaleTipId();
		boolean isValidSaleTip = true;
		if (saleTip == null) {
			isValidSaleTip = false;
		} else {
			if (TextUtils.isEmpty(saleTip.getPicture())
					&& TextUtils.isEmpty(saleTip.getTitle())) {
				isValidSaleTip = false;
			}
		}

		if (isValidSaleTip) {

			int tempId = 0;
			if (saleTip.getId() != null) {
				tempId = saleTip.getId();
			}
			boolean isInDate = false;
			Date date = new Date();
			if (saleTip.getStartTime() != null && saleTip.getEndTime() != null) {
				if (date.after(saleTip.getStartTime())
						&& date.before(saleTip.getEndTime())) {
					isInDate = true;
				}
			}
			// The listener's onBuyCountReset gets true when the tip is shown and false when a
			// valid tip is not shown; with no valid tip it is not called.
			if ((tempId == 0 || saleId != tempId) && isInDate) {
				if (mCrazyUrlClickListener != null) {
					mCrazyUrlClickListener.onBuyCountReset(true);
				}
				
				Common.Item item = null;
				int index = -1;
				if (mItems != null) {
					for (int i = 0; i < mItems.size(); i++) {
						if (mItems.get(i) != null
								&& mItems.get(i).type == 3) {
							item = mItems.get(i);
							index = i;
							break;
						}
					}
				}
				// An existing tip row is taken out of the old list only when topics exist, and it
				// is reused with the new tip data instead of a new row being made.
				if (index != -1 && topicItems != null) {
					mItems.remove(index);
				}
				if (item == null) {
					item = new SaleFieldTipItem(3, saleTip);
				} else {
					SaleFieldTipItem fieldTipItem = (SaleFieldTipItem) item;
					fieldTipItem.update(saleTip);
				}

				items.add(item);
			}else {
				if (mCrazyUrlClickListener != null) {
					mCrazyUrlClickListener.onBuyCountReset(false);
				}
			}
		}

		
        if (saleItems != null && !saleItems.isEmpty()) {
            for (SaleItem saleItem : saleItems) {
                if (saleItem == null) {
                    continue;
                }
                if (saleItem.getList() == null || saleItem.getList().isEmpty()) {
                    continue;
                }
                if (saleItem.getType() != null
                        && saleItem.getType() == 2) {
                    Common.Item item = null;
                    item = new MallSaleUIItem(4, saleItem);
                    items.add(item);
                    break;
                }
            }
         }

		if (topicItems != null) {
			int size = topicItems.size();
			// A full page is 20 topics: 20 cached topics add the "more" row, 19 do not.
			boolean more = (size >= 20) ? true : false;
			for (int i = 0; i < size; i++) {
				SaleFieldTopic topic = topicItems.get(i);
				if (topic != null) {
					Common.Item item = null;
					if (mItems != null) {
						long tid = -1;
						if (topic.getTid() != null) {
							tid = topic.getTid();
						}
						// reuse an existing item for this topic so its loaded image state is kept
						for (int j = 0; j < mItems.size(); j++) {
							if (mItems.get(j) != null
									&& mItems.get(j).type == 2) {
								SaleFieldTopicItem topicItem = (SaleFieldTopicItem) (mItems
										.get(j));
								if (topicItem.tid == tid) {
									item = topicItem;
									topicItem.update(topic);
									mItems.remove(j);
									break;
								}
							}
						}
					}
					if (item == null) {
						item = new SaleFieldTopicItem(2, topic);
						
					}
					items.add(item);
				}
			}

			// The "more" row is never added to an otherwise empty list.
			if (items.size() > 0 && more) {
				items.add(mMoreItem);
			}
			
			// Pending image loads are stopped before mItems is swapped, since they were started
			// for the rows of the old list.
			stopImageLoad();
			mItems = items;
			
		}
		
		if (mAdapter == null) {
			mAdapter = new TopicListAdapter(this, mActivity);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// The empty view follows mItems, which may still be the old list when no topics were
		// cached.
		if (mItems != null && mItems.size() > 0) {
			setEmptyVisible(false,false);
		}else {
			setEmptyVisible(true,false);
		}
	}

	@Override
	public Bitmap loadImage(Common.Item item) {
		Bitmap bitmap = null;
		if (item != null) {
			long id = 0;
			String picture = null;
			SaleFieldTopicItem topicItem = null;
			SaleFieldTipItem tipItem = null;
			int w = 0, h = 0;
			if (item.type == 2) {
				topicItem = (SaleFieldTopicItem) item;
				id = topicItem.tid;
				picture = topicItem.picture;
				w = topicItem.displayWidth;
				h = topicItem.displayHeight;
			} else if (item.type == 3) {
				tipItem = (SaleFieldTipItem) item;
				id = tipItem.id;
				picture = tipItem.picture;
				w = getResources().getDimensionPixelSize( R.dimen.qbb6_crazybuy_notice_image_width);
				h = getResources().getDimensionPixelSize( R.dimen.qbb6_crazybuy_notice_image_hight);
				tipItem.displayWidth = w;
				tipItem.displayHeight = h;
			}
			if (!TextUtils.isEmpty(picture)) {
				File imgFolder = new File(Config.getMallGoodCachePath());
				if (!imgFolder.exists()) {
					imgFolder.mkdirs();
				}
				String imageUrl = picture;
				String cacheFile = null;
				long fid = 0;
				// A picture containing "http" is used as a plain URL; any other picture is parsed
				// as FileData JSON.
				boolean isUrl = picture.contains("http");
				if (isUrl) {
					String filename = null;
					try {
						// The cache name is the MD5 of id plus picture with a .jpg suffix, falling
						// back to the id alone if MD5 is unavailable.
						filename = new MD5Digest().md5crypt(id + picture);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(filename)) {
						cacheFile = Config.getMallGoodCachePath() + File.separator
								+ filename + ".jpg";
					} else {
						cacheFile = Config.getMallGoodCachePath() + File.separator
								+ id + ".jpg";
					}
				} else {
					Gson gson = GsonUtil.createGson();
					FileData fd = null;
					try {
						fd = gson.fromJson(picture, FileData.class);
					} catch (Exception e) {
					}
					// Unparsable JSON returns without changing loadState.
					if (fd == null) {
						return null;
					}
					fid = (fd.getFid() != null) ? fd.getFid() : 0;
					// ImageUrlUtil supplies the download URL in slot 0 and the cache file in slot
					// 1; a null result leaves both empty, so nothing is loaded.
					String[] params = ImageUrlUtil.getFillImageUrl(fd, w, h);
					if (params != null) {
						imageUrl = params[0];
						cacheFile = params[1];
					} else {
						cacheFile = null;
						imageUrl = null;
					}
				}
				if (!TextUtils.isEmpty(cacheFile)) {
					if (item.type == 2) {
						topicItem.cacheFile = cacheFile;
					} else if (item.type == 3) {
						tipItem.cacheFile = cacheFile;
					}
					// The callback carries the row id so applyTopicImage can find the row again
					// later.
					TopicImageLoadCallback callback = new TopicImageLoadCallback(this,
							id);
					if (item.type == 2) {
						topicItem.loadTag = callback;
						bitmap = BTEngine
								.singleton()
								.getImageLoader()
								.getBitmapFitOut(cacheFile, imageUrl, w, h, fid,
										callback, topicItem.loadTag, true);
						if (bitmap != null) {
							topicItem.loadState = 2;
						} else {
							topicItem.loadState = 1;
						}
					} else if (item.type == 3) {
						tipItem.loadTag = callback;
						bitmap = BTEngine.singleton().getImageLoader()
								.getImageThumbnail(cacheFile, imageUrl, w, h, 2, fid,
										callback, tipItem.loadTag);
						if (bitmap != null) {
							tipItem.loadState = 2;
						} else {
							tipItem.loadState = 1;
						}
					}
				}
			} else {
				// With no picture the row is marked waiting and at once reported as having no
				// bitmap; for a topic row applyTopicImage then finds loadState 1 and moves it to
				// 3.
				if (item.type == 2) {
					topicItem.loadState = 1;
				} else if (item.type == 3) {
					tipItem.loadState = 1;
				}
				applyTopicImage(id, 0, null);
			}
		}
		return bitmap;
	}

	// Static entry for the image callback to deliver a result.
	public static void onTopicImageLoaded(MallCrazyBuySpecilList v,long id, int type, Bitmap bitmap){
		v.applyTopicImage(id,type, bitmap);
	}
	// Applies a finished load to the first row whose tid (topic) or id (tip) matches, and only if
	// that row is still waiting (loadState 1); a bitmap sets state 2, none sets 3. Nothing happens
	// after destroy.
	private void applyTopicImage(long id, int type, Bitmap bitmap) {
		if (mDestroy || mItems == null || mListView == null) {
			return;
		}
		int count = mItems.size();
		for (int i = 0; i < count; i++) {
			Common.Item tempitem = mItems.get(i);
			if (tempitem == null) {
				continue;
			}
			if (tempitem.type == 2) {
				SaleFieldTopicItem item = (SaleFieldTopicItem) (tempitem);

				if (item.tid == id) {
					if (item.loadState == 1) {
						int first = mListView.getFirstVisiblePosition();
						int visiblecount = mListView.getChildCount();
						int headViewCount = mListView.getHeaderViewsCount();
						item.loadTag = null;
						if (bitmap != null) {
							item.loadState = 2;
							// Adapter index i is on screen when it lies in [first - headers, first
							// - headers + childCount); with first 3, one header and i 4, the row
							// is child 2.
							if (i >= (first - headViewCount)
									&& i < (first - headViewCount
											+ visiblecount)) {
								View view = mListView.getChildAt(i - first
										+ headViewCount);
								try {
									if (view instanceof SaleFieldTopicItemView) {
										SaleFieldTopicItemView topicView = (SaleFieldTopicItemView) view;
										topicView.setBanner(bitmap);
										
									}
								} catch (ClassCastException e) {
								}
							}
						} else {
							item.loadState = 3;
						}
					}
					return;
				}

			} else if (tempitem.type == 3) {
				SaleFieldTipItem item = (SaleFieldTipItem) (tempitem);

				if (item.id == id) {
					if (item.loadState == 1) {
						int first = mListView.getFirstVisiblePosition();
						int visiblecount = mListView.getChildCount();
						int headViewCount = mListView.getHeaderViewsCount();
						item.loadTag = null;
						if (bitmap != null) {
							item.loadState = 2;
							if (i >= (first - headViewCount)
									&& i < (first - headViewCount
											+ visiblecount)) {
								View view = mListView.getChildAt(i - first
										+ headViewCount);
								try {
									if (view instanceof MallCrazyBuyNoticeItemView) {
										MallCrazyBuyNoticeItemView tipView = (MallCrazyBuyNoticeItemView) view;
										tipView.setIcon(bitmap);
									}
								} catch (ClassCastException e) {
								}
							}
						} else {
							item.loadState = 3;
						}
					}
					return;
				}

			}

		}
	}

	@Override
	public void onTipClick() {
		if (mItems != null) {
			int i = 0;
			for (; i < mItems.size(); i++) {
				Common.Item item = (Common.Item) mItems.get(i);
				if (item != null && item.type == 3) {
					SaleFieldTipItem tip = (SaleFieldTipItem) item;
					if (!TextUtils.isEmpty(tip.url) && mCrazyUrlClickListener != null) {
						Config config = BTEngine.singleton().getConfig();
						config.setMallSaleTipId(tip.saleId);
						mCrazyUrlClickListener.onQbb6Click(tip.url);
						mItems.remove(i);
						mHandler.sendEmptyMessageDelayed(1, 1000L);
						BTEngine.singleton().getMsgMgr().resetUnreadCount("sale", 0L);
					}
					break;
				}

			}
		}
	}

	@Override
	public void onBannerClick(int index) {
		MallMgr mgr = BTEngine.singleton().getMallMgr();
		SaleItem goodsList = mgr.getSlideSaleItem(-10000L);
		if (goodsList != null) {
			List<SaleItemData> list = goodsList.getList();
			if (list != null && index >= 0 && index < list.size()) {
				SaleItemData item = list.get(index);
				SaleItemData data = (SaleItemData) item;
				if (data != null) {
					String url = data.getUrl();
					int id = (data.getId() != null) ? data.getId().intValue()
							: 0;
					if (mCrazyUrlClickListener != null) {
						mCrazyUrlClickListener.onQbb6Click(url);
					}
					addLogEvent(
							511,
							id);
					try {
						Map<String,String> map=new HashMap<String,String>();
						map.put("Type", data.getName());
						Flurry.logEvent("Click Hot Sale Banner", map);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void onBannerSelected(int index) {
		MallMgr mgr = BTEngine.singleton().getMallMgr();
		SaleItem goodsList = mgr.getSlideSaleItem(-10000L);
		if (goodsList != null) {
			List<SaleItemData> list = goodsList.getList();
			if (list != null && index >= 0 && index < list.size()) {
				SaleItemData item = list.get(index);
				SaleItemData data = (SaleItemData) item;
				if (data != null) {
					int id = (data.getId() != null) ? data.getId().intValue()
							: 0;
					addLogEvent(
							510,
							id);
				}
			}
		}
	}
}
