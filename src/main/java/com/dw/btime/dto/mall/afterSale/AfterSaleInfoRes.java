/*
 * Response extending CommonRes for an after-sale view. It holds a title, an apply status code, a
 * url, an explanation title with its lines, record rows, the goods involved, the AfterSaleApply
 * and the consultation records. Every member is a getter, so nothing in this class sets or changes
 * these values.
 */
package com.dw.btime.dto.mall.afterSale;

import com.bravero.webser.mall.api.afterSale.AfterSaleApply;
import com.bravero.webser.mall.api.afterSale.ConsultationRecord;
import com.dw.btime.dto.mall.MallGoods;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class AfterSaleInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer applyStatus;

    public Integer getApplyStatus() {
        return applyStatus;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String explanTitle;

    public String getExplanTitle() {
        return explanTitle;
    }

    /**
     * The list getters here return the stored lists themselves, not copies, and return null when
     * unset.
     */
    private List<String> explanDesList;

    public List<String> getExplanDesList() {
        return explanDesList;
    }

    private List<RecordData> recordDatas;

    public List<RecordData> getRecordDatas() {
        return recordDatas;
    }

    private MallGoods mallGoods;

    public MallGoods getMallGoods() {
        return mallGoods;
    }

    private AfterSaleApply afterSaleAppy;

    public AfterSaleApply getAfterSaleAppy() {
        return afterSaleAppy;
    }

    private List<ConsultationRecord> consultationRecords;

    public List<ConsultationRecord> getConsultationRecords() {
        return consultationRecords;
    }
}
