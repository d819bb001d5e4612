/*
 * Maps a single item property between MallItemPropEntity and MallOptItemProp, copying ten fields
 * each way through matching getters and setters.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallItemPropEntity;
import com.bravero.webser.mall.opt.MallOptItemProp;

public class MallOptItemPropChange {

	 /**
	  * Returns null for a null entity. Otherwise a new object gets all ten fields unchanged,
	  * including father and fid; nothing is derived or checked.
	  */
	 public static MallOptItemProp toMallOptItemProp(MallItemPropEntity en){
		  if(en == null){
			  return null;
		  }
		  MallOptItemProp prop = new MallOptItemProp();
		  prop.setNumIId(en.getNumIId());
		  prop.setName(en.getName());
		  prop.setValue(en.getValue());
		  prop.setType(en.getType());
		  prop.setId(en.getId());
		  prop.setFather(en.getFather());
		  prop.setFid(en.getFid());
		  prop.setUrl(en.getUrl());
		  prop.setOrder(en.getOrder());
		  prop.setSid(en.getSid());
		  return prop;
	  }
	  
	  /**
	   * Builds a MallItemPropEntity, the same entity type the other method reads, so a round trip
	   * stays within one entity class. Null input gives null.
	   */
	  public static MallItemPropEntity toMallOptItemPropEntity(MallOptItemProp prop){
		  if(prop == null){
			  return null;
		  }
		  MallItemPropEntity en = new MallItemPropEntity();
		  en.setNumIId(prop.getNumIId());
		  en.setName(prop.getName());
		  en.setValue(prop.getValue());
		  en.setType(prop.getType());
		  en.setId(prop.getId());
		  en.setFather(prop.getFather());
		  en.setFid(prop.getFid());
		  en.setUrl(prop.getUrl());
		  en.setOrder(prop.getOrder());
		  en.setSid(prop.getSid());
		  return en;
	  }
}
