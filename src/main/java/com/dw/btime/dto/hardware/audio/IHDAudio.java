/*
 * Defines the hardware audio vocabulary: request paths under /hd/audio, plus nested holder classes
 * of numeric codes, several of them paired with Chinese display labels. Fields of an interface are
 * implicitly public static final and its nested classes implicitly public static, so a name such
 * as IHDAudio.ThemeType.STORY can be used without implementing the interface. The content paths
 * mostly come in pairs of a plain get and a full get, and the operator paths sit under
 * /hd/audio/opt/. Each code class starts its numbering at 0 or reuses small numbers, so a value
 * only has meaning together with the class it came from.
 */
package com.dw.btime.dto.hardware.audio;

public interface IHDAudio {
    String APIPATH_HD_AUDIO_GET_BY_ID =                              "/hd/audio/get/by/id";
    String APIPATH_HD_AUDIO_GET_BY_IDS =                             "/hd/audio/get/by/ids";
    String APIPATH_HD_AUDIO_GET_BY_THEME =                           "/hd/audio/album/get/by/theme";

    String APIPATH_HD_AUDIO_THEME_GET =                              "/hd/audio/theme/get";

    String APIPATH_HD_AUDIO_EDIFY_SINOLOGY_GET =                     "/hd/audio/edify/sinology/get";
    String APIPATH_HD_AUDIO_EDIFY_SINOLOGY_FULL_GET =                "/hd/audio/edify/sinology/full/get";
    String APIPATH_HD_AUDIO_EDIFY_ENGLISH_GET =                      "/hd/audio/edify/english/get";
    String APIPATH_HD_AUDIO_EDIFY_ENGLISH_FULL_GET =                 "/hd/audio/edify/english/full/get";
    String APIPATH_HD_AUDIO_EDIFY_THEME_UPDATE =                     "/hd/audio/edify/theme/update";
    String APIPATH_HD_AUDIO_STORY_GET =                              "/hd/audio/story/get";
    String APIPATH_HD_AUDIO_STORY_FULL_GET =                         "/hd/audio/story/full/get";
    String APIPATH_HD_AUDIO_CHILD_SONG_GET =                         "/hd/audio/child/song/get";
    String APIPATH_HD_AUDIO_CHILD_SONG_FULL_GET =                    "/hd/audio/child/song/full/get";
    String APIPATH_HD_AUDIO_DAILY_LISTEN_GET =                       "/hd/audio/daily/listen/get";
    String APIPATH_HD_AUDIO_DAILY_LISTEN_FULL_GET =                  "/hd/audio/daily/listen/full/get";

    /**
     * Operator paths cover story, audio, theme, edify and daily-listen maintenance, and every one
     * of them starts with /hd/audio/opt/.
     */
    String APIPATH_HD_AUDIO_OPT_STORY_ADD =                          "/hd/audio/opt/story/add";
    String APIPATH_HD_AUDIO_OPT_STORY_GET =                          "/hd/audio/opt/story/get";
    String APIPATH_HD_AUDIO_OPT_AUDIO_GET =                          "/hd/audio/opt/audio/get";
    String APIPATH_HD_AUDIO_OPT_STORY_DEL =                          "/hd/audio/opt/story/del";
    String APIPATH_HD_AUDIO_OPT_STORY_CHECK =                        "/hd/audio/opt/story/check";
    String APIPATH_HD_AUDIO_OPT_THEME_CHECK =                        "/hd/audio/opt/theme/check";
    String APIPATH_HD_AUDIO_OPT_THEME_DEL =                          "/hd/audio/opt/theme/del";
    String APIPATH_HD_AUDIO_OPT_THEME_AUDIO_DEL =                    "/hd/audio/opt/theme/audio/del";

    String APIPATH_HD_AUDIO_OPT_EDIFY_GET =                          "/hd/audio/opt/edify/get";
    String APIPATH_HD_AUDIO_OPT_EDIFY_THEME_ADD =                    "/hd/audio/opt/edify/theme/add";
    String APIPATH_HD_AUDIO_OPT_EDIFY_THEME_EDIT =                   "/hd/audio/opt/edify/theme/edit";
    String APIPATH_HD_AUDIO_OPT_EDIFY_THEME_GET_BY_ID =              "/hd/audio/opt/edify/theme/get/by/id";

    String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_GET =                   "/hd/audio/opt/daily/listen/get";
    String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_THEME_ADD =             "/hd/audio/opt/daily/listen/theme/add";
    String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_THEME_EDIT =            "/hd/audio/opt/daily/listen/theme/edit";
    String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_THEME_GET_BY_ID =       "/hd/audio/opt/daily/listen/theme/get/by/id";

    /**
     * Source codes run from 0 to 2. AudioSourceStr below holds the display label for each under
     * the same field name, so the two classes have to be edited together.
     */
    class AudioSource {
        public static final int QBB = 0;
        public static final int QINGTING = 1;
        public static final int XIMALAYA = 2;
    }

    class AudioSourceStr {
        public static final String QBB = "亲宝宝";
        public static final String QINGTING = "蜻蜓FM";
        public static final String XIMALAYA = "喜马拉雅";
    }

    /**
     * Theme codes run from 0 to 5, but ThemeTypeStr has labels only for the first four, so
     * DAILY_LISTEN and HABIT have no display string there.
     */
    class ThemeType {
        public static final int CHILD_SONG = 0;
        public static final int STORY = 1;
        public static final int ENGLISH = 2;
        public static final int SINOLOGY = 3;
        public static final int DAILY_LISTEN = 4;
        public static final int HABIT = 5; //习惯养成文本
    }

    class ThemeTypeStr {
        public static final String CHILD_SONG = "儿歌";
        public static final String STORY = "故事";
        public static final String ENGLISH = "英语熏听";
        public static final String SINOLOGY = "国学熏听";
    }

    /**
     * ThemeStatus and ToolStatus both use 0 for normal and 1 for deleted. This differs from the
     * forum status codes, where the deleted states are 3 and higher.
     */
    class ThemeStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    /**
     * Display labels for ThemeStatus, matched to it by field name.
     */
    class ThemeStatusStr {
        public static final String NORMAL = "正常";
        public static final String DELETED = "删除";
    }

    /**
     * HABIT_WORDS is 4, the same number as ThemeType.DAILY_LISTEN, so a text type and a theme type
     * cannot be told apart by the number alone.
     */
    class ThemeTextType {
        public static final int HABIT_WORDS = 4;
    }

    /**
     * Card type codes run from 0 to 3, one per card kind. NAV shares the value 0 with
     * ToolType.NAV, which belongs to a separate code set.
     */
    class DailyListenCardType {
        public static final int NAV = 0;
        public static final int DAILY_LISTEN = 1;
        public static final int TOOLS = 2;
        public static final int STATICS = 3;
    }

    class ToolType {
        public static final int NAV = 0;
        public static final int CARD = 1;
    }

    class ToolStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }
}
