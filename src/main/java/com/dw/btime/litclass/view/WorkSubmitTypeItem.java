/*
 * Maps one homework submission type into a list row: its type code, description, server flag and
 * status, with null numbers left at 0.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.view.BaseItem;

public class WorkSubmitTypeItem extends BaseItem {
    public int type;
    public String typeDes;
    public int serverDefinate;
    public int status;
    /**
     * Not set by the constructor; starts false.
     */
    public boolean last;

    public WorkSubmitTypeItem(int style, HomeWorkSubmitType homeWorkType) {
        super(style);
        if(homeWorkType != null){
            if(homeWorkType.getType() != null)
                this.type = homeWorkType.getType();
            // An empty description is skipped, leaving typeDes null.
            if(homeWorkType.getTypeDes() != null && !homeWorkType.getTypeDes().isEmpty())
                this.typeDes = homeWorkType.getTypeDes();
            if(homeWorkType.getServerDefinate() != null)
                this.serverDefinate = homeWorkType.getServerDefinate();
            if(homeWorkType.getStatus() != null)
                this.status = homeWorkType.getStatus();
        }
    }
}
