/*
 * Converts a sale item DTO into a list row model, copying each field and keeping the field's
 * default wherever the DTO value is null. A price or pricePro of -1 therefore means no price came
 * in. A non-empty picture becomes a single FileItem keyed by the row key: a value containing
 * "http" is stored as a URL, and anything else as JSON data. update refreshes the same fields and
 * rebuilds the file list only when the picture string changes.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;

public class MallSecKillUIItem extends BaseItem{

    public long schItemId;
    public long numIId;
    public boolean withRemind;
    public Date startDate;
    public int quantity;
    public long price = -1;
    public long pricePro = -1;
    public int saleVolume;
    public int focusNum;
    public int status;
    public String title;
    public String desc;
    public String tips;
    public String url;
    public String picture;
    public String logTrackInfo;
    public boolean needBottom = true;

    public MallSecKillUIItem(int viewType, SaleSeckillItem secKillItem) {
        super(viewType);

        if (secKillItem == null)
            return;

        logTrackInfo = secKillItem.getLogTrackInfo();

        if (secKillItem.getSchItemId() != null)
            schItemId = secKillItem.getSchItemId();

        // Runs after schItemId is read, so the key is built from the DTO's id, or from 0 if the
        // DTO has none.
        key = createKey(schItemId);

        if (secKillItem.getNumIId() != null)
            numIId = secKillItem.getNumIId();
        if (secKillItem.getWithRemind() != null)
            withRemind = secKillItem.getWithRemind();
        if (secKillItem.getStartTime() != null)
            startDate = secKillItem.getStartTime();
        if (secKillItem.getQuantity() != null)
            quantity = secKillItem.getQuantity();
        if (secKillItem.getPrice() != null)
            price = secKillItem.getPrice();
        if (secKillItem.getPricePro() != null)
            pricePro = secKillItem.getPricePro();
        if (secKillItem.getSaleVolume() != null)
            saleVolume = secKillItem.getSaleVolume();
        if (secKillItem.getFocusNum() != null)
            focusNum = secKillItem.getFocusNum();
        if (secKillItem.getStatus() != null)
            status = secKillItem.getStatus();

        title = secKillItem.getTitle();
        desc = secKillItem.getDesc();
        tips = secKillItem.getTips();
        url = secKillItem.getUrl();

        picture = secKillItem.getPicture();
        if (!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(viewType, 0, key);
            if (picture.contains("http"))
                fileItem.url = picture;
            else
                fileItem.gsonData = picture;
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>();
            }
            fileItemList.add(fileItem);
        }
    }

    /**
     * Unlike the constructor, this does not recompute the key, so the FileItem below is keyed by
     * the key set at construction.
     */
    public void update(SaleSeckillItem secKillItem) {
        if (secKillItem == null)
            return;

        logTrackInfo = secKillItem.getLogTrackInfo();

        if (secKillItem.getNumIId() != null)
            numIId = secKillItem.getNumIId();
        if (secKillItem.getSchItemId() != null)
            schItemId = secKillItem.getSchItemId();
        if (secKillItem.getWithRemind() != null)
            withRemind = secKillItem.getWithRemind();
        if (secKillItem.getStartTime() != null)
            startDate = secKillItem.getStartTime();
        if (secKillItem.getQuantity() != null)
            quantity = secKillItem.getQuantity();
        if (secKillItem.getPrice() != null)
            price = secKillItem.getPrice();
        if (secKillItem.getPricePro() != null)
            pricePro = secKillItem.getPricePro();
        if (secKillItem.getSaleVolume() != null)
            saleVolume = secKillItem.getSaleVolume();
        if (secKillItem.getFocusNum() != null)
            focusNum = secKillItem.getFocusNum();
        if (secKillItem.getStatus() != null)
            status = secKillItem.getStatus();

        title = secKillItem.getTitle();
        desc = secKillItem.getDesc();
        tips = secKillItem.getTips();
        url = secKillItem.getUrl();

        String tempPic = secKillItem.getPicture();

        // An unchanged picture keeps the existing FileItem and whatever load state it holds.
        if (TextUtils.equals(tempPic, picture))
            return;

        if (fileItemList != null)
            fileItemList.clear();

        picture = tempPic;
        // A picture that has been removed leaves the cleared list empty instead of null.
        if (TextUtils.isEmpty(picture))
            return;
        FileItem fileItem = new FileItem(itemType, 0, key);
        if (picture.contains("http"))
            fileItem.url = picture;
        else
            fileItem.gsonData = picture;
        if (fileItemList == null) {
            fileItemList = new ArrayList<FileItem>();
        }
        fileItemList.add(fileItem);
    }
}
