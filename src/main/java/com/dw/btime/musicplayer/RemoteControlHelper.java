/*
 * Finds AudioManager's register and unregister remote-control-client methods by reflection once,
 * at class load, and flags whether both were found. Both static wrappers then pass the platform
 * client object unwrapped from a RemoteControlClientCompat to those methods, returning early when
 * lookup failed and logging, not throwing, any invocation error.
 */
package com.dw.btime.musicplayer;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteControlHelper {
	private static Method registerMethod;
	private static Method unregisterMethod;
	private static boolean available;
	
	static {
		try {
			Class<?> audioManagerClass = AudioManager.class;
			Class<?> remoteControlClient = RemoteControlClientCompat.getActualRemoteControlClientClass(RemoteControlHelper.class.getClassLoader());
			registerMethod = audioManagerClass.getMethod("registerRemoteControlClient", remoteControlClient);
			unregisterMethod =
					AudioManager.class.getMethod("unregisterRemoteControlClient", remoteControlClient);
			// Reached only when both lookups succeed; a caught lookup failure leaves this false.
			available = true;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		}
	}
	
	/**
	 * Register a remote control client with an AudioManager.
	 */
	public static void registerRemoteControlClient(AudioManager am, RemoteControlClientCompat compat) {
		if (!available) {
			return;
		}
		try {
			registerMethod.invoke(am,compat.getActualRemoteControlClientObject());
		} catch (Exception e) {
			// Invocation failures, including ones thrown by the target method, end here.
			Log.e("RemoteControlHelper", e.getMessage(), e);
		}
	}
	
	/**
	 * Unregister a remote control client with an AudioManager.
	 */
	public static void unregisterRemoteControlClient(AudioManager am,RemoteControlClientCompat compat) {
		if (!available) {
			return;
		}
		try {

			unregisterMethod.invoke(am,compat.getActualRemoteControlClientObject());
		} catch (Exception e) {
			Log.e("RemoteControlHelper", e.getMessage(), e);
		}
	}
}
