/*
 * Holds the app-side state for articles, recipes, foods, audio albums, playlists, FM audio lists,
 * comments and search. It sends HTTPS requests through the inherited mRPCClient, writes successful
 * replies into DAO tables, and keeps copies in in-memory maps and lists that are built only when
 * first needed. Read methods check memory first, then fall back to the DAO and cache what they
 * got. Request listeners replace both layers when refresh is set, and append a new page only to
 * the memory list when it is not. Favourites live partly in memory lists and partly in tables, and
 * like/unlike replies update every stored copy of the item. Audio downloads go through a
 * MusicDownloadMgr whose callbacks come back here and are re-posted as messages on the engine's
 * message looper; init must run before any method that touches configPrefs.
 */
package com.dw.btime.engine;

import com.dw.btime.core.OutOfMemoryException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.dw.btime.Flurry;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.audit.Complain;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.CategoryAlbum;
import com.bravero.webser.library.api.CategoryListRes;
import com.bravero.webser.library.api.CategoryRecipe;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibAlbumListRes;
import com.dw.btime.dto.library.LibAlbumRes;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibArticleListRes;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibAudioHomeItems;
import com.bravero.webser.library.api.LibAudioListRes;
import com.bravero.webser.library.api.LibAudioLrcRes;
import com.dw.btime.dto.library.LibAudioRes;
import com.dw.btime.dto.library.LibFMRes;
import com.bravero.webser.library.api.LibFood;
import com.bravero.webser.library.api.LibFoodListRes;
import com.bravero.webser.library.api.LibFoodRes;
import com.dw.btime.dto.library.LibItemRes;
import com.bravero.webser.library.api.LibPlaylist;
import com.dw.btime.dto.library.LibPlaylistListRes;
import com.bravero.webser.library.api.LibPlaylistRes;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeGroup;
import com.dw.btime.dto.library.LibRecipeGroupListRes;
import com.bravero.webser.library.api.LibRecipeHomepageRes;
import com.dw.btime.dto.library.LibRecipeListRes;
import com.bravero.webser.library.api.LibRecipeMaterialRes;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.dto.library.LibRecipeNutrientPlanListRes;
import com.bravero.webser.library.api.LibRecipeNutrientPlanRes;
import com.dw.btime.dto.library.LibRecipeRes;
import com.bravero.webser.library.api.LibSearchItemListRes;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.library.api.LibraryCommentContentRes;
import com.bravero.webser.library.api.LibraryCommentListRes;
import com.bravero.webser.library.api.LibraryCommentRes;
import com.dw.btime.dto.library.LibraryReply;
import com.dw.btime.dto.library.LibraryReplyListRes;
import com.bravero.webser.library.api.SearchGroupListRes;
import com.dw.btime.dto.library.TagInfo;
import com.dw.btime.dto.notification.Notification;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.dao.AdBannerDao;
import com.dw.btime.engine.dao.CommunityMsgDao;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.ParentingDailyNewsDao;
import com.dw.btime.engine.dao.RecipeGroupDao;
import com.dw.btime.engine.dao.TreasuryAlbumDownDao;
import com.dw.btime.engine.dao.TreasuryAudioDao;
import com.dw.btime.engine.dao.TreasuryCategoryDao;
import com.dw.btime.engine.dao.TreasuryDao;
import com.dw.btime.engine.dao.TreasuryFavAudioDao;
import com.dw.btime.engine.dao.TreasuryMsgDao;
import com.dw.btime.engine.dao.TreasuryMusicDownDao;
import com.dw.btime.engine.dao.TreasuryTagDao;
import com.dw.btime.engine.dao.TreasuryUserDao;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MusicDownloadMgr.OnDownloadListener so that addAudio can pass this manager to
 * musicDownloadMgr.add. The three callbacks near the end of the class then turn download events
 * into looper messages.
 */
public class TreasuryMgr extends BaseMgr implements MusicDownloadMgr.OnDownloadListener {
    public static final int REFRESH_TIME = 1;
    /**
     * Page size sent as "count" by search and searchItem; both also echo it into the result bundle
     * under the same key.
     */
    public static final int REQUEST_MSG_COUNT = 20;
    /**
     * Page size for most list requests. The paging listeners also echo it into the result bundle
     * as "count". requestFavAudios compares the reply length against it to decide when a sync has
     * reached its last page.
     */
    public static final int MAX_REQUEST_COUNT = 20;
    /**
     * Cap on each recent-data list in addRecentData. When a stored list already holds exactly this
     * many entries, its last entry is dropped before the new key goes to the front.
     */
    public static final int MAX_LATE = 20;
    /**
     * Page size that requestReplyList always sends; the caller cannot change it.
     */
    public static final int REPLY_COUNT = 100;
    /**
     * Default comment page size. requestCommentList uses it whenever the caller passes a count of
     * zero or less; requestHotCommentList and requestOperCommentList always send it.
     */
    public static final int COMMENT_COUNT = 20;
    public static final int PARENTING_ARTICLE_COUNT = 20;
    /**
     * Context saved by init. It opens both preference files and is handed to
     * BTBitmapUtils.copyPhoto when uploadImg scales an image.
     */
    private Context context;
    /**
     * Single slot written by setTreasuryAudioItem and read by getTreasuryAudioItem; nothing else
     * in this class reads or changes it.
     */
    private TreasuryAudioItem currentAudioItem = null;
    /**
     * Last refresh times keyed by makeRefreshKey(type, cid). It is created by the first
     * setRefreshTime and emptied by both clearCache and clearDownloadList. getRefreshTime returns
     * 0 for any key that is missing.
     */
    private HashMap<String, Long> refreshTimes = null;
    /**
     * Recipe parsed from the data of the last successful like reply for type 2. It is public so
     * callers can read it once requestAddFavorite has finished; a reply without data sets it to
     * null.
     */
    public LibRecipe mCurrentFavRecipe = null;
    /**
     * Nutrient plan parsed from the data of the last successful like reply for type 16. It is set
     * to null when parsing throws; a reply with no data leaves the previous value in place.
     */
    public LibRecipeNutrientPlan mCurrentFavPlan = null;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this manager. postDownloadProgress and postDownloadState post through it, which
     * moves download callbacks onto that thread before they reach the message looper.
     */
    private Handler handler = new Handler();

    /**
     * Category ids reported as current by the last refreshCategories reply for types 0, 2 and 5.
     * getCurrentCategory returns them and returns 0 for any other type.
     */
    private int currentArticleCategory;
    private int currentRecipeCategory;
    private int currentAlbumCategory;

    /**
     * Pseudo category id under which refreshCategories records its type-5 refresh time in
     * albumRefreshTimes. getAlbumRefreshTimeByCid(REFRESH_ALBUM_CID) reads that time back without
     * clashing with real category ids.
     */
    public static class TreasuryExtraCid {
        public static final int REFRESH_ALBUM_CID           = -1000;
    }

    /**
     * Negative type codes for recommendation lists, kept apart from the positive content types in
     * cache keys and DAO rows. For example, the recommended albums of category 3 are cached under
     * makeCacheKey(3, TYPE_RECOMM_ALBUM), which is "3--1001".
     */
    public static class TreasuryExtraType {
        public static final int TYPE_RECOMM_RECIPE              = -1000;
        public static final int TYPE_RECOMM_ALBUM               = -1001;
        public static final int TYPE_RECOMM_PLAYLIST            = -1002;
    }

    /**
     * User data by uid. It is filled from TreasuryUserDao when init runs, and then from the user
     * lists attached to comment and reply replies. getUserInCache reads it; deleteAll drops it.
     */
    private LongSparseArray<UserData> userCache = null;

    /**
     * Message names for sendMessage on the engine's message looper. The progress name carries
     * total and transferred sizes; the state-change name carries a state value.
     */
    public static final String MUSIC_DOWNLOAD_PROGRESS = "music_download_progress";
    public static final String MUSIC_DOWNLOAD_STATE_CHANGED = "music_download_state_changed";

    /**
     * State codes stored in the downState field of download items. getUnDownAlbums and
     * getUnDownMusics treat every value other than DONE as unfinished, and the insert methods give
     * new rows WAITING.
     */
    public static class DownloadState {
        public static final int DONE = 0;
        public static final int WAITING = 1;
        public static final int DOWNLOADING = 2;
        public static final int FAILED = 3;
        public static final int CANCEL = 4;
        public static final int PAUSE = 5;
    }

    public static class DownloadItemType {
        public static final int TYPE_AUDIO = 0;
        public static final int TYPE_ALBUM = 1;
    }

    /**
     * Fixed owner key under which ParentingDailyNewsDao stores the list saved by
     * requestParentingArticle. getParentingDailyNewsItemList reads it back with the same key.
     */
    public static final int PARENTING_ARTICLE_PUID = -10000;

    /**
     * Time of the last successful refreshCategories reply for each type other than 5. Type 5 goes
     * to albumRefreshTimes instead.
     */
    private SparseArrayCompat<Long> lastCategoryRefreshTimes;
    /**
     * Album refresh times by cid, written by requestAlbumsByCid, requestWellChosenAlbums and,
     * under REFRESH_ALBUM_CID, refreshCategories for type 5.
     */
    private SparseArrayCompat<Long> albumRefreshTimes;
    /**
     * Paging cursor (startIndex, listId) from the last requestAlbumsByCid reply for each cid that
     * returned both values. A caller can pass it back to fetch the next page.
     */
    private SparseArrayCompat<AlbumMoreStartParam> albumMoreStartParams;
    /**
     * Notification lists by type, filled lazily from TreasuryMsgDao by getTreasuryMsgList. Only
     * deleteAll drops them; deleteAllMsg clears the tables but not this cache.
     */
    private SparseArrayCompat<List<Notification>> msgCache = null;

    /**
     * Category lists keyed by content type, even though the field name says cid. Type 8 is kept
     * apart in foodCategories.
     */
    private SparseArrayCompat<List<Category>> categoriesByCid;
    /**
     * Memory caches keyed by makeCacheKey(cid, type). The get methods use containsKey, so a null
     * list loaded from the DAO stays cached and is returned until the key is replaced or the map
     * is cleared. Refresh replies replace a key; paging replies append to it.
     */
    private HashMap<String, List<LibArticle>> articlesByKey;
    private HashMap<String, List<LibAlbum>> albumsByKey;
    private HashMap<String, List<LibPlaylist>> playListsByKey;
    private HashMap<String, List<LibRecipe>> recipesByKey;
    private HashMap<String, List<LibFood>> foodsByKey;
    /**
     * Audio home block from the type-5 refreshCategories reply, stored under
     * makeCacheKey(categoryId, 5) and returned by getAudioHomeItems.
     */
    private HashMap<String, LibAudioHomeItems> audioHomeByKey;

    /**
     * Parsed recipe home page. It is set from the last requestRecipeHomeData reply, or parsed once
     * from the JSON kept in configPrefs by getRecipeHomeFromCache.
     */
    private LibRecipeHomepageRes recipeHomeCache;
    /**
     * Categories for type 8, filled by getCategories or refreshCategories. clearFoodCatCache
     * empties and nulls it.
     */
    private List<Category> foodCategories;

    /**
     * In-memory copies of the two download tables. The getters reload from the DAO whenever the
     * list is null or empty. The update, insert and delete methods change a loaded list and the
     * table together.
     */
    private List<TreasuryAlbumItem> downAlbums;
    private List<TreasuryAudioItem> downMusics;

    /**
     * Favourite articles, foods and albums are merged from favourites replies by the add methods.
     * They are null until the first reply or like, and deleteAll nulls them again.
     */
    private List<LibArticle> favArticles;
    private List<LibFood> favFoods;
    private List<LibAlbum> favAlbums;
    /**
     * Favourite audios of the current uid, loaded and sorted by getFavAudios on first use. The
     * requestFavAudios listener sets it to null to force a reload.
     */
    private List<LibAudio> favAudios;
    /**
     * Queue of FM audios managed by the addFm methods; getFmHistory never returns it as null.
     */
    private List<LibAudio> fmHistory;

    /**
     * Position in fmHistory stored for callers. clearFmHistory resets it to 0; nothing else here
     * changes it.
     */
    private int fmIndex;
    /**
     * The "treasury_config" preferences, opened in init and not tied to any user. They hold recent
     * lists, FM state, paging starts and recipe home data.
     */
    private SharedPreferences configPrefs;
    /**
     * Per-user preferences opened lazily by ensureUserPrefs for the uid current at that moment.
     * setUserPreferenceNull drops the reference so the next access opens the file for whatever uid
     * is current then.
     */
    private SharedPreferences userPrefs;
    /**
     * Runs the audio downloads. Every download method here checks it for null before use.
     */
    private MusicDownloadMgr musicDownloadMgr = new MusicDownloadMgr();
    /**
     * Latest parenting news list. It is filled by a refresh reply of requestParentingArticle, or
     * from ParentingDailyNewsDao when it is null.
     */
    private List<ParentingDailyNewsItem> parentingNewsCache;

    /**
     * Package-private, so only code in this package can create the manager. The string is passed
     * to BaseMgr's constructor.
     */
    TreasuryMgr() {
        super("RPC-TreasuryMgr");
    }

