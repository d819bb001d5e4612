/*
 * Data access for the award pool and award user records. It runs named statements in the event
 * namespace through the SQL map template inherited from BaseDAO. Statements that take more than
 * one value receive a map whose keys match the statement's parameter names, while single-value
 * lookups pass the value directly. The service relies on update row counts to tell whether a write
 * took effect.
 */
package com.bravero.webser.event.award;

import com.bravero.webser.commons.BaseDAO;
import com.bravero.webser.event.award.bean.AwardPool;
import com.bravero.webser.event.award.bean.AwardUser;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwardDAO extends BaseDAO{
    private static final Logger LOGGER = LoggerFactory.getLogger(AwardDAO.class);

    /**
     * Moves one pool entry, found by its award code, to a new status; the service uses 2 on
     * confirm.
     */
    public void updateAwardPoolStatus(String awardCode, Integer status) {
        Map<String,Object> map = Maps.newHashMap();
        map.put("awardCode", awardCode);
        map.put("status", status);
        getSqlMapClientTemplate().update("event.updateAwardPoolStatus", map);
    }

    /**
     * Returns one entry still open for the event, or null when the pool has none left; casts the
     * untyped query result.
     */
    public AwardPool getUnawardedAwardPoolByEventCode(Integer eventCode) {
        return (AwardPool)(getSqlMapClientTemplate().queryForObject("event.getUnawardedAwardPoolByEventCode",eventCode));
    }

    /**
     * May return null, and the service treats both null and zero as meaning the host has no entry
     * yet.
     */
    public Integer getAwardPoolCountByHost(String host) {
        return (Integer)(getSqlMapClientTemplate().queryForObject("event.getAwardPoolCountByHost",host));
    }

    public void fillAwardPoolUserInfo(AwardPool award) {
        getSqlMapClientTemplate().update("event.fillAwardPoolUserInfo", award);
    }

    /**
     * The affected row count tells the caller whether the entry was actually claimed; 0 means
     * nothing was written.
     */
    public int fillAwardCodeInfo(AwardPool award) {
        return getSqlMapClientTemplate().update("event.fillAwardCodeInfo", award);
    }

    /**
     * A user may have at most one record per event, since queryForObject expects a single row.
     */
    public AwardUser getAwardUserInfoByUidAndEventCode(Long uid,Integer eventCode) {
        Map<String,Object> map = Maps.newHashMap();
        map.put("uid",uid);
        map.put("eventCode",eventCode);
        return (AwardUser)(getSqlMapClientTemplate().queryForObject("event.getAwardUserInfoByUidAndEventCode",map));
    }

    public void updateAwardUserInfo(AwardUser awardUser) {
        getSqlMapClientTemplate().update("event.updateAwardUserInfo", awardUser);
    }
}
