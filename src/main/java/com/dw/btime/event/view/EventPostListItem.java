/*
 * Builds a list-row model of one event post from an EventPost. It copies ids, dates, counters and
 * flags, and looks up the topic title and the poster's data through the engine's EventMgr and
 * UserMgr. The constructor and update run the same steps. update differs in two ways: it first
 * resets the media fields, and it rebuilds the avatar only when the avatar string has changed, so
 * a row can be refreshed in place. Post items are split by type into one audio object, one video
 * FileItem and a list of picture FileItems, all keyed by this row's key, and getAllFileList
 * gathers avatar, video and pictures into one list.
 */
package com.dw.btime.event.view;

import android.text.TextUtils;

import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.bravero.webser.event.api.EventTopic;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventPostListItem extends BaseItem {
    public String secret;
    public long pid;
    public Date createTime;
    public Date updateTime;
    public String des;
    public FileItem video;
    /**
     * Built from the first type-2 item that has data, in local or remote form as EventMgr.isLocal
     * decides; localAudio records which form was used.
     */
    public Object audioData;
    public int audioProgress;
    public String topicTitle;
    public int likeNum;
    public long uid;
    public long tid;
    public int status;
    /**
     * Taken from EventPost.getLocal(), 0 when the post has none.
     */
    public int postState;
    public String avatar;
    public UserData userData;
    public int hot;
    public int rankCode;
    public String rankTag;
    public boolean liked;
    public int shareNum;
    public int visitNum;
    public int topicType;
    public String shareUrl;
    public Date postBabyBirthDay;//记录发贴时宝宝生日
    public int postBabyType;//记录发贴时宝宝类型
    public String innerUrl;
    public boolean isEllipsized = false;
    /**
     * Stays 4096 unless the post holds a type-1 item, which sets it to 1; update puts it back to
     * 4096 before scanning the items again.
     */
    public int postType = 4096;
    public boolean localAudio;
    public String logTrackInfo;

    /**
     * Fills every post field from eventPost. A null eventPost leaves them all at their declared
     * defaults and key unset; only topicType and the item type passed to the superclass are
     * stored.
     */
    public EventPostListItem(EventPost eventPost, int topicType, int itemType) {
        super(itemType);
        this.topicType = topicType;
        if (eventPost != null) {
            postBabyBirthDay = eventPost.getBabyBirthday();
            // postBabyType is assigned only when the post has a baby type, so here it otherwise
            // stays 0.
            if (eventPost.getBabyType() != null) {
                postBabyType = eventPost.getBabyType();
            }
            logTrackInfo = eventPost.getLogTrackInfo();
            audioData = null;
            // A missing pid becomes 0, and key is then built from createKey(0).
            if (eventPost.getPid() != null) {
                this.pid = eventPost.getPid();
            } else {
                this.pid = 0;
            }
            // key is derived from pid before any FileItem is made, because the avatar, picture and
            // video FileItems below are all created with it.
            this.key = createKey(this.pid);
            if (eventPost.getUid() != null) {
                this.uid = eventPost.getUid();
            } else {
                this.uid = 0;
            }
            if (eventPost.getTid() != null) {
                this.tid = eventPost.getTid();
            } else {
                this.tid = 0;
            }
            this.createTime = eventPost.getCreateTime();
            this.updateTime = eventPost.getUpdateTime();
            this.des = eventPost.getDes();

            EventMgr eventMgr = BTEngine.singleton().getEventMgr();
            // The topic title comes from EventMgr's topic for tid; when no topic is found the
            // title is an empty string rather than null.
            EventTopic eventTopic = eventMgr.getEventTopic(tid);
            if(eventTopic != null){
                topicTitle = eventTopic.getTitle();
            }else{
                topicTitle = "";
            }

            this.shareUrl = eventPost.getShareUrl();
            this.secret = eventPost.getSecret();

            // The poster's EventMgr data is fetched before the branch because the branch uses it
            // either as userData itself or as the source of the baby fields.
            UserData user = eventMgr.getEventUserData(this.uid);
            // For the current user's own post, UserMgr's UserData is preferred, and its baby
            // fields are overwritten from the EventMgr copy when that copy exists. Example: own
            // birthday null and EventMgr birthday set compares 0 with its millis, so the birthday
            // is copied. Both null compare 0 with 0, so nothing is set. The baby type is set on
            // every pass, to 0 when the EventMgr copy has none.
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.userData = BTEngine.singleton().getUserMgr().getUserData();
                if (this.userData != null) {
                    long existBirthday = 0;
                    if (this.userData.getBabyBirthday() != null) {
                        existBirthday = this.userData.getBabyBirthday().getTime();
                    }
                    if (user != null) {
                        long baseBirthday = 0;
                        if (user.getBabyBirthday() != null) {
                            baseBirthday = user.getBabyBirthday().getTime();
                        }
                        int babyType = 0;
                        if (user.getBabyType() != null) {
                            babyType = user.getBabyType();
                        }
                        if (existBirthday != baseBirthday) {
                            this.userData.setBabyBirthday(user.getBabyBirthday());
                        }
                        this.userData.setBabyType(babyType);
                    }
                } else {
                    // With no UserMgr data, fall back to the EventMgr copy, which may itself be
                    // null, leaving avatar unset.
                    this.userData = user;
                }
            } else {
                this.userData = user;
            }
            if (this.userData != null) {
                this.avatar = this.userData.getAvatar();
            }
            this.innerUrl = eventPost.getInnerUrl();
            // An avatar string containing "http" is stored as a direct url; any other non-empty
            // string is stored as gsonData instead.
            if (!TextUtils.isEmpty(this.avatar)) {
                this.avatarItem = new FileItem(this.itemType, 0, 2, this.key);
                this.avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    this.avatarItem.url = avatar;
                } else {
                    this.avatarItem.gsonData = avatar;
                }
            }

            if (eventPost.getLikeNum() != null) {
                this.likeNum = eventPost.getLikeNum();
            } else {
                this.likeNum = 0;
            }
            if (eventPost.getVisitNum() != null) {
                this.visitNum = eventPost.getVisitNum();
            } else {
                this.visitNum = 0;
            }
            if (eventPost.getShareNum() != null) {
                this.shareNum = eventPost.getShareNum();
            } else {
                this.shareNum = 0;
            }
            if (eventPost.getHot() != null) {
                this.hot = eventPost.getHot();
            } else {
                this.hot = 0;
            }
            // status and rankCode have no else branch: when the post lacks them they stay 0 here,
            // and in update they keep their previous values.
            if (eventPost.getStatus() != null) {
                this.status = eventPost.getStatus();
            }
            if (eventPost.getLocal() != null) {
                postState = eventPost.getLocal();
            } else {
                postState = 0;
            }
            if (eventPost.getRankCode() != null) {
                this.rankCode = eventPost.getRankCode();
            }
            if (eventPost.getLiked() != null) {
                this.liked = eventPost.getLiked();
            } else {
                this.liked = false;
            }
            this.rankTag = eventPost.getRankTag();

            List<EventPostItem> postItems = eventPost.getItemList();
            GsonUtil.createGson();
            if (postItems != null) {
                // i is the item's position in the full list, counting null, audio and video
                // entries, so picture indices can have gaps: items [audio, picture, picture] give
                // pictures 1 and 2.
                for (int i = 0; i < postItems.size(); i++) {
                    EventPostItem item = postItems.get(i);
                    if (item == null)
                        continue;

                    int type = 0;
                    // An item with no type counts as type 0 and goes to the picture list.
                    if (item.getType() != null)
                        type = item.getType();
                    if (type == 2) {
                        // Only the first type-2 item with data sets audioData, because audioData
                        // was set to null above; later audio items are skipped.
                        if (audioData == null && item.getData() != null) {
                            String data = item.getData();
                            localAudio = EventMgr.isLocal(item);
                            if (localAudio) {
                                audioData = FileDataUtils.createLocalFileData(data);
                            } else {
                                audioData = FileDataUtils.createFileData(data);
                            }
                        }
                    } else if (type == 0) {
                        FileItem fileItem = new FileItem(type, i, this.key);
                        fileItem.local = EventMgr.isLocal(item);
                        // Local pictures always keep their data as gsonData; remote ones go to url
                        // only when the data contains "http", otherwise also to gsonData.
                        if (fileItem.local) {
                            fileItem.gsonData = item.getData();
                        } else if (item.getData().contains("http")) {
                            fileItem.url = item.getData();
                        } else {
                            fileItem.gsonData = item.getData();
                        }
                        // The list is created on the first picture only, so a post with no
                        // pictures leaves fileItemList as it was.
                        if (this.fileItemList == null) {
                            this.fileItemList = new ArrayList<>();
                        }
                        this.fileItemList.add(fileItem);
                    } else if (type == 1) {
                        // Each type-1 item replaces video, so the last one in the list wins, and
                        // postType becomes 1.
                        this.video = new FileItem(type, i, this.key);
                        this.video.isVideo = true;
                        this.video.local = EventMgr.isLocal(item);
                        this.video.gsonData = item.getData();
                        postType = 1;
                    }
                }
            }
        }
    }

    /**
     * Refreshes this row from a newer EventPost using the constructor's steps. key and topicType
     * are left as they were, so the row keeps the key made from the pid it was built with, even
     * when pid changes here.
     */
    public void update(EventPost eventPost) {
        if (eventPost != null) {
            postBabyBirthDay = eventPost.getBabyBirthday();
            if (eventPost.getBabyType() != null) {
                postBabyType = eventPost.getBabyType();
            }
            logTrackInfo = eventPost.getLogTrackInfo();
            // The media fields are reset first because the item loop below only adds to them.
            // Without the reset, a post that dropped its audio or video would keep the old one,
            // and new pictures would be appended after the previous ones.
            audioData = null;
            video = null;
            postType = 4096;
            // The existing picture list is emptied and reused, not replaced, so anything holding
            // this list sees the new contents. video and postType start again from their defaults.
            if (fileItemList != null) {
                fileItemList.clear();
            }
            if (eventPost.getPid() != null) {
                this.pid = eventPost.getPid();
            } else {
                this.pid = 0;
            }
            if (eventPost.getUid() != null) {
                this.uid = eventPost.getUid();
            } else {
                this.uid = 0;
            }
            if (eventPost.getTid() != null) {
                this.tid = eventPost.getTid();
            } else {
                this.tid = 0;
            }
            this.createTime = eventPost.getCreateTime();
            this.updateTime = eventPost.getUpdateTime();
            this.des = eventPost.getDes();

            EventMgr eventMgr = BTEngine.singleton().getEventMgr();
            EventTopic eventTopic = eventMgr.getEventTopic(tid);
            if(eventTopic != null){
                topicTitle = eventTopic.getTitle();
            }else{
                topicTitle = "";
            }

            this.innerUrl = eventPost.getInnerUrl();
            this.shareUrl = eventPost.getShareUrl();
            this.secret = eventPost.getSecret();

            // Same poster lookup and own-user baby-field merge as in the constructor.
            UserData user = eventMgr.getEventUserData(this.uid);
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.userData = BTEngine.singleton().getUserMgr().getUserData();
                if (this.userData != null) {
                    long existBirthday = 0;
                    if (this.userData.getBabyBirthday() != null) {
                        existBirthday = this.userData.getBabyBirthday().getTime();
                    }
                    if (user != null) {
                        long baseBirthday = 0;
                        if (user.getBabyBirthday() != null) {
                            baseBirthday = user.getBabyBirthday().getTime();
                        }
                        int babyType = 0;
                        if (user.getBabyType() != null) {
                            babyType = user.getBabyType();
                        }
                        if (existBirthday != baseBirthday) {
                            this.userData.setBabyBirthday(user.getBabyBirthday());
                        }
                        this.userData.setBabyType(babyType);
                    }
                } else {
                    this.userData = user;
                }
            } else {
                this.userData = user;
            }
            String newAvatar = null;
            if (this.userData != null) {
                newAvatar = this.userData.getAvatar();
            }
            // The avatar FileItem is rebuilt only when the avatar string changes; TextUtils.equals
            // treats two nulls as equal. An unchanged avatar keeps its existing FileItem, and an
            // avatar that becomes empty or null drops avatarItem.
            if (!TextUtils.equals(newAvatar, this.avatar)) {
                this.avatar = newAvatar;
                if (TextUtils.isEmpty(this.avatar)) {
                    this.avatarItem = null;
                } else {
                    this.avatarItem = new FileItem(this.itemType, 0, 2, this.key);
                    this.avatarItem.isAvatar = true;
                    if (avatar.contains("http")) {
                        this.avatarItem.url = avatar;
                    } else {
                        this.avatarItem.gsonData = avatar;
                    }
                }
            }
            if (eventPost.getLikeNum() != null) {
                this.likeNum = eventPost.getLikeNum();
            } else {
                this.likeNum = 0;
            }
            if (eventPost.getVisitNum() != null) {
                this.visitNum = eventPost.getVisitNum();
            } else {
                this.visitNum = 0;
            }
            if (eventPost.getShareNum() != null) {
                this.shareNum = eventPost.getShareNum();
            } else {
                this.shareNum = 0;
            }
            if (eventPost.getHot() != null) {
                this.hot = eventPost.getHot();
            } else {
                this.hot = 0;
            }
            // As in the constructor, a missing status or rankCode keeps the current value instead
            // of resetting it to 0.
            if (eventPost.getStatus() != null) {
                this.status = eventPost.getStatus();
            }
            if (eventPost.getLocal() != null) {
                this.postState = eventPost.getLocal();
            } else {
                this.postState = 0;
            }
            if (eventPost.getRankCode() != null) {
                this.rankCode = eventPost.getRankCode();
            }
            if (eventPost.getLiked() != null) {
                this.liked = eventPost.getLiked();
            } else {
                this.liked = false;
            }
            this.rankTag = eventPost.getRankTag();

            List<EventPostItem> postItems = eventPost.getItemList();
            GsonUtil.createGson();
            if (postItems != null) {
                // Same item split as in the constructor; since fileItemList was emptied above, it
                // ends with only this post's pictures.
                for (int i = 0; i < postItems.size(); i++) {
                    EventPostItem item = postItems.get(i);
                    if (item == null)
                        continue;

                    int type = 0;
                    if (item.getType() != null)
                        type = item.getType();
                    if (type == 2) {
                        if (audioData == null && item.getData() != null) {
                            String data = item.getData();
                            localAudio = EventMgr.isLocal(item);
                            if (localAudio) {
                                audioData = FileDataUtils.createLocalFileData(data);
                            } else {
                                audioData = FileDataUtils.createFileData(data);
                            }
                        }
                    } else if (type == 0) {
                        FileItem fileItem = new FileItem(type, i, this.key);
                        fileItem.local = EventMgr.isLocal(item);
                        if (fileItem.local) {
                            fileItem.gsonData = item.getData();
                        } else if (item.getData().contains("http")) {
                            fileItem.url = item.getData();
                        } else {
                            fileItem.gsonData = item.getData();
                        }
                        if (this.fileItemList == null) {
                            this.fileItemList = new ArrayList<>();
                        }
                        this.fileItemList.add(fileItem);
                    } else if (type == 1) {
                        this.video = new FileItem(type, i, this.key);
                        this.video.isVideo = true;
                        this.video.local = EventMgr.isLocal(item);
                        this.video.gsonData = item.getData();
                        postType = 1;
                    }
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> all = new ArrayList<>();
        if (this.avatarItem != null) {
            all.add(this.avatarItem);
        }
        if (this.video != null) {
            all.add(this.video);
        }
        if (this.fileItemList != null) {
            all.addAll(this.fileItemList);
        }
        return all;
    }
}
