/*
 * Binds the header card of the hardware main screen: the linked baby's avatar, name and age on one
 * side, and the device's online, battery, play-mode and child-lock labels on the other. setInfo
 * fills both halves from one HDBindInfoItem, while notifyRelateBaby and notifyDeviceStatus each
 * refresh one half. Display strings are resolved once in the constructor and reused on every bind.
 * The device half fits at most two labels, so play mode and child lock take priority over battery
 * and online status. The age text comes from formatBirthday, which picks a birthday, milestone, or
 * elapsed years, months and days phrase.
 */
package com.dw.btime.hardware.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.ai.HdAisConfigItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.Calendar;
import java.util.Date;

public class HdMainInfoViewHolder extends BaseRecyclerHolder {
    private ImageView deviceAvatarView;
    private ImageView babyAvatarView;
    private TextView deviceStatusView;
    private TextView batteryStatusView;
    private TextView playModeView;
    private TextView childLockView;
    private TextView babyNameView;
    private TextView babyAgeView;

    public static final String S_PART_ALL = "s_part_all";
    public static final String S_PART_AIS_STATUS = "s_part_ais_status";
    public static final String S_PART_RELATE_BABY = "s_part_relate_baby";


    /**
     * Label texts are read from resources once here, so repeated binds reuse them instead of
     * looking them up again.
     */
    private String onlineText;
    private String outlineText;
    private String playingText;

    private String batteryLowText;
    private String batteryMiddleText;
    private String batteryHighText;

    private String sleepModeTip;
    private String nightLightModeTip;
    private String childLockTip;

    public HdMainInfoViewHolder(View itemView) {
        super(itemView);
        deviceAvatarView = (ImageView) itemView.findViewById(R.id.device_avatar_iv);
        babyAvatarView = (ImageView) itemView.findViewById(R.id.baby_avatar_iv);
        deviceStatusView = (TextView) itemView.findViewById(R.id.device_status_tv);
        batteryStatusView = (TextView) itemView.findViewById(R.id.battery_status_tv);
        playModeView = (TextView) itemView.findViewById(R.id.play_mode_tv);
        childLockView = (TextView) itemView.findViewById(R.id.child_lock_tv);
        babyNameView = (TextView) itemView.findViewById(R.id.baby_name_tv);
        babyAgeView = (TextView) itemView.findViewById(R.id.baby_age_tv);

        // Only the four device status labels are drawn slightly translucent; the avatars and baby
        // labels keep full opacity.
        final float alpha = 0.8f;
        deviceStatusView.setAlpha(alpha);
        batteryStatusView.setAlpha(alpha);
        playModeView.setAlpha(alpha);
        childLockView.setAlpha(alpha);

        Context context = itemView.getContext();
        onlineText = context.getString(R.string.str_hd_main_status_online);
        outlineText = context.getString(R.string.str_hd_main_status_outline);
        playingText = context.getString(R.string.str_hd_main_status_playing);

        batteryLowText = context.getString(R.string.str_hd_main_battery_low);
        batteryMiddleText = context.getString(R.string.str_hd_main_battery_middle);
        batteryHighText = context.getString(R.string.str_hd_main_battery_high);

        sleepModeTip = context.getString(R.string.str_hd_main_sleep_mode_tip);
        nightLightModeTip = context.getString(R.string.str_hd_main_night_light_mode_tip);
        childLockTip = context.getString(R.string.str_hd_main_child_lock_tip);
    }

    /**
     * A null item is ignored, so the previous binding stays on screen. Baby info and device status
     * touch separate views.
     */
    public void setInfo(HDBindInfoItem infoItem) {
        if (infoItem == null) {
            return;
        }

        bindBabyInfo(infoItem);

        bindDeviceStatus(infoItem);
    }

