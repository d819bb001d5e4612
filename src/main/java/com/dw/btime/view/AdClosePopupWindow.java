/*
 * Shows a full-screen popup with a tinted backdrop and a vertical menu of text items placed beside
 * an anchor view. Call setItems() to fill the menu before show(). show() measures the menu,
 * positions it left or right of the anchor through FrameLayout margins, starts a slide animation,
 * and then shows the window. Tapping the backdrop dismisses the popup. Tapping an item reports its
 * index, read from the view tag, to the registered listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.annotation.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

public class AdClosePopupWindow {
    public interface OnPopMenuItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Distinct bit values, so the gravities could be combined as flags, although show() switches
     * on single values.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 1 << 1;
    public static final int TOP = 1 << 2;
    public static final int BOTTOM = 1 << 3;
    @IntDef(value = {
            LEFT,
            RIGHT,
            TOP,
            BOTTOM
    })
    public @interface AnchorGravity {

    }

    private Context context;

    private PopupWindow popupWindow;
    private FrameLayout container;

    private LinearLayout menuLayout;

    /**
     * Captured once in the constructor and used both to size the popup and to clamp the menu
     * vertically.
     */
    private int screenWidth;
    private int screenHeight;

    private OnPopMenuItemClickListener menuItemListener;

    /**
     * The popup matches the screen size, and the container fills it. That makes the whole screen
     * the tap-to-dismiss area, with the menu laid out inside it by margins.
     */
    public AdClosePopupWindow(Context context) {
        this.context = context;
        this.container = new FrameLayout(context);
        this.container.setBackgroundColor(Color.parseColor("#30000000"));
        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.screenHeight = ScreenUtils.getScreenHeight(context);

        this.popupWindow = new PopupWindow(screenWidth, screenHeight);
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdClosePopupWindow.this.popupWindow != null
                        && AdClosePopupWindow.this.popupWindow.isShowing()) {
                    AdClosePopupWindow.this.popupWindow.dismiss();
                }
            }
        });
        this.popupWindow.setContentView(container);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(menuLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces any previous items. A null array leaves an empty menu. Each TextView is tagged with
     * its array index, which is what the click listener later reports.
     */
    public void setItems(String[] items) {
        this.menuLayout.removeAllViews();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TextView itemView = createItemView(i, items[i]);
                menuLayout.addView(itemView);
            }
        }
    }

    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    /**
     * Returns silently for a null anchor. If the window is already showing, a second call
     * repositions and re-animates the menu without showing the window again.
     */
    public void show(View anchor, @AnchorGravity int anchorGravity) {
        if (anchor == null || menuLayout == null) {
            return;
        }
        int[] location = new int[2];
        // getLocationOnScreen gives screen coordinates, which match the margins because the popup
        // covers the full screen from position 0,0.
        anchor.getLocationOnScreen(location);  // x, y

        // 16777215 with AT_MOST is a very large bound, so the menu measures to its own
        // wrap-content size. placeLeft and placeRight need that measured size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 24) - 1,
                View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 24) - 1,
                View.MeasureSpec.AT_MOST);
        menuLayout.measure(widthSpec, heightSpec);
        // 根据不同方向来放置
        switch (anchorGravity) {
            case LEFT:
                placeLeft(anchor, location);
                break;
            case RIGHT:
                placeRight(anchor, location);
                break;
            case TOP:

                break;
            case BOTTOM:

                break;
        }
        // The animation is started before showAtLocation so it runs as the window appears.
        playAnimation(anchorGravity);
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor.getRootView(),
                    Gravity.TOP, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnPopMenuItemClickListener(OnPopMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    /**
     * Example: an anchor at (100, 500) sized 40x60 gives bottom 560, right 140 and centerRow 530.
     * A 200x300 menu then gets menuTop 380, menuBottom 680 and menuLeft 148, an 8 px gap right of
     * the anchor.
     */
    private void placeRight(View anchor, int[] location) {
        int top = location[1];
        int left = location[0];
        int bottom = top + anchor.getHeight();
        int right = left + anchor.getWidth();

        // 竖直放中间
        int centerRow = (top + bottom) / 2;
        int menuTop = centerRow - (int) (menuLayout.getMeasuredHeight() / 2f);
        int menuBottom = centerRow + (int) (menuLayout.getMeasuredHeight() / 2f);
        int menuLeft = right + 8;
        int menuRight = menuLeft + menuLayout.getMeasuredWidth();

        // Continuing the example with screenHeight 600: menuBottom 680 exceeds it, so menuTop
        // becomes 600 - 300 = 300. The top check runs first, so a menu taller than the screen is
        // pinned at 0.
        if (menuTop < 0 || menuBottom > screenHeight) {
            if (menuTop < 0) {
                menuTop = 0;
            } else if (menuBottom > screenHeight) {
                menuTop = screenHeight - menuLayout.getMeasuredHeight();
            }
        }

        // The cast holds because FrameLayout converts the plain ViewGroup params given in addView
        // into its own LayoutParams type.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        params.topMargin = menuTop;
        params.leftMargin = menuLeft;

        menuLayout.setLayoutParams(params);
    }

    /**
     * Mirrors placeRight but puts the menu's right edge 8 px left of the anchor. For an anchor at
     * left 300 and a menu 200 wide, menuLeft is 300 - 200 - 8 = 92.
     */
    private void placeLeft(View anchor, @Size(2) int[] location) {
        int top = location[1];
        int left = location[0];
        int bottom = top + anchor.getHeight();
        int right = left + anchor.getWidth();

        // 竖直放中间
        int centerRow = (top + bottom) / 2;
        int menuTop = centerRow - (int) (menuLayout.getMeasuredHeight() / 2f);
        int menuBottom = centerRow + (int) (menuLayout.getMeasuredHeight() / 2f);
        int menuLeft = left - menuLayout.getMeasuredWidth() - 8;
        int menuRight = menuLeft + menuLayout.getMeasuredWidth();

        if (menuTop < 0 || menuBottom > screenHeight) {
            if (menuTop < 0) {
                menuTop = 0;
            } else if (menuBottom > screenHeight) {
                menuTop = screenHeight - menuLayout.getMeasuredHeight();
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        params.topMargin = menuTop;
        params.leftMargin = menuLeft;


        menuLayout.setLayoutParams(params);
    }

    /**
     * The menu slides away from the anchor: right-to-left when it sits on the left, left-to-right
     * when it sits on the right. Other gravities load no animation.
     */
    private void playAnimation(@AnchorGravity int anchorGravity) {
        if (menuLayout == null) {
            return;
        } else {
            Animation ctlAnim = null;
            switch (anchorGravity) {
                case LEFT:
                    ctlAnim = AnimationUtils.loadAnimation
                            (context, R.anim.animation_show_from_right_to_left);
                    break;
                case RIGHT:
                    ctlAnim = AnimationUtils.loadAnimation
                            (context, R.anim.animation_show_from_left_to_right);
                    break;
                case TOP:

                    break;
                case BOTTOM:

                    break;
            }
            if (ctlAnim != null) {
                menuLayout.startAnimation(ctlAnim);
            }
        }
    }

    /**
     * The min width and vertical margins are converted from dp, so item size follows screen
     * density.
     */
    private TextView createItemView(int index, String content) {
        TextView itemView = new TextView(context);
        itemView.setText(content);
        itemView.setTag(index);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextColor(Color.WHITE);
        itemView.setLines(1);
        itemView.setMinWidth(ScreenUtils.dp2px(context, 140));
        itemView.setBackgroundResource(R.drawable.shape_ad_close_pop_item_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtils.dp2px(context, 8);
        lp.bottomMargin = ScreenUtils.dp2px(context, 8);
        itemView.setLayoutParams(lp);
        itemView.setOnClickListener(itemClickListener);
        return itemView;
    }

    /**
     * Shared by all items. Only Integer tags, set in createItemView, are dispatched, and a missing
     * listener makes the click a no-op.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                if (menuItemListener != null) {
                    menuItemListener.onItemClick((int) tag);
                }
            }
        }
    };
}
