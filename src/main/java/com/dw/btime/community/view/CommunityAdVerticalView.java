/*
 * Shows a vertical promotion by wrapping a PgntTopicAdVerticalView child. That child is found
 * after inflation and then receives the data, thumbnail and close listener. Two kinds of data can
 * be bound. Community promotions use the spacing set in onFinishInflate. Banner items reapply
 * their own spacing on every bind, with a left value of 16 dp instead of 14.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntTopicAdVerticalView;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;

public class CommunityAdVerticalView extends LinearLayout {
    private PgntTopicAdVerticalView topicAdView;

    /**
     * Only the XML-inflation constructor exists, so this view is always created from a layout.
     * That guarantees onFinishInflate runs and sets topicAdView.
     */
    public CommunityAdVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topicAdView = (PgntTopicAdVerticalView) findViewById(R.id.topic_ad_vertical_community);

        int paddingTop = ScreenUtils.dp2px(getContext(), 16);
        int paddingLeft = ScreenUtils.dp2px(getContext(), 14);
        int paddingRight = ScreenUtils.dp2px(getContext(), 16);
        int paddingBottom = ScreenUtils.dp2px(getContext(), 14);
        topicAdView.setPaddingTopAndBottom(paddingTop, paddingLeft, paddingRight, paddingBottom);
    }

    /**
     * This overload does not reapply spacing, so the child keeps whatever spacing was last given
     * to it.
     */
    public void setInfo(CommunityPromItem info) {
        topicAdView.setNeedTopDivider(false);
        topicAdView.setInfo(info);
    }

    public void setInfo(AdBannerItem info) {
        // The spacing is recomputed on each banner bind and applied before the data, so the child
        // lays out the banner with these values.
        int paddingTop = ScreenUtils.dp2px(getContext(), 16);
        int paddingLeft = ScreenUtils.dp2px(getContext(), 16);
        int paddingRight = ScreenUtils.dp2px(getContext(), 16);
        int paddingBottom = ScreenUtils.dp2px(getContext(), 14);

        topicAdView.setPaddingTopAndBottom(paddingTop, paddingLeft, paddingRight, paddingBottom);
        topicAdView.setNeedTopDivider(false);
        topicAdView.setInfo(info);
    }

    public void setThumb(Bitmap thumb) {
        topicAdView.setThumb(thumb);
    }

    public void setOnCloseBtnClick(View.OnClickListener onClickListener) {
        topicAdView.setOnCloseBtnClick(onClickListener);
    }

    public ImageView getImageView() {
        return topicAdView.getPicImg();
    }
}
