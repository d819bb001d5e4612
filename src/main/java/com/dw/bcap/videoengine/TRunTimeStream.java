/*
 * Drives a native runtime renderer that is bound to a TDisplayContext at init. Once set up, it
 * takes a TAssembler through setAssembler and applies batches of TRunTimeData edits through
 * process. It can also refresh, rotate, suspend, resume, toggle frame visibility and render into a
 * TRunTimeTarget. Every call except init and unInit needs the handle set by a successful init, and
 * each nonzero native result is rethrown as TException.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRectF;

import java.util.ArrayList;

public final class TRunTimeStream {

	/**
	 * Bit flags for TRunTimeData.flip. FLIP_H_V equals FLIP_HORI | FLIP_VERT, which is 1 | 2 = 3.
	 */
	public static final int FLIP_NONE = 0x00000000;
	public static final int FLIP_HORI = 0x00000001;
	public static final int FLIP_VERT = 0x00000002;
	public static final int FLIP_H_V  = 0x00000003;

	/**
	 * Mutable record describing one edit for process. Java does not validate its fields; they are
	 * handed to native code as they are.
	 */
	public static class TRunTimeData{

		public TRunTimeData(){
		}

		public int track;//受影响的是Frame Track还是Filter Track
		public int rotation;//旋转参数
		public int flip;//翻转参数
		public int index;// Frame/Filter的索引
		public TRectF updateRect;  //比如影响到Frame的缩放/位置高度参数
		public TRectF bindRect;
		public TBitmap bitmap;
		public TFilter filter;
	}

	private long mNativeHandle;

	/**
	 * The display context must be non-null. A handle still zero after nativeInit is reported as
	 * initException.
	 */
	public void init(TDisplayContext displayContext) throws TException {
		if (0 != mNativeHandle)
			throw TException.reInitException();

		if (null == displayContext)
			throw TException.invalidParamException();

		nativeInit(displayContext);

		if (0 == mNativeHandle)
			throw TException.initException();
	}

	native void nativeInit(TDisplayContext displayContext);

	native int nativeProcess(int type, ArrayList<TRunTimeData> data);

	native int nativeRefresh();

    native int nativeRender2Target(TRunTimeTarget target);

    native int nativeResume(Object arg);

    native int nativeRotate(int rotation);

    native TAssembler nativeSetAssembler(TAssembler assembler);

    native int nativeSuspend();

	native int nativeToggleFrameVisible(TFrame frame, boolean visible);

	native void nativeUninit();

	/**
	 * The whole list is checked before any native call. A null or empty list, or any null element,
	 * throws invalidParamException, so a batch is sent to native code whole or not at all. type is
	 * forwarded unchecked.
	 */
	public void process(int type, ArrayList<TRunTimeData> data) throws TException {
		if (0 == mNativeHandle) {
			throw TException.notInitException();
		}

		if (null == data || data.size() <= 0) {
			throw TException.invalidParamException();
		}

		for(TRunTimeData d : data){
			if(null == d){
				throw TException.invalidParamException();
			}
		}

		int error = nativeProcess(type, data);
		if (0 != error){
			throw TException.exception(error);
		}
	}

	/**
	 * Shorthand for process with type 0.
	 */
	public void process(ArrayList<TRunTimeData> data) throws TException {
		process(0, data);
	}

	public void refresh() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeRefresh();
		if (0 != error) {
			throw TException.exception(error);
		}
	}

	public void render2Target(TRunTimeTarget target) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == target)
			throw TException.invalidParamException();

		int error = nativeRender2Target(target);
		if (0 != error) {
			throw TException.exception(error);
		}
	}

	/**
	 * arg is an opaque Object that must be non-null; its type is not checked in Java.
	 */
	public void resume(Object arg) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == arg)
			throw TException.invalidParamException();

		int error = nativeResume(arg);
		if (0 != error) {
			throw TException.exception(error);
		}
	}

	public void rotate(int rotation) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeRotate(rotation);
		if (0 != error) {
			throw TException.exception(error);
		}
	}

	/**
	 * Unlike most methods here, the argument is not null-checked. The TAssembler that native code
	 * returns is passed back to the caller unchanged.
	 */
	public TAssembler setAssembler(TAssembler assembler) throws TException {
		if (0 == mNativeHandle) {
			throw TException.notInitException();
		}

		return nativeSetAssembler(assembler);
	}

	public void suspend() throws TException {
		if (0 == mNativeHandle) {
			throw TException.notInitException();
		}

		int error = nativeSuspend();
		if (0 != error) {
			throw TException.exception(error);
		}
	}

	public void toggleFrameVisible(TFrame frame, boolean visible) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == frame)
			throw TException.invalidParamException();

		int error = nativeToggleFrameVisible(frame, visible);
		if (0 != error) {
			throw TException.exception(error);
		}
	}

	/**
	 * Skips native teardown when there is no handle.
	 */
	public void unInit() {
		if (0 != mNativeHandle)
			nativeUninit();
	}
}
