/*
 * Defines the request paths and integer codes for instant messaging. These cover auth and
 * connector failure reports, users, rooms, contacts, message revoke, disturb settings and
 * collections. They also cover customer-service agents and sessions, plus /im/opt/ operator paths
 * for whitelists, Redis keys and switches. In an interface every field is implicitly public static
 * final and every nested class is implicitly public static. Besides the path strings, the file
 * holds a timeout, a room capacity and the auth token lifetime.
 */
package com.bravero.webser.im.api;

public interface IInstantMessage {
	
	public static final String APIPATH_IM_REPORT_CONNECTOR_FAIL_INFO = "/im/report/connector/failinfo";
	public static final String APIPATH_IM_AUTH = "/im/auth";
	public static final String APIPATH_IM_USER_PROCESS_GET_BY_ID = "/im/user/process/get/by/id";
	public static final String APIPATH_IM_USER_GET_BY_ID = "/im/user/get/by/id";
	public static final String APIPATH_IM_USER_MESSAGE_GET = "/im/user/message/get";
	public static final String APIPATH_IM_USER_DETAIL_GET_BY_ID = "/im/user/detail/get/by/id";
	
	public static final String APIPATH_IM_ROOM_CREATE = "/im/room/create";
	public static final String APIPATH_IM_ROOM_UPDATE = "/im/room/update";
	public static final String APIPATH_IM_ROOM_USER_JOIN = "/im/room/user/join";
	public static final String APIPATH_IM_ROOM_USER_LEAVE = "/im/room/user/leave";
	public static final String APIPATH_IM_ROOM_USER_KICK = "/im/room/user/kick";
	public static final String APIPATH_IM_ROOM_USER_UPDATE = "/im/room/user/update";
	public static final String APIPATH_IM_ROOM_USER_NICKNAME_UPDATE = "/im/room/user/nickname/update";
	public static final String APIPATH_IM_ROOM_HOST_TRANSFER = "/im/room/host/transfer";
	public static final String APIPATH_IM_ROOM_MESSAGE_GET = "/im/room/message/get";
	public static final String APIPATH_IM_ROOM_DELETE = "/im/room/delete";
	
	/**
	 * This block of room and room-user lookups uses plain paths without the /im/opt/ prefix.
	 */
	public static final String APIPATH_IM_ROOM_GET_BY_ID = "/im/room/get/by/id";
	public static final String APIPATH_IM_ROOM_USER_GET_BY_UIDS = "/im/room/user/get/by/uids";
	public static final String APIPATH_IM_ROOM_GET = "/im/room/get";
	public static final String APIPATH_IM_ROOM_USER_GET = "/im/room/user/get";
	public static final String APIPATH_IM_ROOM_SAVE = "/im/room/save";
	
	public static final String APIPATH_IM_CONTACT_COMMUNITY_GET = "/im/contact/community/get";
	public static final String APIPATH_IM_COMMUNITY_CONTACT_REMOVE = "/im/community/contact/remove";

	public static final String APIPATH_IM_MESSAGE_REVOKE = "/im/message/revoke";
	public static final String APIPATH_IM_MESSAGE_ROOM_DISTURB = "/im/message/room/disturb";
	public static final String APIPATH_IM_MESSAGE_FRIEND_DISTURB = "/im/message/friend/disturb";
	public static final String APIPATH_IM_BABY_LIST = "/im/baby/list";

	public static final String APIPATH_IM_LINK_SHARE = "/im/link/share";
	
