/*
 * Integer codes for log events, grouped as a type code with its event codes. Each type N from 1 to
 * 7 keeps its event codes in the N00s; for example TYPE_LIBRARY 2 owns 200 to 211 and
 * TYPE_COMMUNITY 7 owns 700 to 703, while TYPE_WEB stands apart at 10000 with no event codes.
 */
package com.bravero.webser.commons.api.logevent;

public class ILogEventV1 {

	public final static int TYPE_WEB                = 10000;   //网页

	public final static int TYPE_FORUM              = 1;    //论坛
	/**
	 * Forum events start at 100 with the ad event itself, with no separate base forum event.
	 */
	public final static int EVENT_FORUM_AD          = 100;  //论坛广告
	public final static int EVENT_FORUM_AD_CLICK    = 101;  //论坛广告点击

	public final static int TYPE_LIBRARY            = 2;    //育儿百科
	public final static int EVENT_LIBRARY           = 200;  //育儿百科
	public final static int EVENT_LIBRARY_CATEGORY  = 201;  //育儿百科分类
	public final static int EVENT_LIBRARY_SEARCH  = 202;  //育儿百科搜索
	public final static int EVENT_LIBRARY_ARTICLE   = 203;  //文章
	public final static int EVENT_LIBRARY_RECIPE    = 204;  //辅食
	public final static int EVENT_LIBRARY_ALBUM     = 205;  //音频
	public final static int EVENT_LIBRARY_COLLECT     = 206;  //收藏
	public final static int EVENT_LIBRARY_DOWNLOAD     = 207;  //下载
	public final static int EVENT_LIBRARY_DAZHONGDIANPING     = 208;  //大众点评
    /**
     * Library codes now run to 211, leaving room up to 299 before they reach the news events at
     * 300.
     */
    public final static int EVENT_LIBRARY_CATEGORY_AD         = 209; // 百科分类广告
    public final static int EVENT_LIBRARY_CATEGORY_AD_CLICK   = 210; // 百科分类广告点击
    public final static int EVENT_LIBRARY_FOOD                = 211; // 大众点评美食点击
	
	public final static int TYPE_NEWS				= 3;	//新闻
	public final static int EVENT_NEWS				= 300;	//新闻
	public final static int EVENT_NEWS_ARTICLE_AD			= 301;	//文章广告
	public final static int EVENT_NEWS_ARTICLE_AD_CLICK		= 302;	//文章广告点击

	/**
	 * Pregnancy events start at 401, with no bare 400 event, unlike library, news, parenting and
	 * community.
	 */
	public final static int TYPE_PREGNANT = 4;
	public final static int EVENT_PREGNANT_AD = 401;  //待产广告
	public final static int EVENT_PREGNANT_AD_CLICK = 402; //待产广告点击

    public final static int TYPE_MAIMAI = 5;
	/**
	 * This is the only maimai event here, and 513 still falls in the 500 block of TYPE_MAIMAI 5.
	 */
	public final static int EVENT_MAIMAI_SALE_ITEM = 513;  //卖场商品点击

	public final static int TYPE_PARENT_ASSIST = 6;
	public final static int EVENT_PARENT_ASSIST = 600;  //育儿
	public final static int EVENT_PARENT_ASSIST_AD = 601;  //育儿广告
	public final static int EVENT_PARENT_ASSIST_AD_CLICK = 602;  //育儿广告点击

	public final static int TYPE_COMMUNITY = 7;
	public final static int EVENT_COMMUNITY = 700;  //社区
	public final static int EVENT_COMMUNITY_AD = 701;  //社区广告
	public final static int EVENT_COMMUNITY_AD_CLICK = 702; //社区广告点击
	public final static int EVENT_COMMUNITY_SHARE_POST = 703; //帖子分享
    
}
