// Stand-in for a class of the maker's ffmpeg wrapper library (com.dw.ffwrapper, the older package of com.dw.videosplitter), which is not in this repository: the ffmpeg command wrapper. Joining clips is handed to com.dw.videosplitter.TFFWrapper; block transcoding has no ffmpeg here and fails (-1).
package com.dw.ffwrapper;

import java.io.IOException;
import java.util.List;

public class TFFWrapper {
    public interface TCallback {
        int onNotifyCallback(int type, int arg1, int arg2);
    }

    public TCallback sCallback;
    public TVideoSplitter.TVideoSplitterCallback sblkCallback;
    public Integer currentLength;
    public String filePath;
    private volatile boolean forceStop;

    public int concat(List<String> fileList, String meta, int rotate, String outFile) throws IOException {
        com.dw.videosplitter.TFFWrapper wrapper = new com.dw.videosplitter.TFFWrapper();
        final TCallback callback = sCallback;
        if (callback != null) {
            wrapper.sCallback = callback::onNotifyCallback;
        }
        return wrapper.concat(fileList, meta, rotate, outFile);
    }

    public int blkTranscode(String inputFile, Integer blkIndex, Double seekOff, Double duration, Integer crf,
                            Integer frameRate, Integer audioBitrate, Integer width, Integer height, String meta,
                            String outFile) {
        return -1;
    }

    public int blkHighTranscode(String inputFile, Integer blkIndex, Double seekOff, Double duration, Integer crf,
                                Integer frameRate, Integer audioBitrate, Integer width, Integer height, String meta,
                                String outFile) {
        return -1;
    }

    public void forceStop() {
        forceStop = true;
    }
}
