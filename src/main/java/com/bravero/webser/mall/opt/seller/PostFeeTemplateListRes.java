/*
 * Wraps a list of postage fee templates in a CommonRes-based result. The list is stored and
 * returned by reference and is null until setTemplates runs.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 邮费模板商品相关数据信息类
 */
public class PostFeeTemplateListRes extends CommonRes {
    /**
     * 邮费模板列表
     */
    private List<PostFeeTemplate> templates;

    public List<PostFeeTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<PostFeeTemplate> templates) {
        this.templates = templates;
    }
}
