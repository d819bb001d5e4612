/*
 * Shows one community post as a tile and also acts as its own image-load target. setInfo gives the
 * first attached file the tile's display size, joins the post's text pieces into the title, and
 * shows the author name, like and comment counts and a video flag. The ITarget callbacks pass any
 * load result to setThumb. The comment count is commentNum plus replyNum. The comment label's
 * position depends on whether the like label is visible, so the like label is set first. Child
 * views are found in onFinishInflate, so the tile must come from XML before setInfo is called.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

public class ParentAstTopicPicItemView extends LinearLayout implements ITarget<Bitmap> {
    private ImageView thumb;
    private MonitorTextView titleView;
    private MonitorTextView nameView;
    private TextView likeView;
    private TextView commentView;
    private ImageView videoFlag;
    public ParentAstTopicPicItemView(Context context) {
        super(context);
    }

    public ParentAstTopicPicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentAstTopicPicItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumb = findViewById(R.id.thumb);
        titleView = findViewById(R.id.title_tv);
        nameView = findViewById(R.id.name_tv);
        likeView = findViewById(R.id.like_tv);
        commentView = findViewById(R.id.comment_tv);
        videoFlag = findViewById(R.id.video_flag);
    }

    public void setInfo(CommunityPostItem item){
        if(item != null){
            int w;
            int h;
            w = getResources().getDimensionPixelSize(R.dimen.community_fresh_avatar_width);
            h = getResources().getDimensionPixelSize(R.dimen.community_fresh_avatar_height);
            // Only the first file in the list receives the tile's width and height; any other
            // files keep their own display size.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.displayWidth = w;
                    fileItem.displayHeight = h;
                }
            }

            StringBuilder builder = new StringBuilder();
            if (item.contents != null) {
                // Null and empty pieces are skipped and the rest are joined with no separator, so
                // the pieces "a", null and "b" give "ab".
                for (String text : item.contents) {
                    if (!TextUtils.isEmpty(text)) {
                        builder.append(text);
                    }
                }
            }
            if (!TextUtils.isEmpty(builder)) {
                titleView.setBTText(builder);
            } else {
                titleView.setText("");
            }
            String name = null;
            if(item.userItem != null){
                name = item.userItem.displayName;
            }
            if(!TextUtils.isEmpty(name)){
                nameView.setBTTextSmall(name);
                nameView.setVisibility(VISIBLE);
            }else{
                nameView.setText("");
                // INVISIBLE, unlike GONE, keeps the name's space, so the tile layout stays the
                // same when there is no author name.
                nameView.setVisibility(INVISIBLE);
            }
            if (item.likeNum > 0) {
                likeView.setVisibility(VISIBLE);
                // If formatting throws NotFoundException, the exception is printed and the label
                // stays visible with whatever text it already had.
                try {
                    likeView.setText(CommunityUtils.getCommunityFormatNum(getContext(),
                            item.likeNum));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                likeView.setVisibility(GONE);
            }

            // Comments and replies are added together, so 3 comments and 2 replies show 5.
            long comment = item.commentNum + item.replyNum;
            if (comment > 0) {
                commentView.setVisibility(VISIBLE);
                // This must run after the like label's visibility is set above, because the
                // comment placement reads that visibility.
                updateCommentLayout();
                commentView.setText(CommunityUtils.getCommunityFormatNum(getContext(), comment));
            } else {
                commentView.setVisibility(GONE);
            }
            if(item.isVideo){
                videoFlag.setVisibility(VISIBLE);
            }else{
                videoFlag.setVisibility(GONE);
            }
        }
    }

    private void updateCommentLayout() {
        if (commentView == null || likeView == null) {
            return;
        }
        int likeViewVisibility = likeView.getVisibility();
        // The cast requires the comment label's parent to be a RelativeLayout; new wrap-content
        // params are used if none exist.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) commentView.getLayoutParams();
        if (rlp == null) {
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        int size = getResources().getDimensionPixelSize(R.dimen.treasury_comment_view_left_margin);
        // With the like label visible, the comment label sits to its left; otherwise it moves to
        // the right edge. Each branch clears the other branch's rule with a 0 anchor, so a reused
        // tile never keeps both rules.
        if (likeViewVisibility == VISIBLE) {
            rlp.addRule(RelativeLayout.LEFT_OF, likeView.getId());
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.leftMargin = size;
        } else {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.LEFT_OF, 0);
            rlp.leftMargin = size;
        }
        commentView.setLayoutParams(rlp);
    }

    public void setThumb(Bitmap thumbBmp) {
        if (thumb == null) {
            return;
        }
        if (thumbBmp == null) {
            // With no bitmap, the thumbnail is filled with a light grey color.
            thumb.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            thumb.setImageBitmap(thumbBmp);
        }
    }

    @Override
    public void loadPlaceholder(Drawable errorHolder, int loadFrom) {
        // The placeholder and error callbacks both go through loadResult with null, so the
        // thumbnail shows the grey fill in both cases.
        loadResult(null, loadFrom);
    }

    @Override
    public void loadError(Drawable errorHolder, int loadFrom) {
        loadResult(null, loadFrom);
    }

    @Override
    public void loadResult(Bitmap result, int loadFrom) {
        setThumb(result);
    }
}
