package com.dw.btime.dto.mall;

import java.util.ArrayList;
import com.bravero.webser.commons.api.CommonRes;

/**
 * Response with an ArrayList of MallAddress beside what CommonRes holds; the getter hands back
 * that stored list itself.
 */
public class MallAddressListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ArrayList<MallAddress> list;

    public ArrayList<MallAddress> getList() {
        return list;
    }
}
