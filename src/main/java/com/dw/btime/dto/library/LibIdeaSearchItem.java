/*
 * Holds one search result entry: logTrackInfo, a Long qid, secret, title, answer, replier and url,
 * all strings except qid. Every field has a getter and no setter, and none is assigned inside this
 * class.
 */
package com.dw.btime.dto.library;

import java.io.Serializable;

public class LibIdeaSearchItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long qid;

    public Long getQid() {
        return qid;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String answer;

    public String getAnswer() {
        return answer;
    }

    private String replier;

    public String getReplier() {
        return replier;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
