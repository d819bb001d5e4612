/*
 * Shows a row of up to four square user avatar tiles for search recommendations and acts as an
 * image-load target for their bitmaps. onFinishInflate must find the row container before setInfo
 * can do anything. setInfo stores the item's file list and rebuilds the tiles in that container.
 * The loader later calls loadResult, loadPlaceholder or loadError with a request tag. loadResult
 * finds the FileItem with that tag and passes its index to setThumb, which treats it as a child
 * position in the row; taps go to the OnSearchClickListener as either a user id or a "more"
 * request.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

import java.util.Iterator;
import java.util.List;

public class CommunitySearchRecommView extends LinearLayout implements ITarget<Bitmap> {
    private LinearLayout contentLayout;
    private int itemWidth;
    private int itemHeight;
    private Context context;
    private int margin;
    /**
     * Files whose requestTag and index link loader callbacks to avatar tiles; replaced on each
     * setInfo.
     */
    private List<FileItem> fileItems;

    private OnSearchClickListener listener;

    public CommunitySearchRecommView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        this.context = context;
        margin = getResources().getDimensionPixelSize(R.dimen.community_search_recomm_margin);
        int hpad = getResources().getDimensionPixelSize(R.dimen.community_search_recomm_padding_left);
        // Four square tiles and three gaps fill the screen width minus side padding; e.g. width
        // 1080, padding 30 and margin 20 give (1080 - 60 - 60) / 4 = 240 px per side.
        itemHeight = (metrics.widthPixels - 2 * hpad - 3 * margin) / 4;
        itemWidth = itemHeight;
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this lookup runs, setInfo, addUserViews and setThumb find no container and do
        // nothing.
        contentLayout = (LinearLayout) findViewById(R.id.viewgroup);
    }

    public void setInfo(CommunitySearchRecUserItem communityDetailItem) {
        if (null != communityDetailItem) {
            // fileItems is set before the tiles are built so that loader callbacks can map request
            // tags to tile positions.
            fileItems = communityDetailItem.getAllFileList();
            addUserViews(communityDetailItem.userItemList);
        }
    }

    private void addUserViews(List<CommunityUserItem> userItemList) {
        // A null or empty list keeps the existing tiles, since removeAllViews is only reached
        // after this check.
        if (null == contentLayout || null == userItemList || userItemList.isEmpty())
            return;
        contentLayout.removeAllViews();

        LayoutParams params = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        params.rightMargin = margin;
        // params2 has no right margin so the last tile ends flush with the row.
        LayoutParams params2 = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);

        int dsize = 4;
        boolean hasMore = false;
        // With five or more users the fourth tile becomes a "more" tile; e.g. six users show users
        // 0 to 2 plus the more tile.
        if (userItemList.size() > 4) {
            hasMore = true;
        }
        int size = Math.min(dsize, userItemList.size());
        for (int i = 0; i < size; i++) {
            CommunityUserItem userItem = userItemList.get(i);
            // isMore is true only for the last tile, and only when the list holds more than four
            // users.
            View view = createUserView(userItem, hasMore && size - 1 == i);
            if (null == view) {
                continue;
            }
            if (i == size - 1) {
                contentLayout.addView(view, params2);
            } else {
                contentLayout.addView(view, params);
            }
        }
    }

    private View createUserView(CommunityUserItem userItem, boolean isMore) {
        if (null == userItem)
            return null;
        // Inflated without a parent, so the tile's width and margins come from the params chosen
        // in addUserViews.
        View view = LayoutInflater.from(context).inflate(R.layout.community_search_recom_user_view, null);
        if (null != view) {
            ItemHolder holder = new ItemHolder();
            FrameLayout avatarLayout = (FrameLayout) view.findViewById(R.id.ll_avatar);
            holder.nameTv = view.findViewById(R.id.name_tv);
            holder.avatarIv = view.findViewById(R.id.user_avatar);
            holder.maskBgIv = view.findViewById(R.id.mask_bg);
            holder.maskArrowIv = view.findViewById(R.id.mask_arrow);
            holder.bigvIv = view.findViewById(R.id.bigv_iv);
            holder.gender = userItem.gender;

            // The avatar frame spans the tile width and takes the computed square height.
            LayoutParams layoutParams = (LayoutParams) avatarLayout.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = itemHeight;
            }
            avatarLayout.setLayoutParams(layoutParams);

            // 201 is tested first because it would also satisfy level > 0.
            if (userItem.level == 201L) {
                BTViewUtils.setViewVisible(holder.bigvIv);
                holder.bigvIv.setImageResource(R.drawable.ic_community_brand);
            } else if (userItem.level > 0) {
                BTViewUtils.setViewVisible(holder.bigvIv);
                holder.bigvIv.setImageResource(R.drawable.ic_community_renzheng);
            } else {
                BTViewUtils.setViewGone(holder.bigvIv);
            }

            if (null != userItem.avatarItem) {
                userItem.avatarItem.displayWidth = itemWidth;
                userItem.avatarItem.displayHeight = itemHeight;
            }
            // The more tile shows the mask, the arrow and the "more" label, and hides the badge
            // even for a certified user.
            if (isMore) {
                holder.maskBgIv.setVisibility(VISIBLE);
                holder.maskArrowIv.setVisibility(VISIBLE);
                holder.nameTv.setText(R.string.str_community_more);
                BTViewUtils.setViewGone(holder.bigvIv);
            } else {
                holder.maskBgIv.setVisibility(GONE);
                holder.maskArrowIv.setVisibility(GONE);
                if (!TextUtils.isEmpty(userItem.displayName)) {
                    holder.nameTv.setBTTextSmall(userItem.displayName.trim());
                } else {
                    holder.nameTv.setText("");
                }
            }
            // The holder is stored as the tag so setThumb can later reach the avatar image and the
            // gender.
            view.setTag(holder);
            // uid and isMore are captured now; the more tile reports onSearchMoreClick and never
            // its uid.
            view.setOnClickListener(new AvatarClickListener(userItem.uid, isMore));
            return view;
        }
        return null;
    }

    /**
     * Views and gender of one tile, kept in that tile's tag.
     */
    static class ItemHolder {
        public ImageView avatarIv;
        public MonitorTextView nameTv;
        public ImageView maskBgIv;
        public ImageView maskArrowIv;
        public ImageView bigvIv;    // level > 0 -> 普通认证; 201 -> 品牌认证
        public String gender;
    }

    class AvatarClickListener implements OnClickListener {
        private long uid;
        private boolean isMore;

        public AvatarClickListener(long uid, boolean isMore) {
            this.uid = uid;
            this.isMore = isMore;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                if (isMore) {
                    listener.onSearchMoreClick();
                } else {
                    listener.onSearchAvatarClick(uid);
                }
            }
        }
    }

    /**
     * index is a child position in contentLayout, and an index out of range or a tile without a
     * holder is ignored. A null bitmap shows the default avatar for the stored gender.
     */
    public void setThumb(int index, Bitmap bitmap) {
        if (null == contentLayout) {
            return;
        }
        int dsize = contentLayout.getChildCount();
        if (index >= 0 && index < dsize) {
            View view = contentLayout.getChildAt(index);
            if (null != view) {
                ItemHolder holder = (ItemHolder) view.getTag();
                if (null != holder) {
                    if (null != holder.avatarIv) {
                        if (null == bitmap) {
                            if (Utils.isMan(holder.gender))
                                holder.avatarIv.setImageResource(R.drawable.ic_relative_default_m);
                            else
                                holder.avatarIv.setImageResource(R.drawable.ic_relative_default_f);
                        } else {
                            holder.avatarIv.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        // Placeholder and error both pass null, so the tile gets the gender default avatar instead
        // of the given drawable.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (null != fileItems) {
            Iterator<FileItem> it = fileItems.iterator();
            while (it.hasNext()) {
                FileItem item = it.next();
                // Only the first file with a matching tag is applied; a tag with no match changes
                // nothing.
                if (null != item && item.requestTag == requestTag) {
                    setThumb(item.index, bitmap);
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the host to react to avatar taps and to the "more" tile.
     */
    public interface OnSearchClickListener {
        void onSearchAvatarClick(long uid);

        void onSearchMoreClick();
    }
}
