/*
 * Builds a fixed-size share card and turns it into a bitmap. onFinishInflate finds the child views
 * and sizes the card to the screen width, with height = width / 0.5625. setInfo fills in the texts
 * and today's date, then forces its own measure and layout at that size. loadAvatar,
 * setSharePostIv and setShareQRIv supply the images. getContentBitmap then draws the card into a
 * bitmap. Once a capture succeeds, the shared bitmapCaptured flag makes the post and QR setters
 * ignore any later images, so callers should set every image before capturing.
 */
package com.dw.btime.parentv3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Calendar;
import java.util.Date;

public class TaskDetailShareContentView extends RelativeLayout {

    private ImageView sharePostIv;
    private TextView dayTv;
    private TextView monthTv;
    private TextView weekTv;
    private ImageView shareQrIv;
    private ImageView shareAvatarIv;
    private MonitorTextView babyNameTv;
    private TextView relativeNameTv;
    private TextView taskDoneCountTv;
    private TextView taskDoneDayTv;
    private TextView taskDonePercentTv;

    /**
     * Receives the result of BTImageLoader.loadImage from loadAvatar. A loaded bitmap is shown as
     * is. The placeholder and error callbacks both pass null to setAvatar, which shows the default
     * avatar drawable instead.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget() {
        @Override
        public void loadResult(Object target, int id) {
            setAvatarBitmap((Bitmap) target, id);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int id) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int id) {
            setAvatar(null);
        }

        public void setAvatarBitmap(Bitmap bm, int id) {
            setAvatar(bm);
        }

    };
    /**
     * Becomes true after the first successful getContentBitmap and is never set back to false in
     * this class, so the post and QR images are frozen from then on.
     */
    private boolean bitmapCaptured = false;
    /**
     * Both sizes are computed in onFinishInflate and stay 0 until then. setInfo and
     * getContentBitmap both use them as the card size.
     */
    int screenWidth;
    int contentHeight;

    public TaskDetailShareContentView(Context context) {
        super(context);
    }

    public TaskDetailShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskDetailShareContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sharePostIv = (ImageView) findViewById(R.id.share_post_iv);
        dayTv = (TextView) findViewById(R.id.day_tv);
        monthTv = (TextView) findViewById(R.id.month_tv);
        weekTv = (TextView) findViewById(R.id.week_tv);
        shareQrIv = (ImageView) findViewById(R.id.share_qr);
        shareAvatarIv = (ImageView) findViewById(R.id.share_avatar_iv);
        babyNameTv = (MonitorTextView) findViewById(R.id.baby_name_tv);
        relativeNameTv = (TextView) findViewById(R.id.relative_name_tv);
        taskDonePercentTv = (TextView) findViewById(R.id.task_done_percent_tv);
        taskDoneCountTv = (TextView) findViewById(R.id.task_done_count_tv);
        taskDoneDayTv = (TextView) findViewById(R.id.task_done_day_tv);

        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // The cast truncates the result. For example, a width of 1080 gives 1080 / 0.5625 = 1920.
        contentHeight = (int)(screenWidth / 0.5625F);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // When there are no layout params yet, the size here is skipped, and only the exact
        // measure in setInfo applies it.
        if (lp != null) {
            lp.width = screenWidth;
            lp.height = contentHeight;
            setLayoutParams(lp);
        }

    }

    /**
     * Null or empty texts are written as "" so a reused card never keeps old text. Negative counts
     * are shown as 0; for example, days = -3 displays "0".
     */
    public void setInfo(String relativeTitle, String relativeText,
                        String rankTitle, int days, int percent) {
        if (!TextUtils.isEmpty(relativeTitle))
            babyNameTv.setText(relativeTitle);
        else babyNameTv.setText("");

        if (!TextUtils.isEmpty(relativeText))
            relativeNameTv.setText(relativeText);
        else relativeNameTv.setText("");

        if (!TextUtils.isEmpty(rankTitle))
            taskDoneCountTv.setText(rankTitle);
        else taskDoneCountTv.setText("");

        days = days < 0 ? 0 : days;
        taskDoneDayTv.setText(String.valueOf(days));

        percent= percent< 0 ? 0 : percent;
        taskDonePercentTv.setText(String.valueOf(percent));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so January (0) becomes 1 for the month string.
        int month = calendar.get(Calendar.MONTH) + 1;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 with
        // Sunday as 0 before the value goes to Common.toParentV3ShareWeek.
        int dayOfWeak = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        monthTv.setText(getResources().getString(R.string.str_parentv3_months, month));
        dayTv.setText(String.valueOf(dayOfMonth));
        weekTv.setText(Common.toParentV3ShareWeek(getContext(), dayOfWeak));

        // EXACTLY specs force the card to screenWidth × contentHeight whatever its parent allows.
        // The layout at (0, 0) then gives it real bounds, which the bitmap capture in
        // getContentBitmap draws from.
        int width = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        measure(width, height);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * An empty or null url leaves the current avatar alone. A string containing "http" is loaded
     * as a url; anything else is handed to the loader as gsonData. The display size comes from the
     * avatar dimens.
     */
    public void loadAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            FileItem fileItem = new FileItem(0, 0, "share_avatar");
            if (url.contains("http")) {
                fileItem.url = url;
            } else {
                fileItem.gsonData = url;
            }

            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parentv3_task_share_avatar_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parentv3_task_share_avatar_height);
            BTImageLoader.loadImage(getContext(), fileItem, avatarTarget);
        }
    }

    /**
     * Does nothing after a capture, before inflation (view still null), or when the bitmap is
     * null.
     */
    public void setSharePostIv(Bitmap bitmap) {
        if(!bitmapCaptured && sharePostIv != null && bitmap != null){
            sharePostIv.setImageBitmap(bitmap);
        }
    }
    public void setShareQRIv(Bitmap bitmap) {
        if(!bitmapCaptured && shareQrIv != null && bitmap != null) {
            shareQrIv.setImageBitmap(bitmap);
        }
    }

    /**
     * A null bitmap means no usable avatar, so the default avatar drawable is shown.
     */
    private void setAvatar(Bitmap bitmap) {
        if (shareAvatarIv != null) {
            if (bitmap == null) {
                shareAvatarIv.setImageResource(R.drawable.ic_default_avatar);
            } else {
                shareAvatarIv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * BTBitmapUtils.loadBitmapFromView at the card size is tried first. When it returns null, the
     * view's drawing cache is used instead. The method returns null when both fail or an exception
     * is caught.
     */
    public Bitmap getContentBitmap() {
        try {
            Bitmap bitmap = BTBitmapUtils.loadBitmapFromView(this, screenWidth, contentHeight);
            if (bitmap != null) {
                bitmapCaptured = true;
                return bitmap;
            }
            setDrawingCacheEnabled(true);
            Bitmap cache = getDrawingCache();

            if (cache != null) {
                // The cache bitmap belongs to the view and is released by destroyDrawingCache just
                // below, so a mutable ARGB_8888 copy is what gets returned.
                bitmap = cache.copy(Bitmap.Config.ARGB_8888, true);
                destroyDrawingCache();
                setDrawingCacheEnabled(false);
                bitmapCaptured = true;
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
