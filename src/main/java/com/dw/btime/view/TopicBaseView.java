package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

/**
 * A topic row: a banner (with a sold-out mark over it) above a line of rest / status / join texts.
 * Subclasses size the banner and fill the texts.
 */
public class TopicBaseView extends LinearLayout {
    protected ImageView mBannerIv;
    protected ImageView mSaleOutIv;
    protected View mContentLayout;
    protected TextView mRestTv;
    protected TextView mSecTv;
    protected TextView mJoinTv;
    protected View mLine;
    protected View mBottomLine;
    protected int mScreenWidth;

    public TopicBaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.topic_base_view, this, true);
        mBannerIv = (ImageView) findViewById(R.id.iv_banner);
        mSaleOutIv = (ImageView) findViewById(R.id.iv_sale_out);
        mContentLayout = findViewById(R.id.content_layout);
        mRestTv = (TextView) findViewById(R.id.tv_rest);
        mSecTv = (TextView) findViewById(R.id.tv_sec);
        mJoinTv = (TextView) findViewById(R.id.tv_join);
        mLine = findViewById(R.id.top_line);
        mBottomLine = findViewById(R.id.bottom_line);
        mScreenWidth = ScreenUtils.getScreenWidth(context);
    }

    public ImageView getBannerIv() {
        return mBannerIv;
    }

    /** A null bitmap clears the banner. */
    public void setBanner(Bitmap bitmap) {
        if (bitmap != null) {
            mBannerIv.setImageBitmap(bitmap);
        } else {
            mBannerIv.setImageDrawable(null);
        }
    }

    public void setSaleOutVisible(boolean visible) {
        mSaleOutIv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the days left in the status text, a started day counting as a whole one. */
    protected void setDayTime(float dayTime, int color) {
        int day = (int) dayTime;
        if (dayTime > day) {
            day += 1;
        }
        mSecTv.setTextColor(color);
        mSecTv.setText(getResources().getString(R.string.str_event_topic_sec_status2, day));
    }
}
