/*
 * Shows a list of news entries built from NewsData pages and logs "Click" and "View" events for
 * them. onMoreNews turns each NewsData into a NewsItem, appends it to the inherited mItems list
 * and hands the list to FavoriteNewsAdapter, which draws news rows and a trailing "more" row.
 * Scroll callbacks and onResume feed onScrollLog, which works out which rows came into view using
 * the first and last positions and the top offset it remembered from the previous call. List
 * positions include header views, so every index into mItems first subtracts the header count.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base activity whose subclasses supply the list view and the NewsData pages; mItems, mListView
 * and mIsGetMore come from the parent class.
 */
public class LitNewsBaseActivity extends BTUrlBaseActivity {
    protected FavoriteNewsAdapter mAdapter;
    /**
     * Pixel size from onCreate, copied into each news item's avatarItem before its image loads.
     */
    protected int mThumbnialWidth = 0;
    protected int mThumbnialHeight = 0;
    /**
     * A single shared "more" row, reused on every page so that onMoreNews can find it as the last
     * entry and remove it.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);

    protected static final int PAGE_COUNT = 20;
    protected static final int TYPE_MORE = 0;
    /**
     * The adapter uses itemType values directly as view types, so they must stay within 0 and 1 to
     * match getViewTypeCount of 2.
     */
    protected static final int TYPE_NEWS = TYPE_MORE + 1;

