/*
 * Generates video thumbnails at requested timestamps on a background thread, with the decoding
 * done in native code. init checks its arguments, has nativeInit set up the native state and
 * stores the output size. generateThumbAsynchronouslyForTimes then starts a worker that, for each
 * time, decodes into an ARGB int buffer of that size and passes the resulting Bitmap to the
 * callback. cancel and the worker share mMutex, so a cancel takes effect between frames. uninit
 * releases the native state.
 */
package com.dw.videosplitter;

import android.graphics.Bitmap;
import android.text.TextUtils;

public final class TThumbGenerator {
	public interface ThumbnailCallBack {
		public void thumbnail(TThumbGenerator generator, String source,
				Bitmap bitmap, long time, boolean smooth);
	}

	private long mNativeHandle;
	private String mSrcFile;
	private Object mMutex = new Object();
	private volatile boolean mCancled;
	private int mOutWidth;
	private int mOutHeight;

	private ThumbnailCallBack mCallBack;

	class GeneratorThread extends Thread {
		private TThumbGenerator mGenerator;
		private long[] mTimes;

		public GeneratorThread(TThumbGenerator generator, long[] times) {
			mGenerator = generator;
			mTimes = times;
		}

		public void run() {
			for (int i = 0; i < mTimes.length; i++) {
				// The mutex is held across decoding and the callback, so cancel() blocks until the
				// current frame's callback returns, and no later frame starts after it.
				synchronized (mMutex) {
					if (mCancled)
						return;
					Bitmap bitmap = null;
					// One int per ARGB pixel, so a 160x90 output needs a 14400-element buffer.
					int[] buf = new int[mOutHeight * mOutWidth];
					boolean decoded = nativeGetThumbnailAtTime(mTimes[i], buf);
					if (decoded) {						
						bitmap = Bitmap.createBitmap(buf, mOutWidth, mOutHeight,
								Bitmap.Config.ARGB_8888);						
					}
					if (mCallBack != null) {
						mCallBack.thumbnail(mGenerator, mSrcFile, bitmap,
								mTimes[i], decoded);
					} else {
						// With no callback nothing else can use the bitmap, so it is recycled
						// here.
						if (bitmap!=null){
							bitmap.recycle();
						}						
					}
				}
				try {
					// The pause between frames, taken outside the mutex, gives a waiting cancel()
					// the chance to acquire it.
					sleep(1);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 初始化视频缩略图生成器
	 * 
	 * @param source 源文件
	 * @param scaleWidth 宽度
	 * @param scaleHeight 高度
	 * @throws Exception
	 */
	public void init(String source, int scaleWidth, int scaleHeight)
			throws Exception {
		if (TextUtils.isEmpty(source) || scaleWidth <= 0 || scaleHeight <= 0) {
			throw new Exception("invalid param!!!");
		}
		nativeInit(source, scaleWidth, scaleHeight);
		// nativeInit is expected to leave a nonzero mNativeHandle, and zero counts as failure. The
		// fields below are set only after it succeeds.
		if (0L == mNativeHandle)
			throw new Exception("thumb generator init failed!!!");
		mSrcFile=source;
		mOutWidth = scaleWidth;
		mOutHeight = scaleHeight;
	}

	native void nativeInit(String source, int scaleWidth,
			int scaleHeight);
	native void nativeUninit();

	native boolean nativeGetThumbnailAtTime(long time, int[] buf);

	public void generateThumbAsynchronouslyForTimes(long[] times,
			ThumbnailCallBack callBack) throws Exception {
		if (0L == mNativeHandle)
			throw new Exception("thumb generator not init !!!");
		if (times == null) {
			return;
		}
		if (times.length == 0) {
			return;
		}
		// The worker reads mCallBack and mCancled from this object on every frame, so a new call
		// also replaces the callback of, and un-cancels, a thread that is still running.
		mCallBack = callBack;
		mCancled = false;
		GeneratorThread tThread = new GeneratorThread(this, times);
		tThread.start();
	}

	public void uninit() {
		if (0L!=mNativeHandle){
			nativeUninit();
		}		
	}
	
	public void cancel(){
		synchronized (mMutex) {
			mCancled=true;
		}
	}
}
