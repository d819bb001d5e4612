/*
 * Binds one event entry to an inflated row. onFinishInflate caches the child views, setInfo fills
 * the texts and rebuilds the feedback rows, and setPicture sets the thumbnail or a flat
 * placeholder. setInfo and setPicture use the cached fields, so they must run after inflation has
 * finished. getEventThumbIv exposes the thumbnail view so an image loader can target it.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class TreasuryEventItemView extends LinearLayout {
    private ImageView eventThumbView;
    private TextView eventTitleView;
    private TextView eventInfoView;
    private TextView typeTextView;
    private TextView btnTitleView;
    private LinearLayout feedbackLayout;
    private TextView subTitleView;
    private View feedbackDivider;

    /**
     * Only the inflation constructor is declared, so the view is built from XML, and that
     * inflation is what triggers onFinishInflate.
     */
    public TreasuryEventItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        typeTextView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.sub_title_tv);
        eventThumbView = (ImageView) findViewById(R.id.iv_event_thumb);
        eventTitleView = (TextView) findViewById(R.id.tv_event_title);
        btnTitleView = (TextView) findViewById(R.id.tv_btn_title);
        eventInfoView = (TextView) findViewById(R.id.tv_event_info);
        feedbackLayout = (LinearLayout) findViewById(R.id.ll_event_feedback);
        feedbackDivider = findViewById(R.id.event_feedback_divider);
    }

    public void setInfo(TreasuryEventItem info) {
        if (info == null) {
            return;
        }
        // A null or empty typeName falls back to a built-in label; the button text below follows
        // the same fallback rule.
        String title = TextUtils.isEmpty(info.typeName) ? getResources().getString(R.string.str_treasury_event) : info.typeName;
        typeTextView.setText(title);
        eventTitleView.setText(info.displayTitle);
        eventInfoView.setText(info.des);
        title = TextUtils.isEmpty(info.btnTitle) ? getResources().getString(R.string.str_treasury_view_detail) : info.btnTitle;
        btnTitleView.setText(title);

        // Rows from a previous binding are removed first; without this, a reused view would gain
        // another set of feedback rows on every setInfo call.
        feedbackLayout.removeAllViews();

        if (info.eventFeedbackList != null && !info.eventFeedbackList.isEmpty()) {
            feedbackDivider.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.VISIBLE);
            TreasuryEventFeedbackItemView feedbackItem = null;
            for (TreasuryEventFeedbackItem item : info.eventFeedbackList) {
                // Each row is inflated with attachToRoot false, so this view only supplies layout
                // params; the row is then added to feedbackLayout, not to this view.
                feedbackItem = (TreasuryEventFeedbackItemView) LayoutInflater.from(getContext()).inflate(R.layout.treasury_search_event_feedback, this, false);
                feedbackItem.setInfo(item);
                feedbackLayout.addView(feedbackItem);
            }
        } else {
            // A null or empty feedback list hides the divider and the sub-title, so no empty
            // section header is shown.
            feedbackDivider.setVisibility(View.GONE);
            subTitleView.setVisibility(View.GONE);
        }
    }


    /**
     * A null bitmap shows an opaque light gray fill instead, which also replaces any image left
     * from an earlier binding.
     */
    public void setPicture(Bitmap bitmap) {
        if (bitmap != null) {
            eventThumbView.setImageBitmap(bitmap);
        } else {
            ColorDrawable dra = new ColorDrawable(0xfff0f0f0);
            eventThumbView.setImageDrawable(dra);
        }
    }

    public ImageView getEventThumbIv() {
        return eventThumbView;
    }
}
