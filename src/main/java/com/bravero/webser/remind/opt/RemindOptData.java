/*
 * Operations data made of two Date values and two JSON strings, with plain accessors. All fields
 * start null.
 */
package com.bravero.webser.remind.opt;

import java.io.Serializable;
import java.util.Date;

public class RemindOptData implements Serializable {
    /**
     * Date is mutable and the getters return the stored instance, so a caller that modifies a
     * returned Date changes this object too.
     */
    private Date oddMaimaiDate;
    private Date evenMaimaiDate;
    /**
     * Both JSON fields are kept as unparsed text; this class neither validates nor decodes them.
     */
    private String modUpdateJson;
    private String modFlagJson;

    public Date getOddMaimaiDate() {
        return oddMaimaiDate;
    }

    public void setOddMaimaiDate(Date oddMaimaiDate) {
        this.oddMaimaiDate = oddMaimaiDate;
    }

    public Date getEvenMaimaiDate() {
        return evenMaimaiDate;
    }

    public void setEvenMaimaiDate(Date evenMaimaiDate) {
        this.evenMaimaiDate = evenMaimaiDate;
    }

    public String getModUpdateJson() {
        return modUpdateJson;
    }

    public void setModUpdateJson(String modUpdateJson) {
        this.modUpdateJson = modUpdateJson;
    }

    public String getModFlagJson() {
        return modFlagJson;
    }

    public void setModFlagJson(String modFlagJson) {
        this.modFlagJson = modFlagJson;
    }
}
