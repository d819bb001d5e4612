package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallDirectory;
import com.bravero.webser.mall.api.MallHomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of recommendations (list) with what the shop's home and directory pages show above it:
 * the directory tabs, the home items and the top recommendations. Each is null when not sent.
 */
public class MallHomeItemListRes extends MallItemRecommendListRes {
    private List<MallDirectory> directories;
    private List<MallHomeItem> items;
    private ArrayList<MallItemRecommend> tops;

    public List<MallDirectory> getDirectories() {
        return directories;
    }

    public List<MallHomeItem> getItems() {
        return items;
    }

    public ArrayList<MallItemRecommend> getTops() {
        return tops;
    }
}
