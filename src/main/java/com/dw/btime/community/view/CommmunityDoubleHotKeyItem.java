/*
 * List-row item that carries two hot-key item slots and an isDouble flag, false by default, on top
 * of BaseItem's item type.
 */
package com.dw.btime.community.view;

import com.dw.btime.view.BaseItem;

public class CommmunityDoubleHotKeyItem extends BaseItem{
	public boolean isDouble = false;
	public CommunityHotKeyItem hotKeyItem1;
	public CommunityHotKeyItem hotKeyItem2;
	
	public CommmunityDoubleHotKeyItem(int itemType) {
		super(itemType);
	}

}
