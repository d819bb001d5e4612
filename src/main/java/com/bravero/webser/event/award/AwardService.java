/*
 * Runs the award draws and their follow-up steps for events. A host-based draw and a uid-based
 * draw each claim an open award pool entry by writing a fresh UUID code into it with status 1. The
 * uid draw is capped by the user's award count, the baby's relatives count and a Redis set of past
 * participants. Confirming an award then sets the entry to status 2 or issues a coupon, and
 * filling in winner details sets it to 3. Each public method first increments a counter field in
 * the Redis hash evt:statis:count.
 */
package com.bravero.webser.event.award;

import com.bravero.redis.RedisUtil;
import com.bravero.webser.baby.BabyDAO;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.StringRes;
import com.bravero.webser.config.Configer;
import com.bravero.webser.config.StringResource;
import com.bravero.webser.event.EventDAO;
import com.bravero.webser.event.award.bean.AwardPool;
import com.bravero.webser.event.award.bean.AwardUser;
import com.bravero.webser.event.award.bean.EventAwardRes;
import com.bravero.webser.mall.MallOperatorService;
import com.bravero.webser.service.BaseService;
import com.bravero.webser.util.DateUtil;
import com.bravero.webser.util.StringUtil;

import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AwardService extends BaseService{
    private static final Logger LOGGER = LoggerFactory.getLogger(AwardService.class);

    @Autowired
    private AwardDAO awardDAO;
    @Autowired
    private BabyDAO babyDAO;
    @Autowired
    private EventDAO eventDAO;
    @Autowired
    private MallOperatorService mallOperatorService;

    @Autowired
    private RedisUtil redisUtil;

    /**
     * Upper bound on submissions per host and on awards per user.
     */
    private static final int SCRATCH_AWARD_MAX_NUMBER = 10;

    @Transactional
    public StringRes scratchAward(String host){
        redisUtil.hincrBy("evt:statis:count", "award.scratchAward",1L);
        StringRes res = new StringRes();
        String endTime = Configer.getValueString("btime.event.scratch.award.deadline");
        Date buttonDeadTime = DateUtil.toDate("yyyy-MM-dd HH:mm:ss", endTime);
        // The deadline comes from configuration in the yyyy-MM-dd HH:mm:ss format; once it has
        // passed, the draw returns error 1011.
        if(new Date().after(buttonDeadTime)){
            res.setError(1011,"活动已经结束");
            return res;
        }
        // Only hosts that have submitted fewer than 10 times go on to the draw; others get an
        // empty response with no error.
        Integer count = eventDAO.limitByHost("scratch_award", host);
        if (count < SCRATCH_AWARD_MAX_NUMBER) {
            LOGGER.error("{} submit count is {}", host, count);
            Integer awardPoolCount = awardDAO.getAwardPoolCountByHost(host);
            // A host that already holds a pool entry gets no second one.
            if(awardPoolCount == null || awardPoolCount <= 0){
                String awardCode = StringUtil.getUUID();
                // This draw always uses event code 1.
                AwardPool awardPool = awardDAO.getUnawardedAwardPoolByEventCode(1);
                if(awardPool != null){
                    awardPool.setAwardCode(awardCode);
                    awardPool.setHost(host);
                    awardPool.setStatus(1);
                    // The code is returned only when the row update reports success, so a failed
                    // claim yields an empty value.
                    int filled = awardDAO.fillAwardCodeInfo(awardPool);
                    if(filled > 0){
                        res.setValue(awardCode);
                    }
                }
            }
        }
        return res;
    }

    @Transactional
    public CommonRes confirmAward(String awardCode, Integer awardType,Long uid,Integer eventCode){
        redisUtil.hincrBy("evt:statis:count", "award.confirmAward "+eventCode,1L);
        CommonRes commonRes ;
        AwardUser awardUser = awardDAO.getAwardUserInfoByUidAndEventCode(uid, eventCode);
        // A uid with no award user record for the event still gets OK, and nothing is changed.
        if(awardUser == null){
            commonRes = CommonRes.retOK();
        }else{
            // Type 0 issues a coupon through the mall service instead of touching the pool; a type
            // other than 0 or 1 skips both branches.
            if (awardType==0){
                mallOperatorService.addSepcialItemModelCouponExToUser(StringResource.EVENT_NEW_ADD_PARENT_10PIC_TITLE ,StringResource.EVENT_NEW_ADD_PARENT_10PIC_TITLE
                        ,StringResource.EVENT_NEW_ADD_PARENT_10PIC_DES, 600L, 600L,
                        null,2L,null, uid);
            }
            if(awardType==1){
                awardDAO.updateAwardPoolStatus(awardCode, 2);
            }
            // The award is stored under slot awardNum+1 before the count rises; for example,
            // awardNum 2 stores the code in slot 3 and then becomes 3.
            awardUser.setAward(awardUser.getAwardNum() +1,awardCode);
            awardUser.setAwardNum(awardUser.getAwardNum() + 1);
            awardDAO.updateAwardUserInfo(awardUser);
            commonRes = CommonRes.retOK();
        }
        return commonRes;
    }

    public CommonRes fillAwardRecordUserInfo(AwardPool award) {
        redisUtil.hincrBy("evt:statis:count", "award.fillAwardRecordUserInfo",1L);
        // Status 3 follows 1, set when the entry is scratched, and 2, set on confirm.
        award.setStatus(3);
        awardDAO.fillAwardPoolUserInfo(award);
        return CommonRes.retOK();
    }
    @Transactional
    public EventAwardRes scratchAward(Long uid,Integer eventCode) {
        redisUtil.hincrBy("evt:statis:count", "award.scratchAward "+eventCode,1L);
        EventAwardRes scratchAward = new EventAwardRes();
        AwardUser awardUser = awardDAO.getAwardUserInfoByUidAndEventCode(uid, eventCode);
        if(awardUser == null){
            scratchAward.setError(1011,"该用户不满足抽奖条件");
        }else{
            scratchAward.setStartTime(awardUser.getStartTime());
            scratchAward.setEndTime(awardUser.getEndTime());
            Date now = new Date();
            // Outside the user's window, only the start and end times are returned, with no code
            // and no lastCount.
            if(now.before(awardUser.getStartTime()) || now.after(awardUser.getEndTime())) {
                return scratchAward;
            }
            BabyData baby = babyDAO.getBabyDataById(awardUser.getBid());
            // Each draw is limited by the baby's relatives count; for example, 5 relatives and
            // awardNum 5 gives lastCount 0.
            if(awardUser.getAwardNum() >= baby.getRelativesNum()){
                scratchAward.setLastCount(0);
            }else{
                if(awardUser.getAwardNum() < SCRATCH_AWARD_MAX_NUMBER){
                    String awardCode = StringUtil.getUUID();
                    AwardPool awardPool = awardDAO.getUnawardedAwardPoolByEventCode(eventCode);
                    // If the pool is empty, the response carries only the window times, and the
                    // user record is not updated.
                    if(awardPool != null){
                        awardPool.setAwardCode(awardCode);
                        awardPool.setStatus(1);//已刮奖未处理
                        awardPool.setUid(uid);
                        Integer relNum = baby.getRelativesNum();
                        int filled = 0;
                        // The real prize is written to the pool only when the participation rule
                        // passes; otherwise filled stays 0.
                        boolean meetsCondition = judgeAwardConditionByUid(uid.toString(), relNum, awardPool);
                        if(meetsCondition){
                            filled = awardDAO.fillAwardCodeInfo(awardPool);
                        }
                        if(filled > 0){
                            scratchAward.setAwardCode(awardCode);
                            scratchAward.setAwardType(1);
                        }else {
                            // Math.round of a value in [0,1) is 0 below 0.5 and 1 otherwise, so
                            // about half of the failed claims end with no award and no save.
                            int r = (int) Math.round(Math.random() * 1);
                            if(r == 0){
                                return scratchAward;
                            }
                            scratchAward.setAwardCode(awardCode);
                            scratchAward.setAwardType(0);//优惠券
                        }
                        awardUser.setRelNum(baby.getRelativesNum());
                        awardDAO.updateAwardUserInfo(awardUser);
                        // awardNum is not incremented here, since confirmAward does that; for
                        // example, 5 relatives and awardNum 2 gives lastCount 3.
                        scratchAward.setLastCount(baby.getRelativesNum() - awardUser.getAwardNum());
                    }
                }
            }
        }
        return scratchAward;
    }

    private boolean judgeAwardConditionByUid(String uid, Integer relNum, AwardPool awardPool) {
        boolean meetsCondition = false;
        // Users with fewer than 3 relatives never qualify, and a prize priced 200 needs at least
        // 4.
        if(relNum < 3){
            return false;
        }
        if(awardPool.getPrice() == 200 && relNum < 4){//价格为200的奖品至少需要4个亲友
            return false;
        }
        Set<String> uidSet = redisUtil.smembers("evt:scratchAward:uids");
        // The first uid in an empty set starts the set with an expiry of 2592000 seconds and does
        // not win.
        if(uidSet == null || uidSet.isEmpty()){
            redisUtil.sadd("evt:scratchAward:uids", uid);
            redisUtil.expire("evt:scratchAward:uids", 2592000);
        }else if(!uidSet.contains(uid)){
            redisUtil.sadd("evt:scratchAward:uids", uid);
            // A uid wins only when adding it makes the set size a multiple of 20; for example, 19
            // stored uids plus this one makes 20, so it wins. A uid already in the set never wins.
            if((uidSet.size() + 1) % 20 == 0){
                meetsCondition = true;
            }
        }
        return meetsCondition;
    }
}
