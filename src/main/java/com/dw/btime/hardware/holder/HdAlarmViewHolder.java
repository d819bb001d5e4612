/*
 * Binds one alarm row that switches between two modes: a normal mode with an on/off toggle, and an
 * edit mode with a select box and an arrow. setInfo sets the divider and calls setItemInfo for
 * mode and text. It then installs listeners that pass toggle changes and select clicks to an
 * OnClockSwitchListener. setItemInfo also owns pendingCheckRunnable, a delayed toggle update that
 * is removed on each rebind, so a pending update from an earlier bind is dropped.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.ai.HdAisAlarmItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ToggleButtonH;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdAlarmViewHolder extends BaseRecyclerHolder {

    private ImageView selectView;
    private TextView alarmTimeView;
    private TextView alarmTagView;
    private ToggleButtonH toggleButton;
    private TextView repeatView;
    private ImageView arrowView;
    private View dividerView;
    /**
     * A delayed setChecked, posted while the toggle was not enabled, is kept here so the next bind
     * can remove it.
     */
    private Runnable pendingCheckRunnable;

    public HdAlarmViewHolder(View itemView) {
        super(itemView);
        selectView = itemView.findViewById(R.id.select_iv);
        alarmTimeView = itemView.findViewById(R.id.alarm_time_tv);
        alarmTagView = itemView.findViewById(R.id.alarm_tag_tv);
        toggleButton = itemView.findViewById(R.id.alarm_tg);
        repeatView = itemView.findViewById(R.id.alarm_repeat_tv);
        arrowView = itemView.findViewById(R.id.arrow_iv);
        dividerView = itemView.findViewById(R.id.divider_view);
    }

    public void setInfo(HdAisAlarmItem item, OnClockSwitchListener clockListener) {
        if(item == null){
            return;
        }

        if(item.isHasDivider()){
            BTViewUtils.setViewVisible(dividerView);
        } else {
            BTViewUtils.setViewInVisible(dividerView);
        }

        setItemInfo(item);

        toggleButton.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(final boolean isOn) {
                // The switch callback is delayed by the toggle's scrollbar fade duration. The
                // adapter position is read when the runnable runs, not when the toggle changed.
                toggleButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clockListener != null) {
                            clockListener.onClockSwitch(getAdapterPosition(), isOn);
                        }
                    }
                }, toggleButton.getScrollBarFadeDuration());

            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new selection is stored back on the item so it survives rebinding;
                // setEditMode reads it to restore the box.
                selectView.setSelected(!selectView.isSelected());
                item.setSelect(selectView.isSelected());
                if (clockListener != null) {
                    clockListener.onSelectClick(v);
                }
            }
        });
    }

    public void setItemInfo(final HdAisAlarmItem item) {
        // mode 0 is normal, any other mode is edit
        if (item.getMode() == 0) {
            setNormalMode(item);
        } else {
            // Any nonzero mode, say 2, is rewritten to 1 here, because setEditMode stores 1 back
            // on the item.
            setEditMode(item);
        }
        String alarm = HdAisAlarmItem.getAlarmTimeDesc(item.getAlarm());
        alarmTimeView.setText(alarm);

        String repeat = HdAisAlarmItem.getRepeatDesc(itemView.getContext(),item.getRepeat());
        repeatView.setText(repeat);

        alarmTagView.setText(item.getTag());

        // The toggle state comes from the repeat value, not from a separate flag.
        final boolean isOpen = HdAisAlarmItem.isAlarmOpen(item.getRepeat());
        // Any delayed update from a previous bind is removed first. Without this, a recycled row
        // could later be checked with another alarm's state.
        toggleButton.removeCallbacks(pendingCheckRunnable);
        pendingCheckRunnable = null;
        if (toggleButton.isToggleEnable()) {
            toggleButton.setChecked(isOpen);
        } else {
            // If the toggle is not enabled yet, a single retry runs after 1000 ms. It applies the
            // state only if the toggle is enabled by then; otherwise the toggle is left unchanged.
            pendingCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    if (toggleButton != null && toggleButton.isToggleEnable()) {
                        toggleButton.setChecked(isOpen);
                    }
                }
            };
            toggleButton.postDelayed(pendingCheckRunnable, 1000);
        }
    }

    public void setNormalMode(HdAisAlarmItem item)
    {
        item.setMode(0);
        BTViewUtils.setViewGone(selectView);
        BTViewUtils.setViewGone(arrowView);
        BTViewUtils.setViewVisible(toggleButton);
        // Normal mode uses a plain white background, which replaces the selector that edit mode
        // sets.
        itemView.setBackgroundColor(Color.WHITE);
    }

    public void setEditMode(final HdAisAlarmItem item)
    {
        item.setMode(1);
        BTViewUtils.setViewVisible(selectView);
        BTViewUtils.setViewVisible(arrowView);
        // The toggle is made invisible so its space stays and the row layout matches normal mode.
        BTViewUtils.setViewInVisible(toggleButton);
        selectView.setSelected(item.isSelect());
        itemView.setBackgroundResource(R.drawable.selector_hd_item);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_alarm;
    }

    public interface OnClockSwitchListener {
        void onClockSwitch(int position, boolean isOn);

        void onSelectClick(View v);
    }
}
