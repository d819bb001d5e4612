/*
 * Row view that shows one EvaluationItem and also serves as the image-load target for its avatar.
 * onFinishInflate finds the child views. setInfo writes the item's text into them, so it has to
 * run after inflation, because it uses those views without null checks. setInfo also writes back
 * to the item: it caches the computed birth text in babyBirth, and it sets the avatar's display
 * size from dimension resources when no size is set yet.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.view.MonitorTextView;

public class EvaluationItemView extends FrameLayout implements ITarget<Bitmap> {
    private ImageView avatarIv;
    private TextView titleTv;
    private MonitorTextView desTv;
    private TextView birthTv;
    private TextView tagTv;
    private View tagZone;
    private View lineView;

    public EvaluationItemView(@NonNull Context context) {
        super(context);
    }

    public EvaluationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluationItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarIv = (ImageView) findViewById(R.id.avatar_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        birthTv = (TextView) findViewById(R.id.birth_tv);
        tagTv = (TextView) findViewById(R.id.tag_tv);
        lineView = findViewById(R.id.line);
        tagZone = findViewById(R.id.tag_ll);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);
    }

    public void setInfo(EvaluationItem info) {
        // A null item leaves the views showing whatever was bound before.
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.title)) {
            titleTv.setText(info.title);
        } else {
            titleTv.setText("");
        }

        if (!TextUtils.isEmpty(info.content)) {
            desTv.setBTText(info.content);
        } else {
            desTv.setText("");
        }

        if (!TextUtils.isEmpty(info.detail)) {
            tagTv.setText(info.detail);
        } else {
            tagTv.setText("");
        }

        if (!TextUtils.isEmpty(info.babyBirth)) {
            birthTv.setText(info.babyBirth);
        } else {
            // Computed once and cached on the item, so later binds reuse it until
            // EvaluationItem.update clears it.
            info.babyBirth = MsgUtils.getBirthStr(getContext(), info.year, info.month, info.day);
            if (!TextUtils.isEmpty(info.babyBirth)) {
                birthTv.setText(info.babyBirth);
            } else {
                birthTv.setText("");
            }
        }

        // The tag row and its divider line are shown or hidden together, depending on whether
        // detail is empty.
        if (TextUtils.isEmpty(info.detail)) {
            tagZone.setVisibility(GONE);
            lineView.setVisibility(GONE);
        } else {
            tagZone.setVisibility(VISIBLE);
            lineView.setVisibility(VISIBLE);
        }

        // The size is filled only when the width or the height is 0 or negative, and then both are
        // set from the dimension resources.
        if (info.avatarItem != null && (info.avatarItem.displayWidth <= 0
                || info.avatarItem.displayHeight <= 0)) {
            info.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                    R.dimen.parent_task_baby_avatar_width);
            info.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                    R.dimen.parent_task_baby_avatar_height);
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (avatarIv == null) {
            return;
        }
        // A null bitmap, which the placeholder and error callbacks pass through loadResult, shows
        // ic_default_avatar.
        if (bitmap == null) {
            avatarIv.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarIv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        loadResult(null, tag);
    }

    /**
     * The tag is not compared here, so whichever result arrives last is the one shown.
     */
    @Override
    public void loadResult(Bitmap response, int tag) {
        setAvatar(response);
    }
}
