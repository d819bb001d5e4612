/*
 * Loads one BabyData by its id through the iBATIS statement baby.getBabyDataById on the template
 * inherited from BaseDAO. It yields null when no row matches.
 */
package com.bravero.webser.baby;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.BaseDAO;

public class BabyDAO extends BaseDAO {

    public BabyData getBabyDataById(Long bid) {
        return (BabyData) getSqlMapClientTemplate().queryForObject("baby.getBabyDataById", bid);
    }
}
