/*
 * Plain holder that groups a list of WdtGoods under one platform_id and shop_no pair, with no
 * validation or defaults.
 */
package com.bravero.webser.mall.opt.erp.wangdiantong;

import java.util.List;

public class WdtGoodsInfo {
    /**
     * The accessors keep the snake_case field names, so the bean properties are platform_id,
     * shop_no and goods_list; renaming a field or its accessors changes those names.
     */
    private String platform_id;
    private String shop_no;
    private List<WdtGoods> goods_list;

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getShop_no() {
        return shop_no;
    }

    public void setShop_no(String shop_no) {
        this.shop_no = shop_no;
    }

    public List<WdtGoods> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<WdtGoods> goods_list) {
        this.goods_list = goods_list;
    }
}
