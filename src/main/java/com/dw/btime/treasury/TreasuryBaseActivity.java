/*
 * Runs a shared list screen for library content: articles, recipes, albums, foods, playlists, top
 * lists and favourite albums, all held as BaseItem rows in mItems. Overridable hooks (getItemType,
 * getTagId, getBid, isFav, setRequestId) choose what onDoRefresh and onBTMore/onMore request from
 * TreasuryMgr. When results arrive, refreshOK hands them to updateList, which rebuilds the whole
 * list, while onMoreList appends a page; both then create or notify TreasuryTagBaseAdapter, which
 * builds one view class per itemType and loads each row's first thumbnail through BTImageLoader.
 * Taps go through onListItemClick and onItemClick to onQbb6Click or TreasuryAlbumActivity, and
 * onScrollLog sends a "View" event to AliAnalytics for each row that scrolls into sight. The
 * lifecycle methods bind and unbind BBMusicHelper, switch its foreground mode, and keep mPause and
 * the music bar in step.
 */
package com.dw.btime.treasury;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntFoodItemView;
import com.dw.btime.core.BTImageLoader;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibFood;
import com.bravero.webser.library.api.LibPlaylist;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.TagInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.treasury.album.FavAudioActivity;
import com.dw.btime.treasury.view.TreasuryAlbumDoubleItem;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryAlbumItemView;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryArticleItemView;
import com.dw.btime.treasury.view.TreasuryFavAlbumItemView;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.btime.treasury.view.TreasuryPlayListItem;
import com.dw.btime.treasury.view.TreasuryPlayListView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.treasury.view.TreasuryTopListAlbumView;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章，菜谱，专辑的基础
 */
