/*
 * Builds a chat user row from either an IMRoomUser or an IMUser. The constructors and update copy
 * nullable boxed fields only when they are non-null, take the nickname and fall back to the screen
 * name when it is empty, and turn a non-empty avatar string into an avatar FileItem. When an
 * IMRoomUser has no avatar, gender is taken from the IMUser that ImMgr returns for the uid
 * instead. The first two constructors use the parent key and the third derives the key from the
 * uid; updateKey keeps the avatar FileItem's key in step.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class ImUserItem extends BaseItem {
    public long roomId;
    public long uid;
    public String avatar;
    public String nickName;
    public Date creationDate;
    public int stick;
    public int level;
    public int process;
    public Date babyBirth;
    public int babyType;
    public String gender;

    public ImUserItem(int itemType, IMRoomUser imUser, String parentKey) {
        super(itemType);
        // The key is assigned first because the avatar FileItem below is created with the same
        // parent key.
        this.key = parentKey;
        if (imUser != null) {
            if (imUser.getUserId() != null) {
                uid = imUser.getUserId();
            }

            if (imUser.getRoomId() != null) {
                roomId = imUser.getRoomId();
            }
            // Unlike the boxed fields, creationDate is copied even when it is null.
            creationDate = imUser.getCreationDate();
            // A null or empty nickname falls back to the screen name, which may itself be empty.
            nickName = TextUtils.isEmpty(imUser.getNickname()) ? imUser.getScreenName() : imUser.getNickname();

            if (imUser.getLevel() != null) {
                level = imUser.getLevel();
            }

            if (imUser.getProcess() != null) {
                process = imUser.getProcess();
            }

            if (imUser.getStick() != null) {
                stick = imUser.getStick();
            }
            if (imUser.getBabyBirth() != null) {
                babyBirth = imUser.getBabyBirth();
            }
            if (imUser.getBabyType() != null) {
                babyType = imUser.getBabyType();
            }
            avatar = imUser.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, parentKey);
                avatarItem.isAvatar = true;
                // Any avatar string containing "http" is stored as a URL; otherwise it is kept as
                // raw gsonData.
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }else{
                // Gender is only looked up when there is no avatar. The lookup uses the uid set
                // above, which is 0 if the room user had no id.
                IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
                if(user != null && !TextUtils.isEmpty(user.getGender())){
                    gender = user.getGender();
                }
            }
        }
    }

    public ImUserItem(int itemType, IMUser imUser, String parentKey) {
        super(itemType);
        this.key = parentKey;
        if (imUser != null) {
            if (imUser.getUid() != null) {
                uid = imUser.getUid();
            }
            nickName = TextUtils.isEmpty(imUser.getNickname()) ? imUser.getScreenName() : imUser.getNickname();

            avatar = imUser.getAvatar();
            // Copied directly, so a null birth date from the IMUser stays null here.
            babyBirth = imUser.getBabyBirth();

            if (imUser.getBabyType() != null) {
                babyType = imUser.getBabyType();
            }

            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, parentKey);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }

            // Gender is only taken from the user when it is non-empty, so it stays null otherwise.
            if(!TextUtils.isEmpty(imUser.getGender())){
                gender = imUser.getGender();
            }
        }
    }

    public ImUserItem(int itemType, IMRoomUser imUser) {
        super(itemType);
        if (imUser != null) {
            if (imUser.getUserId() != null) {
                uid = imUser.getUserId();
            }

            // The key depends on uid, so it must be created after uid is set and before the avatar
            // FileItem that uses it.
            this.key = createKey(uid);

            if (imUser.getRoomId() != null) {
                roomId = imUser.getRoomId();
            }
            creationDate = imUser.getCreationDate();
            nickName = TextUtils.isEmpty(imUser.getNickname()) ? imUser.getScreenName() : imUser.getNickname();

            if (imUser.getLevel() != null) {
                level = imUser.getLevel();
            }

            if (imUser.getProcess() != null) {
                process = imUser.getProcess();
            }

            if (imUser.getStick() != null) {
                stick = imUser.getStick();
            }
            if (imUser.getBabyBirth() != null) {
                babyBirth = imUser.getBabyBirth();
            }
            if (imUser.getBabyType() != null) {
                babyType = imUser.getBabyType();
            }

            avatar = imUser.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }else{
                IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
                if(user != null && !TextUtils.isEmpty(user.getGender())){
                    gender = user.getGender();
                }
            }
        }
    }

    /**
     * Refreshes an existing item in place and leaves key unchanged, so a new avatar FileItem keeps
     * the item's current key.
     */
    public void update(IMRoomUser imUser){
        if (imUser != null) {
            if (imUser.getUserId() != null) {
                uid = imUser.getUserId();
            }
            if (imUser.getRoomId() != null) {
                roomId = imUser.getRoomId();
            }
            creationDate = imUser.getCreationDate();
            nickName = TextUtils.isEmpty(imUser.getNickname()) ? imUser.getScreenName() : imUser.getNickname();

            if (imUser.getLevel() != null) {
                level = imUser.getLevel();
            }

            if (imUser.getProcess() != null) {
                process = imUser.getProcess();
            }

            if (imUser.getStick() != null) {
                stick = imUser.getStick();
            }
            if (imUser.getBabyBirth() != null) {
                babyBirth = imUser.getBabyBirth();
            }
            if (imUser.getBabyType() != null) {
                babyType = imUser.getBabyType();
            }

            // The avatar FileItem is only replaced when the new avatar is non-empty and different.
            // For example, going from "a" to "a" keeps the existing item, and going from "a" to ""
            // keeps both the old avatar and its item while gender is looked up.
            if (!TextUtils.isEmpty(imUser.getAvatar()) && !TextUtils.equals(avatar, imUser.getAvatar())) {
                avatar = imUser.getAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }else if(TextUtils.isEmpty(imUser.getAvatar())){
                IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
                if(user != null && !TextUtils.isEmpty(user.getGender())){
                    gender = user.getGender();
                }
            }
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        // The avatar file item must carry the same key as its owner, so it is updated as well.
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
