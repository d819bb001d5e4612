/*
 * Response extending CommonRes with a list of VoiceInfo; the list is stored by reference, not
 * copied, and is null until set.
 */
package com.bravero.webser.litclass.api.zhaMachine;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 应答：获取设备的要发布的语音列表信息
 */
public class VoiceInfoListRes extends CommonRes {
    private List<VoiceInfo> voiceInfos;

    public List<VoiceInfo> getVoiceInfos() {
        return voiceInfos;
    }

    public void setVoiceInfos(List<VoiceInfo> voiceInfos) {
        this.voiceInfos = voiceInfos;
    }
}
