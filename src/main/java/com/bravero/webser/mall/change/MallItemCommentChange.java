/*
 * Converts a product's comment summary between MallItemComment and MallItemCommentEntity. It
 * copies the rate and both counts directly and converts the comment list element by element
 * through MallCommentChange. A null summary returns null, and a null list stays null instead of
 * becoming an empty list.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallComment;
import com.bravero.webser.mall.api.MallItemComment;
import com.bravero.webser.mall.item.entity.MallCommentEntity;
import com.bravero.webser.mall.item.entity.MallItemCommentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评论
 */
public class MallItemCommentChange {

    /**
     * The result holds a new list of converted comments in the source's order. For example, three
     * entities give three MallComment objects at the same positions.
     */
    public static MallItemComment toMallItemComment(MallItemCommentEntity mallItemCommentEntity) {
        if (mallItemCommentEntity == null)
            return null;
        MallItemComment mallItemComment = new MallItemComment();
        mallItemComment.setCommentRate(mallItemCommentEntity.getCommentRate());
        List<MallComment> comments = new ArrayList<MallComment>();
        List<MallCommentEntity> mallCommentEntityList = mallItemCommentEntity.getComments();
        // A null list stays null, so callers can tell "no list" apart from an empty list. An empty
        // source list gives an empty, non-null list.
        if (mallCommentEntityList == null) {
            mallItemComment.setComments(null);
        } else {
            // A null element converts to null through MallCommentChange's guard, so the list keeps
            // its size and null entries stay in place.
            for (MallCommentEntity item : mallCommentEntityList) {
                comments.add(MallCommentChange.toMallComment(item));
            }
            mallItemComment.setComments(comments);
        }
        // The counts are copied, not computed from the list. commentCount can therefore differ
        // from the number of comments carried, for example a count of 120 alongside a page of 10
        // comments.
        mallItemComment.setCommentCount(mallItemCommentEntity.getCommentCount());
        mallItemComment.setGoodCommentCount(mallItemCommentEntity.getGoodCommentCount());
        return mallItemComment;
    }

    /**
     * Reverse of toMallItemComment, with the same null handling for the whole object, the list and
     * each element.
     */
    public static MallItemCommentEntity toMallItemCommentEntity(MallItemComment mallItemComment) {
        if (mallItemComment == null)
            return null;
        MallItemCommentEntity mallItemCommentEntity = new MallItemCommentEntity();
        mallItemCommentEntity.setCommentRate(mallItemComment.getCommentRate());
        List<MallComment> mallCommentList = mallItemComment.getComments();
        if (mallCommentList == null) {
            mallItemCommentEntity.setComments(null);
        } else {
            // The target list is created only when a source list exists, so a null source list
            // leaves the entity's comments null.
            List<MallCommentEntity> comments = new ArrayList<MallCommentEntity>();
            for (MallComment item : mallCommentList) {
                comments.add(MallCommentChange.toMallCommentEntity(item));
            }
            mallItemCommentEntity.setComments(comments);
        }
        mallItemCommentEntity.setCommentCount(mallItemComment.getCommentCount());
        mallItemCommentEntity.setGoodCommentCount(mallItemComment.getGoodCommentCount());
        return mallItemCommentEntity;
    }

}
