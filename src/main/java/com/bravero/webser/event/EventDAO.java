package com.bravero.webser.event;

import com.bravero.webser.commons.BaseDAO;
import com.google.common.collect.Maps;

import java.util.Map;

public class EventDAO extends BaseDAO {

    /**
     * Counts one more call of the action from the host; returns how many came before this one.
     */
    public Integer limitByHost(String action, String host) {
        Map<String, Object> map = Maps.newHashMap();
        map.put("action", action);
        map.put("host", host);
        Integer count = (Integer) getSqlMapClientTemplate().queryForObject("event.getHostLimitCount", map);
        getSqlMapClientTemplate().update("event.increaseHostLimitCount", map);
        return count;
    }
}
