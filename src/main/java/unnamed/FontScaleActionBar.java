/*
 * Builds the slider's padded white frame once, in the constructor, and reuses it for every dialog.
 * Because of that, showActionBar first detaches the frame from any earlier dialog before it makes
 * a new one. The show listener hears onShown right after show and onHidden from the dismiss
 * callback. destroy dismisses the current dialog and clears the listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.WebViewFontScaleBar;

/**
 * Bottom dialog holding only the web text-size slider. Each slider move goes to the listener and
 * the dialog stays open until dismissed.
 */
public class FontScaleActionBar {
    private final Context context;
    private final FrameLayout contentView;
    private final WebViewFontScaleBar scaleBar;
    private Dialog dialog;
    private OnShowListener showListener;

    public FontScaleActionBar(Context context, WebViewFontScaleBar.WebViewFontScaleChangedListener listener) {
        this.context = context;
        contentView = new FrameLayout(context);
        contentView.setBackgroundColor(0xffffffff);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px of padding at the top and the
        // bottom, truncated toward zero.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(0, padding, 0, padding);
        scaleBar = new WebViewFontScaleBar(context);
        scaleBar.setListener(listener);
        contentView.addView(scaleBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    public void setTextSize(int size) {
        scaleBar.setTextScale(size);
    }

    public void showActionBar() {
        try {
            // A view can have only one parent, so the frame is removed from the previous dialog's
            // window before the new dialog takes it.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog = new Dialog(context, R.style.bt_custom_dialog);
            Window window = dialog.getWindow();
            // Without a window nothing is shown and the listener is not told.
            if (window == null) {
                return;
            }
            window.setWindowAnimations(R.style.action_bar_anim);
            window.setGravity(Gravity.BOTTOM);
            // requestFeature has to come before setContentView, or the platform throws; the catch
            // below would then swallow the error and nothing would show.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setContentView(contentView, new ViewGroup.LayoutParams(
                    ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (showListener != null) {
                        showListener.onHidden();
                    }
                }
            });
            dialog.show();
            // onShown fires only after show returns; any exception thrown earlier in the try skips
            // it.
            if (showListener != null) {
                showListener.onShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        showListener = null;
    }

    public interface OnShowListener {
        void onHidden();

        void onShown();
    }
}
