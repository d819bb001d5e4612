/*
 * A CommonRes subclass that returns a list of ChildbirthPackage entries along with a BabyData
 * value, startId, listId and startIndex, checkCount and count totals, and a
 * ChildPackageListBottomItem.
 */
package com.dw.btime.dto.pregnant;

import com.bravero.webser.baby.api.BabyData;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ChildbirthPackageListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private BabyData babyData;

    public BabyData getBabyData() {
        return babyData;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private List<ChildbirthPackage> packages;

    public List<ChildbirthPackage> getPackages() {
        return packages;
    }

    /**
     * checkCount and count are set independently, and nothing here derives them from the packages
     * list, so they can differ from its size.
     */
    private Integer checkCount;

    public Integer getCheckCount() {
        return checkCount;
    }

    private Integer count;

    public Integer getCount() {
        return count;
    }

    private ChildPackageListBottomItem bottomItem;

    public ChildPackageListBottomItem getBottomItem() {
        return bottomItem;
    }
}
