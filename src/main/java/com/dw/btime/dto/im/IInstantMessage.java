/*
 * Gathers the constants for instant messaging: request paths for auth, rooms, contacts, messages,
 * collections, do-not-disturb, customer-service agents and health checks. It also holds int codes
 * for errors, friend types and sources, message kinds, and room, agent and session states. Each
 * nested class is one code family with its own numbering, and several families give the same
 * number different meanings, so a value must be read with its class. The interface holds only
 * constants and has no state or call order.
 */
package com.dw.btime.dto.im;

public interface IInstantMessage {
    String APIPATH_IM_AUTH = "/im/auth";
    String APIPATH_IM_LINK_SHARE = "/im/link/share";
    String APIPATH_IM_CONFIG_GET = "/im/cfg/get";
    String APIPATH_IM_BABY_LIST = "/im/baby/list";
    String APIPATH_IM_USER_GET_BY_ID = "/im/user/get/by/id";
    String APIPATH_IM_USER_PROCESS_GET_BY_ID = "/im/user/process/get/by/id";
    String APIPATH_IM_ROOM_SAVE = "/im/room/save";
    String APIPATH_IM_ROOM_GET = "/im/room/get";
    String APIPATH_IM_ROOM_CREATE = "/im/room/create";
    String APIPATH_IM_ROOM_UPDATE = "/im/room/update";
    String APIPATH_IM_ROOM_DELETE = "/im/room/delete";
    String APIPATH_IM_ROOM_GET_BY_ID = "/im/room/get/by/id";
    String APIPATH_IM_ROOM_USER_GET = "/im/room/user/get";
    String APIPATH_IM_ROOM_USER_UPDATE = "/im/room/user/update";
    String APIPATH_IM_ROOM_USER_JOIN = "/im/room/user/join";
    String APIPATH_IM_ROOM_USER_LEAVE = "/im/room/user/leave";
    String APIPATH_IM_ROOM_USER_GET_BY_UIDS = "/im/room/user/get/by/uids";
    String APIPATH_IM_ROOM_MESSAGE_GET = "/im/room/message/get";
    String APIPATH_IM_ROOM_HOST_TRANSFER = "/im/room/host/transfer";
    String APIPATH_IM_ROOM_USER_KICK = "/im/room/user/kick";
    String APIPATH_IM_ROOM_USER_NICKNAME_UPDATE = "/im/room/user/nickname/update";
    String APIPATH_IM_USER_MESSAGE_GET = "/im/user/message/get";
    String APIPATH_IM_CONTACT_LIST_UPDATETIME = "/im/contact/list/updateTime";
    String APIPATH_IM_CONTACT_COMMUNITY_GET = "/im/contact/community/get";
    String APIPATH_IM_COMMUNITY_CONTACT_REMOVE = "/im/community/contact/remove";
    String APIPATH_IM_USER_DETAIL_GET_BY_ID ="/im/user/detail/get/by/id";
    String APIPATH_IM_MESSAGE_REVOKE = "/im/message/revoke";
    String APIPATH_IM_MESSAGE_COLLECT_ADD = "/im/message/collect/add";
    String APIPATH_IM_MESSAGE_COLLECT_GET = "/im/message/collect/get";
    String APIPATH_IM_MESSAGE_COLLECT_DELETE = "/im/message/collect/delete";
    String APIPATH_IM_MESSAGE_FRIEND_DISTURB = "/im/message/friend/disturb";
    String APIPATH_IM_MESSAGE_ROOM_DISTURB = "/im/message/room/disturb";
    String APIPATH_IM_SERVICE_MESSAGE_GET = "/im/service/message/get";
    String APIPATH_IM_REPORT_CONNECTOR_FAIL_INFO = "/im/report/connector/failinfo";
    String APIPATH_IM_AGENT_STATUS_GET = "/im/agent/status/get";
    String APIPATH_IM_AGENT_STATUS_UPDATE = "/im/agent/status/update";
    String APIPATH_IM_AGENT_MAX_LOAD_GET = "/im/agent/max/load/get";
    String APIPATH_IM_AGENT_MAX_LOAD_SET = "/im/agent/max/load/set";
    String APIPATH_IM_AGENT_UNCOMPLETED_SESSIION_LIST_GET = "/im/agent/uncompleted/session/list/get";
    String APIPATH_IM_AGENT_SESSIION_TYPE_LIST_GET = "/im/agent/session/type/list/get";
    String APIPATH_IM_AGENT_USER_LIST_GET_BY_AGENT_ID = "/im/agent/user/list/get/by/agent/id";
    String APIPATH_IM_AGENT_SHORTCUT_REPLY_LIST_GET = "/im/agent/shortcut/reply/list/get";
    String APIPATH_IM_AGENT_SERVICE_SESSION_UPDATE = "/im/agent/service/session/update";
    String APIPATH_IM_AGENT_SUPPORTED_STATUS_LIST_GET = "/im/agent/supported/status/list/get";
    String APIPATH_IM_AGENT_WELCOME = "/im/agent/welcome";
    String APIPATH_HEALTH_CHECK = "/im/health/check";
    /**
     * Unlike every other path here, this one does not start with /im.
     */
    String APIPATH_COMMON_HEALTH_CHECK = "/btime.webser/commons/health/check/get";

    /**
     * 1800 seconds is 30 minutes.
     */
    int AUTH_TOKEN_EXPIRED_SECONDS = 1800;

