/*
 * Counts a user's matching operator rights through a named SqlMap query.
 */
package com.bravero.webser.operator;

import com.bravero.webser.commons.BaseDAO;
import com.google.common.collect.Maps;

import java.util.Map;

public class OperatorDAO extends BaseDAO {

    public Integer getOperatorRightCount(Long uid, String right) {
        // Map keys must match the parameter names the mapped statement references.
        Map<String, Object> map = Maps.newHashMap();
        map.put("uid", uid);
        map.put("right", right);
        return (Integer) getSqlMapClientTemplate().queryForObject("operator.getOperatorRightCount", map);
    }
}
