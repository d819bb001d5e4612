/*
 * CommonRes response that can carry one AutoForm, a list of forms and a Long count. The three are
 * set independently; count is not derived from the list, so it need not equal list.size().
 */
package com.bravero.webser.event.form.bean;

import com.bravero.webser.commons.api.CommonRes;
import java.util.List;

public class AutoFormRes extends CommonRes {
    private AutoForm autoForm;
    private List<AutoForm> list;
    private Long count;

    public AutoForm getAutoForm() {
        return autoForm;
    }

    public void setAutoForm(AutoForm autoForm) {
        this.autoForm = autoForm;
    }

    public List<AutoForm> getList() {
        return list;
    }

    public void setList(List<AutoForm> list) {
        this.list = list;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
