/*
 * Deprecated wrapper over a native template search that starts from the path given to init.
 * asStickerFinder and asThemeFinder each send one mode flag to native code, and nextSticker and
 * nextTheme return objects produced natively. init must succeed before any other call.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TParamChecker;
import com.dw.btve.common.TException;

@Deprecated
public final class TTemplateFinder {

	/**
	 * Private flag values passed to nativeAsFinder, so callers can pick them only through
	 * asStickerFinder or asThemeFinder.
	 */
	private static final int FINDER_FLAG_TT = 0x00000100; //sticker finder

	private static final int FINDER_FLAG_MV = 0x00001000;  //theme finder, vertical video
	private static final int FINDER_FLAG_MH = 0x00002000;  //theme finder, horizontal video
	private long mNativeHandle;

	public void asStickerFinder() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeAsFinder(FINDER_FLAG_TT);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * A vertical video selects FINDER_FLAG_MV; otherwise FINDER_FLAG_MH is used.
	 */
	public void asThemeFinder(boolean isVerticalVideo) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeAsFinder(isVerticalVideo ? FINDER_FLAG_MV : FINDER_FLAG_MH);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * A path that TParamChecker.isEmpty reports as empty is rejected before nativeInit. A handle
	 * still zero afterwards is reported as initException.
	 */
	public void init(String finderPath) throws TException {
		if (0 != mNativeHandle)
			throw TException.reInitException();

		if (TParamChecker.isEmpty(finderPath))
			throw TException.invalidParamException();

		nativeInit(finderPath);

		if (0 == mNativeHandle)
			throw TException.initException();
	}

	native int nativeAsFinder(int finderFlag);

	native void nativeInit(String finderPath);

	native TSticker nativeNextSticker();

	native TTheme nativeNextTheme();

	native void nativeUnInit();

	/**
	 * The native result is returned unchecked. Java does not verify that a finder mode was
	 * selected first.
	 */
	public TSticker nextSticker() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeNextSticker();
	}

	public TTheme nextTheme() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeNextTheme();
	}

	/**
	 * Skips native teardown when there is no handle.
	 */
	public void unInit() {
		if (0 != mNativeHandle)
			nativeUnInit();
	}
}
