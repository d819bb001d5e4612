package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bravero.webser.advertisement.api.AdBanner;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.forum.api.ForumGroup;
import com.bravero.webser.forum.api.IForum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Forum groups by tag (-1 joined, 0 not joined, other tags the server's categories) and the forum
 * banners; banners the user closed stay hidden.
 */
public class ForumMgr extends BaseMgr {

    /** The reply of the group list: the groups of each tag and the banners. */
    static class GroupsRes extends CommonRes {
        List<GroupTag> tags;
        List<AdBanner> banners;
        Integer isSimplify;
    }

    static class GroupTag {
        Integer tag;
        List<ForumGroup> groups;
    }

    private final HashMap<Integer, List<ForumGroup>> groups = new HashMap<>();
    private List<AdBanner> banners;
    private SharedPreferences prefs;

    ForumMgr() {
        super("RPC-ForumMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
        prefs = context.getSharedPreferences("forum_mgr", Context.MODE_PRIVATE);
    }

    public List<ForumGroup> getGroupsByTag(int tag) {
        synchronized (groups) {
            return groups.get(tag);
        }
    }

    /** The banners not closed by the user. */
    public List<AdBanner> getForumBanners() {
        Set<String> removed = prefs.getStringSet("removed_banners", new HashSet<String>());
        List<AdBanner> out = new ArrayList<>();
        synchronized (groups) {
            if (banners == null) {
                return null;
            }
            for (AdBanner b : banners) {
                if (b != null && (b.getId() == null || !removed.contains(String.valueOf(b.getId())))) {
                    out.add(b);
                }
            }
        }
        return out;
    }

    public void addForumRemovedBanner(int id) {
        Set<String> removed = new HashSet<>(prefs.getStringSet("removed_banners", new HashSet<String>()));
        removed.add(String.valueOf(id));
        prefs.edit().putStringSet("removed_banners", removed).apply();
    }

    public int refreshGroups(final boolean withBanners) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("needBanner", withBanners);
        return mRPCClient.runGetHttps(IForum.APIPATH_GROUP_GET, params, GroupsRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0 || data == null) {
                    return;
                }
                GroupsRes res = (GroupsRes) data;
                if (res.isSimplify != null) {
                    prefs.edit().putInt("is_simplify", res.isSimplify).apply();
                }
                synchronized (groups) {
                    groups.clear();
                    if (res.tags != null) {
                        for (GroupTag t : res.tags) {
                            if (t != null && t.tag != null) {
                                groups.put(t.tag, t.groups);
                            }
                        }
                    }
                    if (withBanners) {
                        banners = res.banners;
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
            }
        }, null);
    }
    private final HashMap<Long, com.dw.btime.dto.community.User> users = new HashMap<>();
    private com.bravero.webser.forum.api.Topic msgTopic;

    /** 1 when the group list shows its simple form (a setting of the list reply), else 0. */
    public int getIsSimplify() {
        return prefs.getInt("is_simplify", 0);
    }

    public void addUsersToCache(List<com.dw.btime.dto.community.User> list) {
        if (list == null) {
            return;
        }
        synchronized (users) {
            for (com.dw.btime.dto.community.User u : list) {
                if (u != null && u.getUid() != null) {
                    users.put(u.getUid(), u);
                }
            }
        }
    }

    /** The topic a message opened. */
    public void setMsgTopic(com.bravero.webser.forum.api.Topic topic) {
        msgTopic = topic;
    }

    /** Joins the group; the groups are loaded again after it. */
    public int requestGroupAdd(int type, final long gid, final boolean fromList, int position) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("gid", gid);
        return mRPCClient.runPostHttps(IForum.APIPATH_GROUP_ADD, params, null, CommonRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("gid", gid);
                if (rc == 0) {
                    refreshGroups(false);
                }
            }
        });
    }
}
