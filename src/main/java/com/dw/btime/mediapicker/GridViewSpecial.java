/*
 * Flattens MediaDateItem sections into Row objects, each either a header or a run of up to four
 * cells. Every cell gets a global index that counts across all sections. onDraw and every hit test
 * walk these rows from the top, summing heights, and imageAt walks the sections to turn a global
 * index back into an IImage. Scrolling uses the view's own scrollY, driven by a GestureDetector
 * and an OverScroller and clamped to the content height minus the view height; the slider thumb
 * follows it. Selection state lives in the Listener: the view asks it what to draw and reports
 * taps and drags by global index. Nothing is drawn until start() has run and onLayout has set
 * cellSize.
 */
package com.dw.btime.mediapicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.dw.btime.mediapicker.cache.ThumbnailLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The picker's grid: date sections of square cells drawn on one scrolling view. A tap on a cell's
 * corner toggles it, a tap elsewhere opens it large, and a long press then a drag selects a run
 * of cells.
 */
public class GridViewSpecial extends View {

    /**
     * The host owns selection. The grid asks isSelected on every draw and reports cells by global
     * index, with the camera cell counted like any other.
     */
    public interface Listener {
        void onImageClicked(int index);

        /**
         * Corner taps pass (index, true, false), and section select-all passes (index, true,
         * true).
         */
        void onImageTapped(int index, boolean resetPending, boolean skipTip);

        void onSelectStart(boolean isFinger);

        boolean isOverMaxNum();

        /**
         * During a drag, the arguments are the cell under the finger, the cell reported before it,
         * and the cell where the drag began. The first call has all three equal.
         */
        void onSelected(int dstIndex, int srcIndex, int anchorIndex, boolean invalidate);

        void onSelectStop();

        void onLayoutComplete(boolean changed);

        void onScroll(float scrollY);

        boolean isSelected(IImage image);

        boolean atCloud(IImage image);

        void onLargeView(int position);

        void onCameraImageClick(boolean record);

        long getDurationFromMP(String path);

        boolean isPhotoSelected();
    }

    /**
     * cellSize is (width - 3 * spacing) / 4. For example, a 1080 px view at density 3 has spacing
     * 6, so cellSize is (1080 - 18) / 4 = 265.
     */
    private static final int COLUMNS = 4;

    /** One drawn row: a section header or a row of cells starting at {@code first}. */
    private static class Row {
        MediaDateItem header;
        /**
         * Used on header rows only: the global index range of the section, which select-all walks.
         * Cell rows keep first at -1 on headers, and on cell rows count is 1 to 4.
         */
        int sectionFirst;
        int sectionCount;
        int first = -1;
        int count;
    }

    private Listener listener;
    private ThumbnailLoader imageLoader;
    private List<MediaDateItem> items;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Maps an image id to its duration in ms. A 0 entry means the lookup was already started or
     * found nothing, so it is never started again.
     */
    private final HashMap<Long, Long> durations = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final OverScroller scroller;
    private final GestureDetector detector;
    /**
     * Set by start() and cleared by stop(). onDraw and the load callback do nothing while it is
     * false.
     */
    private boolean running;
    private boolean multiSelected = true;
    private boolean needSelectAll;
    /**
     * When true, start() keeps the current scroll position, clamped to the new content, instead of
     * returning to the top.
     */
    private boolean lastBucketId;
    /**
     * When true, an item with empty info still gets a header if its time is positive.
     */
    private boolean oldBabyFD;
    private boolean exclusion;
    private boolean canSlideSelected;
    private int pressedIndex = -1;
    private int cellSize;
    private int spacing;
    private int headerHeight;
    private View slider;
    // slide selection
    private boolean sliding;
    /**
     * The cell a drag began on and the last cell reported to onSelected. Both are -1 outside a
     * drag.
     */
    private int anchorIndex = -1;
    private int lastIndex = -1;

