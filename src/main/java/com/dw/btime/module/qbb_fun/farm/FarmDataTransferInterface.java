package com.dw.btime.module.qbb_fun.farm;

import com.bravero.webser.file.api.FileType;
import com.dw.btime.dto.file.FarmData;

import java.util.ArrayList;

/** Hands FarmMgr the farm data and file types the app stored before, and hears the outcome. */
public interface FarmDataTransferInterface {
    ArrayList<FarmData> getOldFarmDataList();

    ArrayList<FileType> getOldFileTypeList();

    void onTransResult(boolean result);
}
