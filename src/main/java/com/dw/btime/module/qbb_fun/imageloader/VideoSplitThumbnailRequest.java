/*
 * Exposes the core video thumbnail request in this module's package, handing the request manager
 * and video path straight to it.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.core.imageload.request.RequestManager;

/** Stands elsewhere: see {@link com.dw.btime.core.VideoSplitThumbnailRequest}. */
public class VideoSplitThumbnailRequest extends com.dw.btime.core.VideoSplitThumbnailRequest {
    public VideoSplitThumbnailRequest(RequestManager requestManager, String videoPath) {
        super(requestManager, videoPath);
    }
}
