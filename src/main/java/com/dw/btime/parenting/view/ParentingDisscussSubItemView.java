/*
 * Shows one slot of the rotating discussion strip: a comment's text and its author's avatar. The
 * views are found in onFinishInflate, so setContent and setAvatar do nothing before inflation.
 * Image loads target avatarTarget, which getAvatarIv hands out and which feeds each result into
 * setAvatar.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.util.BTViewUtils;

public class ParentingDisscussSubItemView extends RelativeLayout {
    private ImageView avatarIv;
    private TextView contentTv;

    /**
     * The tag is ignored, so whichever bitmap is delivered last is the one displayed.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            setAvatarResult(bitmap, tag);
        }

        public void setAvatarResult(Bitmap bitmap, int tag) {
            ParentingDisscussSubItemView.this.setAvatar(bitmap);
        }
    };

    public ParentingDisscussSubItemView(Context context) {
        super(context);
    }

    public ParentingDisscussSubItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentingDisscussSubItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarIv = (ImageView) findViewById(R.id.avatar_iv);
        contentTv = (TextView) findViewById(R.id.saying_tv);
    }

    public void setContent(String content) {
        if (contentTv == null) {
            return;
        }
        // Null or empty content clears the text instead of keeping the previous comment.
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
        } else {
            contentTv.setText("");
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (avatarIv == null) {
            return;
        }
        // A null bitmap shows the default avatar drawable. The scroll view relies on this to blank
        // a slot before starting a new load.
        if (bitmap == null) {
            avatarIv.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarIv.setImageBitmap(bitmap);
        }
    }

    public ITarget<Bitmap> getAvatarIv() {
        return avatarTarget;
    }

    public void onFontChanged() {
        BTViewUtils.updateTextSizeAfterFontChange(contentTv);
    }

}
