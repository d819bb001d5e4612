/*
 * Binds a course row: name, speaker, the card description, learn count, an optional free-listen
 * button and a thumbnail. setInfo stores extraQbbUrl and logTrackInfo. The free-listen click
 * passes both to the listener given to setListenListener. The button shows only when the item has
 * extraDes text. Image callbacks from avatarTarget, exposed by getIvAvatar, go to setAvatar, which
 * draws into ivHead. On a font-size change, three text views are resized.
 */
package com.dw.btime.parenting.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingCourseHolder extends BaseRecyclerImgHolder {
    private ImageView ivHead;
    private TextView tvCourseName;
    private TextView tvSpeaker;
    private TextView tvAgeGroup;
    private TextView tvLearnNum;
    private ImageView ivBottomLine;
    private TextView tvFreeListen;
    private String freeListenUrl;
    private OnFreeListenListener listenListener;

    /**
     * Loader target. A result shows the bitmap, and placeholder or error shows the solid fill
     * through setAvatar(null).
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

    public ParentingCourseHolder(View itemView) {
        super(itemView);
        // In this holder ivHead, not the inherited img, receives the thumbnail in setAvatar.
        ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
        tvCourseName = (TextView) itemView.findViewById(R.id.tv_course_name);
        tvSpeaker = (TextView) itemView.findViewById(R.id.tv_speaker);
        tvAgeGroup = (TextView) itemView.findViewById(R.id.tv_age_group);
        tvLearnNum = (TextView) itemView.findViewById(R.id.tv_learn_num);
        ivBottomLine = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        tvFreeListen = (TextView) itemView.findViewById(R.id.free_listen_tv);

        // freeListenUrl and logTrackInfo are read when the click happens, so the handler uses the
        // item bound most recently.
        tvFreeListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenListener != null) {
                    listenListener.onfreeListen(freeListenUrl, logTrackInfo);
                }

            }
        });
    }

    public void setListenListener(OnFreeListenListener listenListener) {
        this.listenListener = listenListener;
    }

    /**
     * A null item leaves the row unchanged. Otherwise every text view is set on each branch, so a
     * reused row keeps no stale text.
     */
    public void setInfo(ParentingCourseListItem item) {
        if (item == null) {
            return;
        }

        freeListenUrl = item.extraQbbUrl;
        logTrackInfo = item.logTrackInfo;
        if (!TextUtils.isEmpty(item.name)) {
            tvCourseName.setText(item.name);
        } else {
            tvCourseName.setText("");
        }

        // Empty extraDes hides the free-listen button. freeListenUrl is still stored above but
        // cannot be reached by a click.
        if (!TextUtils.isEmpty(item.extraDes)) {
            tvFreeListen.setText(item.extraDes);
            tvFreeListen.setVisibility(View.VISIBLE);
        } else {
            tvFreeListen.setText("");
            tvFreeListen.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.speaker)) {
            tvSpeaker.setText(item.speaker);
        } else {
            tvSpeaker.setText("");
        }

        // The age-group view shows the item's cardDes.
        if (!TextUtils.isEmpty(item.cardDes)) {
            tvAgeGroup.setText(item.cardDes);
        } else {
            tvAgeGroup.setText("");
        }

        if (!TextUtils.isEmpty(item.learnNum)) {
            tvLearnNum.setText(item.learnNum);
        } else {
            tvLearnNum.setText("");
        }

        if (item.isLast) {
            ivBottomLine.setVisibility(View.GONE);
        } else {
            ivBottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        // Resizes only on a change in the large-font setting, passing 1.1f to each call. Only
        // name, age-group and learn-count text are resized; speaker and free-listen text are not.
        if ((largeFont && !this.largeFont) || (!largeFont && this.largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(tvCourseName, 1.1f);
            BTViewUtils.updateTextSizeAfterFontChange(tvAgeGroup, 1.1f);
            BTViewUtils.updateTextSizeAfterFontChange(tvLearnNum, 1.1f);
        }
        this.largeFont = largeFont;
    }

    @Override
    public void setAvatar(Bitmap bitmap) {
        if (ivHead != null) {
            if (bitmap != null) {
                ivHead.setImageBitmap(bitmap);
            } else {
                ivHead.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }

    public ITarget<Bitmap> getIvAvatar() {
        return avatarTarget;
    }

}
