/*
 * Route strings for the feedback operations API and the integer codes for feedback status.
 */
package com.bravero.webser.feedback.api;

public class IFeedback {
    /*反馈运营接口*/
    public final static String APIPATH_FEEDBACK_OPT_EXPORT = "/opt/feedback/export";
    public final static String APIPATH_FEEDBACK_OPT_QUERY = "/opt/feedback/query";
    public final static String APIPATH_FEEDBACK_OPT_REPLY = "/opt/feedback/reply";
    /**
     * Unlike the other feedback routes, which begin with /opt/, this one begins with /operate/.
     */
    public final static String APIPATH_FEEDBACK_OPT_ADD = "/operate/feedback/add";
    public final static String APIPATH_FEEDBACK_OPT_TYPE_LIST_GET = "/opt/feedback/type/list/get";
    public final static String APIPATH_FEEDBACK_OPT_DETAIL = "/opt/feedback/detail";
	public final static String APIPATH_FEEDBACK_STATUS_STATISTICS="/opt/feedback/statusStatistics";
	
    /**
     * An inner class with no members, so it defines no type codes.
     */
    public class FeedBackType {
    }

    /**
     * 反馈状态
     */
    public class FeedBackStatus {
        /**
         * These constants compile to inline values, so they can be read as
         * IFeedback.FeedBackStatus.X without an instance of the inner class. ALL is -1, outside
         * the range 0 to 5, so it cannot clash with a stored status.
         */
        public static final int FEEDBACK_STATUS_ALL = -1;    // 全部
        public static final int FEEDBACK_STATUS_WAIT = 0;    // 未回复
        public static final int FEEDBACK_STATUS_DONE = 1;   // 已回复
        public static final int FEEDBACK_STATUS_CLOSE = 2;  // 已关闭
        public static final int FEEDBACK_STATUS_ING = 3;    // 处理中
        public static final int FEEDBACK_STATUS_BACK = 4;   // 已回访
        public static final int FEEDBACK_STATUS_PUZZLE = 5; // 疑难未反馈
    }
}
