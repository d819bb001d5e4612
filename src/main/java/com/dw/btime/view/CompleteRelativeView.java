/*
 * Fills a dialog body that reports the result of binding a relative. setInfo reads the result
 * status, with null counting as 0. It then lets setStatusLayout choose which views are visible and
 * how they are padded, and lets setContentByResult fill the description, the rounded background,
 * the circular avatar and, for a pregnancy, the due-week text. Status 0 shows only the
 * description, while 1 and 2 add the background and avatar, and only 1 shows the cancel row. Both
 * buttons log an analytics event tagged with the status before calling the dialog listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.dto.baby.BindRelativeResult;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.Date;
import java.util.HashMap;

/**
 * 绑定家人完善信息页面View
 *
 */
public class CompleteRelativeView extends LinearLayout{

    private ImageView bgImage;  // 背景
    private ImageView avatarImage;  // 头像

    // 怀孕进度 和 描述 的 父布局
    private View flexLayout1;
    // 怀孕进度
    private TextView pregnancyAgeText;
    // 描述
    private TextView descText;

    // 取消 和 确定 按钮的父布局
    private View cancelLayout;

    /**
     * Spacer shown in place of the cancel row for statuses 0 and 2, and hidden for status 1.
     */
    private View spaceLayout;
    // 确定按钮
    private TextView confirmText;
    // 取消按钮
    private TextView cancelText;

    public CompleteRelativeView(Context context) {
        super(context);
    }

