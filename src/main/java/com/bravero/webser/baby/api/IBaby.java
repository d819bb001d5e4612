/*
 * Shared constants for the baby module: request path strings, merge-task statuses, error codes in
 * the 7001 to 7012 range, and integer codes for relative rights and status, guardian flags, update
 * types, invitation states, baby types, blood types and relationship codes. Nested static classes
 * group some of the codes by topic. The class holds no state and no methods, so every use reads
 * one of these values directly.
 */
package com.bravero.webser.baby.api;

/**
 * All members are static final primitives or String literals, so the compiler inlines their values
 * into the classes that use them. After changing a value, those classes must be recompiled to see
 * it.
 */
public class IBaby {
	
	//==============api path define=========================
	
	public final static String APIPATH_BABY_INFO_GET = "/baby/info/get";
	/**
	 * Path strings must match character for character wherever they are compared or requested.
	 */
	public final static String APIPATH_BABY_INFO_LIST_GET = "/baby/info/list/get";
	public static final String APIPATH_BABY_AND_LITCLASS_LIST_GET = "/baby/and/litclass/list/get";
	public final static String APIPATH_BABY_BORN = "/baby/born";
	public final static String APIPATH_BABY_PREGNANT = "/baby/pregnant";
    public final static String APIPATH_RELATIONSHIP_CODE = "/baby/relationship/code";
	public final static String APIPATH_BABY_LIST_GET = "/baby/list/get";
	public final static String APIPATH_BABY_TOP_SET = "/baby/top/set";
	public final static String APIPATH_AVATAR_SET = "/baby/avatar/set";
	public final static String APIPATH_BABY_NEW = "/baby/new";
	public final static String APIPATH_BABY_INVITATION_SEND = "/baby/invitation/send";
	public final static String APIPATH_ACTI_DATA_ASK = "/baby/acti/data/ask";
	public final static String APIPATH_BABY_INFO_UPDATE = "/baby/info/update";

	// 孩子档案可见性接口
	public static final String APIPATH_BABY_PCARE_VISIBLE_UPDATE = "/baby/pcare/data/visible/update";
	
	//==============merge baby============================
	
	public final static int  MERGE_BABY_STATUS_DONE=1; 
	
	/**
	 * DOING is 0, the default value of an int field that was never set, so an uninitialized status
	 * reads as DOING; NO_TASK uses -1 to stay clear of that.
	 */
	public final static int  MERGE_BABY_STATUS_DOING=0; 
	
	public final static int  MERGE_BABY_STATUS_FAILED=2; 
	
	public final static int  MERGE_BABY_STATUS_WAIT=3; 
	
	public final static int  MERGE_BABY_STATUS_NO_TASK=-1; 
	
	/**
	 * Both merge paths spell the segment "meger"; anything that matches these requests has to use
	 * that exact spelling.
	 */
	public final static String APIPATH_BABY_MEGER_START = "/baby/meger/start";
	
	public final static String APIPATH_BABY_MEGER_CHECK = "/baby/meger/check";
	
	public final static String APIPATH_INVITATION_CODE_RESET = "/baby/invitation/code/reset";
	
	public final static String APIPATH_INVITECODE_SEND = "/baby/invitecode/send";
	
	/**
	 * The only path here that begins with "/commons" rather than "/baby".
	 */
	public final static String APIPATH_INVITE_TEMP_GET = "/commons/baby/invite/temp/get";
	
	//==============='relationship'============================
	
	public final static String APIPATH_RELATIVE_ADD = "/baby/relative/add";
	public final static String APIPATH_RELATIVE_ADD_BATCH = "/baby/relative/add/batch";
	public final static String APIPATH_RELATIVE_ADD_CURRENT_USER = "/baby/relative/add/current_user";
	public final static String APIPATH_RELATIVE_GET_CURRENT_USER = "/baby/relative/get/current_user";
	public final static String APIPATH_RELATIVE_GET_SPECIFIED_USER = "/baby/relative/get/specified_user";
	public final static String APIPATH_RELATIVE_INFO_UPDATE = "/baby/relative/info/update";
	public final static String APIPATH_RELATIVE_INVITE_BY_PHONE = "/baby/relative/invite/by/phone";
	public final static String APIPATH_RELATIVE_INVITE_UPDATE_STATUS = "/baby/relative/invite/enroll";
	public final static String APIPATH_RELATIVE_LIST_GET = "/baby/relative/list/get";
	public final static String APIPATH_RELATIVE_LIST_GET_BY_UPDATE_TIME = "/baby/relative/list/get/by/update/time";
	public final static String APIPATH_RELATIVE_RECOMMEND_CLEAN = "/baby/relative/recommend/clean";
	public final static String APIPATH_RELATIVE_RECOMMEND_GET = "/baby/relative/recommend/get";
	public final static String APIPATH_RELATIVE_REMOVE = "/baby/relative/remove";
	public final static String APIPATH_RELATIVE_VISITED = "/baby/relative/visited";
	
	// Relative Status
    public static class RelativeStatus {
        /**
         * Normal is 0, so a status that was never set compares equal to Normal.
         */
        static public final int Normal = 0;
        static public final int Deleted = 1;
    }
	/** exist relation name error */
	static public final int ERR_RELATIONSHIP_EXISTED = 7001;
	/** un exist relation name error */
	static public final int ERR_RELATIONSHIP_NOT_EXISTED = 7002;
	/** binded relationship error */
	static public final int ERR_RELATIONSHIP_BINDED = 7003;
	/** not exsited baby error */
	static public final int ERR_BABY_NOT_EXISTED = 7004;
	/** secret invalid */
	static public final int ERR_SECRET_INVALID = 7005;
	/** invitation is invalid  */
	static public final int ERR_INVITATION_INVALID = 7006;

