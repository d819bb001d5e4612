/*
 * Java front end to a native video assembler that combines frames, filters, a theme and audio
 * fades into one timeline. Every public method except init and unInit first requires a nonzero
 * native handle and otherwise throws notInitException. It then checks or clamps its arguments,
 * calls the matching native method, and turns any nonzero int result into a TException carrying
 * that code. Audio fades come back as TAudioFade objects that hold their own native handle, which
 * removeAudioFade later uses. Getters return the objects that native code builds, unchanged.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;

public final class TAssembler {

	/**
	 * Track ids accepted by the deprecated per-track volume methods. Any other value is rejected
	 * with invalidParamException before native code is reached.
	 */
	public static final int AUDIO_TRACK_MAIN = 0;
	public static final int AUDIO_TRACK_MUSIC = 1;

	/**
	 * Handle to the native object, where zero means not initialized. No Java code in this class
	 * assigns it, so init relies on nativeInit to set it and reads it afterwards to detect
	 * failure.
	 */
	private long	mNativeHandle;

	/**
	 * The theme and duration go to native code unchanged, and a nonzero result is rethrown as
	 * TException with that code.
	 */
	public void applyTheme(TTheme theme, int duration) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeAssemblerApplyTheme(theme, duration);
		if (0 != error)
			throw TException.exception(error);
	}

	@Override
	public boolean equals(Object anObject) {
		if (!(anObject instanceof TAssembler)) {
			return false;
		}

		if (anObject == this) {
			return true;
		}

		TAssembler other = (TAssembler) anObject;
		if(other.mNativeHandle != this.mNativeHandle){
			return false;
		}

		return true;
	}

	@Deprecated
	public int getAudioTrackVolume(int track) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (AUDIO_TRACK_MAIN != track && AUDIO_TRACK_MUSIC != track)
			throw TException.invalidParamException();

		return nativeAssemblerGetAudioTrackVolume(track);
	}

	public int getDuration() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeAssemblerGetDuration();
	}

	public TFilter getFilter(int tag) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeAssemblerGetFilter(tag);
	}

	public TFrame getFrame(int tag) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeAssemblerGetFrame(tag);
	}

	/**
	 * Reads through the no-argument nativeAssemblerGetAudioTrackVolume overload. It is the read
	 * side of setMainAudioTrackMixPercent.
	 */
	public int getMainAuiodTrackMixPercent() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeAssemblerGetAudioTrackVolume();
	}

	public TFrame getMusicFrame() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeAssemblerGetMusicFrame();
	}

	/**
	 * A live handle makes init throw reInitException, so a second init never overwrites it. A
	 * handle that is still zero after nativeInit is reported as initException.
	 */
	public void init() throws TException {
		if (0 != mNativeHandle)
			throw TException.reInitException();

		nativeInit();

		if (0 == mNativeHandle)
			throw TException.initException();
	}

	/**
	 * Out-of-range percentages are clamped into 0..100 rather than rejected: fadeIn -5 and fadeOut
	 * 150 are sent as 0 and 100. A zero handle from native code makes this return null instead of
	 * throwing, so callers must check the result.
	 */
	public TAudioFade insertAudioFade(TRange range, int fadeInPercent, int fadeOutPercent) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == range)
			throw TException.invalidParamException();

		if (fadeInPercent < 0)
			fadeInPercent = 0;

		if (fadeInPercent > 100)
			fadeInPercent = 100;

		if (fadeOutPercent < 0)
			fadeOutPercent = 0;

		if (fadeOutPercent > 100)
			fadeOutPercent = 100;

		long audioFade = nativeAssemblerInsertAudioFade(range, fadeInPercent, fadeOutPercent);
		if (0 != audioFade) {
			// The new TAudioFade is bound by writing its handle field directly. This is the handle
			// that removeAudioFade later passes back to native code.
			TAudioFade fade = new TAudioFade();
			fade.mNativeHandle = audioFade;
			return fade;
		}
		return null;
	}

	public void insertFilter(TFilter filter) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == filter)
			throw TException.invalidParamException();

		int error = nativeAssemblerInsertFilter(filter);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * Only the frame is null-checked; index goes to native code as given.
	 */
	public void insertFrame(TFrame frame, int index) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == frame)
			throw TException.invalidParamException();

		int error = nativeAssemblerInsertFrame(frame, index);
		if (0 != error)
			throw TException.exception(error);
	}

	native int nativeAssemblerApplyTheme(TTheme theme, int duration);

	native int nativeAssemblerGetAudioTrackVolume();

	native int nativeAssemblerGetAudioTrackVolume(int track);

	native int nativeAssemblerGetDuration();

	native TFilter nativeAssemblerGetFilter(int tag);

	native TFrame nativeAssemblerGetFrame(int tag);

	native TFrame nativeAssemblerGetMusicFrame();

	native long nativeAssemblerInsertAudioFade(TRange range, int fadeInPercent, int fadeOutPercent);

	native int nativeAssemblerInsertFilter(TFilter filter);

	native int nativeAssemblerInsertFrame(TFrame frame, int index);

	native int nativeAssemblerRemoveAllAudioFades();

	native int nativeAssemblerRemoveAudioFade(long audioFade);

	native int nativeAssemblerRemoveFilter(TFilter filter);

	native int nativeAssemblerRemoveFrame(TFrame frame);

	native int nativeAssemblerSetAudioTrackVolume(int track, int volume);

	native int nativeAssemblerSetMainTrackMixPercent(int mixPercent);

	native void nativeInit();

	native void nativeUnInit();

	public void removeAllAudioFades() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeAssemblerRemoveAllAudioFades();
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * Fades that are null, or whose handle is already zero, are rejected before native code is
	 * called.
	 */
	public void removeAudioFade(TAudioFade audioFade) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == audioFade || 0 == audioFade.mNativeHandle)
			throw TException.invalidParamException();

		int error = nativeAssemblerRemoveAudioFade(audioFade.mNativeHandle);
		if (0 != error)
			throw TException.exception(error);

		// The handle is cleared only after native removal succeeds, so a second call with the same
		// object fails with invalidParamException. If native removal fails, the exception leaves
		// the handle in place.
		audioFade.mNativeHandle = 0;
	}

	public void removeFilter(TFilter filter) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == filter)
			throw TException.invalidParamException();

		int error = nativeAssemblerRemoveFilter(filter);
		if (0 != error)
			throw TException.exception(error);
	}

	public void removeFrame(TFrame frame) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == frame)
			throw TException.invalidParamException();

		int error = nativeAssemblerRemoveFrame(frame);
		if (0 != error)
			throw TException.exception(error);
	}

	@Deprecated
	public void setAudioTrackVolume(int track, int volume) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (AUDIO_TRACK_MAIN != track && AUDIO_TRACK_MUSIC != track)
			throw TException.invalidParamException();

		if (volume < 0)
			volume = 0;

		if (volume > 100)
			volume = 100;

		int error = nativeAssemblerSetAudioTrackVolume(track, volume);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * The value is clamped rather than rejected: -10 becomes 0 and 120 becomes 100.
	 */
	public void setMainAudioTrackMixPercent(int mixPercent) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (mixPercent < 0)
			mixPercent = 0;

		if (mixPercent > 100)
			mixPercent = 100;

		int error = nativeAssemblerSetMainTrackMixPercent(mixPercent);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * Native teardown runs only when a handle exists, so calling this after a failed or skipped
	 * init never reaches native code.
	 */
	public void unInit() {
		if (0 != mNativeHandle)
			nativeUnInit();
	}
}
