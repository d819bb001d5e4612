/*
 * Shows one note card in a recycler list. setInfo writes the title, content and source into three
 * text views and remembers the item, and a tap on the note layout passes that remembered item to
 * the click listener. The source line is collapsed when it is empty, and text sizes are refreshed
 * only when the large-font setting flips.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentingNoteHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private TextView contentTv;
    private TextView sourceTv;
    private LinearLayout noteLayout;

    private ParentingNoteCardItem noteItem;
    private OnNoteClickListener clickListener;

    public ParentingNoteHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.note_title_tv);
        contentTv = itemView.findViewById(R.id.note_content_tv);
        sourceTv = itemView.findViewById(R.id.note_source_tv);
        noteLayout = itemView.findViewById(R.id.note_ll);

        // Reports the item from the most recent setInfo. Before any bind it passes null, and with
        // no listener set the tap is dropped.
        noteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onNoteClicked(noteItem);
                }
            }
        });
    }

    public void setNoteClickListener(OnNoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setInfo(ParentingNoteCardItem item) {
        if (item != null) {
            // Fills the logTrackInfo field inherited from the base holder. A null item leaves the
            // previous binding unchanged.
            logTrackInfo = item.logTrackInfo;
            noteItem = item;
            if (!TextUtils.isEmpty(item.title)) {
                titleTv.setText(item.title);
            } else {
                titleTv.setText("");
            }
            if (!TextUtils.isEmpty(item.content)) {
                contentTv.setText(item.content);
            } else {
                contentTv.setText("");
            }
            // The source is shown only when it is non-empty. GONE removes its space, so an empty
            // source does not leave a gap below the content.
            if (!TextUtils.isEmpty(item.source)) {
                sourceTv.setText(item.source);
                sourceTv.setVisibility(View.VISIBLE);
            } else {
                sourceTv.setText("");
                sourceTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFontChanged() {
        // Refreshes the three text sizes only when the large-font setting differs from the stored
        // largeFont, then stores the new value.
        boolean largeFontNew = BTEngine.singleton().getConfig().isLargeFont();
        if ((largeFontNew && !largeFont) || (!largeFontNew && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleTv);
            BTViewUtils.updateTextSizeAfterFontChange(contentTv);
            BTViewUtils.updateTextSizeAfterFontChange(sourceTv);
        }
        largeFont = largeFontNew;
    }

    /**
     * Callback for taps on a note; it receives the item bound last, or null if none has been
     * bound.
     */
    public interface OnNoteClickListener {
        void onNoteClicked(ParentingNoteCardItem noteCardItem);
    }
}