    /**
     * Name and age are set right away, but the avatar arrives later through the image loader
     * callback.
     */
    private void bindBabyInfo(HDBindInfoItem bindInfoItem) {
        if (babyAvatarView != null) {
            FileItem avatarFileItem = bindInfoItem.getAvatarItem();
            if (avatarFileItem != null) {
                // The target size is written onto the FileItem before loading, so the loader
                // returns a bitmap sized for the status-bar avatar slot.
                avatarFileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.hd_home_status_bar_avatar_width);
                avatarFileItem.displayHeight = getResources().getDimensionPixelSize(
                        R.dimen.hd_home_status_bar_avatar_height);
                // The cast requires the item view's context to be an Activity; any other context
                // throws ClassCastException here.
                BTImageLoader.loadImage((Activity) itemView.getContext(),
                        avatarFileItem, new SimpleITarget<Bitmap>() {
                            @Override
                            public void loadResult(Bitmap result, int id) {
                                setAvatarBitmap(result, id);
                            }

                            public void setAvatarBitmap(Bitmap source, int id) {
                                try {
                                    // The bitmap is cropped to a circle. A null result or an
                                    // OutOfMemoryException falls back to the default avatar, so
                                    // the view always gets an image once the callback fires.
                                    Bitmap bitmap = BTBitmapUtils.getCircleCornerBitmap(source, 0);
                                    if (bitmap == null) {
                                        babyAvatarView.setImageResource(R.drawable.ic_default_avatar);
                                    } else {
                                        babyAvatarView.setImageBitmap(bitmap);
                                    }
                                } catch (OutOfMemoryException e) {
                                    e.printStackTrace();
                                    babyAvatarView.setImageResource(R.drawable.ic_default_avatar);
                                }
                            }
                        });
            } else {
                // With no avatar file the default avatar is set at once, replacing whatever a
                // recycled holder showed before.
                babyAvatarView.setImageResource(R.drawable.ic_default_avatar);
            }
        }

