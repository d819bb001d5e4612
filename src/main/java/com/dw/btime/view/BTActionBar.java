/*
 * Shows a bottom-anchored popup holding a grid of actions plus a cancel button, and reports the
 * chosen action, the show and the hide to one registered listener. The constructor inflates the
 * content and loads icons and labels once. showActionBar builds the PopupWindow around that
 * content when needed and shows it at the bottom of the anchor's window. A grid tap maps its
 * position to an ActionType code, forwards it, then hides the popup, while the cancel button only
 * hides it. Closing a shown popup through hideActionBar, a grid tap or uninit dismisses it, and
 * its DismissListener then clears the showing flag and fires onHide.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.R;

public class BTActionBar {

    private Context context;
    private PopupWindow popupWindow;
    private View anchorView;
    private ActionAdapter adapter;
    private GridView gridView;
    private OnActionBarClickListener listener;
    private View contentView;
    /**
     * Tracks visibility for isActionBarShow; it is set just before showing and cleared both in
     * hideActionBar and in DismissListener, so a dismissal by outside touch also resets it.
     */
    private boolean showing = false;
    /**
     * Grid labels, loaded once from a string array; while null the grid shows zero cells.
     */
    private String[] actionNames = null;

    /**
     * Icon resource per grid position, filled by initResources; its six entries bound the
     * positions getView can render.
     */
    private int[] iconIds = new int[6];

    public BTActionBar(Context context, View anchor) {
        this.context = context;
        this.anchorView = anchor;

        // Must run before the adapter is attached, since getCount and getView read actionNames and
        // iconIds.
        initResources(context);

        adapter = new ActionAdapter();
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content view is inflated once and reused by every PopupWindow that showActionBar
        // creates.
        contentView = inflater.inflate(R.layout.popuplayout, null);
        gridView = (GridView)contentView.findViewById(R.id.action_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ActionItemClickListener());
        View button = contentView.findViewById(R.id.btn_cancel_action);
        button.setOnClickListener(new CloseClickListener());
    }

    /**
     * Each grid position equals the ActionType code of the action shown there: 0 camera as take
     * photo, 2 audio, 3 album as add photo, 4 random, 5 weight-height.
     */
    private void initResources(Context context) {
        iconIds[0] = R.drawable.ic_item_action_camera;
        iconIds[2] = R.drawable.ic_item_action_audio;
        iconIds[3] = R.drawable.ic_item_action_album;
        iconIds[4] = R.drawable.ic_item_action_random;
        iconIds[5] = R.drawable.ic_item_action_weight_height;
        // The second slot depends on the platform version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            iconIds[1] = R.drawable.ic_item_action_expression;
            actionNames = context.getResources().getStringArray(R.array.text_action);
        }else {
            iconIds[1] = R.drawable.ic_item_action_video;
            actionNames = context.getResources().getStringArray(R.array.text_action_ey);
        }
    }

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hideActionBar();
        }
    }

    private class ActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (actionNames != null) {
                return actionNames.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View actionView = null;
            if(convertView != null) {
                actionView = convertView;
            }else {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                actionView = inflater.inflate(R.layout.item_popupaction, null);
            }
            TextView actionName = (TextView)actionView.findViewById(R.id.txt_action);
            String name = actionNames[position];
            actionName.setText(name);
            ImageView actionIcon = (ImageView)actionView.findViewById(R.id.ic_action);
            int icon = iconIds[position];
            actionIcon.setImageResource(icon);
            return actionView;
        }
    }

    private class ActionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // On older platforms the second slot holds the expression action
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && position == 1)
                position = BTActionBar.ActionType.ACTION_EXPRESSION;
            // Because grid positions equal the ActionType codes 0 to 5, each case just forwards
            // its own code; for example, below API 10 a tap on cell 1 was turned into 6 above and
            // is delivered as ACTION_EXPRESSION instead of ACTION_VIDEO. Positions without a case
            // are ignored, and the popup is hidden after every tap.
            switch (position) {
                case BTActionBar.ActionType.ACTION_TAKE_PHOTO:
                    if (listener != null) {
                        listener.onAction(BTActionBar.ActionType.ACTION_TAKE_PHOTO);
                    }
                    break;
                case BTActionBar.ActionType.ACTION_ADD_PHOTO:
                    if (listener != null) {
                        listener.onAction(BTActionBar.ActionType.ACTION_ADD_PHOTO);
                    }
                    break;
                case BTActionBar.ActionType.ACTION_AUDIO:
                    if (listener != null) {
                        listener.onAction(BTActionBar.ActionType.ACTION_AUDIO);
                    }
                    break;
                case BTActionBar.ActionType.ACTION_VIDEO:
                    if (listener != null) {
                        listener.onAction(BTActionBar.ActionType.ACTION_VIDEO);
                    }
                    break;
                case BTActionBar.ActionType.ACTION_WEIGHT_HEIGHT:
                    if(listener != null) {
                        listener.onAction(BTActionBar.ActionType.ACTION_WEIGHT_HEIGHT);
                    }
                    break;
                case BTActionBar.ActionType.ACTION_RANDOM:
                    if(listener != null) {
                        listener.onAction(BTActionBar.ActionType.ACTION_RANDOM);
                    }
                    break;
                case BTActionBar.ActionType.ACTION_EXPRESSION:
                    if(listener != null) {
                        listener.onAction(BTActionBar.ActionType.ACTION_EXPRESSION);
                    }
                    break;
                default:
                    break;
            }
            hideActionBar();
        }
    }

    private class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Runs on every dismissal, including hideActionBar and uninit, so the flag and onHide
            // stay in step however the popup closed.
            showing = false;
            if (listener != null) {
                listener.onHide();
            }
            onShowStateChanged(true);
        }
    }

    private PopupWindow createPopupWindow(Context context) {
        PopupWindow window = new PopupWindow(context);
        // A non-null background lets the outside-touch dismissal enabled below take effect.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(contentView);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.actionAnim);
        window.setOutsideTouchable(true);
        // Focusable lets the popup take key events such as back, which dismisses it.
        window.setFocusable(true);
        window.setOnDismissListener(new DismissListener());
        return window;
    }

    public void showActionBar() {
        // After hideActionBar drops the window a new one is built here; after an outside-touch
        // dismissal the old window is kept and shown again.
        if (popupWindow == null) {
            popupWindow = createPopupWindow(context);
        }
        if (!popupWindow.isShowing()) {
            // onShow fires before the window appears; the isShowing guard prevents a second onShow
            // while already visible.
            if (listener != null) {
                listener.onShow();
            }
            showing = true;
            // Gravity.BOTTOM with zero offsets places the full-width popup at the bottom of the
            // anchor's window.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            onShowStateChanged(false);
        }
    }

    private void onShowStateChanged(boolean dismssing) {}

    public void hideActionBar() {
        if (popupWindow != null && popupWindow.isShowing()) {
            showing = false;
            // dismiss() fires DismissListener, which delivers the listener's onHide.
            popupWindow.dismiss();
            // Dropping the window means the next showActionBar builds a fresh one around the same
            // contentView.
            popupWindow = null;
        }
    }

    public void setActionBarListener(OnActionBarClickListener l) {
        listener = l;
    }

    public boolean isActionBarShow() {
        return showing;
    }

    /**
     * onShow is called before the popup appears, onAction with an ActionType code on a grid tap,
     * and onHide from DismissListener after a dismissal.
     */
    public interface OnActionBarClickListener {
        public void onShow();
        public void onHide();
        public void onAction(int type);
    }

    /**
     * Codes passed to onAction; 0 to 5 equal grid positions, and 6 comes from the older-platform
     * remap in ActionItemClickListener.
     */
    public static final class ActionType {
        public static final int ACTION_TAKE_PHOTO = 0;
        public static final int ACTION_VIDEO = 1;
        public static final int ACTION_AUDIO = 2;
        public static final int ACTION_ADD_PHOTO = 3;
        public static final int ACTION_RANDOM = 4;
        public static final int ACTION_WEIGHT_HEIGHT = 5;
        public static final int ACTION_EXPRESSION = 6;
        public static final int ACTION_FIRST_TIME = 7;
    }

    public void uninit() {
        // Detaches the adapter and drops the grid; dismissing the window below still fires
        // DismissListener, so a registered listener gets onHide if the popup was open.
        if(gridView != null){
            gridView.setAdapter(null);
            gridView = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}
