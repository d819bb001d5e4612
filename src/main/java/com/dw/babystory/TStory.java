/*
 * Holds a native story object that TPlayer and TProducer each take at init. A caller first calls
 * init with a theme file, then adds content through applyTheme, insertPhoto, insertText and
 * setMusic. Each method checks the native handle, validates its arguments and calls native code. A
 * non-zero native result becomes a TException carrying that code.
 */
package com.dw.babystory;

import com.dw.btve.common.TException;

public final class TStory
{
    /**
     * Zero until nativeInit stores a handle; no Java code sets it otherwise.
     */
    private long mNativeHandle;
    
    //nativeHandle
    public TStory()
    {
        mNativeHandle = 0;
    }
    
    public void init( String themeFile )
    throws TException
    {
      // A story cannot be initialized twice while it holds a handle.
      if ( 0 != mNativeHandle )
        throw TException.reInitException();
      
      if ( null == themeFile )
        throw TException.invalidParamException();
      
      nativeInit( themeFile );
        
      // Native init signals failure only by leaving the handle at zero.
      if ( 0 == mNativeHandle )
        throw TException.initException();
    }
    
    native void nativeInit( String themeFile );
    
    public void unInit()
    {
        if ( 0 != mNativeHandle )
            nativeUnInit();
    }
    
    native void nativeUnInit();
    
    /**
     * Only null is rejected; whether the path exists is left to native code.
     */
    public void applyTheme( String themeFilePath ) throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        if ( null == themeFilePath )
            throw TException.invalidParamException();
      
        int ret = nativeApplyTheme( themeFilePath );
        if ( 0 != ret ) throw TException.exception( ret );
    }
      
    native int nativeApplyTheme( String themeFilePath );
    
    public void insertPhoto( TPhotoInfo photo ) throws TException
    {
        if ( 0 == mNativeHandle )
        throw TException.notInitException();
      
        // Only imgPath is required; startRect and endRect may be null here and are passed on
        // unchecked.
        if( null == photo || null == photo.imgPath )
        throw TException.invalidParamException();
      
        int ret = nativeInsertPhoto( photo );
        if ( 0 != ret )throw TException.exception( ret );
    }
      
    native int nativeInsertPhoto( TPhotoInfo photo );
    
    public void insertText( TTextInfo text ) throws TException
    {
        if ( 0 == mNativeHandle )
        throw TException.notInitException();
      
        // The text list must hold at least one entry, so an empty list fails like a null one.
        if( null == text || null == text.texts || 0 == text.texts.size() )
        throw TException.invalidParamException();
      
        int ret = nativeInsertText( text );
        if ( 0 != ret )throw TException.exception( ret );
    }
      
    native int nativeInsertText( TTextInfo text );
    
    
    public void setMusic( TMusicInfo music ) throws TException
    {
        if ( 0 == mNativeHandle )
        throw TException.notInitException();
      
        // music is not null-checked, so a null value reaches native code as-is.
        int ret = nativeSetMusic( music );
        if ( 0 != ret )throw TException.exception( ret );
    }
    
    native int nativeSetMusic( TMusicInfo music );
}
