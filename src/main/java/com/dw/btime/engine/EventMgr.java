/*
 * Keeps event topics, posts, users and trial reports in two layers: in-memory caches held in the
 * fields below and database tables reached through the DAO singletons. Getters read memory first
 * and fall back to the DAOs. The refresh and request methods send HTTPS calls through mRPCClient;
 * their listeners write the database in onResponse and update the memory caches and the out bundle
 * in afterResponse. Posts not yet sent are stored locally, handed to EventUploader and merged into
 * the cached lists. Post lists are keyed by createPostKey(scope, tid), and the user cache is
 * filled by a background thread started in the constructor.
 */
package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.dw.btime.core.OutOfMemoryException;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.event.EventPasterGroup;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.dw.btime.dto.event.EventPostListRes;
import com.bravero.webser.event.api.EventPostRes;
import com.bravero.webser.event.api.EventTopic;
import com.bravero.webser.event.api.EventTopicListRes;
import com.dw.btime.dto.event.EventTopicRes;
import com.dw.btime.dto.event.NewEventPostRes;
import com.dw.btime.dto.event.PasterInfo;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialReportListRes;
import com.dw.btime.dto.event.TrialReportRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.dao.EventPostDao;
import com.dw.btime.engine.dao.EventTopicDao;
import com.dw.btime.engine.dao.EventUserDao;
import com.dw.btime.engine.dao.StickerDao;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class EventMgr extends BaseMgr {
	/**
	 * Page size sent as "count" by the post list, owned post list and trial report requests, and
	 * written back as "count" into those listeners' outParams; refreshEventTopicOnly sends it as
	 * "postCount" instead.
	 */
	public static final int EVENT_POST_REQUEST_COUNT = 20;
	/**
	 * Page size sent as "count" by refreshEventTopicList and put into its outParams.
	 */
	public static final int EVENT_TOPIC_REQUEST_COUNT = 20;
	public static final String EVENT_POST_SCOPE_ALL = "all";
	/**
	 * Numeric scope codes returned by getScopeValue; createPostKey multiplies them by 1000, so
	 * each scope has its own block of keys for small topic ids.
	 */
	public static final int EVENT_POST_ALL = 0;
	public static final int EVENT_POST_LATEST = 1;
	public static final int EVENT_POST_HOT = 2;
	public static final int EVENT_POST_OWN = 3;
	public static final int EVENT_POST_RANK = 4;
	
	/**
	 * Used for the network check in startUpload, for photo copying in uploadReportImg and to build
	 * the uploader.
	 */
	private Context context;
	/**
	 * Topic lists per scope string such as "all" and "owned". Created lazily and nulled by
	 * deleteMemoryCache; a key may map to null when the DAO or the server returned no list.
	 */
	private ArrayMap<String, List<EventTopic>> topicCache;
	/**
	 * Post lists keyed by createPostKey(scope, tid), where tid 0 holds the cross-topic lists such
	 * as the owned feed. The update and like methods change these lists and their posts in place,
	 * so any caller holding a returned list sees those changes.
	 */
	private SparseArrayCompat<List<EventPost>> postCache;
	/**
	 * Users by uid, filled from the DAO by the startup thread and from each response's user list;
	 * read and written under this object's monitor.
	 */
	private LongSparseArray<UserData> userCache;
	/**
	 * Topics fetched one at a time through refreshEventTopicOnly, kept apart from the scope lists
	 * and searched linearly by tid.
	 */
	private List<EventTopic> skipTopics;
	/**
	 * Per-topic wall-clock milliseconds of the last successful refreshEventTopicOnly, read by
	 * isNeedRefreshSkipTopic.
	 */
	private LongSparseArray<Long> skipRefreshTimes;
	/**
	 * Milliseconds of the last location refresh; it starts at 0, so isNeedRefreshLocation returns
	 * true until updateRefreshLocationTime is called.
	 */
	private long refreshLocationTime;
	private double currentLongitude;
	private double currentLatitude;
	
	/**
	 * Holds posts being uploaded; addEventPost, reuploadEventPost and deleteEventPost drive it and
	 * getEventPost(pid) reads from it.
	 */
	private EventUploader uploader;

	/**
	 * Non-null only while the startup user load runs; deleteAll sets it to null so that thread
	 * drops its result.
	 */
	private Thread loadUserThread;
	/**
	 * Trial reports per topic id as paged from the server: replaced on a clearing page, extended
	 * on later pages and prepended when a new report is added.
	 */
	private ArrayMap<Long, List<TrialReport>> trialReportCache;
	/**
	 * Reports attached to posts, per topic and then per report id. This is the only cache field
	 * created eagerly, and deleteAll clears it rather than setting it to null.
	 */
	private ArrayMap<Long, LongSparseArray<TrialReport>> trialReportsByPost = new ArrayMap<>();
	/**
	 * Default report taken from the last clearing refreshTrialReports response.
	 */
	private TrialReport defaultReport;

	public double getCurrentLongitude() {
		return currentLongitude;
	}
	
	public void setCurrentLongitude(double currentLongitude) {
		this.currentLongitude = currentLongitude;
	}
	
	public double getCurrentLatitude() {
		return currentLatitude;
	}
	
	public void setCurrentLatitude(double currentLatitude) {
		this.currentLatitude = currentLatitude;
	}
	
	/**
	 * Passes the RPC thread name to the base class, starts the background user load, then creates
	 * the uploader with the same context.
	 */
	protected EventMgr(Context context) {
		super("RPC-EventMgr");
		this.context = context;
		loadUserCache();
		uploader = new EventUploader(context);
	}
	
	/**
	 * Reads every stored user off the calling thread and merges them into userCache. The identity
	 * check under the lock means a load that deleteAll has cancelled (by nulling loadUserThread)
	 * discards its list instead of refilling a cache that was just wiped. A second call while a
	 * load is running does nothing.
	 */
	private void loadUserCache() {
		if (loadUserThread == null) {
			loadUserThread = new Thread() {
				public void run() {
					List<UserData> userDataList = EventUserDao.Instance().queryAllUserList();
					synchronized (EventMgr.this) {
						if (loadUserThread == this) {
							cacheUsers(userDataList);
							loadUserThread = null;
						}
					}
				}
			};
			loadUserThread.start();
		}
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
	 * Maps a scope string to its code. A null or unlisted string gives -1; for example "owned"
	 * gives 3 and "foo" gives -1.
	 */
	public static int getScopeValue (String scope) {
		if (EVENT_POST_SCOPE_ALL.equals(scope))
			return EVENT_POST_ALL;
		if ("hot".equals(scope))
			return EVENT_POST_HOT;
		if ("latest".equals(scope))
			return EVENT_POST_LATEST;
		if ("owned".equals(scope))
			return EVENT_POST_OWN;
		if ("rank".equals(scope))
			return  EVENT_POST_RANK;
		return -1;
	}
	
	/**
	 * Packs scope and topic into one int as code*1000 + tid. For example, ("hot", 57) gives
	 * 2*1000+57 = 2057, ("owned", 0) gives 3000, and an unknown scope gives -1000 + tid. The same
	 * key is used for the memory cache and as the key passed to the post DAO.
	 */
	public static int createPostKey(String scope, long tid) {
		return (int)(getScopeValue(scope) * 1000 + tid);
	}

    /**
     * Skips null entries and users without a uid. A later user with the same uid overwrites the
     * earlier one, and the map is created only when there is something to put.
     */
    private synchronized void cacheUsers(List<UserData> datas) {
    	if (datas != null) {
    		for (int i = 0; i < datas.size(); i++) {
    			UserData userData = datas.get(i);
    			if (userData != null && userData.getUID() != null) {
    				if (userCache == null)
    					userCache = new LongSparseArray<UserData>();
    				userCache.put(userData.getUID(), userData);
    			}
    		}
    	}
    }
    
    /**
     * Returns null until the first batch of users has been cached, including while the startup
     * load is still running.
     */
    public synchronized UserData getEventUserData(long uid) {
    	if (userCache == null)
    		return null;
    	else
    		return userCache.get(uid);
    }
    
    /**
     * Drops only the topic and post caches. Users, skip topics and trial reports stay, and the
     * next getter reloads from the DAOs.
     */
    public void deleteMemoryCache() {
    	if (topicCache != null) {
    		topicCache.clear();
    		topicCache = null;
    	}
    	if (postCache != null) {
    		postCache.clear();
    		postCache = null;
    	}
    }
    
	/**
	 * Resets memory first and then the topic, post and user tables. Nulling loadUserThread inside
	 * the lock cancels a pending startup load, so it cannot refill userCache afterwards.
	 */
	public void deleteAll() {
		deleteMemoryCache();
		synchronized (this) {
			loadUserThread = null;
			if (userCache != null) {
				userCache.clear();
				userCache = null;
			}
		}
		if (skipTopics != null) {
			skipTopics.clear();
			skipTopics = null;
		}
		if (skipRefreshTimes != null) {
			skipRefreshTimes.clear();
			skipRefreshTimes = null;
		}
		if (trialReportCache != null) {
			trialReportCache.clear();
			trialReportCache = null;
		}
		if (trialReportsByPost != null) {
			trialReportsByPost.clear();
		}
		defaultReport = null;
		EventTopicDao.Instance().deleteAll();
		EventPostDao.Instance().deleteAll();
		EventUserDao.Instance().deleteAll();
	}

    /**
     * True when the DAO returns at least one local post for this topic.
     */
    public boolean hasLocalPost(long tid) {
        List<EventPost> posts = EventPostDao.Instance().queryLocalPostList(tid);
        return posts != null && !posts.isEmpty();
    }

	/**
	 * Returns the cached list when it is non-empty; otherwise rebuilds it from the database. For
	 * "latest" the local posts are put ahead of the cloud posts without sorting, for "owned" both
	 * are merged newest first by mergePostLists, and other scopes get cloud posts only. Only a
	 * non-empty result is cached, so an empty one makes the DAO be queried again next time.
	 */
	public List<EventPost> getEventPosts(long topicId, String scope) {
		List<EventPost> postList = null;
		int postKey = createPostKey(scope, topicId);
		if (postCache != null) {
			postList = postCache.get(postKey);
		}
		if (postList == null || postList.isEmpty()) {
			postList = EventPostDao.Instance().queryCloudPosts(topicId, scope);
            if ("latest".equals(scope)) {
                List<EventPost> localPosts = EventPostDao.Instance().queryLocalPostList(topicId);
                if (localPosts != null && !localPosts.isEmpty()) {
                    // queryCloudPosts may return null, so a new list is used when only local posts
                    // exist.
                    List<EventPost> posts = postList != null ? postList : new ArrayList<EventPost>();
                    posts.addAll(0, localPosts);
                    postList = posts;
                }
            } else if ("owned".equals(scope)) {
                postList = mergePostLists(postList, EventPostDao.Instance().queryLocalPostList(topicId));
            }
		}
		if (postList != null && !postList.isEmpty()) {
			if (postCache == null)
				postCache = new SparseArrayCompat<List<EventPost>>();
			postCache.put(postKey, postList);
		}
		return postList;
	}

    /**
     * Merges two lists that are each ordered newest first into a new list, like the merge step of
     * merge sort. On equal times, or when either time is missing, the post from posts2 goes first.
     * Example with create times posts1=[9,5] and posts2=[7]: 9 (since 9>7), then 7 (since 5>7 is
     * false), then 5. If one list is null the other is returned as it is, not copied; if both are
     * null the result is null.
     */
    private List<EventPost> mergePostLists(List<EventPost> posts1, List<EventPost> posts2) {
        if (posts1 != null && posts2 != null) {
            List<EventPost> allPosts = new ArrayList<>();
            int num1 = posts1.size();
            int num2 = posts2.size();
            int start1 = 0;
            int start2 = 0;
            while (start1 < num1 || start2 < num2) {
                // Once one side is used up, the rest of the other side is copied in order.
                if (start2 >= num2) {
                    allPosts.add(posts1.get(start1++));
                } else if (start1 >= num1) {
                    allPosts.add(posts2.get(start2++));
                } else {
                    EventPost post1 = posts1.get(start1);
                    EventPost post2 = posts2.get(start2);
                    // A null entry on one side lets the other side advance while the null stays at
                    // its index; it is skipped only when both current entries are null, otherwise
                    // it is copied once the other list runs out.
                    if (post1 == null || post2 == null) {
                        if (post1 == null && post2 != null) {
                            allPosts.add(post2);
                            start2++;
                        } else if (post1 != null) {
                            allPosts.add(post1);
                            start1++;
                        } else {
                            // both are null, skip them
                            start1++;
                            start2++;
                        }
                    } else if (post1.getCreateTime() != null && post2.getCreateTime() != null
                            && post1.getCreateTime().getTime() > post2.getCreateTime().getTime()) {
                        allPosts.add(post1);
                        start1++;
                    } else {
                        allPosts.add(post2);
                        start2++;
                    }
                }
            }
            return allPosts;
        } else if (posts1 != null) {
            return posts1;
        } else if (posts2 != null) {
            return posts2;
        }
        return null;
    }

	/**
	 * Searches the cached list for this scope and topic first, then the database. A post found in
	 * the database is appended to the end of that cached list; a null result is not cached.
	 */
	public EventPost getEventPost(String scope, long tid, long pid) {
		int postKey = createPostKey(scope, tid);
        EventPost eventPost = null;
		if (postCache != null) {
            eventPost = findPostById(postCache.get(postKey), pid);
            if (eventPost != null) {
                return eventPost;
            }
		}
        eventPost = EventPostDao.Instance().queryPost(pid, tid, scope);
        cachePost(scope, tid, eventPost, false);
        return eventPost;
	}
	
	/**
	 * Replaces the cached post whose pid matches oldEventPost in two lists: the topic's own list
	 * and the tid-0 list of the same scope. Only the first match in each list is replaced and
	 * nothing is written to the database; an old post without tid or pid is ignored. The put calls
	 * store the same list objects again.
	 */
	public void updateEventPost(String scope, EventPost oldEventPost, EventPost newEventPost) {
        if (oldEventPost == null || oldEventPost.getTid() == null || oldEventPost.getPid() == null) {
            return;
        }
        long topicId = oldEventPost.getTid();
        int postKey = createPostKey(scope, topicId);
        int postKeyAll = createPostKey(scope, 0);
        if (postCache != null) {
            List<EventPost> newPostList = postCache.get(postKey);
            if (newPostList != null) {
                for (int i = 0; i < newPostList.size(); i++) {
                    EventPost eventPost = newPostList.get(i);
                    if (eventPost != null && eventPost.getPid() != null &&
                            eventPost.getPid().longValue() == oldEventPost.getPid().longValue()) {
                        newPostList.set(i, newEventPost);
                        break;
                    }
                }
                postCache.put(postKey, newPostList);
            }
            List<EventPost> postListAll = postCache.get(postKeyAll);
            if (postListAll != null) {
                for (int i = 0; i < postListAll.size(); i++) {
                    EventPost eventPost = postListAll.get(i);
                    if (eventPost != null && eventPost.getPid() != null &&
                            eventPost.getPid().longValue() == oldEventPost.getPid().longValue()) {
                        postListAll.set(i, newEventPost);
                        break;
                    }
                }
                postCache.put(postKeyAll, postListAll);
            }
        }
	}

    /**
     * Sets the local status on the cached post objects in the topic list and in the tid-0 list of
     * the scope; the database is not updated here.
     */
    public void updateEventPostStatus(String scope, long topicId, long pid, int status) {
        int postKey = createPostKey(scope, topicId);
        int postKeyAll = createPostKey(scope, 0);
        if (postCache != null) {
            EventPost eventPost = findPostById(postCache.get(postKey), pid);
            if (eventPost != null) {
                eventPost.setLocal(status);
            }
            eventPost = findPostById(postCache.get(postKeyAll), pid);
            if (eventPost != null) {
                eventPost.setLocal(status);
            }
        }
    }

    /**
     * Linear search returning the first non-null post with that pid, or null for a null list or
     * when nothing matches.
     */
    private EventPost findPostById(List<EventPost> postList, long postId) {
        if (postList != null) {
            EventPost eventPost;
            for (int i = 0; i < postList.size(); i++) {
                eventPost = postList.get(i);
                if (eventPost != null && eventPost.getPid() != null && eventPost.getPid() == postId) {
                    return eventPost;
                }
            }
        }
        return null;
    }

    //取出正在上传或刚刚上传完成的帖子
	public EventPost getEventPost(long pid) {
        if (uploader != null) {
            return uploader.getPost(pid);
        }
		return null;
	}
	
    /**
     * Adds a post to the list under createPostKey(scope, topicId), creating the map and the list
     * on demand. first=true puts it at index 0 and false appends it; there is no duplicate check.
     */
    private void cachePost(String scope, long topicId, EventPost post, boolean first) {
        if (post == null) {
            return;
        }
        if (postCache == null) {
            postCache = new SparseArrayCompat<List<EventPost>>();
        }
        int postKey = createPostKey(scope, topicId);
        List<EventPost> postList = postCache.get(postKey);
        if (postList == null) {
            postList = new ArrayList<EventPost>();
        }
        if (first) {
            postList.add(0, post);
        } else {
            postList.add(post);
        }
        postCache.put(postKey, postList);
    }

    /**
     * Removes the first cached post with this pid from one scope and topic list. It does nothing
     * when the cache, the list or the post is absent.
     */
    private void removeCachedPost(String scope, long topicId, long pid) {
        if (postCache != null) {
            int postKey = createPostKey(scope, topicId);
            List<EventPost> postList = postCache.get(postKey);
            if (postList != null) {
                EventPost post;
                int position = -1;
                for (int i = 0; i < postList.size(); i++) {
                    post = postList.get(i);
                    if (post != null && post.getPid() != null && post.getPid() == pid) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    postList.remove(position);
                }
                postCache.put(postKey, postList);
            }
        }
    }
	
	/**
	 * Loads a scope's topics from the DAO only when the scope has no entry yet. The DAO result is
	 * stored even when null, and containsKey then stays true, so later calls return that null
	 * without another query until the entry is replaced or the cache is dropped.
	 */
	public List<EventTopic> getEventTopics(String scope) {
		if (topicCache == null || !topicCache.containsKey(scope)) {
			List<EventTopic> topics = EventTopicDao.Instance().queryTopics(scope);
			if (topicCache == null)
				topicCache = new ArrayMap<String, List<EventTopic>>();
			topicCache.put(scope, topics);
		}
		return topicCache.get(scope);
	}
	
	/**
	 * Replaces the first topic with the same tid in the "all" and "owned" cached lists so both
	 * show the new object; a topic missing from those lists is not added. The local named postList
	 * holds topics.
	 */
	public void updateTopicInCache(EventTopic topic) {
        if (topic == null || topic.getTid() == null) {
            return;
        }
        long topicId = topic.getTid();
        if (topicCache != null) {
            List<EventTopic> postList = topicCache.get(EVENT_POST_SCOPE_ALL);
            if (postList != null) {
                EventTopic eventTopic;
                for (int i = 0; i < postList.size(); i++) {
                    eventTopic = postList.get(i);
                    if (eventTopic != null && eventTopic.getTid() != null && eventTopic.getTid() == topicId) {
                        postList.set(i, topic);
                        break;
                    }
                }
            }
            postList = topicCache.get("owned");
            if (postList != null) {
                EventTopic eventTopic;
                for (int i = 0; i < postList.size(); i++) {
                    eventTopic = postList.get(i);
                    if (eventTopic != null && eventTopic.getTid() != null && eventTopic.getTid() == topicId) {
                        postList.set(i, topic);
                        break;
                    }
                }
            }
        }
	}
	
	private void putSkipRefreshTime(long topicId, long time) {
		if (skipRefreshTimes == null) {
			skipRefreshTimes = new LongSparseArray<Long>();
		}
		skipRefreshTimes.put(topicId, time);
	}
	
	/**
	 * 不在列表上的话题60分钟只刷新一次
	 */
	public boolean isNeedRefreshSkipTopic(long topicId) {
		// Example: a time stored 59 minutes 59 seconds ago gives 59 after integer division, so the
		// method returns false; at 60 full minutes it returns true. A topic with no stored time
		// always returns true.
		if (skipRefreshTimes != null) {
			Long skipTime = skipRefreshTimes.get(topicId);
			if (skipTime != null && (System.currentTimeMillis() - skipTime) / 1000 / 60 < 60) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 定位数据距离此次time到规定时间不再refresh
	 */
	public boolean isNeedRefreshLocation() {
		// Elapsed time is floored to whole hours, so 23h59m gives 23 and returns false, while 24h
		// returns true. With the initial value 0 the time is measured from the epoch, so the
		// result is true.
		long now = System.currentTimeMillis();
		long duration = ((now - refreshLocationTime) / 1000 / 60) / 60;
		return (duration >= 24);
	}
	
	public void updateRefreshLocationTime(long time) {
		refreshLocationTime = time;
	}
	
	/**
	 * Searches only the skip list; the scope caches are not consulted.
	 */
	public EventTopic getSkipEventTopic(long topicId) {
		if (skipTopics != null) {
			EventTopic topic;
			for (int i = 0; i < skipTopics.size(); i++) {
				topic = skipTopics.get(i);
				if (topic != null && topic.getTid() != null &&
						topic.getTid() == topicId) {
					return topic;
				}
			}
		}
		return null;
	}
	
	/**
	 * Replaces the first skip-list entry with the same tid and does nothing when none matches; a
	 * null tid is treated as 0.
	 */
	public void updateEventTopicInSkipCache(EventTopic topic) {
		if (topic == null)
			return;
		long topicId = 0;
		if (topic.getTid() != null)
			topicId = topic.getTid();
		if (skipTopics != null) {
			EventTopic eventTopic;
			for (int i = 0; i < skipTopics.size(); i++) {
				eventTopic = skipTopics.get(i);
				if (eventTopic != null && eventTopic.getTid() != null &&
						eventTopic.getTid() == topicId) {
					skipTopics.set(i, topic);
					break;
				}
			}
		}
	}
	
	/**
	 * Works like updateEventTopicInSkipCache but appends the topic when no entry matches, so this
	 * path keeps at most one entry per tid.
	 */
	public void addEventTopicInSkipCache(EventTopic topic) {
		if (topic == null)
			return;
		if (skipTopics == null)
			skipTopics = new ArrayList<EventTopic>();
		long topicId = 0;
		if (topic.getTid() != null)
			topicId = topic.getTid();
		EventTopic eventTopic;
		boolean added = false;
		for (int i = 0; i < skipTopics.size(); i++) {
			eventTopic = skipTopics.get(i);
			if (eventTopic != null && eventTopic.getTid() != null &&
					eventTopic.getTid() == topicId) {
				skipTopics.set(i, topic);
				added = true;
				break;
			}
		}
		if (!added) {
			skipTopics.add(topic);
		}
	}
	
	/**
	 * Tries "all" and then "owned". Each step checks memory and then the database, and a topic
	 * found in the database is appended to that scope's cached list.
	 */
	public EventTopic getEventTopic(long topicId) {
		EventTopic topic = getCachedTopic(EVENT_POST_SCOPE_ALL, topicId);
        if (topic != null) {
            return topic;
        }
        return getCachedTopic("owned", topicId);
	}
	
	/**
	 * Removes the first matching topic from one scope's cached list only; the database and the
	 * other scope lists keep it.
	 */
	public void deleteEventTopic(String scope, EventTopic topic) {
		if (topic == null)
			return;
		long topicId = 0;
		if (topic.getTid() != null)
			topicId = topic.getTid();
		if (topicCache != null) {
			List<EventTopic> topics = topicCache.get(scope);
			if (topics != null) {
                EventTopic eventTopic;
				for (int i = 0; i < topics.size(); i++) {
					eventTopic = topics.get(i);
					if (eventTopic != null && eventTopic.getTid() != null &&
							eventTopic.getTid() == topicId) {
						topics.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * A database hit is cached through cacheTopic, which also creates the scope list if it was
	 * missing.
	 */
	private EventTopic getCachedTopic(String scope, long topicId) {
        EventTopic topic = null;
		if (topicCache != null) {
            topic = findTopicById(topicCache.get(scope), topicId);
            if (topic != null) {
                return topic;
            }
		}
        topic = EventTopicDao.Instance().queryTopic(topicId, scope);
        if (topic != null) {
            cacheTopic(scope, topic);
        }
        return topic;
	}

    private EventTopic findTopicById(List<EventTopic> topicList, long topicId) {
        EventTopic topic;
        if (topicList != null) {
            for (int i = 0; i < topicList.size(); i++) {
                topic = topicList.get(i);
                if (topic != null && topic.getTid() != null && topic.getTid() == topicId) {
                    return topic;
                }
            }
        }
        return null;
    }
	
	/**
	 * Memory-only form of getEventTopic: it never touches the database and returns null when the
	 * caches are empty.
	 */
	public EventTopic getEventTopicFromCache(long topicId) {
        EventTopic topic;
		if (topicCache != null) {
            topic = findTopicById(topicCache.get(EVENT_POST_SCOPE_ALL), topicId);
            if (topic != null) {
                return topic;
            }
            topic = findTopicById(topicCache.get("owned"), topicId);
            if (topic != null) {
                return topic;
            }
		}
		return null;
	}
	
	/**
	 * Delegates to static state kept by FileUploadBaseRunnable for the given type.
	 */
	public void clearFileSize(int type) {
		FileUploadBaseRunnable.clearFileSize(type);
	}
	
	/**
	 * 获取local字段不为空的数据
	 */
	private List<EventPost> queryLocalPostList2(long tid) {
		return EventPostDao.Instance().queryLocalPostList(tid);
	}
	
	/**
	 * 获取local字段不为空的帖子数
	 */
	public int getLocalPostCount() {
		return EventPostDao.Instance().getLocalPostCount();
	}
	
	/**
	 * Appends without checking for an existing tid. The remove before put re-inserts the same list
	 * object.
	 */
	private void cacheTopic(String scope, EventTopic topic) {
        if (topic == null) {
            return;
        }
		if (topicCache == null)
			topicCache = new ArrayMap<String, List<EventTopic>>();
		List<EventTopic> topics = topicCache.get(scope);
		if (topics == null) {
			topics = new ArrayList<EventTopic>();
		}
		topics.add(topic);
		topicCache.remove(scope);
		topicCache.put(scope, topics);
	}
	
	/**
	 * Set only by a clearing refreshTrialReports call, and null after deleteAll.
	 */
	public TrialReport getDefaultReport() {
		return defaultReport;
	}

	/**
	 * Returns null when the topic was never loaded or was cleared; the stored list itself may also
	 * be null.
	 */
	public List<TrialReport> getTrialReports(long topicId) {
		if (trialReportCache != null && trialReportCache.containsKey(topicId)) {
			return trialReportCache.get(topicId);
		}
		return null;
	}

	/**
	 * Creates the per-topic map even when the report has no id, but a report without an id is not
	 * stored. A later report with the same id replaces the earlier one.
	 */
	public void cachePostTagTrialReport(long topicId, TrialReport report) {
		if (trialReportsByPost == null || report == null) return;
		LongSparseArray<TrialReport> reports = trialReportsByPost.get(topicId);
		if (reports == null) {
			reports = new LongSparseArray<>();
			trialReportsByPost.put(topicId, reports);
		}
		if (report.getId() != null) {
			reports.put(report.getId(), report);
		}
	}

	/**
	 * Searches the paged list first and falls back to the reports attached to posts, so a report
	 * present in both comes from the list.
	 */
	public TrialReport getTrialReport(long topicId, long reportId) {
		List<TrialReport> reports = getTrialReports(topicId);
		TrialReport report = findTrialReportById(reports, reportId);
		if (report == null && trialReportsByPost != null) {
			LongSparseArray<TrialReport> postTagReports = trialReportsByPost.get(topicId);
			if (postTagReports != null) {
				report = postTagReports.get(reportId);
			}
		}
		return report;
	}

	private TrialReport findTrialReportById(List<TrialReport> reports, long reportId) {
		if (reports != null) {
			TrialReport report;
			for (int i = 0; i < reports.size(); i++) {
				report = reports.get(i);
				if (report != null && report.getId() != null && report.getId() == reportId) {
					return report;
				}
			}
		}
		return null;
	}
	
	/**
	 * Drops only the paged list; reports cached through cachePostTagTrialReport remain reachable
	 * by getTrialReport.
	 */
	public void clearTrialReport(long topicId) {
		if (trialReportCache != null && trialReportCache.containsKey(topicId)) {
			trialReportCache.remove(topicId);
		}
	}
	
	/**
	 * For items any positive local value counts; null, zero or negative values do not.
	 */
	public static boolean isLocal(EventPostItem item) {
		Integer local = item.getLocal();
		return (local != null && local > 0);
	}
	
	/**
	 * 发帖使用，除5为草稿状态外，其它大于0均为本地数据
	 */
	public static boolean isLocal(EventPost eventPost) {
		Integer local = eventPost.getLocal();
		return (local != null && local > 0 && local != 5);
	}
	
	/**
	 * Same rule for a raw state value: 1 gives true, 5 gives false and 0 gives false.
	 */
	public static boolean isLocal(int state) {
		return (state > 0 && state != 5);
	}

	/**
	 * Result callback for uploadReportImg. code is the server's rc on a completed upload; the
	 * method also sends 100 when no temp file could be created (requestID 0), 106 when copying the
	 * photo failed, and 107 when the upload returned no response.
	 */
	public interface FileUploadListener {
		void onFileUpload(int code, int requestID, String filePath, FileData fileData);
	}
	
    /**
     * Inserts the new post into the database under the "latest" key and stops if the insert
     * returns 0 or less. Only after that is the post put at the head of the cached latest list and
     * the upload started. The tid is unboxed to build the key, so it must not be null.
     */
    public void addEventPost(EventPost post) {
    	int postKey = createPostKey("latest", post.getTid());
    	long ret = EventPostDao.Instance().insertPost(postKey, post);
    	if(ret <= 0)
    		return;
        cachePost("latest", post.getTid(), post, true);
        uploader.resetLastProgressState();
        startUpload();
    }
    
    /**
     * Marks the post local=1 and writes it back under the "latest" key before restarting the
     * uploader. The memory caches are not changed here, and a failed update skips the upload.
     */
    public void reuploadEventPost(EventPost post) {
    	post.setLocal(1);
    	int postKey = createPostKey("latest", post.getTid());
    	int ret = EventPostDao.Instance().updatePost(postKey, post);
    	if(ret <= 0)
    		return;
        startUpload();
    }
    
    /**
     * 删除帖子，源文件有通过createTempFile生成，使用完成后必须主动删除执行
     */
    public void deleteEventPost(final EventPost post) {
    	// A null post is ignored; for any other post the upload progress for its pid (0 if
    	// missing) is dropped first.
    	if (post == null) return;
    	FileUploadBaseRunnable.deleteProgress(post.getPid() != null ? post.getPid() : 0);
        // A post that is still local is removed only on the device: its database row, the owned,
        // latest and hot lists of its topic, the owned tid-0 list, the uploader's copy and its
        // temporary media files. No server call is made.
        if (isLocal(post)) {
            //删除未发送成功的数据及相关数据
            EventPostDao.Instance().deleteAt(post);

            removeCachedPost("owned", post.getTid(), post.getPid());
            removeCachedPost("latest", post.getTid(), post.getPid());
            removeCachedPost("hot", post.getTid(), post.getPid());
            removeCachedPost("owned", 0, post.getPid());
			
            uploader.deletePost(post);
			
            //删除临时文件
            List<EventPostItem> itemList = post.getItemList();
            if (itemList != null && itemList.size() > 0) {
                for (EventPostItem item : itemList) {
                    if (isLocal(item)) {
                        if (item.getType() == null) {
                            continue;
                        }
                        // Items with null type are skipped. Type 1 deletes the source file only
                        // when its path is under the capture temp path, so a file outside that
                        // directory is kept; type 0 passes the whole file data to
                        // BTFileUtils.deleteFile without a path check.
                        if (item.getType() == 1) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            if (fileData != null) {
                                String filePath = fileData.getSrcFilePath();
                                if (!TextUtils.isEmpty(filePath) && filePath.startsWith(Config.getCaptureTempPath())) {
                                    BTFileUtils.deleteFile(filePath);
                                }
                            }
                        } else if (item.getType() == 0) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            BTFileUtils.deleteFile(fileData);
                        }
                    }
                }
            }

            // Posts a message with the "/event/post/delete" command name, arg1 0 and the pid under
            // "event_post_id", the same name and key the server request below uses.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.getData().putLong("event_post_id", post.getPid());
            BTEngine.singleton().getMessageLooper().sendMessage("/event/post/delete", msg);
            uploader.resetLastProgressState();
            return;
        }
    	
    	// For posts already on the server, the uploader entry and the progress state are reset
    	// before the delete request is sent, whatever its outcome.
    	uploader.deletePost(post);
    	uploader.resetLastProgressState();
    	
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pid", post.getPid());
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {
				// On success the database row is removed. The topic is looked up in "all" and then
				// "owned", hasJoin is cleared, and its post count drops by one, clamped at 0 (a
				// null count becomes 0).
				if((ret == 0)) {
	                //删除本地数据
	                EventPostDao.Instance().deleteAt(post);
	                
	                long topicId = 0;
	                if (post.getTid() != null)
	                    topicId = post.getTid();
	                EventTopic topic = EventTopicDao.Instance().queryTopic(topicId, EVENT_POST_SCOPE_ALL);
	                if (topic == null)
	                    topic = EventTopicDao.Instance().queryTopic(topicId, "owned");
	                if (topic != null) {
	                    topic.setHasJoin(false);
	                    int postNum = topic.getPostNum() != null ? topic.getPostNum() - 1 : 0;
	                    topic.setPostNum(postNum >= 0 ? postNum : 0);
	                    EventTopicDao.Instance().updateAllTopic(topic);
	                }
				}
			}
			@Override
			public void afterResponse(int command, int ret, Object response,
					Bundle extra) {
				// Repeats the onResponse changes in memory: it removes the post from the four
				// cached lists and updates the topic found in the scope caches or, failing that,
				// the skip list. The pid is put into extra even when the request failed.
				if((ret == 0)) {
					removeCachedPost("owned", post.getTid(), post.getPid());
					removeCachedPost("latest", post.getTid(), post.getPid());
					removeCachedPost("hot", post.getTid(), post.getPid());
					removeCachedPost("owned", 0, post.getPid());
					
					long topicId = 0;
	                if (post.getTid() != null)
	                    topicId = post.getTid();
	                EventTopic topic = getEventTopicFromCache(topicId);
                    if (topic == null) {
                        topic = getSkipEventTopic(topicId);
                    }
	                if (topic != null) {
	                	topic.setHasJoin(false);
	                	int postNum = topic.getPostNum() != null ? topic.getPostNum() - 1 : 0;
	                	topic.setPostNum(postNum >= 0 ? postNum : 0);
	                    updateTopicInCache(topic);
	                    updateEventTopicInSkipCache(topic);
	                }
				}
				extra.putLong("event_post_id", post.getPid());
			}
        };    	
        mRPCClient.runPostHttps("/event/post/delete", params, null, CommonRes.class, responseListener);
    }
    
    /**
     * Without a network the uploader only runs copyPhotoIfNeed; start is called on a later
     * startUpload that finds a connection.
     */
    public void startUpload() {
        if(BTNetWorkUtils.networkIsAvailable(context)) {
            uploader.start();
        } else {
            uploader.copyPhotoIfNeed();
        }
    }

	/**
	 * Requests one page of topics, sending start only when it is positive. With clear, the topic
	 * table and the "all" cache entry are replaced by this page, and the entry becomes null if the
	 * list is null. Without clear, the page is appended to the cached "all" list and the database
	 * is left as is. outParams always receives "count".
	 */
	public int refreshEventTopicList(long start, final boolean clear) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("count", EVENT_TOPIC_REQUEST_COUNT);
        if(start > 0)
            params.put("start", start);
        
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int command, int ret, Object response) {
                if (ret == 0) {
                    EventTopicListRes res = (EventTopicListRes) response;
                	if (res != null) {
                		List<EventTopic> topics = res.getList();
                		if (clear) {
                			EventTopicDao.Instance().deleteAll();
                		    EventTopicDao.Instance().insertTopics(EVENT_POST_SCOPE_ALL, topics);
                		}
                	}
                }
            }
            
            @Override
            public void afterResponse(int command, int ret, Object response, Bundle outParams) {
                if (ret == 0) {
                    EventTopicListRes res = (EventTopicListRes) response;
                    if (res != null) {
                        List<EventTopic> topics = res.getList();
                        if (clear) {
                        	if (topicCache == null)
                        		topicCache = new ArrayMap<String, List<EventTopic>>();
                        	topicCache.remove(EVENT_POST_SCOPE_ALL);
                        	topicCache.put(EVENT_POST_SCOPE_ALL, topics);
                        } else {
                        	if (topics != null) {
                        		if (topicCache == null)
                            		topicCache = new ArrayMap<String, List<EventTopic>>();
                        		List<EventTopic> topicList = topicCache.get(EVENT_POST_SCOPE_ALL);
                        		if (topicList == null) {
                        			topicList = new ArrayList<EventTopic>();
                        		}
                        		topicList.addAll(topics);
                        		topicCache.remove(EVENT_POST_SCOPE_ALL);
                        		topicCache.put(EVENT_POST_SCOPE_ALL, topicList);
                        	}
                        }
                    }
                }
                outParams.putInt("count", EVENT_TOPIC_REQUEST_COUNT);
            }
        };
        return mRPCClient.runGetHttps("/event/topic/list/get", params, EventTopicListRes.class, responseListener, null);
	}
	
	/**
	 * Loads one page of posts for a topic and scope. A clearing page replaces that scope's posts
	 * and users in the database and refreshes the stickers of the first returned topic; later
	 * pages change memory only. Returns the request id from the RPC client.
	 */
	public int refreshEventPostList(long tid, final String scope, long start, final boolean clear) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        params.put("scope", scope);
        params.put("count", EVENT_POST_REQUEST_COUNT);
        if(start > 0)
            params.put("start", start);
        
		CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int command, int ret, Object response) {
                if (ret == 0) {
                    EventPostListRes res = (EventPostListRes) response;
                	if (res != null && clear) {
                		EventPostDao.Instance().deletePostByScope(scope, tid);
                		EventPostDao.Instance().insertPosts(createPostKey(scope, tid), res.getList());
                		
                		EventUserDao.Instance().deteleAllByScope(scope);
                        EventUserDao.Instance().insertList(res.getUserList(), scope);

                        List<EventTopic> topics = res.getTopicList();
                        if (topics != null && !topics.isEmpty()) {
                            EventTopic topic = topics.get(0);
                            if (topic != null) {
                                // Stickers are keyed by the returned topic's tid (0 when missing)
                                // with 0 as the second argument. Old entries are deleted before
                                // the description is saved and the new list is inserted and
                                // downloaded.
                                long tid = topic.getTid() == null ? 0 : topic.getTid();
                                //delete all the sticker of this topic
                                StickerDao.Instance().deletePasterList(tid, 0);
                                //save sticker descriptions
                                EventPasterGroup group = topic.getEventPasterGroup();
                                if (group != null) {
                                    List<PasterInfo> pasterInfos = group.getPasterInfoJson();
                                    BTEngine.singleton().getSpMgr().saveStickerDescription(tid, 0, group.getDesc());
                                    if (pasterInfos != null && !pasterInfos.isEmpty()) {
                                        //insert new sticker list
                                        StickerDao.Instance().insertPasterList(pasterInfos, tid, 0);
                                        //download resource
                                        BTStickerEngine.getInstance().downloadStickerList(pasterInfos);
                                    }
                                }
                            }
                        }
                	}
                }
            }
            
            @Override
            public void afterResponse(int command, int ret, Object response, Bundle outParams) {
                if (ret == 0) {
                    EventPostListRes res = (EventPostListRes) response;
                    int postKey = createPostKey(scope, tid);
                	if (res != null) {
                		cacheUsers(res.getUserList());
                		List<EventPost> newPosts = res.getList();
                		// A clearing page merges the server posts with this topic's local posts
                		// newest first and replaces the cached list; a later page is appended as
                		// it arrives.
                		if (clear) {
                            if (postCache == null) {
                                postCache = new SparseArrayCompat<List<EventPost>>();
                            }
                            List<EventPost> localPosts = EventPostDao.Instance().queryLocalPostList(tid);
                            postCache.put(postKey, mergePostLists(newPosts, localPosts));
						} else if (newPosts != null) {
							if (postCache == null) {
								postCache = new SparseArrayCompat<List<EventPost>>();
							}
							List<EventPost> allPosts = postCache.get(postKey);
							if (allPosts == null) {
								allPosts = new ArrayList<EventPost>();
							}
							allPosts.addAll(newPosts);
							postCache.put(postKey, allPosts);
						}
                	}
                }
                outParams.putInt("count", EVENT_POST_REQUEST_COUNT);
            }
        };
		return mRPCClient.runGetHttps("/event/topic/post/list/get", params, EventPostListRes.class, responseListener, null);
	}
	
	/**
	 * Uses the same paging as refreshEventPostList for the user's own posts across topics, stored
	 * under the owned key with tid 0 (3000). Posts and their topics are both replaced on a
	 * clearing page and appended on later pages.
	 */
	public int refreshOwnEventPostList(long start, final boolean clear) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("count", EVENT_POST_REQUEST_COUNT);
		if(start > 0)
			params.put("start", start);
		CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {
				if (ret == 0) {
					EventPostListRes res = (EventPostListRes) response;
					if (res != null && clear) {
						EventTopicDao.Instance().deleteTopicByScope("owned");
						EventTopicDao.Instance().insertTopics("owned", res.getTopicList());
						EventPostDao.Instance().deletePostByScope("owned", 0);
						EventPostDao.Instance().insertPosts(createPostKey("owned", 0), res.getList());
						EventUserDao.Instance().deteleAllByScope("owned");
						EventUserDao.Instance().insertList(res.getUserList(), "owned");
					}
				}
			}
			
			@Override
			public void afterResponse(int command, int ret, Object response, Bundle outParams) {
				if (ret == 0) {
					final EventPostListRes res = (EventPostListRes) response;
					int postKey = createPostKey("owned", 0);
					// Local posts for tid 0 are read before the response is checked, but they are
					// used only when clear is true.
					List<EventPost> localPosts = queryLocalPostList2(0);
					if (res != null) {
						cacheUsers(res.getUserList());
						List<EventPost> newPosts = res.getList();
						List<EventTopic> newTopics = res.getTopicList();
						if (clear) {
                            if (postCache == null) {
                                postCache = new SparseArrayCompat<List<EventPost>>();
                            }
                            List<EventPost> posts = mergePostLists(newPosts, localPosts);
                            postCache.put(postKey, posts);
                            if (topicCache == null)
                                topicCache = new ArrayMap<String, List<EventTopic>>();
                            topicCache.remove("owned");
                            topicCache.put("owned", newTopics);
						} else {
                            if (newPosts != null) {
                                if (postCache == null) {
                                    postCache = new SparseArrayCompat<List<EventPost>>();
                                }
                                List<EventPost> allPosts = postCache.get(postKey);
                                if (allPosts == null) {
                                    allPosts = new ArrayList<EventPost>();
                                }
                                allPosts.addAll(newPosts);
                                postCache.put(postKey, allPosts);
                            }
                            if (newTopics != null) {
                                if (topicCache == null)
                                    topicCache = new ArrayMap<String, List<EventTopic>>();
                                List<EventTopic> allTopics = topicCache.get("owned");
                                if (allTopics == null)
                                    allTopics = new ArrayList<EventTopic>();
                                allTopics.addAll(newTopics);
                                topicCache.remove("owned");
                                topicCache.put("owned", allTopics);
                            }
						}
					}
				}
				outParams.putInt("count", EVENT_POST_REQUEST_COUNT);
			}
		};
		return mRPCClient.runGetHttps("/event/owned/post/list/get", params, EventPostListRes.class, responseListener, null);
	}
	
	/**
	 * Sends a like for a post; code 15004 is handled like success. The database copy is read from
	 * the given scope, updated, and written back under the hot, latest and owned keys of the topic
	 * and the owned tid-0 key.
	 */
	public int requestAddLike(final String scope, final long tid, final long pid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pid", pid);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {
				// 15004: the post has already been liked
				if (ret == 0 || ret == 15004) {
                    EventPost oldEventPost = EventPostDao.Instance().queryPost(pid, tid, scope);
                    if (oldEventPost != null) {
                        // Example: a stored likeNum of 3 with ret 0 becomes 4 with liked=true.
                        // With ret 15004 it stays 3 and is written only if liked was not yet set.
                        // A null or negative count counts as 0, so ret 0 then stores 1.
                        int likeNum = oldEventPost.getLikeNum() != null ? oldEventPost.getLikeNum() : 0;
                        likeNum = likeNum >= 0 ? likeNum : 0;
                        boolean changed = false;
                        if (ret == 0) {
                            oldEventPost.setLikeNum(likeNum + 1);
                            changed = true;
                        }
                        if (!changed && (oldEventPost.getLiked() == null || !oldEventPost.getLiked())) {
                            changed = true;
                        }
                        if (changed) {
                            oldEventPost.setLiked(true);
                            int postKey = createPostKey("hot", tid);
                            EventPostDao.Instance().updatePost(postKey, oldEventPost);
                            postKey = createPostKey("latest", tid);
                            EventPostDao.Instance().updatePost(postKey, oldEventPost);
                            postKey = createPostKey("owned", tid);
                            EventPostDao.Instance().updatePost(postKey, oldEventPost);
                            postKey = createPostKey("owned", 0);
                            EventPostDao.Instance().updatePost(postKey, oldEventPost);
                        }
                    }
				}
			}
			
			@Override
			public void afterResponse(int command, int ret, Object response, Bundle outParams) {
				// The same four cached lists are changed in place. Here a null like count stays
				// null, unlike on the database path. outParams gets the pid in every case.
				if (ret == 0 || ret == 15004) {
					if (postCache != null) {
						int postKey = createPostKey("hot", tid);
						List<EventPost> newPostList = postCache.get(postKey);
						EventPost post = findPostById(newPostList, pid);
						if (post != null) {
							if (ret == 0) {
								if (post.getLikeNum() != null) {
									int likeNum = post.getLikeNum() + 1;
									post.setLikeNum(likeNum);
								}
							}
                            post.setLiked(true);
						}
						postKey = createPostKey("latest", tid);
						newPostList = postCache.get(postKey);
						post = findPostById(newPostList, pid);
						if (post != null) {
							if (ret == 0) {
								if (post.getLikeNum() != null) {
									int likeNum = post.getLikeNum() + 1;
									post.setLikeNum(likeNum);
								}
							}
                            post.setLiked(true);
						}
						postKey = createPostKey("owned", tid);
						newPostList = postCache.get(postKey);
						post = findPostById(newPostList, pid);
						if (post != null) {
							if (ret == 0) {
								if (post.getLikeNum() != null) {
									int likeNum = post.getLikeNum() + 1;
									post.setLikeNum(likeNum);
								}
							}
                            post.setLiked(true);
						}
						postKey = createPostKey("owned", 0);
						newPostList = postCache.get(postKey);
						post = findPostById(newPostList, pid);
						if (post != null) {
							if (ret == 0) {
								if (post.getLikeNum() != null) {
									int likeNum = post.getLikeNum() + 1;
									post.setLikeNum(likeNum);
								}
							}
                            post.setLiked(true);
						}
					}
				}
				outParams.putLong("event_post_id", pid);
			}
		};
		return mRPCClient.runPostHttps("/event/post/like", params, null, CommonRes.class, listener);
	}
	
	/**
	 * No listener is given, so nothing is cached or stored locally.
	 */
	public int requestAddVisit(long pid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pid", pid);
		return mRPCClient.runPostHttps("/event/post/visit", params, null, CommonRes.class, null);
	}
	
	/**
	 * Sends the EventPost as the request body with no query parameters. On success the server's
	 * copy is stored under the "latest" key, and the topic's post count rises by one (null becomes
	 * 1) with hasJoin set.
	 */
	public int requestCreatePost(final EventPost post) {
		CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {
				if (ret == 0) {
					NewEventPostRes res = (NewEventPostRes) response;
					long topicId = 0;
	                if (post.getTid() != null)
	                    topicId = post.getTid();
	                if (res != null && res.getPost() != null) {
	                	EventPostDao.Instance().insertPost(createPostKey("latest", topicId), res.getPost());
	                }
	                EventTopic topic = EventTopicDao.Instance().queryTopic(topicId, EVENT_POST_SCOPE_ALL);
                    if (topic == null) {
                        topic = EventTopicDao.Instance().queryTopic(topicId, "owned");
                    }
                    if (topic != null) {
                        topic.setHasJoin(true);
                        int postNum = topic.getPostNum() != null ? topic.getPostNum() + 1 : 1;
                        topic.setPostNum(postNum);
                        EventTopicDao.Instance().updateAllTopic(topic);
                    }
				}
			}
			
			@Override
			public void afterResponse(int command, int ret, Object response, Bundle outParams) {
				NewEventPostRes res = null;
				EventPost cachePost = null;
				// The memory side puts the server's post at the head of the latest list and
				// updates the topic found through the engine's EventMgr in the scope caches or the
				// skip list. The ids go into outParams only when the server returned a post.
				if (ret == 0) {
					res = (NewEventPostRes) response;
					if (res != null) {
						cachePost = res.getPost();
                        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
                        long topicId = 0;
                        if (post.getTid() != null)
                            topicId = post.getTid();
                        cachePost("latest", topicId, cachePost, true);
                        EventTopic topic = eventMgr.getEventTopicFromCache(topicId);
                        if (topic == null) {
                            topic = eventMgr.getSkipEventTopic(topicId);
                        }
	                    if (topic != null) {
	                    	int postNum = topic.getPostNum() != null ? topic.getPostNum() + 1 : 1;
	                    	topic.setPostNum(postNum);
	                    	topic.setHasJoin(true);
	                        updateTopicInCache(topic);
	                        updateEventTopicInSkipCache(topic);
	                    }
	                }
				}
				if (cachePost != null) {
					outParams.putLong("event_post_id", cachePost.getPid());
					outParams.putLong("event_topic_id", cachePost.getTid());
				}
			}
		};
		return mRPCClient.runPostHttps("/event/post/new", null, post, NewEventPostRes.class, responseListener);
	}
	
	/**
	 * Fetches one topic with its first posts, sending the secret and postCount as given. A topic
	 * whose status is 2 has its posts stored under "rank"; any other status uses "latest". The
	 * database rows and the cached list for that key are replaced, not merged.
	 */
	public int refreshEventTopicOnly(final long tid, final String secret) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		params.put("secret", secret);
		params.put("postCount", EVENT_POST_REQUEST_COUNT);
		CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {
				if (ret == 0) {
                    EventTopicRes res = (EventTopicRes) response;
                    if (res != null) {
                        EventTopic topic = res.getTopic();
                        String scope = "latest";
                        if (topic != null && topic.getStatus() != null && 2 == topic.getStatus()) {
                            scope = "rank";
                        }
                        EventPostDao.Instance().deletePostByScope(scope, tid);
                        EventPostDao.Instance().insertPosts(createPostKey(scope, tid), res.getPostList());
                        //update users
                        EventUserDao.Instance().deteleAllByScope(scope);
                        EventUserDao.Instance().insertList(res.getUserList(), scope);
                    }
                }
			}
			
			@Override
			public void afterResponse(int command, int ret, Object response, Bundle outParams) {
				if (ret == 0) {
                    EventTopicRes res = (EventTopicRes) response;
                    if (res != null) {
                        EventTopic topic = res.getTopic();
                        String scope = "latest";
                        if (topic != null && topic.getStatus() != null && 2 == topic.getStatus()) {
                            scope = "rank";
                        }
                        int postKey = createPostKey(scope, tid);
                        cacheUsers(res.getUserList());
                        //update skiped topic list
                        addEventTopicInSkipCache(topic);
						//update cached topic
						updateTopicInCache(topic);
                        //update cached post, direct replacement
                        List<EventPost> posts = res.getPostList();
                        if (postCache == null) {
                            postCache = new SparseArrayCompat<List<EventPost>>();
                        }
                        postCache.put(postKey, posts);
                    }
                    // Recorded whenever ret is 0, even if the response body is null;
                    // isNeedRefreshSkipTopic then returns false for this topic for the next hour.
                    putSkipRefreshTime(tid, System.currentTimeMillis());
                }
			}
		};
		return mRPCClient.runGetHttps("/event/topic/get", params, EventTopicRes.class, responseListener, null);
	}
	
	/**
	 * Only the topic in the response is used: it replaces the matching entry in the "all" cache or
	 * is appended through cacheTopic. The post itself is not cached here.
	 */
	public int refreshEventPostById(final long pid, final String secret) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pid", pid);
		params.put("secret", secret);
		CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {}
			@Override
			public void afterResponse(int command, int ret, Object response, Bundle outParams) {
				boolean replaced = false;
				if (ret == 0) {
					EventPostRes res = (EventPostRes) response;
					if (res != null) {
						EventTopic topic = res.getEventTopic();
						cacheUsers(res.getUserList());
						if (topic != null) {
							long tid = 0;
							if (topic.getTid() != null)
								tid = topic.getTid();
							if (topicCache != null) {
								List<EventTopic> topics = topicCache.get(EVENT_POST_SCOPE_ALL);
								if (topics != null) {
									EventTopic eventTopic;
									for (int i = 0; i < topics.size(); i++) {
										eventTopic = topics.get(i);
										if (eventTopic != null && eventTopic.getTid() != null && 
												eventTopic.getTid() == tid) {
											topics.set(i, topic);
											replaced = true;
											break;
										}
									}
								}
							}
							if (!replaced) {
								cacheTopic(EVENT_POST_SCOPE_ALL, topic);
							}
						}
					}
				}
				// clear_cache is true whenever no cached topic was replaced, which includes a
				// failed request and a response without a topic.
				outParams.putBoolean("clear_cache", !replaced);
			}
		};
		return mRPCClient.runGetHttps("/event/post/get/by/id", params, EventPostRes.class, responseListener, null);
	}
	
	/**
	 * Pages the trial reports of a topic. A clearing page updates the topic in the database and
	 * the scope caches, takes the default report and replaces the topic's list; later pages are
	 * appended when non-null.
	 */
	public int refreshTrialReports(final long tid, final String secret, long start, final boolean clear) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("count", EVENT_POST_REQUEST_COUNT);
		params.put("tid", tid);
		params.put("secret", secret);
		if (start > 0)
			params.put("start", start);
		
		CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {
				// Only a clearing page writes the topic to the database.
				if (ret == 0 && clear) {
					TrialReportListRes res = (TrialReportListRes) response;
					if (res != null) {
						EventTopic eventTopic = res.getEventTopic();
						if (eventTopic != null) {
							EventTopicDao.Instance().updateAllTopic(eventTopic);
						}
					}
				}
			}
			
			@Override
			public void afterResponse(int command, int ret, Object response, Bundle outParams) {
				if (ret == 0) {
					TrialReportListRes res = (TrialReportListRes) response;
					if (res != null) {
						List<TrialReport> newReports = res.getReportList();
						if (clear) {
							EventTopic topic = res.getEventTopic();
							updateTopicInCache(topic);
							
							// Replaced even with null when the response carries no default report.
							defaultReport = res.getTrialReport();
							if (trialReportCache == null)
								trialReportCache = new ArrayMap<Long, List<TrialReport>>();
							trialReportCache.remove(tid);
							trialReportCache.put(tid, newReports);
						} else {
							if (newReports != null) {
								if (trialReportCache == null)
									trialReportCache = new ArrayMap<Long, List<TrialReport>>();
								List<TrialReport> reports = trialReportCache.get(tid);
								if (reports == null) {
									reports = new ArrayList<TrialReport>();
								}
								reports.addAll(newReports);
								trialReportCache.remove(tid);
								trialReportCache.put(tid, reports);
							}
						}
					}
				}
				outParams.putInt("count", EVENT_POST_REQUEST_COUNT);
			}
		};
		return mRPCClient.runGetHttps("/event/trial/reports/get", params, TrialReportListRes.class, onResponseListener, null);
	}
	
	/**
	 * Sends the report as the body. On success the server's report goes to the head of its topic's
	 * cached list when its tid is positive; nothing reaches the database and outParams is not
	 * changed.
	 */
	public int refreshAddTrialReport(final TrialReport report) {
		CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int command, int ret, Object response) {}
			@Override
			public void afterResponse(int command, int ret, Object response, Bundle outParams) {
				if (ret == 0) {
					TrialReportRes res = (TrialReportRes) response;
					if (res != null) {
						TrialReport newReport = res.getTrialReport();
						if (newReport != null) {
							long tid = 0;
							if (newReport.getTid() != null)
								tid = newReport.getTid();
							if (tid > 0) {
								if (trialReportCache == null)
									trialReportCache = new ArrayMap<Long, List<TrialReport>>();
								List<TrialReport> reports = trialReportCache.get(tid);
								if (reports == null)
									reports = new ArrayList<TrialReport>();
								reports.add(0, newReport);
								trialReportCache.remove(tid);
								trialReportCache.put(tid, reports);
							}
						}
					}
				}
			}
		};
		return mRPCClient.runPostHttps("/event/trial/report/add", null, report, TrialReportRes.class, onResponseListener);
	}

	/**
	 * Compresses an image into a temp file and uploads it in the background, reporting through
	 * uploadListener. Returns 0 without a request when no temp file can be created; otherwise it
	 * returns the new request id at once, before the copy or upload has run.
	 */
	public int uploadReportImg(final String filePath, final FileUploadListener uploadListener) {
		String type = BTFileUtils.getFileType(filePath);
		if (type == null) {
			type = null;
		}
		File dst = null;
		try {
			// The file type becomes the suffix; File.createTempFile uses ".tmp" when the suffix is
			// null.
			dst = File.createTempFile("event_report", type);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dst == null) {
			if (uploadListener != null) {
				uploadListener.onFileUpload(100, 0, filePath, null);
			}
			return 0;
		}
		
		final String tempPath = dst.getAbsolutePath();
		final int requestId = mRPCClient.generateRequestID();
		new Thread(new Runnable() {
			@Override
			public void run() {
		        // The empty temp file is deleted first, so only its path is left for copyPhoto to
		        // write to.
		        File cfgDst = new File(tempPath);
		        if (cfgDst.exists())
		            cfgDst.delete();
		        
		        boolean res = false;
		        try {
					// The numeric arguments are passed to BTBitmapUtils unchanged. An
					// OutOfMemoryException is printed and handled like a failed copy.
					res = BTBitmapUtils.copyPhoto(context, filePath, tempPath,
					        800, 800,
					        85, false, 0, 0, null);
				} catch (OutOfMemoryException e1) {
					e1.printStackTrace();
				}
				// On failure the listener gets 106 with the request id and the temp file is
				// removed.
				if (!res) {
					if (uploadListener != null) {
						uploadListener.onFileUpload(106, requestId, filePath, null);
					}
					if (cfgDst.exists()) {
						cfgDst.delete();
					}
					return;
				}

		        // The upload descriptor carries the file type derived from the source extension,
		        // the temp path and the "event" farm; the runnable receives the compressed file's
		        // length.
		        LocalFileData lfd = new LocalFileData();
		        String t = BTFileUtils.getFileType(filePath);
		        int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(t);
		        lfd.setFileType(fileType);
		        lfd.setUploadTempPath(tempPath);
		        lfd.setFarm("event");
		        // Only the FileDataRes form of onFileUploadDone reports a result; the progress
		        // callbacks and the other done callback are empty.
		        final FileUploadRunnable uploadRunnable = new FileUploadRunnable(lfd, cfgDst.length(), new com.dw.btime.engine.FileUploadListener() {
					@Override
					public void onNewProgress(LocalFileData lfd, int progress,
							long fileSize) {
						
					}
					@Override
					public void onNewActProgress(LocalFileData lfd, int progress,
							long fileSize) {
						
					}
					@Override
					public void onFileUploadDone(LocalFileData lfd, int requestID) {
						
					}
					@Override
					public void onFileUploadDone(LocalFileData lfd, FileDataRes res,
							String funcTag) {
						// ret is the server's rc, or 107 when there is no response. When ret is 0
						// and file data is present, the temp file is moved to the second path from
						// getLargeImageUrl and that path is registered with FileCacheMgr.
						int ret;
						FileData fileData = null;
						if(res != null) {
							ret = res.getRc();
							fileData = res.getFileData();
							if(ret == 0) {
								if(fileData != null) {
									String gUrl[] = ImageUrlUtil.getLargeImageUrl(fileData);
									if(gUrl != null) {
										File srcFile = new File(lfd.getUploadTempPath());
										File destFile = new File(gUrl[1]);
										srcFile.renameTo(destFile);
										
								        FileCacheMgr fcMgr = FileCacheMgr.Instance();
								        fcMgr.addFile(gUrl[1]);
									}
								}
							}
						} else {
							ret = 107;
						}
						if (uploadListener != null) {
							uploadListener.onFileUpload(ret, requestId, filePath, fileData);
						}
						// Removes the temp file when it is still at its old path, for example
						// after an error.
						File cfgDst = new File(tempPath);
				        if (cfgDst.exists()) {
				            cfgDst.delete();
				        }
					}
				}, 0, 0, -1);
		        // The upload runs on a further thread, so the compression thread ends right after
		        // starting it.
		        new Thread(uploadRunnable).start();
			}
		}).start();
		return requestId;
	}
}
