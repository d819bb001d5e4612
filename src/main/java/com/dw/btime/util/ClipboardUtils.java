package com.dw.btime.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class ClipboardUtils {
    /**
     * See {@link android.content.ClipData#newPlainText(CharSequence, CharSequence)}, label is
     * set to DEFAULT_LABEL.
     *
     * @param context used to get application context
     * @param text to set to clipboard
     * @return true means succeed, false otherwise
     */
    public static boolean setText(Context context, final CharSequence text) {
        if (text == null) {
            return false;
        }
        return setText(context, "DEFAULT_LABEL", text.toString());
    }

    /**
     * See {@link android.content.ClipData#newPlainText(CharSequence, CharSequence)}, label is
     * set to DEFAULT_LABEL.
     *
     * @param context used to get application context
     * @param text to set to clipboard
     * @return true means succeed, false otherwise
     */
    public static boolean setText(Context context, final String text) {
        return setText(context, "DEFAULT_LABEL", text);
    }

    /**
     * See {@link android.content.ClipData#newPlainText(CharSequence, CharSequence)}
     *
     * @param context used to get application context
     * @param label user-visible label for the text, will shown as description information in
     *              getDescription() of ClipData
     * @param text to set to clipboard
     * @return true means succeed, false otherwise
     */
    public static boolean setText(@NonNull Context context, final String label,
                                  @NonNull final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return false;
        }

        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        cm.setPrimaryClip(clip);
        return true;
    }

    /**
     * Get the text of the first item in clipboard.
     *
     * @param context used to get application context
     * @return null if can not get text from clipboard (empty or no text data).
     */
    @Nullable
    public static CharSequence getText(@NonNull Context context) {
        if (context != null) {
            ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);

            if (cm.hasPrimaryClip()) {
                ClipData clipData = cm.getPrimaryClip();
                if (clipData.getItemCount() > 0) {
                    return clipData.getItemAt(0).getText();
                }
            }
        }
        return null;
    }

    /**
     * Get the text of the first item in clipboard, the first item has specified label.
     *
     * @param context used to get application context
     * @param label the label to test whether the first item is from clipboard
     * @return null if can not get text from clipboard (empty or no text data, first item not from
     * clipboard).
     */
    @Nullable
    public static CharSequence getText(@NonNull Context context, String label) {
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(
                Context.CLIPBOARD_SERVICE);

        if (cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            CharSequence clipLabel = clipData.getDescription().getLabel();
            if (clipLabel != null && clipLabel.equals(label)) {
                return clipData.getItemAt(0).getText();
            }
        }
        return null;
    }

    /**
     * Calls {@link #setRawUri(Context context, String label, Uri uri) setRawUri} with label set to
     * DEFAULT_LABEL.
     */
    public static boolean setRawUri(@NonNull Context context, @NonNull Uri uri) {
        return setRawUri(context, "DEFAULT_LABEL", uri);
    }

    /**
     * See {@link android.content.ClipData#newRawUri(CharSequence, Uri)}
     *
     * @param context used to get application context
     * @param label user-visible label for the text, will shown as description information in
     *              getDescription() of ClipData
     * @param uri   the uri to set to clipboard
     * @return true means succeed, false otherwise
     */
    public static boolean setRawUri(@NonNull Context context, String label, @NonNull Uri uri) {
        if (context == null || uri == null || uri.equals(Uri.EMPTY)) {
            return false;
        }

        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newRawUri(label, uri);
        cm.setPrimaryClip(clip);
        return true;
    }

    /**
     * Get the uri of the first item in clipboard.
     *
     * @param context used to get application context
     * @return null if can not get uri from clipboard (empty or no uri data).
     */
    @Nullable
    public static Uri getUri(@NonNull Context context) {
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(
                Context.CLIPBOARD_SERVICE);

        if (cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            if (clipData.getItemCount() > 0) {
                return clipData.getItemAt(0).getUri();
            }
        }
        return null;
    }

    /**
     * Get the uri of the first item in clipboard, the first item has specified label.
     *
     * @param context used to get application context
     * @param label the label to test whether the first item is from clipboard
     * @return null if can not get uri from clipboard (empty or no uri data, first item not from
     * clipboard).
     */
    @Nullable
    public static Uri getUri(@NonNull Context context, String label) {
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(
                Context.CLIPBOARD_SERVICE);

        if (cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            CharSequence clipLabel = clipData.getDescription().getLabel();
            if (clipLabel != null && clipLabel.equals(label)) {
                return clipData.getItemAt(0).getUri();
            }
        }
        return null;
    }

    /**
     * Clear clipboard data by setting it to plain text data with null label and null text.
     *
     * @param context used to get application context
     * @return true if succeed, false otherwise
     */
    public static boolean clear(@NonNull Context context) {
        if (context != null) {
            ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, null);
            cm.setPrimaryClip(clip);
            return true;
        }
        return false;
    }
}
