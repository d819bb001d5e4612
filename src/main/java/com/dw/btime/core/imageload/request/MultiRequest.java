/*
 * Collects requests made through one manager and tags each one; into then points them all at a
 * single target and starts them.
 */
package com.dw.btime.core.imageload.request;

import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.CustomTarget;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;

import java.util.ArrayList;
import java.util.List;

/** Several requests that report to one target, told apart by their request tags. */
public class MultiRequest {
    private final RequestManager requestManager;
    private final List<Request> requests = new ArrayList<>();

    public MultiRequest(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public BitmapRequest loadBitmap(String url, int requestTag) {
        BitmapRequest request = requestManager.load(url);
        append(request, requestTag);
        return request;
    }

    public VideoThumbnailRequest loadVideoThumbnail(String url, int requestTag) {
        VideoThumbnailRequest request = requestManager.thumbnail(url);
        append(request, requestTag);
        return request;
    }

    public void append(Request request, int requestTag) {
        // Overwrites any tag the request already had. Tags should differ, for example by taking
        // them from Request.generateRequestTag, so the target can tell results apart.
        request.setRequestTag(requestTag);
        requests.add(request);
    }

    public void into(ITarget target) {
        for (Request request : requests) {
            // Each request gets its own CustomTarget around the same target before the manager
            // runs it. A second into call starts every collected request again, earlier ones
            // included.
            request.mTarget = new CustomTarget(requestManager, target);
            requestManager.run(request);
        }
    }
}
