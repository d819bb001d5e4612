/*
 * Serializable room record with roomId, name, avatar, type, size, description, creationDate,
 * createdBy, userRoomSaved and process, plus capacity, notice, secret and location strings.
 * capacity, notice, secret and location have only setters, process has only a getter, and the
 * other fields have both.
 */
package com.dw.btime.dto.im;

import java.util.Date;
import java.io.Serializable;

public class IMRoom implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long createdBy;

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    private Long roomId;

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Boxed Integer that is null until setUserRoomSaved is called. Its setter sits at the end of
     * the class, after process.
     */
    private Integer userRoomSaved;

    public Integer getUserRoomSaved() {
        return userRoomSaved;
    }

    private Integer size;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    private String capacity;

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The getter returns and the setter stores the same mutable Date instance, so callers share it
     * with this room.
     */
    private Date creationDate;

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    private String notice;

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * No getter in this class returns the value stored here.
     */
    private String secret;

    public void setSecret(String secret) {
        this.secret = secret;
    }

    private String location;

    public void setLocation(String location) {
        this.location = location;
    }

    private Integer process;

    public Integer getProcess() {
        return process;
    }

    public void setUserRoomSaved(Integer userRoomSaved) {
        this.userRoomSaved = userRoomSaved;
    }
}
