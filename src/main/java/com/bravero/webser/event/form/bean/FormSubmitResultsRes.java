/*
 * CommonRes response that wraps a single FormSubmitResults, which is null unless it has been set.
 */
package com.bravero.webser.event.form.bean;

import com.bravero.webser.commons.api.CommonRes;

public class FormSubmitResultsRes extends CommonRes {
    private FormSubmitResults submitResults;

    public FormSubmitResults getSubmitResults() {
        return submitResults;
    }

    public void setSubmitResults(FormSubmitResults submitResults) {
        this.submitResults = submitResults;
    }
}
