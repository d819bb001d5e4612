/*
 * Lists the request paths for the habit endpoints, all under /hd/habit, and the type and status
 * codes for a habit record.
 */
package com.dw.btime.dto.hardware.habit;

public interface IHDHabit {
    /** 习惯添加 */
    String APIPATH_HD_HABIT_ADD = "/hd/habit/add";
    /** 习惯删除 */
    String APIPATH_HD_HABIT_DEL = "/hd/habit/del";
    /** 习惯列表获取 */
    String APIPATH_HD_HABIT_LIST_GET = "/hd/habit/list/get";
    /** 习惯列表获取 详细*/
    String APIPATH_HD_HABIT_LIST_FULL_GET = "/hd/habit/list/full/get";
    /** 习惯（可选）获取 */
    String APIPATH_HD_HABIT_OPT_THEME_LIST_GET = "/hd/habit/opt/theme/list/get";

    /**
     * Edit, get-by-id and add for optional themes share the /hd/habit/opt/theme prefix with the
     * theme list path above.
     */
    String APIPATH_HD_HABIT_OPT_THEME_EDIT = "/hd/habit/opt/theme/edit";
    /** 习惯（可选）根据id获取 */
    String APIPATH_HD_HABIT_OPT_THEME_GET_BY_ID = "/hd/habit/opt/theme/get/by/id";

    String APIPATH_HD_HABIT_OPT_THEME_ADD = "/hd/habit/opt/theme/add";

    /**
     * DEFAULT is 0 and CUSTOM is 1. Like the HabitStatus codes, these fields are not final, so a
     * switch statement cannot use them as case labels.
     */
    class HabitType {
        public static int DEFAULT = 0;
        public static int CUSTOM = 1;
    }

    class HabitStatus {
        public static int NORMAL = 0;
        public static int DELETEED = 1;
    }
}