    public CompleteRelativeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CompleteRelativeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgImage = (ImageView) findViewById(R.id.bg_iv);
        avatarImage = (ImageView) findViewById(R.id.avatar_iv);
        flexLayout1 = findViewById(R.id.flex_layout_1);
        pregnancyAgeText = (TextView) findViewById(R.id.pgnt_age_tv);
        descText = (TextView) findViewById(R.id.desc_tv);
        cancelLayout = findViewById(R.id.flex_layout_cancel);
        spaceLayout = findViewById(R.id.flex_layout_space);
        confirmText = (TextView) findViewById(R.id.confirm_tv);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
    }

    /**
     * Returns without changing anything when either argument is null. Layout runs before content
     * so the status decides visibility first. Each call builds a new headers map and replaces both
     * click listeners, so a click logs the status from the latest call.
     */
    public void setInfo(Common.BabyItem item, final BindRelativeResult result
            , final BTDialog.OnDlgClickListener dlgListener){
        if(item == null || result == null) return;
        int type = 0;
        if(result.getStatus() != null){
            type = result.getStatus();
        }
        // isPregnancy is an int flag, and only the value 1 counts as a pregnancy.
        setStatusLayout(type, (item.isPregnancy == 1) ? true : false);

        setContentByResult(item, result);

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Type", String.valueOf(type));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                AliAnalytics.logLitClassV3(getPageName(), "Cancel", null, headers);
                // The analytics event is logged even when no listener was given; only the callback
                // is skipped then.
                if(dlgListener != null){
                    dlgListener.onNegativeClick();
                }
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定
                AliAnalytics.logLitClassV3(getPageName(), "Click_OK", null, headers);
                if(dlgListener != null){
                    dlgListener.onPositiveClick();
                }
            }
        });
    }

    // 拿到结果后,根据结果进行相应处理
    private void setStatusLayout(int type, boolean isPregnancy){
        // 主要规定了一下bgImage 的 尺寸,其他不用规定
        int w = (int)(getResources().getDisplayMetrics().widthPixels * 0.75f);
        // Width is three quarters of the screen width, and height is width times a fixed ratio,
        // rounded by adding 0.5 before truncating. For example, a 1080-pixel screen gives w = 810
        // and h = (int)(319.44 + 0.5) = 319.
        int h = (int)(w * 0.39436619718309857 + 0.5);

        ViewGroup.LayoutParams params = bgImage.getLayoutParams();
        // A view without layout params gets new ones; otherwise the existing params object is
        // resized in place and keeps its other fields.
        if(bgImage.getLayoutParams() == null){
            params = new ViewGroup.LayoutParams(w, h);
        }else {
            params.width = w;
            params.height = h;
        }
        bgImage.setLayoutParams(params);
        // A status other than 0, 1 or 2 matches no case and leaves every visibility and padding as
        // it was.
        switch (type){
            case 0:
                BTViewUtils.setViewGone(bgImage);
                BTViewUtils.setViewGone(avatarImage);
                BTViewUtils.setViewGone(pregnancyAgeText);

                BTViewUtils.setViewVisible(flexLayout1);
                BTViewUtils.setViewVisible(descText);
                BTViewUtils.setViewGone(cancelLayout);
                BTViewUtils.setViewVisible(spaceLayout);
                // With no image or avatar, the description block gets its own 17dp top and 20dp
                // bottom padding.
                int pt = ScreenUtils.dp2px(getContext(), 17);
                int pb = ScreenUtils.dp2px(getContext(), 20);
                flexLayout1.setPadding(0, pt, 0, pb);
                break;
            case 1:
                int padding1 = 0;
                int padding2 = 0;
                if(isPregnancy){
                    BTViewUtils.setViewVisible(pregnancyAgeText);
                    padding1 = ScreenUtils.dp2px(getContext(), 7);
                    padding2 = ScreenUtils.dp2px(getContext(), 16);
                }else {
                    BTViewUtils.setViewGone(pregnancyAgeText);
                    padding1 = ScreenUtils.dp2px(getContext(), 9);
                    padding2 = ScreenUtils.dp2px(getContext(), 12);
                }
                BTViewUtils.setViewVisible(bgImage);
                BTViewUtils.setViewVisible(avatarImage);
                BTViewUtils.setViewVisible(flexLayout1);
                flexLayout1.setPadding(0, padding1, 0, padding2);
                BTViewUtils.setViewVisible(descText);
                BTViewUtils.setViewVisible(cancelLayout);
                BTViewUtils.setViewGone(spaceLayout);
                break;
            case 2:
                // padding1 and padding2 are declared in case 1 but are in scope for the whole
                // switch; both branches here assign them before use.
                if(isPregnancy){
                    BTViewUtils.setViewVisible(pregnancyAgeText);
                    padding1 = ScreenUtils.dp2px(getContext(), 10);
                    padding2 = ScreenUtils.dp2px(getContext(), 16);
                }else {
                    BTViewUtils.setViewGone(pregnancyAgeText);
                    padding1 = ScreenUtils.dp2px(getContext(), 12);
                    padding2 = ScreenUtils.dp2px(getContext(), 12);
                }
                BTViewUtils.setViewVisible(bgImage);
                BTViewUtils.setViewVisible(avatarImage);
                BTViewUtils.setViewVisible(flexLayout1);
                flexLayout1.setPadding(0, padding1, 0, padding2);
                BTViewUtils.setViewVisible(descText);
                BTViewUtils.setViewGone(cancelLayout);
                BTViewUtils.setViewVisible(spaceLayout);
                break;
        }
    }

    /**
     * Repeats setInfo's null check and its null-to-0 status default, so this switch picks the same
     * case as setStatusLayout.
     */
    private void setContentByResult(Common.BabyItem item, BindRelativeResult result){
        if(item == null || result == null) return;
        int type = 0;
        if(result.getStatus() != null){
            type = result.getStatus();
        }
        // 获取一张图, 圆角为12dp
        Bitmap bgBitmap = BitmapFactory.decodeResource(CompleteRelativeView.this.getResources()
                , R.drawable.bg_dialog_yellow_complete_baby);
        // The background is decoded and rounded with a 12dp radius for every status, but only
        // statuses 1 and 2 put it on bgImage.
        Bitmap bg2Bitmap = BTBitmapUtils.fillet(bgBitmap, ScreenUtils.dp2px(getContext(), 12), 1 | 1 << 1);

        switch (type){
            // Status 0 sets only the description; bgImage and avatarImage keep their old content,
            // but setStatusLayout has already hidden them.
            case 0:
                descText.setText(result.getDes());
                break;
            case 1:
            case 2:
                bgImage.setImageBitmap(bg2Bitmap);
                descText.setText(result.getDes());
                if(item.avatarItem == null){
                    // 没有avatarItem, 直接加载默认头像
                    avatarImage.setImageResource(R.drawable.ic_default_avatar);
                }else {
                    // An 80dp square display size is written into the caller's avatar item before
                    // the load request.
                    item.avatarItem.displayWidth = ScreenUtils.dp2px(getContext(), 80);
                    item.avatarItem.displayHeight = ScreenUtils.dp2px(getContext(), 80);
                    // 加载头像
                    BTImageLoader.loadImage(getContext(), item.avatarItem, new SimpleITarget<Bitmap>() {
                        @Override
                        public void loadResult(Bitmap result, int requestTag) {
                            applyAvatar(result, requestTag);
                        }

                        public void applyAvatar(Bitmap bitmap, int requestTag) {
                            Bitmap cirMap = null;
                            try {
                                cirMap = BitmapUtils.getCircleBitmapFitOut(bitmap, 0);
                            } catch (OutOfMemoryException e) {
                                e.printStackTrace();
                            }
                            // cirMap stays null when the circle crop throws OutOfMemoryException
                            // or returns null, and both cases fall back to the default avatar, as
                            // placeholder and error do.
                            if (cirMap == null) {
                                avatarImage.setImageResource(R.drawable.ic_default_avatar);
                            } else {
                                avatarImage.setImageBitmap(cirMap);
                            }
                        }

                        @Override
                        public void loadPlaceholder(Drawable drawable, int requestTag) {
                            super.loadPlaceholder(drawable, requestTag);
                            // 使用默认头像
                            avatarImage.setImageResource(R.drawable.ic_default_avatar);
                        }

                        @Override
                        public void loadError(Drawable drawable, int requestTag) {
                            super.loadError(drawable, requestTag);
                            // 使用默认头像
                            avatarImage.setImageResource(R.drawable.ic_default_avatar);
                        }
                    });
                }
                // 设置头像背景
                avatarImage.setBackgroundResource(R.drawable.bg_complete_baby_avatar);
                // Only a pregnancy gets due-week text; otherwise the text is cleared, and
                // setStatusLayout has hidden the view.
                if(item.isPregnancy == 1){
                    // 是孕期小孩，文字不为空
                    String text = getDueTimeText(item.birthday, 0, false);
                    pregnancyAgeText.setText(text);
                }else {
                    pregnancyAgeText.setText(null);
                }
                break;
        }
    }

    /**
     * dayTimes is the whole-day difference from today to birthDay, with both dates passed through
     * DateUtils.getCustomTimeInMillis with zero time fields. A positive value means the due date
     * is ahead. Week text is produced only from 14 days past to 279 days ahead; any other value
     * gets the generic due-time string. The plural count suffix is appended only when hasSuffix is
     * true.
     */
    private String getDueTimeText(Date birthDay, int count, boolean hasSuffix) {
        String suffix = "";
        if (hasSuffix)
            suffix = getResources().getQuantityString(R.plurals.str_babylist_item_count,
                    count, count);
        int dayTimes = (int) ((DateUtils.getCustomTimeInMillis(birthDay, 0, 0, 0, 0)
                - DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / (24 * 3600 * 1000L));
        String due;

        if (dayTimes >= 0) {
            // 4 * 7 * 10 is 280 days, so a due date that far ahead or farther gets the generic
            // string.
            if (dayTimes >= 4 * 7 * 10)
                due = getResources().getString(R.string.str_baby_due_time);
            else
                due = getDueWeekText(dayTimes);
        } else {
            // More than 14 days past also gets the generic string: dayTimes -15 does, while -14
            // still gives week text (294 days, 42 weeks 0 days).
            if (dayTimes < -14) {
                due = getResources().getString(R.string.str_baby_due_time);
            } else {
                due = getDueWeekText(dayTimes);
            }
        }
        if (!TextUtils.isEmpty(suffix)) {
            return due + suffix;
        }
        return due;
    }

    /**
     * dueDay counts days since the point 280 days before birthDay. Due in 30 days gives 250, which
     * is 35 weeks 5 days (type_2). Due today gives 280, which is 40 weeks 0 days (type_1). Five
     * days past gives 285, which is 40 weeks 5 days.
     */
    private String getDueWeekText(int dayTimes) {
        int dueDay = 7 * 40 - dayTimes;
        int dueWeeks = dueDay / 7;
        int days = dueDay % 7;
        String due = "";
        // dueWeeks is 0 only for dayTimes 274 to 279, which leaves 1 to 6 days and uses the
        // days-only string; for example, 276 gives dueDay 4.
        if (dueWeeks > 0) {
            if (days == 0) {
                due = getResources().getString(R.string.str_baby_due_time_type_1, dueWeeks);
            } else {
                due = getResources().getString(R.string.str_baby_due_time_type_2, dueWeeks, days);
            }
        } else {
            due = getResources().getString(R.string.str_baby_due_time_type_4, days);
        }
        return due;
    }

    /**
     * Constant page name sent with both button events.
     */
    private String getPageName(){
        return "Paster_Board_Bind";
    }
}
