/*
 * Splits or transcodes a media file into blocks, driven by a parameter set that build checks and
 * normalises before any work starts. build rejects inputs without both a video and an audio codec,
 * copies the caller's settings into a fresh TVideoSplitterParam, and clamps audio bitrate, output
 * size and crf. start launches one worker thread that passes those settings to
 * tffWrapper.blkTranscode, and stop asks the wrapper to force-stop it. Native code reports
 * progress, finished blocks and decoder switches through the callback methods, which forward them
 * to the registered TVideoSplitterCallback.
 */
package com.dw.videosplitter;

import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

public final class TVideoSplitter {
	public static final String OUT_PUT_PREFIX = "ffmpeg-spliter.mp4";
	/* 状态定义 */
	public static final int RES_OK = 0;
	public static final int RES_EXCEPTION = -2;

	public static final int INIT = 0x1;
	public static final int START = 0x2;
	public static final int PROCESS = 0x3;
	public static final int STOP = 0x4;
	public static final int UNINIT = 0x5;
	public static final int CANCELD = 0x6;

	public static final int CHG_REASON_CODEC_NOT_SUPPORT = 0x1;
	/** 硬件编码器CS设置不支持 **/
	public static final int CHG_REASON_CS_NOT_SUPPORT = 0x2;
	public static final int CHG_REASON_UNKNOWN = 0x3;

	// used by the native side
	private long mNativeHandle;

	private TVideoSplitterParam mParam;
	/**
	 * Created on the first start call and never cleared, so a splitter runs at most one worker.
	 */
	private TVideoSplitterThread mThread;

	private TVideoSplitterCallback mCallback;

	/**
	 * Input delegate that pulls video samples from native code for the splitter it was built with.
	 */
	static class TBaseInput implements TInputDelegate {
		TVideoSplitter mSplitter;

		public TBaseInput(TVideoSplitter splitter) {
			mSplitter = splitter;
		}

		@Override
		public int readInput(ByteBuffer buffer, TFrameInfo frameInfo) {
			return TVideoSplitter.nativeReadVideoSample(mSplitter, buffer,
					frameInfo);
		}
	}

	public TFFWrapper tffWrapper = new TFFWrapper();

	private TVideoSplitter() {
	}

	public static TVideoSplitter build(TVideoSplitterParam param)
			throws Exception {
		// 确定输入文件有视频
		TMediaInfo mi = TMediaInfo.getMediaInfo(param.mInputFile);
		// A missing media info or a zero codec id on either track throws, so audio-only or
		// video-only files are rejected.
		if (mi == null || mi.mVideoCodec == 0
				|| mi.mAudioCodec == 0) {
			throw new Exception("unsupported input file: " + param.mInputFile);
		}
		// 构造TVideoSplitter对象
		TVideoSplitter splitter = new TVideoSplitter();
		// 合并参数
		TVideoSplitterParam paramNew = new TVideoSplitterParam();

		paramNew.mInputFile = param.mInputFile;
		paramNew.mOutDir = param.mOutDir;
		paramNew.mLogFile = param.mLogFile;
		paramNew.mCreationTime = param.mCreationTime;
		paramNew.mStart = param.mStart;
		paramNew.mLen = param.mLen;

		paramNew.mMaxOutWidth = param.mMaxOutWidth;
		paramNew.mMaxOutHeight = param.mMaxOutHeight;

		paramNew.mVideoBitrate = param.mVideoBitrate;
		paramNew.mVideoFpsDen = param.mVideoFpsDen;
		paramNew.mVideoFpsNum = param.mVideoFpsNum;

		paramNew.mBlockSize = param.mBlockSize;
		paramNew.mBlockExt = param.mBlockExt;
		// Software coding is forced below Jelly Bean whatever the caller requested.
		paramNew.mSWCodec = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? true : param.mSWCodec;

		paramNew.mVideoCodec = 28;
		paramNew.mAudioCodec = 86018;
		paramNew.mAudioChannel = param.mAudioChannel;
		paramNew.mAudioSampleRate = param.mAudioSampleRate;
		paramNew.mAudioBitDepth = 16;
		// 强制比特率
		if (param.mAudioBitrate > 128000
				|| param.mAudioBitrate <= 0) {
			paramNew.mAudioBitrate = 128000;
		} else {
			paramNew.mAudioBitrate = param.mAudioBitrate;
		}
		paramNew.mWidth = param.mWidth;
		paramNew.mHeight = param.mHeight;
		paramNew.mInputDelegate = new TBaseInput(splitter);

		// 实际处理宽度
		if (paramNew.mWidth > paramNew.mHeight) {
			if (paramNew.mWidth > param.mMaxOutWidth) {
				paramNew.mWidth = param.mMaxOutWidth;
				paramNew.mHeight = param.mHeight * param.mMaxOutWidth
						/ param.mWidth / 2 * 2;
			}
		} else {
			if (paramNew.mHeight > param.mMaxOutWidth) {
				paramNew.mHeight = param.mMaxOutWidth;
				paramNew.mWidth = param.mWidth * param.mMaxOutWidth
						/ param.mHeight / 2 * 2;
			}
		}
		// 码率控制
		if (param.crf == null) {
			paramNew.crf = 26;
		} else if (param.crf < 23) {
			paramNew.crf = 23;
		} else {
			paramNew.crf = param.crf;
		}
		splitter.mParam = paramNew;
		return splitter;
	}

