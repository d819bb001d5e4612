package com.dw.btime.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.ffwrapper.TMediaInfo;
import com.qbb.image.fundamental;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static boolean sRunning = false;
    private static Thread sThread = null;

    /** 从EXIF值中取出经纬度值*/
    public static float convertRationalLatLonToFloat(String rationalString, String ref) {
        try {
            String [] parts = rationalString.split(",");
            String [] pair;
            pair = parts[0].split("/");
            // These are double divisions, so a zero denominator gives Infinity or NaN instead of
            // throwing.
            double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim()) /
                    Double.parseDouble(pair[1].trim());
            double result = degrees + (minutes / 60) + (seconds / 3600);
            if ((ref.equals("S") || ref.equals("W"))) {
                return (float) -result;
            }
            return (float) result;
        } catch ( NumberFormatException e1 ) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }

    /** 从EXIF值中取出经纬度值*/
    public static double convertRationalLatLonToDouble(String rationalString, String ref) {
        try {
            String [] parts = rationalString.split(",");
            String [] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim()) /
                    Double.parseDouble(pair[1].trim());
            double result = degrees + (minutes / 60) + (seconds / 3600);
            if ((ref.equals("S") || ref.equals("W"))) {
                return -result;
            }
            return result;
        } catch ( NumberFormatException e1 ) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }


    /**转换为ffmpeg内部的后缀类型*/
    public static String transferExtForFFmpeg(String ext) {
        // Any other extension is returned unchanged, including null.
        if ("3gpp2".equals(ext)) {
            return "3g2";
        } else if ("3gpp".equals(ext)) {
            return "3gp";
        }
        return ext;
    }

    /**
     * True when the text has more UTF-16 chars than code points, that is, it holds at least one
     * surrogate pair. A single emoji outside the BMP has length 2 and one code point.
     */
    public static boolean isEmoji(String content) {
        if (content != null && content.length() > 0) {
            int length = content.length();
            int codePointLength = content.codePointCount(0, length);
            if (length > 1 && length != codePointLength) {
                return true;
            }
        }
        return false;
    }

    /**是否为表情图片*/
    public static boolean isQbbExp(String content) {
        return SmileyParser.getInstance().isQbbExp(content);
    }

    /**光标前是否存前6位{xxx},前5位{xxx},前4位{xx},前3位{x},前2位{表情}返回需要删除的个数及类型*/
    public static int checkExpression(int cursorPosition, String content) {
        if (TextUtils.isEmpty(content)) return 0;
        try {
            int preIndex = 6;
            // substring throws when the cursor is closer than preIndex to the start. The catch
            // then moves on to the next shorter length.
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 5;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 4;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 3;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 2;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            // Only the 2-character window is also checked for an emoji, because a surrogate pair
            // is exactly 2 chars.
            if (isQbbExp(oldChar) || isEmoji(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**输入超出时处理最后的显示内容*/
    public static CharSequence afterBeyondMaxCharSequence(int start, int maxNum, CharSequence content) {
        if (TextUtils.isEmpty(content)) return "";
        CharSequence before = "";
        CharSequence after = "";
        int tempStart = start - content.length() + maxNum;
        int beforeNum = 0;
        int afterPos = 0;
        if (tempStart < 0) {
            afterPos = tempStart;
        } else {
            beforeNum = tempStart;
        }
        // An out-of-range index throws, and the part is left empty rather than stopping the trim.
        try {
            before = content.subSequence(0, beforeNum); //截取前面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            after = content.subSequence(start, content.length() + afterPos); //截取后面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpannableStringBuilder result = new SpannableStringBuilder(before);
        result.append(after);
        // If both parts end up empty, falls back to the first maxNum characters. That call throws
        // when maxNum is larger than the content length.
        if (result.length() == 0) {
            return content.subSequence(0, maxNum).toString();
        }
        return result;
    }

    /**
     * String version of the same trimming rule, with the same worked numbers and the same
     * fallback.
     */
    public static String afterBeyondMaxText(int start, int maxNum, String content) {
        if (TextUtils.isEmpty(content)) return "";
        String before = "";
        String after = "";
        int tempStart = start - content.length() + maxNum;
        int beforeNum = 0;
        int afterPos = 0;
        if (tempStart < 0) {
            afterPos = tempStart;
        } else {
            beforeNum = tempStart;
        }
        try {
            before = content.substring(0, beforeNum); //截取前面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            after = content.substring(start, content.length() + afterPos); //截取后面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = (before + after);
        if (TextUtils.isEmpty(result)) {
            return content.subSequence(0, maxNum).toString();
        }
        return result;
    }

    /**
     * Only BMP, GIF, JPEG and PNG are accepted. Any exception from probing the file counts as
     * unsupported.
     */
    public static boolean isSupportedImageFormat(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        try {
            int format = fundamental.getimagefomat(filePath);
            if (format == fundamental.T_BMP || format == fundamental.T_GIF
                    || format == fundamental.T_JPEG || format == fundamental.T_PNG) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 返回当前系统的SDK版本 */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static TMediaInfo getMediaInfo(String filePath) {
        return ImageLoaderUtil.getMediaInfo(filePath);
    }

    public static TMediaInfo getMediaInfo(String filePath, LocalFileData fileData) {
        TMediaInfo mediaInfo = ImageLoaderUtil.getMediaInfo(filePath, fileData);
        // Logs to the upload log only when media info was obtained.
        if (mediaInfo != null) {
            BBActivityUploadLog.append(fileData, mediaInfo);
        }
        return mediaInfo;
    }

    /**
     * Looks up a key frame next to start in the given direction. The probe position is clamped to
     * [0, total] for forward searches and to 0 or above for backward ones. If the found position
     * does not pass the check, start itself is returned.
     */
    public static int getKeyFrame(String file, int start, int total, boolean forward) {
        int pos = 0;
        if (forward) {
            pos = start + 1;
            if (pos > total) pos = total;
            pos = TMediaInfo.getKeyFramePos(file, pos, forward);
            if (pos <= start) return pos;
        } else {
            pos = start - 1;
            if (pos < 0) pos = 0;
            pos = TMediaInfo.getKeyFramePos(file, pos, forward);
            if (pos >= start) return pos;
        }
        return start;
    }

    public static boolean isPunctuation(String word) {
        if(word != null && !word.equals("")) {
            // True only for a single character that is not an ASCII letter, a digit or in the CJK
            // range U+4E00–U+9FA5. Longer strings never match.
            return word.matches("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]");
        }
        return false;
    }

    /**根据title得到关系*/
    @Deprecated
    public static int getRelationshipByTitle(String title) {
        if(title != null && !title.equals("")) {
            List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
            if(relationshipCodeList == null) {
                return -1;
            }

            for (int i = 0; i < relationshipCodeList.size(); i++) {
                RelationshipCode relationshipCode = relationshipCodeList.get(i);
                if (relationshipCode != null && relationshipCode.getId() != null) {
                    if (title.equals(relationshipCode.getTitle())) {
                        return relationshipCode.getId();
                    }
                }
            }
        }
        return -1;
    }

    public static boolean containsTitleInList(String title) {
        if (TextUtils.isEmpty(title)) return false;
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if (relationshipCodeList == null) return false;
        for (int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if (relationshipCode != null) {
                if (title.equals(relationshipCode.getTitle())) return true;
            }
        }
        return false;
    }

    /**根据relationshipId得到性别*/
    public static String getGenderByRelationship(int relationshipId) {
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if(relationshipCodeList == null) {
            return null;
        }

        for (int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if (relationshipCode != null) {
                if (relationshipId == relationshipCode.getId()) {
                    return relationshipCode.getGender();
                }
            }
        }
        return null;
    }

    /**
     * An empty lan returns the whole list unfiltered. Stored languages are lowercased before
     * comparison but lan is not, so lan must already be lowercase to match.
     */
    public static List<RelationshipCode> getRelationshipListByLan(String lan) {
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        List<RelationshipCode> retList = null;
        if (TextUtils.isEmpty(lan)) {
            return relationshipCodeList;
        }

        if(relationshipCodeList !=null) {
            retList = new ArrayList<>();
            for (int i = 0; i < relationshipCodeList.size(); i++) {
                RelationshipCode relationshipCode = relationshipCodeList.get(i);
                if (relationshipCode != null && relationshipCode.getLang() != null ) {
                    if (lan.equals(relationshipCode.getLang().toLowerCase())) {
                        retList.add(relationshipCode);
                    }
                }
            }
        }
        return retList;
    }

    /**根据relative得到title*/
    public static String getTitleByRelationship(int relationship) {
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if(relationshipCodeList == null) {
            return null;
        }

        for (int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if (relationshipCode != null && relationshipCode.getId() != null) {
                if (relationship == relationshipCode.getId()) {
                    return relationshipCode.getTitle();
                }
            }
        }
        return null;
    }

    /**
     * 将int类型的日期返回分割成年月日
     */
    public static int[] getDateSegment(int date) {
        int[] dateSeg = new int[3];
        if(date < 10000) {
            dateSeg[0] = date;
            dateSeg[1] = 0;
            dateSeg[2] = 0;
        } else if(date < 1000000) {
            dateSeg[0] = date / 100;
            // Subtracting 1 makes the month zero-based, so 201901 yields month 0.
            dateSeg[1] = date - dateSeg[0] * 100 - 1;
            dateSeg[2] = 0;
        } else {
            dateSeg[0] = date / 10000;
            dateSeg[1] = (date - dateSeg[0] * 10000) / 100 - 1;
            dateSeg[2] = date - date / 100 * 100;
        }
        return dateSeg;
    }

    public static void sendSms(Context context, String body) {
        // Below API 23 the SMS app is opened by MIME type. If no activity handles that, the smsto:
        // URI path is used.
        if(Build.VERSION.SDK_INT < 23) {
            sendSmsWithType(context, body);
        } else {
            sendSmsWithUri(context, body);
        }
    }

    private static void sendSmsWithType(Context context, String body) {
        if(body == null || TextUtils.isEmpty(body.trim())) return;
        try {
            String decodeBodyStr = paramURIDecode(body);
            if(decodeBodyStr == null || TextUtils.isEmpty(decodeBodyStr.trim())) return;
            // These flags are set before startActivity and stay set even if no SMS app is found.
            setNeedAdScreenLaunch(true);
            setNeedShowGesture(false);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SENDTO);
            sendIntent.putExtra("sms_body", decodeBodyStr);
            sendIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            sendSmsWithUri(context, body);
        }
    }

    private static void sendSmsWithUri(Context context, String body) {
        if(body == null || TextUtils.isEmpty(body.trim())) return;
        try {
            String decodeBodyStr = paramURIDecode(body);
            if(decodeBodyStr == null || TextUtils.isEmpty(decodeBodyStr.trim())) return;
            setNeedAdScreenLaunch(true);
            setNeedShowGesture(false);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SENDTO);
            sendIntent.putExtra("sms_body", decodeBodyStr);
            sendIntent.setData(Uri.parse("smsto:"));
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, R.string.err_can_not_launcher_sms);
        }
    }

    /**
     * Builds a temp file name from the MD5 of path, or from the file name if MD5 is unavailable.
     * The first unused numeric suffix is added, so if abc_0.jpg exists the result is abc_1.jpg.
     */
    public static String getUploadTempPath(String path, String uploadTempDir) {
        File uploadTempDirFile = new File(uploadTempDir);
        if (!uploadTempDirFile.exists()) {
            uploadTempDirFile.mkdirs();
        }
        String result;
        String md5Str = null;
        try {
            MD5Digest md5Digest = new MD5Digest();
            md5Str = md5Digest.md5crypt(path);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md5Str != null) {
            result = md5Str;
        } else {
            result = BTFileUtils.getFileNameByPath(path);
        }
        if (!TextUtils.isEmpty(result)) {
            int temp = result.lastIndexOf(".");
            // Returns null when the chosen name has no "." in it.
            if (temp == -1) return null; //没有后缀
            int i = 0;
            // The extension comes from the source path, not from the MD5 or name string.
            String tempPath = uploadTempDir + File.separator + result.substring(0, temp) + "_" + i + BTFileUtils.getFileType(path);
            File tempFile = new File(tempPath);
            while (tempFile.exists()) {
                i++;
                tempPath = uploadTempDir + File.separator + result.substring(0, temp) + "_" + i + BTFileUtils.getFileType(path);
                tempFile = new File(tempPath);
            }
            return tempPath;
        }
        return null;
    }

    @SuppressLint("NewApi")
    @TargetApi(9)
    public static long downloadFile(Context context, String urlStr, String title) {
        if(urlStr == null || urlStr.equals("")) {
            return -1;
        }
        boolean isSDCardValid = StorageUtils.isSDCardValid();
        if(!isSDCardValid) {
            CommonUI.showTipInfo(context, R.string.str_sdcard_not_use);
            return -1;
        }
        long id = -1;
        try {
            DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(urlStr);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            if(TextUtils.isEmpty(title)) {
                request.setTitle(BTFileUtils.getFileNameByPath(urlStr));
            } else {
                request.setTitle(title);
            }
            // Mobile and Wi-Fi are both allowed, but roaming is not.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if(publicDirectory != null && !publicDirectory.exists()) {
                publicDirectory.mkdirs();
            }
            String name = BTFileUtils.getFileNameByPath(urlStr);
            // The saved name always ends in ".apk", whatever the URL's own suffix is.
            if(!TextUtils.isEmpty(name) && !name.endsWith(".apk")) {
                name += ".apk";
            }
            File destinationFile = new File(publicDirectory, name);
            // An existing file with the same name is deleted first.
            if(destinationFile.exists()) {
                destinationFile.delete();
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,name);
            id = dm.enqueue(request);
        } catch (IllegalArgumentException e) {
        } catch (NoClassDefFoundError e) {
        } catch (SecurityException e) {
            Log.e("btime", "unauthorized destination code");
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 获取重定向的url
     */
    public static String getRedirectUrl(String urlStr) {
        if(TextUtils.isEmpty(urlStr)) return null;
        String url = null;
        //检测循环5次跳转的地址
        int count = 5;
        String tempUrl = null;
        for (int i = 0; i < count; i++) {
            tempUrl = getRedirect(urlStr);
            if(TextUtils.isEmpty(url)) {
                if(TextUtils.isEmpty(tempUrl)) {
                    url = urlStr;
                    break;
                } else {
                    url = tempUrl;
                }
            } else {
                //跳转地址为空或与上次相同时结束
                if(TextUtils.isEmpty(tempUrl) || url.equals(tempUrl)) {
                    break;
                } else {
                    url = tempUrl;
                }
            }
        }
        return url;
    }

    /**
     * 得到某个页面的重定向url
     */
    public static String getRedirect(String url) {
        String redirectUrl = null;
        try {
            URL serverUrl= new URL(url);
            HttpURLConnection conn =
                    (HttpURLConnection) serverUrl.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            // Only the connect phase has a 3-second limit; no read timeout is set here.
            conn.setConnectTimeout(3000);
            conn.connect();
            redirectUrl = conn.getHeaderField("location");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return redirectUrl;
    }

    public static List<String> getRelationshipsByLan(String lan) {
        if(lan == null || lan.equals("")) {
            return null;
        }

        List<String> titles = null;
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if(relationshipCodeList == null) {
            return titles;
        }
        titles = new ArrayList<String>();
        for(int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if(relationshipCode != null) {
                titles.add(relationshipCode.getTitle());
            }
        }
        return titles;
    }

    /**
     * Returns the index of the last title equal to currentRelative's title, or -1 when the id is 0
     * or less, the list is null or there is no match.
     */
    public static int getIndexOfRelative(List<String> relatives, int currentRelative) {
        int index = -1;
        if(currentRelative <= 0) {
            return index;
        }
        if(relatives == null) {
            return index;
        }
        String currentRel = getTitleByRelationship(currentRelative);
        for(int i = 0; i < relatives.size(); i++) {
            if(currentRel != null && currentRel.equals(relatives.get(i))) {
                index = i;
            }
        }
        return index;
    }

    public static String replaceBlank(String str) {
        String str2 = "";
        if (!TextUtils.isEmpty(str)) {
            // Because "\s*" also matches the empty string, replaceAll removes every whitespace
            // run. Null or empty input gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            str2 = m.replaceAll("");
        }
        return str2;
    }

    /**
     * 获取腾讯当前相关Token状态
     * @return  1:未授权
     *          2:已授权有效
     *          3:已授权无效
     */
    public static int getTencentState() {
        int state = 0;
        QQAuthInfo qqAuthInfo = BTEngine.singleton().getConfig().getQQAuthInfo();
        if(qqAuthInfo == null || TextUtils.isEmpty(qqAuthInfo.getToken())) {
            state = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(qqAuthInfo.getExpires())) {
                try {
                    // Expires is in seconds and authTime is in milliseconds. For example, authTime
                    // 1,000,000 with expires "7200" gives 8,200,000 ms. An unparsable value leaves
                    // expires at 0, which yields state 3.
                    expires = qqAuthInfo.getAuthTime() + Long.parseLong(qqAuthInfo.getExpires()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
            long currentTime = System.currentTimeMillis();
            if (expires > currentTime) {
                state = 2;
            } else {
                state = 3;
            }
        }
        return state;
    }

    /**
     * Same state codes as getTencentState: 1 not authorized, 2 valid, 3 expired.
     */
    public static int getWeiXinState() {
        int state = 0;
        WeiXinAuthInfo wechatAuthInfo = BTEngine.singleton().getConfig().getWeiXinAuthInfo();
        if (wechatAuthInfo == null || TextUtils.isEmpty(wechatAuthInfo.getToken())) {
            state = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(wechatAuthInfo.getExpires())) {
                try {
                    expires = wechatAuthInfo.getAuthTime() + Long.parseLong(wechatAuthInfo.getExpires()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
            long currentTime = System.currentTimeMillis();
            if (expires > currentTime) {
                state = 2;
            } else {
                state = 3;
            }
        }
        return state;
    }

    /**
     * 获取新浪当前相关Token状态
     * @return  1:未授权
     *          2:已授权有效
     *          3:已授权无效
     */
    public static int getSinaState() {
        int state = 0;
        SinaAuthInfo sinaAuthInfo = BTEngine.singleton().getConfig().getSinaAuthInfo();
        // An empty expires value counts as not authorized here, unlike the QQ and WeChat checks.
        if(sinaAuthInfo == null || TextUtils.isEmpty(sinaAuthInfo.getToken())
                || TextUtils.isEmpty(sinaAuthInfo.getExpires())) {
            state = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(sinaAuthInfo.getExpires())) {
                try {
                    // Unlike the QQ and WeChat checks, the Sina expires value is compared directly
                    // against the current time in milliseconds, with no authTime added.
                    expires = Long.parseLong(sinaAuthInfo.getExpires());
                } catch (NumberFormatException e) {
                }
            }
            long currentTime = System.currentTimeMillis();
            if (expires > currentTime) {
                state = 2;
            } else {
                state = 3;
            }
        }
        return state;
    }

    /**
     * 判断是否已绑定新浪账户
     */
    public static boolean isSinaBinded() {
        SinaAccount sinaAccount = BTEngine.singleton().getConfig().getSinaAccount();
        if (sinaAccount == null || TextUtils.isEmpty(sinaAccount.getUnionId())) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否已绑定腾讯账户
     */
    public static boolean isTencentBinded() {
        QQAccount qqAccount = BTEngine.singleton().getConfig().getQQAccount();
        if (qqAccount == null || TextUtils.isEmpty(qqAccount.getOpenId())) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否已绑定微信账户
     */
    public static boolean isWeiXinBinded() {
        WeiXinAccount wechatAccount = BTEngine.singleton().getConfig().getWechatAccount();
        if (wechatAccount == null || TextUtils.isEmpty(wechatAccount.getUnionid())) {
            return false;
        }
        return true;
    }

    /**
     * 获取宝宝头像地址
     */
    public static String getAvatarPath(BabyData babyData, int minWidth, int minHeight) {
        if (babyData == null) return null;
        String path = babyData.getAvatar();

        if (TextUtils.isEmpty(path)) return null;
        FileData fileData = FileDataUtils.createFileData(path);
        if (null == fileData) return null;
        String[] url = ImageUrlUtil.getFitInImageUrl(fileData, minWidth, minHeight, true, true);
        // Uses the second entry of the returned URL array, so an array with fewer than 2 entries
        // gives null.
        if (url != null && url.length > 1) {
            return url[1];
        }
        return null;
    }
}
