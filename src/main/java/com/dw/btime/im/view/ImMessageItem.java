/*
 * Turns instant messages of three kinds (one-to-one user messages, room messages and service
 * messages), plus a share card built on the device, into one list row that views read through
 * public fields. Each message constructor copies ids, times and send state, asks ImMgr whether the
 * message is in the failed-send list, then switches on the message type. That switch fills
 * content, shareData or a FileItem in fileItemList. Last, the constructor looks up the sender to
 * build userItem. The update overloads repeat the copy on an existing row and clear fileItemList
 * for media types instead of appending, while the avatar and room-user setters adjust userItem
 * afterwards and getAllFileList gathers every FileItem for loading.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A chat row whose fields are written only by the constructors and methods below. convertType
 * records the source class: 0 for user messages, 1 for room messages and 2 for service messages.
 * The same number is passed first to isLocalIdInFailedList. The share-card constructor never sets
 * convertType, so it keeps the default 0.
 */
public class ImMessageItem extends BaseItem {
    /**
     * Server message id. The message constructors pass it to createKey so key follows it, but the
     * update methods change mid without recomputing key.
     */
    public long mid;
    /**
     * Only room messages set this. The room paths also use it for the failed-list lookup and the
     * sender lookup, and it stays 0 for the other kinds.
     */
    public long roomId;
    public long uid;
    public int send;
    public String content;
    public String avatar;
    public ImUserItem userItem;
    public IMShareV1.IMShareDataV1 shareData;
    /**
     * Copied from getSendStatus(); the share-card constructor sets 2 directly because it has no
     * message to read.
     */
    public int status;
    public int progress;
    /**
     * Together with the conversation id, this is what isLocalIdInFailedList is asked about.
     */
    public int localId;
    public int convertType; //数据转换的类型 便于区别不同的消息
    /**
     * Copied only by the three message constructors; the update methods leave it unchanged.
     */
    public int audioPlayState;
    /**
     * Only service messages set this, in their constructor and in their update method.
     */
    public boolean fakeMsg;//是否是假的消息，客户端临时展示用到
    public long createTime;
    /**
     * True only when the current user sent the message and ImMgr finds its localId in the failed
     * list; messages from anyone else always get false.
     */
    public boolean isInFailedList; // 是否在发送失败列表

    public boolean last; //最后一条消息

