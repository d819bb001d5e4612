/*
 * Binds one trial report row: the author name, a time line with birth-and-location text, the
 * experience text, a five-heart rating, an avatar and an optional thumbnail. setInfo fills the
 * text views directly but only prepares the avatarItem and the first FileItem with display size
 * and fit. The images reach the views through two separate ITarget objects, returned by
 * getAvatarTarget and getThumbTarget, whose results and errors end in setAvatar and setThumb. The
 * thumbnail area is shown only when the report's first file item exists.
 */
package com.dw.btime.community.posttag.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.event.view.EventReportItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.Date;
import java.util.List;

public class PostTagTrialReportHolder extends BaseRecyclerHolder {
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView timeView;
    private MonitorTextView contentView;
    private View thumbLayout;
    private ImageView thumbView;
    private View bottomLine;
    private View radioView;
    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView star4View;
    private ImageView star5View;
    public PostTagTrialReportHolder(View itemView) {
        // All view lookups happen once here; setInfo and both targets reuse these references on
        // every rebind.
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.img_post_tag_trial_report_avatar);
        nameView = (MonitorTextView) itemView.findViewById(R.id.tv_post_tag_trial_report_name);
        timeView = (MonitorTextView) itemView.findViewById(R.id.tv_post_tag_trial_report_time);
        contentView = (MonitorTextView) itemView.findViewById(R.id.tv_post_tag_trial_report_content);
        thumbLayout = itemView.findViewById(R.id.layout_post_tag_trial_report_thumb);
        thumbView = (ImageView) itemView.findViewById(R.id.img_post_tag_trial_report_thumb);
        bottomLine = itemView.findViewById(R.id.img_bottom_line);
        // radioView wraps the five heart images and is hidden whenever the score is not positive.
        radioView =itemView.findViewById(R.id.radio_view);
        star1View =(ImageView) itemView.findViewById(R.id.iv_star1);
        star2View =(ImageView) itemView.findViewById(R.id.iv_star2);
        star3View =(ImageView) itemView.findViewById(R.id.iv_star3);
        star4View =(ImageView) itemView.findViewById(R.id.iv_star4);
        star5View =(ImageView) itemView.findViewById(R.id.iv_star5);

    }

    /**
     * A null item leaves every view unchanged.
     */
    public void setInfo(EventReportItem mEventReportItem) {
        if (mEventReportItem != null) {
            UserData userData = mEventReportItem.userData;
            // With null userData, the name view is not touched and keeps the text from a previous
            // bind.
            if (userData != null) {
                if (!TextUtils.isEmpty(userData.getScreenName())) {
                    nameView.setBTText(userData.getScreenName());
                } else {
                    nameView.setText("");
                }
            }
            Date date = mEventReportItem.addTime;
            // A missing addTime falls back to the current moment, so the span is computed from
            // now.
            if (date == null) {
                date = new Date();
            }
            Context context = itemView.getContext();
            CharSequence timeStr = Common.getTimeSpan(context, date);
            // Example: a span text followed by birthAndLoc becomes "<span> <birthAndLoc>", joined
            // by one space. The concatenation turns the CharSequence into a plain String, which
            // drops any styling spans.
            if (!TextUtils.isEmpty(mEventReportItem.birthAndLoc)) {
                timeStr = timeStr + " " + mEventReportItem.birthAndLoc;
            }
            timeView.setText(timeStr);
            // An empty experience clears the view, so no stale text from a recycled row remains.
            if (!TextUtils.isEmpty(mEventReportItem.trialExperience)) {
                contentView.setBTTextSmaller(mEventReportItem.trialExperience);
            } else {
                contentView.setText("");
            }
            // Scores 1 to 5 fill that many hearts from the left and leave the rest empty; for
            // example, 3 gives three full hearts and two empty ones. A score above 5 shows the
            // rating row but keeps the heart images from the previous bind.
            int score = mEventReportItem.radio;
            if (score > 0) {
                radioView.setVisibility(View.VISIBLE);
                if (score == 1) {
                    star1View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star2View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                    star3View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                    star4View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                    star5View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                } else if(score==2){
                    star1View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star2View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star3View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                    star4View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                    star5View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                }else if(score==3){
                    star1View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star2View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star3View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star4View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                    star5View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                }else if(score==4){
                    star1View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star2View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star3View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star4View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star5View.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                }else if(score==5){
                    star1View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star2View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star3View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star4View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                    star5View.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                }
            } else {
                // Zero or negative scores hide the whole rating row.
                radioView.setVisibility(View.GONE);
            }

            // Only shape flags, fit and display size are set on avatarItem; the bitmap is applied
            // when avatarTarget receives it.
            if (mEventReportItem.avatarItem != null) {
                mEventReportItem.avatarItem.isSquare = true;
                mEventReportItem.avatarItem.isAvatar = true;
                mEventReportItem.avatarItem.fitType = 2;
                mEventReportItem.avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.img_post_tag_trial_report_avatar_width_height);
                mEventReportItem.avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.img_post_tag_trial_report_avatar_width_height);
            }

            // Only the first file item is used; a null list, an empty list or a null first entry
            // hides the thumbnail layout.
            List<FileItem> fileItems = mEventReportItem.fileItemList;
            if (fileItems != null && !fileItems.isEmpty()) {
                FileItem mFileItem = mEventReportItem.fileItemList.get(0);
                if (mFileItem != null) {
                    BTViewUtils.setViewVisible(thumbLayout);
                    mFileItem.fitType = 2;
                    // Width and height come from separate dimensions here, unlike the square
                    // avatar.
                    mFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.img_post_tag_trial_report_thumb_width);
                    mFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.img_post_tag_trial_report_thumb_height);
                } else {
                    BTViewUtils.setViewGone(thumbLayout);
                }
            } else {
                BTViewUtils.setViewGone(thumbLayout);
            }
        }
    }

    /**
     * Separate target objects let the avatar and thumbnail loads for the same row land in their
     * own views.
     */
    public ITarget<Bitmap> getAvatarTarget() {
        return avatarTarget;
    }
    public ITarget<Bitmap> getThumbTarget() {
        return thumbTarget;
    }

    /**
     * Both load results and load errors go through setAvatar; placeholder callbacks change
     * nothing.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int index) {
            setAvatarResult(bitmap, index);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int index) {

        }

        @Override
        public void loadError(Drawable drawable, int index) {
            setAvatarResult(null, index);
        }

        private void setAvatarResult(Bitmap result, int index) {
            setAvatar(result);
        }
    };

    /**
     * A null bitmap, as sent on a load error, shows the default avatar drawable.
     */
    private void setAvatar(Bitmap result) {
        if (result != null) {
            avatarView.setImageBitmap(result);
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    /**
     * Follows the same pattern as avatarTarget, but routes to setThumb for the report image.
     */
    private ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int index) {
            setThumbResult(bitmap, index);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int index) {
        }

        @Override
        public void loadError(Drawable drawable, int index) {
            setThumbResult(null, index);
        }

        private void setThumbResult(Bitmap result, int index) {
            setThumb(result);
        }
    };

    private void setThumb(Bitmap result) {
        if (result != null) {
            thumbView.setImageBitmap(result);
        } else {
            // Load errors end here too and show a solid colour fill rather than a drawable
            // resource.
            thumbView.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }
    }
}
