/*
 * Gathers audit constants: route paths for post, blacklist, mute, complaint, comment, reply and
 * limited-content endpoints, plus integer codes for content sources, user states, complaint
 * sources, search categories, complaint handling and errors. The nested classes are grouped by
 * use, and several reuse a name with a different value in another group, so a code is only
 * meaningful together with the class it came from.
 */
package com.bravero.webser.audit.api;

public class IAudit {

    //发布内容
    public static final String APIPATH_AUDIT_OPT_POST_GET = "/audit/opt/post/get";
    //删除内容
    public static final String APIPATH_AUDIT_OPT_POST_DELETE = "/audit/opt/post/delete";
    //删除展示信息
    public static final String APIPATH_AUDIT_OPT_SHOW_INFO_DELETE = "/audit/opt/show/info/delete";
    //获取客户端设备黑名单
    public static final String APIPATH_AUDIT_OPT_BLACK_DEVICE_GET = "/audit/opt/black/device/get";
    //添加客户端设备黑名单
    public static final String APIPATH_AUDIT_OPT_BLACK_DEVICE_ADD = "/audit/opt/black/device/add";
    //获取黑名单用户的记录
    public static final String APIPATH_AUDIT_OPT_BLACK_USER_GET = "/audit/opt/black/user/get";
    //添加黑名单用户
    public static final String APIPATH_AUDIT_OPT_BLACK_USER_ADD = "/audit/opt/black/user/add";
    //获取禁言用户的记录
    public static final String APIPATH_AUDIT_OPT_MUTE_USER_GET = "/audit/opt/mute/user/get";
    //添加禁言用户的记录
    public static final String APIPATH_AUDIT_OPT_MUTE_USER_ADD = "/audit/opt/mute/user/add";
    
    //获取用户投诉信息列表
    public static final String APIPATH_AUDIT_OPT_COMPLAIN_GET = "/audit/opt/complain/get";
    //更新用户投诉信息状态与结果
    public static final String APIPATH_AUDIT_OPT_COMPLAIN_UPDATE = "/audit/opt/complain/update";
    //获取用户投诉信息详细内容
    public static final String APIPATH_AUDIT_OPT_COMPLAIN_DETAIL_GET = "/audit/opt/complain/detail/get";
    //添加用户投诉内容
    public static final String APIPATH_AUDIT_COMPLAIN_ADD = "/audit/complain/add";
    //获取社区评论内容
    public static final String APIPATH_AUDIT_OPT_COMMUNITY_COMMENT_GET = "/audit/opt/community/comment/get";
    //获取社区回复内容
    public static final String APIPATH_AUDIT_OPT_COMMUNITY_REPLY_GET = "/audit/opt/community/reply/get";
    //获取投诉原因列表
    public static final String APIPATH_AUDIT_COMPLAIN_REASON_GET = "/audit/complain/reason/get";
    //获取知识库评论内容
    public static final String APIPATH_AUDIT_OPT_LIBRARY_COMMENT_GET = "/audit/opt/library/comment/get";
    //获取知识库回复内容
    public static final String APIPATH_AUDIT_OPT_LIBRARY_REPLY_GET = "/audit/opt/library/reply/get";

    //内容审核
	public static final String APIPATH_AUDIT_LIMITED_FILE_GET = "/audit/limit/illegalfile/get";
	/**
	 * These four paths and the one above sit under /audit/limit/ rather than /audit/opt/; like all
	 * the path strings they are inlined into using classes at compile time, so a change needs
	 * those classes recompiled.
	 */
	public static final String APIPATH_AUDIT_LIMITED_FILE_SET = "/audit/limit/illegalfile/set";
	public static final String APIPATH_AUDIT_LIMIT_USER_STATUS_SET = "/audit/limit/user/status/set";
	public static final String APIPATH_AUDIT_LIMIT_ILLEGALCONTENT_USER_GET = "/audit/limit/illegalcontent/user/get";
	public static final String APIPATH_AUDIT_LIMIT_USER_OPRELOG_GET = "/audit/limit/user/operlog/get";
    
