/*
 * Holds shared constants: three news status codes, ordered from waiting (0) through publishing (1)
 * to published (2), and the request paths for getting news and for getting, adding or deleting
 * favorites.
 */
package com.dw.btime.dto.news;

public class INews {
    public static final int NEWS_STATUS_WAITING_PUBLISH = 0;
    public static final int NEWS_STATUS_PUBLISHING = 1;
    public static final int NEWS_STATUS_PUBLISHED = 2;

    public static final String APIPATH_NEWS_GET = "/news/get";

    public static final String APIPATH_FAVORITE_GET = "/news/favorite/get";
    public static final String APIPATH_FAVORITE_ADD = "/news/favorite/add";
    public static final String APIPATH_FAVORITE_DEL = "/news/favorite/del";
}
