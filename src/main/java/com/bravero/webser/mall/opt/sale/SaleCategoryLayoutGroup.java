/*
 * Serializable pair of one SaleCategoryData and the list of SaleLayoutGroupOpt groups that go with
 * it. The getters and setters pass both references through unchanged.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;
import java.util.List;

public class SaleCategoryLayoutGroup implements Serializable {

    private SaleCategoryData category;

    private List<SaleLayoutGroupOpt> groups;

    public List<SaleLayoutGroupOpt> getGroups() {
        return groups;
    }

    public void setGroups(List<SaleLayoutGroupOpt> groups) {
        this.groups = groups;
    }

    public SaleCategoryData getCategory() {
        return category;
    }

    public void setCategory(SaleCategoryData category) {
        this.category = category;
    }
}
