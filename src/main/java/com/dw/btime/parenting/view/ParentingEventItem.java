/*
 * Turns a ParentingEventCard into a flat list item that views read directly. It copies each card
 * field into a public field and builds FileItem image requests for the event picture and for up to
 * three avatars. The constructor fills the fields once from a card; update refills them from a new
 * card, or clears every field when given null. Both paths follow the same rules: a null aid or
 * postNum becomes 0, a picture string containing "http" goes into the FileItem's url and any other
 * string into its gsonData, and every image item is built with the item's key.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingEventCard;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Event card item; the picture's FileItem goes into avatarItem and the avatars' FileItems go into
 * fileItemList.
 */
public class ParentingEventItem extends ParentingBaseCardItem {

    public String                 logTrackInfo;

    //活动id
    public long                   aid;
    //活动标题
    public String                 displayTitle;
    //活动介绍H5的URL
    public String                 desUrl;
    //一句话简介
    public String                 des;
    //活动配图
    public String                 picture;
    //头像列表
    public List<String>           avatars;
    //活动帖子数
    public int                    postNum;
    //开始时间
    public Date                   startTime;
    //结束时间
    public Date                   endTime;
    //按钮上的文字
    public String                 btnTitle;
    //右上角角标
    public String                 superscript;

    public List<AdTrackApi>       trackApiList;

    public ParentingEventItem(int type, ParentingEventCard parentingEventCard) {
        super(type, parentingEventCard);

        // With a null card every field keeps its Java default, and key, avatarItem and
        // fileItemList are not assigned here.
        if (parentingEventCard != null) {
            trackApiList = parentingEventCard.getTrackApiList();
            logTrackInfo = parentingEventCard.getLogTrackInfo();
            // getAid returns a boxed value, and unboxing null would throw, so an absent id maps to
            // 0; getPostNum is handled the same way below.
            aid = parentingEventCard.getAid() == null ? 0 : parentingEventCard.getAid();
            displayTitle = parentingEventCard.getDisplayTitle();
            desUrl = parentingEventCard.getDesUrl();
            des = parentingEventCard.getDes();
            picture = parentingEventCard.getPicture();
            avatars = parentingEventCard.getAvatars();
            postNum = parentingEventCard.getPostNum() == null ? 0 : parentingEventCard.getPostNum();
            startTime = parentingEventCard.getStartTime();
            endTime = parentingEventCard.getEndTime();
            btnTitle = parentingEventCard.getBtnTitle();
            superscript = parentingEventCard.getSuperscript();

            // The key is derived from aid before any image item is built, because every FileItem
            // below receives it.
            key = createKey(this.aid);
            if (picture != null) {
                avatarItem = new FileItem(type, 0, 2, this.key);
                // A string containing "http" is treated as a remote URL; any other value is stored
                // as gsonData instead.
                if (picture.contains("http")) {
                    avatarItem.url = picture;
                } else {
                    avatarItem.gsonData = picture;
                }
            }
            if (avatars != null) {
                fileItemList = new ArrayList<FileItem>();
                int index = 0;
                // Only the first three avatars get image items; for example, five avatars yield
                // indices 0, 1 and 2, and each index is also passed to its FileItem.
                for (; index < avatars.size() && index < 3; index++) {
                    String avatar = avatars.get(index);
                    if (null != avatar) {
                        FileItem fileItem = new FileItem(type, index, 2, this.key);
                        if (avatar.contains("http")) {
                            fileItem.url = avatar;
                        } else {
                            fileItem.gsonData = avatar;
                        }
                        fileItemList.add(fileItem);
                    }else {
                        // A null avatar still takes its slot as a null entry, so position i in
                        // fileItemList always matches index i in avatars.
                        fileItemList.add(null);
                    }
                }
            }
        }
    }

    public void update(ParentingEventCard obj) {
        if (obj != null) {
            this.trackApiList = obj.getTrackApiList();
            this.logTrackInfo = obj.getLogTrackInfo();
            this.aid = obj.getAid() == null ? 0 : obj.getAid();
            this.displayTitle = obj.getDisplayTitle();
            this.desUrl = obj.getDesUrl();
            this.des = obj.getDes();
            this.picture = obj.getPicture();
            this.avatars = obj.getAvatars();
            this.postNum = obj.getPostNum() == null ? 0 : obj.getPostNum();
            this.startTime = obj.getStartTime();
            this.endTime = obj.getEndTime();
            this.btnTitle = obj.getBtnTitle();
            this.superscript = obj.getSuperscript();

            // Unlike the constructor, update sets avatarItem and fileItemList to null when the new
            // card lacks them, so no image from the previous card remains.
            if (this.picture != null) {
                this.avatarItem = new FileItem(this.itemType, 0, 2, this.key);
                if (this.picture.contains("http")) {
                    this.avatarItem.url = this.picture;
                } else
                    this.avatarItem.gsonData = this.picture;
            } else {
                this.avatarItem = null;
            }
            if (this.avatars != null) {
                this.fileItemList = new ArrayList<FileItem>();
                // The same three-avatar cap and null-slot rule as the constructor apply, with
                // itemType standing in for the constructor's type argument.
                for (int index = 0; index < this.avatars.size() && index < 3; index++) {
                    String avatar = this.avatars.get(index);
                    if (null != avatar) {
                        FileItem fileItem = new FileItem(itemType, index, 2, this.key);
                        if (avatar.contains("http")) {
                            fileItem.url = avatar;
                        } else {
                            fileItem.gsonData = avatar;
                        }
                        this.fileItemList.add(fileItem);
                    }else {
                        this.fileItemList.add(null);
                    }
                }
            } else {
                this.fileItemList = null;
            }
        } else {
            this.trackApiList = null;
            this.logTrackInfo = null;
            this.aid = 0;
            this.displayTitle = null;
            this.desUrl = null;
            this.des = null;
            this.picture = null;
            this.avatars = null;
            this.postNum = 0;
            this.startTime = null;
            this.endTime = null;
            this.btnTitle = null;
            this.superscript = null;
            this.avatarItem = null;
            this.fileItemList = null;
        }
    }
}
