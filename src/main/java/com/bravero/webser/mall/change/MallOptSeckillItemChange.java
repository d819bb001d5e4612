/*
 * Maps one seckill item entry between its entity and opt forms, copying eight fields one to one.
 * Each direction returns null for null input and a new object otherwise.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallOptSeckillItemEntity;
import com.bravero.webser.mall.opt.MallOptSeckillItem;

public class MallOptSeckillItemChange {

	/**
	 * The eight fields are secid, numIId, title, order, schItemId, totalQuantity, siSeq and
	 * focusNum. Nothing is derived or validated, so any value on the entity arrives unchanged.
	 */
	public static MallOptSeckillItem toMallOptSeckillItem(MallOptSeckillItemEntity en){
		if(en == null){
			return null;
		}
		MallOptSeckillItem mallOptSeckillItem = new MallOptSeckillItem();
		mallOptSeckillItem.setSecid(en.getSecid());
		mallOptSeckillItem.setNumIId(en.getNumIId());
		mallOptSeckillItem.setTitle(en.getTitle());
		mallOptSeckillItem.setOrder(en.getOrder());
		mallOptSeckillItem.setSchItemId(en.getSchItemId());
		mallOptSeckillItem.setTotalQuantity(en.getTotalQuantity());
		mallOptSeckillItem.setSiSeq(en.getSiSeq());
		mallOptSeckillItem.setFocusNum(en.getFocusNum());
		return mallOptSeckillItem;
	}
	
	/**
	 * Reads the same eight fields from the opt object and writes them into a new entity in the
	 * same order. A field added to only one of the two methods is dropped on the way through.
	 */
	public static MallOptSeckillItemEntity toMallOptSeckillItemEntity(MallOptSeckillItem mallOptSeckillItem){
		if(mallOptSeckillItem == null){
			return null;
		}
		MallOptSeckillItemEntity en = new MallOptSeckillItemEntity();
		en.setSecid(mallOptSeckillItem.getSecid());
		en.setNumIId(mallOptSeckillItem.getNumIId());
		en.setTitle(mallOptSeckillItem.getTitle());
		en.setOrder(mallOptSeckillItem.getOrder());
		en.setSchItemId(mallOptSeckillItem.getSchItemId());
		en.setTotalQuantity(mallOptSeckillItem.getTotalQuantity());
		en.setSiSeq(mallOptSeckillItem.getSiSeq());
		en.setFocusNum(mallOptSeckillItem.getFocusNum());
		return en;
	}
}
