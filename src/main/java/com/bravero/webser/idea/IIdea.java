/*
 * Collects the request paths and integer codes for questions, answers, comments and replies. Paths
 * with the /idea/opt/ prefix form the operator group, and separate paths serve public and
 * miniprogram clients. The nested classes group error codes, content types, statuses and like
 * states. In an interface every field is implicitly public static final and every nested class is
 * implicitly public static, so callers read them as IIdea.X.
 */
package com.bravero.webser.idea;

public interface IIdea {
	public static final String APIPATH_IDEA_QUESTION_LIST = "/idea/question/list";
	public static final String APIPATH_IDEA_QUESTION_DETAIL_GET = "/idea/question/detail/get";
	public static final String APIPATH_IDEA_ANSWER_LIKE_UPDATE = "/idea/answer/like/update";
	public static final String APIPATH_IDEA_QUESTION_ADD = "/idea/question/add";
	public static final String APIPATH_IDEA_ANSWER_ADD = "/idea/answer/add";
	public static final String APIPATH_IDEA_COMMENT_LIST = "/idea/comment/list";
	public static final String APIPATH_IDEA_COMMENT_LIKE_UPDATE = "/idea/comment/like/update";
	public static final String APIPATH_IDEA_COMMENT_ADD = "/idea/comment/add";
	public static final String APIPATH_IDEA_COMMENT_DELETE = "/idea/comment/delete";
	/**
	 * Fetches one answer by id through the /idea/opt/ operator prefix, the same group as the block
	 * of opt paths further down.
	 */
	public static final String   APIPATH_IDEA_OPT_ANSWER_GET_BY_ID="/idea/opt/answer/get/by/id";
	
	/**
	 * Separate from APIPATH_IDEA_QUESTION_DETAIL_GET and from the miniprogram detail path, so each
	 * client kind has its own detail route.
	 */
	public static final String APIPATH_IDEA_PUBLIC_QUESTION_DETAIL_GET = "/idea/public/question/detail/get";

	/**
	 * This path and the reply lookup below carry the /idea/opt/ prefix even though they are
	 * declared among the user paths.
	 */
	public static final String APIPATH_IDEA_COMMENT_GET_BY_UID="/idea/opt/comment/getByUid";

	//reply
	public static final String APIPATH_IDEA_REPLY_GET_BY_UID = "/idea/opt/reply/getByUid";
	public static final String APIPATH_IDEA_REPLY_LIST = "/idea/reply/list";
	public static final String APIPATH_IDEA_REPLY_ADD = "/idea/reply/add";
	public static final String APIPATH_IDEA_REPLY_DELETE = "/idea/reply/delete";

	public static final String APIPATH_IDEA_OPT_QUESTION_LIST = "/idea/opt/question/list";
	public static final String APIPATH_IDEA_OPT_QUESTION_GET_BY_ID = "/idea/opt/question/get/by/id";
	public static final String APIPATH_IDEA_OPT_ANSWER_LIST = "/idea/opt/answer/list";
	public static final String APIPATH_IDEA_OPT_QUESTION_UPDATE = "/idea/opt/question/update";
	public static final String APIPATH_IDEA_OPT_ANSWER_UPDATE = "/idea/opt/answer/update";
	public static final String APIPATH_IDEA_OPT_QUESTION_DELETE = "/idea/opt/question/delete";
	public static final String APIPATH_IDEA_OPT_ANSWER_DELETE = "/idea/opt/answer/delete";
	public static final String APIPATH_IDEA_OPT_REPLY_DELETE = "/idea/opt/reply/delete";
	public static final String APIPATH_IDEA_OPT_COMMENT_DELETE = "/idea/opt/comment/delete";
	public static final String APIPATH_IDEA_OPT_BLACK_USER_ADD = "/idea/opt/black/user/add";
	public static final String APIPATH_IDEA_MINIPROGRAM_QUESTION_DETAIL_GET = "/idea/miniprogram/question/detail/get";
	public static final String APIPATH_IDEA_MINIPROGRAM_QUESTION_LIST = "/idea/miniprogram/question/list";

	/**
	 * Codes 16101 to 16103 run in sequence, but REPLY_NOT_EXIST jumps to 16114. Check for clashes
	 * when adding a code instead of incrementing the last one.
	 */
	public static class Error {
		public static final int QUESTION_NOT_EXIST = 16101;
		public static final int ANSWER_NOT_EXIST = 16102;
		public static final int COMMENT_NOT_EXIST = 16103;
		public static final int REPLY_NOT_EXIST = 16114;
	}
	
	public static class ContentDataType {
		public static final int TEXT = 0;
		public static final int PICTURE = 1;
		public static final int VIDEO = 2;
	}

	/**
	 * The values leave gaps at 4, 6 to 8 and 10. SYSTEM_AUDIT_WAIT (11) is a different code from
	 * AUDIT_WAIT (1).
	 */
	public static class Status {
		public static final int NORMAL = 0;
		public static final int AUDIT_WAIT = 1;
		public static final int DELETE = 2;
		public static final int USER_DELETE = 3;
		public static final int HOST_DELETED = 5;
		public static final int LIMITED = 9;
		public static final int SYSTEM_AUDIT_WAIT = 11;
	}
	
	/**
	 * Has three states, so a like record is not a boolean: NORMAL 0 is distinct from both LIKE 1
	 * and UNLIKE 2.
	 */
	public static class LikeStatus {
		public static final int NORMAL = 0;
		public static final int LIKE = 1;
		public static final int UNLIKE = 2;
	}
	
	public static final int SCOPE_HOT = 0;
	public static final int SCOPE_NEW = 1;
	
	public static final int ANSWER_TOP = 1;
	public static final int ANSWER_UNTOP = 0;
	
	/**
	 * Both item-type constants equal 1, so a value can only be told apart by the kind of item it
	 * refers to.
	 */
	public static final int ANSWER_ITEM_TYPE_ANSWER = 1;
	public static final int IDEA_ITEM_TYPE_QUESTION = 1;
	
	/**
	 * These numbers differ from Status: here 2 is NotRecommend and 4 is AuditDeleted, while Status
	 * uses 2 for DELETE. Read each stored value against the class it was written with.
	 */
	public static class QuestionStatus {
		public static final int Recommend = 0;		//推荐状态
		public static final int AuditWait = 1;		//等待审核
		public static final int NotRecommend = 2;  	//不推荐
		public static final int UserDeleted = 3;    //用户删除状态
		public static final int AuditDeleted = 4;    //系统删除状态或删除状态
		public static final int Limited  = 9;    //限制
	}
	
	/**
	 * Uses the same numbers as QuestionStatus for every name, from Recommend 0 to Limited 9.
	 */
	public static class AnswerStatus {
		public static final int Recommend = 0;		//推荐状态
		public static final int AuditWait = 1;  
		public static final int NotRecommend = 2;
		public static final int UserDeleted = 3;    
		public static final int AuditDeleted = 4;    
		public static final int Limited  = 9;      //限制
	}

	public static final int AUDIT_BLACK = 1;


}
