/*
 * Runs one traceroute to PingResultActivity.TRACE_HOST inside a started service, so it keeps going
 * apart from the check screen, and uploads the trace it collects. onStartCommand hands a TraceTask
 * to the shared executor. The task resolves the host, gathers trace updates into traceLog through
 * a listener, then stops the service and clears its handle.
 */
package com.dw.btime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.LogUtils;
import com.dw.btime.util.ping.LDNetTraceRoute;
import com.dw.btime.util.ping.NetWorkResult;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingService extends Service {
    private TraceTask traceTask;
    /**
     * Trace text for this service instance: each update is added under a header line naming the
     * host, and the buffer is cleared in onDestroy.
     */
    private StringBuffer traceLog = new StringBuffer();
    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while a task exists is ignored, so repeated check clicks do not
        // launch overlapping traces. START_NOT_STICKY asks the system not to restart the service
        // after it is killed.
        if (traceTask == null) {
            traceTask = new TraceTask();
            BTExecutorService.execute(traceTask);
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (traceLog != null) {
            traceLog.setLength(0);
        }
    }

    /**
     * Takes the first address whose text form is non-empty and returns quietly if there is none,
     * so nothing is uploaded for a host that cannot be resolved.
     */
    private void traceRoute(final String host) {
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
            return;
        }
        LDNetTraceRoute traceRoute = LDNetTraceRoute.getInstance();
        traceRoute.setOnNetTraceUpdatedListener(new LDNetTraceRoute.OnNetTraceUpdatedListener() {
            @Override
            public void OnNetTraceUpdated(String log) {
                if (traceLog.length() > 0) {
                    traceLog.append("\n");
                }
                traceLog.append(host).append("####\n");
                traceLog.append(log);
                BTLog.d(PingService.class.getSimpleName(), host + " ####\n" + log);

            }

            @Override
            public void OnNetTraceFinished() {
                // When the trace finishes, the whole log so far is wrapped as a "tracert" result
                // with a count of 1 and uploaded; an upload error is only printed.
                traceLog.append("\n");
                NetWorkResult result = new NetWorkResult(host, "tracert", traceLog.toString(), 1);
                try {
                    LogUtils.sendTracertLogToServer(GsonUtil.createGson().toJson(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        traceRoute.startTraceRoute(ip);
    }

    class TraceTask implements Runnable {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            traceRoute(PingResultActivity.TRACE_HOST);
            BTLog.d(PingService.class.getSimpleName(), "trace log=============\n" + traceLog.toString());
            BTLog.d(PingService.class.getSimpleName(), "cost : " + (System.currentTimeMillis() - start));
            // Stops the service once the trace call returns, and clears traceTask so that a later
            // start launches a new task.
            PingService.this.stopSelf();
            traceTask = null;
        }
    }
}
