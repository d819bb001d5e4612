/*
 * Defines the integer codes the share panel uses: channel types, extra action types, light or dark
 * style, row layout modes, and preset arrays of codes. A row view receives one of these arrays and
 * builds one item per code, in array order. A click on an item hands its code back. The holders
 * turn each code into an icon and a title through switch statements, because the codes are sparse
 * values rather than indexes.
 */
package com.dw.btime.view.share;

public class IShareConst {
    public static final String TAG = "SHARE_UI";

    public static final int S_SHARE_TYPE_MOMENT = 1;    //微信朋友圈
    /**
     * WECHAT is 0, so a channel code of 0 is a real channel and must not be read as "no channel".
     */
    public static final int S_SHARE_TYPE_WECHAT = 0;    //微信好友
    public static final int S_SHARE_TYPE_QQ = 2;
    public static final int S_SHARE_TYPE_QZONE = 3;
    public static final int S_SHARE_TYPE_SINA = 4;
    public static final int S_SHARE_TYPE_SMS = 6;
    public static final int S_SHARE_TYPE_COMMUNITY = 9;
    public static final int S_SHARE_TYPE_CHAT = 10;     //群、圈内聊天
    public static final int S_SHARE_TYPE_TIMELINE = 11; //分享到同龄

    //分享动作（收藏，下载等）
    public static final int S_SHARE_ACTION_TYPE_COLLECT = 100;
    /**
     * Action codes run from 100 to 105, apart from every channel code. BtShareActionViewHolder
     * turns them into icons and titles, not BtShareViewHolder.
     */
    public static final int S_SHARE_ACTION_TYPE_DOWNLOAD = 101;
    public static final int S_SHARE_ACTION_TYPE_DELETE = 102;
    public static final int S_SHARE_ACTION_TYPE_EDIT = 103;
    public static final int S_SHARE_ACTION_TYPE_ORIGIN_PICTURE = 104;
    public static final int S_SHARE_ACTION_TYPE_ORIGIN_VIDEO = 105;

    //样式
    public static final int S_STYLE_LIGHT = 0;
    /**
     * Holders color item titles black2 for LIGHT and white for DARK; any other style value leaves
     * the layout's own text color.
     */
    public static final int S_STYLE_DARK = 1;

    //布局方式
    public static final int S_SHARE_LAYOUT_FLEX_CENTER = 0;    //居中
    /**
     * BtBaseShareRowView starts at FLEX_CENTER; any value other than CENTER takes the packed,
     * left-starting spacing path.
     */
    public static final int S_SHARE_LAYOUT_FLEX_START = 1;     //居左

    /**
     * Lists each of the nine channel codes above; array order is the left-to-right order of the
     * items in a row.
     */
    public static final int[] S_SHARE_TYPE_GROUP_ALL = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_QQ, S_SHARE_TYPE_QZONE,
            S_SHARE_TYPE_SINA, S_SHARE_TYPE_CHAT, S_SHARE_TYPE_COMMUNITY, S_SHARE_TYPE_TIMELINE,
            S_SHARE_TYPE_SMS
    };
    /**
     * The subsets below each pick a set of channels; a row shows exactly these codes in this
     * order, so adding, removing or reordering an entry changes the visible panel.
     */
    public static final int[] S_SHARE_TYPE_GROUP_NORMAL = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT,
            S_SHARE_TYPE_QQ, S_SHARE_TYPE_QZONE, S_SHARE_TYPE_SINA,
    };
    public static final int[] S_SHARE_TYPE_GROUP_RECOMMEND = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_QQ,
            S_SHARE_TYPE_SINA, S_SHARE_TYPE_SMS
    };

    public static final int[] S_SHARE_TYPE_GROUP_IM = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_QQ,
            S_SHARE_TYPE_QZONE, S_SHARE_TYPE_SINA, S_SHARE_TYPE_CHAT
    };

    public static final int[] S_SHARE_TYPE_GROUP_TIMELINE = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT,
            S_SHARE_TYPE_QQ, S_SHARE_TYPE_QZONE, S_SHARE_TYPE_SINA,
            S_SHARE_TYPE_CHAT, S_SHARE_TYPE_TIMELINE
    };

    public static final int[] S_SHARE_TYPE_GROUP_COMMUNITY = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT,
            S_SHARE_TYPE_QQ, S_SHARE_TYPE_QZONE, S_SHARE_TYPE_SINA,
            S_SHARE_TYPE_COMMUNITY
    };

    public static final int[] S_SHARE_TYPE_GROUP_LITNEWS = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT,
            S_SHARE_TYPE_QQ, S_SHARE_TYPE_QZONE, S_SHARE_TYPE_SINA, S_SHARE_TYPE_CHAT,
            S_SHARE_TYPE_COMMUNITY
    };

    public static final int[] S_SHARE_TYPE_GROUP_IM_COMMUNITY = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_QQ,
            S_SHARE_TYPE_QZONE, S_SHARE_TYPE_SINA, S_SHARE_TYPE_CHAT,
            S_SHARE_TYPE_COMMUNITY
    };

    public static final int[] S_SHARE_TYPE_GROUP_TAG = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT
    };

    public static final int[] S_SHARE_TYPE_GROUP_LARGE = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_QQ,
            S_SHARE_TYPE_QZONE, S_SHARE_TYPE_SINA, S_SHARE_TYPE_TIMELINE
    };

    public static final int[] S_SHARE_TYPE_GROUP_MALL = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT, S_SHARE_TYPE_COMMUNITY
    };

    public static final int[] S_SHARE_TYPE_GROUP_MALL_2 = new int[]{
            S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_COMMUNITY
    };

    /**
     * Lists all six action codes, for use with a BtShareActionRowView.
     */
    public static final int[] S_SHARE_ACTION_TYPE_GROUP_ALL = new int[]{
            S_SHARE_ACTION_TYPE_COLLECT, S_SHARE_ACTION_TYPE_DOWNLOAD, S_SHARE_ACTION_TYPE_DELETE, S_SHARE_ACTION_TYPE_EDIT,
            S_SHARE_ACTION_TYPE_ORIGIN_PICTURE, S_SHARE_ACTION_TYPE_ORIGIN_VIDEO
    };

}
