/*
 * Shows up to three relatives as round avatars in three TextViews that are looked up after
 * inflation. setRelativeInfos hides all three, sets the third view's text to "+N" when there are
 * more than three relatives, then gives each shown view a gender-based default drawable and starts
 * an image load. When an image arrives, the view's background is replaced with a circular copy of
 * it. The third view gets a dark oval overlay whenever it carries the "+N" text. onFinishInflate
 * must run before setRelativeInfos, because that is where the view list and default drawables are
 * created.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.util.BTBitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class NewBabyCopyRelativeDialogView extends LinearLayout {
    private List<TextView> avatarViews;
    private Drawable defaultFemaleDrawable;
    private Drawable defaultMaleDrawable;

    public NewBabyCopyRelativeDialogView(Context context) {
        super(context);
    }

    public NewBabyCopyRelativeDialogView(Context context,
                                         @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewBabyCopyRelativeDialogView(Context context,
                                         @Nullable AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarViews = new ArrayList<>();
        avatarViews.add((TextView) findViewById(R.id.avatar1));
        avatarViews.add((TextView) findViewById(R.id.avatar2));
        avatarViews.add((TextView) findViewById(R.id.avatar3));
        defaultMaleDrawable = getResources().getDrawable(R.drawable.ic_relative_default_m1);
        defaultFemaleDrawable = getResources().getDrawable(R.drawable.ic_relative_default_f1);
    }

    public void setRelativeInfos(@NonNull List<RelativeInfo> relativeInfos) {
        for (int i = 0; i < avatarViews.size(); i++) {
            avatarViews.get(i).setVisibility(GONE);
        }
        // The overflow text is set before the avatars are drawn because both drawable paths read
        // it to decide on the overlay. For example, five relatives give "+2".
        avatarViews.get(2).setText(relativeInfos.size() > 3 ? "+" + (relativeInfos.size() - 3) : "");
        for (int i = 0; i < 3 && i < relativeInfos.size(); i++) {
            avatarViews.get(i).setVisibility(VISIBLE);
            setDefaultAvatar(avatarViews.get(i), relativeInfos.get(i), i);
            CopyRelativeItem item = new CopyRelativeItem(relativeInfos.get(i));
            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
            }
            setAvatarBitmap(null, i);
            final int position = i;
            // Each target captures its own index, so an image that arrives late still lands on the
            // right view.
            SimpleITarget target = new SimpleITarget() {
                @Override
                public void loadResult(Object result, int errCode) {
                    loadAvatar((Bitmap) result, errCode);
                }

                public void loadAvatar(final Bitmap bitmap, int errCode) {
                    setAvatarBitmap(bitmap, position);
                }
            };
            BTImageLoader.loadImage(getContext(), item.avatarItem, target);
        }
    }

    public void setDefaultAvatar(TextView textView, RelativeInfo relativeInfo, int position) {
        // The gender field is compared with a string resource; any value that does not match falls
        // back to the female default.
        Drawable drawable = getResources().getString(R.string.str_babyinfo_copy_relative_code_male).equals(relativeInfo.getGender())
                ? defaultMaleDrawable : defaultFemaleDrawable;
        if (position == 2 && !TextUtils.isEmpty(avatarViews.get(position).getText())) {
            ShapeDrawable cover = new ShapeDrawable(new OvalShape());
            cover.getPaint().setColor(0x66000000);
            drawable = new LayerDrawable(new Drawable[]{drawable, cover});
        }
        textView.setBackground(drawable);
    }

    private void setAvatarBitmap(final Bitmap bitmap, int position) {
        // A missing bitmap leaves the default drawable already set.
        if (bitmap == null) {
            return;
        }
        if (avatarViews != null && avatarViews.size() > position) {
            try {
                Bitmap newBitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                Drawable drawable;
                if (position == 2 && !TextUtils.isEmpty(avatarViews.get(position).getText())) {
                    ShapeDrawable cover = new ShapeDrawable(new OvalShape());
                    cover.getPaint().setColor(0x66000000);
                    drawable = new LayerDrawable(new Drawable[]{new BitmapDrawable(getResources(), newBitmap), cover});
                } else {
                    drawable = new BitmapDrawable(getResources(), newBitmap);
                }
                avatarViews.get(position).setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
