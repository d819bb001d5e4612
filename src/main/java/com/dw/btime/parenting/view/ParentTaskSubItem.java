/*
 * Model for one task row inside a parenting card, copying a ParentingTask and its associated item
 * into plain fields. tmpIcon tracks the icon for the current completion state: icon when complete
 * and incompleteIcon otherwise. The inherited fileItemList holds a single FileItem to load that
 * icon, with its url set when the string contains http and gsonData otherwise. The full update
 * rebuilds that FileItem only when the chosen icon string changes, so an unchanged icon keeps its
 * loaded item. The two short update overloads change the task in place only when both taskId and
 * bid match, and return whether they matched.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.parenting.ParentingAssociatedItem;
import com.dw.btime.dto.parenting.ParentingTask;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class ParentTaskSubItem extends BaseItem {
    public int cardIndex;
    public long puId;
    public String logTrackInfo;
    public String recoStr;
    public long bid;
    public String typeContent;
    public int source;
    public int emotion;
    public long taskId;
    public long expiration;
    public String title;
    public String des;
    public boolean complete;
    public String icon;
    public String incompleteIcon;
    /**
     * Icon currently chosen for display; it is compared against new values to decide whether
     * fileItemList must be rebuilt.
     */
    public String tmpIcon;
    public Relative relative;
    /**
     * Starts false and is only set by the completion update, from whether the first FileItem's
     * loadState equals 2.
     */
    public boolean bmpLoaded;

    /**
     * Not set here; stays false unless a caller assigns it.
     */
    public boolean isLast = false;

    public String assocationLogInfo;
    public String url;
    public String moreInfo;
    public String associatedIcon;

    public int associatedType;
    public String extendsKey;

    /**
     * Boxed fields that come back null keep their zero or false defaults; cardIndex and puId are
     * stored even for a null task.
     */
    public ParentTaskSubItem(int itemType, ParentingTask task, int cardIndex, long puId) {
        super(itemType);
        this.bmpLoaded = false;
        this.cardIndex = cardIndex;
        this.puId = puId;
        if (task != null) {
            this.logTrackInfo = task.getLogTrackInfo();
            this.recoStr = task.getRecoString();
            if (task.getBid() != null) {
                this.bid = task.getBid();
            }
            this.typeContent = task.getTypeContent();
            if (task.getSource() != null) {
                this.source = task.getSource();
            }
            if (task.getEmotion() != null) {
                this.emotion = task.getEmotion();
            }
            if (task.getTaskId() != null) {
                this.taskId = task.getTaskId();
            }
            if (task.getExpirationTimeStamp() != null) {
                this.expiration = task.getExpirationTimeStamp();
            }
            this.relative = task.getParticipator();
            this.title = task.getTitle();
            this.des = task.getDes();
            if (task.getComplete() != null) {
                this.complete = task.getComplete();
            }
            if (task.getIcon() != null) {
                this.icon = task.getIcon();
            }
            if (task.getIncompleteIcon() != null) {
                this.incompleteIcon = task.getIncompleteIcon();
            }
            // complete must already be read here, because it picks which icon to show; for
            // example, a task with complete true shows icon, while an incomplete one shows
            // incompleteIcon.
            if (complete){
                this.tmpIcon = task.getIcon();
            }else {
                this.tmpIcon = task.getIncompleteIcon();
            }
            ParentingAssociatedItem associatedItem = task.getAssociatedItem();
            if (associatedItem != null) {
                this.assocationLogInfo = associatedItem.getLogTrackInfo();
                this.url = associatedItem.getUrl();
                this.moreInfo = associatedItem.getTitle();
                this.associatedIcon = associatedItem.getIcon();
                this.associatedType = associatedItem.getType() == null ? 0 : associatedItem.getType();
            }
            this.extendsKey = task.getExtendKey();
            // No FileItem is created for an empty icon, so fileItemList keeps its inherited value.
            if(!TextUtils.isEmpty(tmpIcon)) {
                fileItemList = new ArrayList<>();
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                if(tmpIcon.contains("http")) {
                    fileItem.url = tmpIcon;
                } else {
                    fileItem.gsonData = tmpIcon;
                }
                fileItemList.add(fileItem);
            }
        }
    }

    /**
     * Full refresh from a new task. icon and incompleteIcon are kept when the task's value is
     * null, but tmpIcon follows the task's values directly. The associated fields stay as they
     * were when the task has no associated item.
     */
    public void update(ParentingTask task, int cardIndex, long puId) {
        this.cardIndex = cardIndex;
        this.puId = puId;
        if (task != null) {
            this.logTrackInfo = task.getLogTrackInfo();
            this.recoStr = task.getRecoString();
            if (task.getBid() != null) {
                this.bid = task.getBid();
            }
            this.typeContent = task.getTypeContent();
            if (task.getSource() != null) {
                this.source = task.getSource();
            }
            if (task.getEmotion() != null) {
                this.emotion = task.getEmotion();
            }
            if (task.getTaskId() != null) {
                this.taskId = task.getTaskId();
            }
            if (task.getExpirationTimeStamp() != null) {
                this.expiration = task.getExpirationTimeStamp();
            }
            this.relative = task.getParticipator();
            this.title = task.getTitle();
            this.des = task.getDes();
            if (task.getComplete() != null) {
                this.complete = task.getComplete();
            }
            if (task.getIcon() != null) {
                this.icon = task.getIcon();
            }
            if (task.getIncompleteIcon() != null) {
                this.incompleteIcon = task.getIncompleteIcon();
            }
            ParentingAssociatedItem associatedItem = task.getAssociatedItem();
            if (associatedItem != null) {
                this.assocationLogInfo = associatedItem.getLogTrackInfo();
                this.url = associatedItem.getUrl();
                this.moreInfo = associatedItem.getTitle();
                this.associatedIcon = associatedItem.getIcon();
                this.associatedType = associatedItem.getType() == null ? 0 : associatedItem.getType();
            }
            this.extendsKey = task.getExtendKey();
            // The FileItem is rebuilt only for a new non-empty icon. The same icon keeps the old
            // FileItem and its load state, and an empty icon clears both tmpIcon and the list. For
            // example, tmpIcon a with task icon b gives a fresh FileItem for b.
            if(complete){
                if(!TextUtils.isEmpty(task.getIcon()) && !TextUtils.equals(tmpIcon, task.getIcon())) {
                    tmpIcon = task.getIcon();
                    fileItemList = new ArrayList<>();
                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                    if(tmpIcon.contains("http")) {
                        fileItem.url = tmpIcon;
                    } else {
                        fileItem.gsonData = tmpIcon;
                    }
                    fileItemList.add(fileItem);
                }
                if(TextUtils.isEmpty(task.getIcon())) {
                    tmpIcon = task.getIcon();
                    fileItemList = null;
                }
            }else{
                if(!TextUtils.isEmpty(task.getIncompleteIcon()) && !TextUtils.equals(tmpIcon, task.getIncompleteIcon())) {
                    tmpIcon = task.getIncompleteIcon();
                    fileItemList = new ArrayList<>();
                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                    if(tmpIcon.contains("http")) {
                        fileItem.url = tmpIcon;
                    } else {
                        fileItem.gsonData = tmpIcon;
                    }
                    fileItemList.add(fileItem);
                }
                if(TextUtils.isEmpty(task.getIncompleteIcon())) {
                    tmpIcon = task.getIncompleteIcon();
                    fileItemList = null;
                }
            }
        }
    }

    /**
     * Applies a local completion change to the matching task; when taskId or bid differ, it
     * changes nothing and returns false.
     */
    public boolean update(long tId, boolean complete, long exp, long bid) {
        if (this.taskId == tId && this.bid == bid) {
            // bmpLoaded is read from the current FileItem before that item may be replaced below.
            if (fileItemList != null && !fileItemList.isEmpty()) {
                FileItem fileItem = fileItemList.get(0);
                if (fileItem != null) {
                    this.bmpLoaded = fileItem.loadState == 2;
                }
            }
            if (complete) {
                // A non-positive exp keeps the existing expiration.
                if (exp > 0) {
                    this.expiration = exp;
                }
                this.complete = true;
                this.emotion = 1;
                // Completing also sets emotion to 1 and reloads the participator from
                // getParentAstMgr by bid.
                this.relative = BTEngine.singleton().getParentAstMgr().getRelativeByBid(bid);
                // The icon is swapped only when one was already shown and the new one differs;
                // with an empty tmpIcon nothing is loaded. If the new icon is empty, the list is
                // cleared and the method returns true at once. For example, tmpIcon equal to
                // incompleteIcon x with icon y gives tmpIcon y and a new FileItem.
                if(!TextUtils.isEmpty(tmpIcon) && !TextUtils.equals(tmpIcon, icon)){
                    tmpIcon = icon;
                    if (TextUtils.isEmpty(tmpIcon)) {
                        fileItemList = null;
                        return true;
                    }
                    fileItemList = new ArrayList<>();
                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                    if(tmpIcon.contains("http")) {
                        fileItem.url = tmpIcon;
                    } else {
                        fileItem.gsonData = tmpIcon;
                    }
                    fileItemList.add(fileItem);
                }
            } else {
                // Un-completing leaves emotion, relative and expiration as they were, and switches
                // back to incompleteIcon by the same rule.
                this.complete = false;
                if(!TextUtils.isEmpty(tmpIcon) && !TextUtils.equals(tmpIcon, incompleteIcon)){
                    tmpIcon = incompleteIcon;
                    if (TextUtils.isEmpty(tmpIcon)) {
                        fileItemList = null;
                        return true;
                    }
                    fileItemList = new ArrayList<>();
                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                    if(tmpIcon.contains("http")) {
                        fileItem.url = tmpIcon;
                    } else {
                        fileItem.gsonData = tmpIcon;
                    }
                    fileItemList.add(fileItem);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets only the emotion of the matching task and returns whether it matched.
     */
    public boolean update(long tId, long bid, int emotion) {
        if (this.taskId == tId && this.bid == bid) {
            this.emotion = emotion;
            return true;
        }
        return false;
    }
}
