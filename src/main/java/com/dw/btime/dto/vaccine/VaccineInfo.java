/*
 * Describes one vaccine: an Integer id and type, a name and a desc that can be set, and startTime,
 * endTime, prec, side, times, usage and prevent, which can only be read. Every field is boxed or a
 * reference and may be null, and this class fixes no unit for startTime and endTime.
 */
package com.dw.btime.dto.vaccine;

import java.io.Serializable;

public class VaccineInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private Integer startTime;

    public Integer getStartTime() {
        return startTime;
    }

    private Integer endTime;

    public Integer getEndTime() {
        return endTime;
    }

    private String prec;

    public String getPrec() {
        return prec;
    }

    private String side;

    public String getSide() {
        return side;
    }

    private Integer times;

    public Integer getTimes() {
        return times;
    }

    private String usage;

    public String getUsage() {
        return usage;
    }

    private String prevent;

    public String getPrevent() {
        return prevent;
    }
}
