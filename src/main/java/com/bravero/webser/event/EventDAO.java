package com.bravero.webser.event;

import com.bravero.webser.commons.BaseDAO;
import com.google.common.collect.Maps;

import java.util.Map;

public class EventDAO extends BaseDAO {

    /**
     * Counts one more call of the action from the host; returns how many came before this one.
     */
    public synchronized Integer limitByHost(String action, String host) {
        Map<String, Object> map = Maps.newHashMap();
        map.put("action", action);
        map.put("host", host);
        // counted first: in a transaction the row stays locked until it ends, and the read sees the own count
        getSqlMapClientTemplate().update("event.increaseHostLimitCount", map);
        Integer count = (Integer) getSqlMapClientTemplate().queryForObject("event.getHostLimitCount", map);
        return count - 1;
    }
}
