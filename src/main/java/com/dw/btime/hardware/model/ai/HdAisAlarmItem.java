/*
 * Holds one alarm entry for a list view and packs its repeat schedule into a single int bit mask:
 * bits 0x01 to 0x40 mark Saturday through Sunday, and bit 0x80 is the on/off switch. update copies
 * values from an AISAlarmData and replaces null numbers with defaults. The static helpers set,
 * clear and test single bits, and turn a mask or an alarm time into display text. The alarm time
 * is stored as hour*100+minute: parseAlarm builds it and getAlarmTimeDesc splits it again.
 */
package com.dw.btime.hardware.model.ai;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.view.BaseItem;

public class HdAisAlarmItem extends BaseItem {
    /**
     * S_REPEAT_NO and S_REPEAT_SWITCH share the top bit 0x80, so a mask equal to 0x80 is the
     * switch bit alone with no weekday bits set.
     */
    public static final int S_REPEAT_NO = 0x80;

    /**
     * Weekday bits run from Saturday at the lowest bit up to Sunday at 0x40; getRepeatDesc relies
     * on this order when it maps bit index i to a day name.
     */
    public static final int S_REPEAT_SATURDAY = 0x01;
    public static final int S_REPEAT_FRIDAY = 0x02;
    public static final int S_REPEAT_THURSDAY = 0x04;
    public static final int S_REPEAT_WEDNESDAY = 0x08;
    public static final int S_REPEAT_TUESDAY = 0x10;
    public static final int S_REPEAT_MONDAY = 0x20;
    public static final int S_REPEAT_SUNDAY = 0x40;
    /**
     * All seven day bits plus the switch bit, which gives 0xFF; getRepeatDesc compares against it
     * after forcing the switch bit on.
     */
    public static final int S_REPEAT_EVERYDAY = S_REPEAT_SATURDAY
            | S_REPEAT_FRIDAY | S_REPEAT_THURSDAY | S_REPEAT_SUNDAY | S_REPEAT_MONDAY
            | S_REPEAT_TUESDAY | S_REPEAT_WEDNESDAY | S_REPEAT_NO;
    public static final int S_REPEAT_SWITCH = S_REPEAT_NO;

    /**
     * Each REMOVE mask is the complement of one flag, limited to the low 8 bits. For example ~0x80
     * & 0xFF = 0x7F, so ANDing a mask with it clears that one bit and keeps the other seven.
     */
    public static final int S_REPEAT_REMOVE_SWITCH = (~S_REPEAT_SWITCH) & 0xFF;
    public static final int S_REPEAT_REMOVE_SATURDAY = (~S_REPEAT_SATURDAY) & 0xFF;
    public static final int S_REPEAT_REMOVE_FRIDAY = (~S_REPEAT_FRIDAY) & 0xFF;
    public static final int S_REPEAT_REMOVE_THURSDAY = (~S_REPEAT_THURSDAY) & 0xFF;
    public static final int S_REPEAT_REMOVE_WEDNESDAY = (~S_REPEAT_WEDNESDAY) & 0xFF;
    public static final int S_REPEAT_REMOVE_TUESDAY = (~S_REPEAT_TUESDAY) & 0xFF;
    public static final int S_REPEAT_REMOVE_MONDAY = (~S_REPEAT_MONDAY) & 0xFF;
    public static final int S_REPEAT_REMOVE_SUNDAY = (~S_REPEAT_SUNDAY) & 0xFF;

    /**
     * Saturday 0x01 | Sunday 0x40 | switch 0x80 = 0xC1.
     */
    public static final int S_REPEAT_WEEKEND = S_REPEAT_SATURDAY | S_REPEAT_SUNDAY | S_REPEAT_NO;

    public static final int S_MODE_NORMAL = 0;
    public static final int S_MODE_EDIT = 1;

