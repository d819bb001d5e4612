/*
 * Binds one community post row in a list: the author's avatar and nickname with a badge, the post
 * text with clickable tag spans, the first attached image with an optional play icon, and a like
 * and comment count line. setInfo fills the views and stores postId, userId and shareUrl. The
 * click handlers set in the constructor and the span callbacks read those fields later, so a click
 * acts on whatever item was bound last. Avatar and nickname clicks report userId, and text clicks
 * report postId, to the OnRelatedChildClickListener. Tag span clicks open a tag page, or hand a
 * URL to the hosting context cast to BTUrlBaseActivity.
 */
package com.dw.btime.community.posttag.items;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethodNoSelection;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class RelatedDetailViewHolder extends BaseRecyclerHolder implements BTClickSpanTextView.OnClickableSpanListener, BTClickSpanTextView.OnNewClickableSpanListener {

    private ImageView avatarView;
    private TextView nickView;
    private FrameLayout contentContainer;
    private ImageView contentImage;
    private ImageView playIcon;
    private BTClickSpanTextView contentText;
    private TextView sumView;
    private OnRelatedChildClickListener childClickListener;
    /**
     * postId and userId hold -1 while no post or user is bound, and the click handlers ignore
     * clicks while they do.
     */
    private long postId = -1;
    private long userId = -1;
    /**
     * Read once per holder and reused for the share-tag span and for post-tag spans.
     */
    private int tagColor;
    private View bottomLine;
    /**
     * URL opened when the appended share-tag span is clicked; it is replaced on every bind.
     */
    private String shareUrl;

    public RelatedDetailViewHolder(View v) {
        super(v);
        avatarView = (ImageView) v.findViewById(R.id.iv_topic_related_detail_head_img);
        nickView = (TextView) v.findViewById(R.id.tv_topic_related_detail_nick);
        contentContainer = (FrameLayout) v.findViewById(R.id.fl_topic_related_detail);
        contentImage = (ImageView) v.findViewById(R.id.iv_topic_related_detail_content_img);
        playIcon = (ImageView) v.findViewById(R.id.iv_topic_related_detail_play);
        contentText = (BTClickSpanTextView) v.findViewById(R.id.tv_topic_related_detail_content);
        sumView = (TextView) v.findViewById(R.id.tv_topic_related_detail_sum);
        tagColor = v.getContext().getResources().getColor(R.color.community_share_tag);
        bottomLine = v.findViewById(R.id.view_bottom_line);

        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, or no post id from the last bind, a click on the text does
                // nothing.
                if (childClickListener != null && postId != -1) {
                    childClickListener.onContentTextClick(postId);
                }
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null && userId != -1) {
                    childClickListener.onAvatarClick(userId);
                }
            }
        });

        // Nickname clicks go to the same callback as avatar clicks, both with userId.
        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null && userId != -1) {
                    childClickListener.onAvatarClick(userId);
                }
            }
        });

    }

    /**
     * May be called before or after setInfo, since the handlers read this field only at click
     * time.
     */
    public void setOnChildClickListener(OnRelatedChildClickListener listener) {
        childClickListener = listener;
    }

    public void setInfo(CommunityPostItem item) {
        if (item == null)
            return;

        if (item.needBottomLine) {
            BTViewUtils.setViewVisible(bottomLine);
        } else {
            BTViewUtils.setViewInVisible(bottomLine);
        }

        CommunityUserItem postUser = null;
        // Both ids are reset before reading the item, so a reused holder does not keep the
        // previous row's ids. postId is taken only when the item has a user, so a post without one
        // leaves text clicks ignored.
        postId = -1;
        userId = -1;

        if (item.userItem != null) {
            postUser = item.userItem;
            postId = item.pid;
        }

        shareUrl = item.shareBTUrl;

        FileItem avatarFile = null;
        if (postUser != null) {
            userId = postUser.uid;
            // The avatar FileItem is marked square and avatar and sized from dimension resources
            // before it is passed to the loader.
            if (item.userItem.avatarItem != null) {
                avatarFile = item.userItem.avatarItem;
                avatarFile.isAvatar = true;
                avatarFile.isSquare = true;
                avatarFile.displayHeight = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_head_img_height);
                avatarFile.displayWidth = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_head_img_width);
            }

            if (!TextUtils.isEmpty(postUser.displayName)) {
                nickView.setText(postUser.displayName);
                BTViewUtils.setViewVisible(nickView);
            } else {
                nickView.setText("");
                BTViewUtils.setViewInVisible(nickView);
            }
            // Level 201 is checked inside the positive-level branch; any other positive level gets
            // the verified icon, and zero or below gets no badge.
            if (postUser.level > 0) {
                // level 201 marks a brand account
                if (postUser.level == 201) {
                    nickView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            nickView.getContext().getResources().getDrawable(R.drawable.ic_community_brand), null);
                } else {
                    nickView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            nickView.getContext().getResources().getDrawable(R.drawable.ic_community_renzheng), null);
                }
            } else {
                nickView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            // Without a user the badge is cleared and avatarFile stays null for the load below.
            nickView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }

        // Runs on every bind, with a null file when the post has no user or no avatar item.
        BTImageLoader.loadImage(avatarView.getContext(), avatarFile, avatarView);

        // Called before any text or span is set, because this text view is reused across rows.
        contentText.resetSpannableString();
        if (!TextUtils.isEmpty(item.charSequence)) {

            // Without a share tag the plain text is set, and the span setup and non-selecting
            // movement method are applied only when matchPostTags reports that it added tag spans.
            if (TextUtils.isEmpty(item.shareTag)) {
                contentText.setBTTextSmaller(item.charSequence);
                boolean setPostTag = CommunityMgr.matchPostTags(contentText, item, tagColor);
                if (setPostTag) {
                    contentText.setup(false);
                    BTMovementMethodNoSelection movementMethodNoSelection = BTMovementMethodNoSelection.getInstance();
                    contentText.setMovementMethod(movementMethodNoSelection);
                }
            } else {
                // The share-tag marker string and the tag are appended to the text. For example,
                // text of length 3, a marker of length 2 and tag "xyz" give begin 3, tagTag 5 and
                // end 8. The image span then covers 3 to 5, the color span 5 to 8 and the
                // clickable span 3 to 8.
                int tagBeginIndex = item.charSequence.length();
                int tagTagIndex = (item.charSequence + contentText.getContext().getResources().getString(R.string.str_community_share_tag)).length();
                int tagEndIndex = (item.charSequence + contentText.getContext().getResources().getString(R.string.str_community_share_tag) + item.shareTag).length();
                contentText.setBTTextSmaller(item.charSequence + contentText.getContext().getResources().getString(R.string.str_community_share_tag) + item.shareTag);
                // Clicks on the share-tag span come back through onSpanClick(long).
                contentText.setOnClickableSpanListener(this);
                contentText.addImageSpan(R.drawable.ic_community_share_tag, tagBeginIndex, tagTagIndex, 18);
                contentText.addForegroundColorSpan(tagColor, tagTagIndex, tagEndIndex, 18);
                contentText.addClickableSpan(tagColor, tagBeginIndex, tagEndIndex, 18, item.pid);
                // Here the result is not needed, because setup runs anyway for the share-tag
                // spans.
                CommunityMgr.matchPostTags(contentText, item, tagColor);
                contentText.setup(false);
                BTMovementMethodNoSelection movementMethodNoSelection = BTMovementMethodNoSelection.getInstance();
                contentText.setMovementMethod(movementMethodNoSelection);
            }
            // Clicks on post-tag spans come back through onSpanClick(Object).
            contentText.setOnNewClickableSpanListener(this);
            BTViewUtils.setViewVisible(contentText);
        } else {
            contentText.setText("");
            BTViewUtils.setViewGone(contentText);
        }

        // Either kind of video shows the play icon over the image.
        if (item.isVideo || item.isBannerVideo) {
            BTViewUtils.setViewVisible(playIcon);
        } else {
            BTViewUtils.setViewGone(playIcon);
        }

        FileItem contentFile = null;
        // Only the first attached file is shown; an empty or null list hides the image area.
        if (item.getFileItemList() != null && !item.getFileItemList().isEmpty()) {
            contentFile = item.getFileItemList().get(0);
        }
        if (contentFile != null) {
            BTViewUtils.setViewVisible(contentContainer);
            // The first file gets index 1 and a display size from dimension resources before
            // loading.
            contentFile.index = 1;
            contentFile.displayWidth = contentImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_img_width);
            contentFile.displayHeight = contentImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_img_height);
        } else {
            BTViewUtils.setViewGone(contentContainer);
        }
        // Runs even when contentFile is null, with the container already hidden.
        BTImageLoader.loadImage(contentImage.getContext(), contentFile, contentImage);

        StringBuilder sb = new StringBuilder();
        int likeCount = 0;
        likeCount = item.likeNum;
        int commentCount = 0;
        // Comments and replies are added together; for example 3 comments and 2 replies show 5.
        commentCount = item.commentNum + item.replyNum;

        final Context context = sumView.getContext();
        // Each count picks its plural form from CommonUI.checkPlurals and is also passed as the
        // format argument.
        String commentNumStr = context.getResources().getQuantityString(R.plurals.str_community_zan_format_comment, CommonUI.checkPlurals(commentCount), commentCount);
        String likeStr = context.getResources().getQuantityString(R.plurals.str_community_zan_format, CommonUI.checkPlurals(likeCount), likeCount);
        sb.append(likeStr);
        sb.append(" · ");
        sb.append(commentNumStr);
        String sum = sb.toString();
        if (sum.length() > 0) {
            BTViewUtils.setViewVisible(sumView);
            sumView.setText(sum);
        } else {
            BTViewUtils.setViewGone(sumView);
        }
    }

    /**
     * The pid argument is not used; the click opens shareUrl through the context, which must be a
     * BTUrlBaseActivity or the cast throws.
     */
    @Override
    public void onSpanClick(long pid) {
        ((BTUrlBaseActivity) contentText.getContext()).onQbb6Click(shareUrl);
    }

    @Override
    public void onSpanClick(Object object) {
        // A PostTag opens with its URL, title and tid, using 0 when tid is null. A String is taken
        // as a tag title with no URL and tid 0. Other objects and null are ignored.
        if (object != null) {
            if (object instanceof PostTag) {
                PostTag tag = (PostTag) object;
                long tid = 0;
                if (tag.getTid() != null)
                    tid = tag.getTid();
                openTag(tag.getUrl(), tid, tag.getTitle());
            } else if (object instanceof String) {
                String key = (String) object;
                openTag(null, 0, key);
            }
        }
    }

    /**
     * A null or empty URL starts PostTagHostActivity for tid and key; otherwise the URL goes to
     * the host activity, which must be a BTUrlBaseActivity.
     */
    private void openTag(String url, long tid, String key) {
        if (TextUtils.isEmpty(url)) {
            Intent in = PostTagHostActivity.buildIntent(contentText.getContext(), tid, key);
            contentText.getContext().startActivity(in);
        } else {
            ((BTUrlBaseActivity) contentText.getContext()).onQbb6Click(url);
        }
    }

    /**
     * Receives the ids stored by the most recent setInfo, never -1.
     */
    public interface OnRelatedChildClickListener {
        void onAvatarClick(long uid);

        void onContentTextClick(long pid);
    }
}
