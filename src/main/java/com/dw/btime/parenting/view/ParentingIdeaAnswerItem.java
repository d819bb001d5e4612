/*
 * Builds a list-item model from an Answer. It copies the ids, like state and tracking data, looks
 * up the author's name and avatar through the engine's idea manager, and flattens the answer's
 * JSON content into plain text. The constructor fills every field from scratch. update refreshes
 * an existing item in place: it keeps the old aid when the new one is null, and it rebuilds the
 * avatar FileItem only when the avatar string changes. Both parse content the same way, keeping
 * only entries of type 0 with non-null data and joining them with blank lines.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ParentingIdeaAnswerItem extends BaseItem {
    /**
     * Copied from answer.getAid(). The constructor sets it to 0 when that is null, but update
     * leaves the previous value.
     */
    public long aid;
    public long uid;
    public String screenName;
    public String avatar;
    public String content;
    public boolean isLiked;
    public int likeNum;
    public String logTrackInfo;
    public List<AdTrackApi> adTrackApiList;

    public ParentingIdeaAnswerItem(int type, Answer answer) {
        super(type);
        isLiked = false;
        // With a null answer, every field keeps its Java default (null strings, zero numbers,
        // false) and key is never assigned.
        if (answer != null) {
            logTrackInfo = answer.getLogTrackInfo();
            adTrackApiList = answer.getTrackApiList();
            if (answer.getAid() != null)
                aid = answer.getAid();
            else
                aid = 0;

            // key is derived from aid, so it must come after the aid assignment. It must also come
            // before the avatar FileItem below, which is built with this key.
            key = createKey(aid);
            if (answer.getLikeNum() != null)
                likeNum = answer.getLikeNum();
            else
                likeNum = 0;

            if (answer.getUid() != null) {
                uid = answer.getUid();
                // Author name and avatar come from the idea manager's user data for this uid, not
                // from the Answer itself. If no user is found there, screenName and avatar stay
                // null in the constructor.
                BTEngine engine = BTEngine.singleton();
                User userData = engine.getIdeaMgr().findUserData(uid);
                if (userData != null) {
                    if (!TextUtils.isEmpty(userData.getDisplayName())) {
                        screenName = userData.getDisplayName();
                    } else {
                        screenName = "";
                    }
                    if (!TextUtils.isEmpty(userData.getAvatar())) {
                        avatar = userData.getAvatar();
                        // The avatar becomes the item's avatarItem. A value containing "http" is
                        // stored as the FileItem url, and any other value is stored as gsonData.
                        FileItem fileItem = new FileItem(type, 0, key);
                        if (userData.getAvatar().contains("http")) {
                            fileItem.url = userData.getAvatar();
                        } else {
                            fileItem.gsonData = userData.getAvatar();
                        }
                        avatarItem = fileItem;
                    }
                }
            } else {
                uid = 0;
            }
            if (answer.getLiked() != null)
                isLiked = answer.getLiked();
            else
                isLiked = false;

            if (!TextUtils.isEmpty(answer.getData())) {
                Gson gson = GsonUtil.createGson();
                List<ContentData> result = null;
                try {
                    // A parse failure is caught and printed. result then stays null, so content
                    // falls through to "".
                    result = gson.fromJson(answer.getData(), new TypeToken<List<ContentData>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.size() > 0) {
                    StringBuilder builder = new StringBuilder("");
                    // flag stays true until the first kept entry, so the "\n\n" separator only
                    // goes between entries. For example, [type 0 "A", type 1 "x", type 0 "B"]
                    // gives "A\n\nB"; the type-1 entry is skipped.
                    boolean flag = true;
                    for (int i = 0; i < result.size(); i++) {
                        ContentData contentData = result.get(i);
                        if (contentData.getType() != null && contentData.getType() == 0 && contentData.getData() != null) {
                            if (!flag) {
                                builder.append("\n\n").append(contentData.getData());
                            } else {
                                builder.append(contentData.getData());
                                flag = false;
                            }
                        }
                    }
                    content = builder.toString();
                } else {
                    content = "";
                }
            } else {
                content = "";
            }
        }
    }

    /**
     * Refreshes this item in place from a newer Answer. key is never recomputed here, so it keeps
     * the value built from the constructor's aid. type is used only for a rebuilt avatar FileItem.
     */
    public void update(int type, Answer answer) {
        if (answer != null) {
            logTrackInfo = answer.getLogTrackInfo();
            adTrackApiList = answer.getTrackApiList();
            if (answer.getAid() != null)
                aid = answer.getAid();

            if (answer.getLikeNum() != null)
                likeNum = answer.getLikeNum();
            else
                likeNum = 0;

            if (answer.getUid() != null) {
                uid = answer.getUid();
                BTEngine engine = BTEngine.singleton();
                User userData = engine.getIdeaMgr().findUserData(uid);
                if (userData != null) {
                    if (!TextUtils.isEmpty(userData.getDisplayName())) {
                        screenName = userData.getDisplayName();
                    } else {
                        screenName = "";
                    }
                    if (!TextUtils.isEmpty(userData.getAvatar())) {
                        // The avatar item is rebuilt only when the new avatar differs from the
                        // avatar field, which is then set to the new avatar.
                        if (!TextUtils.equals(userData.getAvatar(), avatar)) {
                            avatar = userData.getAvatar();
                            // The new FileItem reuses the existing key, so the avatar stays tied
                            // to this item's original identity.
                            FileItem fileItem = new FileItem(type, 0, key);
                            if (userData.getAvatar().contains("http")) {
                                fileItem.url = userData.getAvatar();
                            } else {
                                fileItem.gsonData = userData.getAvatar();
                            }
                            avatarItem = fileItem;
                        }
                    }
                } else {
                    // Unlike the constructor, a missing user here clears all author fields, so a
                    // stale name or avatar from an earlier bind is not kept.
                    screenName = "";
                    avatar = null;
                    avatarItem = null;
                }

            } else {
                // A null uid resets uid to 0 but leaves screenName, avatar and avatarItem as they
                // were.
                uid = 0;
            }
            if (answer.getLiked() != null)
                isLiked = answer.getLiked();
            else
                isLiked = false;

            // Same flattening as the constructor: only type-0 entries with non-null data, joined
            // by blank lines. A failed or empty parse gives "".
            if (!TextUtils.isEmpty(answer.getData())) {
                Gson gson = GsonUtil.createGson();
                List<ContentData> result = null;
                try {
                    result = gson.fromJson(answer.getData(), new TypeToken<List<ContentData>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.size() > 0) {
                    StringBuilder builder = new StringBuilder("");
                    boolean flag = true;
                    for (int i = 0; i < result.size(); i++) {
                        ContentData contentData = result.get(i);
                        if (contentData.getType() != null && contentData.getType() == 0 && contentData.getData() != null) {
                            if (!flag) {
                                builder.append("\n\n").append(contentData.getData());
                            } else {
                                builder.append(contentData.getData());
                                flag = false;
                            }
                        }
                    }
                    content = builder.toString();
                } else {
                    content = "";
                }
            } else {
                content = "";
            }
        }
    }
}
