/*
 * Copies an edify album DTO into a list row and unboxes its nullable numeric fields into
 * primitives with fixed fallbacks. The select flag does not come from the DTO. It is row state,
 * changed only through setSelect, and it is kept across updates.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.audio.HDAudio;
import com.dw.btime.dto.hardware.edify.HDEdifyAlbum;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class HdEdifyAlbumItem extends BaseItem {
    /**
     * This is -1 when the DTO id is null.
     */
    private long id;
    private String title;
    private String des;
    private String picture;
    /**
     * status, startMonth and endMonth all fall back to 0 when absent, so a stored 0 cannot be told
     * apart from a missing value.
     */
    private int status;
    private int startMonth;
    private int endMonth;
    private boolean select;
    /**
     * Holds the list reference the DTO returns, without building a copy here. It is protected so
     * subclasses can reach it.
     */
    protected List<HDAudio> audios;

    public HdEdifyAlbumItem(int type, HDEdifyAlbum album) {
        super(type);
        update(album);
    }

    public void update(HDEdifyAlbum album) {
        // A null album leaves every field as it was, so a later update with null keeps the earlier
        // data.
        if (album == null) {
            return;
        }
        // The boxed getter is checked for null first because unboxing a null Long would throw a
        // NullPointerException.
        this.id = album.getId() == null ? -1 : album.getId();
        this.title = album.getTitle();
        this.des = album.getDes();
        this.picture = album.getPicture();
        this.status = album.getStatus() == null ? 0 : album.getStatus();
        this.startMonth = album.getStartMonth() == null ? 0 : album.getStartMonth();
        this.endMonth = album.getEndMonth() == null ? 0 : album.getEndMonth();
        // This is assigned even when the DTO list is null, which replaces any earlier list.
        this.audios = album.getAudios();

    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getStatus() {
        return status;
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

    public List<HDAudio> getAudios() {
        return audios;
    }

    public void setAudios(List<HDAudio> audios) {
        this.audios = audios;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
