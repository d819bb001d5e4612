package com.dw.btime.module.qbb_fun.farm;

import android.text.TextUtils;

import com.bravero.webser.file.api.FileType;
import com.dw.btime.dto.file.FarmData;

import java.util.ArrayList;
import java.util.List;

/** The file farms and the server's file types (code by extension) the module works with. */
public class FarmMgr {
    private static final FarmMgr INSTANCE = new FarmMgr();

    private final List<FarmData> farmDataList = new ArrayList<>();
    private final List<FileType> fileTypeList = new ArrayList<>();

    public static FarmMgr getInstance() {
        return INSTANCE;
    }

    /** Takes over what the app stored before; onTransResult tells whether anything was taken. */
    public synchronized void checkNeedTransData(FarmDataTransferInterface transfer) {
        if (transfer == null) {
            return;
        }
        boolean taken = false;
        ArrayList<FarmData> oldFarms = transfer.getOldFarmDataList();
        if (oldFarms != null && !oldFarms.isEmpty() && farmDataList.isEmpty()) {
            farmDataList.addAll(oldFarms);
            taken = true;
        }
        ArrayList<FileType> oldTypes = transfer.getOldFileTypeList();
        if (oldTypes != null && !oldTypes.isEmpty() && fileTypeList.isEmpty()) {
            fileTypeList.addAll(oldTypes);
            taken = true;
        }
        transfer.onTransResult(taken);
    }

    public synchronized void setFarmDataList(ArrayList<FarmData> list) {
        farmDataList.clear();
        if (list != null) {
            farmDataList.addAll(list);
        }
    }

    public synchronized void clearFarmDb() {
        farmDataList.clear();
    }

    /** The server's code for files with this extension (".jpg" or "jpg"), 0 when unknown. */
    public synchronized int getFileTypeByExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return 0;
        }
        String e = ext.startsWith(".") ? ext.substring(1) : ext;
        for (FileType type : fileTypeList) {
            String te = type.getExt();
            if (te != null && type.getFileType() != null
                    && e.equalsIgnoreCase(te.startsWith(".") ? te.substring(1) : te)) {
                return type.getFileType();
            }
        }
        return 0;
    }

    /** The content type ("video/mp4") of a server file type code, null when unknown. */
    public synchronized String getContentType(int fileType) {
        for (FileType type : fileTypeList) {
            if (type.getFileType() != null && type.getFileType() == fileType) {
                return type.getFileContentType();
            }
        }
        return null;
    }
}
