/*
 * Binds one course row in a RecyclerView: the course name, a listening-progress label and an
 * avatar image. setInfo reads a ParentingCourseItem and turns played time against duration into a
 * whole percentage that picks one of three label states. The image loader delivers bitmaps through
 * avatarTarget, exposed by getIvAvatar, and every outcome ends in setAvatar.
 */
package com.dw.btime.course.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class MyCourseHolder extends BaseRecyclerImgHolder {
    private ImageView avatarView;
    private TextView courseNameView;
    private TextView progressView;
    private FrameLayout thumbLayout;

    public MyCourseHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_head);
        courseNameView = itemView.findViewById(R.id.tv_course_name);
        progressView = itemView.findViewById(R.id.tv_progress);
        thumbLayout = itemView.findViewById(R.id.fl_thumb);
    }

    /**
     * The thumbnail's parent must supply RelativeLayout.LayoutParams, or the cast throws.
     */
    public void setFlThumbLayout(int width, int height) {
        if (thumbLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
            params.width = width;
            params.height = height;
            thumbLayout.setLayoutParams(params);
        }
    }

    public void setInfo(ParentingCourseItem item) {
        if (item != null) {
            logTrackInfo = item.logTrackInfo;
            if (!TextUtils.isEmpty(item.courseName)) {
                courseNameView.setText(item.courseName);
            } else {
                courseNameView.setText("");
            }
            int progress = 0;
            if (item.duration > 0) {
                // Integer division truncates the percentage: 450 of 600 gives 75, and a duration
                // of 0 keeps it at 0.
                progress = (item.allPlayedTime * 100) / item.duration;
            }
            // Values of 99 or more count as finished, so 597 of 600 (99) is shown as complete.
            if (progress >= 99) {
                progress = 100;
            }
            if (progress < 0) {
                progress = 0;
            }

            // A value from 1 to 98 shows the formatted percentage, 100 shows the finished text,
            // and 0 hides the label.
            if (progress > 0 && progress < 100) {
                BTViewUtils.setViewVisible(progressView);
                String schedule = itemView.getContext().getResources()
                        .getString(R.string.str_course_listen_progress, progress);
                schedule += "%";
                progressView.setText(schedule);
            } else if (progress == 100) {
                BTViewUtils.setViewVisible(progressView);
                progressView.setText(R.string.str_course_listen_over);
            } else {
                BTViewUtils.setViewGone(progressView);
                progressView.setText("");
            }
        }
    }

    @Override
    public void setAvatar(Bitmap bitmap) {
        if (this.avatarView != null) {
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                // A null bitmap, coming from a placeholder or an error, is replaced by a flat
                // ColorDrawable so that a recycled row does not keep the previous avatar.
                avatarView.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
            }
        }
    }

    public ITarget<Bitmap> getIvAvatar() {
        return avatarTarget;
    }

    /**
     * Each load result, placeholder or error goes through setAvatar, so all image states are drawn
     * in one place.
     */
    ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int loadFrom) {
            applyAvatar(bitmap, loadFrom);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int loadFrom) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable drawable, int loadFrom) {
            setAvatar(null);
        }

        private void applyAvatar(Bitmap bitmap, int loadFrom) {
            setAvatar(bitmap);
        }
    };
}
