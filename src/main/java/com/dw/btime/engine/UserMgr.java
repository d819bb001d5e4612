/*
 * Handles the account side of the app through the inherited mRPCClient: password, phone-code and
 * SNS login, registration, logout, profile fetch and update, password and binding changes, account
 * cancellation, and avatar upload and download. Each request method builds its parameters, passes
 * account names, passwords, codes and SNS ids through PwdMaker.encode, and hands mRPCClient an
 * OnResponseListener; most methods return the request ID. The listeners' afterResponse hooks write
 * results into the shared Config reached through BTEngine.singleton(), chiefly the cached UserData
 * and the logout flag, and add extra values to resultData. Avatar work also needs the Context
 * saved by init, to read dimensions and copy photos.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.dto.cancellation.NotificationInfoRes;
import com.dw.btime.dto.cancellation.VerificationInfoRes;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.bravero.webser.identification.api.IIdentification;
import com.bravero.webser.identification.api.IdentUserDataRes;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.bravero.webser.identification.api.IdentificationPhoneValidationRes;
import com.dw.btime.dto.user.LoginParam;
import com.bravero.webser.user.api.LoginRes;
import com.dw.btime.dto.user.PasswordParam;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.SnsAccountListRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.dto.user.UserDataRes;
import com.dw.btime.dto.user.UserProfileRes;
import com.bravero.webser.user.api.membership.dto.UserMembershipInfoDTO;
import com.dw.btime.engine.dao.ReactBundleDao;
import com.dw.btime.engine.dao.UserDao;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.btime.rn.ReactBundleItem;
import com.dw.btime.rn.manager.BTReactManager;
import com.dw.btime.rn.manager.BTReactViewLoadManager;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor, init and uninit are package-private, so only code in com.dw.btime.engine can
 * create and set up this manager; mRPCClient and releaseClient come from BaseMgr.
 */
public class UserMgr extends BaseMgr {
    /**
     * Callback for uploadHead. retCode is the server's rc when a response arrived; otherwise it is
     * 100 when no temp file could be made, 106 when copying the photo failed, or 107 when the
     * upload ended without a response. fileData is null unless the server returned one. The name
     * clashes with com.dw.btime.engine.FileUploadListener, so uploadHead spells that one out in
     * full.
     */
    public interface FileUploadListener {
        void onFileUpload(int retCode, int requestID, FileData fileData);
    }
    /**
     * Set by init and read by uploadHead, downloadAvatar and the logout listener through
     * getAvatarPath. It is null until init runs, and getAvatarPath then returns null.
     */
    private Context context;

    UserMgr() {
        super("RPC-UserMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
        this.context = context;
    }

    void uninit() {
        // Releases only the RPC client and keeps the saved context.
        releaseClient();
    }

    @Override
    void releaseClient() {
        super.releaseClient();
    }

    /**
     * Returns the same object as getMyUserData: the user cached in Config, or null when nobody is
     * cached.
     */
    public UserData getUserData() {
        return BTEngine.singleton().getConfig().getUser();
    }

    /**
     * Returns 0 when no user is cached or its UID is null, so 0 also means no user. getProfile
     * checks uid > 0 before comparing with this value.
     */
    public long getUID() {
        long uid = 0;
        UserData userData = BTEngine.singleton().getConfig().getUser();
        if (userData != null && userData.getUID() != null) {
            Long uidVal = userData.getUID();
            if (uidVal != null) {
                uid = uidVal;
            }
        }
        return uid;
    }

    public String getTrackInfo() {
        // Reads the Config user through getMyUserData and returns null when nobody is cached.
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        if (userData != null) {
            return userData.getTrackinfo();
        }
        return null;
    }

    /**
     * Password login, which can also be tied to an SNS account. The account and pwd go in the
     * LoginParam body with accountType 0. When snsAccount is given, its encoded snsUid, snsType
     * and replaceExisted are sent as query parameters.
     */
    public int login(final String account, final String pwd, final String areaCode, final SnsAccount snsAccount,
                     final boolean replaceExisted) {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                // Config changes only for rc 0 with a non-null LoginRes. On any other rc the
                // cached user and the logout flag stay as they were.
                if (rc == 0) {
                    LoginRes res = (LoginRes) rs;
                    if (res != null) {
                        Config config = BTEngine.singleton().getConfig();
                        UserData user = res.getUserData();
                        if (user != null) {
                            // The cached copy gets the fixed pwd "12345", not the password entered
                            // here. hasPwd, continueBinding, emailBinding and
                            // requestCancellationRevoke set the same value. unBindPhone and
                            // unBindEmail set it to null when the other credential is empty.
                            user.setPwd("12345");
                        }
                        // setUser runs even when the response has no user data, which leaves no
                        // cached user while the logout flag is cleared. isLogin still returns
                        // false in that case, because it needs a user with a UID.
                        config.setUser(user);
                        config.setLogout(false);
                        // Discards what logout stored through setOfflineKeepingUserData.
                        config.clearOfflineKeepingUserData();
                    }
                }
                // This flag is set whatever rc is, so the receiver can tell an SNS-linked attempt
                // from a plain one even when it fails.
                if (snsAccount != null) {
                    resultData.putBoolean("from_sns_bind", true);
                }
            }
        };

        String host = "/user/login";
        // Stays null for plain logins, so no query parameters are sent.
        Map<String, Object> params = null;
        if (snsAccount != null) {
            params = new HashMap<>();
            params.put("snsUid", PwdMaker.encode(snsAccount.getSnsUid()));
            params.put("snsType", snsAccount.getSnsType());
            params.put("replaceExisted", replaceExisted);
        }

