/*
 * Holds one quick-like entry for display: its id, the activity it belongs to, the owner's id, name
 * and type, and the like type. The constructor copies the record and derives the row key from the
 * id; update merges a newer record, keeping current numeric values where the record's boxed field
 * is null.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.view.BaseItem;

public class QuickLikeItem extends BaseItem {
    public long kid;
    public long actid;
    public long owner;
    public String ownerName;
    public int ownerType;
    public int likeType;

    public QuickLikeItem(int style, QuickLike quickLike) {
        super(style);
        if(quickLike != null) {
            if(quickLike.getId() != null)
                this.kid = quickLike.getId();
            // The key comes from kid after it is read, so a null id gives a key made from 0.
            this.key = createKey(this.kid);
            if(quickLike.getActid() != null)
                this.actid = quickLike.getActid();
            if(quickLike.getOwner() != null)
                this.owner = quickLike.getOwner();
            if(quickLike.getOwnerType() != null)
                this.ownerType = quickLike.getOwnerType();
            this.ownerName = quickLike.getOwnerName();
            if(quickLike.getType() != null)
                this.likeType = quickLike.getType();
        }
    }

    public void update(QuickLike quickLike){
        if(quickLike != null) {
            if(quickLike.getId() != null)
                this.kid = quickLike.getId();
            if(quickLike.getActid() != null)
                this.actid = quickLike.getActid();
            if(quickLike.getOwner() != null)
                this.owner = quickLike.getOwner();
            if(quickLike.getOwnerType() != null)
                this.ownerType = quickLike.getOwnerType();
            // Copied even when null, so the stored name can be cleared.
            this.ownerName = quickLike.getOwnerName();
            if(quickLike.getType() != null)
                this.likeType = quickLike.getType();
        }
    }
}
