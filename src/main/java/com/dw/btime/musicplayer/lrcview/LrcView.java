package com.dw.btime.musicplayer.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Lyrics panel: the current line is highlighted in the middle, the others above and below it.
 * While the seek bar is dragged the lines follow the drag; its end seeks the listener there.
 */
public class LrcView extends View {
    private static final int NORMAL_COLOR = 0x99FFFFFF;
    private static final int HIGHLIGHT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private List<LrcRow> rows;
    private int current;
    private String loadingTip;
    private boolean playing;
    private boolean dragging;
    private ILrcViewListener listener;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(15 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        lineHeight = 32 * density;
    }

    public void setListener(ILrcViewListener listener) {
        this.listener = listener;
    }

    public void setLrc(List<LrcRow> rows) {
        this.rows = rows;
        current = 0;
        invalidate();
    }

    public void setLoadingTipText(String tip) {
        loadingTip = tip;
        invalidate();
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
    }

    public void reset() {
        current = 0;
        dragging = false;
        invalidate();
    }

    public void unInit() {
        rows = null;
        listener = null;
    }

    /** Highlights the line playing at the given time (ms); ignored while dragging. */
    public void seekLrcToTime(long time) {
        if (rows == null || rows.isEmpty() || dragging) {
            return;
        }
        int index = indexAt(time);
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    public void startDrag() {
        dragging = true;
    }

    /** Moves the highlight to the line at the given drag position (ms) while a drag is on. */
    public void dragTo(int time) {
        if (rows == null || rows.isEmpty() || !dragging) {
            return;
        }
        int index = indexAt(time);
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    /** Ends a drag at the given time (ms) and tells the listener which line it landed on. */
    public void endDrag(int time) {
        dragging = false;
        if (rows == null || rows.isEmpty()) {
            return;
        }
        current = indexAt(time);
        invalidate();
        if (listener != null) {
            listener.onLrcSeeked(time, rows.get(current));
        }
    }

    private int indexAt(long time) {
        int index = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).time <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (rows == null || rows.isEmpty()) {
            if (loadingTip != null) {
                paint.setColor(HIGHLIGHT_COLOR);
                canvas.drawText(loadingTip, x, centerY, paint);
            }
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            float y = centerY + (i - current) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            paint.setColor(i == current && playing ? HIGHLIGHT_COLOR : NORMAL_COLOR);
            String text = rows.get(i).content;
            canvas.drawText(text == null ? "" : text, x, y, paint);
        }
    }
}
