/*
 * Fills one search-result row for foods: a thumbnail, a title and a description with the search
 * keyword coloured, and up to three tags for eating periods. Its child views are found in
 * onFinishInflate, so the view must be inflated from XML before setInfo, setThumb or getThumb are
 * called. setInfo clears old tags and old text on each call, so a recycled row shows no leftovers
 * from its last item.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.bravero.webser.library.api.EatStatus;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChildRearingSearchCanEatItemView extends RelativeLayout {

    private ImageView thumbView;
    private TextView titleView;
    private TextView descView;
    private FlowLayout tagsFlow;
    private View dividerView;

    public ChildRearingSearchCanEatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.iv_itemSearchCanEat_img);
        titleView = (TextView) findViewById(R.id.tv_itemSearchCanEat_tittle);
        descView = (TextView) findViewById(R.id.tv_itemSearchCanEat_desc);
        tagsFlow = (FlowLayout) findViewById(R.id.fl_itemSearchCanEat_tags);
        dividerView = findViewById(R.id.view_itemSearchCanEat_div);
    }


    public void setInfo(TreasuryFoodItem treasuryFoodItem, String keyword) {
        if (treasuryFoodItem == null) {
            return;
        }
        // The divider is hidden only for the item flagged first, so the top row has no line above
        // it.
        if(!treasuryFoodItem.first){
            BTViewUtils.setViewVisible(dividerView);
        }else {
            BTViewUtils.setViewGone(dividerView);
        }
        if (!TextUtils.isEmpty(treasuryFoodItem.title)) {
            titleView.setText(highlightKeyword(treasuryFoodItem.title, keyword));
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(treasuryFoodItem.des)) {
            descView.setText(highlightKeyword(treasuryFoodItem.des, keyword));
        } else {
            descView.setText("");
        }
        addEatTags(treasuryFoodItem.eatList);

        FileItem fileItem = null;
        // Only the first file item is used. Its display size is set to 92x68dp before loading, so
        // the image loader works at thumbnail size.
        if (treasuryFoodItem.fileItemList != null && !treasuryFoodItem.fileItemList.isEmpty()) {
            fileItem = treasuryFoodItem.fileItemList.get(0);
        }
        if (fileItem != null) {
            fileItem.index = 0;
            fileItem.displayWidth = ScreenUtils.dp2px(getContext(), 92);
            fileItem.displayHeight = ScreenUtils.dp2px(getContext(), 68);
        }
        BTImageLoader.loadImage(getContext(), fileItem, thumbView);
    }

    /**
     * Clears the flow layout first so a reused row never keeps old tags. It then adds at most
     * three non-null statuses, and each added tag gets a right margin.
     */
    private void addEatTags(List<EatStatus> eatList) {
        if (tagsFlow == null) {
            return;
        }
        tagsFlow.removeAllViews();
        if (eatList == null || eatList.isEmpty()) {
            return;
        }
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_tag_margin);
        for (int i = 0; i < Math.min(3, eatList.size()); i++) {
            EatStatus item = eatList.get(i);
            if (item == null) {
                continue;
            }
            View tag = createEatTagView(item);
            if (tag != null) {
                tagsFlow.addView(tag, params);
            }
        }
    }

    private View createEatTagView(EatStatus item) {
        if (item == null) {
            return null;
        }
        TextView tag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pgnt_food_tag_item_view, null);
        // An eat status with no type is treated as type 3. Type 3, 1 and 2 each get their own left
        // icon; any other value gets text only.
        Integer source = 3;
        if ((item.getEatType() != null)) {
            source = item.getEatType();
        }
        if (!TextUtils.isEmpty(item.getPeriodName())) {
            tag.setText(item.getPeriodName());
        } else {
            tag.setText("");

        }
        if(source == 3){
            tag.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_avaliable), null, null, null);

        }else if(source == 1){

            tag.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_forbid), null, null, null);
        }
        else if(source == 2){

            tag.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_less), null, null, null);
        }
        return tag;
    }

    /**
     * A null bitmap shows a solid colour placeholder, so the old image from a recycled row does
     * not stay in place.
     */
    public void setThumb(Bitmap thumb) {
        if (thumbView == null) {
            return;
        }

        if (thumb == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            thumbView.setImageBitmap(thumb);
        }
    }

    public ImageView getThumb() {
        return thumbView;
    }

    /**
     * Colours every match of the keyword in the text.
     */
    private SpannableStringBuilder highlightKeyword(String content, String keyword) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }

        if (TextUtils.isEmpty(keyword)) {
            return new SpannableStringBuilder(content);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(content);

        List<Pair<Integer, Integer>> indexes = new ArrayList<>();
        try {
            // The keyword is compiled as a regular expression, so characters such as '.' or '('
            // have their regex meaning. A keyword that is not a valid pattern throws. The catch
            // then leaves the text uncoloured.
            Pattern pattern = Pattern.compile(keyword);
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                Pair<Integer, Integer> indexPair = new Pair<>(matcher.start(), matcher.end());
                indexes.add(indexPair);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!indexes.isEmpty()) {
            for (int i = 0; i < indexes.size(); i++) {
                // Match ends come from the same text that the builder holds. The check stops at
                // the first span that would run past the end.
                if (indexes.get(i).second <= sb.length()) {
                    sb.setSpan(new ForegroundColorSpan(Color.parseColor("#fd9320")), indexes.get(i).first, indexes.get(i).second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    break;
                }
            }
        }
        return sb;
    }
}
