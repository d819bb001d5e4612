/*
 * Recycler holder for a single "more" text row that resizes its text when the large-font setting
 * changes.
 */
package com.dw.btime.parentv3.view;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentV3MoreTaskHolder extends BaseRecyclerHolder {
    private TextView moreTextView;

    public ParentV3MoreTaskHolder(View itemView) {
        super(itemView);
        moreTextView = itemView.findViewById(R.id.more_tv);
    }

    @Override
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        // The text is resized only when the setting differs from the last value this holder saw,
        // so repeated calls with no change do nothing.
        if ((largeFont && !this.largeFont) || (!largeFont && this.largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(moreTextView);
        }
        this.largeFont = largeFont;
    }
}
