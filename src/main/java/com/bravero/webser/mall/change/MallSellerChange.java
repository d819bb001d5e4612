/*
 * Maps a seller between MallSellerEntity and MallSeller, copying ten fields each way.
 * MallOptItemDataChange uses it for an item's seller.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallSeller;
import com.bravero.webser.mall.item.entity.MallSellerEntity;

public class MallSellerChange {

	/**
	 * Returns null for a null entity. Email and phone are copied along with the other fields, so
	 * the result carries the same contact data as the entity wherever it is sent.
	 */
	public static MallSeller toMallSeller (MallSellerEntity en) {
		if (en == null) {
			return null;
		}
		MallSeller seller = new MallSeller();
		seller.setSid(en.getSid());
		seller.setNick(en.getNick());
		seller.setEmail(en.getEmail());
		seller.setPhone(en.getPhone());
		seller.setScore(en.getScore());
		seller.setProvider(en.getProvider());
		seller.setProviderName(en.getProviderName());
		seller.setFreeDelivery(en.getFreeDelivery());
		seller.setCreditTitle(en.getCreditTitle());
		seller.setCreditInfo(en.getCreditInfo());
		return seller;
	}
	
	/**
	 * Copies the ten fields in reverse into a new entity, including score, provider, freeDelivery,
	 * creditTitle and creditInfo, with no value converted or checked.
	 */
	public static MallSellerEntity toMallSellerEntity (MallSeller seller) {
		if (seller == null) {
			return null;
		}
		MallSellerEntity en = new MallSellerEntity();
		en.setSid(seller.getSid());
		en.setNick(seller.getNick());
		en.setEmail(seller.getEmail());
		en.setPhone(seller.getPhone());
		en.setScore(seller.getScore());
		en.setProvider(seller.getProvider());
		en.setProviderName(seller.getProviderName());
		en.setFreeDelivery(seller.getFreeDelivery());
		en.setCreditTitle(seller.getCreditTitle());
		en.setCreditInfo(seller.getCreditInfo());
		return en;
	}
}
