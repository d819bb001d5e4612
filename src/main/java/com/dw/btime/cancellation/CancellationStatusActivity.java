/*
 * Shows how long remains before a pending account cancellation takes effect, and lets the user
 * either revoke it or log out. open saves the deadline through getSpMgr and passes it in the
 * intent, and initIntent reads it back. refreshCountdown turns the time left into a day and hour
 * text, highlights it, and starts a logout once the deadline has passed. The revoke and logout
 * requests go through UserMgr, and their results arrive on two registered message receivers. A
 * successful revoke plays a two-second recovery animation and then opens the main tab, while a
 * successful logout returns to the launcher. The countdown text is recomputed only at data init
 * and on resume after a pause, never on a timer.
 */
package com.dw.btime.cancellation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Launcher;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;

public class CancellationStatusActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    private TextView mTimeFormatText;
    private TextView mEnterButton;
    private TextView mLogoutButton;
    private ProgressBar mProgressBar;
    private View mRecoverView;

    /**
     * Set by onPause so that onResume recomputes the countdown only after the page was actually
     * paused, not on the first resume after creation.
     */
    private boolean mNeedRefresh;
    /**
     * Deadline in epoch milliseconds, compared against System.currentTimeMillis(); a missing extra
     * gives 0, which makes the difference negative and triggers the logout path at once.
     */
    private long mCancellationDate;
    private ValueAnimator mRecoverAnimator;
    /**
     * Set on back key down and consumed on key up, so only a complete press of the back key sends
     * the app home.
     */
    private boolean backPressed = false;
    
    public static void open(Context context, long cancellationDate) {
        // The deadline is stored before the page starts, so other code can read it without this
        // intent.
        BTEngine.singleton().getSpMgr().updateCancellationDate(cancellationDate);
        Intent intent = new Intent(context, CancellationStatusActivity.class);
        intent.putExtra("cancellation_date", cancellationDate);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        mCancellationDate = intent.getLongExtra("cancellation_date", 0);
    }

    @Override
    public void initViewsV1() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_cancellation_status_title);

        mTimeFormatText = (TextView) findViewById(R.id.time_format_tv);

        mEnterButton = (TextView) findViewById(R.id.enter_button);
        mLogoutButton = (TextView) findViewById(R.id.logout_button);
        mEnterButton.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRecoverView = findViewById(R.id.recover_view);
        // The recovery progress area stays hidden until a revoke succeeds.
        BTViewUtils.setViewGone(mRecoverView);
    }

    @Override
    public void initDataV1() {
        mNeedRefresh = false;
        // mNeedRefresh is false here, so the onResume that follows creation does not compute the
        // text a second time.
        refreshCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedRefresh) {
            refreshCountdown();
            mNeedRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mNeedRefresh = true;
    }

    private void refreshCountdown() {
        try {
            long now = System.currentTimeMillis();
            long timeDiff = mCancellationDate - now;

            String timeFormatStr = "";
            // This branch also takes every negative difference, so an expired deadline still shows
            // "1 hour" before the logout below starts; for example, 40 minutes left (2,400,000 ms)
            // shows 1.
            if (timeDiff <= 1000 * 60 * 60) {
                // 剩余1小时内，按照1小时计算
                timeFormatStr = getResources().getString(R.string.str_cancellation_status_time_format2, 1);
            } else if (timeDiff < 24 * 3600 * 1000) {
                // 只有小时
                int hourDiff = (int) (timeDiff / (1 * 3600 * 1000));
                timeFormatStr = getResources().getString(R.string.str_cancellation_status_time_format2, hourDiff);
            } else {
                // For example, 25 hours (90,000,000 ms) gives 1 day and 1 hour and uses format1,
                // while 24.5 hours (88,200,000 ms) gives 1 day and 0 hours and uses format3.
                int dayDiff = (int) (timeDiff / (24 * 3600 * 1000));
                int hourDiff = (int) ((timeDiff % (24 * 3600 * 1000)) / (1 * 3600 * 1000));
                if (hourDiff > 0) {
                    // 有天有小时
                    timeFormatStr = getResources().getString(R.string.str_cancellation_status_time_format1, dayDiff, hourDiff);
                } else {
                    // 只有天
                    timeFormatStr = getResources().getString(R.string.str_cancellation_status_time_format3, dayDiff);
                }
            }

            // The colour span covers the last countdownLength characters of the full sentence, so
            // it lands on the countdown text when the outer template ends with it.
            int countdownLength = timeFormatStr.length();
            String showContentString = getResources().getString(R.string.str_cancellation_status_time_format, timeFormatStr);
            int contentStringLength = showContentString.length();

            SpannableString spannableString = new SpannableString(showContentString);
            spannableString.setSpan(new ForegroundColorSpan(0xFFFFAA2D), contentStringLength-countdownLength, contentStringLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // 倒计时完成，就执行退出操作
            mTimeFormatText.setText(spannableString);
            // The logout result is handled by the "/user/logout" receiver, which hides this dialog
            // and goes to the launcher.
            if (timeDiff < 0) {
                showBTWaittingDialog(getResources().getString(R.string.str_cancellation_status_logouting), false);
                BTEngine.singleton().getUserMgr().logout(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseCache() {
        // Cancelling makes the end listener see mCancelled, so the page does not navigate to the
        // main tab after it is released.
        if (mRecoverAnimator != null) {
            mRecoverAnimator.cancel();
            mRecoverAnimator = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // On success the recovery animation starts. On failure, network errors are shown by code
        // and other errors by the server's message.
        registerMessageReceiver("/user/account/cancellation/revoke", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (CancellationStatusActivity.isMessageOK(msg)) {
                    startRecoverAnimation();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(CancellationStatusActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(CancellationStatusActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        // Also receives the logout started by an expired countdown, not only the logout button.
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (CancellationStatusActivity.isMessageOK(msg)) {
                    gotoLauncher();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(CancellationStatusActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(CancellationStatusActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

    }

    /**
     * The progress is purely timed: 0 to 100 over 2 seconds, linear, with no link to server work.
     * The animator is kept in mRecoverAnimator so that releaseCache can cancel it.
     */
    private void startRecoverAnimation() {
        if (mTitleBar != null) {
            mTitleBar.setTitle(R.string.str_cancellation_status_recovering);
        }
        BTViewUtils.setViewVisible(mRecoverView);

        ValueAnimator recoverAnimator = ValueAnimator.ofInt(0, 100);
        mRecoverAnimator = recoverAnimator;
        recoverAnimator.setDuration(2000);
        recoverAnimator.setInterpolator(new LinearInterpolator());
        recoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                updateProgress(value);
            }
        });
        recoverAnimator.addListener(new Animator.AnimatorListener() {
            // Animator.cancel() calls onAnimationCancel and then onAnimationEnd, so without this
            // flag a cancelled animation would still open the main tab.
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                gotoMainTab();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        recoverAnimator.start();
    }

    private void updateProgress(int value) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(value);
        }
    }

    private void gotoMainTab() {
        // The token-invalid flag is cleared before the main tab opens, and this page is finished
        // so back does not return to it.
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoLauncher() {
        hideWaitDialog();
        Intent intent = new Intent(this, Launcher.class);
        // The launcher is started with is_logout set to true, and this page is finished.
        intent.putExtra("is_logout", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        // Both buttons show the waiting dialog, and the matching message receiver hides it when
        // the result arrives.
        if (v == mEnterButton) {
            // 取消注销
            showBTWaittingDialog();
            userMgr.requestCancellationRevoke();
        } else if (v == mLogoutButton) {
            // 退出登录
            showBTWaittingDialog();
            userMgr.logout(false);
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_status_activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on key down, so the default handling never closes this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Instead of finishing, the app is sent home, which keeps this page on the stack while
            // the cancellation is pending.
            if (backPressed) {
                Utils.backHome(this);
                backPressed = false;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
