/*
 * Binds the parenting evaluation card. setInfo chooses the label and body by the card's completed
 * flag: 1 uses the view-result label with completedContent, and any other value uses the start
 * label with content. onFontChanged rescales both texts only when the large-font setting differs
 * from the holder's largeFont field, then stores the new setting.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentingEvaluationHolder extends BaseRecyclerHolder{
    private TextView evaluationTv;
    private TextView contentTv;
    private Context context;

    /**
     * Copied from the bound card so that callers can read the card's state after binding.
     */
    public int completed;
    public ParentingEvaluationHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        evaluationTv = (TextView) itemView.findViewById(R.id.evaluation_tv);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        ImageView bgIv = (ImageView) itemView.findViewById(R.id.evaluation_bg);
        // The background is chosen once, when the holder is created, not for each card.
        bgIv.setImageResource(Utils.getParentingEvaluationBg());
    }

    public void setInfo(ParentEvaCardItem cardItem) {
        // A null card leaves the previously bound texts in place.
        if (cardItem == null) {
            return;
        }
        completed = cardItem.completed;
        logTrackInfo = cardItem.logTrackInfo;
        if (cardItem.completed == 1) {
            evaluationTv.setText(context.getResources().getString(R.string.str_parent_view_evalution));
            if (!TextUtils.isEmpty(cardItem.completedContent)) {
                contentTv.setText(cardItem.completedContent);
            } else {
                contentTv.setText("");
            }
        } else {
            evaluationTv.setText(context.getResources().getString(R.string.str_important_word_start_evalution));
            if (!TextUtils.isEmpty(cardItem.content)) {
                contentTv.setText(cardItem.content);
            } else {
                contentTv.setText("");
            }
        }
    }

    @Override
    public void onFontChanged() {
        boolean isLargeFont = BTEngine.singleton().getConfig().isLargeFont();
        boolean needChange = false;
        // This is true exactly when the two flags differ, so a repeat call with an unchanged
        // setting only reassigns largeFont.
        if ((isLargeFont && !largeFont) || (!isLargeFont && largeFont)) {
            needChange = true;
        }
        if (needChange) {
            BTViewUtils.updateTextSizeAfterFontChange(contentTv);
            BTViewUtils.updateTextSizeAfterFontChange(evaluationTv);
        }
        largeFont = isLargeFont;
    }


}
