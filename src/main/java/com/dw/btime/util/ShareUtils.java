package com.dw.btime.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility methods for sharing files and content to other Applications
 */
public class ShareUtils {
    /**
     * Share text to other application
     * 
     * @param context context that will handle this event
     * @param text text of the content that needs to be shared
     */
    public static void shareText(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");

        launchShareIntent(context, shareIntent);
    }

    /**
     * Share a file to other application
     * 
     * @param context context that will handle this event
     * @param shareFile file that needs to be shared
     */
    public static void shareFile(Context context, File shareFile) {
        Uri uri = Uri.fromFile(shareFile);
        shareUri(context, getMimeType(shareFile.getAbsolutePath()), uri);
    }

    /**
     * Share Uri to other application with specific mime type
     * 
     * @param context context that will handle this event
     * @param mimeType mime type that this Uri presents
     * @param uri uri to share
     */
    public static void shareUri(Context context, String mimeType, Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(mimeType);

        launchShareIntent(context, shareIntent);
    }

    /**
     * Share multiple Uris to other application with specific mime type
     * 
     * @param context context that will handle this event
     * @param mimeType mime type that this Uri presents
     * @param uris uris to share
     */
    public static void shareUris(Context context, String mimeType, Uri... uris) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        List<Uri> list = Arrays.asList(uris);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(list));
        shareIntent.setType(mimeType);

        launchShareIntent(context, shareIntent);
    }

    /**
     * Only an Activity can start the chooser in its own task. For any other context,
     * FLAG_ACTIVITY_NEW_TASK is required or startActivity throws. A context that is not a
     * ContextWrapper launches nothing.
     */
    private static void launchShareIntent(Context context, Intent shareIntent) {
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
        if (context instanceof Activity) {
            context.startActivity(chooserIntent);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            Context baseContext = contextWrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                baseContext.startActivity(chooserIntent);
            } else {
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Returns text/plain for a null path or when the retriever throws. A file without a readable
     * mime type can still yield null from extractMetadata.
     */
    private static String getMimeType(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String defaultMime = "text/plain";
        try {
            if (filePath != null) {
                retriever.setDataSource(filePath);
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } else {
                return defaultMime;
            }
        } catch (IllegalStateException e) {
            return defaultMime;
        } catch (IllegalArgumentException e) {
            return defaultMime;
        } catch (RuntimeException e) {
            return defaultMime;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
