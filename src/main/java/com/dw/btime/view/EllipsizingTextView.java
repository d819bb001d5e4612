/*
 * Keeps the caller's full text and refits it on the next draw after the text, size, padding or
 * maxLines change. If the text needs more lines than maxLines, characters are trimmed until the
 * kept text plus "…" fits, and that is shown instead. Listeners hear only changes between cut and
 * whole.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that cuts its text to maxLines with "…" at the end, and tells its listeners when the
 * text goes from whole to cut or back.
 */
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private boolean isEllipsized;
    /**
     * Set by anything that can change the fit, and cleared when resetText runs.
     */
    private boolean isStale;
    /**
     * True only while resetText sets the cut text, so that change is not taken as new full text.
     */
    private boolean programmaticChange;
    private CharSequence fullText;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener != null) {
            ellipsizeListeners.add(listener);
        }
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        isStale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!programmaticChange) {
            fullText = text;
            isStale = true;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        isStale = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        isStale = false;
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout the width is 0, and this run has already cleared isStale, so the
        // text is refitted only after a later size or text change.
        if (fullText == null || width <= 0) {
            return;
        }
        CharSequence workingText = fullText;
        boolean ellipsized = false;
        Layout layout = createLayout(workingText, width);
        int maxLines = getMaxLines();
        // Integer.MAX_VALUE is TextView's value when no line limit is set, so it is treated as no
        // limit.
        if (maxLines > 0 && maxLines != Integer.MAX_VALUE && layout.getLineCount() > maxLines) {
            // Starts from everything that fits in maxLines lines, then drops one character at a
            // time while that text plus "…" still wraps past maxLines.
            int end = layout.getLineEnd(maxLines - 1);
            workingText = fullText.subSequence(0, end);
            while (end > 0 && createLayout(new SpannableStringBuilder(workingText).append(ELLIPSIS), width).getLineCount() > maxLines) {
                end--;
                workingText = fullText.subSequence(0, end);
            }
            workingText = new SpannableStringBuilder(workingText).append(ELLIPSIS);
            ellipsized = true;
        }
        // Skipping an equal text avoids a setText, and the relayout it brings, on every stale
        // draw.
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        // Listeners run only when the state flips, not on every refit.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}