    public GridViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes scale with density: at density 3, spacing is 6 px, the header row is 108 px and
        // the text is 39 px.
        float density = getResources().getDisplayMetrics().density;
        spacing = (int) (2 * density);
        headerHeight = (int) (36 * density);
        paint.setTextSize(13 * density);
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling in progress. Returning true makes the detector receive
                // the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is positive when the finger moves up, which raises scrollY, and the result is
                // clamped to the content.
                scrollTo(0, clampScroll(getScrollY() + (int) dy));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is negated because content moves against the finger. The fling is
                // bounded to 0..maxScroll, and computeScroll applies each step.
                scroller.fling(0, getScrollY(), 0, (int) -vy, 0, 0, 0, maxScroll());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Event y is in view coordinates, and adding scrollY turns it into the content y
                // that rowAt expects.
                handleTap(e.getX(), e.getY() + getScrollY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A press on a header or in a gap gives -1, which startSlide rejects because
                // imageAt(-1) is null.
                startSlide(indexAt(e.getX(), e.getY() + getScrollY()));
            }
        });
        setFocusable(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setImageLoader(ThumbnailLoader loader) {
        imageLoader = loader;
    }

    public void setImageList(List<MediaDateItem> items) {
        // Rows store the counts read now, while imageAt reads the list live, so a changed list
        // needs another setImageList or start().
        this.items = items;
        buildRows();
    }

    public void setNeedSelectAll(boolean flag) {
        needSelectAll = flag;
    }

    public void setIsLastBucketId(boolean flag) {
        lastBucketId = flag;
    }

    public void setOldBabyFD(boolean flag) {
        oldBabyFD = flag;
    }

    public void setMultiSelected(boolean flag) {
        multiSelected = flag;
    }

    public void setExclusion(boolean flag) {
        exclusion = flag;
    }

    public void setCanSlideSelected(boolean can) {
        canSlideSelected = can;
    }

    public void setPressedIndex(int index) {
        pressedIndex = index;
        invalidate();
    }

    /** Shows the scroll thumb beside the grid. */
    public void bindSlider(View view) {
        slider = view;
        updateSlider();
    }

    public void recoverSlider() {
        if (slider != null) {
            slider.setTranslationY(0);
        }
    }

    public void start() {
        // Rows are rebuilt on every start, because stop() cleared both items and rows.
        running = true;
        buildRows();
        if (!lastBucketId) {
            scrollTo(0, 0);
        } else {
            scrollTo(0, clampScroll(getScrollY()));
        }
        invalidate();
    }

    public void stop() {
        running = false;
        // Ends any drag first so the host receives onSelectStop before the items go away.
        stopSlideSelected();
        items = null;
        rows.clear();
        invalidate();
    }

    public void stopSlideSelected() {
        // The stop is reported only when a drag was active, so repeated calls report it once.
        if (sliding) {
            sliding = false;
            anchorIndex = -1;
            lastIndex = -1;
            if (listener != null) {
                listener.onSelectStop();
            }
        }
    }

    /**
     * For two items with 6 and 3 images, both with info, the rows are: header(0, 6), cells 0-3,
     * cells 4-5, header(6, 3), cells 6-8. Null items, items without a list and empty lists add no
     * rows, and imageAt skips or subtracts them the same way, so the indexes agree.
     */
    private void buildRows() {
        rows.clear();
        if (items == null) {
            return;
        }
        int base = 0;
        for (MediaDateItem item : items) {
            if (item == null || item.getImageList() == null) {
                continue;
            }
            int count = item.getImageList().getCount();
            if (count <= 0) {
                continue;
            }
            // && binds tighter than ||, so a header appears when info is non-empty, or when
            // oldBabyFD is set and time is positive.
            if (!TextUtils.isEmpty(item.info) || oldBabyFD && item.time > 0) {
                Row header = new Row();
                header.header = item;
                header.sectionFirst = base;
                header.sectionCount = count;
                rows.add(header);
            }
            for (int i = 0; i < count; i += COLUMNS) {
                Row row = new Row();
                row.first = base + i;
                row.count = Math.min(COLUMNS, count - i);
                rows.add(row);
            }
            base += count;
        }
        // The content height has changed, so layout and scroll bounds must be recomputed.
        requestLayout();
    }

    /**
     * Subtracts each section's count until the index fits. With counts 6 and 3, index 7 becomes 7
     * - 6 = 1 in the second item. This is linear in the number of sections, and drawCell calls it
     * for every visible cell.
     */
    private IImage imageAt(int index) {
        if (items == null || index < 0) {
            return null;
        }
        for (MediaDateItem item : items) {
            if (item == null || item.getImageList() == null) {
                continue;
            }
            int count = item.getImageList().getCount();
            if (index < count) {
                return item.getImageList().getImageAt(index);
            }
            index -= count;
        }
        return null;
    }

    private int rowHeight(Row row) {
        // Each cell row includes one spacing below its cells.
        return row.header != null ? headerHeight : cellSize + spacing;
    }

    private int contentHeight() {
        int h = 0;
        for (Row row : rows) {
            h += rowHeight(row);
        }
        return h;
    }

    private int maxScroll() {
        // 0 when the content is shorter than the view, so it cannot scroll.
        return Math.max(0, contentHeight() - getHeight());
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, maxScroll()));
    }

    /** The row at content height {@code y}; its top goes to {@code top[0]}. */
    private Row rowAt(float y, int[] top) {
        // A linear scan from the top. A y past the last row returns null, and top[0] is only
        // written on a hit.
        int t = 0;
        for (Row row : rows) {
            int h = rowHeight(row);
            if (y >= t && y < t + h) {
                top[0] = t;
                return row;
            }
            t += h;
        }
        return null;
    }

    private int indexAt(float x, float y) {
        int[] top = new int[1];
        Row row = rowAt(y, top);
        if (row == null || row.header != null || cellSize <= 0) {
            return -1;
        }
        // The gap to a cell's right belongs to that cell's column. With cellSize 265 and spacing
        // 6, x = 600 gives 600 / 271 = 2, the third column, or -1 if the row holds only two cells.
        int column = (int) (x / (cellSize + spacing));
        return column < row.count ? row.first + column : -1;
    }

    private void handleTap(float x, float y) {
        if (listener == null) {
            return;
        }
        int[] top = new int[1];
        Row row = rowAt(y, top);
        if (row == null) {
            return;
        }
        if (row.header != null) {
            // The right half of a header is the select-all target. It matches the right-aligned
            // label drawHeader draws under the same two flags.
            if (needSelectAll && multiSelected && x > getWidth() / 2f) {
                selectSection(row);
            }
            return;
        }
        int index = indexAt(x, y);
        IImage image = imageAt(index);
        if (image == null) {
            return;
        }
        // The camera cell never selects; it reports whether its entry is a video.
        if (image.getId() == ImageManager.CAMERA_IMAGE_ID) {
            listener.onCameraImageClick(ImageManager.isVideo(image));
            return;
        }
        // In single-select mode, every tap on a real image goes to onImageClicked.
        if (!multiSelected) {
            listener.onImageClicked(index);
            return;
        }
        int column = index - row.first;
        float cellLeft = column * (cellSize + spacing);
        // The corner is the cell's top-right quarter, where the check circle is drawn. With
        // cellLeft 271 and cellSize 265, that means x > 403.5 and y less than 132.5 below the row
        // top.
        boolean inCorner = x > cellLeft + cellSize / 2f && y < top[0] + cellSize / 2f;
        if (inCorner) {
            // A disabled video ignores the corner tap, but a tap elsewhere on it still opens the
            // large view.
            if (isDisabled(image)) {
                return;
            }
            listener.onImageTapped(index, true, false);
        } else {
            listener.onLargeView(index);
        }
    }

    /**
     * Skips the camera cell, cells already selected and disabled videos. isOverMaxNum is checked
     * before each tap, so the section stops filling once the host reports the limit.
     */
    private void selectSection(Row header) {
        for (int i = header.sectionFirst; i < header.sectionFirst + header.sectionCount; i++) {
            IImage image = imageAt(i);
            if (image == null || image.getId() == ImageManager.CAMERA_IMAGE_ID || listener.isSelected(image)
                    || isDisabled(image)) {
                continue;
            }
            if (listener.isOverMaxNum()) {
                break;
            }
            listener.onImageTapped(i, true, true);
        }
        invalidate();
    }

    private boolean isDisabled(IImage image) {
        // A video is disabled only when exclusion is on and the host reports a photo already
        // selected.
        return exclusion && ImageManager.isVideo(image) && listener != null && listener.isPhotoSelected();
    }

    private void startSlide(int index) {
        if (!canSlideSelected || !multiSelected || listener == null || imageAt(index) == null) {
            return;
        }
        sliding = true;
        anchorIndex = index;
        lastIndex = index;
        // onSelectStart receives whether the starting cell is already selected.
        listener.onSelectStart(listener.isSelected(imageAt(index)));
        listener.onSelected(index, index, index, true);
        // Keeps a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a drag, the gesture detector is bypassed. A move over a header or gap gives -1
        // and is ignored, so lastIndex still holds the last real cell.
        if (sliding) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                int index = indexAt(event.getX(), event.getY() + getScrollY());
                if (index >= 0 && index != lastIndex) {
                    listener.onSelected(index, lastIndex, anchorIndex, true);
                    lastIndex = index;
                }
                // scroll along at the edges
                if (event.getY() > getHeight() - cellSize / 2f) {
                    // Within half a cell of the top or bottom edge, each move event scrolls a
                    // quarter cell. With cellSize 265 the band is 132.5 px and the step is 66 px,
                    // and a finger held still doesn't scroll.
                    scrollTo(0, clampScroll(getScrollY() + cellSize / 4));
                } else if (event.getY() < cellSize / 2f) {
                    scrollTo(0, clampScroll(getScrollY() - cellSize / 4));
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopSlideSelected();
            }
            return true;
        }
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Applies the next fling position, clamped, until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, clampScroll(scroller.getCurrY()));
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The slider and the host both follow every scroll change, whether it comes from a drag, a
        // fling or scrollTo.
        updateSlider();
        if (listener != null) {
            listener.onScroll(t);
        }
    }

    private void updateSlider() {
        if (slider != null) {
            // The thumb's travel is proportional to scroll. With a 1000 px view, a 100 px slider,
            // max 3000 and scroll 1500, it moves 900 * 1500 / 3000 = 450 px.
            int max = maxScroll();
            float range = getHeight() - slider.getHeight();
            slider.setTranslationY(max > 0 && range > 0 ? range * getScrollY() / max : 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division leaves any leftover pixels at the right edge.
        cellSize = (right - left - spacing * (COLUMNS - 1)) / COLUMNS;
        if (listener != null) {
            listener.onLayoutComplete(changed);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is already offset by scrollY, so rows are drawn at content coordinates, and
        // only rows overlapping the visible band are drawn.
        if (!running || cellSize <= 0) {
            return;
        }
        int scrollY = getScrollY();
        int t = 0;
        for (Row row : rows) {
            int h = rowHeight(row);
            if (t + h >= scrollY && t <= scrollY + getHeight()) {
                if (row.header != null) {
                    drawHeader(canvas, row, t);
                } else {
                    for (int c = 0; c < row.count; c++) {
                        drawCell(canvas, row.first + c, c * (cellSize + spacing), t);
                    }
                }
            }
            t += h;
        }
    }

    private void drawHeader(Canvas canvas, Row row, int top) {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        // ascent is negative, so subtracting half of descent + ascent centres the text vertically
        // in the header.
        float baseline = top + headerHeight / 2f - (paint.descent() + paint.ascent()) / 2;
        String info = row.header.info != null ? row.header.info : "";
        canvas.drawText(info, spacing * 4, baseline, paint);
        if (needSelectAll && multiSelected) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getResources().getString(com.dw.btime.R.string.str_select_all), getWidth() - spacing * 4, baseline, paint);
        }
    }

    private void drawCell(Canvas canvas, final int index, int left, int top) {
        final IImage image = imageAt(index);
        // A grey square is drawn first so the cell shows while its bitmap loads.
        rect.set(left, top, left + cellSize, top + cellSize);
        paint.setColor(0xffe0e0e0);
        canvas.drawRect(rect, paint);
        if (image == null) {
            return;
        }
        if (image.getId() == ImageManager.CAMERA_IMAGE_ID) {
            paint.setColor(0xff333333);
            canvas.drawRect(rect, paint);
            drawCentered(canvas, getResources().getString(com.dw.btime.R.string.str_camera), Color.WHITE);
            return;
        }
        Bitmap bitmap = null;
        if (imageLoader != null) {
            // The callback only asks for a redraw, and the next onDraw calls loadImage again for
            // this cell.
            bitmap = imageLoader.loadImage(image, cellSize, cellSize, new ThumbnailLoader.LoadedCallback() {
                @Override
                public void onLoaded(IImage loaded, Bitmap b) {
                    if (b != null && running) {
                        invalidate();
                    }
                }
            });
        }
        // A recycled bitmap is skipped, because drawing it would throw.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, rect, null);
        }
        boolean isVideo = ImageManager.isVideo(image);
        if (isVideo) {
            long duration = videoDuration(image);
            if (duration > 0) {
                // Rounds to the nearest second: 65499 ms gives 65 s, shown as "1:05". Minutes are
                // not capped, so 3700 s shows as "61:40".
                long s = (duration + 500) / 1000;
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format(Locale.US, "%d:%02d", s / 60, s % 60), rect.right - spacing * 2,
                        rect.bottom - spacing * 2, paint);
            }
        }
        if (listener == null) {
            return;
        }
        if (index == pressedIndex || isDisabled(image)) {
            paint.setColor(0x80ffffff);
            canvas.drawRect(rect, paint);
        }
        if (listener.atCloud(image)) {
            paint.setColor(0xff4fc3f7);
            canvas.drawCircle(rect.left + cellSize / 8f, rect.bottom - cellSize / 8f, cellSize / 14f, paint);
        }
        // Paint is shared by every draw, so the style is set back to FILL after the stroked ring,
        // or later fills would draw as outlines.
        if (multiSelected) {
            boolean selected = listener.isSelected(image);
            float cx = rect.right - cellSize / 7f;
            float cy = rect.top + cellSize / 7f;
            float radius = cellSize / 10f;
            if (selected) {
                paint.setColor(0x66000000);
                canvas.drawRect(rect, paint);
                paint.setColor(0xfff96b8c);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius, paint);
            }
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // The ring's stroke width equals the grid spacing.
            paint.setStrokeWidth(spacing);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    private void drawCentered(Canvas canvas, String text, int color) {
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.exactCenterX(), rect.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    /** The store's duration, else one read from the file once, off the main thread. */
    private long videoDuration(final IImage image) {
        // Zero is stored before the lookup, so draws during the lookup return 0 without starting
        // another. The result is posted back to the main thread, which owns the HashMap, and
        // triggers a redraw. The listener is captured in l, so the worker uses the one present at
        // request time. If the loader or listener is null, the 0 stays and the lookup is never
        // retried.
        if (image.getDuration() > 0) {
            return image.getDuration();
        }
        final long id = image.getId();
        Long known = durations.get(id);
        if (known != null) {
            return known;
        }
        durations.put(id, 0L);
        if (imageLoader != null && listener != null) {
            final Listener l = listener;
            imageLoader.execute(new Runnable() {
                @Override
                public void run() {
                    final long d = l.getDurationFromMP(image.getDataPath());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            durations.put(id, d);
                            invalidate();
                        }
                    });
                }
            });
        }
        return 0;
    }
}