    /**
     * Codes are grouped in blocks of ten by area, such as activity, community or mall, with the
     * step within a block picking the kind, so 61 is the goods kind in the 60 mall block.
     */
    public final static class XSSContentFrom{
    	public static final int ACTIVITY_DATA = 10; //专题（原活动）介绍
    	public static final int ACTIVITY_COMMENT = 11; //专题（原活动）评论
    	public static final int COMMUNITY_POST = 20; //社区帖子发送
    	public static final int COMMUNITY_COMMENT = 21; //社区帖子回复
    	public static final int EVENT_POST = 30; //宝币/实物活动
    	public static final int EVENT_TRIAL = 31; //宝币/实物活动
    	public static final int EVENT_MARKET = 32; //宝币/实物活动
    	public static final int LIBRARY_COMMENT = 40; //知识库评论或回复
    	public static final int LITCLASS = 50; //小讲堂
    	public static final int MALL_COMMENT = 60; //商圈评论或回复
    	public static final int MALL_GOOD = 61; //商圈商品
    	public static final int MALL_SELLER = 62; //商圈商家
    	public static final int BABY_DATA = 71; //宝宝资料
    	public static final int USER_DATA = 70; //个人资料
    	public static final int FEEDBACK = 80; //意见反馈
    	public static final int OHTER = 90; //其它内容
    	public static final int IDEA_CONTENT = 100; //点子
    }
	
	/**
	 * BlockUserStatus and BlackUserStatus both start at NORMAL = 0, but 1 means warning in one and
	 * removed in the other, so values must not cross between them.
	 */
	public final static class BlockUserStatus{
		public static final int NORMAL = 0; //用户状态正常
		public static final int WARNING = 1; //用户状态警告
		public static final int BAN = 2; //用户角色封号
	}
	
	public final static class BlackUserStatus{
		public static final int NORMAL = 0; //用户状态正常
		public static final int REMOVED = 1; //用户状态已移除
	}
    
    /**
     * COMMUNITY_POST and COMMUNITY_COMMENT are 21 and 22 here but 20 and 21 in XSSContentFrom, and
     * LIBRARY_COMMENT is 3 here, 40 there and 2 in the search categories below.
     */
    public final static class ComplainSource{
    	public static final int IM = 1; //IM聊天
    	public static final int COMMUNITY_USER = 2; //社区用户
    	public static final int LIBRARY_COMMENT = 3; //知识库评论
    	public static final int CONSOLE = 4; //控制台
    	public static final int COMMUNITY_REPLY = 5; //社区回复
    	public static final int NEWS_REPLY = 6; //育儿知识评论
    	public static final int KNOWLEDGE_REPLY = 7; //专家问答回复
    	public static final int RECIPE_REPLY = 8; //菜谱评论
    	public static final int FOOD_REPLY = 9; //食物评论
    	public static final int NUTRIENTPLAN_REPLY = 10; //营养计划评价
    	public static final int COMMUNITY_POST = 21; //社区帖子
    	public static final int COMMUNITY_COMMENT = 22; //社区评论
    }
	
	/**
	 * Declared as one statement with four comma-separated constants, numbered 0 to 3.
	 */
	public final static class SearchCommunityOrLibrayCategory{
		public static final int COMMUNITY_COMMENT=0
				,COMMUNITY_REPLY=1
				,LIBRARY_COMMENT=2
				,LIBRARY_REPLY=3;
	}
    
    /**
     * IGNORE is 0 as an operation code but 2 as a ComplainStatus, so an operation code cannot be
     * stored unchanged as the resulting status.
     */
    public static final class ComplainOperationCode {
        public static final int IGNORE = 0;
        public static final int BLACK = 1;
        public static final int BLACK_AND_DELETE = 2;
    }

    public static final class ComplainReasonStatus {
        public static final int NORMAL = 0;
    }

    public static final class ComplainStatus {
        public static final int WAIT = 0;
        public static final int SOLVED = 1;
        public static final int IGNORE = 2;
    }

    /**
     * Audit errors start at 21000, apart from the 20000 block used by association errors.
     */
    public static final class Error {
        public static final int COMPLAIN_NOT_EXIST = 21000; //投诉信息不存在
    }

}
