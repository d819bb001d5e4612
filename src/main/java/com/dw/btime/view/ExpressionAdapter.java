/*
 * Serves one page of a shared smiley resource array as fixed-size images. The page is the slice
 * starting at page times SmileyParser.PAGE_SIZE, followed by one delete cell.
 */
package com.dw.btime.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;

/**
 * One page of the expression keyboard: the page's smileys, then the delete cell.
 */
public class ExpressionAdapter extends BaseAdapter {
    private final Context context;
    private final int[] resIds;
    private final int start;
    private final int count;

    public ExpressionAdapter(Context context, int[] resIds, int page) {
        this.context = context;
        this.resIds = resIds;
        this.start = page * SmileyParser.PAGE_SIZE;
        // Clamped so the last page holds only what is left and a page past the end holds none.
        // With 30 ids and a page size of 20, page 1 holds 10 and page 2 holds 0.
        this.count = Math.max(0, Math.min(SmileyParser.PAGE_SIZE, resIds.length - start));
    }

    @Override
    public int getCount() {
        // One extra position for the delete cell, which getItem reports as null.
        return count + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < count ? resIds[start + position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        // Reused cells keep their size and scale type; only the image is set again.
        if (convertView instanceof ImageView) {
            iv = (ImageView) convertView;
        } else {
            iv = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.expression_width_and_height);
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        iv.setImageResource(position < count ? resIds[start + position] : R.drawable.smiley_delete);
        return iv;
    }
}
