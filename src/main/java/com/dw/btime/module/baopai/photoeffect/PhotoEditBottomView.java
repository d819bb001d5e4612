/*
 * Bottom panel of the photo adjust screen: the constructor inflates the layout, puts the cell
 * views into a horizontal container and connects the close and confirm bar to an OnAdjustBarAction
 * listener. A tap on a cell goes through setCurrentTab. That method records the cell and its type,
 * re-marks which cell is selected, swaps the slider area for a mosaic bar (type 5) or an intensity
 * seek bar, and reports the choice to the listener. Slider moves are then passed on with the
 * current type. Every event is dropped while no listener is set.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.view.photoeditview.EditCellView;
import com.dw.btime.module.baopai.view.photoeditview.MosaicSeekBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditBottomBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;

import java.util.List;

public class PhotoEditBottomView extends LinearLayout {

    private ViewGroup topBarContainer;// 包含拖动条,磨皮的大小选择
    private EditCellView currentCell;// 当前颜色调整类型
    private LinearLayout cellContainer;// 包含multiCell的Container View
    private List<EditCellView> cellViews;// 颜色调整类型列表
    private PhotoEditBottomBar bottomBar;
    private PhotoEditSeekBar intensitySeekBar;
    private MosaicSeekBar mosaicSeekBar;
    private OnAdjustBarAction actionListener;
    /**
     * Type of the last tapped cell, sent with each intensity value; it starts at 0 and is set both
     * by the cell click handler and by setCurrentTab.
     */
    private int currentType = 0;

    public PhotoEditBottomView(Context context) {
        this(context, null);
    }

    public PhotoEditBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_photo_edit, this);
        setOrientation(VERTICAL);
        cellContainer = (LinearLayout) findViewById(R.id.ll_edit_cell_container);
        topBarContainer = (ViewGroup) findViewById(R.id.fl_top_bar_container);
        cellViews = EditCellView.buildCellViewList(getContext(), cellContainer);
        bottomBar = (PhotoEditBottomBar) findViewById(R.id.ll_bottom_bar);
        bottomBar.setTitle(R.string.bp_adjust);
        bottomBar.setOnBottomClickListener(new PhotoEditBottomBar.OnBottomClickListener() {

            @Override
            public void onCloseClick() {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }

            @Override
            public void onConfirmClick() {
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });

        // currentCell is still null here, so every cell is added unselected and no seek bar exists
        // until a tab is chosen.
        populateCells(true);
    }

    /**
     * Returns early for an out-of-range position or for the cell already selected, so tapping the
     * same cell twice neither rebuilds the seek bar nor notifies the listener again. Otherwise
     * populateCells(false) keeps the child views in place and only resets their selection marks,
     * and then the slider area is rebuilt for the new type.
     */
    public void setCurrentTab(int position) {
        if (position < 0 || position >= cellViews.size()) {
            return;
        }
        if (currentCell != null && currentCell == cellViews.get(position)) {
            return;
        }
        currentCell = cellViews.get(position);
        currentType = currentCell.type;
        populateCells(false);
        //刷新inTensitySeekBar
        refreshSeekBar();
        if (actionListener != null) {
            actionListener.onSelect(currentCell.type, currentCell);
        }
    }

    /**
     * Reaches only the seek bar that exists now: before a tab is chosen, or while the mosaic tab
     * is shown, intensitySeekBar is null and nothing happens. A bar built by a later tab switch
     * does not get this offset.
     */
    public void setFloatValueOffset(int floatValueOffset) {
        if (intensitySeekBar != null) {
            intensitySeekBar.setFloatValueOffset(floatValueOffset);
        }
    }

    /**
     * With true the container is emptied and each cell view is added again; with false only the
     * selection state and the click listeners are reset. Each click handler captures its own
     * index, so a tap on the third cell becomes setCurrentTab(2).
     */
    private void populateCells(boolean initMultiCellBar) {
        if (initMultiCellBar) {
            cellContainer.removeAllViews();
        }
        if (cellViews == null || cellViews.isEmpty()) {
            return;
        }
        for (int i = 0; i < cellViews.size(); i++) {
            final EditCellView cell = cellViews.get(i);
            final int position = i;
            if (initMultiCellBar) {
                cellContainer.addView(cell.itemView);
            }

            if (currentCell == cell) {
                cell.setSelect(true);
            } else {
                cell.setSelect(false);
            }
            cell.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentType = cell.type;
                    setCurrentTab(position);
                }
            });
        }
    }

    /**
     * Replaces whatever is in the top container with a new bar on every call, and nulls the field
     * of the other kind, so getSeekBarView or getMosaicSeekBar returns null for the kind not
     * shown. It reads currentCell.type, so a cell must already be chosen.
     */
    private void refreshSeekBar() {
        topBarContainer.removeAllViews();
        // type 5: 马赛克
        boolean isMosaicChosen = currentCell.type == 5;
        if (isMosaicChosen) {
            mosaicSeekBar = new MosaicSeekBar(getContext());
            FrameLayout.LayoutParams seekbarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            seekbarLayoutParams.gravity = Gravity.BOTTOM;
            topBarContainer.addView(mosaicSeekBar, seekbarLayoutParams);
            intensitySeekBar = null;
            mosaicSeekBar.setMosaicClickListener(new MosaicSeekBar.OnMosaicClickListener() {
                @Override
                public void onLevelClick(boolean isPen, int thickness) {
                    if (actionListener != null) {
                        actionListener.updateMosaicBar(isPen, thickness);
                    }
                }
            });
        } else {
            intensitySeekBar = new PhotoEditSeekBar(getContext());
            FrameLayout.LayoutParams seekbarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            seekbarLayoutParams.gravity = Gravity.BOTTOM;
            topBarContainer.addView(intensitySeekBar, seekbarLayoutParams);

            mosaicSeekBar = null;
            intensitySeekBar.setOnValueChangedListener(new PhotoEditSeekBar.OnValueChanged() {
                @Override
                public void onValueChange(int value) {
                    if (actionListener != null) {
                        // Uses currentType instead of currentCell.type; both hold the tapped
                        // cell's type before this bar is created.
                        actionListener.updateSeekBar(currentType, value);
                    }
                }
            });
        }
    }

    public PhotoEditSeekBar getSeekBarView() {
        return intensitySeekBar;
    }

    public View getMosaicSeekBar() {
        return mosaicSeekBar;
    }

    public void setOnAdjustBarActionListener(OnAdjustBarAction actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Returns 0 before any tab is chosen, the same value as a real type 0.
     */
    public int getCurrentItemType() {
        if (currentCell != null) {
            return currentCell.type;
        } else {
            return 0;
        }
    }

    /**
     * Sends the current selection to the listener again; nothing happens before the first tab is
     * chosen or without a listener.
     */
    public void resume() {
        if (currentCell != null && actionListener != null) {
            actionListener.onSelect(currentCell.type, currentCell);
        }
    }

    /**
     * Callbacks out of the panel: onSelect on each tab change and on resume, updateSeekBar for
     * intensity values, updateMosaicBar for mosaic pen and thickness taps, and onConfirm or
     * onCancel from the bottom bar.
     */
    public interface OnAdjustBarAction {
        /**
         * @param type int from (0-5 : Mosaic)
         */
        void onSelect(@IntRange(from = 0, to = 5) int type, EditCellView cell);

        void updateSeekBar(@IntRange(from = 0, to = 5) int type, int value);

        void updateMosaicBar(boolean isPen, int thickness);

        void onConfirm();

        void onCancel();
    }

}
