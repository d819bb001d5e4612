/*
 * Spring service answering whether a user holds a named operator right.
 */
package com.bravero.webser.operator;

import com.bravero.webser.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperatorService extends BaseService {
    @Autowired
    private OperatorDAO operatorDAO;

    public boolean hasOperatorRight(Long uid, String right) {
        // Any count above zero grants the right; zero denies it.
        return operatorDAO.getOperatorRightCount(uid, right) > 0;
    }
}
