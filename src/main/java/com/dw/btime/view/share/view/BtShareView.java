/*
 * Bottom share panel that a caller inflates from getLayoutId(), configures with setInfo, and then
 * adjusts part by part. onFinishInflate binds the child views. setInfo reads a ShareConfigItem to
 * pick colors and to show or hide the primary share row, the secondary action row, the font scale
 * bar and the cancel area, and it wires each of them to one OnShareClickListener. The style chosen
 * in setInfo is kept in a field so later row updates reuse it. The update and visibility methods
 * change single parts afterwards and depend on onFinishInflate having bound the views.
 */
package com.dw.btime.view.share.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.WebViewFontScaleBar;
import com.dw.btime.view.share.ShareConfigItem;
import com.dw.btime.view.share.holder.BtBaseShareViewHolder;
import com.dw.btime.view.share.holder.BtShareActionViewHolder;

public class BtShareView extends LinearLayout {
    private View shareView;
    private TextView titleView;
    private BtShareRowView shareRowView;
    private BtShareActionRowView shareActionRowView;
    private WebViewFontScaleBar fontScaleBar;
    private View dividerView;
    private TextView cancelView;
    private Space space;
    /**
     * Background style from the last setInfo call, 0 for white and 1 for black; it stays 0 until
     * setInfo runs and is reused by updateShareRowView.
     */
    private int style;

    public BtShareView(Context context) {
        super(context);
    }

    public BtShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout must contain every id looked up in onFinishInflate; inflating it with this class
     * as root is what fills the child fields.
     */
    public static int getLayoutId(){
        return R.layout.view_share;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An id missing from the layout leaves its field null; setInfo requires shareView and
        // titleView to be present because it uses them without null checks.
        shareView = findViewById(R.id.share_view);
        titleView = (TextView) findViewById(R.id.title_tv);
        shareRowView = (BtShareRowView) findViewById(R.id.share_row_view);
        shareActionRowView = (BtShareActionRowView) findViewById(R.id.share_action_row_view);
        fontScaleBar = (WebViewFontScaleBar) findViewById(R.id.font_scale_bar);
        dividerView = findViewById(R.id.divider_view);
        cancelView = (TextView) findViewById(R.id.cancel_tv);
        space = (Space) findViewById(R.id.space);
    }

    /**
     * Asks each row found in the layout to run its child layout again.
     */
    public void layoutIfNeed(){
        if (shareRowView != null) {
            shareRowView.layoutChildView();
        }
        if (shareActionRowView != null) {
            shareActionRowView.layoutChildView();
        }
    }

