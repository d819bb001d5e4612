package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallSeckill;
import com.bravero.webser.mall.item.entity.MallSeckillEntity;

/**
 * Converts MallSeckill to and from its entity. The same eight fields, including the start and end
 * times and secid, are copied both ways. Null input returns null.
 */
public class MallSeckillChange {

	public static MallSeckill toMallSeckill(MallSeckillEntity en){
		if(en == null){
			return null;
		}
		MallSeckill mallSeckillItem = new MallSeckill();
		mallSeckillItem.setSecid(en.getSecid());
		mallSeckillItem.setSeckillStart(en.getSeckillStart());
		mallSeckillItem.setSeckillEnd(en.getSeckillEnd());
		mallSeckillItem.setStatus(en.getStatus());
		mallSeckillItem.setTotalQuantity(en.getTotalQuantity());
		mallSeckillItem.setScheduleId(en.getScheduleId());
		mallSeckillItem.setSchItemId(en.getSchItemId());
		mallSeckillItem.setType(en.getType());
		return mallSeckillItem;
	}
	
	public static MallSeckillEntity toMallSeckillEntity(MallSeckill mallSeckillItem){
		if(mallSeckillItem == null){
			return null;
		}
		MallSeckillEntity en = new MallSeckillEntity();
		en.setSecid(mallSeckillItem.getSecid());
		en.setSeckillStart(mallSeckillItem.getSeckillStart());
		en.setSeckillEnd(mallSeckillItem.getSeckillEnd());
		en.setStatus(mallSeckillItem.getStatus());
		en.setTotalQuantity(mallSeckillItem.getTotalQuantity());
		en.setScheduleId(mallSeckillItem.getScheduleId());
		en.setSchItemId(mallSeckillItem.getSchItemId());
		en.setType(mallSeckillItem.getType());
		return en;
	}
}
