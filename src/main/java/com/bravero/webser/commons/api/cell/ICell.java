/*
 * Integer codes for cell item kinds: a base of 0, a pregnancy group in the 10000s, a parenting
 * group in the 30000s and a nested set of smaller pregnancy data-type codes. All are plain int
 * constants, so a code's group can be told from its range.
 */
package com.bravero.webser.commons.api.cell;

public class ICell {
    
    public final static int CELL_ITEM_BASE =  0;
    //待产
    public final static int CELL_ITEM_PREGNANT_REMIND = 10000;  //时光提醒
    /**
     * No code is given to 10001 or 10010 in the pregnancy range; the codes jump from 10000 to
     * 10002 and from 10009 to 10011.
     */
    public final static int CELL_ITEM_PREGNANT_ARTICLE = 10002;
    public final static int CELL_ITEM_PREGNANT_AUDIO = 10003;
    public final static int CELL_ITEM_PREGNANT_RECIPE = 10004;
    public final static int CELL_ITEM_PREGNANT_VIDEO = 10005;
    public final static int CELL_ITEM_PREGNANT_FILE = 10006;
    public final static int CELL_ITEM_PREGNANT_AUDIOALBUM = 10007;
    public final static int CELL_ITEM_PREGNANT_WIKI = 10008;
    public final static int CELL_ITEM_PREGNANT_MAIMAI = 10009;   //待产卖场
    public final static int CELL_ITEM_PREGNANT_AD = 10011;  //待产广告位
    public final static int CELL_ITEM_PREGNANT_COMMUNITY_POST = 10012;  //待产社区
    public final static int CELL_ITEM_PREGNANT_FM = 10013;  //胎教fm
    public final static int CELL_ITEM_PREGNANT_KNOWLEDGE = 10014;  //孕产课堂
    public final static int CELL_ITEM_PREGNANT_AD_ROLL = 10015; // 首页为首发滚动广告
    
    /**
     * PreItemDataType uses 100 to 102, below both cell ranges, so these codes cannot collide with
     * the CELL_ITEM codes.
     */
    public static class PreItemDataType {
        public final static int REMIND = 100;
        public final static int ARTICLE = 101;
        public final static int RECIPE = 102;
    }
    
    //育儿
    public final static int CELL_ITEM_PARENT_ASSIST_TASK = 30001;
    /**
     * Parenting codes 30002 to 30009, 30011 and 30012 share their last digits with the pregnancy
     * codes for the same content kind; for example ARTICLE is 10002 and 30002, so code % 10000
     * gives 2 for both, and code / 10000 gives 1 or 3 for the group.
     */
    public final static int CELL_ITEM_PARENT_ASSIST_ARTICLE = 30002;
    public final static int CELL_ITEM_PARENT_ASSIST_AUDIO = 30003;
    public final static int CELL_ITEM_PARENT_ASSIST_RECIPE = 30004;
    public final static int CELL_ITEM_PARENT_ASSIST_VIDEO = 30005;
    public final static int CELL_ITEM_PARENT_ASSIST_FILE = 30006;
    public final static int CELL_ITEM_PARENT_ASSIST_AUDIOALBUM = 30007;
    public final static int CELL_ITEM_PARENT_ASSIST_WIKI = 30008;
    public final static int CELL_ITEM_PARENT_ASSIST_MAIMAI = 30009;
    public final static int CELL_ITEM_PARENT_ASSIST_TIPS = 30010;  //育儿小tips
    public final static int CELL_ITEM_PARENT_ASSIST_AD = 30011; // 宝宝模块广告位
    public final static int CELL_ITEM_PARENT_ASSIST_COMMUNITY_POST = 30012; // 社区帖子

    
}
