package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallItemBuyerRecord;
import com.bravero.webser.user.api.UserData;
import java.util.ArrayList;
import com.bravero.webser.commons.api.CommonRes;

/**
 * Response with an ArrayList of MallItemBuyerRecord and a separate ArrayList of UserData beside
 * CommonRes. Nothing here links the two lists, and either may be null.
 */
public class MallItemBuyerRecordListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ArrayList<MallItemBuyerRecord> items;

    public ArrayList<MallItemBuyerRecord> getItems() {
        return items;
    }

    private ArrayList<UserData> userList;

    public ArrayList<UserData> getUserList() {
        return userList;
    }
}
