/*
 * Maps the seckill data attached to an item between its entity form and MallSeckillData, copying
 * seven fields. MallOptItemDataChange calls it for an item's secData.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallSeckillData;
import com.bravero.webser.mall.item.entity.MallSeckillDataEntity;

public class MallSeckillDataChange {

	/**
	 * Returns null for a null entity, which leaves an item with no seckill data. Otherwise it
	 * copies start, end, totalQuantity, saleInfo, withRemind, schItemId and type unchanged.
	 */
	public static MallSeckillData toMallSeckillData(MallSeckillDataEntity en){
		if(en == null){
			return null;
		}
		MallSeckillData mallSeckillData = new MallSeckillData();
		mallSeckillData.setSeckillStart(en.getSeckillStart());
		mallSeckillData.setSeckillEnd(en.getSeckillEnd());
		mallSeckillData.setTotalQuantity(en.getTotalQuantity());
		mallSeckillData.setSaleInfo(en.getSaleInfo());
		mallSeckillData.setWithRemind(en.getWithRemind());
		mallSeckillData.setSchItemId(en.getSchItemId());
		mallSeckillData.setType(en.getType());
		return mallSeckillData;
	}
	
	/**
	 * Copies the same seven fields in reverse, so an item's secData is mapped in both directions
	 * by this pair.
	 */
	public static MallSeckillDataEntity toMallSeckillDataEntity(MallSeckillData mallSeckillData){
		if(mallSeckillData == null){
			return null;
		}
		MallSeckillDataEntity en = new MallSeckillDataEntity();
		en.setSeckillStart(mallSeckillData.getSeckillStart());
		en.setSeckillEnd(mallSeckillData.getSeckillEnd());
		en.setTotalQuantity(mallSeckillData.getTotalQuantity());
		en.setSaleInfo(mallSeckillData.getSaleInfo());
		en.setWithRemind(mallSeckillData.getWithRemind());
		en.setSchItemId(mallSeckillData.getSchItemId());
		en.setType(mallSeckillData.getType());
		return en;
	}
}
