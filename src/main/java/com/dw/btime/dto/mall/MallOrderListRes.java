/*
 * Response extending CommonRes with a list of MallOrder entries plus three separate Long totals
 * for unpaid, unshipped and unsigned orders.
 */
package com.dw.btime.dto.mall;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class MallOrderListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<MallOrder> list;

    public List<MallOrder> getList() {
        return list;
    }

    /**
     * The totals are boxed Long, so a missing count reads as null rather than 0.
     */
    private Long unPaidTotal;

    public Long getUnPaidTotal() {
        return unPaidTotal;
    }

    private Long unShippedTotal;

    public Long getUnShippedTotal() {
        return unShippedTotal;
    }

    private Long unSignedTotal;

    public Long getUnSignedTotal() {
        return unSignedTotal;
    }
}
