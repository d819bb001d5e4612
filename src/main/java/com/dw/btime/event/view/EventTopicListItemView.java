/*
 * Renders one event topic row as a banner image above a content area, with the banner sized from
 * the screen width so it keeps a fixed aspect ratio. A constructor sets the banner and content
 * margins once. setInfo then fills the status, countdown and join texts from an EventTopicItem and
 * copies the banner size into its first file item. The image loader delivers the bitmap through
 * the ITarget callbacks, and each of them ends in setBanner. The remaining methods only show or
 * hide divider lines or recolor the join text.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.TopicBaseView;

public class EventTopicListItemView extends TopicBaseView implements ITarget<Bitmap> {
    /**
     * Width-to-height ratio of the banner; the height is the width divided by this value,
     * truncated to an int.
     */
    private float bannerRatio = 2.483f;
    private int bannerWidth;
    private int bannerHeight;

    public EventTopicListItemView(Context context) {
        // Takes the margin from a dimension resource and applies it to the top, left and right of
        // the banner.
        this(context, context.getResources().getDimensionPixelOffset(R.dimen.event_topic_list_item_margin));
    }

    public EventTopicListItemView(Context context, int margin) {
        super(context);
        layoutBanner(margin);
    }

    /**
     * Same as the two-argument form, but it also sets the content layout's bottom margin.
     */
    public EventTopicListItemView(Context context, int margin, int bottomMargin) {
        super(context);
        layoutBannerWithBottom(margin, bottomMargin);
    }

    /**
     * The banner spans the screen width minus one margin on each side. Example: mScreenWidth 1080
     * and margin 30 give width 1020 and height (int)(1020 / 2.483) = 410.
     */
    private void layoutBanner(int margin) {
        bannerWidth = mScreenWidth - margin * 2;
        bannerHeight = (int) ((float) bannerWidth / bannerRatio);

        FrameLayout.LayoutParams bannerLp = (FrameLayout.LayoutParams) mBannerIv.getLayoutParams();
        // When the banner has no params yet, new ones are created with the computed size.
        // Otherwise the existing ones are reused, so their other fields are kept.
        if (bannerLp == null) {
            bannerLp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        } else {
            bannerLp.width = bannerWidth;
            bannerLp.height = bannerHeight;
        }
        bannerLp.topMargin = margin;
        bannerLp.leftMargin = margin;
        bannerLp.rightMargin = margin;
        // The banner's bottom margin is always 0, whichever constructor ran.
        bannerLp.bottomMargin = 0;
        mBannerIv.setLayoutParams(bannerLp);

        ViewGroup.MarginLayoutParams lp
                = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        // The content side margins are aligned with the banner only when the content layout
        // already has params. Its bottom margin is not touched here.
        if (lp != null) {
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            mContentLayout.setLayoutParams(lp);
        }
    }

    /**
     * Same sizing as layoutBanner; the only difference is that the content layout's bottom margin
     * is also set.
     */
    private void layoutBannerWithBottom(int margin, int bottomMargin) {
        bannerWidth = mScreenWidth - margin * 2;
        bannerHeight = (int) ((float) bannerWidth / bannerRatio);

        FrameLayout.LayoutParams bannerLp = (FrameLayout.LayoutParams) mBannerIv.getLayoutParams();
        if (bannerLp == null) {
            bannerLp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        } else {
            bannerLp.width = bannerWidth;
            bannerLp.height = bannerHeight;
        }
        bannerLp.topMargin = margin;
        bannerLp.leftMargin = margin;
        bannerLp.rightMargin = margin;
        bannerLp.bottomMargin = 0;
        mBannerIv.setLayoutParams(bannerLp);

        ViewGroup.MarginLayoutParams lp
                = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        if (lp != null) {
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.bottomMargin = bottomMargin;
            mContentLayout.setLayoutParams(lp);
        }
    }

    /**
     * Must run after a constructor has computed bannerWidth and bannerHeight, because those values
     * are copied into the first file item as its display size. Later items are left as they are. A
     * null item is ignored.
     */
    public void setInfo(EventTopicItem topicItem) {
        if (topicItem == null) {
            return;
        }
        if (topicItem.fileItemList != null && !topicItem.fileItemList.isEmpty()) {
            FileItem fileItem = topicItem.fileItemList.get(0);
            if(fileItem != null) {
                fileItem.displayWidth = bannerWidth;
                fileItem.displayHeight = bannerHeight;
            }
        }

        int color5 = getResources().getColor(R.color.color_event_topic_list_item_sec_sel);
        int color6 = getResources().getColor(R.color.color_event_topic_list_item_sec_nor);

        // Any non-zero status shows the status6 text with no countdown, whatever the dates say.
        if (topicItem.status != 0) {
            mRestTv.setVisibility(View.GONE);
            mSecTv.setVisibility(View.VISIBLE);
            mSecTv.setTextColor(color6);
            mSecTv.setText(R.string.str_event_topic_sec_status6);
        } else {
            long currentTime = System.currentTimeMillis();
            // A missing start time becomes 0, so the topic counts as already started. A missing
            // end time becomes 0, so restTime is negative and the ended branch is taken.
            long start = topicItem.startTime != null ? topicItem.startTime.getTime() : 0;
            long endTime = topicItem.endTime != null ? topicItem.endTime.getTime() : 0;
            long restTime = endTime - currentTime;
            long beginRestTime = start - currentTime;

            // Not started yet, so both status texts are hidden.
            if (beginRestTime > 0L) {
                mRestTv.setVisibility(View.GONE);
                mSecTv.setVisibility(View.GONE);
            } else if (restTime <= 0L) {
                mRestTv.setVisibility(View.GONE);
                mSecTv.setVisibility(View.VISIBLE);
                mSecTv.setTextColor(color6);
                mSecTv.setText(R.string.str_event_topic_sec_status6);
            } else {
                mRestTv.setVisibility(View.VISIBLE);
                mSecTv.setVisibility(View.VISIBLE);
                // Remaining time as fractional hours and days. For example, 5.5 hours left gives
                // hourTime 5.5, which the int cast below shows as 5.
                float hourTime = restTime / (float) (60 * 60 * 1000);
                float dayTime = restTime / (float) (60 * 60 * 1000 * 24);

                // For type 10, under one hour shows status5 in the highlight color, and one to 24
                // hours shows the whole hours in status1. From 24 hours on, the value goes to
                // setDayTime.
                if (topicItem.topicType == 10) {
                    if (hourTime < 24f) {
                        if (hourTime < 1f) {
                            mSecTv.setTextColor(color5);
                            mSecTv.setText(R.string.str_event_topic_sec_status5);
                        } else {
                            mSecTv.setTextColor(color6);
                            mSecTv.setText(getResources().getString(R.string.str_event_topic_sec_status1,
                                    (int) hourTime));
                        }
                    } else {
                        setDayTime(dayTime, color6);
                    }
                } else {
                    // Other types show status4 with the fixed argument 1 in the highlight color
                    // whenever less than 24 hours remain.
                    if (hourTime < 24f) {
                        mSecTv.setTextColor(color5);
                        mSecTv.setText(getResources().getString(R.string.str_event_topic_sec_status4, 1));
                    } else {
                        setDayTime(dayTime, color6);
                    }
                }
            }
        }

        int count = 0;
        // A negative post count is shown as 0.
        if (topicItem.postNum >= 0) {
            count = topicItem.postNum;
        }
        boolean visitWeb = topicItem.topicType == 11 ||
                topicItem.topicType == 12;
        String str;
        // Types 0 and 10 use the game text, and the other non-web types use the register text. In
        // both cases the join icon appears only when count is above 0.
        if (topicItem.topicType == 0 ||
                topicItem.topicType == 10) {
            if (count > 0) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_list_item_join,
                        0, 0, 0);
            } else {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
            }
            str = getResources().getString(R.string.str_event_topic_list_item_game, count);
        } else if (visitWeb) {
            // Types 11 and 12 show h5Suffix as the text. For type 12 with a non-empty suffix the
            // join icon is shown.
            str = topicItem.h5Suffix;
            if (topicItem.topicType == 11 ||
                    TextUtils.isEmpty(str)) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
            } else {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_list_item_join,
                        0, 0, 0);
            }
        } else {
            if (count > 0) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_list_item_join,
                        0, 0, 0);
            } else {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
            }
            str = getResources().getString(R.string.str_event_topic_list_item_register, count);
        }
        mJoinTv.setText(str);
    }

    @Override
    public void loadError(Drawable errDrawable, int flag) {
        // Errors and placeholders both pass a null bitmap, so every load outcome reaches
        // setBanner.
        loadResult(null, flag);
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int flag) {
        loadResult(null, flag);
    }

    @Override
    public void loadResult(Bitmap resource, int flag) {
        setBanner(resource);
    }

    public void setJoinTvColor(String color) {
        if (mJoinTv != null) {
            try {
                // Color.parseColor throws on a null or unparseable string, and the catch then
                // keeps the current color.
                mJoinTv.setTextColor(Color.parseColor(color));
            } catch (Exception e) {

            }
        }
    }

    public void hideTopLine() {
        BTViewUtils.setViewGone(mLine);
    }

    public void hideBottomLine() {
        BTViewUtils.setViewGone(mBottomLine);
    }

    public void showBottomLine() {
        BTViewUtils.setViewVisible(mBottomLine);
    }
}
