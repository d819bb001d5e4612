/*
 * Sets up and runs one background transcode that cuts an input video into blocks. build checks the
 * input with TMediaInfo, copies the caller's settings into a fresh parameter object, and fits the
 * output size, audio bitrate and quality value to limits. start runs a single worker thread that
 * passes those settings to TFFWrapper. stop asks the wrapper to stop while that run is still
 * going. Progress, finished blocks and decoder changes come back through TVideoSplitterCallback,
 * which is also handed to the wrapper directly.
 */
package com.dw.ffwrapper;

import android.os.Build;
import android.util.Log;

public final class TVideoSplitter {
	public final static String OUT_PUT_PREFIX = "ffmpeg-spliter.mp4";
	public static final int RES_OK = 0;
	public static final int RES_EXCEPTION = -2;
	public final static int INIT = 1;
	public final static int START = 2;
	public final static int PROCESS = 3;
	public final static int STOP = 4;
	public final static int UNINIT = 5;
	public final static int CANCELD = 6;
	
	public final static int CHG_REASON_CODEC_NOT_SUPPORT = 1;
	public final static int CHG_REASON_CS_NOT_SUPPORT = 2;
	public final static int CHG_REASON_UNKNOWN = 3;
	
	static native int nativeGetMediaInfo(final String filePath, final TMediaInfo info);
	static native int nativeGetKeyFramePos(final String filePath, final int second, final boolean direction);
	
	private TVideoSplitterParam mParam;
	private TVideoSplitterThread mThread;
	private TVideoSplitterCallback mCallback;
	private long mNativeHandle;
	public TFFWrapper tffWrapper = new TFFWrapper();
	
	private TVideoSplitter() {
		
	}
	
	/**
	 * Only build fills the package-private codec and bit-depth fields, so callers cannot choose
	 * them.
	 */
	public final static class TVideoSplitterParam {
		public String mInputFile;
		public String mOutDir;
		public String mLogFile;	
		public String mCreationTime;
		public Integer mWidth;
		
		public Integer mHeight;
		public Integer mRotate;
		public int mMaxOutWidth;
		public int mMaxOutHeight;

		public int mStart;
		public int mLen;

		public int mVideoBitrate;
		public int mVideoFpsNum;
		public int mVideoFpsDen;
		public int mBlockSize;
		public String mBlockExt;

		public int mAudioChannel;
		public int mAudioSampleRate;
		public int mAudioBitrate;

		int mVideoCodec;
		int mAudioCodec;

		int mAudioBitDepth;
		public boolean mSWCodec;

		public Integer crf;
		public boolean isHighDefinition;
	}
	
	/**
	 * createVideoSplitter
	 *
	 * @param param
	 */
	public static TVideoSplitter build(TVideoSplitterParam param) throws Exception {
		// An input that TMediaInfo reports as unsupported throws before any splitter exists, and
		// the message carries its reason.
		TMediaInfo info = TMediaInfo.getMediaInfo(param.mInputFile);
		if(!info.isSupport()) {
			throw new Exception("unsupported input file: " + param.mInputFile + ", reason: " + info.getUnSupportReason());
		}
		TVideoSplitter ffmpegSpliter = new TVideoSplitter();
		
		// The splitter works on its own copy, so later edits to the caller's object do not reach a
		// running thread.
		TVideoSplitterParam tmpParam = new TVideoSplitterParam();
		tmpParam.mInputFile = param.mInputFile;
		tmpParam.mOutDir = param.mOutDir;
		tmpParam.mLogFile = param.mLogFile;	
		tmpParam.mCreationTime = param.mCreationTime;
		tmpParam.mStart = param.mStart;
		tmpParam.mLen = param.mLen;
		tmpParam.mMaxOutWidth = param.mMaxOutWidth;
		tmpParam.mMaxOutHeight = param.mMaxOutHeight;
		tmpParam.mVideoBitrate = param.mVideoBitrate;
		tmpParam.mVideoFpsDen = param.mVideoFpsDen;
		tmpParam.mVideoFpsNum = param.mVideoFpsNum;
		tmpParam.mBlockSize = param.mBlockSize;
		tmpParam.mBlockExt = param.mBlockExt;
		
		// Below Jelly Bean the software codec is forced, whatever the caller asked for.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			tmpParam.mSWCodec = true;
		} else {
			tmpParam.mSWCodec = param.mSWCodec;
		}
		
