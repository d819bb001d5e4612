/*
 * Spring controller for POST endpoints under /event/internal whose return values are written
 * straight into the response body. Each handler passes its request values to AwardService and
 * returns that service's result unchanged. Two handlers share the name scratchAward but map
 * different paths: one keys the draw on a host string, the other on a uid plus an event code from
 * the URL. Only confirmAward adjusts its input first, giving a missing award type a default.
 */
package com.bravero.webser.event.award;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.StringRes;
import com.bravero.webser.event.award.bean.AwardPool;
import com.bravero.webser.event.award.bean.EventAwardRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AwardControllerInternal {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(AwardControllerInternal.class);

	@Autowired
	private AwardService awardService;

	/**
	 * 抽奖
	 */
	@RequestMapping(value = "/event/internal/scratch/award", method = RequestMethod.POST)
	public @ResponseBody
	StringRes scratchAward(
			@RequestParam(value = "host", required = false) String host) {
		// host is optional, so the service can receive null here.
		return awardService.scratchAward(host);
	}

	/**
	 * 确认领奖
	 */
	@RequestMapping(value = "/event/internal/confirm/award", method = RequestMethod.POST)
	public @ResponseBody
	CommonRes confirmAward(
			@RequestParam(value = "awardCode", required = false) String awardCode,
			@RequestParam(value = "awardType", required = false) Integer awardType,
			@RequestParam(value = "uid", required = false) Long uid,
            @RequestParam(value = "eventCode",required = false) Integer eventCode) {
		// Type 1 is the default because AwardService updates the award pool row only for type 1,
		// while type 0 issues a coupon instead.
		if (awardType == null) {
			awardType = 1;
		}
		return awardService.confirmAward(awardCode, awardType,uid,eventCode);
	}

	/**
	 * 填写奖品信息
	 */
	@RequestMapping(value = "/event/internal/fillUserInfo/award", method = RequestMethod.POST)
	public @ResponseBody
	CommonRes fillAwardRecordUserInfo(@RequestBody AwardPool award) {
		// The JSON body is bound to AwardPool, and the service then sets its status to 3 before
		// saving it.
		return awardService.fillAwardRecordUserInfo(award);
	}

	/**
	 * 抽奖
	 */
	@RequestMapping(value = "/event/internal/scratch/award/{eventCode}", method = RequestMethod.POST)
	public @ResponseBody
	EventAwardRes scratchAward(
			@RequestParam(value = "uid", required = true) Long uid,@PathVariable Integer eventCode) {
		// Unlike the host-based overload, this one requires uid, so a request without it is
		// rejected before the service runs.
		return awardService.scratchAward(uid, eventCode);
	}

}
