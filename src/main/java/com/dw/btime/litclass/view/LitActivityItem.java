/*
 * Builds the display model for one class activity from an Activity object, merging in the comments
 * and quick likes that LitClassMgr still holds locally for the same actId. The constructor walks
 * the activity's item list once and sorts each item by its numeric type into audio, location,
 * praise, notice, homework, welcome text, image or video state, with images and videos collected
 * as FileItems in the inherited fileItemList. update() reruns the same pass on a newer Activity,
 * refilling the comment and like lists and rebuilding file items only where Utils.fileItemUpdate
 * asks for it. Static helpers check whether an activity's item types are supported and resolve a
 * display name for a comment owner.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.bravero.webser.litclass.api.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LocationData;
import com.bravero.webser.litclass.api.NoticeData;
import com.bravero.webser.litclass.api.PraiseData;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.litclass.QuickLike;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one activity's flattened state: counters, parsed sub-data for each item type, comment and
 * like rows, and the media FileItems kept in fileItemList together with key and avatarItem from
 * BaseItem.
 */
public class LitActivityItem extends BaseItem {
    /**
     * Sentinel type checked by isUnKnowLitAct; it lies outside the 0–7 range that
     * isSupportLitAct(int) accepts, so it is never reported as supported.
     */
    public static final int UNKNOW_TYPE = -9999;

    public long ownerId;
    public long actTime;
    public long createTime;
    /**
     * Trimmed description with smiley spans added, or the welcome string resource when the
     * activity has a type 5 item.
     */
    public CharSequence des;
    public String ownerName;
    public int itemNum;
    /**
     * Server comment count plus the size of the whole local comment list for this actId, set the
     * same way in the constructor and in update().
     */
    public int commentNum;
    /**
     * Only non-null comments with a non-empty owner name become rows here.
     */
    public List<CommentItem> commentList;
    public List<QuickLikeItem> likeList;
    public int privacy;
    /**
     * Set to 1 by any video item, 4 by a notice item and 5 by the welcome item; a later item in
     * the list overwrites an earlier one, and update() resets it to 0 before scanning.
     */
    public int actType;

    public int audioNum; //大于0即包含音频
    /**
     * 音频有两种，分别是是FileData及LocalFileData
     */
    public Object audioData;
    /**
     * Tells whether audioData holds a LocalFileData (true) or a FileData (false); set from
     * LitClassMgr.isLocal on the same item.
     */
    public boolean localAudio;
    /**
     * Item id of the audio item that audioData was read from, or 0 when that item has none.
     */
    public long audioDataItemId;
    public PraiseData praiseData; //赞item数据
    public List<PraiseGroup> praiseGroupList; //赞item数据的groupJson转换为对象
    public NoticeData noticeData; //通知item的数据
    public int receivedNum; //通知item 已收到数
    /**
     * Shared by notice and homework items, so whichever of type 4 or type 7 comes last in the item
     * list sets it.
     */
    public int allNum; //通知item 总数
    public int notistatus; //通知item 状态
    public String notiOwnerAvatar;
    public String praiseStr; //点赞人名字拼接成的显示字符串，本班学生的名字在最前
    public HomeWorkData homeWorkData; //家庭作业数据模型
    public List<HomeWorkGroup> homeWorkGroupList;
    public int submitType;
    public int completeStatus;
    public int readStatus;
    public int completedNum;
    public long endTime;
    public HomeWorkRemarkData remarkData; //点评数据模型
    public String workOwnerAvatar;
    public int remarkNum;//作业点评数量
    public boolean isDesExpand;
    public int clipedShowType;
    public LocationData locationData; //位置数据模型
    public int audioProgress;
    public String shareUrl;
    public int type;
    public int status;
    public long cid;
    public long actId;
    public int days;
    public String festival;
    public int actState; //本地活动状态
    public String secret;
    public String likeItems;
    public String innerUrl;
    public int isEdit;
    public long updateTime;
    public String visible;
    public boolean hasLike;

    public boolean hasVideo;
    public boolean hasAudio;
    public boolean hasPhoto;

