/*
 * Keeps the full text apart and rebuilds the shown text through updateText whenever the text, the
 * expand suffix, the expand flag or the width changes. Collapsing lays the text out with
 * StaticLayout at the content width and, past three lines, keeps the first lines and trims the
 * third until it fits with the tail.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that, while collapsed, shows at most COLLAPSED_LINES lines and ends with the expand
 * text; a tap on a collapsed, cut text shows all of it.
 */
public class ExpandTextView extends TextView {
    private static final int COLLAPSED_LINES = 3;
    private static final String ELLIPSIS = "...";

    /**
     * The full text is held here because getText holds the cut version, which would be lost on a
     * width change.
     */
    private CharSequence originalText = "";
    private String expandText = "";
    private boolean expand;
    private boolean cut;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expand && cut) {
                    setExpand(true);
                }
            }
        });
    }

    public void setExpandText(String text) {
        expandText = text == null ? "" : text;
        updateText();
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        updateText();
    }

    public void setOriginalText(CharSequence text) {
        originalText = text == null ? "" : text;
        updateText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes affect the cut; post defers the work until the new width can be read.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateText();
                }
            });
        }
    }

    private void updateText() {
        cut = false;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so the full text is shown and onSizeChanged
        // collapses it later.
        if (expand || width <= 0 || TextUtils.isEmpty(originalText)) {
            setText(originalText);
            return;
        }
        StaticLayout layout = new StaticLayout(originalText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            setText(originalText);
            return;
        }
        cut = true;
        int lastStart = layout.getLineStart(COLLAPSED_LINES - 1);
        int end = layout.getLineEnd(COLLAPSED_LINES - 1);
        String tail = ELLIPSIS + expandText;
        float tailWidth = getPaint().measureText(tail);
        // The loop drops a trailing newline, then drops characters until the kept part fits with
        // the tail: with width 300 and tail 60, the third line keeps at most 240 pixels.
        while (end > lastStart && (originalText.charAt(end - 1) == '\n'
                || getPaint().measureText(originalText, lastStart, end) + tailWidth > width)) {
            end--;
        }
        setText(originalText.subSequence(0, end) + tail);
    }
}