    /**
     * mode, hasDivider and selected change only through their setters; update never touches them.
     */
    private int mode;
    private boolean hasDivider;
    private boolean selected;
    /**
     * When update finds the matching value null, id falls back to -1, alarm and aId fall back to
     * 0, and repeat falls back to S_REPEAT_NO.
     */
    private int id;
    private int alarm;
    private int repeat;
    private int aId;
    private String secret;
    private String tag;
    private String title;

    /**
     * The constructor delegates to update. A null data therefore still yields repeat =
     * S_REPEAT_NO, with the other fields at their Java defaults.
     */
    public HdAisAlarmItem(int viewType, AISAlarmData data) {
        super(viewType);
        update(data);
    }

    public void update(AISAlarmData data) {
        // With null data only repeat is reset. Every other field keeps its current value, so
        // update(null) on an existing item leaves its id, time and strings unchanged.
        if (data == null) {
            repeat = S_REPEAT_NO;
            return;
        }
        id = data.getId() == null ? -1 : data.getId();
        alarm = data.getAlarm() == null ? 0 : data.getAlarm();
        repeat = data.getRepeat() == null ? S_REPEAT_NO : data.getRepeat();
        tag = data.getTag();
        aId = data.getaId() == null ? 0 : data.getaId();
        secret = data.getSecret();
        title = data.getTitle();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }

    /**
     * Splits an hour*100+minute value back into zero-padded HH:MM. For example, 730 gives hour 7
     * and minute 30, formatted as 07:30.
     */
    public static String getAlarmTimeDesc(int alarmTime) {
        int hour = alarmTime / 100;
        int min = alarmTime % 100;
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Builds the label for a repeat mask. No days, every day and the weekend each get a fixed
     * string; any other mask gets the day names joined by the comma string, from Sunday down to
     * Saturday.
     */
    public static String getRepeatDesc(Context context, int curRepeat) {
        String desc = "";
        // The switch bit is forced on before comparing, so the label depends only on the weekday
        // bits. Both 0x00 and 0x80 take the no-repeat branch, and 0x41 becomes 0xC1 and matches
        // the weekend label.
        curRepeat |= S_REPEAT_SWITCH;
        if (curRepeat == S_REPEAT_NO) {
            desc = context.getString(R.string.str_hd_alarm_repeat_no);
        } else if (curRepeat == S_REPEAT_EVERYDAY) {
            desc = context.getString(R.string.str_hd_alarm_repeat_everyday);
        } else if (curRepeat == S_REPEAT_WEEKEND) {
            desc = context.getString(R.string.str_hd_alarm_repeat_weekend);
        } else {
            String splitStr = context.getString(R.string.str_hd_common_comma);
            StringBuilder repeatDescBuilder = new StringBuilder();
            // Walks from bit 6 (Sunday, 0x40) down to bit 0 (Saturday, 0x01). For a mask of 0x21,
            // forcing the switch gives 0xA1; i = 5 adds Monday, and i = 0 adds the separator and
            // then Saturday.
            for (int i = 6; i >= 0; i--) {
                int curBit = 1 << i;
                if ((curRepeat & curBit) > 0) {
                    // The separator goes in only before the second and later names, so a single
                    // day yields just its name.
                    if (repeatDescBuilder.length() > 0) {
                        repeatDescBuilder.append(splitStr);
                    }
                    switch (i) {
                        case 0:
                            repeatDescBuilder.append(context.getString(R.string.str_hd_alarm_saturday));
                            break;
                        case 1:
                            repeatDescBuilder.append(context.getString(R.string.str_hd_alarm_friday));
                            break;
                        case 2:
                            repeatDescBuilder.append(context.getString(R.string.str_hd_alarm_thursday));
                            break;
                        case 3:
                            repeatDescBuilder.append(context.getString(R.string.str_hd_alarm_wednesday));
                            break;
                        case 4:
                            repeatDescBuilder.append(context.getString(R.string.str_hd_alarm_tuesday));
                            break;
                        case 5:
                            repeatDescBuilder.append(context.getString(R.string.str_hd_alarm_monday));
                            break;
                        case 6:
                            repeatDescBuilder.append(context.getString(R.string.str_hd_alarm_sunday));
                            break;
                    }
                }
            }
            desc = repeatDescBuilder.toString();
            if (desc.endsWith(splitStr)) {
                desc = desc.substring(0, desc.length() - 1);
            }
        }
        return desc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    /**
     * Maps null or empty to "", so callers always receive a non-null string.
     */
    public String getSecret() {
        return TextUtils.isEmpty(secret) ? "" : secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Packs hour and minute into the stored alarm form, e.g. parseAlarm(7, 30) = 730. The minute
     * must stay under 100 for getAlarmTimeDesc to recover both parts from the one int.
     */
    public static int parseAlarm(int hour, int min) {
        return hour * 100 + min;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the switch bit when isAdd is true and clears it otherwise, leaving the day bits as they
     * are. For example, clearing on 0xA1 gives 0x21, and adding on 0x21 gives 0xA1.
     */
    public static int addOrRemoveSwitch(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_SWITCH;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_SWITCH;
        }
        return repeat;
    }

    /**
     * Each addOrRemove...Repeat method follows the same pattern for its own day bit: OR to add,
     * and AND with the matching REMOVE mask to clear. Since the REMOVE masks keep only the low 8
     * bits, clearing also drops any bits above 0xFF in curRepeat.
     */
    public static int addOrRemoveSaturdayRepeat(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_SATURDAY;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_SATURDAY;
        }
        return repeat;
    }

    public static int addOrRemoveFridayRepeat(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_FRIDAY;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_FRIDAY;
        }
        return repeat;
    }

    public static int addOrRemoveThursdayRepeat(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_THURSDAY;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_THURSDAY;
        }
        return repeat;
    }

