/*
 * Row model for up to four first-time sub-items, where any slot may be null, that gathers their
 * tracking strings.
 */
package com.dw.btime.view;

import java.util.ArrayList;
import java.util.List;

public class FtListFourItem extends BaseItem {
    public FtListSubItem firstItem;
    public FtListSubItem secondItem;
    public FtListSubItem thirdItem;
    public FtListSubItem forthItem;

    public FtListFourItem(int itemType) {
        super(itemType);
    }

    /**
     * 返回所有非自定义FTItem的埋点信息
     */
    public List<String> getLogTrackInfos() {
        // Kept in slot order, first to fourth; a non-custom item whose logTrackInfo is null still
        // adds null.
        List<String> logTrackInfos = new ArrayList<>();
        if (firstItem != null && !firstItem.custom) {
            logTrackInfos.add(firstItem.logTrackInfo);
        }
        if (secondItem != null && !secondItem.custom) {
            logTrackInfos.add(secondItem.logTrackInfo);
        }
        if (thirdItem != null && !thirdItem.custom) {
            logTrackInfos.add(thirdItem.logTrackInfo);
        }
        if (forthItem != null && !forthItem.custom) {
            logTrackInfos.add(forthItem.logTrackInfo);
        }
        return logTrackInfos;
    }
}
