/*
 * Builds an event list item from a hotkey ad record: copies its text fields, wraps the banner as a
 * FileItem in the inherited file list, and converts each non-null extra info into a feedback entry
 * for the feedback views.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.MultitypeHotkeyCommonAd;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryEventItem extends BaseItem {
    public String logTrackInfo;
    public String typeName;
    public String displayTitle;
    public String btnTitle;
    public String des;
    public String redirectUrl;
    public String picture;
    public List<TreasuryEventFeedbackItem> eventFeedbackList;

    public TreasuryEventItem(MultitypeHotkeyCommonAd bean, int type) {
        super(type);
        // With a null record all fields stay null and only the view type is set.
        if (bean == null) {
            return;
        }
        logTrackInfo = bean.getLogTrackInfo();
        typeName = bean.getTypeName();
        displayTitle = bean.getDisplayTitle();
        btnTitle = bean.getBtnTitle();
        des = bean.getDes();
        redirectUrl = bean.getRedirectUrl();
        picture = bean.getBanner();
        if (!TextUtils.isEmpty(picture)) {
            // The FileItem uses the inherited key so the image can be matched to this item.
            FileItem fileItem = new FileItem(type, 0, key);
            // A banner string containing "http" is stored as a URL; any other value is stored as
            // gsonData.
            if (picture.contains("http")) {
                fileItem.url = picture;
            } else {
                fileItem.gsonData = picture;
            }
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
        List<MultitypeHotkeyCommonAd.ExtraInfo> extraInfoList = bean.getExtraInfos();
        // Without extra infos eventFeedbackList stays null, so consumers must handle null as well
        // as an empty list.
        if (extraInfoList == null) {
            return;
        }
        if (eventFeedbackList == null) {
            eventFeedbackList = new ArrayList<>();
        }
        for (MultitypeHotkeyCommonAd.ExtraInfo extraInfo : extraInfoList) {
            if (extraInfo == null) {
                continue;
            }
            TreasuryEventFeedbackItem feedbackItem = new TreasuryEventFeedbackItem(extraInfo);
            eventFeedbackList.add(feedbackItem);
        }
    }
}
