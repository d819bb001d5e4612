/*
 * Describes one group of targeting conditions for a message as nine independent String fields.
 * Each is set and read through its own getter and setter, with no parsing or checks. The bean
 * stores whatever text it is given, so any format inside a field is decided by the code that
 * writes and reads it. An unset field stays null.
 */
package com.bravero.webser.msg.opt;

import java.io.Serializable;

public class MsgConditionGroupDesc implements Serializable {

    /**
     * Nothing ties the fields together: setting one never clears or changes another, so a group
     * may have any mix of set and null conditions.
     */
    private String goneTimes;

    private String userRecords;

    private String babyRecords;

    private String relationships;

    private String frequencies;

    private String osType;

    private String authoritys;

    private String babyAges;

    private String userClasses;

    public String getGoneTimes() {
        return goneTimes;
    }

    public void setGoneTimes(String goneTimes) {
        this.goneTimes = goneTimes;
    }

    public String getUserRecords() {
        return userRecords;
    }

    public void setUserRecords(String userRecords) {
        this.userRecords = userRecords;
    }

    public String getBabyRecords() {
        return babyRecords;
    }

    public void setBabyRecords(String babyRecords) {
        this.babyRecords = babyRecords;
    }

    public String getRelationships() {
        return relationships;
    }

    public void setRelationships(String relationships) {
        this.relationships = relationships;
    }

    public String getUserClasses() {
        return userClasses;
    }

    public void setUserClasses(String userClasses) {
        this.userClasses = userClasses;
    }

    public String getFrequencies() {
        return frequencies;
    }

    public void setFrequencies(String frequencies) {
        this.frequencies = frequencies;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getAuthoritys() {
        return authoritys;
    }

    public void setAuthoritys(String authoritys) {
        this.authoritys = authoritys;
    }

    public String getBabyAges() {
        return babyAges;
    }

    public void setBabyAges(String babyAges) {
        this.babyAges = babyAges;
    }
}
