/*
 * Result holder that TFrame.getDecorateInfo has native code fill.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TSize;

import java.util.List;

public class TDecorate {
	public List<TMediaWindow> windowList;//windowList 子窗口列表
	public TSize			  baseSize;	   //baseSize	子窗口列表原本的宽高信息
}