	public static final String APIPATH_IM_SERVICE_MESSAGE_GET = "/im/service/message/get";
	
	
	public static final String APIPATH_IM_AGENT_STATUS_UPDATE = "/im/agent/status/update";
	public static final String APIPATH_IM_AGENT_STATUS_GET = "/im/agent/status/get";
	public static final String APIPATH_IM_AGENT_USER_LIST_GET_BY_AGENT_ID = "/im/agent/user/list/get/by/agent/id";
	public static final String APIPATH_IM_AGENT_SERVICE_SESSION_UPDATE = "/im/agent/service/session/update";
	public static final String APIPATH_IM_AGENT_MAX_LOAD_SET = "/im/agent/max/load/set";
	public static final String APIPATH_IM_AGENT_MAX_LOAD_GET = "/im/agent/max/load/get";
	public static final String APIPATH_IM_AGENT_UNCOMPLETED_SESSIION_LIST_GET = "/im/agent/uncompleted/session/list/get";
	public static final String APIPATH_IM_AGENT_SUPPORTED_STATUS_LIST_GET = "/im/agent/supported/status/list/get";
	public static final String APIPATH_IM_OPT_WHITE_USER_ADD = "/im/opt/white/user/add";
	public static final String APIPATH_IM_AGENT_SESSIION_TYPE_LIST_GET = "/im/agent/session/type/list/get";
	/**
	 * The last segment is camel case, updateTime, unlike the slash-separated words in the other
	 * paths, so it has to match exactly.
	 */
	public static final String APIPATH_IM_CONTACT_LIST_UPDATETIME = "/im/contact/list/updateTime";
	public static final String APIPATH_IM_MESSAGE_COLLECT_ADD = "/im/message/collect/add";
	public static final String APIPATH_IM_MESSAGE_COLLECT_GET = "/im/message/collect/get";
	public static final String APIPATH_IM_MESSAGE_COLLECT_DELETE = "/im/message/collect/delete";

	public static final String APIPATH_IM_AGENT_SHORTCUT_REPLY_LIST_GET = "/im/agent/shortcut/reply/list/get";
	public static final String APIPATH_IM_OPT_AGENT_SHORTCUT_REPLY_LIST_GET = "/im/opt/agent/shortcut/reply/list/get";
	public static final String APIPATH_IM_OPT_AGENT_LIST_SET = "/im/opt/agent/list/set";
	public static final String APIPATH_IM_OPT_AGENT_SHORTCUT_REPLY_UPDATE = "/im/opt/agent/shortcut/reply/update";

	/**
	 * These Redis key operations sit under the /im/opt/ operator prefix, together with the switch
	 * and whitelist paths below.
	 */
	public static final String APIPATH_IM_OPT_REDIS_KEY_ADD = "/im/opt/redis/key/add";
	public static final String APIPATH_IM_OPT_REDIS_KEY_DELETE = "/im/opt/redis/key/delete";
	public static final String APIPATH_IM_OPT_REDIS_KEY_ITEM_DELETE = "/im/opt/redis/key/item/delete";
	public static final String APIPATH_IM_OPT_REDIS_VALUES_GET = "/im/opt/redis/values/get";

	public static final String APIPATH_IM_OPT_SWITCH_STATUS_GET = "/im/opt/switch/status/get";
	public static final String APIPATH_IM_OPT_SWITCH_STATUS_UPDATE = "/im/opt/switch/status/update";

	public static final String APIPATH_IM_OPT_WHITE_USER_DELETE = "/im/opt/white/user/delete";
	public static final String APIPATH_IM_OPT_WHITE_LIST_GET = "/im/opt/white/list/get";

	/**
	 * The values are declared out of numeric order: WAIT_3RD 3 and WAIT_USER 4 fall between
	 * PROCESSING 2 and COMPLETED 5, and COMPLETED holds the highest number.
	 */
	public static class ServiceSessionStatus {
		public static final int WAIT_PROCESSING = 1;
		public static final int PROCESSING = 2;
		public static final int COMPLETED = 5;
		public static final int WAIT_3RD = 3;
		public static final int WAIT_USER = 4;
	}
	/**
	 * Defines a single source, MAIMAI_ORDER with value 1.
	 */
	public static class ServiceSource {
		public static final int MAIMAI_ORDER = 1;
	}
	
	/**
	 * Agent states start at 1 with no 0 value: ON_LINE 1, SUSPEND 2, OFF_LINE 3.
	 */
	public static class AgentStatus {
		public static final int ON_LINE = 1;
		public static final int SUSPEND = 2;
		public static final int OFF_LINE = 3;
	}
	
	public static class UserStatus {
		public static final int Normal = 0;	
		public static final int Removed = 1;
	}
	
	/**
	 * A plain int whose unit is not given by its name, so check every use before changing it.
	 */
	public static final int MAX_TIME_OUT = 2000;
	/**
	 * Fixed at 100. Error.CAN_NOT_JOIN_A_FULL_ROOM (17009) is the code defined for a full room.
	 */
	public static final int ROOM_CAPACITY = 100;
	
	public static class UserListStatus {
		public static final int NEW = 0;	
		public static final int DELETE = 1;	
	}
	
	public static class UserRoomSaved {
		public static final int NO = 0;
		public static final int YES = 1;
	}
	
