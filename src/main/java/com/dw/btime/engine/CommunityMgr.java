/*
 * Holds the community feature's client state and talks to the community server. Feed items are
 * kept in memory as MItemData lists keyed by category id, and users are kept keyed by uid; both
 * are backed by DAO tables and reloaded from them when the memory copy is missing. Comments,
 * replies, liked users and operator lists are kept in memory only. Each request method builds a
 * parameter map and hands mRPCClient a CloudCommand.OnResponseListener: onResponse mostly writes
 * the result to the DAOs, and afterResponse refreshes the memory caches and puts ids into the
 * extra Bundle. Posts the user writes are kept in localPosts and the post table until
 * CommunityUploader sends them, and init must run first because it creates that uploader and
 * starts loading the user cache.
 */
package com.dw.btime.engine;

import com.dw.btime.core.OutOfMemoryException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.Spanned;
import android.text.TextUtils;

import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.audit.Complain;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.Category;
import com.dw.btime.dto.community.CategoryListRes;
import com.dw.btime.dto.community.Comment;
import com.bravero.webser.community.api.CommentListRes;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.Expert;
import com.dw.btime.dto.community.ExpertApplyInfo;
import com.dw.btime.dto.community.ExpertListRes;
import com.bravero.webser.community.api.FreshPosts;
import com.bravero.webser.community.api.HotKeyListRes;
import com.bravero.webser.community.api.ItemDataList;
import com.bravero.webser.community.api.ItemDataListRes;
import com.bravero.webser.community.api.ItemDataRes;
import com.dw.btime.dto.community.LikedUserListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostDataListRes;
import com.bravero.webser.community.api.PostDetail;
import com.bravero.webser.community.api.PostDetailRes;
import com.dw.btime.dto.community.PostListRes;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagDetailRes;
import com.dw.btime.dto.community.PostTagListRes;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.bravero.webser.community.api.SearchItemListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.dto.community.UserListRes;
import com.bravero.webser.community.api.UserRelationRes;
import com.bravero.webser.community.api.UserRes;
import com.dw.btime.dto.community.opt.PostSearchBean;
import com.dw.btime.dto.community.opt.UserIdentityOpt;
import com.dw.btime.dto.community.opt.UserIdentityOptListRes;
import com.dw.btime.dto.event.EventPasterGroup;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.notification.Notification;
import com.dw.btime.engine.dao.CommunityCategoryDao;
import com.dw.btime.engine.dao.CommunityItemDataDao;
import com.dw.btime.engine.dao.CommunityMsgDao;
import com.dw.btime.engine.dao.CommunityPostDao;
import com.dw.btime.engine.dao.CommunityPostTagDao;
import com.dw.btime.engine.dao.CommunityPostTagDetailDao;
import com.dw.btime.engine.dao.CommunityUserDao;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.StickerDao;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.CollectionUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * The lint suppression covers communityMsgCache, which is a HashMap keyed by Integer; lint would
 * otherwise ask for a sparse array there.
 */
@SuppressLint("UseSparseArrays")
public class CommunityMgr extends BaseMgr {
    public static final long DEF_STARTID = -1000L;
    public static final long MSG_CID = -1000L;
    public static final long MSG_FOLLOW = -1001L;
    public static final long MSG_LIKE = -1002L;
    /**
     * Page sizes sent as the count parameter. REQUEST_POST_COUNT also sets how many items per
     * category removeMoreItemDataCache keeps, so offline feeds hold at most one page each.
     */
    public static final int REQUEST_POST_COUNT = 20;
    public static final int REQUEST_USER_COUNT = 20;
    public static final int REQUEST_MSG_COUNT = 20;
    public static final int REQUEST_SEARCH_ITEM_COUNT = 20;
    public static final int REQUEST_COMMENT_COUNT = 20;
    public static final int REQUEST_REPLY_COUNT = 20;
    public static final int REQUEST_USER_LIKED_COUNT = 20;
    public static final int REQUEST_POST_TAG_COUNT = 20;
    /**
     * Page size for requestExportorGet, larger than the other pages so one request can return the
     * whole default expert list.
     */
    public static final int REQUEST_EXPORTOR_COUNT = 100;
    public static final String SHOW_NEW_TOPIC_AFTER_FOLLOW = "show_new_topic_after_follow";
    public static final int TYPE_CLICK_SPAN_POST_TAG = 1;
    public static final long DEFAULT_CID = -6000L;
    /**
     * Pseudo category id. requestPostTagDetail deletes and reinserts the tag detail's users under
     * this id in the user table, so they never overwrite the rows stored for a real category.
     */
    public static final long CID_TAG_DETAIL = -1006L;
    /**
     * Pseudo category id. updateOwnUserInDb inserts the own user under this id when updating an
     * existing row changed nothing.
     */
    public static final long OWNER = -1005L;
    /**
     * Keys in itemDataCache that clearTrackCache removes together with TRACK_LIKE.
     */
    public static final long TRACK_CONTENT = -1003L;
    public static final long TRACK_LIKE = -1004L;
    /**
     * Cap on stored search history entries. insertSearchKey deletes one entry before inserting
     * whenever the count would go past it.
     */
    public static final int MAX_HIS_NUM = 20;

    public static boolean isNeedShowRecommDlg;
    private Context context;
    private List<Category> categoryList;
    private List<Category> newTopicCategoryList;
    /**
     * Feed items per category id. It is created lazily, filled by server responses (replaced on
     * refresh, appended on paging) or loaded from the item-data table by getItemDataList, and set
     * to null by deleteAll.
     */
    private LongSparseArray<List<MItemData>> itemDataCache = null;
    /**
     * Users keyed by uid. Callers choose between overwriting entries (cacheUser,
     * updateUserListInCache) and filling only missing ones (cacheUserIfAbsent); that choice keeps
     * partial user records from replacing full ones.
     */
    private LongSparseArray<User> userCache = null;//以uid为key
    /**
     * Wall-clock time in milliseconds of the last successful requestPostByCid per category;
     * getLastRefreshTime reads it and returns 0 when a category has no entry.
     */
    private LongSparseArray<Long> lastRefreshTimes = null;
    /**
     * Users who liked a post, keyed by post id; requestUserLikedList replaces the list on refresh
     * and appends to it on later pages.
     */
    private LongSparseArray<List<User>> likedUserCache = null;
    /**
     * Comments keyed by post id; requestsPostDetail replaces the list and requestCommentList
     * appends to it.
     */
    private LongSparseArray<List<Comment>> commentCache = null;
    /**
     * Replies keyed by comment id; requestCommentDetail replaces a list, requestReplyList appends,
     * and requestReplyAdd inserts at the front.
     */
    private LongSparseArray<List<Reply>> replyCache = null;
    private List<User> recommUsers;
    private List<User> welcomeUsers = null;
    /**
     * Message lists keyed by config type. The first getCommunityMsgList call for a type reads the
     * DAO and caches the result, a null result included.
     */
    private HashMap<Integer, List<Notification>> communityMsgCache = null;
    /**
     * Set by follow, post and delete responses and by updateFollowRefreshFlag; callers read it
     * through isNeedFollowListRefresh.
     */
    private boolean needFollowListRefresh = false;
    private List<Expert> expertList;
    /**
     * Posts from the post table plus posts added by addCommunityPost, newest first. Their Local
     * field holds the upload state that the isLocal helpers test.
     */
    private List<Post> localPosts = null;
    private CommunityUploader uploader;
    /**
     * Cached pixel height of one measured text line; 0 means it has not been measured yet.
     */
    private int contentTvSingleHeight;
    /**
     * Posts for the operator list screen, replaced or extended by requestOptPostList.
     */
    private List<Post> operPosts;
    private List<Category> operCategories = null;
    private List<UserIdentityOpt> operUserIdentities = null;

    /**
     * True from the moment requestPostByCid is issued for category 2 until its afterResponse runs,
     * whatever the result code.
     */
    public static boolean isHotCidRequesting;

    public static final int CTYPE_MAIN = 100;    //主页Tab状态
    public static final int CTYPE_NEW_POST = 101; //新建帖子列表

    /**
     * Refresh stamps per category taken from SystemClock.elapsedRealtime, a different clock from
     * lastRefreshTimes and lastCategoryRefreshTime, so compare them only with elapsedRealtime.
     */
    private LongSparseArray<Long> categoryRefreshTimes;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
     */
    public static final long REFRESH_INTERVAL = 30 * 60 * 1000;
    /**
     * Starts at the construction time and is moved to the current wall-clock time by each
     * successful refreshing requestCategories.
     */
    private long lastCategoryRefreshTime = System.currentTimeMillis();
    /**
     * Category that requestCategories stamps as refreshed when it is called without a positive
     * cid; only values above 0 count.
     */
    public static long defaultCid;


    /**
     * 用户是否从未访问过社区
     */
    public boolean isVisitNumZero = false;
    /**
     * Created eagerly, and deleteAll only clears it, never nulls it; requestPostTagHomeInfo stores
     * nothing once the field is null, so keeping the object keeps caching alive after a reset.
     */
    private LongSparseArray<PostTagDetailCategoryRes> postTagHomeInfoCache = new LongSparseArray<>();

