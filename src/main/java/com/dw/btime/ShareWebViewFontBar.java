/*
 * Shows a dialog anchored to the bottom of the screen that hosts one BtShareView with share
 * targets, a cancel button and a font scale bar. The constructor measures sizes and inflates the
 * view once. It routes the view's clicks: share types go to the action listener and font scale
 * values to the font listener, while share and cancel taps also close the dialog. It also
 * registers a local receiver that closes the dialog when an overlay-close broadcast arrives.
 * updateShareItem rebuilds the share type list only when the enabled flags change, and
 * showActionBar wraps the same view in a new dialog on each call. uninit dismisses the dialog and
 * unregisters the receiver, so it belongs at the end of the owner's lifetime.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.WebViewFontScaleBar;
import com.dw.btime.view.share.ShareConfigItem;
import com.dw.btime.view.share.view.BtShareView;

@SuppressLint("InflateParams")
public class ShareWebViewFontBar {
    /**
     * Receives the share type code of a tapped target; while null, a tap only closes the dialog.
     */
    private ShareActionListener actionListener;
    private Context context;
    private int itemWidth;
    private int screenWidth;
    private int paddingWidth;
    private int scrollPaddingWidth;
    private int itemSpacing;

    private Dialog dialog;

    private LayoutInflater inflater;
    private BtShareView shareView;
    private ShareConfigItem configItem;

    /**
     * Cached enabled flags from the last updateShareItem call; they start false, so a first call
     * with every flag false changes nothing and never hands a list to the view. Each field is
     * filled from the parameter paired with it in isShareStateUnchanged, which is not always the
     * one with the same name.
     */
    private boolean firstShareEnabled;
    private boolean secondShareEnabled;
    private boolean thirdShareEnabled;
    private boolean fourthShareEnabled;
    private boolean fifthShareEnabled;
    private boolean tenthShareEnabled;
    private boolean ninthShareEnabled;

    private OnShareWebViewFontBarShowListener showListener;




    public ShareWebViewFontBar(Context context, WebViewFontScaleBar.WebViewFontScaleChangedListener fontScaleChangedListener, int itemWidth) {


        // A zero or negative width falls back to the dimension resource.
        if(itemWidth > 0) {
            this.itemWidth = itemWidth;
        } else{
            this.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.scroll_share_bar_item_width);
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        paddingWidth = context.getResources().getDimensionPixelSize(R.dimen.scroll_share_bar_padding);
        scrollPaddingWidth = context.getResources().getDimensionPixelSize(R.dimen.scroll_share_bar_padding_scroll);
        // Spacing that fits five and a half items into the screen width minus the scroll padding,
        // split over five gaps; for example a 1080 px screen, 40 px padding and 160 px items give
        // (1080 - 40 - 880) / 5 = 32 px. The cast truncates toward zero, and wide items give a
        // negative value.
        itemSpacing = (int) ((screenWidth - scrollPaddingWidth - this.itemWidth * 5.5f) / 5f);

        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so buildDialog can attach it to each new dialog window.
        shareView = (BtShareView) inflater.inflate(BtShareView.getLayoutId(), null);
        initConfigItem();
        // Share and cancel taps close the dialog after forwarding; a font scale tap only forwards
        // and leaves the dialog open.
        shareView.setOnShareClickListener(new BtShareView.OnShareClickListener() {
            @Override
            public void onShareClick(View v, int shareType) {
                if (actionListener != null) {
                    actionListener.onAction(shareType);
                }
                hideActionBar();
            }

            @Override
            public void onCancelClick(View v) {
                hideActionBar();
            }

            @Override
            public void onFontScaleClick(View v, int fontScale) {
                if(fontScaleChangedListener != null) {
                    fontScaleChangedListener.onFontScaleChanged(fontScale);
                }
            }
        });

        // Runs last; localReceiver is already set because field initialisers run before the
        // constructor body.
        initOverlayReceiver();
    }

    /**
     * Dismissing here fires the dismiss listener, so a show listener gets onHidden. Nulling the
     * receiver makes a second call skip the unregister.
     */
    public void uninit(){
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(localReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(localReceiver);
            localReceiver = null;
        }
    }




    /**
     * Only cancel is set here; share types and font scale are added later by updateShareItem and
     * setTextSize.
     */
    private void initConfigItem() {
        configItem = new ShareConfigItem.Builder()
                .withCanCancel(true)
                .build();
    }




    private Dialog buildDialog(Context context) {

        // A view can have only one parent, so it is detached from the previous dialog's window
        // before being reused.
        if (shareView != null && shareView.getParent() != null) {
            ((ViewGroup) shareView.getParent()).removeView(shareView);
        }
        dialog = new Dialog(context, R.style.bt_custom_dialog);

        Window dialogWin = dialog.getWindow();
        // Without a window there is nothing to configure, and showActionBar treats null as do not
        // show.
        if (null == dialogWin) {
            return null;
        }
        dialogWin.setWindowAnimations(R.style.action_bar_anim);
        dialogWin.setGravity(Gravity.BOTTOM);
        int screenWidth = ScreenUtils.getScreenWidth(this.context);
        // Full screen width, with the height wrapping the share view.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // requestFeature has to come before setContentView; Android throws if it is requested
        // after content is added.
        dialogWin.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWin.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        dialogWin.setContentView(shareView, params);
        return dialog;
    }

    public void showActionBar() {
        // Any exception while building or showing is printed and swallowed, so a failed show fires
        // no onShown.
        try {
            dialog = buildDialog(context);
            if (dialog == null) {
                return;
            }
            // Fires on every dismissal, including share and cancel taps, the overlay broadcast,
            // hideActionBar and uninit.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(showListener != null) {
                        showListener.onHidden();
                    }
                }
            });
            dialog.show();
            if(showListener != null) {
                showListener.onShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideActionBar() {
        // Only a showing dialog is dismissed and cleared; a built but hidden dialog stays in the
        // field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Compares each cached field with the parameter it was stored from in updateShareItem, so the
     * pairing here must stay in step with the assignments there; for example
     * this.thirdShareEnabled holds the ninthShareEnabled parameter in both places.
     */
    private boolean isShareStateUnchanged(boolean ninthShareEnabled, boolean tenthShareEnabled,
                                          boolean firstShareEnabled, boolean secondShareEnabled,
                                          boolean thirdShareEnabled, boolean fourthShareEnabled,
                                          boolean fifthShareEnabled) {

        return this.firstShareEnabled == firstShareEnabled && this.secondShareEnabled == secondShareEnabled
                && this.thirdShareEnabled == ninthShareEnabled && this.fourthShareEnabled == tenthShareEnabled
                && this.fifthShareEnabled == fifthShareEnabled && this.tenthShareEnabled == thirdShareEnabled
                && this.ninthShareEnabled == fourthShareEnabled;

    }

    /**
     * Rebuilds the primary share type list only when the flags differ from the cached ones, but
     * always applies canCancel: the cancel button is shown when canCancel is false and the font
     * scale bar when it is true.
     */
    public void updateShareItem(boolean ninthShareEnabled, boolean tenthShareEnabled, boolean firstShareEnabled,
                                boolean secondShareEnabled, boolean thirdShareEnabled, boolean fourthShareEnabled,
                                boolean fifthShareEnabled, boolean canCancel) {

        boolean shareStateUnchanged = isShareStateUnchanged(ninthShareEnabled, tenthShareEnabled,
                firstShareEnabled, secondShareEnabled, thirdShareEnabled, fourthShareEnabled, fifthShareEnabled);

        // The count sizes the type array exactly, so the index guards below never stop a write.
        int shareItemCount = countEnabledShares(ninthShareEnabled, tenthShareEnabled,
                firstShareEnabled, secondShareEnabled, thirdShareEnabled, fourthShareEnabled, fifthShareEnabled);

        if(context != null) {
            // The padding values are read but not applied
            context.getResources().getDimensionPixelSize(R.dimen.share_webview_font_bar_padding_t);
            context.getResources().getDimensionPixelSize(R.dimen.share_webview_font_bar_padding_b);
            context.getResources().getDimensionPixelSize(R.dimen.share_webview_font_bar_padding);
        }

        if (!shareStateUnchanged) {
            this.firstShareEnabled = firstShareEnabled;
            this.secondShareEnabled = secondShareEnabled;
            this.thirdShareEnabled = ninthShareEnabled;
            this.fourthShareEnabled = tenthShareEnabled;
            this.fifthShareEnabled = fifthShareEnabled;
            this.tenthShareEnabled = thirdShareEnabled;
            this.ninthShareEnabled = fourthShareEnabled;

            // Codes are written in a fixed order: first 0, second 1, ninth 2, tenth 3, third 4,
            // fourth 10, fifth 9. With first, ninth and fifth enabled the count is 3 and the array
            // becomes [0, 2, 9]; with none enabled it stays empty.
            int[] shareTypes = new int[shareItemCount];
            int shareTypeIndex = 0;


            // The index is still zero here, so slot 0 is written directly; the length check covers
            // an empty array.
            if (firstShareEnabled && shareTypes.length > 0) {
                shareTypes[0] = 0;
                shareTypeIndex++;
            }
            if (secondShareEnabled && shareTypeIndex < shareTypes.length) {
                shareTypes[shareTypeIndex] = 1;
                shareTypeIndex++;
            }
            if (ninthShareEnabled && shareTypeIndex < shareTypes.length) {
                shareTypes[shareTypeIndex] = 2;
                shareTypeIndex++;
            }
            if (tenthShareEnabled && shareTypeIndex < shareTypes.length) {
                shareTypes[shareTypeIndex] = 3;
                shareTypeIndex++;
            }
            if (thirdShareEnabled && shareTypeIndex < shareTypes.length) {
                shareTypes[shareTypeIndex] = 4;
                shareTypeIndex++;
            }
            if (fourthShareEnabled && shareTypeIndex < shareTypes.length) {
                shareTypes[shareTypeIndex] = 10;
                shareTypeIndex++;
            }
            // Last slot, so the index is not advanced.
            if (fifthShareEnabled && shareTypeIndex < shareTypes.length) {
                shareTypes[shareTypeIndex] = 9;
            }

            // configItem exists from the constructor; setInfo hands the updated config to the
            // view.
            configItem.setPrimaryShareTypes(shareTypes);
            shareView.setInfo(configItem);
        }

        if (shareView != null) {
            shareView.setCancelVisible(!canCancel);
        }
        updateFontBarVisible(canCancel);

    }

    private void updateFontBarVisible(boolean canCancel) {
        if (shareView != null) {
            shareView.setFontScalebarVisible(canCancel);
        }
    }


    public static class GroupTag {
        public static final String TAG_WECHAT = "tag_wechat";
        public static final String TAG_WECHAT_TIMELINE = "tag_wechat_timeline";
        public static final String TAG_SINA = "tag_sina";
        public static final String TAG_QQ = "tag_qq";
        public static final String TAG_QZONE = "tag_qzone";
        public static final String TAG_IM = "tag_im";
        public static final String TAG_COMMUNITY = "tag_community";
    }

    public static class ACTION {

    }

    public void setListener(ShareActionListener listener) {
        actionListener = listener;
    }

    /**
     * Created during field initialisation, before the constructor body registers it; any matching
     * broadcast closes the dialog whatever its extras.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            hideActionBar();
        }
    };

    private void initOverlayReceiver() {
        // Matches only intents whose action is action_close_overlay.
        IntentFilter filter = new IntentFilter("action_close_overlay");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(localReceiver, filter);
    }

    /**
     * Updates both the config item, which updateShareItem later hands to the view, and the view
     * itself.
     */
    public void setTextSize(int fontpx) {
        if (configItem != null) {
            configItem.setFontScale(fontpx);
        }

        if(shareView != null){
            shareView.setFontScaleSize(fontpx);
        }
    }

    public void setOnShowListener(OnShareWebViewFontBarShowListener listener) {
        this.showListener = listener;
    }

    /**
     * onShown fires right after the dialog is shown, and onHidden on every dismissal.
     */
    public interface OnShareWebViewFontBarShowListener{
        void onShown();
        void onHidden();
    }

    /**
     * Counts the true flags, giving 0 to 7; the parameter order follows updateShareItem, but only
     * the total matters.
     */
    private int countEnabledShares(boolean ninthShareEnabled, boolean tenthShareEnabled,
                                   boolean firstShareEnabled, boolean secondShareEnabled,
                                   boolean thirdShareEnabled, boolean fourthShareEnabled,
                                   boolean fifthShareEnabled) {
        int shareCount = 0;

        if (ninthShareEnabled) {
            shareCount++;
        }
        if (tenthShareEnabled) {
            shareCount++;
        }
        if (firstShareEnabled) {
            shareCount++;
        }
        if (secondShareEnabled) {
            shareCount++;
        }
        if (thirdShareEnabled) {
            shareCount++;
        }
        if (fourthShareEnabled) {
            shareCount++;
        }
        if (fifthShareEnabled) {
            shareCount++;
        }
        return shareCount;
    }


    /**
     * Receives the share type code that BtShareView reports for the tapped target.
     */
    public interface ShareActionListener{
        void onAction(int action);
    }
}
