/*
 * Small helpers for the hardware screens: turning a serial number into a colon-separated address,
 * mapping play-mode numbers to labels or categories, building hour and minute lists for a wheel
 * picker, and finding a music item by id. isIdlePlayMode is the only one that reads shared state,
 * the device status cached by BTEngine's hardware manager.
 */
package com.dw.btime.hardware.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.view.dialog.BTWheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HDUtils {

    /**
     * Takes the first 12 characters in pairs, so "AABBCCDDEEFF99" gives "AA:BB:CC:DD:EE:FF";
     * returns null for empty input or fewer than 12 characters.
     */
    public static String getAddress(String sn){
        if(TextUtils.isEmpty(sn)){
            return null;
        }
        if(sn.length() < 12){
            return null;
        }
        String _str = sn.substring(0,12);
        StringBuilder macSb = new StringBuilder();
        for(int i = 0; i < _str.length(); i+=2){
            macSb.append(_str.substring(i, i+2));
            if(i != _str.length() - 2){
                macSb.append(":");
            }
        }
        return macSb.toString();
    }

    /**
     * Only modes 4 and 5 get a label; every other value, listed or not, yields an empty string.
     */
    public static String getPlayModeDesc(Context context, int playMode){
        if(context == null){
            return "";
        }
        String desc = "";
        switch (playMode){
            case 2 :
                break;
            case 1 :
                break;
            case 4 :
                desc = context.getString(R.string.str_hd_play_mode_coax_sleep);
                break;
            case 5 :
                desc = context.getString(R.string.str_hd_play_mode_night_light);
                break;
            case 6 :
                break;
            case 7 :
                break;
            case 8 :
                break;
        }
        return desc;
    }

    public static List<BTWheelView.WheelItem> getHourData(){
        List<BTWheelView.WheelItem> timeList = new ArrayList<>();
        for(int i = 0; i < 24; i++){
            BTWheelView.WheelItem wi = new BTWheelView.WheelItem(
                    String.valueOf(i),
                    i
            );
            timeList.add(wi);
        }
        return timeList;
    }

    /**
     * The "00" pattern zero-pads labels to two digits, so 5 shows as 05, while hour labels stay
     * unpadded.
     */
    public static List<BTWheelView.WheelItem> getMinData(){
        List<BTWheelView.WheelItem> timeList = new ArrayList<>();
        for(int i = 0; i < 60; i++){
            String num = "00";
            DecimalFormat df = new DecimalFormat(num);
            BTWheelView.WheelItem wi = new BTWheelView.WheelItem(
                    df.format(i),
                    i
            );
            timeList.add(wi);
        }
        return timeList;
    }

    /**
     * Linear search returning the first non-null item whose musicId equals aid, or null.
     */
    public static BBMusicItem getBBMusicItemByAid(List<BBMusicItem>list, long aid){
        if(list == null || list.size() == 0){
            return null;
        }
        for(int i = 0; i < list.size(); i++){
            BBMusicItem item = list.get(i);
            if(item != null && item.musicId == aid){
                return item;
            }
        }
        return null;
    }

    /**
     * 是否处于闲置播放模式
     */
    public static boolean isIdlePlayMode(long deviceId){
        AISDeviceStatusRespData statusRespData = BTEngine.singleton().getHdMgr().getAisDeviceStatusCache(deviceId);
        if(statusRespData != null){
            if(statusRespData.getPlayMode() != null &&
                    (statusRespData.getPlayMode() == 8 || statusRespData.getPlayMode() == 6 || statusRespData.getPlayMode() == 14)){
                return true;
            }
        }
        return false;
    }

    public static boolean isInValidPlayMode(int playMode){
        return (playMode == 5
                || playMode == 4
                || playMode == 8
                || playMode == 14);
    }

    /**
     * Any two values at or below 2 count as the same mode, so (1, 2) is true, while (2, 4) is
     * false and larger values must match exactly.
     */
    public static boolean isSamePlayMode(int originValue, int targetValue){
        if(originValue <= 2
                && targetValue <= 2){
            return true;
        }
        return originValue == targetValue;
    }
}
