/*
 * Renders one community post in search results: author name, badge, avatar, body text with tag and
 * keyword highlighting, an optional thumbnail with a video flag, and a likes-and-comments line.
 * onFinishInflate looks up the child views once, so the view must come from a layout inflated with
 * these ids before setInfo is called. setInfo binds a CommunityPostItem and stores the author's
 * gender in a field. setAvatar later reads that field to pick a default picture, including when
 * the asynchronous avatar load calls back.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethodNoSelection;
import com.dw.btime.view.MonitorTextView;

public class SearchCommunityPostView extends RelativeLayout {

    private View dividerView;
    private ImageView avatarIv;
    private MonitorTextView nameTv;
    private ImageView talentIv;
    private BTClickSpanTextView contentTv;
    private View containerImg;
    private ImageView thumbIv;
    private ImageView videoFlagIv;
    private TextView zanCmtNumTv;
    private String gender;
    /**
     * Resolved once from color B1 and reused for the share-tag span and for post-tag coloring.
     */
    private int highlightColor;

    public SearchCommunityPostView(Context context) {
        super(context);
    }

    public SearchCommunityPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchCommunityPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dividerView = findViewById(R.id.divider_view);
        avatarIv = (ImageView) findViewById(R.id.iv_avatar);

        nameTv = (MonitorTextView) findViewById(R.id.tv_username);
        talentIv = (ImageView) findViewById(R.id.talent_iv);
        contentTv = (BTClickSpanTextView) findViewById(R.id.content_tv);

        containerImg = findViewById(R.id.container_img);
        thumbIv = (ImageView) findViewById(R.id.thumb_iv);
        videoFlagIv = (ImageView) findViewById(R.id.video_flag_iv);

        zanCmtNumTv = findViewById(R.id.tv_zan_num_and_cmt_num);

        highlightColor = getResources().getColor(R.color.B1);
    }

    public void setInfo(CommunityPostItem postItem, String keywords) {
        if (postItem == null) {
            return;
        }

        // Only the first row hides its divider, so stacked rows show one divider between each
        // pair.
        if (!postItem.first) {
            BTViewUtils.setViewVisible(dividerView);
        } else {
            BTViewUtils.setViewGone(dividerView);
        }

        // All remaining binding sits inside this check, so a post without a user item only has its
        // divider updated and keeps the rest of its earlier binding.
        if (postItem.userItem != null) {
            String userName = postItem.userItem.displayName;
            gender = postItem.userItem.gender;
            if (nameTv != null) {
                nameTv.setText(userName);
            }
            if (talentIv != null) {
                // level 201 marks a brand account
                if (postItem.userItem.level == 201L) {
                    talentIv.setImageResource(R.drawable.ic_community_brand);
                    BTViewUtils.setViewVisible(talentIv);
                } else if (postItem.userItem.level > 0) {
                    talentIv.setImageResource(R.drawable.ic_community_renzheng);
                    BTViewUtils.setViewVisible(talentIv);
                } else {
                    talentIv.setImageResource(0);
                    BTViewUtils.setViewGone(talentIv);
                }
            }

            // Clears spans left by an earlier setInfo before new ones are added.
            contentTv.resetSpannableString();
            if (!TextUtils.isEmpty(postItem.charSequence)) {
                contentTv.setVisibility(VISIBLE);
                // When the text cannot expand and a share tag exists, the shown text is the body,
                // then the share-tag string, then the tag, and the three offsets mark those
                // pieces. For example, with a 20-character body, a one-character share-tag string
                // and the tag "mom", the icon span covers 20 to 21 and the colored span covers 21
                // to 24.
                if (postItem.canFullText == false && !TextUtils.isEmpty(postItem.shareTag)) {
                    int startPostion = postItem.charSequence.length();
                    int endPositionSpace = (postItem.charSequence
                            + getResources().getString(R.string.str_community_share_tag)).length();
                    int endPositionTag = (postItem.charSequence
                            + getResources().getString(R.string.str_community_share_tag)
                            + postItem.shareTag).length();
                    contentTv.setBTText(postItem.charSequence
                            + getResources().getString(R.string.str_community_share_tag)
                            + postItem.shareTag);
                    contentTv.addImageSpan(R.drawable.ic_community_share_tag,
                            startPostion, endPositionSpace, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    contentTv.addForegroundColorSpan(highlightColor, endPositionSpace, endPositionTag, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // Tag coloring, keyword matching and setup(false) run in the same order in
                    // both branches, always after the text is set.
                    CommunityMgr.matchPostTagsOnlyColor(contentTv, postItem, highlightColor);
                    contentTv.addMatcherStr(keywords, Color.parseColor("#F6B108"));
                    contentTv.setup(false);
                } else {
                    contentTv.setText(postItem.charSequence);
                    CommunityMgr.matchPostTagsOnlyColor(contentTv, postItem, highlightColor);
                    contentTv.addMatcherStr(keywords, Color.parseColor("#F6B108"));
                    contentTv.setup(false);
                }
            } else {
                // An empty body clears the text and hides the view, so no earlier post's text
                // stays visible.
                contentTv.setText("");
                contentTv.setVisibility(GONE);
                BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                contentTv.setMovementMethod(movementMethod);
            }

            // The right margin ends up at 12 dp when there is no thumbnail and at 10 dp when the
            // thumbnail column is shown.
            setContentViewMarginRight(ScreenUtils.dp2px(getContext(), 10));
            if (containerImg != null) {
                if (postItem.fileItemList == null || postItem.fileItemList.size() == 0) {
                    BTViewUtils.setViewGone(containerImg);
                    setContentViewMarginRight(ScreenUtils.dp2px(getContext(), 12));
                } else {
                    setContentViewMarginRight(ScreenUtils.dp2px(getContext(), 10));
                    BTViewUtils.setViewVisible(containerImg);
                    if (thumbIv != null) {
                        // Only the first file item is shown as the thumbnail, and the video flag
                        // follows the post's isVideo or isBannerVideo flags.
                        BTImageLoader.loadImage(getContext(), postItem.fileItemList.get(0), thumbIv);
                    }

                    if (postItem.isVideo || postItem.isBannerVideo) {
                        BTViewUtils.setViewVisible(videoFlagIv);
                    } else {
                        BTViewUtils.setViewGone(videoFlagIv);
                    }
                }
            }

            // Comments and replies are shown as one count, so 3 comments and 2 replies display as
            // 5.
            final long cmtNum = postItem.commentNum + postItem.replyNum;
            final long zanNum = postItem.likeNum;
            setZanAndCmtNum(zanNum, cmtNum);

            // The avatar is requested at 18 dp square. A loaded bitmap is shown as it is, while
            // the placeholder, an error or a missing avatar item fall back to the gender default
            // through setAvatar.
            if (postItem.userItem.avatarItem != null) {
                postItem.userItem.avatarItem.isAvatar = true;
                postItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dp_18);
                postItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dp_18);
                SimpleITarget target = new SimpleITarget() {
                    @Override
                    public void loadResult(Object result, int index) {
                        applyAvatarBitmap((Bitmap) result, index);
                    }

                    public void applyAvatarBitmap(Bitmap result, int index) {
                        setAvatar((Bitmap) result);
                    }

                    @Override
                    public void loadPlaceholder(Drawable drawable, int index) {
                        super.loadPlaceholder(drawable, index);
                        setAvatar(null);
                    }

                    @Override
                    public void loadError(Drawable errDrawable, int index) {
                        super.loadError(errDrawable, index);
                        setAvatar(null);
                    }
                };
                BTImageLoader.loadImage(getContext(), postItem.userItem.avatarItem, target);
            } else {
                setAvatar(null);
            }
        }
    }

    /**
     * Expects contentTv's layout params to be LinearLayout.LayoutParams, and the cast fails
     * otherwise. Does nothing if the view or its params are absent.
     */
    private void setContentViewMarginRight(int margin) {
        if (contentTv != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentTv.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.rightMargin = margin;
                contentTv.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Builds "<likes> · <comments>" from two plural resources. CommonUI.checkPlurals supplies the
     * plural quantity and CommunityUtils.getCommunityFormatNum formats the number shown. The line
     * is made visible once its text is set.
     */
    public void setZanAndCmtNum(final long zanNum, final long cmtNum) {
        if (zanCmtNumTv != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(getContext().getResources().getQuantityString(R.plurals.str_idea_zan,
                    CommonUI.checkPlurals(zanNum),
                    CommunityUtils.getCommunityFormatNum(getContext(), zanNum)));
            builder.append(" · ");
            builder.append(getContext().getResources().getQuantityString(R.plurals.str_idea_cmt,
                    CommonUI.checkPlurals(cmtNum),
                    CommunityUtils.getCommunityFormatNum(getContext(), cmtNum)));
            zanCmtNumTv.setText(String.format(builder.toString()));
            BTViewUtils.setViewVisible(zanCmtNumTv);
        }
    }

    /**
     * A null bitmap shows the male or female default picture, chosen from the gender stored by the
     * latest setInfo. Any gender that Utils.isMan does not accept as male gets the female default.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarIv == null) return;
        if (bitmap == null) {
            if (Utils.isMan(gender)) {
                avatarIv.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarIv.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarIv.setImageBitmap(bitmap);
        }
    }
}
