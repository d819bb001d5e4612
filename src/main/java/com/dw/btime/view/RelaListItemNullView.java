/*
 * Binds an item holding two optional relatives to two tappable slots. setInfo fills or blanks each
 * slot. A tap reports which slot was hit, together with the position last given to setPosition.
 */
package com.dw.btime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.webser.baby.api.Relative;
import com.dw.btime.R;

/**
 * A row of up to two relatives still to invite; a tap on a slot reports which slot and the row.
 */
public class RelaListItemNullView extends LinearLayout {

    public interface OnItemClickListener {
        /**
         * isRelative1 is true for the first slot and false for the second.
         */
        void onItemClick(boolean isRelative1, int pos);
    }

    private View slot1;
    private View slot2;
    private TextView title1;
    private TextView title2;
    private int position;
    private OnItemClickListener listener;

    public RelaListItemNullView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rela_list_item_null_view, this, true);
        slot1 = findViewById(R.id.view_relative1);
        slot2 = findViewById(R.id.view_relative2);
        title1 = (TextView) findViewById(R.id.tv_relative1);
        title2 = (TextView) findViewById(R.id.tv_relative2);
        slot1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(true, position);
                }
            }
        });
        slot2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(false, position);
                }
            }
        });
    }

    /**
     * Set this on each bind when the view is reused, since clicks report this stored value.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setInfo(RelaListItem.RelaListNullItem item) {
        // A null item leaves whatever the view showed before.
        if (item == null) {
            return;
        }
        setSlot(slot1, title1, item.relative1);
        setSlot(slot2, title2, item.relative2);
    }

    private static void setSlot(View slot, TextView title, Relative relative) {
        if (relative == null) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the other slot stays in
            // place.
            slot.setVisibility(INVISIBLE);
        } else {
            slot.setVisibility(VISIBLE);
            // A null title shows as empty text.
            title.setText(relative.getTitle() == null ? "" : relative.getTitle());
        }
    }
}
