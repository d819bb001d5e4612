/*
 * Callback for join clicks with bid, url and ad tracks, plus a gate on whether animation may play.
 */
package com.dw.btime.parenting.interfaces;

import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public interface OnParentingDisscussListener {
    void onClickToJoin(long bid, String url, List<AdTrackApi> tracks);
    boolean canAnimPlay();
}
