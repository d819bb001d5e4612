/*
 * Binds one trial event card: a thumbnail, a title, a description line with the trial count, and
 * an apply button. setInfo stores the action URL and log-track info that the apply click hands to
 * the listener. It then chooses between an ended state and an open state from the status and the
 * end time. The holder is itself the ITarget for the thumbnail, so load results and errors end in
 * setThumb.
 */
package com.dw.btime.community.posttag.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class PostTagTrialEventHolder extends BaseRecyclerHolder  implements ITarget<Bitmap> {
    private ImageView thumbView;
    private MonitorTextView titleView;
    private MonitorTextView desView;
    private TextView applyView;

    /**
     * Both fields are refreshed on every non-null setInfo, so the apply click reports the last
     * event bound with a non-null item.
     */
    private String actionUrl;
    private String logTrackInfo;
    public PostTagTrialEventHolder(View itemView) {
        super(itemView);
        thumbView = (ImageView) itemView.findViewById(R.id.img_post_tag_trial_event_thumb);
        titleView = (MonitorTextView) itemView.findViewById(R.id.tv_post_tag_trial_event_title);
        desView = (MonitorTextView) itemView.findViewById(R.id.tv_post_tag_trial_event_des);
        applyView = (TextView) itemView.findViewById(R.id.tv_post_tag_trial_event_apply);
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applyListener != null) {
                    applyListener.onApplyForClick(actionUrl, logTrackInfo);
                }
            }
        });
    }

    public void setInfo(EventTopicItem mEventTopicItem) {
        if (mEventTopicItem != null) {
            logTrackInfo = mEventTopicItem.logTrackInfo;
            actionUrl = mEventTopicItem.actionUrl;
            Context context = itemView.getContext();
            titleView.setBTText(mEventTopicItem.title);
            // Any non-zero status counts as ended, before the end time is even checked.
            if (mEventTopicItem.status != 0) {
                setEndedInfo(mEventTopicItem);
            } else {
                long curTimestamp = System.currentTimeMillis();
                // A missing endTime stays 0, so the difference below is negative and the event is
                // shown as ended.
                long endTimestamp = 0;
                if (mEventTopicItem.endTime != null) {
                    endTimestamp = mEventTopicItem.endTime.getTime();
                }
                // Example: with an end time one hour ahead, the difference is 3,600,000 ms and the
                // open branch runs; at or after the end time, control falls to setEndedInfo.
                if (endTimestamp - curTimestamp <= 0) {
                    setEndedInfo(mEventTopicItem);
                } else {
                    if (mEventTopicItem.postNum > 0) {
                        String postNumStr = itemView.getContext().getResources().getString(R.string.str_event_topic_list_item_trial,
                                CommunityUtils.getCommunityFormatNum(context, mEventTopicItem.postNum));
                        desView.setBTText(postNumStr);
                    } else {
                        // Cleared so that a recycled holder does not keep a previous event's
                        // count.
                        desView.setText(null);
                    }
                    // Made visible again here because setEndedInfo hides the button and holders
                    // are reused.
                    BTViewUtils.setViewVisible(applyView);
                }
            }
            // Width and height both use the same dimension, so the thumbnail is requested square.
            if (mEventTopicItem.topicIconItem != null) {
                mEventTopicItem.topicIconItem.fitType = 2;
                mEventTopicItem.topicIconItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.post_tag_trial_event_thumb_width_height);
                mEventTopicItem.topicIconItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.post_tag_trial_event_thumb_width_height);
            }
        }
    }

    /**
     * The ended text is the status string alone, or, when postNum is above 0, the status, a middle
     * dot and the formatted trial count. The apply button is hidden in both cases.
     */
    private void setEndedInfo(EventTopicItem mEventTopicItem) {
        String statusStr = itemView.getContext().getResources().getString(R.string.str_event_topic_sec_status11);
        String statusTrial;
        if (mEventTopicItem.postNum > 0) {
            statusTrial = statusStr + " \u00b7 "
                    + itemView.getContext().getResources().getString(R.string.str_event_topic_list_item_trial
                    , CommunityUtils.getCommunityFormatNum(itemView.getContext(), mEventTopicItem.postNum));

        }
        else {
            statusTrial = statusStr;
        }
        desView.setText(statusTrial);
        BTViewUtils.setViewGone(applyView);
    }

    private OnApplyForClickListener applyListener;
    public void setOnApplyForClickListener(OnApplyForClickListener listener) {
        this.applyListener = listener;
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        // Errors reuse the null-bitmap path, which paints a solid colour fill instead of an image.
        loadResult(null, i);
    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        setThumb(bitmap);
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {

    }

    private void setThumb(Bitmap result) {
        if (result != null) {
            thumbView.setImageBitmap(result);
        } else {
            thumbView.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }
    }

    /**
     * Receives the action URL and log-track info saved by the latest setInfo.
     */
    public interface OnApplyForClickListener {

        void onApplyForClick(String uri, String logTrackInfo);
    }
}
