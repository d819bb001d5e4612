/*
 * Entry activity that the WeChat SDK opens to deliver requests and responses. It hands each intent
 * to the app's shared IWXAPI, which calls back onReq or onResp. onResp maps the error code and
 * transaction tag to a string resource id, reports invite or share outcomes, broadcasts the result
 * under BROADCAST_ACTION with the auth code after a successful authorization, logs an event, may
 * show a tip and then finishes. onReq acts only on show-message requests, and for those it passes
 * the extension key to Launcher and finishes.
 */
package com.dw.btime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.AgencySNS;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Launcher;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Receivers register for this action; the extra under BROADCAST_RESTULT holds a string
     * resource id, and WX_AUTH_CODE holds the login code when one is present.
     */
    public static final String BROADCAST_ACTION = "weixin_broadcast_action";
    public static final String BROADCAST_RESTULT = "weixin_broadcast_result";
    public static final String WX_AUTH_CODE = "weixin_auth_code";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = BTEngine.singleton().getAgencySNS().getIwxapi();
        if(api != null){
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new delivery when the existing activity is reused
        // instead of recreated.
        setIntent(intent);
        IWXAPI api = BTEngine.singleton().getAgencySNS().getIwxapi();
        if(api != null){
            api.handleIntent(intent, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            handleShowMessage((ShowMessageFromWX.Req) baseReq);
        }
    }

    public void onResp(BaseResp resp) {
        // result holds a string resource id; needAlert marks outcomes that call for a tip, and
        // isLogin later suppresses that tip.
        int result = 0;
        boolean isShow = false;
        boolean needAlert = false;
        boolean isSuccess = false;
        boolean isLogin = false;
        SendAuth.Resp authResp = null;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                isSuccess = true;
                // Only a successful SendAuth response keeps authResp, so the auth code is
                // broadcast only on success.
                if (resp instanceof SendAuth.Resp) {
                    authResp = (SendAuth.Resp)resp;
                    result = R.string.str_share_succeed;
                } else {
                    result = R.string.str_share_succeed;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.str_cancel_share;
                // Cancelling an invite uses its own string and shows a tip, while cancelling an
                // ordinary share stays silent.
                if(!TextUtils.isEmpty(resp.transaction) && resp.transaction.startsWith("wechat_invite")){
                    result = R.string.str_cancel_invite;
                    needAlert = true;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                needAlert = true;
                break;
            default:
                result = R.string.errcode_unknown;
                needAlert = true;
                break;
        }
        try{
            if(!TextUtils.isEmpty(resp.transaction)){
                if(resp.transaction.startsWith("wechat_invite")){
                    if(isSuccess){
                        // The transaction is the tag followed by an id, so wechat_invite123
                        // reports id 123; the last argument is 2 on success and 1 otherwise. A
                        // non-numeric remainder throws, and the catch below skips the report but
                        // not the broadcast.
                        BTEngine.singleton().getBabyMgr().requestInviteCodeSend(Long.valueOf(resp.transaction.replace("wechat_invite", "")), 0, 2);
                    }else{
                        BTEngine.singleton().getBabyMgr().requestInviteCodeSend(Long.valueOf(resp.transaction.replace("wechat_invite", "")), 0, 1);
                    }
                }else if(AgencySNS.isFlurryShare(resp.transaction)) {
                    // Share tags are split on underscores, and the first two parts go to the event
                    // together with success, cancel or error.
                    String []socialId = resp.transaction.split("_");
                    String resultStr = "";
                    if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                        resultStr = "success";
                    }else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                        resultStr = "cancel";
                    }else{
                        resultStr = "error";
                    }
                    AgencySNS.sendFlurryEvent("Socila Share to social Result", socialId[0], socialId[1], resultStr);
                }else if(resp.transaction.startsWith("wechat_login")){
                    if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                        // A successful login switches the result to errcode_success, and isLogin
                        // then keeps any tip from showing, including for denied or unknown errors.
                        result = R.string.errcode_success;
                    }
                    isLogin = true;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra(BROADCAST_RESTULT, result);
        intent.setAction(BROADCAST_ACTION);
        if(authResp != null) {
            intent.putExtra(WX_AUTH_CODE, authResp.code);
        }
        // login results never show a tip
        if(!isLogin){
            isShow = needAlert;
        }
        // The broadcast goes out for every response, whatever the outcome and even when the tag
        // handling above threw.
        sendBroadcast(intent);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Type", "wechat");
        map.put("Result", String.valueOf(resp.errCode));
        Flurry.logEvent("Socila Share to social Result", map);
        BTEngine.singleton().getConfig().setLockScreenShow(true);
        if(isShow){
            CommonUI.showTipInfo(this, result);
        }
        finish();
    }

    private void handleShowMessage(ShowMessageFromWX.Req showReq){
        // The message is expected to carry a WXAppExtendObject whose extInfo is JSON with a key
        // field.
        WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
        String key = null;
        try {
            JSONObject jsonObject = new JSONObject(obj.extInfo);
            key = jsonObject.getString("key");
        } catch (JSONException e) {
            // On bad JSON, key stays null and Launcher is still started, with a null weixin_invis
            // extra.
            e.printStackTrace();
        }
        Intent intent = new Intent(this, Launcher.class);
        intent.putExtra("weixin_invis", key);
        startActivity(intent);
        finish();
    }

}
