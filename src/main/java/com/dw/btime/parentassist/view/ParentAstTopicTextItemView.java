/*
 * Renders one community post as a compact text row: the post's text pieces joined into a title,
 * the author name, and like and comment counts. setInfo fills the views bound in onFinishInflate,
 * so the layout must be inflated before any data is bound. The like count's visibility is settled
 * first because layoutCommentView reads it to decide where the comment count sits. Both count
 * views hide themselves when their count is zero or less.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.view.MonitorTextView;

public class ParentAstTopicTextItemView extends RelativeLayout {
    private MonitorTextView titleView;
    private MonitorTextView nameView;
    private TextView likeView;
    private TextView commentView;
    public ParentAstTopicTextItemView(Context context) {
        super(context);
    }

    public ParentAstTopicTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentAstTopicTextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts assume the inflated layout has these ids with these view types; otherwise they
        // fail here or leave null fields that setInfo dereferences.
        titleView = (MonitorTextView) findViewById(R.id.title_tv);
        nameView = (MonitorTextView) findViewById(R.id.name_tv);
        likeView = (TextView) findViewById(R.id.like_tv);
        commentView = (TextView) findViewById(R.id.comment_tv);
    }

    /**
     * A null item leaves every view showing whatever the previous bind set.
     */
    public void setInfo(CommunityPostItem postItem) {
        if (postItem != null) {
            StringBuilder builder = new StringBuilder();
            // Pieces are joined with no separator, and null or empty pieces are skipped, so {"a",
            // "", "b"} gives "ab".
            if (postItem.contents != null && !postItem.contents.isEmpty()) {
                for (String item : postItem.contents) {
                    if (!TextUtils.isEmpty(item)) {
                        builder.append(item);
                    }
                }
            }
            if (!TextUtils.isEmpty(builder)) {
                titleView.setBTText(builder);
            } else {
                // Clearing explicitly matters when the view is reused, since stale text from an
                // earlier post would otherwise remain.
                titleView.setText("");
            }

            String name = null;
            if (postItem.userItem != null) {
                name = postItem.userItem.displayName;
            }
            if (!TextUtils.isEmpty(name)) {
                nameView.setBTTextSmall(name);
                nameView.setVisibility(VISIBLE);
            } else {
                nameView.setText("");
                // INVISIBLE rather than GONE keeps the name's space, so views placed relative to
                // it do not shift.
                nameView.setVisibility(INVISIBLE);
            }

            if (postItem.likeNum > 0) {
                likeView.setVisibility(VISIBLE);
                // If the number formatter throws this exception, the like view stays visible with
                // its previous text.
                try {
                    likeView.setText(CommunityUtils.getCommunityFormatNum(getContext(), postItem.likeNum));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                likeView.setVisibility(GONE);
            }

            // Comments and replies are shown as one total, so 3 comments plus 2 replies shows 5.
            long num = postItem.commentNum + postItem.replyNum;
            if (num > 0) {
                commentView.setVisibility(VISIBLE);
                // This must run after the like view's visibility is set above, because the layout
                // rules depend on it.
                layoutCommentView();
                commentView.setText(CommunityUtils.getCommunityFormatNum(getContext(), num));
            } else {
                commentView.setVisibility(GONE);
            }
        }
    }

    /**
     * Rebuilds the comment view's RelativeLayout rules every bind, clearing the rule from the
     * other case so a reused row never carries both LEFT_OF and ALIGN_PARENT_RIGHT.
     */
    private void layoutCommentView() {
        if (commentView == null || likeView == null) {
            return;
        }

        int likeVisibility = likeView.getVisibility();

        RelativeLayout.LayoutParams params = (LayoutParams) commentView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        int leftMargin = getResources().getDimensionPixelSize(R.dimen.treasury_comment_view_left_margin);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.treasury_comment_view_top_margin);

        if (likeVisibility == VISIBLE) {
            params.addRule(RelativeLayout.BELOW, titleView.getId());
            params.addRule(RelativeLayout.LEFT_OF, likeView.getId());
            // Passing 0 as the subject clears the rule.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            params.rightMargin = 0;
        } else {
            params.addRule(RelativeLayout.BELOW, titleView.getId());
            // With no like count shown, the comment count moves to the right edge and uses the
            // left margin value as its right margin too.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            params.addRule(RelativeLayout.LEFT_OF, 0);

            params.leftMargin = leftMargin;
            params.rightMargin = leftMargin;
            params.topMargin = topMargin;
        }
        commentView.setLayoutParams(params);
    }
}
