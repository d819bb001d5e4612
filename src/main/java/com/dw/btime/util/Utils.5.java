package com.dw.btime.util;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dw.btime.AdMonitor;
import com.dw.btime.AgencySNS;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.remind.ModFlagInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.UpdateVersionItem;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.util.bturl.BTUrl;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    private static boolean initialized = false;
    private static Thread workerThread = null;

    /**
     * Starts one image download per picture item of a class activity, then builds the puzzle once
     * the download whose position equals itemCount reports back. Every download is requested at
     * 580x580.
     */
    public static void downloadLitImage(final BaseActivity activity, final com.dw.btime.dto.litclass.Activity litActivity, final AgencySNS.onPuzzleImageListener listener) {
        if (litActivity == null) return;
        int width = 580;
        int height = 580;
        final List<com.dw.btime.dto.litclass.ActivityItem> items = litActivity.getItemList();
        final int itemCount = getlitActiItemCount(items, 0);
        int imageCount = 0;
        // Loops over the first itemCount entries of items, so items must hold at least that many
        // entries.
        for (int i = 0; i < itemCount; ++i) {
            com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
            if (item == null || item.getType() == null)
                continue;
            if (item.getType() != 0)
                continue;

            // Counted before the data and key checks, so position stays the 1-based number of this
            // picture among all type-0 items, even when earlier ones were skipped.
            ++imageCount;
            if (TextUtils.isEmpty(item.getData()))
                continue;
            FileData fileData = FileDataUtils.createFileData(item.getData());
            if (fileData == null)
                continue;

            long fid = 0;
            if (fileData.getFid() != null)
                fid = fileData.getFid();

            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            String url = null;
            String key = null;
            if (urls != null) {
                url = urls[0];
                key = urls[1];
            }

            if (TextUtils.isEmpty(key))
                continue;
            // Captured per iteration, so each callback knows which picture it belongs to.
            final int position = imageCount;
            BTImageLoader.downloadImage(SimpleImageLoader.with(activity), url, key, 1, width, height, new ITarget() {
                @Override
                public void loadResult(Object key, int requestKey) {
                    checkMatch((Bitmap) key, requestKey);
                }
                @Override
                public void loadPlaceholder(Drawable key, int requestKey) {
                }
                @Override
                public void loadError(Drawable key, int requestKey) {
                    // A failed download still leads to the puzzle step, so the listener gets
                    // called even when this image cannot be loaded.
                    if (position == itemCount) {
                        matchLitPhoto(litActivity, itemCount, listener);
                    }
                }

                public void checkMatch(Bitmap bitmap, int requestKey) {
                    // Only the callback whose position equals itemCount starts the puzzle. Results
                    // for other positions are ignored here.
                    if (position == itemCount) {
                        matchLitPhoto(litActivity, itemCount, listener);
                    }
                }
            });
        }
    }

    /**
     * Builds the puzzle image on a new background thread. The listener is called on that thread,
     * not on the UI thread.
     */
    public static void matchLitPhoto(final com.dw.btime.dto.litclass.Activity activity, final int itemCount, final AgencySNS.onPuzzleImageListener photoListener) {
        new Thread("matchPhoto") {
            public void run() {
                Bitmap puzzleBmp = null;
                // The millisecond timestamp in the file name keeps repeated shares from writing to
                // the same file.
                String puzzlePath = Config.getSnsFilePath() + File.separator + "QBB6MAX_" + System.currentTimeMillis() + ".jpg";
                try {
                    // Up to 5 items use width 580; more items use 520. The 8 is passed unchanged
                    // in both cases.
                    if (itemCount <= 5) {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 580, 8, puzzlePath, true);
                    } else {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 520, 8, puzzlePath, true);
                    }
                } catch (OutOfMemoryException e) {
                    // On OutOfMemoryException, puzzleBmp stays null, but the listener is still
                    // told the path, so it must handle a null bitmap.
                    e.printStackTrace();
                }
                if (photoListener != null) {
                    photoListener.onPuzzle(puzzlePath, puzzleBmp);
                }
            }
        }.start();
    }

    /**
     * Same as matchLitPhoto, but for the regular Activity type. Keep the two size rules in step.
     */
    public static void matchPhoto(final Activity activity, final int itemCount, final AgencySNS.onPuzzleImageListener photoListener) {
        new Thread("matchPhoto") {
            public void run() {
                Bitmap puzzleBmp = null;
                String puzzlePath = Config.getSnsFilePath() + File.separator + "QBB6MAX_" + System.currentTimeMillis() + ".jpg";
                try {
                    if (itemCount <= 5) {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 580, 8, puzzlePath, true);
                    } else {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 520, 8, puzzlePath, true);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (photoListener != null) {
                    photoListener.onPuzzle(puzzlePath, puzzleBmp);
                }
            }
        }.start();
    }

    // Levenshtein distance between two strings
    private static int editDistance(String a, String b) {
        // A null or empty string counts as length 0, so the distance is the other string's length.
        int[][] d = null;
        int len_a = 0;
        int len_b = 0;
        try {
            if (!TextUtils.isEmpty(a))
                len_a = a.length();
            if (!TextUtils.isEmpty(b))
                len_b = b.length();

            if (len_a == 0) return len_b;
            if (len_b == 0) return len_a;

            d = new int[len_a + 1][len_b + 1];
            // First column and row: turning a prefix into an empty string costs its length, e.g.
            // d[3][0] = 3.
            for(int i = 0 ; i <= len_a ; d[i][0] = i++);
            for(int j = 0 ; j <= len_b ; d[0][j] = j++);
            for (int i = 1; i <= len_a; i++) {
                char c1 = a.charAt(i - 1);
                for (int j = 1; j <= len_b; j++) {
                    char c2 = b.charAt(j - 1);
                    int cell;
                    if (c1 == c2) {
                        cell = 0;
                    } else {
                        cell = 1;
                    }
                    // The three candidates are deletion (from above), insertion (from the left)
                    // and substitution or match (diagonal, +0 when the chars are equal).
                    d[i][j] = clamp(d[i-1][j] + 1,
                            d[i][j-1] + 1,
                            d[i-1][j-1] + cell);
                }
            }
        } catch(Exception e) {

        }
        // If the table was never allocated, the result is 0.
        if (d != null && d[len_a] != null)
            return d[len_a][len_b];
        else return 0;
    }

    /**
     * Returns 1 - distance / longer length. For example, a distance of 3 with a longer length of 7
     * gives 1 - 3/7 ≈ 0.57. Identical strings give 1.
     */
    public static float getSimilarRatioOfString(String s1, String s2) {
        int maxLength = 0;
        // Returning early on empty input also keeps maxLength from being 0 in the division.
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            return 0.0f;
        }

        maxLength = Math.max(s1.length(), s2.length());
        int distance = editDistance(s1, s2);

        float similarRatio = 1.0f - (float)distance / (float)maxLength;
        return similarRatio;
    }

    /**
     * Any '?' counts, wherever it appears in the string.
     */
    private static boolean hasQueryParam(String short_url) {
        if(TextUtils.isEmpty(short_url))
            return false;

        if (short_url.contains("?")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 给链接上加上trackid字段
     */
    public static String addTrackIdToURL(Context context, String shortUrl) {
        // Only links containing qbb6.com get trackid and trackinfo. The check is case-insensitive,
        // and a link that already has trackid= is left alone.
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {
                if (!shortUrl.toLowerCase().contains("trackid=")) {
                    long uid = BTEngine.singleton().getUserMgr().getUID();
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    // Parameters must go before the fragment. For example, "a/b#top" becomes
                    // "a/b?trackid=<uid>#top", not "a/b#top?trackid=...". Only the first '#'
                    // splits.
                    int index = shortUrl.indexOf("#");
                    if (index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }
                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    // Uses '&' when the part before the fragment already has a query, otherwise
                    // '?'.
                    if (hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    // Trackinfo is appended only on this path, so a link that already carried
                    // trackid gets no trackinfo here.
                    shortUrl = addTrackInfo2Url(sb.append("trackid=")
                            .append(uid)
                            .append(fragment)
                            .toString());
                }
            } else {
                String realUrl = null;
                try {
                    // Links to other hosts are swapped for the resolved address. When resolving
                    // fails or yields nothing, the original link is kept.
                    realUrl = AdMonitor.getRealUrl(context, shortUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(realUrl)) {
                    shortUrl = realUrl;
                }
            }
        } else {
            // Null or empty input becomes "", and the steps below leave "" unchanged.
            shortUrl = "";
        }

        // These three run on every result, including a resolved address. Each touches only
        // qbb6.com links and appends in this order: source, versioncode, env.
        shortUrl = addSource2Url(shortUrl);
        shortUrl = addVersionCode2Url(shortUrl);
        shortUrl = addEnv2Url(shortUrl);
        return shortUrl;
    }

    private static String addTrackInfo2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            // Skipped if trackinfo= already appears anywhere in the link, matched
            // case-insensitively.
            if (!shortUrl.toLowerCase().contains("trackinfo=")) {
                String trackInfo = BTEngine.singleton().getUserMgr().getTrackInfo();
                //如果没有trackinfo，则不添加此字段
                if(!TextUtils.isEmpty(trackInfo)) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    shortUrl = sb.append("trackinfo=")
                            .append(trackInfo)
                            .append(fragment)
                            .toString();
                }
            }
        }

        return shortUrl;
    }

    public static String addSource2QbbUrl(String url, String src) {
        // The link comes back unchanged when src is empty or BTUrl cannot parse the link.
        if (TextUtils.isEmpty(src))
            return url;

        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl == null) return url;

        StringBuilder sb = new StringBuilder()
                .append(url)
                .append("&")
                .append("src=")
                .append(src);
        return sb.toString();
    }

    public static String addSource2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {

                // The marker check covers the whole value "source=qbb", so a different source=
                // value does not block adding this one.
                if(!shortUrl.toLowerCase().contains("source=qbb")) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    shortUrl = sb.append("source=qbb")
                            .append(fragment)
                            .toString();
                }
            }
        } else {
            shortUrl = "";
        }

        return shortUrl;
    }

    public static String addVersionCode2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {
                // The version code comes from Config at call time.
                if(!shortUrl.toLowerCase().contains("versioncode=")) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    shortUrl = sb.append("versioncode=")
                            .append(BTEngine.singleton().getConfig().getVersionCode())
                            .append(fragment)
                            .toString();
                }
            }
        } else {
            shortUrl = "";
        }
        return shortUrl;
    }


    public static String getEnvStr() {
        String current_env = null;
        Config config = BTEngine.singleton().getConfig();
        // Dev, test and custom-IP servers all report "test". Anything that is not test or
        // pre-release reports "prod".
        if (config.isTestServer() || config.isDevServer() || config.isTestCustomIp()) {
            current_env = "test";
        } else if (config.isPrerServer()) {
            current_env = "prer";
        } else {
            current_env = "prod";
        }

        return current_env;
    }

    public static String addEnv2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {
                if(!shortUrl.toLowerCase().contains("env=")) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }


                    shortUrl = sb.append("env=")
                            .append(getEnvStr())
                            .append(fragment)
                            .toString();
                }
            }
        } else {
            shortUrl = "";
        }
        return shortUrl;
    }


    /**
     * Returns "" for a null item. A null weight is shown as 0, and the date suffix is added only
     * when a record time exists.
     */
    public static String getPreGrowthDes(Context context, PregnantWeight item){
        if(item != null){
            int w = 0;
            if (item.getWeight() != null)
                w = item.getWeight();
            String wStr = GrowthMgr.weight2String(w);
            String growthStr = context.getResources().getString(R.string.str_share_preg_weight, wStr);

            // The date pattern comes from CommonUI and is formatted in the device's default
            // locale.
            SimpleDateFormat format = new SimpleDateFormat(CommonUI.getDataFormat(context), Locale.getDefault());
            String time = null;
            if (item.getRecordTime() != null)
                time = format.format(item.getRecordTime());
            if(!TextUtils.isEmpty(time)) {
                String dateStr = context.getResources().getString(R.string.growth_description_str_date, time);
                growthStr = growthStr + dateStr;
            }
            return growthStr;
        }else{
            return "";
        }
    }

    /**
     * Returns "" for a null item. The title names the baby when a nickname is found.
     */
    public static String getGrowthDes(Context context, GrowthData item) {
        if (item != null) {
            int h = 0;
            int w = 0;
            int hw = 0;
            if (item.getHeight() != null)
                h = item.getHeight();
            if (item.getWeight() != null)
                w = item.getWeight();
            if (item.getHead() != null)
                hw = item.getHead();
            BabyData babyData = null;
            if (item.getBid() != null) {
                babyData = BTEngine.singleton().getBabyMgr().getBaby(item.getBid());
            }
            StringBuilder builder = new StringBuilder();
            if (babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
                String name = babyData.getNickName();
                builder.append(context.getResources().getString(R.string.growth_description_str_title_with_name, name));
            } else {
                builder.append(context.getResources().getString(R.string.growth_description_str_title));
            }
            // Only positive measurements are appended, each preceded by the comma resource. A null
            // or 0 value is left out entirely.
            if(h > 0) {
                builder.append(context.getResources().getString(R.string.growth_comma));
                String hStr = GrowthMgr.height2String(h);
                builder.append(context.getResources().getString(R.string.growth_description_str_h, hStr));
            }
            if(w > 0) {
                builder.append(context.getResources().getString(R.string.growth_comma));
                String wStr = GrowthMgr.weight2String(w);
                builder.append(context.getResources().getString(R.string.growth_description_str_w, wStr));
            }
            if(hw > 0) {
                builder.append(context.getResources().getString(R.string.growth_comma));
                // Head size goes through height2String, the same converter used for height.
                String hwStr = GrowthMgr.height2String(hw);
                builder.append(context.getResources().getString(R.string.growth_description_str_hw, hwStr));
            }

            SimpleDateFormat format = new SimpleDateFormat(CommonUI.getDataFormat(context), Locale.getDefault());
            String time = format.format(item.getRecordTime());
            if(!TextUtils.isEmpty(time)) {
                builder.append(context.getResources().getString(R.string.growth_description_str_date, time));
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * True if either this app or the video app has a higher published version code than the
     * installed one.
     */
    public static boolean hasNewVersion(Context context) {
        boolean hasBtimeApkUpgrade = false;
        boolean hasVideoApkUpgrade = false;
        Config config = BTEngine.singleton().getConfig();
        UpdateVersionItem updateVersionItem = config.getUpdateVersionItem();
        if (updateVersionItem != null) {
            int lastVersionCode = updateVersionItem.getLastVersionCode();
            int versionCode = config.getVersionCode();
            if (lastVersionCode > versionCode) {
                hasBtimeApkUpgrade = true;
            }
        }

        // The video app is considered only when its package is installed.
        if (AppUtils.checkApkExist(context, "com.dw.videoclipper")) {
            updateVersionItem = config.getVideoVersionItem();
            if (updateVersionItem != null) {
                int lastVersionCode = updateVersionItem.getLastVersionCode();
                int versionCode = config.getVideoVersionCode();
                if (lastVersionCode > versionCode) {
                    hasVideoApkUpgrade = true;
                }
            }
        }

        return hasBtimeApkUpgrade || hasVideoApkUpgrade;
    }

    /**
     * Needs both times to be positive, so a value that was never stored locally (0) does not count
     * as an update.
     */
    public static boolean isEventUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getEventCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getEventLocalTime();
            if (localeTime > 0 && cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBabyListUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getBabyUpdateCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getBabyUpdateLocalTime();
            if (localeTime > 0 && cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSaleUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getSaleCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getSaleLocalTime();
            if (localeTime > 0 && cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMineRecommGiftUpdated() {
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        long localeTime = spMgr.getMineRecommGiftLocaleTime();
        long cloudTime = spMgr.getMineRecommGiftCloudTime();
        // Unlike the checks above, a local time of 0 counts as older, so any positive cloud time
        // means updated.
        return cloudTime > 0 && cloudTime > localeTime;
    }

    public static boolean isEventFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getEventFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getEventFlagLocalTime();
            // A local time of 0 counts as older here, so any positive cloud time reports an
            // update.
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCommunityFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getCommunityFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getCommunityFlagLocalTime();
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isParentingFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getParentingFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getParentingFlagLocalTime();
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isParentingBabyFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getParentingBabyFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getParentingBabyFlagLocalTime();
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCommunityNewFlagUpdate() {
        boolean commNewPostFlag = false;
        ModFlagInfo modFlagInfo = BtimeSwitcher.parseModFlag("comm.new.post");
        if (modFlagInfo != null && modFlagInfo.getFlagNew() != null)
            commNewPostFlag = modFlagInfo.getFlagNew();
        // Needs both the community flag time to be newer and the "comm.new.post" module flag to be
        // set. A missing flag counts as false.
        return isCommunityFlagUpdated() && commNewPostFlag;
    }

    public static boolean hasMamiGouOrderToDo() {
        Config config = BTEngine.singleton().getConfig();
        int unreadMallCount = config.getUnreadMallCount();
        if (unreadMallCount > 0)
            return true;
        return false;
    }

    public static boolean hasNewGoodsInCard() {
        Config config = BTEngine.singleton().getConfig();
        return config.hasNewInGoodCard();
    }

    /**
     * Whole weeks since birth, rounded toward zero. For example, 10 days is 864000 seconds, which
     * is 1 week. A birth date in the future gives a negative value, and a null date gives 0.
     */
    public static long getWeekFromBirth(Date birth) {
        if (birth == null) {
            return 0;
        }
        Date now = new Date();
        long from = now.getTime() - birth.getTime();
        // 604800 seconds per week
        long week = from / 1000 / 604800L;
        return (int)week;
    }

    /**
     * Male means the relationship id matches a code in Config's relationship list whose gender is
     * "m". An unknown id gives false.
     */
    public static boolean isMan(Relative r) {
        if (r == null || r.getRelationship() == null)
            return false;
        int type = r.getRelationship();
        List<RelationshipCode> list = BTEngine.singleton().getConfig().getRelationshipList(true);
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                RelationshipCode relationshipCode = list.get(i);
                if (relationshipCode != null && relationshipCode.getId() != null
                        && relationshipCode.getId() == type
                        && isMan(relationshipCode.getGender())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMan(String gender){
        if (TextUtils.isEmpty(gender)){
            return false;
        }
        // Exact, case-sensitive match, so "M" is not male.
        if (gender.equals("m")){
            return true;
        }
        return false;
    }

    public static boolean isFemale(String gender){
        if (TextUtils.isEmpty(gender)){
            return false;
        }
        if (gender.equals("f")){
            return true;
        }
        return false;
    }



    public static boolean containAudioInAlbum(List<TreasuryAlbumItem> items, int albumId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                TreasuryAlbumItem item = items.get(i);
                if (item != null) {
                    if (item.albId == albumId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Produces a name like qbb6_yyyyMMdd_HHmmss in the device's time zone. Captures within the
     * same second get the same name.
     */
    public static String createCaptureVideoName(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("'qbb6'_yyyyMMdd_HHmmss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Collects full-size (0, 0) URLs for item types 0 and 1. Returns null, not an empty list, when
     * the activity is null or has no usable URL.
     */
    public static ArrayList<String> getActPhotoUrl(Activity activity) {
        ArrayList<String> photoUrls = null;
        if (activity == null) return null;

        List<ActivityItem> items = activity.getItemList();
        if (items != null) {
            for (int j = 0; j < items.size(); j++) {
                ActivityItem item = items.get(j);
                if (item.getType() == null)
                    continue;

                int elementType = item.getType();
                if (!(elementType == 0 || elementType == 1))
                    continue;

                String data = item.getData();
                if (TextUtils.isEmpty(data))
                    continue;

                FileData fileData = FileDataUtils.createFileData(data);
                if (fileData == null) continue;

                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, true);
                String url = null;
                if (urls != null) {
                    url = urls[0];
                }

                if (!TextUtils.isEmpty(url)) {
                    if (photoUrls == null) {
                        photoUrls = new ArrayList<String>();
                    }
                    photoUrls.add(url);
                }
            }
        }
        return photoUrls;
    }

    /**
     * Same rules as getActPhotoUrl, for the class activity type.
     */
    public static ArrayList<String> getLitActPhotoUrl(com.dw.btime.dto.litclass.Activity activity) {
        ArrayList<String> photoUrls = null;
        if (activity == null) return null;

        List<com.dw.btime.dto.litclass.ActivityItem> items = activity.getItemList();
        if (items != null) {
            for (int j = 0; j < items.size(); j++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(j);
                if (item.getType() == null)
                    continue;

                int elementType = item.getType();
                if (!(elementType == 0 || elementType == 1))
                    continue;

                String data = item.getData();
                if (TextUtils.isEmpty(data))
                    continue;

                FileData fileData = FileDataUtils.createFileData(data);
                if (fileData == null) continue;

                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, true);
                String url = null;
                if (urls != null) {
                    url = urls[0];
                }

                if (!TextUtils.isEmpty(url)) {
                    if (photoUrls == null) {
                        photoUrls = new ArrayList<String>();
                    }
                    photoUrls.add(url);
                }
            }
        }
        return photoUrls;
    }
}
