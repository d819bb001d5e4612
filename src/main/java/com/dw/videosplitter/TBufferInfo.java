/*
 * Mirrors the platform MediaCodec.BufferInfo through reflection, looking up the class and its
 * offset, size, presentationTimeUs and flags fields once when this class loads. bufferInfo()
 * creates the platform object on first use. TMediaCodec.dequeueOutputBuffer hands that object to
 * the codec to fill, and the getters then read its fields back. Until bufferInfo() has produced an
 * object, every getter returns -1.
 */
package com.dw.videosplitter;

import java.lang.reflect.Field;

class TBufferInfo
{
	/**
	 * Same values as the platform buffer flags, so they can be masked against the result of
	 * flags().
	 */
	public static final int BUFFER_FLAG_CODEC_CONFIG = 2;
    public static final int BUFFER_FLAG_END_OF_STREAM = 4;
    public static final int BUFFER_FLAG_SYNC_FRAME = 1;
    
	private static Class sClass;
    private static Field sOffset;
    private static Field sSize;
    private static Field sPresentation;
    private static Field sFlags;
    
    private Object mBufferInfo = null;
    
    static
    {
   	 	sClass = TReflecter.findClass("android.media.MediaCodec$BufferInfo");
   	 	sOffset = TReflecter.findPublicField(sClass, "offset");
   	 	sSize = TReflecter.findPublicField(sClass, "size");
   	 	sPresentation = TReflecter.findPublicField(sClass, "presentationTimeUs");
   	 	sFlags = TReflecter.findPublicField(sClass, "flags");
    }
    
    public static Class bufferInfoClass()
    {
   	 return sClass;	
    }
    
    public Object bufferInfo()
    {
   	 // Created lazily and then kept, so the codec and the getters share one object. If
   	 // construction throws, null is returned and the next call tries again.
   	 if(mBufferInfo == null)
   	 {
   		 try {
   			 mBufferInfo = sClass.newInstance();
   		 } catch (InstantiationException e) {
   			 e.printStackTrace();
   		 } catch (IllegalAccessException e) {
   			 e.printStackTrace();
   		 }
   	 }
   	 
   	 return mBufferInfo;
    }
    
    public int flags()
    {
   	 if(mBufferInfo == null)
   	 {
   		 return -1;
   	 }
   	 
   	 Object retValue = TReflecter.getInstanceFieldValue(sFlags, mBufferInfo);
   	 if(retValue == null)
   	 {
   		 return -1;
   	 }
   	 return ((Integer)retValue).intValue();
    }
    
    public int offset()
    {
   	 if(mBufferInfo == null)
   	 {
   		 return -1;
   	 }
   	 
   	 Object retValue = TReflecter.getInstanceFieldValue(sOffset, mBufferInfo);
   	 
   	 if(retValue == null)
   	 {
   		 return -1;
   	 }
   	 
   	 return ((Integer)retValue).intValue();
    }
    
    public long presentation()
    {
   	 if(mBufferInfo == null)
   	 {
   		 return -1;
   	 }
   	 
   	 Object retValue = TReflecter.getInstanceFieldValue(sPresentation, mBufferInfo);
   	 
   	 if(retValue == null)
   	 {
   		 return -1;
   	 }
   	 
   	 // presentationTimeUs is a long field, so it unboxes as Long, where the other three fields
   	 // unbox as Integer.
   	 return ((Long)retValue).longValue();
    }
    
    public int size()
    {
   	 if(mBufferInfo == null)
   	 {
   		 return -1;
   	 }
   	 
   	 Object retValue = TReflecter.getInstanceFieldValue(sSize, mBufferInfo);
   	 
   	 if(retValue == null)
   	 {
   		 return -1;
   	 }
   	 
   	 return ((Integer)retValue).intValue();
    }
};
