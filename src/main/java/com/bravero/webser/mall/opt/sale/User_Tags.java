/*
 * Serializable bean holding a user's gender tag, a generation tag and a UserAllBabyInfoTag wrapper
 * whose list carries BabyInfoTag records. The field names keep their underscores, and the accessor
 * names follow them exactly.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;

public class User_Tags implements Serializable {
    /**
     * The annotation only silences the compiler's unused-field warning; the field is still read
     * and written through its accessors.
     */
    @SuppressWarnings("unused")
    private String gender_tag;

    @SuppressWarnings("unused")
    private Long generation_tag;

    private UserAllBabyInfoTag allbabysinfo_tag;

    public UserAllBabyInfoTag getAllbabysinfo_tag() {
        return allbabysinfo_tag;
    }

    public void setAllbabysinfo_tag(UserAllBabyInfoTag allbabysinfo_tag) {
        this.allbabysinfo_tag = allbabysinfo_tag;
    }

    public String getGender_tag() {
        return gender_tag;
    }

    public void setGender_tag(String gender_tag) {
        this.gender_tag = gender_tag;
    }

    public Long getGeneration_tag() {
        return generation_tag;
    }

    public void setGeneration_tag(Long generation_tag) {
        this.generation_tag = generation_tag;
    }
}
