// Stand-in for a class of the maker's ffmpeg wrapper library (com.dw.ffwrapper, the older package of com.dw.videosplitter), which is not in this repository: the ffmpeg command wrapper. Joining clips is handed to com.dw.videosplitter.TFFWrapper; block transcoding has no encoder here: the range is copied as it is (the native stand-in's stream-copy trim, which reads the story producer stand-in's files and fails (-1) on others) and cut into blocks of the given size, reported as the engine reports them.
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
        return blocks(inputFile, blkIndex, seekOff, duration, outFile);
    }

    public int blkHighTranscode(String inputFile, Integer blkIndex, Double seekOff, Double duration, Integer crf,
                                Integer frameRate, Integer audioBitrate, Integer width, Integer height, String meta,
                                String outFile) {
        return blocks(inputFile, blkIndex, seekOff, duration, outFile);
    }

    /** Copies duration s (0: to the end) from seekOff s of the input to outFile, then writes it as "outFile_out_i.blk" blocks of blkSize bytes. */
    private int blocks(String inputFile, Integer blkSize, Double seekOff, Double duration, String outFile) {
        List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-ss", seekOff.toString(), "-i", inputFile));
        if (duration > 0) {
            cmd.add("-t");
            cmd.add(duration.toString());
        }
        cmd.addAll(java.util.Arrays.asList("-c", "copy", outFile));
        try {
            if (new com.dw.videosplitter.TFFWrapper().process(cmd) != 0) {
                sblkCallback.onProgress(-2, 6, 0, currentLength);
                return -1;
            }
            byte[] data = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(outFile));
            int count = Math.max(1, (data.length + blkSize - 1) / blkSize);
            for (int i = 0; i < count && !forceStop; i++) {
                String block = String.format("%s_out_%d.blk", filePath, i);
                java.nio.file.Files.write(java.nio.file.Paths.get(block),
                        java.util.Arrays.copyOfRange(data, i * blkSize, Math.min(data.length, (i + 1) * blkSize)));
                sblkCallback.onProgress(0, 3, i, currentLength);
                sblkCallback.onOneBlockReady(block, i, i == count - 1);
            }
            sblkCallback.onProgress(0, forceStop ? 6 : 3, currentLength, currentLength);
            return forceStop ? -1 : 0;
        } catch (IOException e) {
            sblkCallback.onProgress(-2, 6, 0, currentLength);
            return -1;
        }
    }

    public void forceStop() {
        forceStop = true;
    }
}
