/*
 * Displays an ad image next to a date block and an age line. onFinishInflate looks up the child
 * views and sizes from layout resources, so the setters work only after inflation. As an
 * ITarget<Bitmap>, it routes placeholder, error and result callbacks through setAdPic, and a null
 * bitmap clears the image.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.language.DateConverter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddActGGView extends RelativeLayout implements ITarget<Bitmap> {

    private ImageView adPicView;
    private TextView dateView;
    private TextView weekDayView;
    private TextView ageView;
    private TextView dayView;

    /**
     * Filled in onFinishInflate and used by setAge to estimate whether the age text fits beside
     * the image.
     */
    int margin;
    int imageWidth;
    int imageHeight;

    public AddActGGView(Context context) {
        this(context, null);
    }

    public AddActGGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddActGGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        margin = ScreenUtils.dp2px(getContext(), 20);
        imageWidth = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_width);
        imageHeight = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_height);
        adPicView = (ImageView) findViewById(R.id.img_add_act_ad_pic);
        ageView = (TextView) findViewById(R.id.tv_add_act_ad_age);
        dateView = (TextView) findViewById(R.id.tv_add_act_ad_date);
        weekDayView = (TextView) findViewById(R.id.tv_add_act_ad_week_day);
        dayView = (TextView) findViewById(R.id.tv_add_act_ad_day);
    }

    /**
     * A null date falls back to the current time. The day of month is zero-padded to two digits,
     * so 5 becomes "05" while 12 stays "12".
     */
    public void setDate(Date date) {
        if (date == null) {
            date = new Date();
        }
        Calendar c = BTDateUtils.calendarInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            dayView.setText("0" + day);
        } else {
            dayView.setText(String.valueOf(day));
        }
        int month = c.get(Calendar.MONTH) + 1;//月份（从0开始算的）
        int year = c.get(Calendar.YEAR);
        // The date pattern comes from a string resource, but the locale is fixed to the app
        // default rather than the device locale.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(getResources().getString(R.string.str_add_act_date_format), Config.APP_DEFAULT_LOCALE);
        dateView.setText(simpleDateFormat.format(date));
        BTDateUtils.getWeek(getContext().getResources(), date);
        weekDayView.setText(DateConverter.getWeekFormat1(date));
    }

    /**
     * An empty or null age leaves the previous text in place.
     */
    public void setAge(String ageStr) {
        if (!TextUtils.isEmpty(ageStr)) {
            ageView.setText(ageStr);
            int ageLength = BTViewUtils.measureTextViewWidth(ageView);
            // The total width is the age text plus two 20 dp margins, the image width and 10 px of
            // slack. For example, with margin 60 and image 300, an age 400 wide needs 830 and
            // overflows a 720 screen.
            if (ageLength + margin + imageWidth + margin + 10 > ScreenUtils.getScreenWidth(getContext())) {
                // 超出屏幕时去掉天数
                if (ageStr.matches("\\d+岁\\d+个月\\d+天")) {
                    // Only text fully matching the years-months-days form is shortened: "1岁2个月3天"
                    // becomes "1岁2个月". Any other format is left as it is, even when too wide.
                    ageStr = ageStr.replaceFirst("\\d+天", "");
                    ageView.setText(ageStr);
                }
            }
        }
    }

    public void setAdPic(Bitmap bitmap) {
        if (bitmap != null) {
            adPicView.setImageBitmap(bitmap);
        } else {
            // A color of 0 is fully transparent, so any earlier bitmap is cleared rather than left
            // on screen.
            adPicView.setImageDrawable(new ColorDrawable(0));
        }
    }

    public void setOnAdImageClickListener(View.OnClickListener clickListener) {
        if (adPicView != null) {
            adPicView.setOnClickListener(clickListener);
        }
    }

    /**
     * Placeholder and error drawables are ignored. Both cases just clear the image through
     * loadResult(null).
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestType) {
        loadResult(null, requestType);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestType) {
        loadResult(null, requestType);
    }

    @Override
    public void loadResult(Bitmap result, int requestType) {
        setAdPic(result);
    }
}
