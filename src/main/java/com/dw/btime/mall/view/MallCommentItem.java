/*
 * Holds one goods entry of a comment list together with what the user entered for it. The
 * constructor chooses the picture source. Non-empty custom data is parsed as an ImgPageSet for an
 * image page view. Otherwise a non-empty URL becomes a single FileItem, used as a web URL when it
 * contains "http" and as Gson data otherwise.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.bravero.img.ImgPageSet;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MallCommentItem extends BaseItem {
    public MallGoods good;
    public String url;
    public ActiListItem.ItemPhoto photo;
    public String custom_data;
    public ImgPageSet imgPageSet;
    public long oid;
    public long goodsId;
    // What the user entered on this row, kept here because its holder is reused for other rows.
    public String commentData = "";
    /**
     * Rating starts at 5 until the user changes it.
     */
    public float heartCount = 5;
    /**
     * Photos the user attached; null until the first one is added.
     */
    public List<CommunityFixedThumbView.CommunityImgItem> addFiles;

    public MallCommentItem(MallGoods good, long oid, int baseItemType) {
        super(baseItemType);
        this.good = good;
        this.oid = oid;
        if (good != null) {
            // goodsId stays 0 when the goods has no gid.
            if (good.getGid() != null) {
                goodsId = good.getGid();
            }
            custom_data = good.getCustomData();
            url = good.getUrl();
            if (!TextUtils.isEmpty(custom_data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    imgPageSet = gson.fromJson(custom_data, ImgPageSet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(url)) {
                fileItemList = new ArrayList<FileItem>();
                FileItem fileItem = new FileItem(baseItemType, 0, 1, key);
                if (url.contains("http")) {
                    fileItem.url = url;
                } else {
                    fileItem.gsonData = url;
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
