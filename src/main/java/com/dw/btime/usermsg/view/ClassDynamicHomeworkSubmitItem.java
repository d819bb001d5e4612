/*
 * Holds the list-item model for a homework submission message, as read by
 * ClassDynamicCommitRemarkItemView. Constructors and update methods take the title and avatar
 * either from the submission data or from an explicit owner name and avatar, then derive
 * homeworkType from the submitted items. Constructors fill fileItemList with setFileData, which
 * appends to it. Updates go through applyMsgInfo, which copies message fields and then replaces
 * the list via buildFileItems, keeping an old cachedFile whose address is unchanged. Both passes
 * store an audio entry in audioData and turn only pictures and videos into FileItems.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ClassDynamicHomeworkSubmitItem extends ClassDynamicListBaseItem {
    /**
     * Media type of the submission, using the item-type codes below; it changes only when the list
     * holds one of those types.
     */
    public int homeworkType;
    public HomeWorkSubmitData homeworkData;
    public boolean needDiv;
    public String des;
    public List<HomeWorkSubmitDataItem> submitDataItemList;

    public ClassDynamicHomeworkSubmitItem(int position, HomeWorkSubmitData homeworkData, UserMsg userMsg, Activity activity) {
        super(userMsg, position);
        this.homeworkData = homeworkData;
        this.activity = activity;
        if(homeworkData != null) {
            title = homeworkData.getOwnerName();
            des = homeworkData.getDes();
            submitDataItemList = homeworkData.getItemList();
            // An avatar string containing "http" becomes the FileItem url; anything else is stored
            // as gsonData.
            if(!TextUtils.isEmpty(homeworkData.getOwnerAvatar())) {
                this.avatar = homeworkData.getOwnerAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if(!this.avatar.contains("http")) {
                    avatarItem.gsonData = this.avatar;
                } else {
                    avatarItem.url = this.avatar;
                }
            }
            // homeworkType is derived before setFileData, and both run only when homeworkData is
            // non-null; otherwise des and submitDataItemList stay unset and no file items are
            // built.
            updateAvatar();
            setFileData();
        }
    }

    /**
     * Variant for callers that already have the owner's name and avatar; title and avatar are set
     * even when homeworkData is null.
     */
    public ClassDynamicHomeworkSubmitItem(int position, HomeWorkSubmitData homeworkData, UserMsg userMsg, String ownerName, String ownerAvatar, Activity activity) {
        super(userMsg, position);
        this.title = ownerName;
        this.activity = activity;
        if(!TextUtils.isEmpty(ownerAvatar)) {
            this.avatar = ownerAvatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if(!this.avatar.contains("http")) {
                avatarItem.gsonData = this.avatar;
            } else {
                avatarItem.url = this.avatar;
            }
        }
        this.homeworkData = homeworkData;
        if(homeworkData != null) {
            des = homeworkData.getDes();
            submitDataItemList = homeworkData.getItemList();
            updateAvatar();
            setFileData();
        }
    }

    public void update(UserMsg userMsg, HomeWorkSubmitData homeworkData, Activity activity) {
        this.homeworkData = homeworkData;
        this.activity = activity;
        if(homeworkData != null) {
            title = homeworkData.getOwnerName();
            des = homeworkData.getDes();
            submitDataItemList = homeworkData.getItemList();
            // The avatar FileItem is rebuilt only for a new non-empty avatar string; otherwise the
            // existing one is reused.
            if(!TextUtils.isEmpty(homeworkData.getOwnerAvatar()) && !TextUtils.equals(avatar, homeworkData.getOwnerAvatar())) {
                this.avatar = homeworkData.getOwnerAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if(!this.avatar.contains("http")) {
                    avatarItem.gsonData = this.avatar;
                } else {
                    avatarItem.url = this.avatar;
                }
            }
            updateAvatar();
            // Message fields and file items are refreshed only when homeworkData is non-null; with
            // null data the old fileItemList stays.
            applyMsgInfo(userMsg);
        }
    }

    public void update(UserMsg userMsg, HomeWorkSubmitData homeworkData, String ownerName, String ownerAvatar, Activity activity) {
        this.homeworkData = homeworkData;
        title = ownerName;
        this.activity = activity;
        if(!TextUtils.isEmpty(ownerAvatar) && !TextUtils.equals(avatar, ownerAvatar)) {
            this.avatar = ownerAvatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if(!this.avatar.contains("http")) {
                avatarItem.gsonData = this.avatar;
            } else {
                avatarItem.url = this.avatar;
            }
        }
        if(homeworkData != null) {
            des = homeworkData.getDes();
            submitDataItemList = homeworkData.getItemList();
            updateAvatar();
            applyMsgInfo(userMsg);
        }
    }

    /**
     * Video wins over audio and audio over picture, so a submission with a picture and an audio
     * clip gets homeworkType 2. A null or empty list leaves homeworkType unchanged.
     */
    private void updateAvatar() {
        if(submitDataItemList != null && !submitDataItemList.isEmpty()) {
            // item types: 0 picture, 1 video, 2 audio
            boolean isHasAudio = Utils.getHomeworkSubmitDataItem(submitDataItemList, 2) != null;
            boolean isHasVideo = Utils.getHomeworkSubmitDataItem(submitDataItemList, 1) != null;
            boolean isHasPic = Utils.getHomeworkSubmitDataItem(submitDataItemList, 0) != null;
            if(isHasVideo) {
                homeworkType = 1;
            } else if(isHasAudio) {
                homeworkType = 2;
            } else if(isHasPic) {
                homeworkType = 0;
            }
        }
    }

    /**
     * Appends to fileItemList instead of replacing it; the update paths use buildFileItems, which
     * swaps in a new list.
     */
    public void setFileData() {
        if(fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
        if(submitDataItemList == null || submitDataItemList.isEmpty())
            return;
        // posi counts every picture or video item, even one with empty data. Example: items
        // [audio, picture with empty data, video] give the video posi 1, while the picture yields
        // no FileItem.
        int posi = 0;
        // url lives outside the loop and is reset for each displayable item, so one with null data
        // yields no FileItem.
        String url = "";
        // Items without an itemid get synthetic ids counting down from -100: the first gets -100,
        // the next -101, and so on.
        long id = -100;//递减规则
        for(int i = 0; i < submitDataItemList.size(); i++) {
            HomeWorkSubmitDataItem dataItem = submitDataItemList.get(i);
            // An audio item with data sets audioData, local or remote as LitClassMgr.isLocal
            // decides; if several audio items exist, the last one wins.
            if(dataItem.getType() != null && dataItem.getType() == 2 && dataItem.getData() != null) {
                url = dataItem.getData();
                localAudio = LitClassMgr.isLocal(dataItem);
                if(localAudio) {
                    audioData = FileDataUtils.createLocalFileData(url);
                } else {
                    audioData = FileDataUtils.createFileData(url);
                }
            }
            if(isDisplayableItem(dataItem)) {
                url = "";
                if(dataItem.getData() != null) {
                    url = dataItem.getData();
                }
                if(!TextUtils.isEmpty(url)) {
                    FileItem fileItem = new FileItem(itemType, posi, key);
                    fileItem.local = LitClassMgr.isLocal(dataItem);
                    fileItem.fitType = 1;
                    if(!url.contains("http")) {
                        fileItem.gsonData = url;
                    } else {
                        fileItem.url = url;
                    }
                    if(dataItem.getItemid() != null) {
                        fileItem.id = dataItem.getItemid();
                    } else {
                        fileItem.id = id;
                        id --;
                    }
                    boolean isLongImage = FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local);
                    if(isLongImage){
                        // Long images switch fitType from the default 1 to 2.
                        fileItem.fitType = 2;
                    }
                    fileItemList.add(fileItem);
                }
                posi ++;
            }
        }
    }


    private void applyMsgInfo(UserMsg msg) {
        if(msg != null) {
            if(msg.getCreateDate() != null) {
                createtime = msg.getCreateDate();
            }
            if(msg.getStatus() != null) {
                status = msg.getStatus();
            }
            if(msg.getMsgType() != null) {
                msgType = msg.getMsgType();
            }
        }
        buildFileItems();
    }
    /**
     * Builds a new list and assigns it to fileItemList only once it is complete; a null or empty
     * submission list yields an empty list.
     */
    private void buildFileItems() {
        List<FileItem> fileItems = new ArrayList<>();
        if(submitDataItemList == null || submitDataItemList.isEmpty()) {
            fileItemList = fileItems;
            return;
        }

        long id = -100;//递减规则
        int posi = 0;
        for(int i = 0; i < submitDataItemList.size(); i++) {
            HomeWorkSubmitDataItem dataItem = submitDataItemList.get(i);
            if(dataItem.getType() != null && dataItem.getType() == 2 && dataItem.getData() != null) {
                String url = dataItem.getData();
                if(LitClassMgr.isLocal(dataItem)) {
                    audioData = FileDataUtils.createLocalFileData(url);
                } else {
                    audioData = FileDataUtils.createFileData(url);
                }
            }
            if(isDisplayableItem(dataItem)) {
                FileItem oldFileItem = null;
                // The old item is looked up by the submission index i, while new items are
                // positioned by posi. Example: if an audio item precedes a picture, the picture
                // has i 1 but posi 0, and it is compared with the old list's second entry.
                if (fileItemList != null && i < fileItemList.size()) {
                    oldFileItem = fileItemList.get(i);
                }
                String oldUrl = "";
                if (oldFileItem != null) {
                    if (!TextUtils.isEmpty(oldFileItem.gsonData)) {
                        oldUrl = oldFileItem.gsonData;
                    } else if (!TextUtils.isEmpty(oldFileItem.url)) {
                        oldUrl = oldFileItem.url;
                    }
                }

                FileItem fileItem = new FileItem(itemType, posi, key);
                fileItem.fitType = 1;
                fileItem.local = LitClassMgr.isLocal(dataItem);
                String url = "";
                if(dataItem.getData() != null) {
                    url = dataItem.getData();
                }
                // Unlike setFileData, an item with null or empty data still gets a FileItem here,
                // with an empty gsonData.
                if(!url.contains("http")) {
                    fileItem.gsonData = url;
                } else {
                    fileItem.url = url;
                }
                // cachedFile carries over only when the new address is non-empty and equals the
                // old gsonData, or the old url when gsonData was empty.
                if(oldFileItem != null && !TextUtils.isEmpty(url) && url.equals(oldUrl)) {
                    fileItem.cachedFile = oldFileItem.cachedFile;
                }
                if(dataItem.getItemid() != null) {
                    fileItem.id = dataItem.getItemid();
                } else {
                    fileItem.id = id;
                    id --;
                }
                boolean isLongImage = FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local);
                if(isLongImage){
                    fileItem.fitType = 2;
                }
                fileItems.add(fileItem);
                posi ++;
            }
        }

        fileItemList = fileItems;
    }

    /**
     * Only picture (0) and video (1) items become FileItems; audio items, null items and items
     * with a null type are skipped.
     */
    private boolean isDisplayableItem(HomeWorkSubmitDataItem item) {
        return item != null && item.getType() != null && (item.getType() == 0 || item.getType() == 1);
    }

}
