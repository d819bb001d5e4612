/*
 * Shows a custom dialog with a cover image, a close button and an OK button, sized to the screen
 * width minus 43dp on each side. Callers create it, call setup with a course id, a cover and a
 * chapter id, and then show it. setup starts a cover load whose outcome arrives through
 * coverTarget. Pressing OK dismisses the dialog and then passes the stored course and chapter ids
 * to the OnOkListener, while close only dismisses. destroy dismisses and drops the listener.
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

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

public class CourseAudioStopDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View okBtn;
    private ImageView closeIv;
    private ImageView coverIv;

    private float displayWidth;
    private float displayHeight;

    private long courseId;// 课程id

    private long chapterId;// 章节id

    private OnOkListener okListener;// 点击确认按钮

    /**
     * Image loader callback: only a loaded bitmap makes the cover visible, and placeholder and
     * error both hide it, so no fallback art is shown.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap data, int optionType) {
            showBitmap(data, optionType);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int optionType) {
            showCover(null);
        }

        @Override
        public void loadError(Drawable drawable, int optionType) {
            showCover(null);
        }

        public void showBitmap(Bitmap bitmap, int optionType) {
            showCover(bitmap);
        }
    };

    public CourseAudioStopDialog(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.course_audio_stop_dialog, null);
        okBtn = view.findViewById(R.id.ok_btn);
        closeIv = (ImageView) view.findViewById(R.id.close_iv);
        coverIv = (ImageView) view.findViewById(R.id.head_cover_iv);

        closeIv.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        dialog = new Dialog(ctx, R.style.bt_custom_dialog);
        context = ctx;

        Window window = dialog.getWindow();
        // With no window the constructor stops here, so displayWidth and displayHeight stay 0 and
        // the cover size is never applied.
        if (window == null) {
            return;
        }

        int screenW = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 43.0F) * 2;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                screenW,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Fully transparent background (alpha 0), so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        window.setContentView(view, layoutParams);

        displayWidth = screenW;
        // cover aspect ratio (width / height)
        displayHeight = displayWidth / 2.1076922F;
        updateCoverSize();
    }

    private void updateCoverSize() {
        if (coverIv == null) return;

        // The float sizes are cast to int, so fractional pixels are dropped.
        ViewGroup.LayoutParams layoutParams = coverIv.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) displayWidth;
            layoutParams.height = (int) displayHeight;

            coverIv.setLayoutParams(layoutParams);
        }
    }

    public void setOkListener(OnOkListener listener) {
        okListener = listener;
    }

    public void setup(long courseId, String cover, long chapterId) {
        this.courseId = courseId;
        this.chapterId = chapterId;

        loadCover(cover);
    }

    private void loadCover(String cover) {
        if (!TextUtils.isEmpty(cover)) {
            // nanoTime gives each load its own key, so two covers loaded by the same dialog do not
            // share one.
            String key = String.valueOf(System.nanoTime());
            FileItem fileItem = new FileItem(0, 0, key);
            fileItem.isAvatar = true;
            // Any string containing http is loaded as a URL; anything else is handed to the loader
            // as gsonData.
            if (cover.contains("http")) {
                fileItem.url = cover;
            } else {
                fileItem.gsonData = cover;
            }

            fileItem.displayWidth = (int) displayWidth;
            fileItem.displayHeight = (int) displayHeight;

            BTImageLoader.loadImage(coverIv, fileItem, coverTarget,false);
        } else {
            showCover(null);
        }
    }

    /**
     * A null bitmap sets the cover view to gone rather than invisible, so it takes no space in the
     * layout.
     */
    private void showCover(Bitmap bitmap) {
        if (bitmap == null) {
            BTViewUtils.setViewGone(coverIv);
        } else {
            BTViewUtils.setViewVisible(coverIv);
            // Rounds the corners with a 10dp radius; if that runs out of memory, the unrounded
            // bitmap is shown instead.
            try {
                bitmap = BTBitmapUtils.fillet(bitmap, com.dw.btime.core.utils.ScreenUtils.dp2px(context, 10.0F), 3);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            coverIv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (closeIv == v) {
            hide();
        } else if (okBtn == v) {
            // The ids passed on are the ones from the last setup call, or 0 if setup never ran.
            hide();
            if (okListener != null) {
                okListener.onCourseOkClick(courseId, chapterId);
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
        return dialog != null && dialog.isShowing();
    }

    /**
     * After destroy, an OK click still dismisses the dialog but reaches no listener.
     */
    public void destroy() {
        hide();
        this.okListener = null;
    }


    public interface OnOkListener {
        void onCourseOkClick(long course, long chapter);
    }
}
