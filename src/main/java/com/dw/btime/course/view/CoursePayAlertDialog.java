/*
 * Modal card that offers to unlock a course order. setup fills in the title, description and cover
 * for an order id; show and hide open and dismiss the dialog. Both buttons dismiss it before
 * telling the listener which order was closed or unlocked. The constructor builds the dialog at
 * the screen width less 43 dp on each side and keeps the cover at a fixed width-to-height ratio.
 * Cover images arrive through coverTarget, which hides the cover when there is no bitmap and
 * rounds its corners otherwise.
 */
package com.dw.btime.course.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

public class CoursePayAlertDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private ImageView closeIv;
    private TextView titleTv;
    private TextView desTv;
    private View unlockBtn;
    private ImageView coverIv;
    //宽高比：宽/高
    private final static float coverRate = 2.0955882f;
    /**
     * Cover size in pixels, set in the constructor. Both stay 0 if the dialog has no window.
     */
    private float coverWidth;
    private float coverHeight;
    /**
     * Order id from the latest setup call, passed back to the listener by either button.
     */
    private long orderId;
    private OnUnLockListener unLockListener;

    public interface OnUnLockListener {
        void onUnlock(long orderId);

        void onHide(long orderId);
    }

    public void setUnLockListener(OnUnLockListener listener) {
        this.unLockListener = listener;
    }

    public CoursePayAlertDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.course_pay_alert_dialog, null);
        titleTv = root.findViewById(R.id.title_tv);
        desTv = root.findViewById(R.id.des_tv);
        unlockBtn = root.findViewById(R.id.unlock_btn);
        closeIv = root.findViewById(R.id.close_iv);
        coverIv = root.findViewById(R.id.head_cover_iv);

        closeIv.setOnClickListener(this);
        unlockBtn.setOnClickListener(this);
        dialog = new Dialog(context, R.style.bt_custom_dialog);
        this.context = context;
        Window window = dialog.getWindow();
        // With no window the constructor returns early, leaving the card unsized and the cover
        // size at 0.
        if (window == null) {
            return;
        }
        // For example, on a 1080 px screen where 43 dp is 129 px, the width is 1080 − 258 = 822 px
        // and the cover height is 822 / 2.0955882 ≈ 392.
        int contentWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 43) * 2;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(contentWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // requestFeature must come before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 0xffffff has zero alpha, so the window background is transparent and only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        window.setContentView(root, lp);

        this.coverWidth = contentWidth;
        this.coverHeight = contentWidth / coverRate;
        updateCoverSize();
    }

    private void updateCoverSize() {
        if (coverIv == null) {
            return;
        }
        ViewGroup.LayoutParams lp = coverIv.getLayoutParams();
        if (lp != null) {
            lp.width = (int) coverWidth;
            lp.height = (int) coverHeight;
            coverIv.setLayoutParams(lp);
        }
    }

    /**
     * Call before show. An empty title or description hides that text view, and an empty cover
     * file hides the cover.
     */
    public void setup(long orderId, String title, String des, String coverFile) {
        this.orderId = orderId;
        if (!TextUtils.isEmpty(title)) {
            BTViewUtils.setViewVisible(titleTv);
            titleTv.setText(title);
        } else {
            BTViewUtils.setViewGone(titleTv);
            titleTv.setText("");
        }

        if (!TextUtils.isEmpty(des)) {
            BTViewUtils.setViewVisible(desTv);
            desTv.setText(des);
        } else {
            BTViewUtils.setViewGone(desTv);
            desTv.setText("");
        }

        loadCover(coverFile);
    }


    private void loadCover(String file) {
        if (!TextUtils.isEmpty(file)) {
            String msgKey = String.valueOf(System.nanoTime());
            FileItem fileItem = new FileItem(0, 0, msgKey);
            fileItem.isAvatar = true;
            // A value containing "http" anywhere is treated as a URL; anything else is passed to
            // the loader as gsonData.
            if (file.contains("http")) {
                fileItem.url = file;
            } else {
                fileItem.gsonData = file;
            }
            fileItem.displayWidth = (int) coverWidth;
            fileItem.displayHeight = (int) coverHeight;
            BTImageLoader.loadImage(coverIv, fileItem, coverTarget, false);
        } else {
            setCoverBitmap(null);
        }
    }

    /**
     * Null hides the cover; otherwise the corners are rounded by 10 dp. If rounding runs out of
     * memory, the unrounded bitmap is shown instead.
     */
    private void setCoverBitmap(Bitmap cover) {
        if (cover == null) {
            BTViewUtils.setViewGone(coverIv);
        } else {
            BTViewUtils.setViewVisible(coverIv);
            try {
                cover = BTBitmapUtils.fillet(cover, com.dw.btime.core.utils.ScreenUtils.dp2px(context, 10), 3);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            coverIv.setImageBitmap(cover);
        }
    }

    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int requestId) {
            onBitmapLoaded(target, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int requestId) {
            setCoverBitmap(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            setCoverBitmap(null);
        }

        public void onBitmapLoaded(Bitmap bmp, int requestId) {
            setCoverBitmap(bmp);
        }
    };


    /**
     * Both buttons dismiss the dialog first and then notify the listener with the current orderId.
     * With no listener they only dismiss.
     */
    @Override
    public void onClick(View v) {
        if (closeIv == v) {
            hide();
            if (unLockListener != null) {
                unLockListener.onHide(orderId);
            }

        } else if (unlockBtn == v) {
            hide();
            if (unLockListener != null) {
                unLockListener.onUnlock(orderId);
            }

        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Dismisses the dialog and drops the listener. The dialog object itself stays and can still be
     * shown.
     */
    public void destroy() {
        hide();
        unLockListener = null;
    }
}
