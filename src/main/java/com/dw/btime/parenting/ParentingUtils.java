/*
 * Builds the text shown on parenting cards and relative labels. getParentingCardTimeSpan is the
 * main path: it first asks getCardCountText for an unread article or task count, and if there is
 * none and the card is marked read, it gathers participating relatives per baby with
 * filterRelativesByBaby and sortRelativesByRelationship and formats their short titles; otherwise
 * it falls back to how many days ago the card was updated. The getRelativeName overloads and
 * getRelativeTitle choose between a relative's custom title, a title derived from the relationship
 * code and the raw name. getEvaluationTimeSpan turns a year/month/day age into a milestone string.
 */
package com.dw.btime.parenting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.parenting.view.ParentingTimeItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ParentingUtils {
    /**
     * Picks a greeting by the local hour of day: 4–7 greetings1, 8–11 greetings2, 12 greetings3,
     * 13–17 greetings4, and 18–23 or 0–3 greetings5. For example 12:30 gives hour 12 and
     * greetings3. The branches cover all 24 hours, so the initial value is only a default.
     */
    public static String getGreetings(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        String greeting = context.getResources().getString(R.string.str_parenting_greetings1);
        if (hour >= 4 && hour < 8) {
            greeting = context.getResources().getString(R.string.str_parenting_greetings1);
        } else if (hour >= 8 && hour < 12) {
            greeting = context.getResources().getString(R.string.str_parenting_greetings2);
        } else if (hour >= 12 && hour < 13) {
            greeting = context.getResources().getString(R.string.str_parenting_greetings3);
        } else if (hour >= 13 && hour < 18) {
            greeting = context.getResources().getString(R.string.str_parenting_greetings4);
        } else if (hour >= 18 || hour < 4) {
            greeting = context.getResources().getString(R.string.str_parenting_greetings5);
        }
        return greeting;
    }

    /**
     * 根据宝宝的id，对参与方列表进行筛选，跳过excludeRelatives中已有的用户
     */
    private static List<Relative> filterRelativesByBaby(List<Relative> excludeRelatives, List<Relative> participators, long id) {
        // A null participant list yields null rather than an empty list; callers check for that.
        if (participators == null) return null;
        List<Relative> rs = new ArrayList<>();
        Relative r;
        for (int i = 0; i < participators.size(); i++) {
            r = participators.get(i);
            if (r == null) continue;
            if (containsSameUser(excludeRelatives, r)) continue;
            // Long BID is unboxed for the comparison, so null has to be checked first.
            if (r.getBID() == null || r.getBID() != id) continue;
            rs.add(r);
        }
        return rs;
    }

    /**
     * Matches by UID only; a relative with a null UID counts as UID 0, and exclude entries with a
     * null UID never match.
     */
    private static boolean containsSameUser(List<Relative> excludeRelatives, Relative r) {
        long uid = 0;
        if (r != null && r.getUID() != null) uid = r.getUID();
        boolean contained = false;
        if (excludeRelatives != null) {
            for (Relative rl : excludeRelatives) {
                if (rl == null || rl.getUID() == null) continue;
                if (rl.getUID() == uid) {
                    contained = true;
                    break;
                }
            }
        }
        return contained;
    }

    /**
     * 根据身份类型按预定顺序进行排序
     */
    private static void sortRelativesByRelationship(List<Relative> rs) {
        if (rs == null) return;
        // Ascending by the code Utils.getRelaCode gives for the relationship, with a null
        // relationship treated as 0; Collections.sort is stable, so relatives with equal codes
        // keep their input order.
        Collections.sort(rs, new Comparator<Object>() {
            @Override
            public int compare(Object leftO, Object rightO) {
                Relative left = (Relative) leftO;
                Relative right = (Relative) rightO;
                int leftT = left.getRelationship() == null ? 0 : left.getRelationship();
                int rightT = right.getRelationship() == null ? 0 : right.getRelationship();
                int cl = Utils.getRelaCode(leftT);
                int cr = Utils.getRelaCode(rightT);
                if (cl < cr) {
                    return -1;
                } else if (cl == cr) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * 根据关系类型获取参与方的呼称
     */
    private static String getRelativeShortTitle(Relative relative) {
        // Precedence: a null relationship gives the raw name; a relative that is not close returns
        // its custom title if set; otherwise the title for the relationship code, except for code
        // 1000; and the raw name whenever the result is still empty.
        if (relative == null) return "";
        if (relative.getRelationship() == null) return relative.getRsName();
        String title = "";
        if (!Utils.closeRelative(relative.getRelationship())) {
            title = relative.getTitle();
            if (!TextUtils.isEmpty(title)) return title;
        }
        if (relative.getRelationship() != null && relative.getRelationship() != 1000) {
            title = Utils.getTitleByRelationship(relative.getRelationship());
        }
        if (TextUtils.isEmpty(title)) title = relative.getRsName();
        return title;
    }

    /**
     * For relationship 1000 the raw name is preferred with the title as fallback; for any other or
     * null relationship the title is preferred, falling back to the relationship's standard title.
     */
    public static String getRelativeTitle(RelativeInfo relativeInfo) {
        if (relativeInfo == null) return "";
        String title;
        if (relativeInfo.getRelationship() != null && relativeInfo.getRelationship() == 1000) {
            title = relativeInfo.getRsName();
            if (TextUtils.isEmpty(title))
                title = relativeInfo.getTitle();
        } else {
            title = relativeInfo.getTitle();
            if (TextUtils.isEmpty(title))
                title = Utils.getTitleByRelationship(relativeInfo.getRelationship());
        }
        return title;
    }

    /**
     * Besides returning the count text, this writes into the item: yuerCount for type 1, taskCount
     * for types 3 and 35, and status 1 when a task card has no unread tasks. Any other type
     * returns an empty string and leaves the item unchanged.
     */
    private static String getCardCountText(Context context, ParentingTimeItem item) {
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        String countStr = "";
        if (item.type == 1) {
            int yuerCount = mgr.getCurrentUnReadArticleCount();
            if (yuerCount > 0) {
                countStr = context.getResources().getQuantityString(R.plurals.str_parenting_card_article_format, yuerCount, yuerCount);
            }
            item.yuerCount = yuerCount;
        } else if (item.type == 35) {
            item.taskCount = mgr.getCurrentUnReadProTaskCount();
            if (item.taskCount > 0) {
                countStr = context.getResources().getQuantityString(R.plurals.str_parenting_card_task_format_complete, item.taskCount, item.taskCount);
            } else {
                item.status = 1;
            }
        } else if (item.type == 3) {
            item.taskCount = mgr.getCurrentUnReadProTaskCount();
            if (item.taskCount > 0) {
                countStr = context.getResources().getQuantityString(R.plurals.str_parenting_card_task_format_complete, item.taskCount, item.taskCount);
            } else {
                item.status = 1;
            }
        }
        return countStr;
    }

    @SuppressLint("StringFormatMatches")
    public static String getParentingCardTimeSpan(Context context, ParentingTimeItem item) {
        Date updateTime = item.updateTime;
        List<BabyData> babyDatas = item.babyList;
        List<Relative> participators = item.participators;
        int type = item.type;
        // The count text must be computed before status is read, because getCardCountText may set
        // status to 1 for task cards with nothing unread.
        String text = getCardCountText(context, item);
        int status = item.status;
        if (!TextUtils.isEmpty(text)) return text;
        // Without an update time there is nothing to fall back to, so an empty string is returned.
        if (updateTime == null) return text;
        // Relative text is only built for cards with status 1 and both lists present; otherwise
        // the code goes straight to the update-time text.
        if (status == 1 && babyDatas != null && participators != null) {
            int size = babyDatas.size();
            List<Relative> rs = new ArrayList<>();
            // Relatives are collected baby by baby, and rs is passed as the exclude list, so a
            // user who takes part for several babies is listed only once, under the first baby
            // that contains them.
            for (int i = 0; i < babyDatas.size(); i++) {
                BabyData baby = babyDatas.get(i);
                if (baby == null) continue;
                List<Relative> rsl = filterRelativesByBaby(rs, participators, baby.getBID() == null ? 0 : baby.getBID());
                if (rsl != null) {
                    sortRelativesByRelationship(rsl);
                    rs.addAll(rsl);
                }
            }
            StringBuilder rNames = new StringBuilder();
            if (size == 1) {
                // For one baby with one or two relatives: a lone relative who is the signed-in
                // user gets the read2 or read3 phrase; otherwise the short titles are joined with
                // "、" into the read format.
                if (rs.size() < 3) {
                    if (rs.size() == 1) {
                        Relative r = rs.get(0);
                        if (r != null && r.getUID() != null && r.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                            // Types 3 and 35 are task cards and use the task wording; every other
                            // type uses the reading wording. The same split recurs below.
                            if (type == 35 || type == 3) {
                                text = context.getResources().getString(R.string.str_parenting_read2);
                            } else {
                                text = context.getResources().getString(R.string.str_parenting_read3);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(text)) {
                        for (Relative r : rs) {
                            if (r == null) continue;
                            String rt = getRelativeShortTitle(r);
                            if (!TextUtils.isEmpty(rt)) {
                                if (rNames.length() > 0) {
                                    rNames.append("、");
                                }
                                rNames.append(rt);
                            }
                        }
                        if (!TextUtils.isEmpty(rNames)) {
                            if (type == 35 || type == 3) {
                                text = context.getResources().getString(R.string.str_parenting_read_format4, rNames.toString());
                            } else {
                                text = context.getResources().getString(R.string.str_parenting_read_format, rNames.toString());
                            }
                        }
                    }
                } else {
                    //有3个或以上的参与方，显示"某人等"
                    Relative r = rs.get(0);
                    String rt = null;
                    if (r != null) {
                        // Only the first relative after sorting is named; the total count of
                        // relatives is passed as the second format argument.
                        rt = getRelativeShortTitle(r);
                        if (!TextUtils.isEmpty(rt)) {
                            if (type == 35 || type == 3) {
                                text = context.getResources().getString(R.string.str_parenting_read_format5, rt, rs.size());
                            } else {
                                text = context.getResources().getString(R.string.str_parenting_read_format3, rt, rs.size());
                            }
                        }
                    }
                }
            } else if (size > 1) {
                // With several babies, each name is prefixed by its baby's nickname except on type
                // 35 cards. For example, relatives A of baby "X" and B of baby "Y" build "X" +
                // title A + "、" + "Y" + title B.
                if (rs.size() < 3) {
                    if (rs.size() == 1) {
                        Relative r = rs.get(0);
                        if (r != null && r.getUID() != null && r.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                            if (type == 35 || type == 3) {
                                text = context.getResources().getString(R.string.str_parenting_read2);
                            } else {
                                text = context.getResources().getString(R.string.str_parenting_read3);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(text)) {
                        for (Relative r : rs) {
                            if (r == null) continue;
                            if (type != 35) {
                                BabyData b = findBabyById(babyDatas, r.getBID() == null ? 0 : r.getBID());
                                String bt = "";
                                if (b != null) {
                                    bt = b.getNickName();
                                }
                                if (!TextUtils.isEmpty(bt)) {
                                    if (rNames.length() > 0) {
                                        rNames.append("、");
                                    }
                                    rNames.append(bt);
                                }
                            } else {
                                // On type 35 cards the separator is added here instead, since no
                                // nickname is written.
                                if (rNames.length() > 0) {
                                    rNames.append("、");
                                }
                            }
                            String rt = getRelativeShortTitle(r);
                            rNames.append(rt);
                        }
                        if (!TextUtils.isEmpty(rNames)) {
                            if (type == 35 || type == 3) {
                                text = context.getResources().getString(R.string.str_parenting_read_format4, rNames.toString());
                            } else {
                                text = context.getResources().getString(R.string.str_parenting_read_format, rNames.toString());
                            }
                        }
                    }
                } else {
                    //有3个或以上的参与方，显示"某人等"
                    Relative r = rs.get(0);
                    String rt = "";
                    if (r != null) {
                        rt = getRelativeShortTitle(r);
                        if (type != 35) {
                            // The baby is looked up by the relative's BID, with a null BID
                            // searched as 0; an unmatched baby leaves the nickname empty.
                            BabyData b = findBabyById(babyDatas, r.getBID() == null ? 0 : r.getBID());
                            String bt = "";
                            if (b != null)
                                bt = b.getNickName();
                            rNames.append(bt);
                        }
                        rNames.append(rt);
                        if (!TextUtils.isEmpty(rNames)) {
                            if (type == 35 || type == 3) {
                                text = context.getResources().getString(R.string.str_parenting_read_format5, rNames.toString(), rs.size());
                            } else {
                                text = context.getResources().getString(R.string.str_parenting_read_format3, rNames.toString(), rs.size());
                            }
                        }
                    }
                }
            }
        }
        // Reached when no count or relative text was made, including when the baby list is empty
        // or no relative matched.
        if (TextUtils.isEmpty(text)) {
            long ut = BTDateUtils.getCustomTimeInMillis(updateTime, 0, 0, 0, 0);
            long ut1 = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            // Both times are taken with zero time fields, so the span counts calendar days; an
            // update on the same day or dated later than today reads as updated today.
            if (BTDateUtils.isTheSameDay(System.currentTimeMillis(), updateTime.getTime()) || ut1 < ut) {
                text = context.getResources().getString(R.string.str_parenting_update_today);
            } else {
                // Whole-day difference in milliseconds: an update three days ago gives 3 × 86 400
                // 000 / 24 / 60 / 60 / 1000 = 3.
                long span = (ut1 - ut) / 24 / 60 / 60 / 1000;
                text = context.getResources().getQuantityString(R.plurals.str_parenting_time_str, CommonUI.checkPlurals(span), span);
            }
        }
        return text;
    }

    /**
     * Returns the first non-null baby whose BID equals id, or null when none does or the list is
     * null.
     */
    private static BabyData findBabyById(List<BabyData> babyDatas, long id) {
        BabyData babyData = null;
        if (babyDatas != null) {
            for (BabyData baby : babyDatas) {
                if (baby == null) continue;
                if (baby.getBID() != null && baby.getBID() == id) {
                    babyData = baby;
                    break;
                }
            }
        }
        return babyData;
    }

    /**
     * Same precedence as getRelativeShortTitle, except there is no special case for code 1000, and
     * a derived title that reads as either "other" string is replaced by the raw name.
     */
    public static String getRelativeName(Context context, Relative r) {
        if (r == null) return null;
        String n = null;
        if (r.getRelationship() == null) {
            n = r.getRsName();
        } else {
            if (!Utils.closeRelative(r.getRelationship())) {
                n = r.getTitle();
                if (!TextUtils.isEmpty(n)) return n;
            }
            n = Utils.getTitleByRelationship(r.getRelationship());
            if (TextUtils.isEmpty(n) || (n.equals(context.getResources().getString(R.string.str_other))
                    || n.equals(context.getResources().getString(R.string.str_other_1)))) {
                n = r.getRsName();
            }
        }
        return n;
    }

    public static String getRelativeName(Context context, List<Relative> relatives, long uid) {
        // In English this returns the read2 string before looking at the list, so even a null or
        // empty list gets a non-null result.
        if (Config.isEnglish()) return context.getResources().getString(R.string.str_parenting_read2);
        String n = null;
        if (relatives == null || relatives.isEmpty()) return null;
        for (int i = 0; i < relatives.size(); i++) {
            Relative r = relatives.get(i);
            // Only the first relative with a matching UID is used; if none matches, or its name is
            // empty, null or that empty name is returned unformatted.
            if (r != null && r.getUID() != null && r.getUID() == uid) {
                n = getRelativeName(context, r);
                break;
            }
        }
        if (!TextUtils.isEmpty(n)) {
            return context.getResources().getString(R.string.str_parentv3_complete_status, n);
        }
        return n;
    }

    /**
     * A negative time and a zero time each get a fixed string; otherwise the format is chosen by
     * which of year, month and day are zero. For example year 1, month 0, day 5 uses time5 with
     * (1, 5).
     */
    public static String getEvaluationTimeSpan(Context context, long time, int year, int month, int day) {
        Resources res = context.getResources();
        String t = "";
        if (time < 0) {
            t = res.getString(R.string.str_milestone_time1);
        } else if (time == 0) {
            t = res.getString(R.string.str_milestone_time);
        } else if (year > 0) {
            if (month == 0) {
                if (day == 0) {
                    t = res.getString(R.string.str_milestone_time3, year);
                } else {
                    t = res.getString(R.string.str_milestone_time5, year, day);
                }
            } else {
                if (day == 0) {
                    t = res.getString(R.string.str_milestone_time4, year, month);
                } else {
                    t = res.getString(R.string.str_milestone_time6, year, month, day);
                }
            }
        } else if (month > 0) {
            if (day == 0) {
                t = res.getString(R.string.str_milestone_time2, month);
            } else {
                t = res.getString(R.string.str_milestone_time7, month, day);
            }
        } else {
            // Days only: a negative day count is clamped to 0 before formatting.
            if (day < 0) day = 0;
            t = res.getString(R.string.str_milestone_time8, day);
        }
        return t;
    }

    /**
     * Single-relative form of the list overload: the name is formatted only when this relative's
     * UID equals uid, otherwise null is returned, and in English the read2 string is returned
     * first.
     */
    public static String getRelativeName(Context context, Relative r, long uid) {
        if (Config.isEnglish()) return context.getResources().getString(R.string.str_parenting_read2);
        String n = null;
        if (r == null) return null;
        if (r.getUID() != null && r.getUID() == uid) {
            n = getRelativeName(context, r);
        }
        if (!TextUtils.isEmpty(n))
            return context.getResources().getString(R.string.str_parentv3_complete_status, n);
        return n;
    }
}
