/*
 * Shows a relative-binding result dialog described by JSON passed in the "json" extra. initDataV1
 * decodes that JSON into a BindRelativeRes and finishes the page at once if the decoded object or
 * its status is missing. Otherwise it posts the dialog 200 ms later and logs view, OK and cancel
 * events with a parameter derived from the status and the baby type. A status of 2 blocks the back
 * key and keeps the page open after OK. The baby id read from the response is used to open the
 * timeline when request 117 returns OK.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.BindRelativeResult;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;

public class BabyCompleteRelativeActivity extends BTUrlBaseActivity{
    public BindRelativeRes res = null;
    private boolean backAllowed;
    private long babyId;
    /**
     * Any failure is swallowed, including the cast when the context is not an Activity.
     */
    public static void startActivity(Context context, String json){
        try {
            Intent intent = new Intent(context, BabyCompleteRelativeActivity.class);
            intent.putExtra("json", json);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(0, 0);
        }catch (Exception e){
        }
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public int generateIdLayout() {
        return 0;
    }

    @Override
    public String getPageName() {
        // This name is also the page argument of every analytics event logged below.
        return "Qbb_Timeline";
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        String str = getIntent().getStringExtra("json");
        try {
            // A parse failure leaves res null, and the check below then finishes the page.
            res = GsonUtil.createGson().fromJson(str, BindRelativeRes.class);
        }catch (Exception e){

        }
        if(res == null){
            finish();
            return;
        }
        BindRelativeResult bindRelativeResult = res.getBindRelativeResult();
        if(bindRelativeResult == null || bindRelativeResult.getStatus() == null){
            finish();
            return;
        }
        BabyData baby = res.getBabyData();
        // A missing baby or baby id gives 0.
        babyId = baby != null && baby.getBID() != null ? baby.getBID() : 0L;
        int status = bindRelativeResult.getStatus() == null ? 0 : bindRelativeResult.getStatus();
        // For example, status 2 sets backAllowed to false, so back presses are ignored and OK
        // leaves the page open. Statuses 0 and 1 let both close it.
        backAllowed = status != 2;
        if(res != null){
            // The dialog is posted on the application handler with a 200 ms delay.
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTDialog.showCompleteRelativeDialog(BabyCompleteRelativeActivity.this, res, new OnCompleteRelativeListener() {
                        // This flag stays true until OK or Cancel is clicked. onDialogDismiss
                        // therefore logs a Cancel only when neither button was pressed first.
                        boolean awaitingAction = true;
                        @Override
                        public void onPositiveClick() {
                            awaitingAction = false;
                            AliAnalytics.logLitClassV3(getPageName(), "Click_OK", null, buildRelativeOverlayLogParams());
                            if (backAllowed)
                                finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            awaitingAction = false;
                            AliAnalytics.logLitClassV3(getPageName(), "Cancel", null, buildRelativeOverlayLogParams());
                            finish();
                        }

                        @Override
                        public void onDialogShow() {
                            AliAnalytics.logLitClassV3(getPageName(), "View", null, buildRelativeOverlayLogParams());
                        }

                        @Override
                        public void onDialogDismiss() {
                            if(awaitingAction)
                                AliAnalytics.logLitClassV3(getPageName(), "Cancel", null, buildRelativeOverlayLogParams());
                            // Dismissal finishes the page even when backAllowed is false.
                            finish();
                        }
                    });
                }
            }, 200);
        }
    }

    /**
     * Builds the Overlay_addQin value from the status and the baby type. Status 0 gives "0",
     * status 1 gives "1" ("3" when babyType is 1), and status 2 gives "2" ("4" when babyType is
     * 1). For example, status 2 with babyType 1 gives "4". Any other status, or a missing baby for
     * statuses other than 0, gives an empty map.
     */
    private HashMap<String, String> buildRelativeOverlayLogParams(){
        HashMap<String, String> pro = new HashMap<>();
        if(res == null)
            return pro;
        BindRelativeResult bindRelativeResult = res.getBindRelativeResult();
        if(bindRelativeResult == null)
            return pro;
        int status = bindRelativeResult.getStatus() == null ? 0 : bindRelativeResult.getStatus();
        BabyData baby = null;
        int babyType = 0;
        if(status == 0){
            pro.put("Overlay_addQin", "0");
        }else {
            baby = res.getBabyData();
            if(baby == null)
                return pro;
            babyType = baby.getBabyType() == null ? 0 : baby.getBabyType();
            if(status == 1){
                pro.put("Overlay_addQin", babyType == 1 ? "3" : "1");
            }else if(status == 2){
                pro.put("Overlay_addQin", babyType == 1 ? "4" : "2");
            }
        }
        return pro;
    }
    @Override
    public void initViewsV1() {
        super.initViewsV1();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The timeline opens for babyId, which is 0 when the response carried no baby id.
            if (requestCode == 117) {
                BTUrl.jumpToTimeline(this, babyId);
            }
        }
    }

    @Override
    public void onPause() {
        // This suppresses the exit transition, matching the zero transition set in startActivity.
        overridePendingTransition(0, 0);
        super.onPause();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When back is not allowed, the press is dropped without closing the page.
        if (backAllowed) {
            super.onBackPressed();
        }
    }



    /**
     * These are the callbacks the dialog invokes on OK, cancel, show and dismiss.
     */
    public interface OnCompleteRelativeListener{
        void onPositiveClick();
        void onNegativeClick();
        void onDialogShow();
        void onDialogDismiss();
    }
}
