/*
 * Emoji keyboard panel that sizes itself to the last saved keyboard height, fills a paged
 * ScrollLayout with one GridView per page of smileys, and keeps an Indicator in step with the
 * visible page. Sizes are computed at construction, pages are built once inflation finishes, and
 * updateExpressionBar rebuilds both when a new valid keyboard height is reported. Tapping a cell
 * edits the EditText handed to bindEt: a delete cell removes one character or a whole expression
 * before the cursor, and any other cell inserts its smiley text at the cursor. The edited text is
 * passed through SmileyParser again before it is written back.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ExpressionBar extends RelativeLayout {
    private int defaultHeight;
    /**
     * Height the bar is locked to: the saved keyboard height, or defaultHeight when the saved
     * value is smaller.
     */
    private int lockHeight;
    private int bottomHeight;
    private int indicatorHeight;
    private int gridWidth;
    private int gridHeight;
    private int gridPadding;
    private int itemSize;
    private int horizontalSpacing;
    private int verticalSpacing;
    private Indicator indicator;
    private ScrollLayout scrollLayout;
    private SmileyParser smileyParser;
    private EditText editText;

    public ExpressionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpressionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Pixel sizes must be loaded before computeLayoutSizes runs, since it derives every grid
     * metric from them.
     */
    private void init() {
        defaultHeight = getResources().getDimensionPixelSize(R.dimen.expression_bar_default_height);
        bottomHeight = getResources().getDimensionPixelSize(R.dimen.expression_bar_bottom_height);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height);
        gridPadding = getResources().getDimensionPixelSize(R.dimen.expression_bar_gridview_padding);
        itemSize = getResources().getDimensionPixelSize(R.dimen.expression_bar_gridview_item_size);
        computeLayoutSizes();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the adapters are dropped and the editor and parser references released, so
        // bindEt has to be called again before a tap can edit text.
        clearGridViews();
        editText = null;
        smileyParser = null;
    }

    /**
     * Each child is cast to GridView before its adapter is cleared; any exception in the loop is
     * printed, and removeAllViews is then skipped, so the children stay in place.
     */
    private void clearGridViews() {
        try {
            if (scrollLayout != null) {
                int count = scrollLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = scrollLayout.getChildAt(i);
                    if (v != null) {
                        GridView gridView = (GridView) v;
                        gridView.setAdapter(null);
                    }
                }
                scrollLayout.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be looked up after inflation, so pages are built here, and the bar
        // then forces its own height to lockHeight.
        indicator = (Indicator) findViewById(R.id.exp_indicator);
        scrollLayout = (ScrollLayout) findViewById(R.id.sv_expression);
        initSmileyParser();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = lockHeight;
            setLayoutParams(params);
        }
    }

    private void computeLayoutSizes() {
        int cacheHeight = BTEngine.singleton().getSpMgr().getKeyBoardHeight();
        if (cacheHeight < defaultHeight) {
            lockHeight = defaultHeight;
        } else {
            lockHeight = cacheHeight;
        }
        // Example: lockHeight 800, indicatorHeight 20 and bottomHeight 100 give a grid height of
        // 800 - 40 - 100 = 660.
        gridHeight = lockHeight - 2 * indicatorHeight - bottomHeight;
        gridWidth = ScreenUtils.getScreenWidth(getContext()) - 2 * gridPadding;
        // Spacing assumes 8 columns and 4 rows; e.g. gridWidth 1000 and itemSize 100 give (1000 -
        // 800) / 7 / 2 = 14 with integer division.
        horizontalSpacing = (gridWidth - 8 * itemSize) / 7 / 2;
        verticalSpacing = (gridHeight - 4 * itemSize) / 5 / 2;
    }

    private void initSmileyParser() {
        smileyParser = SmileyParser.getInstance();
        populateExpressionPages();
    }

    /**
     * Rebuilds all pages from scratch, so it can run again after a size change without duplicating
     * grids.
     */
    private void populateExpressionPages() {
        clearGridViews();
        smileyParser = SmileyParser.getInstance();
        // Each page holds 31 entries; e.g. 100 smiley ids give ceil(100 / 31) = 4 pages, the last
        // one partly filled.
        int pageCount
                = (int) Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31.0d);
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(getContext())
                    .inflate(R.layout.expression_grid, scrollLayout, false);
            gridView.setColumnWidth(itemSize);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setPadding(gridPadding, verticalSpacing, gridPadding, verticalSpacing);
            // The adapter gets the whole id array plus the page index and picks its own slice.
            gridView.setAdapter(new ExpressionAdapter(getContext(), SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    insertExpression(i);
                }
            });
            ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(gridWidth, gridHeight);
            scrollLayout.addView(gridView, frameParams);
        }
        scrollLayout.setPageCount(pageCount);
        int margin = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin);
        indicator.setPageCount(
                pageCount, R.drawable.expression_indicator_focused,
                R.drawable.expression_indicator_unfocused, margin);
        // Page changes are pushed to the indicator so its focused dot follows the visible grid.
        scrollLayout.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int screen) {
                indicator.setCurrentPage(
                        screen,
                        R.drawable.expression_indicator_focused,
                        R.drawable.expression_indicator_unfocused);
            }
        });

    }

    /**
     * Requires bindEt to have been called, otherwise a NullPointerException is thrown. Both
     * branches compute content and selection, which are then written back with a single setText.
     */
    private void insertExpression(int pos) {
        if (editText == null) {
            throw new NullPointerException("do you have bind desEt?");
        }
        int curScreen = scrollLayout.getCurScreen();
        String content;
        int selection;
        if (SmileyParser.isDelete(pos, curScreen, scrollLayout.getPageCount())) {
            String trimText = editText.getText().toString();
            // Empty text or a cursor at the start leaves nothing to delete, so the editor is not
            // touched.
            if (TextUtils.isEmpty(trimText)) {
                return;
            }
            int start = editText.getSelectionStart();
            if (0 == start) {
                return;
            }
            // With the cursor at 1, the first character is dropped by keeping the rest of the
            // string, and the cursor moves to 0.
            if (1 == start) {
                //处理边界点
                trimText = trimText.substring(start, trimText.length());
                content = trimText;
                selection = start - 1;
            } else if (start > 1) {
                //删除整个表情
                int oldLen = Utils.checkExpression(start, trimText);
                if (oldLen > 0) {
                    Editable editable = editText.getEditableText();
                    selection = start - oldLen;
                    content = editable.delete(selection, start).toString();
                } else {
                    Editable editable = editText.getEditableText();
                    selection = start - 1;
                    content = editable.delete(selection, start).toString();
                }
            } else {
                content = trimText;
                selection = start;
            }
        } else {
            int start = editText.getSelectionStart();
            // Page and in-page position map to a global smiley index.
            int combindex = combineIndex(curScreen, pos);
            String newStr = smileyParser.getText(combindex).toString();
            Map<String, String> params = new HashMap<>();
            params.put("Result", newStr);
            Flurry.logEvent("Click Expression", params);
            int newStrLen = 0;
            if (!TextUtils.isEmpty(newStr)) {
                newStrLen = newStr.length();
            }
            // Inserts that bring cursor position plus new text to 1000 or more are refused with a
            // tip; e.g. cursor 995 and a 5-character smiley give 1000 and are rejected.
            if (start + newStrLen >= 1000) {
                CommonUI.showTipInfo(getContext(), R.string.str_addnew_text_count_beyond_max);
                return;
            }
            String trimText = editText.getText().toString();
            String temp;
            // A negative selection start (no cursor) appends at the end; otherwise the smiley is
            // spliced in at the cursor.
            if (start < 0 || start == trimText.length()) {
                temp = trimText + newStr;
            } else {
                String begin = trimText.substring(0, start);
                String end = trimText.substring(start, trimText.length());
                temp = begin + newStr + end;
            }
            if (TextUtils.isEmpty(temp)) {
                return;
            }
            content = temp;
            // The cursor lands right after the inserted text, or at the end when there was no
            // cursor.
            selection = start < 0 ? temp.length() : start + newStr.length();
        }
        // The whole text, old and new, is run through addSmileySpans, not just the inserted part.
        CharSequence charSequence =
                smileyParser.addSmileySpans(getContext(), content, false);
        if (charSequence != null && !TextUtils.isEmpty(charSequence.toString())) {
            try {
                editText.setText(charSequence);
                editText.requestFocus();
                // A negative selection is clamped to 0 before setSelection.
                if (selection >= 0) {
                    editText.setSelection(selection);
                } else {
                    editText.setSelection(0);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // If span conversion yields null or empty text, the editor is cleared.
            editText.setText("");
        }
    }

    public void bindEt(EditText n) {
        editText = n;
    }

    /**
     * Heights below defaultHeight or equal to the current lock are ignored. A new height is saved
     * first, then sizes, pages and the bar's own height are rebuilt in that order, since pages
     * take their sizes from the recomputed fields.
     */
    public void updateExpressionBar(int newHeight) {
        if (newHeight < defaultHeight // newHeight < defaultHeight , 认为是不合法的
                || newHeight == lockHeight) {
            return;
        }
        BTEngine.singleton().getSpMgr().setKeyBoardHeight(newHeight);
        computeLayoutSizes();
        populateExpressionPages();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = lockHeight;
            setLayoutParams(lp);
        }
    }

    /**
     * Same rule as computeLayoutSizes, read fresh from storage without changing any field.
     */
    public int getLockHeight() {
        int cacheHeight = BTEngine.singleton().getSpMgr().getKeyBoardHeight();
        if (cacheHeight < defaultHeight) {
            return defaultHeight;
        } else {
            return cacheHeight;
        }
    }

    /**
     * Example: page 2, position 5 gives 2 * 31 + 5 = 67.
     */
    private int combineIndex(int curScreen, int pos) {
        return curScreen * 31 + pos;
    }
}
