package com.dw.btime.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.dw.btime.R;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Utils {

    //如果viewRange不是my，获取uidList的id, 如果图标是my，获取id为-1001， 如果找不到合适的id，返回-1002
    public static long getActViewRangeId(ArrayList<Long> uidList, long activityId) {
        // Codes returned here are the ones getActViewRangeId and getActVisibleByRangeId agree on:
        // -1000 for no list, -1001 for only the current user, -1002 for no matching stored range,
        // otherwise the id of the matching range.
        if (uidList == null || uidList.isEmpty()){
            return -1000;
        }

        long myUID = BTEngine.singleton().getUserMgr().getUID();
        // A single-entry list holding only the current user maps to the "only me" code -1001
        // before any stored range is consulted.
        if (uidList.size() == 1  && uidList.get(0) != null && uidList.get(0) == myUID) {
            return -1001;
        }

        List<ActivityViewRange> viewRanges = BTEngine.singleton().getActivityMgr().getActivityViewRanges(myUID, activityId);
        if (viewRanges == null || viewRanges.isEmpty()){
            return -1002;
        }
        for (ActivityViewRange avr : viewRanges) {
            // Ranges with no id or an empty uid list can never match and are skipped rather than
            // ending the search.
            if (avr == null || avr.getId() == null)
                continue;
            ArrayList<Long> tmpIds = (ArrayList<Long>) avr.getUidList();
            if (tmpIds == null || tmpIds.isEmpty())
                continue;
            if (uidList.size() != tmpIds.size())
                continue;
            // Sorts the caller's list in place as a side effect, so after this call uidList is in
            // ascending order whether or not a match is found.
            Collections.sort(uidList);
            Collections.sort(tmpIds);
            // Matching is by equal content after sorting, so the order of ids does not matter but
            // duplicates do: [3, 5] matches [5, 3], and [3, 3] does not match [3].
            if (uidList.equals(tmpIds)) {
                return avr.getId();
            }
        }
        return -1002;
    }

    public static long getActViewRangeId(String str, long activityId) {
        if (!TextUtils.isEmpty(str)) {
            // fromJson returns null for malformed text, which the list overload then reports as
            // -1000.
            ArrayList<Long> list = fromJson(str);
            return getActViewRangeId(list, activityId);
        }
        return -1000;
    }

    public static boolean hasMomOrDad(long bid){
        List<Relative> list =  BTEngine.singleton().getBabyMgr().getRelativeList(bid);
        if (list != null){
            for (int i = 0; i < list.size(); i ++){
                Relative rel = list.get(i);
                if (rel != null && rel.getRelationship() != null){
                    int relCode = getRelaCode(rel.getRelationship());
                    if (relCode == 1 || relCode == 0){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static ArrayList<Long> getBabyParents(long bid){
        List<Relative> list =  BTEngine.singleton().getBabyMgr().getRelativeList(bid);
        ArrayList<Long> parents = null;
        if (list != null){
            for (int i = 0; i < list.size(); i ++){
                Relative rel = list.get(i);
                if (rel != null && rel.getRelationship() != null && rel.getUID() != null){
                    int relCode = getRelaCode(rel.getRelationship());
                    if (relCode == 1 || relCode == 0){
                        if (parents == null) {
                            parents = new ArrayList<>();
                        }
                        parents.add(rel.getUID());
                    }
                }
            }
        }
        return parents;
    }

    public static String getActVisibleByRangeId(long viewRangeId, long activityId, long uid) {
        // can not find suitable view range, set to empty
        if (viewRangeId == -1000) {
            ArrayList<Long> uidList = new ArrayList<Long>(0);
            return Utils.toJson(uidList);
        }
        // view range is only me, set to my uid
        if(viewRangeId == -1001) {
            ArrayList<Long> uidList = new ArrayList<Long>(1);
            uidList.add(BTEngine.singleton().getUserMgr().getUID());
            return Utils.toJson(uidList);
        }

        ActivityViewRange avr = BTEngine.singleton().getActivityMgr().getActivityViewRange(BTEngine.singleton().getUserMgr().getUID(), activityId, viewRangeId);
        if (avr != null) {
            ArrayList<Long> uidList = (ArrayList<Long>) avr.getUidList();
            if (uidList != null) {
                boolean isInList = false;
                ArrayList<Long> list = new ArrayList<Long>();
                // When uid is not positive the copy loop is skipped, so an existing range yields
                // "[]" rather than its members.
                if (uid > 0) {
                    Iterator<Long> uidIter = uidList.iterator();
                    while (uidIter != null && uidIter.hasNext()) {
                        Long tmpLong = uidIter.next();
                        if (tmpLong == null)
                            continue;
                        if (tmpLong == uid) {
                            isInList = true;
                        }
                        list.add(tmpLong);
                    }
                    // The given uid is appended only if absent, so it appears once. For example, a
                    // range [7, 9] with uid 9 gives "[7,9]" and with uid 4 gives "[7,9,4]".
                    if (!isInList) {
                        list.add(uid);
                    }
                }

                return Utils.toJson(list);

            }
        }
        // Null means the range id was not found for this user and activity, or the range has no
        // uid list.
        return null;
    }

    public static ArrayList<String> getActVisibleStringListByRangeId(long viewRangeId, long activityId, long uid) {
        // can not find suitable view range, set to empty
        if (viewRangeId == -1000) {
            // Unlike getActVisibleByRangeId, the "empty" code yields null here, not an empty list,
            // and a non-positive uid still copies the range members.
            return null;
        }
        // view range is only me, set to my uid
        if(viewRangeId == -1001) {
            ArrayList<String> uidList = new ArrayList<String>(1);
            uidList.add((String.valueOf(BTEngine.singleton().getUserMgr().getUID())));
            return uidList;
        }

        ActivityViewRange avr = BTEngine.singleton().getActivityMgr().getActivityViewRange(BTEngine.singleton().getUserMgr().getUID(), activityId, viewRangeId);
        if (avr != null) {
            ArrayList<Long> uidList = (ArrayList<Long>) avr.getUidList();
            if (uidList != null) {
                boolean isInList = false;
                ArrayList<String> list = null;
                Iterator<Long> uidIter = uidList.iterator();
                while (uidIter != null && uidIter.hasNext()) {
                    Long tmpLong = uidIter.next();
                    if (tmpLong == null)
                        continue;
                    if (tmpLong == uid && uid > 0) {
                        isInList = true;
                    }
                    if (list == null) {
                        list = new ArrayList<String>();
                    }
                    list.add(String.valueOf(tmpLong));
                }
                if (!isInList && uid > 0) {
                    if (list == null) {
                        list = new ArrayList<String>();
                    }
                    list.add(String.valueOf(uid));
                }
                // The result stays null when the range has no non-null ids and uid is not
                // positive.
                return list;
            }
        }
        return null;
    }

    /**
     * Returns null when the text cannot be parsed as a list of longs; the exception is only
     * printed.
     */
    public static ArrayList<Long> fromJson(String json) {
        ArrayList<Long> list = null;
        Gson gson = GsonUtil.createGson();
        Type listType = new TypeToken<ArrayList<Long>>() {
        }.getType();
        try {
            list = gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Null in gives null out; serialization errors are swallowed and also give null.
     */
    public static String toJson(ArrayList<Long> uidList) {
        String str = null;

        try {
            if (uidList != null) {
                Gson gson = GsonUtil.createGson();
                str = gson.toJson(uidList);
            }
        } catch (Exception e) {
        }
        return str;
    }

    private static boolean initialized = false;
    public static ClientVideoBitrateData findMaxVideoSizeLevel(List<ClientVideoBitrateData> recodeLevel, int width, int height) {
        ClientVideoBitrateData defaultBitrateData = new ClientVideoBitrateData();
        defaultBitrateData.setWidth(960);
        defaultBitrateData.setHeight(540);
        defaultBitrateData.setVideoBitrate(1280000);

        // Falls back to 960x540 at 1280000 when the list is empty, either size is not positive, or
        // no entry decides. An entry with a null side is skipped, so if the last entry has a null
        // side and nothing matched earlier, the default is returned.
        if (recodeLevel != null && !recodeLevel.isEmpty() && width > 0 && height > 0) {
            for (int i = 0; i < recodeLevel.size(); i++) {
                ClientVideoBitrateData levelData = recodeLevel.get(i);
                if (levelData != null && levelData.getWidth() != null && levelData.getHeight() != null) {
                    // Both the source and the level are compared as long side by short side, so
                    // portrait and landscape sizes are treated alike.
                    int lWidth = Math.max(width, height);
                    int lHeight = Math.min(width, height);
                    int lLevelWidth = levelData.getWidth();
                    int lLevelHeight = levelData.getHeight();
                    if (lLevelWidth < lLevelHeight) {
                        int tmp = lLevelWidth;
                        lLevelWidth = lLevelHeight;
                        lLevelHeight = tmp;
                    }
                    float wR = lWidth * 1.0f / (float) lHeight;
                    float lR = lLevelWidth * 1.0f / (float) lLevelHeight;
                    // If the source is at least as wide in ratio as the level, the long sides
                    // decide; otherwise the short sides do. For example, a 1920x1080 source
                    // against a 540x960 level (swapped to 960x540) has equal ratios of 1.78, and
                    // 1920 >= 960 picks it. A 1080x1080 source (ratio 1.0) against that level
                    // compares short sides: 1080 >= 540.
                    if (wR >= lR) {
                        if (lWidth >= lLevelWidth) {
                            // The first entry the source reaches wins, so list order sets
                            // priority; the last entry is taken whenever the loop gets to it.
                            return levelData;
                        }else if (i == recodeLevel.size() - 1) {
                            return levelData;
                        }

                    }else{
                        if (lHeight >= lLevelHeight) {
                            return levelData;
                        }else if (i == recodeLevel.size() - 1) {
                            return levelData;
                        }
                    }
                }
            }
        }
        return defaultBitrateData;
    }

    public static boolean isCantPlayVideo(String model){
        if (!TextUtils.isEmpty(model)) {
            for (int i = 0; i < DO_NOY_PLAY_VIDEO_DEVICES.length; i++) {
                if (model.equals(DO_NOY_PLAY_VIDEO_DEVICES[i]))
                    return true;
            }

        }
        return false;
    }

    /**
     * Returns 1 to 9 for the first resource array in the order below that lists the model, else 0.
     * Order matters if a model appears in more than one array. An empty model or a resource error
     * also gives 0.
     */
    public static int getGreenColorByModel(Context context, String oem){
        int result = -1;
        if (!TextUtils.isEmpty(oem)) {
            try {
                if (containsString(context.getResources().getStringArray(R.array.green_color_5ec936), oem)) {
                    result = 1;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_2fd400), oem)) {
                    result = 2;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_61d22f), oem)) {
                    result = 3;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_7acf38), oem)) {
                    result = 4;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_86d444), oem)) {
                    result = 5;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_7ece58), oem)) {
                    result = 6;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_5ccc30), oem)) {
                    result = 7;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_8fe440), oem)) {
                    result = 8;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_85db4d), oem)) {
                    result = 9;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (result < 0){
            result  = 0;
        }
        return result;
    }

    /**
     * Returns a title bar type from 1 to 9 that getTitlebarColor turns into a color; each array's
     * suffix is the color used for its type there, so the two methods must change together. The
     * first matching array wins, and 0 means the default title bar.
     */
    public static int getTitlebarTypeByModel(Context context, String oem){
        int result = -1;
        if (!TextUtils.isEmpty(oem)) {
            try {
                if (containsString(context.getResources().getStringArray(R.array.title_bar_fbe16b), oem)) {
                    result = 8;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_fed23b), oem)) {
                    result = 9;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffb51b), oem)) {
                    result = 7;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffd252), oem)) {
                    result = 6;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffc12e), oem)) {
                    result = 5;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffc849), oem)) {
                    result = 4;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffb932), oem)) {
                    result = 3;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffb63a), oem)) {
                    result = 2;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffca39), oem)) {
                    result = 1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (result < 0){
            result  = 0;
        }
        return result;
    }

    /**
     * A null array or empty target never matches.
     */
    private static boolean containsString(String[] list, String target){
        if (list != null && !TextUtils.isEmpty(target)){
            for (String s : list){
                if (target.equals(s)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Types 1 to 9 map to fixed colors and 0 to the title_bar_bg resource. A parse failure falls
     * back to title_bar_bg.
     */
    public static int getTitlebarColor(Context context, int titlebarType) {
        int titlebarColor = -1;

        switch (titlebarType) {
            case 0: {
                try {
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 1: {
                try {
                    titlebarColor = Color.parseColor("#ffca39");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 2: {
                try {
                    titlebarColor = Color.parseColor("#ffb63a");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }

                break;
            }
            case 3: {
                try {
                    titlebarColor = Color.parseColor("#ffb932");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 4: {
                try {
                    titlebarColor = Color.parseColor("#ffc849");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 5: {
                try {
                    titlebarColor = Color.parseColor("#ffc12e");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 6: {
                try {
                    titlebarColor = Color.parseColor("#ffd252");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 7: {
                try {
                    titlebarColor = Color.parseColor("#ffb51b");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 8: {
                try {
                    titlebarColor = Color.parseColor("#fbe16b");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 9: {
                try {
                    titlebarColor = Color.parseColor("#fed23b");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            default: {
                // unknown type keeps -1
                break;
            }
        }

        return titlebarColor;
    }

    // returns {module, event tid, event secret}; empty strings where absent
    public static String[] parseModuleUrl(String url) {
        // Every slot starts as "", so callers always get three non-null strings. Failures are
        // swallowed and leave the slots filled so far.
        String[] result = {"", "", ""};
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        String[] parts = null;
        try {
            parts = url.split("[?]");
        } catch (Exception e) {
        }
        if (parts != null) {
            try {
                String module = "";
                if (parts.length > 0) {
                    // Everything before the first '?' with the scheme prefix removed becomes the
                    // module.
                    module = parts[0].replace("qbbmode://", "");
                    result[0] = module;
                }
                if (!TextUtils.isEmpty(module) && "yuer.event".equals(module) && parts.length >= 1) {
                    String[] params = parts[1].split("&");
                    if (params.length > 0) {
                        result[1] = params[0].replace("evttid=", "");
                    }
                    if (params.length >= 1) {
                        result[2] = params[1].replace("evtsecret=", "");
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static void showDial(Context con ,String mPhone){
        try{
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
            // NEW_TASK is needed because con may not be an Activity context.
            myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(myIntentDial);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***
     * 判断当前活动是否可以分享
     * @param data
     * @return true:可以分享  false：不可以分享
     */
    public static boolean isActiShareable(com.dw.btime.dto.activity.Activity data){
        boolean shareable;
        if (null == data){
            return false;
        }

        // A local (positive) activity or any item of type 4 makes it not shareable.
        boolean isLocal = data.getLocal() != null && data.getLocal() > 0;
        boolean hasVideo = false;
        List<ActivityItem> itemList = data.getItemList();
        if (null != itemList){
            for (int i = 0; i < itemList.size(); i++){
                ActivityItem item = itemList.get(i);
                if (null != item){
                    if (item.getType() == 4){
                        hasVideo = true;
                        break;
                    }
                }
            }
        }
        shareable = (!hasVideo && !isLocal);
        return shareable;
    }

    public static boolean isLitActiEditable(long classId, long litActiId){
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        com.dw.btime.dto.litclass.Activity activity = litClassMgr.findActivity(classId, litActiId);
        boolean editable = false;
        if (activity != null) {
            // A local (positive) activity is always editable, before rights or items are checked.
            final boolean isLocal = activity.getLocal() != null && (activity.getLocal() > 0);
            if (isLocal){
                editable = true;
                return editable;
            }
            // type of the last non-null item
            int lastType = -1;
            boolean hasVideo = false;
            List<com.dw.btime.dto.litclass.ActivityItem> itemList = activity.getItemList();
            if (null != itemList) {
                for (int i = 0; i < itemList.size(); i++){
                    com.dw.btime.dto.litclass.ActivityItem item = itemList.get(i);
                    if (item == null){
                        continue;
                    }
                    int type = 0;
                    if (item.getType() != null){
                        type = item.getType();
                    }
                    if (item.getType() == 5){
                        hasVideo = true;
                    }
                    lastType = type;
                }
            }

            int photoCount = getlitActiItemCount(itemList, 4);
            int videoCount = getlitActiItemCount(itemList, 3);
            int right = getLitClassRight(litClassMgr.getLitClass(classId));
            boolean isCreator;
            if (activity.getOwner() != null && activity.getOwner() == BTEngine.singleton().getUserMgr().getUID()){
                isCreator = true;
            }else{
                isCreator = false;
            }
            // If either count is positive, only the creator may edit, whatever the class right.
            if (photoCount > 0 || videoCount > 0) {
                return isCreator;
            }else{
                // Otherwise class rights 1 or 2, or being the creator, allow editing, provided
                // there is no type 5 item and the SDK or last item type check passes.
                if (right == 1 || right == 2
                        || isCreator){
                    if (!hasVideo && (Build.VERSION.SDK_INT >= 10 || lastType != 1)) {
                        editable = true;
                    }
                }
            }
        }
        return editable;
    }

    public static boolean isActiEditable(com.dw.btime.dto.activity.Activity data){
        boolean editable = false;
        if (data != null) {
            // A local (positive) activity is always editable, before rights or items are checked.
            final boolean isLocal = data.getLocal() != null && (data.getLocal() > 0);
            if (isLocal){
                editable = true;
                return editable;
            }
            // type of the last non-null item
            int lastType = -1;
            boolean hasVideo = false;
            String heightStr = "";
            String weightStr = "";
            List<ActivityItem> itemList = data.getItemList();
            if (null != itemList){
                for (int i = 0; i < itemList.size(); i ++){
                    ActivityItem item = itemList.get(i);
                    if (item == null){
                        continue;
                    }
                    int type = 0;
                    if (item.getType() != null){
                        type = item.getType();
                    }
                    // heightStr and weightStr keep the data of the last item of type 3 or 8, and
                    // only that data is parsed below.
                    if (item.getType() == 4){
                        hasVideo = true;
                    }else if (type == 3) {
                        heightStr = item.getData();
                    }else if (type == 8) {
                        weightStr = item.getData();
                    }
                    lastType = type;
                }
            }
            long babyId;
            // A missing baby id looks up baby 0.
            if (data.getBID() != null){
                babyId = data.getBID();
            }else{
                babyId = 0;
            }
            int right = getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
            boolean isCreator;
            if (data.getOwner() != null && data.getOwner() == BTEngine.singleton().getUserMgr().getUID()){
                isCreator = true;
            }else{
                isCreator = false;
            }
            // Parse failures leave height or weight null, which blocks editing when the last item
            // is of that type.
            GrowthData height = null;
            if (!TextUtils.isEmpty(heightStr)){
                try{
                    Gson gson = GsonUtil.createGson();
                    height = gson.fromJson(heightStr, GrowthData.class);
                }catch (Exception e){
                }
            }
            PregnantWeight weight = null;
            if (!TextUtils.isEmpty(weightStr)){
                try{
                    Gson gson = GsonUtil.createGson();
                    weight = gson.fromJson(weightStr, PregnantWeight.class);
                }catch (Exception e){
                }
            }

            // Editing needs baby right 1 or being the creator, no type 4 item, and either SDK 10
            // or later or a last item not of type 1. A last item of type 3 or 8 must also parse to
            // a record with an id.
            if (right == 1 || isCreator){
                if (!hasVideo && (Build.VERSION.SDK_INT >= 10 || lastType != 1)) {
                    if ((lastType != 3 || (height != null && height.getId() != null))
                            && (lastType != 8 || (weight != null && weight.getWid() != null))) {
                        editable = true;
                    }
                }
            }
        }
        return editable;
    }

    public static int getMaxVideoDuration(){
        return BTEngine.singleton().getConfig().getMaxVideoDuration();
    }

    public static int getMaxVideoBitrateSoft(){
        return BTEngine.singleton().getConfig().getMaxVideoBitrateSoft();

    }
    public static int getVideoCRF(){
        return BTEngine.singleton().getConfig().getVideoCRF();
    }

    public static int getMaxVideoRecodeBitrate() {
        return BTEngine.singleton().getConfig().getMaxVideoRecodeBitrate();
    }

    public static long getMaxPhotoSize(){
        return BTEngine.singleton().getConfig().getMaxPhotoSize();
    }

    public static int getMaxPhotoWidth(){
        return BTEngine.singleton().getConfig().getMaxPhotoWidth();
    }

    public static void setNeedShowGesture(boolean needShowGesture) {
        BTEngine.singleton().getConfig().setNeedShowGesture(needShowGesture);
    }

    public static void setNeedAdScreenLaunch(boolean needAdScreenLaunch) {
        // The same flag is written to all five intent keys; the order of the calls does not matter
        // since each key is set on its own.
        Config config = BTEngine.singleton().getConfig();
        if (needAdScreenLaunch) {
            config.setAdScreenLaunchIntent(1001, true);
            config.setAdScreenLaunchIntent(1004, true);
            config.setAdScreenLaunchIntent(1002, true);
            config.setAdScreenLaunchIntent(1005, true);
            config.setAdScreenLaunchIntent(1003, true);
        }else{
            config.setAdScreenLaunchIntent(1001, false);
            config.setAdScreenLaunchIntent(1003, false);
            config.setAdScreenLaunchIntent(1004, false);
            config.setAdScreenLaunchIntent(1002, false);
            config.setAdScreenLaunchIntent(1005, false);
        }
    }

    /**
     * Only a non-empty phone counts as bound; missing user data gives false.
     */
    public static boolean isPhoneBinded(){
        boolean isPhoneBind  = false;
        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getPhone())) {
                isPhoneBind = true;
            }
        }
        return isPhoneBind;
    }

    public static boolean isActivityCreator(com.dw.btime.dto.activity.Activity activity){
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // The owner is unboxed and compared by value with the current uid; a null activity or
        // owner gives false.
        return activity != null && activity.getOwner() != null && activity.getOwner() == uid;
    }
}
