/*
 * Turns touches on a 3x3 grid of dots into an ordered list of cells and draws that list.
 * onTouchEvent drives everything: a down clears the last pattern and starts a new one, each move
 * adds the dot the finger enters through addCell, an up ends the pattern and reports a copy to the
 * listener, and a cancel clears it. The pattern list and the drawn table change together, with
 * drawn marking which cells are already in the list. onDraw reads both, plus the last touch point.
 * All geometry comes from cellSize, so positions follow the view's current size and padding.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots to draw an unlock pattern on. Cells are joined in the order touched; a cell
 * passed over between two chosen ones is taken too. Lifting the finger hands the pattern over.
 */
public class LockPatternView extends View {

    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One shared Cell per grid position, so the pattern holds these same instances rather than new
     * ones.
     */
    private final Cell[][] cells = new Cell[3][3];
    /**
     * drawn[row][column] is true while that cell is in pattern, which keeps each cell from being
     * added twice.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private final List<Cell> pattern = new ArrayList<>(9);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch point, used only to draw the trailing line while a pattern is in progress.
     */
    private float touchX;
    private float touchY;
    private boolean inProgress;
    private OnPatternListener listener;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                cells[r][c] = new Cell(r, c);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setColor(0xffd2d2d2);
        dotPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths scale with density: 2 dp for the dot rings and 4 dp for the path.
        dotPaint.setStrokeWidth(2 * density);
        selPaint.setColor(0xff66cc33);
        pathPaint.setColor(0xff66cc33);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Resets without telling the listener; onTouchEvent sends onPatternCleared itself wherever it
     * clears.
     */
    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                drawn[r][c] = false;
            }
        }
        inProgress = false;
        invalidate();
    }

    private float cellSize() {
        // Cells are square and sized from the smaller inner side. For example, a 300x400 view
        // without padding gives 100 px cells centered at 50, 150 and 250 on each axis. Before
        // layout the size is 0.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /** The cell whose dot (a third of a cell across) is under x, y, or null. */
    private Cell hitCell(float x, float y) {
        // A point hits a dot when it lies within a third of a cell of the dot's center. Centers
        // are a whole cell apart, so the circles never overlap and at most one cell matches.
        float radius = cellSize() / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return cells[r][c];
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Both offsets must be 0 or ±2 so that the skipped cell sits exactly halfway: from
            // (0,0) to (2,2) it is (1,1), and from (0,0) to (0,2) it is (0,1), while (0,0) to
            // (2,1) has none. The touch handler only passes cells not yet drawn, so both offsets
            // are never 0 together.
            if ((Math.abs(dr) == 2 || dr == 0) && (Math.abs(dc) == 2 || dc == 0)) {
                int mr = last.row + dr / 2;
                int mc = last.column + dc / 2;
                // The middle cell goes in before the touched one, and only if it is not already in
                // the pattern.
                if (!drawn[mr][mc]) {
                    drawn[mr][mc] = true;
                    pattern.add(cells[mr][mc]);
                }
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener gets a copy, so changes it makes to that list do not touch the pattern
            // being built.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and does not take the touch.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // fall through: the touched cell counts as the first one
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    Cell cell = hitCell(x, y);
                    // A cell already in the pattern is passed over, but the trailing line still
                    // follows the finger.
                    if (cell != null && !drawn[cell.row][cell.column]) {
                        addCell(cell);
                    }
                    touchX = x;
                    touchY = y;
                    invalidate();
                }
                // Returning true for the down as well as for moves keeps the later events of the
                // gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    invalidate();
                    // An up with no cell touched ends the gesture without a report. A finished
                    // pattern stays drawn until the next down or clearPattern.
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel discards the pattern and reports it as cleared, not detected.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellSize() / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                canvas.drawCircle(centerX(c), centerY(r), radius, dotPaint);
                // Every dot gets its ring, and chosen dots also get a filled center a third of the
                // ring's radius.
                if (drawn[r][c]) {
                    canvas.drawCircle(centerX(c), centerY(r), radius / 3f, selPaint);
                }
            }
        }
        if (!pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            // While the finger is down the path ends at the touch point, so the line stretches
            // from the last chosen dot to the finger.
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, pathPaint);
        }
    }
}
