/*
 * Small View helpers: a dynamic proxy that drops repeat clicks within an interval, offscreen
 * measuring of text and views with MeasureSpecs, hit-tests against a view's window bounds, touch
 * listeners that always or never consume, and visibility setters that skip unchanged states.
 * Clicks go from the proxy made by createInternalClickListener through ClickThrottleHandler.invoke
 * to the wrapped listener.
 */
package com.dw.btime.util;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@Deprecated
public class ViewUtils {

	public static OnClickListener createInternalClickListener(OnClickListener lsn) {
		return createInternalClickListener(lsn, 800l);
	}

	public static OnClickListener createInternalClickListener(OnClickListener lsn,
			long times) {
		OnClickListener listener = null;
		InvocationHandler handler = new ClickThrottleHandler(lsn, times);
		// The proxy implements the interfaces declared directly by lsn's own class and sends every
		// call to its own ClickThrottleHandler, so each proxy keeps its own last-click time.
		listener = (OnClickListener) Proxy.newProxyInstance(
				lsn.getClass().getClassLoader(), lsn.getClass()
						.getInterfaces(), handler);
		return listener;
	}

	public static int measureTextViewHeight(Context context, CharSequence text, float txtSize, int width) {
		return measureTextViewHeight(context, text.toString(), txtSize, width);
	}
	
	public static int measureTextViewHeight(Context context, String text, float txtSize, int width) {
		TextView textView = new TextView(context);
		textView.setText(text);
		// txtSize is read as sp on a fresh TextView with default styling, so the result can differ
		// from a styled view on screen.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
		return measureTextViewHeight(textView, width);
	}
	
	public static int measureTextViewHeight(TextView textView, int width) {
		// AT_MOST width wraps the text at width while UNSPECIFIED height lets it grow, so the
		// measured height covers every wrapped line.
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(widthSpec, heightSpec);
		return textView.getMeasuredHeight();
	}

	public static int measureTextViewWidth(Context context, String text, int txtSizeInSp) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeInSp);
		// An AT_MOST bound this large lets the view report its natural text width.
		int w = MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(w, h);
		return textView.getMeasuredWidth();
	}

	public static int measureTextViewWidth(TextView textView) {
		if(textView == null)
			return 0;
		int w = MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(w, h);
		return textView.getMeasuredWidth();
	}
	
	@Size(2)
	public static int[] measureView(View view) {
		int[] res = new int[2];
		if(view == null)
			return res;
		try {
			// UNSPECIFIED on both axes gives the natural size; res[0] is width, res[1] height, and
			// both stay 0 for null or when measuring throws.
			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			res[0] = view.getMeasuredWidth();
			res[1] = view.getMeasuredHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static boolean isTouchInView(MotionEvent event, View view) {
		final int[] pos = new int[2];
		if (view == null || event == null) {
			return false;
		}
		// The event's x/y are compared with the view's window position, so they must be
		// window-relative; edges are excluded and measured size is used, e.g. a view at (100,200)
		// sized 50x40 accepts x strictly between 100 and 150 and y strictly between 200 and 240.
		view.getLocationInWindow(pos);
		int vW = view.getMeasuredWidth();
		int vH = view.getMeasuredHeight();
		
		return (event.getX() > pos[0] && event.getX() < (pos[0] + vW)
				&& event.getY() > pos[1] && event.getY() < (pos[1] + vH));
	}

	public static boolean isTouchInView(int x, int y, View view) {
		final int[] pos = new int[2];
		if (view == null) {
			return false;
		}
		// Same bounds test as the MotionEvent overload, on integer window coordinates.
		view.getLocationInWindow(pos);
		int vW = view.getMeasuredWidth();
		int vH = view.getMeasuredHeight();
		
		return (x > pos[0] && x < (pos[0] + vW) && y > pos[1]
				&& y < (pos[1] + vH));
	}
	
	public static void setOnTouchListenerReturnTrue(View view) {
		if(view == null)
			return;
		// Returning true consumes every touch before the view's own onTouchEvent, so its click
		// handling no longer fires.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	public static void setOnTouchListenerReturnFalse(View view) {
		if(view == null)
			return;
		// Returning false keeps normal touch handling while replacing any listener set earlier.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	public static void setViewVisible(View view){
		// Calls setVisibility only on a change and ignores null.
		if(view != null && view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}

	public static void setViewInVisible(View view){
		if(view != null && view.getVisibility() != View.INVISIBLE)
			view.setVisibility(View.INVISIBLE);
	}

	public static void setViewGone(View view){
		if(view != null && view.getVisibility() != View.GONE)
			view.setVisibility(View.GONE);
	}

	static class ClickThrottleHandler implements InvocationHandler {
		private Object target;
		/**
		 * Starts at 0, so the first click passes once the device has been up longer than the
		 * interval, as elapsedRealtime counts from boot.
		 */
		private long lastClickTime = 0;
		private long intervalMillis = 800;
		/**
		 * Static: the first handler built resolves it and every later one reuses it.
		 */
		private static String clickMethodName;

		public ClickThrottleHandler(Object target, long interval) {
			this.target = target;
			this.intervalMillis = interval;

			if(TextUtils.isEmpty(clickMethodName)) {
				// Resolve the click method's name at runtime, in case it was renamed
				Method[] methods = new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}.getClass().getDeclaredMethods();
				if(methods == null || methods.length == 0) {
					clickMethodName = "onClick";
				} else {
					clickMethodName = methods[0].getName();
				}
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Example with 800 ms: a click at 1000 runs and stores 1000, one at 1500 is dropped
			// and returns null, one at 1800 runs. The time is stored only after the target
			// returns, so a click that throws starts no new interval.
			if (method.getName().equals(clickMethodName)) {
				long currentClickTime = SystemClock.elapsedRealtime();

				if ((currentClickTime - lastClickTime) >= intervalMillis) {
					Object obj = method.invoke(target, args);
					lastClickTime = currentClickTime;
					return obj;
				}
			} else {
				// Other calls, including equals, hashCode and toString routed through the proxy,
				// reach the target unthrottled.
				return method.invoke(target, args);
			}
			
			return null;
		}
	}

}
