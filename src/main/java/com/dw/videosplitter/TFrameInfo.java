/*
 * Holds one frame's size, flag, time stamp, span and output format; flags 1, 2 and 4 match the
 * buffer flags, and negative values mark states. endInfo, noReadyInfo and runException each hand
 * out one shared instance and reset its mFlag first, because an earlier caller may have changed
 * the public fields. configInfo builds a fresh object on each call.
 */
package com.dw.videosplitter;

final class TFrameInfo 
{
	public static final int FLAG_NOT_READY = -1;
	public static final int FLAG_CODEC_CONFIG = 2;
	public static final int FLAG_END_OF_STREAM = 4;
	public static final int FLAG_SYNC_FRAME = 1;
	public static final int FLAG_CODEC_FORMAT = -100;
	public static final int FLAG_RUN_EXCEPTION = -200;
	
	public int mSize;
	public int mFlag;
	public int mStamp;
	public int mSpan;
	public int mOutForamt;
	
	public TFrameInfo(int size, int flag, int stamp, int span, int format)
	{
		mSize = size;
		mFlag = flag;
		mStamp = stamp;
		mSpan = span;
		mOutForamt = format;
	}
	
	public static TFrameInfo configInfo(int size)
	{
		// Config frames carry only a size; stamp, span and format stay 0.
		return new TFrameInfo(size, FLAG_CODEC_CONFIG, 0, 0, 0);
	}
	
	private static TFrameInfo NOT_READY_INFO = new TFrameInfo(FLAG_NOT_READY);
	
	private static TFrameInfo END_INFO = new TFrameInfo(FLAG_END_OF_STREAM);
	
	private static TFrameInfo RUN_EXCEPTION = new TFrameInfo(FLAG_RUN_EXCEPTION);
	
	public TFrameInfo()
	{}
	
	public TFrameInfo(int flag)
	{
		mFlag = flag;
	}
	
	public static TFrameInfo endInfo()
	{
		END_INFO.mFlag = FLAG_END_OF_STREAM;
		return END_INFO;
	}
	
	public static TFrameInfo noReadyInfo()
	{
		NOT_READY_INFO.mFlag = FLAG_NOT_READY;
		return NOT_READY_INFO;
	}
	
	public static TFrameInfo runException()
	{
		RUN_EXCEPTION.mFlag = FLAG_RUN_EXCEPTION;
		return RUN_EXCEPTION;
	}
	
	public String toString()
	{
		StringBuilder info = new StringBuilder();
		info.append("(size = ");
		info.append(mSize);
		info.append(", stamp = ");
		info.append(mStamp);
		info.append(", span = ");
		info.append(mSpan);
		info.append(", flag = ");
		info.append(mFlag);
		info.append(", format = ");
		info.append(mOutForamt);
		info.append(")");
		
		return info.toString();
	}
	
};
