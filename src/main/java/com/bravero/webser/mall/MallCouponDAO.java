/*
 * Writes one user coupon row by packing the nine arguments into a map keyed by their names and
 * passing it to the mall.insertUserCoupon SQL map statement.
 */
package com.bravero.webser.mall;

import com.bravero.webser.commons.BaseDAO;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

public class MallCouponDAO extends BaseDAO {

    public void insertUserCoupon(String title, String name, String des, Long value, Long condition,
            Date startTime, Long days, Date endTime, Long uid) {
        // A HashMap accepts null values, so any null argument reaches the statement as a null
        // parameter rather than failing here.
        Map<String, Object> map = Maps.newHashMap();
        map.put("title", title);
        map.put("name", name);
        map.put("des", des);
        map.put("value", value);
        map.put("condition", condition);
        map.put("startTime", startTime);
        map.put("days", days);
        map.put("endTime", endTime);
        map.put("uid", uid);
        // Runs through the template inherited from BaseDAO; the result of insert is discarded, so
        // the caller gets no generated key.
        getSqlMapClientTemplate().insert("mall.insertUserCoupon", map);
    }
}
