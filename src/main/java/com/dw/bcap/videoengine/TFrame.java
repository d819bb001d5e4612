/*
 * Wraps one native frame, the unit that TAssembler inserts into its timeline. The frame type is
 * fixed by init or by one of the initXxxFrame helpers. After that, setters pass media files,
 * range, rectangle, rotation, bitmap, picture and text data to native code. Every call except init
 * and unInit needs a successful init first, and each nonzero native result becomes a TException.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.base.TParamChecker;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;

public final class TFrame {

	/**
	 * Horizontal alignment takes 0, 1 or 2 and vertical alignment takes 0, 4 or 8, so one of each
	 * can be OR-ed into one align value. FRAME_ALIGN_RIGHT | FRAME_ALIGN_TOP is 6, and 0 centers
	 * on both axes.
	 */
	public static final int FRAME_ALIGN_CENTER = 0; //居中

	public static final int FRAME_ALIGN_LEFT = 1;   //居左
	public static final int FRAME_ALIGN_RIGHT = 2;  //居右

	public static final int FRAME_ALIGN_MIDDLE = 0;  //居中

	public static final int FRAME_ALIGN_TOP  = 4;   //居上
	public static final int FRAME_ALIGN_BOTTOM = 8; //居下

	public static final int FRAME_TRACK_MAIN = 0;

	public static final int FRAME_TRACK_BYOBU     = 1;
	public static final int FRAME_TRACK_VIDEOFRAME     = 2;
	public static final int FRAME_TRACK_BORDER    = 4;
	public static final int FRAME_TRACK_TIETU     = 6;

	/**
	 * Types passed to init. Only FRAME_TYPE_BYOBU and FRAME_TYPE_BORDER lack an initXxx helper and
	 * must go through init directly.
	 */
	public static final int FRAME_TYPE_AUDIO    = 1;
	public static final int FRAME_TYPE_STORY    = 2;
	public static final int FRAME_TYPE_TEXT     = 3;
	public static final int FRAME_TYPE_BYOBU    = 4;
	public static final int FRAME_TYPE_DECORATION     = 5;
	public static final int FRAME_TYPE_BORDER   = 6;

	/**Frame bitmap缩放模式：无*/
	public static final int FRAME_ZOOMMODE_NONE = 0;
	/**Frame bitmap缩放模式：X Y轴拉伸*/
	public static final int FRAME_ZOOMMODE_STRETCH = 1;
	/**Frame bitmap缩放模式：X轴填充*/
	public static final int FRAME_ZOOMMODE_FILL_X = 2;
	/**Frame bitmap缩放模式：Y轴填充*/
	public static final int FRAME_ZOOMMODE_FILL_Y = 3;
	/**Frame bitmap缩放模式：按手机分辨率进行缩放*/
	public static final int FRAME_ZOOMMODE_PIXEL = 4;


	/**
	 * Set only by native code during nativeInit; zero means not initialized.
	 */
	private long	mNativeHandle;

	public void flip(boolean isHori, boolean isVert) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeFrameFlip(isHori, isVert);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * An empty TDecorate is allocated here for native code to fill. It is returned only when the
	 * native call reports success.
	 */
	public TDecorate getDecorateInfo() throws TException {
        if (0 == mNativeHandle)
            throw TException.notInitException();

        TDecorate decorate = new TDecorate();
		int error = nativeFrameGetDecorateInfo(decorate);
        if (0 != error)
            throw TException.exception(error);

        return decorate;
	}

	public TRange getFrameRange() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeFrameGetRange();
	}

	public int getFrameRotation() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeFrameGetRotation();
	}

	public int getFrameType() throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		return nativeGetFrameType();
	}

	/**
	 * A live handle makes init throw reInitException. A handle still zero after nativeInit is
	 * reported as initException.
	 */
	public void init(int frameType, TFrameData frameData) throws TException {
		if (0 != mNativeHandle)
			throw TException.reInitException();

		// The nested ifs make a null frameData an error only for types other than audio and story.
		// The frameType value itself is not range-checked here.
		if (FRAME_TYPE_AUDIO != frameType && FRAME_TYPE_STORY != frameType)
			if (null == frameData)    //音乐和空图片frameData可以为null;
				throw TException.invalidParamException();

		nativeInit(frameType, frameData);

		if (0 == mNativeHandle)
			throw TException.initException();
	}

	public void initAudioFrame() throws TException {
		init(FRAME_TYPE_AUDIO, null);
	}

	public void initDecorationFrame(TFrameData frameData) throws TException {
		init(FRAME_TYPE_DECORATION, frameData);
	}

	public void initStoryFrame() throws TException {
		init(FRAME_TYPE_STORY, null);
	}

	public void initTextFrame(TFrameData frameData) throws TException {
		init(FRAME_TYPE_TEXT, frameData);
	}

	/**
	 * Same as the three-argument form with no mask file and no mask rectangle.
	 */
	public void insertMediaFile(String filePath) throws TException {
		insertMediaFile(filePath, null, null);

	}

	/**
	 * Only filePath is checked, through TParamChecker.isEmpty. maskFile and maskRect may be null
	 * and are passed on unchanged.
	 */
	public void insertMediaFile(String filePath, String maskFile, TRectF maskRect) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (TParamChecker.isEmpty(filePath))
			throw TException.invalidParamException();

		int error = nativeFrameInsertMediaFile(filePath, maskFile, maskRect);
		if (0 != error)
			throw TException.exception(error);
	}

	native int nativeFrameFlip(boolean isHori, boolean isVert);

	native int nativeFrameGetDecorateInfo(TDecorate decorate);

	native TRange nativeFrameGetRange();

	native int nativeFrameGetRotation();

	native int nativeFrameInsertMediaFile(String filePath, String maskFile, TRectF maskRect);

	native int nativeFrameSetBitmap(int trackIndex, TBitmap bitmap);

	native int nativeFrameSetPictureInfo(int pictureFillMode, int bkColorR, int bkColorL);

	native int nativeFrameSetRange(TRange range);

    native int nativeFrameSetRect(TRect rect, TSize size, int align);

	native int nativeFrameSetRotation(int rotation);

	native int nativeFrameSetTextInfo(String text, int color);

	native int nativeFrameTrimMediaFile(TRange range);

	native int nativeGetFrameType();

	native void nativeInit(int frameType, TFrameData frameData);

	native void nativeUnInit();

	/**
	 * trackIndex goes to native code unchecked. The bitmap must be non-null, report isValid and
	 * use the TPAF_RGB32_B8G8R8A8 color space; otherwise invalidParamException is thrown before
	 * any native call.
	 */
	public void setBitmap(int trackIndex, TBitmap bitmap) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == bitmap || !bitmap.isValid() || TColorSpace.TPAF_RGB32_B8G8R8A8 != bitmap.getColorSpace())
			throw TException.invalidParamException();

		int error = nativeFrameSetBitmap(trackIndex, bitmap);
		if (0 != error)
			throw TException.exception(error);
	}

	public void setFrameRange(TRange range) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == range)
			throw TException.invalidParamException();

		int error = nativeFrameSetRange(range);
		if (0 != error)
			throw TException.exception(error);
	}

    /**
     * rect and size must both be non-null. size is passed to native code together with rect.
     */
    public void setFrameRect(TRect rect, TSize size, int align) throws TException {
        if (0 == mNativeHandle)
            throw TException.notInitException();

        if (null == rect || null == size)
            throw TException.invalidParamException();

        // Only the numeric range 0..10 (FRAME_ALIGN_RIGHT | FRAME_ALIGN_BOTTOM = 2 | 8) is
        // checked. Any value inside it, such as 5 for left plus top, is forwarded as is.
        if (align < 0 || align > (FRAME_ALIGN_RIGHT | FRAME_ALIGN_BOTTOM))
            throw TException.invalidParamException();

        int error = nativeFrameSetRect(rect, size, align);
        if (0 != error)
            throw TException.exception(error);
    }

	/**
	 * The rotation value is forwarded without a range check.
	 */
	public void setFrameRotation(int rotation) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeFrameSetRotation(rotation);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * All three ints are forwarded unchanged in the order given.
	 */
	public void setPictureInfo(int fillMode, int color, int bklightOffset) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeFrameSetPictureInfo(fillMode, color, bklightOffset);
		if (0 != error)
			throw TException.exception(error);
	}



	@Deprecated
	public void setTextInfo(String text, int color) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		int error = nativeFrameSetTextInfo(text, color);
		if (0 != error) {
			throw TException.exception(error);
		}
	}

	/**
	 * Needs a non-null range, which is passed to nativeFrameTrimMediaFile.
	 */
	public void trimMediaFile(TRange range) throws TException {
		if (0 == mNativeHandle)
			throw TException.notInitException();

		if (null == range)
			throw TException.invalidParamException();

		int error = nativeFrameTrimMediaFile(range);
		if (0 != error)
			throw TException.exception(error);
	}

	/**
	 * Does nothing when there is no handle, so it can follow a failed init.
	 */
	public void unInit() {
		if (0 != mNativeHandle)
			nativeUnInit();
	}
}
