/*
 * Serializable wrapper for a list of orders. Because of the import, the elements are the dto
 * MallOrder, not the same-package class.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallOrder;
import java.io.Serializable;
import java.util.ArrayList;

public class MallOrderList implements Serializable {
	private ArrayList<MallOrder> list;
	
	public void setList(ArrayList<MallOrder> list) {
        this.list = list;
    }
    
    public ArrayList<MallOrder> getList() {
        return list;
    }
}