    public static int addOrRemoveWednesdayRepeat(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_WEDNESDAY;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_WEDNESDAY;
        }
        return repeat;
    }

    public static int addOrRemoveTuesdayRepeat(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_TUESDAY;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_TUESDAY;
        }
        return repeat;
    }

    public static int addOrRemoveMondayRepeat(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_MONDAY;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_MONDAY;
        }
        return repeat;
    }

    public static int addOrRemoveSundayRepeat(boolean isAdd, int curRepeat) {
        int repeat = 0;
        if (isAdd) {
            repeat = curRepeat | S_REPEAT_SUNDAY;
        } else {
            repeat = curRepeat & S_REPEAT_REMOVE_SUNDAY;
        }
        return repeat;
    }

    public boolean isHasDivider() {
        return hasDivider;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    /**
     * The alarm counts as on whenever the 0x80 switch bit is set, whatever day bits are present.
     */
    public static boolean isAlarmOpen(int repeat) {
        return (repeat & S_REPEAT_SWITCH) > 0;
    }

    /**
     * Each is...Repeat test checks one day bit and ignores the switch bit, so a day can read as
     * repeating while the alarm itself is off.
     */
    public static boolean isSaturdayRepeat(int repeat) {
        return (repeat & S_REPEAT_SATURDAY) > 0;
    }

    public static boolean isFridayRepeat(int repeat) {
        return (repeat & S_REPEAT_FRIDAY) > 0;
    }

    public static boolean isThursdayRepeat(int repeat) {
        return (repeat & S_REPEAT_THURSDAY) > 0;
    }

    public static boolean isWednesdayRepeat(int repeat) {
        return (repeat & S_REPEAT_WEDNESDAY) > 0;
    }

    public static boolean isTuesdayRepeat(int repeat) {
        return (repeat & S_REPEAT_TUESDAY) > 0;
    }

    public static boolean isMondayRepeat(int repeat) {
        return (repeat & S_REPEAT_MONDAY) > 0;
    }

    public static boolean isSundayRepeat(int repeat) {
        return (repeat & S_REPEAT_SUNDAY) > 0;
    }
}
