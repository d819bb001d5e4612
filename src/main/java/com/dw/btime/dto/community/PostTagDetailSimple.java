/*
 * Serializable tag summary with a few posts, a title, a link, an icon, a tracking string and two
 * Long counters.
 */
package com.dw.btime.dto.community;

import java.util.List;
import java.io.Serializable;

public class PostTagDetailSimple implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * readNum and talkNum are boxed Long values; a missing count is null, not 0, so check before
     * adding or comparing with primitives.
     */
    private Long readNum;

    public Long getReadNum() {
        return readNum;
    }

    private Long talkNum;

    public Long getTalkNum() {
        return talkNum;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }
}
