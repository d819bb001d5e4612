/*
 * Shows one recommended user with avatar, name, badge, a description line and a follow button, and
 * acts as the image-loader target for the avatar. setInfo copies the uid and tracking info into
 * fields and sets every view's state, so a reused row shows nothing left over from its previous
 * user. The follow button and the separate "follow all" row report through the shared
 * OnRecommUserClickListener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;

public class CommunityFollowRecommUserItemView extends RelativeLayout implements ITarget<Bitmap> {
    private OnRecommUserClickListener clickListener;
    private ImageView avatarView;
    private TextView nameText;
    private TextView descText;
    private TextView followButton;
    private long uid;
    private String logTrackInfo;

    public CommunityFollowRecommUserItemView(Context context) {
        this(context, null);
    }

    public CommunityFollowRecommUserItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityFollowRecommUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.community_follow_recomm_user_item, this);
        initViews();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.im_avatar);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        descText = (TextView) findViewById(R.id.tv_user_des);
        followButton = (TextView) findViewById(R.id.tv_follow);
    }

    public void setInfo(CommunityUserItem item, OnRecommUserClickListener clickListener) {
        if (item == null) {
            // INVISIBLE keeps the row's space in the layout while hiding its contents.
            setVisibility(INVISIBLE);
            return;
        }
        this.clickListener = clickListener;
        uid = item.uid;
        logTrackInfo = item.logTrackInfo;
        if (!TextUtils.isEmpty(item.displayName)) {
            BTViewUtils.setTextView(nameText, item.displayName.trim());
        } else {
            BTViewUtils.setTextView(nameText, "");
        }
        // The level name is shown first. Without one, the baby age text is used, and if that is
        // empty too the line is cleared.
        if (!TextUtils.isEmpty(item.levelName)) {
            BTViewUtils.setTextView(descText, "" + item.levelName);
        } else {
            String babyAge = Utils.getBabyAge(getContext(), item.babyBirth, item.babyType);
            if (!TextUtils.isEmpty(babyAge)) {
                BTViewUtils.setTextView(descText, babyAge);
            } else {
                BTViewUtils.setTextView(descText, "");
            }
        }
        // Level 201 gets the brand badge, any other positive level gets the second badge, and zero
        // or negative levels get none. Clearing the drawable in the else branch matters when a row
        // is reused.
        if (item.level == 201) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_community_brand);
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else if (item.level > 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_community_renzheng);
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (item.avatarItem != null) {
            // The avatar file is given a 48 dp square display size before the loader requests it.
            item.avatarItem.displayHeight = ScreenUtils.dp2px(getContext(), 48);
            item.avatarItem.displayWidth = ScreenUtils.dp2px(getContext(), 48);
        }

        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // uid and logTrackInfo are read from the fields when the click happens.
                    clickListener.onFollowRecommUser(uid, CommunityFollowRecommUserItemView.this.logTrackInfo);
                }
            }
        });
        // Followed: the button is disabled, loses its background and padding, and shows the
        // followed text in G6. Not followed: it is enabled with 14 dp side padding, Y2 text and
        // the follow background. Each branch sets every property, so either state fully replaces
        // the other.
        if (item.isFollowed) {
            followButton.setEnabled(false);
            followButton.setText(R.string.str_community_recomm_user_has_followed);
            followButton.setBackground(null);
            followButton.setPadding(0, 0, 0, 0);
            followButton.setTextColor(getResources().getColor(R.color.G6));

        } else {
            followButton.setEnabled(true);
            followButton.setText(R.string.str_community_recomm_user_follow);
            followButton.setPadding(ScreenUtils.dp2px(followButton.getContext(), 14), 0, ScreenUtils.dp2px(followButton.getContext(), 14), 0);
            followButton.setTextColor(getResources().getColor(R.color.Y2));
            followButton.setBackgroundResource(R.drawable.bg_community_follow_btn);
        }

        // Made visible again because an earlier null item may have hidden the row.
        setVisibility(VISIBLE);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {
        // Placeholders and errors both show the default avatar through a null bitmap.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bm, int requestTag) {
        if (avatarView == null) {
            return;
        }
        if (bm != null) {
            avatarView.setImageBitmap(bm);
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        }
    }


    public interface OnRecommUserClickListener {
        void onFollowRecommUser(long uid, String analyticsJson);

        void onFollowAllRecommUser();
    }


}