    /**
     * A null config returns without touching any view, so the previous colors, visibility and
     * listeners stay as they were.
     */
    public void setInfo(final ShareConfigItem config){
        if (config == null) {
            return;
        }
        // Style values other than 0 and 1 leave the background and title color as they were.
        style = config.getStyle();
        // 0: white background, 1: black background
        if (style == 0) {
            shareView.setBackgroundColor(getResources().getColor(R.color.white));
            titleView.setTextColor(getResources().getColor(R.color.black2));
        } else if (style == 1) {
            shareView.setBackgroundColor(getResources().getColor(R.color.color_share_bg_black));
            titleView.setTextColor(getResources().getColor(R.color.white));
        }
        // A title color of 0 counts as unset; any other value wins over the style's title color
        // because it is applied after the style branch.
        int titleTextColor = config.getTitleTextColor();
        if (titleTextColor != 0) {
            titleView.setTextColor(titleTextColor);
        }
        int[] primaryShareTypes = config.getPrimaryShareTypes();

        // set first line visible
        if (primaryShareTypes == null || primaryShareTypes.length == 0) {
            // Hiding only changes visibility; the row's setInfo below still runs with the null or
            // empty array.
            BTViewUtils.setViewGone(shareRowView);
        } else {
            BTViewUtils.setViewVisible(shareRowView);
        }

        // first line items
        if (shareRowView != null) {
            shareRowView.setInfo(style, primaryShareTypes);
            // The listener reads shareClickListener at click time, so setOnShareClickListener may
            // be called before or after setInfo.
            shareRowView.setOnShareItemClickListener(new BtBaseShareRowView.OnShareItemClickListener() {
                @Override
                public void onShareItemClick(View view, int action) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(view, action);
                    }
                }
            });
        }

        // second line action items
        int[] secondActionTypes = config.getSecondActionTypes();
        if (secondActionTypes == null || secondActionTypes.length == 0){
            BTViewUtils.setViewGone(shareActionRowView);
        } else {
            BTViewUtils.setViewVisible(shareActionRowView);
        }
        if (shareActionRowView != null) {
            // The action row takes the primary row's minimum divider width only when the primary
            // row is visible and has a positive divider width, and this happens before the action
            // row's setInfo call.
            if (shareRowView.getVisibility() == View.VISIBLE && shareRowView.getDividerWidth() > 0) {
                shareActionRowView.setMinDividerWidth(shareRowView.getMinDividerWidth());
            }
            shareActionRowView.setInfo(style, secondActionTypes);
            shareActionRowView.setOnShareItemClickListener(new BtBaseShareRowView.OnShareItemClickListener() {
                @Override
                public void onShareItemClick(View view, int action) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(view, action);
                    }
                }
            });
        }

        // whether show text font scale bar
        if (config.isShowFontScaleBar()) {
            BTViewUtils.setViewVisible(fontScaleBar);
        } else {
            BTViewUtils.setViewGone(fontScaleBar);
        }
        if (fontScaleBar != null) {
            // The bar receives the config's scale even while hidden, so showing it later with
            // setFontScalebarVisible displays the current value.
            fontScaleBar.setTextScale(config.getFontScale());
            fontScaleBar.setListener(new WebViewFontScaleBar.WebViewFontScaleChangedListener() {
                @Override
                public void onFontScaleChanged(int value) {
                    if (config != null) {
                        // Writing the value back keeps the config's stored scale in step with the
                        // bar, so a later setInfo with the same config restores it.
                        config.setFontScale(value);
                    }
                    if (shareClickListener != null) {
                        shareClickListener.onFontScaleClick(fontScaleBar, value);
                    }
                }
            });
        }

        // whether has cancel view
        if (config.isCanCancel()) {
            // The cancel area and the spacer exclude each other: with cancel, the divider and
            // cancel text show and the space is gone; without cancel, only the space shows.
            BTViewUtils.setViewVisible(dividerView);
            BTViewUtils.setViewVisible(cancelView);
            BTViewUtils.setViewGone(space);
            int cancelTextColor = config.getCancelTextColor();
            if (cancelView != null) {
                // A cancel color of 0 again means no custom color, and the layout's color stays.
                if (cancelTextColor != 0) {
                    cancelView.setTextColor(cancelTextColor);
                }
                cancelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareClickListener != null) {
                            shareClickListener.onCancelClick(v);
                        }
                    }
                });
            }
        } else {
            BTViewUtils.setViewGone(dividerView);
            BTViewUtils.setViewGone(cancelView);
            BTViewUtils.setViewVisible(space);
        }

    }

    /**
     * Changes the icon and title of the second-row item for the given action; nothing happens when
     * no holder exists for it or when the holder is not a BtShareActionViewHolder.
     */
    public void updateSecondShareActionView(int action, int icon, String title){
        if (shareActionRowView != null) {
            BtBaseShareViewHolder holder = shareActionRowView.getHolder(action);
            if (holder != null && holder instanceof BtShareActionViewHolder) {
                ((BtShareActionViewHolder)holder).update(icon, title);
            }
        }
    }

    /**
     * Unlike updateSecondShareActionView, this toggles the root view of any holder type found for
     * the action.
     */
    public void updateSecondShareActionViewVisible(int action, boolean visible){
        if (shareActionRowView != null) {
            BtBaseShareViewHolder holder = shareActionRowView.getHolder(action);
            if (holder != null) {
                if (visible) {
                    BTViewUtils.setViewVisible(holder.rootView);
                } else {
                    BTViewUtils.setViewGone(holder.rootView);
                }
            }
        }
    }

    public void setTitleBarVisible(boolean visible){
        if (titleView != null) {
            if (visible) {
                BTViewUtils.setViewVisible(titleView);
            } else {
                BTViewUtils.setViewGone(titleView);
            }
        }
    }

    public void setCancelVisible(boolean visible){
        if (cancelView != null) {
            if (visible) {
                BTViewUtils.setViewVisible(cancelView);
            } else {
                BTViewUtils.setViewGone(cancelView);
            }
        }
    }

    public void setShareRowViewVisible(boolean visible){
        if (shareRowView != null) {
            if (visible) {
                BTViewUtils.setViewVisible(shareRowView);
            } else {
                BTViewUtils.setViewGone(shareRowView);
            }
        }
    }

    /**
     * Replaces the primary row's items using the style from the last setInfo and forces the row
     * visible, even for an empty actions list, whereas setInfo hides the row in that case.
     */
    public void updateShareRowView(int... actions){
        if (shareRowView != null) {
            shareRowView.setVisibility(View.VISIBLE);
            shareRowView.setInfo(style, actions);
        }
    }

    public void setFontScalebarVisible(boolean visible){
        if (fontScaleBar != null) {
            if (visible) {
                BTViewUtils.setViewVisible(fontScaleBar);
            } else {
                BTViewUtils.setViewGone(fontScaleBar);
            }
        }
    }

    /**
     * Sets the bar's scale directly without changing the ShareConfigItem passed to setInfo.
     */
    public void setFontScaleSize(int size){
        if (fontScaleBar != null) {
            fontScaleBar.setTextScale(size);
        }
    }


    /**
     * Single receiver for every callback from the panel; while it is null, clicks and scale
     * changes are ignored.
     */
    private OnShareClickListener shareClickListener;
    public void setOnShareClickListener(final OnShareClickListener listener){
        shareClickListener = listener;
    }

    /**
     * onShareClick gets the action id from either row, onFontScaleClick gets the bar and its new
     * value, and onCancelClick gets the cancel view.
     */
    public interface OnShareClickListener {
        void onCancelClick(View view);
        void onShareClick(View view, int action);
        void onFontScaleClick(View view, int value);
    }

}
