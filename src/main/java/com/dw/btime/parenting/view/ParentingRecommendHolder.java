/*
 * View holder for the parenting recommendation row, which shows a text line built from a baby's
 * nickname and an avatar image. setInfo fills in the text and sizes the baby's avatar FileItem,
 * but it loads nothing. The image arrives when a loader delivers a bitmap to the target returned
 * by getAvatarIv, which forwards it to setAvatar. The avatar ImageView is also exposed to the base
 * holder as img.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingRecommendHolder extends BaseRecyclerImgHolder {
    private Context context;
    private MonitorTextView recommendTv;
    private ImageView avatarIv;

    public ParentingRecommendHolder(View v) {
        super(v);
        context = v.getContext();
        avatarIv = (ImageView) v.findViewById(R.id.avatar_iv);
        recommendTv = (MonitorTextView) v.findViewById(R.id.recommend_tv);
        img = avatarIv;
    }

    public void setInfo(Common.BabyItem babyItem) {
        if (babyItem == null) return;
        if (!TextUtils.isEmpty(babyItem.nickName)) {
            recommendTv.setText(context.getResources().getString(R.string.str_parenting_recommend_format, babyItem.nickName));
        } else {
            // A missing nickname still formats the string, with an empty name in its place.
            recommendTv.setText(context.getResources().getString(R.string.str_parenting_recommend_format, ""));
        }

        // Width and height come from dimension resources, so the later image request matches the
        // avatar's size on screen.
        if (babyItem.avatarItem != null) {
            babyItem.avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.parenting_recommend_avatar_width);
            babyItem.avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.parenting_recommend_avatar_height);
        }
    }

    @Override
    public void setAvatar(Bitmap bmp) {
        if (avatarIv == null) {
            return;
        }
        // A null bitmap, including a null result passed through the target, shows the default
        // avatar.
        if (bmp == null) {
            avatarIv.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarIv.setImageBitmap(bmp);
        }
    }

    public ITarget<Bitmap> getAvatarIv() {
        return avatarTarget;
    }

    /**
     * Initialized as a field, so it exists before the constructor body runs, and each holder has
     * its own target bound to its own avatar view.
     */
    private ITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int loadedFrom) {
            setBitmapResult(resource, loadedFrom);
        }

        public void setBitmapResult(Bitmap result, int loadedFrom) {
            ParentingRecommendHolder.this.setAvatar(result);
        }
    };

    @Override
    public void onFontChanged() {
        boolean b = BTEngine.singleton().getConfig().isLargeFont();
        // Text sizes are recomputed only when the large-font setting has flipped since the last
        // call; largeFont then records the current setting for the next comparison.
        if ((b && !largeFont) || (!b && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(recommendTv);
        }
        largeFont = b;


    }
}
