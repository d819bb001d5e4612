/*
 * Wraps a native image buffer identified by mNativeHandle, which the native allocation routines
 * set. An image is created either empty, from a size and color space, or from an Android Bitmap.
 * In the second case the Bitmap can optionally be shared, so that free later recycles it. copy,
 * rotate and rotateCropFlip return new TBitmap objects whose handles native code fills.
 * toAndroidBitmap copies pixels into a fresh ARGB_8888 Bitmap, and both it and copy accept only
 * TPAF_RGB32_B8G8R8A8.
 */
package com.dw.bcap.base;

import android.graphics.Bitmap;

import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TSize;

public final class TBitmap
{
	/**
	 * Flip modes; rotateCropFlip accepts only the range NONE to VERT, that is 0, 1 or 2.
	 */
	static public final int BMP_FLIP_NONE          = 0;
	static public final int BMP_FLIP_HORI          = 1;
	static public final int BMP_FLIP_VERT          = 2;
	
	private long    mNativeHandle;
	/**
	 * Set only after alloc(Bitmap, share) succeeds; free passes it to nativeFree and uses it to
	 * decide whether mShareBitmap is recycled.
	 */
	private boolean mShare;
	private Bitmap  mShareBitmap;
	
	public TBitmap()
	{
	  mNativeHandle  = 0;
	  mShare         = false;
	  mShareBitmap   = null;
	}
	
	public void alloc( int width, int height, int colorSpace )
	throws TException
	{
	  
	  // colorSpace must be positive, so the -1 that getColorSpace returns for an empty bitmap is
	  // refused here.
	  if ( width <= 0 || height <= 0 || colorSpace <= 0 )
	    throw TException.invalidParamException();
	  
	  nativeAlloc( width, height, colorSpace );
	    
	  if ( 0 == mNativeHandle )
	    throw TException.initException();
	}
	
	public TBitmap copy()
	throws TException
	{
	  if ( !isValid() )
	    throw TException.notInitException();
	  
	  // Copying supports only this one color space.
	  if ( getColorSpace() != TColorSpace.TPAF_RGB32_B8G8R8A8 )
        throw TException.invalidParamException();
	  
	  TBitmap bmp = new TBitmap();
      
	  nativeCopy( bmp );
      
      // A failed native copy yields null rather than an exception, so callers must check the
      // result.
      if ( !bmp.isValid() )
         return null;
      
      return bmp;
	}
	
	native void nativeCopy(TBitmap bmp);
	
	native void nativeAlloc( int width, int height, int colorSpace );

	public void alloc( Bitmap bitmap) throws TException
	{
		alloc( bitmap, false );
	}
	
	public void alloc( Bitmap bitmap, boolean share )
	throws TException
	{
	  if ( bitmap == null || bitmap.isRecycled() )
	    throw TException.invalidParamException();
	
	  // The handle is checked before mShare is stored, so a failed alloc leaves the sharing fields
	  // untouched.
	  nativeAlloc2( bitmap, share );
      
	  if ( 0 == mNativeHandle )
	    throw TException.initException();
	  
	  mShare = share;
	  
	  if ( mShare )
	    mShareBitmap = bitmap;
	}
	
	native void nativeAlloc2( Bitmap bitmap, boolean share );
	
	/**
	 * The no-argument form also recycles a shared source Bitmap.
	 */
	public void free() { free( true ); }
	
	public void free( boolean recycleShare )
	{
	  if ( 0 != mNativeHandle )
	  {
	    nativeFree( mShare );
	  }
	  
	  // With recycleShare false, the shared Bitmap is left alive for the caller to manage.
	  if ( !recycleShare )
	    return;
	  
	  if ( mShare == false )
	     return;
	  
	  // Recycles only once; mShareBitmap is cleared so a second free skips this step.
	  if ( mShareBitmap != null && !mShareBitmap.isRecycled() )
	  {
	     mShareBitmap.recycle();
	     mShareBitmap = null;
	  }
	}
	
	native void nativeFree( boolean share );
	
	public boolean isValid()
	{
	  return ( 0 != mNativeHandle );
	}
	
