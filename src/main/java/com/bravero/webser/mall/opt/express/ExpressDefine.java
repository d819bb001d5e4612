/*
 * Shared constants: integer codes for integration types, integer codes for tracking states, two
 * API path strings, and two string identifiers used with specific integrations.
 */
package com.bravero.webser.mall.opt.express;

public class ExpressDefine {
    //物流公司类型
    public static final int EXPRESS_COMPANY_KD100  = 0;        //快递100
    public static final int EXPRESS_COMPANY_KDGOLD = 1;        //金蝶
    public static final int EXPRESS_COMPANY_GUANYI = 2;        //管易
    public static final int EXPRESS_COMPANY_WANLINIU = 3;      //万里牛
    public static final int EXPRESS_COMPANY_WANGDIANTONG = 4;  //旺店通
    public static final int EXPRESS_COMPANY_PAPAGOU = 5;       //啪啪购
    public static final int EXPRESS_COMPANY_OULETONG = 6;      //欧乐通物流
    public static final int EXPRESS_COMPANY_NISU = 7;          //泥速同步物流
    public static final int EXPRESS_COMPANY_YUOU = 8;
    public static final int EXPRESS_COMPANY_GEGEJIA = 9;      //格格家数据报单接口


    //快递100物流状态
    public static final int EXPRESS_STATUS_WRONG = 1000;        //有问题,通过状态码正好看不清楚到底状态是什么
    public static final int EXPRESS_STATUS_NULL = 0;            //没查到
    public static final int EXPRESS_STATUS_COLLECT = 1;         //快递公司揽件
    public static final int EXPRESS_STATUS_ONROAD = 2;          //在路上
    public static final int EXPRESS_STATUS_PROBLEM = 3;         //有问题件
    public static final int EXPRESS_STATUS_RECEIVE = 4;         //快递公司收件,错也包括已经签收
    public static final int EXPRESS_STATUS_REJECT = 5;          //退件
    public static final int EXPRESS_STATUS_SEND = 6;            //派件
    public static final int EXPRESS_STATUS_BACK = 7;            //退回
    public static final int EXPRESS_STATUS_TRANSFER = 8;        //转件

    //接口
    public static final String APIPATH_MALL_KD100_INFO_UPDATE = "/mall/kd100/info/update";
    public static final String APIPATH_MALL_KDGOLD_INFO_UPDATE = "/mall/kdgold/info/update";

    public static final String EXPRESS_KDGOLD_IDENTITY="qbb6";

    /****************** 欧乐通物流对接密钥 ******************/
    public static final String OULETONG_EPCNCODE = "YOUR_OULETONG_EPCNCODE";
}
