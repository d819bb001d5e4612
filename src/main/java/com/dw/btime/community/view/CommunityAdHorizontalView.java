/*
 * Shows a horizontal topic promotion in the community feed by wrapping a PgntTopicAdLRView child.
 * The child is looked up once the layout has been inflated, and it gets its spacing at that point.
 * After that, promotion data, the thumbnail, the close-button listener and image access all pass
 * straight through to it. onFinishInflate must run before any public method is called, because
 * topicAdView stays null until then.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntTopicAdLRView;
import com.dw.btime.util.ScreenUtils;

public class CommunityAdHorizontalView extends LinearLayout {
    private PgntTopicAdLRView topicAdView;

    public CommunityAdHorizontalView(Context context) {
        super(context);
    }

    public CommunityAdHorizontalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityAdHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topicAdView = (PgntTopicAdLRView) findViewById(R.id.topic_ad_lr_view_community);
        // Four dp values are converted to pixels for the current screen and handed to the child in
        // this order. The left value differs from the others.
        int paddingTop = ScreenUtils.dp2px(getContext(), 16);
        int paddingLeft = ScreenUtils.dp2px(getContext(), 14);
        int paddingRight = ScreenUtils.dp2px(getContext(), 16);
        int paddingBottom = ScreenUtils.dp2px(getContext(), 16);
        topicAdView.setPaddingTopAndBottom(paddingTop, paddingLeft, paddingRight, paddingBottom);
    }

    public void setInfo(CommunityPromItem info) {
        // A null item is ignored, so the child keeps whatever it showed before.
        if (info != null) {
            topicAdView.setNeedTopDivider(false);
            topicAdView.setInfo(info);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener onClickListener) {
        topicAdView.setOnCloseBtnClick(onClickListener);
    }

    public void setThumb(Bitmap thumb) {
        topicAdView.setThumb(thumb);
    }

    public ImageView getImageView() {
        return topicAdView.getPicImg();
    }
}
