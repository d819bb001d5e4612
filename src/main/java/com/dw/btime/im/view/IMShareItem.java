/*
 * Builds a share entry: title, description, picture and link are kept as plain fields, the picture
 * becomes a FileItem, and the sender is looked up and stored as an ImUserItem. One constructor is
 * for a room share and the other for a one-to-one share; they differ in isP2p, roomId and how the
 * sender is found.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;

public class IMShareItem extends BaseItem implements Serializable {
    public String shareTitle;
    public String shareDes;
    public String sharePic;
    public String qbb6Url;
    public boolean isP2p;
    public long roomId;
    public long uid;
    public ImUserItem userItem;

    /**
     * Room share: the sender is found among the room's users by roomId and cbId.
     */
    public IMShareItem(final int type, final String thum, final String title, final String summary, final String cbUrl, final long cbId, final long roomId) {
        super(type);
        this.roomId = roomId;
        this.uid = cbId;
        this.isP2p = false;
        // The key is derived from the sender uid and shared by the picture FileItem and the
        // ImUserItem.
        this.key = this.createKey(this.uid);
        // Arguments are stored by position: the second becomes shareTitle, the third shareDes, the
        // fourth sharePic.
        this.shareTitle = thum;
        this.shareDes = title;
        this.sharePic = summary;
        this.qbb6Url = cbUrl;
        if (this.fileItemList == null) {
            this.fileItemList = new ArrayList<>();
        }

        FileItem fileItem;
        if (!TextUtils.isEmpty(this.sharePic)) {
            fileItem = new FileItem(type, 0, this.key);
            fileItem.fitType = 2;
            fileItem.isVideo = false;
            // A picture string containing "http" anywhere is used as a URL. Anything else goes
            // into gsonData, which the grid view's loader parses with
            // FileDataUtils.createFileData.
            if (this.sharePic.contains("http")) {
                fileItem.url = this.sharePic;
            } else {
                fileItem.gsonData = this.sharePic;
            }

            this.fileItemList.add(fileItem);
        }

        // userItem stays null when the engine has no such room user.
        IMRoomUser imRoomUser = BTEngine.singleton().getImMgr().getRoomUser(roomId, cbId);
        if (imRoomUser != null) {
            this.userItem = new ImUserItem(type, imRoomUser, this.key);
        }

    }

    /**
     * One-to-one share: roomId stays 0, and the sender is found by id among known users.
     */
    public IMShareItem(final int type, final String thum, final String title, final String summary, final String cbUrl, final long cbId) {
        super(type);
        this.uid = cbId;
        this.key = this.createKey(this.uid);
        this.isP2p = true;
        this.shareTitle = thum;
        this.shareDes = title;
        this.sharePic = summary;
        this.qbb6Url = cbUrl;
        if (this.fileItemList == null) {
            this.fileItemList = new ArrayList<>();
        }

        FileItem fileItem;
        if (!TextUtils.isEmpty(this.sharePic)) {
            fileItem = new FileItem(type, 0, this.key);
            fileItem.fitType = 2;
            fileItem.isVideo = false;
            if (this.sharePic.contains("http")) {
                fileItem.url = this.sharePic;
            } else {
                fileItem.gsonData = this.sharePic;
            }

            this.fileItemList.add(fileItem);
        }

        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(cbId);
        if (user != null) {
            this.userItem = new ImUserItem(type, user, this.key);
        }

    }
}