	public TSize getDimension()
	{
	  // Returns the sentinel size -1 by -1 instead of calling native code without a handle.
	  if ( 0 == mNativeHandle )
	    return new TSize( -1, -1 );
	  
	  return nativeGetDimension();
	}
	
	native TSize nativeGetDimension();
	
	public int getColorSpace()
	{
	  // -1 marks an empty bitmap and never equals a real color space, because alloc rejects values
	  // of zero or less.
	  if ( 0 == mNativeHandle )
	    return -1;
	    
	  return nativeGetColorSpace();
	}
	
	native int nativeGetColorSpace();
		
	public Bitmap toAndroidBitmap() 
    throws TException
	{
      if ( 0 == mNativeHandle )
        throw TException.invalidParamException();
      
      if ( this.getColorSpace() != TColorSpace.TPAF_RGB32_B8G8R8A8 )
        throw TException.invalidParamException();
      
      TSize  size = getDimension();
      // ARGB_8888 is 32 bits per pixel, like the only color space accepted above.
      Bitmap bmp  = Bitmap.createBitmap( size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888 );
      if ( null == bmp )
        throw TException.exception( "create android bitmap exception!!!" );
      
      int ret = nativeToAndroidBitmap( bmp );
      if ( 0 != ret )
      {
        // Recycles the new Bitmap before throwing, so a failed copy does not leave its pixel
        // memory held.
        if ( bmp != null && !bmp.isRecycled() )
          bmp.recycle();
        
        throw TException.exception( ret );
      }
	  
	  return bmp;
	}
	
	native int nativeToAndroidBitmap( Bitmap bmp );
	
	
	public TBitmap rotate(int value)
	  throws TException
	{
	  if ( 0 == mNativeHandle )
	      throw TException.invalidParamException();
	      
	  // Native code allocates into this empty object; value is passed on without range checks.
	  TBitmap bmp = new TBitmap();
        
	  int ret = nativeRotate( value, bmp );
      if ( 0 != ret )
        throw TException.exception( ret );
      
      return bmp;
	}
	
	native int nativeRotate( int value, TBitmap bmp );
	
	public TBitmap rotateCropFlip( TRect srcRect, TRect dstRect, int rotation, int flip )
      throws TException
    {
      if ( 0 == mNativeHandle )
	      throw TException.invalidParamException();
	  
	  if ( null == srcRect || null == dstRect )
	      throw TException.invalidParamException();
	  
	  // Java's remainder keeps the sign, so -90 and 270 pass while 45 fails.
	  if ( (rotation % 90) != 0 )
	      throw TException.invalidParamException();
	  
	  if( flip < BMP_FLIP_NONE || flip > BMP_FLIP_VERT )
	      throw TException.invalidParamException();
	  
	  int w = dstRect.getWidth();
	  int h =  dstRect.getHeight();
	  int rotate_w = w;
	  int rotate_h = h;
	  // Odd quarter turns swap the sides: a 200 by 100 dstRect at rotation 90 gives a 100 by 200
	  // output, while at 180 it stays 200 by 100.
	  if( (rotation % 180) != 0 )
	  {
	      rotate_h = w;
	      rotate_w = h;
	  }
	  
	  // Runs before alloc, so a zero or negative destination size fails with invalid-parameter
	  // rather than an init error.
	  if( w <= 0 || h <= 0 )
	      throw TException.invalidParamException();
	  
	  TBitmap bmp = new TBitmap();
	  // The output takes this bitmap's color space, which is valid here because the handle was
	  // already checked.
	  bmp.alloc( rotate_w, rotate_h, this.getColorSpace() );
      
	  int ret = nativeRotateCropFlip( srcRect, dstRect, rotation, flip, bmp );
      if ( 0 != ret )
      {
    	  // Frees the preallocated output so a native failure does not leave an orphaned native
    	  // buffer.
    	  bmp.free();
    	  throw TException.exception( ret );
      }
      
      return bmp;
    }
    
    native int nativeRotateCropFlip( TRect srcCropRect, TRect dstCropRect, int rotation, int flip, TBitmap bmp );

}
