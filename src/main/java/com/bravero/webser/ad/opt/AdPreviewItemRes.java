/*
 * Carries one AdPreviewItem on top of the members inherited from CommonRes, through a plain getter
 * and setter.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdPreviewItemRes extends CommonRes {
    private AdPreviewItem previewItem;

    public AdPreviewItem getPreviewItem() {
        return previewItem;
    }

    public void setPreviewItem(AdPreviewItem previewItem) {
        this.previewItem = previewItem;
    }
}