	//推荐关联错误码
	static public final int ERR_RELATIVE_RECOMMEND_ITEM_NOT_EXIT = 7007;

	/** can not delete relative of friendsphere  */
	static public final int ERR_RELATIVE_CREATOR_CAN_NOT_DELETE = 7008;

    /** can not mod relative of friendsphere  */
    static public final int ERR_RELATIVE_CREATOR_CAN_NOT_MODIFY = 7009;

	/**  invitation does not exist  */
	static public final int ERR_BABY_INVITATION_NOT_EXIST= 7010;
	  /**   invitation has already been sent*/
	static public final int ERR_BABY_INVITATION_ALREADY_SEND= 7011;

	/**   This invitation is overdue , can not be used!*/
	static public final int ERR_BABY_INVITATION_IS_OVERDUE= 7012;




	// Relative Right
	static public final int RELATIVE_RIGHT_WRITE = 0;
	/**
	 * The three right codes are told apart by equality only; WRITE is 0, the same as an unset int.
	 */
	static public final int RELATIVE_RIGHT_ALL = 1;
	static public final int RELATIVE_RIGHT_READ_ONLY = 2;

    // Relative Guardian
    public static class RelativeGuardian { 
    	/**
    	 * Normal is 0 and Guardian is 1; BabyData keeps its guardian flag as a Boolean rather than
    	 * one of these ints.
    	 */
    	static public final int Normal = 0;
    	static public final int Guardian = 1;
    }
    
    /**
     * Numbering starts at 1, so 0 is not any update type.
     */
    public static class UpdateType { 

    	static public final int ADD = 1;
    	static public final int DELETE = 2;
    	static public final int UPDATE = 3;
    }

    // Baby Invitation Status
    public static class BabyInvitationStatus {
    	/**
    	 * Overdue and Accepted both differ from Normal, and the error code
    	 * ERR_BABY_INVITATION_IS_OVERDUE exists alongside the Overdue state.
    	 */
    	static public final int Normal = 0;
    	static public final int Overdue = 1;
    	static public final int Accepted = 2;
    }

    // Baby Invite Return
    public static class BabyInviteReturnDef {
        /**
         * 0 for newUser and 1 for oldUser; the class defines only these two codes.
         */
        static public final int newUser = 0;
        static public final int oldUser = 1;
    }

    /**
     * Starts at 1, so 0 matches no message type.
     */
    public static class NewUserMsgType {
    	static public final int newBaby = 1;
    	static public final int relative = 2;
    }

	/**
	 * Two steps only: 0 means ATTEND and 1 means RAFFLED.
	 */
	static public final int RELATIVES_INVITE_RAFFLESTEP_ATTEND = 0;
	static public final int RELATIVES_INVITE_RAFFLESTEP_RAFFLED = 1;

	//宝宝信息类型
	static public class BabyInfoType{
		//生长发育
		static public final int GROWTH = 0;
		//疫苗
		static public final int VACCINE = 1;
		//任务
		static public final int TASK = 2;
		//能力评估
		static public final int EVALUATION = 3;
	}

	//宝宝类型
	static public final int BABY_TYPE_NORMAL = 0;
	//孕期宝宝类型
	static public final int BABY_TYPE_PREGNANT = 1;
	//已出生宝宝
	static public final int BABY_TYPE_BORNED = 2;

	/*血型*/
    //未设置
    static public final int BLOOD_TYPE_NONE = 1000;
	/**
	 * NONE is 1000 rather than 0, so an unset int value of 0 matches none of the blood type codes.
	 */
	static public final int BLOOD_TYPE_A = 1;
	static public final int BLOOD_TYPE_B = 2;
	static public final int BLOOD_TYPE_AB = 3;
	static public final int BLOOD_TYPE_O = 4;

	/*关系code*/
    //爸爸
    static public final int RELATIONSHIP_CODE_BABA = 11;
    //妈妈
    static public final int RELATIONSHIP_CODE_MAMA = 10;
    //姥姥
    static public final int RELATIONSHIP_CODE_LAOLAO = 32;
    //姥爷
    static public final int RELATIONSHIP_CODE_LAOYE = 33;
    //奶奶
    static public final int RELATIONSHIP_CODE_NAINAI = 13;
    //爷爷
    static public final int RELATIONSHIP_CODE_YEYE = 12;
    //外婆
    static public final int RELATIONSHIP_CODE_WAIPO = 14;
    //外公
    static public final int RELATIONSHIP_CODE_WAIGONG = 15;
    //其他
    static public final int RELATIONSHIP_CODE_OTHER = 1000;

    /*关联推荐类型*/
	static public final int RELATIVE_RECOMMEND_TYPE_NORAMAL = 0;
	/**
	 * Type 0 is NORAMAL and type 1 is BY_BABY; the constants are named exactly as written.
	 */
	static public final int RELATIVE_RECOMMEND_TYPE_BY_BABY = 1;
	/*关联推荐状态*/
	static public final int RELATIVE_RECOMMEND_STATUS_NORAMAL = 0;
	/**
	 * ADD and INVITED are 1 and 2; any other value besides 0 is not defined here.
	 */
	static public final int RELATIVE_RECOMMEND_STATUS_ADD = 1; //被添加
	static public final int RELATIVE_RECOMMEND_STATUS_INVITED = 2;//变为邀请
}
