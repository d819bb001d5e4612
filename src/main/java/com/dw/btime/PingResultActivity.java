/*
 * Runs a network check the user starts from this screen. On open, the screen asks the server which
 * two hosts to test. On each check click, a PingTask pings both hosts on the shared executor, and
 * PingService starts a traceroute of the second host at the same time. The worker reports back
 * through showResult, which switches to the UI thread, sets state and lets refreshState redraw the
 * views. The host names are public static fields that PingService also reads, so a host received
 * from the server is also the one the traceroute uses.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.LogUtils;
import com.dw.btime.util.ping.LDNetPing;
import com.dw.btime.util.ping.NetWorkResult;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingResultActivity extends BaseActivity{
    private View progressView;
    private View stateView;
    private TextView tipText;
    private TextView stateText;
    private ProgressBar progressBar;
    private Button checkButton;
    private Space space;
    /**
     * These are defaults. They are replaced by the server's answer to requestNetCheckHost when
     * that answer has non-empty values, and they are read when a check starts, so a click before
     * the answer arrives tests these defaults.
     */
    public static String PING_HOST = "api.app.example";
    public static String TRACE_HOST = "apifile.app.example";
    public static final int PING_COUNT = 5;
    /**
     * refreshState draws from state: NONE shows the intro tip, CHECKING shows the spinner and
     * disables the button, and SUCCESS and FAILED show the outcome and enable the button again.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_CHECKING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILED = 3;
    private int state = STATE_NONE;

    /**
     * Holds the worker of the latest check so that onDestroy can cancel it.
     */
    private PingTask pingTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ping_result);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_settings_net_check);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });
        progressView = findViewById(R.id.progress);
        stateView = findViewById(R.id.state_view);
        space = (Space) findViewById(R.id.space);
        tipText = (TextView) findViewById(R.id.tip_tv);
        stateText = (TextView) findViewById(R.id.state_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        checkButton = (Button) findViewById(R.id.check_btn);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection every ping would fail, so the click stops here with a tip
                // and leaves the state unchanged.
                if (!BTNetWorkUtils.networkIsAvailable(PingResultActivity.this)) {
                    CommonUI.showTipInfo(PingResultActivity.this, R.string.str_net_work_not_connect);
                    return;
                }
                BTLog.d(PingResultActivity.class.getSimpleName(), "PING_HOST = " + PING_HOST + ", TRACE_HOST = " + TRACE_HOST);
                // The state is drawn before the worker starts, so the button is already disabled
                // while the check runs and this button cannot start a second check during it.
                state = STATE_CHECKING;
                refreshState();
                pingTask = new PingTask(PingResultActivity.this);
                BTExecutorService.execute(pingTask);

                // The traceroute runs in PingService, apart from this screen; if the service fails
                // to start, the error is only printed and the ping check still goes ahead.
                try {
                    Intent pingIntent = new Intent(PingResultActivity.this, PingService.class);
                    startService(pingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Draws the initial NONE state; the progress view stays up until the host answer reaches
        // the message receiver.
        refreshState();
        setProgressVisible(true);
        BTEngine.singleton().getCommonMgr().requestNetCheckHost();
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            BTViewUtils.setViewVisible(progressView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the answer to requestNetCheckHost from onCreate. The progress view is hidden
        // even when no response object exists, and each host is overwritten only when the server
        // sent a non-empty one, so an empty field keeps the earlier value.
        registerMessageReceiver("/commons/net/check/host/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                NetCheckHostRes res = BTEngine.singleton().getCommonMgr().getNetCheckHostRes();
                if (res != null) {
                    String pingHost = res.getPingHost();
                    String tracertHost = res.getTracertHost();
                    if (!TextUtils.isEmpty(pingHost)) {
                        PING_HOST = pingHost;
                    }
                    if (!TextUtils.isEmpty(tracertHost)) {
                        TRACE_HOST = tracertHost;
                    }
                }
            }
        });
    }

    private void refreshState() {
        if (stateView == null || stateText == null || progressBar == null || tipText == null || checkButton == null) {
            return;
        }
        if (state == STATE_CHECKING) {
            stateView.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.str_ping_checking);
            progressBar.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.str_ping_long_time);
            checkButton.setEnabled(false);
            space.setVisibility(View.GONE);
        } else if (state == STATE_SUCCESS || state == STATE_FAILED) {
            stateView.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (state == STATE_FAILED) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.str_ping_error_tip);
                stateText.setText(R.string.str_ping_error);
            } else {
                stateText.setText(R.string.str_ping_ok);
                tipText.setVisibility(View.INVISIBLE);
            }
            checkButton.setEnabled(true);
            space.setVisibility(View.VISIBLE);

        } else {
            stateView.setVisibility(View.INVISIBLE);
            stateText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.str_ping_tip);
            checkButton.setEnabled(true);
            space.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the PingTask worker thread; runOnUiThread moves the state change and the view
     * updates onto the main thread.
     */
    private void showResult(final boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                state = ok ? STATE_SUCCESS : STATE_FAILED;
                refreshState();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the worker from calling showResult on this destroyed screen; a ping
        // that is already running still finishes, because isCancel is checked only between steps.
        if (pingTask != null) {
            pingTask.cancel();
        }
    }

    /**
     * A static nested class holds the activity only through a field that cancel can clear, not
     * through a hidden outer reference. The fields that cancel writes are volatile because cancel
     * runs on the main thread while run reads them on the executor thread.
     */
    static class PingTask implements Runnable {
        private volatile PingResultActivity activity;
        private StringBuffer output = new StringBuffer();
        private volatile boolean isCancel = false;
        PingTask(PingResultActivity activity) {
            this.activity = activity;
        }

        public void cancel() {
            isCancel = true;
            activity = null;
            if (output != null) {
                output.setLength(0);
            }
        }

        /**
         * Judges one ping result by its loss figure. The text is split on commas, and the first
         * piece that contains both "loss" and "%" decides. The number before "%" is parsed: " 0%
         * packet loss" gives 0 and passes, while " 20% packet loss" gives 20 and fails. A null or
         * empty result, as from an unresolved host, fails. A result with no such piece passes, and
         * so does one whose number cannot be parsed, because lossRate stays 0.
         */
        private boolean isLossAcceptable(String loss) {
            if (TextUtils.isEmpty(loss))
                return false;
            String[] lossItems = loss.split(",");
            for (String item : lossItems) {
                int lossRate = 0;
                if (!TextUtils.isEmpty(item) && item.contains("loss") && item.contains("%")) {
                    int endIndex = item.indexOf("%");
                    if (endIndex >= 0) {
                        String lossString = item.substring(0, endIndex);
                        if (!TextUtils.isEmpty(lossString)) {
                            try {
                                lossRate = Integer.valueOf(lossString.trim());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        return lossRate <= 0;
                    }
                    break;
                }
            }
            return true;
        }

        /**
         * Resolves the host and pings the first address whose text form is non-empty. Returns null
         * when resolution fails or gives no usable address, and isLossAcceptable counts that as a
         * failure.
         */
        private String pingHost(String host) {
            String ip = null;
            InetAddress[] addresses = null;
            try {
                addresses = InetAddress.getAllByName(host);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if (addresses != null) {
                for (InetAddress address : addresses) {
                    if (address != null) {
                        ip = address.getHostAddress();
                        if (!TextUtils.isEmpty(ip)) {
                            break;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(ip)) {
                return null;
            }

            LDNetPing pingTask = new LDNetPing(PING_COUNT);
            String result = pingTask.exec(ip, false);
            if (output != null) {
                output.append(result);
            }
            return result;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // The two hosts are pinged one after the other on this worker. isCancel is checked
            // after each step, so a cancelled run skips the rest, including the result callback
            // and the upload.
            String apiPingResult = pingHost(PING_HOST);
            NetWorkResult pingApiResult = new NetWorkResult(PING_HOST, "Ping", apiPingResult, PING_COUNT);
            if (isCancel) {
                return;
            }
            String fileApiPingResult = pingHost(TRACE_HOST);
            NetWorkResult pingFileResult = new NetWorkResult(TRACE_HOST, "Ping", fileApiPingResult, PING_COUNT);
            if (isCancel) {
                return;
            }
            boolean isOK = isLossAcceptable(apiPingResult) && isLossAcceptable(fileApiPingResult);

            if (isCancel) {
                return;
            }
            // Reads the volatile field once, so a cancel between the null check and the call
            // cannot null it mid-use.
            PingResultActivity current = activity;
            if (current != null) {
                current.showResult(isOK);
            }
            BTLog.d("PingTask", "cost : " + (System.currentTimeMillis() - startTime));
            if (output != null) {
                BTLog.d("PingTask", "ping log=============\n" + output.toString());
            }

            // Both results are turned into JSON with Gson and uploaded as one string joined by a
            // newline; an upload error is only printed.
            try {
                LogUtils.sendPingLogToServer(GsonUtil.createGson().toJson(pingApiResult) + "\n" + GsonUtil.createGson().toJson(pingFileResult));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
