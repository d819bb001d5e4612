/*
 * Shows a BtShareView as a full-width popup at the bottom of the anchor view's window and relays
 * its taps. The constructor inflates and configures the share view once and registers a local
 * broadcast receiver that hides the popup on "action_close_overlay"; uninit dismisses the popup
 * and unregisters that receiver. showActionBar creates the PopupWindow lazily and hideActionBar
 * drops it, so a later show builds a fresh window around the same share view, while visibility
 * changes reach OnShowActionBarListener. The setters change share-view items by numeric action id
 * and work whether or not the popup is showing.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.view.share.IShareConst;
import com.dw.btime.view.share.ShareConfigItem;
import com.dw.btime.view.share.view.BtShareView;

@SuppressLint("InflateParams")
public class VideoActionBar {
    private Context context;
    private View anchorView;
    private PopupWindow actionBarWindow;

    private OnVideoActionBarClickListener clickListener;
    private OnShowActionBarListener showListener;
    private ShareConfigItem shareConfig;
    private BtShareView shareView;
    /**
     * Registered in setupShareView, then unregistered and set to null in uninit, so calling uninit
     * a second time skips it.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideActionBar();
        }
    };

    public VideoActionBar(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shareView = (BtShareView) inflater.inflate(BtShareView.getLayoutId(), null);
        setupShareView();
    }

    /**
     * 根据是否允许分享更新分享行
     */
    public VideoActionBar(Context context, View anchorView, boolean allow) {
        // Applies the share-row choice after the default setup, which starts with the large group.
        this(context, anchorView);
        updateViewByAllow(allow);
    }

    private void setupShareView() {
        shareConfig = new ShareConfigItem.Builder()
                .withStyle(1)
                .withTitleTextColor(Color.WHITE)
                .withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_LARGE)
                .withSecondActionTypes(IShareConst.S_SHARE_ACTION_TYPE_GROUP_ALL)
                .withCanCancel(false)
                .build();
        shareView.setInfo(shareConfig);

        shareView.setOnShareClickListener(new BtShareView.OnShareClickListener() {
            @Override
            public void onShareClick(View target, int type) {
                // The type goes to the listener first. The popup then hides after every share or
                // action tap, whether or not a listener is set.
                if (clickListener != null) {
                    clickListener.onVideoAction(type);
                }
                hideActionBar();
            }

            // Font-scale taps are ignored here.
            @Override
            public void onFontScaleClick(View target, int operateType) {

            }

            @Override
            public void onCancelClick(View target) {
                hideActionBar();
            }
        });

        IntentFilter filter = new IntentFilter("action_close_overlay");
        // The registration lasts until uninit, and the receiver holds a reference back to this
        // bar.
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeReceiver, filter);
    }

    public void uninit() {
        if (actionBarWindow != null) {
            actionBarWindow.dismiss();
            actionBarWindow = null;
        }
        if (closeReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    public void setListener(OnVideoActionBarClickListener listener) {
        clickListener = listener;
    }

    public void setOnShowActionBarListener(OnShowActionBarListener listener) {
        showListener = listener;
    }

    private PopupWindow createPopupWindow(Context context) {
        PopupWindow window = new PopupWindow(context);
        // A non-null background, together with outside-touchable and focusable, lets an outside
        // tap or the back key dismiss the popup.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(shareView);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.action_bar_anim);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // Runs on every dismissal, whether from hideActionBar, uninit or an outside touch, so
        // onHide is reported in each case.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (showListener != null) {
                    showListener.onHide();
                }
            }
        });
        return window;
    }

    public void layoutIfNeed() {
        if (shareView != null) {
            shareView.layoutIfNeed();
        }
    }

    /**
     * A window dismissed by an outside touch is reused, because only hideActionBar and uninit
     * clear the field. onShow is sent even if the popup was already showing. Any exception is
     * swallowed, and onShow is then skipped.
     */
    public void showActionBar() {
        try {
            if (actionBarWindow == null) {
                actionBarWindow = createPopupWindow(context);
            }
            if (!actionBarWindow.isShowing()) {
                actionBarWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            }
            if (showListener != null) {
                showListener.onShow();
            }
        } catch (Exception e) {

        }
    }

    public void hideActionBar() {
        if (actionBarWindow != null && actionBarWindow.isShowing()) {
            // Clearing the reference after dismiss makes the next show create a new PopupWindow;
            // calling this when nothing is showing does nothing.
            actionBarWindow.dismiss();
            actionBarWindow = null;
        }
    }

    public boolean isActionBarShow() {
        boolean show = false;
        if (actionBarWindow != null) {
            show = actionBarWindow.isShowing();
        }
        return show;
    }

    /**
     * The ids here and in the setters below are passed straight to the share view; each setter
     * toggles or relabels one second-row action.
     */
    public void setDeleteTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(102, visible);
        }
    }

    public void setEditTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(103, visible);
        }
    }

    public void setOriginalTvVisible(boolean visible, boolean isHighQuality) {
        if (shareView != null) {
            // At most one of ids 104 and 105 is visible: the one not selected by isHighQuality is
            // always hidden.
            if (isHighQuality) {
                shareView.updateSecondShareActionViewVisible(104, false);
                shareView.updateSecondShareActionViewVisible(105, visible);
            } else {
                shareView.updateSecondShareActionViewVisible(105, false);
                shareView.updateSecondShareActionViewVisible(104, visible);
            }
        }
    }

    public void setFavorBtnState(boolean isFavored) {
        if (shareView != null) {
            if (isFavored) {
                // Id 100 swaps both its icon and its label to match the favored state.
                shareView.updateSecondShareActionView(100, R.drawable.ic_share_v2_action_collected, context.getString(R.string.str_share_v2_action_cancel_collect));
            } else {
                shareView.updateSecondShareActionView(100, R.drawable.ic_share_v2_action_collect, context.getString(R.string.str_share_v2_action_collect));
            }
        }
    }

    public void setFavorBtnVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(100, visible);
        }
    }

    public void setShareVisible(boolean visible) {
        if (shareView != null) {
            shareView.setTitleBarVisible(visible);
            shareView.setShareRowViewVisible(visible);
        }
    }

    /**
     * 更新下载按钮文字，可附带文件大小
     */
    public void showFileSize(boolean isVideo, long fileSize) {
        if (shareView != null) {
            if (isVideo) {
                // calSize formats the byte count. An empty result falls back to the plain download
                // label, so the size appears only when one is produced. Non-video items always use
                // the size-free label.
                String finalSize = BTFileUtils.calSize(context, fileSize);
                String downLoadStr;
                if (!TextUtils.isEmpty(finalSize)) {
                    downLoadStr = context.getResources().getString(R.string.download_size, finalSize);
                } else {
                    downLoadStr = context.getResources().getString(R.string.download);
                }
                shareView.updateSecondShareActionView(101, R.drawable.ic_share_v2_action_download, downLoadStr);
            } else {
                shareView.updateSecondShareActionView(101, R.drawable.ic_share_v2_action_download, context.getString(R.string.str_share_v2_action_download));
            }
        }
    }

    /**
     * 处理属性发生变化，刷新
     */
    public void updateViewByAllow(boolean allowShare) {
        if (null != shareView) {
            // Large group when sharing is allowed, normal group otherwise; this also overrides the
            // group chosen in setupShareView.
            if (allowShare) {
                shareView.updateShareRowView(IShareConst.S_SHARE_TYPE_GROUP_LARGE);
            } else {
                shareView.updateShareRowView(IShareConst.S_SHARE_TYPE_GROUP_NORMAL);
            }
        }
    }

    /**
     * Receives the share or action type reported by the share view.
     */
    public interface OnVideoActionBarClickListener {
        void onVideoAction(int type);
    }

    /**
     * onShow comes from showActionBar; onHide comes from the popup's dismiss listener.
     */
    public interface OnShowActionBarListener {
        void onShow();
        void onHide();
    }
}
