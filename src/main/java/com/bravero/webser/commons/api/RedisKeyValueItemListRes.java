/*
 * Response object that adds one list of RedisKeyValueItem entries to CommonRes; it stays null
 * until set.
 */
package com.bravero.webser.commons.api;

import java.util.List;

public class RedisKeyValueItemListRes extends CommonRes {
    private List<RedisKeyValueItem> list;

    public List<RedisKeyValueItem> getList() {
        return list;
    }

    public void setList(List<RedisKeyValueItem> list) {
        this.list = list;
    }
}
