/*
 * Response wrapper that adds a count and a list of LibAudioOpt records to the common fields
 * inherited from CommonRes.
 */
package com.bravero.webser.library.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LibAudioOptListRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    /**
     * Count is set on its own; nothing here ties it to the size of the list.
     */
    private Long count;
    private List<LibAudioOpt> libAudioOptList;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public List<LibAudioOpt> getLibAudioOptList() {
        return libAudioOptList;
    }

    public void setLibAudioOptList(List<LibAudioOpt> libAudioOptList) {
        this.libAudioOptList = libAudioOptList;
    }
}
