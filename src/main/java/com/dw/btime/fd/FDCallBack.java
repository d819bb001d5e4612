package com.dw.btime.fd;

import java.util.List;

/**
 * Receives the results of a media scan: videos arrive one at a time, photos arrive as a list per
 * day.
 */
public interface FDCallBack {

    public void onScanStart();

    public void onScanEnd();

    /**
     * 扫描到一个视频
     *
     * @param path      原始地址
     * @param dayTime   扫描的那一天0点的毫秒数
     * @param width     媒体宽
     * @param height    媒体高
     * @param videoTime 视频的播放时常
     */
    public void onOneVideoReady(String path, long dayTime, int width, int height, long videoTime);

    /**
     * 扫描到一个列表
     *
     * @param paths     原始地址
     * @param dayTime   扫描的那一天0点的毫秒数
     * @param widthList 宽集合
     * @param heightList 高集合
     */
    public void onPhotoListReady(List<String> paths, long dayTime, List<Integer> widthList, List<Integer> heightList);

    public void onSingleItemProgress(int percent);

    public void onAllProgress(int percent);
}
