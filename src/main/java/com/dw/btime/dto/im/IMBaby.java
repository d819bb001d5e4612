/*
 * Pairs a baby's data with its qin contact list and defines the sort order between babies.
 * compareTo reads babyData on both sides without a null check, so both must be set.
 */
package com.dw.btime.dto.im;

import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;
import java.util.List;

public class IMBaby implements Serializable, Comparable<IMBaby>{
    private static final long serialVersionUID = -6652946506282489261L;
    private BabyData babyData;
    private List<IMContactQin> qinList;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public List<IMContactQin> getQinList() {
        return qinList;
    }

    public void setQinList(List<IMContactQin> qinList) {
        this.qinList = qinList;
    }

    @Override
    public int compareTo(IMBaby o) {
        // 没有order的排在前面，order值越大的排在前面
        int ret = 0;
        // Both orders null gives -1 + 1 = 0. Only this order null gives -1, so babies without an
        // order sort first. Only the other order null gives +1.
        ret += (getBabyData().getBabyOrder() != null) ? 0 : -1;
        ret += (o.getBabyData().getBabyOrder() != null) ? 0 : 1;
        if (getBabyData().getBabyOrder() == null || o.getBabyData().getBabyOrder() == null) {
            return ret;
        } else {
            int ownOrder = getBabyData().getBabyOrder();
            int otherOrder = o.getBabyData().getBabyOrder();
            // A larger order sorts earlier, so orders 5 and 3 return -1. Equal orders fall through
            // to ret, which is 0.
            if (ownOrder > otherOrder) {
                return -1;
            } else if (ownOrder < otherOrder) {
                return 1;
            }
        }
        return ret;
    }
}