    /**
     * Every boxed number read from act is null-checked and falls back to 0 before unboxing.
     * context is needed for smiley spans, comment rows and the welcome string.
     */
    public LitActivityItem(int itemType, Activity act, Context context) {
        super(itemType);
        if (act.getLocal() != null) {
            actState = act.getLocal();
        } else {
            actState = 0;
        }
        if (act.getCid() != null) {
            this.cid = act.getCid();
        } else {
            this.cid = 0;
        }
        if (act.getActid() != null) {
            actId = act.getActid();
        } else {
            actId = 0;
        }
        // key must be set before any FileItem or avatar item is built below, since each of them is
        // constructed with it.
        key = createKey(actId);
        days = 0;
        if (act.getOwner() != null) {
            ownerId = act.getOwner();
        } else {
            ownerId = 0;
        }
        if (act.getActiTime() != null) {
            actTime = act.getActiTime();
        } else {
            actTime = 0;
        }
        if (act.getCreateTime() != null) {
            createTime = act.getCreateTime();
        } else {
            createTime = 0;
        }
        // The description is trimmed before smiley spans are added; a null or empty description
        // gives an empty string.
        if (!TextUtils.isEmpty(act.getDes())) {
            des = SmileyParser.getInstance().addSmileySpans(context, act.getDes().trim(), false);
        } else {
            des = "";
        }
        ownerName = act.getOwnerName();
        if (act.getItemNum() != null) {
            itemNum = act.getItemNum();
        } else {
            itemNum = 0;
        }
        if (act.getCommentNum() != null) {
            commentNum = act.getCommentNum();
        } else {
            commentNum = 0;
        }
        commentList = new ArrayList<>();
        // Local comments are counted into commentNum as a whole list, whether or not the merge
        // below keeps each one.
        List<Comment> localComments = BTEngine.singleton().getLitClassMgr().getLocalComments(actId);
        if (localComments != null && !localComments.isEmpty()) {
            commentNum += localComments.size();
        }
        // getCommentList returns a fresh filtered list, so mergeComments appends the local
        // comments to that copy and not to the Activity's own list. Example: server ids 1 and 2
        // with local ids 2 and 3 give rows for 1, 2 and 3.
        List<Comment> commentList = mergeComments(getCommentList(act.getCommentList()), localComments);
        if (commentList != null) {
            for (int i = 0; i < commentList.size(); i++) {
                // The condition reduces to: the comment is non-null and has a non-empty owner
                // name. It matters for local comments, which getCommentList has not filtered.
                if ((commentList.get(i) == null || !TextUtils.isEmpty(commentList.get(i).getOwnerName())) && commentList.get(i) != null) {
                    this.commentList.add(new CommentItem(0, commentList.get(i), false, context));
                }
            }
        }
        likeList = new ArrayList<>();
        List<QuickLike> quickLikes = BTEngine.singleton().getLitClassMgr().getLocalQuickLikes(actId);
        // mergeQuickLikes appends local likes to a copy of the server like list, leaving the
        // Activity's own list unchanged.
        List<QuickLike> likes = mergeQuickLikes(act.getLikeList(), quickLikes);
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                // Keeps a like only when it is non-null, has a non-empty owner name, and its type
                // is null or any value other than 9999.
                if ((likes.get(i) == null || !TextUtils.isEmpty(likes.get(i).getOwnerName()))
                        && (likes.get(i) == null || likes.get(i).getType() == null || likes.get(i).getType().intValue() != 9999)
                        && likes.get(i) != null) {
                    this.likeList.add(new QuickLikeItem(0, likes.get(i)));
                }
            }
        }
        // Audio state is reset before scanning; audioData ends as the parsed data of the last type
        // 2 item that carries data.
        audioNum = 0;
        audioData = null;
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
        List<ActivityItem> items = act.getItemList();
        // One Gson instance from GsonUtil serves every parse in the loop below.
        Gson gson = GsonUtil.createGson();
        if (items != null) {
            // Items without a server item id get placeholder ids counting down from -100 (-100,
            // -101, ...), so no two such items in one activity share an id; only image and video
            // items draw from it.
            long defaultId = -100;
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                // A null type is treated as 0, so such an item is handled as an image.
                int type = item.getType() != null ? item.getType() : 0;
                if (type == 2) {
                    audioNum++;
                    if (item.getData() != null) {
                        String audioJson = item.getData();
                        // isLocal decides which parser is used, and so which class audioData ends
                        // up holding.
                        this.localAudio = LitClassMgr.isLocal(item);
                        if (this.localAudio) {
                            audioData = FileDataUtils.createLocalFileData(audioJson);
                        } else {
                            audioData = FileDataUtils.createFileData(audioJson);
                        }
                        if (item.getItemid() != null) {
                            this.audioDataItemId = item.getItemid();
                        } else {
                            this.audioDataItemId = 0;
                        }
                    }
                } else if (type == 6) {
                    String locationJson = item.getData();
                    if (locationJson != null) {
                        try {
                            // A parse failure is only printed; locationData keeps whatever value
                            // it had and the loop goes on.
                            locationData = gson.fromJson(locationJson, LocationData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (type == 3) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            praiseData = gson.fromJson(data, PraiseData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // updatePraiseData runs right after each praise parse so praiseGroupList
                        // and praiseStr follow the newest praiseData.
                        updatePraiseData();
                    }
                } else if (type == 4) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            noticeData = gson.fromJson(data, NoticeData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // This checks noticeData itself, so when this item's parse fails the data from
                    // an earlier notice item, if any, is used instead.
                    if (noticeData != null) {
                        receivedNum = noticeData.getReceiveNum() != null ? noticeData.getReceiveNum() : 0;
                        allNum = noticeData.getAllNum() != null ? noticeData.getAllNum() : 0;
                        notistatus = noticeData.getStatus() != null ? noticeData.getStatus() : 0;
                        notiOwnerAvatar = noticeData.getOwnerAvatar();
                        if (!TextUtils.isEmpty(notiOwnerAvatar)) {
                            // The notice owner's avatar replaces any avatarItem; a value
                            // containing http is used as a URL, anything else is stored as
                            // gsonData.
                            avatarItem = new FileItem(itemType, 0, 2, key);
                            avatarItem.isAvatar = true;
                            if (notiOwnerAvatar.contains("http")) {
                                avatarItem.url = notiOwnerAvatar;
                            } else {
                                avatarItem.gsonData = notiOwnerAvatar;
                            }
                        }
                    }
                    // actType becomes 4 even when the notice data is missing or fails to parse.
                    actType = 4;
                } else if (type == 7) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            homeWorkData = gson.fromJson(data, HomeWorkData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (homeWorkData != null) {
                        // Each homework field falls back to 0 when the parsed data leaves it null.
                        submitType = homeWorkData.getSubmitType() == null ? 0 : homeWorkData.getSubmitType();
                        completeStatus = homeWorkData.getCompleteStatus() == null ? 0 : homeWorkData.getCompleteStatus();
                        readStatus = homeWorkData.getReadStatus() == null ? 0 : homeWorkData.getReadStatus();
                        completedNum = homeWorkData.getCompleteNum() == null ? 0 : homeWorkData.getCompleteNum();
                        allNum = homeWorkData.getAllNum() == null ? 0 : homeWorkData.getAllNum();
                        remarkNum = homeWorkData.getRemarkNum() == null ? 0 : homeWorkData.getRemarkNum();
                        endTime = homeWorkData.getEndTime() == null ? 0 : homeWorkData.getEndTime();
                        if (!TextUtils.isEmpty(homeWorkData.getRemarkData())) {
                            try {
                                remarkData = gson.fromJson(homeWorkData.getRemarkData(), HomeWorkRemarkData.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        workOwnerAvatar = homeWorkData.getOwnerAvatar();
                        if (!TextUtils.isEmpty(workOwnerAvatar)) {
                            // A homework item also builds avatarItem, so when both a notice and a
                            // homework item are present the later one in the list wins.
                            avatarItem = new FileItem(itemType, 0, 2, key);
                            avatarItem.isAvatar = true;
                            if (workOwnerAvatar.contains("http")) {
                                avatarItem.url = workOwnerAvatar;
                            } else {
                                avatarItem.gsonData = workOwnerAvatar;
                            }
                        }
                    }
                } else if (type == 5) {
                    // The welcome item replaces the description with a fixed string resource;
                    // update() keeps that string because it skips des while actType is 5.
                    this.des = context.getString(R.string.str_lit_class_welcome_activity);
                    actType = 5;
                } else if (type == 0) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        // Image items with empty data add nothing to fileItemList; the activity
                        // item index i is what gets passed into FileItem.
                        FileItem fileItem = new FileItem(itemType, i, 1, key);
                        fileItem.local = LitClassMgr.isLocal(item);
                        fileItem.isVideo = false;
                        if (item.getData().contains("http")) {
                            fileItem.url = item.getData();
                        } else {
                            fileItem.gsonData = item.getData();
                        }
                        if (item.getItemid() != null) {
                            fileItem.id = item.getItemid();
                        } else {
                            fileItem.id = defaultId;
                            defaultId--;
                        }
                        // Long images are marked with fitType 2; the local flag tells isLongImage
                        // how to read gsonData.
                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        fileItemList.add(fileItem);
                    }
                } else if (type == 1) {
                    // Video items use the three-argument FileItem constructor and always set
                    // actType to 1.
                    FileItem fileItem = new FileItem(itemType, i, key);
                    fileItem.local = LitClassMgr.isLocal(item);
                    fileItem.isVideo = true;
                    if (item.getData().contains("http")) {
                        fileItem.url = item.getData();
                    } else {
                        fileItem.gsonData = item.getData();
                    }
                    if (item.getItemid() != null) {
                        fileItem.id = item.getItemid();
                    } else {
                        fileItem.id = defaultId;
                        defaultId--;
                    }
                    actType = 1;
                    // Local videos read both duration and start position from LocalFileData;
                    // server videos read only duration and leave startPos untouched.
                    if (fileItem.local) {
                        LocalFileData fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        if (FileDataUtils.isLongImage(fileData)) {
                            fileItem.fitType = 2;
                        }
                        if (fileData != null) {
                            fileItem.duration = fileData.getDuration() != null ? fileData.getDuration().intValue() : 0;
                            fileItem.startPos = fileData.getVideoStartPos() != null ? fileData.getVideoStartPos().intValue() : 0;
                        }
                    } else {
                        FileData data = FileDataUtils.createFileData(fileItem.gsonData);
                        if (FileDataUtils.isLongImage(data)) {
                            fileItem.fitType = 2;
                        }
                        if (data != null) {
                            if (data.getDuration() != null) {
                                fileItem.duration = data.getDuration();
                            }
                        }
                    }
                    fileItemList.add(fileItem);
                }
            }
        }
        // audioNum counts type 2 items but is forced to 0 when none of them produced audio data,
        // so audioNum above 0 means audioData is set.
        if (audioData == null) {
            audioNum = 0;
        }
    }

    /**
     * Parses praiseData's groupJson into praiseGroupList and joins the group names with 、 into
     * praiseStr, moving the group whose sid matches this class's own student to the front.
     * Example: groups A (sid 5), B (sid 9) and C (sid 12) with student sid 9 give B、A、C. An empty
     * groupJson or a parse failure keeps the previous praiseGroupList.
     */
    private void updatePraiseData() {
        if (praiseData != null) {
            String groupjson = praiseData.getGroupJson();
            if (!TextUtils.isEmpty(groupjson)) {
                Type listType = new TypeToken<List<PraiseGroup>>() {
                }.getType();
                try {
                    Gson gson = GsonUtil.createGson();
                    praiseGroupList = gson.fromJson(groupjson, listType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (praiseGroupList != null) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            LitClass litClass = litClassMgr.getLitClass(cid);
            long sid = 0;
            // sid stays 0 when the class or its student is unknown, and then no group is moved to
            // the front.
            if (litClass != null && litClass.getStudent() != null && litClass.getStudent().getSid() != null) {
                sid = litClass.getStudent().getSid();
            }
            String leaderName = null;
            int size = praiseGroupList.size();
            StringBuilder praiseNames = new StringBuilder();
            for (int i = 0; i < size; i++) {
                PraiseGroup group = praiseGroupList.get(i);
                // Groups without a sid are skipped entirely, even when they have a name.
                if (group == null || group.getSid() == null) {
                    continue;
                }
                // If several groups match sid, the last one's name is used; a matched group is
                // never added to the main list.
                if (sid != 0 && group.getSid() == sid) {
                    leaderName = group.getName();
                    continue;
                }
                // Nameless groups add nothing, so no empty segments or doubled separators appear.
                if (!TextUtils.isEmpty(group.getName())) {
                    if (praiseNames.length() > 0) {
                        praiseNames.append("、");
                    }
                    praiseNames.append(group.getName());
                }
            }
            // If the matched group has an empty name, praiseStr holds only the other names.
            if (!TextUtils.isEmpty(leaderName)) {
                if (!TextUtils.isEmpty(praiseNames)) {
                    praiseStr = leaderName + "、" + praiseNames.toString();
                } else {
                    praiseStr = leaderName;
                }
            } else {
                praiseStr = praiseNames.toString();
            }
        }
    }

    /**
     * Returns null for a null or empty input, otherwise a new list with only non-null comments
     * that have a non-empty owner name; the result can be empty when every comment is dropped.
     */
    public static List<Comment> getCommentList(List<Comment> commentList) {
        List<Comment> comments = null;
        if (commentList != null && !commentList.isEmpty()) {
            comments = new ArrayList<>();
            for (int i = 0; i < commentList.size(); i++) {
                Comment comment = commentList.get(i);
                if (comment != null && !TextUtils.isEmpty(comment.getOwnerName())) {
                    comments.add(comment);
                }
            }
        }
        return comments;
    }

    @Override
    public void updateKey(String pKey) {
        super.updateKey(pKey);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) {
                    continue;
                }
                item.key = pKey;
            }
        }
    }

    /**
     * Refreshes this item in place from a newer copy of the activity: times, description, comments
     * and likes are rebuilt, while image and video items are rebuilt only when
     * Utils.fileItemUpdate returns true and are otherwise reused. Unlike the constructor, it
     * leaves actId, cid, ownerId and key alone.
     */
    public void update(Activity act, Context context) {
        if (act.getActiTime() != null) {
            actTime = act.getActiTime();
        } else {
            actTime = 0;
        }
        if (act.getCreateTime() != null) {
            createTime = act.getCreateTime();
        } else {
            createTime = 0;
        }
        // actType here still holds the value from the previous build, so a welcome activity keeps
        // its string resource.
        if (actType != 5) {
            if (!TextUtils.isEmpty(act.getDes())) {
                des = SmileyParser.getInstance().addSmileySpans(context, act.getDes().trim(), false);
            } else {
                des = "";
            }
        }
        ownerName = act.getOwnerName();
        if (act.getCommentNum() != null) {
            commentNum = act.getCommentNum();
        } else {
            commentNum = 0;
        }
        // The existing list objects are cleared and refilled rather than replaced.
        if (commentList != null) {
            commentList.clear();
        } else {
            commentList = new ArrayList<>();
        }
        // Same merge and count rule as in the constructor.
        List<Comment> localComments = BTEngine.singleton().getLitClassMgr().getLocalComments(actId);
        List<Comment> commentList = mergeComments(getCommentList(act.getCommentList()), localComments);
        if (localComments != null && !localComments.isEmpty()) {
            commentNum += localComments.size();
        }
        if (commentList != null) {
            for (int i = 0; i < commentList.size(); i++) {
                if ((commentList.get(i) == null || !TextUtils.isEmpty(commentList.get(i).getOwnerName())) && commentList.get(i) != null) {
                    this.commentList.add(new CommentItem(0, commentList.get(i), false, context));
                }
            }
        }
        if (likeList != null) {
            likeList.clear();
        } else {
            likeList = new ArrayList<>();
        }
        List<QuickLike> localQuickLikes = BTEngine.singleton().getLitClassMgr().getLocalQuickLikes(actId);
        List<QuickLike> likes = mergeQuickLikes(act.getLikeList(), localQuickLikes);
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                if ((likes.get(i) == null || !TextUtils.isEmpty(likes.get(i).getOwnerName()))
                        && (likes.get(i) == null || likes.get(i).getType() == null || likes.get(i).getType().intValue() != 9999)
                        && likes.get(i) != null) {
                    this.likeList.add(new QuickLikeItem(0, likes.get(i)));
                }
            }
        }
        audioNum = 0;
        // actType is reset only here, after the des check above has used its old value.
        actType = 0;
        // temp collects the new media list; fileItemList is swapped only after the loop so the old
        // entries stay readable for reuse by index.
        List<FileItem> temp = new ArrayList<>();
        List<ActivityItem> items = act.getItemList();
        Gson gson = GsonUtil.createGson();
        if (items != null) {
            long defaultId = -100;
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                int type = item.getType() != null ? item.getType() : 0;
                if (type == 2) {
                    audioNum++;
                    if (item.getData() != null) {
                        String audioJson = item.getData();
                        this.localAudio = LitClassMgr.isLocal(item);
                        if (this.localAudio) {
                            audioData = FileDataUtils.createLocalFileData(audioJson);
                        } else {
                            audioData = FileDataUtils.createFileData(audioJson);
                        }
                        if (item.getItemid() != null) {
                            this.audioDataItemId = item.getItemid();
                        } else {
                            this.audioDataItemId = 0;
                        }
                    }
                } else if (type == 6) {
                    String locationJson = item.getData();
                    if (locationJson != null) {
                        try {
                            locationData = gson.fromJson(locationJson, LocationData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (type == 3) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            praiseData = gson.fromJson(data, PraiseData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        updatePraiseData();
                    }
                } else if (type == 4) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            noticeData = gson.fromJson(data, NoticeData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (noticeData != null) {
                        receivedNum = noticeData.getReceiveNum() != null ? noticeData.getReceiveNum() : 0;
                        allNum = noticeData.getAllNum() != null ? noticeData.getAllNum() : 0;
                        notistatus = noticeData.getStatus() != null ? noticeData.getStatus() : 0;
                        String avaterCheck = noticeData.getOwnerAvatar();
                        // The avatar item is rebuilt only when the value differs from the stored
                        // one, so an unchanged avatar keeps its FileItem; an empty value leaves
                        // both the old string and avatarItem in place.
                        if (!TextUtils.isEmpty(avaterCheck) && !TextUtils.equals(avaterCheck, notiOwnerAvatar)) {
                            notiOwnerAvatar = avaterCheck;
                            avatarItem = new FileItem(itemType, 0, 2, key);
                            avatarItem.isAvatar = true;
                            if (notiOwnerAvatar.contains("http")) {
                                avatarItem.url = notiOwnerAvatar;
                            } else {
                                avatarItem.gsonData = notiOwnerAvatar;
                            }
                        }
                    }
                    actType = 4;
                } else if (type == 7) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            homeWorkData = gson.fromJson(data, HomeWorkData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (homeWorkData != null) {
                        submitType = homeWorkData.getSubmitType() == null ? 0 : homeWorkData.getSubmitType();
                        completeStatus = homeWorkData.getCompleteStatus() == null ? 0 : homeWorkData.getCompleteStatus();
                        readStatus = homeWorkData.getReadStatus() == null ? 0 : homeWorkData.getReadStatus();
                        completedNum = homeWorkData.getCompleteNum() == null ? 0 : homeWorkData.getCompleteNum();
                        allNum = homeWorkData.getAllNum() == null ? 0 : homeWorkData.getAllNum();
                        remarkNum = homeWorkData.getRemarkNum() == null ? 0 : homeWorkData.getRemarkNum();
                        endTime = homeWorkData.getEndTime() == null ? 0 : homeWorkData.getEndTime();
                        if (!TextUtils.isEmpty(homeWorkData.getRemarkData())) {
                            try {
                                remarkData = gson.fromJson(homeWorkData.getRemarkData(), HomeWorkRemarkData.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // Unlike the constructor, old remark data is dropped when the new
                            // homework data has none.
                            remarkData = null;
                        }
                        String avaterCheck = homeWorkData.getOwnerAvatar();
                        if (!TextUtils.isEmpty(avaterCheck) && !TextUtils.equals(avaterCheck, workOwnerAvatar)) {
                            workOwnerAvatar = avaterCheck;
                            avatarItem = new FileItem(itemType, 0, 2, key);
                            avatarItem.isAvatar = true;
                            if (workOwnerAvatar.contains("http")) {
                                avatarItem.url = workOwnerAvatar;
                            } else {
                                avatarItem.gsonData = workOwnerAvatar;
                            }
                        }
                    }

                } else if (type == 5) {
                    this.des = context.getString(R.string.str_lit_class_welcome_activity);
                    actType = 5;
                } else if (type == 0) {
                    FileItem fileItem = null;
                    // The previous entry is looked up by the activity item index i, not by its
                    // position among media items.
                    if (fileItemList != null && i < fileItemList.size()) {
                        fileItem = fileItemList.get(i);
                    }
                    // When fileItemUpdate returns true a fresh FileItem is built; otherwise the
                    // old one, which may be null, is carried over unchanged.
                    if (Utils.fileItemUpdate(item.getData(), fileItem)) {
                        fileItem = new FileItem(itemType, i, 1, key);
                        fileItem.isVideo = false;
                        fileItem.local = LitClassMgr.isLocal(item);
                        // Empty data is guarded here and ends up in gsonData, whereas the
                        // constructor skips such an item.
                        if (!TextUtils.isEmpty(item.getData()) && item.getData().contains("http")) {
                            fileItem.url = item.getData();
                        } else {
                            fileItem.gsonData = item.getData();
                        }
                        if (item.getItemid() != null) {
                            fileItem.id = item.getItemid();
                        } else {
                            fileItem.id = defaultId;
                            defaultId--;
                        }
                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        temp.add(fileItem);
                    } else {
                        temp.add(fileItem);
                    }
                } else if (type == 1) {
                    FileItem fileItem = null;
                    if (fileItemList != null && i < fileItemList.size()) {
                        fileItem = fileItemList.get(i);
                    }
                    if (Utils.fileItemUpdate(item.getData(), fileItem)) {
                        fileItem = new FileItem(itemType, i, key);
                        fileItem.local = LitClassMgr.isLocal(item);
                        fileItem.isVideo = true;
                        if (item.getData().contains("http")) {
                            fileItem.url = item.getData();
                        } else {
                            fileItem.gsonData = item.getData();
                        }
                        if (item.getItemid() != null) {
                            fileItem.id = item.getItemid();
                        } else {
                            fileItem.id = defaultId;
                            defaultId--;
                        }
                        if (fileItem.local) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                            if (FileDataUtils.isLongImage(fileData)) {
                                fileItem.fitType = 2;
                            }
                            if (fileData != null) {
                                fileItem.duration = fileData.getDuration() != null ? fileData.getDuration().intValue() : 0;
                                fileItem.startPos = fileData.getVideoStartPos() != null ? fileData.getVideoStartPos().intValue() : 0;
                            }
                        } else {
                            FileData data = FileDataUtils.createFileData(fileItem.gsonData);
                            if (FileDataUtils.isLongImage(data)) {
                                fileItem.fitType = 2;
                            }
                            if (data != null) {
                                if (data.getDuration() != null) {
                                    fileItem.duration = data.getDuration();
                                }
                            }
                        }
                        temp.add(fileItem);
                    } else {
                        temp.add(fileItem);
                    }
                    // Set for each video item, whether it was rebuilt or reused.
                    actType = 1;
                }
            }
        }
        // The old media list is replaced only now, once every entry has been rebuilt or carried
        // over.
        fileItemList = temp;
        // Same rule as at the end of the constructor.
        if (audioData == null) {
            audioNum = 0;
        }
    }

    /**
     * Returns true for a null activity, a null item list, or items whose type is null; it returns
     * false as soon as one item has a type that isSupportLitAct(int) rejects.
     */
    public static boolean isSupportLitAct(Activity act) {
        boolean isSupport = true;
        if (act != null) {
            List<ActivityItem> items = act.getItemList();
            if (items != null) {
                for (ActivityItem item : items) {
                    if (item != null) {
                        if (item.getType() != null) {
                            if (!isSupportLitAct(item.getType())) {
                                isSupport = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isSupport;
    }

    /**
     * Appends each non-null local comment whose id is not already in items to items itself and
     * returns that list; when one list is null the other is returned as is, and null when both
     * are. A local comment with a null id is always appended, because hasComment reports false for
     * it.
     */
    private List<Comment> mergeComments(List<Comment> items, List<Comment> t) {
        if (items == null && t == null) {
            return null;
        } else if (items == null) {
            return t;
        } else if (t == null) {
            return items;
        } else {
            for (int i = 0; i < t.size(); i++) {
                if (t.get(i) != null && !hasComment(items, t.get(i))) {
                    items.add(t.get(i));
                }
            }
            return items;
        }
    }

    /**
     * Same merge rule as mergeComments, except that the local likes are appended to a copy of
     * items, so the Activity's own like list is left unchanged.
     */
    private List<QuickLike> mergeQuickLikes(List<QuickLike> items, List<QuickLike> t) {
        // When one side is null, the other list is returned itself, without a copy.
        if (items == null && t == null) {
            return null;
        } else if (items == null) {
            return t;
        } else if (t == null) {
            return items;
        } else {
            items = new ArrayList<>(items);
            for (int i = 0; i < t.size(); i++) {
                if (t.get(i) != null && !hasQuickLike(items, t.get(i))) {
                    items.add(t.get(i));
                }
            }
            return items;
        }
    }

    /**
     * Linear scan by id: false for a null item, a null id or a null list, and entries with a null
     * id never match.
     */
    private boolean hasComment(List<Comment> items, Comment item) {
        if (item != null && item.getId() != null) {
            long id = item.getId();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Comment p = items.get(i);
                    if (p == null || p.getId() == null) {
                        continue;
                    }
                    if (p.getId() != null && p.getId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same id check as hasComment, applied to likes.
     */
    private boolean hasQuickLike(List<QuickLike> items, QuickLike item) {
        if (item != null && item.getId() != null) {
            long id = item.getId();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    QuickLike p = items.get(i);
                    if (p == null || p.getId() == null) {
                        continue;
                    }
                    if (p.getId() != null && p.getId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the owner name of the first comment written by owner, which may itself be empty;
     * null when nothing matches or the list is null.
     */
    private static String getOwnerCommentName(List<Comment> cmts, long owner) {
        if (cmts == null) return null;
        for (Comment c : cmts) {
            if (c == null || c.getOwner() == null)
                continue;
            if (c.getOwner() == owner) {
                return c.getOwnerName();
            }
        }
        return null;
    }

    /**
     * Resolves a display name for owner ow in three steps, each tried only when the previous one
     * gave an empty name: the activity's ownerName when ow is the activity owner, then the first
     * comment by ow, then the current user's screen name from the user manager. Example: ow is not
     * the owner and has no comment, so the current user's name is returned.
     */
    public static String getLocalCommentOwner(long ow, Activity act) {
        String ownerName = null;
        if (act != null) {
            if (act.getOwner() != null && act.getOwner() == ow) {
                ownerName = act.getOwnerName();
            }
            if (TextUtils.isEmpty(ownerName)) {
                ownerName = getOwnerCommentName(act.getCommentList(), ow);
            }
        }
        if (TextUtils.isEmpty(ownerName)) {
            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
            if (userData != null) {
                ownerName = userData.getScreenName();
            }
        }
        return ownerName;
    }

    /**
     * Accepts exactly the eight item types 0 to 7 that the constructor and update() handle;
     * anything else, UNKNOW_TYPE included, is unsupported.
     */
    public static boolean isSupportLitAct(int type) {
        boolean isSupport = true;
        if (type != 2 &&
                type != 6 &&
                type != 0 &&
                type != 1 &&
                type != 3 &&
                type != 4 &&
                type != 7 &&
                type != 5) {
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * Only the UNKNOW_TYPE sentinel counts as unknown; any other unsupported value returns false
     * here.
     */
    public static boolean isUnKnowLitAct(int type) {
        return type == UNKNOW_TYPE;
    }
}
