/*
 * Shows the brand or topic user at the top of a post-tag page: an avatar, a name with a badge
 * icon, and a follow button. setInfo reads the user through the attach item's brand user item,
 * keeps its uid, relation and log-track info in fields, and styles the views. The follow click
 * later reads those fields and reports to the listener only while relation is 0. The avatar bitmap
 * is not loaded here: setInfo only sizes avatarItem, and getAvatarTarget hands out the target
 * whose callbacks fill or reset the avatar view.
 */
package com.dw.btime.community.posttag.items;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.view.CommunityPostTagAttachItem;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class PostTagTopicUserHolder extends BaseRecyclerHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView followView;

    private long userId;
    /**
     * Starts at -1 so that the follow click does nothing until setInfo has supplied a real
     * relation.
     */
    private int relation = -1;
    private OnClickFollowListener clickFollowListener;
    private String logTrackInfo;

    public PostTagTopicUserHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_topic_user_head_img);
        nameView = (TextView) itemView.findViewById(R.id.tv_topic_user_name);
        followView = (TextView) itemView.findViewById(R.id.tv_topic_user_follow);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The uid and log-track info read here are the ones from the most recent complete
                // setInfo, so a rebound holder reports the new user.
                if (clickFollowListener != null) {
                    // only follow when there is no relation yet
                    if (relation == 0) {
                        clickFollowListener.onClickFollow(userId, logTrackInfo);
                    }
                }
            }
        });
    }

    public void setOnClickFollowListener(OnClickFollowListener clickFollowListener) {
        this.clickFollowListener = clickFollowListener;
    }

    public void setInfo(CommunityPostTagAttachItem tagAttachItem) {
        // Each early return leaves the fields and views from the previous bind untouched.
        if (tagAttachItem == null) {
            return;
        }
        this.logTrackInfo = tagAttachItem.logTrackInfo;
        PostTagBrandUserItem mBrandUserItem = tagAttachItem.mBrandUserItem;
        if (mBrandUserItem == null) {
            return;
        }
        CommunityUserItem mUserItem = mBrandUserItem.mUserItem;
        if (mUserItem == null) {
            return;
        }

        relation = mUserItem.relation;
        userId = mUserItem.uid;
        if (TextUtils.isEmpty(mUserItem.displayName)) {
            nameView.setText("");
            BTViewUtils.setViewGone(nameView);
        } else {
            BTViewUtils.setViewVisible(nameView);
            nameView.setText(mUserItem.displayName);
        }
        String title = mUserItem.levelName;

        // Badge choice: a positive brand flag or level 201 gets the brand icon, any other positive
        // level gets the second badge, and level 0 or below clears all compound drawables. For
        // example, brand 0 with level 5 shows the second badge.
        if (mBrandUserItem.brand > 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, nameView.getContext().getResources().getDrawable(R.drawable.ic_community_user_brand), null);
        } else if(mUserItem.level == 201) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, nameView.getContext().getResources().getDrawable(R.drawable.ic_community_user_brand), null);
        } else {
            if (mUserItem.level > 0) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, nameView.getContext().getResources().getDrawable(R.drawable.ic_community_user_renzheng), null);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        // Every branch resets the text, padding, colour, background and enabled state, because the
        // holder is reused for different users. Relations other than 0, 1 or 2 hide the button.
        if (mUserItem.relation == 0) {
            BTViewUtils.setViewVisible(followView);
            followView.setText(R.string.str_community_follow);
            followView.setPadding(
                    followView.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_left_padding),
                    0,
                    followView.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_right_padding), 0);
            followView.setTextColor(ContextCompat.getColor(followView.getContext(), R.color.background));
            followView.setBackground(followView.getContext().getResources().getDrawable(R.drawable.bg_topic_top_user_follow_attn));

            followView.setEnabled(true);
        } else if (mUserItem.relation == 1 ||
                mUserItem.relation == 2) {
            BTViewUtils.setViewVisible(followView);
            followView.setText(R.string.str_community_followed);
            followView.setPadding(0, 0, 0, 0);
            followView.setTextColor(ContextCompat.getColor(followView.getContext(), R.color.G6));
            followView.setBackground(new ColorDrawable(0));
            followView.setEnabled(false);
        } else {
            BTViewUtils.setViewGone(followView);
        }
        // Runs after the relation branches, so the button stays hidden on the current user's own
        // entry whatever the relation.
        if (mUserItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
            BTViewUtils.setViewGone(followView);
        }

        // Only shape flags, fit and display size are set here; a missing avatarItem leaves the
        // avatar view as it was.
        if (mUserItem.avatarItem != null) {
            mUserItem.avatarItem.isSquare = true;
            mUserItem.avatarItem.isAvatar = true;
            mUserItem.avatarItem.fitType = 2;
            mUserItem.avatarItem.displayWidth = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_width);
            mUserItem.avatarItem.displayHeight = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_height);

        }
    }

    public ITarget<Bitmap> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * Both load results and load errors go through setAvatar; placeholder callbacks change
     * nothing.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int index) {
            setAvatarResult(bitmap, index);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int index) {

        }

        @Override
        public void loadError(Drawable drawable, int index) {
            setAvatarResult(null, index);
        }

        private void setAvatarResult(Bitmap result, int index) {
            setAvatar(result);
        }
    };

    /**
     * A null bitmap, as passed on a load error, falls back to the default avatar drawable.
     */
    private void setAvatar(Bitmap result) {
        if (result != null) {
            avatarView.setImageBitmap(result);
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    /**
     * Receives the uid and log-track info captured by the latest setInfo.
     */
    public interface OnClickFollowListener {
        void onClickFollow(long userId, String logTrackInfo);
    }
}
