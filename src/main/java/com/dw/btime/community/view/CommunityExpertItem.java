/*
 * Holds an expert's id, tag, status and name for a list row, copied from an Expert object or built
 * from a name alone. A null id becomes 0, and null tag or status fields keep their current values.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.community.Expert;
import com.dw.btime.view.BaseItem;

public class CommunityExpertItem extends BaseItem {
    public long expertId;
    public int tag;
    public String name;
    public int status;
    public boolean custom = false;

    public CommunityExpertItem(int viewType, Expert expert) {
        super(viewType);
        if (expert != null) {
            if (expert.getId() != null) {
                expertId = expert.getId();
            } else {
                expertId = 0L;
            }
            // The key is built from expertId after a null id has been turned into 0.
            key = createKey(expertId);
            if (expert.getTag() != null) {
                tag = expert.getTag().intValue();
            }
            if (expert.getStatus() != null) {
                status = expert.getStatus().intValue();
            }
            name = expert.getName();
        }
    }

    /**
     * Name-only item: expertId, tag and status stay at 0, and no key is set here.
     */
    public CommunityExpertItem(int viewType, String name) {
        super(viewType);
        this.name = name;
    }

    /**
     * Refreshes the fields but leaves key unchanged, even when the id differs.
     */
    public void update(Expert expert) {
        if (expert != null) {
            if (expert.getId() != null) {
                expertId = expert.getId();
            } else {
                expertId = 0L;
            }
            if (expert.getTag() != null) {
                tag = expert.getTag().intValue();
            }
            if (expert.getStatus() != null) {
                status = expert.getStatus().intValue();
            }
            name = expert.getName();
        }
    }
}
