/*
 * Lets the user drag the first visible child of this FrameLayout downward to dismiss it, shrinking
 * it and fading the background as it moves. When canSlide is on, onInterceptTouchEvent watches
 * single-finger moves. It takes over the gesture once the finger is more than 90 pixels below the
 * down point, unless a video controller overlay is dragging or a zoomed or panned image forbids
 * it. onTouchEvent then moves and scales the child with the finger. On release it either asks the
 * OnSlideOutListener to slide out, after more than 200 pixels, or animates the child back. Both
 * listeners are cleared on detach.
 */
package com.dw.btime.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dw.btime.media.AutoFixedTextureView;
import com.dw.btime.media.VideoControllerOverlay;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.drag.PointEvaluator;

public class SlideOutLayout extends FrameLayout {
    /**
     * onDrag is called after each drag layout update with the moved child, and onRecover when the
     * return animation ends or is cancelled.
     */
    public interface OnDragListener {
        void onDrag(View view);
        void onRecover();
    }
    /**
     * updateAlpha receives a background alpha from 120 to 255 as the child shrinks; slideOut is
     * called when a release passes the dismiss distance.
     */
    public interface OnSlideOutListener{
        void slideOut();
        void updateAlpha(int alpha);
    }
	/**
	 * Set when interception takes over a downward drag, and cleared on release or when a second
	 * finger goes down.
	 */
	public boolean slide = false;
	private float downX, downY;
	private boolean multiTouch = false;
    /**
     * Once true, it stays true until the next ACTION_DOWN.
     */
    private boolean dragBlocked = false;
	private OnSlideOutListener slideOutListener;
	private OnDragListener dragListener;
	/**
	 * A value of -1 means the child's size has not been captured yet. The first
	 * updateSlidePosition captures it, and the recover animation resets it, so the next drag
	 * measures again.
	 */
	private int originalWidth = -1, originalHeight = -1;
	private boolean canSlide = false;
	/**
	 * Set to false by finger-driven moves and to true when recovery finishes, so layout updates
	 * posted after recovery do not report onDrag.
	 */
	private boolean settled = false;

	public SlideOutLayout(@NonNull Context context) {
		super(context);
	}

	public SlideOutLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideOutLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping both listeners stops a running recover animation or posted update from calling
		// back into a detached screen.
		dragListener = null;
		slideOutListener = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Off by default, so without setCanSlide(true) touches pass straight to FrameLayout.
		if(canSlide){
			try {
				int action = ev.getActionMasked();
				float x = ev.getX();
				float y = ev.getY();
				switch(action){
					case MotionEvent.ACTION_DOWN:
                        dragBlocked = false;
						downX = x;
						downY = y;
						break;
					case MotionEvent.ACTION_MOVE:
						if(!multiTouch && !isChildDragging()){
                            //阻止$canSlideVertically为false后，重新在阈值内滑动导致滑动生效
                            if (dragBlocked || !canSlideVertically()) {
                                dragBlocked = true;
                                break;
                            }
                            final float deltaY = y - downY;
							// Only downward travel counts. For example, a finger going down at y =
							// 500 and moving to y = 591 gives 91 > 90, so the gesture is taken
							// over and children receive ACTION_CANCEL.
							if(deltaY > 90){
								slide = true;
								return true;
							}
						}
                        break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if(slide){
							return true;
						}
                        break;
					// A second finger cancels any slide and blocks detection until a pointer goes
					// up.
					case MotionEvent.ACTION_POINTER_DOWN:
						multiTouch = true;
						slide = false;
                        break;
					case MotionEvent.ACTION_POINTER_UP:
						multiTouch = false;
                        break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(canSlide){
			try {
				float x = event.getX();
				float y = event.getY();
				switch(event.getAction()){
					// DOWN reaches here only when no child consumed it, so the start point is
					// recorded again.
					case MotionEvent.ACTION_DOWN:
						downX = x;
						downY = y;
						break;
					case MotionEvent.ACTION_MOVE:
						if(slide){
                            settled = false;
							// Offsets are measured from the original down point, so when the slide
							// takes over the child moves by the finger's total travel, including
							// the first 90 pixels.
							int deltaX = (int)(x-downX), deltaY = (int)(y - downY);
							updateSlidePosition(deltaX, deltaY);
							return true;
						}
                        break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if(slide){
							slide = false;
							// For example, releasing 250 pixels below the down point asks to slide
							// out, while 150 pixels animates back.
							if(y - downY > 200){
								slideOutIfNeeded();
							}else{
								animateRecover();
							}
							return true;
						}
                        break;
				}
			}catch (Exception e){
                e.printStackTrace();
			}
		}
		return super.onTouchEvent(event);
	}

	public void setCanSlide(boolean canSlide){
		this.canSlide = canSlide;
	}

	public void setListener(OnSlideOutListener listener){
		this.slideOutListener = listener;
	}
	public void setDragListener(OnDragListener listener){
		this.dragListener = listener;
	}

	/**
	 * Animates the child's margins from their current values back to 0 over 200 ms. Each frame
	 * goes back through updateSlidePosition, so size and background alpha are restored together
	 * with position.
	 */
	private void animateRecover(){
		final View child = getChild();
		if(child == null){
			return;
		}
		FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
		if(params == null){
			return;
		}
		Point p1 = new Point(params.leftMargin, params.topMargin);
		ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), p1, new Point(0,0));
		animator.setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Point p = (Point) animation.getAnimatedValue();
				updateSlidePosition(p.x, p.y);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// End and cancel do the same reset, so an interrupted animation still clears the
				// captured size, restores full alpha and reports recovery.
				originalHeight = -1;
				originalWidth = -1;
				setBackgroundAlpha(0xff);
				if(dragListener != null){
					dragListener.onRecover();
				}
                settled = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				originalHeight = -1;
				originalWidth = -1;
				setBackgroundAlpha(0xff);
				if(dragListener != null){
					dragListener.onRecover();
				}
                settled = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.start();
	}

