/*
 * Draws one timeline row for an activity: a date header that reads today, yesterday or month and
 * day, a divider whose height depends on the row's position, and a photo grid or a video thumbnail
 * with a play button. Child views are looked up in onFinishInflate, so the view must be inflated
 * from XML before setInfo or the click handlers are used. setInfo keeps the ActiListItem, and the
 * image loader's ITarget callbacks later use its file list to find the grid slot that matches a
 * request tag. Thumbnail, play and add-file taps forward actId to the OnPhotoClickListener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ActiFdNewBabyItemView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView dividerView;
    private View calendarView;
    private ImageView dateDotView;
    private TextView monthUnitView;
    private TextView monthView;
    private TextView dayView;
    private TextView dayUnitView;
    private TextView infoView;
    private ActiImageView imageView;
    private ImageView playButtonView;
    private View photoZoneView;
    private ActiListItem listItem;
    private long actId;
    private OnPhotoClickListener photoClickListener;
    private TextView addFileView;
    private View bottomDividerView;
    /**
     * Starts false, so the first onFontChange rescales text only when large font is already on;
     * later calls rescale only when the setting has flipped since the last call.
     */
    private boolean isLargeFont = false;

    public ActiFdNewBabyItemView(Context context) {
        super(context);
    }

    public ActiFdNewBabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiFdNewBabyItemView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bottomDividerView = findViewById(R.id.bottom_divider);
        dividerView = (ImageView) findViewById(R.id.iv_divider);
        calendarView = findViewById(R.id.calendar);
        dateDotView = (ImageView) findViewById(R.id.iv_date_dot);
        monthView = (TextView) findViewById(R.id.tv_month);
        monthUnitView = (TextView) findViewById(R.id.tv_month_unit);
        dayView = (TextView) findViewById(R.id.tv_day);
        dayUnitView = (TextView) findViewById(R.id.tv_day_unit);
        infoView = (TextView) findViewById(R.id.tv_info);
        imageView = (ActiImageView) findViewById(R.id.acti_image);
        playButtonView = (ImageView) findViewById(R.id.btn_play);
        photoZoneView = findViewById(R.id.photo_zone);
        addFileView = (TextView) findViewById(R.id.fd_add_file);

        // The thumbnail index from ActiImageView is passed through unchanged, together with the
        // actId of the last setInfo call.
        imageView.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(actId, index);
                }
            }
        });

        playButtonView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPlayVideo(actId);
                }
            }
        });

        addFileView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onAddPhotoClick(actId);
                }
            }
        });

        // This runs at inflation so that a row created while large font is on starts with enlarged
        // text; callers may call onFontChange again after the setting changes.
        onFontChange();
    }

    public void onFontChange() {
        Config config = BTEngine.singleton().getConfig();
        if (isLargeFont != config.isLargeFont()) {
            isLargeFont = config.isLargeFont();
            BTViewUtils.updateTextSizeAfterFontChange(monthView);
            BTViewUtils.updateTextSizeAfterFontChange(monthUnitView);
            BTViewUtils.updateTextSizeAfterFontChange(dayView);
            BTViewUtils.updateTextSizeAfterFontChange(dayUnitView);
            BTViewUtils.updateTextSizeAfterFontChange(infoView);
            BTViewUtils.updateTextSizeAfterFontChange(monthView);
            BTViewUtils.updateTextSizeAfterFontChange(addFileView);
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    /**
     * position 0 marks the first row and changes its calendar background, divider height and
     * margin. listState, width, height and rowNum go straight to ActiImageView. dateHeadVisible
     * only toggles the bottom divider. A null item changes no views but still clears listItem, so
     * later image results are ignored.
     */
    public void setInfo(ActiListItem item, int position, int listState, int width, int height, int rowNum, boolean dateHeadVisible) {
        this.listItem = item;
        if (item != null) {
            if (dateHeadVisible) {
                BTViewUtils.setViewVisible(bottomDividerView);
            } else {
                BTViewUtils.setViewGone(bottomDividerView);
            }
            actId = item.actId;

            // When days is 0, the whole date header is hidden and none of its text is touched.
            if (item.days != 0) {
                calendarView.setVisibility(VISIBLE);
                Calendar actiCalendar = DateUtils.calendarInstance();
                actiCalendar.setTime(item.time);
                int actiDay = actiCalendar.get(Calendar.DAY_OF_MONTH);
                int actiMonth = actiCalendar.get(Calendar.MONTH);
                int actiYear = actiCalendar.get(Calendar.YEAR);

                actiCalendar.setTime(new Date());
                int year = actiCalendar.get(Calendar.YEAR);
                int month = actiCalendar.get(Calendar.MONTH);
                int day = actiCalendar.get(Calendar.DAY_OF_MONTH);
                // Moving today back one day and comparing all of year, month and day lets
                // yesterday match across a month or year boundary, for example an activity on the
                // last day of one month viewed on the first day of the next.
                actiCalendar.add(Calendar.DAY_OF_MONTH, -1);
                boolean isYesterday = actiCalendar.get(Calendar.YEAR) == actiYear
                        && actiCalendar.get(Calendar.MONTH) == actiMonth
                        && actiCalendar.get(Calendar.DAY_OF_MONTH) == actiDay;

                boolean showIcon = true;
                // The activity's day is compared with today's only when month and year match;
                // yesterday's day of the month never equals today's, so the first branch is
                // reached only for today. A same-month date two or more days back falls through to
                // the numeric form.
                if ((month == actiMonth && actiYear == year) || isYesterday) {
                    if (actiDay == day) {
                        showIcon = false;
                        monthUnitView.setText(R.string.str_today);
                        monthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        BTViewUtils.setViewVisible(monthUnitView);
                        BTViewUtils.setViewGone(monthView);
                        BTViewUtils.setViewGone(dayView);
                        BTViewUtils.setViewGone(dayUnitView);
                    } else if (isYesterday) {
                        showIcon = false;
                        monthUnitView.setText(R.string.str_yestoday);
                        monthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        BTViewUtils.setViewVisible(monthUnitView);
                        BTViewUtils.setViewGone(monthView);
                        BTViewUtils.setViewGone(dayView);
                        BTViewUtils.setViewGone(dayUnitView);
                    } else {
                        // Calendar.MONTH counts from zero, so the value is shifted by one for
                        // display; for example, MONTH 2 prints "3".
                        monthView.setText(String.valueOf(actiMonth + 1));
                        monthUnitView.setText(R.string.month);
                        monthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        dayView.setText(String.valueOf(actiDay));

                        BTViewUtils.setViewVisible(monthUnitView);
                        BTViewUtils.setViewVisible(monthView);
                        BTViewUtils.setViewVisible(dayView);
                        BTViewUtils.setViewVisible(dayUnitView);
                    }
                } else {
                    monthView.setText(String.valueOf(actiMonth + 1));
                    monthUnitView.setText(R.string.month);
                    monthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    dayView.setText(String.valueOf(actiDay));

                    BTViewUtils.setViewVisible(monthUnitView);
                    BTViewUtils.setViewVisible(monthView);
                    BTViewUtils.setViewVisible(dayView);
                    BTViewUtils.setViewVisible(dayUnitView);
                }
                if (showIcon) {
                    dateDotView.setImageResource(R.drawable.ic_timeline_date_circle);
                } else {
                    dateDotView.setImageResource(R.drawable.ic_timeline_date_circle);
                }
                // Only the first row paints the calendar block with R.color.bg; every other row is
                // transparent.
                if(position == 0){
                    calendarView.setBackgroundColor(getResources().getColor(R.color.bg));
                }else{
                    calendarView.setBackgroundColor(Color.TRANSPARENT);
                }

                // This cast requires infoView's parent to be a LinearLayout. Missing params are
                // replaced with wrap-content ones before the margin is set.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoView.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // A numeric date gets a bottom margin of 1dp truncated to whole pixels plus one
                // pixel: at density 2.0 that is 2 + 1 = 3px, and at 1.5 it is 1 + 1 = 2px. Today
                // and yesterday get 0.
                int margin = showIcon ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics()) + 1:0;
                params.bottomMargin = margin;
                infoView.setLayoutParams(params);
                BTViewUtils.setViewVisible(infoView);
                // A non-empty yunDate takes precedence over festival, and festival is set even
                // when it is null or empty.
                if (!TextUtils.isEmpty(item.yunDate)) {
                    infoView.setText(item.yunDate);
                } else {
                    infoView.setText(item.festival);
                }
            } else {
                BTViewUtils.setViewGone(calendarView);
            }

            // The divider height is 15dp for the first row, 25dp for a row that shows a date
            // header, and 18dp otherwise. The first row also has no left margin; other rows indent
            // by time_line_content_left_margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            int dividerHeight = 0;
            if (position == 0) {
                dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        getResources().getDisplayMetrics());
            } else if (item.days != 0) {
                dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                        getResources().getDisplayMetrics());
            } else {
                dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                        getResources().getDisplayMetrics());
            }
            // When no params exist yet, new ones are created at full width; the height and left
            // margin are then overwritten the same way as for existing params.
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight);
            }
            params.leftMargin = (position == 0) ? 0 : getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
            params.height = dividerHeight;
            dividerView.setLayoutParams(params);

            // 视频 或图片
            FileItem thumbFileItem = null;
            int imageCount = 0;
            // actiType 1 is handled as a video: only the first file counts, as a single thumbnail,
            // and the play button is shown. Any other type counts every file in fileItemList.
            if (item.actiType == 1) {
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    thumbFileItem = item.fileItemList.get(0);          //缩略图
                }
                if (thumbFileItem != null)
                    imageCount = 1;
            } else if (item.fileItemList != null) {
                imageCount = item.fileItemList.size();
            }

            imageView.setThumbNum(imageCount);

            if (imageCount > 0) {
                BTViewUtils.setViewVisible(photoZoneView);
                // The full file list is passed even for a video, while setThumbNum was given a
                // count of 1 just before.
                imageView.setImageViewState(item.fileItemList, listState, width, height, rowNum);
                if (item.actiType == 1) {
                    BTViewUtils.setViewVisible(playButtonView);
                } else {
                    BTViewUtils.setViewGone(playButtonView);
                }
            } else {
                // With no thumbnails the whole photo zone is hidden, including the play button
                // inside it, and the grid is not updated.
                BTViewUtils.setViewGone(photoZoneView);
            }

        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        // Scans the full file list for the first FileItem whose requestTag matches. A video always
        // fills slot 0 and any other file fills its own index; an unmatched tag or a null list
        // changes nothing. A placeholder or error arrives here as a null bitmap for that slot.
        if (listItem != null && null != listItem.getAllFileList()) {
            for (FileItem fileItem : listItem.getAllFileList()) {
                if (fileItem.requestTag == requestTag) {
                    int position = fileItem.index;
                    if (fileItem.isVideo) {
                        setImage(result, 0);
                    } else {
                        setImage(result, position);
                    }
                    break;
                }
            }
        }
    }

    /**
     * This does nothing before onFinishInflate has found imageView; pos is passed to ActiImageView
     * unchecked.
     */
    public void setImage(Bitmap bmp, int pos) {
        if (imageView != null) {
            imageView.setImage(bmp, pos);
        }
    }


}
