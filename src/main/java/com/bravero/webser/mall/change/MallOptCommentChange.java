/*
 * Converts an item comment between its entity and the MallOptComment transfer object, copying ids,
 * rating, status, reviewer and goods details, category levels, reply, order id, amount and payment
 * in each direction. The two static methods hold no state and mirror each other field for field; a
 * null input gives null. The comment body is the one field whose accessor names differ between the
 * two sides.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallOptCommentEntity;
import com.bravero.webser.mall.opt.MallOptComment;

public class MallOptCommentChange {
	public static MallOptComment toMallOptComment(MallOptCommentEntity entity) {
		if (entity == null) {
			return null;
		}
		
		MallOptComment data = new MallOptComment();
		data.setCommentid(entity.getCommentid());
		data.setNumIId(entity.getNumIId());
		data.setGid(entity.getGid());
		data.setProp(entity.getProp());
		data.setUid(entity.getUid());
		data.setStatus(entity.getStatus());
		data.setCreateTime(entity.getCreateTime());
		data.setUpdateTime(entity.getUpdateTime());
		data.setWithPhoto(entity.getWithPhoto());
		// On the entity the comment body is read through getCommentData, while the transfer object
		// takes it through setData.
		data.setData(entity.getCommentData());
		data.setRemark(entity.getRemark());
		data.setRate(entity.getRate());
		data.setTop(entity.getTop());
		data.setPhone(entity.getPhone());
		data.setScreenName(entity.getScreenName());
		data.setGoodsFullName(entity.getGoodsFullName());
		data.setProviderName(entity.getProviderName());
		data.setFirstlevel(entity.getFirstlevel());
		data.setSecondlevel(entity.getSecondlevel());
		data.setThirdevel(entity.getThirdevel());
		data.setReply(entity.getReply());
		data.setOid(entity.getOid());
		data.setAmount(entity.getAmount());
		data.setPayment(entity.getPayment());
		return data;
	}
	
	public static MallOptCommentEntity toMallOptCommentEntity(MallOptComment data) {
		if (data == null) {
			return null;
		}
		
		MallOptCommentEntity entity = new MallOptCommentEntity();
		entity.setCommentid(data.getCommentid());
		entity.setNumIId(data.getNumIId());
		entity.setGid(data.getGid());
		entity.setProp(data.getProp());
		entity.setUid(data.getUid());
		entity.setStatus(data.getStatus());
		entity.setCreateTime(data.getCreateTime());
		entity.setUpdateTime(data.getUpdateTime());
		entity.setWithPhoto(data.getWithPhoto());
		// The body goes back to the entity through setData, while the forward direction reads it
		// through getCommentData, so a change to either accessor must be matched in the other
		// method.
		entity.setData(data.getData());
		entity.setRemark(data.getRemark());
		entity.setRate(data.getRate());
		entity.setTop(data.getTop());
		entity.setPhone(data.getPhone());
		entity.setScreenName(data.getScreenName());
		entity.setGoodsFullName(data.getGoodsFullName());
		entity.setProviderName(data.getProviderName());
		entity.setFirstlevel(data.getFirstlevel());
		entity.setSecondlevel(data.getSecondlevel());
		entity.setThirdevel(data.getThirdevel());
		entity.setReply(data.getReply());
		entity.setOid(data.getOid());
		entity.setAmount(data.getAmount());
		entity.setPayment(data.getPayment());
		return entity;
	}
}