    /**
     * Error codes run from 17000 to 17009 with no gaps.
     */
    public class Error {
        public static final int CREATE_ROOM_FAILED = 17000;
        public static final int USER_NOT_IN_ROOM = 17001;
        public static final int USER_ALREADY_IN_ROOM = 17002;
        public static final int AUTH_FAILED = 17003;
        public static final int AUTH_FAILED_CONNECTOR_EMPTY = 17004;
        public static final int AUTH_FAILED_NO_CERTIFICATE = 17005;
        public static final int ROOM_HOST_TRANSFER_FAILED = 17006;
        public static final int MESSAGE_REVOKE_FAILED = 17007;
        public static final int ROOM_NOT_EXIST = 17008;
        public static final int CAN_NOT_JOIN_A_FULL_ROOM = 17009;
    }

    /**
     * Each nonzero value is a distinct bit, so types can be combined with OR without overlap. For
     * example, CONTACT | COMMUNITY = 1 | 4 = 5, and AND recovers each part. NONE is 0.
     */
    public class FriendType {
        public static final int NONE = 0;
        public static final int CONTACT = 1;
        public static final int QIN = 2;
        public static final int COMMUNITY = 4;
    }

    //好友来源
    public class FriendSource {
        /**
         * Combined sources are written as the decimal digits of their single codes in ascending
         * order: QIN 1 and FRIEND 2 give FRIEND_QIN 12, and all three give 123. These numbers
         * differ from FriendType, where QIN is 2 and CONTACT is 1, so the two families must not be
         * mixed.
         */
        public static final int NONE = 0;
        public static final int QIN = 1;
        public static final int FRIEND = 2;
        public static final int COMMUNITY = 3;
        public static final int FRIEND_QIN = 12;
        public static final int QIN_COMMUNITY = 13;
        public static final int FRIEND_COMMUNITY = 23;
        public static final int FRIEND_QIN_COMMUNITY = 123;
    }

    /**
     * MessageFrom starts at 1, so 0 matches no origin.
     */
    class MessageFrom {
        public static final int FRIEND = 1;
        public static final int ROOM = 2;
        public static final int SERVICE = 3;
    }

    /**
     * Codes 1 to 14 are contiguous and there is no zero, so 0 is not a valid message type.
     */
    class MessageType {
        public static final int TEXT = 1; // text message
        public static final int IMAGE = 2; // image message
        public static final int VOICE = 3; // voice message
        public static final int JOIN_ROOM = 4; // join room message
        public static final int LEAVE_ROOM = 5; // leave room message
        public static final int VIDEO = 6; // video message
        public static final int LINK = 7; // link message
        public static final int UPDATE_ROOM_NAME = 8; // update room name message
        public static final int KICK_OUT = 9; // kick out of room message
        public static final int UPDATE_ROOM_USER_NICKNAME = 10; // update room nick name message
        public static final int USER_IN_BLACKLIST = 11; // uid didn't send the message because he/she was in your blacklist
        public static final int USER_NOT_IN_CONTACT = 12; //user didn't reply your message because he/she was NOT in your contats
        public static final int USER_NOT_IN_ROOM = 13; //user didn't reply your message because he/she was NOT in the room
        public static final int USER_WAITING_AGENT = 14; //user is waiting for agent to connect us.
    }

    /**
     * NO is 0, so an unset int field reads as not saved.
     */
    public class UserRoomSaved {
        public static final int NO = 0; // normal state
        public static final int YES = 1;
    }

    public class UserListStatus {
        public static final int NEW = 0;
        public static final int DELETE = 1;
    }

    /**
     * Agent states start at 1, and 0 matches none of them.
     */
    public class AgentStatus {
        public static final int ON_LINE = 1;
        public static final int SUSPEND = 2;
        public static final int OFF_LINE = 3;
    }

    /**
     * COMPLETED is 5, the highest session state, so any value below 5 among these codes is a
     * session that is not yet completed.
     */
    public class ServiceSessionStatus {
        public static final int WAIT_PROCESSING = 1;
        public static final int PROCESSING = 2;
        public static final int WAIT_3RD = 3;
        public static final int WAIT_USER = 4;
        public static final int COMPLETED = 5;
    }

    public class ServiceType {
        public static final int AFTERSALE = 1;
        public static final int PRESALE = 2;
    }

    /**
     * UserStatus and MessageStatus both use 0 for the normal state and 1 for the changed one.
     */
    public class UserStatus {
        public static final int Normal = 0;
        public static final int Removed = 1;
    }

    public class ReportType {
        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
    }
    public class MessageStatus {
        public static final int Normal = 0;
        public static final int Revoked = 1;
    }
    /**
     * ROOM 1 and FRIEND 2 match the same names in ContactGroupType.
     */
    public class MessageDisturbType {
        public static final int ROOM = 1;
        public static final int FRIEND = 2;
    }

    /**
     * CLOSE is 0, so a default int reads as closed.
     */
    public class MessageDisturbStatus {
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    /**
     * Extends the room and friend codes of MessageDisturbType with QIN 3 and COMMUNITY 4. These do
     * not match the FriendType bits, where COMMUNITY is also 4 but QIN is 2.
     */
    public class ContactGroupType {
        public static final int ROOM = 1;
        public static final int FRIEND = 2;
        public static final int QIN = 3;
        public static final int COMMUNITY = 4;
    }

    /**
     * Normal is 0, so a room with no service type set reads as an ordinary room.
     */
    public class IMRoomServiceType {
        //普通房间
        public static final int Normal = 0;
        //早教课物理班
        public static final int LitClass = 1;
        //绘本故事频道
        public static final int AIStory = 2;
    }

    //最大超时时间
    int MAX_TIME_OUT = 2000;
    //群聊容量
    int ROOM_CAPACITY = 100;
}
