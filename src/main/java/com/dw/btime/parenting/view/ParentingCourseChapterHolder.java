/*
 * Binds a course chapter row: the chapter name, a listen-progress label, a thumbnail and a play
 * button. setInfo stores the item's playQbb6Url and logTrackInfo. The play button's click handler
 * passes both to the listener given to setListener; if none was set, a click does nothing. Image
 * results arrive through avatarTarget, exposed by getIvAvatar, and land in setAvatar. setAvatar
 * shows a solid color fill when there is no bitmap. onFontChanged resizes the two text views only
 * when the large-font setting has changed since the last call.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parenting.interfaces.OnCourseMusicPlayListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingCourseChapterHolder extends BaseRecyclerImgHolder {
    private Context context;
    private String playUrl;
    private TextView tvCourseName;
    private TextView tvProgress;
    private ImageView ivBottomLine;
    private OnCourseMusicPlayListener musicPlayListener;

    /**
     * Loader target. Placeholder, error and result all go through setAvatar, with null for the
     * first two.
     */
    ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap data, int from) {
            onBitmapLoaded(data, from);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int from) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            setAvatar(null);
        }

        public void onBitmapLoaded(Bitmap bitmap, int from) {
            setAvatar(bitmap);
        }

    };

    public ParentingCourseChapterHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // img is inherited from BaseRecyclerImgHolder, and setAvatar draws into it.
        img = (ImageView) itemView.findViewById(R.id.thumb_iv);

        tvCourseName = (TextView) itemView.findViewById(R.id.tv_course_name);
        tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        ivBottomLine = (ImageView) itemView.findViewById(R.id.iv_bottom_line);

        // The click handler reads playUrl and logTrackInfo when the click happens, so it uses
        // whichever item was bound last.
        ImageView ivMusicPlay = (ImageView) itemView.findViewById(R.id.iv_music_play);

        ivMusicPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicPlayListener != null) {
                    musicPlayListener.onCoursePlay(playUrl, logTrackInfo);
                }
            }
        });
    }

    public void setListener(OnCourseMusicPlayListener listener) {
        this.musicPlayListener = listener;
    }

    public void setInfo(ParentingCourseListItem item) {
        if (item != null) {
            this.logTrackInfo = item.logTrackInfo;
            if (item.avatarItem != null) {
                // Writes the thumbnail dimension resources into the bound item's avatarItem as its
                // display size, changing the item itself.
                item.avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.parenting_my_course_thumb_width);
                item.avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.parenting_my_course_thumb_height);
            }

            this.playUrl = item.playQbb6Url;

            if (!TextUtils.isEmpty(item.name)) {
                tvCourseName.setText(item.name);
            } else {
                tvCourseName.setText("");
            }

            // Integer percentage of duration played. For example, allPlayedTime 45 and duration 60
            // give 4500 / 60 = 75. A duration of 0 or less keeps the value at 0.
            int listenProgress = 0;
            if (item.duration > 0) {
                listenProgress = item.allPlayedTime * 100 / item.duration;
            }
            // A value of 99 or more becomes 100, and 100 shows the finished text instead of a
            // number. Values below 0 are clamped to 0, and 0 shows the not-started text.
            if (listenProgress >= 99) {
                listenProgress = 100;
            }
            if (listenProgress < 0) {
                listenProgress = 0;
            }
            if (listenProgress > 0) {
                if (listenProgress == 100) {
                    tvProgress.setText(R.string.str_course_listen_over);
                } else {
                    // The number fills the format string, and "%" is appended after it.
                    tvProgress.setText(context.getResources().getString(R.string.str_course_listen_progress, listenProgress)
                            + "%");
                }
            } else {
                tvProgress.setText(R.string.str_course_not_begin_listen);
            }

            // The last chapter hides its bottom divider.
            if (item.isLast) {
                ivBottomLine.setVisibility(View.GONE);
            } else {
                ivBottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFontChanged() {
        // The text is resized only when the setting and the stored this.largeFont differ, so
        // repeated calls with the same setting resize once. The stored flag is updated afterward
        // for the next comparison.
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((largeFont && !this.largeFont) || (!largeFont && this.largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(tvCourseName);
            BTViewUtils.updateTextSizeAfterFontChange(tvProgress);
        }
        this.largeFont = largeFont;
    }

    @Override
    public void setAvatar(Bitmap bitmap) {
        if (img != null) {
            if (bitmap != null) {
                img.setImageBitmap(bitmap);
            } else {
                // A null bitmap gives a solid color drawable instead of leaving the old image in
                // place.
                img.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }

    public ITarget<Bitmap> getIvAvatar() {
        return avatarTarget;
    }
}
