/*
 * Binds a recommended-user row: the avatar, a name with a badge, a second line with either a level
 * name or the baby's age and location, an introduction, a divider and a follow button. setInfo
 * stores relation, userId and trackInfo, and the button's click handler reads them later. The
 * listener is notified only while relation is 0. Relation 0 shows an enabled follow button, 1 or 2
 * a disabled "followed" label, and any other value hides the button. The button is also hidden on
 * the signed-in user's own row.
 */
package com.dw.btime.community.posttag.items;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.Date;

public class TalentViewHolder extends BaseRecyclerHolder {

    private View divider;
    private ImageView avatarView;
    private TextView followButton;
    private TextView nameView;
    private TextView ageView;
    private TextView introView;
    private OnFollowClickListener followListener;
    /**
     * Starts at -1, so the follow button ignores clicks until a user with relation 0 is bound.
     */
    private int relation = -1;
    private long userId;
    private String trackInfo;

    public TalentViewHolder(View v) {
        super(v);
        divider = v.findViewById(R.id.view_topic_talent_div);
        avatarView = (ImageView) v.findViewById(R.id.iv_topic_talent_head_img);
        followButton = (TextView) v.findViewById(R.id.btn_topic_talent_attn);
        nameView = (TextView) v.findViewById(R.id.tv_topic_talent_name);
        ageView = (TextView) v.findViewById(R.id.tv_topic_talent_desc_age);
        introView = (TextView) v.findViewById(R.id.tv_topic_talent_intro);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // relation 0: not followed yet
                if (followListener != null && relation == 0) {
                    followListener.onClickFollow(userId, trackInfo);
                }
            }
        });
    }

    public void setOnFollowClickListener(OnFollowClickListener listener) {
        followListener = listener;
    }

    public void setInfo(TopicTalentItem item) {
        if (item == null)
            return;

        CommunityUserItem userItem = item.getUserItem();
        // The track info is taken from the item even when it has no user.
        trackInfo = item.logTrackInfo;
        if (userItem != null) {
            // relation and userId are updated only here, when the item has a user.
            relation = userItem.relation;
            userId = userItem.uid;
            if (TextUtils.isEmpty(userItem.displayName)) {
                nameView.setText("");
                BTViewUtils.setViewGone(nameView);
            } else {
                BTViewUtils.setViewVisible(nameView);
                nameView.setText(userItem.displayName);
            }
            // level 201 marks a brand account
            if (userItem.level == 201) {
                // Level 201 is tested before the general positive case, because 201 is also
                // positive and would otherwise get the verified icon.
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        nameView.getContext().getResources().getDrawable(R.drawable.ic_community_brand), null);
            } else if (userItem.level > 0) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        nameView.getContext().getResources().getDrawable(R.drawable.ic_community_renzheng), null);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            String levelStr = userItem.levelName;
            // A positive level shows levelName on the second line; otherwise that line shows the
            // baby's age, a space string and the translated location.
            if (userItem.level > 0) {
                if (!TextUtils.isEmpty(levelStr)) {
                    BTViewUtils.setViewVisible(ageView);
                    ageView.setText(levelStr);
                } else {
                    // An empty level name clears the text and leaves the view's visibility as it
                    // was.
                    ageView.setText("");
                }
            } else {
                Date babyBirth = null;
                String location = "";
                String ageStr = "";
                if (userItem.babyBirth != null) {
                    babyBirth = userItem.babyBirth;
                }
                if (!TextUtils.isEmpty(userItem.location)) {
                    location = userItem.location;
                }
                // The birth date may still be null here; an empty location stays "" rather than
                // null.
                String age = Utils.getBabyAge(ageView.getContext(), babyBirth,
                        userItem.babyType);
                ageStr = age + ageView.getContext().getResources().getString(R.string.str_space_help) + BTLocationUtils.transLocation(location, ageView.getContext());
                if (!TextUtils.isEmpty(ageStr)) {
                    BTViewUtils.setTextView(ageView, ageStr);
                } else {
                    BTViewUtils.setTextView(ageView, "");
                }
            }
            if (userItem.relation == 0) {
                BTViewUtils.setViewVisible(followButton);
                followButton.setText(R.string.str_community_follow);
                followButton.setEnabled(true);
                // The follow state uses padding from dimension resources and the common button
                // background; the followed state below has zero padding and a transparent
                // background.
                int left = followButton.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_left_padding);
                int right = followButton.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_right_padding);
                followButton.setPadding(left, 0, right, 0);
                followButton.setTextColor(followButton.getContext().getResources().getColor(R.color.G3));
                followButton.setBackgroundResource(R.drawable.bg_community_attn_btn_common);
            } else if (userItem.relation == 1 || userItem.relation == 2) {
                BTViewUtils.setViewVisible(followButton);
                followButton.setText(R.string.str_community_followed);
                followButton.setEnabled(false);
                followButton.setPadding(0, 0, 0, 0);
                followButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
                followButton.setTextColor(followButton.getContext().getResources().getColor(R.color.G6));
            } else {
                BTViewUtils.setViewGone(followButton);
            }
            // Checked after the relation branch, so the user's own row hides the button whatever
            // the relation.
            if (userItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                BTViewUtils.setViewGone(followButton);
            }
            FileItem avatar = null;
            if (userItem.getAvatarItem() != null) {
                avatar = userItem.getAvatarItem();
                // The avatar item is marked square and avatar and sized before loading; the avatar
                // is loaded only when the item has a user.
                avatar.isSquare = true;
                avatar.isAvatar = true;
                avatar.displayHeight = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_talent_head_img_height);
                avatar.displayWidth = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_talent_head_img_width);
            }
            BTImageLoader.loadImage(avatarView.getContext(), avatar, avatarView);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (TextUtils.isEmpty(item.mIntro)) {
            BTViewUtils.setViewGone(introView);
        } else {
            BTViewUtils.setViewVisible(introView);
            BTViewUtils.setTextView(introView, item.mIntro);
        }

        // Only the row marked first hides its divider.
        if (item.first)
            BTViewUtils.setViewGone(divider);
        else
            BTViewUtils.setViewVisible(divider);
    }

    public interface OnFollowClickListener {
        /**
         * Called with the userId and track info stored by the last setInfo.
         */
        void onClickFollow(long userId, String track);
    }
}
