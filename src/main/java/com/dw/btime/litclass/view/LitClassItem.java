/*
 * Holds one class for the list, built from a LitClass. The constructor sets cid and the key, then
 * runs update, which copies counts and rights with null boxed values read as 0. The avatar
 * FileItem is kept across updates and rebuilt only when the avatar string changes or no item
 * exists yet. An empty avatar clears both the string and the FileItem.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

/**
 * One little class in the baby list. Null boxed fields become 0.
 */
public class LitClassItem extends BaseItem {
    public long cid;
    public String name;
    public String avatar;
    public int studentNum;
    public int teacherNum;
    public int memberNum;
    public int order;
    public int right;
    public int relShipWithClass;
    public Student student;
    public String logTrackInfo;
    public boolean isNew;
    public boolean isSelected;
    public boolean expanded;

    public LitClassItem(int type, LitClass litClass) {
        super(type);
        if (litClass != null) {
            cid = litClass.getCid() == null ? 0 : litClass.getCid();
            // The key is set before update because update builds the avatar FileItem from it. A
            // null litClass leaves cid 0 and no key.
            key = createKey(cid);
            update(litClass);
        }
    }

    /**
     * Refreshes from newer data; isNew, isSelected, memberNum and the key stay as they were.
     */
    public void update(LitClass litClass) {
        if (litClass == null) {
            return;
        }
        // A null cid here keeps the old cid instead of resetting it to 0.
        if (litClass.getCid() != null) {
            cid = litClass.getCid();
        }
        name = litClass.getName();
        studentNum = litClass.getStudentNum() == null ? 0 : litClass.getStudentNum();
        teacherNum = litClass.getTeacherNum() == null ? 0 : litClass.getTeacherNum();
        order = litClass.getOrder() == null ? 0 : litClass.getOrder();
        right = litClass.getRight() == null ? 0 : litClass.getRight();
        relShipWithClass = litClass.getRelShipWithClass() == null ? 0 : litClass.getRelShipWithClass();
        student = litClass.getStudent();
        logTrackInfo = litClass.getLogTrackInfo();
        String newAvatar = litClass.getAvatar();
        // An empty or null avatar drops the FileItem, so no image is loaded for this row.
        if (TextUtils.isEmpty(newAvatar)) {
            avatar = newAvatar;
            avatarItem = null;
        } else if (!TextUtils.equals(avatar, newAvatar) || avatarItem == null) {
            avatar = newAvatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // An avatar holding "http" is used as a URL; anything else is stored as serialized
            // file data.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }
}
