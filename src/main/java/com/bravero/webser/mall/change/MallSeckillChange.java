/*
 * Maps a seckill event between its entity form and the api MallSeckill type, copying eight fields
 * each way, among them start and end times, status, total quantity and schedule ids.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallSeckill;
import com.bravero.webser.mall.item.entity.MallSeckillEntity;

public class MallSeckillChange {

	/**
	 * Returns null for a null entity. Start and end are copied without any check that start comes
	 * first, and no status is derived from them.
	 */
	public static MallSeckill toMallSeckill(MallSeckillEntity en){
		if(en == null){
			return null;
		}
		MallSeckill mallSeckill = new MallSeckill();
		mallSeckill.setSecid(en.getSecid());
		mallSeckill.setSeckillStart(en.getSeckillStart());
		mallSeckill.setSeckillEnd(en.getSeckillEnd());
		mallSeckill.setStatus(en.getStatus());
		mallSeckill.setTotalQuantity(en.getTotalQuantity());
		mallSeckill.setScheduleId(en.getScheduleId());
		mallSeckill.setSchItemId(en.getSchItemId());
		mallSeckill.setType(en.getType());
		return mallSeckill;
	}
	
	/**
	 * Builds the entity from the same eight fields in the same order. A field added to one method
	 * must be added to the other as well, or it is lost on the way through.
	 */
	public static MallSeckillEntity toMallSeckillEntity(MallSeckill mallSeckill){
		if(mallSeckill == null){
			return null;
		}
		MallSeckillEntity en = new MallSeckillEntity();
		en.setSecid(mallSeckill.getSecid());
		en.setSeckillStart(mallSeckill.getSeckillStart());
		en.setSeckillEnd(mallSeckill.getSeckillEnd());
		en.setStatus(mallSeckill.getStatus());
		en.setTotalQuantity(mallSeckill.getTotalQuantity());
		en.setScheduleId(mallSeckill.getScheduleId());
		en.setSchItemId(mallSeckill.getSchItemId());
		en.setType(mallSeckill.getType());
		return en;
	}
}
