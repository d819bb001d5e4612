package com.dw.btime.musicplayer;

/**
 * Holds a platform RemoteControlClient, reached by reflection so that the class loads where the
 * platform has none.
 */
public class RemoteControlClientCompat {
    private static final String CLIENT_CLASS = "android.media.RemoteControlClient";

    private Object actualRemoteControlClient;

    /** The media-button intent the platform client sends; the client stays null where it can't be made. */
    public RemoteControlClientCompat(android.app.PendingIntent mediaButtonIntent) {
        try {
            Class<?> clientClass = getActualRemoteControlClientClass(RemoteControlClientCompat.class.getClassLoader());
            actualRemoteControlClient = clientClass.getConstructor(android.app.PendingIntent.class)
                    .newInstance(mediaButtonIntent);
        } catch (Exception e) {
            actualRemoteControlClient = null;
        }
    }

    public static Class<?> getActualRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        return classLoader.loadClass(CLIENT_CLASS);
    }

    public final Object getActualRemoteControlClientObject() {
        return actualRemoteControlClient;
    }
}