        LoginParam pm = new LoginParam();
        pm.setAccount(PwdMaker.encode(account));
        pm.setPwd(PwdMaker.encode(pwd));
        pm.setAccountType(0);
        // A null or empty areaCode is left unset rather than sent as an empty value.
        if (!TextUtils.isEmpty(areaCode)) {
            pm.setAreaCode(areaCode);
        }
        return mRPCClient.runPostHttps(host, params, pm, LoginRes.class, onResponseListener);
    }

    /**
     * Keeps the offline copy of the user. Same as logout(clearFarm, false).
     */
    public int logout(final boolean clearFarm) {
        return logout(clearFarm, false);
    }

    /**
     * Clears local account state once the server call completes. The listener never checks rc, so
     * a failed logout request still wipes the cache. clearFarm also drops the farm data, the farm
     * database and the relationship list. skipOfflineSave skips setOfflineKeepingUserData.
     */
    public int logout(final boolean clearFarm, final boolean skipOfflineSave) {
        // Runs at once, before the request is sent; the rest of the cleanup waits for the
        // listener.
        AliAnalytics.logoutUser();

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                final Config config = BTEngine.singleton().getConfig();
                UserData userData = config.getUser();
                // This must come before setUser(null) because it reads the current user. It stores
                // that user with the avatar path from getAvatarPath, which for http avatars is the
                // same file name downloadAvatar writes.
                if (userData != null && !skipOfflineSave) {
                    config.setOfflineKeepingUserData(userData, getAvatarPath(context, userData.getAvatar(), userData.getUID()));
                }
                config.setUser(null);
                config.setUserMemberShipInfoDTo(null);
                config.setToken(null);
                config.setLogout(true);
                config.setSinaAuthInfo(null);
                config.setQQAuthInfo(null);
                BTEngine.singleton().deleteAllDB();
                config.setMallCartCount(0);
                BTEngine.singleton().getConfig().setLoginType(0);
                BTEngine.singleton().getConfig().setUserRemindConfig(null);
                BTEngine.singleton().getConfig().setModuleSwitch("");
                BTEngine.singleton().getConfig().setModuleFlag("");
                BTEngine.singleton().getConfig().setHasAdjustLargeFont(false);
                BTEngine.singleton().getConfig().removeCommunityIds();
                BTEngine.singleton().getConfig().setMsgContentLastViewId(0);
                BTEngine.singleton().getConfig().setMsgFollowLastViewId(0);
                BTEngine.singleton().getConfig().setMsgLikeLastViewId(0);
                BTEngine.singleton().getConfig().removeVaccTimeKey();
                // With clearFarm false, the farm list, farm database and relationship list survive
                // the logout.
                if (clearFarm) {
                    BTEngine.singleton().getConfig().setFarmDataList(null);
                    BTEngine.singleton().getConfig().clearFarmDb();
                    BTEngine.singleton().getConfig().setRelationshipList(null);
                }

                // Gesture data is cleared on every logout, whatever clearFarm and skipOfflineSave
                // are.
                GesturePWDUtils.clearGestureData();
                BTEngine.singleton().getConfig().setParentingFlagCloudTime(-1);
                BTEngine.singleton().getConfig().setParentingFlagLocalTime(-1);
                BTEngine.singleton().getConfig().setParentingBabyFlagCloudTime(-1);
                BTEngine.singleton().getConfig().setParentingBabyFlagLocalTime(-1);
                BTEngine.singleton().getConfig().setAdScreenLocalTime(0L);
                BTEngine.singleton().getConfig().setRepeatedBabysNeed2Merge(null);
                BTEngine.singleton().getConfig().setRepeatedBabysNot2Merge(null);
                BTEngine.singleton().getConfig().setLastSyncGetuiTokenTime(0L);
                BTEngine.singleton().getConfig().setLastSyncXiaomiTokenTime(0L);
                BTEngine.singleton().getConfig().setLastSyncHuaweiTokenTime(0L);
                BTEngine.singleton().getConfig().setGetuiClientId(null);
                config.setSerAppInfo("");
                BTEngine.singleton().getConfig().setSearchHotKeys(null);
                BTEngine.singleton().getConfig().setForumSearchHotKeys(null);
                BTEngine.singleton().getConfig().setArticleSearchHotKeys(null);
                BTEngine.singleton().getConfig().setCommunitySearchHotKeys(null);
                BTEngine.singleton().getConfig().setFoodSearchHotKeys(null);
                BTEngine.singleton().getConfig().setRecipeSearchHotKeys(null);
                BTEngine.singleton().getConfig().setUserConfigGetTime(0);
                BTEngine.singleton().getConfig().setEventFlagLocalTime(0);
                BTEngine.singleton().getConfig().setEventFlagCloudTime(0);
                BTEngine.singleton().getConfig().setEventLocalTime(-1L);
                BTEngine.singleton().getConfig().setEventCloudTime(0);
                BTEngine.singleton().getConfig().setBabyUpdateLocalTime(-1L);
                BTEngine.singleton().getConfig().setBabyUpdateCloudTime(0L);
                BTEngine.singleton().getConfig().setSaleLocalTime(-1);
                BTEngine.singleton().getConfig().setSaleCloudTime(0);
                BTEngine.singleton().getConfig().setNeedRefreshConfig(true);
                BTEngine.singleton().getConfig().setMallAreaItemCount(0);
                BTEngine.singleton().getConfig().setParentingCount(0);
                BTEngine.singleton().getConfig().setMallMainUrl(null);
                BTEngine.singleton().getConfig().clearUpdateGrowthTime();
                BTEngine.singleton().getConfig().clearUpdatePgntWeightTime();
                BTEngine.singleton().getConfig().setMallSearchSupport(true, true);
                BTEngine.singleton().getConfig().removeMallSecKillHours();
                BTEngine.singleton().getConfig().removeMallSecKillLocalTopicDate();
                BTEngine.singleton().getConfig().removeMallSecKillTopicDate();
                BTEngine.singleton().getConfig().clearAdScreenLocalData();
                BTEngine.singleton().getConfig().setAdBannerLocalTime(0L);
                BTEngine.singleton().getConfig().setLastCheckAvatarTime(0L);
                BTEngine.singleton().getConfig().removeAdBannerBlackList();
                BTEngine.singleton().getConfig().setLastBBStoryCleanTime(0L);
                BTEngine.singleton().resetAuthDone();
                AliAnalytics.resetAliLogNum();
                BTEngine.singleton().getConfig().removeUpdateVersionItem();
                BTEngine.singleton().getAdScreenMgr().clearAdScreenLocalData();
                BTEngine.singleton().getTreasuryMgr().clearTempSp();
                BTEngine.singleton().getTreasuryMgr().setUserPreferenceNull();
                BTEngine.singleton().getAdBannerMgr().resetAddActAdRefreshTime();
                BTEngine.singleton().getAdBannerMgr().resetPgntAdRequestTime();
                BTEngine.singleton().getBBStoryMgr().clearAll();
                BTEngine.singleton().getIdeaMgr().clearAll();
                // Deletes the cached files on disk; the clearAll call above covers the BBStory
                // manager itself.
                BTFileUtils.deleteFileOrFolder(Config.getBBStoryCachePath());
                BTEngine.singleton().getParentAstMgr().removeLastParentAstBabyId();
                BTEngine.singleton().getParentAstMgr().setNeedShowAddBaby(true);
                BTEngine.singleton().getParentAstMgr().setNeedShowPgntChanged(true);
                BTEngine.singleton().getTreasuryMgr().clearCache();
                BTEngine.singleton().getHdMgr().clearCache();
                BTExecutorService.shutdown();
                BtimeSwitcher.preTime = 0;
                BaoPaiModule.deleteAll();
                AliAnalytics.clearAllLog();

                // The bundle rows are read before they are deleted because deleteBundleFiles needs
                // the list to find the files on disk. Swapping the two calls would leave those
                // files behind.
                ArrayList<ReactBundleItem> bundles = ReactBundleDao.getInstance().queryAllBundlesFromServer();
                BTReactManager.getInstance().deleteBundleFiles(bundles);
                ReactBundleDao.getInstance().deleteAllBundlesFromServer();
                BTReactViewLoadManager.clear();
                FDMgr.instance().deleteAll();
            }
        };

        String host = "/user/logout";
        // Sends no parameters and no body. Locally, only the listener's side effects matter,
        // whatever CommonRes comes back.
        return mRPCClient.runPostHttps(host, null, null, CommonRes.class, onResponseListener);
    }

    /**
     * True only with a cached user that has a UID, the logout flag off, and a status other than 3.
     * Example: a user with UID 7, logout false and status 3 counts as not logged in, while
     * isCancellationing returns true for the same user.
     */
    public boolean isLogin() {
        UserData userData = BTEngine.singleton().getConfig().getUser();
        boolean isCancelling = false;
        if (userData != null && userData.getStatus() != null
                && userData.getStatus() == 3) {
            isCancelling = true;
        }
        return userData != null && userData.getUID() != null
                && !BTEngine.singleton().getConfig().isLogout() && !isCancelling;
    }

    /**
     * Ignores the logout flag and the UID. A logged-out user still cached with status 3 returns
     * true.
     */
    public boolean isCancellationing() {
        UserData userData = BTEngine.singleton().getConfig().getUser();
        return (userData != null && userData.getStatus() != null
                && userData.getStatus() == 3);
    }

    /**
     * A null uid, no cached user, or a user without a UID all give false. Otherwise the boxed
     * Longs are compared with equals, so equal values match even when they are different Long
     * instances.
     */
    public boolean isCurrentUser(Long uid) {
        UserData userData = BTEngine.singleton().getConfig().getUser();
        if (uid == null || userData == null || userData.getUID() == null)
            return false;
        return userData.getUID().equals(uid);
    }

    /**
     * Sends the whole UserData as the body and, on rc 0, merges the sent fields into the cached
     * user. data is changed in place: its pwd becomes the encoded form before sending, and the
     * original text is kept in the local pwd for the merge.
     */
    public int updateProFile(final UserData data, final boolean fromValidate, final int updateType) {
        String pwd = data.getPwd();
        // If encoding throws an exception or runs out of memory, the method returns -1 and sends
        // nothing.
        try {
            data.setPwd(PwdMaker.encode(pwd));
        } catch (Exception ex) {
            return -1;
        } catch (OutOfMemoryError e) {
            return -1;
        }

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    Config config = BTEngine.singleton().getConfig();
                    UserData user = config.getUser();
                    if (user != null) {
                        // areaCode is copied unconditionally, so a null areaCode in data clears
                        // the cached one. The other fields are copied only when non-null, or
                        // non-empty for strings, so a field left null in data keeps its cached
                        // value.
                        user.setAreaCode(data.getAreaCode());
                        if (data.getGeoEnabled() != null) {
                            user.setGeoEnabled(data.getGeoEnabled());
                        }
                        if (data.getAccountType() != null) {
                            user.setAccountType(data.getAccountType());
                        }
                        if (data.getActiNum() != null) {
                            user.setActiNum(data.getActiNum());
                        }
                        if (!TextUtils.isEmpty(data.getAvatar())) {
                            user.setAvatar(data.getAvatar());
                        }
                        if (data.getBabyBirthday() != null) {
                            user.setBabyBirthday(data.getBabyBirthday());
                        }
                        if (data.getBirthday() != null) {
                            user.setBirthday(data.getBirthday());
                        }
                        if (!TextUtils.isEmpty(data.getCity())) {
                            user.setCity(data.getCity());
                        }
                        // Unlike the other text fields, des is written even when null or empty,
                        // but only when updateType is 5. Only that update type can clear des, and
                        // other types never touch it.
                        if (updateType == 5) {
                            user.setDes(data.getDes());
                        }
                        if (!TextUtils.isEmpty(data.getEmail())) {
                            user.setEmail(data.getEmail());
                        }
                        if (!TextUtils.isEmpty(data.getGender())) {
                            user.setGender(data.getGender());
                        }
                        if (data.getLastLogin() != null) {
                            user.setLastLogin(data.getLastLogin());
                        }
                        if (!TextUtils.isEmpty(data.getLocation())) {
                            user.setLocation(data.getLocation());
                        }
                        if (data.getMaxSpace() != null) {
                            user.setMaxSpace(data.getMaxSpace());
                        }
                        if (data.getMsgNum() != null) {
                            user.setMsgNum(data.getMsgNum());
                        }
                        if (!TextUtils.isEmpty(data.getName())) {
                            user.setName(data.getName());
                        }
                        if (!TextUtils.isEmpty(data.getPhone())) {
                            user.setPhone(data.getPhone());
                        }
                        if (!TextUtils.isEmpty(data.getProvince())) {
                            user.setProvince(data.getProvince());
                        }
                        if (data.getRegAppid() != null) {
                            user.setRegAppid(data.getRegAppid());
                        }
                        if (data.getRegDeviceid() != null) {
                            user.setRegDeviceid(data.getRegDeviceid());
                        }
                        if (data.getRegTime() != null) {
                            user.setRegTime(data.getRegTime());
                        }
                        if (!TextUtils.isEmpty(data.getScreenName())) {
                            user.setScreenName(data.getScreenName());
                        }
                        if (data.getStatus() != null) {
                            user.setStatus(data.getStatus());
                        }
                        if (data.getUsedSpace() != null) {
                            user.setUsedSpace(data.getUsedSpace());
                        }
                        // Uses the pwd captured before encoding. Any non-null pwd, even an empty
                        // string, sets the cached pwd to "12345"; a null pwd leaves the cached one
                        // alone.
                        if (pwd != null) {
                            user.setPwd("12345");
                        }
                    }
                    // The cached object was changed in place above, and setUser then passes it
                    // back to Config.
                    if (user != null) {
                        config.setUser(user);
                    }
                    // Runs on rc 0 even when no user was cached.
                    config.setLogout(false);
                }
                // These extras and both messages are sent whatever rc is, so receivers also hear
                // of failed updates. msg.arg1 carries updateType.
                resultData.putBoolean("isFromValidate", fromValidate);
                resultData.putInt("user_update_type", updateType);
                Message msg = Message.obtain();
                msg.arg1 = updateType;
                BTEngine.singleton().getMessageLooper().sendMessage("im_own_user_update", msg);
                BTEngine.singleton().getMessageLooper().sendMessage("key_update_own_info", msg);
            }
        };

        String host = "/user/profile/update";
        return mRPCClient.runPostHttps(host, null, data, CommonRes.class, onResponseListener);
    }

    /**
     * Only non-empty values are sent, so with all three empty the request goes out with an empty
     * parameter map. phone and email are encoded; areaCode is sent as given.
     */
    public int resetPwd(String phone, String email, String areaCode) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            params.put("email", PwdMaker.encode(email));
        }
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", PwdMaker.encode(phone));
        }
        if (!TextUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
            }
        };

        String host = "/user/pwd/reset";
        return mRPCClient.runPostHttps(host, params, null, CommonRes.class, onResponseListener);
    }

    /**
     * Registers a user with data as the body. data's pwd is replaced in place by its encoded form
     * before sending, so the caller's object no longer holds the plain value.
     */
    public int register(final UserData data, boolean afterTrial, boolean autoLogin,
                        String validationCode, boolean simple, String openID, int snsType, final String avatarPath,
                        boolean checkCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("afterTrial", afterTrial);
        params.put("autoLogin", autoLogin);
        // simple is sent inverted: true becomes 0 and false becomes 1.
        params.put("simple", !simple ? 1 : 0);
        // A non-empty validationCode is encoded only when simple is true and sent as given
        // otherwise; an empty one is left out. openID, snsType and checkCode are always put,
        // openID even when null.
        if (!TextUtils.isEmpty(validationCode)) {
            if (simple) {
                params.put("validationCode", PwdMaker.encode(validationCode));
            } else {
                params.put("validationCode", validationCode);
            }
        }
        params.put("openID", openID);
        params.put("snsType", snsType);
        params.put("checkCode", checkCode);
        data.setPwd(PwdMaker.encode(data.getPwd()));
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
                // The avatar upload starts from onResponse on rc 0, separately from the Config
                // update in afterResponse. It is skipped when avatarPath is empty.
                if (rc == 0) {
                    if (!TextUtils.isEmpty(avatarPath)) {
                        Utils.uploadAvatarAsyn(avatarPath);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                // Logged for every rc, failures included, with rc as the last argument.
                AliAnalytics.logAppMonitor("Register_API", "Page_AppMonitor", null, rc);
                if (rc == 0) {
                    LoginRes res = (LoginRes) rs;
                    if (res != null) {
                        Config config = BTEngine.singleton().getConfig();
                        config.setUser(res.getUserData());
                        config.setLogout(false);
                        // Registration always records login type 0, while loginBySns records the
                        // SNS type.
                        config.setLoginType(0);
                        config.clearOfflineKeepingUserData();
                    }
                }
            }
        };

        String host = "/user/reg";
        return mRPCClient.runPostHttps(host, params, data, LoginRes.class, onResponseListener);
    }

    /**
     * snsAccount is changed in place: its snsUid is replaced with the encoded value and the object
     * is sent as the body. Calling again with the same object would encode the already encoded
     * value.
     */
    public int loginBySns(SnsAccount snsAccount, boolean autoRegister) {
        Map<String, Object> params = new HashMap<>();
        params.put("autoRegister", autoRegister);
        String snsID = snsAccount.getSnsUid();
        // snsType is read into a final local so the listener can record it as the login type.
        final int snsType = snsAccount.getSnsType();
        snsAccount.setSnsUid(PwdMaker.encode(snsID));

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    LoginRes res = (LoginRes) rs;
                    if (res != null) {
                        Config config = BTEngine.singleton().getConfig();
                        config.setUser(res.getUserData());
                        config.setLogout(false);
                        config.setLoginType(snsType);
                        config.clearOfflineKeepingUserData();
                    }
                }
            }
        };

        String host = "/user/login/sns";
        return mRPCClient.runPostHttps(host, params, snsAccount, LoginRes.class, onResponseListener);
    }

    /**
     * Both passwords are encoded into a PasswordParam. The cached user is not touched, whatever
     * the result.
     */
    public int changePwd(String oldPwd, String newPwd) {
        PasswordParam pm = new PasswordParam();
        pm.setOldPwd(PwdMaker.encode(oldPwd));
        pm.setNewPwd(PwdMaker.encode(newPwd));

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
            }
        };

        String host = "/user/password/change";
        return mRPCClient.runPostHttps(host, null, pm, CommonRes.class, onResponseListener);
    }

    /**
     * A GET request. rc 0 sets the cached user's pwd to "12345". rc 2016 replaces the cached user
     * with updUser as passed in, even when it is null. Any other rc leaves Config alone.
     */
    public int hasPwd(final UserData updUser) {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                Config config = BTEngine.singleton().getConfig();
                UserData user = config.getUser();
                if (rc == 0) {
                    if (user != null) {
                        user.setPwd("12345");
                        config.setUser(user);
                    }
                } else if (rc == 2016) {
                    config.setUser(updUser);
                }
            }
        };
        String host = "/user/has/pwd";
        return mRPCClient.runGetHttps(host, null, CommonRes.class, onResponseListener, null);
    }

    /**
     * Scales the photo at filePath into a temp file and uploads it as an avatar. The request ID is
     * returned at once, and the result arrives later through uploadListener from background
     * threads.
     */
    public int uploadHead(final String filePath, final FileUploadListener uploadListener) {
        final String tempPath;
        String fileType = BTFileUtils.getFileType(filePath);
        if (fileType == null) {
            fileType = null;
        }
        File tmp = null;
        try {
            tmp = File.createTempFile("avatar", fileType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If no temp file could be made, the listener hears 100 with request ID 0 and the method
        // returns 0 without starting any thread.
        if (tmp == null) {
            if (uploadListener != null) {
                uploadListener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        tempPath = tmp.getAbsolutePath();
        // The ID is generated up front so the caller can match the later callback. The upload
        // itself goes through FileUploadRunnable, not through a runPostHttps call.
        final int requestID = mRPCClient.generateRequestID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                final File f = new File(tempPath);
                // createTempFile has already made an empty file at this path, and it is deleted
                // before copyPhoto writes there.
                if (f.exists()) {
                    f.delete();
                }
                try {
                    // copyPhoto receives 640, 640 and 85 as passed here. An OutOfMemoryException
                    // leaves ret false and is handled like any other copy failure.
                    ret = BTBitmapUtils.copyPhoto(context, filePath, tempPath, 640, 640, 85, false, 0, 0, null);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // On failure the listener hears 106 with the real requestID, and whatever
                // copyPhoto left at tempPath is removed.
                if (!ret) {
                    if (uploadListener != null) {
                        uploadListener.onFileUpload(106, requestID, null);
                    }
                    if (f.exists()) {
                        f.delete();
                    }
                    return;
                }
                LocalFileData data = new LocalFileData();
                String fType = BTFileUtils.getFileType(filePath);
                // The file type is looked up again from the source file's extension, not from the
                // temp file.
                data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fType));
                data.setUploadTempPath(tempPath);
                data.setFarm("avatar");
                // The size passed is the length of the scaled temp file. The upload runs on yet
                // another thread, so this worker thread ends right after starting it.
                FileUploadRunnable uploadRunnable = new FileUploadRunnable(data, f.length(),
                        new com.dw.btime.engine.FileUploadListener() {
                            @Override
                            public void onNewProgress(LocalFileData fileData, int sid, long packSize) {
                            }

                            @Override
                            public void onFileUploadDone(LocalFileData fileData, FileDataRes res, String error) {
                                // 107 remains the rc only when res is null; otherwise the server's
                                // rc is used.
                                int rc = 107;
                                FileData fileD = null;
                                if (res != null) {
                                    rc = res.getRc();
                                    // rc 6001 is also logged to Flurry, with From set to the
                                    // upload source, before the usual callback.
                                    if (rc == 6001) {
                                        Map<String, String> args = new HashMap<String, String>();
                                        args.put("From", "upload user head");
                                        Flurry.logEvent("Error File Upload Fail", args);
                                    }
                                    fileD = res.getFileData();
                                    // On success the temp file is renamed to the second entry
                                    // returned by getLargeImageUrl and registered with
                                    // FileCacheMgr, so the uploaded image stays on disk under that
                                    // name.
                                    if (rc == 0 && fileD != null) {
                                        String[] possibleUrl = ImageUrlUtil.getLargeImageUrl(fileD);
                                        if (possibleUrl != null) {
                                            File newFile = new File(fileData.getUploadTempPath());
                                            newFile.renameTo(new File(possibleUrl[1]));
                                            FileCacheMgr.Instance().addFile(possibleUrl[1]);
                                        }
                                    }
                                }
                                if (uploadListener != null) {
                                    uploadListener.onFileUpload(rc, requestID, fileD);
                                }
                                // Runs after the callback. A successful rename leaves nothing at
                                // tempPath, so this removes the file only when no rename took
                                // place or the rename failed.
                                File f = new File(tempPath);
                                if (f.exists()) {
                                    f.delete();
                                }
                            }

                            @Override
                            public void onNewActProgress(LocalFileData fileData, int aid, long packSize) {
                            }

                            @Override
                            public void onFileUploadDone(LocalFileData fileData, int rc) {
                            }
                        }, 0, 0, -1);
                Thread mThread = new Thread(uploadRunnable);
                mThread.start();
            }
        }).start();

        return requestID;
    }

    /**
     * Fetches a user's profile by uid. For the signed-in user, the Config user and membership info
     * are replaced. For anyone else, the UserDao row is deleted and inserted again. The uid is put
     * into resultData whatever rc is.
     */
    public int getProfile(final long uid, final boolean checkAvatar) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
                // Avatar checks run only when the caller asks for them.
                if (!checkAvatar)
                    return;
                if (rc == 0) {
                    UserProfileRes res = (UserProfileRes) rs;
                    if (res != null) {
                        UserData user = res.getUserData();
                        if (user == null)
                            return;
                        String avatar = user.getAvatar();
                        if (TextUtils.isEmpty(avatar))
                            return;
                        // Only avatars whose URL contains "http" (which also matches https) and
                        // not the host string tested here are saved locally.
                        if (avatar.contains("http") && !avatar.toLowerCase().contains("qbb6.com")) {
                            long time = System.currentTimeMillis();
                            long preTime = BTEngine.singleton().getConfig().getLastCheckAvatarTime();
                            // 604800000 ms is seven days. Example: with the last check at time T,
                            // a response at T plus six days skips the download and one at T plus
                            // eight days goes ahead. The new time is stored before the download
                            // starts, so a failed download also waits another seven days.
                            if (time - preTime > 604800000L) {
                                BTEngine.singleton().getConfig().setLastCheckAvatarTime(time);
                                if (user.getUID() != null) {
                                    downloadAvatar(avatar, user.getUID());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    UserProfileRes res = (UserProfileRes) rs;
                    if (res != null && res.getUserData() != null) {
                        // uid > 0 guards against getUID returning 0 when nobody is cached, which
                        // would otherwise match a request for uid 0.
                        if (uid > 0 && getUID() == uid) {
                            //更新自己用户资料
                            BTEngine.singleton().getSpMgr().setUpdateUserDataTime();
                            BTEngine.singleton().getConfig().setUser(res.getUserData());
                            UserData userData = res.getUserData();
                            // Membership info is replaced only when present; a response without it
                            // keeps the cached DTO.
                            if (userData.getUserMembershipInfoDTO() != null) {
                                BTEngine.singleton().getConfig().setUserMemberShipInfoDTo(userData.getUserMembershipInfoDTO());
                            }
                        } else {
                            // Deleting and then inserting replaces any stored row for that uid
                            // with the fresh copy.
                            UserDao.Instance().delete(uid);
                            UserDao.Instance().insert(res.getUserData());
                        }
                    }
                }
                resultData.putLong("uid", uid);
            }
        };

        String host = "/user/profile/get";
        return mRPCClient.runGetHttps(host, params, UserProfileRes.class, onResponseListener, null);
    }

    /**
     * Links an SNS account to UID. Like loginBySns, it encodes snsUid in place on the caller's
     * object. The SNS type is put into resultData whatever rc is. The cached SNS accounts are not
     * updated here, only by getSnsAccountList.
     */
    public int bindSns(SnsAccount snsAccount, boolean replaceExisted, long UID) {
        final int snsType = snsAccount.getSnsType();
        snsAccount.setSnsUid(PwdMaker.encode(snsAccount.getSnsUid()));

        Map<String, Object> params = new HashMap<>();
        params.put("UID", UID);
        params.put("replaceExisted", replaceExisted);

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                resultData.putInt("sns_type", snsType);
            }
        };

        String host = "/user/bind/sns";
        return mRPCClient.runPostHttps(host, params, snsAccount, UserDataRes.class, onResponseListener);
    }

    /**
     * Encodes snsUid in place, as bindSns does. The SNS type is put into resultData whatever rc
     * is, and the cached accounts in Config are left alone.
     */
    public int unBindSns(SnsAccount snsAccount) {
        final int snsType = snsAccount.getSnsType();
        snsAccount.setSnsUid(PwdMaker.encode(snsAccount.getSnsUid()));

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                resultData.putInt("sns_type", snsType);
            }
        };

        String host = "/user/unbind/sns";
        return mRPCClient.runPostHttps(host, null, snsAccount, CommonRes.class, onResponseListener);
    }

    /**
     * Rebuilds the three cached SNS accounts from the server list. A type found in the list
     * updates its cached account, or a new one, with uid, token and screen name. A type missing
     * from a non-empty list is cleared, and a null or empty list clears all three. Config is
     * untouched when rc is not 0 or the response is null.
     */
    public int getSnsAccountList() {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    SnsAccountListRes res = (SnsAccountListRes) rs;
                    if (res != null) {
                        List<SnsAccount> list = res.getList();
                        Config config = BTEngine.singleton().getConfig();
                        boolean qq = false, sina = false, wechat = false;
                        if (list != null && list.size() > 0) {
                            int size = list.size();
                            for (int i = 0; i < size; i++) {
                                SnsAccount account = list.get(i);
                                // Entries that are null, have a null type or have a type other
                                // than 1, 2 or 4 are skipped. If one type appears twice, the later
                                // entry overwrites the earlier one.
                                if (account != null && account.getSnsType() != null) {
                                    if (account.getSnsType() == 2) {
                                        qq = true;
                                        QQAccount acc = config.getQQAccount();
                                        if (acc == null) {
                                            acc = new QQAccount();
                                        }
                                        acc.setOpenId(account.getSnsUid());
                                        acc.setToken(account.getSnsToken());
                                        acc.setScreenName(account.getScreenName());
                                        config.setQQAccount(acc);
                                    } else if (account.getSnsType() == 1) {
                                        sina = true;
                                        SinaAccount acc = config.getSinaAccount();
                                        if (acc == null) {
                                            acc = new SinaAccount();
                                        }
                                        // 新浪微博使用的是unionId字段，所以要在这里特殊处理一下
                                        acc.setUnionId(account.getSnsUid());
                                        acc.setToken(account.getSnsToken());
                                        acc.setScreenName(account.getScreenName());
                                        config.setSinaAccount(acc);
                                    } else if (account.getSnsType() == 4) {
                                        wechat = true;
                                        WeiXinAccount acc = config.getWechatAccount();
                                        if (acc == null) {
                                            acc = new WeiXinAccount();
                                        }
                                        acc.setToken(account.getSnsToken());
                                        // The WeiXin account also keeps snsUid in its union id
                                        // field, through setUnionid.
                                        acc.setUnionid(account.getSnsUid());
                                        acc.setScreenName(account.getScreenName());
                                        config.setWechatAccount(acc);
                                    }
                                }
                            }
                            // Example: a list holding only type 4 sets the WeiXin account and
                            // clears any cached QQ and Sina accounts.
                            if (!qq) {
                                if (config.getQQAccount() != null) {
                                    config.setQQAccount(null);
                                }
                            }
                            if (!sina) {
                                if (config.getSinaAccount() != null) {
                                    config.setSinaAccount(null);
                                }
                            }
                            if (!wechat) {
                                if (config.getWechatAccount() != null) {
                                    config.setWechatAccount(null);
                                }
                            }
                        } else {
                            config.setQQAccount(null);
                            config.setSinaAccount(null);
                            config.setWechatAccount(null);
                        }
                    }
                }
            }
        };

        String host = "/user/sns/list/get";
        return mRPCClient.runGetHttps(host, null, SnsAccountListRes.class, onResponseListener, null);
    }

    /**
     * Checks account and password with the same encoded LoginParam that login builds, but never
     * touches Config. activityType is not sent; it is only put into resultData.
     */
    public int verifyAccount(final String account, final String pwd, String areaCode, final int activityType) {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                resultData.putInt("key_vertify_activity_type", activityType);
            }
        };

        String host = "/user/verify";
        LoginParam pm = new LoginParam();
        pm.setAccount(PwdMaker.encode(account));
        pm.setPwd(PwdMaker.encode(pwd));
        pm.setAccountType(0);
        if (!TextUtils.isEmpty(areaCode)) {
            pm.setAreaCode(areaCode);
        }
        return mRPCClient.runPostHttps(host, null, pm, CommonRes.class, onResponseListener);
    }

    /**
     * On rc 0 the cached phone is cleared. If the user also has no email, the cached pwd is set to
     * null as well, and the user is stored again.
     */
    public int unBindPhone() {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    Config config = BTEngine.singleton().getConfig();
                    UserData user = config.getUser();
                    if (user != null) {
                        user.setPhone(null);
                        // Example: a user with phone set and email empty ends with both phone and
                        // pwd null. With an email present, pwd keeps its value.
                        if (TextUtils.isEmpty(user.getEmail())) {
                            user.setPwd(null);
                        }
                        config.setUser(user);
                    }
                }
            }
        };

        String host = "/user/unbind/phone";
        return mRPCClient.runPostHttps(host, null, null, CommonRes.class, onResponseListener);
    }

    /**
     * Mirrors unBindPhone. On rc 0 the cached email is cleared, and pwd is cleared too when the
     * phone is empty.
     */
    public int unBindEmail() {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    Config config = BTEngine.singleton().getConfig();
                    UserData user = config.getUser();
                    if (user != null) {
                        user.setEmail(null);
                        if (TextUtils.isEmpty(user.getPhone())) {
                            user.setPwd(null);
                        }
                        config.setUser(user);
                    }
                }
            }
        };

        String host = "/user/unbind/email";
        return mRPCClient.runPostHttps(host, null, null, CommonRes.class, onResponseListener);
    }

    /**
     * Same value as getUserData.
     */
    public UserData getMyUserData() {
        return BTEngine.singleton().getConfig().getUser();
    }

    /**
     * Reads other users from UserDao, which getProfile fills. The signed-in user lives in Config
     * instead.
     */
    public UserData getUserDataByUID(long UID) {
        return UserDao.Instance().query(UID);
    }

    /**
     * True only when update returns 1; any other count gives false.
     */
    public boolean updateUserDataLocal(UserData userData) {
        return UserDao.Instance().update(userData) == 1;
    }

    /**
     * Set by getProfile for the signed-in user when the response carries it, and cleared on
     * logout.
     */
    public UserMembershipInfoDTO getUserMemberShipInfoDTo() {
        return BTEngine.singleton().getConfig().getUserMemberShipInfoDTo();
    }

    /**
     * Acts only on the server; local Config is unchanged.
     */
    public int logoutAllDevice() {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
            }
        };

        String host = "/user/logout/all/devices";
        return mRPCClient.runPostHttps(host, null, null, CommonRes.class, onResponseListener);
    }

    /**
     * phone is encoded, sendType and simple are sent as given, and areaCode is sent only when
     * non-empty. type is never sent; it is only put into resultData.
     */
    public int acquireVertifyCode(String phone, final int type, int sendType, int simple, String areaCode) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("phone", PwdMaker.encode(phone));
        parms.put("sendType", sendType);
        parms.put("simple", simple);
        if (!TextUtils.isEmpty(areaCode)) {
            parms.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                resultData.putInt("type", type);
            }
        };

        String host = "/identification/phone/cert/code/send";
        return mRPCClient.runPostHttps(host, parms, null, IdentValidationCodeRes.class,
                onResponseListener);
    }

    /**
     * Checks the code without logging in or changing Config. Both phone and code are encoded.
     */
    public int checkVertifyCode(String phone, String code, String areaCode) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("phone", PwdMaker.encode(phone));
        parms.put("code", PwdMaker.encode(code));
        if (!TextUtils.isEmpty(areaCode)) {
            parms.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
            }
        };

        String host = "/identification/phone/cert/code/check";
        return mRPCClient.runPostHttps(host, parms, null, IdentUserDataRes.class, onResponseListener);
    }

    //选择登录，输入验证码之后登录
    public int loginImmediately(String phone, String code, String areaCode, boolean encrypt) {
        // code is encoded only when encrypt is true; phone is always encoded. On rc 0 with user
        // data, the user is cached as returned, without the fixed pwd that login sets.
        Map<String, Object> parms = new HashMap<>();
        parms.put("phone", PwdMaker.encode(phone));
        if (encrypt) {
            parms.put("code", PwdMaker.encode(code));
        } else {
            parms.put("code", code);
        }
        if (!TextUtils.isEmpty(areaCode)) {
            parms.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    LoginRes res = (LoginRes) rs;
                    if (res != null && res.getUserData() != null) {
                        Config config = BTEngine.singleton().getConfig();
                        config.setUser(res.getUserData());
                        config.setLogout(false);
                        config.clearOfflineKeepingUserData();
                    }
                }
            }
        };

        String host = "/identification/phone/cert/code/login";
        return mRPCClient.runPostHttps(host, parms, null, LoginRes.class, onResponseListener);
    }

    /**
     * phone, code and both passwords are encoded. On success the returned user is cached with pwd
     * "12345" and the logout flag is cleared, but unlike the login paths the offline kept data is
     * not cleared. fromVertify is put into resultData whatever rc is.
     */
    public int continueBinding(String code, String phone, String pwd, String cmPasswd,
                               final boolean fromVertify, String areaCode) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("phone", PwdMaker.encode(phone));
        parms.put("code", PwdMaker.encode(code));
        parms.put("password", PwdMaker.encode(pwd));
        parms.put("confirmPassword", PwdMaker.encode(cmPasswd));
        if (!TextUtils.isEmpty(areaCode)) {
            parms.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    IdentUserDataRes res = (IdentUserDataRes) rs;
                    if (res != null && res.getUserData() != null) {
                        Config config = BTEngine.singleton().getConfig();
                        UserData user = res.getUserData();
                        user.setPwd("12345");
                        config.setUser(user);
                        config.setLogout(false);
                    }

                }
                resultData.putBoolean("isFromVertify", fromVertify);
            }
        };

        String host = "/identification/phone/rebind";
        return mRPCClient.runPostHttps(host, parms, null, IdentUserDataRes.class, onResponseListener);
    }

    /**
     * Passes loginValidate as false, which sends the registe validate type.
     */
    public int validatePhoneFromServer(String phone, boolean fromLogin, int simple, String areaCode) {
        return validatePhoneFromServer(phone, fromLogin, simple, areaCode, false);
    }

    public int validatePhoneFromServer(String phone, final boolean fromLogin, int simple,
                                       String areaCode, final boolean loginValidate) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("phone", PwdMaker.encode(phone));
        parms.put("simple", simple);
        if (!TextUtils.isEmpty(areaCode)) {
            parms.put("areaCode", areaCode);
        }
        // loginValidate chooses between the two IIdentification.PhoneValidateType values.
        // fromLogin is not sent; it is only put into resultData.
        parms.put("validateType", loginValidate ? IIdentification.PhoneValidateType.login : IIdentification.PhoneValidateType.registe);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                resultData.putBoolean("fromlogin", fromLogin);
            }
        };

        String host = "/identification/phone/validate";
        return mRPCClient.runPostHttps(host, parms, null, IdentificationPhoneValidationRes.class,
                onResponseListener);
    }

    //选择通过手机信息重置密码
    public void resetPwdandLogin(String phone, String code, String pwd,
                                 String cmPasswd, String areaCode) {
        // Returns nothing and discards the request ID from runPostHttps. On rc 0 the user is
        // cached as in loginImmediately.
        Map<String, Object> parms = new HashMap<>();
        parms.put("phone", PwdMaker.encode(phone));
        parms.put("code", PwdMaker.encode(code));
        if (!TextUtils.isEmpty(areaCode)) {
            parms.put("areaCode", areaCode);
        }
        parms.put("password", PwdMaker.encode(pwd));
        parms.put("confirmPassword", PwdMaker.encode(cmPasswd));
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    LoginRes res = (LoginRes) rs;
                    if (res != null && res.getUserData() != null) {
                        Config config = BTEngine.singleton().getConfig();
                        config.setUser(res.getUserData());
                        config.setLogout(false);
                        config.clearOfflineKeepingUserData();
                    }
                    // Checked apart from the user data, so a cancellation date is stored in SpMgr
                    // as epoch milliseconds even when the response has no user data.
                    if (res != null && res.getCancellationDate() != null) {
                        BTEngine.singleton().getSpMgr().updateCancellationDate(res.getCancellationDate().getTime());
                    }
                }
            }
        };

        String host = "/identification/phone/pwdreset/login";
        mRPCClient.runPostHttps(host, parms, null, LoginRes.class, onResponseListener);
    }

    /**
     * Works like continueBinding but for email and without a code. It returns nothing and discards
     * the request ID. fromBinding is put into resultData whatever rc is.
     */
    public void emailBinding(String email, String pwd, String cmPasswd, final boolean fromBinding) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("email", PwdMaker.encode(email));
        parms.put("password", PwdMaker.encode(pwd));
        parms.put("confirmPassword", PwdMaker.encode(cmPasswd));
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                if (rc == 0) {
                    IdentUserDataRes res = (IdentUserDataRes) rs;
                    if (res != null && res.getUserData() != null) {
                        Config config = BTEngine.singleton().getConfig();
                        UserData user = res.getUserData();
                        user.setPwd("12345");
                        config.setUser(user);
                        config.setLogout(false);
                    }

                }
                resultData.putBoolean("isFromEmailBinding", fromBinding);
            }
        };

        String host = "/identification/email/rebind";
        mRPCClient.runPostHttps(host, parms, null, IdentUserDataRes.class, onResponseListener);
    }

    /**
     * Downloads an http avatar into the SNS file folder and then passes the image URL to
     * Utils.uploadAvatarAsyn. Empty or non-http URLs do nothing.
     */
    private void downloadAvatar(final String url, final long UID) {
        if (!TextUtils.isEmpty(url)) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            String filePath = null;

            File tmp = new File(Config.getSnsFilePath());
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            if (url.contains("http")) {
                String md5Code = null;
                try {
                    // The file name is the MD5 of UID and url joined as text; for example, UID 42
                    // with url u hashes the string "42" followed by u. getAvatarPath computes the
                    // same name, so the path saved at logout points at this file. If MD5 is
                    // unavailable, the name falls back to UID.jpg.
                    md5Code = new MD5Digest().md5crypt(UID + url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(md5Code)) {
                    filePath = Config.getSnsFilePath() + File.separator + UID + ".jpg";
                } else {
                    filePath = Config.getSnsFilePath() + File.separator + md5Code + ".jpg";
                }
            } else {
                return;
            }
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // Any earlier file at that path is deleted first, so the download writes a fresh
                // copy.
                if (file.exists()) {
                    file.delete();
                }
            }
            if (!TextUtils.isEmpty(filePath)) {
                // The listener passes imgUrl to Utils.uploadAvatarAsyn; onError and onProgress do
                // nothing.
                DownloadItem item = new DownloadItem(url, filePath, false, new OnDownloadListener() {
                    @Override
                    public void onDownload(int method, boolean success, Bitmap bm, String imgUrl) {
                        Utils.uploadAvatarAsyn(imgUrl);
                    }

                    @Override
                    public void onProgress(String fileKey, int current, int total) {
                    }

                    @Override
                    public void onError(String errorCode, String msg) {

                    }
                });
                DownloadUtils.downloadAsync(item);
            }
        }
    }

    /**
     * Works out, without downloading, the local file for an avatar. For http URLs it uses the same
     * MD5-based name as downloadAvatar. Otherwise it uses the second entry of getFitInImageUrl,
     * sized to the forum head dimensions.
     */
    private static String getAvatarPath(Context context, String url, long UID) {
        // Returns null when there is no context, when url is empty, or when FileDataUtils cannot
        // build a FileData from a non-http url.
        if (context == null) {
            return null;
        }
        if (!TextUtils.isEmpty(url)) {
            String filePath = null;
            String[] pathArray = null;
            int width = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            // Even this lookup creates the SNS folder when it is missing.
            File tmp = new File(Config.getSnsFilePath());
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            if (url.contains("http")) {
                String md5Code = null;
                try {
                    md5Code = new MD5Digest().md5crypt(UID + url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(md5Code)) {
                    filePath = Config.getSnsFilePath() + File.separator + UID + ".jpg";
                } else {
                    filePath = Config.getSnsFilePath() + File.separator + md5Code + ".jpg";
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(url);
                if (fileData == null) {
                    return null;
                } else {
                    // Index 1 of the returned array is used as the file path, the same slot
                    // uploadHead uses from getLargeImageUrl when it renames its file.
                    pathArray = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
                }
                if (pathArray != null) {
                    filePath = pathArray[1];
                }
            }
            return filePath;

        }
        return null;
    }

    /**
     * 注销提醒列表
     *
     * @return 请求ID
     */
    public int requestCancellationNoticeList() {
        // The listener does nothing locally.
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {

            }
        };
        String host = "/user/account/cancellation/notice";
        return mRPCClient.runGetHttps(host, null, NotificationInfoRes.class,
                onResponseListener, null);
    }

    /**
     * 请求校验账户合法性
     *
     * @return 请求ID
     */
    public int requestCancellationVerify() {
        // Nothing is stored here; VerificationInfoRes is the response type given to the client.
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {

            }
        };
        String host = "/user/account/cancellation/verify";
        return mRPCClient.runGetHttps(host, null, VerificationInfoRes.class, onResponseListener, null);
    }

    /**
     * 提交账户注销
     */
    public int requestCancellationCommit(CancelationInfo param) {
        // Sends the CancelationInfo as the body. Config is not changed here, even on success.
        // isLogin and isCancellationing change only when a cached user with status 3 arrives, for
        // example through getProfile.
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {

            }
        };
        String host = "/user/account/cancellation/commit";
        return mRPCClient.runPostHttps(host, null, param, CommonRes.class, onResponseListener);
    }

    /***
     * 撤回账户注销请求
     *
     * @return 请求ID
     */
    public int requestCancellationRevoke() {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {
                // On rc 0 the returned user is stored as login does, with pwd "12345", so
                // isLogin's status test follows the status the server sends back.
                if (rc == 0) {
                    UserDataRes res = (UserDataRes) rs;
                    if (res != null) {
                        Config config = BTEngine.singleton().getConfig();
                        UserData user = res.getUserData();
                        if (user != null) {
                            user.setPwd("12345");
                        }
                        config.setUser(user);
                        config.setLogout(false);
                        config.clearOfflineKeepingUserData();
                    }
                }
            }

            @Override
            public void onResponse(int requestID, int rc, Object rs) {

            }
        };
        String host = "/user/account/cancellation/revoke";
        return mRPCClient.runPostHttps(host, null, null, UserDataRes.class, onResponseListener);
    }

    /***
     * 确认隐私条例
     *
     * @param phone 电话号码
     * @return 请求ID
     */
    public int requestPrivacyPolicyConfirm(String phone) {
        // An empty phone sends nothing and returns 0 instead of a request ID.
        if (TextUtils.isEmpty(phone))
            return 0;
        Map<String, Object> params = new HashMap<>();
        params.put("phone", PwdMaker.encode(phone));
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object rs) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object rs, Bundle resultData) {

            }
        };
        String host = "/user/privacypolicy/confirm";
        return mRPCClient.runPostHttps(host, params, null, CommonRes.class, onResponseListener);
    }

}
