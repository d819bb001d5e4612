/*
 * Backs the list of popular post tags shown by MorePostTagActivity, with a loading footer at the
 * end. Post tag rows use PostTagViewHolder: bind fills the title, description, subtitle and hot
 * badge, then the adapter asks BTImageLoader to load the first image into the holder's
 * thumbTarget. That target passes the result to setImg, which shows the bitmap or a placeholder.
 * The placeholder is the title's first character over a default background, or an emoji background
 * when the title starts with a smiley. Attaching a tag row logs a view event with the logTrackInfo
 * that bind stored, so bind must run before the row is logged.
 */
package com.dw.btime.community.posttag.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.community.posttag.MorePostTagActivity;
import com.dw.btime.community.posttag.items.PostTagItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotPostTagAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_POST_TAG = 1;
    public static final int TYPE_MORE = 2;

    /**
     * The activity serves as the lifecycle owner passed to BTImageLoader.
     */
    private MorePostTagActivity activity;

    public HotPostTagAdapter(MorePostTagActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
    }

    @Override
    public String getCacheDir() {
        return Config.getCommunityCachePath();
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_POST_TAG) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            View v = from.inflate(R.layout.item_hot_topic_tag_view, parent, false);
            PostTagViewHolder itemViewHolder = new PostTagViewHolder(v);
            return itemViewHolder;
        } else if (viewType == TYPE_MORE) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            View v = from.inflate(R.layout.list_more, parent, false);
            BaseRecyclerHolder itemViewHolder = new RecyclerMoreHolder(v);
            return itemViewHolder;
        }
        // View types other than the two known ones are handled by the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            if (holder instanceof PostTagViewHolder && item instanceof PostTagItem) {
                PostTagItem postTagItem = (PostTagItem) item;
                PostTagViewHolder itemViewHolder = (PostTagViewHolder) holder;
                itemViewHolder.bind(postTagItem);
                List<FileItem> fileItems = postTagItem.fileItemList;
                FileItem fileItem = null;
                if (fileItems != null && !fileItems.isEmpty()) {
                    fileItem = fileItems.get(0);
                    if (fileItem != null) {
                        // Resets the image to its placeholder before the new load, so a recycled
                        // holder does not keep the previous tag's bitmap. bind runs first, so
                        // isEmojiTitle already matches this tag.
                        itemViewHolder.setImg(null);
                    }
                }

                // Called even when fileItem is null.
                BTImageLoader.loadImage(activity, fileItem, itemViewHolder.getThumbTarget());
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // logTrackInfo is whatever the most recent bind call set on this holder.
        if (holder != null && holder instanceof PostTagViewHolder) {
            AliAnalytics.logCommunityV3("Community_Tag_More", "View", holder.logTrackInfo, null);
        }
    }

    class PostTagViewHolder extends BaseRecyclerImgHolder {
        private MonitorTextView defaultText;
        private MonitorTextView titleText;
        private MonitorTextView contentText;
        private TextView numText;

        private String title;
        /**
         * Set by setTitleAndHot and read by setImg to choose which placeholder to show when there
         * is no bitmap.
         */
        private boolean isEmojiTitle = false;

        /**
         * Image loader callback. The error code is ignored, and a null bitmap leads setImg to show
         * the placeholder.
         */
        SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap target, int errCode) {
                onBitmapLoaded(target, errCode);
            }

            public void onBitmapLoaded(Bitmap bitmap, int errCode) {
                setImg(bitmap);

            }
        };

        public PostTagViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.img_hot_topic_tag_item);
            defaultText = (MonitorTextView) view.findViewById(R.id.tv_hot_topic_tag_item_default);
            titleText = (MonitorTextView) view.findViewById(R.id.tv_hot_topic_tag_item_title);
            contentText = (MonitorTextView) view.findViewById(R.id.tv_hot_topic_tag_item_content);
            numText = (TextView) view.findViewById(R.id.tv_hot_topic_tag_item_num);
        }

        public void bind(PostTagItem tag) {
            if (tag != null && tag.mPostTag != null) {
                // The track info stored here is what onViewAttachedToWindow logs.
                logTrackInfo = tag.mPostTag.getLogTrackInfo();
                setTitleAndHot(tag.mPostTag.getTitle(), tag.isHot);
                setContent(tag.mPostTag.getDes());
                setNum(tag.mPostTag.getSubDes());
                // Give the first image a default display size if it has none
                if (tag.fileItemList != null && !tag.fileItemList.isEmpty()) {
                    FileItem fileItem = tag.fileItemList.get(0);
                    // If either display dimension is 0, both are set to the same square size from
                    // resources. This changes the shared FileItem, so later binds of the same item
                    // skip this step.
                    if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                        fileItem.displayWidth = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.hot_topic_tag_img_width_height);
                        fileItem.displayHeight = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.hot_topic_tag_img_width_height);
                    }
                }
            }
        }


        public void setTitleAndHot(String content, boolean isHot) {
            // Reset on every call because holders are recycled; otherwise an emoji flag from an
            // earlier title would carry over.
            isEmojiTitle = false;
            this.title = content;
            if (!TextUtils.isEmpty(content)) {
                // A non-empty title is wrapped by a format string resource, while an empty or null
                // title shows the literal "##".
                titleText.setBTText(titleText.getContext().getString(R.string.str_post_tag_detail_sign_des_format, content));
            } else {
                titleText.setText("##");
            }

            if (TextUtils.isEmpty(this.title)) {
                defaultText.setText("");
            } else if (this.title.length() > 0) {
                if (this.title.length() > 0) {
                    // str is the title's first UTF-16 char and becomes the placeholder letter;
                    // e.g. the title "Sleep" shows "S".
                    String str = this.title.substring(0, 1);
                    Pattern pattern = SmileyParser.getInstance().mNewPattern;
                    Matcher emojiMatcher = pattern.matcher(title);
                    // The flag is set only when the first smiley match starts at index 0, so an
                    // emoji later in the title leaves it false.
                    if (emojiMatcher.find()) {
                        if (emojiMatcher.start() == 0) {
                            isEmojiTitle = true;
                        }
                    }
                    defaultText.setBTText(str);
                }
            }

            if (isHot) {
                // Puts the hot icon at the right end of the title, and the else branch clears it
                // for recycled rows.
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_topic_tag_hot, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        }

        public void setContent(String content) {
            contentText.setText(content);
        }

        public void setNum(String num) {
            numText.setText(num);
        }

        @Override
        public void setImg(Bitmap bitmap) {
            if (bitmap == null) {
                if (isEmojiTitle) {
                    BTViewUtils.setViewGone(defaultText);
                    img.setImageResource(R.drawable.icon_default_topic_tag_bg_emoji);
                } else {
                    BTViewUtils.setViewVisible(defaultText);
                    img.setImageResource(R.drawable.icon_default_topic_tag_bg);
                }
            } else {
                BTViewUtils.setViewGone(defaultText);
                img.setImageBitmap(bitmap);
            }
        }

        public ITarget<Bitmap> getThumbTarget() {
            return thumbTarget;
        }
    }

}