		// Fixed codec ids, not taken from the caller.
		int videoCodec = 28;
		int audioCodec = 0x15002;
		
		tmpParam.mVideoCodec = videoCodec;
		tmpParam.mAudioCodec = audioCodec;
		tmpParam.mAudioChannel = param.mAudioChannel;
		tmpParam.mAudioSampleRate = param.mAudioSampleRate;
		tmpParam.mAudioBitDepth = 16;
		// Zero, negative or over-cap values fall back to the cap: 0 or 200000 become 128000, while
		// 96000 stays.
		if(param.mAudioBitrate > 128000 || param.mAudioBitrate <= 0) {
			tmpParam.mAudioBitrate = 128000;
		} else {
			tmpParam.mAudioBitrate = param.mAudioBitrate;
		}
		
		//check output file size
		Integer videoMaxSide = Math.max(param.mWidth.intValue(), param.mHeight.intValue());
		Integer videoMinSide = Math.min(param.mWidth.intValue(), param.mHeight.intValue());
		Integer maxOutSide = Math.max(param.mMaxOutWidth, param.mMaxOutHeight);
		Integer minOutSide = Math.min(param.mMaxOutWidth, param.mMaxOutHeight);
		tmpParam.mWidth = param.mWidth;
		tmpParam.mHeight = param.mHeight;
		// Resizes only when a side exceeds its limit and keeps the aspect ratio. Example:
		// 1920x1080 against 1280x720 gives equal ratios, so the else branch sets height 720 and
		// width round(720*1.778)=1280.
		if(videoMaxSide.intValue() > maxOutSide.intValue() || videoMinSide.intValue() > minOutSide.intValue()) {
			final float videaRatio =(float)param.mWidth.intValue() / param.mHeight.intValue();
			final float outRatio = (float)maxOutSide.intValue() / minOutSide.intValue();
			// The source is wider than the output box, so the long side is capped by the width.
			if(videaRatio > outRatio) {
				if(param.mWidth.intValue() > maxOutSide.intValue()) {
					tmpParam.mWidth = maxOutSide;
					tmpParam.mHeight = Math.round(tmpParam.mWidth.intValue() / videaRatio);
				}
			} else {
				if(videaRatio >= 1) {
					if(param.mHeight.intValue() > minOutSide.intValue()) {
						tmpParam.mHeight = minOutSide;
						tmpParam.mWidth = Math.round(tmpParam.mHeight.intValue() * videaRatio);
					}
					
				} else {
					// Portrait case. Example: 1080x1920 against 1280x720 gives 1.778, which is not
					// above 1.778, so the width becomes 720 and the height round(720/0.5625)=1280.
					if((float)param.mHeight.intValue() / param.mWidth.intValue() > outRatio) {
						if(param.mHeight.intValue() > maxOutSide.intValue()) {
							tmpParam.mHeight = maxOutSide;
							tmpParam.mWidth = Math.round(tmpParam.mHeight.intValue() * videaRatio);
						}
					} else if(param.mWidth.intValue() > minOutSide.intValue()) {
						tmpParam.mWidth = minOutSide;
						tmpParam.mHeight = Math.round(tmpParam.mWidth.intValue() / videaRatio);
					}
					
				}
			}
		}
		// Clears the low bit so both sides are even, e.g. 1281 becomes 1280.
		tmpParam.mWidth =(tmpParam.mWidth.intValue() >> 1) << 1;
		tmpParam.mHeight = (tmpParam.mHeight.intValue() >> 1) << 1;
		// A missing quality value becomes 26 and one below 23 becomes 23, e.g. 20 becomes 23 and
		// 28 stays 28.
		tmpParam.crf = param.crf == null ? Integer.valueOf(26) : (param.crf.intValue() < 23 ? Integer.valueOf(23) : param.crf);
		tmpParam.isHighDefinition = param.isHighDefinition;
		ffmpegSpliter.mParam = tmpParam;
		return ffmpegSpliter;
	}
	
	/**
	 * Kept in two places: here for callback1 to callback3, and on the wrapper, which reports to it
	 * directly.
	 */
	public void setCallback(TVideoSplitterCallback callback) {
		mCallback = callback;
		tffWrapper.sblkCallback = callback;
	}
	
	/**
	 * Runs at most once per splitter: mThread is never cleared, so later calls return even after
	 * the run ends.
	 */
	public void start() {
		if(mThread != null) {
			return;
		}
		mThread = new TVideoSplitterThread(this);
		mThread.start();
	}
	
	/**
	 * Before start this does nothing.
	 */
	public void stop() {
		if(mThread != null) {
			mThread.stopFFMPEG();
		}
	}
	
	/**
	 * Each callback method drops the event when no callback is set.
	 */
	void callback1(int videoCurrTime, int videoTotalTime, int maxSliceFinishedIdx, int maxSliceNum) {
		if(mCallback != null) {
			mCallback.onProgress(videoCurrTime, videoTotalTime, maxSliceFinishedIdx, maxSliceNum);
		}
	}
	
	void callback2(String outPutFilePath, int Idx, boolean lastFinish) {
		if(mCallback != null) {
			mCallback.onOneBlockReady(outPutFilePath, Idx, lastFinish);
		}
	}
	
	void callback3(boolean isSuportHWCodec, boolean isSuportHWTransform, int errorCode) {
		if(mCallback != null) {
			mCallback.onDecoderChanged(isSuportHWCodec, isSuportHWTransform, errorCode);
		}
	}
	
	/**
	 * 中间线程
	 */
	final static class TVideoSplitterThread extends Thread {
		private TVideoSplitter mSplitter;
		/**
		 * Volatile because stop reads it from a caller thread while run writes it on the worker.
		 */
		public volatile boolean mEnded = false;
		public volatile boolean mStoped = false;
		public TVideoSplitterThread(TVideoSplitter splitter) {
			super();
			mSplitter = splitter;
		}
		
		@Override
		public void run() {
			try {
				//切片开始
				long startSystemTime = System.currentTimeMillis();
				mEnded = false;
					final TVideoSplitterParam params = mSplitter.mParam;
					// The length and output path go onto the wrapper before transcoding begins.
					mSplitter.tffWrapper.currentLength = params.mLen;
					mSplitter.tffWrapper.filePath = params.mOutDir + "/" + OUT_PUT_PREFIX;
					if (params.isHighDefinition) {
						// Start and length go from milliseconds to seconds, e.g. 5000 becomes 5.0.
						// The high-definition flag picks the transcode routine, and both routines
						// get the same arguments.
						mSplitter.tffWrapper.blkHighTranscode(params.mInputFile, params.mBlockSize, params.mStart / 1000.0, params.mLen / 1000.0, params.crf, 25, params.mAudioBitrate, params.mWidth, params.mHeight, params.mCreationTime, params.mOutDir + "/" + OUT_PUT_PREFIX);

					} else {
						mSplitter.tffWrapper.blkTranscode(params.mInputFile, params.mBlockSize, params.mStart / 1000.0, params.mLen / 1000.0,
								params.crf, 25, params.mAudioBitrate, params.mWidth, params.mHeight, params.mCreationTime, params.mOutDir + "/" + OUT_PUT_PREFIX);

					}
				// Reached only when the transcode returns normally; after an exception mEnded
				// stays false.
				mEnded = true;
				Log.e("TVideoSplitter", "all cost " + " " + (System.currentTimeMillis() - startSystemTime));
			} catch (Exception ex) {
				// Reported as the transcoder reports a failed run, so the caller stops waiting.
				Log.e("xx", "split failed", ex);
				mSplitter.callback1(RES_EXCEPTION, CANCELD, 0, mSplitter.mParam.mLen);
			}
			
		}
		
		public void stopFFMPEG() {
			// A run that has already finished is not sent forceStop.
			if (!mEnded) {
				mSplitter.tffWrapper.forceStop();
			}
		}
	}
	



	
	//切片返回p状态
	public interface TVideoSplitterCallback {
		/**
		 * 解码信息
		 */
		public void onDecoderChanged(boolean isSuportHWCodec, boolean isSuportHWTransform, int errorCode);
		/**
		 * 进度回调 
		 * videoCurrTime 写入视频时间时长
		 * videoTotalTime 处理输入视频时长
		 * maxSliceFinishedIdx 最大完成切片文件的index. 则说明之前的切片都已经完成
		 * maxSliceNum 输出切片最大按长度或者固定个数
		 */
		public void onProgress(int videoCurrTime, int videoTotalTime, int maxSliceFinishedIdx, int maxSliceNum);
		
		/**
		 * 某个分片完成
		 */
		void onOneBlockReady(String outPutFilePath, int Idx, boolean lastFinish);

	}
}
