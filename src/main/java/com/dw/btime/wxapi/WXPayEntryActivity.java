/*
 * Entry activity that receives payment results from the WeChat SDK and passes them on to the app's
 * message looper. onResp, called through the shared IWXAPI, copies the response's extData and
 * error code into a message that is posted 30 ms later to PayResultHandler. The handler decodes
 * extData into order details and resends them as wechat_pay_result. Every response finishes the
 * activity, but only payment responses are posted.
 */
package com.dw.btime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created during construction, so it is bound to the looper of the thread that creates the
     * activity; as a static nested class it holds no reference to the activity.
     */
    private Handler handler = new PayResultHandler();

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        IWXAPI api = BTEngine.singleton().getAgencySNS().getIwxapi();
        if(api != null){
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        IWXAPI api = BTEngine.singleton().getAgencySNS().getIwxapi();
        if(api != null){
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // extData stays empty when the response is not a PayResp, and the handler then drops
            // the message.
            String extData = "";
            if(baseResp instanceof PayResp) {
                extData = ((PayResp)baseResp).extData;
            }
            if (handler != null) {
                Message msg = handler.obtainMessage(0);
                msg.obj = extData;
                msg.arg1 = baseResp.errCode;
                handler.sendMessageDelayed(msg, 30);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Once the field is null, the null check in onResp skips posting any further results.
            handler = null;
        }
    }

    static class PayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String extData = (String) msg.obj;
                int errCode = msg.arg1;
                // With empty extData there are no order details to send, so nothing is forwarded.
                if (!TextUtils.isEmpty(extData)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        Utils.WechatExtData wechatExtData = gson.fromJson(extData, Utils.WechatExtData.class);
                        if (wechatExtData != null) {
                            Message m = new Message();
                            // what is taken from extData and arg1 carries the SDK error code,
                            // while the order ids, pay url, tag and tracking info go into the data
                            // bundle.
                            m.what = wechatExtData.what;
                            m.arg1 = errCode;
                            Bundle bundle = m.getData();
                            bundle.putLong("mall_order_id", wechatExtData.oid);
                            bundle.putLong("mall_trade_id", wechatExtData.tid);
                            bundle.putString("mall_pay_url", wechatExtData.url);
                            bundle.putLong("wechat_pay_tag", wechatExtData.wechatTag);
                            bundle.putString("mall_log_track_info", wechatExtData.logTrackInfo);
                            BTEngine.singleton().getMessageLooper().sendMessage("wechat_pay_result", m);
                        }
                    } catch (Exception e) {
                        // Malformed JSON is logged and the result is dropped.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
