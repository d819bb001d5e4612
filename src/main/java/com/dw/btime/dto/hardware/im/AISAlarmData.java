/*
 * Mutable alarm entry with Integer id, alarm and repeat values, a tag, a title, a secret string
 * and an Integer aId. AISAlarmPushData carries a list of these.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISAlarmData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    private Integer alarm;

    public Integer getAlarm() {
        return alarm;
    }

    public void setAlarm(Integer alarm) {
        this.alarm = alarm;
    }

    private Integer repeat;

    public Integer getRepeat() {
        return repeat;
    }

    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * secret has a getter but no setter, so an alarm built through this class's setters leaves it
     * null.
     */
    private String secret;

    public String getSecret() {
        return secret;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private Integer aId;

    /**
     * getaId and setaId keep the lowercase a of the field name aId. Renaming them can change the
     * property name that bean-based serializers derive.
     */
    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }
}
