/*
 * Maps an HDTheme into a theme list row and keeps its picture as a single entry in the inherited
 * fileItemList. update fills the fields from the DTO, replacing nulls with -1 or 0, while
 * updateItem copies from another HdThemeItem; both rebuild the image entry from picture. Neither
 * method touches the select, hasAlbum and divider flags, which change only through their setters.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.audio.HDTheme;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class HdThemeItem extends BaseItem {
    private long id;
    private String title;
    private String suggestion;
    private String picture;
    private int status;
    /**
     * Theme type read from the DTO, separate from the row type passed to super; getType and
     * setType act on this field, while the image entry uses itemType.
     */
    private int type;
    private String field;
    private int startMonth;
    private int endMonth;
    private int startDay;
    private int endDay;
    private String des;
    private String logTrackInfo;
    private boolean select;
    private boolean hasAlbum;
    private boolean divider;
    // 主题标签
    private String label;

    public HdThemeItem(int type, HDTheme mHDTheme) {
        super(type);
        update(mHDTheme);
    }

    public void update(HDTheme mHDTheme) {
        // A null theme leaves every field as it was; on a new item, numeric fields then stay 0
        // rather than taking the -1 defaults.
        if (mHDTheme == null) {
            return;
        }
        // A null id, status or type becomes -1, while the null months and days below become 0.
        this.id = mHDTheme.getId() == null ? -1 : mHDTheme.getId();
        this.title = mHDTheme.getTitle();
        this.suggestion = mHDTheme.getSuggestion();
        this.picture = mHDTheme.getPicture();
        this.status = mHDTheme.getStatus() == null ? -1 : mHDTheme.getStatus();
        this.type = mHDTheme.getType() == null ? -1 : mHDTheme.getType();
        this.field = mHDTheme.getField();
        // A theme that carries only startMonth 3 gives startMonth 3 and 0 for endMonth, startDay
        // and endDay.
        this.startMonth = mHDTheme.getStartMonth() == null ? 0 : mHDTheme.getStartMonth();
        this.endMonth = mHDTheme.getEndMonth() == null ? 0 : mHDTheme.getEndMonth();
        this.startDay = mHDTheme.getStartDay() == null ? 0 : mHDTheme.getStartDay();
        this.endDay = mHDTheme.getEndDay() == null ? 0 : mHDTheme.getEndDay();
        this.des = mHDTheme.getDes();
        this.label = mHDTheme.getLabel();

        // Runs only when picture is non-empty; an empty picture keeps whatever fileItemList
        // already held from an earlier call.
        if (!TextUtils.isEmpty(this.picture)) {
            if (this.fileItemList == null) {
                this.fileItemList = new ArrayList<>();
            } else {
                // Clearing first keeps the list at exactly one image entry, however often update
                // runs.
                this.fileItemList.clear();
            }

            // Built from this row's itemType and inherited key; a picture beginning with "http"
            // goes to url, and any other text goes to gsonData.
            FileItem fileItem = new FileItem(this.itemType, 0, 1, this.key, 0);
            if (this.picture.startsWith("http")) {
                fileItem.url = this.picture;
            } else {
                fileItem.gsonData = this.picture;
            }
            this.fileItemList.add(fileItem);
        }

        this.logTrackInfo = mHDTheme.getLogTrackInfo();
    }

    public void updateItem(HdThemeItem themeItem) {
        // Copies the theme fields from another item but not label or logTrackInfo, and not the
        // select, hasAlbum and divider flags, which keep their current values.
        if (themeItem == null) {
            return;
        }
        this.id = themeItem.getId();
        this.title = themeItem.getTitle();
        this.suggestion = themeItem.getSuggestion();
        this.picture = themeItem.getPicture();
        this.status = themeItem.getStatus();
        this.type = themeItem.getType();
        this.field = themeItem.getField();
        this.startMonth = themeItem.getStartMonth();
        this.endMonth = themeItem.getEndMonth();
        this.startDay = themeItem.getStartDay();
        this.endDay = themeItem.getEndDay();
        this.des = themeItem.getDes();

        // Same image rebuild as update, using this item's own itemType and key rather than those
        // of the source item.
        if (!TextUtils.isEmpty(this.picture)) {
            if (this.fileItemList == null) {
                this.fileItemList = new ArrayList<>();
            } else {
                this.fileItemList.clear();
            }

            FileItem fileItem = new FileItem(this.itemType, 0, 1, this.key, 0);
            if (this.picture.startsWith("http")) {
                fileItem.url = this.picture;
            } else {
                fileItem.gsonData = this.picture;
            }
            this.fileItemList.add(fileItem);
        }
    }

    public boolean isHasAlbum() {
        return hasAlbum;
    }

    public void setHasAlbum(boolean hasAlbum) {
        this.hasAlbum = hasAlbum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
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

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
