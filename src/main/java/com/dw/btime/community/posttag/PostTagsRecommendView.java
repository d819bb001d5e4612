/*
 * Builds a vertical card of recommended post tags from a CommunityPostTagsItem. The card has a
 * header with a link to MorePostTagActivity, then one fixed-height row per tag showing its title,
 * read text and a grey placeholder thumbnail. The view is also an image-load target: loadResult
 * finds the FileItem whose requestTag matches the load and sets the thumbnail of the row at that
 * FileItem's index. Row clicks are forwarded as tag positions to the OnPostTagClickListener the
 * caller sets.
 */
package com.dw.btime.community.posttag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.List;

public class PostTagsRecommendView extends LinearLayout implements ITarget<Bitmap> {

    /**
     * Tag rows in the order they were added, header excluded. setThumb looks rows up by index in
     * this list.
     */
    private List<View> tagViews;
    /**
     * The file items of the item last passed to setInfo. loadResult searches them by requestTag.
     */
    private List<FileItem> fileItems;
    private OnPostTagClickListener tagClickListener;
    private int lineHeight;
    private int imageSize;

    public PostTagsRecommendView(Context context) {
        this(context, null);
    }

    public PostTagsRecommendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostTagsRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Row height and the default thumbnail size are read from dimension resources, in pixels.
        lineHeight = getResources().getDimensionPixelOffset(R.dimen.community_post_tag_line_height);
        tagViews = new ArrayList<>();
        imageSize = getResources().getDimensionPixelOffset(R.dimen.community_post_tag_img_width_height);
        setBackgroundColor(0xffffffff);
        setOrientation(VERTICAL);
    }

    public void setInfo(final CommunityPostTagsItem item, final String pageName) {
       // Every call starts from an empty layout, so repeated calls never stack rows.
       removeAllViews();
       tagViews.clear();
        // Nothing is added for a null item or an empty tag list. A non-null item must have a
        // non-null mTagItems.
        if (item != null && item.mTagItems.size() > 0) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_community_post_tag_head_item, null);
            if (view != null){
                View moreHotTv = view.findViewById(R.id.more_hot_post_tag_tv);
                if (moreHotTv != null){
                    moreHotTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = MorePostTagActivity.buildIntent(getContext());
                            getContext().startActivity(intent);
                            AliAnalytics.logCommunityV3(pageName, "Click_More", null, null);
                        }
                    });
                }
            }
            // Tag rows are added before the header, and the header is then inserted at position 0
            // so it still sits on top.
            addViewToLayout(item);

            fileItems = item.fileItemList;
            if (item.fileItemList != null) {
                for (FileItem fileItem : item.fileItemList) {
                    // If either display size is 0, both are set to imageSize. A 0 by 120 item
                    // therefore becomes imageSize by imageSize.
                    if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0) {
                        fileItem.displayHeight = fileItem.displayWidth = imageSize;
                    }
                }
            }
            addView(view, 0);
        }

    }

    public void addViewToLayout(CommunityPostTagsItem item) {
        if (item != null) {
            for (int i = 0; i < item.mTagItems.size(); i++) {
                final PostTagFeedItem tagFeedItem = item.mTagItems.get(i);
                if (tagFeedItem != null) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_community_post_tag_item, null);
                    if (view != null) {
                        // The row height is forced to lineHeight. For the last tag only, a bottom
                        // margin is written into this same params object after it has been set on
                        // the view.
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        params.height = lineHeight;
                        view.setLayoutParams(params);
                        // The listener carries i, the tag's position in mTagItems, which is the
                        // value onTagClick receives.
                        view.setOnClickListener(new IndexOnClickListener(i));
                        TagViewHolder holder = new TagViewHolder(view);
                        if (holder.topicView != null) {
                            holder.topicView.setBTText(tagFeedItem.getTitle());
                        }
                        if (holder.thumbView != null) {
                            // A light grey drawable fills the thumbnail until loadResult delivers
                            // the icon.
                            holder.thumbView.setImageDrawable(new ColorDrawable(0xffe7e7e7));
                        }
                        if (holder.readView != null) {
                            holder.readView.setText(tagFeedItem.getReadString());
                        }
                        if (i == item.mTagItems.size() - 1) {
                            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.community_post_tag_bottom_margin);
                        }
                        tagViews.add(view);
                        addView(view);
                    }
                }
            }
        }
    }

    public void setThumb(int index, Bitmap bitmap) {
        if (tagViews != null) {
            if (index < 0 || index >= tagViews.size()) {
                return;
            }
            View view = tagViews.get(index);
            if (view != null) {
                // A new holder re-finds the row's child views each time, since nothing is cached
                // on the row.
                TagViewHolder holder = new TagViewHolder(view);
                if (bitmap != null) {

                    holder.thumbView.setImageBitmap(bitmap);
                } else {

                    // A null bitmap, as loadError passes, restores the grey placeholder.
                    holder.thumbView.setImageDrawable(new ColorDrawable(0xffe7e7e7));
                }
            }
        }
    }

    public void setOnPostTagClickListener(OnPostTagClickListener listener) {
        tagClickListener = listener;
    }

    static class TagViewHolder {
        ImageView thumbView;
        MonitorTextView topicView;
        TextView readView;
        public TagViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(R.id.img_community_post_tag_thumb);
            topicView = (MonitorTextView) view.findViewById(R.id.tv_community_post_tag_topic);
            readView = (TextView) view.findViewById(R.id.tv_community_post_tag_topic_read);
        }
    }

    public interface OnPostTagClickListener {
        void onTagClick(int index);
    }

    public class IndexOnClickListener implements OnClickListener {
        private int index;

        public IndexOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped while no listener is set.
            if (tagClickListener != null) {
                tagClickListener.onTagClick(index);
            }
        }
    }

    @Override
    public void loadError(Drawable errorDrawable, int triggerTag) {

        // A failed load is handled as a null bitmap, so the row shows the placeholder.
        loadResult(null, triggerTag);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int triggerTag) {

    }

    @Override
    public void loadResult(Bitmap bmp, int triggerTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                // Only the first file item with the matching tag is used. A tag with no match
                // changes nothing.
                if (fileItem.requestTag == triggerTag) {
                    setThumb(fileItem.index, bmp);
                    break;
                }
            }
        }
    }
}
