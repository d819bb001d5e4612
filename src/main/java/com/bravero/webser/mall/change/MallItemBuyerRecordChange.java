/*
 * Converts product purchase records between MallItemBuyerRecord and MallItemBuyerRecordEntity. It
 * copies id, numIId, uid, count, createTime, oid, propSet and mid, and a null input returns null.
 * Each call builds a new target object and leaves the source as it is.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallItemBuyerRecord;
import com.bravero.webser.mall.item.entity.MallItemBuyerRecordEntity;

/**
 * 商品购买记录
 */
public class MallItemBuyerRecordChange {

    /**
     * count and createTime pass through unchanged. Nothing is added up or timestamped here, so
     * callers must supply final values.
     */
    public static MallItemBuyerRecord toMallItemBuyerRecord(MallItemBuyerRecordEntity mallItemBuyerRecordEntity) {
        if (mallItemBuyerRecordEntity == null)
            return null;
        MallItemBuyerRecord mallItemBuyerRecord = new MallItemBuyerRecord();
        mallItemBuyerRecord.setId(mallItemBuyerRecordEntity.getId());
        mallItemBuyerRecord.setNumIId(mallItemBuyerRecordEntity.getNumIId());
        mallItemBuyerRecord.setUid(mallItemBuyerRecordEntity.getUid());
        mallItemBuyerRecord.setCount(mallItemBuyerRecordEntity.getCount());
        mallItemBuyerRecord.setCreateTime(mallItemBuyerRecordEntity.getCreateTime());
        mallItemBuyerRecord.setOid(mallItemBuyerRecordEntity.getOid());
        // propSet goes from getter to setter with no converter, so both classes must declare
        // compatible types for it.
        mallItemBuyerRecord.setPropSet(mallItemBuyerRecordEntity.getPropSet());
        mallItemBuyerRecord.setMid(mallItemBuyerRecordEntity.getMid());
        return mallItemBuyerRecord;
    }

    /**
     * Reverse of toMallItemBuyerRecord with the same eight fields, so a round trip keeps every one
     * of them.
     */
    public static MallItemBuyerRecordEntity toMallItemBuyerRecordEntity(MallItemBuyerRecord mallItemBuyerRecord) {
        if (mallItemBuyerRecord == null)
            return null;
        MallItemBuyerRecordEntity mallItemBuyerRecordEntity = new MallItemBuyerRecordEntity();
        mallItemBuyerRecordEntity.setId(mallItemBuyerRecord.getId());
        mallItemBuyerRecordEntity.setNumIId(mallItemBuyerRecord.getNumIId());
        mallItemBuyerRecordEntity.setUid(mallItemBuyerRecord.getUid());
        mallItemBuyerRecordEntity.setCount(mallItemBuyerRecord.getCount());
        mallItemBuyerRecordEntity.setCreateTime(mallItemBuyerRecord.getCreateTime());
        mallItemBuyerRecordEntity.setOid(mallItemBuyerRecord.getOid());
        mallItemBuyerRecordEntity.setPropSet(mallItemBuyerRecord.getPropSet());
        mallItemBuyerRecordEntity.setMid(mallItemBuyerRecord.getMid());
        return mallItemBuyerRecordEntity;
    }

}
