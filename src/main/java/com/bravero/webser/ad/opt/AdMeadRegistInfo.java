/*
 * Holds registration form values as plain fields: cellphone, name and verifycode, then two
 * parallel groups of birth, intention and attention values, with the second group prefixed by sec.
 * Every accessor only reads or writes one field, with no checks or conversion. Any validation
 * therefore belongs to the code that fills or reads the object.
 */
package com.bravero.webser.ad.opt;

public class AdMeadRegistInfo {
    private String cellphone;

    private String name;

    private String verifycode;

    /**
     * Kept as a String, so no date format is enforced here; whatever text the caller sets is
     * returned unchanged.
     */
    private String babybirth;

    /**
     * A boxed Integer, unlike its String counterpart secintention. It stays null until set, and
     * assigning that null to an int throws NullPointerException.
     */
    private Integer intention;

    private String attention;

    private String secbabybirth;

    private String secintention;

    private String secattention;

    private String acceptlastedinfo;


    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode =  verifycode;
    }

    public String getBabybirth() {
        return babybirth;
    }

    public void setBabybirth(String babybirth) {
        this.babybirth = babybirth;
    }

    public Integer getIntention() {
        return intention;
    }

    public void setIntention(Integer intention) {
        this.intention = intention;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getSecbabybirth() {
        return secbabybirth;
    }

    public void setSecbabybirth(String secbabybirth) {
        this.secbabybirth = secbabybirth;
    }

    public String getSecintention() {
        return secintention;
    }

    public void setSecintention(String secintention) {
        this.secintention = secintention;
    }

    public String getSecattention() {
        return secattention;
    }

    public void setSecattention(String secattention) {
        this.secattention = secattention;
    }

    public String getAcceptlastedinfo() {
        return acceptlastedinfo;
    }

    public void setAcceptlastedinfo(String acceptlastedinfo) {
        this.acceptlastedinfo = acceptlastedinfo;
    }
}
