/*
 * Wraps a native image-format converter: init stores a native handle and returns false when it is
 * 0, convert_image returns null for a missing file before any native call, and uninit passes the
 * handle back.
 */
package com.dw.btime.fd;

import java.io.File;

public class ConvertNv21 {
	private long nativeHandle = 0;

	public boolean init()
	{
		nativeHandle = Convert_Inital();
		if(nativeHandle == 0)
			return false;
		return true;
	}
	
	public void uninit()
	{
		Convert_Uninitial(nativeHandle);
	}
	
	public Nv21Image convert_image(String filename, long inFormat)
	{
		if(!new File(filename).exists())
		{
			System.err.println("File is not exist!");
			return null;
		}
		return Convert_ImageFormat(nativeHandle, filename, inFormat);
	}
	
	private native Nv21Image Convert_ImageFormat(long handle, String filename, long inFormat);
	
	private native long Convert_Inital();
	
	private native long Convert_Uninitial(long handle);
}
