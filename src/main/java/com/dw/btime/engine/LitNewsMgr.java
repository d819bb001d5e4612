/*
 * Keeps a news list and a favorite list in memory, backed by LitNewsDao storage and refreshed
 * through RPC calls on the mRPCClient inherited from BaseMgr. Each request method builds a
 * parameter map and passes it to runGetHttps or runPostHttps with a listener. That listener's
 * afterResponse updates the in-memory lists and fills the extra bundle. A refreshing news fetch
 * also replaces the stored news and records lastUpdateTime, which checkLastUpdateTime compares
 * with the clock. Liking or unliking an item can add it to or remove it from favoriteList, and
 * writes the liked flag through updateLitNew to both lists and the database.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.library.LibArticleRes;
import com.dw.btime.dto.library.LibItemRes;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.engine.dao.LitNewsDao;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LitNewsMgr extends BaseMgr {
    /**
     * Time in milliseconds of the last successful refreshing news fetch; 0 means none yet or reset
     * by resetLitNewsRefreshTime, which makes checkLastUpdateTime return true.
     */
    private long lastUpdateTime = 0;

    private List<NewsData> favoriteList = null;
    private List<NewsData> newsList = null;
    /**
     * Row limit passed, as a string, to the DAO query that loads newsList when it is null or
     * empty.
     */
    public final static int MAX_NEWS_COUNT = 20;

    LitNewsMgr() {
        super("RPC-LitNewsMgr");
    }

    /**
     * Builds the cached image path as the cache directory, a separator, the MD5 digest string of
     * the URL and ".jpg". A null or empty URL gives "" rather than a path. If MD5 is unavailable
     * the exception is ignored and the raw URL is used as the file name.
     */
    public static String getLocalCacheFileName(String imgUrl){
        if(TextUtils.isEmpty(imgUrl)) return "";
        try {
            imgUrl= new MD5Digest().md5crypt(imgUrl);
        } catch (NoSuchAlgorithmException e) {
        }
        String filename = Config.getLitNewsCachePath() + File.separator + imgUrl + ".jpg";
        return filename;
    }

    /**
     * Returns true once at least 300000 ms (5 minutes) have passed since lastUpdateTime, which
     * holds at once while it is 0. If the clock reads at or before lastUpdateTime the result is
     * false. Example: last update 1000, now 301000, difference 300000, so true.
     */
    public boolean checkLastUpdateTime() {
        long curTime = System.currentTimeMillis();
        if(curTime > lastUpdateTime && curTime - lastUpdateTime >= (5 * 60 * 1000)){
            return true;
        }

        return false;
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    @Override
    void releaseClient() {
        super.releaseClient();
    }

    /**
     * Linear scan returning the first entry whose id equals newsId; null entries and entries with
     * a null id are skipped, and a null list yields null.
     */
    private NewsData findNewsById(List<NewsData> list, int newsId) {
        if(list != null) {
            for (int i = 0; i < list.size(); i++) {
                NewsData data = list.get(i);
                if(data != null && data.getId() != null && newsId == data.getId()) {
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * Does nothing when the item is already a favorite or is not in newsList, because the object
     * added is the one taken from newsList. New favorites go to index 0, so the latest like comes
     * first.
     */
    private void addToFavorites(int newsId) {
        NewsData fd = findNewsById(favoriteList, newsId);
        if(fd != null) return;
        fd = findNewsById(newsList, newsId);
        if(fd != null) {
            if(favoriteList == null) favoriteList = new ArrayList<NewsData>();
            favoriteList.add(0, fd);
        }
    }

    /**
     * Removes only the first entry with this id; a null list or an unknown id leaves everything
     * unchanged.
     */
    private void removeFromFavorites(int newsId) {
        if(favoriteList != null) {
            for (int i = 0; i < favoriteList.size(); i++) {
                NewsData data = favoriteList.get(i);
                if(data != null && data.getId() != null && newsId == data.getId()) {
                    favoriteList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Searches newsList first, so when both lists hold the id the news list entry is returned.
     */
    public NewsData getLitNew(int id) {
        NewsData s = findNewsById(newsList, id);
        if(s == null) {
            s = findNewsById(favoriteList, id);
        }
        return s;
    }

    /**
     * Replaces the first matching entry in each list with the given object, so both lists and the
     * database then hold that instance. A null id is treated as 0 and replaces entries whose id is
     * 0.
     */
    public void updateLitNew(NewsData news) {
        if (news == null) return;
        int id = 0;
        if(news.getId() != null) id = news.getId();
        if(newsList != null) {
            for (int i = 0; i < newsList.size(); i++) {
                NewsData s = newsList.get(i);
                if(s != null && s.getId() != null && s.getId() == id) {
                    newsList.set(i, news);
                    break;
                }
            }
        }
        if(favoriteList != null) {
            for (int i = 0; i < favoriteList.size(); i++) {
                NewsData s = favoriteList.get(i);
                if(s != null && s.getId() != null && s.getId() == id) {
                    favoriteList.set(i, news);
                    break;
                }
            }
        }
        LitNewsDao.Instance().updateNew(news);
    }

    public boolean isFavorite(int id) {
        return findNewsById(favoriteList, id) != null;
    }

    /**
     * Loads from the database only when the list is null or empty; the list itself is returned, so
     * callers see later changes this manager makes to it.
     */
    public List<NewsData> getLitNewsList() {
        if(newsList == null || newsList.isEmpty()) {
            newsList = LitNewsDao.Instance().queryNewsList(Integer.toString(MAX_NEWS_COUNT));
        }
        return newsList;
    }

    /**
     * Resetting the refresh time after the wipe makes the next checkLastUpdateTime call return
     * true.
     */
    public void deleteAll() {
        if(favoriteList != null) {
            favoriteList.clear();
        }
        if(newsList != null) {
            newsList.clear();
        }
        LitNewsDao.Instance().deleteAll();
        resetLitNewsRefreshTime();
    }

    public void resetLitNewsRefreshTime() {
        lastUpdateTime = 0;
    }

    /**
     * Omits "start" when startId is 0 or less and "count" when count is 0 or less. With refresh
     * set, the received page replaces newsList and, in onResponse, replaces the stored news and
     * stamps lastUpdateTime; without it the page is appended to newsList and nothing is stored.
     */
    public int refreshLitNewsList(final int count, long startId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (startId > 0) {
            params.put("start", startId);
        }
        if (count > 0) {
            params.put("count", count);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int key, int rc, Object data, Bundle extra) {
                // count is echoed into the extra bundle even when the request failed.
                extra.putInt("count", count);
                if(rc == 0) {
                    LibNewsDataListRes listRes = (LibNewsDataListRes) data;
                    List<NewsData> list = listRes.getList();
                    if(refresh) {
                        newsList = list;
                    } else {
                        if(list != null) {
                            newsList.addAll(list);
                        }
                    }
                }
            }

            @Override
            public void onResponse(int key, int rc, Object data) {
                if(rc == 0 && refresh) {
                    LibNewsDataListRes listRes = (LibNewsDataListRes) data;
                    List<NewsData> list = listRes.getList();
                    // Deleting before inserting leaves the database holding exactly the page just
                    // fetched.
                    LitNewsDao.Instance().deleteAll();
                    LitNewsDao.Instance().insert(list);
                    lastUpdateTime = System.currentTimeMillis();
                }
            }

        };
        return mRPCClient.runGetHttps("/news/get", params,
                LibNewsDataListRes.class, listener, null);
    }

    public List<NewsData> getFavoriteList() {
        return favoriteList;
    }

    /**
     * Unlike the news fetch, count is always sent and startType is fixed to "id". Favorites live
     * only in memory: nothing is written to LitNewsDao and onResponse does nothing.
     */
    public int requestFavoriteNews(final int count, long startId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (startId > 0) {
            params.put("start", startId);
        }
        params.put("count", count);
        params.put("startType", "id");
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int key, int rc, Object data, Bundle extra) {
                if(rc == 0) {
                    LibNewsDataListRes listRes = (LibNewsDataListRes) data;
                    List<NewsData> list = listRes.getList();
                    if(refresh) {
                        favoriteList = list;
                    } else {
                        if(list != null) {
                            favoriteList.addAll(list);
                        }
                    }
                }
                // refresh and count go into the extra bundle whatever the result code.
                extra.putBoolean("refresh", refresh);
                extra.putInt("count", count);
            }

            @Override
            public void onResponse(int key, int rc, Object data) {
            }

        };
        return mRPCClient.runGetHttps("/news/favorite/get", params,
                LibNewsDataListRes.class, listener, null);
    }

    /**
     * On success the item is prepended to favoriteList if newsList holds it, then the stored copy
     * is marked liked and passed to updateLitNew, which swaps it into both lists. The item id and
     * type 0 go into the extra bundle for any result.
     */
    public int requestAddFavorite(final int itemId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", itemId);
        params.put("type", 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int key, int rc, Object data, Bundle extra) {
                if(rc == 0) {
                    addToFavorites(itemId);
                    NewsData i = LitNewsDao.Instance().queryNew(itemId);
                    if(i != null) {
                        i.setLiked(true);
                        updateLitNew(i);
                    }
                }
                extra.putInt("item_id", itemId);
                extra.putInt("type", 0);
            }

            @Override
            public void onResponse(int key, int rc, Object data) {
            }

        };
        return mRPCClient.runPostHttps("/lib/item/like", params, null,
                LibItemRes.class, listener);
    }

    /**
     * Counterpart of requestAddFavorite for unliking: on success the item leaves favoriteList and
     * its stored copy is saved with liked cleared; the response is parsed as CommonRes.
     */
    public int requestRemoveFavorite(final int itemId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", itemId);
        params.put("type", 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int key, int rc, Object data, Bundle extra) {
                if(rc == 0) {
                    removeFromFavorites(itemId);
                    NewsData i = LitNewsDao.Instance().queryNew(itemId);
                    if(i != null) {
                        i.setLiked(false);
                        updateLitNew(i);
                    }
                }
                extra.putInt("item_id", itemId);
                extra.putInt("type", 0);
            }

            @Override
            public void onResponse(int key, int rc, Object data) {
            }

        };
        return mRPCClient.runPostHttps("/lib/item/unlike", params, null,
                CommonRes.class, listener);
    }

    /**
     * Sends id and secret, and adds "src" only when source is non-empty. The listener does no
     * work, so this manager keeps no copy of the fetched article.
     */
    public int requestNewById(final int id, final String secret, final String source) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("secret", secret);
        if(!TextUtils.isEmpty(source))
            params.put("src", source);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int key, int rc, Object data, Bundle extra) {
            }

            @Override
            public void onResponse(int key, int rc, Object data) {
            }

        };
        return mRPCClient.runGetHttps("/lib/article/get/by/id", params,
                LibArticleRes.class, listener, null);
    }
}
