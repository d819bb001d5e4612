/*
 * Shared display helpers and list-item models for the app's views. Static methods turn resource
 * strings, dates and sizes into what a view shows. Localized names and labels are read from the
 * Context's resources on the first call and then cached in static fields for the life of the
 * process. The time-span methods clamp future dates to now and pick a bucket: just now, minutes,
 * hours, yesterday, days or a full date. Two of them switch to English text when Config reports a
 * non-Chinese setting. The nested item classes copy nullable DTO fields into primitive fields with
 * zero or fixed defaults, and the holder classes group view references for adapters.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Common {
    public static final float SCALE_LARGE = 2.50f;
    public static final float SCALE_NORMAL = 3.57f;
    public static final float SCALE_SMALL = 6.25f;
    /**
     * Lazily filled caches. Each is loaded from resources on the first call of its getter and
     * reused afterwards, whatever Context is passed later.
     */
    private static String year;
    private static String month;
    private static String unknownAuthor;
    private static String[] monthNames;
    private static String[] weekNames;
    private static String[] ampmNames;
    private static String[] parentV3ShareWeekNames;
    /**
     * Built once with its colour span, then the same CharSequence instance is returned to every
     * caller.
     */
    private static CharSequence unsupportVideoText;

    public static CharSequence getUnsupportVideo(Context context) {

        if (unsupportVideoText == null) {
            String str = context.getString(R.string.unsupport_video);
            StringBuilder unsupportTip = new StringBuilder(str);
            int len = unsupportTip.length();
            SpannableString ssb = new SpannableString(
                    unsupportTip.toString());

            // The span runs from 0 to the full length, so the entire message is red.
            ssb.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    0, len,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            unsupportVideoText = ssb;
        }

        return unsupportVideoText;
    }

    /**
     * Same resource text as getUnsupportVideo, but plain, uncached and read fresh on each call.
     */
    public static CharSequence getUnsupportTip(Context context) {
        return context.getString(R.string.unsupport_video);
    }
    public static String toLocalAMPM(Context context, int amPM) {
        if (ampmNames == null) {
            ampmNames = context.getResources().getStringArray(R.array.ampm);
        }
        // amPM must be a valid index into the ampm array; unlike the month and week lookups, there
        // is no "err" fallback here.
        return ampmNames[amPM];
    }    
    
    public static String toLocalMonth(Context context, int val) {
        if (monthNames == null) {
            monthNames = context.getResources().getStringArray(R.array.month);
        }
        // An out-of-range index returns the literal "err" instead of throwing. The valid range is
        // whatever length the month array resource has.
        if (val >= 0 && val < monthNames.length) {
            return monthNames[val];
        }
        return "err";
    }
    
    public static String toLocalWeek(Context context, int val) {
        if (weekNames == null) {
            weekNames = context.getResources().getStringArray(R.array.week);
        }
        if (val >= 0 && val < weekNames.length) {
            return weekNames[val];
        }
        return "err";
    }

    /**
     * Reads its own array resource, separate from toLocalWeek, with the same bounds rule and "err"
     * fallback.
     */
    public static String toParentV3ShareWeek(Context context, int val) {
        if (parentV3ShareWeekNames == null) {
            parentV3ShareWeekNames = context.getResources().getStringArray(R.array.parentv3_share_week);
        }
        if (val >= 0 && val < parentV3ShareWeekNames.length) {
            return parentV3ShareWeekNames[val];
        }
        return "err";
    }
    
    /**
     * Cached after the first lookup, like getMonth and getUnknownAuthor.
     */
    public static String getYear(Context context) {
        if (year == null) {
            year = context.getString(R.string.year);
        }
        return year;
    }
    
    public static String getMonth(Context context) {
        if (month == null) {
            month = context.getString(R.string.month);
        }
        return month;
    }
    
    public static String getUnknownAuthor(Context context) {
        if (unknownAuthor == null) {
            unknownAuthor = context.getString(R.string.unknown_author);
        }
        return unknownAuthor;
    }

    public static CharSequence getTimeSpan(Context context, Date date) {
        // Only the Chinese setting uses the platform's relative-time formatter; other settings go
        // to getEnglishTimeSpan's hand-built buckets.
        if(Config.isChinese()) {
            String s = "";
            if (date == null) return "";
            try {
                long time = date.getTime();
                long now = System.currentTimeMillis();
                // A future date is clamped to now, so it falls into the just-now case instead of
                // producing a future phrase.
                if (time > now) {
                    time = now;
                }
                // Anything under 60 000 ms old returns the just-now text. At exactly one minute,
                // time + MINUTE_IN_MILLIS equals now and the check fails.
                if (time + DateUtils.MINUTE_IN_MILLIS > now) {
                    return context.getString(R.string.str_timeline_time_now);
                }
                // MINUTE_IN_MILLIS is the minimum resolution handed to the platform formatter, so
                // older dates come out as minutes, hours or days ago in its own wording.
                return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        } else {
            return getEnglishTimeSpan(context, date);
        }

    }
    /**
     * Chinese-text counterpart of getEnglishTimeSpan, with the same buckets in the same order;
     * non-Chinese settings delegate to it.
     */
    public static CharSequence getTimeSpanForCommentDetail(Context context, Date date) {
        if(Config.isChinese()) {
            String s = "";
            if (date == null) return "";
            try {
                long time = date.getTime();
                long now = System.currentTimeMillis();
                if (time > now) {
                    time = now;
                }
                if (time + DateUtils.MINUTE_IN_MILLIS > now) {
                    return context.getString(R.string.str_timeline_time_now);
                }
                long elapsed = now - time;
                // The calendar-day test against 24 hours ago runs before the elapsed-time buckets.
                // So when BTDateUtils.isTheSameDay matches yesterday's day, the result is the
                // yesterday label even if fewer than 60 minutes have passed since a post made just
                // before midnight.
                if (BTDateUtils.isTheSameDay(time, now - DateUtils.DAY_IN_MILLIS)) {
                    s = "昨天";
                } else if (elapsed < DateUtils.HOUR_IN_MILLIS) {
                    // Integer division floors the count: elapsed 150 000 ms gives 2 minutes.
                    s = (elapsed / DateUtils.MINUTE_IN_MILLIS) + "分钟前";
                } else if (elapsed < DateUtils.DAY_IN_MILLIS) {
                    s = (elapsed / DateUtils.HOUR_IN_MILLIS) + "小时前";
                } else if (elapsed < DateUtils.DAY_IN_MILLIS * 2) {
                    s = "昨天";
                } else if (elapsed <= 7 * DateUtils.DAY_IN_MILLIS) {
                    s = (elapsed / DateUtils.DAY_IN_MILLIS) + "天前";
                } else {
                    // A new SimpleDateFormat is made per call, so no formatter state is shared
                    // between threads.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日", Locale.CHINESE);
                    s = sdf.format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        } else {
            return getEnglishTimeSpan(context, date);
        }
    }
    /**
     * After the early return, elapsed = now - time is at least 60 000 ms, so the minute and hour
     * counts below are never less than 1.
     */
    public static CharSequence getEnglishTimeSpan(Context context, Date date) {
        String s = "";
        if (date == null) return "";
        try {
            long time = date.getTime();
            long now = System.currentTimeMillis();
            if (time > now) {
                time = now;
            }
            if (time + DateUtils.MINUTE_IN_MILLIS > now) {
                return context.getString(R.string.str_timeline_time_now);
            }
            long elapsed = now - time;
            // Same calendar-day check as the Chinese variant, and it likewise takes precedence
            // over the minute and hour buckets.
            if (BTDateUtils.isTheSameDay(time, now - DateUtils.DAY_IN_MILLIS)) {
                s = "yesterday";
            } else if (elapsed < DateUtils.HOUR_IN_MILLIS) {
                long t = (elapsed / DateUtils.MINUTE_IN_MILLIS);
                // Only a count of exactly 1 is singular: 90 000 ms gives "1 minute ago", 150 000
                // ms gives "2 minutes ago".
                if(t > 1)
                    s = t + " minutes ago";
                else
                    s = t + " minute ago";
            } else if (elapsed < DateUtils.DAY_IN_MILLIS) {
                // Hours floor the same way: 9 000 000 ms (2.5 hours) gives "2 hours ago".
                long t = (elapsed / DateUtils.HOUR_IN_MILLIS);
                if(t > 1)
                    s = t + " hours ago";
                else
                    s = t + " hour ago";
            } else if (elapsed < DateUtils.DAY_IN_MILLIS * 2) {
                s = "yesterday";
            } else if (elapsed <= 7 * DateUtils.DAY_IN_MILLIS) {
                // Reached only with at least two days elapsed, so the count is 2 to 7 and always
                // plural.
                s = (elapsed / DateUtils.DAY_IN_MILLIS) + " days ago";
            } else {
                // Dates older than seven days use this fixed pattern with Locale.ENGLISH month
                // abbreviations, whatever the device locale is.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM.dd,yyyy", Locale.ENGLISH);
                s = sdf.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Wording comes entirely from the app's resources, not from a Chinese/English split. Any
     * exception yields the empty string.
     */
    public static CharSequence getDynamicTimeSpan(Context context, Date date){
        if (date == null) return "";
        try {
            long time = date.getTime();
            long now = System.currentTimeMillis();
            if (time > now) {
                time = now;
            }
            // Under one minute (after clamping future dates) returns the one-minute text.
            if (time + DateUtils.MINUTE_IN_MILLIS > now) {
                return context.getString(R.string.str_baby_dynamic_in_one_min);
            }

            if(time + DateUtils.HOUR_IN_MILLIS > now){
                // Whole minutes elapsed, floored, are passed as the format argument of the
                // resource string: 125 000 ms gives 2. The value here ranges from 1 to 59.
                return context.getString(R.string.str_baby_dynamic_in_n_min,(((now - time)/1000/60)));
            }
            // Past one hour, absolute formats whose patterns come from resources take over: a
            // time-of-day pattern for today, a day pattern for earlier this year, and a year
            // pattern otherwise.
            if(com.dw.btime.util.DateUtils.isSameYear(time)) {
                if (com.dw.btime.util.DateUtils.isTheSameDay(time, now)) {
                    // The resource string must be a valid SimpleDateFormat pattern; otherwise the
                    // constructor throws and the catch leads to an empty result.
                    SimpleDateFormat simple = new SimpleDateFormat(context.getResources().getString(R.string.str_baby_dynamic_hour_format));
                    return simple.format(new Date(time));
                } else{
                    SimpleDateFormat simple = new SimpleDateFormat(context.getResources().getString(R.string.str_baby_dynamic_day_format));
                    return simple.format(new Date(time));
                }
            } else{
                SimpleDateFormat simple = new SimpleDateFormat(context.getResources().getString(R.string.str_baby_dynamic_year_format));
                return simple.format(new Date(time));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns {width, height} for an image filling the container minus padding. Unknown or
     * non-positive source dimensions fall back to 4:3 with rounding: 720 - 20 - 20 = 680 wide
     * gives 510 high. Known dimensions keep their aspect ratio with truncation, so a 1000x750
     * image at 680 wide also gives 510.
     */
    public static int[] getImageDisplaySize(int containerWidth, int leftPadding,
                                            int rightPadding, int width, int height) {
        int[] size = new int[2];

        size[0] = containerWidth - leftPadding - rightPadding;
        if (width <= 0 || height <= 0) {
            size[1] = (int)((double)size[0] * 3 / 4 + 0.5);
        } else {
            size[1] = (int)(((double)size[0] / width) * height);
        }
        return size;
    }

    //封面默认显示样式大小
    /** Height of an ad banner of the given size type across width: 1 small, 3 large, else normal. */
    public static int getHeight(int width, int size) {
        // Divides by the ratio and truncates: width 750 gives 120 for size 1, 300 for size 3, and
        // 210 for any other value.
        float scale = size == 1 ? SCALE_SMALL : (size == 3 ? SCALE_LARGE : SCALE_NORMAL);
        return (int) (width / scale);
    }

    /**
     * The cover box fills the container minus padding at a fixed 1.8:1 ratio, truncated: 680 wide
     * gives 377 high.
     */
    public static int[] getCoverDisplaySize(int containerWidth, int leftPadding,int rightPadding){
        int[] size = new int[2];
        size[0] = containerWidth - leftPadding - rightPadding;
        size[1] = (int)(size[0] /1.8);
        return size;
    }

    /**
     * Minimal list entry holding a view type; id and tag are left for callers to set after
     * construction.
     */
    public static class Item {
        public int type;
        public long id;
        public String tag;

        public Item(int type) {
            this.type = type;
        }
    }

    /**
     * List model for a baby, filled from a BabyData DTO by the constructor and refreshed in place
     * by update.
     */
    public static class BabyItem extends BaseItem {
        public Date birthday;
        public Date edcTime;//预产期
        /**
         * Stored as float but assigned from intValue(), so fractional parts of height and weight
         * are dropped: 75.6 becomes 75.0.
         */
        public float height;
        public float weight;
        public long creator;
        public boolean isNew;
        public String avatar;
        public String nickName;
        public String secret;
        public String gender;
        public String qbburl;
        public String logTrackInfo;
        public long babyId;
        public int relativeNum;
        public int relationship;
        public int actiNum;   //活动数
        public int isPregnancy;   //是否是孕期
        public Date regTime;
        public int order;
        public int right;
        public boolean isParent;
        public boolean isSelected;
        public boolean isMultiSelectMode;
        public boolean isBabySelected;
        public boolean isRelationshipUnfinished;
        public int taskCount;

        /**
         * Neither constructor nor update sets this, so it stays 0 until a caller assigns it.
         */
        public int applyState;

        /**
         * Defaults to zero tasks and not a parent.
         */
        public BabyItem(BabyData babyData, int type) {
            this(babyData, type, 0, false);
        }

        public BabyItem(BabyData babyData, int type, int taskCount, boolean isParent) {
            super(type);
            // A null BabyData leaves this class's fields at their Java defaults, with no avatar
            // item.
            if (babyData != null) {

                logTrackInfo = babyData.getLogTrackInfo();
                if (babyData.getBabyOrder() != null) {
                    order = babyData.getBabyOrder();
                } else {
                    order = 0;
                }
                if (babyData.getBID() != null) {
                    babyId = babyData.getBID();
                } else {
                    babyId = 0;
                }
                // The key depends on babyId, so babyId must be assigned first. The avatar FileItem
                // below is built with this key.
                key = createKey(babyId);
                birthday = babyData.getBirthday();
                secret = babyData.getSecret();
                gender = babyData.getGender();
                right = Utils.getBabyRight(babyData);
                if (babyData.getHeight() != null) {
                    height = babyData.getHeight().intValue();
                } else {
                    height = 0.0f;
                }
                avatar = babyData.getAvatar();
                // An empty avatar falls back to the default avatar; if both are empty, no FileItem
                // is created.
                if (TextUtils.isEmpty(avatar)) {
                    avatar = babyData.getDefAvatar();
                }
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    // A value containing "http" is stored as a URL; anything else goes to the
                    // FileItem's gsonData.
                    if (avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
                nickName = babyData.getNickName();
                if (babyData.getRelativesNum() != null) {
                    relativeNum = babyData.getRelativesNum();
                } else {
                    relativeNum = 0;
                }
                regTime = babyData.getRegTime();
                if (babyData.getRelationship() != null) {
                    relationship = babyData.getRelationship();
                } else {
                    relationship = 0;
                }
                if (babyData.getActiNum() != null) {
                    actiNum = babyData.getActiNum();
                } else {
                    actiNum = 0;
                }
                if (babyData.getWeight() != null) {
                    weight = babyData.getWeight().intValue();
                } else {
                    weight = 0.0f;
                }
                // edcTime and creator are overwritten only when present, so a null value keeps the
                // current one.
                if (babyData.getEdcTime() != null) {
                    edcTime = babyData.getEdcTime();
                }
                if (babyData.getBabyType() != null) {
                    isPregnancy = babyData.getBabyType();
                } else {
                    isPregnancy = 0;
                }
                this.taskCount = taskCount;
                this.isParent = isParent;
                if (babyData.getCreator() != null) {
                    creator = babyData.getCreator();
                }
                // Flagged when Utils.getRelativeship returns zero or a negative value.
                isRelationshipUnfinished = (Utils.getRelativeship(babyData) <= 0);
            }
        }

        /**
         * Refreshes the same fields as the constructor except taskCount, isParent and the key,
         * which keep their existing values. Null input is ignored.
         */
        public void update(BabyData babyData) {
            if (babyData == null) return;
            logTrackInfo = babyData.getLogTrackInfo();
            if (babyData.getBabyOrder() != null) {
                order = babyData.getBabyOrder();
            } else {
                order = 0;
            }
            if (babyData.getBID() != null) {
                babyId = babyData.getBID();
            } else {
                babyId = 0;
            }
            birthday = babyData.getBirthday();
            gender = babyData.getGender();
            if (babyData.getHeight() != null) {
                height = babyData.getHeight().intValue();
            } else {
                height = 0.0f;
            }
            String newAvatar = babyData.getAvatar();
            if (TextUtils.isEmpty(newAvatar)) {
                newAvatar = babyData.getDefAvatar();
            }
            // The avatar FileItem is rebuilt only when a non-empty avatar differs from the current
            // one, so an unchanged avatar keeps its existing FileItem. An empty avatar clears both
            // avatar and avatarItem.
            if (!TextUtils.isEmpty(newAvatar) && !TextUtils.equals(avatar, newAvatar)) {
                avatar = newAvatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            } else if (TextUtils.isEmpty(newAvatar)) {
                avatar = newAvatar;
                avatarItem = null;
            }
            nickName = babyData.getNickName();
            if (babyData.getRelativesNum() != null) {
                relativeNum = babyData.getRelativesNum();
            } else {
                relativeNum = 0;
            }
            regTime = babyData.getRegTime();
            if (babyData.getRelationship() != null) {
                relationship = babyData.getRelationship();
            } else {
                relationship = 0;
            }
            if (babyData.getActiNum() != null) {
                actiNum = babyData.getActiNum();
            } else {
                actiNum = 0;
            }
            if (babyData.getWeight() != null) {
                weight = babyData.getWeight().intValue();
            } else {
                weight = 0.0f;
            }
            // As in the constructor, a null edcTime or creator leaves the earlier value in place.
            if (babyData.getEdcTime() != null) {
                edcTime = babyData.getEdcTime();
            }
            if (babyData.getBabyType() != null) {
                isPregnancy = babyData.getBabyType();
            } else {
                isPregnancy = 0;
            }
            secret = babyData.getSecret();
            this.right = Utils.getBabyRight(babyData);
            if (babyData.getCreator() != null) {
                creator = babyData.getCreator();
            }
            isRelationshipUnfinished = (Utils.getRelativeship(babyData) <= 0);
        }
    }

    public static class MoreItemHolder {
        public View arrow;
        public View more;
        public View loading;
        public View progressBar;
    }

    public static class TitleHolder {
        public TextView titleTv;
    }

    /**
     * RecyclerView holder whose only bound view is the layout's info_tv text view.
     */
    public static class RecyclerTitleHolder extends BaseRecyclerHolder {
        public TextView titleTv;
        public RecyclerTitleHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.info_tv);
        }

        public void setInfo(String info) {
            // Null or empty info sets empty text, so a recycled view does not keep the previous
            // title.
            if (!TextUtils.isEmpty(info)) {
                titleTv.setText(info);
            } else {
                titleTv.setText("");
            }
        }
    }

    public static class TitleItem extends BaseItem {
        public String title;

        public TitleItem(int type, String title) {
            super(type);
            this.title = title;
        }
    }

    public static class ClearHolder {
        public ImageView titleIv;
    }

    public static class HistoryHolder {
        public TextView mKeyTv;
        public ImageView mDeleteIv;
    }

    /**
     * This key field hides the inherited key that the other items assign. Code reading the item
     * through a BaseItem reference sees the inherited one, not this one.
     */
    public static class HistoryItem extends BaseItem {
        public String key;

        public HistoryItem(int type, String key) {
            super(type);
            this.key = key;
        }
    }

    /**
     * List model for one vaccination. It is built either from a baby's vaccine record (first
     * constructor and update) or from a catalog VaccineInfo alone (second constructor).
     */
    public static class VaccineItem extends BaseItem {
        public long bid;
        public Date vaccDate;
        public String name;
        public String prec;
        public String side;
        public String usage;
        public String prevent;
        public String desc;
        /**
         * id holds the record id and vaccId the catalog id. The key comes from id in the record
         * constructor and from vaccId in the catalog constructor.
         */
        public long id;
        public int vaccId;
        public int vaccType;
        public int times;
        public int status;
        public int startTime;
        public int endTime;
        public boolean isPassed;
        public boolean isCurrent;


        public VaccineItem(BabyVaccineItem babyVaccineItem, int type, List<VaccineInfo> infos) {
            super(type);
            // A null record leaves every field at its Java default.
            if (babyVaccineItem == null) return;
            VaccineInfo info = null;
            if (babyVaccineItem.getBid() != null) {
                bid = babyVaccineItem.getBid();
            } else {
                bid = 0;
            }
            if (babyVaccineItem.getId() != null) {
                id = babyVaccineItem.getId();
            } else {
                id = 0;
            }
            this.key = createKey(id);
            if (babyVaccineItem.getVaccId() != null) {
                vaccId = babyVaccineItem.getVaccId();
            } else {
                vaccId = 0;
            }
            if (babyVaccineItem.getStatus() != null) {
                this.status = babyVaccineItem.getStatus();
            } else {
                this.status = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
            }
            if (babyVaccineItem.getVaccDate() != null) {
                this.vaccDate = babyVaccineItem.getVaccDate();
            }

            // A vaccId of zero or less means the details are embedded as JSON in the record. A
            // positive vaccId is looked up in infos by id, and the first match wins. Unlike in
            // update, a JSON parse failure here is not caught and leaves the constructor.
            if (this.vaccId <= 0) {
                if (!TextUtils.isEmpty(babyVaccineItem.getVaccInfo())) {
                    info = GsonUtil.createGson().fromJson(babyVaccineItem.getVaccInfo(), VaccineInfo.class);
                }
            } else {
                if (infos != null) {
                    VaccineInfo t;
                    for (int i = 0; i < infos.size(); i++) {
                        t = infos.get(i);
                        // Null entries and entries without an id are skipped; getId() is unboxed
                        // for the comparison with vaccId.
                        if (t != null && t.getId() != null && t.getId() == vaccId) {
                            info = t;
                            break;
                        }
                    }
                }
            }
            // Without details (no JSON, no match, or null infos), the text fields stay null and
            // startTime, endTime, vaccType and times keep their zero defaults.
            if (info == null) return;
            // Text fields are copied only when non-empty, so empty strings leave them null.
            if (!TextUtils.isEmpty(info.getName())) {
                name = info.getName();
            }
            if (!TextUtils.isEmpty(info.getDesc())) {
                desc = info.getDesc();
            }
            if (info.getStartTime() != null) {
                this.startTime = info.getStartTime();
            } else {
                this.startTime = 0;
            }
            if (info.getEndTime() != null) {
                this.endTime = info.getEndTime();
            } else {
                this.endTime = 0;
            }
            if (!TextUtils.isEmpty(info.getPrec())) {
                prec = info.getPrec();
            }
            if (info.getType() != null) {
                vaccType = info.getType();
            } else {
                vaccType = CommonUI.VaccineType.VACCINE_TYPE_MUST;
            }
            if (!TextUtils.isEmpty(info.getSide())) {
                side = info.getSide();
            }
            if (info.getTimes() != null) {
                times = info.getTimes();
            } else {
                // -1 marks a missing times value, distinct from an explicit 0.
                times = -1;
            }
            if (!TextUtils.isEmpty(info.getUsage())) {
                usage = info.getUsage();
            }
            if (!TextUtils.isEmpty(info.getPrevent())) {
                prevent = info.getPrevent();
            }
        }

        /**
         * Builds an item for a catalog vaccine with no record: id stays 0, bid comes from the
         * caller, and status starts as uncompleted.
         */
        public VaccineItem(VaccineInfo info, int type, long bid) {
            super(type);
            if (info == null) return;
            this.bid = bid;
            if (info.getId() != null) {
                vaccId = info.getId();
            } else {
                vaccId = 0;
            }
            // Keyed by vaccId, so two catalog items share a key only if they share a vaccine id.
            this.key = createKey(vaccId);
            this.status = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
            if (!TextUtils.isEmpty(info.getName())) {
                name = info.getName();
            }
            if (!TextUtils.isEmpty(info.getDesc())) {
                desc = info.getDesc();
            }
            if (info.getStartTime() != null) {
                this.startTime = info.getStartTime();
            } else {
                this.startTime = 0;
            }
            if (info.getEndTime() != null) {
                this.endTime = info.getEndTime();
            } else {
                this.endTime = 0;
            }
            if (!TextUtils.isEmpty(info.getPrec())) {
                prec = info.getPrec();
            }
            if (info.getType() != null) {
                vaccType = info.getType();
            } else {
                vaccType = CommonUI.VaccineType.VACCINE_TYPE_MUST;
            }
            if (!TextUtils.isEmpty(info.getSide())) {
                side = info.getSide();
            }
            if (info.getTimes() != null) {
                times = info.getTimes();
            } else {
                times = -1;
            }
            if (!TextUtils.isEmpty(info.getUsage())) {
                usage = info.getUsage();
            }
            if (!TextUtils.isEmpty(info.getPrevent())) {
                prevent = info.getPrevent();
            }
        }

        /**
         * Refreshes the record fields, keeping the key unchanged. Details come only from the
         * record's JSON, never from a catalog list, and only name and desc are replaced; the other
         * details keep their previous values.
         */
        public void update(BabyVaccineItem t) {
            if (t == null) return;
            if (t.getBid() != null) {
                bid = t.getBid();
            } else {
                bid = 0;
            }
            if (t.getId() != null) {
                id = t.getId();
            } else {
                id = 0;
            }
            if (t.getVaccId() != null) {
                vaccId = t.getVaccId();
            } else {
                vaccId = 0;
            }
            if (t.getStatus() != null) {
                this.status = t.getStatus();
            } else {
                this.status = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
            }
            if (t.getVaccDate() != null) {
                this.vaccDate = t.getVaccDate();
            }

            VaccineInfo info = null;
            if (!TextUtils.isEmpty(t.getVaccInfo())) {
                // Parse errors are caught and logged, leaving info null and name and desc
                // unchanged.
                try {
                    info = GsonUtil.createGson().fromJson(t.getVaccInfo(), VaccineInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (info != null) {
                // Assigned as-is, so a null or empty name or desc in the JSON overwrites the
                // current text.
                name = info.getName();
                desc = info.getDesc();
            }
        }
    }
}