        //宝宝基本信息
        long bindedBId = bindInfoItem.getBid();
        // A bid of zero or below means no baby is linked. In that case the name shows the
        // unlinked-baby text and the age label is removed from layout.
        if (bindedBId > 0) {
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(bindedBId);
            Common.BabyItem babyItem = new Common.BabyItem(babyData, 0);


            String nickName = babyItem.nickName;
            babyNameView.setText(nickName);

            Date birthday = babyItem.birthday;
            String formatBirth = formatBirthday(birthday);
            babyAgeView.setText(formatBirth);
            // The age label is made visible again because an earlier bind with no baby may have
            // hidden it.
            BTViewUtils.setViewVisible(babyAgeView);
        } else {
            babyNameView.setText(R.string.str_hd_main_unrelate_baby);
            BTViewUtils.setViewGone(babyAgeView);
        }

    }

    /**
     * Chooses the texts, icons and visibility of the four device labels. A missing or offline
     * status shows only the status label; an online status goes through the two-slot priority
     * logic below.
     */
    private void bindDeviceStatus(HDBindInfoItem bindInfoItem) {
        //Device status
        HdAisDeviceStatusItem aisDeviceStatusItem = bindInfoItem.getDeviceStatusItem();
        HdAisConfigItem aisConfigItem = bindInfoItem.getConfigItem();
        // A null status item is treated the same as offline.
        if (aisDeviceStatusItem == null || !aisDeviceStatusItem.isOnLine()) {
            //离线
            deviceAvatarView.setImageResource(R.drawable.ic_hd_main_avatar_outline);
            deviceStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_hd_state_outline_gray, 0, 0, 0);
            deviceStatusView.setText(outlineText);
            updateStatusVisibility(true, false, false, false);
        } else {
            //在线
            deviceAvatarView.setImageResource(R.drawable.ic_hd_main_avatar_online);


            final boolean online = aisDeviceStatusItem.isOnLine();
            final int deviceStatusBg;
            String deviceStatusText;
            if (online) {
                deviceStatusBg = R.drawable.shape_hd_state_online_gray;
                // A playstatus of 1 shows the playing text in place of the plain online text.
                if (aisDeviceStatusItem.getPlaystatus() == 1) {
                    //播放中
                    deviceStatusText = playingText;
                } else {
                    deviceStatusText = onlineText;
                }
            } else {
                deviceStatusText = outlineText;
                deviceStatusBg = R.drawable.shape_hd_state_outline_gray;
            }

            String batteryStatusText;
            final int batteryStatuBg;
            // Battery code 1 is high, 2 is middle and 3 is low; any other code, including 0, also
            // shows low.
            switch (aisDeviceStatusItem.getBattery()) {
                case 1: {
                    //High
                    batteryStatusText = batteryHighText;
                    batteryStatuBg = R.drawable.ic_hd_battery_high;
                    break;
                }
                case 2: {
                    //Middle
                    batteryStatusText = batteryMiddleText;
                    batteryStatuBg = R.drawable.ic_hd_battery_middle;
                    break;
                }
                case 3: {
                    //Low
                    batteryStatusText = batteryLowText;
                    batteryStatuBg = R.drawable.ic_hd_battery_low;
                    break;
                }
                default: {
                    //Low
                    batteryStatusText = batteryLowText;
                    batteryStatuBg = R.drawable.ic_hd_battery_low;
                    break;
                }
            }

            //playMode
            int playModeStatusIcon = 0;
            String playModeStatusText = null;
            // Only play modes 4 and 5 have a label. For any other mode the text stays null, the
            // icon stays 0, and the play-mode label is hidden.
            switch (aisDeviceStatusItem.getPlayMode()) {
                case 4: {
                    //sleepMode
                    playModeStatusText = sleepModeTip;
                    playModeStatusIcon = R.drawable.ic_hd_sleep_white;
                    break;
                }
                case 5: {
                    //NightMode
                    playModeStatusText = nightLightModeTip;
                    playModeStatusIcon = R.drawable.ic_hd_light_white;
                    break;
                }
            }

            //lockStatus
            final boolean childLockOn;
            // A missing config item counts as child lock off.
            if (aisConfigItem != null && aisConfigItem.isChildLock()) {
                childLockOn = true;
            } else {
                childLockOn = false;
            }

            //由于空间限制，播放模式和童锁优先展示，电量和在线状态优先级降低
            int playModeType = aisDeviceStatusItem.getPlayMode();
            final boolean isPlayMode;
            if(playModeType == 4 || playModeType == 5) {
                isPlayMode = true;
            }else {
                isPlayMode = false;
            }


            // At most two labels fit. Play mode and child lock claim slots first, then battery,
            // then online status, each only while fewer than two slots are used. For example,
            // sleep mode with child lock on fills both slots and hides battery and status; sleep
            // mode alone leaves room for battery only; neither leaves room for both battery and
            // status.
            int displayCount = 0;
            if (isPlayMode) {
                ++displayCount;
            }

            if (childLockOn) {
                ++displayCount;
            }

            final boolean shouldShowBettyry;
            if (displayCount < 2) {
                shouldShowBettyry = true;
                ++displayCount;
            } else {
                shouldShowBettyry = false;
            }

            final boolean shouldShowStatus;
            if (displayCount < 2) {
                shouldShowStatus = true;
                ++displayCount;
            } else {
                shouldShowStatus = false;
            }

            // Visibility is applied first, then each label's content. Hidden labels get their text
            // cleared, and all but the status label also lose their icon, so a recycled holder
            // shows no stale values.
            updateStatusVisibility(shouldShowStatus, shouldShowBettyry, childLockOn, isPlayMode);
            if (isPlayMode) {
                playModeView.setText(playModeStatusText);
                playModeView.setCompoundDrawablesWithIntrinsicBounds(playModeStatusIcon, 0, 0, 0);
            } else {
                playModeView.setText(null);
                playModeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (childLockOn) {
                //childLock
                childLockView.setText(childLockTip);
                childLockView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hd_lock_white, 0, 0, 0);
            } else {
                childLockView.setText(null);
                childLockView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if(shouldShowBettyry) {
                //Battery
                batteryStatusView.setText(batteryStatusText);
                batteryStatusView.setCompoundDrawablesWithIntrinsicBounds(batteryStatuBg, 0, 0, 0);
            }else {
                batteryStatusView.setText(null);
                batteryStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if(shouldShowStatus) {
                //在线状态
                deviceStatusView.setText(deviceStatusText);
                deviceStatusView.setCompoundDrawablesWithIntrinsicBounds(deviceStatusBg, 0, 0, 0);
            } else {
                deviceStatusView.setText(null);
            }

        }
    }

    /**
     * Hidden labels are set gone rather than invisible, so they take no layout space.
     */
    private void updateStatusVisibility(boolean shouldShowStatus, boolean shouldShowBettyry, boolean childLockOn, boolean isPlayMode) {
        if (shouldShowStatus) {
            BTViewUtils.setViewVisible(deviceStatusView);
        } else {
            BTViewUtils.setViewGone(deviceStatusView);
        }

        if (shouldShowBettyry) {
            BTViewUtils.setViewVisible(batteryStatusView);
        } else {
            BTViewUtils.setViewGone(batteryStatusView);
        }

        if (childLockOn) {
            BTViewUtils.setViewVisible(childLockView);
        } else {
            BTViewUtils.setViewGone(childLockView);
        }

        if (isPlayMode) {
            BTViewUtils.setViewVisible(playModeView);
        } else {
            BTViewUtils.setViewGone(playModeView);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_main_info;
    }

    /**
     * Refreshes only the baby half and leaves the device labels as they are.
     */
    public void notifyRelateBaby(HDBindInfoItem bindInfoItem) {
        if (bindInfoItem == null) {
            return;
        }
        bindBabyInfo(bindInfoItem);
    }

    /**
     * Refreshes only the device labels and leaves the avatar, name and age untouched.
     */
    public void notifyDeviceStatus(HDBindInfoItem bindInfoItem) {
        if (bindInfoItem == null) {
            return;
        }
        bindDeviceStatus(bindInfoItem);
    }

    @Override
    public void addViewLog() {
        super.addViewLog();
    }

    /**
     * Builds the age text by testing cases in order: birth date today or in the future, solar
     * birthday anniversary, lunar birthday, the 31-day and 100-day milestones, full months, fewer
     * than 100 days, and finally an explicit years, months and days difference. Both dates pass
     * through DateUtils.getCustomTimeInMillis with zero time fields before their calendar fields
     * are read.
     */
    private String formatBirthday(Date birthday) {
        long birth = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTimeInMillis(birth);
        Date today = new Date();
        long curDay = DateUtils.getCustomTimeInMillis(today, 0, 0, 0, 0);
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(curDay);
        int nowYear = curCal.get(Calendar.YEAR);
        int nowMonth = curCal.get(Calendar.MONTH) + 1;
        int nowDate = curCal.get(Calendar.DATE);
        int year = birthCal.get(Calendar.YEAR);
        int month = birthCal.get(Calendar.MONTH) + 1;
        int date = birthCal.get(Calendar.DATE);
        // The comparison runs on year, then month, then day. Because the day test is <=, a birth
        // date equal to today also gets the first birthday-item string.
        if (nowYear < year
                || (nowYear == year && nowMonth < month)
                || (nowYear == year && nowMonth == month && nowDate <= date)) {
            return itemView.getResources().getString(R.string.str_ft_birthday_item1);
        } else if (nowMonth == month && nowDate == date) {
            return itemView.getResources().getString(R.string.str_babylist_item_birthday_1, String.valueOf(nowYear - year));
        } else if (BTDateUtils.getLunarBirthday(year, month, date, nowYear, nowMonth, nowDate) > 0) {
            return itemView.getResources().getString(R.string.str_babylist_item_birthday_3);
        } else {
            // Both counts run from the raw birthday to a fresh now, not from the values read
            // above.
            int days = DateUtils.calculateDay(birthday, new Date());
            int months = DateUtils.getFullMonths(birthday, new Date());

            // Exact milestones are checked first, so day 31 and day 100 get their own labels even
            // when months would also be positive.
            if (days == 31) {
                return itemView.getResources().getString(R.string.str_babylist_item_info_4,
                        itemView.getResources().getString(R.string.str_babyinfo_30days));
            } else if (days == 100) {
                return itemView.getResources().getString(R.string.str_babylist_item_info_4,
                        itemView.getResources().getString(R.string.str_timelinestatis_days100));
            } else if (months > 0) {
                return itemView.getResources().getString(R.string.str_babylist_item_info_4,
                        itemView.getResources().getString(R.string.str_babylist_item_full_month, months));
            } else if (days < 100) {
                // The plural day form is used when getFullMonths reported no full months and the
                // day count is below 100.
                return itemView.getResources().getQuantityString(R.plurals.growth_age_di_days
                        , days, days);
            } else {
                // Computes the year, month and day difference by hand. If today's day is before
                // the birth day, a month is borrowed: the calendar steps back one month, and the
                // day count becomes that month's length minus the birth day plus today's day. For
                // example, born on day 20 of month 3 with today on day 10 of month 5 a year later:
                // month 4 has 30 days, so days = 30 - 20 + 10 = 20 and the month becomes 4. Then 4
                // - 3 = 1 month and 1 year, which reads as 13 months and 20 days.
                int babyDate = date;
                int ret = 0;
                if (nowDate < babyDate) {
                    // borrow days from the previous month
                    curCal.add(Calendar.MONTH, -1);
                    nowMonth--;
                    if (curCal.getActualMaximum(Calendar.DATE) > babyDate) {
                        nowDate = curCal.getActualMaximum(Calendar.DATE) - babyDate + curCal.get(Calendar.DATE);
                    } else {
                        // When the previous month is not longer than the birth day, the day count
                        // is just the calendar's day of month after stepping back.
                        nowDate = curCal.get(Calendar.DATE);
                    }
                } else {
                    nowDate -= babyDate;
                }
                // A current month below the birth month borrows a year. For example, month 2
                // against birth month 5 gives 12 + 2 - 5 = 9 months and one year fewer.
                if (nowMonth < month) {
                    nowMonth = 12 + nowMonth - month;
                    nowYear--;
                } else {
                    nowMonth -= month;
                }

                ret = nowYear - year;
                // Under two years the result is shown as total months plus any days, so 1 year 3
                // months reads as 15 months. From two years on it shows years with months,
                // otherwise years with days, otherwise full years.
                if (ret > 0) {
                    if (ret < 2) {
                        if (nowDate > 0) {
                            return itemView.getResources().getString(R.string.str_parent_task_birth5, nowMonth + ret * 12, nowDate);
                        } else {
                            return itemView.getResources().getString(R.string.str_babylist_item_info_3, nowMonth + ret * 12);
                        }
                    } else {
                        if (nowMonth > 0) {
                            return itemView.getResources().getString(R.string.str_babylist_item_info_9, ret, nowMonth);
                        }
                        if (nowDate > 0) {
                            return itemView.getResources().getString(R.string.str_babylist_item_info_7, ret, nowDate);
                        }
                        return itemView.getResources().getString(R.string.str_timelinestatis_full_year, ret);
                    }
                } else {
                    // Under one year it shows months with days, or months alone, and an empty
                    // string when both are zero.
                    if (nowMonth > 0 && nowDate > 0) {
                        return itemView.getResources().getString(R.string.str_parent_task_birth5, nowMonth, nowDate);
                    } else if (nowMonth > 0 && nowDate == 0) {
                        return itemView.getResources().getString(R.string.str_babylist_item_info_3, nowMonth);
                    } else {
                        return "";
                    }
                }
            }
        }
    }
}
