/*
 * Binds a sale-topic item into a list row whose banner, status and join text views come from
 * TopicBaseView. The constructor sizes the banner once from the screen width. setInfo then picks
 * one of two renderings from the item's displayType. The countdown mode puts the status or
 * remaining time in mSecTv and a participant count or start time in mJoinTv. The title mode puts
 * the prefix and title in mRestTv and mSecTv and moves the status or remaining time into mJoinTv.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.util.Utils;
import com.dw.btime.view.TopicBaseView;

import java.text.SimpleDateFormat;

public class SaleFieldTopicItemView extends TopicBaseView {
    /**
     * Banner width divided by height; for a 1080 px screen the height is (int)(1080 / 2.483) =
     * 434.
     */
    private float aspectRatio = 2.483f;//banner 宽高比
    private int bannerHeight;
    public SaleFieldTopicItemView(Context context) {
        super(context);
        initBannerLayout();
    }

    /**
     * Makes the banner span the full screen width at the ratio height, reusing the ImageView's
     * existing FrameLayout params when present and creating them otherwise.
     */
    private void initBannerLayout() {
        bannerHeight = (int)(mScreenWidth / aspectRatio);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBannerIv.getLayoutParams();
        if(lp == null) {
            lp = new FrameLayout.LayoutParams(mScreenWidth, bannerHeight);
            mBannerIv.setLayoutParams(lp);
        } else {
            lp.width = mScreenWidth;
            lp.height = bannerHeight;
        }
        // Margins are zeroed in both branches so the banner sits flush against the row edges.
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
    }

    /**
     * Returns silently on a null item; every later step reads the item's fields directly.
     */
    @SuppressLint("SimpleDateFormat")
    public void setInfo(SaleFieldTopicItem topicItem) {
        if (topicItem == null)
            return;
        // Writes the computed banner size back onto the item so code holding the item knows the
        // displayed pixel size.
        topicItem.displayHeight = bannerHeight;
        topicItem.displayWidth = mScreenWidth;
        // A missing time becomes 0: a start of 0 always counts as already started, and an end of 0
        // gives a negative remaining time, so an active topic shows as ended.
        long start = 0;
        long end = 0;
        if (topicItem.startTime != null) {
            start = topicItem.startTime.getTime();
        }
        if (topicItem.endTime != null) {
            end = topicItem.endTime.getTime();
        }
        // Negative participant counts are clamped to 0.
        int postNum = 0;
        if(topicItem.postNum >= 0) {
            postNum = topicItem.postNum;
        }
        // The pattern comes from a string resource, hence the lint suppression; in countdown mode
        // it only formats the start time of a topic with status 2.
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.date_format_yyyyMMddHHmm));
        // Only displayType 0 chooses the countdown layout; any other value chooses the title
        // layout.
        if (topicItem.displayType == 0) {
            //显示倒计时
           updateStatusByCount(topicItem.status, start, end, postNum, format);
        } else {
            //显示标题
            updateStatusByTitle(topicItem.status, start, end, topicItem.title, topicItem.prefix, format);
        }
        // Clears any icons on the join text whichever mode ran.
        mJoinTv.setCompoundDrawables(null, null, null, null);
        // Runs after the status methods, so the order value is prefixed to whatever join text they
        // set.
        if (Utils.isOperator()) {
            String old = mJoinTv.getText().toString();
            mJoinTv.setText("order : " + topicItem.order + "," + old);
        }
        // Only saleStatus 3 shows the sale-out state; every other value hides it.
        if(topicItem.saleStatus == 3) {
            setSaleOutVisible(true);
        } else {
            setSaleOutVisible(false);
        }
    }

    /**
     * 按倒计时方式显示状态及参与人数
     */
    @SuppressWarnings("deprecation")
    private void updateStatusByCount(int status, long start, long end, int postNum, SimpleDateFormat format) {
        // getColor(int) is deprecated, which is why the method suppresses deprecation warnings.
        int orangeColor = getResources().getColor(R.color.common_orange);
        int dateColor = getResources().getColor(R.color.common_gray2);
        mRestTv.setTextColor(dateColor);
        // A nonzero status decides the text without looking at the clock: 2 shows the waiting
        // string and any other nonzero value shows the ended string.
        if (status != 0) {

            mRestTv.setVisibility(View.GONE);
            mSecTv.setVisibility(View.VISIBLE);
            mSecTv.setTextColor(dateColor);
            if (status == 2) {
                mSecTv.setText(R.string.str_topic_wait_begin);
            } else {
                mSecTv.setText(R.string.str_topic_end);
            }
        } else {
            // Only status 0 compares start and end with the current clock.
            long now = System.currentTimeMillis();
            long rest = end - now;
            long diff = start - now;
            // A start still in the future hides both status views.
            if (diff > 0) {
                //不显示
                mRestTv.setVisibility(View.GONE);
                mSecTv.setVisibility(View.GONE);
            } else if (rest <= 0) {
                //显示已结束
                mRestTv.setVisibility(View.GONE);
                mSecTv.setVisibility(View.VISIBLE);
                mSecTv.setTextColor(dateColor);
                mSecTv.setText(R.string.str_topic_end);
            } else {
                mSecTv.setVisibility(View.VISIBLE);
                // When a topic ends on today's date, the fixed "today" text replaces the
                // countdown.
                if (Utils.isTheSameDay(end, now)) {
                    mRestTv.setVisibility(View.GONE);
                mSecTv.setTextColor(dateColor);
                    mSecTv.setText(R.string.str_topic_end_today);
                } else {
                    mRestTv.setVisibility(View.VISIBLE);
                    //如果还剩24小时以上:按天显示
                    //如果还剩24小时以内: 显示n小时
                    float hours = (float) rest / (float) (60 * 60 * 1000);
                    float days = (float) rest / (float) (24 * 60 * 60 * 1000);
                    // This branch is reached only when the end falls on a later calendar day. For
                    // example, now 22:00 and end 04:00 tomorrow gives hours = 6.0, shown in orange
                    // as 6. Under one hour a fixed string is shown, and 24 hours or more passes
                    // the fractional day count to setDayTime.
                    if (hours < 24) {
                        mSecTv.setTextColor(orangeColor);
                        if (hours < 1) {
                            mSecTv.setText(R.string.str_topic_end_hour);
                        } else {
                            String str = getResources().getString(R.string.str_topic_hour_end, (int) hours);
                            mSecTv.setText(str);
                        }
                    } else {
                        setDayTime(days, dateColor);
                    }
                }
            }
        }
        // For status 2, the join line shows the formatted start time, or is emptied when no start
        // time was given.
        if (status == 2) {
            if(start > 0) {
                mJoinTv.setText(getResources().getString(R.string.str_topic_start_time2, format.format(start)));
            } else {
                mJoinTv.setText("");
            }
        } else {
            // An active topic with fewer than 10 participants shows a generic invitation instead
            // of the count. For example, 7 gives str_topic_join_text2 and 12 gives the formatted
            // count; an ended topic with 3 still shows the count.
            if (postNum < 10 && status == 0) {
                mJoinTv.setText(R.string.str_topic_join_text2);
            } else {
                mJoinTv.setText(getResources().getString(R.string.str_topic_join_text, postNum));
            }
        }
        // Visibility, colour and size are set on every call because title mode may have hidden
        // this view or left it at 12 sp.
        mJoinTv.setVisibility(View.VISIBLE);
        mJoinTv.setTextColor(dateColor);
        mJoinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /**
     * Title layout: the prefix goes in mRestTv, the title in mSecTv, and the status or remaining
     * time in mJoinTv in gray, turning orange when under 24 hours.
     */
    private void updateStatusByTitle(int status, long start, long end, String title,
                                     String prefix, SimpleDateFormat format) {
        int orangeColor = getResources().getColor(R.color.common_orange);
        int dateColor = getResources().getColor(R.color.common_gray);
        int titleColor = getResources().getColor(R.color.primary_green);
        String p = "";
        mRestTv.setTextColor(orangeColor);
        // A non-empty prefix both shows the prefix and prepends the str_topic_hot text to the
        // title.
        if (!TextUtils.isEmpty(prefix)) {
            p = getResources().getString(R.string.str_topic_hot);
            mRestTv.setVisibility(View.VISIBLE);
            mRestTv.setText(prefix);
        } else {
            mRestTv.setVisibility(View.GONE);
        }
        mSecTv.setTextColor(titleColor);
        if (!TextUtils.isEmpty(title)) {
            mSecTv.setVisibility(View.VISIBLE);
            mSecTv.setText(p + title);
        } else {
            mSecTv.setVisibility(View.GONE);
        }
        mJoinTv.setTextColor(dateColor);
        // Follows the same status rules as the countdown layout, but writes to mJoinTv.
        if (status != 0) {
            mJoinTv.setVisibility(View.VISIBLE);
            if (status == 2) {
                mJoinTv.setText(R.string.str_topic_wait_begin);
            } else {
                mJoinTv.setText(R.string.str_topic_end);
            }
        } else {
            long now = System.currentTimeMillis();
            long rest = end - now;
            long diff = start - now;
            if (diff > 0) {
                //不显示
                mJoinTv.setVisibility(View.GONE);
            } else if (rest <= 0) {
                //显示已结束
                mJoinTv.setVisibility(View.VISIBLE);
                mJoinTv.setText(R.string.str_topic_end);
            } else {
                //如果还剩24小时以上:距离结束还剩n天
                //如果还剩24小时以内: 显示n小时
                mJoinTv.setVisibility(View.VISIBLE);
                // An end on today's date shows the fixed "ends today" string in gray instead of a
                // count.
                if (Utils.isTheSameDay(end, now)) {
                    mJoinTv.setText(R.string.str_topic_end_today);
                } else {
                    float hours = (float) rest / (float) (60 * 60 * 1000);
                    float days = (float) rest / (float) (24 * 60 * 60 * 1000);
                    if (hours < 24) {
                        mJoinTv.setTextColor(orangeColor);
                        if (hours < 1) {
                            mJoinTv.setText(R.string.str_topic_end_hour);
                        } else {
                            String str = getResources().getString(R.string.str_topic_end_time_hour, (int) hours);
                            mJoinTv.setText(str);
                        }
                    } else {
                        // Partial days round up: a rest of 2.1 days shows 3, while exactly 2.0
                        // days shows 2.
                        int day = (int) days;
                        if (days > day) {
                            day += 1;
                        }
                        mJoinTv.setText(getResources().getString(R.string.str_topic_end_time_day, day));
                    }
                }
            }
        }
        // The join line is 12 sp here and 14 sp in countdown mode.
        mJoinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }
}