	/**
	 * Dragging always acts on the first VISIBLE child; invisible or gone children are skipped.
	 */
	private View getChild(){
		final int count = getChildCount();
		for(int i=0; i<count; i++){
			View child = getChildAt(i);
			if(child != null && child.getVisibility() == View.VISIBLE){
				return child;
			}
		}
		return null;
	}

	/**
	 * Only the first visible VideoControllerOverlay found decides the result; other visible
	 * children are passed over.
	 */
	private boolean isChildDragging(){
		final int count = getChildCount();
		for(int i=0; i<count; i++){
			View child = getChildAt(i);
			if(child != null && child.getVisibility() == View.VISIBLE){
				if(child instanceof VideoControllerOverlay){
					return ((VideoControllerOverlay) child).isDragging();
				}
			}
		}
		return false;
	}

	private void updateSlidePosition(final int dx, final int dy){
		final View child = getChild();
		if(child == null){
			return;
		}
		int width = child.getWidth();
		int height = child.getHeight();
		if(originalHeight < 0){
			originalHeight = height;
		}
		if(originalWidth < 0){
			originalWidth = width;
		}
		int w;
		int h;
		//仅在$dy>0时处理缩放
		if (dy > 0) {
			// Example: on a 1920-pixel screen the divisor is 960, so dy = 480 gives 1 - 0.5 * 0.8
			// = 0.6 and alpha 153. Scale reaches its 0.4 floor at dy = 720, and alpha stops at 120
			// from about scale 0.47.
			float scale = 1 - dy * 1f / (ScreenUtils.getScreenHeight(getContext()) / 2) * 0.8f;
			if (scale < 0.4f) {
				scale = 0.4f;
			}
			w = (int) (originalWidth * scale);
			h = (int) (originalHeight * scale);
			int alpha = (int) (scale * 255);
			if (alpha < 120) {
				alpha = 120;
			}
			setBackgroundAlpha(alpha);
		} else {
			//视频子view恢复为MATCH_PARENT
			boolean isVideoChild = isVideoChild();
			// For dy of zero or less, a non-video child gets back its captured size and the
			// background becomes fully opaque.
			w = isVideoChild ? ViewGroup.LayoutParams.MATCH_PARENT : originalWidth;
			h = !isVideoChild ? originalHeight : ViewGroup.LayoutParams.MATCH_PARENT;
			setBackgroundAlpha(255);
		}
		final int finalW = w;
		final int finalH = h;
		// The layout change is posted, so it is applied on a later main-thread message using the
		// child and sizes captured now.
		post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
				if(params == null){
					params = new FrameLayout.LayoutParams(finalW, finalH);
				}
				// With centre gravity the margins shift the child from its centred position, at
				// 0.8 of the finger offset; for example, dy = 300 gives a top margin of 240.
				params.gravity = Gravity.CENTER;
				params.width = finalW;
				params.height = finalH;
				params.leftMargin = (int) (0.8f*dx);
				params.topMargin = (int) (0.8*dy);
				child.setLayoutParams(params);
				invalidate();
				if (!settled && dragListener != null) {
					dragListener.onDrag(child);
				}
			}
		});
	}

	private void setBackgroundAlpha(int alpha){
		if(slideOutListener != null){
			slideOutListener.updateAlpha(alpha);
		}
	}

	private void slideOutIfNeeded(){
		// A zoomed or zoom-animating image blocks the slide-out call.
		if(isZoomStateIdle()){
			if(slideOutListener != null){
				slideOutListener.slideOut();
			}
		}
	}

	/**
	 * An image child may start a slide only when it is not panned upward (transY at least 0), not
	 * zoomed in (scale at most 1) and idle. Any other child always may.
	 */
	private boolean canSlideVertically(){
		View child = getChild();
		if(child != null && child instanceof ZoomImageView){
			ZoomImageView iv = (ZoomImageView)child;
			int y = (int)iv.getTransY();
			if(y >= 0 && iv.getScale() <= 1){
				return isZoomStateIdle();
			}
			return false;
		}
		return true;
	}

	private boolean isZoomStateIdle(){
		View child = getChild();
		if(child != null && child instanceof ZoomImageView){
			ZoomImageView iv = (ZoomImageView)child;
			final ZoomImageView.State state = iv.getState();
			if(state != ZoomImageView.State.ZOOM && state != ZoomImageView.State.ANIMATE_ZOOM){
				return true;
			}
			return false;
		}
		return true;
	}

    /**
     * 目前仅处理切换到视频需要重新赋值大小的情况
     * 实际上兼容Texture模式的视频
     */
    private boolean isVideoChild() {
        // Looks only at child 0, whether or not it is visible, unlike getChild.
        try {
            View child = getChildAt(0);
            if (child != null) {
                return child instanceof VideoView || child instanceof AutoFixedTextureView;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return false;
    }
}
