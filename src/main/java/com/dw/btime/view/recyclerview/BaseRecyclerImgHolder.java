/*
 * View holder with an optional ImageView and a key string; setImg does nothing until a subclass
 * assigns img.
 */
package com.dw.btime.view.recyclerview;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class BaseRecyclerImgHolder extends BaseRecyclerHolder {
    public String key;
    public ImageView img;

    public BaseRecyclerImgHolder(View itemView) {
        super(itemView);
    }

    public void setImg(Bitmap bitmap) {
        if (img == null) {
            return;
        }
        // A null bitmap shows a solid light gray placeholder rather than leaving the previous
        // image in place.
        if (null != bitmap) {
            img.setImageBitmap(bitmap);
        } else {
            img.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public void setImgWithIndex(Bitmap bitmap, int imgIndex) {
    }

    public void setAvatar(Bitmap bitmap) {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isMultImgs() {
        return false;
    }
}
