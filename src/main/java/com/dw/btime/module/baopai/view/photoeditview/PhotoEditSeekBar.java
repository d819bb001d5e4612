/*
 * Wraps a SeekBar and, while the user drags it, shows the current value in a small floating window
 * just above the thumb. onStartTrackingTouch records the bar's screen position and creates or
 * moves the window. onProgressChanged repositions and relabels the window on every change.
 * onStopTrackingTouch schedules its removal 80 ms later, which is skipped if a new drag starts on
 * the still-visible window. On API 23 and lower, a touch listener adds a drag-speed offset to the
 * window's x position.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.module.baopai.R;

/**
 * 用于展示编辑图片时的<code>SeekBar</code>，
 * 监听进度条的变化，在拖拽进度条的时候，会同时在拖拽上方展示当前的进度值
 * <br/>
 * 进度值通过一个<code>Window View</code>展示
 */

public class PhotoEditSeekBar extends FrameLayout {

    private SeekBar seekBar;
    private TextView valueText;
    private FrameLayout valueWindow;
    /**
     * Added to the progress before display: with the default -50, progress 50 shows 0 and progress
     * 100 shows 50.
     */
    private int floatValueOffset = -50;
    private WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    /**
     * Extra horizontal shift of the value window. DragTouchListener sets it from the latest move
     * distance, and it is cleared on ACTION_UP or within 2 of either end of the range.
     */
    private int dragOffset = 0;
    private OnValueChanged valueChangedListener;
    /**
     * Together with windowShown, controls the delayed hide: scheduleHide sets released, a new drag
     * on a visible window clears it, and the hide runs only if it is still set.
     */
    private boolean released = true;
    private boolean windowShown = false;

    /**
     * Window size in dp; both values are converted to pixels with ScreenUtils.dp2px before use.
     */
    public final static int WINDOW_WIDTH = 44;
    public final static int WINDOW_HEIGHT = 50;

    private class DragTouchListener implements OnTouchListener {

