// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: reads a media file's details (here with MediaMetadataRetriever).
package com.dw.bcap.videoengine;

import android.media.MediaMetadataRetriever;

public final class TMediaKit {
    public static class TMediaInfo {
        public int mDuration;
        public int mVideoWidth;
        public int mVideoHeight;
        public int mVideoRotation;
    }

    private TMediaKit() {}

    public static TMediaInfo getMediaInfo(String fileName) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            TMediaInfo info = new TMediaInfo();
            info.mDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.mVideoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.mVideoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.mVideoRotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
