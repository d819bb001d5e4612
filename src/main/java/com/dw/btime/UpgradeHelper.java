/*
 * Runs an in-app upgrade in three steps that share the dialog, downloadId and receiver fields.
 * showUpgradeDialog replaces any open prompt and keeps the application context; its confirm button
 * records an upgrade event with page and version and calls startDownload. startDownload queues the
 * package with the system DownloadManager into the app's external downloads folder and registers a
 * receiver for completion broadcasts. When the broadcast for the current id arrives, the receiver
 * unregisters itself and compares md5Of the file with the expected code. It then either opens the
 * installer through install or shows a network error tip.
 */
package com.dw.btime;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the new-version prompt and, when accepted, downloads the package with the system
 * download manager, checks it against the given MD5 code and hands it to the installer.
 */
public class UpgradeHelper {
    /**
     * Open prompt, if any; releaseUI dismisses and clears it.
     */
    private AlertDialog dialog;
    private Context appContext;
    /**
     * Id of the latest queued download. The receiver reads this field when a broadcast arrives, so
     * only completion of the newest request is acted on.
     */
    private long downloadId;
    /**
     * The single registered completion receiver, or null. It is unregistered before a new one is
     * made, and it unregisters itself once it fires.
     */
    private BroadcastReceiver receiver;

    public UpgradeHelper showUpgradeDialog(final Context context, final String downloadUrl, String des, String title,
                                           String buttonText, final String encryptionCode, final String pageName,
                                           final String version, final String logTrackInfo, boolean canCancel) {
        // Dismisses a prompt left from an earlier call, so two never stack.
        releaseUI();
        // The application context outlives the activity passed in, so the download and its
        // receiver keep working after the dialog's screen goes away.
        appContext = context.getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(des)
                .setCancelable(canCancel)
                .setPositiveButton(TextUtils.isEmpty(buttonText) ? context.getString(R.string.str_ok) : buttonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Page", pageName);
                                params.put("Version", version);
                                Flurry.logEvent("Upgrade", params);
                                startDownload(downloadUrl, version, encryptionCode);
                            }
                        });
        // When the dialog is not cancelable, there is no cancel button and the dialog can be left
        // only through the confirm button.
        if (canCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        dialog = builder.create();
        dialog.show();
        // Returns itself so the caller can keep it for releaseUI.
        return this;
    }

    public void releaseUI() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void startDownload(String url, String version, final String md5) {
        // Nothing happens without a URL, or before showUpgradeDialog has stored a context.
        if (TextUtils.isEmpty(url) || appContext == null) {
            return;
        }
        final DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return;
        }
        // The file is named by version inside the app's own external downloads folder, and any
        // earlier file of that name is deleted before the new download writes there.
        final File file = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_" + version + ".apk");
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The earlier receiver is dropped before the new id is stored, so a late broadcast for the
        // old download is never handled.
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
        downloadId = dm.enqueue(request);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Completion broadcasts for other downloads carry other ids and are skipped; the
                // default -1 matches no queued id.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregisters on the first matching broadcast, so the check and the install run
                // once per download.
                ctx.unregisterReceiver(this);
                receiver = null;
                // The file must exist and its hex digest must equal the expected code, with case
                // ignored. md5Of returns null when reading fails, which matches no code, so that
                // case ends in the error tip.
                if (file.exists() && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(md5Of(file)))) {
                    install(ctx, dm.getUriForDownloadedFile(downloadId));
                } else {
                    CommonUI.showTipInfo(ctx, R.string.err_network_msg);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 on, the export flag is passed explicitly when registering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Opens the package installer for the downloaded file. NEW_TASK is needed because the context
     * may be the application context, and the read grant lets the installer open the content URI.
     * A null URI does nothing.
     */
    private static void install(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns the 16-byte digest as 32 lowercase
     * hex characters, two per byte (0x0a becomes "0a"); any exception gives null.
     */
    private static String md5Of(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads to two digits and prints a negative byte as its unsigned value, e.g.
                // -1 as ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
