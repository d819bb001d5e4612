/*
 * Describes a room: id, name, capacity, description, creation time and creator, notice, secret,
 * size, location, avatar and type. Only getters are declared, and the class never assigns its
 * fields.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class Room implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long roomId;

    public Long getRoomId() {
        return roomId;
    }

    private String name;

    public String getName() {
        return name;
    }

    /**
     * Capacity is held as a String while size is an Integer, so comparing them numerically needs
     * parsing, which throws NumberFormatException on non-numeric text.
     */
    private String capacity;

    public String getCapacity() {
        return capacity;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    private Long creationDate;

    public Long getCreationDate() {
        return creationDate;
    }

    private Long createdBy;

    public Long getCreatedBy() {
        return createdBy;
    }

    private String notice;

    public String getNotice() {
        return notice;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private Integer size;

    public Integer getSize() {
        return size;
    }

    private String location;

    public String getLocation() {
        return location;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
