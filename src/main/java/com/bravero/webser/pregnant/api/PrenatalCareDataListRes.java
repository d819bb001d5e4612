/*
 * Response body pairing one baby's data with its list of prenatal care records; both fields are
 * plain references that stay null until set.
 */
package com.bravero.webser.pregnant.api;

import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

//孕期基础信息列表
public class PrenatalCareDataListRes extends CommonRes {
	private BabyData babyData;
    /**
     * The list is stored as given, without copy or check.
     */
    private List<PrenatalCareData> list;

    public List<PrenatalCareData> getList() {
        return list;
    }
    public void setList(List<PrenatalCareData> list) {
        this.list = list;
    }
	public BabyData getBabyData() {
		return babyData;
	}
	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
}
