/*
 * Gives the home page request path along with the codes that name each kind of home card and each
 * sleep item.
 */
package com.dw.btime.dto.hardware.home;

public interface IHDHome {
    /**
     * 获取硬件首页
     */
    String APIPATH_HD_HOME_PAGE_GET = "/hd/home/page/get";
    /**
     * Card codes run from 0 to 6 with no gaps. Because they are static final ints, they are
     * compile-time constants and can serve as switch labels.
     */
    class HomeCardType {
        /** 导航 */
        public static final int NAVIGATION = 0;
        /** 节日 */
        public static final int FESTIVAL = 1;
        /** 每日收听 */
        public static final int DAILY_LISTEN = 2;
        /** 睡眠 */
        public static final int SLEEP = 3;
        /** 习惯 */
        public static final int HABIT = 4;
        /** 宝宝工具 */
        public static final int TOOLS = 5;
        /** 预留 - 统计 */
        public static final int STATIS = 6;
    }

    class SleepItemType {
        /** 去睡觉 */
        public static final int TO_SLEEP = 0;
        /** 睡前故事 */
        public static final int BEDTIME_STORY = 1;
    }
}
