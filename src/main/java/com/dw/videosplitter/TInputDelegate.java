/*
 * Supplies input frames: readInput receives a ByteBuffer to fill and a TFrameInfo to describe it,
 * and returns an int.
 */
package com.dw.videosplitter;

import java.nio.ByteBuffer;

public interface TInputDelegate
{
	public static final int INPUT_STATUS_NOT_READY = -1;
	public static final int INPUT_STATUS_END = -2;
	public static final int INPUT_STATUS_ERROR = -3;
	public static final int INPUT_STATUS_NONE = 0;
	
	int readInput(ByteBuffer buffer, TFrameInfo info);

}
