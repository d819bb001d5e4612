/*
 * Full-screen lock screen that asks for the saved gesture before the app can be used. A drawing is
 * compared with the stored string. A match finishes the screen; a miss increments a failure count
 * that is saved through GesturePWDUtils, so it survives restarts, and from five misses on a
 * non-cancelable dialog is shown. The screen keeps itself in front: onPause relaunches it unless
 * it has been unlocked or a verify flow is running. It is also dismissed by a successful logout
 * message or by a reset broadcast. The static launch flag tells other code whether the lock is up.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.LockPatternView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.List;

public class GesturePWDUnlockActivity extends Activity {
    private TextView tipText;
    private ImageView tipImage0;
    private ImageView tipImage1;
    private ImageView tipImage2;
    private ImageView tipImage3;
    private ImageView tipImage4;
    private ImageView tipImage5;
    private ImageView tipImage6;
    private ImageView tipImage7;
    private ImageView tipImage8;
    private LockPatternView lockPatternView;
    /**
     * Logout listener, created once and registered for "/user/logout" on the engine's message
     * looper. It is removed in onDestroy.
     */
    private BTMessageLooper.OnMessageListener messageListener;

    /**
     * Count of consecutive failed drawings, loaded from GesturePWDUtils in onCreate and written
     * back after each miss.
     */
    private int tryCount = 0;

    /**
     * Failure limit: at this count the limit dialog appears, and the remaining tries shown reach
     * 0.
     */
    private final static int maxTryCount = 5;
    /**
     * Set in onCreate and cleared on unlock or in onDestroy, except while a verify flow is
     * running, so the flag stays true across the handoff.
     */
    public static boolean GESTURE_PWD_LAUNCHED = false;
    /**
     * Once true, onPause no longer relaunches this screen.
     */
    private boolean unlocked = false;
    /**
     * True between launchVerify and the next onResume. It also stops onPause from relaunching the
     * screen and onDestroy from clearing the launch flag.
     */
    private boolean verifying = false;

    private GesturePWDResetReceiver resetReceiver;

    public static boolean gesturePWDLaunched() {
        return GESTURE_PWD_LAUNCHED;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the engine config before anything else runs, so resources
        // are resolved through it.
        super.attachBaseContext(BTEngine.singleton().getConfig().wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Flurry.logEvent("GesturePWD");
        registerLogoutReceiver();

        GESTURE_PWD_LAUNCHED = true;
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gesture_pwd_unlock);
        tipImage0 = (ImageView) findViewById(R.id.iv_lock_tip_0);
        tipImage1 = (ImageView) findViewById(R.id.iv_lock_tip_1);
        tipImage2 = (ImageView) findViewById(R.id.iv_lock_tip_2);
        tipImage3 = (ImageView) findViewById(R.id.iv_lock_tip_3);
        tipImage4 = (ImageView) findViewById(R.id.iv_lock_tip_4);
        tipImage5 = (ImageView) findViewById(R.id.iv_lock_tip_5);
        tipImage6 = (ImageView) findViewById(R.id.iv_lock_tip_6);
        tipImage7 = (ImageView) findViewById(R.id.iv_lock_tip_7);
        tipImage8 = (ImageView) findViewById(R.id.iv_lock_tip_8);
        // Marks the unlock screen as showing. The back-key handler sets this to false.
        GesturePWDUtils.setGesturePWDUnlockShow(true);
        final String pwd = GesturePWDUtils.getGesturePWD();
        // Restores failures from earlier sessions. For example, with 2 saved misses the tip shows
        // 3 tries left as soon as the screen opens.
        tryCount = GesturePWDUtils.getGestureUnlockTryCount();
        tipText = (TextView) findViewById(R.id.tv_lock_tip);
        TextView forgetPwd = (TextView) findViewById(R.id.tv_lock_pwd_forget);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forgot-password path: verify state 1, and this screen stays underneath.
                launchVerify(1);
            }
        });
        lockPatternView = (LockPatternView) findViewById(R.id.lock_view);
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (pattern == null) {
                    lockPatternView.clearPattern();
                    return;
                }
                String tmpPwd = GesturePWDUtils.patternToString(pattern);
                if (!TextUtils.isEmpty(tmpPwd)) {
                    // The tips are updated before the comparison, so the drawn cells are
                    // highlighted on both success and failure.
                    updateTips(pattern);
                    // Compared with the password read once in onCreate, so a change made while
                    // this screen is open is not seen.
                    if (tmpPwd.equals(pwd)) {
                        unlocked = true;
                        GesturePWDUtils.setGestureUnlockTryCount(0);
                        // Cleared before finish so that onDestroy and other code see the lock as
                        // down.
                        GESTURE_PWD_LAUNCHED = false;
                        finish();
                    } else {
                        // Each miss is saved immediately. Killing the app therefore does not reset
                        // the count.
                        tryCount++;
                        GesturePWDUtils.setGestureUnlockTryCount(tryCount);
                        showTryCount(tryCount);
                        // Uses >= , so every miss at or past the limit opens the dialog again.
                        if (tryCount >= maxTryCount) {
                            showTryLimitDialog();
                        }
                        lockPatternView.clearPattern();
                    }
                }
            }
        });
        // On open, the remaining-tries tip is shown only for a saved count from 1 to 5. A count of
        // 0 leaves the default tip.
        if (tryCount > 0 && tryCount <= maxTryCount) {
            showTryCount(tryCount);
        }
        registerResetReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the verify screen ends the verifying phase, so later pauses relaunch
        // the lock again.
        verifying = false;
        Flurry.logEvent("GesturePWD");
    }

    private void registerLogoutReceiver() {
        if (messageListener == null) {
            messageListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Only a successful logout (arg1 passes ErrorCode.isOK) closes the screen. It
                    // is marked unlocked so onPause does not bring it back.
                    if (ErrorCode.isOK(msg.arg1)) {
                        unlocked = true;
                        verifying = false;
                        finish();
                    }
                }
            };
        }
        BTEngine.singleton().getMessageLooper().registerReceiver(
                "/user/logout", messageListener);
    }

    private void unregisterLogoutReceiver() {
        if (messageListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(
                    messageListener);
            messageListener = null;
        }
    }

    private void updateTips(List<LockPatternView.Cell> pattern) {
        // Unlike the creation screen, resetTips runs before the null check, so a null list still
        // clears all highlights.
        resetTips();
        if (pattern == null) {
            return;
        }

        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            if (cell == null) {
                continue;
            }
            // Same grid mapping as on the creation screen: row 2, column 0 gives 6, which lights
            // tipImage6.
            int index = cell.getRow() * 3 + cell.getColumn();
            if (index == 0) {
                if (tipImage0 != null) {
                    tipImage0.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 1) {
                if (tipImage1 != null) {
                    tipImage1.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 2) {
                if (tipImage2 != null) {
                    tipImage2.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 3) {
                if (tipImage3 != null) {
                    tipImage3.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 4) {
                if (tipImage4 != null) {
                    tipImage4.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 5) {
                if (tipImage5 != null) {
                    tipImage5.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 6) {
                if (tipImage6 != null) {
                    tipImage6.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 7) {
                if (tipImage7 != null) {
                    tipImage7.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 8) {
                if (tipImage8 != null) {
                    tipImage8.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            }
        }
    }

    private void resetTips() {
        if (tipImage0 != null) {
            tipImage0.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage1 != null) {
            tipImage1.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage2 != null) {
            tipImage2.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage3 != null) {
            tipImage3.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage4 != null) {
            tipImage4.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage5 != null) {
            tipImage5.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage6 != null) {
            tipImage6.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage7 != null) {
            tipImage7.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage8 != null) {
            tipImage8.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
    }

    /**
     * Registered once, on the engine's local broadcast manager, for the reset action only.
     */
    private void registerResetReceiver() {
        if (resetReceiver == null) {
            resetReceiver = new GesturePWDResetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_need_reset_gesture_pwd");
            BTEngine.singleton().getBroadcastMgr()
                    .registerLocalReceiver(resetReceiver, intentFilter);
        }
    }

    private void unregisterResetReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(resetReceiver);
        resetReceiver = null;
    }

    /**
     * Handles the reset action: the screen is marked unlocked and not verifying, then closes. It
     * first opens the creation screen only when the boolean extra is true, and the extra defaults
     * to false.
     */
    public class GesturePWDResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_need_reset_gesture_pwd".equals(action)) {
                unlocked = true;
                verifying = false;
                boolean need = intent.getBooleanExtra("need_reset_gesture_pwd", false);
                if (need) {
                    Intent createPwdIntent = new Intent(GesturePWDUnlockActivity.this, GesturePWDCreateActivity.class);
                    startActivity(createPwdIntent);
                }
                finish();
            }
        }
    }

    @SuppressLint("NewApi")
    private void showTryLimitDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this,
                    R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.str_lock_app_view_fail_title);
        // The limit is passed as a format argument, so the message always matches maxTryCount.
        builder.setMessage(getString(R.string.str_lock_app_view_fail_msg, maxTryCount));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Limit-reached path: verify state 2, which also finishes this screen.
                launchVerify(2);
            }
        });
        // On API 14 and later, the styled dialog gets its title divider recoloured when shown. An
        // exception during create or show is printed, and the dialog is not shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BTDialog.changeTitleDividerColor((AlertDialog)dialog);
                    }
                });
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            builder.show();
        }
    }

    /**
     * Shows the remaining tries as maxTryCount minus failures: 1 failure gives 4, and 5 failures
     * give 0. The text is shown in the wrong-password colour.
     */
    private void showTryCount(int tryCount) {
        if (tipText != null) {
            tipText.setText(getResources().getString(
                    R.string.str_lock_app_view_try, (maxTryCount - tryCount)));
            tipText.setTextColor(getResources().getColor(
                    R.color.lock_app_view_pwd_wrong_color));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves the app entirely rather than unlocking: the show flag is cleared, the
            // home screen is started, and then the process is killed.
            GesturePWDUtils.setGesturePWDUnlockShow(false);
            Intent hintent = new Intent(Intent.ACTION_MAIN);
            hintent.addCategory(Intent.CATEGORY_HOME);
            hintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//这个标记是清除栈顶
            startActivity(hintent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause while still locked, such as switching apps, starts this screen again so it
        // returns to the front. It is skipped after an unlock, or once launchVerify or a receiver
        // has set verifying.
        if (!unlocked && !verifying) {
            Intent intent = new Intent(this, GesturePWDUnlockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // While verifying, the flag stays true so the lock still counts as launched during the
        // verify screen.
        if (!verifying) {
            GESTURE_PWD_LAUNCHED = false;
        }
        unregisterLogoutReceiver();
        super.onDestroy();
        // The reset receiver is removed after super.onDestroy. A second removal passes a null
        // receiver, because the field is cleared here.
        unregisterResetReceiver();
    }

    /**
     * 1->忘记密码  2->尝试次数超限
     */
    private void launchVerify(int unlockState) {
        // Must be set before startActivity, because starting the verify screen pauses this one,
        // and onPause would otherwise relaunch the lock.
        verifying = true;
        GesturePWDUtils.setGesturePWDUnlockState(unlockState);
        Intent intent = new Intent(GesturePWDUnlockActivity.this, GestureVerifyActivity.class);
        startActivity(intent);
        // Only state 2 closes this screen. For state 1 it stays in the stack, and onResume clears
        // verifying if the user returns.
        if (unlockState == 2) {
            finish();
        }
    }
}
