/*
 * Mutable bean for one goods line of an order: two numeric ids, an image id string, a free-form
 * custom data string and a quantity. Each accessor reads or writes its own field directly, and
 * every field stays null until it is set.
 */
package com.bravero.webser.mall.opt.hucai;

public class HuCaiGoodsData {

    // 百听商品id
    private Long gid;

    // 户彩商品id
    private Long modelId;

    // 户彩图片ID
    private String outIId;

    // 户彩宝贝书信息
    private String customData;

    // 商品数量
    private Integer num;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getOutIId() {
        return outIId;
    }

    public void setOutIId(String outIId) {
        this.outIId = outIId;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * This returns a boxed Integer, so a caller that unboxes it must handle null when num was
     * never set.
     */
    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
