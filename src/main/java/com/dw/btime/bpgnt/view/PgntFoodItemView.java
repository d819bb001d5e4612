/*
 * Binds one food entry into a list row and is inflated from XML. onFinishInflate looks up the
 * child views, and setInfo then fills the title, a subtitle, up to three eating-status tags and a
 * divider whose anchor depends on whether tags exist. The thumbnail comes from an image loader
 * through the ITarget callbacks, and placeholder, error and result all end in setThumb. setInfo
 * relies on onFinishInflate having run first, because that is where the child view fields are set.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.library.api.EatStatus;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.btime.view.FlowLayout;

import java.util.List;

public class PgntFoodItemView  extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView thumbView;
    private TextView titleView;
    private TextView aliasView;
    private ImageView dividerView;
    private FlowLayout tagContainer;

    public PgntFoodItemView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation has finished. Until then every view field is
        // null, and updateDivider, addEatTags and setThumb check for that.
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title_tv);
        dividerView = (ImageView) findViewById(R.id.line);
        aliasView = (TextView) findViewById(R.id.alies_tv);
        tagContainer = (FlowLayout) findViewById(R.id.viewgroup);
        thumbView = (ImageView) findViewById(R.id.thumb);

    }

    public void setInfo(TreasuryFoodItem item) {
        // A null item leaves the row showing whatever it held before. Each field is written or
        // cleared on every bind, so a reused row does not keep text from an earlier item.
        if (item != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            } else {
                titleView.setText("");
            }

            // The subtitle prefers eatStatusBaby. The alias, prefixed with a resource string, is
            // shown only when that is empty, and the subtitle is cleared when both are empty.
            if(!TextUtils.isEmpty(item.eatStatusBaby)){
                aliasView.setText(item.eatStatusBaby);
            }else if (!TextUtils.isEmpty(item.alias)) {
                aliasView.setText(getResources().getString(R.string.str_pgnt_you_cheng)+item.alias);
            } else {
                aliasView.setText("");
            }
            addEatTags(item.eatList);
            // hasTags checks the raw list, not how many tag views were actually added.
            boolean hasTags = item.eatList!=null && !item.eatList.isEmpty();
            updateDivider(item.isDividerHidden,item.isBottom,hasTags);

        }
    }

    private void updateDivider(boolean shouldHideDivider, boolean isBottom,boolean hasTags){
        if (dividerView == null) {
            return;
        }
        // INVISIBLE, unlike GONE, keeps the divider's space in the layout, so the row height stays
        // the same whether or not the line is drawn.
        if (shouldHideDivider){
            dividerView.setVisibility(INVISIBLE);
        }else{
            dividerView.setVisibility(VISIBLE);
        }
        RelativeLayout.LayoutParams lp = (LayoutParams) dividerView.getLayoutParams();
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_line_left_margin);
        int anchor;
        if (lp  == null){
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        }
        // With tags, the divider goes below the subtitle, beside the tag row. Without tags, it
        // goes below the thumbnail.
        if (hasTags){
            anchor = aliasView.getId();
        } else {
            anchor = thumbView.getId();
        }

        lp.addRule(RelativeLayout.BELOW, anchor);
        // A bottom row gets a full-width line: a RIGHT_OF anchor of 0 drops the thumbnail
        // constraint and the margin is zeroed. Other rows start right of the thumbnail with the
        // dimension margin. Both branches set both values because the params object is reused
        // across binds.
        if (isBottom){
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.leftMargin = 0;
        }else {
            lp.addRule(RelativeLayout.RIGHT_OF, thumbView.getId());
            lp.leftMargin = horizontalMargin;
        }
        dividerView.setLayoutParams(lp);

    }


    private void addEatTags(List<EatStatus> eatTags) {
        if (tagContainer == null) {
            return;
        }
        // Old tags are removed before adding, so repeated binds do not pile up tags and a row
        // bound to an item without tags shows none.
        tagContainer.removeAllViews();
        if (eatTags == null || eatTags.isEmpty()) {
            return;
        }
        // One params object is shared by every tag, and its right margin provides the spacing
        // between tags.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_tag_margin);
        lp.rightMargin = rightMargin;
        // at most three tags are shown
        int count = Math.min(3, eatTags.size());
        for (int i = 0; i < count; i++) {
            EatStatus item = eatTags.get(i);
            // Null entries are skipped but still use up one of the three slots. For [null, A, B,
            // C], only A and B are shown.
            if (item == null) {
                continue;
            }
            View eatTagView = createEatTagView(item);
            if (eatTagView != null) {
                tagContainer.addView(eatTagView, lp);
            }
        }

    }

    private View createEatTagView(EatStatus item) {
        if (item == null) {
            return null;
        }
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent; addEatTags attaches it with the shared FlowLayout
        // params.
        TextView tagView = (TextView) mInflater.inflate(R.layout.pgnt_food_tag_item_view, null);
        // 3: available, 1: forbidden, 2: eat less
        int type = 3;
        if (item.getEatType() != null) {
            type = item.getEatType();
        }
        if (!TextUtils.isEmpty(item.getPeriodName())) {
            tagView.setText(item.getPeriodName());
        } else {
            tagView.setText("");
        }

        // A missing eat type falls back to 3. A value other than 1, 2 or 3 leaves the tag with
        // text but no icon.
        if (type == 3) {
            tagView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_avaliable), null, null, null);
        } else if (type == 1) {
            tagView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_forbid), null, null, null);
        } else if (type == 2) {
            tagView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_less), null, null, null);
        }

        return tagView;

    }


    public void setThumb(Bitmap thumb){
        if (thumbView == null) {
            return;
        }

        // Without a bitmap, the thumbnail gets a flat color drawable, which replaces any earlier
        // image so a reused row does not show another food's picture.
        if (thumb != null) {
            thumbView.setImageBitmap(thumb);
        } else {
            ColorDrawable cd = new ColorDrawable(0xffeeeeee);
            thumbView.setImageDrawable(cd);
        }
    }

    public ImageView getThumb(){
        return thumbView;
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int total) {
        // The given placeholder and error drawables and the total argument are not used; both
        // cases go to setThumb(null).
        loadResult(null, total);
    }

    @Override
    public void loadError(Drawable errDrawable, int total) {
        loadResult(null, total);
    }

    @Override
    public void loadResult(Bitmap result, int total) {
        setThumb(result);
    }
}
