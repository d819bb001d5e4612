/*
 * Sends association requests over HTTPS through the inherited RPC client. One is a GET that looks
 * an association up by id and secret, and the other is a POST that joins it. A successful join
 * stores the returned IM room in the database. When the response does not report the user as
 * already joined, it also puts the room in the IM manager's cache and queues a join tip message.
 */
package com.dw.btime.engine;

import android.os.Bundle;

import com.dw.btime.dto.association.AssociationRes;
import com.bravero.webser.association.api.UserAssociationRoomRes;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.engine.dao.ext.IMRoomDao;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class AssociationMgr extends BaseMgr{

    AssociationMgr() {
        super(AssociationMgr.class.getSimpleName());
    }

    /**
     * The listener ignores both callbacks, so nothing is stored here, and the method returns what
     * runGetHttps returns.
     */
    public int requestAssociation(long aid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int resultCode, Object response) {
            }
            @Override
            public void afterResponse(int sequence, int resultCode, Object response, Bundle responseData) {
            }
        };
        return mRPCClient.runGetHttps("/association/get/by/id", params, AssociationRes.class, listener, null);
    }

    public int requestAssociationJoin(long aid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int resultCode, Object response) {
                if (resultCode == 0) {
                    UserAssociationRoomRes data = (UserAssociationRoomRes) response;
                    if (data != null) {
                        IMRoom imRoom = data.getImRoom();
                        if (imRoom != null) {
                            // Updates first and inserts only when no row was updated, so a room
                            // already in the database is refreshed rather than added twice.
                            if (IMRoomDao.Instance().update(imRoom) <= 0) {
                                IMRoomDao.Instance().insert(imRoom);
                            }
                        }
                    }
                }
            }
            @Override
            public void afterResponse(int sequence, int resultCode, Object response, Bundle responseData) {
                if (resultCode == 0) {
                    UserAssociationRoomRes data = (UserAssociationRoomRes) response;
                    // A null joined flag counts as not joined, so the tip is generated unless the
                    // server reports true.
                    if (data != null && (data.getJoined() == null || !data.getJoined())) {
                        IMRoom imRoom = data.getImRoom();
                        if (imRoom != null) {
                            ImMgr imMgr = BTEngine.singleton().getImMgr();
                            imMgr.updateRoomInCache(imRoom);
                            MqttMessage msg = imMgr.generateJoinRoomInitiativeTipMsg(imRoom);
                            if (msg != null) {
                                // Queued under the key "2" for MsgHandlingCenter. A null message
                                // from the IM manager is skipped.
                                MsgHandlingCenter.Instance().addMessage(String.valueOf(2), msg);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/association/join", params, null, UserAssociationRoomRes.class, listener);
    }
}
