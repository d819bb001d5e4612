/*
 * Builds the list item for a message record or a message group by copying fields from an
 * IMRecordV1 or a UserMsgGroupInfo into public fields that views read. Both sources handle the
 * avatar the same way: a non-empty avatar string becomes an avatar FileItem, used as a URL when it
 * contains "http" and as gsonData otherwise. When a group has no description from the server,
 * buildDescription reads that group's stored UserMsg list through the message manager. It parses
 * the first message's JSON with Gson according to its message type and formats a localized
 * one-line summary. The update methods refresh an existing item in place and rebuild the avatar
 * item only when the avatar string has changed.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.bravero.webser.msg.api.MsgActivityQuickLike;
import com.dw.btime.dto.msg.MsgLitClassActivityComment;
import com.bravero.webser.msg.api.MsgLitClassActivityQuickLike;
import com.dw.btime.dto.msg.MsgLitClassNoticeReceiveData;
import com.dw.btime.dto.msg.MsgLitClassPraiseReceiveData;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.model.UserMsg;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;

import java.util.List;

/**
 * recordType goes to the BaseItem constructor. itemType, key and avatarItem are not declared here
 * and are inherited from BaseItem.
 */
public class IMRecordItem extends BaseItem {
    public long roomId;
    public long fromUid;
    public long toUid;
    /**
     * cid, bid and gid are filled only from UserMsgGroupInfo, with a null value stored as 0. Items
     * built or updated from an IMRecordV1 keep the default 0.
     */
    public long cid;
    public long bid;
    public long gid;
    public int size;
    public String title;
    public String description;
    public String location;
    public String gender;
    public int status;
    /**
     * On the group paths this is in milliseconds, because it falls back to
     * System.currentTimeMillis() and is compared with the registration Date's getTime().
     */
    public long updateTime;
    /**
     * Raw avatar string kept alongside avatarItem so that the update methods can tell whether the
     * avatar changed before rebuilding the FileItem.
     */
    public String avatar;
    public String logTrackInfo;
    /**
     * Holds record.type for records and the group type for groups. On the group paths, a value of
     * 5 together with gid 3001 or 3002 turns on the registration-time clamp.
     */
    public int subType;
    public int contentType;
    public boolean last;
    /**
     * Written only by updateGroupDes, together with the description it accompanies.
     */
    public int local;