        private float lastX;
        private int moveCount;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    moveCount = 0;
                    dragOffset = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = event.getX();
                    float diff = currentX - lastX;
                    moveCount++;
                    // Scales the move distance by 0.3 for the first ten moves, then by 0.6, or by
                    // 0.8 when a single move spans 30 px or more. For example, a 40 px move after
                    // eleven moves gives a 32 px offset.
                    if (moveCount > 10) { //移动次数大于10后使用更大的系数计算dragOffset
                        if (Math.abs(diff) >= 30) {
                            dragOffset = (int) (diff * 0.8f);
                        } else {
                            dragOffset = (int) (diff * 0.6f);
                        }
                    } else {
                        dragOffset = (int) (diff * 0.3d);
                    }
                    lastX = currentX;
                    break;
            }
            // Returning false leaves the event to the SeekBar, so dragging still works and this
            // listener only observes.
            return false;
        }
    }

    public PhotoEditSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public PhotoEditSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, then added with MATCH_PARENT width and WRAP_CONTENT height,
        // centered in this frame.
        View root = inflate(getContext(), R.layout.view_photo_edit_seek_bar, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(root, params);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Stops the platform from leaving a gap in the track around the thumb.
            seekBar.setSplitTrack(false);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Installed only up to API 23, so on newer versions dragOffset stays 0 and the window
            // follows the thumb alone.
            seekBar.setOnTouchListener(new DragTouchListener());
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Filled in onStartTrackingTouch and holds 0,0 until then. Progress changes from
            // setProgress before any drag compute positions from the origin, but updateValueWindow
            // shows nothing while no window exists.
            int screenLocation[] = new int[2];

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean byUser) {
                Rect bounds = v.getThumb().getBounds();
                // Centers the window on the thumb. Example: bar at screen x 100, thumb center 300,
                // padding 16, thumb offset 16 and a half width of 22 dp = 66 px gives x = 100 +
                // 300 - 66 + 16 - 16 = 334.
                int scrollX = screenLocation[0] + bounds.centerX() - ScreenUtils.dp2px(getContext(), WINDOW_WIDTH / 2) + v.getPaddingLeft() - v.getThumbOffset();
                // Within 2 of either end the drag offset is dropped, so at the ends the window
                // sits exactly over the thumb.
                if (progress >= (v.getMax() - 2) || progress <= 2) {
                    dragOffset = 0;
                }
                // The y value puts the window one window height above the bar's top edge.
                updateValueWindow(scrollX + dragOffset, screenLocation[1] - ScreenUtils.dp2px(getContext(), WINDOW_HEIGHT), progress);
                if (valueChangedListener != null) {
                    valueChangedListener.onValueChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar v) {
                v.getLocationOnScreen(screenLocation);
                Rect bounds = v.getThumb().getBounds();
                int scrollX = screenLocation[0] + bounds.centerX() - ScreenUtils.dp2px(getContext(), WINDOW_WIDTH / 2) + v.getPaddingLeft() - v.getThumbOffset();
                // If the window from the last drag is still shown, moving it and clearing released
                // cancels the pending hide instead of adding a second window.
                if (windowShown) { //已经在显示则不需要重新布置
                    updateValueWindow(scrollX, screenLocation[1] - ScreenUtils.dp2px(getContext(), WINDOW_HEIGHT), v.getProgress());
                    released = false;
                } else {
                    showValueWindow(scrollX, screenLocation[1] - ScreenUtils.dp2px(getContext(), WINDOW_HEIGHT), v.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleHide();
            }
        });
    }

    private void showValueWindow(int x, int y, int progress) {
        windowShown = true;
        // A non-focusable sub-panel window placed by absolute x and y from the top-left corner, so
        // it never takes key input focus.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.x = x;
        windowParams.y = y;
        int widthPixels = ScreenUtils.dp2px(getContext(), WINDOW_WIDTH);
        int heightPixels = ScreenUtils.dp2px(getContext(), WINDOW_HEIGHT);
        windowParams.width = widthPixels;
        windowParams.height = heightPixels;
        //inflate
        LayoutInflater inflater = LayoutInflater.from(getContext());
        valueWindow = (FrameLayout) inflater.inflate(R.layout.view_seek_bar_value_window, null);
        valueText = (TextView) valueWindow.findViewById(R.id.tv_val);
        valueText.setText(String.valueOf(progress + floatValueOffset));
        windowManager.addView(valueWindow, windowParams);
    }

    public void setFloatValueOffset(int floatValueOffset) {
        this.floatValueOffset = floatValueOffset;
    }

    private void updateValueWindow(int x, int y, int progress) {
        if (valueText != null) {
            valueText.setText(String.valueOf(progress + floatValueOffset));
        }
        if (windowManager != null && windowParams != null) {
            windowParams.x = x;
            windowParams.y = y;
            // Skips the layout update once the view is detached from the window manager, for
            // example after the delayed hide removed it.
            if (valueWindow.getParent() != null) {
                windowManager.updateViewLayout(valueWindow, windowParams);
            }
        }
    }

    public void setOnValueChangedListener(OnValueChanged listener) {
        this.valueChangedListener = listener;
    }

    public void setProgress(int progress) {
        // When the value actually changes, the SeekBar also calls onProgressChanged, so the value
        // listener fires for programmatic changes too.
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public int getProgress() {
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    //延时隐藏Value Window，若期间重新开始拖动则不隐藏
    private void scheduleHide() {
        released = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both flags are checked when the runnable runs: a drag started on the visible
                // window within the 80 ms has cleared released, so the window stays.
                if (released && windowShown) {
                    if (windowManager != null) {
                        windowManager.removeView(valueWindow);
                    }
                    windowShown = false;
                }
            }
        }, 80);
    }

    public interface OnValueChanged {
        void onValueChange(int progress);
    }

}