    /**
     * Builds an outgoing share card before any message exists. There is no mid and no createKey
     * call here, so the FileItem and ImUserItem receive whatever key BaseItem(viewType) left. A
     * thumbnail is added only for a supported share type that doesn't use a default thumb and has
     * a non-empty shareThumb.
     */
    public ImMessageItem(int viewType, IMShareV1.IMShareDataV1 shareData) { // 分享卡片
        super(viewType);
        this.shareData = shareData;
        if(this.shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType) &&
                !ImMgr.useDefaultThumb(this.shareData.shareType) && !TextUtils.isEmpty(this.shareData.shareThumb)) {
            FileItem fileItem = new FileItem(viewType, 0, key);
            // There is no getLocal() flag to consult here, so the thumb counts as local whenever
            // FileDataUtils does not recognise it as file data.
            fileItem.local = !FileDataUtils.isFileData(this.shareData.shareThumb);
            fileItem.fitType = 2;
            if (this.shareData.shareThumb.contains("http")) {
                fileItem.url = this.shareData.shareThumb;
            } else {
                fileItem.gsonData = this.shareData.shareThumb;
            }
            // The list is created lazily, so a card without a usable thumb keeps fileItemList as
            // BaseItem left it.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
        this.status = 2;
        // The current user is made the sender, so the lookup below builds userItem from their own
        // profile.
        this.uid = BTEngine.singleton().getUserMgr().getUID();
        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(this.uid);
        if(user != null) {
            this.userItem = new ImUserItem(viewType, user, key);
        }
    }
    /**
     * Builds a row from a one-to-one message. A null message leaves every field at its default and
     * userItem null.
     */
    public ImMessageItem(int viewType, IMUserMessageV1 message) {
        super(viewType);
        convertType = 0;
        if (message != null) {
            mid = message.getMsgId();
            this.send = message.getSend();
            this.uid = message.getFromUid();
            this.createTime = message.getCreateDate();
            this.status = message.getSendStatus();
            this.localId = message.getLocalId();
            // key is derived from mid before any FileItem or ImUserItem is made, so all of them
            // carry the same key.
            this.key = createKey(mid);
            this.audioPlayState = message.getAudioPlayState();
            // Only the current user's own messages are checked. The lookup uses kind 0, the peer
            // uid from getToUid() and localId.
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(0, message.getToUid(), localId);
            } else {
                this.isInFailedList = false;
            }
            switch (message.getType()) {
                // Types 1, 12, 15 and 17 are all taken as text. Empty content leaves content null
                // rather than setting an empty string.
                case 1:// 纯文字
                case 12:
                case 15:
                case 17:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 2:// 图片
                    // The list is created even when content is empty, so an image message without
                    // content still ends with an empty, non-null fileItemList.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        // needOri is set for images only, not for voice or video.
                        fileItem.needOri = true;
                        // Local only when the message carries a positive local flag and the
                        // content isn't recognised as file data. For example, getLocal() of 0
                        // gives false whatever the content holds.
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 3://语音
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        // Voice files get neither fitType nor isVideo, only the source string and
                        // the local flag.
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6://视频
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        // isVideo is what separates this FileItem from the image one, which
                        // instead sets needOri.
                        fileItem.isVideo = true;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7://分享卡片
                    // Share content is parsed from JSON into shareData. A parse failure is printed
                    // and leaves shareData null here, which skips the thumbnail.
                    if (!TextUtils.isEmpty(message.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            this.shareData = gson.fromJson(message.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The same thumbnail rule as the share-card constructor applies, but local
                        // also needs getLocal() > 0. The list is only created once a thumb is
                        // actually added.
                        if(this.shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType) &&
                                !ImMgr.useDefaultThumb(this.shareData.shareType) && !TextUtils.isEmpty(this.shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(this.shareData.shareThumb);
                            fileItem.fitType = 2;
                            if (this.shareData.shareThumb.contains("http")) {
                                fileItem.url = this.shareData.shareThumb;
                            } else {
                                fileItem.gsonData = this.shareData.shareThumb;
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The sender lookup runs after the switch for every type. If ImMgr has no such user,
            // userItem stays null and the avatar setters below only store the url.
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(this.uid);
            if (user != null) {
                this.userItem = new ImUserItem(viewType, user, key);
            }
        }
    }
    /**
     * Refreshes an existing row from a newer copy of a one-to-one message. key, convertType and
     * audioPlayState are not touched, and userItem is rebuilt with itemType instead of the
     * constructor's viewType.
     */
    public void update(IMUserMessageV1 message) {
        if (message != null) {
            mid = message.getMsgId();
            this.send = message.getSend();
            this.uid = message.getFromUid();
            this.createTime = message.getCreateDate();
            this.status = message.getSendStatus();
            this.localId = message.getLocalId();
            // Same failed-list rule as the constructor: kind 0, peer uid, localId, checked only
            // for the current user's messages.
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(0, message.getToUid(), localId);
            } else {
                this.isInFailedList = false;
            }
            switch (message.getType()) {
                // Text here covers types 1, 12 and 17. A type 15 message falls to default and
                // keeps whatever content it had, and empty content also keeps the old text.
                case 1:// 纯文字
                case 12:
                case 17:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 2:// 图片
                    // Clearing instead of appending keeps at most one file per media message
                    // however often update runs. With empty content the list ends up empty.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 3://语音
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6://视频
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    // The list is cleared before the share check, so a card that fails any check
                    // below ends with no thumbnail at all.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        // ImMgr.isSupportedShareData must accept the whole message before parsing.
                        // If it refuses, shareData keeps its previous value while the list stays
                        // empty.
                        if (ImMgr.isSupportedShareData(message)) {
                            Gson gson = GsonUtil.createGson();
                            // A parse failure is printed and leaves shareData as it was, so the
                            // thumbnail check then runs on the earlier card.
                            try {
                                this.shareData = gson.fromJson(message.getContent(), IMShareV1.IMShareDataV1.class);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Unlike the user-message constructor, this check does not consult
                            // useDefaultThumb. Any supported type with a non-empty thumb gets a
                            // FileItem.
                            if(this.shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType)
                                    && !TextUtils.isEmpty(this.shareData.shareThumb)) {
                                FileItem fileItem = new FileItem(itemType, 0, key);
                                fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(this.shareData.shareThumb);
                                fileItem.fitType = 2;
                                if (this.shareData.shareThumb.contains("http")) {
                                    fileItem.url = this.shareData.shareThumb;
                                } else {
                                    fileItem.gsonData = this.shareData.shareThumb;
                                }
                                fileItemList.add(fileItem);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // userItem is replaced by a new ImUserItem when the user is found. Values set earlier
            // on the old object through the setters are not carried over.
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(this.uid);
            if (user != null) {
                this.userItem = new ImUserItem(itemType, user, key);
            }
        }
    }
    /**
     * Builds a row for a service message. Failed-list lookups use kind 2 with the fixed
     * conversation id -9999L instead of a peer or room id.
     */
    public ImMessageItem(int viewType, IMServiceMessageV1 message) {
        super(viewType);
        convertType = 2;
        if (message != null) {
            this.fakeMsg = message.isFakeMsg();
            mid = message.getMsgId();
            this.send = message.getSend();
            this.uid = message.getFromUid();
            this.createTime = message.getCreateDate();
            this.status = message.getSendStatus();
            this.localId = message.getLocalId();
            this.key = createKey(mid);
            this.audioPlayState = message.getAudioPlayState();
            // As with the other kinds, only rows sent by the current user can be marked as failed.
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(2, -9999L, localId);
            } else {
                this.isInFailedList = false;
            }
            switch (message.getType()) {
                // Types 1, -10000, 15 and 22 are taken as text, and empty content leaves content
                // null.
                case 1:// 纯文字
                case -10000:
                case 15:
                case 22:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 2:// 图片
                    // As in the other constructors, image, voice and video create the list before
                    // checking content, so it can be empty but non-null.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 3://语音
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6://视频
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7://分享卡片
                    // A parse failure is printed and leaves shareData null, which skips the
                    // thumbnail block.
                    if (!TextUtils.isEmpty(message.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            this.shareData = gson.fromJson(message.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This thumbnail check omits useDefaultThumb, unlike the user and room
                        // constructors.
                        if(this.shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType)
                                && !TextUtils.isEmpty(this.shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(this.shareData.shareThumb);
                            fileItem.fitType = 2;
                            if (this.shareData.shareThumb.contains("http")) {
                                fileItem.url = this.shareData.shareThumb;
                            } else {
                                fileItem.gsonData = this.shareData.shareThumb;
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Service senders are looked up by uid like user messages; a miss leaves userItem
            // null.
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(this.uid);
            if (user != null) {
                this.userItem = new ImUserItem(viewType, user, key);
            }
        }
    }

    /**
     * Attaches room-member details. When no userItem exists it creates one with itemType;
     * otherwise it hands the data to the existing ImUserItem's update. A null roomUser is ignored.
     */
    public void updateRoomUser(IMRoomUser roomUser) {
        if(roomUser != null) {
            if(this.userItem == null) {
                this.userItem = new ImUserItem(itemType, roomUser, key);
            }else {
                this.userItem.update(roomUser);
            }
        }
    }

    /**
     * Stores url even when it is empty. If url is non-empty and userItem exists, it then replaces
     * avatarItem with a new FileItem on every call.
     */
    public void setAvatar(String url) {
        this.avatar = url;
        if (!TextUtils.isEmpty(this.avatar)) {
            // avatar is already stored when this returns, so a later updateAvatar with the same
            // url will skip. Only setAvatar can attach that url once userItem exists.
            if (this.userItem == null) {
                return;
            }
            this.userItem.avatarItem = new FileItem(itemType, 0, 2, key);
            this.userItem.avatarItem.isAvatar = true;
            // Same source rule as message files: any string containing http becomes url, anything
            // else becomes gsonData.
            if (url.contains("http")) {
                this.userItem.avatarItem.url = url;
            } else {
                this.userItem.avatarItem.gsonData = url;
            }
        }
    }

    /**
     * Changes the avatar only when url is non-empty and differs from the stored one. For example,
     * two calls with the same url build the FileItem once, and the second call returns
     * immediately.
     */
    public void updateAvatar(String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, this.avatar)) {
            this.avatar = url;
            if (this.userItem == null) {
                return;
            }
            this.userItem.avatarItem = new FileItem(itemType, 0, 2, key);
            this.userItem.avatarItem.isAvatar = true;
            if (url.contains("http")) {
                this.userItem.avatarItem.url = url;
            } else {
                this.userItem.avatarItem.gsonData = url;
            }
        }
    }
    /**
     * Sets only the birthday. While userItem is null the date is dropped, not kept for later.
     */
    public void updateRoomUser(Date birthday) {
        if(this.userItem != null) {
            this.userItem.babyBirth = birthday;
        }
    }

    /**
     * Like the single-argument form, but babyType is written too; both are dropped while userItem
     * is null.
     */
    public void updateRoomUser(Date birthday, int babyType) {
        if(this.userItem != null) {
            this.userItem.babyBirth = birthday;
            this.userItem.babyType = babyType;
        }
    }

    /**
     * Builds a row for a room message. roomId is copied early because both the failed-list lookup
     * with kind 1 and the sender lookup through getRoomUser need it.
     */
    public ImMessageItem(int viewType, IMRoomMessageV1 message) {
        super(viewType);
        convertType = 1;
        if (message != null) {
            mid = message.getMsgId();
            roomId = message.getRoomId();
            this.uid = message.getFromUid();
            this.createTime = message.getCreateDate();
            this.send = message.getSend();
            this.status = message.getSendStatus();
            this.localId = message.getLocalId();
            this.key = createKey(mid);
            this.audioPlayState = message.getAudioPlayState();
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.isInFailedList = BTEngine.singleton().getImMgr()
                        .isLocalIdInFailedList(1,
                                roomId, localId);
            } else {
                this.isInFailedList = false;
            }
            switch (message.getType()) {
                // Types 1, 4, 8 and 9 are taken as text here, and types 15 to 18 are handled the
                // same way in a separate case below.
                case 1:// 纯文字
                case 4:
                case 8:
                case 9:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 2:// 图片
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 3://语音
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6://视频
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            this.shareData = gson.fromJson(message.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same thumbnail rule as the share-card constructor, including the
                        // useDefaultThumb check, with local also needing getLocal() > 0.
                        if(this.shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType) &&
                                !ImMgr.useDefaultThumb(this.shareData.shareType) && !TextUtils.isEmpty(this.shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(this.shareData.shareThumb);
                            fileItem.fitType = 2;
                            if (this.shareData.shareThumb.contains("http")) {
                                fileItem.url = this.shareData.shareThumb;
                            } else {
                                fileItem.gsonData = this.shareData.shareThumb;
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                // Like the text case above, empty content leaves content null.
                case 15:
                case 16:
                case 17:
                case 18:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 25:
                    // Type 25 content always goes through getLimitedMessageContent, even when
                    // empty, and its result replaces content unconditionally.
                    this.content = IMRoomMessageV1.getLimitedMessageContent(message.getContent());
                    break;
                default:
                    break;
            }
            // The sender comes from the room's member list, not getIMUserById, so a uid that ImMgr
            // doesn't know for this room leaves userItem null.
            IMRoomUser user = BTEngine.singleton().getImMgr().getRoomUser(roomId, uid);
            if (user != null) {
                this.userItem = new ImUserItem(viewType, user, key);
            }
        }
    }

    /**
     * Refreshes a room row. Text is taken for types 1, 4, 8, 9, 17, 18 and 25, so types 15 and 16
     * keep their earlier content; key and audioPlayState are left as constructed.
     */
    public void update(IMRoomMessageV1 message) {
        if (message != null) {
            mid = message.getMsgId();
            roomId = message.getRoomId();
            this.uid = message.getFromUid();
            this.createTime = message.getCreateDate();
            this.send = message.getSend();
            this.status = message.getSendStatus();
            this.localId = message.getLocalId();
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.isInFailedList = BTEngine.singleton().getImMgr()
                        .isLocalIdInFailedList(1,
                                roomId, localId);
            } else {
                this.isInFailedList = false;
            }
            switch (message.getType()) {
                case 1:// 纯文字
                case 8:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 25:
                    // As in the constructor, type 25 overwrites content even when the new content
                    // is empty.
                    this.content = IMRoomMessageV1.getLimitedMessageContent(message.getContent());
                    break;
                case 4:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 2:// 图片
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 3://语音
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6://视频
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    // The list is cleared first, so a failed parse or unsupported card ends with
                    // no thumbnail while shareData may still hold an earlier card.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            this.shareData = gson.fromJson(message.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Room updates skip the useDefaultThumb check that the room constructor
                        // applies.
                        if(this.shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType)
                                && !TextUtils.isEmpty(this.shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(this.shareData.shareThumb);
                            fileItem.fitType = 2;
                            if (this.shareData.shareThumb.contains("http")) {
                                fileItem.url = this.shareData.shareThumb;
                            } else {
                                fileItem.gsonData = this.shareData.shareThumb;
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                case 9:
                case 17:
                case 18:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                default:
                    break;
            }
            // A found member replaces userItem with a new ImUserItem; a miss keeps the old one,
            // unlike the constructor, where it stays null.
            IMRoomUser user = BTEngine.singleton().getImMgr().getRoomUser(roomId, uid);
            if (user != null) {
                this.userItem = new ImUserItem(itemType, user, key);
            }
        }
    }

    /**
     * Refreshes a service row. fakeMsg is re-read, so a row shown as a fake message can become a
     * real one once the server copy arrives.
     */
    public void update(IMServiceMessageV1 message) {
        if (message != null) {
            this.fakeMsg = message.isFakeMsg();
            mid = message.getMsgId();
            this.send = message.getSend();
            this.uid = message.getFromUid();
            this.createTime = message.getCreateDate();
            this.status = message.getSendStatus();
            this.localId = message.getLocalId();
            if (this.uid == BTEngine.singleton().getUserMgr().getUID()) {
                this.isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(2, -9999L, localId);
            } else {
                this.isInFailedList = false;
            }
            switch (message.getType()) {
                // Text types here are 1, -10000 and 22, so type 15 keeps its earlier content.
                case 1:// 纯文字
                case -10000:
                case 22:
                    if (!TextUtils.isEmpty(message.getContent())) {
                        this.content = message.getContent();
                    }
                    break;
                case 2:// 图片
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 3://语音
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6://视频
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(message.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        if (message.getContent().contains("http")) {
                            fileItem.url = message.getContent();
                        } else {
                            fileItem.gsonData = message.getContent();
                        }
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    // Clearing happens before the content check, so empty content leaves the card
                    // without a thumbnail.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(message.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            this.shareData = gson.fromJson(message.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Like the service constructor, this omits useDefaultThumb; there is no
                        // isSupportedShareData pre-check as in the user update.
                        if(this.shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType)
                                && !TextUtils.isEmpty(this.shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = message.getLocal() > 0 && !FileDataUtils.isFileData(this.shareData.shareThumb);
                            fileItem.fitType = 2;
                            if (this.shareData.shareThumb.contains("http")) {
                                fileItem.url = this.shareData.shareThumb;
                            } else {
                                fileItem.gsonData = this.shareData.shareThumb;
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                default:
                    break;
            }
            // userItem is rebuilt with itemType when the sender is known, and the previous
            // object's setter values are lost.
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(this.uid);
            if (user != null) {
                this.userItem = new ImUserItem(itemType, user, key);
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<>();
        if (fileItemList != null) {
            list.addAll(fileItemList);
        }
        if (this.userItem != null && this.userItem.getAvatarItem() != null) {
            list.add(this.userItem.getAvatarItem());
        }
        return list;
    }
}
