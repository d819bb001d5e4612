/*
 * Response extending CommonRes with one CardSignSettings object, stored by reference, returned as
 * is, and null until set.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 应答：获取学校的设备考勤设置信息
 */
public class CardSignSettingsRes extends CommonRes {
    //学校考勤的设置
    private CardSignSettings settings;

    public CardSignSettings getSettings() {
        return settings;
    }

    public void setSettings(CardSignSettings settings) {
        this.settings = settings;
    }
}
