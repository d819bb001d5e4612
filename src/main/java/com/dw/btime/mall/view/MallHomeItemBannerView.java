/*
 * Wraps a banner view in a list row and feeds it the image urls of a home item's entries.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravero.webser.mall.api.MallHomeItemData;
import com.dw.btime.R;

import java.util.ArrayList;
import java.util.List;

public class MallHomeItemBannerView extends LinearLayout{
    private MallBannerView bannerView;
    public MallHomeItemBannerView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.mall_home_item_banner, this, true);
        bannerView = (MallBannerView) itemView.findViewById(R.id.mbv_home_banner);
    }

    public void setInfo(MallHomeUIItem homeUIItem, int width, Handler handler){
        if(homeUIItem != null){
            // Only the urls reach the banner, together with null and the fixed value 3.2f.
            bannerView.updateList(getUrls(homeUIItem.itemList), null, 3.2f);
        }
    }

    /**
     * Skips null entries and empty urls and keeps list order. It returns null rather than an empty
     * list when nothing qualifies; for example, two entries with empty urls give null.
     */
    private List<String> getUrls(List<MallHomeItemData> itemList) {
        List<String> urls = null;
        if(itemList != null){
            for(int i=0; i<itemList.size(); i++){
                MallHomeItemData data = itemList.get(i);
                if(data != null && !TextUtils.isEmpty(data.getUrl())){
                    if(urls == null){
                        urls = new ArrayList<String>();
                    }
                    urls.add(data.getUrl());
                }
            }
        }
        return urls;
    }
}
