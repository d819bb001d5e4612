/*
 * Shared response base that holds a status code, error text, server time and tracking info, plus
 * many optional payload fields that have getters only. retOK and retError build bare status-only
 * instances, and setError assigns the code and text together. fillCommonResData copies the four
 * status fields from one response into another, so a subclass can take on a result built by the
 * factories. Payload fields without setters stay null unless a deserializer fills them.
 */
package com.bravero.webser.commons.api;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.mall.MallOrderTip;
import com.dw.btime.dto.mall.MallRecommendDTO;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * Base of every API response: rc is 0 on success, otherwise an error code with errorInfo.
 */
public class CommonRes implements Serializable {

    /**
     * A fixed version keeps serialized instances compatible while the class changes in ways that
     * serialization tolerates.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is the AdBanner from the ad.api package, a different class from the advertisement.api
     * AdBanner.
     */
    private AdBanner adBanner;
    private String logTrackInfo;
    private String errorInfo;
    /**
     * Starts as null. retOK sets 0 and retError sets the given code, so null means that neither
     * factory nor setter has run.
     */
    private Integer rc;
    private Integer ccdVersion;
    /**
     * Set only through setServerTime or fillCommonResData; neither factory stamps a time.
     */
    private Date serverTime;
    private String serAppInfo;
    private String msgInfo;
    private List<Relative> relatives;
    private MallOrderTip orderTip;
    private MallRecommendDTO mallRecommend;
    private List<ClientPhotoConfigData> photoConfigDatas;
    private List<ClientVideoBitrateData> videoBitrateList;
    private Integer httpUrlConnection;
    private List<SelfButtonGroupDTO> buttonGroupDTOS;
    private List<InviteContentInfo> inviteContentInfos;
    private Date cancellationDate;
    private List<User> userInfos;
    private List<String> matchWords;
    private Boolean registered;

    /**
     * Returns a plain CommonRes, not a subclass. A typed response has to set rc to 0 itself or
     * copy it with fillCommonResData.
     */
    public static CommonRes retOK() {
        CommonRes res = new CommonRes();
        res.setRc(0);
        return res;
    }

    /**
     * Example: retError(5, "bad") yields rc 5 and errorInfo "bad", with serverTime, logTrackInfo
     * and every payload left null.
     */
    public static CommonRes retError(int rc, String errorInfo) {
        CommonRes res = new CommonRes();
        res.setError(rc, errorInfo);
        return res;
    }

    /**
     * Copies only rc, errorInfo, serverTime and logTrackInfo; the target's payload fields are
     * untouched. A null on either side makes the call a no-op instead of throwing.
     */
    protected static void fillCommonResData(CommonRes target, CommonRes source) {
        if (target == null || source == null) {
            return;
        }
        target.rc = source.rc;
        target.errorInfo = source.errorInfo;
        target.serverTime = source.serverTime;
        target.logTrackInfo = source.logTrackInfo;
    }

    /**
     * Writes code and text together, so the code never keeps a message left over from an earlier
     * status. The int is boxed into rc.
     */
    public void setError(int rc, String errorInfo) {
        this.rc = rc;
        this.errorInfo = errorInfo;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * fillCommonResData carries this value across, so tracking info follows a status that is
     * copied into a subclass.
     */
    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * Changes only the text; rc keeps whatever value it had.
     */
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Returns the boxed code. Comparing it directly with 0 unboxes it and throws
     * NullPointerException when rc was never set.
     */
    public Integer getRc() {
        return rc;
    }

    /**
     * Accepts null, which clears the status. Unlike setError, it leaves errorInfo as it was.
     */
    public void setRc(Integer rc) {
        this.rc = rc;
    }

    public Integer getCcdVersion() {
        return ccdVersion;
    }

    public Date getServerTime() {
        return serverTime;
    }

    /**
     * Set by hand or by fillCommonResData; nothing here fills it with the current time
     * automatically.
     */
    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public String getSerAppInfo() {
        return serAppInfo;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public List<Relative> getRelatives() {
        return relatives;
    }

    public MallOrderTip getOrderTip() {
        return orderTip;
    }

    public MallRecommendDTO getMallRecommend() {
        return mallRecommend;
    }

    public List<ClientPhotoConfigData> getPhotoConfigDatas() {
        return photoConfigDatas;
    }

    public List<ClientVideoBitrateData> getVideoBitrateList() {
        return videoBitrateList;
    }

    public Integer getHttpUrlConnection() {
        return httpUrlConnection;
    }

    public List<SelfButtonGroupDTO> getButtonGroupDTOS() {
        return buttonGroupDTOS;
    }

    public List<InviteContentInfo> getInviteContentInfos() {
        return inviteContentInfos;
    }

    public Date getCancellationDate() {
        return cancellationDate;
    }

    public List<User> getUserInfos() {
        return userInfos;
    }

    public List<String> getMatchWords() {
        return matchWords;
    }

    /**
     * Boxed Boolean with three states: true, false, or null when the value was never provided.
     */
    public Boolean getRegistered() {
        return registered;
    }
}
