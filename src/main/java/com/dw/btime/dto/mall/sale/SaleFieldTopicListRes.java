/*
 * Response extending CommonRes that carries a list of SaleFieldTopic and a separate list of
 * SaleItem. Nothing here links the items to the topics.
 */
package com.dw.btime.dto.mall.sale;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class SaleFieldTopicListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<SaleFieldTopic> topics;

    public List<SaleFieldTopic> getTopics() {
        return topics;
    }

    private List<SaleItem> items;

    public List<SaleItem> getItems() {
        return items;
    }
}