    //初始化context
    @Override
    void init(Context context) {
        // The base init runs first; the uploader needs the stored context, so it is built before
        // any post can be uploaded.
        super.init(context);
        this.context = context;
        uploader = new CommunityUploader(this.context);
        // Loading the user cache reads the whole user table, so it is handed to BTInitExecutor
        // rather than run inside init.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadUserCache();
            }
        });
    }

    public CommunityMgr() {
        super("CommunityMgr-RPC");
    }

    public void setNeedFollowListRefresh(boolean isNeedFollowListRefresh) {
        this.needFollowListRefresh = isNeedFollowListRefresh;
    }

    public boolean isNeedFollowListRefresh() {
        return needFollowListRefresh;
    }

    /**
     * Resets session state. In-memory caches are nulled so the next getter reloads them, and the
     * category, item-data, user, message and post tables and the sticker engine are wiped. The
     * category DAO receives -1 rather than one of the CTYPE values.
     */
    public void deleteAll() {
        isVisitNumZero = false;
        if (postTagHomeInfoCache != null) {
            postTagHomeInfoCache.clear();
        }
        if (categoryList != null) {
            categoryList.clear();
            categoryList = null;
        }
        if (newTopicCategoryList != null) {
            newTopicCategoryList.clear();
            newTopicCategoryList = null;
        }
        if (itemDataCache != null) {
            itemDataCache.clear();
            itemDataCache = null;
        }
        if (userCache != null) {
            userCache.clear();
            userCache = null;
        }
        if (lastRefreshTimes != null) {
            lastRefreshTimes.clear();
            lastRefreshTimes = null;
        }
        if (communityMsgCache != null) {
            communityMsgCache.clear();
            communityMsgCache = null;
        }
        if (localPosts != null) {
            localPosts.clear();
            localPosts = null;
        }
        contentTvSingleHeight = 0;
        CommunityCategoryDao.Instance().deleteAll(-1);
        CommunityItemDataDao.Instance().deleteAll();
        CommunityUserDao.Instance().deleteAll();
        CommunityMsgDao.Instance().deleteAll();
        CommunityPostDao.Instance().deleteAll();
        BTStickerEngine.getInstance().deleteAll();

        // The hot-category flag is static, so it outlives this reset unless it is cleared here.
        isHotCidRequesting = false;
    }

    /**
     * 在成功get到一页数据之后,删除列表中超过一页的数据,离线数据只保存有一页，keep memory)
     */
    public void removeMoreItemDataCache() {
        // Nothing has been cached yet, so there is nothing to trim.
        if (itemDataCache == null) {
            return;
        }
        try {
            //一页数据
            int maxItemDataSize = CommunityMgr.REQUEST_POST_COUNT;
            int size = itemDataCache.size();
            if (size == 0) {
                return;
            }
            // Example: a category holding 45 items has indices 44 down to 20 removed and keeps the
            // first 20. Removing from the end keeps the lower indices valid while the loop runs.
            for (int i = 0; i < size; i++) {
                long cid = itemDataCache.keyAt(i);
                List<MItemData> itemDataList = itemDataCache.get(cid);
                if (itemDataList != null && itemDataList.size() > maxItemDataSize) {
                    for (int j = itemDataList.size() - 1; j >= maxItemDataSize; j--) {
                        itemDataList.remove(j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearTrackCache() {
        // Only these two keys are dropped; the other categories keep their items.
        if (itemDataCache != null) {
            itemDataCache.remove(TRACK_CONTENT);
            itemDataCache.remove(TRACK_LIKE);
        }
    }

    public int getContentTvSingleHeight(Context context) {
        // The height is measured only once. A null context with no earlier measurement returns 0,
        // and deleteAll sets the value back to 0 so it is measured again.
        if (contentTvSingleHeight <= 0) {
            if (context != null) {
                // The app name is measured at text size 15 across the full screen width, which
                // gives the height of one line of post text.
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                contentTvSingleHeight = BTViewUtils.measureTextViewHeight(context, context.getResources().getString(R.string.app_name),
                        15, screenWidth);
            }
        }
        return contentTvSingleHeight;
    }

    public static boolean isLocal(int localState) {
        // Any positive state counts as local; 0, negative values and values missing on the post do
        // not.
        return localState > 0;
    }

    //帖子是否是本地数据
    public static boolean isLocal(Post post) {
        // A post whose Local value is null counts as not local.
        if (post != null && post.getLocal() != null) {
            int state = post.getLocal();
            return isLocal(state);
        }
        return false;
    }

    public static boolean isLocalNotFail(Post post) {
        if (post != null && post.getLocal() != null) {
            int state = post.getLocal();
            // Local and not in state 3. For example, states 1, 2 and 5 pass, while 3 and anything
            // at or below 0 do not.
            return isLocal(state) && state != 3;
        }
        return false;
    }

    public static boolean isNotFailed(Post post) {
        if (post != null && post.getLocal() != null) {
            // Unlike isLocalNotFail, this does not require a positive state: Local -1 or 0 returns
            // true, and only 3 or a null Local returns false.
            int state = post.getLocal();
            return state != 3;
        }
        return false;
    }

    public static boolean isLocalAndFail(Post post) {
        if (post != null && post.getLocal() != null) {
            int state = post.getLocal();
            // Since 3 is positive, this is true exactly when Local equals 3.
            return isLocal(state) && state == 3;
        }
        return false;
    }

    public static boolean isLocal(PostData postData) {
        // The same positive-state rule applied to a single attachment of a post.
        if (postData != null && postData.getLocal() != null) {
            int state = postData.getLocal();
            return isLocal(state);
        }
        return false;
    }

    public List<User> getWelcomeUsers() {
        // Filled only by requestRecommUsers when it is called from the welcome flow; null until
        // then and after deleteWelcomeUsers.
        return welcomeUsers;
    }

    public void deleteWelcomeUsers() {
        if (welcomeUsers != null) {
            welcomeUsers.clear();
            welcomeUsers = null;
        }
    }

    public List<Notification> getCommunityMsgList(int configType) {
        // The map is created on first use because deleteAll sets it to null.
        if (communityMsgCache == null) {
            communityMsgCache = new HashMap<>();
        }
        // containsKey rather than a null check means a null DAO result is remembered too, so that
        // type is not queried again until deleteAll.
        if (communityMsgCache.containsKey(configType)) {
            return communityMsgCache.get(configType);
        } else {
            List<Notification> msgList = CommunityMsgDao.Instance().queryCommunityMsgList(configType);
            communityMsgCache.put(configType, msgList);
            return msgList;
        }
    }

    public List<Notification> getCommunityMsgList(String key) {
        // Always reads the DAO; results looked up by string key are not cached.
        return CommunityMsgDao.Instance().queryCommunityMsgList(key);
    }

    public List<Expert> getExpertList() {
        return expertList;
    }

    public void deleteExpertList() {
        if (expertList != null) {
            expertList.clear();
            expertList = null;
        }
    }

    public void deleteTmpCache() {
        // Drops the caches that hold one post's detail data: liked users, replies and comments.
        deleteLikedUserList();
        deleteReplyList();
        deleteCommentList();
    }

    public List<String> getCommunitySearchKeys() {
        // Search history is stored in HistoryDao under history type 7, which every search-key
        // method here passes.
        return HistoryDao.Instance().queryAllList(7);
    }

    public int updateSearchKey(String key) {
        // Returns the DAO's result for updating the stored key.
        return HistoryDao.Instance().update(key, 7);
    }

    public void saveCommunitySearchKey(String key) {
        insertSearchKey(key);
    }

    //最多保存20条历史，剔除最早的搜索历史，插入新的搜索记录
    private void insertSearchKey(String key) {
        // Empty or null keys are never stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String lastKey = "";
        int size = 0;
        // Example: with 20 keys stored, 1 + 20 > 20, so the last key in query order is deleted
        // before the insert and the count stays at 20. The code's own comment calls that key the
        // oldest.
        List<String> keys = HistoryDao.Instance().queryAllList(7);
        if (keys != null && !keys.isEmpty()) {
            size = keys.size();
            lastKey = keys.get(keys.size() - 1);
        }
        if ((1 + size) > MAX_HIS_NUM) {
            HistoryDao.Instance().delete(7, lastKey);
        }
        HistoryDao.Instance().insert(key, 7);
    }

    public void deleteCommunitySearchKeys() {
        HistoryDao.Instance().delete(7);
    }

    public void deleteCommunitySearchKey(String key) {
        HistoryDao.Instance().delete(7, key);
    }

    public User getOwnUser() {
        // Looks only in the memory cache under the uid from the user manager; returns null until
        // loadUserCache or a response has cached that user.
        User user = getUserInCache(BTEngine.singleton().getUserMgr().getUID());
        if (user != null) {
            return user;
        }
        return null;
    }

    public void updateOwnUser(String avatar) {
        // Changes only the cached object; nothing is written to the user table.
        User user = getOwnUser();
        if (user == null || TextUtils.isEmpty(avatar)) {
            return;
        }
        user.setAvatar(avatar);
    }


    /**
     * 仅对关注数做+1 -1处理
     *
     * @param relation
     */
    private void updateFollowNum(int relation) {
        // Without the own user in the cache there is nothing to adjust, and the table is left
        // untouched.
        User user = getOwnUser();
        if (user == null) {
            return;
        }
        int followNum = user.getFollowNum() != null ? user.getFollowNum() : 0;
        // Relations 1 and 2 add one and any other value subtracts one. Example: followNum 0 with
        // relation 0 gives -1, which is clamped to 0 below.
        if (relation == 2 || relation == 1) {
            followNum++;
        } else {
            followNum--;
        }
        if (followNum < 0) {
            followNum = 0;
        }
        user.setFollowNum(followNum);
        // Persists the new count, inserting under OWNER if no row exists.
        updateOwnUserInDb(user);
    }

    /**
     * 仅当字段不为空的时候，才更新
     *
     * @param avatar
     * @param displayName
     * @param gender
     */

    public void updateUser(String avatar, String displayName, String gender) {
        // Edits the cached own user only; empty arguments leave the matching fields as they were.
        User user = getOwnUser();
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(avatar)) {
            user.setAvatar(avatar);
        }
        if (!TextUtils.isEmpty(displayName)) {
            user.setDisplayName(displayName);
        }
        if (!TextUtils.isEmpty(gender)) {
            user.setGender(gender);
        }
    }

    public List<User> getLikeuserList(long pid) {
        // Null when no liked list has been loaded or after deleteLikedUserList.
        if (likedUserCache != null) {
            return likedUserCache.get(pid);
        }
        return null;
    }

    public void deleteLikedUserList() {
        if (likedUserCache != null) {
            likedUserCache.clear();
            likedUserCache = null;
        }
    }

    public List<Comment> getCommentList(long pid) {
        if (commentCache != null) {
            return commentCache.get(pid);
        }
        return null;
    }

    public void deleteCommentList() {
        if (commentCache != null) {
            commentCache.clear();
            commentCache = null;
        }
    }

    public List<Reply> getReplyList(long cid) {
        if (replyCache != null) {
            return replyCache.get(cid);
        }
        return null;
    }

    public void deleteReplyList() {
        if (replyCache != null) {
            replyCache.clear();
            replyCache = null;
        }
    }

    private void removeReply(long cid, long rid) {
        // Removes only the first reply with id rid from the comment's cached list; nothing changes
        // when the comment has no cached list.
        List<Reply> replyList = null;
        if (replyCache != null) {
            replyList = replyCache.get(cid);
        }
        if (replyList != null) {
            for (int i = 0; i < replyList.size(); i++) {
                Reply reply = replyList.get(i);
                if (reply != null && reply.getId() != null
                        && reply.getId() == rid) {
                    replyList.remove(i);
                    break;
                }
            }
        }
    }

    public List<Category> getCategoryList() {
        // Only a null or empty list triggers the DAO read, so an empty table is queried again on
        // every call.
        if (categoryList == null || categoryList.isEmpty()) {
            this.categoryList = CommunityCategoryDao.Instance().queryCategories(CTYPE_MAIN);

        }
        return this.categoryList;
    }

    public Category getCategorybyCid(long cid) {
        // Goes through getCategoryList, so a miss in memory can load the list from the table;
        // getCategoryById below searches memory only.
        List<Category> categories = getCategoryList();
        if (categories == null) {
            return null;
        }
        for (Category category : categories) {
            if (category != null && category.getId() != null && category.getId() == cid) {
                return category;
            }
        }
        return null;
    }

    public Category getCategoryById(long cid) {
        // Returns null if the list has not been loaded, even when the table holds the category.
        if (categoryList != null) {
            for (Category category : categoryList) {
                if (category != null && category.getId() != null &&
                        category.getId() == cid) {
                    return category;
                }
            }
        }
        return null;
    }

    public List<Category> getNewTopicCategoryList() {
        // Same lazy load as getCategoryList, but for the category list used when writing a new
        // post.
        if (newTopicCategoryList == null || newTopicCategoryList.isEmpty()) {
            newTopicCategoryList = CommunityCategoryDao.Instance().queryCategories(CTYPE_NEW_POST);
        }
        return newTopicCategoryList;
    }

    public List<MItemData> getItemDataList(long cid) {
        // Created on first use because deleteAll sets it to null.
        if (itemDataCache == null) {
            itemDataCache = new LongSparseArray<>();
        }
        List<MItemData> itemDataList = itemDataCache.get(cid);
        // On a miss the items are read from the table by category id; only a non-null result is
        // cached, so a miss with no rows keeps querying.
        if (itemDataList == null) {
            itemDataList = CommunityItemDataDao.Instance().queryItemDatasByCid(cid);
            if (itemDataList != null) {
                itemDataCache.put(cid, itemDataList);
            }
            return itemDataList;
        }
        return itemDataList;
    }

    public long getLastRefreshTime(long cid) {
        if (lastRefreshTimes != null) {
            Long time = lastRefreshTimes.get(cid);
            if (time != null) {
                return time.longValue();
            }
        }
        return 0L;
    }

    public Post getPost(long cid, long pid) {
        // Searches memory only and never falls back to the table.
        if (itemDataCache == null) {
            return null;
        }
        Post post;
        MItemData itemData;
        Gson gson = GsonUtil.createGson();
        List<MItemData> itemDatas = itemDataCache.get(cid);
        if (itemDatas == null) {
            return null;
        }
        // Only items of type 1 carry a Post as their JSON data; each is parsed in turn and the
        // first with matching id wins. A parse failure is logged and skipped.
        for (int i = 0; i < itemDatas.size(); i++) {
            itemData = itemDatas.get(i);
            if (itemData != null && itemData.getType() != null &&
                    itemData.getType() == 1) {
                try {
                    post = gson.fromJson(itemData.getData(), Post.class);
                    if (post.getId() != null && post.getId() == pid) {
                        return post;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    private void updateItemDataCache(long cid, MItemData itemData, boolean isUpdate) {
        // Replaces or removes the matching item in one category's cached list; does nothing if
        // that category was never cached.
        if (itemDataCache != null) {
            List<MItemData> itemDatas = itemDataCache.get(cid);
            updateItemDataList(itemDatas, itemData, isUpdate);
        }
    }

    private void updatePostInItemCache(Post post) {
        // A post without cid or id is matched under 0.
        long cid = 0;
        long id = 0;
        if (post == null) {
            return;
        }
        if (post.getCid() != null) {
            cid = post.getCid();
        }
        if (post.getId() != null) {
            id = post.getId();
        }
        if (itemDataCache == null) {
            itemDataCache = new LongSparseArray<>();
        }
        List<MItemData> itemDatas = itemDataCache.get(cid);
        MItemData itemData;
        int type = 0;
        Gson gson = GsonUtil.createGson();
        // Only a category that is already cached is updated; none is created here.
        if (itemDatas == null) {
            return;
        }
        for (int i = 0; i < itemDatas.size(); i++) {
            itemData = itemDatas.get(i);
            if (itemData != null) {
                if (itemData.getType() != null) {
                    type = itemData.getType();
                }
                if (!TextUtils.isEmpty(itemData.getData())) {
                    if (type == 1) {
                        Post oldPost = null;
                        try {
                            oldPost = gson.fromJson(itemData.getData(), Post.class);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The matching item's JSON is replaced with the new post serialized by the
                        // same Gson, so later parses return the updated post.
                        if (oldPost != null && oldPost.getId() != null &&
                                oldPost.getId() == id) {
                            itemData.setData(gson.toJson(post));
                            break;
                        }
                    }
                }
            }
        }
    }

    private void updateItemDataInDb(List<MItemData> dataList) {
        // Writes each item back to the item-data table under a category id read from the item's
        // own post.
        if (dataList == null) {
            return;
        }
        Post post = null;
        int type = 0;
        Gson gson = GsonUtil.createGson();
        long cid = 0;
        // The cid variable lives outside the loop, so an item that is not a post is written under
        // the cid of the last post before it in the list, or 0 if there was none.
        for (MItemData data : dataList) {
            if (data == null) {
                continue;
            }
            if (data.getType() != null) {
                type = data.getType();
            }
            if (!TextUtils.isEmpty(data.getData())) {
                if (type == 1) {
                    try {
                        post = gson.fromJson(data.getData(), Post.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (post == null) {
                        continue;
                    }
                    if (post.getCid() != null) {
                        cid = post.getCid();
                    }
                }
            }
            CommunityItemDataDao.Instance().updateItemData(data, cid);
        }
    }

    /**
     * Merges items into itemDataCache, filing each under the cid of its parsed post instead of
     * under a caller-given category.
     */
    private void cacheItemDataList(List<MItemData> dataList) {
        if (dataList == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        int type = -1;
        Post post = null;
        long cid = 0;
        long tmpid = 0;
        int tmpType = -1;
        long id = 0;
        for (MItemData data : dataList) {
            if (data == null) {
                continue;
            }
            boolean matched = false;
            if (data.getId() != null) {
                id = data.getId();
            }
            if (data.getType() != null) {
                type = data.getType();
            }
            if (!TextUtils.isEmpty(data.getData()) && type ==
                    1) {
                try {
                    post = gson.fromJson(data.getData(), Post.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (post == null) {
                    continue;
                }
                if (post.getCid() != null) {
                    cid = post.getCid();
                }
            }
            // A category list is created the first time an item for that cid arrives.
            if (itemDataCache == null) {
                itemDataCache = new LongSparseArray<>();
            }
            List<MItemData> itemDataList = itemDataCache.get(cid);
            if (itemDataList == null) {
                itemDataList = new ArrayList<>();
                itemDataCache.put(cid, itemDataList);
            }
            // An item is matched by id and type together. A match is replaced in place, keeping
            // its position; an item with no match is appended at the end.
            for (int i = 0; i < itemDataList.size(); i++) {
                MItemData cachedData = itemDataList.get(i);
                if (cachedData != null) {
                    if (cachedData.getId() != null) {
                        tmpid = cachedData.getId();
                    }
                    if (cachedData.getType() != null) {
                        tmpType = cachedData.getType();
                    }
                    if (tmpid != -1 && tmpType != -1) {
                        if (tmpid == id && tmpType == type) {
                            itemDataList.set(i, data);
                            matched = true;
                            break;
                        }
                    }
                }
            }
            if (!matched) {
                itemDataList.add(data);
            }
        }

    }


    public void updatePostItem(MItemData data) {
        // Upserts one item into itemDataCache using the same match rule as cacheItemDataList.
        if (data == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        long id = data.getId() != null ? data.getId() : 0;
        int type = data.getType() != null ? data.getType() : -1;
        long cid = 0;
        Post post = null;
        // Only a type-1 item gives a category; any other type is filed under cid 0.
        if (!TextUtils.isEmpty(data.getData()) && type ==
                1) {
            try {
                post = gson.fromJson(data.getData(), Post.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (post.getCid() != null) {
                cid = post.getCid();
            }
        }
        if (itemDataCache == null) {
            itemDataCache = new LongSparseArray<>();
        }
        List<MItemData> itemDataList = itemDataCache.get(cid);
        if (itemDataList == null) {
            itemDataList = new ArrayList<>();
            itemDataCache.put(cid, itemDataList);
        }
        MItemData cachedData;
        long tmpid = 0;
        int tmpType = -1;
        boolean matched = false;
        // Example: if the cached list for cid 3 holds id 7 with type 1, a new item with id 7 and
        // type 1 replaces it at the same index; with id 8 it is appended.
        for (int i = 0; i < itemDataList.size(); i++) {
            cachedData = itemDataList.get(i);
            if (cachedData != null) {
                if (cachedData.getId() != null) {
                    tmpid = cachedData.getId();
                }
                if (cachedData.getType() != null) {
                    tmpType = cachedData.getType();
                }
                if (tmpid != -1 && tmpType != -1) {
                    if (tmpid == id && tmpType == type) {
                        itemDataList.set(i, data);
                        matched = true;
                        break;
                    }
                }
            }
        }
        if (!matched) {
            itemDataList.add(data);
        }
    }


    /**
     * type => true{replace} false{remove}
     *
     * @param itemDatas
     * @param newData
     * @param type
     */
    private void updateItemDataList(List<MItemData> itemDatas, MItemData newData, boolean type) {
        // Without a type and id there is nothing to match on, so the call does nothing. The
        // boolean picks between replacing and removing.
        if (newData == null || newData.getType() == null || newData.getId() == null) {
            return;
        }
        if (itemDatas != null) {
            MItemData tmp;
            // Only the first item with the same id and type is touched; the loop breaks right
            // after a set or remove, so removing during the loop is fine.
            for (int i = 0; i < itemDatas.size(); i++) {
                tmp = itemDatas.get(i);
                if (tmp != null && tmp.getType() != null && tmp.getId() != null) {
                    if (newData.getId().longValue() == tmp.getId().longValue()
                            && newData.getType().intValue() == tmp.getType().intValue()) {
                        if (type) {
                            itemDatas.set(i, newData);
                        } else {
                            itemDatas.remove(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void updateFreshPost(long cid, long itemId, int type, long pid) {
        // Removes post pid from the FreshPosts group stored in item (itemId, type) of one
        // category. Only the memory cache changes.
        List<MItemData> itemDataList = null;
        if (itemDataCache != null) {
            itemDataList = itemDataCache.get(cid);
        }
        boolean isChanged = false;
        if (itemDataList != null) {
            MItemData newItemData;
            int itemType = 0;
            long tmpId = 0;
            String dataStr;
            Gson gson = GsonUtil.createGson();
            for (int i = 0; i < itemDataList.size(); i++) {
                newItemData = itemDataList.get(i);
                if (newItemData == null) {
                    continue;
                }
                if (newItemData.getType() != null) {
                    itemType = newItemData.getType();
                }
                if (newItemData.getId() != null) {
                    tmpId = newItemData.getId();
                }
                // Processing stops at the first item with that id and type, whether or not the
                // post was found inside it.
                if (itemId == tmpId && type == itemType) {
                    dataStr = newItemData.getData();
                    if (!TextUtils.isEmpty(dataStr)) {
                        FreshPosts freshPosts = null;
                        try {
                            freshPosts = gson.fromJson(dataStr, FreshPosts.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (freshPosts == null) {
                            break;
                        }
                        List<Post> posts = freshPosts.getPostList();
                        if (posts != null) {
                            for (int j = 0; j < posts.size(); j++) {
                                Post post = posts.get(j);
                                if (post == null) {
                                    continue;
                                }
                                if (post.getId() != null && post.getId() == pid) {
                                    posts.remove(j);
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                        // The item's JSON is rewritten only when a post was removed, so a miss
                        // leaves the stored string untouched.
                        if (isChanged) {
                            newItemData.setData(gson.toJson(freshPosts));
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }

    private void cacheCategoryItems(List<Category> categoryList) {
        // Replaces, rather than merges, each category's cached list with the items embedded in the
        // category response, and adds the embedded users to the user cache.
        if (categoryList == null) {
            return;
        }
        long cid;
        ItemDataList itemDataList;
        for (Category category : categoryList) {
            if (category != null && category.getId() != null && category.getItemDataList() != null) {
                cid = category.getId();
                itemDataList = category.getItemDataList();
                // A category whose item list is null keeps its earlier cached items.
                if (itemDataList.getList() != null) {
                    if (itemDataCache == null) {
                        itemDataCache = new LongSparseArray<>();
                    }
                    itemDataCache.put(cid, itemDataList.getList());
                }
                addUserListToCache(itemDataList.getUserInfos());
            }
        }
    }

    private void saveCategoryItems(List<Category> categoryList) {
        // The table counterpart of cacheCategoryItems: for each category it deletes the old item
        // and user rows and inserts the new ones, so offline data mirrors the latest response.
        if (categoryList == null) {
            return;
        }
        long cid;
        ItemDataList itemDataList;
        for (Category category : categoryList) {
            if (category != null && category.getId() != null && category.getItemDataList() != null) {
                cid = category.getId();
                itemDataList = category.getItemDataList();
                if (itemDataList.getList() != null) {
                    CommunityItemDataDao.Instance().deleteItemDataByCid(cid);
                    CommunityItemDataDao.Instance().insertItemDatas(itemDataList.getList(), cid);
                }
                if (itemDataList.getUserInfos() != null) {
                    CommunityUserDao.Instance().deleteUserByCid(cid);
                    CommunityUserDao.Instance().insertUsers(itemDataList.getUserInfos(), cid);
                }
            }
        }
    }

    public void addUserListToCache(List<User> userList) {
        // Entries with the same uid are overwritten, so the most recent user data in the list
        // wins.
        if (userList == null) {
            return;
        }
        long uid = 0;
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        User user;
        for (int i = 0; i < userList.size(); i++) {
            user = userList.get(i);
            if (user == null) {
                continue;
            }
            if (user.getUid() != null) {
                uid = user.getUid();
            }
            BTLog.d("CommunityMgr", "addUserListToCache: uid=====>" + uid);
            userCache.put(uid, user);
        }
    }

    //将信息更新到DB，下一次打开时就不用再度获取
    private void updateUsersInDb(List<User> userList) {
        // Each user is updated, or inserted when no row was updated.
        if (userList == null) {
            return;
        }
        for (User user : userList) {
            updateUserInDb(user);
        }
    }

    /**
     * 将单个user插入到userCache中
     *
     * @param user
     */
    private void cacheUser(User user) {
        // Overwrites any cached entry; a user without uid is stored under 0.
        if (user == null) {
            return;
        }
        long uid = 0;
        if (user.getUid() != null) {
            uid = user.getUid();
        }
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        userCache.put(uid, user);
    }

    public void updateUserListInCache(List<User> userList) {
        // Overwrites cached users, unlike updateUnCommpleteUsersInCache, which fills only missing
        // uids.
        if (userList == null) {
            return;
        }
        for (User user : userList) {
            cacheUser(user);
        }
    }

    /**
     * 在成功删除item之后，将对应的itemdata从数据库中删除
     * 1.将dao中所有数据取出来 2.将id和type与传入的itemData对比
     *
     * @param itemData
     */
    private void removeItemData(MItemData itemData) {
        // Deletes every row in the item-data table that has the same id and type as the deleted
        // item, whichever category it is stored under.
        if (itemData == null) {
            return;
        }
        long id = itemData.getId() != null ? itemData.getId() : 0;
        int type = itemData.getType() != null ? itemData.getType() : 0;
        // Reads the whole table, since the item may be stored under several categories.
        List<MItemData> itemDataDaos = CommunityItemDataDao.Instance().query();
        if (itemDataDaos == null) {
            return;
        }
        int cacheDataType = 0;
        long cacheDataId = 0;
        Gson gson = GsonUtil.createGson();
        long cid = 0;
        Post tmpPost = null;
        for (MItemData data : itemDataDaos) {
            if (data == null) {
                continue;
            }
            if (data.getType() != null) {
                cacheDataType = data.getType();
            }
            if (data.getId() != null) {
                cacheDataId = data.getId();
            }
            if (!TextUtils.isEmpty(data.getData())) {
                if (cacheDataType == 1) {
                    try {
                        tmpPost = gson.fromJson(data.getData(), Post.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tmpPost == null) {
                        return;
                    }
                    if (tmpPost.getCid() != null) {
                        cid = tmpPost.getCid();
                    }
                }
            }
            // The row is deleted with the cid taken from its own post JSON, which matches how
            // updateItemDataInDb stored it.
            if (id == cacheDataId && type == cacheDataType) {
                CommunityItemDataDao.Instance().delete(data, cid);
            }
        }
    }

    private void removeItemFromCaches(MItemData itemData) {
        // Removes a deleted post from every cached category list, not only the one it was
        // requested from.
        if (itemDataCache == null) {
            return;
        }
        if (itemData == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        long pid = 0;
        int type = itemData.getType() != null ? itemData.getType() : 0;
        // The post id is read from the item's JSON; an item that is not of type 1 leaves pid at 0.
        if (!TextUtils.isEmpty(itemData.getData())) {
            if (type == 1) {
                Post post = null;
                try {
                    post = gson.fromJson(itemData.getData(), Post.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (post == null) {
                    return;
                }
                if (post.getId() != null) {
                    pid = post.getId();
                }
            }
        }
        int size = itemDataCache.size();
        List<MItemData> cacheList;
        // Every cached category is scanned because the same post can appear in more than one feed.
        for (int i = 0; i < size; i++) {
            cacheList = itemDataCache.valueAt(i);
            if (cacheList != null) {
                removePostFromList(cacheList, pid);
            }
        }
    }

    private void removePostFromList(List<MItemData> cacheList, long pid) {
        // Removes at most one item, the first type-1 item whose parsed post id equals pid.
        if (cacheList == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        Post post = null;
        int type = 0;
        for (int i = 0; i < cacheList.size(); i++) {
            MItemData data = cacheList.get(i);
            if (data == null) {
                continue;
            }
            if (data.getType() != null) {
                type = data.getType();
            }
            if (!TextUtils.isEmpty(data.getData())) {
                if (type == 1) {
                    try {
                        post = gson.fromJson(data.getData(), Post.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (post == null || post.getId() == null) {
                        continue;
                    }
                    if (post.getId() == pid) {
                        cacheList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 只有cacheuserlist中没有对应的useritem,才将其从datalist中缓存出来
     *
     * @param user
     */
    private void cacheUserIfAbsent(User user) {
        // Used for users that come in pieces (likers, commenters), so a fuller cached record is
        // never replaced by a partial one.
        if (user == null) {
            return;
        }
        long uid = 0;
        if (user.getUid() != null) {
            uid = user.getUid();
        }
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        // Only a missing uid is filled; an existing entry stays as it was.
        if (userCache.get(uid) == null) {
            userCache.put(uid, user);
        }
    }

    public void updateUnCommpleteUsersInCache(List<User> userList) {
        // Fills only uids that are not cached yet.
        if (userList == null) {
            return;
        }
        for (User user : userList) {
            cacheUserIfAbsent(user);
        }
    }

    private void cacheUsersFromMap(HashMap<Long, User> userHashMap) {
        // The map keys are used only to skip null entries; each value is cached under its own uid,
        // and only if that uid is not cached yet.
        if (userHashMap == null) {
            return;
        }
        Set<Long> keys = userHashMap.keySet();
        Long key;
        for (Iterator<Long> it = keys.iterator(); it.hasNext(); ) {
            key = it.next();
            if (key == null) {
                continue;
            }
            if (userHashMap.containsKey(key)) {
                cacheUserIfAbsent(userHashMap.get(key));
            }
        }
    }

    public List<Post> getOperList() {
        // Null until requestOptPostList succeeds, and after clearOperList.
        return operPosts;
    }

    public void clearOperList() {
        if (operPosts != null) {
            operPosts.clear();
            operPosts = null;
        }
    }

    public String getOperTag(long cid) {
        // Returns the name of the operator category whose id is cid, or null if the list is not
        // loaded or has no such category.
        if (operCategories == null) {
            return null;
        }
        for (int i = 0; i < operCategories.size(); i++) {
            Category category = operCategories.get(i);
            if (category != null && category.getId() != null &&
                    category.getId() == cid) {
                return category.getName();
            }
        }
        return null;
    }

    public List<Category> getOperCategories() {
        return operCategories;
    }

    public List<UserIdentityOpt> getOperUserIDCache() {
        return operUserIdentities;
    }

    public void clearOperCategories() {
        if (operCategories != null) {
            operCategories.clear();
            operCategories = null;
        }
    }

    public void clearOperUserIDCache() {
        if (operUserIdentities != null) {
            operUserIdentities.clear();
            operUserIdentities = null;
        }
    }

    public void removeOperPost(long pid) {
        // Removes only the first operator post with id pid.
        if (operPosts == null) {
            return;
        }
        Post post;
        for (int i = 0; i < operPosts.size(); i++) {
            post = operPosts.get(i);
            if (post == null) {
                continue;
            }
            if (post.getId() != null && post.getId() == pid) {
                operPosts.remove(i);
                break;
            }
        }
    }

    public void updateUserInDb(User user) {
        // Tries an update first; a result of zero rows or less means no row existed, so the user
        // is inserted.
        if (user == null) {
            return;
        }
        int re = CommunityUserDao.Instance().updateUser(user);
        if (re <= 0) {
            CommunityUserDao.Instance().insertUser(user);
        }
    }

    /**
     * 对单个user增加PostNum
     *
     * @param user
     */
    public void addPostNumAndUpdateInDb(User user) {
        // Bumps the stored post count of a user without touching the cached object.
        if (user == null) {
            return;
        }
        try {
            Gson gson = GsonUtil.createGson();
            // The Gson round trip makes a separate User, so the +1 goes only to the table; any
            // exception, including a failed parse, is ignored.
            User copy = gson.fromJson(gson.toJson(user), User.class);
            if (copy != null) {
                // Example: a stored postNum of null becomes 0 and then 1.
                int postNum = copy.getPostNum() == null ? 0 : copy.getPostNum();
                postNum++;
                copy.setPostNum(postNum);
                updateUserInDb(copy);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void updateOwnUserInDb(User user) {
        // Same update-then-insert as updateUserInDb, but a new row is tagged with the OWNER
        // category id.
        if (user == null) {
            return;
        }
        int re = CommunityUserDao.Instance().updateUser(user);
        if (re <= 0) {
            CommunityUserDao.Instance().insertUser(user, OWNER);
        }
    }

    private void loadUserCache() {
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        // Cleared before loading, so the cache mirrors the table at this moment.
        userCache.clear();
        List<User> userList = CommunityUserDao.Instance().queryUsers();
        addUserListToCache(userList);
    }


    /**
     * 本地缓存中获取用户信息
     *
     * @param uid
     * @return 缓存的用户
     */
    public User getUserInCache(long uid) {
        // Memory only; returns null when the user was never cached.
        if (userCache != null) {
            return userCache.get(uid);
        }
        return null;
    }

    /**
     * 先从缓存中取，当缓存中没有时，再去数据库中取
     *
     * @param uid
     * @return
     */

    public User getUser(long uid) {
        // Cache first, then the table; a hit in the table is cached for later calls.
        if (userCache != null) {
            User user = userCache.get(uid);
            if (user != null) {
                return user;
            }
        }
        User user = CommunityUserDao.Instance().queryUser(uid);
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        if (user != null) {
            userCache.put(uid, user);
        }
        return user;
    }

    /**
     * 先从缓存中取，当缓存中没有时，再去数据库中取
     *
     * @param uid
     * @return
     */

    public User getUer(long cid, long uid) {
        // Like getUser, but the table lookup is limited to users stored under category cid. The
        // cache lookup ignores cid.
        if (userCache != null) {
            User user = userCache.get(uid);
            if (user != null) {
                return user;
            }
        }
        User user = CommunityUserDao.Instance().queryUser(uid, cid);
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        if (user != null) {
            userCache.put(uid, user);
        }
        return user;
    }

    private void updateFollowRefreshFlag(List<MItemData> newDatas, long cid) {
        // Runs only for category 1 and before requestPostByCid replaces the cache, so it compares
        // the old first item with the new one.
        if (newDatas == null) {
            return;
        }
        if (cid != 1) {
            return;
        }
        MItemData newData = newDatas.isEmpty() ? null : newDatas.get(0);
        List<MItemData> cacheDatas = null;
        MItemData cacheData = null;
        if (itemDataCache != null) {
            cacheDatas = itemDataCache.get(cid);
        }
        if (cacheDatas != null && !cacheDatas.isEmpty()) {
            cacheData = cacheDatas.get(0);
        }
        long cacheId = 0;
        long id = 0;
        int cacheType = 0;
        int type = 0;
        if (newData != null) {
            id = newData.getId() != null ? newData.getId() : 0;
            type = newData.getType() != null ? newData.getType() : 0;
        }
        if (cacheData != null) {
            cacheId = cacheData.getId() != null ? cacheData.getId() : 0;
            cacheType = cacheData.getType() != null ? cacheData.getType() : 0;
        }
        // Example: old first item (42, type 1) and new first item (42, type 1) set the flag to
        // true; any difference in id or type, or a missing item on either side, sets it to false.
        if (id != 0 && id == cacheId &&
                type != 0 && type == cacheType) {
            setNeedFollowListRefresh(true);
        } else {
            setNeedFollowListRefresh(false);
        }
    }

    public void updatePostStatus(long ftime, int state) {
        // Changes only the in-memory copy; the post table is not touched.
        if (localPosts == null) {
            return;
        }
        Post post;
        for (int i = 0; i < localPosts.size(); i++) {
            post = localPosts.get(i);
            // Local posts are found by comparing their id with ftime.
            if (post != null && post.getId() != null &&
                    post.getId() == ftime) {
                post.setLocal(state);
                break;
            }
        }
    }

    public Post getPost(long ftime) {
        // Searches only localPosts, not the feed caches; see getPost(cid, pid) for feed items.
        if (localPosts == null) {
            return null;
        }
        Post post;
        for (int i = 0; i < localPosts.size(); i++) {
            post = localPosts.get(i);
            if (post != null && post.getId() != null &&
                    post.getId() == ftime) {
                return post;
            }
        }
        return null;
    }

    public void updatePost(Post oldPost, Post newPost) {
        // The replacement takes the old post's slot, so the list order stays the same.
        if (localPosts == null || oldPost == null || newPost == null) {
            return;
        }
        long id = oldPost.getId() != null ? oldPost.getId() : 0;
        Post post;
        for (int i = 0; i < localPosts.size(); i++) {
            post = localPosts.get(i);
            if (post != null && post.getId() != null &&
                    post.getId() == id) {
                localPosts.set(i, newPost);
                break;
            }
        }
    }

    public void removeLocal() {
        // Keeps only posts with a positive Local value and drops the others. They are collected
        // first and then removed with removeAll, which avoids changing the list while iterating
        // it.
        try {
            if (localPosts == null) {
                return;
            }
            List<Post> posts = new ArrayList<>();
            for (Post post : localPosts) {
                if (post == null) {
                    continue;
                }
                if (post.getLocal() == null || post.getLocal() <= 0) {
                    posts.add(post);
                }
            }
            localPosts.removeAll(posts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Post> queryLocalPosts() {
        // Always a fresh table read, independent of localPosts.
        return CommunityPostDao.Instance().queryLocalPostList();
    }

    public int[] getPostLocalState() {
        // Counts come from the table, not from localPosts. Example: posts with Local null, 3, 2
        // and 5 while offline give [1, 2, 0, 1], since state 5 counts as in progress only when the
        // network is available.
        int[] state = new int[4];
        List<Post> posts = queryLocalPosts();
        if (posts == null) {
            return state;
        }
        Post post;
        state[0] = 0;//空闲
        state[1] = 0;//失败
        state[2] = 0;//进行
        state[3] = 0;//等待
        for (int i = 0; i < posts.size(); i++) {
            post = posts.get(i);
            if (post == null) {
                continue;
            }
            // Values not listed here, such as 0 or 4, fall through every branch and are not
            // counted.
            if (post.getLocal() == null) {
                state[0]++;
            } else if (post.getLocal() == -1) {
                state[0]++;
            } else if (post.getLocal() == 3 ||
                    post.getLocal() == 6) {
                state[1]++;
            } else if (post.getLocal() == 1) {
                state[2]++;
            } else if (post.getLocal() == 5) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    state[2]++;
                } else {
                    state[1]++;
                }
            } else if (post.getLocal() == 2) {
                state[3]++;
            }
        }
        return state;
    }

    public List<Post> getLocalPosts() {
        // The table is read only while the field is null, so later changes reach this list only
        // through the add and remove methods.
        if (localPosts == null) {
            localPosts = CommunityPostDao.Instance().queryLocalPostList();
        }
        // Returns null rather than an empty list when there are no posts.
        if (localPosts == null || localPosts.isEmpty()) {
            return null;
        }
        // A fresh list each call, so the caller may modify it without affecting localPosts.
        List<Post> list = new ArrayList<>();
        Post post;
        for (int i = 0; i < localPosts.size(); i++) {
            post = localPosts.get(i);
            if (post == null) {
                continue;
            }
            if (isLocalNotFail(post)) {
                list.add(post);
            }
        }
        return list;
    }

    public List<Post> getNeedAddPosts() {
        // Same loading and null rule as getLocalPosts, but it keeps every post whose Local is set
        // and not 3, including non-positive states.
        if (localPosts == null) {
            localPosts = CommunityPostDao.Instance().queryLocalPostList();
        }
        if (localPosts == null || localPosts.isEmpty()) {
            return null;
        }
        List<Post> list = new ArrayList<>();
        Post post;
        for (int i = 0; i < localPosts.size(); i++) {
            post = localPosts.get(i);
            if (post == null) {
                continue;
            }
            if (isNotFailed(post)) {
                list.add(post);
            }
        }
        return list;
    }

    public void clearCloudPost() {
        // Removes posts that are not local, keeping the ones still waiting or being uploaded.
        if (localPosts == null) {
            return;
        }
        Post post;
        // Iterating backwards keeps the remaining indices valid after a removal; the size check
        // guards against the list shrinking during the loop.
        for (int i = localPosts.size() - 1; i >= 0; i--) {
            if (i >= localPosts.size()) {
                continue;
            }
            post = localPosts.get(i);
            if (post == null) {
                continue;
            }
            if (!isLocal(post)) {
                localPosts.remove(i);
            }
        }
    }

    public List<Post> getFailedPosts() {
        // Same loading and null rule as getLocalPosts, keeping only posts with Local equal to 3.
        if (localPosts == null) {
            localPosts = CommunityPostDao.Instance().queryLocalPostList();
        }
        if (localPosts == null || localPosts.isEmpty()) {
            return null;
        }
        List<Post> list = new ArrayList<>();
        Post post;
        for (int i = 0; i < localPosts.size(); i++) {
            post = localPosts.get(i);
            if (post == null) {
                continue;
            }
            if (isLocalAndFail(post)) {
                list.add(post);
            }
        }
        return list;
    }

    private void addLocalPost(Post post) {
        // New posts go to the front, so getFirstPost returns the one added most recently.
        if (post == null) {
            return;
        }
        if (localPosts == null) {
            localPosts = new ArrayList<>();
        }
        localPosts.add(0, post);
    }

    public Post getFirstPost() {
        if (localPosts == null || localPosts.isEmpty()) {
            return null;
        }
        return localPosts.get(0);
    }

    public boolean reuploadPost(Post post) {
        // Resets the post to state 1 and its local image attachments to zero retries before the
        // table update.
        prepareLocalPost(post);
        int re = CommunityPostDao.Instance().update(post);
        // A failed update returns false before the uploader is touched.
        if (re <= 0) {
            return false;
        }
        // The uploader's copy of the post is dropped, so the next start works from the updated
        // post.
        uploader.deletePost(post);
        // Offline, the post stays queued in the table until startUpload is called again.
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    public int getLocalPostCount() {
        return CommunityPostDao.Instance().getLocalPostCount();
    }

    private void prepareLocalPost(Post post) {
        if (post == null) {
            return;
        }
        // Puts the whole post back into state 1, whatever its previous state.
        post.setLocal(1);
        List<PostData> postDatas = post.getPostDataList();
        if (postDatas == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        LocalFileData lfd;
        for (PostData data : postDatas) {
            if (data == null) {
                continue;
            }
            if (isLocal(data)) {
                // Only local attachments of type 1 are reset: their LocalFileData gets zero
                // retries and the JSON is rewritten with local 1, which is what the uploader
                // reads.
                if (data.getType() != null && data.getType() == 1) {
                    lfd = FileDataUtils.createLocalFileData(data.getData());
                    if (lfd == null) {
                        continue;
                    }
                    lfd.setUploadRetries(0);
                    data.setLocal(1);
                    data.setData(gson.toJson(lfd));
                }
            }
        }
    }

    public boolean addCommunityPost(Post post) {
        // The table insert comes first; on failure nothing is added to memory and false is
        // returned.
        int re = CommunityPostDao.Instance().insert(post);
        if (re <= 0) {
            return false;
        }
        addLocalPost(post);
        // Posting something counts as a visit, so the never-visited state is cleared.
        isVisitNumZero = false;
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    private void removeLocalPost(Post post) {
        // Removes the first post in localPosts with the same id; a post without id is matched as
        // 0.
        if (post == null) {
            return;
        }
        long id = post.getId() != null ? post.getId() : 0;
        Post cachePost;
        if (localPosts == null) {
            return;
        }
        for (int i = 0; i < localPosts.size(); i++) {
            cachePost = localPosts.get(i);
            if (cachePost == null) {
                continue;
            }
            if (cachePost.getId() != null && cachePost.getId() == id) {
                localPosts.remove(i);
                break;
            }
        }
    }

    private void removeLocalPostById(long ftime) {
        // Ids of 0 or less are ignored, so posts without a real id are never removed here.
        if (ftime <= 0 || localPosts == null) {
            return;
        }
        Post post;
        for (int i = 0; i < localPosts.size(); i++) {
            post = localPosts.get(i);
            if (post == null) {
                continue;
            }
            if (post.getId() != null && post.getId() == ftime) {
                localPosts.remove(i);
                break;
            }
        }
    }

    public void deleteCommunityPost(final Post post) {
        // Local posts are deleted on the device only; posts already on the server go through a
        // server request.
        if (post == null) {
            return;
        }
        if (isLocal(post)) {
            // Memory, table and uploader are cleared first, so the uploader cannot pick the post
            // up again.
            removeLocalPost(post);
            CommunityPostDao.Instance().deletePost(post);
            uploader.deletePost(post);

            List<PostData> postDatas = post.getPostDataList();
            if (postDatas != null && postDatas.size() > 0) {
                GsonUtil.createGson();
                LocalFileData lfd;
                for (PostData data : postDatas) {
                    if (data == null) {
                        continue;
                    }
                    // Only local attachments of type 1 have their files deleted from storage.
                    if (isLocal(data)) {
                        if (data.getType() != null && data.getType() == 1) {
                            lfd = FileDataUtils.createLocalFileData(data.getData());
                            BTFileUtils.deleteFile(lfd);
                        }
                    }
                }
            }
            //发送广播通知
            Message msg = Message.obtain();
            // Tells listeners through the message looper that the post is gone, as a server
            // deletion would; arg1 is 0 and the post id goes in the data bundle.
            msg.arg1 = 0;
            msg.getData().putLong("community_post_id", post.getId());
            BTEngine.singleton().getMessageLooper().sendMessage("/community/post/delete", msg);
        } else {
            // The uploader's copy is dropped before the server request, whatever the result.
            uploader.deletePost(post);
            final long pid = post.getId() != null ? post.getId() : 0;
            HashMap<String, Object> params = new HashMap<>();
            params.put("pid", pid);
            CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int requestID, int rc, Object res) {
                    // The table row is deleted only on success.
                    if (rc == 0) {
                        CommunityPostDao.Instance().deletePost(post);
                    }
                }

                @Override
                public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                    // Removed from memory only on success; the post id is put into extra in every
                    // case.
                    if (rc == 0) {
                        removeLocalPost(post);
                    }
                    extra.putLong("community_post_id", pid);
                }
            };
            mRPCClient.runPostHttps("/community/post/delete",
                    params, null, ItemDataRes.class, response);
        }
    }

    public void startUpload() {
        // Starts the shared uploader; callers check for a network connection first.
        uploader.start();
    }

    public long getLastCategoryRefreshTime() {
        // Wall-clock time from System.currentTimeMillis.
        return lastCategoryRefreshTime;
    }

    public long getCategoryRefreshTime(long cid) {
        // Elapsed-realtime stamp of the category, or 0 if it has none.
        if (categoryRefreshTimes != null) {
            Long time = categoryRefreshTimes.get(cid);
            if (time != null) {
                return time.longValue();
            }
        }

        return 0;
    }

    private void updateCategoryRefreshTime(long cid) {
        // Created on first use.
        if (categoryRefreshTimes == null) {
            categoryRefreshTimes = new LongSparseArray<>();
        }
        categoryRefreshTimes.put(cid, SystemClock.elapsedRealtime());
    }

    private void updateDefaultCategoryRefreshTime(List<Category> list) {
        // Stamps the first category marked as default, using the elapsed-realtime clock.
        if (list == null) {
            return;
        }
        Category category = null;
        for (Category elem : list) {
            if (elem != null && elem.getId() != null &&
                    elem.getIsDefault() != null && elem.getIsDefault() != false) {
                category = elem;
                break;
            }
        }
        if (category != null) {
            updateCategoryRefreshTime(category.getId());
        }
    }

    /**
     * Fetches the main category list; rc 0 is success throughout this class.
     */
    public int requestCategories(final long cid, final boolean isRefresh) {
        HashMap<String, Object> params = null;
        final boolean hasCid;
        // Three cases: a positive cid is sent and stamped; otherwise a positive defaultCid is
        // stamped without being sent; otherwise the default category is found in the response and
        // stamped in afterResponse.
        if (cid > 0) {
            params = new HashMap<>();
            params.put("categoryId", cid);
            updateCategoryRefreshTime(cid);
            hasCid = true;
        } else if (CommunityMgr.defaultCid > 0) {
            updateCategoryRefreshTime(defaultCid);
            hasCid = true;
        } else {
            hasCid = false;
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    CategoryListRes categoryListRes = (CategoryListRes) res;
                    if (categoryListRes != null) {
                        // The main categories in the table and their embedded items are replaced
                        // only when a list came back.
                        if (categoryListRes.getList() != null) {
                            CommunityCategoryDao.Instance().deleteAll(CTYPE_MAIN);
                            CommunityCategoryDao.Instance().insertCategories(categoryListRes.getList(), CTYPE_MAIN);
                            saveCategoryItems(categoryListRes.getList());
                        }
                        if (categoryListRes.getUser() != null) {
                            User user = categoryListRes.getUser();
                            if (user == null) {
                                return;
                            }
                            /**
                             * visitNum = 0 标识从未访问过，所有用户补全访问行为后不断累加
                             */
                            if (user.getVisitNum() != null && user.getVisitNum() == 0) {
                                isVisitNumZero = true;

                                //重置显示推荐关注人弹框的标志
                                BTEngine.singleton().getSpMgr().setCommunityShowRecommUserFlag(true);
                            }
                            // Own user is written under OWNER if it has no row yet.
                            updateOwnUserInDb(categoryListRes.getUser());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    // Only refreshing calls move the wall-clock refresh time.
                    if (isRefresh) {
                        lastCategoryRefreshTime = System.currentTimeMillis();
                    }
                    CategoryListRes categoryListRes = (CategoryListRes) res;
                    if (categoryListRes != null) {
                        if (categoryListRes.getList() != null) {
                            if (!hasCid) {
                                updateDefaultCategoryRefreshTime(categoryListRes.getList());
                            }
                            // The in-memory category list is replaced outright, and each
                            // category's embedded items replace that category's cached items.
                            categoryList = categoryListRes.getList();
                            cacheCategoryItems(categoryListRes.getList());
                        }
                        if (categoryListRes.getUser() != null) {
                            cacheUser(categoryListRes.getUser());
                        }
                    }
                }
                // The requested cid, which may be 0 or negative, goes into extra in every case.
                extra.putLong("community_category_id", cid);
            }
        };
        return mRPCClient.runGetHttps("/community/category/get",
                params, CategoryListRes.class, response, null);
    }

    /**
     * isOper selects the target: operator categories are kept in memory only, and the others
     * replace the new-post categories in both table and memory.
     */
    public int requestPostCategories(final boolean isOper) {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    if (!isOper) {
                        CategoryListRes listRes = (CategoryListRes) res;
                        if (listRes != null && listRes.getList() != null) {
                            CommunityCategoryDao.Instance().deleteAll(CTYPE_NEW_POST);
                            CommunityCategoryDao.Instance().insertCategories(listRes.getList(), CTYPE_NEW_POST);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    CategoryListRes listRes = (CategoryListRes) res;
                    if (listRes != null && listRes.getList() != null) {
                        if (isOper) {
                            operCategories = listRes.getList();
                        } else {
                            newTopicCategoryList = listRes.getList();
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/community/category/list/get",
                null, CategoryListRes.class, response, null);
    }

    public int requestPostByCid(final long cid, int startIdx, long lid, long startId,
                                final boolean isRefresh, final boolean isFromRecommFollow) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        // Only nonzero paging values are sent. Example: a first page with startIdx 0, lid 0 and
        // startId 0 sends just cid and count.
        if (startIdx != 0) {
            params.put("startIdx", startIdx);
        }
        if (lid != 0) {
            params.put("lid", lid);
        }
        if (startId != 0l) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_POST_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataListRes itemDataListRes = (ItemDataListRes) res;
                    if (itemDataListRes != null) {
                        ItemDataList itemDataList = itemDataListRes.getDataList();
                        // The table is rewritten only on refresh, so it holds the latest first
                        // page and never later pages.
                        if (itemDataList != null && isRefresh) {
                            if (itemDataList.getList() != null) {
                                CommunityItemDataDao.Instance().deleteItemDataByCid(cid);
                                CommunityItemDataDao.Instance().insertItemDatas(itemDataList.getList(), cid);
                            }
                            if (itemDataList.getUserInfos() != null) {
                                CommunityUserDao.Instance().deleteUserByCid(cid);
                                CommunityUserDao.Instance().insertUsers(itemDataList.getUserInfos(), cid);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    ItemDataListRes postByCIDListRs = (ItemDataListRes) res;
                    if (postByCIDListRs != null) {
                        ItemDataList dataList = postByCIDListRs.getDataList();
                        if (dataList != null) {
                            if (dataList.getUserInfos() != null) {
                                addUserListToCache(dataList.getUserInfos());
                            }
                            if (dataList.getList() != null) {
                                // A refresh replaces the category's list; a later page is appended
                                // to it. The follow flag check runs before the replacement so it
                                // can see the old first item.
                                if (isRefresh) {
                                    if (itemDataCache == null) {
                                        itemDataCache = new LongSparseArray<>();
                                    }

                                    if (isFromRecommFollow) {
                                        updateFollowRefreshFlag(dataList.getList(), cid);
                                    }
                                    itemDataCache.put(cid, dataList.getList());
                                } else {
                                    if (itemDataCache == null) {
                                        itemDataCache = new LongSparseArray<>();
                                    }
                                    List<MItemData> itemDataList = itemDataCache.get(cid);
                                    if (itemDataList == null) {
                                        itemDataList = new ArrayList<MItemData>();
                                    }
                                    itemDataList.addAll(dataList.getList());
                                    itemDataCache.put(cid, itemDataList);
                                }
                            }
                        }
                    }
                    // Stamped after any successful response, even one without data.
                    if (CommunityMgr.this.lastRefreshTimes == null) {
                        CommunityMgr.this.lastRefreshTimes = new LongSparseArray<>();
                    }
                    CommunityMgr.this.lastRefreshTimes.put(cid, System.currentTimeMillis());
                }
                extra.putLong("community_cid", cid);
                // Cleared whatever the result code, so a failed request does not leave the flag
                // set.
                if (cid == 2L) {
                    isHotCidRequesting = false;
                }
            }
        };
        if (cid == 2L) {
            // Set before sending, so callers can skip a second request while one is in flight.
            isHotCidRequesting = true;
        }
        return mRPCClient.runGetHttps("/community/category/post/get",
                params, ItemDataListRes.class, response, null);
    }

    public int requestPostLike(final long cid, final long pid, final boolean isLike) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("like", isLike);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            // On success the returned item replaces the stored one under cid, and the parent AST
            // manager is told about the new like state.
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataRes itemDataRes = (ItemDataRes) res;
                    if (itemDataRes != null && itemDataRes.getItemData() != null) {
                        CommunityItemDataDao.Instance().updateItemData(itemDataRes.getItemData(), cid);

                        //更新本地AST
                        BTEngine.singleton().getParentAstMgr().updateTopicIsLike(pid, isLike);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // The in-memory item is replaced only on success; the post id and like flag go
                // into extra in every case.
                if (rc == 0) {
                    ItemDataRes itemDataRes = (ItemDataRes) res;
                    if (itemDataRes.getItemData() != null) {
                        updateItemDataCache(cid, itemDataRes.getItemData(), true);
                    }
                }
                extra.putLong("community_post_id", pid);
                extra.putBoolean("community_post_like", isLike);
            }
        };
        return mRPCClient.runPostHttps("/community/post/like",
                params, null, ItemDataRes.class, response);
    }

    /**
     * The same response listener serves single follow and unfollow requests.
     */
    public int requestUserFollow(final long pid, final long uid, final boolean isFollow, final boolean needRefreshDb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("follow", isFollow);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            // On success the cached user's relation is updated, the user is written to the table,
            // and the own follow count is adjusted from the returned relation.
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    UserRelationRes userRelationRes = (UserRelationRes) res;
                    int relation = 0;
                    if (userRelationRes != null && userRelationRes.getRelation() != null) {
                        relation = userRelationRes.getRelation();
                    }
                    User user = CommunityMgr.this.getUserInCache(uid);
                    if (user != null) {
                        user.setRelation(relation);
                    }
                    // updateUserInDb returns at once for a null user, so a user that is not cached
                    // writes nothing.
                    updateUserInDb(user);
                    CommunityMgr.this.updateFollowNum(relation);
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // Marks the follow list as needing a refresh and tells the IM manager that a
                // follow happened.
                if (rc == 0) {
                    BTEngine.singleton().getImMgr().setCommunityFollow(true);
                    CommunityMgr.this.setNeedFollowListRefresh(true);
                    UserRelationRes userRelationRes = (UserRelationRes) res;
                    int relation = 0;
                    if (userRelationRes != null && userRelationRes.getRelation() != null) {
                        relation = userRelationRes.getRelation();
                    }
                    User user = CommunityMgr.this.getUserInCache(uid);
                    if (user != null) {
                        user.setRelation(relation);
                    }
                }
                // The caller's needRefreshDb is only put into extra; it does not change what this
                // method does.
                extra.putBoolean("need_refresh", needRefreshDb);
                extra.putLong("uid", uid);
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runPostHttps("/community/user/follow",
                params, null, UserRelationRes.class, response);
    }

    public int requestUserFollow(final long pid, final long uid, final boolean isFollow) {
        // Defaults needRefreshDb to true.
        return requestUserFollow(pid, uid, isFollow, true);
    }

    /**
     * Fetches a post's detail with its host, comments and likers.
     */
    public int requestsPostDetail(final long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    PostDetailRes postDetailRes = (PostDetailRes) res;
                    if (postDetailRes == null) {
                        return;
                    }
                    PostDetail postDetail = postDetailRes.getPostDetail();
                    if (postDetail == null) {
                        return;
                    }
                    // Only the host is written to the table; other users are kept in memory only.
                    if (postDetail.getHost() != null) {
                        updateUserInDb(postDetail.getHost());
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    PostDetailRes postDetailRes = (PostDetailRes) res;
                    if (postDetailRes != null) {
                        PostDetail postDetail = postDetailRes.getPostDetail();
                        if (postDetail != null) {
                            // The host overwrites the cached entry, while the viewer, likers and
                            // commenters only fill missing entries, since their records may be
                            // partial.
                            if (postDetail.getHost() != null) {
                                cacheUser(postDetail.getHost());
                            }
                            if (postDetail.getUserSelf() != null) {
                                cacheUserIfAbsent(postDetail.getUserSelf());
                            }
                            if (postDetail.getLikedUserList() != null) {
                                updateUnCommpleteUsersInCache(postDetail.getLikedUserList());
                            }
                            if (postDetail.getAllCommentList() != null) {
                                if (postDetail.getAllCommentList().getUserInfos() != null) {
                                    updateUnCommpleteUsersInCache(postDetail.getAllCommentList().getUserInfos());
                                }
                                if (postDetail.getAllCommentList().getCommentList() != null) {
                                    if (commentCache == null) {
                                        commentCache = new LongSparseArray<>();
                                    }
                                    // The post's comment cache is replaced with the full comment
                                    // list from the detail.
                                    commentCache.put(pid, postDetail.getAllCommentList().getCommentList());
                                }
                            }
                            if (postDetail.getHotCommentList() != null) {
                                if (postDetail.getHotCommentList().getUserInfos() != null) {
                                    updateUnCommpleteUsersInCache(postDetail.getHotCommentList().getUserInfos());
                                }
                            }
                            // The post inside the detail replaces the matching item in its
                            // category's cached feed.
                            updatePostInItemCache(postDetail.getPost());
                        }
                    }
                }
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runGetHttps("/community/post/detail/get",
                params, PostDetailRes.class, response, null);
    }

    public int requestReoprtPost(final long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
            }
        };
        // Sends a report for a post; the response is not used.
        return mRPCClient.runPostHttps("/community/post/complain",
                params, null, CommonRes.class, response);
    }

    public int requestDeletePost(final long cid, final long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        // Deletes a post on the server, then cleans up the item in the table and in every cached
        // feed.
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataRes itemDataRes = (ItemDataRes) res;
                    if (itemDataRes.getItemData() != null) {
                        // Deletes the row under cid first, then every remaining row with the same
                        // id and type in any category.
                        CommunityItemDataDao.Instance().delete(itemDataRes.getItemData(), cid);
                        removeItemData(itemDataRes.getItemData());
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    //本人删除帖子后需要刷新关注列表
                    BTEngine.singleton().getConfig().setCommunityCommentDelete(true);
                    CommunityMgr.this.setNeedFollowListRefresh(true);
                    ItemDataRes itemDataRes = (ItemDataRes) res;
                    // The item is removed from the requesting category, then from every other
                    // cached category.
                    if (itemDataRes.getItemData() != null) {
                        updateItemDataCache(cid, itemDataRes.getItemData(), false);
                        removeItemFromCaches(itemDataRes.getItemData());
                    }
                    User user = getOwnUser();
                    if (user != null) {
                        // The own post count drops by one and never goes below 0.
                        int postNum = user.getPostNum() != null ? user.getPostNum() : 0;
                        postNum--;
                        if (postNum < 0) {
                            postNum = 0;
                        }
                        user.setPostNum(postNum);
                    }
                    // A matching post in localPosts is removed too.
                    CommunityMgr.this.removeLocalPostById(pid);
                }
                extra.putLong("community_cid", cid);
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runPostHttps("/community/post/delete",
                params, null, ItemDataRes.class, response);
    }

    public int requestNewPost(final Post post) {
        // Sends the post as the request body; nothing is written to the table here.
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    //本人发帖后需要刷新关注列表
                    CommunityMgr.this.setNeedFollowListRefresh(true);
                    //每成功添加一条帖子，本人的帖子数增加
                    User user = CommunityMgr.this.getOwnUser();
                    if (user != null) {
                        // Example: a stored count of -2 is reset to 0 and then becomes 1.
                        int num = user.getPostNum() == null ? 0 : user.getPostNum();
                        if (num < 0) {
                            num = 0;
                        }
                        num++;
                        user.setPostNum(num);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/community/post/add",
                null, post, PostRes.class, response);
    }

    /**
     * Here cid means the comment id and is sent as commentId.
     */
    public int requestCommentLike(final long cid, final long pid, final boolean isLike) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", cid);
        params.put("pid", pid);
        params.put("like", isLike);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                extra.putLong("community_comment_id", cid);
                extra.putLong("community_post_id", pid);
                extra.putBoolean("community_comment_like", isLike);
            }
        };
        return mRPCClient.runPostHttps("/community/comment/like",
                params, null, CommonRes.class, response);
    }

    /**
     * The comment is sent as the request body, and a success updates the parent AST manager for
     * its post.
     */
    public int requestCommentAdd(final Comment commentData) {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0 && commentData != null && commentData.getPid() != null) {
                    //更新本地AST
                    BTEngine.singleton().getParentAstMgr().updateTopicComment(commentData.getPid(), true);
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // The post id goes into extra only when the comment has one.
                if (commentData != null && commentData.getPid() != null) {
                    extra.putLong("community_post_id", commentData.getPid());
                }
            }
        };
        return mRPCClient.runPostHttps("/community/comment/add",
                null, commentData, CommentRes.class, response);
    }

    /**
     * Reports a comment; only the comment id goes into extra.
     */
    public int requestCommentReport(final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", cid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                extra.putLong("community_comment_id", cid);
            }
        };
        return mRPCClient.runPostHttps("/community/comment/complain",
                params, null, CommonRes.class, response);
    }

    /**
     * Sends the complaint as the body; the response is not used.
     */
    public int submitReport(final Complain complain) {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
            }
        };
        return mRPCClient.runPostHttps("/audit/complain/add",
                null, complain, CommonRes.class, response);
    }

    /**
     * Deletes a comment; replyNum is only put into extra.
     */
    public int requestCommentDelete(final int replyNum, final long cid,
                                    final long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", cid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                //更新本地AST
                if (rc == 0) {
                    BTEngine.singleton().getParentAstMgr().updateTopicComment(pid, false);
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    BTEngine.singleton().getConfig().setCommunityCommentDelete(true);
                }
                extra.putLong("community_comment_id", cid);
                extra.putLong("community_post_id", pid);
                extra.putInt("reply_num", replyNum);
            }
        };
        return mRPCClient.runPostHttps("/community/comment/delete",
                params, null, CommentRes.class, response);
    }

    /**
     * When isNeedReplyAdd is false, the server is asked for the recent reply list; when true, the
     * response's first reply is put at the front of the cached replies.
     */
    public int requestReplyAdd(final long pid, final Reply data, final boolean isNeedReplyAdd) {
        HashMap<String, Object> params = new HashMap<>();
        //获取最新的replyList
        params.put("withRecentList", !isNeedReplyAdd);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                //更新本地AST
                if (rc == 0) {
                    BTEngine.singleton().getParentAstMgr().updateTopicReply(pid, true);
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // The comment id comes from the returned reply and stays 0 if there is none, so
                // extra then carries 0.
                long cid = 0;
                if (rc == 0) {
                    if (isNeedReplyAdd) {
                        ReplyListRes listRes = (ReplyListRes) res;
                        if (listRes != null) {
                            List<Reply> list = listRes.getList();
                            if (list != null && !list.isEmpty()) {
                                Reply reply = list.get(0);
                                if (reply != null && reply.getCommentId() != null) {
                                    cid = reply.getCommentId();
                                }
                                if (replyCache == null) {
                                    replyCache = new LongSparseArray<>();
                                }
                                List<Reply> cacheList = replyCache.get(cid);
                                if (cacheList == null) {
                                    cacheList = new ArrayList<>();
                                    replyCache.put(cid, cacheList);
                                }
                                // A new reply goes to the front of the cached list, even if that
                                // list had never been loaded.
                                cacheList.add(0, reply);
                            }
                            List<User> userList = listRes.getUserList();
                            // The users are added only when the reply list is non-empty.
                            if (list != null && !list.isEmpty()) {
                                addUserListToCache(userList);
                            }
                        }
                    }
                }
                extra.putBoolean("community_need_reply_add", isNeedReplyAdd);
                extra.putLong("community_comment_id", cid);
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runPostHttps("/community/reply/add",
                params, data, ReplyListRes.class, response);
    }

    /**
     * Deletes a reply; the cached copy is removed only when isNeedReplyDelete is true and the
     * request succeeded.
     */
    public int requestReplyDelete(final long pid, final long cid, final long rid
            , final boolean isNeedReplyDelete) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rid", rid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                //更新本地AST
                if (rc == 0) {
                    BTEngine.singleton().getParentAstMgr().updateTopicReply(pid, false);
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    if (isNeedReplyDelete) {
                        CommunityMgr.this.removeReply(cid, rid);
                    }
                }
                extra.putLong("community_comment_id", cid);
                extra.putLong("community_reply_id", rid);
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runPostHttps("/community/reply/delete",
                params, null, ReplyListRes.class, response);
    }

    public int requestUserLikedList(final long pid, long startId, final boolean isRefresh
    ) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", REQUEST_USER_LIKED_COUNT);
        params.put("pid", pid);
        // startId is sent only when positive, so 0 or less requests the first page.
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    LikedUserListRes likedUserListRes = (LikedUserListRes) res;
                    if (likedUserListRes.getList() != null) {
                        if (likedUserCache == null) {
                            likedUserCache = new LongSparseArray<>();
                        }
                        // A refresh replaces the post's liked-user list; a later page is appended
                        // to it.
                        if (isRefresh) {
                            likedUserCache.put(pid, likedUserListRes.getList());
                        } else {
                            List<User> likedlist = likedUserCache.get(pid);
                            if (likedlist == null) {
                                likedlist = new ArrayList<>();
                                likedUserCache.put(pid, likedlist);
                            }
                            likedlist.addAll(likedUserListRes.getList());
                        }
                    }
                }
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runGetHttps("/community/post/like/user/get",
                params, LikedUserListRes.class, response, null);
    }

    /**
     * Fetches one page of a post's comments.
     */
    public int requestCommentList(final long pid, final long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_COMMENT_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    CommentListRes listRes = (CommentListRes) res;
                    if (listRes.getCommentList() != null) {
                        if (listRes.getCommentList().getCommentList() != null) {
                            if (commentCache == null) {
                                commentCache = new LongSparseArray<>();
                            }
                            // Comments are always appended, so reloading the first page keeps the
                            // earlier entries unless deleteCommentList or requestsPostDetail
                            // cleared or replaced them.
                            List<Comment> commentList1 = commentCache.get(pid);
                            if (commentList1 == null) {
                                commentList1 = new ArrayList<>();
                                commentCache.put(pid, commentList1);
                            }
                            commentList1.addAll(listRes.getCommentList().getCommentList());
                        }
                        if (listRes.getCommentList().getUserInfos() != null) {
                            updateUnCommpleteUsersInCache(listRes.getCommentList().getUserInfos());
                        }
                    }
                }
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runGetHttps("/community/comment/list/get",
                params, CommentListRes.class, response, null);
    }

    public int requestCommentDetail(final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", cid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    CommentRes commentRes = (CommentRes) res;
                    if (commentRes != null) {
                        if (commentRes.getComment() != null) {
                            if (commentRes.getComment().getReplyList() != null) {
                                if (replyCache == null) {
                                    replyCache = new LongSparseArray<>();
                                }
                                // The comment detail replaces that comment's reply cache.
                                replyCache.put(cid, commentRes.getComment().getReplyList());
                            }
                        }
                        if (commentRes.getUserList() != null) {
                            updateUnCommpleteUsersInCache(commentRes.getUserList());
                        }
                    }
                }
                extra.putLong("community_comment_id", cid);
            }
        };
        return mRPCClient.runGetHttps("/community/comment/detail/get",
                params, CommentRes.class, response, null);
    }


    /**
     * Fetches one page of a comment's replies.
     */
    public int requestReplyList(final long cid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", cid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_REPLY_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    ReplyListRes replyListRes = (ReplyListRes) res;
                    if (replyListRes != null) {
                        if (replyListRes.getList() != null) {
                            if (replyCache == null) {
                                replyCache = new LongSparseArray<>();
                            }
                            // Replies are always appended, like comments in requestCommentList.
                            List<Reply> replyList = replyCache.get(cid);
                            if (replyList == null) {
                                replyList = new ArrayList<>();
                                replyCache.put(cid, replyList);
                            }
                            replyList.addAll(replyListRes.getList());
                        }
                    }
                }
                extra.putLong("community_comment_id", cid);
            }
        };
        return mRPCClient.runGetHttps("/community/reply/list/get",
                params, ReplyListRes.class, response, null);
    }

    /**
     * Same table and memory update as requestPostLike, for the collect flag.
     */
    public int requestPostCollect(final long cid, final long pid, final boolean isCollected) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("collect", isCollected);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataRes itemDataRes = (ItemDataRes) res;
                    if (itemDataRes.getItemData() != null) {
                        CommunityItemDataDao.Instance().updateItemData(itemDataRes.getItemData(), cid);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    ItemDataRes itemDataRes = (ItemDataRes) res;
                    if (itemDataRes.getItemData() != null) {
                        updateItemDataCache(cid, itemDataRes.getItemData(), true);
                    }
                }
                extra.putLong("community_post_id", pid);
                extra.putBoolean("community_post_collect", isCollected);
            }
        };
        return mRPCClient.runPostHttps("/community/post/collect",
                params, null, ItemDataRes.class, response);
    }

    /**
     * Fetches a user profile with a first page of their posts.
     */
    public int requestUserInfo(final long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                // The table gets the items, the users and the profile user, and the idea manager
                // also gets the profile user.
                if (rc == 0) {
                    UserRes userRes = (UserRes) res;
                    if (userRes != null) {
                        ItemDataList postDatas = userRes.getPostList();
                        if (postDatas != null) {
                            if (postDatas.getList() != null) {
                                updateItemDataInDb(postDatas.getList());
                            }
                            if (postDatas.getUserInfos() != null) {
                                updateUsersInDb(postDatas.getUserInfos());
                            }
                        }
                        if (userRes.getUser() != null) {
                            updateUserInDb(userRes.getUser());
                            BTEngine.singleton().getIdeaMgr().updateUser(userRes.getUser());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // Items are merged into memory by each post's own category, and the listed users
                // overwrite cached ones.
                if (rc == 0) {
                    UserRes userRes = (UserRes) res;
                    if (userRes != null) {
                        ItemDataList postDatas = userRes.getPostList();
                        if (postDatas != null) {
                            if (postDatas.getList() != null) {
                                cacheItemDataList(postDatas.getList());
                            }
                            if (postDatas.getUserInfos() != null) {
                                updateUserListInCache(postDatas.getUserInfos());
                            }
                        }
                        if (userRes.getUser() != null) {
                            cacheUser(userRes.getUser());
                            BTEngine.singleton().getIdeaMgr().updateUserDataCache(userRes.getUser());
                        }
                    }
                }
                extra.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps("/community/user/info/get/v2",
                params, UserRes.class, response, null);
    }

    /**
     * Fetches a page of one user's posts; startId, startIdx and listId are sent only when
     * positive.
     */
    public int requestUserPost(final long uid, long startId, int startIdx, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIdx > 0) {
            params.put("startIdx", startIdx);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", REQUEST_POST_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        // The inner null check repeats the outer one; only the user check adds
                        // anything.
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                updateItemDataInDb(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUsersInDb(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                cacheItemDataList(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUserListInCache(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
                extra.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps("/community/user/post/get",
                params, ItemDataListRes.class, response, null);
    }

    /**
     * Same handling as requestUserPost, for the posts the user collected.
     */
    public int requestUserCollectPost(final long uid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_POST_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                updateItemDataInDb(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUsersInDb(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                cacheItemDataList(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUserListInCache(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
                extra.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps("/community/collected/post/get",
                params, ItemDataListRes.class, response, null);
    }

    /**
     * Fetches the users that uid follows; listed users go to the table and overwrite cached ones.
     */
    public int requestFollowedUsers(final long uid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_USER_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    UserListRes userListRes = (UserListRes) res;
                    if (userListRes != null) {
                        updateUsersInDb(userListRes.getUserList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    UserListRes userListRes = (UserListRes) res;
                    if (userListRes != null) {
                        updateUserListInCache(userListRes.getUserList());
                    }
                }
                extra.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps("/community/user/following/get",
                params, UserListRes.class, response, null);
    }

    /**
     * Same as requestFollowedUsers, for the users who follow uid.
     */
    public int requestFanUsers(final long uid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_USER_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    UserListRes userListRes = (UserListRes) res;
                    if (userListRes != null) {
                        updateUsersInDb(userListRes.getUserList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    UserListRes userListRes = (UserListRes) res;
                    if (userListRes != null) {
                        updateUserListInCache(userListRes.getUserList());
                    }
                }
                extra.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps("/community/user/fans/get",
                params, UserListRes.class, response, null);
    }

    public List<User> getRecommUsers() {
        // Set by requestRecommUsers on success, even to a null list.
        return recommUsers;
    }

    /**
     * start is sent as the offset of the recommended-user page.
     */
    public int requestRecommUsers(final int start, final boolean isFromWelcome) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", start);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    UserListRes userListRes = (UserListRes) res;
                    if (userListRes != null) {
                        // recommUsers is assigned here, while welcomeUsers is assigned only in
                        // afterResponse and only from the welcome flow.
                        updateUsersInDb(userListRes.getUserList());
                        recommUsers = userListRes.getUserList();
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    UserListRes userListRes = (UserListRes) res;
                    if (userListRes != null) {
                        updateUserListInCache(userListRes.getUserList());
                        if (isFromWelcome) {
                            if (userListRes.getUserList() != null) {
                                welcomeUsers = userListRes.getUserList();
                            }
                        }
                    }
                }
                extra.putBoolean("community_from_welcome", isFromWelcome);
            }
        };
        return mRPCClient.runGetHttps("/community/recommend/user/get",
                params, UserListRes.class, response, null);
    }

    /**
     * uids go as the request body; noHiddenUids is sent as a parameter.
     */
    public int requestUsersFollow(final ArrayList<Long> uids, boolean isNoHiddenUids, final boolean needRefresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("noHiddenUids", isNoHiddenUids);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    User user = getOwnUser();
                    if (uids != null && user != null) {
                        // Adds the size of uids, null entries included, and then makes sure the
                        // count is at least 1, since a follow succeeded.
                        int followNum = user.getFollowNum() != null ? user.getFollowNum() : 0;
                        followNum += uids.size();
                        if (followNum < 0) {
                            followNum = 0;
                        }
                        user.setFollowNum(followNum);
                    }
                    if (user != null && user.getFollowNum() <= 0) {
                        user.setFollowNum(1);
                    }
                    // Saved under OWNER if the own user has no row yet.
                    updateOwnUserInDb(user);
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0 && extra != null) {
                    long[] ldArr = null;
                    // Null entries are skipped but the array keeps the full length. Example: [5,
                    // null, 7] gives [5, 7, 0].
                    if (CollectionUtils.notEmpty(uids)) {
                        ldArr = new long[uids.size()];
                        Long tmp;
                        int cnt = 0;
                        for (int i = 0; i < uids.size(); i++) {
                            tmp = uids.get(i);
                            if (tmp != null) {
                                ldArr[cnt] = tmp;
                                cnt++;
                            }
                        }
                    }
                    // The array and the refresh flag are put into extra only when uids had
                    // entries.
                    if (ldArr != null) {
                        extra.putLongArray("key_follow_recomm_user", ldArr);
                        extra.putBoolean("key_need_refresh_follow_tab", needRefresh);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/community/user/batch/follow",
                params, uids, CommonRes.class, response);
    }

    public int requestUsersFollow(final ArrayList<Long> uids) {
        // Defaults to sending noHiddenUids true and reporting no follow-tab refresh.
        return requestUsersFollow(uids, true, false);
    }

    public int requestHotKey(int num) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", num);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // Hot search keys are kept in the config rather than in this manager.
                if (rc == 0) {
                    HotKeyListRes hotKeyListRes = (HotKeyListRes) res;
                    if (hotKeyListRes != null) {
                        if (hotKeyListRes.getKeyList() != null) {
                            BTEngine.singleton().getConfig().setCommunitySearchHotKeys(hotKeyListRes.getKeyList());
                        }
                    }
                }
                extra.putInt("type", num);
            }
        };
        return mRPCClient.runGetHttps("/community/search/hot/keys/get",
                params, HotKeyListRes.class, response, null);
    }

    /**
     * The key is URI-encoded before it is sent.
     */
    public int requestSearchItems(final int type, String key, int start, final boolean isFromRecommUser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("key", Utils.paramURIEncode(key));
        params.put("start", start);
        params.put("count", REQUEST_SEARCH_ITEM_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    SearchItemListRes itemListRes = (SearchItemListRes) res;
                    if (itemListRes != null) {
                        ItemDataList itemDataList = itemListRes.getItemDataList();
                        if (itemDataList != null) {
                            if (itemDataList.getList() != null) {
                                cacheItemDataList(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                // Search type 1 overwrites cached users; other types only fill
                                // missing ones.
                                if (type == 1) {
                                    updateUserListInCache(itemDataList.getUserInfos());
                                } else {
                                    updateUnCommpleteUsersInCache(itemDataList.getUserInfos());
                                }
                            }
                        }
                    }
                }
                extra.putBoolean("from_community_user_recomm"
                        , isFromRecommUser);
                // The page size goes into extra so callers can tell whether more results may
                // follow.
                extra.putInt("count", REQUEST_SEARCH_ITEM_COUNT);
            }
        };
        return mRPCClient.runGetHttps("/community/search/items/get",
                params, SearchItemListRes.class, response, null);
    }

    public int requestExportorGet(int start) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("count", REQUEST_EXPORTOR_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // The expert list is replaced only when one came back.
                if (rc == 0) {
                    ExpertListRes listRes = (ExpertListRes) res;
                    if (listRes != null && listRes.getExpertList() != null) {
                        expertList = listRes.getExpertList();
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/community/default/expert/list/get",
                params, ExpertListRes.class, response, null);
    }

    public int requestApplyExport(final ExpertApplyInfo info) {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
            }
        };
        // Sends the expert application as the body; the response is not used.
        return mRPCClient.runPostHttps("/community/apply/expert",
                null, info, CommonRes.class, response);
    }

    public int requestHotCommentList(final long pid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_COMMENT_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // Only the commenters are cached; hot comments themselves are not stored.
                if (rc == 0) {
                    CommentListRes commentListRes = (CommentListRes) res;
                    if (commentListRes != null && commentListRes.getCommentList() != null) {
                        if (commentListRes.getCommentList().getUserInfos() != null) {
                            updateUnCommpleteUsersInCache(commentListRes.getCommentList().getUserInfos());
                        }
                    }
                }
                extra.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runGetHttps("/community/hot/comment/list/get",
                params, CommentListRes.class, response, null);
    }

    public int uploadImg(final String filePath, final FileUploadListener callback) {
        final String path;
        // The source path's extension becomes the temp file's suffix.
        String fileExt = BTFileUtils.getFileType(filePath);
        File tmpFile;
        try {
            // A temp file is created to get a unique path for the resized copy.
            tmpFile = File.createTempFile("forum", fileExt);
        } catch (IOException e) {
            tmpFile = null;
            e.printStackTrace();
        }
        if (tmpFile == null) {
            if (callback != null) {
                // Without a temp path nothing can be uploaded: the callback gets 100 with request
                // id 0 and the method returns 0.
                callback.onFileUpload(100, 0, filePath, null);
            }
            return 0;
        }
        path = tmpFile.getAbsolutePath();
        // The id is generated now so the caller can match the later callbacks; the method returns
        // it before any work is done.
        final int reqId = mRPCClient.generateRequestID();
        final int requestId = reqId;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                File file = new File(path);
                if (file.exists()) {
                    // The placeholder file is deleted so the copy below writes a fresh file at
                    // that path.
                    file.delete();
                }
                int[] sz = BTBitmapUtils.getImageSize(filePath, false);
                float maxDimension = Utils.calculateMinWidth(sz);
                float width = Utils.getWidth(sz, maxDimension);
                try {
                    // The image is scaled to the computed size and written at quality 85; an
                    // out-of-memory failure counts as a failed copy.
                    result = BTBitmapUtils.copyPhoto(context, filePath, path,
                            (int) width, (int) maxDimension, 85, false, 0, 0, null);
                } catch (com.dw.btime.core.OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (!result) {
                    if (callback != null) {
                        // A failed copy reports 106 and deletes the partial file.
                        callback.onFileUpload(106, requestId, filePath, null);
                    }
                    file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                LocalFileData lfd = new LocalFileData();
                String fileExt = BTFileUtils.getFileType(filePath);
                lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileExt));
                lfd.setUploadTempPath(path);
                lfd.setFarm("forum");
                // The upload runs on its own thread; only the done callback with a result is used.
                FileUploadRunnable fileUpload = new FileUploadRunnable(lfd, file.length(),
                        new com.dw.btime.engine.FileUploadListener() {
                            @Override
                            public void onFileUploadDone(LocalFileData lfd, FileDataRes res, String key) {
                                // 107 is reported when the upload returned no result.
                                int rc = 107;
                                FileData fileData = null;
                                if (res != null) {
                                    rc = res.getRc();
                                    // Result code 6001 is also logged as an analytics event.
                                    if (rc == 6001) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("From", "upload image in forum");
                                        Flurry.logEvent("Error File Upload Fail", params);
                                    }
                                    fileData = res.getFileData();
                                    if (rc == 0 && fileData != null) {
                                        String[] strArray = ImageUrlUtil.getLargeImageUrl(fileData);
                                        if (strArray != null) {
                                            File f = new File(lfd.getUploadTempPath());
                                            // On success the resized file is moved to the path of
                                            // the large image URL and registered with the file
                                            // cache, so showing the image later needs no download.
                                            f.renameTo(new File(strArray[1]));
                                            FileCacheMgr fcmr = FileCacheMgr.Instance();
                                            fcmr.addFile(strArray[1]);
                                        }
                                    }
                                }
                                if (callback != null) {
                                    callback.onFileUpload(rc, requestId, filePath, fileData);
                                }

                                // Deletes the temp file if it is still there, which is the case
                                // whenever the rename above did not happen.
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            @Override
                            public void onFileUploadDone(LocalFileData lfd, int ret) {

                            }

                            @Override
                            public void onNewProgress(LocalFileData lfd, int progress, long id) {

                            }

                            @Override
                            public void onNewActProgress(LocalFileData lfd, int progress, long id) {

                            }
                        }, 0, 0, -1);
                (new Thread(fileUpload)).start();
            }
        })).start();
        return reqId;
    }

    public int requestOptPostList(PostSearchBean bean, final boolean isRefresh) {
        HashMap<String, Object> params = new HashMap<>();
        // isClient is always true; the search bean goes as the body.
        params.put("isClient", true);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    PostListRes optPostRes = (PostListRes) res;
                    if (optPostRes != null) {
                        if (optPostRes.getPostList() != null) {
                            // A refresh replaces the operator post list; later pages are appended.
                            // Users only fill missing cache entries.
                            if (isRefresh) {
                                operPosts = optPostRes.getPostList();
                            } else {
                                if (operPosts == null) {
                                    operPosts = new ArrayList<>();
                                }
                                operPosts.addAll(optPostRes.getPostList());
                            }
                        }
                        if (optPostRes.getUserHashMap() != null) {
                            cacheUsersFromMap(optPostRes.getUserHashMap());
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/community/opt/post/list/get",
                params, bean, PostListRes.class, response);
    }

    public int requestOptUpdatePost(List<Post> posts, final long pid, final int operateState, final long cid) {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // Only echoes the post id, operate state and category id into extra; the posts are
                // sent as the body.
                extra.putLong("community_post_id", pid);
                extra.putInt("operate_state", operateState);
                extra.putLong("community_cid", cid);
            }
        };
        return mRPCClient.runPostHttps("/community/opt/post/list/update",
                null, posts, CommonRes.class, response);
    }

    public int requestUserIdentityList() {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    UserIdentityOptListRes userIdentityOptListRes = (UserIdentityOptListRes) res;
                    if (userIdentityOptListRes != null) {
                        // Replaced on success, even by a null list.
                        operUserIdentities = userIdentityOptListRes.getList();
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/community/opt/user/identity/list/get",
                null, UserIdentityOptListRes.class, response, null);
    }

    public int requesOptCommentDelete(long cid, boolean black) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", cid);
        // black is sent with the comment id.
        params.put("black", black);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                //no additional action
            }
        };
        return mRPCClient.runPostHttps("/community/opt/comment/delete",
                params, null, CommonRes.class, response);
    }

    public int requesOptReplyDelete(long rid, boolean back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("replyId", rid);
        // The argument back is sent under the key black.
        params.put("black", back);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                //no additional action
            }
        };
        return mRPCClient.runPostHttps("/community/opt/reply/delete",
                params, null, CommonRes.class, response);
    }

    public int requesOptPostDelete(long pid, boolean black) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        // Deletes a post through the operator endpoint; nothing is cached or removed locally.
        params.put("black", black);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                //no additional action
            }
        };
        return mRPCClient.runPostHttps("/community/opt/post/delete",
                params, null, CommonRes.class, response);
    }

    public int requestPostTagList(long startId, int startIndex, long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        // Paging values are sent only when positive.
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", REQUEST_POST_TAG_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    PostTagListRes tagListRes = (PostTagListRes) res;
                    if (tagListRes != null) {
                        // A refresh empties the tag table before the new page is inserted, so it
                        // then holds only this page.
                        if (refresh) {
                            CommunityPostTagDao.Instance().deleteAll();
                        }
                        List<PostTag> list = tagListRes.getList();
                        if (list != null && !list.isEmpty()) {
                            CommunityPostTagDao.Instance().insertPostTagList(list);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                extra.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/list/get",
                params, PostTagListRes.class, response, null);
    }

    public int requestPostTagDetail(final long tid, final String text) {
        HashMap<String, Object> params = new HashMap<>();
        // A positive tid is sent on its own; the URI-encoded text is sent only when there is no
        // tid.
        if (tid > 0) {
            params.put("tid", tid);
        } else {
            if (!TextUtils.isEmpty(text)) {
                params.put("text", Utils.paramURIEncode(text));
            }
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    PostTagDetailRes tagDetailRes = (PostTagDetailRes) res;
                    if (tagDetailRes != null) {
                        // The detail table is emptied, so it holds only the latest tag detail.
                        CommunityPostTagDetailDao.Instance().deleteAll();
                        String key = null;
                        // The row key is the MD5 of the text, or null when there is no text or MD5
                        // is not available.
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                key = new MD5Digest().md5crypt(text);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }
                        }
                        CommunityPostTagDetailDao.Instance().insertPostTagDetail(tagDetailRes, key);
                        ItemDataList dataList = tagDetailRes.getList();
                        if (dataList != null && dataList.getUserInfos() != null) {
                            CommunityUserDao.Instance().deleteUserByCid(CID_TAG_DETAIL);
                            CommunityUserDao.Instance().insertUsers(dataList.getUserInfos(), CID_TAG_DETAIL);
                        }
                        // With no tag or no tid, the id is 0, and sticker data would be stored
                        // under 0.
                        long id = tagDetailRes.getPostTag() == null || tagDetailRes.getPostTag().getTid() == null ?
                                0 : tagDetailRes.getPostTag().getTid();
                        //清除原有数据
                        if (tagDetailRes.getPostTag() != null) {
                            // The tag's stickers are deleted before the new ones are inserted, so
                            // the stored set matches the response.
                            StickerDao.Instance().deletePasterList(id, 1);
                        }
                        //用请求结果覆盖原有数据
                        if (tagDetailRes.getPostTag() != null && tagDetailRes.getPostTag().getEventPasterGroup() != null) {
                            EventPasterGroup eventPasterGroup = tagDetailRes.getPostTag().getEventPasterGroup();
                            //存储当前话题对应的贴纸列表的描述
                            BTEngine.singleton().getSpMgr().
                                    saveStickerDescription(id, 1, eventPasterGroup.getDesc());
                            // Stickers are inserted and downloaded only when the list is
                            // non-empty; the description is saved either way.
                            if (eventPasterGroup.getPasterInfoJson() != null && !eventPasterGroup.getPasterInfoJson().isEmpty()) {
                                StickerDao.Instance().insertPasterList(eventPasterGroup.getPasterInfoJson(), id, 1);
                                BTStickerEngine.getInstance().downloadStickerList(eventPasterGroup.getPasterInfoJson());
                            }

                        }


                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    PostTagDetailRes tagDetailRes = (PostTagDetailRes) res;
                    if (tagDetailRes != null) {
                        ItemDataList dataList = tagDetailRes.getList();
                        if (dataList != null && dataList.getUserInfos() != null) {
                            // Users from the tag detail overwrite cached ones.
                            addUserListToCache(dataList.getUserInfos());
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/detail/get",
                params, PostTagDetailRes.class, response, null);
    }

    public int requestTagPostList(long tid, long startId, int startIndex, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        // Same paging rule, with a positive tid limiting the list to one tag.
        if (tid > 0) {
            params.put("tid", tid);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", REQUEST_POST_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    PostTagDetailRes tagDetailRes = (PostTagDetailRes) res;
                    if (tagDetailRes != null) {
                        ItemDataList dataList = tagDetailRes.getList();
                        if (dataList != null && dataList.getUserInfos() != null) {
                            addUserListToCache(dataList.getUserInfos());
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/post/list/get",
                params, PostTagDetailRes.class, response, null);
    }

    public static boolean matchPostTags(BTClickSpanTextView contentView, CommunityPostItem item, int spanType) {
        if (contentView == null || item == null) {
            return false;
        }
        // Adds a clickable span for each tag pattern match in the item's text and returns whether
        // any was found.
        boolean isMatched = false;
        CharSequence text = item.charSequence;
        List<PostTag> postTags = item.postTagList;
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = RegexUtils.POST_TAG.matcher(text);
            PostTag postTag;
            while (matcher.find()) {
                postTag = null;
                item.isHighlight = true;
                int start = matcher.start();
                int end = matcher.end();
                // The title drops one character at each end of the match. Example: a match from 4
                // to 9 gives the text from 5 to 8.
                String complex = text.subSequence(start + 1, end - 1).toString();
                if (postTags != null && !postTags.isEmpty()) {
                    for (PostTag postTag1 : postTags) {
                        if (postTag1 != null && !TextUtils.isEmpty(postTag1.getTitle()) && postTag1.getTitle().equals(complex)) {
                            postTag = postTag1;
                            break;
                        }
                    }
                }
                // A known tag becomes the span object; an unknown title is passed as the plain
                // string.
                Object spanObj = (postTag == null) ? complex : postTag;

                contentView.addClickableSpan(spanType, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE, spanObj);
                isMatched = true;
            }
        }
        return isMatched;
    }

    public static void matchPostTagsOnlyColor(BTClickSpanTextView contentView, CommunityPostItem item, int spanType) {
        if (contentView == null || item == null) {
            return;
        }
        CharSequence text = item.charSequence;
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = RegexUtils.POST_TAG.matcher(text);
            // Colours the same matches as matchPostTags without making them clickable.
            while (matcher.find()) {
                item.isHighlight = true;
                int start = matcher.start();
                int end = matcher.end();
                contentView.addForegroundColorSpan(spanType, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public int requestPostTagList(long tid) {
        HashMap<String, Object> params = new HashMap<>();
        if (tid > 0) {
            // Only a positive tid is sent; the response is not processed here.
            params.put("tid", tid);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                //no additional action
            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/post/prepared/tag/list/get",
                params, PostTagListRes.class, response, null);
    }

    public int requestCommunityBrandUserHomeInfo(long uid, long cid, int otype) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // type is sent when it is 0 or more, and cid only when positive.
        if (otype >= 0) {
            params.put("type", otype);
        }
        if (cid > 0) {
            params.put("cid", cid);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    BrandUserInfoRes dataListRes = (BrandUserInfoRes) res;
                    if (dataListRes != null) {
                        List<UserInfoCategory> categoryList = dataListRes.getCategoryList();
                        if (categoryList != null && !categoryList.isEmpty()) {
                            UserInfoCategory category;
                            ItemDataList itemDataList;
                            for (int i = 0; i < categoryList.size(); i++) {
                                category = categoryList.get(i);
                                if (category == null) {
                                    continue;
                                }
                                itemDataList = category.getItemDataList();
                                if (itemDataList == null) {
                                    continue;
                                }
                                // Only categories of type 0 have their items stored; users of
                                // every category are stored.
                                if (category.getType() != null && category.getType().intValue()
                                        == 0 && itemDataList.getList() != null) {
                                    updateItemDataInDb(itemDataList.getList());
                                }
                                if (itemDataList.getUserInfos() != null) {
                                    updateUsersInDb(itemDataList.getUserInfos());
                                }
                            }
                        }
                        if (dataListRes.getUser() != null) {
                            updateUserInDb(dataListRes.getUser().getUser());
                            BTEngine.singleton().getIdeaMgr().updateUser(dataListRes.getUser().getUser());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    BrandUserInfoRes dataListRes = (BrandUserInfoRes) res;
                    if (dataListRes != null) {
                        List<UserInfoCategory> categoryList = dataListRes.getCategoryList();
                        if (categoryList != null && !categoryList.isEmpty()) {
                            UserInfoCategory category;
                            ItemDataList itemDataList;
                            for (int i = 0; i < categoryList.size(); i++) {
                                category = categoryList.get(i);
                                if (category == null) {
                                    continue;
                                }
                                itemDataList = category.getItemDataList();
                                if (itemDataList == null) {
                                    continue;
                                }
                                if (category.getType() != null && category.getType().intValue()
                                        == 0 && itemDataList.getList() != null) {
                                    cacheItemDataList(itemDataList.getList());
                                }
                                if (itemDataList.getUserInfos() != null) {
                                    updateUserListInCache(itemDataList.getUserInfos());
                                    // Each listed user also updates the idea manager's cache.
                                    for (User u : itemDataList.getUserInfos()) {
                                        BTEngine.singleton().getIdeaMgr().updateUserDataCache(u);
                                    }
                                }
                            }
                        }
                        if (dataListRes.getUser() != null) {
                            cacheUser(dataListRes.getUser().getUser());
                            BTEngine.singleton().getIdeaMgr().updateUserDataCache(dataListRes.getUser().getUser());
                        }
                    }
                }
                // uid, cid and type go into extra whatever the result.
                extra.putLong("uid", uid);
                extra.putLong("cid", cid);
                extra.putInt("type", otype);
            }
        };
        return mRPCClient.runGetHttps("/community/brand/user/info/get",
                params, BrandUserInfoRes.class, response, null);
    }

    public int requestBrandUserHomeFeedData(long uid, long cid,
                                            long startId, int startIndex, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        // Unlike the other feed requests, 0 counts as a value here and is sent; callers pass a
        // negative number to leave a parameter out.
        if (startId >= 0) {
            params.put("startId", startId);
        }
        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }
        if (listId >= 0) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                updateItemDataInDb(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUsersInDb(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                cacheItemDataList(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUserListInCache(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
                extra.putLong("uid", uid);
                extra.putLong("cid", cid);
            }
        };
        return mRPCClient.runGetHttps("/community/brand/user/category/item/list/get",
                params, ItemDataListRes.class, response, null);
    }

    @Deprecated
    public int requestUserHomeFeedData(long uid, long cid,
                                       long startId, int startIndex, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        // Only positive paging values are sent, unlike the brand feed above.
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                updateItemDataInDb(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUsersInDb(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                if (rc == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) res;
                    if (dataListRes != null) {
                        ItemDataList itemDataList = dataListRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            if (itemDataList.getList() != null) {
                                cacheItemDataList(itemDataList.getList());
                            }
                            if (itemDataList.getUserInfos() != null) {
                                updateUserListInCache(itemDataList.getUserInfos());
                            }
                        }
                    }
                }
                extra.putLong("uid", uid);
                extra.putLong("cid", cid);
            }
        };
        return mRPCClient.runGetHttps("/community/user/info/item/list/get",
                params, ItemDataListRes.class, response, null);
    }

    public int getUserLastedPostPhotos(final long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
            }
        };
        // Fetches the user's recent post photos; the response is not processed here.
        return mRPCClient.runGetHttps("/community/user/updating/get",
                params, PostDataListRes.class, response, null);
    }


    /**
     * 本人发帖后更新缓存中本人的帖子数
     *
     * @param post
     */
    public void updateAfterAddPost(Post post) {
        // Counts a new post for the own user in memory only.
        User user = getOwnUser();
        if (post == null || post.getUid() == null || user == null) {
            return;
        }
        // Uids are compared with Long.equals, so a post by another user changes nothing.
        if (post.getUid().equals(user.getUid())) {
            if (user.getPostNum() == null || user.getPostNum() < 0) {
                user.setPostNum(0);
            }
            // Example: a null or negative count becomes 0 and then 1.
            user.setPostNum(user.getPostNum() + 1);
            cacheUser(user);
        }
    }

    /**
     * 当successGet RecommendUsers之后，对Mitemdata进行过滤更新（关注或取消关注之后,仅缓存，没有update数据库
     *
     * @param cid
     * @param uid
     */
    public void updateMItemDataAfterFollow(long cid, long uid) {
        // Removes user uid from every recommended-users group of type 3 in one category, in memory
        // only.
        if (itemDataCache == null) {
            itemDataCache = new LongSparseArray<>();
        }
        List<MItemData> itemDatas = itemDataCache.get(cid);
        if (itemDatas != null) {
            Gson gson;
            for (MItemData data : itemDatas) {
                if (data == null) {
                    continue;
                }
                if (data.getType() == 3) {
                    RecommendUsers recommendUsers;
                    try {
                        gson = GsonUtil.createGson();
                        recommendUsers = gson.fromJson(data.getData(), RecommendUsers.class);
                        if (recommendUsers != null && recommendUsers.getUserList() != null) {
                            List<User> userList = recommendUsers.getUserList();
                            if (userList != null) {
                                for (int i = 0; i < userList.size(); i++) {
                                    User tUser = userList.get(i);
                                    if (tUser == null) {
                                        continue;
                                    }
                                    if (tUser.getUid() != null && tUser.getUid() == uid) {
                                        // Removes only the first match in each group.
                                        userList.remove(i);
                                        break;
                                    }
                                }
                            }
                            recommendUsers.setUserList(userList);
                        }
                        // The group is written back as JSON, so later parses no longer show the
                        // followed user.
                        data.setData(GsonUtil.createGson().toJson(recommendUsers));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public PostTagDetailCategoryRes getPostTagHomeInfoCache(long tagId) {
        // Returns null for a tag that has not been cached.
        return postTagHomeInfoCache != null ? postTagHomeInfoCache.get(tagId) : null;
    }


    /**
     * 仅当 cid == -1 且 postTagHomeInfoCache 不为 null 时缓存该数据
     *
     * @param tId
     * @param text
     * @return
     */

    public int requestPostTagHomeInfo(final long tId, final String text, final long cid, final int position) {
        HashMap<String, Object> params = new HashMap<>();
        // tid, text and cid are sent independently, each only when set.
        if (tId > 0) {
            params.put("tid", tId);
        }
        if (!TextUtils.isEmpty(text)) {
            params.put("text", Utils.paramURIEncode(text));
        }
        if (cid >= 0) {
            params.put("cid", cid);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                // Only a request with cid -1, the tag's home info, is cached.
                if (rc == 0 && cid == -1) {
                    if (postTagHomeInfoCache == null) {
                        return;
                    }
                    PostTagDetailCategoryRes categoryRes = (PostTagDetailCategoryRes) res;
                    if (categoryRes != null && categoryRes.getPostTag() != null) {
                        PostTag postTag = categoryRes.getPostTag();
                        long id = categoryRes.getPostTag().getTid() == null ?
                                0 : categoryRes.getPostTag().getTid();
                        // The response is cached under its own tag's tid, or 0 if that is missing;
                        // stickers for that tid are then replaced.
                        postTagHomeInfoCache.put(id, categoryRes);
                        //清除原有数据
                        StickerDao.Instance().deletePasterList(id, 1);
                        //用请求结果覆盖原有数据
                        if (categoryRes.getPostTag() != null && categoryRes.getPostTag().getEventPasterGroup() != null) {
                            EventPasterGroup eventPasterGroup = categoryRes.getPostTag().getEventPasterGroup();
                            //存储当前话题对应的贴纸列表的描述
                            BTEngine.singleton().getSpMgr().
                                    saveStickerDescription(id, 1, eventPasterGroup.getDesc());
                            if (eventPasterGroup.getPasterInfoJson() != null && !eventPasterGroup.getPasterInfoJson().isEmpty()) {
                                StickerDao.Instance().insertPasterList(eventPasterGroup.getPasterInfoJson(), id, 1);
                                BTStickerEngine.getInstance().downloadStickerList(eventPasterGroup.getPasterInfoJson());
                            }
                        }
                    } else {
                        // A response without a tag is cached under the requested tId; this
                        // includes a null response.
                        postTagHomeInfoCache.put(tId, categoryRes);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // cid and position go into extra only for a category tab request, that is cid 0 or
                // more.
                if (cid >= 0) {
                    extra.putLong("cid", cid);
                    extra.putInt("position", position);
                }
            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/detail/category/get",
                params, PostTagDetailCategoryRes.class, response, null);
    }

    public int requestPostTagCategoryData(final long tId, final long cId, final int position,
                                          long startId, int startIndex, long listId) {
        final HashMap<String, Object> params = new HashMap<>();
        // Each value is sent when it is 0 or more; negative values leave it out.
        if (tId >= 0) {
            params.put("tid", tId);
        }
        if (cId >= 0) {
            params.put("cid", cId);
        }
        //startId,startIndex,listId
        if (startId >= 0) {
            params.put("startId", startId);
        }

        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }

        if (listId >= 0) {
            params.put("listId", listId);
        }

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {

            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                long cid = cId;
                // The tab position and category id go into extra only for a real category.
                if (cid >= 0) {
                    extra.putInt("position", position);
                    extra.putLong("cid", cid);
                }
            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/category/item/list/get",
                params, PostTagDetailCategoryRes.class, response, null);
    }

    /**
     * 返回可显示的tab
     *
     * @param postTagCategories
     * @return
     */
    @NonNull
    public static List<PostTagCategory> filterPostTagCategory(List<PostTagCategory> postTagCategories) {
        // Always returns a new list, empty when the input is null.
        List<PostTagCategory> list = new ArrayList();
        if (postTagCategories == null) {
            return list;
        }
        int type = -1;
        PostTagCategory category;
        for (int i = 0; i < postTagCategories.size(); i++) {
            category = postTagCategories.get(i);
            if (category == null || category.getType() == null) {
                continue;
            }
            type = category.getType();
            // Only tab types 0 through 6 are kept; other types and null types are dropped.
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    list.add(category);
                    break;
                default:
                    break;
            }
        }
        return list;
    }
    public static boolean isVideo(CommunityPostItem item) {
        if(item == null){
            return false;
        }
        // The first file item decides; only when the list is empty or its first entry is null does
        // the media banner decide.
        if(item.fileItemList != null && !item.fileItemList.isEmpty()){
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                return fileItem.isVideo;
            }
        }
        // Example: no file items and a banner with itemType 7 returns true.
        return item.mMediaBanner != null && item.mMediaBanner.itemType == 7;
    }

    public static class OperState {
        public static final int ALLOW_STATE = 0;
        public static final int UNALLOW_STATE = 1;
        public static final int CHANGE_TAG_STATE = 2;
        public static final int SENSITIVE = 3;
    }

    public interface FileUploadListener {
        /**
         * fileData is null unless the upload succeeded.
         */
        void onFileUpload(int rc, int requestId, String filePath, FileData fileData);
    }

    /** The user's profile; the flag only tells the first load from a refresh (the request is the same). */
    public int requestUserInfo(long uid, boolean first) {
        // first is not used; both cases send the same request.
        return requestUserInfo(uid);
    }

    /** The user's posts after startId. */
    public int requestUserPost(long uid, long startId) {
        // Sends startId with no index or list id.
        return requestUserPost(uid, startId, 0, 0);
    }

    /** The posts of a track (trackType), a page after startId; the posts are stored and cached. */
    public int requestTrackList(final int trackType, long startId, final boolean refresh) {
        // The listener's refresh flag is only put into extra.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", trackType);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_POST_COUNT);
        // Items land in itemDataCache under each post's own category through cacheItemDataList.
        return mRPCClient.runGetHttps(com.bravero.webser.community.api.ICommunity.APIPATH_COMMUNITY_USER_TRACK_GET,
                params, ItemDataListRes.class, itemListResponse(refresh), null);
    }

    public int requestTrackList(int trackType, int startId, boolean refresh) {
        // Widens the int startId to long.
        return requestTrackList(trackType, (long) startId, refresh);
    }

    /** The newest posts of a category, a page after startId in the list listId. */
    public int requestFreshPostGet(long categoryId, long startId, long listId) {
        // Without a positive startId the call counts as a refresh in the shared listener.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", categoryId);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", REQUEST_POST_COUNT);
        // Example: startId 0 sends no startId and puts refresh true into extra.
        return mRPCClient.runGetHttps(com.bravero.webser.community.api.ICommunity.APIPATH_COMMUNITY_FRESH_POST_GET_WITH_ID,
                params, ItemDataListRes.class, itemListResponse(startId <= 0), null);
    }

    private CloudCommand.OnResponseListener itemListResponse(final boolean refresh) {
        // Shared listener: onResponse writes the items and users to the tables, and afterResponse
        // merges them into memory.
        return new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object res) {
                // A failed or empty response leaves the tables as they are.
                ItemDataList list = rc == 0 && res != null ? ((ItemDataListRes) res).getDataList() : null;
                if (list != null) {
                    if (list.getList() != null) {
                        updateItemDataInDb(list.getList());
                    }
                    if (list.getUserInfos() != null) {
                        updateUsersInDb(list.getUserInfos());
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object res, Bundle extra) {
                // The same null-safe read as in onResponse, so a failed response leaves the caches
                // as they are.
                ItemDataList list = rc == 0 && res != null ? ((ItemDataListRes) res).getDataList() : null;
                if (list != null) {
                    if (list.getList() != null) {
                        cacheItemDataList(list.getList());
                    }
                    if (list.getUserInfos() != null) {
                        updateUserListInCache(list.getUserInfos());
                    }
                }
                // The refresh flag goes into extra whatever the result.
                extra.putBoolean("refresh", refresh);
            }
        };
    }
}
