/*
 * Binds a related-tag row: the formatted title, a read and talk count line, an optional top
 * divider, and an icon that the loader delivers to this holder as its image target. When no bitmap
 * arrives, setAvatar shows a default background with the title's first character in keyText. If
 * the title starts with a smiley pattern match, it shows an emoji background and hides that
 * character. setInfo sets isEmojiTitle before it starts the load, because the loader callbacks
 * read it.
 */
package com.dw.btime.community.posttag.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.regex.Matcher;

public class RelatedTagViewHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {

    private MonitorTextView keyText;
    private ImageView imageView;
    private TextView titleView;
    private TextView sumView;
    private View topDivider;
    /**
     * Recomputed on each bind and read by setAvatar when the image callback arrives.
     */
    private boolean isEmojiTitle;

    public RelatedTagViewHolder(View v) {
        super(v);
        keyText = (MonitorTextView) v.findViewById(R.id.tv_topic_related_tag_key);
        imageView = (ImageView) v.findViewById(R.id.iv_topic_related_tag_img);
        titleView = (TextView) v.findViewById(R.id.tv_topic_related_tag_tittle);
        sumView = (TextView) v.findViewById(R.id.tv_topic_related_tag_sum);
        topDivider = v.findViewById(R.id.img_topic_tag_relate_topic_top_div);
    }

    public void setInfo(TopicRelatedTagItem item) {
        FileItem file = null;
        if (item.fileItemList != null && !item.fileItemList.isEmpty())
            file = item.fileItemList.get(0);
        if (file != null) {
            // The first icon file gets index 0 and a display size from dimension resources.
            file.index = 0;
            file.displayWidth = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_tag_img_width);
            file.displayHeight = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_tag_img_height);
        }
        titleView.setText(titleView.getContext().getString(R.string.str_post_tag_detail_sign_des_format, item.title));

        StringBuilder sb = new StringBuilder();
        final Context context = sumView.getContext();
        String sum = "";
        // Both counts positive gives "read · talk"; one positive gives that one alone; neither
        // leaves sum empty and hides sumView. Numbers go through getCommunityFormatNum and the
        // plural form through checkPlurals.
        if (item.readNum > 0 && item.talkNum > 0) {
            String talkStr = context.getResources().getQuantityString(R.plurals.str_topic_related_talk,CommonUI.checkPlurals(item.talkNum), CommunityUtils.getCommunityFormatNum(context, item.talkNum));
            String readStr = context.getResources().getQuantityString(R.plurals.str_topic_related_read,CommonUI.checkPlurals(item.readNum), CommunityUtils.getCommunityFormatNum(context, item.readNum));
            sb.append(readStr);
            sb.append(" · ");
            sb.append(talkStr);
            sum = sb.toString();
        } else if (item.readNum > 0) {
            sum = context.getResources().getQuantityString(R.plurals.str_topic_related_read,CommonUI.checkPlurals(item.readNum), CommunityUtils.getCommunityFormatNum(context, item.readNum));
        } else if (item.talkNum > 0) {
            sum = context.getResources().getQuantityString(R.plurals.str_topic_related_talk,CommonUI.checkPlurals(item.talkNum), CommunityUtils.getCommunityFormatNum(context, item.talkNum));
        }

        if (sum.length() > 0) {
            BTViewUtils.setViewVisible(sumView);
            sumView.setText(sum);
        } else {
            BTViewUtils.setViewGone(sumView);
        }

        if (item.ignoreTopDivider) {
            BTViewUtils.setViewGone(topDivider);
        } else {
            BTViewUtils.setViewVisible(topDivider);
        }

        // A title counts as emoji only when the smiley match starts at position 0; a smiley later
        // in the title does not.
        isEmojiTitle = false;
        if (!TextUtils.isEmpty(item.title)) {
            if (item.title.length() > 0) {
                // The key is one UTF-16 char, the first of the title.
                String keyStr = item.title.substring(0, 1);
                Matcher m = SmileyParser.getInstance().mNewPattern.matcher(item.title);
                if (m.find() && m.start() == 0) {
                    isEmojiTitle = true;
                }
                keyText.setBTText(keyStr);
            }
        } else {
            // An empty title clears the key and leaves isEmojiTitle false.
            keyText.setText("");
        }
        // This holder is the target, so the image and key text shown depend on which of the
        // callbacks below the loader calls.
        BTImageLoader.loadImage(imageView.getContext(), file, this);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int id) {
        // The key text is hidden first, and then setAvatar(null) shows it again for a non-emoji
        // title.
        BTViewUtils.setViewGone(keyText);
        loadResult(null, id);
    }

    @Override
    public void loadError(Drawable errorDrawable, int id) {
        // An error is handled like a missing bitmap, so the default background is shown.
        loadResult(null, id);
    }

    @Override
    public void loadResult(Bitmap bitmap, int id) {
        setAvatar(bitmap);
    }

    /**
     * A bitmap hides the key text; with no bitmap, an emoji title gets the emoji background
     * without the key, and any other title gets the plain background with the key shown.
     */
    public void setAvatar(Bitmap bmp) {
        if (imageView == null) return;
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            BTViewUtils.setViewGone(keyText);
        } else if (isEmojiTitle){
            BTViewUtils.setViewGone(keyText);
            imageView.setImageResource(R.drawable.icon_default_topic_tag_bg_emoji);
        } else {
            BTViewUtils.setViewVisible(keyText);
            imageView.setImageResource(R.drawable.icon_default_topic_tag_bg);
        }

    }
}
