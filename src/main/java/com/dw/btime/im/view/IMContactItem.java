/*
 * Holds one row of the IM contact and conversation lists. It can be built from several kinds of
 * record: community friends, members, IMContactQin records, room users, usual contacts and chat
 * records. Each constructor copies the record's ids, names and avatar and derives the list key. It
 * turns a non-empty avatar string into an avatar FileItem: a string containing "http" is treated
 * as a URL, and anything else is stored as gsonData. The matching update methods refresh the same
 * fields in place but keep the key, and rebuild the FileItem only when a non-empty avatar differs
 * from the stored one.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class IMContactItem extends BaseItem {
    /**
     * Peer user id; stays 0 when the source record carries none. For chat records of type 0 and 2
     * it also seeds the key.
     */
    public long                             userId;
    /**
     * Set only from chat records; a room record (type 1) takes its key from this value instead of
     * userId.
     */
    public long                             roomId;//房间id
    /**
     * Copied only from IMContactQin records, and only when present; otherwise 0.
     */
    public long                             bid;
    /**
     * Copied only from IMContactMember records, and only when present; otherwise 0.
     */
    public long                             cid;
    /**
     * Raw avatar string as received; the update methods compare against it to decide whether
     * avatarItem must be rebuilt.
     */
    public String                           avatar;
    /**
     * Comes from usual contacts, or from the IM manager's user cache when a community item has no
     * avatar; otherwise null.
     */
    public String                           gender;
    public String                           nickname;
    /**
     * Second text line of the row: the member title, or the relative text of IMContactQin and
     * usual-contact records.
     */
    public String                           description;
    public String                           title;
    /**
     * Read by the item views together with relative: a row with visible false and relative true is
     * collapsed.
     */
    public boolean                          visible = true;
    public boolean                          relative = false;
    /**
     * Stays 0 when the source has no relationship, except in update(IMContactMember), which writes
     * -1.
     */
    public int                              relationShip;
    /**
     * Raw room title, kept because nickname holds the generated room title instead.
     */
    public String                           shareTitle;
    /**
     * Marks the final row of a group; the views then draw its divider without left padding.
     */
    public boolean                          last;
    /**
     * With enable, picks the check icon in the select row; selected with enable false shows the
     * disabled selected icon.
     */
    public boolean                          selected = false;
    public boolean                          enable = true;
    /**
     * True only for chat records of type 0.
     */
    public boolean                          isP2p = false;
    public boolean                          isService = false;
    /**
     * Passed by the views to the search-highlight helper.
     */
    public boolean                          canAdd = false;
    public String                           logTrackInfo;
    /**
     * Member count from chat records, also fed into the generated room title.
     */
    public int                              size;

    /**
     * Bare item with no key or avatar; the caller fills the public fields itself.
     */
    public IMContactItem(int itemType) {
        super(itemType);
    }

    /**
     * A null record returns early, leaving key unset and all defaults. Gender is fetched from the
     * cached IM user only when the avatar is empty, so an item with an avatar keeps gender null.
     */
    public IMContactItem(int itemType, IMContactCommunity imContactCommunity) {
        super(itemType);
        if(imContactCommunity == null)
            return;
        if(imContactCommunity.getFriendId() != null) {
            this.userId = imContactCommunity.getFriendId();
        }
        // The key is derived after userId, so a missing friend id keys the item by 0.
        this.key = createKey(this.userId);
        avatar = imContactCommunity.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            // The FileItem shares this item's key; "http" anywhere in the value makes it a URL,
            // and any other non-empty string goes to gsonData.
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        nickname = imContactCommunity.getScreenName();
        if (TextUtils.isEmpty(avatar)) {
            IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(userId);
            if(imUser != null)
                gender = imUser.getGender();
        }
    }

    /**
     * Same flow as the community constructor, plus cid, the member title as description and the
     * relationship when present; no gender lookup is done.
     */
    public IMContactItem(int itemType, IMContactMember contactMember){
        super(itemType);
        if(contactMember == null)
            return;
        if(contactMember.getUid() != null) {
            this.userId = contactMember.getUid();
        }
        this.key = createKey(this.userId);
        if(contactMember.getCid() != null) {
            this.cid = contactMember.getCid();
        }
        avatar = contactMember.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        nickname = contactMember.getScreenName();
        description = contactMember.getTitle();
        if(contactMember.getRelationship() != null) {
            this.relationShip = contactMember.getRelationship();
        }
    }

    /**
     * Fills bid, uses getRelative as the description and getTitle as title; the relationship stays
     * 0 when absent.
     */
    public IMContactItem(int itemType, IMContactQin imContactQin){
        super(itemType);
        if(imContactQin == null)
            return;
        if(imContactQin.getUid() != null){
            this.userId = imContactQin.getUid();
        }
        this.key = createKey(this.userId);
        if(imContactQin.getBid() != null){
            this.bid = imContactQin.getBid();
        }
        avatar = imContactQin.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        nickname = imContactQin.getScreenName();
        description = imContactQin.getRelative();
        title = imContactQin.getTitle();
        if(imContactQin.getRelationship() != null){
            relationShip = imContactQin.getRelationship();
        }
    }

    /**
     * Room users supply only id, avatar and nickname.
     */
    public IMContactItem(int itemType, IMRoomUser imRoomUser) {
        super(itemType);
        if(imRoomUser == null)
            return;
        if(imRoomUser.getUserId() != null){
            this.userId = imRoomUser.getUserId();
        }
        this.key = createKey(this.userId);
        avatar = imRoomUser.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        nickname = imRoomUser.getNickname();
    }

    /**
     * uid is a primitive here, so it is copied without a null check; gender and the service flag
     * come straight from the record.
     */
    public IMContactItem(int itemType, IMUsualContactV1 usualContactV1){
        super(itemType);
        if(usualContactV1 == null)
            return;
        logTrackInfo = usualContactV1.logTrackInfo;
        userId = usualContactV1.uid;
        this.key = createKey(this.userId);

        description = usualContactV1.relative;
        nickname = usualContactV1.nickname;
        gender = usualContactV1.gender;
        avatar = usualContactV1.avatar;
        isService = usualContactV1.isService;

        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }

    /**
     * The key depends on the record type: a room is keyed by roomId, and a single user or customer
     * service by toUid. Any other type leaves key unset, nickname null and both flags false, yet
     * avatar and size are still copied.
     */
    public IMContactItem(Context context, int itemType, IMRecordV1 recordV1){
        super(itemType);
        if(recordV1 == null)
            return;

        userId = recordV1.toUid;
        roomId = recordV1.roomId;

        // type: 1 room, 0 single user, 2 customer service
        if(recordV1.type == 1){
            isP2p = false;
            isService = false;
            key = createKey(roomId);
            shareTitle = recordV1.title;
            // The displayed room name comes from IMUtils.generateRoomTitle using the member count;
            // the raw title is kept in shareTitle.
            nickname = IMUtils.generateRoomTitle(context, recordV1.title, recordV1.size);
        }else if(recordV1.type == 0){
            nickname = recordV1.title;
            key = createKey(userId);
            isP2p = true;
            isService = false;
        }else if(recordV1.type == 2){
            key = createKey(userId);
            isP2p = false;
            isService = true;
            // Service rows ignore the record title and show a fixed localized string.
            nickname = context.getResources().getString(R.string.str_im_service);
        }
        avatar = recordV1.avatar;
        size = recordV1.size;
        if (!TextUtils.isEmpty(avatar)) {
            // Built after the type branch so the FileItem uses the key just chosen.
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }


    /**
     * Overwrites names, flags and userId unconditionally, nulls included, but never touches key.
     * An empty incoming avatar leaves avatar and avatarItem as they were. An identical avatar
     * keeps the existing FileItem and anything already set on it.
     */
    public void update(IMUsualContactV1 usualContactV1){
        if(usualContactV1 == null)
            return;
        logTrackInfo = usualContactV1.logTrackInfo;
        userId = usualContactV1.uid;
        description = usualContactV1.relative;
        nickname = usualContactV1.nickname;
        isService = usualContactV1.isService;
        gender = usualContactV1.gender;

        if(!TextUtils.isEmpty(usualContactV1.avatar) &&
                !TextUtils.equals(avatar, usualContactV1.avatar)){
            avatar = usualContactV1.avatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }

    /**
     * Ids are replaced only when present. If no new avatar is applied and the stored avatar is
     * still empty, gender is refreshed from the user cache using the possibly updated userId.
     */
    public void update(IMContactCommunity imContactCommunity){
        if(imContactCommunity == null)
            return;
        if(imContactCommunity.getFriendId() != null) {
            this.userId = imContactCommunity.getFriendId();
        }
        if(!TextUtils.isEmpty(imContactCommunity.getAvatar()) &&
                !TextUtils.equals(avatar, imContactCommunity.getAvatar())){
            avatar = imContactCommunity.getAvatar();
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }else if(TextUtils.isEmpty(avatar)){
            IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(userId);
            if(imUser != null)
                gender = imUser.getGender();
        }
        nickname = imContactCommunity.getScreenName();
    }

    /**
     * Same field mapping as the IMContactQin constructor, applied to an existing item; bid and
     * relationship change only when the record has them.
     */
    public void update(IMContactQin imContactQin){
        if(imContactQin == null)
            return;
        if(imContactQin.getUid() != null){
            this.userId = imContactQin.getUid();
        }
        if(imContactQin.getBid() != null){
            this.bid = imContactQin.getBid();
        }
        if(!TextUtils.isEmpty(imContactQin.getAvatar()) &&
                !TextUtils.equals(avatar, imContactQin.getAvatar())){
            avatar = imContactQin.getAvatar();
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        nickname = imContactQin.getScreenName();
        description = imContactQin.getRelative();
        title = imContactQin.getTitle();
        if(imContactQin.getRelationship() != null){
            relationShip = imContactQin.getRelationship();
        }
    }

    /**
     * Unlike the member constructor, a missing relationship resets relationShip to -1 instead of
     * leaving the previous value.
     */
    public void update(IMContactMember contactMember){
        if(contactMember == null)
            return;
        if(contactMember.getUid() != null) {
            this.userId = contactMember.getUid();
        }
        if(contactMember.getCid() != null) {
            this.cid = contactMember.getCid();
        }
        if(!TextUtils.isEmpty(contactMember.getAvatar()) &&
                !TextUtils.equals(avatar, contactMember.getAvatar())){
            avatar = contactMember.getAvatar();
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        nickname = contactMember.getScreenName();
        description = contactMember.getTitle();
        if(contactMember.getRelationship() != null) {
            this.relationShip = contactMember.getRelationship();
        }else{
            this.relationShip = -1;
        }
    }

    /**
     * Refreshes id, avatar and nickname; the nickname is replaced even when the record's is null.
     */
    public void update(IMRoomUser imRoomUser){
        if(imRoomUser == null)
            return;
        if(imRoomUser.getUserId() != null){
            this.userId = imRoomUser.getUserId();
        }
        if(!TextUtils.isEmpty(imRoomUser.getAvatar()) &&
                !TextUtils.equals(avatar, imRoomUser.getAvatar())){
            avatar = imRoomUser.getAvatar();
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        nickname = imRoomUser.getNickname();
    }

    /**
     * Sets names and flags by type like the matching constructor but keeps the existing key, so
     * the item stays keyed as it was built. Types outside 0 to 2 leave nickname and both flags
     * untouched.
     */
    public void update(Context context, IMRecordV1 recordV1){
        if(recordV1 == null)
            return;
        userId = recordV1.toUid;
        roomId = recordV1.roomId;
        // type: 1 room, 0 single user, 2 customer service
        if(recordV1.type == 1){
            isP2p = false;
            isService = false;
            shareTitle = recordV1.title;
            nickname = IMUtils.generateRoomTitle(context, recordV1.title, recordV1.size);
        }else if(recordV1.type == 0){
            nickname = recordV1.title;
            isP2p = true;
            isService = false;
        }else if(recordV1.type == 2){
            nickname = context.getResources().getString(R.string.str_im_service);
            isP2p = false;
            isService = true;
        }
        // compare with the old avatar before it is overwritten
        boolean avatarChanged = !TextUtils.isEmpty(recordV1.avatar) &&
                !TextUtils.equals(avatar, recordV1.avatar);
        // avatar follows the record even when the record's avatar is empty, but avatarItem is
        // rebuilt only when avatarChanged. Example: stored "a" and record "" give avatarChanged
        // false, so avatar becomes "" while the FileItem for "a" stays.
        avatar = recordV1.avatar;
        size = recordV1.size;
        if(avatarChanged){
            avatar = recordV1.avatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }

    /**
     * An empty name is ignored, so a blank value cannot clear a known nickname.
     */
    public void updateNick(String nick){
        if(!TextUtils.isEmpty(nick) &&
                !TextUtils.equals(nickname, nick)){
            nickname = nick;
        }
    }
    /**
     * Uses the same rebuild rule as the update methods. When nothing is applied and no avatar is
     * stored, gender is fetched from the user cache instead.
     */
    public void updateAvatar(String newAvatar){
        if(!TextUtils.isEmpty(newAvatar) &&
                !TextUtils.equals(avatar, newAvatar)){
            avatar = newAvatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }else if(TextUtils.isEmpty(avatar)){
            IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(userId);
            if(imUser != null)
                gender = imUser.getGender();
        }
    }
}
