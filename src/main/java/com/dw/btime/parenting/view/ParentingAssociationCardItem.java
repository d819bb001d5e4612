/*
 * Turns a ParentingAssociationCard into a list item: id, topic strings, tracking data, message
 * rows that have non-empty content, one avatar entry per message, and a logo FileItem keyed from
 * the card's aid. The constructor builds everything. update reuses avatarList, rebuilds the
 * messages, and replaces the logo item only when the logo string changed. getAllFileList returns
 * the logo item followed by the message avatars, for use by whatever loads the files.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.parenting.api.ParentingAssociationCard;
import com.dw.btime.dto.parenting.ParentingAssociationCardMsg;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ParentingAssociationCardItem extends ParentingBaseCardItem {
    /**
     * Holds one entry per message in message order, including null where a message has no avatar,
     * so its size matches the message count rather than msgItemList's size.
     */
    public List<FileItem> avatarList;
    public long aid;
    public String topic;
    public String attendCountStr;
    public String topicTitle;
    public String logo;
    public String logTrackInfo;
    /**
     * Holds only messages whose content is non-empty; each kept item still carries its original
     * position.
     */
    public List<ParentingAssociationCardMsgItem> msgItemList;
    public List<AdTrackApi> trackApiList;

    public ParentingAssociationCardItem(int type, ParentingAssociationCard data){
        super(type, data);
        if(data != null){
            avatarList = new ArrayList<FileItem>();
            logTrackInfo = data.getLogTrackInfo();
            trackApiList = data.getTrackApiList();
            // A null aid becomes 0, and that 0 then feeds createKey below.
            if (data.getAid() != null) {
                aid = data.getAid();
            } else {
                aid = 0;
            }
            // In the constructor, null topic strings stay null, whereas update turns them into "".
            if (data.getTopic() != null) {
                topic = data.getTopic();
            }
            if (data.getAttendCountStr() != null) {
                attendCountStr = data.getAttendCountStr();
            }
            if (data.getTopicTitle() != null) {
                topicTitle = data.getTopicTitle();
            }
            if (data.getMsgs() != null) {
                msgItemList = new ArrayList<ParentingAssociationCardMsgItem>();
                for (int i = 0; i < data.getMsgs().size(); i++) {
                    ParentingAssociationCardMsg msg = data.getMsgs().get(i);
                    // The message item gets its position i, which it also stores on its own avatar
                    // item.
                    ParentingAssociationCardMsgItem msgItem = new ParentingAssociationCardMsgItem(type, msg, i);
                    if (!TextUtils.isEmpty(msgItem.content)) {
                        msgItemList.add(msgItem);
                    }
                    if (msgItem.avatarItem != null) {
                        msgItem.avatarItem.index = i;
                    }
                    // This add also runs for null avatars to keep positions aligned. Example:
                    // three messages where the second has empty content and no avatar gives
                    // msgItemList of two items and avatarList [a0, null, a2].
                    avatarList.add(msgItem.avatarItem);
                }
            } else {
                msgItemList = new ArrayList<ParentingAssociationCardMsgItem>();
            }
            // The key is made before the logo FileItem so that the logo item carries it.
            key = createKey(aid);
            if (!TextUtils.isEmpty(data.getLogo())) {
                logo = data.getLogo();
                FileItem item = new FileItem(type, 0, key);
                // A logo containing "http" is used as a URL; any other non-empty value is stored
                // as gsonData.
                if (data.getLogo().contains("http")) {
                    item.url = data.getLogo();
                } else {
                    item.gsonData = data.getLogo();
                }
                item.isAvatar = true;
                avatarItem = item;
            }
        }
    }

    public void update(ParentingAssociationCard data){
        super.update(data);
        if(data != null){
            // The existing list object is cleared and refilled rather than replaced, so any other
            // holder of this reference sees the new entries.
            if (this.avatarList != null) {
                this.avatarList.clear();
            } else {
                this.avatarList = new ArrayList<FileItem>();
            }
            logTrackInfo = data.getLogTrackInfo();
            trackApiList = data.getTrackApiList();
            // update maps null values to 0 or "" instead of leaving earlier values in place.
            aid = data.getAid() == null ? 0 : data.getAid();
            topic = data.getTopic() == null ? "" : data.getTopic();
            attendCountStr = data.getAttendCountStr() == null ? "" : data.getAttendCountStr();
            topicTitle = data.getTopicTitle() == null ? "" : data.getTopicTitle();
            if (data.getMsgs() != null) {
                msgItemList = new ArrayList<ParentingAssociationCardMsgItem>();
                for (int i = 0; i < data.getMsgs().size(); i++) {
                    ParentingAssociationCardMsg msg = data.getMsgs().get(i);
                    // Uses the inherited itemType, because update has no type parameter.
                    ParentingAssociationCardMsgItem msgItem = new ParentingAssociationCardMsgItem(itemType, msg, i);
                    if (!TextUtils.isEmpty(msgItem.content)) {
                        msgItemList.add(msgItem);
                    }
                    if (msgItem.avatarItem != null) {
                        msgItem.avatarItem.index = i;
                    }
                    avatarList.add(msgItem.avatarItem);
                }
            } else {
                msgItemList = new ArrayList<ParentingAssociationCardMsgItem>();
            }
            // The logo item is rebuilt only when the new logo differs from `logo`, which then
            // takes the new value.
            if (!TextUtils.isEmpty(data.getLogo()) && !TextUtils.equals(data.getLogo(), logo)) {
                logo = data.getLogo();
                // key is not recomputed in update, so a new logo item keeps the key built from the
                // constructor's aid even if the aid has changed.
                FileItem item = new FileItem(itemType, 0, key);
                if (data.getLogo().contains("http")) {
                    item.url = data.getLogo();
                } else {
                    item.gsonData = data.getLogo();
                }
                item.isAvatar = true;
                avatarItem = item;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // The logo comes first, then every avatarList entry, including any nulls.
        List<FileItem> items = new ArrayList<FileItem>();
        if(avatarItem != null){
            items.add(avatarItem);
        }
        if(avatarList != null){
            items.addAll(avatarList);
        }
        return items;
    }
}
