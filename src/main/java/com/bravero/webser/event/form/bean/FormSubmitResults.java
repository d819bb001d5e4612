/*
 * Mutable submission from one uid for one formId, holding a list of Result entries, each keyed by
 * itemId. setResults keeps the list reference without copying it.
 */
package com.bravero.webser.event.form.bean;

import java.util.List;

public class FormSubmitResults {
    private Long formId;
    private Long uid;
    private List<Result> results;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }
}
