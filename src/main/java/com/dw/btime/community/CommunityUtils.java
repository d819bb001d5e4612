/*
 * Turns a post's FileItem list into the parallel lists that the image gallery takes: paths,
 * URL-or-JSON entries, audio-or-JSON entries, widths, heights and fit types. It also offers count
 * formatting, a label styling helper and a status check used by the community screens. The list
 * builders share one pattern: null input gives null, and null items are skipped. The result list
 * is only created on the first non-null item, so an empty list or one holding only nulls also
 * gives null. The path builders may drop an item when no path is found, while the size and fit
 * builders add one entry per non-null item.
 */
package com.dw.btime.community;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.mine.LanguageManager;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parentassist.view.BTFixedTextViewHelper;
import com.dw.btime.util.FileDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommunityUtils {

    /**
     * Returns the first item as the video, or null when the list is null or empty; a null first
     * element is also returned as null.
     */
    public static FileItem getVideoFileItem(List<FileItem> list) {
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Builds the on-disk paths shown in the gallery, with one rule per item kind. Example: an item
     * with a url and an empty cachedFile adds nothing, so the result can be shorter than getWidths
     * for the same list.
     */
    public static ArrayList<String> getFiles(List<FileItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<String> files = null;
        for (FileItem item : list) {
            if (item == null) {
                continue;
            }
            if (files == null) {
                files = new ArrayList<String>();
            }
            try {
                // Remote items contribute only their downloaded copy; a remote item not yet cached
                // is left out.
                if (!TextUtils.isEmpty(item.url)) {
                    if (!TextUtils.isEmpty(item.cachedFile)) {
                        files.add(item.cachedFile);
                    }
                } else if (item.local) {
                    // For local items fileData is built from gsonData on first use and stored back
                    // on the item, so later calls on the same item reuse it.
                    if (item.fileData == null) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    }
                    if (item.fileData != null) {
                        // The cast assumes a local item's fileData is a LocalFileData. Any
                        // exception here, including a failed cast, is printed, and only that item
                        // is skipped.
                        final String existFilePath = ((LocalFileData) item.fileData).getExistFilePath();
                        if (!TextUtils.isEmpty(existFilePath)) {
                            files.add(existFilePath);
                        }
                    }
                } else {
                    // Items with neither a url nor the local flag add cachedFile as is, even when
                    // it is empty or null.
                    files.add(item.cachedFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * Adds one entry per non-null item, taken from displayWidth. getHeights and getFitType below
     * follow the same pattern, so these three lists stay the same length for one input.
     */
    public static ArrayList<Integer> getWidths(List<FileItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<Integer> widths = null;
        for (FileItem item : list) {
            if (item == null) {
                continue;
            }
            if (widths == null) {
                widths = new ArrayList<>();
            }
            widths.add(item.displayWidth);
        }
        return widths;
    }

    public static ArrayList<Integer> getHeights(List<FileItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<Integer> heights = null;
        for (FileItem item : list) {
            if (item == null) {
                continue;
            }
            if (heights == null) {
                heights = new ArrayList<>();
            }
            heights.add(item.displayHeight);
        }
        return heights;
    }

    /**
     * Same pattern as getWidths, reading fitType instead.
     */
    public static ArrayList<Integer> getFitType(List<FileItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<Integer> fitTypes = null;
        for (FileItem item : list) {
            if (item == null) {
                continue;
            }
            if (fitTypes == null) {
                fitTypes = new ArrayList<>();
            }
            fitTypes.add(item.fitType);
        }
        return fitTypes;
    }

    /**
     * Uses the same per-item rules as getFiles, except that an item with neither a url nor the
     * local flag adds its gsonData instead of cachedFile. openPostMedia passes this list as the
     * audio list.
     */
    public static ArrayList<String> getRadioFiles(List<FileItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<String> files = null;
        for (FileItem item : list) {
            if (item == null) {
                continue;
            }
            if (files == null) {
                files = new ArrayList<String>();
            }
            try {
                if (!TextUtils.isEmpty(item.url)) {
                    if (!TextUtils.isEmpty(item.cachedFile)) {
                        files.add(item.cachedFile);
                    }
                } else if (item.local) {
                    if (item.fileData == null) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    }
                    if (item.fileData != null) {
                        final String existFilePath = ((LocalFileData) item.fileData).getExistFilePath();
                        if (!TextUtils.isEmpty(existFilePath)) {
                            files.add(existFilePath);
                        }
                    }
                } else {
                    files.add(item.gsonData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * Each non-null item adds its url when one is set and its gsonData otherwise. Unlike the path
     * lists, this one has an entry for every non-null item.
     */
    public static ArrayList<String> getGsonList(List<FileItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<String> files = null;
        for (FileItem item : list) {
            if (item == null)
                continue;
            if (files == null)
                files = new ArrayList<String>();
            try {
                if (!TextUtils.isEmpty(item.url)) {
                    files.add(item.url);
                } else {
                    files.add(item.gsonData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * A null context gives an empty string, even for the English branch that does not use it.
     */
    public static String getCommunityFormatNum(Context context, long data){
        if (context == null)
            return "";

        // Counts below 1000 are printed as is; larger ones are scaled to K, M or B with one
        // decimal, which is dropped when the count is an exact multiple. Example: 1500 gives 1.5K,
        // 2000 gives 2K and 2500000 gives 2.5M. Negative counts fall through to an empty string.
        if (LanguageManager.isAppEnglish()) {
            if (data >= 0 && data < 1000) {
                return String.valueOf(data);
            } else if (data >= 1000 && data < 1000000) {
                String fomatStr;
                if (data % 1000 == 0) {
                    fomatStr = "%.0fK";
                } else {
                    fomatStr = "%.1fK";
                }
                // The configured app locale, when set, is used instead of the device locale;
                // whichever is used decides the decimal separator in the output.
                if (Config.APP_DEFAULT_LOCALE != null) {
                    return String.format(Config.APP_DEFAULT_LOCALE, fomatStr, (data * 1.0f) / 1000);
                } else {
                    return String.format(Locale.getDefault(), fomatStr, (data * 1.0f) / 1000);
                }
            } else if (data >= 1000000 && data < 1000000000) {
                String fomatStr;
                if (data % 1000000 == 0) {
                    fomatStr = "%.0fM";
                } else {
                    fomatStr = "%.1fM";
                }
                if (Config.APP_DEFAULT_LOCALE != null) {
                    return String.format(Config.APP_DEFAULT_LOCALE, fomatStr, (data * 1.0f) / 1000000);
                } else {
                    return String.format(Locale.getDefault(), fomatStr, (data * 1.0f) / 1000000);
                }
            } else if (data >= 1000000000) {
                String fomatStr;
                if (data % 1000000000 == 0) {
                    fomatStr = "%.0fB";
                } else {
                    fomatStr = "%.1fB";
                }
                if (Config.APP_DEFAULT_LOCALE != null) {
                    return String.format(Config.APP_DEFAULT_LOCALE, fomatStr, (data * 1.0f) / 1000000000);
                } else {
                    return String.format(Locale.getDefault(), fomatStr, (data * 1.0f) / 1000000000);
                }
            }
            return "";
        }
        // Up to 9999 the plain number is shown. Above that the count is divided by 10000 into
        // str_community_wan, or by 100000000 into str_community_yi. Integer division truncates
        // rather than rounds: 12345 gives 12/10 = "1.2", 19999 gives "1.9", 123456 gives "12",
        // 123456789 gives "1.2" and 1234567890 gives "12". Locale.US keeps the decimal point a
        // dot, and negative counts give an empty string.
        if (data >= 0 && data <= 9999) {
            return String.valueOf(data);
        } else if (data > 9999 && data <= 99999) {
            String str = String.format(Locale.US, "%.1f", (float) (data / 1000) / 10);
            return context.getResources().getString(R.string.str_community_wan, str);
        } else if (data > 99999 && data <= 99999999) {
            String str = String.valueOf(data / 10000);
            return context.getResources().getString(R.string.str_community_wan, str);
        } else if (data > 99999999 && data <= 999999999) {
            String str = String.format(Locale.US, "%.1f", (float) (data / 10000000) / 10);
            return context.getResources().getString(R.string.str_community_yi, str);
        } else if (data > 999999999) {
            String str = String.valueOf(data / 100000000);
            return context.getResources().getString(R.string.str_community_yi, str);
        }
        return "";
    }

    /**
     * Styles the label through a new BTFixedTextViewHelper on each call: single line, size 12,
     * opaque grey text, and a dark or light background picked by isBlackBg. All settings are made
     * first, and fixTextView is called last.
     */
    public static void fitTextView(Context context, TextView subTextLabel, boolean isBlackBg) {
        BTFixedTextViewHelper fixedTextViewHelper = new BTFixedTextViewHelper(context);
        fixedTextViewHelper.setSingleLine(true);
        fixedTextViewHelper.setSubTextBg(isBlackBg? R.drawable.bg_community_fixed_text_dark : R.drawable.bg_community_fixed_text);
        fixedTextViewHelper.setSubTextSize(12);
        fixedTextViewHelper.setSubTextColor(0xff969696);
        fixedTextViewHelper.fixTextView(subTextLabel);
    }

    /**
     * True only for the status values 5, 3 and 4; every other value counts as not deleted.
     */
    public static boolean isDeleted(int status) {
        return (status == 5
                || status == 3
                || status == 4);
    }
}
