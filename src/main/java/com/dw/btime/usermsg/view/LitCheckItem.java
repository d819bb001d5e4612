/*
 * Holds the list-row data for a student card-sign message, built from a UserMsg and a
 * MsgLitClassStudentCardSignData payload. The constructor copies the message metadata, builds an
 * avatar FileItem from the receiver avatar, and turns each type 1 card entry with data into a
 * FileItem in the inherited fileItemList. update refreshes the same fields on an existing
 * instance. It rebuilds the avatar only when the avatar value changes, and it rebuilds the file
 * list only when the payload list is non-empty. While rebuilding, it reuses an old item's
 * cachedFile when the address at the same position is unchanged. The key is set once in the
 * constructor from nid, and update leaves it as it is.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.btime.dto.litclass.zhaMachine.CardSignDataItem;
import com.bravero.webser.msg.api.MsgLitClassStudentCardSignData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LitCheckItem extends BaseItem {
    /**
     * 打点数据
     */
    public String logTrackInfo;
    /**
     * 接收者title
     */
    public String receiveTitle;

    /**
     * 接收者头像
     */
    public String avatar;
    /**
     * 创建时间
     */
    public Date createtime;

    public long sid;

    /**
     * 消息id
     */
    public long nid;
    public int status;

    /**
     * 消息来源id
     */
    public long uid;

    public long ownId;

    /**
     * 消息类型
     */
    public int msgType;

    /**
     * 是否显示分割线
     */
    public boolean needDiv;
    public long cid;

    /**
     * Null until a payload with a non-empty list arrives; it then refers to the list that the
     * payload's getList() returns.
     */
    public List<CardSignDataItem> cardSignDataItemList = null;

    /**
     * Either argument may be null, and its fields are then left at their defaults. With a null
     * userMsg, nid stays 0 and the key is still created from 0.
     */
    public LitCheckItem(int itemType, MsgLitClassStudentCardSignData data, UserMsg userMsg) {
        super(itemType);

        if (userMsg != null) {

            logTrackInfo = userMsg.getLogTrackInfo();
            // Each boxed getter is null-checked before unboxing, so a missing value leaves the
            // field at its default instead of throwing NullPointerException.
            if(userMsg.getMid() != null) {
                nid = userMsg.getMid();
            }
            // The key is derived from nid, so it must come after the mid assignment; the avatar
            // and file items created below are all given this key.
            key = createKey(nid);
            if (userMsg.getUid() != null) {
                uid = userMsg.getUid();
            }
            if (userMsg.getCreateDate() != null) {
                createtime = userMsg.getCreateDate();
            }
            if(userMsg.getStatus() != null) {
                status = userMsg.getStatus();
            }
            if(userMsg.getMsgType() != null) {
                msgType = userMsg.getMsgType();
            }
        }

        if (data != null) {
            receiveTitle = data.getReceiverTitle();
            avatar = data.getReceiverAvatar();

            // An empty avatar produces no avatarItem. A value containing "http" is stored as a
            // url, and anything else goes into gsonData.
            if(!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType,
                        0, 2, key);
                avatarItem.isAvatar = true;
                if(avatar != null && avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
            // Cards without a server item id get negative placeholder ids counting down from -100.
            // For example, two such cards get -100 and then -101.
            long pidId = -100;
            // The list is created even when no card qualifies, so callers see an empty list rather
            // than null once a payload is given.
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>();
            }
            if(data.getList() != null && !data.getList().isEmpty()) {
                cardSignDataItemList = data.getList();
                for(int i = 0; i < cardSignDataItemList.size(); i++) {
                    CardSignDataItem cardSignDataItem = cardSignDataItemList.get(i);
                    // Only cards whose type is 1 and whose data is non-empty become file items.
                    // Any other card stays in cardSignDataItemList but gets no FileItem.
                    if(cardSignDataItem != null && cardSignDataItem.getType() != null
                            && cardSignDataItem.getType().intValue() == 1 && !TextUtils.isEmpty(cardSignDataItem.getData())) {

                                String uri = cardSignDataItem.getData();
                                FileItem fileItem = new FileItem(itemType, i, key);
                                fileItem.local = false;
                                // fitType starts at 1 and is switched to 2 below when
                                // FileDataUtils reports the gsonData as a long image. local is set
                                // to false first because that check takes it as an argument.
                                fileItem.fitType = 1;
                                if(uri.contains("http")) {
                                    fileItem.url = uri;
                                } else {
                                    fileItem.gsonData = uri;
                                }
                                if (cardSignDataItem.getItemid() != null) {
                                    fileItem.id = cardSignDataItem.getItemid();
                                } else {
                                    fileItem.id = pidId;
                                    pidId--;
                                }
                                if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                                    fileItem.fitType = 2;
                                }
                                fileItemList.add(fileItem);
                    }
                }
            }
        }
    }

    /**
     * Mirrors the constructor but keeps the existing key. The avatar item is replaced only when a
     * new, non-empty and different avatar arrives. If the payload list is null or empty, the
     * previous cardSignDataItemList and fileItemList are kept.
     */
    public void update(MsgLitClassStudentCardSignData data, UserMsg userMsg) {
        if (userMsg != null) {

            logTrackInfo = userMsg.getLogTrackInfo();
            if(userMsg.getMid() != null) {
                nid = userMsg.getMid();
            }
            if (userMsg.getUid() != null) {
                uid = userMsg.getUid();
            }
            if (userMsg.getCreateDate() != null) {
                createtime = userMsg.getCreateDate();
            }
            if(userMsg.getStatus() != null) {
                status = userMsg.getStatus();
            }
            if(userMsg.getMsgType() != null) {
                msgType = userMsg.getMsgType();
            }

        }

        if(data != null) {
            receiveTitle = data.getReceiverTitle();
            String newAvatar = data.getReceiverAvatar();
            // An empty incoming avatar leaves both the old avatar string and avatarItem unchanged.
            if(!TextUtils.isEmpty(newAvatar) && !TextUtils.equals(newAvatar, avatar)) {
                avatar = newAvatar;
                avatarItem = new FileItem(itemType,
                        0, 2, key);
                avatarItem.isAvatar = true;
                if(avatar != null && avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
            if(data.getList() != null && !data.getList().isEmpty()) {
                // Items are collected in a fresh list and swapped in after the loop, so the old
                // fileItemList stays readable for the cache lookup during iteration.
                List<FileItem> fileItems = new ArrayList<FileItem>();
                long pidId = -100;
                cardSignDataItemList = data.getList();
                // Only type 1 cards with non-empty data become file items here. Items are
                // indexed by the card's position i, so skipped cards leave gaps.
                for(int i = 0; i < cardSignDataItemList.size(); i++) {
                    CardSignDataItem cardSignDataItem = cardSignDataItemList.get(i);
                    if(cardSignDataItem != null && cardSignDataItem.getType() != null
                            && cardSignDataItem.getType().intValue() == 1 && !TextUtils.isEmpty(cardSignDataItem.getData())) {

                        String oldUri = "";
                        FileItem oldfileItem = null;
                        // The previous item is looked up at the same position i in the old
                        // fileItemList, guarded against an index past its end.
                        if(fileItemList != null && i < fileItemList.size()){
                            oldfileItem = fileItemList.get(i);
                        }
                        if(oldfileItem != null) {
                            // gsonData is checked before url, matching how each item stores its
                            // address in exactly one of the two fields.
                            if (!TextUtils.isEmpty(oldfileItem.gsonData)) {
                                oldUri = oldfileItem.gsonData;
                            } else if (!TextUtils.isEmpty(oldfileItem.url)) {
                                oldUri = oldfileItem.url;
                            }
                        }

                        FileItem fileItem = new FileItem(itemType, i, key);
                        fileItem.fitType = 1;
                        fileItem.local = false;
                        String uri = "";
                        if(cardSignDataItem.getData() != null) {
                            uri = cardSignDataItem.getData();
                        }
                        if(uri.contains("http")) {
                            fileItem.url = uri;
                        } else {
                            fileItem.gsonData = uri;
                        }

                        // 地址未变时沿用已缓存的文件
                        if(oldfileItem != null && !TextUtils.isEmpty(uri)
                                && uri.equals(oldUri)) {
                            fileItem.cachedFile = oldfileItem.cachedFile;
                        }

                        if (cardSignDataItem.getItemid() != null) {
                            fileItem.id = cardSignDataItem.getItemid();
                        } else {
                            fileItem.id = pidId;
                            pidId--;
                        }

                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        fileItems.add(fileItem);
                    }
                }
                // The old list is replaced wholesale. Old items whose address no longer matches at
                // their position are dropped along with their cached files.
                fileItemList = fileItems;
            }
        }

    }
}
