/*
 * Holds one binding between a baby and a smart device as a list item, flattening the server record
 * into primitives with -1 for every missing number. update also looks up the baby's avatar in the
 * local baby manager and turns the device user's avatar into the inherited image list. Device
 * status, config and navigation tools arrive separately through updateStatus, updateConfig and
 * updateNavList. They survive later update calls because update does not touch them. The remaining
 * flags are display state set by the screen.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.hardware.audio.HDTools;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hardware.model.ai.HdAisConfigItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class HDBindInfoItem extends BaseItem {
    //宝宝与智能硬件的绑定信息id
    private long id;
    //用户id
    private long uid;
    //智能硬件用户id
    private long hdUid;
    //宝宝id
    private long bid;
    private String deviceId;
    private String productId;
    private String deviceSn;
    private int status;
    //最近一次更新时间
    private long updateTime;
    //智能硬件用户信息
    private UserData hdUserData;
    private String nameSuffix;
    private List<HdToolsItem> navList;

    //自己定义的属性
    private HdAisDeviceStatusItem deviceStatusItem;
    private HdAisConfigItem configItem;
    private boolean hasBottomLine;
    private boolean selected;
    private int from;
    private int indexOfTag;


    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    public HDBindInfoItem(int type, HDBindInfo bindInfo) {
        super(type);
        update(bindInfo);
    }

    /**
     * A null record changes nothing. The order of steps matters: bid must be copied before the
     * baby lookup, and the image list is cleared before the device user's avatar is added so that
     * repeated updates do not stack avatars.
     */
    public void update(HDBindInfo bindInfo) {
        if (bindInfo == null) {
            return;
        }
        // The server values are boxed, and unboxing a null would throw, so each one falls back to
        // -1.
        this.id = bindInfo.getId() == null ? -1 : bindInfo.getId();
        this.uid = bindInfo.getUid() == null ? -1 : bindInfo.getUid();
        this.hdUid = bindInfo.getHdUid() == null ? -1 : bindInfo.getHdUid();
        this.bid = bindInfo.getBid() == null ? -1 : bindInfo.getBid();
        this.deviceId = bindInfo.getDeviceId();
        this.productId = bindInfo.getProductId();
        this.deviceSn = bindInfo.getDeviceSn();
        this.status = bindInfo.getStatus() == null ? -1 : bindInfo.getStatus();
        this.updateTime = bindInfo.getUpdateTime() == null ? -1 : bindInfo.getUpdateTime();
        this.hdUserData = bindInfo.getHdUserData();
        this.nameSuffix = bindInfo.getNameSuffix();
        // Only a positive baby id is looked up. For -1 or 0, any avatar item from an earlier
        // update is kept. The baby is wrapped in a BabyItem and only that item's avatar is taken.
        if (this.bid > 0) {
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(this.bid);
            Common.BabyItem babyItem = new Common.BabyItem(babyData,0);
            this.avatarItem = babyItem.getAvatarItem();
        }
        // The list is cleared even when no new avatar follows, so a user without an avatar ends up
        // with an empty list rather than an earlier one.
        if (this.fileItemList != null) {
            this.fileItemList.clear();
        }
        if (this.hdUserData != null) {
            String avatar = this.hdUserData.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                FileItem fileItem = new FileItem(itemType, 1, 1, this.key);
                // The audio and theme items test whether the value contains "http", but this
                // checks that it starts with "http" before using it as a link. Other values go to
                // gsonData.
                if (avatar.startsWith("http")) {
                    fileItem.url = avatar;
                } else {
                    fileItem.gsonData = avatar;
                }
                if (this.fileItemList == null) {
                    this.fileItemList = new ArrayList<>();
                }
                this.fileItemList.add(fileItem);
            }
        }

    }

    /**
     * This does the same as setDeviceStatusItem. The reference is stored as given, and update does
     * not reset it.
     */
    public void updateStatus(HdAisDeviceStatusItem deviceStatusItem) {
        this.deviceStatusItem = deviceStatusItem;
    }

    public void updateConfig(HdAisConfigItem configItem) {
        this.configItem = configItem;
    }

    /**
     * Rebuilds the list in place on each call. A null or empty input leaves an empty list rather
     * than null, and each tool is wrapped with item type 0, so three tools give three HdToolsItem
     * entries in the same order.
     */
    public void updateNavList(List<HDTools> list) {
        if (this.navList == null) {
            this.navList = new ArrayList<>();
        } else {
            this.navList.clear();
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                HdToolsItem hdToolsItem = new HdToolsItem(0, list.get(i));
                this.navList.add(hdToolsItem);
            }
        }
    }

    public HdAisConfigItem getConfigItem() {
        return configItem;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getHdUid() {
        return hdUid;
    }

    public void setHdUid(long hdUid) {
        this.hdUid = hdUid;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public UserData getHdUserData() {
        return hdUserData;
    }

    public void setHdUserData(UserData hdUserData) {
        this.hdUserData = hdUserData;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public HdAisDeviceStatusItem getDeviceStatusItem() {
        return deviceStatusItem;
    }

    public void setDeviceStatusItem(HdAisDeviceStatusItem deviceStatusItem) {
        this.deviceStatusItem = deviceStatusItem;
    }

    public void setConfigItem(HdAisConfigItem configItem) {
        this.configItem = configItem;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<HdToolsItem> getNavList() {
        return navList;
    }

    public void setNavList(List<HdToolsItem> navList) {
        this.navList = navList;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIndexOfTag() {
        return indexOfTag;
    }

    public void setIndexOfTag(int indexOfTag) {
        this.indexOfTag = indexOfTag;
    }
}
