/*
 * Route strings for the form and questionnaire endpoints, kept as public static final constants.
 * Paths under /event/ cover fetching a form, submitting or reading a result, and questionnaires.
 * Paths under /opt/event/ cover listing, editing, deleting and exporting forms, their options and
 * user answers.
 */
package com.bravero.webser.event.form;

/**
 * Each value is a compile-time constant and is inlined into the classes that use it, so after
 * changing a path every caller must be recompiled.
 */
public class IEventForm {

	/**
	 * 获取表单
	 * */
	public static final String APIPATH_EVENTFORM_FORM_GET = "/event/autoform/get";
	/**
	 * 首次提交表单结果
	 * */
	public static final String APIPATH_EVENTFORM_FORM_RESULT_SUBMIT = "/event/autoform/submit";
	/**
	 * 获取表单结果
	 * */
	public static final String APIPATH_EVENTFORM_FORM_RESULT_GET = "/event/autoform/result/get";
	/**
	 * 获取用户提交的结果列表
	 * */
	public static final String APIPATH_OPT_FORM_ANSWER_LIST = "/opt/event/form/answer/list";
	/**
	 * 获取表单
	 * */
	public static final String APIPATH_OPT_FORM_GET = "/opt/event/form/get";
	/**
	 * 更新/新创表单
	 * */
	public static final String APIPATH_OPT_FORM_UPDATE_OR_ADD = "/opt/event/form/update/or/add";
	/**
	 * 删除表单
	 * */
	public static final String APIPATH_OPT_FORM_DELETE = "/opt/event/form/delete";
	/**
	 * 添加表单选项
	 * */
	public static final String APIPATH_OPT_FORM_OPTION_ADD = "/opt/event/form/option/add";
	/**
	 * 获取表单选项列表
	 * */
	public static final String APIPATH_OPT_FORM_OPTION_GET = "/opt/event/form/option/get";
	/**
	 * 删除表单选项
	 * */
	public static final String APIPATH_OPT_FORM_OPTION_DELETE = "/opt/event/form/option/delete";
	/**
	 * 导出用户提交的结果
	 * */
	public static final String APIPATH_OPT_FORM_ANSWER_EXPORT = "/opt/event/form/answer/export";
	/**
	 * 获取问卷调查
	 * */
	public static final String APIPATH_EVENT_QUESTIONNAIRE_GET = "/event/questionnaire/get";
	/**
	 * 用户填写问卷调查
	 * */
	public static final String APIPATH_EVENT_QUESTIONNAIRE_ADD = "/event/questionnaire/add";
}
