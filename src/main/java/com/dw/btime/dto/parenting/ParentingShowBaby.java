/*
 * Two lists of Long ids, visibleBids and invisibleBids, each replaced wholesale by its setter; the
 * class declares no getters.
 */
package com.dw.btime.dto.parenting;

import java.util.List;
import java.io.Serializable;

public class ParentingShowBaby implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> visibleBids;

    public void setVisibleBids(List<Long> visibleBids) {
        this.visibleBids = visibleBids;
    }

    private List<Long> invisibleBids;

    public void setInvisibleBids(List<Long> invisibleBids) {
        this.invisibleBids = invisibleBids;
    }
}
