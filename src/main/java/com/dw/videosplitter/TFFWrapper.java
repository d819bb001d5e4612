/*
 * Assembles ffmpeg-style argument lists and hands them to native code. blkProcess runs one block
 * transcode, process runs concat and crop jobs, and stopFFmpeg stops a job by its id. Each builder
 * returns the native call's int result unchanged. doCallback and doblkCallback forward
 * notifications to the public listener fields. doblkCallback also reads filePath and
 * currentLength, so those should be set before a block job starts.
 */
package com.dw.videosplitter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TFFWrapper
{
    public static final int MSG_PROCESS = 1;
    
    private long mNativeHandle;
    /**
     * volatile so the value written by forceStop() is visible to other threads.
     */
    private volatile int forceStop = 0;

    public native int stopFFmpeg(Integer pID);

    public int blkStop(Integer pID)
    {
        return stopFFmpeg(pID);
    }

    /**
     * Re-encodes one time slice of inputfile: -ss placed before -i seeks the input, and -t limits
     * the output length. blkIndex, seek_off, duration, framerate and audio_bitrate are turned into
     * text with toString(), so none of them may be null.
     */
    public int blkTranscode(String inputfile,
                            /*output*/Integer blkIndex,
                            /*output*/Double seek_off,
                            /*output*/Double duration,
                            /*output*/Integer crf,
                            /*output*/Integer framerate,
                            /*output*/Integer audio_bitrate,
                            /*output*/Integer width,
                            /*output*/Integer height,
                            /*output*/String meta,
                            /*output*/String outfile)
    {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-blk");
        cmd.add(blkIndex.toString());

        cmd.add("-y");

        cmd.add("-noautorotate");

        cmd.add("-ss");
        cmd.add(seek_off.toString());

        cmd.add("-i");
        cmd.add(inputfile);

        cmd.add("-c:v");
        cmd.add("libx264");

        cmd.add("-x264opts");
        cmd.add(String.format("crf=%d", crf));

        cmd.add("-preset");
        cmd.add("superfast");

        cmd.add("-profile:v");
        cmd.add("baseline");

        cmd.add("-vlevel");
        cmd.add("3.1");

        // Using the frame rate as the GOP length puts a keyframe about every second; for example,
        // framerate 30 gives -g 30 -r 30.
        cmd.add("-g");
        cmd.add(framerate.toString());

        cmd.add("-s");
        cmd.add(String.format("%dx%d", width, height));

        cmd.add("-r");
        cmd.add(framerate.toString());

        cmd.add("-c:a");
        cmd.add("libfdk_aac");

        cmd.add("-b:a");
        cmd.add(audio_bitrate.toString());

        cmd.add("-sws_flags");
        cmd.add("area");

        cmd.add("-t");
        cmd.add(duration.toString());

        // Blank or whitespace-only meta adds no tag; otherwise the trimmed text becomes the
        // creation_time metadata.
        if (meta != null && !"".equals(meta.trim())) {
            cmd.add("-metadata");
            cmd.add("creation_time=" + meta.trim());
        }

        cmd.add(outfile);

        return blkProcess(cmd);
    }

    public native int blkProcess(List<String> cmd);
    
    /**
     * file_list must name a concat-demuxer list file. -c copy joins the streams without
     * re-encoding, and +faststart moves the index to the front of the output. The rotate tag is
     * written even when rotate is 0.
     */
    public int concat(String file_list,
    		/*output*/String meta,
    		/*output*/int rotate,
                      /*outputfile*/String outfile)
    {
        List<String> cmd = new ArrayList<>();

        cmd.add("ffmpeg");
        cmd.add("-y");
        
        cmd.add("-f");
        cmd.add("concat");

        cmd.add("-i");
        cmd.add(file_list);

        cmd.add("-c");
        cmd.add("copy");

        cmd.add("-movflags");
        cmd.add("+faststart");

        if (meta != null && !"".equals(meta.trim()))
        {
            cmd.add("-metadata");
            cmd.add("creation_time=" + meta.trim());
        }

        cmd.add("-metadata:s:v");
        cmd.add("rotate=" + rotate);

        cmd.add(outfile);

        return process(cmd);
    }
   
    public int concat(List<String> file_list,
    		/*output*/String meta,
    		/*output*/int rotate,
                                     /*outputfile*/String outfile) throws IOException
    {
    	// Returns -1 before any file is written when the list is null or empty, or when its first
    	// path is null or empty.
    	if(file_list == null || file_list.isEmpty())
    	{
    		return -1;
    	}
    	String first = file_list.get(0);
    	if(first == null || "".equals(first))
    	{
    		return -1;
    	}
    	
    	// The list file goes beside the first input, so "/v/a/x.mp4" gives "/v/a/filelist.txt".
    	// With no separator, pos is -1 and the name is just "filelist.txt" in the working
    	// directory.
    	int pos = first.lastIndexOf(File.separator);
    	
    	String inputfile = first.substring(0, pos + 1).concat("filelist.txt");
        // FileWriter truncates any existing list. The finally block closes it even if a write
        // throws, and the IOException then reaches the caller.
        FileWriter file = new FileWriter(inputfile);
        try {
        for(String item : file_list)
        {
            // quotes inside a path are escaped as the concat demuxer expects
            file.write("file '");
            file.write(item.replace("'", "'\\''"));
            file.write("'\n");
        }
            file.flush();
        } finally {
            file.close();
        }
        
        return concat(inputfile, meta, rotate, outfile);
    }

    /**
     * A crop filter with only width and height cuts a centered region of that size, and the audio
     * is copied unchanged.
     */
    public int crop(String inputfile, int width, int height,
    		/*output*/String meta,
    		/*output*/int rotate,
                    String outputfile)
    {
        List<String> cmd = new ArrayList<String>();
        cmd.add("ffmpeg");
        
        cmd.add("-y");

        cmd.add("-i");
        cmd.add(inputfile);
        
        cmd.add("-vf");
        cmd.add("crop=" + String.valueOf(width) + ":" + String.valueOf(height));
        
        cmd.add("-c:a");
        cmd.add("copy");

        cmd.add("-threads");
        cmd.add("5");

        cmd.add("-preset");
        cmd.add("ultrafast");

        cmd.add("-tune");
        cmd.add("zerolatency");

        cmd.add("-strict");
        cmd.add("-2");
        
        if (meta != null && !"".equals(meta.trim()))
        {
            cmd.add("-metadata");
            cmd.add("creation_time=" + meta.trim());
        }

        cmd.add("-metadata:s:v");
        cmd.add("rotate=" + rotate);

        cmd.add(outputfile);
        
        return process(cmd);
    }

    public native int process(List<String> cmd);

    public interface TCallback
    {
        int onNotifyCallback(int type, int arg1, int arg2);
    }

    public TCallback sCallback;

    public TVideoSplitter.TVideoSplitterCallback sblkCallback;

    public Integer currentLength;

    public String filePath;

    void doCallback(int type, int arg1, int arg2)
    {
        if (sCallback != null)
        {
            sCallback.onNotifyCallback(type, arg1, arg2);
        }
    }

    /**
     * With MSG_PROCESS, state 0 reports index out of currentLength, state 1 reports currentLength
     * of currentLength, and state 2 sends the full count with 6 in place of 3. For type 6737151
     * the block path is built: filePath "/v/a.mp4" and index 2 give "/v/a.mp4_out_2.blk". State 1
     * then passes true and state 0 passes false. Any exception, including one from a null
     * sblkCallback, is swallowed.
     */
    void doblkCallback(int type, int index, int state)
    {
        try {
            if (type == MSG_PROCESS) {
                if (state == 0) {
                    sblkCallback.onProgress(0, 3, index, currentLength);
                } else if (state == 1) {
                    sblkCallback.onProgress(0, 3, currentLength, currentLength);
                } else if (state == 2) {
                    sblkCallback.onProgress(0, 6, currentLength, currentLength);
                }
            } else if (type == 6737151) {

                String blkpath = String.format("%s_out_%d.blk", filePath, index);
                if (state == 0) {
                    sblkCallback.onOneBlockReady(blkpath, index, false);
                } else if (state == 1) {
                    sblkCallback.onOneBlockReady(blkpath, index, true);
                }
            }
        }catch (Exception e){

        }
    }

    public void forceStop() {
        forceStop = 1;
    }
};
