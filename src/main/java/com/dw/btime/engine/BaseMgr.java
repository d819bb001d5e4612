/*
 * Base for managers that each own a CloudCommand client named by clientName: init creates and
 * initializes it, and the other methods pass network switching, release and cancellation to it.
 */
package com.dw.btime.engine;

import android.content.Context;

import com.dw.btime.core.net.CloudCommand;

public class BaseMgr {
    private String clientName;
    protected CloudCommand mRPCClient;

    protected BaseMgr(String clientName) {
        this.clientName = clientName;
    }

    void init(Context context) {
        mRPCClient = new CloudCommand(clientName);
        mRPCClient.init(context);
    }

    public void switchNetworkType() {
        if(mRPCClient!=null){
            mRPCClient.switchNetworkType();
        }
    }


    void onInitContext(Context context) {

    }

    void releaseClient() {
        if (mRPCClient != null) {
            mRPCClient.uninit();
        }
    }

    /**
     * Needs init to have run first, since mRPCClient is used without a null check here.
     */
    public void cancelRequest(int taskId) {
        mRPCClient.cancel(taskId);
    }
}
