/*
 * Drives a native producer that builds output at outputPath from a TStory, using the same handle
 * pattern as TPlayer. nativeInit must write mNativeHandle, and a zero handle afterwards means
 * failure. The three init overloads chain into the fullest one. The shortest stamps the current
 * local time as text, and the middle one defaults playOnEncoderOK to true. start and stop map
 * non-zero native return codes to TException, and onProgress forwards to the listener when one is
 * set.
 */
package com.dw.babystory;

import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TProducer
{
    /**
     * Process-state codes; the value 3 is not used in this numbering.
     */
    static public final int TPROCESS_STATE_NONE         = 0;
    static public final int TPROCESS_STATE_INITIALIZING = 1;
    static public final int TPROCESS_STATE_READY        = 2;
    static public final int TPROCESS_STATE_RUNNING      = 4;
    static public final int TPROCESS_STATE_PAUSED       = 5;
    static public final int TPROCESS_STATE_STOPPED      = 6;
    static public final int TPROCESS_STATE_DEACTIVE     = 7;
    static public final int TPROCESS_STATE_SUSPEND      = 8;
    static public final int TPROCESS_STATE_RESUME       = 9;
    
    public interface IProducerProgressListener
    {
        public void onProgress( TProducer sender, int processState, int percentage, int positionMS, int durationMS );
    }
    
    /**
     * Zero means not initialized; only nativeInit can make it non-zero.
     */
    private long                     mNativeHandle;
    private IProducerProgressListener mListener;
    
    //nativeHandle
    public TProducer()
    {
        mNativeHandle    = 0;
    }
    
    
    public void init ( TDisplayContext displayContext, TStory story, IProducerProgressListener listener, String outputPath )
    throws TException
    {
        // A new formatter is built on each call; it uses the default locale and time zone, giving
        // text such as year-month-day then hours:minutes:seconds.
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date date = new Date(System.currentTimeMillis());
        String nowTime = formatter.format(date);
        init( displayContext, story, listener, outputPath, nowTime );
    }
    
    public void init ( TDisplayContext displayContext, TStory story, IProducerProgressListener listener, String outputPath, String time )
    throws TException
    {
        init( displayContext, story, listener, outputPath, time, true );
    }
    
    public void init ( TDisplayContext displayContext, TStory story, IProducerProgressListener listener, String outputPath, String time, boolean playOnEncoderOK )
    throws TException
    {
        // Refuses re-initialization of a live producer.
        if ( 0 != mNativeHandle )
            throw TException.reInitException();
          
          
        // The time string is not checked and may be null when passed through the overloads.
        if ( null == displayContext ||  null == story || null == outputPath )
            throw TException.invalidParamException();
        
        // With playOnEncoderOK false, the display context must already carry a non-null
        // getHolder(), so this mode needs a display target up front.
        if( !playOnEncoderOK && displayContext.getHolder() == null)
            throw TException.invalidParamException();
          
        nativeInit( displayContext, story, time, outputPath, playOnEncoderOK );
        
        if ( 0 == mNativeHandle )
            throw TException.initException();
        
        // Assigned only after native init succeeds, so a failed init leaves the earlier listener,
        // null on a fresh object, in place.
        mListener = listener;
    }
    
    native void nativeInit( TDisplayContext displayContext, TStory story, String time, String outputPath, boolean playOnEncoderOK );
  
    public void unInit()
    {
        // Does nothing if init never succeeded.
        if ( 0 != mNativeHandle )
            nativeUnInit();
    }
    
    native void nativeUnInit();
    
    void onProgress( int processState, int percentage, int positionMS, int durationMS )
    {
        if ( null == mListener )
        return;
        
        mListener.onProgress( this, processState, percentage, positionMS, durationMS );
    }
    
    public void start() throws TException
    {
        if ( 0 == mNativeHandle )
            throw TException.notInitException();
      
        // A non-zero native result is rethrown as a TException carrying that code.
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
}
