/*
 * Fills a search-result row for a food entry: setInfo writes the title, a secondary line and up to
 * three eat-status tags from a TreasuryFoodItem, and adjusts vertical padding by the item's
 * position in the list. The picture is supplied separately through setThumb. The child views are
 * looked up once in onFinishInflate, so the row must be inflated from XML before setInfo or
 * setThumb is called. Each tag is built by createEatTagView from an EatStatus and appended to the
 * FlowLayout by addEatTags.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.bravero.webser.library.api.EatStatus;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.FlowLayout;

import java.util.List;

public class TreasurySearchFoodItemView extends RelativeLayout {
    private ImageView thumbView;
    private TextView titleView;
    private TextView aliasView;
    private FlowLayout tagLayout;

    public TreasurySearchFoodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run only after inflation completes; until then all four view fields are
        // null.
        titleView = (TextView)findViewById(R.id.title_tv);
        aliasView = (TextView)findViewById(R.id.alies_tv);
        tagLayout = (FlowLayout)findViewById(R.id.viewgroup);
        thumbView = (ImageView)findViewById(R.id.thumb);
    }

    public void setInfo(TreasuryFoodItem item) {
        if (item == null) {
            return;
        }
        Resources res = getResources();
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        } else {
            titleView.setText("");
        }
        // eatStatusBaby takes precedence over alias. An alias is shown after the
        // str_pgnt_you_cheng string, so alias "X" yields that string followed directly by "X".
        if (!TextUtils.isEmpty(item.eatStatusBaby)) {
            aliasView.setText(item.eatStatusBaby);
        } else if (!TextUtils.isEmpty(item.alias)) {
            aliasView.setText(String.format("%s%s", res.getString(R.string.str_pgnt_you_cheng), item.alias));
        } else {
            aliasView.setText("");
        }

        addEatTags(item.eatList);

        // 14 dp converted to pixels for the current display density.
        int padding = ScreenUtils.dp2px(getContext(), 14.0F);
        // A row that is both first and last gets the extra padding on top and bottom. Otherwise
        // only the edge matching its position changes, and the opposite side keeps its current
        // padding.
        if (item.first && item.last) {
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        } else if (item.first){
            setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
        } else if (item.last) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padding);
        }
    }

    private void addEatTags(List<EatStatus> eatStatusList) {
        if (tagLayout == null || eatStatusList == null || eatStatusList.isEmpty()) {
            return;
        }
        // Clearing first keeps tags from an earlier bind from piling up in the same layout.
        tagLayout.removeAllViews();
        // This one LayoutParams instance is passed to every added tag, so all tags share the same
        // wrap-content size and right margin.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_tag_margin);
        int count = eatStatusList.size();
        // At most three tags are shown: a list of five uses entries 0 to 2. A null entry in that
        // range is skipped and not replaced, so fewer than three tags may appear.
        int maxSize = Math.min(3, count);
        for (int i = 0; i < maxSize; i++) {
            EatStatus eatStatus = eatStatusList.get(i);
            if (eatStatus == null) {
                continue;
            }
            View v = createEatTagView(eatStatus);
            if (v != null) {
                tagLayout.addView(v, lp);
            }
        }
    }

    private View createEatTagView(EatStatus eatStatus) {
        if (eatStatus == null) {
            return null;
        }

        // The view is inflated with a null parent, so the layout's root LayoutParams are dropped
        // and the ones from addEatTags apply when it is added.
        TextView v = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pgnt_food_tag_item_view, null);
        // eat type defaults to 3 when not set
        int eatType = 3;
        if (eatStatus.getEatType() != null) {
            eatType = eatStatus.getEatType();
        }

        if (!TextUtils.isEmpty(eatStatus.getPeriodName())) {
            v.setText(eatStatus.getPeriodName());
        } else {
            v.setText("");
        }

        // Types 3, 1 and 2 each get their own left icon; any other value leaves the tag with no
        // compound drawable.
        if (eatType == 3) {
            v.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_avaliable), null,
                    null, null);
        } else if (eatType == 1) {
            v.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_forbid), null,
                    null, null);
        } else if (eatType == 2) {
            v.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_less), null,
                    null, null);
        }

        return v;
    }

    public void setThumb(Bitmap thumb) {
        if (thumbView == null) {
            return;
        }

        // A null bitmap shows a solid ColorDrawable instead of leaving the previous image in
        // place.
        if (thumb == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            thumbView.setImageBitmap(thumb);
        }
    }

    public ImageView getThumb() {
        return thumbView;
    }

}
