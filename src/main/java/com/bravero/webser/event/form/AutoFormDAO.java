/*
 * Reads and writes forms, their items and options, submitted results and answers through named
 * statements on the iBATIS SqlMapClientTemplate. getAutoFormById is the only method that uses the
 * cache: on a miss it loads the form, fills in each item's options from a JSON list of option ids,
 * sorts the items by order and stores the whole form for later reads. The other methods are single
 * statements that put their arguments into a parameter object or map whose keys must match the
 * names used in the SQL map.
 */
package com.bravero.webser.event.form;

import com.bravero.webser.commons.BaseDAO;
import com.bravero.webser.event.form.bean.AutoForm;
import com.bravero.webser.event.form.bean.AutoFormItem;
import com.bravero.webser.event.form.bean.AutoFormOption;
import com.bravero.webser.event.form.bean.AutoFormResult;
import com.bravero.webser.event.form.bean.FormAnswer;
import com.bravero.webser.event.opt.FormSearchBean;
import com.bravero.webser.util.GsonUtil;
import com.google.common.collect.Maps;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoFormDAO extends BaseDAO {
    private final static Logger LOGGER = LoggerFactory.getLogger(AutoFormDAO.class);

    /**
     * 获得主题所有
     *
     * @param formId
     * @return
     */
    public AutoForm getAutoFormById(Long formId) {
        // The id is appended without a separator, so formId 12 gives the key "auto:form:data12".
        String autoFormKey = "auto:form:data" + formId;
        AutoForm autoForm = getMemcached().get(autoFormKey, AutoForm.class);
        // Only a cache miss reaches the database; a hit is returned as stored, with its items and
        // options.
        if (autoForm == null) {
            autoForm = (AutoForm) getSqlMapClientTemplate().queryForObject("event.getAutoFormById", formId);
            if (autoForm != null) {
                List<AutoFormItem> items = getAutoFormItemsByFormId(formId);
                for (AutoFormItem item : items) {
                    // An item whose optionIds is null keeps whatever options it was loaded with.
                    if (item.getOptionIds() != null) {
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // an ArrayList of Integer. For example, "[4,7]" leads to loading option 4
                        // and then option 7.
                        Type type = new TypeToken<ArrayList<Integer>>() {
                        }.getType();
                        List<Integer> ids = GsonUtil.createGson().fromJson(item.getOptionIds(), type);
                        List<AutoFormOption> options = new ArrayList<AutoFormOption>();
                        for (Integer id : ids) {
                            // This runs one query per option id, and each result is added as
                            // returned, so the list keeps the JSON order and length.
                            AutoFormOption option = getAutoFormOptionsById(id);
                            options.add(option);
                        }
                        item.setOptions(options);
                    }
                }
                // Sorting calls compareTo on each item's order value, so an item with a null order
                // throws NullPointerException here.
                Collections.sort(items, new Comparator<AutoFormItem>() {
                    @Override
                    public int compare(AutoFormItem o1, AutoFormItem o2) {
                        return o1.getOrder().compareTo(o2.getOrder());
                    }
                });
                autoForm.setItems(items);
                // The entry expires after 518400 seconds, which is 6 days. No other method in this
                // class touches this key, so later edits made through it reach readers of this
                // method only once the entry expires.
                getMemcached().set(autoFormKey, 518400, autoForm);
                return autoForm;
            }
            autoForm = null;
        }
        // Returns the cached or freshly built form, or null when the query found no form.
        return autoForm;
    }

    public List<AutoFormItem> getAutoFormItemsByFormId(Long formId) {
        return getSqlMapClientTemplate().queryForList("event.getAutoFormItemsByFormId", formId);
    }

    public AutoFormOption getAutoFormOptionsById(Integer optionId) {
        return (AutoFormOption) getSqlMapClientTemplate().queryForObject("event.getAutoFormOptionsById", optionId);
    }

    public void batchInsertAutoFormResult(List<AutoFormResult> results) {
        getSqlMapClientTemplate().insert("event.batchInsertAutoFormResult", results);
    }

    public List<AutoFormResult> getAutoFormResultsByFormIdAndUid(Long formId, Long uid) {
        // The map keys formId and uid are the names the SQL statement binds.
        Map<String, Object> params = Maps.newHashMap();
        params.put("formId", formId);
        params.put("uid", uid);
        return getSqlMapClientTemplate().queryForList("event.getAutoFormResultsByFormIdAndUid", params);
    }

    public Long getFormAnswerCount(Integer formId) {
        return (Long) getSqlMapClientTemplate().queryForObject("event.getFormAnswerCount", formId);
    }

    public Long getFormUserCount(Integer formId) {
        return (Long) getSqlMapClientTemplate().queryForObject("event.getFormUserCount", formId);
    }

    /**
     * start is the row offset and limit is the page size; both go into the statement as given.
     */
    public List<FormAnswer> listFormAnswer(Integer formId, Long start, Integer limit) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("formId", formId);
        params.put("start", start);
        params.put("limit", limit);
        return getSqlMapClientTemplate().queryForList("event.listFormAnswer", params);
    }

    public List<AutoForm> getAllAutoForm(FormSearchBean formSearchBean) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("formId", formSearchBean.getFormId());
        params.put("start", formSearchBean.getStart());
        // The search bean's count is passed under the key limit.
        params.put("limit", formSearchBean.getCount());
        params.put("title", formSearchBean.getTitle());
        params.put("begin", formSearchBean.getBegin());
        params.put("end", formSearchBean.getEnd());
        return getSqlMapClientTemplate().queryForList("event.getAllAutoForm", params);
    }

    /**
     * The count binds only title, begin and end, so it ignores formId and paging and can differ
     * from the row count that getAllAutoForm returns.
     */
    public Long getAllAutoFormCount(FormSearchBean formSearchBean) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("title", formSearchBean.getTitle());
        params.put("begin", formSearchBean.getBegin());
        params.put("end", formSearchBean.getEnd());
        return (Long) getSqlMapClientTemplate().queryForObject("event.getAllAutoFormCount", params);
    }

    /**
     * Runs three separate deletes in this order, for the form, its items and its results, all
     * keyed by the same formId.
     */
    public void deleteFormAndItemAndResult(Integer formId) {
        getSqlMapClientTemplate().delete("event.deleteForm", formId);
        getSqlMapClientTemplate().delete("event.deleteItems", formId);
        getSqlMapClientTemplate().delete("event.deleteResults", formId);
    }

    /**
     * Returns the value of the insert statement cast to Long.
     */
    public Long insertAutoForm(AutoForm autoForm) {
        return (Long) getSqlMapClientTemplate().insert("event.insertAutoForm", autoForm);
    }

    public List<AutoFormOption> getAllAutoFormOption() {
        return getSqlMapClientTemplate().queryForList("event.getAllAutoFormOption");
    }

    public void deleteAutoFormOption(Integer optionId) {
        getSqlMapClientTemplate().delete("event.deleteAutoFormOption", optionId);
    }

    public void insertAutoFormOption(AutoFormOption autoFormOption) {
        getSqlMapClientTemplate().insert("event.insertAutoFormOption", autoFormOption);
    }

    /**
     * Returns the option row for the id, so callers can use the result to check whether the option
     * exists.
     */
    public AutoFormOption existAutoFormOption(Integer optionId) {
        return (AutoFormOption) getSqlMapClientTemplate().queryForObject("event.existAutoFormOption", optionId);
    }

    public void updateAutoFormOption(AutoFormOption autoFormOption) {
        getSqlMapClientTemplate().update("event.updateAutoFormOption", autoFormOption);
    }

    public void insertAutoFormItem(AutoFormItem autoFormItem) {
        getSqlMapClientTemplate().insert("event.insertAutoFormItem", autoFormItem);
    }

    public void updateAutoForm(AutoForm autoForm) {
        getSqlMapClientTemplate().update("event.updateAutoForm", autoForm);
    }

    public void updateAutoFormItem(AutoFormItem autoFormItem) {
        getSqlMapClientTemplate().update("event.updateAutoFormItem", autoFormItem);
    }

    public AutoForm existAutoForm(Long formId) {
        return (AutoForm) getSqlMapClientTemplate().queryForObject("event.existAutoForm", formId);
    }

}