public class TreasuryBaseActivity extends BTUrlBaseActivity implements OnBBMusicPlayStateListener,
        TreasuryAlbumItemView.OnItemClickListener{
    /**
     * Row kinds stored in BaseItem.itemType. The adapter also returns them unchanged as ListView
     * view types, so each must stay below the 10 returned by getViewTypeCount. TYPE_MORE is 0,
     * which is also the view type reported for a null item.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_ARTICLE = 1;
    protected static final int TYPE_RECIPE  = 2;
    protected static final int TYPE_ALBUM   = 3;
    protected static final int TYPE_FOOD    = 4;
    protected static final int TYPE_PLAYLIST= 5;  //播单
    protected static final int TYPE_TOPLIST = 6;  //排行榜
    protected static final int TYPE_DIVIDER = 7;  //分割线
    protected static final int TYPE_FAV_ALBUM = 8;//收藏列表专辑项

    protected TitleBar mTitleBar;

    protected View mBabyTabView;

    /**
     * Pixel sizes read from dimension resources in onCreate. Before each image load, getView
     * copies the article or food sizes onto the row's first FileItem as its display width and
     * height.
     */
    protected int mArticleThumWidth;
    protected int mArticleThumHeight;
    protected int mAlbumThumHeight;
    protected int mAlbumThumInterval;
    /**
     * Screen width in pixels, read once in onCreate. It is passed with mAlbumThumHeight and
     * mAlbumThumInterval to each two-album row so that row can size its pair of thumbnails.
     */
    protected int mScreenWidth;
    protected int mFoodItemWidth;
    protected int mFoodItemHeight;
    protected Drawable mWhiteDrawable;
    /**
     * One shared "load more" row. updateList and onMoreList append this same instance after a page
     * that may have a successor, and onMoreList first removes the last TYPE_MORE row so the
     * instance never appears twice.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * Request id returned by TreasuryMgr for the latest load-more call made in onMore.
     */
    protected int mMoreRequestId = 0;
    protected long mCurBid = 0;
    /**
     * Id of the last entry in the most recent page, or TreasuryMgr's stored start for playlists
     * and top lists. onBTMore passes it as lastId on the favourites path, where onMore forwards it
     * to the favourite request.
     */
    protected long mLastId;
    protected List<BabyData> mBabys = null;
    /**
     * Set to true in onPause and back to false in onResume.
     */
    protected boolean mPause = false;
    /**
     * When true, onStop does not move music playback into foreground mode.
     */
    protected boolean mIsBack = false;
    protected boolean mGetTags = false;//是否已经加载了标签
    protected boolean mGetContent = false;//是否已经加载了内容列表
    /**
     * refreshOK rebuilds the list only while this flag is true or mState is 1, and it clears the
     * flag after each rebuild.
     */
    protected boolean mGetIsOK = false;//是否已经加了标签和内容列表
    /**
     * On the first onScrollLog call with at least one visible row, every visible row is logged
     * once; after that only rows entering at the edge are logged.
     */
    protected boolean mIsFirstScroll = true;
    protected TreasuryTagBaseAdapter mAdapter;
    /**
     * Snapshot from the previous scroll callback. mOldLastVisibleItem is an exclusive end (first
     * plus count), and mOldTop is the top offset of the first visible child, used to tell the
     * scroll direction.
     */
    protected int mOldFirstVisibleItem = 0;
    protected int mOldLastVisibleItem = 0;
    protected int mOldTop = 0;
    protected boolean mScrollingUp = false;
    protected BBMusicBar mMusicBar;

    /**
     * The most recent favourite album of server type 15 seen by updateList. It is stored even when
     * its song count is 0, in which case it is not added to the list.
     */
    protected TreasuryAlbumItem favAudiosAlbumItem;


    private TextView contentNullView;
    private TagAdapter tagAdapter;
    /**
     * Shows tag names in treasury_tag_item rows. setHeadList hands it a new list and calls
     * notifyDataSetChanged.
     */
    class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null tag list counts as 0 rows.
            return tags == null ? 0 : tags.size();
        }
        public void setTags(List<TagInfo> tags) {
            this.tags = tags;
        }
        @Override
        public Object getItem(int position) {
            // Positions past the end give null, so getView leaves the row text unchanged for them.
            if (tags != null && position < tags.size()) {
                return tags.get(position);
            }
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            TagViewHolder holder;
            // The TagViewHolder is kept in the view's tag, so a recycled view skips inflation and
            // the findViewById lookup.
            if (v == null) {
                holder = new TagViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.treasury_tag_item, parent, false);
                holder.tagName = (TextView) v.findViewById(R.id.tv_tag_name);
                v.setTag(holder);
            } else {
                holder = (TagViewHolder) v.getTag();
            }

            TagInfo tag = (TagInfo) getItem(position);
            if (tag != null) {
                // A null or empty name is set as blank text so a recycled row does not keep the
                // previous tag's name.
                if (!TextUtils.isEmpty(tag.getName())) {
                    holder.tagName.setText(tag.getName());
                } else {
                    holder.tagName.setText("");
                }
            }
            holder.tagName.setTextColor(activity.getResources().getColor(R.color.treasury_tag_txt_color));
            return v;
        }

        class TagViewHolder {
            TextView tagName;// 标签名称
        }
        private Context context;
        private List<TagInfo> tags;
        TreasuryBaseActivity activity;
    }

    /**
     * Inner adapter that reads the activity's mItems directly and keeps no copy. Any change to
     * mItems must therefore be followed by notifyDataSetChanged, as updateList, onMoreList and
     * onUpdateItem do. It is created on first use by updateList or onMoreList.
     */
    public class TreasuryTagBaseAdapter extends BaseAdapter {
        private Context context;
        TreasuryTagBaseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Negative or past-end positions and null entries in mItems give null. getView then
            // returns no view, and the click handlers return early.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handlers look up their item by position.
            return 0;
        }

        /**
         * Each binding branch below returns v from its finally block, so the row is still returned
         * when binding throws. The suppressed warning is the compiler's notice about returning
         * from finally.
         */
        @SuppressWarnings("finally")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            // A new view is built only when there is no convert view. Because getItemViewType
            // returns itemType, ListView hands back only views built for the same type, so the
            // instanceof checks below match in normal use.
            if (v == null) {
                if (item.itemType == TYPE_ARTICLE || item.itemType == TYPE_RECIPE) {
                    v = new TreasuryArticleItemView(context);
                }
                else if (item.itemType == TYPE_ALBUM) {
                    v = new TreasuryAlbumItemView(context);
                } else if (item.itemType == TYPE_PLAYLIST) {
                    v = new TreasuryPlayListView(context);
                    // Playlist, top-list and favourite-album rows get fixed heights from dimension
                    // resources. AbsListView.LayoutParams is used because these views are children
                    // of a ListView.
                    int height = getResources().getDimensionPixelOffset(R.dimen.treasury_playlist_item_height);
                    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                } else if(item.itemType == TYPE_FOOD) {
                    v = LayoutInflater.from(context).inflate(R.layout.pgnt_food_item_view, parent, false);
                } else if(item.itemType == TYPE_TOPLIST) {
                    v = new TreasuryTopListAlbumView(context);
                    int height = getResources().getDimensionPixelOffset(R.dimen.treasury_top_list_item_height);
                    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                } else if (item.itemType == TYPE_DIVIDER) {
                    // A divider is a 12dp tall ImageView filled with a solid light grey
                    // ColorDrawable.
                    v = new ImageView(context);
                    ((ImageView)v).setImageDrawable(new ColorDrawable(0xfff4f4f4));
                    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            ScreenUtils.dp2px(context, 12)));
                } else if (item.itemType == TYPE_FAV_ALBUM) {
                    v = new TreasuryFavAlbumItemView(context);
                    int height = getResources().getDimensionPixelOffset(R.dimen.treasury_fav_item_view_height);
                    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                } else {
                    // TYPE_MORE and any unknown type fall through to here: list_more is inflated
                    // and a MoreItemHolder is stored in its tag so the binding step can show or
                    // hide the progress bar.
                    v = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }

            /**
             * 文章
             */
            if (item.itemType == TYPE_ARTICLE) {
                if (v instanceof TreasuryArticleItemView) {
                    TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                    try {
                        ((TreasuryArticleItemView)v).setInfo(articleItem, null);
                        FileItem fileItem = null;
                        // Only the first FileItem is loaded. Its index is set to 0 and its display
                        // size to the article thumbnail size before BTImageLoader receives it;
                        // with no file items, loadImage receives null.
                        if (articleItem.fileItemList != null && !articleItem.fileItemList.isEmpty()) {
                            fileItem = articleItem.fileItemList.get(0);
                        }
                        if (fileItem != null) {
                            fileItem.index = 0;
                            fileItem.displayWidth = mArticleThumWidth;
                            fileItem.displayHeight = mArticleThumHeight;
                        }
                        BTImageLoader.loadImage(TreasuryBaseActivity.this, fileItem, ((TreasuryArticleItemView)v).getPicIv());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        return v;
                    }
                } else {
                    return v;
                }
            }
            /**
             * 菜谱项
             */
            else if (item.itemType == TYPE_RECIPE) {
                if (v instanceof TreasuryArticleItemView) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                    try {
                        ((TreasuryArticleItemView)v).setInfo(null, recipeItem);
                        FileItem fileItem = null;
                        if (recipeItem.fileItemList != null && !recipeItem.fileItemList.isEmpty()) {
                            fileItem = recipeItem.fileItemList.get(0);
                        }
                        if (fileItem != null) {
                            fileItem.index = 0;
                            fileItem.displayWidth = mArticleThumWidth;
                            fileItem.displayHeight = mArticleThumHeight;
                        }
                        BTImageLoader.loadImage(TreasuryBaseActivity.this, fileItem, ((TreasuryArticleItemView)v).getPicIv());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        return v;
                    }
                } else {
                    return v;
                }
            }
            /**
             * 专辑项
             */
            else if (item.itemType == TYPE_ALBUM) {
                if (v instanceof TreasuryAlbumItemView) {
                    TreasuryAlbumDoubleItem albumItem = (TreasuryAlbumDoubleItem)item;
                    try {
                        ((TreasuryAlbumItemView)v).setInfo(albumItem, mScreenWidth, mAlbumThumHeight, mAlbumThumInterval);
                        ((TreasuryAlbumItemView)v).setPosition(position);
                        ((TreasuryAlbumItemView)v).setListener(TreasuryBaseActivity.this);
                        FileItem thumb1FileItem = null;
                        FileItem thumb2FileItem = null;
                        if (albumItem.item1 != null) {
                            if (albumItem.item1.fileItemList != null && !albumItem.item1.fileItemList.isEmpty()) {
                                thumb1FileItem = albumItem.item1.fileItemList.get(0);
                            }
                        }
                        // Each half loads its own thumbnail. item2 is null when a page has an odd
                        // number of albums, and then thumb2FileItem stays null for the right-hand
                        // image.
                        BTImageLoader.loadImage(TreasuryBaseActivity.this, thumb1FileItem, ((TreasuryAlbumItemView)v).getThumb1());
                        if (albumItem.item2 != null) {
                            if (albumItem.item2.fileItemList != null && !albumItem.item2.fileItemList.isEmpty()) {
                                thumb2FileItem = albumItem.item2.fileItemList.get(0);
                            }
                        }
                        BTImageLoader.loadImage(TreasuryBaseActivity.this, thumb2FileItem, ((TreasuryAlbumItemView)v).getThumb2());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        return v;
                    }
                } else {
                    return v;
                }
            }else if (item.itemType == TYPE_FAV_ALBUM) {
                if (v instanceof TreasuryFavAlbumItemView) {
                    TreasuryFavAlbumItemView favAlbumItemView = (TreasuryFavAlbumItemView) v;
                    // The favourite-album, playlist and top-list branches check the item's class
                    // before casting, do nothing on a mismatch, and return v through the final
                    // return.
                    if (item instanceof TreasuryAlbumItem) {
                        TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;

                        favAlbumItemView.setAlbumInfo(albumItem);

                        FileItem thumb = null;
                        if ( item.getFileItemList() != null && !item.getFileItemList().isEmpty()){
                            thumb = (FileItem) item.getFileItemList().get(0);
                        }
                        BTImageLoader.loadImage(TreasuryBaseActivity.this, thumb, favAlbumItemView.getPicImg());
                    }
                }
            } else if (item.itemType == TYPE_PLAYLIST) {
                if (v instanceof TreasuryPlayListView) {
                    if (item instanceof TreasuryPlayListItem) {
                        TreasuryPlayListView playListView = (TreasuryPlayListView)v;
                        playListView.setInfo((TreasuryPlayListItem) item);
                        playListView.setDividerMatchParent();
                        FileItem thumb = null;
                        if ( item.getFileItemList() != null && !item.getFileItemList().isEmpty()){
                            thumb = (FileItem) item.getFileItemList().get(0);
                        }
                        BTImageLoader.loadImage(TreasuryBaseActivity.this, thumb, playListView.getPicImg());
                    }
                }
            } else if (item.itemType == TYPE_TOPLIST) {
                    if (v instanceof TreasuryTopListAlbumView) {
                        if (item instanceof TreasuryAlbumItem) {
                            TreasuryTopListAlbumView topAlbumView = (TreasuryTopListAlbumView) v;
                            TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;
                            topAlbumView.setAlbum(albumItem);
                            FileItem thumb = null;
                            if ( item.getFileItemList() != null && !item.getFileItemList().isEmpty()){
                                thumb = (FileItem) item.getFileItemList().get(0);
                            }
                            BTImageLoader.loadImage(TreasuryBaseActivity.this, thumb, topAlbumView.getPicImg());
                        }
                }
            }
            /**
             * 食物
             */
            else if (item.itemType == TYPE_FOOD) {
                // The inflated pgnt_food_item_view layout is expected to be a PgntFoodItemView.
                // The food thumbnail uses mFoodItemWidth and mFoodItemHeight as its display size.
                if (v instanceof PgntFoodItemView) {
                    TreasuryFoodItem foodItem = (TreasuryFoodItem)item;
                    PgntFoodItemView foodItemView = (PgntFoodItemView)v;
                    foodItemView.setInfo(foodItem);
                    FileItem fileItem = null;
                    if (foodItem.fileItemList != null && !foodItem.fileItemList.isEmpty()) {
                        fileItem = foodItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.displayWidth = mFoodItemWidth;
                        fileItem.displayHeight = mFoodItemHeight;
                    }
                    BTImageLoader.loadImage(TreasuryBaseActivity.this, fileItem, foodItemView.getThumb());
                }
            }
            else {
                // Load-more row: the spinner is visible only while mIsGetMore is true, and is
                // rebound on every getView call so it tracks that flag.
                Common.MoreItemHolder holder = (Common.MoreItemHolder) v.getTag();
                if (holder != null) {
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's itemType itself, and a null item reports 0. For example,
            // a top-list row reports 6 and a divider reports 7.
            BaseItem item = (BaseItem)getItem(position);
            if (item != null) {
                return item.itemType;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Ten view-type slots. Item types 0 through 8 all fall below this, as ListView
            // requires every getItemViewType result to be less than this count.
            return 10;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        mDestroy = false;
        findBabys();

        mArticleThumWidth = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_width);
        mArticleThumHeight = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_height);
        mAlbumThumHeight = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_thumb_height);
        mAlbumThumInterval = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_content_padding_left);
        mFoodItemWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_width);
        mFoodItemHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_height);
    }

    /**
     * Chooses the action from the tapped row's itemType. Article, recipe and food rows log a
     * "Click" and open their url through onQbb6Click with 76. TYPE_ALBUM rows do nothing here,
     * because their two halves report taps through onItemClick. The check parameter is not read.
     */
    protected void onListItemClick(ListView parent, View v, int position, long id, boolean check) {
        BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
        if (baseItem == null) {
            return;
        }
        // Each logged branch takes its node name from logPageNameForType, so whether the page is a
        // favourites list decides the name.
        if (baseItem.itemType == TYPE_ARTICLE) {
            TreasuryArticleItem item = (TreasuryArticleItem)baseItem;
            addLog(logPageNameForType(baseItem.itemType), "Click", item.logTrackInfo);
            onQbb6Click(item.url, 76);
        } else if (baseItem.itemType == TYPE_RECIPE) {
            TreasuryRecipeItem item = (TreasuryRecipeItem)baseItem;
            addLog(logPageNameForType(baseItem.itemType), "Click", item.logTrackInfo);
            onQbb6Click(item.url, 76);
        } else if (baseItem.itemType == TYPE_ALBUM) {

        } else if(baseItem.itemType == TYPE_FOOD) {
            TreasuryFoodItem item = (TreasuryFoodItem)baseItem;
            addLog(logPageNameForType(baseItem.itemType), "Click", item.logTrackInfo);
            onQbb6Click(item.url, 76);
        }else if (baseItem.itemType == TYPE_PLAYLIST) {
            // Playlist taps log both an analytics click and an ad-monitor event with 2, then open
            // the url when it is set. Without a url they open TreasuryAlbumActivity when
            // libAlbumId is positive, and otherwise open nothing.
            if (baseItem instanceof TreasuryPlayListItem) {
                TreasuryPlayListItem item = (TreasuryPlayListItem) baseItem;
                addLog(logPageNameForType(baseItem.itemType), "Click", item.logTrackInfo);
                AdMonitor.addMonitorLog(this,item.adTrackApiList, 2);
                if (!TextUtils.isEmpty(item.url)) {
                    onQbb6Click(item.url);
                } else if (item.libAlbumId > 0) {
                    // The album screen receives the album id, is_module_skip set to true, the
                    // item's secret and its logTrackInfo. The top-list and favourite branches
                    // below send the same four extras.
                    Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                    intent.putExtra("treasury_album_id", item.libAlbumId);
                    intent.putExtra("is_module_skip", true);
                    intent.putExtra("treasury_item_secret", item.secret);
                    intent.putExtra("logTrackInfo", item.logTrackInfo);
                    startActivity(intent);
                }
            }
        } else if (baseItem.itemType == TYPE_TOPLIST) {
            if (baseItem instanceof TreasuryAlbumItem) {
                TreasuryAlbumItem item = (TreasuryAlbumItem) baseItem;
                addLog(logPageNameForType(baseItem.itemType), "Click", item.logTrackInfo);
                Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                intent.putExtra("treasury_album_id", item.albId);
                intent.putExtra("is_module_skip", true);
                intent.putExtra("treasury_item_secret", item.secret);
                intent.putExtra("logTrackInfo",item.logTrackInfo);
                startActivity(intent);
            }
        }else if (baseItem.itemType == TYPE_FAV_ALBUM) {
            if (baseItem instanceof TreasuryAlbumItem) {
                TreasuryAlbumItem albumItem = (TreasuryAlbumItem) baseItem;
                // logPageNameForType has no branch for this type, so the page name is used as
                // the node.
                addLog(getPageName(), "Click", albumItem.logTrackInfo);
                // isFavAlbum is set in updateList only for the type 15 favourite audio album. That
                // entry opens FavAudioActivity, while other favourite albums open the album screen
                // with request code 78.
                if (albumItem.isFavAlbum) {
                    FavAudioActivity.startToThis(this, albumItem.albId, albumItem.title);
                }else {
                    Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                    intent.putExtra("treasury_album_id", albumItem.albId);
                    intent.putExtra("is_module_skip", true);
                    intent.putExtra("treasury_item_secret", albumItem.secret);
                    intent.putExtra("logTrackInfo", albumItem.logTrackInfo);
                    startActivityForResult(intent, 78);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the parent class; results for request code 78 are not handled here.
        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * Must be called after the screen's layout, holding a BBMusicBar with id music_play_bar, has
     * been set; it refreshes the bar's state right away.
     */
    protected void initMusicPlayBar() {
        mMusicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        mMusicBar.updateMusicPlayBar();
    }

    /**
     * Binds this activity to BBMusicHelper; onDestroy makes the matching unBindHelper call.
     */
    protected void bindMusicService(){
        BBMusicHelper.bindHelper(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        // Undoes the foreground mode that onStop may have switched on with setUpBBAsForeground.
        BBMusicHelper.setUpBBStopForeground();

        // isMusicPlayingOrPaused is true while the player is Playing or Paused. In any other player
        // state the music bar is hidden here.
        if(!isMusicPlayingOrPaused()){
            if(mMusicBar != null){
                mMusicBar.clearAnimation();
                BTViewUtils.setViewGone(mMusicBar);
            }
        }

        // Image loading restarts only when the list is not scrolling, since onDestroy and list
        // rebuilds stop it.
        if(!mIsScroll){
            startFileLoad();
        }

    }
    private boolean isMusicPlayingOrPaused(){
        // getBBState is read twice, once for each state compared.
        return (BBMusicHelper.getBBState() == BBState.Playing) || (BBMusicHelper.getBBState() == BBState.Paused);
    }
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Music is moved into foreground mode only when the screen is not being left through back
        // and AppUtils.isAppResume reports false for this activity.
        if(!mIsBack && !AppUtils.isAppResume(this)){
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onDestroy() {
        // mDestroy is set and file loads are stopped before the adapter is detached and the lists
        // are cleared, so no load or redraw uses the emptied mItems. mHandler is set to null last.
        super.onDestroy();
        mDestroy = true;
        stopFileLoad();
        BBMusicHelper.unBindHelper(this);
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        mAdapter = null;
        if (mItems != null) {
            mItems.clear();
        }
        if (mBabys != null) {
            mBabys.clear();
        }
        mHandler = null;
    }

    @Override
    public String getBTCacheDirName() {
        // Image cache for these screens goes to the treasury cache path from Config.
        return Config.getTreasuryCachePath();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
            int reqId = 0;
            final int itemType = getItemType();
            if (itemType == 0) {
                reqId = treasuryMgr.requestArticlesByCid(getTagId(), 0, true);
            } else if (itemType == 2) {
                reqId = treasuryMgr.requestRecipesByCid(getTagId(), 0, true);
            } else if(itemType == 5) {
                reqId = treasuryMgr.requestRecommAlbumsByCid(getTagId(), 0, true);
            } else if(itemType == 13){
                reqId = treasuryMgr.requestPlayLists(getTagId(), 0, true);
            } else if (itemType == 14) {
                reqId = treasuryMgr.requestTopList(getTagId(), 0, true);
            }
            setRequestId(reqId);
            mGetContent = true;
            setState(2, false, true, true);
        }
    }
    /**
     * Hook for keeping the refresh request id; the default ignores it.
     */
    protected void setRequestId(int requestId) {}

    /**
     * The default -1 matches no branch in onDoRefresh or onMore, so nothing is requested unless
     * getItemType is overridden.
     */
    protected int getItemType() {
        return -1;
    }


    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
        if (isFav()) {
            onMore(mLastId, getItemType(), getBid(),isFav());
        } else {
            int lastId = 0;
            if (getItemType() == 5) {
                if (mItems != null) {
                    // For albums every two-album row adds one for each half that is set. For
                    // example, 11 albums give 6 rows, five full and one with only item1, so lastId
                    // is 11.
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        BaseItem item = mItems.get(i);
                        if (item != null && item.itemType == TYPE_ALBUM) {
                            TreasuryAlbumDoubleItem doulItem = (TreasuryAlbumDoubleItem)item;
                            if (doulItem.item1 != null) {
                                lastId++;
                            }
                            if (doulItem.item2 != null) {
                                lastId++;
                            }
                        }
                    }
                }
            } else {
                if (mItems != null) {
                    boolean contain = false;
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        BaseItem item = mItems.get(i);
                        // For other types lastId is the number of rows minus the load-more row
                        // when one is present. For example, 21 rows including the load-more row
                        // give 20.
                        if (item != null && item.itemType == TYPE_MORE) {
                            contain = true;
                            break;
                        }
                    }

                    if (contain) {
                        lastId = mItems.size() - 1;
                    } else {
                        lastId = mItems.size();
                    }
                }
            }
            onMore(lastId, getItemType(), getBid(),isFav());
        }
    }

    /**
     * Hooks with defaults: baby id 0, not a favourites list, and tag id -100.
     */
    protected long getBid() {
        return 0;
    }

    protected boolean isFav() {
        return false;
    }



    protected int getTagId() {
        return -100;
    }

    /**
     * Requests the next page only when mState is 0. Favourite branches pass lastId straight to the
     * favourite request. Non-favourite articles, recipes and albums start at the size of
     * TreasuryMgr's cached list for this tag, while playlists and top lists start at the manager's
     * stored start. Food (8) requests only when isFav is true. setState(3, ...) runs whatever the
     * type.
     */
    protected void onMore(long lastId, int itemType, long bid, boolean isFav) {
        if (mState == 0) {
            TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
            if (itemType == 0) {
                if(isFav){
                    mMoreRequestId = mgr.requestTreasuryFavArticles(lastId, false);
                }else{
                    List<LibArticle> articles = mgr.getArticles(getTagId());
                    int artLastId = 0;
                    if (articles != null) {
                        artLastId = articles.size();
                    }
                    mMoreRequestId = mgr.requestArticlesByCid(getTagId(), artLastId, false);
                }
            } else if (itemType == 2) {
                if(isFav){
                    mMoreRequestId = mgr.requestTreasuryFavRecipes(lastId, false);
                }else{
                    // The first argument is getItemType(), which is the same value onBTMore passes
                    // in as itemType.
                    List<LibRecipe> recipes = mgr.getRecipes(getItemType(), getTagId());
                    int recipeLastId = 0;
                    if (recipes != null) {
                        recipeLastId = recipes.size();
                    }
                    mMoreRequestId = mgr.requestRecipesByCid(getTagId(), recipeLastId, false);
                }
            } else if (itemType == 5) {
                if (isFav) {
                    mMoreRequestId = mgr.requestTreasuryFavAlbums(lastId, false);
                } else {
                    // The album list is read with the literal 5, the same code this branch
                    // matches.
                    List<LibAlbum> albums = mgr.getAlbums(5, getTagId());
                    int alumLastId = 0;
                    if (albums != null) {
                        alumLastId = albums.size();
                    }
                    mMoreRequestId = mgr.requestRecommAlbumsByCid(getTagId(), alumLastId, false);
                }
            }else if (itemType == 8) {
                if (isFav) {
                    mMoreRequestId = mgr.requestTreasuryFavFoods(lastId, false);
                }
            }else if (itemType == 13) {
                int start = mgr.getPlaylistStart();
                mMoreRequestId = mgr.requestPlayLists(getTagId(), start, false);
            } else if (itemType == 14) {
                int start =  mgr.getTopListStart();
                mMoreRequestId = mgr.requestTopList(getTagId(), start, false);
            }
            setState(3, false, false, true);
        }
    }


    /**
     * Result holder for one response. updateList and onMoreList read only the list matching the
     * type: 0 articles, 2 recipes, 5 albums, 8 foods, 13 playlists, 14 topListAlbums. The fields
     * are package-private, so code in this package fills them.
     */
    public class TreasuryListRes {
        List<LibArticle> articles;
        List<LibRecipe> recipes;
        List<LibAlbum> albums;
        List<LibAlbum> topListAlbums;
         List<LibPlaylist> playlists;
        List<LibFood> foods;
    }

    /**
     * Returns the baby id at babyIndex, or 0 when mBabys is null or empty or that baby's BID is
     * null. The index must be within mBabys, because List.get throws otherwise.
     */
    protected long changeBaby(int babyIndex) {
        long baby = 0;
        if (mBabys != null && !mBabys.isEmpty()) {
            BabyData bd = mBabys.get(babyIndex);
            if (bd.getBID() != null) {
                baby = bd.getBID();
            }
        }
        return baby;
    }

    /**
     * Updates the first row whose id matches treasureId, then notifies the adapter and returns. On
     * a favourites list an un-like removes the article, recipe or food row. Otherwise articles and
     * recipes take the new liked flag and comment count, where -1 keeps the old count. Returning
     * straight after remove(i) means the shifted indices are never read.
     */
    protected void onUpdateItem(int treasureId, boolean isLike, int commentCount) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_ARTICLE) {
                    TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                    if (articleItem.artId == treasureId) {
                        if (isFav()) {
                            if (!isLike) {
                                mItems.remove(i);
                            }
                        } else {
                            articleItem.liked = isLike;
                            if (commentCount != -1) {
                                articleItem.commentNum = commentCount;
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
                // Food rows change only on favourites lists, where an un-like removes them.
                // Elsewhere a match just refreshes the adapter.
                if (item.itemType == TYPE_FOOD) {
                    TreasuryFoodItem foodItem = (TreasuryFoodItem)item;
                    if (foodItem.foodId == treasureId) {
                        if (isFav()) {
                            if (!isLike) {
                                mItems.remove(i);
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                } else if (item.itemType == TYPE_RECIPE) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                    if (recipeItem.recId == treasureId) {
                        if (isFav()) {
                            if (!isLike) {
                                mItems.remove(i);
                            }
                        } else {
                            recipeItem.liked = isLike;
                            if (commentCount != -1) {
                                recipeItem.commentNum = commentCount;
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                } else if (item.itemType == TYPE_ALBUM) {
                    // For a two-album row the left half is checked first, then the right. Only the
                    // liked flag changes, and album rows are never removed here.
                    TreasuryAlbumDoubleItem albumItem = (TreasuryAlbumDoubleItem)item;
                    boolean find = false;
                    if (albumItem.item1 != null && albumItem.item1.albId == treasureId) {
                        albumItem.item1.liked = isLike;
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        find = true;
                    }
                    if (find) {
                        return;
                    }
                    if (albumItem.item2 != null && albumItem.item2.albId == treasureId) {
                        albumItem.item2.liked = isLike;
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        find = true;
                    }
                    if (find) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the general empty view mEmpty through BTViewUtils. areaLoading is passed
     * through unchanged.
     */
    protected void setEmptyVisible(boolean isVisible, boolean areaLoading) {
        BTViewUtils.setEmptyViewVisible(mEmpty, TreasuryBaseActivity.this, isVisible, areaLoading);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Normal scroll handling in the parent class runs first, then the exposure logging.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onScrollLog(view, firstVisibleItem, visibleItemCount);
    }

    protected void addLog(String nodeName, String eventName, String logTrackInfo) {
        AliAnalytics.logParentingV3(nodeName, eventName, logTrackInfo);
    }

    /**
     * Logs rows as they come into view. The first call with visible rows logs each one, sending
     * header positions to addViewBannerLog and the rest to logItemView with the header count
     * subtracted. Later calls log only the row entering at the top or bottom edge.
     */
    protected void onScrollLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (mIsFirstScroll) {
            if(visibleItemCount <= 0){
                return;
            }
            mIsFirstScroll = false;
            int headerCount = getListHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    addViewBannerLog();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            int scrollY = 0;
            // The top of the first visible child measures movement within one row; with no child
            // it is 0.
            View v = view.getChildAt(0);
            if (v == null) {
                scrollY = 0;
            } else {
                scrollY = v.getTop();
            }
            // With the same first row, a larger top means content moved down, which is treated as
            // scrolling up. A smaller first index is also treated as up, and anything else as
            // down.
            if (firstVisibleItem == mOldFirstVisibleItem) {
                if (scrollY > mOldTop) {
                    mScrollingUp = true;
                } else if (scrollY < mOldTop) {
                    mScrollingUp = false;
                }
            } else if ((firstVisibleItem < mOldFirstVisibleItem)) {
                mScrollingUp = true;
            } else {
                mScrollingUp = false;
            }
            int headerCount = getListHeaderCount();
            // Scrolling up logs the new first row only when the first index changed. For example,
            // with one header, going from first 4 to first 3 logs mItems index 2.
            if (mScrollingUp) {
                if (firstVisibleItem != mOldFirstVisibleItem) {
                    if (firstVisibleItem < headerCount) {
                        addViewBannerLog();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Scrolling down logs the new last row when the exclusive end changed. For
                // example, with one header, first 3 and count 5 give an end of 8; the next call
                // with first 4 and count 5 gives 9, so logItemView(9 - 1 - 1) logs index 7.
                if (firstVisibleItem + visibleItemCount != mOldLastVisibleItem) {
                    logItemView((firstVisibleItem + visibleItemCount) - headerCount - 1);
                }
            }
            mOldTop = scrollY;
        }
        // Both snapshots are saved on every call except a first-scroll call with no visible rows,
        // which returns early.
        mOldFirstVisibleItem = firstVisibleItem;
        mOldLastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Hook for logging header banner exposure; the default does nothing.
     */
    protected void addViewBannerLog() {

    }

    /**
     * Returns 0 when mListView is null or has no headers, so positions map one-to-one onto mItems.
     */
    private int getListHeaderCount() {
        int headerCount = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            headerCount = mListView.getHeaderViewsCount();
        }
        return headerCount;
    }

    /**
     * position is an index into mItems with headers already removed. Out-of-range values, such as
     * -1 when the bottom row is still a header, are ignored. Album rows log both halves, playlists
     * also send an ad-monitor event with 1, and TYPE_MORE and divider rows log nothing.
     */
    private void logItemView(int position) {
        if (mItems == null) {
            return;
        }
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(position);
        if (item == null) {
            return;
        }
        if (item.itemType == TYPE_ARTICLE) {
            TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
            addLog(logPageNameForType(item.itemType), "View", articleItem.logTrackInfo);
        } else if (item.itemType == TYPE_RECIPE) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
            addLog(logPageNameForType(item.itemType), "View", recipeItem.logTrackInfo);
        } else if (item.itemType == TYPE_ALBUM) {
            TreasuryAlbumDoubleItem albumItem = (TreasuryAlbumDoubleItem)item;
            if (albumItem.item1 != null) {
                addLog(logPageNameForType(item.itemType), "View", albumItem.item1.logTrackInfo);
            }
            if (albumItem.item2 != null) {
                addLog(logPageNameForType(item.itemType), "View", albumItem.item2.logTrackInfo);
            }
        } else if (item.itemType == TYPE_FOOD) {
            TreasuryFoodItem foodItem = (TreasuryFoodItem)item;
            addLog(logPageNameForType(item.itemType), "View", foodItem.logTrackInfo);
        } else if (item.itemType == TYPE_PLAYLIST) {
            TreasuryPlayListItem playListItem = (TreasuryPlayListItem) item;
            addLog(logPageNameForType(item.itemType), "View", playListItem.logTrackInfo);
            AdMonitor.addMonitorLog(this,playListItem.adTrackApiList, 1);
        } else if (item.itemType == TYPE_TOPLIST) {
            TreasuryAlbumItem topListItem = (TreasuryAlbumItem) item;
            addLog(logPageNameForType(item.itemType), "View", topListItem.logTrackInfo);
        }else if (item.itemType == TYPE_FAV_ALBUM) {
            TreasuryAlbumItem favAlbumItem = (TreasuryAlbumItem) item;
            // Favourite-album rows use getPageName as the node, because logPageNameForType returns
            // "" for TYPE_FAV_ALBUM.
            addLog(getPageName(),"View",favAlbumItem.logTrackInfo);
        }
    }

    /**
     * Maps a row type to its analytics node. Articles, recipes, albums and foods have separate
     * names for favourites lists, playlists and top lists have fixed names, and every other type
     * gets "".
     */
    private String logPageNameForType(int type) {
        String status = "";
        if (type == TYPE_ARTICLE) {
            status = isFav() ? "Lib_Article_Collection_List": "Lib_Article_List";
        } else if (type == TYPE_RECIPE) {
            status = isFav() ? "Lib_Recipe_Collection_List": "Lib_Recipe_List";
        }else if (type == TYPE_ALBUM) {
            status = isFav() ? "Favorite_Album": "Lib_Album_List";
        }
        else if (type == TYPE_FOOD) {
            status = isFav() ? "Lib_Food_Collection_List" : "Lib_Food_List";
        }else if (type == TYPE_PLAYLIST) {
            status = "Lib_Album_Playlist";
        }else if (type == TYPE_TOPLIST) {
            status = "Lib_Top_Album_List";
        }
        return status;
    }

    /**
     * Collects babies for which Utils.getBabyRight returns 1. The first one starts mBabys. Each
     * later one is compared with the kept babies in order and appended at the first whose birthday
     * differs by at least 183 whole days. For example, a baby born 200 days after a kept one is
     * added, while one born 182.9 days after truncates to 182 and is not matched against that
     * baby.
     */
    protected void findBabys() {
        List<BabyData> list = BTEngine.singleton().getBabyMgr().getBabyList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BabyData baby = list.get(i);
                if (baby != null && Utils.getBabyRight(baby) == 1) {
                    if (mBabys == null) {
                        mBabys = new ArrayList<BabyData>();
                        mBabys.add(baby);
                    } else {
                        boolean isAdd = false;
                        if (!mBabys.isEmpty()) {
                            // A null birthday leaves the variable at its previous value, which is
                            // 0 before any birthday has been read, so the comparison uses that
                            // value instead.
                            long birthday1 = 0;
                            long birthday2 = 0;
                            for (int j = 0; j < mBabys.size(); j++) {
                                if (mBabys.get(j).getBirthday() != null) {
                                    birthday1 = mBabys.get(j).getBirthday().getTime();
                                }
                                if (baby.getBirthday() != null) {
                                    birthday2 = baby.getBirthday().getTime();
                                }
                                // Dividing milliseconds by 24, 60, 60 and 1000 in long arithmetic
                                // truncates to whole days.
                                long day = Math.abs(birthday2 - birthday1) / 24 / 60 / 60/ 1000;
                                if (day >= 183) {
                                    mBabys.add(baby);
                                    break;
                                }
                            }
                        } else {
                            // This path runs only when mBabys already exists but is empty, so the
                            // baby is appended directly.
                            isAdd = true;
                        }
                        if (isAdd) {
                            mBabys.add(baby);
                        }
                    }
                }
            }
        }
    }

    protected void setContentNullVisible(boolean isVisible) {
        // Shows or hides contentNullView through BTViewUtils, without the area-loading mode.
        BTViewUtils.setEmptyViewVisible(contentNullView, TreasuryBaseActivity.this, isVisible, false);
    }

    protected void setHeadList(List<TagInfo> tags) {
        // Does nothing until tagAdapter is set.
        if (tagAdapter != null) {
            tagAdapter.setTags(tags);
            tagAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Sets the top margin of the iv_title_padding view to 0. When that view has no layout params,
     * a MATCH_PARENT by title_bar_height set is created first. The cast assumes the view sits in a
     * LinearLayout.
     */
    protected void removeTopMargin() {
        ImageView ivPadding =(ImageView) findViewById(R.id.iv_title_padding);
        if (null != ivPadding) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ivPadding.getLayoutParams();
            if (null == params) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)this.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
                params.topMargin = 0;
            } else {
                params.topMargin = 0;
            }
            ivPadding.setLayoutParams(params);
        }
    }

    /**
     * Replaces the whole list with rows built from res for the given type. Existing food, article
     * and recipe rows with a matching id are updated in place and reused. A load-more row is
     * appended after a full page. The adapter is created or notified, and isRefresh and isEmpty
     * then choose which empty view is shown.
     */
    protected void updateList(TreasuryListRes res, int type, boolean isRefresh, boolean isEmpty) {
        if (res == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<BaseItem>();
        boolean isMore = false;
        BaseItem item = null;
        TreasuryAlbumDoubleItem albumItem = null;
        TreasuryFoodItem foodItem = null;

        if(type == 8){
            if(res.foods != null){
                if(res.foods.size() > 0){
                    LibFood food = res.foods.get(res.foods.size() - 1);
                    // mLastId becomes the id of the last food in the page, and the next favourite
                    // page request starts from it.
                    mLastId = (int)food.getId().intValue();
                }
                // A page of 20 or more entries is taken to mean more may follow. For example, 20
                // foods get a load-more row, while 19 do not, and then the 19th food is marked as
                // the bottom row.
                if (res.foods.size() >= 20) {
                    isMore = true;
                }
                for (int i = 0; i < res.foods.size(); i++) {
                    LibFood food = res.foods.get(i);
                    if (food == null){
                        continue;
                    }
                    foodItem = null;
                    if (mItems != null) {
                        // A null id becomes -1 so it can still be compared with row ids.
                        int fid = food.getId() != null ? food.getId().intValue() : -1;
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_FOOD) {
                                TreasuryFoodItem foodi = (TreasuryFoodItem)(mItems.get(j));
                                if (foodi.foodId == fid) {
                                    foodi.update(food);
                                    foodItem = foodi;
                                    // A reused row is removed from the old mItems, so a duplicate
                                    // id later in the same response builds a new row.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (foodItem == null) {
                        foodItem = new TreasuryFoodItem(TYPE_FOOD, food);
                    }
                    // isBottom is set only on the last food when no load-more row follows it.
                    foodItem.isBottom = i == (res.foods.size() - 1) && !isMore;
                    items.add(foodItem);
                }
            }
        } else

        if (type == 0) {
            if(res.articles != null){
                if(res.articles.size() > 0){
                    LibArticle article = res.articles.get(res.articles.size() - 1);
                    mLastId = (int)article.getId().intValue();
                }
                if (res.articles.size() >= 20) {
                    isMore = true;
                }
                for (int i = 0; i < res.articles.size(); i++) {
                    LibArticle article = res.articles.get(i);
                    if (article == null){
                        continue;
                    }
                    item = null;
                    if (mItems != null) {
                        int aid = article.getId() != null ? article.getId().intValue() : -1;
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_ARTICLE) {
                                TreasuryArticleItem artItem = (TreasuryArticleItem)(mItems.get(j));
                                if (artItem.artId == aid) {
                                    artItem.update(article);
                                    item = artItem;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new TreasuryArticleItem(article, TYPE_ARTICLE);
                    }
                    // first and last follow the entry's index in the response, and only article
                    // and recipe rows store them.
                    setItemPosition(item, i == 0, i == (res.articles.size() - 1));
                    items.add(item);
                }
            }
        } else if (type == 2) {
            if(res.recipes != null){
                if(res.recipes.size() > 0){
                    LibRecipe recipe = res.recipes.get(res.recipes.size() - 1);
                    mLastId = (int)recipe.getId().intValue();
                }
                if (res.recipes.size() >= 20) {
                    isMore = true;
                }
                for (int i = 0; i < res.recipes.size(); i++) {
                    LibRecipe recipe = res.recipes.get(i);
                    if (recipe == null){
                        continue;
                    }
                    BaseItem recItem = null;
                    if (mItems != null) {
                        int aid = recipe.getId() != null ? recipe.getId().intValue() : -1;
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_RECIPE) {
                                TreasuryRecipeItem recItem1 = (TreasuryRecipeItem)(mItems.get(j));
                                if (recItem1.recId == aid) {
                                    recItem1.update(recipe);
                                    recItem = recItem1;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (recItem == null) {
                        recItem = new TreasuryRecipeItem(recipe, TYPE_RECIPE);
                    }
                    setItemPosition(recItem, i == 0, i == (res.recipes.size() - 1));
                    items.add(recItem);
                }
            }
        } else if (type == 5) {
            if(res.albums != null){
                if(res.albums.size() > 0){
                    LibAlbum album = res.albums.get(res.albums.size() - 1);
                    if (album.getId() != null) {
                        mLastId = (int) album.getId().intValue();
                    }
                }
                if (res.albums.size() >= 20) {
                    isMore = true;
                }
                // On a favourites list, an album of server type 15 becomes the favourite audio row
                // and is moved to the top, followed by a divider, but only when its songNum is
                // above 0. Every other album is appended in order as a TYPE_FAV_ALBUM row.
                if (isFav()) {
                    for (int i = 0; i < res.albums.size(); i++) {
                        LibAlbum albumLib = res.albums.get(i);
                        if (albumLib == null)
                            continue;
                        TreasuryAlbumItem favItem = new TreasuryAlbumItem(albumLib, TYPE_FAV_ALBUM);

                        if (albumLib.getType() != null && albumLib.getType().intValue() == 15 ) {
                            //是属于收藏的音频专辑
                            favItem.isFavAlbum = true;
                            favAudiosAlbumItem = favItem;
                            //如果歌曲数为0,就不添加到列表
                            if(favAudiosAlbumItem.songNum > 0) {
                                // Inserting at 0 and then 1 puts the audio row and its divider
                                // ahead of any albums already added from this page.
                                items.add(0, favItem);
                                items.add(1, new BaseItem(TYPE_DIVIDER));
                            }
                        }
                        else{
                            favItem.isFavAlbum = false;
                            items.add(favItem);
                        }
                    }
                } else {
                    albumItem = null;
                    // Outside favourites, albums are packed two per row by response index: an even
                    // index starts a new row as item1 and an odd index fills item2. For example, 5
                    // albums give rows (0,1), (2,3) and (4, with no item2). updateKey gives each
                    // half its row's key.
                    for (int i = 0; i < res.albums.size(); i++) {
                        LibAlbum albumLib = res.albums.get(i);
                        if (albumLib == null){
                            continue;
                        }
                        TreasuryAlbumItem doubleSubItem = new TreasuryAlbumItem(albumLib, TYPE_ALBUM);
                        if (i % 2 == 0) {
                            albumItem = new TreasuryAlbumDoubleItem(TYPE_ALBUM);
                            doubleSubItem.updateKey(albumItem.key);
                            albumItem.item1 = doubleSubItem;
                            items.add(albumItem);
                        } else {
                            // This path runs when the entry at index 0 was null, and then a row
                            // holding only item2 is created.
                            if (albumItem == null) {
                                albumItem = new TreasuryAlbumDoubleItem(TYPE_ALBUM);
                                items.add(albumItem);
                            }
                            doubleSubItem.updateKey(albumItem.key);
                            albumItem.item2 = doubleSubItem;
                        }
                    }
                }
            }
        }else if (type == 13) {
            if (res.playlists != null) {
                TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
                // Playlists take mLastId from TreasuryMgr's stored start. The more row is added
                // only for a page of at least 20 with a start of 0 or more, so a start of -1 ends
                // paging.
                int start =  mgr.getPlaylistStart();
                mLastId = start;
                if (res.playlists.size() >= 20 && start >= 0) {
                    isMore = true;
                }
                for (int i = 0; i < res.playlists.size(); i++) {
                    LibPlaylist libPlaylist = res.playlists.get(i);
                    if (libPlaylist != null) {
                        TreasuryPlayListItem playListItem = new TreasuryPlayListItem(TYPE_PLAYLIST, libPlaylist);
                        items.add(playListItem);
                    }
                }
            }
        }else if (type == 14) {
            if(res.topListAlbums != null){
                TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
                int start =  mgr.getTopListStart();
                mLastId = start;
                if (res.topListAlbums.size() >= 20 && start >= 0) {
                    isMore = true;
                }
                for (int i = 0; i < res.topListAlbums.size(); i++) {
                    LibAlbum album = res.topListAlbums.get(i);
                    // Top lists put a divider before the first row and after each album. topOrder
                    // is the response index plus one, so 3 albums give divider, #1, divider, #2,
                    // divider, #3, divider; a null entry still uses up its number.
                    if (i == 0) {
                        items.add(new BaseItem(TYPE_DIVIDER));
                    }
                    if (album == null) {
                        continue;
                    }
                    TreasuryAlbumItem topListItem = new TreasuryAlbumItem(album, TYPE_TOPLIST);
                    topListItem.topOrder = i + 1;
                    items.add(topListItem);
                    items.add(new BaseItem(TYPE_DIVIDER));
                }
            }
        }
        if (isMore) {
            items.add(mMoreItem);
        }
        // File loading is stopped before mItems is swapped, so no load in progress binds to a row
        // from the old list.
        stopFileLoad();
        mItems = items;
        // The adapter is created on the first result and set on mListView, which must already
        // exist; later calls only notify it.
        if (mAdapter == null) {
            mAdapter = new TreasuryTagBaseAdapter(TreasuryBaseActivity.this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // On a refresh, an empty tag set shows the general empty view; otherwise the content-null
        // view shows only when no rows were built. On other calls the general empty view shows
        // exactly when there are no rows.
        if (isRefresh) {
            if (isEmpty) {
                setEmptyVisible(true, false);
            } else {
                if (mItems != null && mItems.size() > 0) {
                    setContentNullVisible(false);
                } else {
                    setContentNullVisible(true);
                }
            }
        } else {
            if (mItems != null && mItems.size() > 0) {
                setEmptyVisible(false, false);
            } else {
                setEmptyVisible(true, false);
            }
        }
    }

    /**
     * Appends one page to mItems. The old load-more row is removed first, and a fresh one is added
     * at the end when isMore is true. When res is null the function returns after removing the
     * load-more row and does not notify the adapter.
     */
    protected void onMoreList(TreasuryListRes res, int type, boolean isMore) {
        //如果当前内容为空，则先初始化
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }else if(mItems.size() > 0){
            // The search runs from the end because the load-more row is appended last, and only
            // the first match is removed.
            int size = mItems.size() - 1;
            for(int i = size; i >= 0; i--){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == TYPE_MORE){
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (res == null) {
            return;
        }

        BaseItem item = null;
        TreasuryFoodItem foodItem = null;
        TreasuryAlbumDoubleItem albumItem = null;
        if (type == 0) {
            if(res.articles != null){
                if(res.articles.size() > 0){
                    LibArticle article = res.articles.get(res.articles.size() - 1);
                    mLastId = (int)article.getId().intValue();
                }
                // The previous last row loses its last flag before new rows are added. It stays
                // marked as first only if it is the only row, so with offset 1 it becomes first
                // true and last false.
                int offset = mItems.size();
                if (offset > 0) {
                    setItemPosition(mItems.get(offset - 1), offset == 1, false);
                }
                for (int i = 0; i < res.articles.size(); i++) {
                    LibArticle article = res.articles.get(i);
                    if (article == null){
                        continue;
                    }

                    item = new TreasuryArticleItem(article, TYPE_ARTICLE);
                    // Appended articles are never first, and only the last one in this page is
                    // marked last.
                    setItemPosition(item, false, i == (res.articles.size() - 1));
                    mItems.add(item);
                }
            }
        } else if (type == 8) {
            if (res.foods != null) {
                if (res.foods.size() > 0) {
                    LibFood food = res.foods.get(res.foods.size() - 1);
                    mLastId = (int) food.getId().intValue();
                }
                for (int i = 0; i < res.foods.size(); i++) {
                    LibFood food = res.foods.get(i);
                    if (food == null) {
                        continue;
                    }
                    foodItem = new TreasuryFoodItem(TYPE_FOOD, food);
                    // Unlike updateList, each page marks its last food as the bottom row whatever
                    // isMore is.
                    foodItem.isBottom = i == (res.foods.size() - 1);
                    mItems.add(foodItem);
                }
            }
        } else if (type == 2) {
            if(res.recipes != null){
                if(res.recipes.size() > 0){
                    LibRecipe recipe = res.recipes.get(res.recipes.size() - 1);
                    mLastId = (int)recipe.getId().intValue();
                }
                int offset = mItems.size();
                if (offset > 0) {
                    setItemPosition(mItems.get(offset - 1), offset == 1, false);
                }
                for (int i = 0; i < res.recipes.size(); i++) {
                    LibRecipe recipe = res.recipes.get(i);
                    if (recipe == null){
                        continue;
                    }

                    item = new TreasuryRecipeItem(recipe, TYPE_RECIPE);
                    setItemPosition(item, false, i == (res.recipes.size() - 1));
                    mItems.add(item);
                }
            }
        } else if (type == 5) {
            if (res.albums != null) {
                if (res.albums.size() > 0) {
                    LibAlbum album = res.albums.get(res.albums.size() - 1);
                    if (album.getId() != null) {
                        mLastId = (int) album.getId().intValue();
                    }
                }
                // On later pages every favourite album becomes a plain TYPE_FAV_ALBUM row with
                // isFavAlbum false, and server type 15 is not handled differently.
                if (isFav()) {
                    for (int i = 0; i < res.albums.size(); i++) {
                        LibAlbum albumLib = res.albums.get(i);
                        if (albumLib == null)
                            continue;
                        TreasuryAlbumItem album = new TreasuryAlbumItem(albumLib, TYPE_FAV_ALBUM);
                        album.isFavAlbum = false;
                        mItems.add(album);
                    }
                } else {
                    albumItem = null;
                    for (int i = 0; i < res.albums.size(); i++) {
                        LibAlbum albumLib = res.albums.get(i);
                        if (albumLib == null){
                            continue;
                        }
                        TreasuryAlbumItem doubleSubItem = new TreasuryAlbumItem(albumLib, TYPE_ALBUM);
                        // Pairing restarts with each page's own indices, so a row left with an
                        // empty item2 from the previous page stays half empty.
                        if (i % 2 == 0) {
                            albumItem = new TreasuryAlbumDoubleItem(TYPE_ALBUM);
                            doubleSubItem.updateKey(albumItem.key);
                            albumItem.item1 = doubleSubItem;
                            mItems.add(albumItem);
                        } else {
                            if (albumItem == null) {
                                albumItem = new TreasuryAlbumDoubleItem(TYPE_ALBUM);
                                mItems.add(albumItem);
                            }
                            doubleSubItem.updateKey(albumItem.key);
                            albumItem.item2 = doubleSubItem;
                        }
                    }
                }
            }
        }else if (type == 13) {
            // An empty or null page leaves mLastId unchanged and adds no rows.
            if (res.playlists != null && !res.playlists.isEmpty()) {
                TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
                mLastId = mgr.getPlaylistStart();
                for (int i = 0; i < res.playlists.size(); i++) {
                    LibPlaylist libPlaylist = res.playlists.get(i);
                    if (libPlaylist != null) {
                        TreasuryPlayListItem playListItem = new TreasuryPlayListItem(TYPE_PLAYLIST, libPlaylist);
                        mItems.add(playListItem);
                    }
                }
            }
        }else if (type == 14) {
            if(res.topListAlbums != null && !res.topListAlbums.isEmpty()){
                TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
                mLastId = mgr.getTopListStart();

                //调整为更多查看的排行
                int offset = getTopListItemCount();
                for (int i = 0; i < res.topListAlbums.size(); i++) {
                    LibAlbum album = res.topListAlbums.get(i);
                    if (album == null) {
                        continue;
                    }
                    TreasuryAlbumItem topListItem = new TreasuryAlbumItem(album, TYPE_TOPLIST);
                    topListItem.topOrder = offset + i + 1;
                    mItems.add(topListItem);
                    mItems.add(new BaseItem(TYPE_DIVIDER));
                }
            }
        }

        if (isMore) {
            mItems.add(mMoreItem);
        }
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new TreasuryTagBaseAdapter(TreasuryBaseActivity.this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Counts only TYPE_TOPLIST rows, skipping dividers and the load-more row. Every entry in
     * mItems must be non-null, since itemType is read without a check.
     */
    private int getTopListItemCount(){
        int offset = 0;
        if (null != mItems) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == TYPE_TOPLIST) {
                    offset++;
                }
            }
        }
        return offset;
    }

    /**
     * Only article and recipe rows carry first and last flags; other types and null are ignored.
     */
    private void setItemPosition(BaseItem item, boolean first, boolean last) {
        if (item == null) {
            return;
        }
        if (item.itemType == TYPE_ARTICLE) {
            TreasuryArticleItem treasuryItem = (TreasuryArticleItem)item;
            treasuryItem.first = first;
            treasuryItem.last = last;
        } else if (item.itemType == TYPE_RECIPE) {
            TreasuryRecipeItem treasuryItem = (TreasuryRecipeItem)item;
            treasuryItem.first = first;
            treasuryItem.last = last;
        }
    }

    /**
     * Handles a finished refresh only while mGetIsOK is set or mState is 1; otherwise it just
     * calls setState(0, false, false, true). When isTag is true the tags for this type are fetched
     * and shown in the header. Unless isAlubm is true, the list is rebuilt, with isEmpty true when
     * no tags were found. Playlist (13) and top-list (14) screens pass false as setState's last
     * argument.
     */
    protected void refreshOK(TreasuryListRes res, int type, boolean isTag, boolean isAlubm) {
        if (mGetIsOK || mState == 1) {
            List<TagInfo> tags = null;
            if (isTag) {
                //设置标签内容
                tags = BTEngine.singleton().getTreasuryMgr().getTagsByType(type);
                setHeadList(tags);
            }
            if (!isAlubm) {
                if(type == 13 || type == 14){
                    setState(0, false, false, false);
                }else {
                    setState(0, false, false, true);
                }
                updateList(res, type, isTag, tags == null || tags.isEmpty());
            }
            mGetIsOK = false;
        } else {
            setState(0, false, false, true);
        }
    }

    @Override
    public void onItemClick(int position, boolean left) {
        if (mAdapter == null || mAdapter.getItem(position) == null) {
            return;
        }
        BaseItem item = (BaseItem)mAdapter.getItem(position);

        if (item.itemType == TYPE_ALBUM) {
            TreasuryAlbumDoubleItem albumItem = (TreasuryAlbumDoubleItem)item;
            TreasuryAlbumItem subAlbumitem = null;
            if (left) {
                subAlbumitem = albumItem.item1;
            } else {
                subAlbumitem = albumItem.item2;
            }
            if (subAlbumitem != null) {
                addLog(logPageNameForType(item.itemType), "Click", subAlbumitem.logTrackInfo);
                subAlbumitem.liked = BTEngine.singleton().getTreasuryMgr().getFavAlbum(subAlbumitem.albId) != null;
                Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                intent.putExtra("treasury_album_source", subAlbumitem.source);
                intent.putExtra("treasury_album_pic", subAlbumitem.picture);
                intent.putExtra("treasury_album_title", subAlbumitem.title);
                intent.putExtra("treasury_album_des", subAlbumitem.des);
                intent.putExtra("treasury_album_fav_count", subAlbumitem.likeNum);
                intent.putExtra("treasury_album_is_fav", subAlbumitem.liked);
                intent.putExtra("treasury_album_id", subAlbumitem.albId);
                intent.putExtra("treasury_album_play_num", subAlbumitem.playNum);
                intent.putExtra("treasury_album_innerUrl", subAlbumitem.innerUrl);
                intent.putExtra("logTrackInfo", subAlbumitem.logTrackInfo);
                startActivityForResult(intent, 78);
            }
        }
    }

    /**
     * The OnBBMusicPlayStateListener callbacks from here to the end are empty, so play-state
     * changes do nothing on this screen unless a subclass overrides them.
     */
    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPlay(BBMusicItem item) {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {


    }

    @Override
    public void onRemain(int remain, long size) {

    }

    @Override
    public void onRegisterMessageReceiver() {

    }

    @Override
    public void onSeekToLast(int version) {

    }
}
