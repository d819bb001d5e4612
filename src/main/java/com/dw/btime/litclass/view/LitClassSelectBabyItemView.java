/*
 * Renders one selectable student row with a check icon, an avatar and a name. Child views are
 * bound in onFinishInflate; setInfo then applies a StudentItem's open, name and selected flags and
 * fixes its avatar display size. The image loader delivers the avatar through the ITarget
 * callbacks, and each one ends in setAvatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.MonitorTextView;

public class LitClassSelectBabyItemView extends RelativeLayout implements ITarget<Bitmap> {

    public LitClassSelectBabyItemView(Context context) {
        super(context);
    }

    public LitClassSelectBabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LitClassSelectBabyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views stay null until onFinishInflate.
     */
    private ImageView selectedView;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private View contentView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectedView = (ImageView) findViewById(R.id.selected_iv);
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        nameView = (MonitorTextView) findViewById(R.id.name_tv);
        contentView = findViewById(R.id.content);
    }

    public void setInfo(StudentItem studentItem) {
        if (studentItem != null) {
            // When open is false, the whole content area is hidden, but the other fields are still
            // updated.
            if (studentItem.open) {
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(GONE);
            }
            // An empty name is set to an empty string explicitly, so a reused row does not show
            // the previous name.
            if (!TextUtils.isEmpty(studentItem.name)) {
                nameView.setBTText(studentItem.name);
            } else {
                nameView.setBTText("");
            }
            // Unlike the other item views, this always overwrites the avatar's display size with
            // the select-baby dimensions, even when a size is already set.
            if (studentItem.avatarItem != null) {
                studentItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
                studentItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);
            }
            // The icon reflects the selected flag each time the row is bound.
            if (studentItem.selected) {
                selectedView.setImageResource(R.drawable.ic_select_baby_selected);
            } else {
                selectedView.setImageResource(R.drawable.ic_select_baby_unselected);
            }
        }
    }

    /**
     * A null bitmap shows the default avatar.
     */
    public void setAvatar(Bitmap bm) {
        if (avatarView == null) return;
        if (bm == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageBitmap(bm);
        }
    }

    /**
     * The placeholder and error drawables are ignored; both callbacks show the default avatar
     * through loadResult(null).
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int reqId) {
        loadResult(null, reqId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int reqId) {
        loadResult(null, reqId);
    }

    @Override
    public void loadResult(Bitmap result, int reqId) {
        setAvatar(result);
    }
}
