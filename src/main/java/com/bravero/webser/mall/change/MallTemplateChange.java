/*
 * Converts a mall template between entity form and api form, copying all twelve fields each way,
 * including the page bounds, size, dpi and the pdf template. Null input yields null, and each call
 * makes a new object.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallTemplateEntity;
import com.bravero.webser.mall.opt.MallTemplate;

public class MallTemplateChange {
    public static MallTemplate toMallTemplate(MallTemplateEntity mallTemplateEntity){
        if(mallTemplateEntity==null) return null;
        MallTemplate object=new MallTemplate();
        object.setData(mallTemplateEntity.getData());
        object.setDpi(mallTemplateEntity.getDpi());
        object.setHeight(mallTemplateEntity.getHeight());
        object.setId(mallTemplateEntity.getId());
        // minPages and maxPages are copied on their own, with no check between them, so a pair
        // such as 10 and 5 passes through unchanged.
        object.setMaxPages(mallTemplateEntity.getMaxPages());
        object.setMinPages(mallTemplateEntity.getMinPages());
        object.setPdfTemplate(mallTemplateEntity.getPdfTemplate());
        object.setSecret(mallTemplateEntity.getSecret());
        object.setThumb(mallTemplateEntity.getThumb());
        object.setTitle(mallTemplateEntity.getTitle());
        object.setType(mallTemplateEntity.getType());
        object.setWidth(mallTemplateEntity.getWidth());

        return object;
    }

    /**
     * Reverse of toMallTemplate with the same twelve fields. A field added to only one of the two
     * methods would be dropped on a round trip.
     */
    public static MallTemplateEntity toMallTemplateEntity(MallTemplate mallTemplate){
        if(mallTemplate==null) return null;
        MallTemplateEntity object=new MallTemplateEntity();
        object.setData(mallTemplate.getData());
        object.setDpi(mallTemplate.getDpi());
        object.setHeight(mallTemplate.getHeight());
        object.setId(mallTemplate.getId());
        object.setMaxPages(mallTemplate.getMaxPages());
        object.setMinPages(mallTemplate.getMinPages());
        object.setPdfTemplate(mallTemplate.getPdfTemplate());
        object.setSecret(mallTemplate.getSecret());
        object.setThumb(mallTemplate.getThumb());
        object.setTitle(mallTemplate.getTitle());
        object.setType(mallTemplate.getType());
        object.setWidth(mallTemplate.getWidth());

        return object;
    }
}
