// Stand-in for VasDolly (com.leon.channel), which can't be had here: reads the channel written into the APK; a build without one has none (null).
package com.leon.channel.helper;

import android.content.Context;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {}

    public static String getChannel(Context context) {
        return null;
    }
}
