/*
 * Decodes a file's video track with codec wrappers on a background thread and turns each decoded
 * frame, through native code, into a caller-sized byte buffer that readVideoFrame copies out. open
 * configures the codec and preallocates a small pool of output buffers, and start starts the codec
 * and the decoder thread. stop halts the thread, stops and reconfigures the codec and resets every
 * queue so start can run again, and close releases the codec. Empty buffers sit in mProducerList,
 * while filled ones sit in mConsumerList in step with their frame infos in mOuFrameList, all
 * guarded by mConProMutex. The codec itself is only touched under mDecoderMutex.
 */
package com.dw.videosplitter;

import android.media.MediaCodec;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class TVideoDecoder {

	private static final String TAG = "TVideoDecoder";

	private TMediaCodec mDecoder;
	private TMediaFormat mOutFormat;
	private TMediaFormat mVideoFormat;
	private long mHandle;

	/**
	 * Output width, height and format, handed to nativeCreate and used to size the pooled buffers.
	 */
	private int mOuWidth;
	private int mOuHeight;
	private int mOuFormat;
	private volatile boolean mDecoderStarted;
	private volatile boolean mThreadStarted;
	private TDecoderThread mDecoderThread;
	private TInputDelegate mInput;
	private volatile boolean mInputEnd;
	private volatile boolean mVideoEnd;
	private volatile boolean mRunException;
	private Object mDecoderMutex = new Object();
	/**
	 * Infos of input frames queued to the codec, kept in ascending stamp order; each decoded
	 * output takes the head entry.
	 */
	private List<TFrameInfo> mFrameList = new ArrayList<TFrameInfo>();
	private Object mConProMutex = new Object();
	/**
	 * Infos ready for the reader, including format-change (-100) and end markers; only picture
	 * frames have a matching buffer in mConsumerList.
	 */
	private List<TFrameInfo> mOuFrameList = new ArrayList<TFrameInfo>();
	private List<byte[]> mConsumerList = new ArrayList<byte[]>();
	private List<byte[]> mProducerList = new ArrayList<byte[]>();
	private String mLogFile;
	/**
	 * The pool size caps how many decoded frames can wait for the reader before the thread stalls.
	 */
	private static int CACHE_COUNT = 5;

	class TDecoderThread extends Thread {
		public volatile boolean mStopByUser = false;
		private int mInputIndex = -1;

		/**
		 * A result of 0 queues the read frame and records its info; -2 queues an empty buffer with
		 * the frame's flag and marks input as ended. Any other result keeps mInputIndex, so the
		 * same codec buffer is retried on the next pass.
		 */
		private void readInput(ByteBuffer buff, TFrameInfo frameInfo) {
			final int rd = mInput.readInput(buff, frameInfo);
			try {
				if (rd == 0) {
					mDecoder.queueInputBuffer(mInputIndex, 0, frameInfo.mSize,
							0, frameInfo.mFlag);
					addFrame(frameInfo);
					mInputIndex = -1;
				} else if (rd == -2) {
					mDecoder.queueInputBuffer(mInputIndex, 0, 0, 0,
							frameInfo.mFlag);
					mInputIndex = -1;
					mInputEnd = true;
				}
			} catch (Throwable e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Writes the stack traces of the exception's cause chain, followed by the decoder state,
		 * to mLogFile, replacing an existing file. Nothing is written if the path is a directory,
		 * a file left half-written is deleted, and every failure is swallowed.
		 */
		private void writeException(Exception exception) {
			if (exception == null)
				return;
			try {
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				Throwable ex = exception.getCause();
				while (ex != null) {
					ex.printStackTrace(pw);
					ex = ex.getCause();
				}
				pw.close();
				String result = writer.toString();
				if (TextUtils.isEmpty(result)) {
					result = "";
				}
				if (TextUtils.isEmpty(mLogFile))
					return;
				File file = new File(mLogFile);
				if (file.exists()) {
					if (!file.isFile())
						return;
					file.delete();
				}

				try {
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(result.getBytes());
					fos.flush();
					fos.write((",decoder:" + mDecoder).getBytes());
					fos.write((",outformat:" + mOuFormat).getBytes());
					fos.write((",videoend:" + mVideoEnd).getBytes());
					fos.write((",inputend:" + mInputEnd).getBytes());
					fos.write((",nativehandle:" + mHandle).getBytes());
					fos.flush();
					fos.close();
				} catch (Exception ex2) {
					if (file.exists()) {
						file.delete();
					}
				}

			} catch (Exception ex) {

			}
		}

		/**
		 * Each pass holds mDecoderMutex, so stop() cannot stop or reconfigure the codec in the
		 * middle of a pass.
		 */
		public void run() {
			byte[] buf = null;
			for (;;) {
				try {
					if (mRunException)
						break;
					synchronized (mDecoderMutex) {
						if (mStopByUser)
							break;
						if (mDecoder == null)
							break;
						if (mVideoEnd)
							break;
						// feed input until no input buffer is free or the input has ended
						while (!mInputEnd) {
							if (mInputIndex < 0) {
								mInputIndex = mDecoder
										.dequeueInputBuffer(2000);
								if (mInputIndex < 0)
									break;
							}
							TFrameInfo frameInfo = new TFrameInfo();
							readInput(mDecoder.getInputBuffers()[mInputIndex],
									frameInfo);
						}
						// Without a free pooled buffer the thread sleeps and retries, which
						// throttles decoding to the pace of the reader.
						if (buf == null) {
							synchronized (mConProMutex) {
								if (!mProducerList.isEmpty()) {
									buf = mProducerList.remove(0);
								}
							}
						}
						if (buf == null) {
							try {
								sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						TBufferInfo bufferInfo = new TBufferInfo();
						// All input is queued and every queued frame has been matched, so an end
						// marker is posted and the unused buffer goes back to the pool.
						if (mInputEnd && 0 == listCount()) {
							mVideoEnd = true;
							Log.e(TAG, "decoder end 1");
							TFrameInfo endInfo = TFrameInfo.endInfo();
							synchronized (mConProMutex) {
								mOuFrameList.add(endInfo);
								mProducerList.add(buf);
							}
							break;
						}
						int index = mDecoder.dequeueOutputBuffer(
								bufferInfo, 2000);
						if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							mOutFormat = mDecoder.getOutpuFormat();
							// -100 marks an output format change
							TFrameInfo formatFrame = new TFrameInfo(-100);
							formatFrame.mOutForamt = mOutFormat.colorFormat();
							synchronized (mConProMutex) {
								mOuFrameList.add(formatFrame);
							}
						}
						if (index >= 0) {
							if ((bufferInfo.flags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM
									|| (mInputEnd && 0 == listCount())) {
								mVideoEnd = true;
								Log.e(TAG, "decoder end 2");
							}
							if (mVideoEnd
									&& (bufferInfo.flags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
								mDecoder.releaseOutputBuffer(index, false);
								Log.e(TAG, "decoder end 3");
								TFrameInfo endInfo = TFrameInfo.endInfo();
								synchronized (mConProMutex) {
									mOuFrameList.add(endInfo);
									mProducerList.add(buf);
								}
								break;
							}
							// Outputs are matched to the pending input with the smallest stamp.
							TFrameInfo frameInfo = mFrameList.remove(0);
							ByteBuffer outputBuffer = mDecoder
									.getOutputBuffers()[index];
							// The converter is created lazily because the input size and colour
							// format come from the output format, which is known only once output
							// arrives.
							if (0 == mHandle) {
								mHandle = nativeCreate(
										mOutFormat.width(),
										mOutFormat.height(),
										mOutFormat.colorFormat(), mOuWidth,
										mOuHeight, mOuFormat);
							}
							if (0 == mHandle) {
								mDecoder.releaseOutputBuffer(index, false);
								break;
							}
							nativeConvert(mHandle, outputBuffer,
									bufferInfo.offset(), bufferInfo.size(),
									mOutFormat.stride(),
									mOutFormat.sliceHeight(), buf);
							mDecoder.releaseOutputBuffer(index, false);
							// The last frame's span is stretched to cover the latest remaining
							// input. With a stamp of 1000 and a removed entry of stamp 1033 and
							// span 33, the span becomes 1033 + 33 - 1000 = 66.
							if (mVideoEnd) {
								TFrameInfo nextFrame = removeLaster();
								if (null != nextFrame) {
									frameInfo.mSpan = nextFrame.mStamp
											+ nextFrame.mSpan
											- frameInfo.mStamp;
								}
							}
							frameInfo.mOutForamt = mOuFormat;
							synchronized (mConProMutex) {
								mOuFrameList.add(frameInfo);
								mConsumerList.add(buf);
							}
							buf = null;
						} else {
							continue;
						}
					}
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					// Setting mRunException stops the loop and makes readVideoFrame return the
					// run-exception info.
					writeException(e);
					mRunException = true;
					break;
				}

			}
			// The converter is destroyed however the loop ends, and the handle is reset so the
			// next run creates a new one.
			nativeDestroy(mHandle);
			mHandle = 0;
		}
	};

	/**
	 * Inserts before the first larger stamp, so equal stamps keep their arrival order. For
	 * example, [0, 66] plus 33 gives [0, 33, 66].
	 */
	private void addFrame(TFrameInfo frameInfo) {
		int size = mFrameList.size();
		for (int i = 0; i < size; i++) {
			if (mFrameList.get(i).mStamp > frameInfo.mStamp) {
				mFrameList.add(i, frameInfo);
				return;
			}
		}
		mFrameList.add(frameInfo);
	}

	/**
	 * Returns and removes the entry with the latest stamp, or null if none are pending.
	 */
	private TFrameInfo removeLaster() {
		int size = mFrameList.size();
		if (size > 0) {
			TFrameInfo endInfo = mFrameList.remove(size - 1);
			return endInfo;
		} else {
			return null;
		}
	}

	public void close() throws Throwable {
		if (mDecoder != null) {
			mDecoder.release();
			mDecoder = null;
		}
		mOuWidth = 0;
		mOuHeight = 0;
		mInput = null;
		mOutFormat = null;
		mLogFile = null;
		mRunException = false;
	}

	public void open(String dataSource, int ouWidth, int ouHeight,
			int outFormat, TInputDelegate input, String logFile)
			throws Throwable {
		if (input == null) {
			throw new Exception("input delegate is null!!!");
		}
		if (ouWidth < 0 || ouHeight < 0) {
			throw new Exception("ouWidth or ouHeight is invalid!!!!");
		}
		TMediaExtractor mediaExtractor = new TMediaExtractor();
		mediaExtractor.setDataSource(dataSource);
		TMediaFormat videoFormat = mediaExtractor.getVideoFormat();
		if (videoFormat == null) {
			mediaExtractor.release();
			throw new Exception("create media extractor failed!!!");
		}
		try {
			// The extractor is needed only to read the track format, and the finally block
			// releases it whether or not codec creation succeeds.
			mDecoder = TMediaCodec.createDecoderByType(videoFormat.mime());
			if (mDecoder == null) {
				throw new Exception("create decoder failed!!!");
			} else {
				mDecoder.configureDecoder(videoFormat);
				mVideoFormat = videoFormat;
			}
		} finally {
			mediaExtractor.release();
		}
		mOuWidth = ouWidth;
		mOuHeight = ouHeight;
		mOuFormat = outFormat;
		mInput = input;
		mLogFile = logFile;
		mProducerList.clear();
		fillProducerList();
	}

	private void fillProducerList() {
		int cacheCount = CACHE_COUNT;
		// Frames larger than 1920x1080 pixels get a pool of only 2 buffers. Each buffer holds 1.5
		// bytes per pixel, so 1280x720 takes 1382400 bytes.
		if (mOuWidth * mOuHeight > 1920 * 1080)
			cacheCount = 2;
		for (int i = 0; i < cacheCount; i++) {
			byte[] buf = new byte[mOuWidth * mOuHeight * 3 / 2];
			mProducerList.add(buf);
		}
	}

	/**
	 * Requires a started decoder and a buf at least as long as a pooled buffer. The copied buffer
	 * goes back to the producer pool, letting the thread decode into it again, and an info with
	 * flag -1 makes the caller sleep 4 ms before it is returned.
	 */
	public TFrameInfo readVideoFrame(byte[] buf) throws Exception {

		if (mDecoder == null) {
			throw new Exception("decoder not created when rvf!!!");
		}
		if (!mDecoderStarted) {
			throw new Exception("decoder not started before rvf!!!");
		}
		TFrameInfo info = null;
		synchronized (mConProMutex) {
			if (mRunException) {
				info = TFrameInfo.runException();
			} else if (mOuFrameList.isEmpty()) {
				info = mVideoEnd ? TFrameInfo.endInfo() : TFrameInfo
						.noReadyInfo();
			} else {
				info = mOuFrameList.remove(0);
				// only frames with picture data hold a buffer in the consumer list
				if (info.mFlag != -1
						&& info.mFlag != -100
						&& info.mFlag != -1
						&& info.mFlag != 4) {
					byte[] yuv = mConsumerList.remove(0);
					System.arraycopy(yuv, 0, buf, 0, yuv.length);
					mProducerList.add(yuv);
				}
			}
		}
		if (info.mFlag == -1) {
			try {
				Thread.sleep(4);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Does nothing on a second call; the codec is started before the thread that feeds it.
	 */
	public void start() throws Throwable {
		if (mDecoder == null) {
			throw new Exception("decoder not created when start!!!");
		}
		if (mDecoderStarted)
			return;
		mDecoder.start();
		mDecoderStarted = true;
		mDecoderThread = new TDecoderThread();
		mDecoderThread.start();
		mThreadStarted = true;
	}

	/**
	 * The thread sees mStopByUser at its next check inside mDecoderMutex. Stopping the codec under
	 * that mutex keeps it from being stopped mid-pass, and the queues and flags are then reset so
	 * start() can run again.
	 */
	public void stop() throws Throwable {
		if (mDecoder == null) {
			throw new Exception("decoder not created when stop!!!");
		}
		if (!mDecoderStarted) {
			throw new Exception("decoder not started before stop!!!");
		}
		if (mThreadStarted) {
			mDecoderThread.mStopByUser = true;
			mDecoderThread = null;
			mThreadStarted = false;
		}
		synchronized (mDecoderMutex) {
			mDecoder.stop();
			// a stopped codec must be configured again before start
			mDecoder.configureDecoder(mVideoFormat);
		}
		clearFrame();
		mOuFrameList.clear();
		mProducerList.clear();
		mConsumerList.clear();
		fillProducerList();
		mInputEnd = false;
		mVideoEnd = false;
		mDecoderStarted = false;
	}

	/**
	 * Counts input frames queued to the codec that have not yet been matched to an output.
	 */
	private int listCount() {
		return mFrameList.size();
	}

	private void clearFrame() {
		mFrameList.clear();
	}

	private native long nativeCreate(int inWidth, int inHeight, int inFormat,
			int outWidth, int outHeight, int outFormat);

	private native void nativeConvert(long handle, ByteBuffer buf, int offset,
			int size, int widthStride, int heightStride, byte[] outBuf);

	private native void nativeDestroy(long handle);
}
