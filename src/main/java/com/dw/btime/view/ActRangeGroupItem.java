/*
 * Fills the row's fields from an ActivityViewRange, and a later update call refreshes the same
 * row. members is built from the baby's relative list in the baby manager. It joins with "、" the
 * titles of the relatives whose uid is in the range's uid list, in the order of the relative list.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.engine.BTEngine;

import java.util.List;

/**
 * A view-range (group) row: its id and name, the titles of its members, and the row's list state.
 */
public class ActRangeGroupItem extends BaseItem {
    public long rangeId;
    public String name;
    public String members;
    public boolean selected;
    public boolean enable = true;
    public boolean first;
    public boolean bottom;

    public ActRangeGroupItem(Context context, int itemType, ActivityViewRange range) {
        super(itemType);
        update(context, range);
    }

    public void update(Context context, ActivityViewRange range) {
        if (range == null) {
            return;
        }
        // A null id becomes 0.
        rangeId = range.getId() != null ? range.getId() : 0;
        name = range.getName();
        // Reset first, so a refresh without uids, bid or relatives leaves members null and not
        // stale.
        members = null;
        List<Long> uids = range.getUidList();
        if (uids == null || uids.isEmpty() || range.getBid() == null) {
            return;
        }
        List<Relative> relatives = BTEngine.singleton().getBabyMgr().getRelativeList(range.getBid());
        if (relatives == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Relative relative : relatives) {
            // Relatives without a uid or a title are skipped; e.g. matching titles "Mom" and "Dad"
            // give "Mom、Dad".
            if (relative != null && relative.getUID() != null && uids.contains(relative.getUID())
                    && !TextUtils.isEmpty(relative.getTitle())) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(relative.getTitle());
            }
        }
        members = sb.toString();
    }
}