    /**
     * Copies a record's fields one to one. A null record leaves every field at its Java default,
     * and avatarItem stays unset in that case.
     */
    public IMRecordItem(IMRecordV1 record, int recordType) {
        super(recordType);
        if (record != null) {
            roomId = record.roomId;
            fromUid = record.fromUid;
            size = record.size;
            toUid = record.toUid;
            title = record.title;
            description = record.des;
            subType = record.type;
            updateTime = record.updateTime;
            status = record.status;
            avatar = record.avatar;
            contentType = record.contentType;
            // An avatar that is null or empty creates no FileItem, so avatarItem keeps whatever
            // BaseItem gave it.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (record.avatar.contains("http")) {
                    avatarItem.url = record.avatar;
                } else {
                    avatarItem.gsonData = record.avatar;
                }
            }
        }
    }

    /**
     * Builds a group item. The context is needed only when the group has no description and one
     * must be built from stored messages.
     */
    public IMRecordItem(UserMsgGroupInfo groupInfo, int recordType, Context context) {
        super(recordType);
        // buildDescription calls context.getResources(), so a null context is replaced with the
        // application context before anything else runs.
        if (null == context) {
            context = SimpleImageLoader.getApplicationContext();
        }
        if (groupInfo != null) {
            logTrackInfo = groupInfo.getLogTrackInfo();
            // Every boxed getter is checked for null before unboxing. Assigning a null Long or
            // Integer straight to a primitive would throw NullPointerException.
            gid = groupInfo.getGid() == null ? 0 : groupInfo.getGid();
            bid = groupInfo.getBid() == null ? 0 : groupInfo.getBid();
            cid = groupInfo.getCid() == null ? 0 : groupInfo.getCid();
            subType = groupInfo.getGroupType() == null ? 0 : groupInfo.getGroupType();
            title = groupInfo.getName();
            // A null or empty server description falls back to text built locally from the group's
            // first stored message. If that finds nothing usable, the result is an empty string,
            // never null.
            if (TextUtils.isEmpty(groupInfo.getDes())) {
                description = buildDescription(gid, subType, context);
            } else {
                description = groupInfo.getDes();
            }
            // A missing update time is treated as now.
            updateTime = groupInfo.getUpdateTime() == null ? System.currentTimeMillis() : groupInfo.getUpdateTime();
            // these groups never show a time earlier than the user's registration
            if (subType == 5
                    && (gid == 3001L
                    || gid == 3002L)) {
                // rt stays 0 when there is no user data or no registration time, so the comparison
                // then changes nothing for any non-negative updateTime.
                long rt = 0;
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                if (userData != null && userData.getRegTime() != null) {
                    rt = userData.getRegTime().getTime();
                }
                if (updateTime < rt) {
                    updateTime = rt;
                }
            }
            status = groupInfo.getStatus() == null ? 0 : groupInfo.getStatus();
            avatar = groupInfo.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (groupInfo.getAvatar().contains("http")) {
                    avatarItem.url = groupInfo.getAvatar();
                } else {
                    avatarItem.gsonData = groupInfo.getAvatar();
                }
            }
        }
    }

    /**
     * Refreshes a record item in place with the same field mapping as the record constructor. A
     * null record is ignored.
     */
    public void update(IMRecordV1 record) {
        if (record != null) {
            roomId = record.roomId;
            fromUid = record.fromUid;
            size = record.size;
            toUid = record.toUid;
            title = record.title;
            description = record.des;
            subType = record.type;
            updateTime = record.updateTime;
            status = record.status;
            contentType = record.contentType;
            // An empty incoming avatar does not clear the current one. avatar and avatarItem keep
            // their previous values.
            if (!TextUtils.isEmpty(record.avatar)) {
                // When the avatar string is unchanged, the existing FileItem instance is kept
                // rather than replaced with a new one.
                if (!TextUtils.equals(avatar, record.avatar)) {
                    avatar = record.avatar;
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if (record.avatar.contains("http")) {
                        avatarItem.url = record.avatar;
                    } else {
                        avatarItem.gsonData = record.avatar;
                    }
                }
            }
        }
    }

    /**
     * Refreshes a group item in place. It applies the same null defaults, description fallback and
     * registration clamp as the group constructor.
     */
    public void update(UserMsgGroupInfo groupInfo, Context context) {
        if (null == context) {
            context = SimpleImageLoader.getApplicationContext();
        }
        if (groupInfo != null) {
            logTrackInfo = groupInfo.getLogTrackInfo();
            gid = groupInfo.getGid() == null ? 0 : groupInfo.getGid();
            bid = groupInfo.getBid() == null ? 0 : groupInfo.getBid();
            cid = groupInfo.getCid() == null ? 0 : groupInfo.getCid();
            subType = groupInfo.getGroupType() == null ? 0 : groupInfo.getGroupType();
            title = groupInfo.getName();
            if (TextUtils.isEmpty(groupInfo.getDes())) {
                description = buildDescription(gid, subType, context);
            } else {
                description = groupInfo.getDes();
            }
            updateTime = groupInfo.getUpdateTime() == null ? System.currentTimeMillis() : groupInfo.getUpdateTime();
            // these groups never show a time earlier than the user's registration
            if (subType == 5
                    && (gid == 3001L
                    || gid == 3002L)) {
                long rt = 0;
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                if (userData != null && userData.getRegTime() != null) {
                    rt = userData.getRegTime().getTime();
                }
                if (updateTime < rt) {
                    updateTime = rt;
                }
            }
            status = groupInfo.getStatus() == null ? 0 : groupInfo.getStatus();

            // As in the record update, an empty avatar keeps the old one, and a new FileItem is
            // made only when the string differs from the stored avatar.
            if (!TextUtils.isEmpty(groupInfo.getAvatar())) {
                if (!TextUtils.equals(avatar, groupInfo.getAvatar())) {
                    avatar = groupInfo.getAvatar();
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if (groupInfo.getAvatar().contains("http")) {
                        avatarItem.url = groupInfo.getAvatar();
                    } else {
                        avatarItem.gsonData = groupInfo.getAvatar();
                    }
                }
            }
        }
    }

    /**
     * Replaces the description only with non-empty text. For null or "", both description and
     * local stay unchanged.
     */
    public void updateGroupDes(String des, int local) {
        if (!TextUtils.isEmpty(des)) {
            description = des;
            this.local = local;
        }
    }

    /**
     * Builds the summary from the first UserMsg returned for the group id and type. It always
     * returns a String: when there are no messages, the data is empty, the type is unknown or
     * parsing fails, that string is "".
     */
    private String buildDescription(long gid, int groupType, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        List<UserMsg> msgs = BTEngine.singleton().getMsgMgr().getUserMsgList(gid, groupType);
        if (msgs != null && !msgs.isEmpty()) {
            // Only index 0 is examined. Which message that is depends on the order getUserMsgList
            // returns.
            UserMsg msg = msgs.get(0);
            if (msg != null && !TextUtils.isEmpty(msg.getData())) {
                // A null message type becomes 0. That matches no branch below, so the result is
                // "".
                int msgType = msg.getMsgType() != null ? msg.getMsgType() : 0;
                Gson gson = GsonUtil.createGson();
                // Message type 3002 is parsed as an activity. The text is the owner name plus one
                // fixed phrase chosen from the item types found in the activity's item list.
                if (msgType == 3002) {
                    com.dw.btime.dto.activity.Activity activity = null;
                    // Gson failures are swallowed and leave activity null, which falls through to
                    // the generic record-update phrase with no name.
                    try {
                        activity = gson.fromJson(msg.getData(), com.dw.btime.dto.activity.Activity.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    String name = null;
                    String des = null;
                    if (activity != null) {
                        name = activity.getOwnerName();
                        List<ActivityItem> items = activity.getItemList();
                        // Each flag asks Utils.getActiItem whether the item list holds an item of
                        // the given numeric type. The type numbers are used as they stand.
                        boolean isAudio = Utils.getActiItem(items, 2) != null;
                        boolean isVideo = Utils.getActiItem(items, 1) != null;
                        boolean isGrowth = Utils.getActiItem(items, 3) != null;
                        boolean isWeight = Utils.getActiItem(items, 8) != null;
                        boolean isPic = Utils.getActiItem(items, 0) != null;

                        // The checks run in a fixed order: growth, then weight, then video, then
                        // audio, then picture. For example, an activity with both a video item and
                        // a picture item gets the video phrase. An activity matching none of them
                        // gets the generic record phrase.
                        if (isGrowth) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_growth_update);
                        } else if (isWeight) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_pgnt_weight_update);
                        } else if (isVideo) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_video_update);
                        } else if (isAudio) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_audio_update);
                        } else if (isPic) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_photo_update);
                        } else {
                            des = context.getResources().getString(R.string.str_baby_dynamic_record_update);
                        }
                    } else {
                        des = context.getResources().getString(R.string.str_baby_dynamic_record_update);
                    }
                    // With a name the output is name, a space and then the phrase, for example
                    // "Anna " + phrase. Without a name it is the phrase alone.
                    if (TextUtils.isEmpty(name)) {
                        stringBuilder.append(des);
                    } else {
                        stringBuilder.append(name);
                        stringBuilder.append(" ");
                        stringBuilder.append(des);
                    }
                } else if (msgType == 3001) {
                    MsgActivityComment comment = null;
                    try {
                        comment = gson.fromJson(msg.getData(), MsgActivityComment.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (comment != null) {
                        Comment cmt = comment.getComment();
                        if (cmt != null) {
                            String replyTo = cmt.getReplyto();
                            String replyName = cmt.getReplytoName();
                            String r = "";
                            String n = "";
                            // r is filled only when a reply-to name exists.
                            // Utils.getReplyNameString formats it from that name and the reply-to
                            // value.
                            if (TextUtils.isEmpty(replyName)) {
                                r = "";
                            } else {
                                r = Utils.getReplyNameString(context, replyName, replyTo);
                            }
                            // An empty owner name is replaced by a single space, so the format
                            // argument is never null or empty.
                            if (TextUtils.isEmpty(cmt.getOwnerName())) {
                                n = " ";
                            } else {
                                n = cmt.getOwnerName();
                            }
                            // With no reply text the one-argument comment format is used with n.
                            // Otherwise the two-argument reply format takes n and r. If the
                            // comment is null, nothing is appended and the result is "".
                            if (TextUtils.isEmpty(r)) {
                                String str = context.getResources().getString(R.string.str_baby_dynamic_comment_title, n);
                                stringBuilder.append(str);
                            } else {
                                String str = context.getResources().getString(R.string.str_baby_dynamic_reply, n, r);
                                stringBuilder.append(str);
                            }
                        }
                    }
                } else if (msgType == 3003) {
                    MsgActivityQuickLike quickLike = null;
                    try {
                        quickLike = gson.fromJson(msg.getData(), MsgActivityQuickLike.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (quickLike != null) {
                        QuickLike ql = quickLike.getQuickLike();
                        if (ql != null) {
                            String n = TextUtils.isEmpty(ql.getOwnerName()) ? "" : ql.getOwnerName();
                            // A missing type becomes 0. The chain maps 2 to love, 4 to risus, 5 to
                            // amaze, 3 to emb and 1 to cute. Any other value, such as 0 or 6, also
                            // falls back to the love string.
                            int i = ql.getType() != null ? ql.getType() : 0;
                            String t = i == 2 ? context.getResources().getString(R.string.str_quicklike_love) :
                                    (i == 4 ? context.getResources().getString(R.string.str_quicklike_risus) :
                                            (i == 5 ? context.getResources().getString(R.string.str_quicklike_amaze)
                                                    : (i == 3 ? context.getResources().getString(R.string.str_quicklike_emb)
                                                    : (i == 1 ? context.getResources().getString(R.string.str_quicklike_cute)
                                                    : context.getResources().getString(R.string.str_quicklike_love)))));
                            // The name and the space are appended even when the name is "", so the
                            // result can start with a space, for example " " + love string.
                            stringBuilder.append(n);
                            stringBuilder.append(" ");
                            stringBuilder.append(t);
                        }
                    }
                } else if (msgType == 3004) {
                    Relative relative = null;
                    try {
                        relative = gson.fromJson(msg.getData(), Relative.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (relative != null) {
                        String n = TextUtils.isEmpty(relative.getTitle()) ? "" : relative.getTitle();
                        BabyData babyData;
                        String b = null;
                        // If BID is null or the baby manager returns no BabyData, b stays null and
                        // nothing is appended for this message.
                        if (relative.getBID() != null) {
                            babyData = BTEngine.singleton().getBabyMgr().getBaby(relative.getBID());
                            if (babyData != null) {
                                b = context.getResources()
                                        .getString(R.string.str_baby_dynamic_relative_bind,
                                                babyData.getNickName());
                            }
                        }
                        // The relative's title goes first, then a space, then the bind phrase
                        // formatted with the baby's nickname.
                        if (!TextUtils.isEmpty(b)) {
                            stringBuilder.append(n);
                            stringBuilder.append(" ");
                            stringBuilder.append(b);
                        }
                    }
                } else if (msgType == 4301) {
                    com.bravero.webser.litclass.api.Activity litAct = null;
                    try {
                        litAct = gson.fromJson(msg.getData(), com.bravero.webser.litclass.api.Activity.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    String name = null;
                    String des = null;
                    if (litAct != null) {
                        name = litAct.getOwnerName();
                        List<com.dw.btime.dto.litclass.ActivityItem> items = litAct.getItemList();
                        boolean isPraise = Utils.getLitActiItem(items, 3) != null;
                        boolean isNotice = Utils.getLitActiItem(items, 4) != null;
                        boolean isAudio = Utils.getLitActiItem(items, 2) != null;
                        boolean isVideo = Utils.getLitActiItem(items, 1) != null;
                        boolean isPic = Utils.getLitActiItem(items, 0) != null;
                        // The support check comes before every item-type check. An activity that
                        // LitActivityItem does not support always gets the generic dynamic-update
                        // phrase, whatever items it holds.
                        if (!LitActivityItem.isSupportLitAct(litAct)) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_dynamic_update);
                        } else if (isPraise) {
                            des = context.getResources().getString(R.string.str_class_dynamic_praise_add);
                        } else if (isNotice) {
                            des = context.getResources().getString(R.string.str_class_dynamic_notice_add);
                        } else if (isVideo) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_video_update);
                        } else if (isAudio) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_audio_update);
                        } else if (isPic) {
                            des = context.getResources().getString(R.string.str_baby_dynamic_photo_update);
                        } else {
                            des = context.getResources().getString(R.string.str_baby_dynamic_record_update);
                        }
                    } else {
                        des = context.getResources().getString(R.string.str_baby_dynamic_record_update);
                    }
                    // Here the name and the phrase are joined with no space between them, unlike
                    // the 3002 branch, which inserts " ".
                    if (TextUtils.isEmpty(name)) {
                        stringBuilder.append(des);
                    } else {
                        stringBuilder.append(name);
                        stringBuilder.append(des);
                    }
                } else if (msgType == 4304) {
                    MsgLitClassActivityComment comment = null;
                    try {
                        comment = gson.fromJson(msg.getData(), MsgLitClassActivityComment.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (comment != null) {
                        com.dw.btime.dto.litclass.Comment cmt = comment.getComment();
                        if (cmt != null) {
                            String replyTo = cmt.getReplyto();
                            String replyName = cmt.getReplytoName();
                            String r = "";
                            String n = "";
                            if (TextUtils.isEmpty(replyName)) {
                                r = "";
                            } else {
                                r = Utils.getReplyNameString(context, replyName, replyTo);
                            }
                            if (TextUtils.isEmpty(cmt.getOwnerName())) {
                                n = " ";
                            } else {
                                n = cmt.getOwnerName();
                            }
                            if (TextUtils.isEmpty(r)) {
                                String str = context.getResources().getString(R.string.str_baby_dynamic_comment_title, n);
                                stringBuilder.append(str);
                            } else {
                                String str = context.getResources().getString(R.string.str_baby_dynamic_reply, n, r);
                                stringBuilder.append(str);
                            }
                        }
                    }
                } else if (msgType == 4305) {
                    MsgLitClassActivityQuickLike quickLike = null;
                    try {
                        quickLike = gson.fromJson(msg.getData(), MsgLitClassActivityQuickLike.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (quickLike != null) {
                        com.dw.btime.dto.litclass.QuickLike ql = quickLike.getQuickLike();
                        if (ql != null) {
                            String n = TextUtils.isEmpty(ql.getOwnerName()) ? "" : ql.getOwnerName();
                            int i = ql.getType() != null ? ql.getType() : 0;
                            String t = i == 2 ? context.getResources().getString(R.string.str_quicklike_love) :
                                    (i == 4 ? context.getResources().getString(R.string.str_quicklike_risus) :
                                            (i == 5 ? context.getResources().getString(R.string.str_quicklike_amaze)
                                                    : (i == 3 ? context.getResources().getString(R.string.str_quicklike_emb)
                                                    : (i == 1 ? context.getResources().getString(R.string.str_quicklike_cute)
                                                    : context.getResources().getString(R.string.str_quicklike_love)))));
                            stringBuilder.append(n);
                            stringBuilder.append(" ");
                            stringBuilder.append(t);
                        }
                    }
                } else if (msgType == 4302) {
                    Teacher teacher = null;
                    try {
                        teacher = gson.fromJson(msg.getData(), Teacher.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (teacher != null) {
                        String n = TextUtils.isEmpty(teacher.getName()) ? "" : teacher.getName();
                        String post = null;
                        if (teacher.getCid() != null) {
                            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(teacher.getCid());
                            if (litClass != null && !TextUtils.isEmpty(litClass.getName())) {
                                post = context.getResources()
                                        .getString(R.string.str_class_dynamic_join,
                                                litClass.getName());
                            }
                        }
                        // The teacher name, which may be "", is followed directly by the join
                        // phrase formatted with the class name. No space is added between them.
                        if (!TextUtils.isEmpty(post)) {
                            stringBuilder.append(n);
                            stringBuilder.append(post);
                        }
                    }
                } else if (msgType == 4303) {
                    Parent parent = null;
                    try {
                        parent = gson.fromJson(msg.getData(), Parent.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (parent != null) {
                        String n = TextUtils.isEmpty(parent.getNickName()) ? "" : parent.getNickName();
                        String post = null;
                        if (parent.getCid() != null) {
                            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(parent.getCid());
                            if (litClass != null && !TextUtils.isEmpty(litClass.getName())) {
                                post = context.getResources()
                                        .getString(R.string.str_class_dynamic_join,
                                                litClass.getName());
                            }
                        }
                        if (!TextUtils.isEmpty(post)) {
                            stringBuilder.append(n);
                            stringBuilder.append(post);
                        }
                    }
                } else if (msgType == 4306) {
                    MsgLitClassNoticeReceiveData mlsNoticeReceiveData = null;
                    try {
                        mlsNoticeReceiveData = gson.fromJson(msg.getData(), MsgLitClassNoticeReceiveData.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (mlsNoticeReceiveData != null && !TextUtils.isEmpty(mlsNoticeReceiveData.getReceiverTitle())) {
                        stringBuilder.append(mlsNoticeReceiveData.getReceiverTitle());
                        stringBuilder.append(context.getResources().getString(R.string.str_class_dynamic_notice_receive));
                    }
                } else if (msgType == 4307) {
                    MsgLitClassPraiseReceiveData mlsPraiseReceiveData = null;
                    try {
                        mlsPraiseReceiveData = gson.fromJson(msg.getData(), MsgLitClassPraiseReceiveData.class);
                    } catch (Exception e) {
                        //save exception return null
                    }
                    if (mlsPraiseReceiveData != null && !TextUtils.isEmpty(mlsPraiseReceiveData.getReceiverTitle())) {
                        stringBuilder.append(mlsPraiseReceiveData.getReceiverTitle());
                    }
                }
            }
        }
        // Every branch that produces nothing leaves the builder empty, so callers receive ""
        // rather than null.
        return stringBuilder.toString();
    }
}
