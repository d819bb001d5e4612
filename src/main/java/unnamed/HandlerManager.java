/*
 * Routes delayed messages to HandlerCallback objects registered under string tags, all through one
 * static Handler. Senders look up the callback by tag when sending and carry it inside a BTMessage
 * stored in the Message's Bundle. dispatchMessage unwraps it on the Handler's thread and recycles
 * it when the callback reports it handled. The token set as Message.obj lets removeMessages,
 * hasMessages and removeAll target one caller's messages.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.util.BTLog;

import java.io.Serializable;
import java.util.HashMap;

public class HandlerManager {
	
	private static Handler.Callback callbackHandler = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			dispatchMessage(msg);
			return true;
		}
	};
	
	/**
	 * Created without a Looper argument, so it uses the Looper of the thread that initializes this
	 * class, and that thread must have one.
	 */
	private static Handler					handler		= new Handler(callbackHandler);
	private static HashMap<String, HandlerCallback>	callbacks	= new HashMap<String, HandlerCallback>();
	private final static Object				lock		= new Object();
	private static HandlerManager			instance	= new HandlerManager();
	
	private HandlerManager() {
	}
	
	public static HandlerManager getInstance() {
		if(instance == null)
			instance = new HandlerManager();
		return instance;
	}
	
	/**
	 * A later register with the same tag replaces the earlier callback; null callbacks are
	 * ignored.
	 */
	public void register(String tag, HandlerCallback callback) {
		if(callback == null)
			return;
		synchronized (lock) {
			callbacks.put(tag, callback);
		}
	}
	
	public void unregister(String tag) {
		synchronized (lock) {
			callbacks.remove(tag);
		}
	}
	
	private HandlerCallback findCallback(String tag) {
		synchronized (lock) {
			return callbacks.get(tag);
		}
	}
	
	/**
	 * If no callback is registered for the tag, the message is dropped silently. The callback is
	 * bound at send time, so unregistering later does not stop a message already queued.
	 */
	public void sendDelayedMessage(String tag, BTMessage msg, long millis, Object token) {
		HandlerCallback callback = findCallback(tag);
		if(callback == null)
			return;
		msg.callback = callback;
		Message m = Message.obtain();
		m.what = msg.what;
		m.getData().putSerializable("BTMessage", msg);
		m.obj = token;
		handler.sendMessageDelayed(m, millis);
	}
	
	public void sendDelayedWhat(String tag, int what, long delay, Object token) {
		HandlerCallback callback = findCallback(tag);
		if(callback == null)
			return;
		BTMessage btMsg = BTMessage.obtain();
		btMsg.callback = callback;
		btMsg.what = what;
		Message msg = Message.obtain();
		msg.what = what;
		msg.getData().putSerializable("BTMessage", btMsg);
		msg.obj = token;
		handler.sendMessageDelayed(msg, delay);
	}
	
	public void removeMessages(int messageType, Object token) {
		handler.removeMessages(messageType, token);
	}
	
	public void removeCallback(Runnable r, Object token) {
		handler.removeCallbacks(r, token);
	}
	
	public boolean hasMessages(int messageType, Object token) {
		return handler.hasMessages(messageType, token);
	}
	
	/**
	 * Posting at the current uptime runs the Runnable as soon as possible while tagging it with
	 * the token, so removeAll(token) can remove it.
	 */
	public void post(Runnable r, Object token) {
		handler.postAtTime(r, token, SystemClock.uptimeMillis());
	}
	
	/**
	 * A null token removes every pending callback and message on the shared Handler.
	 */
	public void removeAll(Object token) {
		handler.removeCallbacksAndMessages(token);
	}
	
	private static void dispatchMessage(Message msg) {
		if(msg == null)
			return;
		Serializable o = msg.getData().getSerializable("BTMessage");
		if(o != null && o instanceof BTMessage) {
			BTLog.d("HandlerMgr", "notifyMessage: " + o.toString());
			BTMessage message = (BTMessage) o;
			if(message.callback == null)
				return;
			// The BTMessage is returned to its pool only when handleCallback returns true;
			// otherwise it is not recycled here.
			if(message.callback.handleCallback(message)) {
				BTMessage.recycle(message);
			}
		}
	}
}
