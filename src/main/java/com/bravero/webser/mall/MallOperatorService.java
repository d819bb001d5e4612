package com.bravero.webser.mall;

import com.bravero.webser.service.BaseService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MallOperatorService extends BaseService {
    @Autowired
    private MallCouponDAO mallCouponDAO;

    /**
     * Gives the user a coupon worth value (usable from condition on), valid from startTime for days
     * or until endTime.
     */
    public void addSepcialItemModelCouponExToUser(String title, String name, String des, Long value, Long condition,
            Date startTime, Long days, Date endTime, Long uid) {
        mallCouponDAO.insertUserCoupon(title, name, des, value, condition, startTime, days, endTime, uid);
    }
}