    protected int mRequestId = 0;
    /**
     * While true, the next onScrollLog call logs every visible row instead of only the newly shown
     * edge row.
     */
    protected boolean mIsFirstScroll = true;
    protected int mOldFirstVisibleItem = 0;
    protected int mOldLastVisibleItem = 0;
    protected int mOldTop = 0;
    protected boolean mScrollingUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThumbnialWidth = getResources().getDimensionPixelSize(
                R.dimen.favorite_news_pic_width);
        mThumbnialHeight = getResources().getDimensionPixelSize(
                R.dimen.favorite_news_pic_height);
    }

    @Override
    protected int getBTItemMoreType() {
        return TYPE_MORE;
    }

    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // A raw list position counts header views, so the header count is subtracted to index
            // mItems; headers and out-of-range positions give null and are ignored.
            if (mAdapter.getItem(position - mListView.getHeaderViewsCount()) == null) {
                return;
            }
            BaseItem baseItem = (BaseItem) mAdapter.getItem(position - mListView.getHeaderViewsCount());
            if (baseItem.itemType == TYPE_NEWS) {
                NewsItem item = (NewsItem) baseItem;
                addLog("Click", item.logTrackInfo);
                onQbb6Click(item.url, 76);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected void onMoreNews(List<NewsData> list, boolean isMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0 && mItems.get(mItems.size() - 1).itemType == TYPE_MORE) {
                mItems.remove(mItems.size() - 1);
            }
        }
        if (list != null) {
            // The date pattern comes from a string resource, and one formatter is shared by every
            // item on the page.
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
            for (int i = 0; i < list.size(); i++) {
                NewsData data = list.get(i);
                NewsItem item = new NewsItem(data, sdf);
                mItems.add(item);
            }
        }
        if (isMore) {
            mItems.add(mMoreItem);
        }
        // The adapter is created and attached on the first page only; later pages just notify it
        // that the data changed.
        if (mAdapter == null) {
            mAdapter = new FavoriteNewsAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onBTMore() {
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getLitNewsCachePath();
    }

    class NewsViewHolder {
        private TextView titleView;
        private TextView dateView;
        private ImageView picView;
        private TextView dividerView;
        private View topDivider;
        private View bottomDivider;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the first-scroll flag so that all rows visible on return are logged again, with
        // the current child count as the visible count.
        if (mListView != null) {
            mIsFirstScroll = true;
            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onScrollLog(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * With 1 header, first 0 and 5 visible on the first call, row 0 logs the banner and rows 1 to
     * 4 log items 0 to 3. A call with no visible rows leaves the flag set so that a later call can
     * do the full logging.
     */
    protected void onScrollLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (mIsFirstScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            mIsFirstScroll = false;
            int pos = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < pos) {
                    addViewBannerLog();
                } else {
                    logItemView(i - pos);
                }
            }
        } else {
            final int currentFirstVisibleItem = firstVisibleItem;
            View topView = view.getChildAt(0);
            int scrollY = topView == null ? 0 : topView.getTop();
            // If the same row is still first, the direction comes from its top offset: a larger
            // top means the content moved down, which counts as scrolling up. An equal offset
            // keeps the previous direction.
            if (currentFirstVisibleItem == mOldFirstVisibleItem) {
                if (scrollY > mOldTop) {
                    mScrollingUp = true;
                } else if (scrollY < mOldTop) {
                    mScrollingUp = false;
                }
            } else {
                if (currentFirstVisibleItem < mOldFirstVisibleItem) {
                    mScrollingUp = true;
                } else {
                    mScrollingUp = false;
                }
            }
            int pos = getHeaderCount();
            if (mScrollingUp) {
                // Only a change of first row is logged; movement within the same row logs nothing.
                if (firstVisibleItem != mOldFirstVisibleItem) {
                    // log the item that appeared at the top
                    if (firstVisibleItem < pos) {
                        addViewBannerLog();
                    } else {
                        logItemView(firstVisibleItem - pos);
                    }
                }
            } else {
                // This is one past the last visible position. With first 2 and 5 visible, the
                // value is 7; if the previous value was 6, it logs list position 6, which is item
                // 5 with one header.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != mOldLastVisibleItem) {
                    // log the item that appeared at the bottom
                    logItemView(lastVisibleItem - pos - 1);
                }
            }
            // mOldTop is updated only here, so the first full-logging call leaves its previous
            // value in place.
            mOldTop = scrollY;
        }
        // Both boundaries are saved after every call, including the first-scroll case, so that the
        // next call compares against them.
        mOldFirstVisibleItem = firstVisibleItem;
        mOldLastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Does nothing in this class. Called for each visible header position.
     */
    protected void addViewBannerLog() {

    }

    /**
     * Does nothing in this class. Receives "Click" from onListItemClick and "View" from
     * logItemView, each with the item's logTrackInfo.
     */
    protected void addLog(String event, String trackInfo) {

    }

    /**
     * Returns 0 when there is no list view.
     */
    private int getHeaderCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Takes an index into mItems that has already had the header count removed. Out-of-range
     * indexes, null entries and the "more" row are silently skipped.
     */
    private void logItemView(int position) {
        if (mItems != null) {
            if (position >= 0 && position < mItems.size()) {
                BaseItem baseItem = mItems.get(position);
                if (baseItem == null) {
                    return;
                }
                if (baseItem.itemType == TYPE_NEWS) {
                    NewsItem item = (NewsItem) baseItem;
                    addLog("View", item.logTrackInfo);
                }
            }
        }
    }

    public class FavoriteNewsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int firstPadding;

        FavoriteNewsAdapter(Context ctx) {
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Read here and not used by the adapter's methods.
            firstPadding = ctx.getResources().getDimensionPixelSize(R.dimen.favorite_news_first_padding);
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for out-of-range positions, which lets onListItemClick ignore header
            // clicks.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            // A new view is built only when none is recycled; the list view recycles by
            // getItemViewType, so a reused view always carries the holder type this branch set.
            if (convertView == null) {
                if (baseItem.itemType == TYPE_NEWS) {
                    NewsViewHolder holder = new NewsViewHolder();
                    convertView = inflater.inflate(R.layout.litnews_favorite_list_item, null);
                    holder.dateView = (TextView) convertView.findViewById(R.id.article_date);
                    holder.titleView = (TextView) convertView.findViewById(R.id.article_title);
                    holder.picView = (ImageView) convertView.findViewById(R.id.article_pic);
                    holder.dividerView = (TextView) convertView.findViewById(R.id.tv_divider_bottom);
                    holder.topDivider = convertView.findViewById(R.id.t_div);
                    holder.bottomDivider = convertView.findViewById(R.id.b_div);
                    convertView.setTag(holder);
                } else {
                    convertView = inflater
                            .inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (baseItem.itemType == TYPE_NEWS) {
                NewsItem newsItem = (NewsItem) baseItem;
                NewsViewHolder holder = (NewsViewHolder) convertView.getTag();
                holder.titleView.setText(newsItem.title);
                holder.dateView.setText(newsItem.date);
                // The first row shows the top divider and the last row shows the bottom one. A
                // single-row list takes the first case. When the "more" row is last, the final
                // news row gets neither divider.
                if(position == 0) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                    holder.bottomDivider.setVisibility(View.GONE);
                } else if(position == getCount() - 1) {
                    holder.topDivider.setVisibility(View.GONE);
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.topDivider.setVisibility(View.GONE);
                    holder.bottomDivider.setVisibility(View.GONE);
                }
                if (newsItem.avatarItem != null) {
                    newsItem.avatarItem.displayWidth = mThumbnialWidth;
                    newsItem.avatarItem.displayHeight = mThumbnialHeight;
                }
                // The old bitmap is cleared and a solid placeholder is set so that a recycled row
                // does not show the previous article's picture while the load is pending.
                holder.picView.setImageBitmap(null);
                holder.picView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
                BTImageLoader.loadImage(LitNewsBaseActivity.this, newsItem.avatarItem, holder.picView);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                // Shows the progress indicator only while a further page is being fetched.
                if (mIsGetMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * A news row's fields are copied out of NewsData, with Integer fields that are null stored as
     * 0.
     */
    public static class NewsItem extends BaseItem {
        public int aId;
        public String title;
        public Date publishTime;
        public String picture;
        public String des;
        public String url;
        public String cachedFile;

        public int loadState = 0;
        public Object loadTag = null;
        public String shareUrl;
        public int aType;
        public int startMonth;
        public int endMonth;
        public boolean liked;
        public int commentNum;

        public String logTrackInfo;
        public String secret;

        public String date;

        public NewsItem(NewsData data, SimpleDateFormat sdf) {
            super(TYPE_NEWS);
            if (data != null) {
                this.logTrackInfo = data.getLogTrackInfo();
                if (data.getId() != null)
                    this.aId = data.getId();
                else
                    this.aId = 0;
                // The key comes from the id, so articles without an id all share the key for 0.
                key = createKey(this.aId);
                this.title = data.getTitle();
                this.publishTime = data.getPublishTime();
                this.picture = data.getPicture();
                if (!TextUtils.isEmpty(picture)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    // A picture string containing "http" is treated as a URL; anything else is
                    // stored as gsonData for the image loader to interpret.
                    if (picture.contains("http")) {
                        avatarItem.url = picture;
                    } else {
                        avatarItem.gsonData = picture;
                    }
                }
                this.des = data.getDes();
                this.url = data.getUrl();
                this.secret = data.getSecret();
                this.shareUrl = data.getShareUrl();
                if (data.getType() != null)
                    this.aType = data.getType();
                else
                    this.aType = 0;
                if (data.getStartMonth() != null)
                    this.startMonth = data.getStartMonth();
                else
                    this.startMonth = 0;
                if (data.getEndMonth() != null)
                    this.endMonth = data.getEndMonth();
                else
                    this.endMonth = 0;
                // A null liked or commentNum keeps the field default here, and keeps the current
                // value in update.
                if (data.getLiked() != null)
                    this.liked = data.getLiked();
                if (data.getCommentNum() != null)
                    this.commentNum = data.getCommentNum();
                // Formatted with the page's formatter; a missing publish time leaves date null.
                this.date = data.getPublishTime() != null ? sdf.format(data.getPublishTime()) : null;
            }
        }

        /**
         * Refreshes the fields in place and keeps the existing key.
         */
        public void update(NewsData data, SimpleDateFormat sdf) {
            if (data != null) {
                this.logTrackInfo = data.getLogTrackInfo();
                if (data.getId() != null)
                    this.aId = data.getId();
                else
                    this.aId = 0;
                this.title = data.getTitle();
                this.publishTime = data.getPublishTime();
                // The avatar is rebuilt only for a non-empty picture that differs from the current
                // one, so an empty picture in the new data keeps the old image.
                if (!TextUtils.isEmpty(data.getPicture()) && !TextUtils.equals(this.picture, data.getPicture())) {
                    this.picture = data.getPicture();
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if (picture.contains("http")) {
                        avatarItem.url = picture;
                    } else {
                        avatarItem.gsonData = picture;
                    }
                }
                this.des = data.getDes();
                this.url = data.getUrl();
                this.secret = data.getSecret();
                this.shareUrl = data.getShareUrl();
                if (data.getType() != null)
                    this.aType = data.getType();
                else
                    this.aType = 0;
                if (data.getStartMonth() != null)
                    this.startMonth = data.getStartMonth();
                else
                    this.startMonth = 0;
                if (data.getEndMonth() != null)
                    this.endMonth = data.getEndMonth();
                else
                    this.endMonth = 0;
                if (data.getLiked() != null)
                    this.liked = data.getLiked();
                if (data.getCommentNum() != null)
                    this.commentNum = data.getCommentNum();
                this.date = data.getPublishTime() != null ? sdf.format(data.getPublishTime()) : null;
            }
        }

    }
}
