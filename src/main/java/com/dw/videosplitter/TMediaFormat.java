/*
 * Reads fields of a platform MediaFormat object held by reference, calling its getInteger and
 * getString through reflection. Integer getters return -1 and mime returns null when no object is
 * held or the call fails. A key absent from the format, for which the platform getInteger throws,
 * therefore also reads as -1.
 */
package com.dw.videosplitter;

import java.lang.reflect.Method;

class TMediaFormat
{
    private static Class sClass;
    private static Method sGetInteger;
    private static Method sGetString;
    
	private Object mFormat = null;

    static
    {
    	sClass = TReflecter.findClass("android.media.MediaFormat");
    	sGetInteger = TReflecter.findPublicMethod(sClass, "getInteger", String.class);
    	sGetString = TReflecter.findPublicMethod(sClass, "getString", String.class);
    }

    public TMediaFormat(Object format)
    {
    	mFormat = format;
    }

    private int getInteger(String name)
    {
    	Object ret = null;
    	
    	if(mFormat == null)
    	{
    		return -1;
    	}
    	
    	try {
			ret = TReflecter.invokeInstanceMethod(sGetInteger,
					mFormat, name);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
    	
    	if(ret == null)
    	{
    		return -1;
    	}
    	
        return ((Integer)ret).intValue();
    }

    private String getString(String name)
    {
    	Object ret = null;
    	
    	if(mFormat == null)
    	{
    		return null;
    	}
    	
    	try {
			ret = TReflecter.invokeInstanceMethod(sGetString, 
					mFormat, name);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
    	
    	if(ret == null)
    	{
    		return null;
    	}
    	
        return (String)ret;
    }

    /**
     * TMediaCodec uses this class to look up its configure method.
     */
    public static Class mediaFormatClass()
    {
    	return sClass;
    }

    public int colorFormat()
    {
        return getInteger("color-format");
    }

    public int cropBottom()
    {
        return getInteger("crop-bottom");
    }

    public int cropLeft()
    {
        return getInteger("crop-left");
    }

    public int cropRight()
    {
        return getInteger("crop-right");
    }

    public int cropTop()
    {
        return getInteger("crop-top");
    }

    /**
     * Returns the wrapped platform object itself, as passed to TMediaCodec.configureDecoder.
     */
    public Object format()
    {
    	return mFormat;
    }

    public int height()
    {    	
        return getInteger("height");
    }

    public String mime()
    {
        return getString("mime");
    }

    public int sliceHeight()
    {
        return getInteger("slice-height");
    }

    public int stride()
    {
        return getInteger("stride");
    }

    public int width()
    {    	
        return getInteger("width");
    }
};
