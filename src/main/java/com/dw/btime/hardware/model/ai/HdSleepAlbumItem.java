/*
 * Wraps one sleep album for a list. updateItem copies its fields from an HDSleepAlbum and prepares
 * at most one FileItem for its picture in the inherited fileItemList. The selection state is kept
 * twice: selected holds the chosen value and selectInView the value shown. updateItem and
 * updateSelect set both together, while setSelect and setSelectInView each change only one.
 */
package com.dw.btime.hardware.model.ai;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.audio.HDAudio;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class HdSleepAlbumItem extends BaseItem {
    private String title;
    private String picture;
    private String des;
    private List<HDAudio> audios;
    private long id;
    private int status;
    private int startMonth;
    private int endMonth;
    private boolean divider;
    private boolean selected;//是否选中
    /**
     * Matches selected after updateItem or updateSelect. setSelect leaves it untouched, so the two
     * can differ until updateSelect runs again.
     */
    private boolean selectInView;
    private String logTrackInfo;
    private boolean showMore;

    /**
     * A null album leaves every field at its Java default, because updateItem returns at once.
     */
    public HdSleepAlbumItem(int viewType, HDSleepAlbum album) {
        super(viewType);
        updateItem(album);
    }

    public void updateItem(HDSleepAlbum album) {
        // A null album changes nothing, not even fileItemList.
        if (album == null)
            return;
        logTrackInfo = album.getLogTrackInfo();
        // A missing id or status becomes -1, missing months become 0, and a missing selected flag
        // becomes false.
        this.id = album.getId() == null ? -1 : album.getId();
        this.title = album.getTitle();
        this.des = album.getDes();
        this.status = album.getStatus() == null ? -1 : album.getStatus();
        this.startMonth = album.getStartMonth() == null ? 0 : album.getStartMonth();
        this.endMonth = album.getEndMonth() == null ? 0 : album.getEndMonth();
        this.audios = album.getAudios();
        this.selected = album.getSelected() == null ? false : album.getSelected();
        selectInView = selected;
        this.picture = album.getPicture();
        // The list is cleared on each call, then a non-empty picture adds one FileItem to
        // fileItemList.
        if (fileItemList != null) {
            fileItemList.clear();
        }
        if (!TextUtils.isEmpty(picture)) {
            // The FileItem is built from the inherited itemType and key.
            FileItem fileItem = new FileItem(itemType, 0, 1, this.key);
            // A picture string containing "http" is stored as the url; any other non-empty string
            // goes into gsonData.
            if (picture.contains("http")) {
                fileItem.url = picture;
            } else {
                fileItem.gsonData = picture;
            }
            // The list is created on first use, so it stays null for an item that has never had a
            // picture.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
    }

    /**
     * Sets both selection flags together, unlike setSelect, which sets only selected.
     */
    public void updateSelect(boolean select) {
        this.selected = select;
        selectInView = select;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Returns the int field boxed as an Integer, so the result is never null. -1 is the value
     * updateItem stores when the album has no status.
     */
    public Integer getStatus() {
        return status;
    }

    public List<HDAudio> getAudios() {
        return audios;
    }

    public void setAudios(List<HDAudio> audios) {
        this.audios = audios;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }

    public boolean isSelectInView() {
        return selectInView;
    }

    public void setSelectInView(boolean selectInView) {
        this.selectInView = selectInView;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
