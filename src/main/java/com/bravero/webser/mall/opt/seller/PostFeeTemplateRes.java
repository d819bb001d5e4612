/*
 * Wraps one postage fee template in a CommonRes-based result. template is null until setTemplate
 * runs.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 邮费模板商品详情信息类
 */
public class PostFeeTemplateRes extends CommonRes {

    /**
     * 邮费模板
     */
    private PostFeeTemplate template;

    public PostFeeTemplate getTemplate() {
        return template;
    }

    public void setTemplate(PostFeeTemplate template) {
        this.template = template;
    }
}