	static native int nativeGetKeyFramePos(String file, int pos, boolean flag);

	static native int nativeGetMediaInfo(String file, TMediaInfo info);

	static native int nativeReadVideoSample(TVideoSplitter splitter,
			ByteBuffer buffer, TFrameInfo frameInfo);

	native int nativeDoStep();

	native int nativeInit(TVideoSplitterParam param);

	native int nativeStart();

	native int nativeStop();

	native int nativeUnInit();

	// called from native code
	void callback1(int time, int total, int width, int height) {
		if (mCallback != null) {
			mCallback.onProgress(time, total, width, height);
		}
	}

	// called from native code
	void callback2(String blockPath, int start, boolean end) {
		if (mCallback != null) {
			mCallback.onOneBlockReady(blockPath, start, end);
		}
	}

	// called from native code
	void callback3(boolean softDecoder, boolean result, int reson) {
		if (mCallback != null) {
			mCallback.onDecoderChanged(softDecoder, result, reson);
		}

	}

	/**
	 * Also hands the listener to tffWrapper so the transcode path reports to the same callback.
	 */
	public void setCallback(TVideoSplitterCallback callback) {
		mCallback = callback;
		// 写ffmpeg专用回调
		tffWrapper.sblkCallback = callback;
	}

	/**
	 * A second call is ignored because mThread stays set, so a finished splitter cannot be
	 * restarted.
	 */
	public void start() {
		if (mThread != null) {
			return;
		}

		mThread = new TVideoSplitterThread(this);
		mThread.start();
	}

	/**
	 * Does nothing before start, and the thread only force-stops a transcode that has not ended.
	 */
	public void stop() {
		if (mThread != null) {
			mThread.stopFFMPEG();
		}
	}

	public static final class TVideoSplitterParam {
		public String mInputFile;
		public String mOutDir; //blocks Dir
		public String mLogFile;
		public String mCreationTime;//for modifying metadata

		/** when image video > maxOutWidth,will be scaled down */
		public int mMaxOutWidth;
		public int mMaxOutHeight;

		public int mVideoFpsNum = 0;
		public int mVideoFpsDen;
		/** bit per second */
		public int mVideoBitrate;
		public Integer crf;

		public int mBlockSize;
		public String mBlockExt;

		int mAudioCodec;
		public int mAudioChannel;
		public int mAudioBitrate;
		int mAudioBitDepth;
		public int mAudioSampleRate;

		public boolean mSWCodec;
		int mVideoCodec;

		public int mStart;
		public int mLen;
		public Integer mRotate;

		public Integer mWidth;
		public Integer mHeight;

		TInputDelegate mInputDelegate;
	}

	public interface TVideoSplitterCallback {
		/**
		 * called when progress update
		 */
		void onProgress(int cur, int total, int width, int height);

		void onOneBlockReady(String path, int index, boolean last);

		void onDecoderChanged(boolean softDecoder, boolean result, int reson);
	}

	static final class TVideoSplitterThread extends Thread {
		/**
		 * Volatile because the worker writes these flags while stop reads them from the caller's
		 * thread.
		 */
		public volatile boolean mEnded = false;
		public volatile boolean mStoped = false;

		private TVideoSplitter mSplitter;

		public TVideoSplitterThread(TVideoSplitter splitter) {
			mSplitter = splitter;
		}

		@Override
		public void run() {

			// Any exception is logged and swallowed, which leaves mEnded false.
			try {
				long startTime = System.currentTimeMillis();
				mEnded = false;
				TVideoSplitterParam param = mSplitter.mParam;
				mSplitter.tffWrapper.currentLength = param.mLen;
				mSplitter.tffWrapper.filePath = param.mOutDir+"/"+OUT_PUT_PREFIX;
				// Start and length are given in milliseconds and passed as seconds, so mStart 1500
				// becomes 1.5. Output goes to a fixed file name inside mOutDir.
				mSplitter.tffWrapper.blkTranscode(param.mInputFile,
						param.mBlockSize, param.mStart / 1000.0,
						param.mLen / 1000.0, param.crf, 25,
						param.mAudioBitrate, param.mWidth, param.mHeight,
						param.mCreationTime, param.mOutDir+"/"+OUT_PUT_PREFIX);
				mEnded = true;
				long endTime = System.currentTimeMillis();
				Log.e("TVideoSplitter", "all cost  " + (endTime - startTime));
				return;
			} catch (Exception e) {
				Log.e("xx", "split failed", e);
			}
		}

		public void stopFFMPEG() {
			if (!mEnded) {
				mSplitter.tffWrapper.forceStop();
			}
		}
	}
}
