/*
 * Stores a history of strings through HistoryDao with a fixed 0 argument: it reads up to 20
 * entries, adds non-empty strings, deletes one or all, and cuts the list back once more than 20
 * are stored.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.engine.dao.HistoryDao;

import java.util.List;

public class FirstTimeMgr extends BaseMgr {

    public FirstTimeMgr(Context context) {
        super("RPC-FirstTimeMgr");
    }

    public List<String> getFtHistoryList() {
        // At most 20 entries are returned, matching the trim limit in deleteFtHistory.
        return HistoryDao.Instance().queryList(20, 0);
    }

    public void addFtHistory(String data) {
        // Empty or null strings are ignored, so they never enter the history.
        if(TextUtils.isEmpty(data)) {
            return;
        }
        HistoryDao.Instance().insert(data, 0);
    }

    public void deleteFtHistory(String data) {
        HistoryDao.Instance().delete(0, data);
    }

    public void deleteFtHistory() {
        List<String> list = HistoryDao.Instance().queryAllList(0);
        // Example: with 25 stored entries, all are deleted and list entries 0 to 18 are inserted
        // again; with 20 or fewer, nothing changes.
        if(list!=null && list.size() > 20) {
            HistoryDao.Instance().delete(0);

            //保持只有19条数据，添加到db时再加一条，正好20条
            List<String> needSaveHistoryList = list.subList(0, 19);
            HistoryDao.Instance().insertList(needSaveHistoryList, 0);
        }
    }

    public void clearFtHistory() {
        HistoryDao.Instance().delete(0);
    }
}
