/*
 * Serializable sale set record with a setid, status, name, banner, title and short description,
 * plus a list of MallItemRecommend entries, each available through a getter.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.mall.MallItemRecommend;
import java.util.List;
import java.io.Serializable;

public class SaleSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name setid is all lower case, so the accessor is getSetid, not getSetId.
     */
    private Long setid;

    public Long getSetid() {
        return setid;
    }

    /**
     * The list is returned without copying, so callers that sort or filter it in place alter this
     * set.
     */
    private List<MallItemRecommend> recommends;

    public List<MallItemRecommend> getRecommends() {
        return recommends;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String banner;

    public String getBanner() {
        return banner;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String shortDes;

    public String getShortDes() {
        return shortDes;
    }
}
