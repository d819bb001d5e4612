/*
 * Exposes the operator endpoints under /opt/event/form for managing auto forms. They list and
 * export answers, search forms, add or update a form, delete a form, and list, add and delete
 * options. Each handler maps its request parameters or JSON body to one AutoFormService call and
 * returns that result unchanged as the response body.
 */
package com.bravero.webser.event.form;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.event.form.bean.AutoForm;
import com.bravero.webser.event.form.bean.AutoFormOption;
import com.bravero.webser.event.form.bean.AutoFormOptionRes;
import com.bravero.webser.event.form.bean.AutoFormRes;
import com.bravero.webser.event.form.bean.FormAnswerRes;
import com.bravero.webser.event.opt.FormSearchBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AutoFormOptController {
	/**
	 * Every handler in this controller delegates to this service and adds no logic of its own.
	 */
	@Autowired
	private AutoFormService autoFormService;

	/**
	 * 获得答卷列表
	 * @param formId
	 * @param start
	 * @param limit
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/opt/event/form/answer/list")
	@ResponseBody
	public FormAnswerRes listFormAnswer(
			@RequestParam(required = true, value = "formId") Integer formId,
			@RequestParam(required = true, value = "start") Long start,
			@RequestParam(required = true, value = "limit") Integer limit) {
		// All three paging parameters are required, so Spring rejects a request that lacks any of
		// them before this method runs.
		return autoFormService.listFormAnswer(formId, start, limit);
	}

	/**
	 * 导出答卷
	 * @param formId
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/opt/event/form/answer/export")
	@ResponseBody
	public FormAnswerRes exportFormAnswer(
			@RequestParam(required = true, value = "formId") Integer formId) {
		// Export takes only formId and returns the same response type as the paged list.
		return autoFormService.exportFormAnswer(formId);
	}

	/**
	 * 获得表单
	 * @param formSearchBean
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/opt/event/form/get")
	@ResponseBody
	public AutoFormRes getFormList(@RequestBody FormSearchBean formSearchBean) {
		// The search criteria arrive as a JSON body. AutoFormDAO's list and count queries read the
		// formId, start, count, title, begin and end fields of this bean.
		return autoFormService.getFormList(formSearchBean);
	}

	/**
	 * 添加或者更新表单
	 * @param formBean
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/opt/event/form/update/or/add")
	@ResponseBody
	public CommonRes addOrUpdateForm(@RequestBody AutoForm formBean) {
		// One endpoint serves both adding and updating; the service decides which to do from the
		// form it receives.
		return autoFormService.addOrUpdateForm(formBean);
	}

	/**
	 * 删除表单
	 * @param formId
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/opt/event/form/delete")
	@ResponseBody
	public CommonRes deleteForm(
			@RequestParam(required = true, value = "formId") Integer formId) {
		// formId is required. AutoFormDAO.deleteFormAndItemAndResult deletes a form's row, its
		// items and its results.
		return autoFormService.deleteForm(formId);
	}

	/**
	 * 获得optionList
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/opt/event/form/option/get")
	@ResponseBody
	public AutoFormOptionRes listAutoFormOptions() {
		// This endpoint is a POST even though it takes no parameters or body.
		return autoFormService.listAutoFormOptions();
	}

	/**
	 * 添加optionList
	 * @param autoFormOption
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/opt/event/form/option/add")
	@ResponseBody
	public CommonRes addAutoFormOptions(@RequestBody AutoFormOption autoFormOption) {
		// The option is read from the JSON request body and passed to the service as it is.
		return autoFormService.addAutoFormOptions(autoFormOption);
	}

	/**
	 * 删除optionList
	 * @param optionId
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/opt/event/form/option/delete")
	@ResponseBody
	public CommonRes deleteAutoFormOptions(
			@RequestParam(required = true, value = "optionId") Integer optionId) {
		// optionId is required, so a request without it never reaches the service.
		return autoFormService.deleteAutoFormOptions(optionId);
	}
}
