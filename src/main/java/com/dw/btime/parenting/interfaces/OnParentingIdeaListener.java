/*
 * Click callbacks for questions, answers and asking in an idea block, each carrying bid, url or
 * question data plus log track info.
 */
package com.dw.btime.parenting.interfaces;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;

import java.util.List;

public interface OnParentingIdeaListener {
    void onAddAnswerClick(Question itemData, long bid, String url, String logTrackInfo);
    void onQuestionTitleClick(long bid, String url, String logTrackInfo, List<AdTrackApi> tracks);
    void onAnswerClick(long bid, String url, String logTrackInfo, List<AdTrackApi> tracks);
    void toIdeaAsk(String logTrackInfo);
    /**
     * Has an empty default body, so implementers may leave onZanClick out.
     */
    default void onZanClick(long qid, long aid, boolean liked, String logTrackInfo) {
    }
}
