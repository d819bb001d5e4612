/*
 * Groups constants for the story feature: four API path strings and nested classes of numeric
 * codes for story type, timing, expiry days, status, errors, special days, encoding, local
 * editing, text clip type and data status. Interface fields are implicitly public static final and
 * nested classes implicitly public static, so callers read them as IBBStory.Timing.NORMAL and so
 * on.
 */
package com.bravero.webser.bbstory;

public interface IBBStory {
	String APIPATH_BBSTORY_TEMPLATE_LIST_GET = "/bbstory/template/list/get";
	String APIPATH_BBSTORY_OPT_USER_ITEM_LIST_GET = "/bbstory/opt/user/itemlist/get";
	String APIPATH_BBSTORY_GET_BY_ID = "/bbstory/get/by/id";
	String APIPATH_BBSTORY_TIP_GET_BY_BID="/bbstory/tip/get/by/bid";
	
	class StoryType {
		public static final int  NORMAL = 0;
		public static final int  FIRSTTIME = 1;
		public static final int  NEWYEAR = 2;
	}	

	class Timing {
		public static final long  NORMAL = 100;
		public static final long  FIRSTTIME = 101;

		public static final long ONEYEAR = 6;

		/**
		 * Timing codes differ from StoryType codes with the same name: NEWYEAR is 102 here and 2
		 * in StoryType.
		 */
		public static final long NEWYEAR = 102;
	}
	
	class ExpiredDate {
		public static final int SPECIAL_DAY = 3;
		public static final int EXPIRED_DAY = 30;  // 剪辑后到消失的天数
		public static final int NO_TIP_DAY = 7;    // 宝宝生日/口袋书后一周不需要提示剪辑
	}

	class Status {
		public static final int  NORMAL = 0;
		public static final int  DELETE = 1;
	}
	
	class Error {
		public static final int BBS_EXPIRED = 24001;  
		public static final int BBS_NOT_EXIST = 24000;  
	}	
	
	class SpecialTimingDay {
		public static final int  BIRTHDAY = 0;
		public static final int  HUNDRED = 99;
		public static final int  MONTH = 30;
	}
	
	class Encode {
		public static final int SOFTWARE = 1; //软编
		public static final int HARDWARE = 0; //硬编
	}
	
	class LocalMade {
		public static final int YES = 0; //本地剪辑
	}

	class TextClipType {
		public static final int NORMAL = 0;
		public static final int HEAD = 1;
		public static final int TAIL = 2;
	}

	class BBStoryDataStatus {
        /**
         * Boxed Integer constants, so compare them with equals; == compares references.
         */
        public static final Integer Normal = 0; //正常
        public static final Integer Pushed = 1; // 被push过
	}
}
