/*
 * Collects the shared constants for association features: route paths for the association
 * endpoints, a capacity ceiling, and integer codes for room type and status, activity level,
 * targeting choices, association and membership status, and error results. Being an interface,
 * every field is implicitly public static final and each nested class is implicitly static, so
 * callers reference them as IAssociation.Status.Normal and so on.
 */
package com.bravero.webser.association.api;

public interface IAssociation {
    /**
     * Route strings are compile-time constants, which Java copies into the classes that use them,
     * so changing one needs those classes recompiled as well.
     */
    public static final String APIPATH_ASSOCIATION_OPT_UPDATE = "/association/opt/update";
    public static final String APIPATH_ASSOCIATION_JOIN = "/association/join";
    public static final String APIPATH_ASSOCIATION_GET_BY_ID = "/association/get/by/id";
    public static final String APIPATH_ASSOCIATION_OPT_GET = "/association/opt/get";
    public static final String APIPATH_ASSOCIATION_OPT_ROOM_UPDATE = "/association/opt/room/update";
    public static final String APIPATH_ASSOCIATION_OPT_ROOM_GET = "/association/opt/room/get";
    public static final String APIPATH_ASSOCIATION_OPT_ADD = "/association/opt/add";
    public static final String APIPATH_ASSOCIATION_INTERNAL_GET_BY_ID = "/association/internal/get/by/id";

    public static final int ASSOCIATION_MAX_CAPACITY = 100;

    public final static class AssoRoomType {
        public static final int INITIAL = 0;
        public static final int AUTO_INC = 1;
    }
    public final static class AssoRoomStatus {
        public static final int Normal = 0;
        public static final int Deleted = 1;
    }

    public final static class AssoViscosity{
        public static final int NEWUSER = 0; //新用户
        public static final int HIGHACTI = 1; //高活跃
        public static final int MEDIACTI = 2; //中活跃
        public static final int LOWACTI = 3; //低活跃
        public static final int HIGHALERT = 4; //高预警
        public static final int MEDIALERT = 5; //中预警
        public static final int LOWALERT = 6; //低预警
        /**
         * At 1000 this value lies outside the 0 to 7 span of the other levels, so a range test
         * over those levels will not match it.
         */
        public static final int COMMON = 1000; //新建圈子的默认
        public static final int Lost = 7;//流失
    }
    
    public final static class TargetRelative {
    	public static final int COMMON = 0; //选圈定向不区分
        public static final int PARENT = 1; //选圈定向为父
        public static final int EDLER = 2; //选圈定向为长辈
    }
    
    public final static class TargetBlack{
    	public static final int NORMAL = 0; //关系链黑名单过滤未执行
        public static final int NO_BLACK = 1; //关系链黑名单过滤执行但不存在黑名单
        public static final int ONLY_WHITE = 2; //关系链黑名单过滤执行但只存在白名单
    }

    /**
     * Status and UserAssoStatus both use 0 for the normal state but give 1 different meanings,
     * disabled versus left, so the two codes are not interchangeable.
     */
    public final static class Status {
        public static final int Normal = 0;
        public static final int Disable = 1;
    }

    public final static class UserAssoStatus {
        public static final int Normal = 0;
        public static final int Leaved = 1;
    }
    
    public final static class TargetArea{
    	public static final int GLOBAL = 6; //选圈定向为全球
        public static final int NATIONWIDE = 7; //选圈定向为全国
    }

    /**
     * Codes occupy 20000 through 20008, though 20002 is declared after 20003, so order in the file
     * is not numeric order.
     */
    public final static class Error {
        public static final int JOIN_FAILED = 20000; //圈子加入失败
        public static final int ASSOCIATION_NOT_EXIST = 20001; //圈子不存在
        public static final int ASSOCIATION_CAPACITY_CAN_NOT_DECREASE = 20003; //圈子容量可扩不可减
        public static final  int ASSOCIATION_TARGET_NOT_EXIST = 20002;//圈子类型不存在
        public static final int ASSOCIATION_ROOM_OVER_CAPACITY = 20004; //圈子房间用户超量
        public static final int ASSOCIATION_CAPACITY_OFF_NORMAL_UPPER = 20005; //容量值超出上限
        public static final int ASSOCIATION_ROOM_EXIST_ALREADY= 20006; //该圈子房间已经存在
        public static final int ASSOCIATION_ROOM_NOT_EXIST = 20007; //圈子房间不存在
        public static final int ASSOCIATION_CREATOR_INVALID = 20008; //圈子创建者无效
    }
}
