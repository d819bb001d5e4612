package com.dw.btime.engine;

import android.content.Context;

import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomUserDao;
import com.dw.btime.engine.dao.ext.IMUserDao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;

/**
 * Chat: users, rooms, records and messages, cached in the tables of DatabaseHelperEx.
 */
public class ImMgr extends BaseMgr {

    ImMgr() {
        super("RPC-ImMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    public void deleteAll() {
        IMUserDao.Instance().deleteAll();
        IMRoomDao.Instance().deleteAll();
        IMRoomUserDao.Instance().deleteAll();
        IMRecordV1Dao.Instance().deleteAll();
        IMUserMsgV1Dao.Instance().deleteAll();
        IMRoomMsgV1Dao.Instance().deleteAll();
    }
}
