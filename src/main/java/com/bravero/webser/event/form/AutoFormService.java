/*
 * Serves dynamic forms: reading a form definition, storing one user's answers as rows and
 * rebuilding them, and operator-only management of forms, their items, shared options and
 * collected answers. Submitting and reading both map each item id to its type through
 * getItemTypeMap. That type decides how an answer is split into rows and how the rows become one
 * Result per item. The management methods call isOperator first and throw RcException before
 * touching data, and a per form and ip count from EventDAO caps accepted submissions.
 */
package com.bravero.webser.event.form;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.event.EventDAO;
import com.bravero.webser.event.form.bean.AutoForm;
import com.bravero.webser.event.form.bean.AutoFormItem;
import com.bravero.webser.event.form.bean.AutoFormOption;
import com.bravero.webser.event.form.bean.AutoFormOptionRes;
import com.bravero.webser.event.form.bean.AutoFormRes;
import com.bravero.webser.event.form.bean.AutoFormResult;
import com.bravero.webser.event.form.bean.FormAnswerRes;
import com.bravero.webser.event.form.bean.FormSubmitResults;
import com.bravero.webser.event.form.bean.FormSubmitResultsRes;
import com.bravero.webser.event.form.bean.Result;
import com.bravero.webser.event.opt.FormSearchBean;
import com.bravero.webser.exception.RcException;
import com.bravero.webser.operator.OperatorService;
import com.bravero.webser.service.BaseService;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoFormService extends BaseService {
    /**
     * A submission is refused once the count limitByHost returns for the form and ip reaches this
     * value.
     */
    private static final int MAX_SUBMIT_AUTOFORM_TIMES = 10;
    private static final Logger LOGGER = LoggerFactory.getLogger(AutoFormService.class);
    @Autowired
    private AutoFormDAO autoFormDAO;
    @Autowired
    private EventDAO eventDAO;
    @Autowired
    private OperatorService operatorService;

    /**
     * True when the current user from BaseService.getUID holds the "event" operator right; every
     * management method throws RcException(1005) when it is false.
     */
    private boolean isOperator() {
        return operatorService.hasOperatorRight(getUID(), "event");
    }

    public AutoFormRes getAutoFormData(Long formId) {
        AutoFormRes res = new AutoFormRes();
        AutoForm autoForm = autoFormDAO.getAutoFormById(formId);
        res.setAutoForm(autoForm);
        return res;
    }

    /**
     * Rows are grouped by item id, so a multi-option answer stored as several rows comes back as
     * one Result. Items come out in HashMultimap key order, not form order, and items the user
     * never answered are absent.
     */
    public FormSubmitResultsRes getAutoFormResult(Long formId, Long uid) {
        FormSubmitResultsRes res = new FormSubmitResultsRes();
        List<AutoFormResult> results = autoFormDAO.getAutoFormResultsByFormIdAndUid(formId, uid);
        FormSubmitResults formSubmitResults = new FormSubmitResults();
        List<Result> resultList = Lists.newArrayList();

        Map<Long, Integer> typeMap = this.getItemTypeMap(formId);
        Multimap<Long, AutoFormResult> resultMultimap = HashMultimap.create();
        for (AutoFormResult result : results) {
            resultMultimap.put(result.getItemId(), result);
        }
        for (Long itemId : resultMultimap.keySet()) {
            List<AutoFormResult> sameItemResults = Lists.newArrayList(resultMultimap.get(itemId));
            if (sameItemResults.size() == 0) {
                continue;
            }
            Result itemResult = this.buildResult(sameItemResults, typeMap);
            resultList.add(itemResult);
        }
        formSubmitResults.setFormId(formId);
        formSubmitResults.setUid(uid);
        formSubmitResults.setResults(resultList);

        res.setSubmitResults(formSubmitResults);
        return res;
    }

    /**
     * Turns all rows of one item back into the value shape submitAutoFormData accepts. Type 4 with
     * several rows joins their option ids in multimap order, e.g. options 12 and 15 give "12,15"
     * or "15,12". Otherwise only the first row counts: its option id when set and non-zero, else
     * its text, which matches free-text rows saved with option 0.
     */
    private Result buildResult(List<AutoFormResult> sameItemResults, Map<Long, Integer> typeMap) {
        Result result = new Result();
        AutoFormResult firstResult = sameItemResults.get(0);
        result.setItemId(firstResult.getItemId());
        Integer type = typeMap.get(firstResult.getItemId());
        result.setType(type);
        if (type == 4 && sameItemResults.size() > 1) {
            List<Long> values = Lists.newArrayList();
            for (AutoFormResult sameItemResult : sameItemResults) {
                values.add(sameItemResult.getOption());
            }
            result.setValue(Joiner.on(",").join(values).trim());
        } else {
            if (firstResult.getOption() != null && firstResult.getOption() != 0) {
                result.setValue(firstResult.getOption().toString());
            } else {
                result.setValue(firstResult.getValue());
            }
        }
        return result;
    }

    /**
     * Turns a submitted form into rows, one per answer or per selected option, and inserts them in
     * one batch. When the form has no definition every answer is skipped and OK is still returned.
     */
    public CommonRes submitAutoFormData(FormSubmitResults results, String ip) {

        // The limit key is "form" plus the form id, counted per client ip, e.g. form 7 uses
        // "form7".
        int submitCount =
                eventDAO.limitByHost("form" + results.getFormId().toString(), ip);
        if (submitCount >= MAX_SUBMIT_AUTOFORM_TIMES) {
            return CommonRes.retError(1011, "超过填写次数");
        }
        List<AutoFormResult> list = Lists.newArrayList();
        Map<Long, Integer> typeMap = this.getItemTypeMap(results.getFormId());

        if (results != null && results.getResults() != null) {
            for (Result result : results.getResults()) {
                AutoFormResult formResult = new AutoFormResult();
                formResult.setFormId(results.getFormId());
                formResult.setUid(results.getUid());
                formResult.setItemId(result.getItemId());

                // Answers for item ids missing from the current definition are dropped instead of
                // failing the submission.
                Integer type = typeMap.get(result.getItemId());
                if (type == null) {
                    continue;
                }
                // Types 3 and 5 carry one option id as the value; a non-numeric value throws
                // NumberFormatException.
                if (type == 3 || type == 5) {
                    formResult.setOption(Long.parseLong(result.getValue()));
                    list.add(formResult);
                } else if (type == 4) {
                    // multiple choice: one stored row per selected option id
                    List<String> values = Splitter.on(",").omitEmptyStrings().splitToList(result.getValue());
                    // Lists.transform is a lazy view, so each string is parsed only while the loop
                    // below reads it.
                    List<Long> optionIds = Lists.transform(values, new Function<String, Long>() {
                        @Override
                        public Long apply(final String s) {
                            return Long.parseLong(s);
                        }
                    });
                    for (Long optionId : optionIds) {
                        // Each option gets its own object from clone() before its option is set;
                        // when clone() returns null that option is skipped.
                        AutoFormResult cloned = formResult.clone();
                        if (cloned != null) {
                            cloned.setOption(optionId);
                            list.add(cloned);
                        }
                    }
                } else {
                    // Any other type keeps the raw text with option 0, which buildResult reads as
                    // no option and falls back to the text.
                    formResult.setOption(0l);
                    formResult.setValue(result.getValue());
                    list.add(formResult);
                }
            }
            // Inserted only after the loop, so an exception on any answer stores no row of this
            // submission.
            autoFormDAO.batchInsertAutoFormResult(list);
        }
        return CommonRes.retOK();
    }

    /**
     * Maps item id to type; a missing form or item list gives an empty map. A duplicate item id
     * keeps the type of the last item.
     */
    private Map<Long, Integer> getItemTypeMap(Long formId) {
        AutoForm form = autoFormDAO.getAutoFormById(formId);
        Map<Long, Integer> map = Maps.newHashMap();
        if (form == null || form.getItems() == null) {
            return map;
        }
        for (AutoFormItem item : form.getItems()) {
            map.put(item.getItemId(), item.getType());
        }
        return map;
    }

    /**
     * The count is requested for the whole form, not narrowed by uid and pageNo like the list.
     */
    public FormAnswerRes listFormAnswer(Integer formId, Long uid, Integer pageNo) {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        FormAnswerRes res = new FormAnswerRes();
        Long count = autoFormDAO.getFormAnswerCount(formId);
        res.setCount(count);
        res.setList(autoFormDAO.listFormAnswer(formId, uid, pageNo));
        return res;
    }

    /**
     * Passes null uid and page for the full answer list, and reports getFormUserCount in place of
     * the answer count.
     */
    public FormAnswerRes exportFormAnswer(Integer formId) {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        FormAnswerRes res = new FormAnswerRes();
        res.setList(autoFormDAO.listFormAnswer(formId, null, null));
        Long userNum = autoFormDAO.getFormUserCount(formId);
        res.setUserNum(userNum);
        return res;
    }

    /**
     * After loading the matching forms, items are loaded with one extra query per form, and an
     * empty optionIds string is replaced by null.
     */
    public AutoFormRes getFormList(FormSearchBean search) {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        AutoFormRes res = new AutoFormRes();
        List<AutoForm> listAutoforms = autoFormDAO.getAllAutoForm(search);
        Long count = autoFormDAO.getAllAutoFormCount(search);
        for (AutoForm form : listAutoforms) {
            List<AutoFormItem> items = autoFormDAO.getAutoFormItemsByFormId(form.getFormId());
            for (AutoFormItem item : items) {
                if ("".equals(item.getOptionIds())) {
                    item.setOptionIds(null);
                }
            }
            form.setItems(items);
        }
        res.setList(listAutoforms);
        res.setCount(count);
        return res;
    }

    /**
     * Upsert keyed on form id: a new form is inserted and its items get the id returned by
     * insertAutoForm, with empty optionIds turned into null; for an existing form the form and
     * each given item are updated, with optionIds passed as they are.
     */
    public CommonRes addOrUpdateForm(AutoForm form) {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        AutoForm existingForm = autoFormDAO.existAutoForm(form.getFormId());
        if (existingForm == null) {
            Long formId = autoFormDAO.insertAutoForm(form);
            List<AutoFormItem> items = form.getItems();
            for (AutoFormItem item : items) {
                if ("".equals(item.getOptionIds())) {
                    item.setOptionIds(null);
                }
                item.setFormId(formId);
                autoFormDAO.insertAutoFormItem(item);
            }
        } else {
            autoFormDAO.updateAutoForm(form);
            List<AutoFormItem> items = form.getItems();
            for (AutoFormItem item : items) {
                autoFormDAO.updateAutoFormItem(item);
            }
        }

        return CommonRes.retOK();
    }

    public CommonRes deleteForm(Integer formId) {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        autoFormDAO.deleteFormAndItemAndResult(formId);
        return CommonRes.retOK();
    }

    public AutoFormOptionRes listAutoFormOptions() {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        AutoFormOptionRes res = new AutoFormOptionRes();
        List<AutoFormOption> options = autoFormDAO.getAllAutoFormOption();
        res.setList(options);
        return res;
    }

    /**
     * Upsert keyed on option id: inserted when existAutoFormOption finds none, otherwise updated.
     */
    public CommonRes addAutoFormOptions(AutoFormOption option) {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        AutoFormOption existingOption = autoFormDAO.existAutoFormOption(option.getOptionId());
        if (existingOption == null) {
            autoFormDAO.insertAutoFormOption(option);
        } else {
            autoFormDAO.updateAutoFormOption(option);
        }
        return CommonRes.retOK();
    }

    public CommonRes deleteAutoFormOptions(Integer id) {
        if (!this.isOperator()) {
            throw new RcException(1005);
        }
        autoFormDAO.deleteAutoFormOption(id);
        return CommonRes.retOK();
    }
}
