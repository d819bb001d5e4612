/*
 * Header row for an album section. It shows a title with an optional leading icon and, beside it,
 * either a subtitle or a more label but never both. Padding is read from dimension resources once,
 * in the constructor, and kept so the bottom padding can be switched off and restored.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

class TreasuryAlbumTitleView extends FrameLayout {
    private TextView titleText;
    private TextView moreText;
    private TextView subTitleText;
    /**
     * Kept so setBottomPaddingEnabled can restore the original values after the bottom padding has
     * been set to 0.
     */
    int paddingTop;
    int paddingBottom;

    public TreasuryAlbumTitleView(@NonNull Context context) {
        this(context, null);
    }

    public TreasuryAlbumTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout is inflated into this FrameLayout before the views
     * are looked up, so the lookups find children of the inflated layout.
     */
    public TreasuryAlbumTitleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_treasury_item_album_title, this, true);
        paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_title_padding_top);
        paddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_title_padding_bottom);
        int paddingLR = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_title_padding_left_right);
        setPadding(paddingLR, paddingTop, paddingLR, paddingBottom);
        titleText = (TextView) findViewById(R.id.tv_treasury_album_title);
        moreText = (TextView) findViewById(R.id.tv_treasury_album_more);
        subTitleText = (TextView) findViewById(R.id.tv_treasury_album_sub_title);
    }

    /**
     * Always hides the subtitle, so calling this directly also removes a subtitle set earlier.
     */
    public void updateMoreVisibility(boolean showMore) {
        BTViewUtils.setViewGone(subTitleText);
        if (showMore) {
            BTViewUtils.setViewVisible(moreText);
        } else {
            BTViewUtils.setViewGone(moreText);
        }
    }

    /**
     * A non-empty subtitle wins and hides the more label whatever showMore says. A null or empty
     * subtitle falls back to updateMoreVisibility.
     */
    public void setSubTitle(boolean showMore, String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            BTViewUtils.setViewVisible(subTitleText);
            BTViewUtils.setViewGone(moreText);
            subTitleText.setText(subTitle);
        } else {
            updateMoreVisibility(showMore);
        }
    }

    /**
     * Left and right padding keep their current values. Only the bottom padding switches between
     * the stored value and 0.
     */
    public void setBottomPaddingEnabled(boolean paddingEnabled) {
        if (paddingEnabled) {
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
        } else {
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), 0);
        }
    }

    /**
     * A positive resource id puts that drawable at its intrinsic size on the title's left side. An
     * id of 0 or less clears any icon left by an earlier call.
     */
    public void setTitleWithIcon(String title, @DrawableRes int icon) {
        titleText.setText(title);
        if (icon > 0) {
            Drawable drawable = getContext().getResources().getDrawable(icon);
            titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
