/*
 * Holds the request paths for hardware theme calls and the integer codes for theme types.
 * Everything is a compile-time constant, so the interface carries no state and needs no call
 * order.
 */
package com.dw.btime.dto.hardware.theme;

public interface IHDTheme {
    public static final String APIPATH_HD_THEME_TYPE_HOME_GET = "/hd/theme/type/home/get";
    public static final String APIPATH_HD_THEME_TYPE_DETAIL_GET = "/hd/theme/type/detail/get";
    public static final String APIPATH_HD_THEME_DETAIL_GET = "/hd/theme/detail/get";
    public static final String APIPATH_HD_THEME_LIKE = "/hd/theme/like";
    public static final String APIPATH_HD_AUDIO_LIKE_STATUS_GET = "/hd/audio/like/status/get";
    public static final String APIPATH_HD_THEME_ALBUM_LIST_SEARCH = "/hd/theme/album/list/search";
    public static final String APIPATH_HD_THEME_ALBUM_LIST_GET_BY_TYPE = "/hd/theme/album/list/get/by/type";
    public static final String APIPATH_HD_THEME_UPDATE_RECOMMEND_BY_SELECTED = "/hd/theme/update/recommend/by/selected";

    /**
     * Theme type codes are not contiguous. No constant has the value 4, and FAVORITE sits apart at
     * 99, so the codes cannot be used as a dense index or checked as one range.
     */
    public class ThemeType {
        public static final int CHILD_SONG = 0;
        public static final int STORY = 1;
        public static final int ENGLISH = 2;
        public static final int SINOLOGY = 3;
        public static final int HABIT = 5;
        public static final int SLEEP = 6;
        public static final int BEDTIME_STORY = 7;
        public static final int FESTIVAL = 8;

        public static final int FAVORITE = 99;
    }
}
