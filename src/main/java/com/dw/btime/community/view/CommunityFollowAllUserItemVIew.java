/*
 * A row that inflates its own layout and holds a single "follow all" text. setInfo stores the
 * recommend-user listener and wires the text's click to its onFollowAllRecommUser.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class CommunityFollowAllUserItemVIew extends LinearLayout {


    private TextView followAllText;
    CommunityFollowRecommUserItemView.OnRecommUserClickListener clickListener;

    public CommunityFollowAllUserItemVIew(Context context) {
        this(context, null);
    }

    public CommunityFollowAllUserItemVIew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityFollowAllUserItemVIew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, so initViews can find its children right away.
        inflate(context, R.layout.community_follow_recomm_all_user_item, this);
        initViews();
    }

    private void initViews() {
        followAllText = (TextView) findViewById(R.id.tv_follow_all);
    }

    public void setInfo(CommunityFollowRecommUserItemView.OnRecommUserClickListener clickListener) {
        this.clickListener = clickListener;
        // The click reads the field at click time, so a later setInfo call replaces the listener,
        // and a null listener makes the click do nothing.
        followAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommunityFollowAllUserItemVIew.this.clickListener != null) {
                    CommunityFollowAllUserItemVIew.this.clickListener.onFollowAllRecommUser();
                }
            }
        });

    }


}
