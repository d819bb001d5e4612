/*
 * Response that adds a readable list of TemplateInfo entries to CommonRes; the getter returns the
 * stored list object itself.
 */
package com.dw.btime.dto.bbstory;

import com.bravero.webser.bbstory.api.TemplateInfo;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class BBStoryTemplateInfoListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<TemplateInfo> templateInfoList;

    public List<TemplateInfo> getTemplateInfoList() {
        return templateInfoList;
    }
}
