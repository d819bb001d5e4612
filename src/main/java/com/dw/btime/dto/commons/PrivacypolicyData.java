/*
 * Read-only privacy policy prompt: a pid, a title and content text, labels for the quit and
 * confirm buttons, and a list of PrivacypolicyUrlData pairs of url and title.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import java.io.Serializable;

public class PrivacypolicyData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pid;

    public Long getPid() {
        return pid;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private String quitBtnTitle;

    public String getQuitBtnTitle() {
        return quitBtnTitle;
    }

    private String confirmBtnTitle;

    public String getConfirmBtnTitle() {
        return confirmBtnTitle;
    }

    /**
     * The getter returns this list reference itself, so edits by a caller change the stored data.
     */
    private List<PrivacypolicyUrlData> urls;

    public List<PrivacypolicyUrlData> getUrls() {
        return urls;
    }
}
