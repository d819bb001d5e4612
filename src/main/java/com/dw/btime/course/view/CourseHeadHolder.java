/*
 * Binds a course header row: a cover image sized to the screen width at a fixed width-to-height
 * ratio, plus the title, age range, learner count, chapter count and gift tag. setInfo hides the
 * age, chapter and gift views when their values are empty. It shows the divider only when both age
 * and chapter are shown. The image loader reports results through avatarTarget, which sets the
 * cover bitmap or a grey fill.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class CourseHeadHolder extends BaseRecyclerImgHolder {

    private Context context;
    private ImageView lineIv;
    private TextView titleTv;
    private TextView chapterTv;
    private TextView learnTv;
    private TextView fitTv;
    private View chapterLayout;
    private TextView giftTv;

    /**
     * Cover height in pixels: the screen width divided by a fixed ratio. setInfo reuses this and
     * screenWidth as the image request size.
     */
    private int coverHeight;
    private int screenWidth;

    public CourseHeadHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        img = itemView.findViewById(R.id.cover_iv);
        lineIv = itemView.findViewById(R.id.line_iv);
        titleTv = itemView.findViewById(R.id.title_tv);
        chapterTv = itemView.findViewById(R.id.chapter_tv);
        learnTv = itemView.findViewById(R.id.learn_tv);
        fitTv = itemView.findViewById(R.id.fit_tv);
        chapterLayout = itemView.findViewById(R.id.chapter_ll);
        giftTv = itemView.findViewById(R.id.tv_gift);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // For a 1080 px wide screen, 1080 / 2.0955882 ≈ 515.37, which the cast cuts down to 515.
        coverHeight = (int) (screenWidth / 2.0955882f);
        // Reuses the layout params from the layout file when they exist and creates new ones
        // otherwise, so the cover fills the width at coverHeight.
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        if (imgParams == null) {
            imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight);
        } else {
            imgParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            imgParams.height = coverHeight;
        }
        img.setLayoutParams(imgParams);
    }

    @Override
    public void setAvatar(Bitmap bmp) {
        if (img == null) {
            return;
        }
        if (bmp == null) {
            img.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            img.setImageBitmap(bmp);
        }
    }

    public void setInfo(CourseDetailHeadItem headItem) {
        if (headItem == null) {
            return;
        }
        if (headItem.avatarItem != null) {
            // Writes the cover size onto the image item so its request matches the view. The item
            // is changed in place.
            headItem.avatarItem.displayWidth = screenWidth;
            headItem.avatarItem.displayHeight = coverHeight;
        }
        if (!TextUtils.isEmpty(headItem.name)) {
            titleTv.setText(headItem.name);
        } else {
            titleTv.setText("");
        }
        if (!TextUtils.isEmpty(headItem.ageGroup)) {
            fitTv.setText(headItem.ageGroup);
            BTViewUtils.setViewVisible(fitTv);
        } else {
            fitTv.setText("");
            BTViewUtils.setViewGone(fitTv);
        }
        if (!TextUtils.isEmpty(headItem.learnNum)) {
            learnTv.setText(headItem.learnNum);
        } else {
            learnTv.setText("");
        }
        // A chapter count of zero or less hides the whole chapter group, not only its text.
        if (headItem.chapterNum > 0) {
            String text = context.getResources().getString(R.string.str_course_detail_chapter_num_format1, headItem.chapterNum);
            chapterTv.setText(text);
            BTViewUtils.setViewVisible(chapterLayout);
        } else {
            chapterTv.setText("");
            BTViewUtils.setViewGone(chapterLayout);
        }

        if (!TextUtils.isEmpty(headItem.ageGroup) && headItem.chapterNum > 0) {
            BTViewUtils.setViewVisible(lineIv);
        } else {
            BTViewUtils.setViewGone(lineIv);
        }

        if (!TextUtils.isEmpty(headItem.giftTag)) {
            giftTv.setVisibility(View.VISIBLE);
            giftTv.setText(headItem.giftTag);
        } else {
            giftTv.setText("");
            giftTv.setVisibility(View.GONE);
        }
    }

    /**
     * Routes all loader callbacks to setAvatar: a loaded bitmap is shown, and both placeholder and
     * error fall back to the grey fill.
     */
    ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap target, int requestId) {
            onBitmapLoaded(target, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int requestId) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            setAvatar(null);
        }

        public void onBitmapLoaded(Bitmap bmp, int requestId) {
            setAvatar(bmp);
        }
    };

    /**
     * Exposes avatarTarget as the receiver for cover load results.
     */
    public ITarget<Bitmap> getIvAvatar() {
        return avatarTarget;
    }
}
