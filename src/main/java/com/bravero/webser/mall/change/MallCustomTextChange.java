/*
 * Converts custom text entries between MallCustomText and MallCustomTextEntity, copying only type
 * and text. A null input returns null.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallCustomText;
import com.bravero.webser.mall.item.entity.MallCustomTextEntity;

/**
 * 自定义text
 */
public class MallCustomTextChange {

    /**
     * Any further property on these classes is not carried across until it is added here and in
     * the reverse method.
     */
    public static MallCustomText toMallCustomText(MallCustomTextEntity mallCustomTextEntity) {
        if (mallCustomTextEntity == null)
            return null;
        MallCustomText mallCustomText = new MallCustomText();
        mallCustomText.setType(mallCustomTextEntity.getType());
        mallCustomText.setText(mallCustomTextEntity.getText());
        return mallCustomText;
    }

    /**
     * Mirror of toMallCustomText.
     */
    public static MallCustomTextEntity toMallCustomTextEntity(MallCustomText mallCustomText) {
        if (mallCustomText == null)
            return null;
        MallCustomTextEntity mallCustomTextEntity = new MallCustomTextEntity();
        mallCustomTextEntity.setType(mallCustomText.getType());
        mallCustomTextEntity.setText(mallCustomText.getText());
        return mallCustomTextEntity;
    }

}
