/*
 * Wraps one SaleTopicPreview in a CommonRes response; the preview is held by reference, so later
 * changes to it show in the response.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;

public class SaleTopicPreviewRes extends CommonRes {

    private SaleTopicPreview topicPreview;

    public SaleTopicPreview getTopicPreview() {
        return topicPreview;
    }

    public void setTopicPreview(SaleTopicPreview topicPreview) {
        this.topicPreview = topicPreview;
    }

}
