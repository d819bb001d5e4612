/*
 * Converts category tree nodes between CategoryOpt and CategoryOptEntity, in both directions, one
 * field at a time. Each method returns null for null input. Otherwise it builds a fresh target
 * object and sets the same fourteen properties, from pid through isSet, in the same order. A round
 * trip therefore keeps exactly these fourteen values.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.CategoryOptEntity;
import com.bravero.webser.mall.opt.CategoryOpt;

/**
 * 分类框架节点
 */
public class CategoryOptChange {

    /**
     * Any property added to either class must also be added here and in toCategoryOpt, or that
     * direction drops it silently.
     */
    public static CategoryOptEntity toCategoryOptEntity(CategoryOpt categoryOpt) {
        // Null maps to null rather than to an empty entity, so callers must check the result
        // before using it.
        if (categoryOpt == null)
            return null;
        CategoryOptEntity categoryOptEntity = new CategoryOptEntity();
        categoryOptEntity.setPid(categoryOpt.getPid());
        categoryOptEntity.setId(categoryOpt.getId());
        categoryOptEntity.setCid(categoryOpt.getCid());
        categoryOptEntity.setIsParent(categoryOpt.getIsParent());
        categoryOptEntity.setText(categoryOpt.getText());
        categoryOptEntity.setDes(categoryOpt.getDes());
        categoryOptEntity.setTags(categoryOpt.getTags());
        categoryOptEntity.setStatus(categoryOpt.getStatus());
        categoryOptEntity.setOrder(categoryOpt.getOrder());
        categoryOptEntity.setBuyerId(categoryOpt.getBuyerId());
        categoryOptEntity.setLevel(categoryOpt.getLevel());
        categoryOptEntity.setPointDes(categoryOpt.getPointDes());
        categoryOptEntity.setFirstlevel(categoryOpt.getFirstlevel());
        categoryOptEntity.setIsSet(categoryOpt.getIsSet());
        return categoryOptEntity;
    }

    /**
     * Mirrors toCategoryOptEntity with the same field list. Converting an entity to an option and
     * back gives an entity with equal values for all fourteen fields.
     */
    public static CategoryOpt toCategoryOpt(CategoryOptEntity categoryOptEntity) {
        if (categoryOptEntity == null)
            return null;
        CategoryOpt categoryOpt = new CategoryOpt();
        categoryOpt.setPid(categoryOptEntity.getPid());
        categoryOpt.setId(categoryOptEntity.getId());
        categoryOpt.setCid(categoryOptEntity.getCid());
        categoryOpt.setIsParent(categoryOptEntity.getIsParent());
        categoryOpt.setText(categoryOptEntity.getText());
        categoryOpt.setDes(categoryOptEntity.getDes());
        categoryOpt.setTags(categoryOptEntity.getTags());
        categoryOpt.setStatus(categoryOptEntity.getStatus());
        categoryOpt.setOrder(categoryOptEntity.getOrder());
        categoryOpt.setBuyerId(categoryOptEntity.getBuyerId());
        categoryOpt.setLevel(categoryOptEntity.getLevel());
        categoryOpt.setPointDes(categoryOptEntity.getPointDes());
        categoryOpt.setFirstlevel(categoryOptEntity.getFirstlevel());
        categoryOpt.setIsSet(categoryOptEntity.getIsSet());
        return categoryOpt;
    }

}
