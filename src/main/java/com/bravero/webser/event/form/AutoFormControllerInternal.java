/*
 * Exposes three internal HTTP endpoints for auto forms: fetch a form's definition by id, fetch one
 * user's submitted results for a form, and submit results. Each handler passes its request
 * parameters straight to AutoFormService and returns the result as the response body. None of them
 * holds state between requests.
 */
package com.bravero.webser.event.form;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.event.form.bean.AutoFormRes;
import com.bravero.webser.event.form.bean.FormSubmitResults;
import com.bravero.webser.event.form.bean.FormSubmitResultsRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * @className: AutoFormControllerInternal
 * @description: 存储提交的form
 */
@Controller
public class AutoFormControllerInternal {
	private final static Logger LOGGER = LoggerFactory.getLogger(AutoFormControllerInternal.class);
	/**
	 * Every handler here delegates to this shared service and adds no logic of its own.
	 */
	@Autowired
	private AutoFormService autoFormService;

	/**
	 * 获得主题
	 * @param formId
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/event/autoform/get")
	@ResponseBody
	public AutoFormRes getAutoFormData(
			@RequestParam(required = true, value = "formId") Long formId) {
		// A missing formId is rejected by Spring before this method runs, because the parameter is
		// required.
		return autoFormService.getAutoFormData(formId);
	}

	/**
	 * 获得自己的问卷 结果
	 * @param formId
	 * @param uid
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/event/autoform/result/get")
	@ResponseBody
	public FormSubmitResultsRes getAutoFormResult(
			@RequestParam(required = true, value = "formId") Long formId, @RequestParam(required = true, value = "uid") Long uid) {
		// Both formId and uid are required, so a request without either one never reaches the
		// service.
		return autoFormService.getAutoFormResult(formId, uid);
	}

	/**
	 * 提交自己的问卷
	 * @param results
	 * @param host
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/event/autoform/submit")
	@ResponseBody
	public CommonRes submitAutoFormData(
			@RequestBody FormSubmitResults results, @RequestParam(required = false, value = "host") String host) {
		// host is optional and may be null when it is passed on. The OK response is built only
		// after the submit returns normally; an exception from the service skips it.
		autoFormService.submitAutoFormData(results, host);
		return CommonRes.retOK();
	}
}