    /**
     * Order matters here. super.init runs first, then the context is saved and loadUserCache is
     * handed to BTInitExecutor. After that configPrefs is opened and the playing FM id is reset.
     * Methods that read configPrefs fail with a null field if called before this.
     */
    @Override
    void init(Context context) {
        super.init(context);
        this.context = context;
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadUserCache();
            }
        });
        configPrefs = this.context.getSharedPreferences("treasury_config", Context.MODE_PRIVATE);
        // Each init call resets the stored FM id to -1, which is also the default that
        // getPlayingFmId returns, so an id from an earlier run is not reused.
        setPlayingFmId(-1);
    }

    /**
     * Reads the JSON string array stored under "<type>_recent", for example "3_recent" for type 3.
     * It returns null when nothing is stored or parsing throws; otherwise it returns the list most
     * recent first, as addRecentData wrote it.
     */
    public List<String> getRecentData(int type) {
        String str = configPrefs.getString(type + "_recent", null);
        if (str != null) {
            List<String> list = null;
            try {
                Gson gson = GsonUtil.createGson();
                list = gson.fromJson(str, new TypeToken<ArrayList<String>>() {}.getType());
            } catch (Exception ignored) {

            }
            return list;
        }
        return null;
    }

    /**
     * Moves key to the front of the recent list for type, keeping at most MAX_LATE entries.
     * Example with 20 stored keys a..t and key "x": t is dropped (19 left), no match is found, and
     * x goes to index 0, giving 20 again with x first. A key already in the list is removed first,
     * so it appears only once.
     */
    public void addRecentData(int type, CharSequence key) {
        List<String> list = new ArrayList<>();
        SharedPreferences.Editor editor = configPrefs.edit();
        String str = configPrefs.getString(type + "_recent", null);
        if (str != null) {
            try {
                Gson gson = GsonUtil.createGson();
                list = gson.fromJson(str, new TypeToken<ArrayList<String>>() {}.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The size check runs before the duplicate check. Re-adding a key that is already in a
            // full list of 20 first trims to 19, then removes the duplicate to reach 18, then
            // inserts, ending with 19 entries.
            if (list.size() == MAX_LATE) {
                list.remove(list.size() - 1);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            if (key.toString().equals(value)) {
                list.remove(i);
                break;
            }
        }
        // Matching and storing both use toString, so any CharSequence with the same text maps to
        // the same entry.
        list.add(0, key.toString());
        Gson gson = null;
        try {
            gson = GsonUtil.createGson();
            String value = gson.toJson(list);
            editor.putString(type + "_recent", value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a getRecentData call right after sees the new list.
            editor.apply();
        } catch (Exception ignored) {

        }
    }

    /**
     * Removes the first entry equal to key and writes the list back. When nothing was stored, an
     * empty JSON array is written under the key instead.
     */
    public void deleteRecentDataItem(int type, CharSequence key) {
        List<String> list = new ArrayList<>();
        SharedPreferences.Editor editor = configPrefs.edit();
        String str = configPrefs.getString(type + "_recent", null);
        if (str != null) {
            try {
                Gson gson = GsonUtil.createGson();
                list = gson.fromJson(str, new TypeToken<ArrayList<String>>() {}.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            if (key.toString().equals(value)) {
                list.remove(i);
                break;
            }
        }
        Gson gson = null;
        try {
            gson = GsonUtil.createGson();
            String value = gson.toJson(list);
            editor.putString(type + "_recent", value);
            editor.apply();
        } catch (Exception ignored) {

        }
    }

    /**
     * Removes the whole recent list for type, so getRecentData returns null afterwards.
     */
    public void deleteRecentData(int type) {
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.remove(type + "_recent");
        editor.apply();
    }

    @Override
    void releaseClient() {
        super.releaseClient();
    }

    /**
     * Clears every key in configPrefs with a synchronous commit. This includes recent lists, FM
     * flags, paging starts, the daily baby id and the saved recipe home and its refresh times.
     */
    public void clearTempSp() {
        if (configPrefs != null) {
            configPrefs.edit().clear().commit();
        }
    }

    /**
     * Opens the preferences only once per null state. For uid 12345 the file is
     * "12345_treasury_config", so each user keeps separate titles and favourite sync times.
     */
    private void ensureUserPrefs() {
        if (userPrefs == null) {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            userPrefs = context.getSharedPreferences(String.valueOf(uid) + "_treasury_config", Context.MODE_PRIVATE);
        }
    }

    public void setUserPreferenceNull() {
        userPrefs = null;
    }

    /**
     * Per-user time for incremental favourite-audio syncs. requestFavAudios stores the server's
     * updateTime here after a non-refresh page and 0 after a refresh.
     */
    public void setFavAudiosUpdateTime(long updateTime) {
        ensureUserPrefs();
        userPrefs.edit().putLong("fav_audios_update_time_new", updateTime).commit();
    }

    /**
     * Returns 0 when no sync has stored a time yet, so a caller passing it to requestFavAudios
     * sends no updateTime parameter.
     */
    public long getFavAudiosUpdateTime() {
        ensureUserPrefs();
        return userPrefs.getLong("fav_audios_update_time_new", 0);
    }

    /**
     * The audio home titles are written by refreshCategories for type 5 with a synchronous commit.
     * The getters return an empty string until a reply has stored them.
     */
    public void setTodayRecommendTitle(String title) {
        ensureUserPrefs();
        userPrefs.edit().putString("today_recommend_title", title).commit();
    }

    public String getTodayRecommendTitle() {
        ensureUserPrefs();
        return userPrefs.getString("today_recommend_title", "");
    }

    public void setWellChosenTitle(String title) {
        ensureUserPrefs();
        userPrefs.edit().putString("well_chosen_title", title).commit();
    }

    public String getWellChosenTitle() {
        ensureUserPrefs();
        return userPrefs.getString("well_chosen_title", "");
    }

    public void setWellChosenSubTitle(String subTitle) {
        ensureUserPrefs();
        userPrefs.edit().putString("well_chosen_sub_title", subTitle).commit();
    }

    public String getWellChosenSubTitle() {
        ensureUserPrefs();
        return userPrefs.getString("well_chosen_sub_title", "");
    }

    /**
     * The hot-key lists are kept in the engine config and filled by requestSearchHotKey (type 0)
     * and refreshSearchHotkey (the other types).
     */
    public List<LibSearchKey> getSearchHotKeys() {
        return BTEngine.singleton().getConfig().getSearchHotKeys();
    }

    public List<LibSearchKey> getArticleSearchHotKeys() {
        return BTEngine.singleton().getConfig().getArticleSearchHotKeys();
    }

    public List<LibSearchKey> getFoodSearchHotKeys() {
        return BTEngine.singleton().getConfig().getFoodSearchHotKeys();
    }

    public List<LibSearchKey> getRecipeSearchHotKeys() {
        return BTEngine.singleton().getConfig().getRecipeSearchHotKeys();
    }

    /**
     * Reads the saved search history rows for one history type from HistoryDao.
     */
    public List<HistoryDao.HistoryObj> getTreasurySearchKeys(int type) {
        return HistoryDao.Instance().queryList(type);
    }

    /**
     * Returns whatever count HistoryDao.update reports for the key and type.
     */
    public int updateSearchKey(String key, int type) {
        return HistoryDao.Instance().update(key, type);
    }

    public void saveTreasurySearchKey(String key, int type) {
        addSearchKey(key, type);
    }

    /**
     * Inserts k as a history row for type, first deleting the last key from queryAllList when 20
     * or more rows exist. Example: 20 stored rows gives 20 + 1 > 20, so the last key is deleted
     * and k inserted, leaving 20. Null or empty keys are ignored. This method does not look for k
     * among the stored rows, so any de-duplication is left to HistoryDao.
     */
    private void addSearchKey(String k, int type) {
        if (TextUtils.isEmpty(k)) {
            return;
        }
        List<String> hisList = HistoryDao.Instance().queryAllList(type);
        int count = 0;
        String lastKey = "";
        if (hisList != null && !hisList.isEmpty()) {
            count = hisList.size();
            // The key treated as oldest is the last element of the list queryAllList returns, so
            // the DAO's ordering decides which row is removed.
            lastKey = hisList.get(hisList.size() - 1);
        }
        int now = 1;
        // keep at most 20 history keys, dropping the oldest one
        if (count + now > 20) {
            HistoryDao.Instance().delete(type, lastKey);
        }
        HistoryDao.Instance().insert(k, type);
    }

    /**
     * Deletes every history row of this type, while deleteTreasurySearchKey removes only the rows
     * for one key.
     */
    public void deleteTreasurySearchKeys(int type) {
        HistoryDao.Instance().delete(type);
    }

    public void deleteTreasurySearchKey(int type, String key) {
        HistoryDao.Instance().delete(type, key);
    }


    /**
     * Appends each article that has a non-null id not yet in favArticles, creating the list on
     * first use. Duplicates inside one reply are skipped too, because hasFavArticle also sees
     * articles added earlier in the same loop.
     */
    private void addFavArticles(List<LibArticle> articles) {
        if (articles != null && !articles.isEmpty()) {
            for (int i = 0; i < articles.size(); i++) {
                LibArticle article = articles.get(i);
                if (article != null && article.getId() != null && !hasFavArticle(favArticles, article.getId())) {
                    if (favArticles == null) {
                        favArticles = new ArrayList<>();
                    }
                    favArticles.add(article);
                }
            }
        }
    }

    /**
     * Maps a lyrics URL to "<lrc cache dir>/<md5 of url>.lrc". If MD5 is unavailable, the raw URL
     * becomes the file name. An empty or null URL returns an empty string instead of a path.
     */
    public String getLrcLocalPath(String url) {
        String localPath = "";
        if (TextUtils.isEmpty(url)) {
            return localPath;
        }
        String fileName = url;
        try {
            MD5Digest digest = new MD5Digest();
            fileName = digest.md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
        }
        return Config.getLrcCachePath() + File.separator + fileName + ".lrc";
    }

    /**
     * Linear scan by id. getId() is checked for null first because the Integer is unboxed for the
     * == comparison.
     */
    private boolean hasFavArticle(List<LibArticle> articles, int id) {
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                LibArticle article = articles.get(i);
                if (article != null && article.getId() != null && article.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first article with this id and stops, which is enough because
     * addFavArticles never stores the same id twice.
     */
    private void removeFavArticle(int id) {
        if (favArticles != null) {
            for (int i = 0; i < favArticles.size(); i++) {
                LibArticle article = favArticles.get(i);
                if (article != null && article.getId() != null && article.getId() == id) {
                    favArticles.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the field itself, not a copy. It is null before any favourites reply, and a later
     * refresh clears and refills the same list the caller holds.
     */
    public List<LibArticle> getFavArticles() {
        return favArticles;
    }

    /**
     * Same merge rule as addFavArticles: non-null ids only, skipping ids already present,
     * including ones added earlier in the same reply.
     */
    private void addFavFoods(List<LibFood> foods) {
        if (foods != null && !foods.isEmpty()) {
            for (int i = 0; i < foods.size(); i++) {
                LibFood food = foods.get(i);
                if (food != null && food.getId() != null && !hasFavFood(favFoods, food.getId())) {
                    if (favFoods == null) {
                        favFoods = new ArrayList<>();
                    }
                    favFoods.add(food);
                }
            }
        }
    }

    /**
     * Linear scan by id; getId() is null-checked before unboxing.
     */
    private boolean hasFavFood(List<LibFood> foods, int id) {
        if (foods != null) {
            for (int i = 0; i < foods.size(); i++) {
                LibFood food = foods.get(i);
                if (food != null && food.getId() != null && food.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first food with this id; called when a type-8 unlike succeeds.
     */
    private void removeFavFood(int id) {
        if (favFoods != null) {
            for (int i = 0; i < favFoods.size(); i++) {
                LibFood food = favFoods.get(i);
                if (food != null && food.getId() != null && food.getId() == id) {
                    favFoods.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the live list, or null before any favourite food reply.
     */
    public List<LibFood> getFavFoods() {
        return favFoods;
    }

    /**
     * Appends new albums with non-null ids that are not yet in favAlbums; albums already present
     * keep their old object.
     */
    private void addFavAlbums(List<LibAlbum> albums) {
        if (albums != null && !albums.isEmpty()) {
            for (int i = 0; i < albums.size(); i++) {
                LibAlbum album = albums.get(i);
                if (album != null && album.getId() != null && !hasFavAlbum(favAlbums, album.getId())) {
                    if (favAlbums == null) {
                        favAlbums = new ArrayList<>();
                    }
                    favAlbums.add(album);
                }
            }
        }
    }

    /**
     * Linear scan by id; getId() is null-checked before the unboxed comparison.
     */
    private boolean hasFavAlbum(List<LibAlbum> albums, int id) {
        if (albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                LibAlbum album = albums.get(i);
                if (album != null && album.getId() != null && album.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Insert-or-replace by id. An album with the same id is replaced in place and keeps its
     * position; otherwise obj is appended. intValue() is compared because both ids are Integer
     * objects, and == on two boxed values would compare references.
     */
    private void putFavAlbum(LibAlbum obj) {
        if (obj == null || obj.getId() == null) {
            return;
        }
        if (favAlbums == null) {
            favAlbums = new ArrayList<>();
        }
        boolean isHas = false;
        for (int i = 0; i < favAlbums.size(); i++) {
            LibAlbum album = favAlbums.get(i);
            if (album != null && album.getId() != null
                    && album.getId().intValue() == obj.getId().intValue()) {
                isHas = true;
                favAlbums.set(i, obj);
                break;
            }
        }
        if (!isHas) {
            favAlbums.add(obj);
        }
    }

    public List<LibAlbum> getFavAlbums() {
        return favAlbums;
    }

    /**
     * Removes the first album with this id; called when a type-5 unlike succeeds.
     */
    private void removeFavAlbum(int id) {
        if (favAlbums != null) {
            for (int i = 0; i < favAlbums.size(); i++) {
                LibAlbum album = favAlbums.get(i);
                if (album != null && album.getId() != null && album.getId() == id) {
                    favAlbums.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Linear scan of the favourites; getAlbum uses it so a liked album is served from this list
     * before the DAO.
     */
    public LibAlbum getFavAlbum(int id) {
        if (favAlbums != null) {
            for (int i = 0; i < favAlbums.size(); i++) {
                LibAlbum album = favAlbums.get(i);
                if (album != null && album.getId() != null && album.getId() == id) {
                    return album;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when this (type, cid) pair has never been refreshed or the map has been cleared.
     */
    public long getRefreshTime(int type, int cid) {
        String key = makeRefreshKey(type, cid);
        if (refreshTimes != null && refreshTimes.containsKey(key)) {
            return refreshTimes.get(key);
        }
        return 0;
    }

    /**
     * Type first, then cid, joined by "_": makeRefreshKey(5, 12) is "5_12". makeCacheKey uses the
     * reverse order with "-".
     */
    private String makeRefreshKey(int type, int cid) {
        return type + "_" + cid;
    }

    public void setRefreshTime(int type, int cid, long refreshTime) {
        if (refreshTimes == null) {
            refreshTimes = new HashMap<>();
        }
        String key = makeRefreshKey(type, cid);
        if (refreshTimes.containsKey(key)) {
            refreshTimes.remove(key);
        }
        refreshTimes.put(key, refreshTime);
    }

    /**
     * Returns 0 when no request has recorded a time for this cid.
     */
    public long getAlbumRefreshTimeByCid(int cid) {
        if (albumRefreshTimes != null) {
            Long refreshTime = albumRefreshTimes.get(cid);
            if (refreshTime != null) {
                return refreshTime;
            }
        }
        return 0;
    }

    /**
     * Returns null until a requestAlbumsByCid reply for this cid has carried both startIndex and
     * listId.
     */
    public AlbumMoreStartParam getAlbumMoreStartParamByCid(int cid) {
        if (albumMoreStartParams != null) {
            return albumMoreStartParams.get(cid);
        }
        return null;
    }

    /**
     * Cursor pair saved per cid by requestAlbumsByCid and returned by getAlbumMoreStartParamByCid,
     * to be sent back as startIndex and listId.
     */
    public static class AlbumMoreStartParam {
        public int startIndex;
        public long listId;
        public AlbumMoreStartParam(int startIndex, long listId) {
            this.startIndex = startIndex;
            this.listId = listId;
        }
    }

    public void setTreasuryAudioItem(TreasuryAudioItem item) {
        currentAudioItem = item;
    }

    public TreasuryAudioItem getTreasuryAudioItem() {
        return currentAudioItem;
    }

    /**
     * The file name comes from String.hashCode of the URL, which can be negative, so names look
     * like "-1234.jpg" in the library cache directory. An empty URL returns an empty string.
     */
    public static String getLocalCacheFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String dir = Config.getTreasuryCachePath();
        String filename = dir + File.separator + url.hashCode() + ".jpg";
        return filename;
    }

    /**
     * The cid comes first and the type second: makeCacheKey(12, 5) is "12-5", and recommendation
     * types give a double dash, as in "3--1001".
     */
    private static String makeCacheKey(int cid, int type) {
        return String.format("%d-%d", cid, type);
    }

    /**
     * Returns only the first banner the DAO gives for this ad type and cid, or null when there is
     * none.
     */
    public AdBanner getBanner(int adType, int cid) {
        List<AdBanner> list = AdBannerDao.Instance().queryBanners(adType, cid);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public List<AdBanner> getBanners(int adType, int cid) {
        return AdBannerDao.Instance().queryBanners(adType, cid);
    }

    public List<TagInfo> getTagsByType(int type) {
        return TreasuryTagDao.Instance().queryTagList(type);
    }

    /**
     * Only types 0, 2 and 5 are tracked. Every other type returns 0, the same value stored when a
     * reply carries no current category.
     */
    public int getCurrentCategory(int type) {
        if (type == 0) {
            return currentArticleCategory;
        } else if (type == 2) {
            return currentRecipeCategory;
        } else if (type == 5) {
            return currentAlbumCategory;
        }
        return 0;
    }

    /**
     * Returns 0 before the first successful refreshCategories reply for this type, and again after
     * clearCache or deleteAll.
     */
    public long getLastRefreshCategoryTime(int type) {
        if (lastCategoryRefreshTimes != null) {
            Long ltime = lastCategoryRefreshTimes.get(type);
            if (ltime != null) {
                return ltime;
            }
        }
        return 0;
    }

    /**
     * Only type 5 has an audio home block; every other type returns null. The block is stored
     * under its own category id, so cid must match the id from the reply.
     */
    public LibAudioHomeItems getAudioHomeItems(int type, int cid) {
        if (type == 5) {
            String key = makeCacheKey(cid, type);
            if (audioHomeByKey == null) {
                audioHomeByKey = new HashMap<>();
            }
            if (audioHomeByKey.containsKey(key)) {
                return audioHomeByKey.get(key);
            }
            return null;
        }
        return null;
    }

    /**
     * Type 8 is served from foodCategories and every other type from categoriesByCid. On a miss
     * the DAO result is cached. A null result is not sticky, since both lookups treat null as
     * missing and query again next time.
     */
    public List<Category> getCategories(int type) {
        List<Category> list = null;
        if (type == 8) {
            if (foodCategories != null) {
                return foodCategories;
            }
        }
        if (categoriesByCid != null) {
            list = categoriesByCid.get(type);
            if (list != null) {
                return list;
            }
        }
        list = TreasuryCategoryDao.Instance().queryCategoies(type);
        if (type == 8) {
            foodCategories = list;
        } else {
            if (categoriesByCid == null) {
                categoriesByCid = new SparseArrayCompat<>();
            }
            categoriesByCid.put(type, list);
        }
        return list;
    }

    /**
     * Looks up the top-level categories of type and returns the child list of the one whose id is
     * categoryId.
     */
    public List<Category> getCategories(int type, int categoryId) {
        List<Category> lists = getCategories(type);
        List<Category> newList = getCategoryChildren(lists, categoryId);
        return newList;
    }

    /**
     * Searches only the top level of list and returns the matching category's own child list, or
     * null when nothing matches.
     */
    private List<Category> getCategoryChildren(List<Category> list, int cid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Category category = list.get(i);
                if (category != null && category.getId() != null && category.getId() == cid) {
                    return category.getList();
                }
            }
        }
        return null;
    }

    /**
     * Articles are always keyed with type 0. The first call for a cid loads from the DAO and
     * caches even a null result, because the lookup uses containsKey.
     */
    public List<LibArticle> getArticles(int cid) {
        List<LibArticle> list = null;
        String key = makeCacheKey(cid, 0);
        if (articlesByKey != null) {
            if (articlesByKey.containsKey(key)) {
                return articlesByKey.get(key);
            }
        }
        list = TreasuryDao.Instance().queryArticles(cid);
        if (articlesByKey == null) {
            articlesByKey = new HashMap<>();
        }
        articlesByKey.put(key, list);
        return list;
    }

    /**
     * Cache-then-DAO lookup under makeCacheKey(cid, type). Refresh replies from
     * requestRecipesByCid and recommendation lists from refreshCategories replace these entries
     * directly.
     */
    public List<LibRecipe> getRecipes(int type, int cid) {
        List<LibRecipe> list = null;
        String key = makeCacheKey(cid, type);
        if (recipesByKey != null) {
            if (recipesByKey.containsKey(key)) {
                return recipesByKey.get(key);
            }
        }
        list = TreasuryDao.Instance().queryRecipes(type, cid);
        if (recipesByKey == null) {
            recipesByKey = new HashMap<>();
        }
        recipesByKey.put(key, list);
        return list;
    }

    /**
     * Cache-then-DAO lookup for playlists. Type 13 lists come from requestPlayLists and
     * recommendation playlists from refreshCategories.
     */
    public List<LibPlaylist> getPlayLists(int type, int cid) {
        List<LibPlaylist> list = null;
        String key = makeCacheKey(cid, type);
        if (playListsByKey != null) {
            if (playListsByKey.containsKey(key)) {
                return playListsByKey.get(key);
            }
        }
        list = TreasuryDao.Instance().queryPlayLists(type, cid);
        if (playListsByKey == null) {
            playListsByKey = new HashMap<>();
        }
        playListsByKey.put(key, list);
        return list;
    }

    /**
     * Cache-then-DAO lookup shared by several album sources: type 5 category lists, type 14 top
     * lists and TYPE_RECOMM_ALBUM lists.
     */
    public List<LibAlbum> getAlbums(int type, int cid) {
        List<LibAlbum> list = null;
        String key = makeCacheKey(cid, type);
        if (albumsByKey != null) {
            if (albumsByKey.containsKey(key)) {
                return albumsByKey.get(key);
            }
        }
        list = TreasuryDao.Instance().queryAlbums(type, cid);
        if (albumsByKey == null) {
            albumsByKey = new HashMap<>();
        }
        albumsByKey.put(key, list);
        return list;
    }

    /**
     * Cache-then-DAO lookup for foods; clearFoodCache, not clearCache, empties these entries.
     */
    public List<LibFood> getFoods(int type, int cid) {
        List<LibFood> list = null;
        String key = makeCacheKey(cid, type);
        if (foodsByKey != null) {
            if (foodsByKey.containsKey(key)) {
                return foodsByKey.get(key);
            }
        }
        list = TreasuryDao.Instance().queryFoods(type, cid);
        if (foodsByKey == null) {
            foodsByKey = new HashMap<>();
        }
        foodsByKey.put(key, list);
        return list;
    }

    /**
     * Reads straight from TreasuryDao on every call, without reading or filling albumsByKey.
     */
    public List<LibAlbum> getAlbums(int type, int cid, long listId) {
        return TreasuryDao.Instance().queryAlbums(type, cid);
    }

    /**
     * Checks the favourites list first, by id and whatever the type, so a liked album comes from
     * there. Only then does it ask the DAO for the row of the given type.
     */
    public LibAlbum getAlbum(int type, int albumId) {
        LibAlbum album = getFavAlbum(albumId);
        if (album != null) {
            return album;
        }
        return TreasuryDao.Instance().queryAlbum(type, albumId);
    }

    public LibPlaylist getPlayList(int listId, int type) {
        return TreasuryDao.Instance().queryPlayList(listId, type);
    }

    public List<LibAudio> getAudios(int albumId) {
        return TreasuryAudioDao.Instance().queryAudios(albumId);
    }

    public LibAudio getAudio(int albumId, int audioId) {
        return TreasuryAudioDao.Instance().queryAudio(albumId, audioId);
    }

    /**
     * Loads this uid's favourite audios from the DAO once and sorts them newest like first. Later
     * calls return the same list until something sets the field back to null.
     */
    public List<LibAudio> getFavAudios() {
        if (favAudios == null) {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            favAudios = TreasuryFavAudioDao.Instance().queryFavAudios(uid);
            sortFavAudios(favAudios);
        }
        return favAudios;
    }

    public long getAudioRefreshTime(int albumId) {
        return TreasuryAudioDao.Instance().queryRefreshTime(albumId);
    }

    /**
     * An empty cached list counts as missing, so every call reloads from the DAO until at least
     * one album is stored.
     */
    public List<TreasuryAlbumItem> getDownAlbums() {
        if (downAlbums != null && !downAlbums.isEmpty()) {
            return downAlbums;
        }
        downAlbums = TreasuryAlbumDownDao.Instance().queryAlbums();
        return downAlbums;
    }

    /**
     * Filters the loaded list for items not in DONE. Only when that gives nothing, because the
     * list is not loaded or every item is done, does it ask the DAO, so the result may be null.
     */
    public List<TreasuryAlbumItem> getUnDownAlbums() {
        List<TreasuryAlbumItem> list = null;
        if (downAlbums != null) {
            for (int i = 0; i < downAlbums.size(); i++) {
                TreasuryAlbumItem item = downAlbums.get(i);
                if (item != null && item.downState != DownloadState.DONE) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(item);
                }
            }
        }
        if (list == null) {
            list = TreasuryAlbumDownDao.Instance().queryUnDownAlbums();
        }
        return list;
    }

    /**
     * Looks in the loaded list by albId first and falls back to the DAO row; returns null when
     * neither has it.
     */
    public TreasuryAlbumItem getDownAlbum(int albId) {
        TreasuryAlbumItem album = null;
        if (downAlbums != null) {
            for (int i = 0; i < downAlbums.size(); i++) {
                TreasuryAlbumItem tmp = downAlbums.get(i);
                if (tmp != null && tmp.albId == albId) {
                    album = tmp;
                    break;
                }
            }
        }
        if (album == null) {
            album = TreasuryAlbumDownDao.Instance().queryAlbum(albId);
        }
        return album;
    }

    /**
     * Looks in the loaded list by audId first, then in the download table.
     */
    public TreasuryAudioItem getDownMusic(int audId) {
        TreasuryAudioItem item = null;
        if (downMusics != null) {
            for (int i = 0; i < downMusics.size(); i++) {
                TreasuryAudioItem tmp = downMusics.get(i);
                if (tmp != null && tmp.audId == audId) {
                    item = tmp;
                    break;
                }
            }
        }
        if (item == null) {
            item = TreasuryMusicDownDao.Instance().queryMusic(audId);
        }
        return item;
    }

    /**
     * Same rule as getDownAlbums: an empty cached list is reloaded from the DAO on every call.
     */
    public List<TreasuryAudioItem> getDownMusics() {
        if (downMusics != null && !downMusics.isEmpty()) {
            return downMusics;
        }
        downMusics = TreasuryMusicDownDao.Instance().queryMusics();
        return downMusics;
    }

    /**
     * Same fallback as getUnDownAlbums: the DAO is asked only when the loaded list gives no
     * unfinished item.
     */
    public List<TreasuryAudioItem> getUnDownMusics() {
        List<TreasuryAudioItem> list = null;
        if (downMusics != null) {
            for (int i = 0; i < downMusics.size(); i++) {
                TreasuryAudioItem item = downMusics.get(i);
                if (item != null && item.downState != DownloadState.DONE) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(item);
                }
            }
        }
        if (list == null) {
            list = TreasuryMusicDownDao.Instance().queryUnDownMusics();
        }
        return list;
    }

    /**
     * Matches on albumId, the album the audio belongs to, not on audId. It falls back to the DAO
     * when the loaded list has no match.
     */
    public List<TreasuryAudioItem> getDownMusicsByAlbumId(int albId) {
        List<TreasuryAudioItem> list = null;
        if (downMusics != null) {
            for (int i = 0; i < downMusics.size(); i++) {
                TreasuryAudioItem item = downMusics.get(i);
                if (item != null && item.albumId == albId) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(item);
                }
            }
        }
        if (list == null) {
            list = TreasuryMusicDownDao.Instance().queryMusicsByAlbumId(albId);
        }
        return list;
    }

    /**
     * Clears loadTag, swaps the stored object with the same albId for item so memory and table
     * agree, then updates the row.
     */
    public void updateDownAlbum(TreasuryAlbumItem item) {
        if (item == null) {
            return;
        }
        item.loadTag = null;
        if (downAlbums != null) {
            for (int i = 0; i < downAlbums.size(); i++) {
                TreasuryAlbumItem tmp = downAlbums.get(i);
                if (tmp != null && tmp.albId == item.albId) {
                    downAlbums.set(i, item);
                    break;
                }
            }
        }
        TreasuryAlbumDownDao.Instance().updateAlbum(item);
    }

    /**
     * Clears loadTag, replaces the loaded entry with the same audId by item, then writes the row.
     * The audio request listeners use it to keep download rows in line with fresh server data.
     */
    public void updateDownMusic(TreasuryAudioItem item) {
        if (item == null) {
            return;
        }
        item.loadTag = null;
        if (downMusics != null) {
            for (int i = 0; i < downMusics.size(); i++) {
                TreasuryAudioItem tmp = downMusics.get(i);
                if (tmp != null && tmp.audId == item.audId) {
                    downMusics.set(i, item);
                    break;
                }
            }
        }
        TreasuryMusicDownDao.Instance().updateMusic(item);
    }

    /**
     * Removes the item from memory and from the table, then asks the download manager to delete by
     * url and local file name. This also removes the entry there.
     */
    public void deleteDownMusic(TreasuryAudioItem item) {
        if (item == null) {
            return;
        }
        if (downMusics != null) {
            for (int i = 0; i < downMusics.size(); i++) {
                TreasuryAudioItem tmp = downMusics.get(i);
                if (tmp != null && tmp.audId == item.audId) {
                    downMusics.remove(i);
                    break;
                }
            }
        }
        TreasuryMusicDownDao.Instance().deleteMusic(item.audId);
        if (musicDownloadMgr != null) {
            musicDownloadMgr.delete(item.url, item.localFilename);
        }
    }

    /**
     * A new item goes to the head of the loaded list. When the table has no row yet, the item is
     * marked WAITING, stamped with the current time and inserted; an existing row keeps its stored
     * state. Every call then registers the item with the download manager through addAudio with
     * exec true.
     */
    public void insertDownMusic(TreasuryAudioItem item, boolean start) {
        if (item == null) {
            return;
        }
        item.loadTag = null;
        if (downMusics != null) {
            boolean isHave = false;
            for (int i = 0; i < downMusics.size(); i++) {
                TreasuryAudioItem tmp = downMusics.get(i);
                if (tmp != null && tmp.audId == item.audId) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                downMusics.add(0, item);
            }
        }
        if (TreasuryMusicDownDao.Instance().queryMusic(item.audId) == null) {
            item.downState = DownloadState.WAITING;
            item.downTime = System.currentTimeMillis();
            TreasuryMusicDownDao.Instance().insertMusic(item);
        }
        addAudio(item, start, true);
    }

    /**
     * Each control method passes straight through to musicDownloadMgr and does nothing when it is
     * null.
     */
    public void startDownload() {
        if (musicDownloadMgr != null) {
            musicDownloadMgr.startDownload();
        }
    }

    public void stopDownload() {
        if (musicDownloadMgr != null) {
            musicDownloadMgr.stop();
        }
    }

    public void cancelAll() {
        if (musicDownloadMgr != null) {
            musicDownloadMgr.cancelAll();
        }
    }

    /**
     * Registers one download keyed by audio and album id and passes this manager as the listener,
     * so its callbacks arrive in onDownload, onProgress and onChanged.
     */
    public void addAudio(TreasuryAudioItem item, boolean start, boolean exec) {
        if (musicDownloadMgr != null && item != null) {
            musicDownloadMgr.add(item.audId, item.albumId, start, exec, item.localFilename, item.url, this);
        }
    }

    /**
     * Pauses by url and local file name, the same pair deleteDownMusic uses to delete.
     */
    public void pauseAudioDownload(TreasuryAudioItem item) {
        if (item != null && musicDownloadMgr != null) {
            musicDownloadMgr.pause(item.url, item.localFilename);
        }
    }

    /**
     * Records the album as a download entry only: head of the loaded list, and a WAITING row with
     * the current time if none exists. It starts no transfer; the audios are queued separately
     * through insertDownMusic.
     */
    public void insertDownAlbum(TreasuryAlbumItem item) {
        if (item == null) {
            return;
        }
        item.loadTag = null;
        if (downAlbums != null) {
            boolean isHave = false;
            for (int i = 0; i < downAlbums.size(); i++) {
                TreasuryAlbumItem tmp = downAlbums.get(i);
                if (tmp != null && tmp.albId == item.albId) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                downAlbums.add(0, item);
            }
        }
        if (TreasuryAlbumDownDao.Instance().queryAlbum(item.albId) == null) {
            item.downState = DownloadState.WAITING;
            item.downTime = System.currentTimeMillis();
            TreasuryAlbumDownDao.Instance().insertAlbum(item);
        }
    }

    /**
     * Removes only the album entry from memory and its table; the audio rows and files of that
     * album are left to deleteDownMusic.
     */
    public void deleteDownAlbum(int albId) {
        if (downAlbums != null) {
            for (int i = 0; i < downAlbums.size(); i++) {
                TreasuryAlbumItem tmp = downAlbums.get(i);
                if (tmp != null && tmp.albId == albId) {
                    downAlbums.remove(i);
                    break;
                }
            }
        }
        TreasuryAlbumDownDao.Instance().deleteAlbum(albId);
    }

    /**
     * Clears the list before nulling the field, so any caller still holding the list from
     * getCategories(8) sees it empty.
     */
    public void clearFoodCatCache() {
        if (foodCategories != null) {
            foodCategories.clear();
            foodCategories = null;
        }
    }

    /**
     * Delegates to clearCache.
     */
    public void clearCahce() {
        clearCache();
    }

    /**
     * Empties the category, article, recipe, album, playlist and parenting caches and the
     * refresh-time maps, so the next getters go back to the DAO. foodsByKey, audioHomeByKey,
     * favourites and download lists are not touched; foodsByKey has clearFoodCache.
     */
    public void clearCache() {
        if (categoriesByCid != null) {
            categoriesByCid.clear();
        }
        if (articlesByKey != null) {
            articlesByKey.clear();
        }
        if (recipesByKey != null) {
            recipesByKey.clear();
        }
        if (albumsByKey != null) {
            albumsByKey.clear();
        }
        clearFoodCatCache();
        if (foodCategories != null) {
            foodCategories.clear();
        }
        if (categoriesByCid != null) {
            categoriesByCid.clear();
        }
        if (lastCategoryRefreshTimes != null) {
            lastCategoryRefreshTimes.clear();
        }
        if (refreshTimes != null) {
            refreshTimes.clear();
        }
        if (albumRefreshTimes != null) {
            albumRefreshTimes.clear();
        }
        // The parenting list is emptied but not nulled, so getParentingDailyNewsItemList keeps
        // returning this empty list instead of re-reading the DAO.
        if (parentingNewsCache != null) {
            parentingNewsCache.clear();
        }
        if (playListsByKey != null) {
            playListsByKey.clear();
        }
    }

    public void clearFoodCache() {
        if (foodsByKey != null) {
            foodsByKey.clear();
        }
    }

    /**
     * Deletes the library tables and drops per-user memory state, so the next reads reload for
     * whoever is current. Download tables, recent lists and preferences are left for
     * clearDownloadList and clearTempSp.
     */
    public void deleteAll() {
        TreasuryTagDao.Instance().deleteAll();
        TreasuryDao.Instance().deleteAll();
        TreasuryAudioDao.Instance().deleteAll();
        TreasuryMsgDao.Instance().deleteAll();
        TreasuryUserDao.Instance().deleteAll();
        TreasuryCategoryDao.Instance().deleteAll();
        TreasuryFavAudioDao.Instance().deleteAll();
        if (favAlbums != null) {
            favAlbums.clear();
            favAlbums = null;
        }
        if (favAudios != null) {
            favAudios.clear();
            favAudios = null;
        }
        if (favArticles != null) {
            favArticles.clear();
            favArticles = null;
        }
        if (favFoods != null) {
            favFoods.clear();
            favFoods = null;
        }
        if (categoriesByCid != null) {
            categoriesByCid.clear();
            categoriesByCid = null;
        }
        if (articlesByKey != null) {
            articlesByKey.clear();
            articlesByKey = null;
        }
        if (recipesByKey != null) {
            recipesByKey.clear();
            recipesByKey = null;
        }
        if (albumsByKey != null) {
            albumsByKey.clear();
            albumsByKey = null;
        }
        if (lastCategoryRefreshTimes != null) {
            lastCategoryRefreshTimes.clear();
            lastCategoryRefreshTimes = null;
        }
        clearFoodCatCache();
        if (userCache != null) {
            userCache.clear();
            userCache = null;
        }
        if (msgCache != null) {
            msgCache.clear();
            msgCache = null;
        }
    }

    /**
     * Reads notification rows for the given string straight from the DAO, without using msgCache.
     */
    public List<Notification> getArtCommentMsgList(String comment) {
        return TreasuryMsgDao.Instance().queryMsgList(comment);
    }

    /**
     * Clears the message, user and community message tables. Lists already cached in msgCache and
     * users in userCache stay until deleteAll.
     */
    public void deleteAllMsg() {
        TreasuryMsgDao.Instance().deleteAll();
        TreasuryUserDao.Instance().deleteAll();
        CommunityMsgDao.Instance().deleteAll();
    }

    /**
     * Empties the loaded download lists, the refresh-time map and both download tables.
     * musicDownloadMgr is not told, so its own queue is handled by cancelAll.
     */
    public void clearDownloadList() {
        if (downAlbums != null) {
            downAlbums.clear();
        }
        if (downMusics != null) {
            downMusics.clear();
        }
        if (refreshTimes != null) {
            refreshTimes.clear();
        }
        TreasuryMusicDownDao.Instance().deleteAll();
        TreasuryAlbumDownDao.Instance().deleteAll();
    }

    /**
     * Fetches one page of liked articles. start is sent only when positive, so 0 asks for the
     * first page. On success with refresh the memory list is emptied before merging, so a refresh
     * replaces it; without refresh pages pile up, skipping ids already present.
     */
    public int requestTreasuryFavArticles(long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        final int count = MAX_REQUEST_COUNT;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibArticleListRes res = (LibArticleListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            if (favArticles != null) {
                                favArticles.clear();
                            }
                        }
                        addFavArticles(res.getList());
                    }
                }
                // Written whatever rc was, so the receiver always learns the page size and whether
                // this was a refresh.
                bundle.putInt("count", count);
                bundle.putBoolean("refresh", refresh);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/lib/liked/article/item/get", params, LibArticleListRes.class, listener, null);
    }

    /**
     * Liked recipes go to TreasuryDao rather than a memory list. A refresh removes all favourite
     * recipe rows before inserting the page; an empty page inserts nothing.
     */
    public int requestTreasuryFavRecipes(long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        final int count = MAX_REQUEST_COUNT;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibRecipeListRes res = (LibRecipeListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().removeFavRecipes();
                        }
                        List<LibRecipe> recipes = res.getList();
                        if (recipes != null && !recipes.isEmpty()) {
                            TreasuryDao.Instance().insertFavRecipes(recipes);
                        }
                    }
                }
                bundle.putInt("count", count);
                bundle.putBoolean("refresh", refresh);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/lib/liked/recipe/item/get", params, LibRecipeListRes.class, listener, null);
    }

    /**
     * Fetches the newest favourites first (DESC) with no updateTime and in refresh mode. The
     * stored sync time is reset to 0 and the memory list is rebuilt from the table.
     */
    public int requestLatestFavAudio() {
        return requestFavAudios("DESC", 0, true);
    }

    /**
     * Incremental variant: refresh is false, so the server's updateTime from the reply is saved
     * for the next call.
     */
    public int requestFavAudios(final String sort, long updateTime) {
        return requestFavAudios(sort, updateTime, false);
    }

    /**
     * Syncs favourite audios into the audio table and this user's favourites table, then rebuilds
     * favAudios when needed. An empty sort defaults to "ASC", and updateTime is sent only when
     * positive.
     */
    public int requestFavAudios(final String sort, long updateTime, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (TextUtils.isEmpty(sort)) {
            params.put("sort", "ASC");
        } else {
            params.put("sort", sort);
        }
        if (updateTime > 0) {
            params.put("updateTime", updateTime);
        }
        final int count = MAX_REQUEST_COUNT;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                BTEngine engine = BTEngine.singleton();
                long uid = engine.getUserMgr().getUID();
                if (rc == 0) {
                    LibAudioListRes res = (LibAudioListRes) obj;
                    // Stays 0 in refresh mode. Otherwise it takes the reply's updateTime, which is
                    // also saved per user, and every favourite row written below is stamped with
                    // it.
                    long updateTime = 0;
                    if (!refresh) {
                        if (res.getUpdateTime() != null) {
                            updateTime = res.getUpdateTime();
                            BTEngine.singleton().getTreasuryMgr().setFavAudiosUpdateTime(updateTime);
                        }
                    } else {
                        BTEngine.singleton().getTreasuryMgr().setFavAudiosUpdateTime(0);
                    }

                    if (res.getList() != null) {
                        for (LibAudio audio : res.getList()) {
                            if (audio != null) {
                                // Audios without an album id are filed under the fixed album id
                                // -200, so they can still be keyed by the (album id, audio id)
                                // pair in both tables.
                                if (audio.getAlbumId() == null) {
                                    audio.setAlbumId(-200);
                                }
                                // Insert-or-update in the audio table, keyed by album id and audio
                                // id, so repeated syncs do not duplicate rows.
                                if (audio.getId() != null) {
                                    if (TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId()) != null) {
                                        TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                    } else {
                                        TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                    }
                                    // A missing status becomes 0 before the favourite row is
                                    // written.
                                    if (audio.getStatus() == null) {
                                        audio.setStatus(0);
                                    }
                                    // Liked audios are inserted into or updated in the user's
                                    // favourites table. The next check removes every audio whose
                                    // liked flag is false or missing, so every synced audio ends
                                    // either stored or removed.
                                    if (audio.getLiked() != null && audio.getLiked()) {
                                        if (TreasuryFavAudioDao.Instance().queryFavAudio(uid, audio.getAlbumId(), audio.getId()) == null) {
                                            TreasuryFavAudioDao.Instance().insertAudio(uid, audio, updateTime);
                                        } else {
                                            TreasuryFavAudioDao.Instance().updateAudio(uid, audio, audio.getId(), updateTime);
                                        }
                                    }
                                    if (audio.getLiked() == null || !audio.getLiked()) {
                                        TreasuryFavAudioDao.Instance().removeAudio(uid, audio.getAlbumId(), audio.getId());
                                    }
                                }
                            }
                        }
                        // After a refresh page the cached list is rebuilt from the table, so it
                        // shows what was just written, sorted by like time.
                        if (refresh) {
                            favAudios = null;
                            favAudios = getFavAudios();
                        }
                        // A page shorter than count, for example 7 of 20, is taken as the end of
                        // the sync, and favAudios is reloaded from the table.
                        if (res.getList().size() < count) {
                            favAudios = null;
                            getFavAudios();
                        }
                    } else {
                        // A reply with no list also forces a reload of favAudios from the table.
                        favAudios = null;
                        getFavAudios();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                // Only the page size goes into the bundle here; the sync itself ran in onResponse.
                bundle.putInt("count", count);
            }
        };
        return mRPCClient.runGetHttps("/lib/liked/audio/item/get", params, LibAudioListRes.class, listener, null);
    }

    /**
     * Same paging and refresh rule as the liked-article request, merged into favAlbums through
     * addFavAlbums.
     */
    public int requestTreasuryFavAlbums(long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        final int count = MAX_REQUEST_COUNT;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            if (favAlbums != null) {
                                favAlbums.clear();
                            }
                        }
                        addFavAlbums(res.getList());
                    }
                }
                bundle.putInt("count", count);
                bundle.putBoolean("refresh", refresh);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/lib/liked/album/item/get", params, LibAlbumListRes.class, listener, null);
    }

    /**
     * Same paging and refresh rule, merged into favFoods through addFavFoods.
     */
    public int requestTreasuryFavFoods(long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        final int count = MAX_REQUEST_COUNT;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibFoodListRes res = (LibFoodListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            if (favFoods != null) {
                                favFoods.clear();
                            }
                        }
                        addFavFoods(res.getList());
                    }
                }
                bundle.putInt("count", count);
                bundle.putBoolean("refresh", refresh);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/lib/liked/food/item/get", params, LibFoodListRes.class, listener, null);
    }

    /**
     * Likes one audio. Code 0 or 12001 both mean the audio is now liked, so the tables and
     * favAudios are updated in either case.
     */
    public int requestAddFavoriteAudio(final int albumId, final int audioId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", audioId);
        params.put("type", 1);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                // 12001: the item was already liked
                if (rc == 0 || rc == 12001) {
                    if (favAudios == null) {
                        favAudios = TreasuryFavAudioDao.Instance().queryFavAudios(BTEngine.singleton().getUserMgr().getUID());
                        sortFavAudios(favAudios);
                    }
                    // The query gives null when no audio is a favourite yet.
                    if (favAudios == null) {
                        favAudios = new ArrayList<>();
                    }
                    boolean hasFav = false;
                    int size = favAudios.size();
                    for (int j = 0; j < size; j++) {
                        LibAudio a = favAudios.get(j);
                        if (a != null && a.getAlbumId() != null && a.getId() != null
                                && a.getAlbumId() == albumId && a.getId() == audioId) {
                            hasFav = true;
                            break;
                        }
                    }
                    // Looks for the audio in the audio table first, then in this user's favourites
                    // table. A copy found only in favourites is added to the audio table so its
                    // liked flag can be saved there.
                    LibAudio audio = TreasuryAudioDao.Instance().queryAudio(albumId, audioId);
                    if (audio == null) {
                        audio = TreasuryFavAudioDao.Instance().queryFavAudio(BTEngine.singleton().getUserMgr().getUID(), albumId, audioId);
                        if (audio != null) {
                            TreasuryAudioDao.Instance().insertAudio(audio, albumId);
                        }
                    }
                    if (audio != null) {
                        audio.setLiked(true);
                        TreasuryAudioDao.Instance().updateAudio(audio, albumId, audioId);
                        // New likes go to index 0, matching the newest-first order sortFavAudios
                        // gives the rest of the list.
                        if (!hasFav) {
                            favAudios.add(0, audio);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                // afterResponse records album id, item id and type 1 in the bundle so the receiver
                // knows which audio the reply is about.
                bundle.putInt("album_id", albumId);
                bundle.putInt("item_id", audioId);
                bundle.putInt("type", 1);
            }
        };
        return mRPCClient.runPostHttps("/lib/item/like", params, null, LibItemRes.class, listener);
    }

    /**
     * Unlikes one audio; code 0 or 12002 both leave it not liked. The memory list is matched by
     * audio id alone, while the tables are matched by album id and audio id.
     */
    public int requestRemoveFavoriteAudio(final int albumId, final int audioId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", audioId);
        params.put("type", 1);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                // 12002: the item was not liked
                if (rc == 0 || rc == 12002) {
                    if (favAudios != null) {
                        for (int i = 0; i < favAudios.size(); i++) {
                            LibAudio audio = favAudios.get(i);
                            if (audio != null && audio.getId() != null && audio.getId() == audioId) {
                                audio.setLiked(false);
                                favAudios.remove(i);
                                break;
                            }
                        }
                    }
                    // The audio-table row is set to liked false and kept. Only the row in the
                    // user's favourites table is deleted.
                    LibAudio faudio = TreasuryAudioDao.Instance().queryAudio(albumId, audioId);
                    if (faudio != null) {
                        faudio.setLiked(false);
                        TreasuryAudioDao.Instance().updateAudio(faudio, albumId, audioId);
                    }
                    long uid = BTEngine.singleton().getUserMgr().getUID();
                    TreasuryFavAudioDao.Instance().removeAudio(uid, albumId, audioId);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putInt("item_id", audioId);
                bundle.putInt("type", 1);
            }
        };
        return mRPCClient.runPostHttps("/lib/item/unlike", params, null, CommonRes.class, listener);
    }

    /**
     * Likes an item of any type, with 0 or 12001 counting as success. Every stored copy is updated
     * through updateLikeState, and then type-specific favourites are updated: albums in memory,
     * recipes (type 2) and plans (type 16) in TreasuryDao.
     */
    public int requestAddFavorite(final int itemId, final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0 || rc == 12001) {
                    // Collects every stored copy of itemId from TreasuryDao so its liked flag can
                    // be updated.
                    ArrayList<TreasuryDao.LibObject> objs = TreasuryDao.Instance().queryObjects(-1, itemId);
                    updateLikeState(objs, itemId, true);
                    // A liked album is looked up first as a type-5 row, then as a recommended
                    // album. The found copy is marked liked and put into favAlbums in place or at
                    // the end.
                    if (type == 5 || type == TreasuryExtraType.TYPE_RECOMM_ALBUM) {
                        LibAlbum album = getAlbum(5, itemId);
                        if (album == null) {
                            album = getAlbum(TreasuryExtraType.TYPE_RECOMM_ALBUM, itemId);
                        }
                        if (album != null) {
                            album.setLiked(true);
                            putFavAlbum(album);
                        }
                    }
                    // For type 2 the reply data is parsed as the liked recipe. It is stored as a
                    // favourite only if TreasuryDao has no favourite with that id yet.
                    if (type == 2) {
                        LibItemRes res = (LibItemRes) obj;
                        if (res.getData() != null) {
                            try {
                                Gson gson = GsonUtil.createGson();
                                mCurrentFavRecipe = gson.fromJson(res.getData(), LibRecipe.class);
                            } catch (Exception e) {
                            }
                        } else {
                            mCurrentFavRecipe = null;
                        }
                        if (mCurrentFavRecipe != null && mCurrentFavRecipe.getId() != null) {
                            LibRecipe recipe = TreasuryDao.Instance().queryFavRecipe(mCurrentFavRecipe.getId());
                            if (recipe == null) {
                                TreasuryDao.Instance().insertFavRecipe(mCurrentFavRecipe);
                            }
                        }
                    }
                    // For type 16 the reply data is parsed as a nutrient plan and stored as a
                    // favourite when no plan with that pid is stored yet.
                    if (type == 16) {
                        LibItemRes res = (LibItemRes) obj;
                        if (res.getData() != null) {
                            try {
                                Gson gson = GsonUtil.createGson();
                                mCurrentFavPlan = gson.fromJson(res.getData(), LibRecipeNutrientPlan.class);
                            } catch (Exception e) {
                                mCurrentFavPlan = null;
                            }
                        }
                        if (mCurrentFavPlan != null && mCurrentFavPlan.getPid() != null) {
                            LibRecipeNutrientPlan plan = TreasuryDao.Instance().queryFavPlan(mCurrentFavPlan.getPid());
                            if (plan == null) {
                                TreasuryDao.Instance().insertFavPlan(mCurrentFavPlan);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putInt("item_id", itemId);
                bundle.putInt("type", type);
            }
        };
        return mRPCClient.runPostHttps("/lib/item/like", params, null, LibItemRes.class, listener);
    }

    /**
     * Unlikes an item and removes it from the matching favourites store for types 0, 2, 5, 8 and
     * 16. Only rc 0 counts as success here, unlike the audio variant.
     */
    public int requestRemoveFavorite(final int itemId, final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    if (type == 0) {
                        removeFavArticle(itemId);
                    } else if (type == 2) {
                        TreasuryDao.Instance().removeFavRecipe(itemId);
                    } else if (type == 5) {
                        removeFavAlbum(itemId);
                    } else if (type == 8) {
                        removeFavFood(itemId);
                    } else if (type == 16) {
                        TreasuryDao.Instance().removeFavPlan(itemId);
                    }
                    // Whatever the type, every stored copy of itemId gets liked false through
                    // updateLikeState.
                    ArrayList<TreasuryDao.LibObject> objs = TreasuryDao.Instance().queryObjects(-1, itemId);
                    updateLikeState(objs, itemId, false);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putInt("item_id", itemId);
                bundle.putInt("type", type);
            }
        };
        return mRPCClient.runPostHttps("/lib/item/unlike", params, null, CommonRes.class, listener);
    }

    /**
     * Writes the new liked flag to each stored copy whose current flag is non-null and different,
     * so rows without a flag are left alone. tagId is passed as the category id; types without a
     * branch here, such as 2, are skipped.
     */
    private void updateLikeState(List<TreasuryDao.LibObject> objs, int itemId, boolean liked) {
        if (objs == null) {
            return;
        }
        for (int i = 0; i < objs.size(); i++) {
            TreasuryDao.LibObject objObj = objs.get(i);
            if (objObj != null) {
                // type, tagId and bid describe the stored row; bid is read but not used by any
                // branch below.
                int type = objObj.type;
                int cid = objObj.tagId;
                long bid = objObj.bid;
                if (type == 0) {
                    LibArticle art = (LibArticle) objObj.obj;
                    if (art != null) {
                        if (art.getLiked() != null && art.getLiked() != liked) {
                            art.setLiked(liked);
                            TreasuryDao.Instance().updateArticle(cid, itemId, art);
                        }
                    }
                } else if (type == 8) {
                    LibFood obj = (LibFood) objObj.obj;
                    if (obj != null) {
                        if (obj.getLiked() != null && obj.getLiked() != liked) {
                            obj.setLiked(liked);
                            TreasuryDao.Instance().updateFood(8, cid, itemId, obj);
                        }
                    }
                } else if (type == 5 || type == TreasuryExtraType.TYPE_RECOMM_ALBUM) {
                    LibAlbum obj = (LibAlbum) objObj.obj;
                    if (obj != null) {
                        if (obj.getLiked() != null && obj.getLiked() != liked) {
                            obj.setLiked(liked);
                            TreasuryDao.Instance().updateAlbum(type, itemId, cid, obj);
                        }
                    }
                } else if (type == 16) {
                    LibRecipeNutrientPlan obj = (LibRecipeNutrientPlan) objObj.obj;
                    if (obj != null) {
                        if (obj.getLike() != null && obj.getLike() != liked) {
                            obj.setLike(liked);
                            TreasuryDao.Instance().updatePlan(type, itemId, obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the audio list of one album. With refresh, the album's audio rows are replaced and
     * missing picture, album id and album name are filled from the arguments. Audios that already
     * have a download row then get that row rebuilt from the fresh data.
     */
    public int requestTreasuryAudios(final int albumId, final String picture, final String albumName, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", albumId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAudioListRes res = (LibAudioListRes) obj;
                    if (res != null) {
                        List<LibAudio> list = res.getList();
                        // Existing rows are deleted only in refresh mode; otherwise the reply is
                        // not written to the audio table.
                        if (refresh) {
                            TreasuryAudioDao.Instance().deteleByAlbumId(albumId);
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    LibAudio audio = list.get(i);
                                    if (audio != null) {
                                        if (TextUtils.isEmpty(audio.getPicture())) {
                                            audio.setPicture(picture);
                                        }
                                        if (audio.getAlbumId() == null) {
                                            audio.setAlbumId(albumId);
                                        }
                                        if (TextUtils.isEmpty(audio.getAlbumName())) {
                                            audio.setAlbumName(albumName);
                                        }
                                    }
                                }
                            }
                            TreasuryAudioDao.Instance().insertAudios(list, albumId);
                        }
                        // Runs with or without refresh. Each audio that has a download row is
                        // rebuilt as a new download item that keeps the old downState and
                        // downTime, then saved through updateDownMusic.
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                LibAudio audio = list.get(i);
                                if (audio != null && audio.getId() != null) {
                                    TreasuryAudioItem item = TreasuryMusicDownDao.Instance().queryMusic(audio.getId());
                                    if (item != null) {
                                        int albId = 0;
                                        if (audio.getAlbumId() != null) {
                                            albId = audio.getAlbumId();
                                        }
                                        TreasuryAudioItem downItem = new TreasuryAudioItem(audio, audio.getPicture(), albId, audio.getAlbumName(), 0);
                                        downItem.downState = item.downState;
                                        downItem.downTime = item.downTime;
                                        updateDownMusic(downItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/lib/audio/get", params, LibAudioListRes.class, listener, null);
    }

    /**
     * Group search with the key URI-encoded. type is sent only when zero or more and start only
     * when positive. afterResponse logs the round-trip time measured from st.
     */
    public int search(String key, int type, int start, final boolean isLibSearch) {
        final long st = System.currentTimeMillis();
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", Utils.paramURIEncode(key));
        params.put("count", REQUEST_MSG_COUNT);
        if (type >= 0) {
            params.put("type", type);
        }
        if (start > 0) {
            params.put("start", start);
        }
        final int count = REQUEST_MSG_COUNT;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                long ed = System.currentTimeMillis();
                BTLog.d("Time", "cost : " + (ed - st) + "ms");
                bundle.putInt("count", count);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/lib/items/group/search", params, SearchGroupListRes.class, listener, null);
    }

    /**
     * Item search with the same parameter rules as search. The caller's status flag is echoed into
     * the result bundle so the receiver can tell calls apart.
     */
    public int searchItem(String key, int type, int start, final boolean status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", Utils.paramURIEncode(key));
        params.put("count", REQUEST_MSG_COUNT);
        if (type >= 0) {
            params.put("type", type);
        }
        if (start > 0) {
            params.put("start", start);
        }
        final int count = REQUEST_MSG_COUNT;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putInt("count", count);
                bundle.putBoolean("status", status);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/lib/items/search", params, LibSearchItemListRes.class, listener, null);
    }

    /**
     * Loads hot search keys for one type into the engine config. For types 2, 3 and 5 it also
     * saves the default search key as history type 5, 6 and 8 respectively, updating an existing
     * row first and inserting only when none was updated.
     */
    public int refreshSearchHotkey(final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibSearchKeyListRes res = (LibSearchKeyListRes) obj;
                    if (res != null) {
                        // The key from the reply's LibSearchKey, together with its track list,
                        // takes priority; only when that object is absent is the plain default key
                        // used.
                        String key = "";
                        List<AdTrackApi> trackApiList = null;
                        if (res.getLibSearchKey() != null) {
                            key = res.getLibSearchKey().getKey();
                            trackApiList = res.getLibSearchKey().getTrackApiList();
                        } else {
                            key = res.getDefaultKey();
                        }
                        if (type == 1) {
                            BTEngine.singleton().getConfig().setForumSearchHotKeys(res.getList());
                        } else if (type == 2) {
                            BTEngine.singleton().getConfig().setArticleSearchHotKeys(res.getList());
                            try {
                                // DAO exceptions are swallowed, so a failing history write never
                                // stops the config update above from taking effect.
                                int num = HistoryDao.Instance().updateWithoutKey(key, 5, trackApiList);
                                if (num <= 0) {
                                    HistoryDao.Instance().insert(key, 5, trackApiList);
                                }
                            } catch (Exception e) {

                            }
                        } else if (type == 3) {
                            BTEngine.singleton().getConfig().setRecipeSearchHotKeys(res.getList());
                            try {
                                int num = HistoryDao.Instance().updateWithoutKey(key, 6, trackApiList);
                                if (num <= 0) {
                                    HistoryDao.Instance().insert(key, 6, trackApiList);
                                }
                            } catch (Exception e) {

                            }
                        } else if (type == 4) {
                            BTEngine.singleton().getConfig().setSaleSearchHotKeys(res.getList());
                        } else if (type == 5) {
                            BTEngine.singleton().getConfig().setFoodSearchHotKeys(res.getList());
                            try {
                                int num = HistoryDao.Instance().updateWithoutKey(key, 8, trackApiList);
                                if (num <= 0) {
                                    HistoryDao.Instance().insert(key, 8, trackApiList);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                bundle.putInt("type", type);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/lib/search/hot/keys", params, LibSearchKeyListRes.class, listener, null);
    }

    /**
     * Reports a play of one item; both listener methods are empty, so this class keeps nothing
     * from the reply.
     */
    public int updatePlayNum(final int itemId, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runPostHttps("/lib/item/play", params, null, CommonRes.class, listener);
    }

    /**
     * Reports a visit of one item; as with updatePlayNum, the reply is not processed here.
     */
    public int updateReadNum(final int itemId, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runPostHttps("/lib/item/visited", params, null, CommonRes.class, listener);
    }

    /**
     * Refreshes the category list of one type. categoryId is sent when key is zero or more, and
     * from when it is zero or more. onResponse rewrites the category and ad tables and, for type
     * 5, the recommendation and audio home rows. afterResponse updates the memory caches, refresh
     * times and current categories.
     */
    public int refreshCategories(final int type, long key, int from) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (key >= 0) {
            params.put("categoryId", key);
        }
        if (from >= 0) {
            params.put("from", from);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    CategoryListRes res = (CategoryListRes) obj;
                    if (res != null) {
                        List<Category> list = res.getList();
                        if (list != null) {
                            // All category rows of this type are replaced, and each category's ad
                            // banners for getAdType(type) are replaced by the ads it carries.
                            TreasuryCategoryDao.Instance().deleteAll(type);
                            TreasuryCategoryDao.Instance().insertList(list);
                            for (Category category : list) {
                                if (category != null && category.getId() != null) {
                                    int adType = getAdType(type);
                                    AdBannerDao.Instance().deleteAll(adType, category.getId());
                                    if (category.getAdList() != null) {
                                        AdBannerDao.Instance().insertList(category.getAdList(), category.getId());
                                    }
                                }
                            }
                        }
                        // For type 5, every recommended-album row is deleted before the
                        // per-category album lists from albumMap are inserted.
                        if (type == 5) {
                            TreasuryDao.Instance().deleteByType(TreasuryExtraType.TYPE_RECOMM_ALBUM, -1, 0);

                            List<CategoryAlbum> albumMap = res.getAlbumMap();
                            if (albumMap != null) {
                                for (CategoryAlbum album : albumMap) {
                                    if (album != null && album.getCategoryId() != null && album.getAlbums() != null) {
                                        TreasuryDao.Instance().insertAlbums(album.getAlbums(), album.getCategoryId(),
                                                TreasuryExtraType.TYPE_RECOMM_ALBUM);
                                    }
                                }
                            }
                            // The audio home block saves its titles to user preferences and marks
                            // the category with its id as recommended. A missing id is set to
                            // 1000000 here; afterResponse uses -1 only if the id is still null
                            // when it runs.
                            LibAudioHomeItems audioHome = res.getAudioHome();
                            if (audioHome != null) {
                                setTodayRecommendTitle(audioHome.getPlaylistTitle());
                                setWellChosenTitle(audioHome.getRecAlbumTitle());
                                setWellChosenSubTitle(audioHome.getRecAlbumSubTitle());
                                if (audioHome.getCategoryId() == null) {
                                    audioHome.setCategoryId(1000000);
                                }
                                int currentCategoryId = audioHome.getCategoryId();
                                // An empty list lets the loop below run when the reply had no
                                // categories.
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                for (Category category : list) {
                                    if (category.getId() != null && category.getId().equals(audioHome.getCategoryId())) {
                                        category.setRecommend(true);
                                    }
                                }
                                // The categories are written a second time so the recommend flags
                                // set in the loop above are saved.
                                TreasuryCategoryDao.Instance().deleteAll(type);
                                TreasuryCategoryDao.Instance().insertList(list);
                                if (audioHome.getAlbumList() != null && !audioHome.getAlbumList().isEmpty()) {
                                    TreasuryDao.Instance().insertAlbums(audioHome.getAlbumList(), currentCategoryId, TreasuryExtraType.TYPE_RECOMM_ALBUM);
                                }
                                if (audioHome.getPlaylistList() != null && !audioHome.getPlaylistList().isEmpty()) {
                                    TreasuryDao.Instance().insertPlayLists(audioHome.getPlaylistList(), currentCategoryId, TreasuryExtraType.TYPE_RECOMM_PLAYLIST);
                                }
                                // Banner and stream ads of the home category are stored under two
                                // fixed ad types, 1204 and 1205. Each is cleared first so an empty
                                // reply removes old ads.
                                AdBannerDao.Instance().deleteAll(1204, currentCategoryId);
                                if (audioHome.getAdBannerList() != null && !audioHome.getAdBannerList().isEmpty()) {
                                    AdBannerDao.Instance().insertList(audioHome.getAdBannerList(), currentCategoryId);
                                }

                                AdBannerDao.Instance().deleteAll(1205, currentCategoryId);
                                if (audioHome.getAdStreamList() != null && !audioHome.getAdStreamList().isEmpty()) {
                                    AdBannerDao.Instance().insertList(audioHome.getAdStreamList(), currentCategoryId);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    // Type 5 records its time under REFRESH_ALBUM_CID in albumRefreshTimes; every
                    // other type uses lastCategoryRefreshTimes.
                    if (type != 5) {
                        if (lastCategoryRefreshTimes == null) {
                            lastCategoryRefreshTimes = new SparseArrayCompat<>();
                        }
                        lastCategoryRefreshTimes.put(type, System.currentTimeMillis());
                    } else {
                        if (albumRefreshTimes == null) {
                            albumRefreshTimes = new SparseArrayCompat<>();
                        }
                        albumRefreshTimes.put(TreasuryExtraCid.REFRESH_ALBUM_CID, System.currentTimeMillis());
                    }
                    CategoryListRes res = (CategoryListRes) obj;
                    if (res != null) {
                        // A reply without a current category resets the stored value to 0, so
                        // getCurrentCategory never keeps an id from an older reply.
                        if (type == 2) {
                            if (res.getCurrentCategory() != null) {
                                currentRecipeCategory = res.getCurrentCategory();
                            } else {
                                currentRecipeCategory = 0;
                            }
                        } else if (type == 0) {
                            if (res.getCurrentCategory() != null) {
                                currentArticleCategory = res.getCurrentCategory();
                            } else {
                                currentArticleCategory = 0;
                            }
                        } else if (type == 5) {
                            if (res.getCurrentCategory() != null) {
                                currentAlbumCategory = res.getCurrentCategory();
                            } else {
                                currentAlbumCategory = 0;
                            }
                        }
                        // The cached category list is replaced by the reply list even when that
                        // list is null; getCategories then queries the DAO again.
                        if (type == 8) {
                            foodCategories = res.getList();
                        } else {
                            if (categoriesByCid == null) {
                                categoriesByCid = new SparseArrayCompat<>();
                            }
                            categoriesByCid.put(type, res.getList());
                        }
                        // Per-category recommended recipes are cached under
                        // makeCacheKey(categoryId, TYPE_RECOMM_RECIPE), replacing any earlier list
                        // for that key.
                        if (type == 2) {
                            if (recipesByKey == null) {
                                recipesByKey = new HashMap<>();
                            }
                            List<CategoryRecipe> recipeMap = res.getRecipeMap();
                            if (recipeMap != null) {
                                for (int i = 0; i < recipeMap.size(); i++) {
                                    CategoryRecipe cr = recipeMap.get(i);
                                    if (cr != null && cr.getCategoryId() != null && cr.getRecipes() != null) {
                                        String key = makeCacheKey(cr.getCategoryId(), TreasuryExtraType.TYPE_RECOMM_RECIPE);
                                        recipesByKey.remove(key);
                                        recipesByKey.put(key, cr.getRecipes());
                                    }
                                }
                            }
                        } else if (type == 5) {
                            if (albumsByKey == null) {
                                albumsByKey = new HashMap<>();
                            }
                            List<CategoryAlbum> albumMap = res.getAlbumMap();
                            if (albumMap != null) {
                                for (CategoryAlbum ca : albumMap) {
                                    if (ca != null && ca.getCategoryId() != null && ca.getAlbums() != null) {
                                        String key = makeCacheKey(ca.getCategoryId(), TreasuryExtraType.TYPE_RECOMM_ALBUM);
                                        albumsByKey.remove(key);
                                        albumsByKey.put(key, ca.getAlbums());
                                    }
                                }
                            }
                            // The audio home block is cached, and its albums and playlists are
                            // stored under the home category's recommendation keys.
                            // currentAlbumCategory becomes -1, replacing the value set just above.
                            if (res.getAudioHome() != null) {
                                if (res.getAudioHome().getCategoryId() == null) {
                                    res.getAudioHome().setCategoryId(-1);
                                }
                                currentAlbumCategory = -1;
                                if (audioHomeByKey == null) {
                                    audioHomeByKey = new HashMap<>(2);
                                }
                                int currentCategoryId = res.getAudioHome().getCategoryId();
                                String key = makeCacheKey(currentCategoryId, 5);
                                audioHomeByKey.put(key, res.getAudioHome());
                                if (res.getAudioHome().getAlbumList() != null) {
                                    key = makeCacheKey(currentCategoryId, TreasuryExtraType.TYPE_RECOMM_ALBUM);
                                    albumsByKey.remove(key);
                                    albumsByKey.put(key, res.getAudioHome().getAlbumList());
                                }
                                if (playListsByKey == null) {
                                    playListsByKey = new HashMap<>(2);
                                }
                                if (res.getAudioHome().getPlaylistList() != null) {
                                    key = makeCacheKey(currentCategoryId, TreasuryExtraType.TYPE_RECOMM_PLAYLIST);
                                    playListsByKey.remove(key);
                                    playListsByKey.put(key, res.getAudioHome().getPlaylistList());
                                }
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/lib/catagery/items/get", params, CategoryListRes.class, listener, null);
    }

    /**
     * Fetches one page of articles for cid. Only a refresh replaces the DAO rows. The memory list
     * is replaced on refresh and extended on paging: two pages of 20 give 40 cached articles but
     * only the first 20 in the table.
     */
    public int requestArticlesByCid(final int cid, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", cid);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibArticleListRes res = (LibArticleListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(0, cid, 0);
                            TreasuryDao.Instance().insertArticles(res.getList(), cid);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    // Set after every successful reply, paging included, so getRefreshTime(0, cid)
                    // gives the time of the latest page.
                    setRefreshTime(0, cid, System.currentTimeMillis());
                    LibArticleListRes res = (LibArticleListRes) obj;
                    if (res != null) {
                        List<LibArticle> list = res.getList();
                        String key = makeCacheKey(cid, 0);
                        // Refresh stores the reply list as is, even null, which getArticles then
                        // returns without going to the DAO.
                        if (refresh) {
                            if (articlesByKey == null) {
                                articlesByKey = new HashMap<>();
                            }
                            articlesByKey.remove(key);
                            articlesByKey.put(key, list);
                        } else {
                            // Paging appends to the cached list, or to a new one when the key was
                            // empty, and puts the result back under the same key.
                            if (list != null) {
                                if (articlesByKey == null) {
                                    articlesByKey = new HashMap<>();
                                }
                                List<LibArticle> tmpList = articlesByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                articlesByKey.remove(key);
                                articlesByKey.put(key, tmpList);
                            }
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        return mRPCClient.runGetHttps("/lib/articles/get/by/catagery", params, LibArticleListRes.class, listener, null);
    }

    /**
     * Like requestArticlesByCid but for type-5 albums. start is sent whenever it is zero or more,
     * so 0 is sent explicitly here.
     */
    public int requestRecommAlbumsByCid(final int cid, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", cid);
        if (start >= 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(5, cid, 0);
                            TreasuryDao.Instance().insertAlbums(res.getList(), cid, 5);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    setRefreshTime(5, cid, System.currentTimeMillis());
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        List<LibAlbum> list = res.getList();
                        String key = makeCacheKey(cid, 5);
                        if (refresh) {
                            if (albumsByKey == null) {
                                albumsByKey = new HashMap<>();
                            }
                            albumsByKey.remove(key);
                            albumsByKey.put(key, list);
                        } else {
                            if (list != null) {
                                if (albumsByKey == null) {
                                    albumsByKey = new HashMap<>();
                                }
                                List<LibAlbum> tmpList = albumsByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                albumsByKey.remove(key);
                                albumsByKey.put(key, tmpList);
                            }
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        return mRPCClient.runGetHttps("/lib/recommend/albums/get/by/catagery", params, LibAlbumListRes.class, listener, null);
    }

    /**
     * Fetches recommended albums for the current uid. cid only chooses where the result is stored,
     * as type-5 rows and the makeCacheKey(cid, 5) cache entry, and is not sent to the server.
     */
    public int requestWellChosenAlbums(final int cid, final int start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", BTEngine.singleton().getUserMgr().getUID());
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(5, cid, 0);
                            if (res.getList() != null) {
                                TreasuryDao.Instance().insertAlbums(res.getList(), cid, 5);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    // The album refresh time for cid is recorded after every successful page,
                    // while setRefreshTime(5, cid) is updated only on refresh.
                    if (albumRefreshTimes == null) {
                        albumRefreshTimes = new SparseArrayCompat<>();
                    }
                    albumRefreshTimes.put(cid, System.currentTimeMillis());
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        List<LibAlbum> list = res.getList();
                        String key = makeCacheKey(cid, 5);
                        if (refresh) {
                            setRefreshTime(5, cid, System.currentTimeMillis());
                            if (albumsByKey == null) {
                                albumsByKey = new HashMap<>();
                            }
                            // On refresh the old cache entry is removed and a new one stored only
                            // for a non-null list. With a null list, getAlbums(5, cid) falls back
                            // to the DAO.
                            albumsByKey.remove(key);
                            if (list != null) {
                                albumsByKey.put(key, list);
                            }
                        } else {
                            if (list != null) {
                                if (albumsByKey == null) {
                                    albumsByKey = new HashMap<>();
                                }
                                List<LibAlbum> tmpList = albumsByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                albumsByKey.remove(key);
                                albumsByKey.put(key, tmpList);
                            }
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/lib/album/recommend/list/get", params, LibAlbumListRes.class, listener, null);
    }

    /**
     * Server paging position for the top list; requestTopList stores -1 when a reply carries no
     * start.
     */
    public int getTopListStart() {
        return configPrefs.getInt("toplist_start", 0);
    }

    public void setTopListStart(int start) {
        configPrefs.edit().putInt("toplist_start", start).commit();
    }

    /**
     * Fetches a page of the top list for the current uid, stored as type-14 rows and cache entries
     * under cid. The table is replaced only when a refresh reply has a list.
     */
    public int requestTopList(final int cid, int start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", BTEngine.singleton().getUserMgr().getUID());
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        // Every successful reply, paging included, updates the stored start. -1
                        // marks a reply with no start value.
                        if (res.getStart() != null) {
                            setTopListStart(res.getStart());
                        } else {
                            setTopListStart(-1);
                        }
                        if (refresh) {
                            if (res.getList() != null) {
                                TreasuryDao.Instance().deleteByType(14, cid, 0);
                                TreasuryDao.Instance().insertAlbums(res.getList(), cid, 14);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        List<LibAlbum> list = res.getList();
                        String key = makeCacheKey(cid, 14);
                        if (refresh) {
                            setRefreshTime(14, cid, System.currentTimeMillis());
                            if (albumsByKey == null) {
                                albumsByKey = new HashMap<>();
                            }
                            albumsByKey.remove(key);
                            albumsByKey.put(key, list);
                        } else {
                            if (list != null) {
                                if (albumsByKey == null) {
                                    albumsByKey = new HashMap<>();
                                }
                                List<LibAlbum> tmpList = albumsByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                albumsByKey.remove(key);
                                albumsByKey.put(key, tmpList);
                            }
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/lib/album/toplist/get", params, LibAlbumListRes.class, listener, null);
    }

    /**
     * Fetches one audio by id and secret; src is added only when not empty. The audio gets its
     * liked flag, a picture from its album when it has none, and album id -200 when missing. It is
     * then inserted into or updated in the audio table.
     */
    public int requestAudioById(long id, String secret, String srcTag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(srcTag)) {
            params.put("src", srcTag);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAudioRes res = (LibAudioRes) obj;
                    LibAudio audio = res.getAudio();
                    LibAlbum album = res.getAlbum();
                    if (audio != null) {
                        // Done before any field is filled in, so the liked flag comes from
                        // favourites or the stored row rather than only from the reply.
                        checkIsFaved(audio);
                        if (album != null) {
                            if (audio.getPicture() == null) {
                                audio.setPicture(album.getPicture());
                            }
                        }
                        if (audio.getAlbumId() == null) {
                            audio.setAlbumId(-200);
                        }
                        if (audio.getAlbumId() != null && audio.getAlbumId() != null && audio.getId() != null) {
                            if (TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId()) == null) {
                                TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                            } else {
                                TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/lib/audio/get/by/id", params, LibAudioRes.class, listener, null);
    }

    /**
     * Appends at the end, the same as calling addFmToHistory(audio, fmHistory.size()).
     */
    public void addFmToHistory(LibAudio audio) {
        if (fmHistory == null) {
            fmHistory = new ArrayList<>();
        }
        addFmToHistory(audio, fmHistory.size());
    }

    /**
     * index must be between 0 and the current size, as List.add requires. Audios missing an album
     * id or an id are ignored.
     */
    public void addFmToHistory(LibAudio audio, int index) {
        if (fmHistory == null) {
            fmHistory = new ArrayList<>();
        }
        if (audio.getAlbumId() == null || audio.getId() == null) {
            return;
        }
        fmHistory.add(index, audio);
    }

    /**
     * isTop true appends the whole list at the end of fmHistory; false inserts it at index 0 in
     * its own order. With history [a, b] and list [x, y], false gives [x, y, a, b].
     */
    public void addFmAudioListToHistory(List<LibAudio> audios, boolean isTop) {
        if (fmHistory == null) {
            fmHistory = new ArrayList<>();
        }
        if (audios != null && !audios.isEmpty()) {
            if (isTop) {
                fmHistory.addAll(audios);
            } else {
                fmHistory.addAll(0, audios);
            }
        }
    }

    /**
     * Never returns null: an empty list is created and kept on first call.
     */
    public List<LibAudio> getFmHistory() {
        if (fmHistory == null) {
            fmHistory = new ArrayList<>();
        }
        return fmHistory;
    }

    /**
     * Empties the history in place and resets fmIndex to 0, so a caller holding the list sees it
     * empty.
     */
    public void clearFmHistory() {
        if (fmHistory != null) {
            fmHistory.clear();
        }
        fmIndex = 0;
    }

    public void setFmIndex(int index) {
        fmIndex = index;
    }

    public int getFmIndex() {
        return fmIndex;
    }

    /**
     * The FM playing flag and id live in configPrefs with synchronous commits, so they survive a
     * restart until init resets the id.
     */
    public void setPlayingFm(boolean playing) {
        configPrefs.edit().putBoolean("playint_fm", playing).commit();
    }

    public boolean isPlayingFm() {
        return configPrefs.getBoolean("playint_fm", false);
    }

    public void setPlayingFmId(int fmId) {
        configPrefs.edit().putInt("playint_fm_id", fmId).commit();
    }

    public int getPlayingFmId() {
        return configPrefs.getInt("playint_fm_id", -1);
    }

    /**
     * Fetches an FM by id and secret. Each audio in its list gets its liked flag checked and album
     * id -200 when missing, then is inserted into or updated in the audio table.
     */
    public int requestFMById(long id, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibFMRes res = (LibFMRes) obj;
                    if (res.getData() != null && res.getData().getAudioList() != null) {
                        List<LibAudio> list = res.getData().getAudioList();
                        for (LibAudio audio : list) {
                            checkIsFaved(audio);
                            if (audio != null) {
                                if (audio.getAlbumId() == null) {
                                    audio.setAlbumId(-200);
                                }
                                if (audio.getAlbumId() != null && audio.getId() != null) {
                                    if (TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId()) == null) {
                                        TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                    } else {
                                        TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/lib/fm/get/by/id", params, LibFMRes.class, listener, null);
    }

    /**
     * Asks for the next audios of an FM. mode is sent only when it is 0, 1 or 2; the reply's
     * audios are stored the same way as in requestFMById.
     */
    public int requestFMNext(int fmId, int mode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("fmId", fmId);
        if (mode >= 0 && mode <= 2) {
            params.put("mode", mode);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAudioListRes res = (LibAudioListRes) obj;
                    List<LibAudio> list = res.getList();
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            LibAudio audio = list.get(i);
                            checkIsFaved(audio);
                            if (audio != null) {
                                if (audio.getAlbumId() == null) {
                                    audio.setAlbumId(-200);
                                }
                                if (audio.getAlbumId() != null && audio.getId() != null) {
                                    if (TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId()) == null) {
                                        TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                    } else {
                                        TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/lib/audio/next/get", params, LibAudioListRes.class, listener, null);
    }

    /**
     * Sets the audio's liked flag. A match in the favourites list on id and album id, compared
     * with equals because both are Integers, sets true and returns. Otherwise the flag is copied
     * from the stored audio row when it has one. With neither, the flag is left as the audio came.
     */
    public void checkIsFaved(LibAudio audio) {
        if (audio != null) {
            List<LibAudio> list = getFavAudios();
            // getFavAudios loads the favourites from the table the first time it is called.
            for (LibAudio tmp : list) {
                if (tmp.getId() != null && audio.getId() != null
                        && tmp.getAlbumId() != null && audio.getAlbumId() != null) {
                    if (tmp.getId().equals(audio.getId())
                            && tmp.getAlbumId().equals(audio.getAlbumId())) {
                        audio.setLiked(true);
                        return;
                    }
                }
            }
            LibAudio faudio = null;
            if (audio.getAlbumId() != null && audio.getId() != null) {
                faudio = TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId());
                if (faudio != null) {
                    if (faudio.getLiked() != null) {
                        audio.setLiked(faudio.getLiked());
                    }
                }
            }
        }
    }

    /**
     * Fetches a playlist and stores its audios under the playlist's album id, or -1 when it has
     * none. Missing pictures and album names come from the playlist, and download rows of those
     * audios are rebuilt as in requestTreasuryAudios.
     */
    public int requestPlayListById(long id, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibPlaylistRes res = (LibPlaylistRes) obj;
                    if (res != null) {
                        LibPlaylist playlist = res.getData();
                        if (playlist == null) {
                            return;
                        }
                        String picture = playlist.getPicture();
                        String title = playlist.getTitle();
                        List<LibAudio> list = playlist.getAudioList();
                        if (list != null && !list.isEmpty()) {
                            int albumId = -1;
                            if (playlist.getLibAlbumId() != null) {
                                albumId = playlist.getLibAlbumId();
                            }
                            // Rows of that album id are deleted first, so the table holds exactly
                            // the playlist's audios.
                            TreasuryAudioDao.Instance().deteleByAlbumId(albumId);
                            for (int i = 0; i < list.size(); i++) {
                                LibAudio audio = list.get(i);
                                if (audio != null) {
                                    if (TextUtils.isEmpty(audio.getPicture())) {
                                        audio.setPicture(picture);
                                    }
                                    if (audio.getAlbumId() == null) {
                                        audio.setAlbumId(albumId);
                                    }
                                    if (TextUtils.isEmpty(audio.getAlbumName())) {
                                        audio.setAlbumName(title);
                                    }
                                }

                            }
                            TreasuryAudioDao.Instance().insertAudios(list, albumId);
                        }
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                LibAudio audio = list.get(i);
                                if (audio != null && audio.getId() != null) {
                                    TreasuryAudioItem item = TreasuryMusicDownDao.Instance().queryMusic(audio.getId());
                                    if (item != null) {
                                        int albId = 0;
                                        if (audio.getAlbumId() != null) {
                                            albId = audio.getAlbumId();
                                        }
                                        TreasuryAudioItem downItem = new TreasuryAudioItem(audio, audio.getPicture(), albId, audio.getAlbumName(), 0);
                                        downItem.downState = item.downState;
                                        downItem.downTime = item.downTime;
                                        updateDownMusic(downItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/lib/playlist/get/by/id", params, LibPlaylistRes.class, listener, null);
    }

    /**
     * Server paging position for playlists; requestPlayLists stores -1 when a reply carries no
     * start.
     */
    public int getPlaylistStart() {
        return configPrefs.getInt("playlist_start", 0);
    }

    public void setPlaylistStart(int start) {
        configPrefs.edit().putInt("playlist_start", start).commit();
    }

    /**
     * Fetches a page of playlists for the current uid, stored as type-13 rows and cache entries
     * under cid. Successful replies always update the stored start.
     */
    public int requestPlayLists(final int cid, int start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", BTEngine.singleton().getUserMgr().getUID());
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibPlaylistListRes res = (LibPlaylistListRes) obj;
                    if (res != null) {
                        if (res.getStart() != null) {
                            setPlaylistStart(res.getStart());
                        } else {
                            setPlaylistStart(-1);
                        }
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(13, cid, 0);
                            TreasuryDao.Instance().insertPlayLists(res.getLibPlaylistList(), cid, 13);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibPlaylistListRes res = (LibPlaylistListRes) obj;
                    if (res != null) {
                        List<LibPlaylist> list = res.getLibPlaylistList();
                        String key = makeCacheKey(cid, 13);
                        if (refresh) {
                            setRefreshTime(13, cid, System.currentTimeMillis());
                            if (playListsByKey == null) {
                                playListsByKey = new HashMap<>();
                            }
                            playListsByKey.remove(key);
                            playListsByKey.put(key, list);
                        } else {
                            if (list != null) {
                                if (playListsByKey == null) {
                                    playListsByKey = new HashMap<>();
                                }
                                List<LibPlaylist> tmpList = playListsByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                playListsByKey.remove(key);
                                playListsByKey.put(key, tmpList);
                            }
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/lib/playlists/get", params, LibPlaylistListRes.class, listener, null);
    }

    /**
     * Fetches a page of type-5 albums for cid. Three optional cursors (startIndex, listId, start)
     * are each sent only when positive. The reply's startIndex/listId pair is saved as the
     * next-page cursor for cid.
     */
    public int requestAlbumsByCid(final int cid, int startIndex, long listId, final boolean refresh, int start) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", cid);
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(5, cid, 0);
                            TreasuryDao.Instance().insertAlbums(res.getList(), cid, 5);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    if (albumRefreshTimes == null) {
                        albumRefreshTimes = new SparseArrayCompat<>();
                    }
                    albumRefreshTimes.put(cid, System.currentTimeMillis());
                    if (albumMoreStartParams == null) {
                        albumMoreStartParams = new SparseArrayCompat<>();
                    }
                    LibAlbumListRes res = (LibAlbumListRes) obj;
                    if (res != null) {
                        // A new cursor is saved only when the reply has both values; otherwise the
                        // previous cursor for cid stays.
                        if (res.getStartIndex() != null && res.getListId() != null) {
                            if (albumMoreStartParams.get(cid) != null) {
                                albumMoreStartParams.remove(cid);
                            }
                            AlbumMoreStartParam startParam = new AlbumMoreStartParam(res.getStartIndex(), res.getListId());
                            albumMoreStartParams.put(cid, startParam);
                        }
                        // Refresh replaces the cached list and sets setRefreshTime(5, cid); paging
                        // appends to it. The DAO rows are rewritten in onResponse only on refresh.
                        List<LibAlbum> list = res.getList();
                        String key = makeCacheKey(cid, 5);
                        if (refresh) {
                            setRefreshTime(5, cid, System.currentTimeMillis());
                            if (albumsByKey == null) {
                                albumsByKey = new HashMap<>();
                            }
                            albumsByKey.remove(key);
                            albumsByKey.put(key, list);
                        } else {
                            if (list != null) {
                                if (albumsByKey == null) {
                                    albumsByKey = new HashMap<>();
                                }
                                List<LibAlbum> tmpList = albumsByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                albumsByKey.remove(key);
                                albumsByKey.put(key, tmpList);
                            }
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/lib/albums/get/by/catagery", params, LibAlbumListRes.class, listener, null);
    }

    /**
     * Baby id stored in configPrefs with apply; getDailyBabyId returns 0 when none is stored.
     */
    public void saveDailyBabyId(long babyId) {
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putLong("daily_baby_id", babyId);
        editor.apply();
    }

    public long getDailyBabyId() {
        return configPrefs.getLong("daily_baby_id", 0);
    }

    /**
     * Raw JSON of the recipe home page, saved by requestRecipeHomeData and parsed by
     * getRecipeHomeFromCache.
     */
    public void saveRecipeHome(String data) {
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putString("recipe_main_data", data);
        editor.apply();
    }

    public String getRecipeHome() {
        return configPrefs.getString("recipe_main_data", null);
    }

    public void removeRecipeHome() {
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.remove("recipe_main_data");
        editor.apply();
    }

    public void setRecipeHomeRefreshTime(long time) {
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putLong("recipe_main_data_refresh_time", time);
        editor.apply();
    }

    public long getRecipeHomeRefreshTime() {
        return configPrefs.getLong("recipe_main_data_refresh_time", 0);
    }

    /**
     * Parses the saved JSON only while the memory copy is null. If parsing fails, null is returned
     * and the next call tries again.
     */
    public LibRecipeHomepageRes getRecipeHomeFromCache() {
        if (recipeHomeCache == null) {
            String value = getRecipeHome();
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            try {
                Gson gson = GsonUtil.createGson();
                recipeHomeCache = gson.fromJson(value, LibRecipeHomepageRes.class);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return recipeHomeCache;
    }

    /**
     * Fetches the recipe home page with no parameters. A successful reply becomes the memory copy.
     * Its JSON is saved only when it has a homepage; otherwise the saved JSON is removed while the
     * memory copy keeps the reply.
     */
    public int requestRecipeHomeData() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0 && obj instanceof LibRecipeHomepageRes) {
                    setRecipeHomeRefreshTime(System.currentTimeMillis());
                    LibRecipeHomepageRes res = (LibRecipeHomepageRes) obj;
                    recipeHomeCache = res;
                    if (recipeHomeCache.getHomepage() != null) {
                        String value = null;
                        try {
                            Gson gson = GsonUtil.createGson();
                            value = gson.toJson(res);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(value)) {
                            saveRecipeHome(value);
                        }
                    } else {
                        removeRecipeHome();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recipe/homepage/get", null, LibRecipeHomepageRes.class, listener, null);
    }

    /**
     * Sends only startIndex, and only when zero or more; the listener stores nothing in this
     * class.
     */
    public int requestRecommendRecipe(int startIndex, long listId, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recommend/recipe/get", params, LibRecipeListRes.class, listener, null);
    }

    /**
     * Time of the last successful recipe group fetch, read back with a default of 0.
     */
    public void setRecipeGroupRefreshTime(long time) {
        SharedPreferences.Editor editor = configPrefs.edit();
        editor.putLong("recipe_group_refresh_time", time);
        editor.apply();
    }

    public long getRecipeGroupRefreshTime() {
        return configPrefs.getLong("recipe_group_refresh_time", 0);
    }

    /**
     * Successful replies always update the refresh time, but the group table is replaced only when
     * the reply has at least one group. An empty reply keeps the old groups.
     */
    public int requestRecipeGroups() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0 && obj instanceof LibRecipeGroupListRes) {
                    setRecipeGroupRefreshTime(System.currentTimeMillis());
                    LibRecipeGroupListRes res = (LibRecipeGroupListRes) obj;
                    List<LibRecipeGroup> data = res.getList();
                    if (data != null && !data.isEmpty()) {
                        RecipeGroupDao.Instance().deleteAll();
                        RecipeGroupDao.Instance().insertRecipeGroups(data);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recipe/group/get", null, LibRecipeGroupListRes.class, listener, null);
    }

    /**
     * Fetches recipes of a group by id and secret. startId, startIndex and listId are sent only
     * when positive and src only when not empty; nothing is stored here.
     */
    public int requestRecipesByGid(int id, String secret,
                                   long startId, int startIndex, long listId, String src) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recipe/get/by/gid", params, LibRecipeListRes.class, listener, null);
    }

    /**
     * Returns 0 without sending anything when secret is empty; otherwise sends id, secret and a
     * non-empty src.
     */
    public int requestMaterialByMid(int id, String secret, String src) {
        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(secret)) {
            return 0;
        }
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recommend/recipe/material/get/by/id", params, LibRecipeMaterialRes.class, listener,
                null);
    }

    /**
     * Same guard as requestMaterialByMid: an empty secret returns 0 and no request is made.
     */
    public int requestNutritionPlanByPid(int id, String secret, String src) {
        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(secret)) {
            return 0;
        }
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recommend/recipe/plan/get/by/id", params, LibRecipeNutrientPlanRes.class, listener,
                null);
    }

    /**
     * Fetches liked nutrient plans with up to three optional cursors. A refresh clears the stored
     * favourite plans before the page is inserted; an empty page inserts nothing.
     */
    public int requestFavNutritionPlans(long startId, int startIndex, long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibRecipeNutrientPlanListRes res = (LibRecipeNutrientPlanListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().removeFavPlans();
                        }
                        List<LibRecipeNutrientPlan> recipes = res.getList();
                        if (recipes != null && !recipes.isEmpty()) {
                            TreasuryDao.Instance().insertFavPlans(recipes);
                        }
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recipe/plan/liked/get", params, LibRecipeNutrientPlanListRes.class, listener, null);
    }

    /**
     * Type-2 version of the category paging pattern: refresh replaces the DAO rows and the cache
     * entry, paging appends to the cache entry only.
     */
    public int requestRecipesByCid(final int cid, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", cid);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibRecipeListRes res = (LibRecipeListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(2, cid, 0);
                            TreasuryDao.Instance().insertRecipes(res.getList(), cid, 2);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    setRefreshTime(2, cid, System.currentTimeMillis());
                    LibRecipeListRes res = (LibRecipeListRes) obj;
                    if (res != null) {
                        List<LibRecipe> list = res.getList();
                        String key = makeCacheKey(cid, 2);
                        if (refresh) {
                            if (recipesByKey == null) {
                                recipesByKey = new HashMap<>();
                            }
                            recipesByKey.remove(key);
                            recipesByKey.put(key, list);
                        } else {
                            if (list != null) {
                                if (recipesByKey == null) {
                                    recipesByKey = new HashMap<>();
                                }
                                List<LibRecipe> tmpList = recipesByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                recipesByKey.remove(key);
                                recipesByKey.put(key, tmpList);
                            }
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        return mRPCClient.runGetHttps("/lib/recipes/get/by/catagery", params, LibRecipeListRes.class, listener, null);
    }

    /**
     * Type-8 version of the same pattern. This listener puts nothing into the bundle, unlike the
     * article and recipe versions.
     */
    public int requestFoodsByCid(final int cid, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", cid);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibFoodListRes res = (LibFoodListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(8, cid, 0);
                            TreasuryDao.Instance().insertFoods(res.getList(), cid, 8);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    setRefreshTime(8, cid, System.currentTimeMillis());
                    LibFoodListRes res = (LibFoodListRes) obj;
                    if (res != null) {
                        List<LibFood> list = res.getList();
                        String key = makeCacheKey(cid, 8);
                        if (refresh) {
                            if (foodsByKey == null) {
                                foodsByKey = new HashMap<>();
                            }
                            foodsByKey.remove(key);
                            foodsByKey.put(key, list);
                        } else {
                            if (list != null) {
                                if (foodsByKey == null) {
                                    foodsByKey = new HashMap<>();
                                }
                                List<LibFood> tmpList = foodsByKey.get(key);
                                if (tmpList == null) {
                                    tmpList = new ArrayList<>();
                                }
                                tmpList.addAll(list);
                                foodsByKey.remove(key);
                                foodsByKey.put(key, tmpList);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/lib/food/get/by/category", params, LibFoodListRes.class, listener, null);
    }

    /**
     * Fetches one recipe by id and secret with an optional src; the reply is not stored here.
     */
    public int requestRecipeById(int id, String secret, String src) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/recipe/get/by/id", params, LibRecipeRes.class, listener, null);
    }

    public int requestFoodById(int id, String secret) {
        return requestFoodById(id, secret, null);
    }

    /**
     * Fetches one food by id and secret with an optional src; the two-argument overload passes
     * null, so no src is sent.
     */
    public int requestFoodById(int id, String secret, String src) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/food/get/by/id", params, LibFoodRes.class, listener, null);
    }

    /**
     * Fetches an album and its audios. When the audio list is not empty, the album's rows are
     * replaced, with missing picture, album id and album name taken from the album. Download rows
     * of those audios are then rebuilt.
     */
    public int requestAlbumById(final int id, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    LibAlbumRes res = (LibAlbumRes) obj;
                    if (res != null) {
                        LibAlbum album = res.getData();
                        String picture = null;
                        String title = null;
                        if (album != null) {
                            picture = album.getPicture();
                            title = album.getTitle();
                        }
                        List<LibAudio> list = res.getAudios();
                        if (list != null && !list.isEmpty()) {
                            TreasuryAudioDao.Instance().deteleByAlbumId(id);
                            for (int i = 0; i < list.size(); i++) {
                                LibAudio audio = list.get(i);
                                if (audio != null) {
                                    if (TextUtils.isEmpty(audio.getPicture())) {
                                        audio.setPicture(picture);
                                    }
                                    if (audio.getAlbumId() == null) {
                                        audio.setAlbumId(id);
                                    }
                                    if (TextUtils.isEmpty(audio.getAlbumName())) {
                                        audio.setAlbumName(title);
                                    }
                                }
                            }
                            TreasuryAudioDao.Instance().insertAudios(list, id);
                        }
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                LibAudio audio = list.get(i);
                                if (audio != null && audio.getId() != null) {
                                    TreasuryAudioItem item = TreasuryMusicDownDao.Instance().queryMusic(audio.getId());
                                    if (item != null) {
                                        int albId = 0;
                                        if (audio.getAlbumId() != null) {
                                            albId = audio.getAlbumId();
                                        }
                                        TreasuryAudioItem downItem = new TreasuryAudioItem(audio, audio.getPicture(), albId, audio.getAlbumName(), 0);
                                        downItem.downState = item.downState;
                                        downItem.downTime = item.downTime;
                                        updateDownMusic(downItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/lib/album/get/by/id", params, LibAlbumRes.class, listener, null);
    }

    /**
     * Posts the ignore for one comment id and echoes that id into the bundle under "commentid".
     */
    public int ignoreCommentByOpt(final long commentid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", commentid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putLong("commentid", commentid);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/lib/opt/comment/ignore", params, null, CommonRes.class, listener);
    }

    /**
     * True for types 3, 4 and 5 only.
     */
    public static boolean isMsgDelete(int type) {
        return (type == 4
                || type == 5
                || type == 3);
    }

    /**
     * Runs on the handler's thread, then sends a MUSIC_DOWNLOAD_PROGRESS message. The transferred
     * size travels under the key "upload_progress_uploaded_size", next to the total and the audio
     * and album ids.
     */
    private void postDownloadProgress(final int audioId, final int albumId,
                                      final boolean isAlbum, final int total, final int uploadedSize) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                Bundle data = msg.getData();
                data.putInt("download_progress_total", total);
                data.putInt("upload_progress_uploaded_size", uploadedSize);
                data.putInt("treasury_album_id", albumId);
                data.putInt("treasury_audio_id", audioId);
                data.putBoolean("download_is_album", isAlbum);
                BTEngine.singleton().getMessageLooper().sendMessage(MUSIC_DOWNLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * Same route as postDownloadProgress, sending MUSIC_DOWNLOAD_STATE_CHANGED with the ids and a
     * state value under "download_state".
     */
    private void postDownloadState(final int audioId, final int albumId,
                                  final boolean isAlbum, final int state) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                Bundle data = msg.getData();
                data.putInt("treasury_album_id", albumId);
                data.putInt("treasury_audio_id", audioId);
                data.putBoolean("download_is_album", isAlbum);
                data.putInt("download_state", state);
                BTEngine.singleton().getMessageLooper().sendMessage(MUSIC_DOWNLOAD_STATE_CHANGED, msg);
            }
        });
    }

    @Override
    public void onDownload(int itemId, int parentId, boolean isAlbum, int error, int state) {
        postDownloadState(itemId, parentId, isAlbum, error);
    }

    /**
     * Forwards transfer progress from the download manager; localFilename is not passed on.
     */
    @Override
    public void onProgress(int itemId, int parentId, boolean isAlbum, String localFilename, int total, int uploadedSize) {
        postDownloadProgress(itemId, parentId, isAlbum, total, uploadedSize);
    }

    /**
     * Forwards the previous state as the message's download_state value.
     */
    @Override
    public void onChanged(int itemId, int parentId, boolean isAlbum, int preState) {
        postDownloadState(itemId, parentId, isAlbum, preState);
    }

    /**
     * Builds "<music cache dir>/<albumName>_<id><suffix>", with the suffix from
     * BTFileUtils.getAudioType. It returns null when the url or album name is empty or no suffix
     * is found, and creates the cache directory if it is missing.
     */
    public String getAudioFilename(int id, String url, String albumName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(albumName)) {
            return null;
        }
        String suffix = BTFileUtils.getAudioType(url);
        if (TextUtils.isEmpty(suffix)) {
            return null;
        }
        try {
            File file = new File(Config.BBMUSIC_CACHE);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return Config.BBMUSIC_CACHE + File.separator + albumName + "_" + id + suffix;
    }

    /**
     * Reports that an audio file could not be loaded. After a successful report it reloads the
     * album's audio list in refresh mode, using the album id, picture and name given here.
     */
    public int reportFileNotExit(int type, long itemId, String url, int errorMsg,
                                 final int albumId, final String picture, final String albumName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("itemId", itemId);
        params.put("url", url);
        params.put("errorMsg", errorMsg);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    // reload the album's audio list after a missing file was reported
                    requestTreasuryAudios(albumId, picture, albumName, true);
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runPostHttps("/lib/item/report/file/notexit", params, null, CommonRes.class, listener);
    }


    /**
     * Result callback for uploadImg. rc is 100 when no temp file could be made, 106 when scaling
     * failed, 107 when the upload gave no result, and otherwise the server's rc.
     */
    public interface FileUploadListener {
        void onFileUpload(int rc, int reqId, String filepath, FileData fileData);
    }

    /**
     * Scales localFile into a temp file on a background thread, then uploads it on a second
     * thread. The request id is returned at once, before the upload finishes; the callback may run
     * on either worker thread.
     */
    public int uploadImg(final String localFile, final FileUploadListener listener) {
        String fileType = BTFileUtils.getFileType(localFile);

        String ext;
        File tmpFile = null;
        ext = fileType;
        try {
            tmpFile = File.createTempFile("forum", ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fails synchronously: the listener is called with rc 100 and request id 0, and 0 is
        // returned.
        if (tmpFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, localFile, null);
            }
            return 0;
        }

        final String tmpFilePath = tmpFile.getAbsolutePath();
        final int reqId = mRPCClient.generateRequestID();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                File uploadTempFile = new File(tmpFilePath);
                // Any old file at the temp path is deleted so copyPhoto writes a fresh one.
                if (uploadTempFile.exists()) {
                    uploadTempFile.delete();
                }
                // scale the photo into the temp file before uploading
                int orgImageSize[] = BTBitmapUtils.getImageSize(localFile, false);
                float minWidth = Utils.calculateMinWidth(orgImageSize);
                float width = Utils.getWidth(orgImageSize, minWidth);
                try {
                    result = BTBitmapUtils.copyPhoto(context, localFile, tmpFilePath, (int) width, (int) minWidth, 85,
                            false, 0, 0, null);
                } catch (com.dw.btime.core.OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // On a failed copy the listener gets 106 with the real request id, and the partial
                // temp file is deleted.
                if (!result) {
                    if (listener != null) {
                        listener.onFileUpload(106, reqId, localFile, null);
                    }
                    if (uploadTempFile.exists()) {
                        uploadTempFile.delete();
                    }
                    return;
                }
                LocalFileData fileData = new LocalFileData();
                String fileType = BTFileUtils.getFileType(localFile);
                fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                fileData.setUploadTempPath(tmpFilePath);
                fileData.setFarm("forum");
                FileUploadRunnable runnable = new FileUploadRunnable(fileData, (int) uploadTempFile.length(), new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewActProgress(LocalFileData fileData, int version, long fileSize) {

                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData, int recNewLen, long upLoadLen) {

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes res, String orgUrl) {
                        // Stays 107 when the upload gives no result object; otherwise it is
                        // replaced by the result's own rc.
                        int rc = 107;
                        FileData uploadedFileData = null;
                        if (res != null) {
                            rc = res.getRc();
                            // Upload code 6001 is also logged as an analytics event before the
                            // normal handling.
                            if (rc == 6001) {
                                Map<String, String> args = new HashMap<String, String>();
                                args.put("From", "upload image in lib");
                                Flurry.logEvent("Error File Upload Fail", args);
                            }
                            uploadedFileData = res.getFileData();
                            if (rc == 0 && uploadedFileData != null) {
                                // On success the temp file is renamed to the large-image path
                                // derived from the uploaded file data, and that path is added to
                                // FileCacheMgr. The image is then served locally without a
                                // download.
                                String urls[] = ImageUrlUtil.getLargeImageUrl(uploadedFileData);
                                if (urls != null) {
                                    File tmpFile = new File(fileData.getUploadTempPath());
                                    File largeFile = new File(urls[1]);
                                    tmpFile.renameTo(largeFile);
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFileUpload(rc, reqId, localFile, uploadedFileData);
                        }
                        // Deletes the temp file if it is still there, which is the case when the
                        // rename did not happen.
                        File uploadTempFile = new File(tmpFilePath);
                        if (uploadTempFile.exists()) {
                            uploadTempFile.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, int version) {

                    }
                }, 0, 0, -1);
                // The upload runs on its own thread, started from the scaling thread.
                new Thread(runnable).start();
            }
        });
        thread.start();
        return reqId;
    }

    /**
     * Reuses or creates the map and fills it from every user row in TreasuryUserDao; init runs it
     * through BTInitExecutor.
     */
    private void loadUserCache() {
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        } else {
            userCache.clear();
        }
        List<UserData> userList = TreasuryUserDao.Instance().queryAllUserList();
        cacheUsers(userList);
    }

    /**
     * Users without a uid are skipped; a later entry with the same uid replaces an earlier one.
     */
    private void cacheUsers(List<UserData> list) {
        if (list == null) {
            return;
        }
        for (UserData data : list) {
            if (data != null && data.getUID() != null) {
                long uid = data.getUID();
                if (userCache == null) {
                    userCache = new LongSparseArray<>();
                }
                userCache.put(uid, data);
            }
        }
    }

    /**
     * Returns the cached user. When it is missing and uid is the signed-in user, it returns that
     * user's own data from the user manager; otherwise null.
     */
    public UserData getUserInCache(long uid) {
        if (userCache != null) {
            UserData userData = userCache.get(uid);
            if (userData != null) {
                return userData;
            }
        }
        long myUid = BTEngine.singleton().getUserMgr().getUID();
        if (uid == myUid) {
            return BTEngine.singleton().getUserMgr().getMyUserData();
        }
        return null;
    }

    /**
     * Sends the comment as the request body; users in a successful reply go into userCache.
     */
    public int requestAddComment(LibraryComment comment) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryCommentRes res = (LibraryCommentRes) obj;
                    if (res != null) {
                        cacheUsers(res.getUserDataList());
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/library/comment/add", null, comment, LibraryCommentRes.class, listener);
    }

    /**
     * withRecentList is the opposite of displayInComment. The bundle carries displayInComment and
     * the comment id so the receiver can route the reply.
     */
    public int requestAddReply(LibraryReply reply, final long commentId,
                               final boolean displayInComment) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("withRecentList", !displayInComment);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryReplyListRes res = (LibraryReplyListRes) obj;
                    if (res != null && res.getUserDataList() != null) {
                        cacheUsers(res.getUserDataList());
                    }
                }
                bundle.putBoolean("from_treasury_comment_detail", displayInComment);
                bundle.putLong("community_comment_id", commentId);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/library/reply/add", params, reply, LibraryReplyListRes.class, listener);
    }

    /**
     * Fetches the comment content for an item and caches the users of its full list.
     */
    public int requestContentList(long itemId, long itemType) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("itemId", itemId);
        param.put("itemType", itemType);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryCommentContentRes res = (LibraryCommentContentRes) obj;
                    if (res != null && res.getAllList() != null && res.getAllList().getUserList() != null) {
                        cacheUsers(res.getAllList().getUserList());
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/library/comment/content/get", param, LibraryCommentContentRes.class, listener, null);
    }

    public int requestCommentList(long itemId, long itemType, long startId) {
        return requestCommentList(itemId, itemType, startId, -1);
    }

    /**
     * count falls back to COMMENT_COUNT when zero or less, and startId is sent only when positive;
     * users in the reply are cached.
     */
    public int requestCommentList(long itemId, long itemType, long startId, long count) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("itemId", itemId);
        param.put("itemType", itemType);
        if (count <= 0) {
            param.put("count", COMMENT_COUNT);
        } else {
            param.put("count", count);
        }
        if (startId > 0) {
            param.put("startId", startId);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryCommentListRes res = (LibraryCommentListRes) obj;
                    if (res != null && res.getUserDataList() != null) {
                        cacheUsers(res.getUserDataList());
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/library/comment/list/get", param, LibraryCommentListRes.class, listener, null);
    }

    /**
     * Posts the deletion and echoes the comment id into the bundle, whatever the result.
     */
    public int requestDeleteComment(final long commentId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("commentId", commentId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/library/comment/delete", param, null, LibraryCommentRes.class, listener);
    }

    @Deprecated
    public int requestReportComment(long commentId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("commentId", commentId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/library/comment/complain", param, null, CommonRes.class, listener);
    }

    /**
     * Builds the complaint with the target uid, the signed-in uid as reporter and the source, and
     * sends it as the body.
     */
    public int requestComplainUser(long uid, int source) {
        Complain complain = new Complain();
        complain.setUid(uid);
        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
        complain.setSource(source);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runPostHttps("/audit/complain/add", null, complain, CommonRes.class, listener);
    }

    /**
     * Sends the like flag for a comment and echoes the comment id and flag into the bundle.
     */
    public int requestCommentLike(int itemType, int itemId, final long commentId, final boolean liked) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("itemType", itemType);
        param.put("itemId", itemId);
        param.put("commentId", commentId);
        param.put("like", liked);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putBoolean("community_comment_like", liked);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/library/comment/like", param, null, LibraryCommentRes.class, listener);
    }

    /**
     * Only replyId is sent; commentId is echoed into the bundle with it so the receiver can find
     * the parent comment.
     */
    public int requestDeleteReply(final long commentId, final long replyId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("replyId", replyId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_reply_id", replyId);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/library/reply/delete", param, null, LibraryReplyListRes.class, listener);
    }

    /**
     * Fetches one comment, caches its users and echoes the comment id into the bundle.
     */
    public int requestCommentDetail(long commentId) {
        final long id = commentId;
        HashMap<String, Object> param = new HashMap<>();
        param.put("commentId", commentId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryCommentRes res = (LibraryCommentRes) obj;
                    if (res != null && res.getUserDataList() != null) {
                        cacheUsers(res.getUserDataList());
                    }
                }
                bundle.putLong("community_comment_id", id);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/library/comment/get/by/id", param, LibraryCommentRes.class, listener, null);
    }

    /**
     * Fetches replies with the fixed REPLY_COUNT page size and an optional startId; sent as a
     * POST, unlike the other list reads.
     */
    public int requestReplyList(long commentId, long startId) {
        final long id = commentId;
        HashMap<String, Object> param = new HashMap<>();
        param.put("commentId", commentId);
        if (startId > 0) {
            param.put("startId", startId);
        }
        param.put("count", REPLY_COUNT);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryReplyListRes res = (LibraryReplyListRes) obj;
                    if (res != null && res.getUserDataList() != null) {
                        cacheUsers(res.getUserDataList());
                    }
                }
                bundle.putLong("community_comment_id", id);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/library/reply/list/get", param, null, LibraryReplyListRes.class, listener);
    }

    /**
     * Fetches hot comments with COMMENT_COUNT and an optional startId, caching the users of the
     * reply.
     */
    public int requestHotCommentList(int itemType, int itemId, long startId, boolean refresh) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("itemType", itemType);
        param.put("itemId", itemId);
        param.put("count", COMMENT_COUNT);
        if (startId > 0) {
            param.put("startId", startId);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryCommentListRes res = (LibraryCommentListRes) obj;
                    if (res != null && res.getUserDataList() != null) {
                        cacheUsers(res.getUserDataList());
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {
            }
        };
        return mRPCClient.runGetHttps("/library/hot/comment/list/get", param, LibraryCommentListRes.class, listener, null);
    }

    /**
     * Sends albId as "id" and lrcTag as "secret"; the lyrics reply is not stored here.
     */
    public int checkLrcUrl(int albId, String lrcTag) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", albId);
        param.put("secret", lrcTag);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/audio/lrc/get/by/id", param, LibAudioLrcRes.class, listener, null);
    }

    /**
     * Caches the DAO result for type even when it is null. A null entry is looked up again next
     * time, because get returns null for it as well.
     */
    public List<Notification> getTreasuryMsgList(int type) {
        if (msgCache == null) {
            msgCache = new SparseArrayCompat<>();
        }
        List<Notification> list = msgCache.get(type);
        if (list != null) {
            return list;
        }
        list = TreasuryMsgDao.Instance().queryMsgList(type);
        msgCache.put(type, list);
        return list;
    }

    /**
     * Sends the black flag with the comment id and echoes the id into the bundle.
     */
    public int requestOptCommentDelete(final long id, boolean isBlack) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("black", isBlack);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", id);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/lib/opt/library/comment/delete", param, null, CommentRes.class, listener);
    }

    public int requestOptCommentComplainIngore(long id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", id);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/lib/opt/library/comment/complain/ignore", param, null, CommonRes.class, listener);
    }

    /**
     * Fetches comments filtered by status for an item with an optional startId; users in the reply
     * are cached.
     */
    public int requestOperCommentList(int itemType, int itemId, int statusType, long startId, boolean refresh) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("count", COMMENT_COUNT);
        if (startId > 0) {
            param.put("startId", startId);
        }
        param.put("statusType", statusType);
        param.put("itemType", itemType);
        param.put("itemId", itemId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibraryCommentListRes res = (LibraryCommentListRes) obj;
                    if (res != null) {
                        cacheUsers(res.getUserDataList());
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/opt/library/comment/list/get", param, LibraryCommentListRes.class, listener, null);
    }

    /**
     * Posts the uid; nothing from the reply is stored here.
     */
    public int requestBlackUser(long uid) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {

            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/lib/opt/black/user/add", param, null, CommonRes.class, listener);
    }

    /**
     * Sends the reply id as "id" with the black flag, and echoes both comment and reply ids into
     * the bundle.
     */
    public int requestOptReplyDelete(final long commentId, final long replyId, boolean isBlack) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", replyId);
        param.put("black", isBlack);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_reply_id", replyId);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/lib/opt/library/reply/delete", param, null, LibraryReplyListRes.class, listener);
    }

    /**
     * The hot flag is sent as "hot" but echoed into the bundle under "community_comment_like", the
     * same key requestCommentLike uses.
     */
    public int requestOptCommentLike(int itemType, int itemId, final long commentId, final boolean hot) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("itemType", itemType);
        param.put("itemId", itemId);
        param.put("id", commentId);
        param.put("hot", hot);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putBoolean("community_comment_like", hot);
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runPostHttps("/lib/opt/library/comment/set/hot", param, null, LibraryCommentRes.class, listener);
    }

    /**
     * Fetches parenting news with optional listId, startId and startIndex cursors. Only a
     * successful refresh with a list is stored, replacing the DAO rows and the memory list; later
     * pages reach the caller only through the reply.
     */
    public int requestParentingArticle(final boolean refresh, long listId, long startId, int startIndex) {
        HashMap<String, Object> params = new HashMap<>();
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        params.put("count", PARENTING_ARTICLE_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0 && refresh) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) obj;
                    if (res != null) {
                        List<ParentingDailyNewsItem> list = res.getList();
                        if (list != null) {
                            ParentingDailyNewsDao.Instance().deleteAll(PARENTING_ARTICLE_PUID);
                            ParentingDailyNewsDao.Instance().insert(PARENTING_ARTICLE_PUID, list);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0 && refresh) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) obj;
                    if (res != null) {
                        List<ParentingDailyNewsItem> list = res.getList();
                        if (list != null) {
                            parentingNewsCache = res.getList();
                        }
                    }
                }
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/parenting/news/list/get", params, ParentingDailyNewsListRes.class, listener, null);
    }

    /**
     * Loads from the DAO only while the field is null; an empty list from clearCache is returned
     * as is.
     */
    public List<ParentingDailyNewsItem> getParentingDailyNewsItemList() {
        if (parentingNewsCache == null) {
            parentingNewsCache = ParentingDailyNewsDao.Instance().queryList(PARENTING_ARTICLE_PUID);
        }
        return parentingNewsCache;
    }


    /**
     * Maps content types 0, 5 and 2 to the ad types 1201, 1203 and 1202; any other type gives 0.
     */
    public int getAdType(int type) {
        if (type == 0) {
            return 1201;
        } else if (type == 5) {
            return 1203;
        } else if (type == 2) {
            return 1202;
        }
        return 0;
    }

    /**
     * Sorts in place by like time, newest first. Like times 100, 300 and 200 come out as 300, 200,
     * 100. A null list or an empty one is left unchanged.
     */
    private void sortFavAudios(List<LibAudio> audios) {
        if (audios == null || audios.isEmpty()) {
            return;
        }
        // most recently liked first
        Collections.sort(audios, new Comparator<LibAudio>() {
            @Override
            public int compare(LibAudio a0, LibAudio a1) {
                return compareByLikeTime(a0, a1);
            }

            // Entries without an audio or a like time sort after all dated entries.
            public int compareByLikeTime(LibAudio a0, LibAudio a1) {
                long t0 = (a0 == null || a0.getLikeTime() == null) ? Long.MIN_VALUE : a0.getLikeTime();
                long t1 = (a1 == null || a1.getLikeTime() == null) ? Long.MIN_VALUE : a1.getLikeTime();
                return t0 < t1 ? 1 : (t0 == t1 ? 0 : -1);
            }
        });
    }

    /**
     * Fetches hot keys for type, but only a type-0 reply is stored in the engine config; the type
     * is echoed into the bundle for every reply.
     */
    public int requestSearchHotKey(final int type) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object obj) {
                if (rc == 0) {
                    if (type == 0) {
                        LibSearchKeyListRes res = (LibSearchKeyListRes) obj;
                        BTEngine.singleton().getConfig().setSearchHotKeys(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                bundle.putInt("type", type);
            }
        };
        return mRPCClient.runGetHttps("/lib/search/hot/keys/v2", param, LibSearchKeyListRes.class, listener, null);
    }

    /**
     * Group search where the key is sent only when not empty; user infos in a successful reply go
     * to the community manager's user cache.
     */
    public int requestSearchGroupResult(CharSequence search) {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(search)) {
            params.put("key", Utils.paramURIEncode(search.toString()));
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    SearchGroupListRes res = (SearchGroupListRes) obj;
                    if (res != null && res.getUserInfos() != null) {
                        BTEngine.singleton().getCommunityMgr().addUserListToCache(res.getUserInfos());
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/items/group/search/v2", params, SearchGroupListRes.class, listener, null);
    }

    /**
     * Item search with MAX_REQUEST_COUNT as page size. The key is sent only when not empty, the
     * type only when zero or more and start only when positive; user infos go to the community
     * manager's cache.
     */
    public int requestSearchItemResult(CharSequence search, int type, int start) {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(search)) {
            params.put("key", Utils.paramURIEncode(search.toString()));
        }
        if (type >= 0) {
            params.put("type", type);
        }
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object obj, Bundle bundle) {
                if (rc == 0) {
                    LibSearchItemListRes res = (LibSearchItemListRes) obj;
                    if (res != null && res.getUserInfos() != null) {
                        BTEngine.singleton().getCommunityMgr().addUserListToCache(res.getUserInfos());
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object obj) {

            }
        };
        return mRPCClient.runGetHttps("/lib/items/search/v2", params, LibSearchItemListRes.class, listener, null);
    }
}
