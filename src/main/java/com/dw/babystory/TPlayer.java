/*
 * Drives a native playback engine through a long handle that only native code writes: nativeInit
 * must store a non-zero mNativeHandle, and init treats a handle still at zero as failure. A caller
 * constructs the player and calls init with a display context and a TStory. It then uses start,
 * pause, resume, seek and stop, and finally unInit. Each control method first checks the handle,
 * then calls its native counterpart and turns any non-zero return code into a TException. Status
 * flows the other way through onProgress, which forwards to the listener only when one was given.
 */
package com.dw.babystory;

import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;

public final class TPlayer
{
    /**
     * State codes numbered consecutively from 0 to 12, unlike TProducer's process states, which
     * skip 3.
     */
    static public final int TPLAYER_STATE_NULL   = 0;
    static public final int TPLAYER_STATE_OPENED = 1;
    static public final int TPLAYER_STATE_PLAYING = 2;
    static public final int TPLAYER_STATE_PAUSE = 3;
    static public final int TPLAYER_STATE_BUFFERING = 4;
    static public final int TPLAYER_STATE_SEEKING = 5;
    static public final int TPLAYER_STATE_STOPPED = 6;
    static public final int TPLAYER_STATE_OPENING = 7;
    static public final int TPLAYER_STATE_STOPPING = 8;
    static public final int TPLAYER_STATE_ACTIVESTREAM = 9;
    static public final int TPLAYER_STATE_DEACTIVESTREAM = 10;
    static public final int TPLAYER_STATE_SUSPEND = 11;
    static public final int TPLAYER_STATE_RESUME = 12;
    
    public interface IPlayerProgressListener
    {
        public void onProgress( TPlayer sender, int playState, int percentage, int positionMS, int durationMS );
    }
    
    /**
     * Zero means not initialized; Java only ever writes zero here, so a non-zero value can come
     * only from nativeInit, and every public method tests it before doing anything.
     */
    private long                    mNativeHandle;
    private IPlayerProgressListener mListener;
    
    //nativeHandle
    public TPlayer()
    {
        mNativeHandle = 0;
    }
    
    
    public void init ( TDisplayContext displayContext, TStory story, IPlayerProgressListener listener )
    throws TException
    {
        // A second init on a live player is refused rather than replacing the native object.
        if ( 0 != mNativeHandle )
            throw TException.reInitException();
          
        // The listener is not checked: null is allowed and simply silences onProgress.
        if ( null == displayContext || null == story )
            throw TException.invalidParamException();
          
        // Stored before nativeInit, so it is already in place once the handle exists; it also
        // stays set when init then throws.
        mListener = listener;
        
        nativeInit( displayContext, story );
        
        // nativeInit returns nothing, so a zero handle afterwards is the only failure signal.
        if ( 0 == mNativeHandle )
            throw TException.initException();
          
    }
    
    native void nativeInit( TDisplayContext displayContext, TStory story );
  
    public void unInit()
    {
        // On a player that was never initialized this does nothing.
        if ( 0 != mNativeHandle )
        {
            nativeUnInit();
        }
    }
    
    native void nativeUnInit();
    
    void onProgress( int playState, int percentage, int positionMS, int durationMS )
    {
        // A null listener drops the update silently instead of failing.
        if ( null == mListener )
        return;
        
        mListener.onProgress( this, playState, percentage, positionMS, durationMS );
    }
    
    public void start() throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        // Native calls return 0 on success; any other value becomes the code of the thrown
        // TException.
        int ret = nativeStart();
        if ( 0 != ret )
            throw TException.exception( ret );
    }
    
    native int nativeStart();
    
    public void stop() throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        int ret = nativeStop();
        if ( 0 != ret )
            throw TException.exception( ret );
    }
    
    native int nativeStop();
    
    
    public void pause() throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        int ret = nativePause();
        if( 0 != ret )
            throw TException.exception( ret );
      
    }
    
    native int nativePause();
    
    public void resume() throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        int ret = nativeResume();
        if( 0 != ret )
            throw TException.exception( ret );
    }
    
    native int nativeResume();
    
    /**
     * Paired with resumeContext, which hands a new platform object to the native side.
     */
    public void suspendContext() throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        int ret = nativeSuspendContext();
        if( 0 != ret )
            throw TException.exception( ret );
    }
     
    native int nativeSuspendContext();
    
    public void resumeContext( Object android )    throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        // Only null is rejected in Java; the object is forwarded untyped and reaches native code
        // as its surface parameter.
        if ( null == android )
            throw TException.invalidParamException();
      
        int ret = nativeResumeContext( android );
        if( 0 != ret )
            throw TException.exception( ret );
    }
    
    native int nativeResumeContext( Object surface );
    
    
    public void seek( int positionMS ) throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        // Negative positions are rejected here, but no upper bound against the duration is
        // checked; an out-of-range position surfaces only through the native return code.
        if ( positionMS < 0 )
            throw TException.invalidParamException();
      
        int ret = nativeSeek( positionMS );
        if( 0 != ret )
            throw TException.exception( ret );
    }
     
    native int nativeSeek( int positionMS );
}
