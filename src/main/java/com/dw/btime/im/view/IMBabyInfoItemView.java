/*
 * Binds one baby to a grid cell: setInfo writes the name, and the image loader drives the avatar
 * through the ITarget callbacks, each of which ends in setAvatar. The child views are only looked
 * up in onFinishInflate, so the cell must be inflated from a layout with avatar and name_tv before
 * either setter shows anything.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

/**
 * A baby cell of the user-detail grid: avatar and name.
 */
public class IMBabyInfoItemView extends LinearLayout implements ITarget<Bitmap> {
    private ImageView avatarView;
    private TextView nameView;

    public IMBabyInfoItemView(Context context) {
        super(context);
    }

    public IMBabyInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name_tv);
    }

    public void setInfo(IMBabyItem item) {
        if (item == null) {
            return;
        }
        // Null and empty nicknames both become an empty string, which clears any name written
        // earlier.
        nameView.setText(TextUtils.isEmpty(item.nickName) ? "" : item.nickName);
    }

    public void setAvatar(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        // Placeholder and error loads also pass null here, so both show the default avatar.
        if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        setAvatar(bitmap);
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        setAvatar(null);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        setAvatar(null);
    }
}
