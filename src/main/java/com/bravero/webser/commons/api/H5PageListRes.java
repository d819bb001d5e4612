/*
 * Response object adding a list of H5Page entries and a size value to CommonRes.
 */
package com.bravero.webser.commons.api;

import com.bravero.webser.commons.opt.H5Page;

import java.util.List;

public class H5PageListRes extends CommonRes {
    private List<H5Page> h5PageList;
    /**
     * Set on its own, not computed from h5PageList, so the two can differ unless the caller keeps
     * them in step.
     */
    private Integer size;

    public List<H5Page> getH5PageList() {
        return h5PageList;
    }

    public void setH5PageList(List<H5Page> h5PageList) {
        this.h5PageList = h5PageList;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

}
