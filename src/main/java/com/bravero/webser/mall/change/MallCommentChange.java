/*
 * Converts product comments between MallComment and MallCommentEntity, copying fifteen fields,
 * from commentid through reply, in both directions. A null input returns null.
 * MallItemCommentChange calls these methods once for each element when it converts a comment list,
 * so a change to this field list affects those lists too.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallComment;
import com.bravero.webser.mall.item.entity.MallCommentEntity;

/**
 * 商品评论
 */
public class MallCommentChange {

    /**
     * Builds a new MallComment. createTime and updateTime are passed through unchanged, so the
     * stored timestamps are kept and not refreshed.
     */
    public static MallComment toMallComment(MallCommentEntity mallCommentEntity) {
        if (mallCommentEntity == null)
            return null;
        MallComment mallComment = new MallComment();
        mallComment.setCommentid(mallCommentEntity.getCommentid());
        mallComment.setOid(mallCommentEntity.getOid());
        mallComment.setNumIId(mallCommentEntity.getNumIId());
        mallComment.setGid(mallCommentEntity.getGid());
        // prop, data and reply go from getter to setter with no converter, so both classes must
        // declare compatible types for them.
        mallComment.setProp(mallCommentEntity.getProp());
        mallComment.setUid(mallCommentEntity.getUid());
        mallComment.setStatus(mallCommentEntity.getStatus());
        mallComment.setCreateTime(mallCommentEntity.getCreateTime());
        mallComment.setUpdateTime(mallCommentEntity.getUpdateTime());
        mallComment.setWithPhoto(mallCommentEntity.getWithPhoto());
        mallComment.setData(mallCommentEntity.getData());
        mallComment.setRemark(mallCommentEntity.getRemark());
        mallComment.setRate(mallCommentEntity.getRate());
        mallComment.setTop(mallCommentEntity.getTop());
        mallComment.setReply(mallCommentEntity.getReply());
        return mallComment;
    }

    /**
     * Reverse of toMallComment with the same fifteen fields. Keep the two lists in step, or
     * comments lose fields on one side of a round trip.
     */
    public static MallCommentEntity toMallCommentEntity(MallComment mallComment) {
        if (mallComment == null)
            return null;
        MallCommentEntity mallCommentEntity = new MallCommentEntity();
        mallCommentEntity.setCommentid(mallComment.getCommentid());
        mallCommentEntity.setOid(mallComment.getOid());
        mallCommentEntity.setNumIId(mallComment.getNumIId());
        mallCommentEntity.setGid(mallComment.getGid());
        mallCommentEntity.setProp(mallComment.getProp());
        mallCommentEntity.setUid(mallComment.getUid());
        mallCommentEntity.setStatus(mallComment.getStatus());
        mallCommentEntity.setCreateTime(mallComment.getCreateTime());
        mallCommentEntity.setUpdateTime(mallComment.getUpdateTime());
        mallCommentEntity.setWithPhoto(mallComment.getWithPhoto());
        mallCommentEntity.setData(mallComment.getData());
        mallCommentEntity.setRemark(mallComment.getRemark());
        mallCommentEntity.setRate(mallComment.getRate());
        mallCommentEntity.setTop(mallComment.getTop());
        mallCommentEntity.setReply(mallComment.getReply());
        return mallCommentEntity;
    }

}