	/**
	 * OPEN is 1 and CLOSE is 0, the reverse of declaration order.
	 */
	public static class MessageDisturbStatus {
		public static final int OPEN = 1;
		public static final int CLOSE = 0;
	}
	/**
	 * ROOM 1 and FRIEND 2 match the same names in ContactGroupType, which adds QIN 3 and COMMUNITY
	 * 4.
	 */
	public static class MessageDisturbType {
		public static final int ROOM = 1;
		public static final int FRIEND= 2;
	}
	public static class ContactGroupType {
		public static final int ROOM = 1;
		public static final int FRIEND = 2;
		public static final int QIN = 3;
		public static final int COMMUNITY = 4;
		
	}
	
	public static class MessageStatus {
		public static final int Normal = 0;	
		public static final int Revoked = 1;	
	}
	
	/**
	 * The sources run 1 to 3, with SERVICE as 3.
	 */
	public static class MessageFrom {
		public static final int FRIEND = 1;
		public static final int ROOM = 2;
		public static final int SERVICE = 3;

	}
	
	/**
	 * Codes 1 to 14 mix content kinds (text, image, voice, video, link) with room events and
	 * user-state notices in one sequence. A new type needs an unused number such as 15.
	 */
	public static class MessageType {
		public static final int TEXT = 1;
		public static final int IMAGE = 2;
		public static final int VOICE = 3;
		public static final int JOIN_ROOM = 4;
		public static final int LEAVE_ROOM = 5;
		public static final int VIDEO = 6;
		public static final int LINK = 7;
		public static final int UPDATE_ROOM_NAME = 8;
		public static final int KICK_OUT = 9;
		public static final int UPDATE_ROOM_USER_NICKNAME = 10;
		public static final int USER_IN_BLACKLIST = 11;
		public static final int USER_NOT_IN_CONTACT = 12;
		public static final int USER_NOT_IN_ROOM = 13;
		public static final int USER_WAITING_AGENT = 14;

	}
	/**
	 * Normal is 0 and LitClass is 1, so an unset int field reads as Normal.
	 */
	public static class IMRoomServiceType {
		public static final int Normal = 0;	
		public static final int LitClass = 1;	
	}
	

	/**
	 * The codes run without gaps from 17000 to 17009. The three AUTH_FAILED variants are 17003 to
	 * 17005.
	 */
	public static class Error {
		public static final int	CREATE_ROOM_FAILED = 17000;
		public static final int	USER_NOT_IN_ROOM = 17001;
		public static final int	USER_ALREADY_IN_ROOM = 17002;
		public static final int	AUTH_FAILED = 17003;  
		public static final int	AUTH_FAILED_CONNECTOR_EMPTY = 17004;
		public static final int	AUTH_FAILED_NO_CERTIFICATE = 17005;
		public static final int ROOM_HOST_TRANSFER_FAILED = 17006;
		public static final int MESSAGE_REVOKE_FAILED = 17007;
		public static final int ROOM_NOT_EXIST = 17008;  
		public static final int CAN_NOT_JOIN_A_FULL_ROOM = 17009;


	}
	/**
	 * SUCCESS is 0 and FAIL is 1, so an int default reads as success.
	 */
	public static class ReportType {
		public static final int SUCCESS = 0;
		public static final int FAIL = 1;
	}

	/**
	 * CONTACT, QIN and COMMUNITY are 1, 2 and 4, which are distinct bits. An OR of them is
	 * unambiguous, for example 1|4 = 5, and 3 is left unassigned.
	 */
	public static class FriendType {
		public static final int NONE = 0;
		public static final int CONTACT = 1;
		public static final int QIN = 2;
		public static final int COMMUNITY = 4;
	}
	
	/**
	 * Combined sources are written as the single-digit codes in ascending order: QIN 1 with FRIEND
	 * 2 gives 12, QIN with COMMUNITY 3 gives 13, FRIEND with COMMUNITY gives 23, and all three
	 * give 123.
	 */
	public static class FriendSource {
		public static final int NONE = 0;
		public static final int QIN = 1;
		public static final int FRIEND = 2;
		public static final int COMMUNITY = 3;
		public static final int QIN_COMMUNITY = 13;
		public static final int FRIEND_QIN = 12;
		public static final int FRIEND_COMMUNITY = 23;
		public static final int FRIEND_QIN_COMMUNITY = 123;

	}
	
	public static final int AUTH_TOKEN_EXPIRED_SECONDS = 1800;	//30min

}
