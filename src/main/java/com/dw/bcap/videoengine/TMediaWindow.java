/*
 * One entry of TDecorate.windowList, filled by native code. Its fields are public and read
 * directly, without accessors.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TRectF;

import java.util.List;

public class TMediaWindow {
	public int				   index;       //子窗口的索引
	public TRectF              rect;        //子窗口的坐标信息
	public String              mask;        //子窗口的mask信息
	public List<TMediaImage>   imageList;   //子窗口图片列表
	public List<TMediaText>    textList;    //子窗口文字列表
}
