/*
 * Wraps a set of the app's common server calls. Most request methods build a parameter map or a
 * body, attach a CloudCommand.OnResponseListener and hand both to the inherited mRPCClient,
 * returning the request id it gives back. When a result matters, onResponse usually writes it to a
 * persistent store (Config, SpMgr or a DAO), and afterResponse updates fields of this manager or
 * fills the command's extData. Fields carry state across calls: timestamps throttle repeat
 * requests, in-flight ids stop duplicate tab-info and bundle-list requests, and copies of tab
 * info, phone codes and react-native responses are loaded lazily when null. deleteAll resets most
 * of this state, and log events are queued in memory until saveLogEventToDB stores them in one
 * batch.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.core.utils.GsonUtil;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.CodeResultRes;
import com.bravero.webser.baby.api.InviteTempRes;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.AppVersionSecretInfoRes;
import com.bravero.webser.commons.api.ClientConfigRes;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.FeedbackExtraInfoRes;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.bravero.webser.commons.api.IntlPhoneCodeListRes;
import com.dw.btime.dto.commons.ListRes;
import com.dw.btime.dto.commons.LocationInfoDTO;
import com.dw.btime.dto.commons.LocationInfoRes;
import com.dw.btime.dto.commons.LocationInfoSearchDTO;
import com.dw.btime.dto.commons.LocationPOIData;
import com.dw.btime.dto.commons.LocationPOIRes;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.dto.commons.PrivacypolicyDataRes;
import com.dw.btime.dto.commons.ReactNativeBundleVersion;
import com.dw.btime.dto.commons.ReactNativeBundleVersionRes;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.commons.SelfButtonGroupRes;
import com.dw.btime.dto.commons.TabInfoRes;
import com.dw.btime.dto.commons.UserLocation;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.feedback.Feedback;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.file.LocationInfo;
import com.dw.btime.dto.integral.IntegralWebInfoRes;
import com.bravero.webser.share.api.ShareTagRes;
import com.dw.btime.engine.dao.BabyDao;
import com.dw.btime.engine.dao.IntelCodeDao;
import com.dw.btime.engine.dao.RelativeDao;
import com.dw.btime.fragment.helper.BTMoreHelper;
import com.dw.btime.module.qbb_fun.utils.RandomUtils;
import com.dw.btime.rn.ReactBundleItem;
import com.dw.btime.rn.ReactUtils;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.rn.manager.BTReactManager;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Sha1Util;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Several fields are static (configGroupDTOS and two refresh timestamps), so every instance shares
 * their values, and deleteAll resets them for all of them.
 */
public class CommonMgr extends BaseMgr {

	/**
	 * Numeric no/yes values. COMMON_NO is what reportUserLocation returns when it is throttled.
	 * COMMON_YES is the default used when the server sends no canCancel flag.
	 */
	public static final int 					COMMON_NO									= 0;
	public static final int 					COMMON_YES									= 1;
	private boolean								needCheckInviteCode							= true;
	/**
	 * Wall-clock time of the last resume that was reported. reportAppPause sends it as resumeTime,
	 * so it stays 0 until a resume report has gone out.
	 */
	private long								lastResumeTime;
	/**
	 * One-shot gates. Each report method clears its own flag before sending, so later reports are
	 * skipped until the matching setter sets the flag to true again.
	 */
	private boolean								needReportWhenAppPause						= true;
	private boolean								needReportWhenAppResume						= true;
	/**
	 * In-memory phone-code list. getIntlCodeList fills it from the database on first use, and a
	 * successful requestArea with a non-empty list replaces it.
	 */
	private List<IntlPhoneCode>					intlCodeList;
	/**
	 * Stamped on every successful requestArea, even when the returned list is empty. deleteAll
	 * resets it to 0.
	 */
	private long								intelCodeRefreshTime;
	/**
	 * Button groups from the latest client config that carried them. deleteAll clears the list and
	 * then sets it to null.
	 */
	public static List<SelfButtonGroupDTO> 		configGroupDTOS;
	private long								downloadId;
	private boolean								allowPlayVideoIn4G;
	private boolean								allowPlayAudioIn4G;
	/**
	 * Starts at 0, so the first reportUserLocation call is never throttled. It is updated only
	 * after a successful upload.
	 */
	private long 								lastLocationUploadTime 						= 0;

	/**
	 * Copy of the life tab info held in memory. getLifeTabInfoRes reloads it from SpMgr whenever
	 * it is null.
	 */
	private TabInfoRes lifeTabInfoRes;
	/**
	 * Set from SystemClock.elapsedRealtime, not wall-clock time, so compare it only with
	 * elapsedRealtime values.
	 */
	private long lastRequestTabInfoTime = 0;
	public final static long 					ONE_HOUR									= 60 * 60 * 1000;
	public static long 							lastMineButtonGroupRefreshTime				= 0;
	/**
	 * Stamped by requestNetCheckHost on every zero response.
	 */
	public static long							mLastRequestNetCheckTime					= 0;
	/**
	 * Starts true and becomes false after a successful life tab request. Only setCanRequestTabInfo
	 * sets it back; requestLifeTabInfo itself never reads it.
	 */
	private boolean 							canRequestTabInfo 							= true;
	/**
	 * Download URL after Utils.getRedirectUrl, from the last successful version check.
	 * afterResponse prefers it over the raw URL when it is non-empty.
	 */
	private String 								redirectUrl;
	/**
	 * Id of the life tab request in flight, or 0 when none is pending. While it is non-zero,
	 * requestLifeTabInfo returns this id instead of sending a second request.
	 */
	private int 								lifeTabInfoRequestId 						= 0;
	/**
	 * Same in-flight guard as lifeTabInfoRequestId, used by getReactNativeConfigList.
	 */
	private int 								reactNativeRequestId 						= 0;

	/**
	 * Maps a cache key to the raw response string of a react-native data request. After each new
	 * entry the whole map is serialized to JSON in SpMgr. deleteAll nulls it, and both the
	 * response handlers and getRnRequestJsonCache create a new map when it is null.
	 */
	HashMap<String, String> rnRequestJsonCache = new HashMap<>();

	/**
	 * Package-private, so instances are created from within com.dw.btime.engine. The string is
	 * passed on to BaseMgr.
	 */
	CommonMgr() {
		super("RPC-CommonMgr");
	}

	public boolean isNeedCheckInviteCode() {
		return needCheckInviteCode;
	}

	public void setNeedCheckInviteCode(boolean needCheckInviteCode) {
		this.needCheckInviteCode = needCheckInviteCode;
	}
	
	private boolean needReportWhenAppResume() {
		return needReportWhenAppResume;
	}
	
	public void setNeedReportWhenAppResume(boolean needReportWhenAppResume) {
		this.needReportWhenAppResume = needReportWhenAppResume;
	}
	
	private boolean needReportWhenAppPause() {
		return needReportWhenAppPause;
	}

	public void setNeedReportWhenAppPause(boolean needReportWhenAppPause) {
		this.needReportWhenAppPause = needReportWhenAppPause;
	}
    
	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public boolean isAllowPlayVideoIn4G() {
		return allowPlayVideoIn4G;
	}

	public void setAllowPlayVideoIn4G(boolean allowPlayVideoIn4G) {
		this.allowPlayVideoIn4G = allowPlayVideoIn4G;
	}

	public boolean isAllowPlayAudioIn4G() {
		return allowPlayAudioIn4G;
	}

	public void setAllowPlayAudioIn4G(boolean allowPlayAudioIn4G) {
		this.allowPlayAudioIn4G = allowPlayAudioIn4G;
	}

	@Override
	void init(Context ctx) {
		super.init(ctx);
	}

	@Override
	void releaseClient() {
		super.releaseClient();
	}

	/**
	 * Resets the tab-info, phone-code and button-group timestamps to 0, and drops the cached tab
	 * info, button groups and react-native responses. The static fields are reset for every
	 * instance.
	 */
	public void deleteAll() {
		intelCodeRefreshTime = 0;
		lastRequestTabInfoTime = 0;
		lastMineButtonGroupRefreshTime = 0;
		lifeTabInfoRes = null;
		// The static list may never have been set, so it is checked for null before it is cleared.
		if (configGroupDTOS != null) {
			configGroupDTOS.clear();
			configGroupDTOS = null;
		}
		if (rnRequestJsonCache != null) {
			rnRequestJsonCache.clear();
			rnRequestJsonCache = null;
		}
	}
	
	/**
	 * Posts the feedback object as the request body. A null feedback sends nothing, and the
	 * listener ignores the result.
	 */
	public void addFeedback(Feedback tempFeedback){
		if (tempFeedback == null) {
			return;
		}
		
		CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
			
			@Override
			public void onResponse(int id, int reponse, Object data) {
				
			}
			
			@Override
			public void afterResponse(int id, int response, Object data, Bundle extData) {
				
			}
		};
		mRPCClient.runPostHttps("/feedback/add/with/image", null,
                tempFeedback, CommonRes.class, onResponseListener);
	}

	/**
	 * The error text goes as the request body and a fixed type code as a parameter. The listener
	 * ignores the result.
	 */
	public void sendErrorLog2Server(String errorLog){
		HashMap<String, Object> postData = new HashMap<String, Object>();
		postData.put("type", 20010);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener(){
			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int response,
									  Object data, Bundle extData) {
			}
		};
		String url = "/commons/report/client/error";
		mRPCClient.runPostHttps(url, postData, errorLog, CommonRes.class, listener);
	}

	/**
	 * Short form for checks made outside the update entry: it passes updateEntry as false.
	 */
	public int checkAppVersion(String appName, int appVCode) {
		return checkAppVersion(appName, appVCode, false);
	}

	/**
	 * Sends appName, the installed version code, the OS API level and updateEntry as 1 or 0. On a
	 * zero response for "btime.android", onResponse updates the stored UpdateVersionItem.
	 * afterResponse always puts a download URL into extData under "url".
	 */
	public int checkAppVersion(final String appName, final int appVCode, final boolean updateEntry) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appName", appName);
		params.put("appVCode", appVCode);
		params.put("deviceApiLevel", Build.VERSION.SDK_INT);
		params.put("updateEntry", updateEntry ? 1 : 0);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener(){
			@Override
			public void onResponse(int id, int reponse, Object data) {
				// Only a zero response is handled. redirectUrl is cleared first, so afterResponse
				// cannot pick up a URL left from an earlier check.
				if (reponse == 0) {
					redirectUrl = null;
					Config config = BTEngine.singleton().getConfig();
					Integer forceShow = null;
					Integer canCancel = null;
					AppVersionRes response = (AppVersionRes) data;
					// Only the main app's answer changes the stored update item. Answers for other
					// app names leave Config untouched.
					if (response != null && "btime.android".equals(appName)) {
						UpdateVersionItem item = config.getUpdateVersionItem();
						// A missing stored item is replaced by a new one, so the update time below
						// is still recorded.
						if (item == null) {
							item = new UpdateVersionItem();
						}
						item.setUpdateTime(System.currentTimeMillis());
						if (response.getForceShowDialog() == null) {
							forceShow = 0;
						}  else {
							forceShow = response.getForceShowDialog();
						}
						// When the server sends no forceShowDialog, forceShow becomes 0; when it
						// sends no canCancel, canCancel becomes COMMON_YES.
						if (response.getCanCancel() == null) {
							canCancel = COMMON_YES;
						} else {
							canCancel = response.getCanCancel();
						}
						// New version data is used only when the server reports a new version,
						// gives a version code, and the download URL matches its signature (see
						// isDownLoadUrlVaild).
						if (response.isNewVersion() && response.getVersionCode() != null &&
								isDownLoadUrlVaild(response.getDownloadUrl(), response.getDownloadUrlSign())) {
							// A version code that differs from the stored one overwrites every
							// field and marks the dialog as not shown. For the same code, the item
							// is kept and shown again only when the dialog is forced and
							// updateEntry is false. Example: stored 500, server 501 overwrites.
							// Stored 501, server 501, forceShow 1, updateEntry false only calls
							// setShown(false).
							if (response.getVersionCode() != item.getLastVersionCode()) {
								item.setHasNewVersion(response.isNewVersion());
								item.setDes(response.getDes());
								redirectUrl = Utils.getRedirectUrl(response.getDownloadUrl());
								// The item keeps the redirect result of Utils.getRedirectUrl when
								// it is non-empty, and otherwise the raw download URL.
								item.setDownloadUrl(!TextUtils.isEmpty(redirectUrl) ? redirectUrl : response.getDownloadUrl());
								item.setVersion(response.getVersion());
								item.setLastVersionCode(response.getVersionCode());
								item.setEncryptionCode(response.getEncryptionCode());
								item.setUpgradeTitle(response.getUpdateTitle());
								item.setUpdateButtonText(response.getUpdateButtonText());
								// forceShow and canCancel are compared with 1, so any other value
								// the server sends, such as 2, becomes false.
								item.setForceShowDialog(forceShow == 1);
								item.setCanCancel(canCancel == 1);
								item.setLogTrackInfo(response.getLogTrackInfo());
								item.setShown(false);
							} else if (forceShow == 1) {
								if (!updateEntry) {
									item.setShown(false);
								}
							}
							boolean isUpdate;
							// isUpdate is true when the stored version code is not above the
							// installed one. Stored 500 with installed 500 gives "1"; stored 501
							// with installed 500 gives "0". The value is sent as the "Update"
							// parameter of an analytics event.
							if (item.getLastVersionCode() <= BTEngine.singleton().getConfig().getVersionCode()) {
								isUpdate = true;
							} else {
								isUpdate = false;
							}
							HashMap<String, String> paramMap = new HashMap<>();
							paramMap.put("Update", isUpdate ? "1" : "0");
							AliAnalytics.logEventV3("Custom_Event", "Origin",
									"App_Foreground",
									null, paramMap);
						}
						// Saved whenever the main app got a non-null response, even when no new
						// version applied, so the update time is refreshed each time.
						config.setUpdateVersionItem(item);
					}
				}
			}
			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				String url = null;
				if (reponse == 0) {
					AppVersionRes response = (AppVersionRes) data;
					if (response != null) {
						url = response.getDownloadUrl();
					}
				}
				// Uses redirectUrl from onResponse when set, otherwise the raw download URL. On a
				// non-zero response the raw URL is null.
				extData.putString("url", !TextUtils.isEmpty(redirectUrl) ? redirectUrl : url);
			}
		};
		return mRPCClient.runGetHttps("/commons/check/app/update/v2", params, AppVersionRes.class, listener, null);
	}

	/**
	 * Returns true only when both strings are non-empty and the RFC 2104 HMAC of downloadUrl,
	 * keyed with the app secret from Config, equals downloadUrlSign exactly. Any exception while
	 * signing gives false.
	 */
	public static boolean isDownLoadUrlVaild(String downloadUrl, String downloadUrlSign) {
		if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(downloadUrlSign)) {
			Config config = BTEngine.singleton().getConfig();
			String digest =  "";
			try {
				digest = Sha1Util.calculateRFC2104HMAC(downloadUrl,  config.getAppSecret());
				if (downloadUrlSign.equals(digest)) {
					return true;
				}

			} catch (SignatureException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Reports a file id and its URL as parameters with no body. The listener ignores the result.
	 */
	public void reportFileNotFind(long fid, String url) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fid", fid);
		params.put("url", url);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener(){
			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int response,
									  Object data, Bundle extData) {
			}
		};
		mRPCClient.runPostHttps("/commons/report/file/notexit", params, null, CommonRes.class, listener);
	}

	/**
	 * Fetches the client config with no language parameter. onResponse stores the photo config
	 * whenever the data is a ClientConfigRes, and afterResponse applies the other fields on a zero
	 * response.
	 */
	public int refreshGetClientConfig() {
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
				// No response code is checked here; the instanceof test also rejects null data.
				if(data instanceof ClientConfigRes){
					ClientConfigRes tmpConfig = (ClientConfigRes)data;
					BTEngine.singleton().getSpMgr().setPhotoConfigDatas(tmpConfig.getPhotoConfigDatas());
				}
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if(reponse==0){
					applyClientConfig((ClientConfigRes)data);
				}
			}
		};
		return mRPCClient.runGetHttps("/commons/client/config/get", null, ClientConfigRes.class, listener, null);
	}
	/**
	 * Same request as refreshGetClientConfig, plus a lang parameter. When ifSendMessage is set, a
	 * successful response first refreshes language-dependent caches through
	 * Config.updateCacheAfterLangChange. run is called after afterResponse has applied the config.
	 */
	public int getClientConfigByLang(String lang, final Runnable run, final boolean ifSendMessage){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lang", lang);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
				if(reponse==0){
					if (ifSendMessage){
						Config.updateCacheAfterLangChange();
					}
					if(data instanceof ClientConfigRes){
						ClientConfigRes tmpConfig = (ClientConfigRes)data;
						BTEngine.singleton().getSpMgr().setPhotoConfigDatas(tmpConfig.getPhotoConfigDatas());
					}
				}
			}
			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if(reponse==0){
					applyClientConfig((ClientConfigRes)data);
				}
				// Called for failed responses too, so the caller's follow-up step runs in every
				// case.
				if (run != null){
					run.run();
				}
			}
		};
		return mRPCClient.runGetHttps("/commons/client/config/get", params, ClientConfigRes.class, listener, null);
	}
	
	/**
	 * Copies each non-null field of the server config into Config, so a field the server omits
	 * keeps its earlier value. The video bitrate list is also skipped when it is empty. Button
	 * groups go to three places: the static configGroupDTOS, icon preloading, and the list
	 * persisted in SpMgr.
	 */
	private void applyClientConfig(ClientConfigRes tmpConfig){
		if(tmpConfig!=null){
			Config config = BTEngine.singleton().getConfig();
			if(tmpConfig.getRelationShipCodes() != null)
				config.setRelationshipList(tmpConfig.getRelationShipCodes());
			if(tmpConfig.getVaccInfolist() != null)
				config.setVaccineList(tmpConfig.getVaccInfolist());
			List<ClientVideoBitrateData> videoBitrateList = tmpConfig.getVideoBitrateList();
			if (videoBitrateList != null && !videoBitrateList.isEmpty()) {
				config.setVideoBitrateList(videoBitrateList);
			}
			if (tmpConfig.getMaxVideoDuration() != null) {
				config.setMaxVideoDuration(tmpConfig.getMaxVideoDuration());
			}
			if (tmpConfig.getMaxPhotoSize() != null) {
				config.setMaxPhotoSize(tmpConfig.getMaxPhotoSize());
			}
			if (tmpConfig.getMaxVideoSoftBitrate() != null) {
				config.setMaxVideoBitrateSoft(tmpConfig.getMaxVideoSoftBitrate());
			}
			if (tmpConfig.getVideoCRF() != null) {
				config.setVideoCRF(tmpConfig.getVideoCRF());
			}
			if (tmpConfig.getHttpUrlConnection() != null) {
				config.setHttpConnection(tmpConfig.getHttpUrlConnection());
			}
			if (tmpConfig.getButtonGroupDTOS() != null) {
				configGroupDTOS = tmpConfig.getButtonGroupDTOS();
				BTMoreHelper.preloadIcon(tmpConfig.getButtonGroupDTOS());
				BTEngine.singleton().getSpMgr().updateMineButtonGroupList(tmpConfig.getButtonGroupDTOS());
			}
		}
	}

	/**
	 * On a zero response with a group list, onResponse persists the list, stamps
	 * lastMineButtonGroupRefreshTime and preloads the icons; afterResponse then preloads the same
	 * icons again. A response without groups leaves the timestamp unchanged.
	 */
	public int requestMineButtonGroupList() {
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int id, int reponse, Object data) {
				if (reponse == 0) {
					SelfButtonGroupRes response = (SelfButtonGroupRes) data;
					if (response != null && response.getGroupDTOS() != null) {
						BTEngine.singleton().getSpMgr().updateMineButtonGroupList(response.getGroupDTOS());
						lastMineButtonGroupRefreshTime = System.currentTimeMillis();
						BTMoreHelper.preloadIcon(response.getGroupDTOS());
					}
				}
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if (reponse == 0) {
					SelfButtonGroupRes response = (SelfButtonGroupRes) data;
					if (response != null && response.getGroupDTOS() != null) {
						BTMoreHelper.preloadIcon(response.getGroupDTOS());
					}
				}
			}

		};
		return mRPCClient.runGetHttps("/commons/self/button/group/get", null, SelfButtonGroupRes.class, listener, null);
	}

	/**
	 * Loads invite templates for baby bid. The three shared templates go into Config, the per-baby
	 * SMS and weixin content is stored under bid, and the invite content list goes to SpMgr under
	 * bid.
	 */
	public int getInviteTemp(final long bid){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("bid", bid);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
				if(reponse==0){
					Config config = BTEngine.singleton().getConfig();
					InviteTempRes res = (InviteTempRes)data;
					if(res != null){
						config.setSmsInviteTemp(res.getMmsTemplate());
						config.setWchatInviteTemp(res.getWeixinTemplate());
						config.setQQInviteTemp(res.getQqTemplate());
						config.updateInviteSmsContentByBid(bid, res.getMmsBabyContent());
						config.updateInviteWchatContentByBid(bid, res.getWeixinBabyContent());

						BTEngine.singleton().getSpMgr().setInviteTempList(bid, res.getInviteContentInfos());
					}
				}
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
			}
		};
		return mRPCClient.runGetHttps("/commons/baby/invite/temp/get", params, InviteTempRes.class, listener, null);
	}
        
	/**
	 * Sends fid, secret and level 0 as parameters. The listener ignores the result.
	 */
	public int getOriginFileData(long fid, String secret){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fid", fid);
		params.put("secret", secret);
		params.put("level", 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int reponse, Object data) {
            }

            @Override
            public void afterResponse(int id, int reponse, Object data, Bundle extData) {
            }
        };
        return mRPCClient.runGetHttps("/file/org/get", params, FileDataRes.class, listener, null);
    }

	/**
	 * Sends no parameters. The listener ignores the result.
	 */
	public int requestBabyBenUrl(){
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int id, int reponse, Object data) {

			}
			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {

			}
		};
		return mRPCClient.runGetHttps("/qbean/url/info/get", null, IntegralWebInfoRes.class, listener, null);
	}

	/**
	 * Sends name as the webinfo parameter. The listener ignores the result.
	 */
	public int requestWebInfo(String name){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("webinfo", name);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int id, int reponse, Object data) {

			}
			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {

			}
		};
		return mRPCClient.runGetHttps("/web/url/info/get", params, WebViewInfoRes.class, listener, null);
	}

	/**
	 * Posts uid and the cleanAll flag as parameters with no body. The listener ignores the result.
	 */
	public int addUserToBlackListByOpt(long uid, boolean cleanAllContent) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("uid", uid);
		params.put("cleanAll", cleanAllContent);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int id, int reponse, Object data) {

			}
			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {

			}
		};
		return mRPCClient.runPostHttps("/forum/opt/blacklist/add", params, null, CommonRes.class, listener);
	}

	/**
	 * Uploads the location after converting it with BTLocationUtils.gcj02_To_Gps84. The
	 * five-minute window is measured from the last successful upload, not from the last attempt.
	 */
	public int reportUserLocation(double latitude, double longitude) {
		// report at most once every 5 minutes
		if ((System.currentTimeMillis() - lastLocationUploadTime)/1000/60 < 5) {
			// The gap is cut to whole minutes by integer division. 299,999 ms gives 4 minutes, so
			// the call returns COMMON_NO without sending; 300,000 ms gives 5, so the upload goes
			// ahead.
			return COMMON_NO;
		}
		double[] wgs = BTLocationUtils.gcj02_To_Gps84(latitude, longitude);
		UserLocation userLocation = new UserLocation();
		// The converted pair is read as latitude at index 0 and longitude at index 1.
		userLocation.setLatitude(wgs[0]);
		userLocation.setLongitude(wgs[1]);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int id, int reponse, Object data) {

			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				// Only a zero response moves the timestamp, so after a failed upload the next call
				// can send again at once.
				if (reponse == 0) {
					lastLocationUploadTime = System.currentTimeMillis();
				}
			}
		};
		return mRPCClient.runPostHttps("/commons/user/location/upload", null, userLocation, CommonRes.class, listener);
	}

	/**
	 * Short form with no URL and no file lists; their extData entries are then null.
	 */
	public int refreshShareTag(final long itemId, String secret, final int shareFrom, final int shareTo, final boolean from){
		return refreshShareTag(itemId, secret, shareFrom, shareTo, from, null, null, null);
	}

	/**
	 * Asks the server for the share tag of itemId. secret is only sent to the server. The
	 * remaining arguments are copied into extData in afterResponse.
	 */
	public int refreshShareTag(final long itemId, String secret, final int shareFrom, final int shareTo,
							   final boolean from, final String url, final ArrayList<String> gson,
							   final ArrayList<String> filename){
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("itemId", itemId);
		params.put("secret", secret);
		params.put("shareFrom", shareFrom);
		params.put("shareTo", shareTo);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				// Written for every response code, each under its own fixed key: "from",
				// "share_from", "share_to", "share_url", "gson_list" and "filename".
				extData.putBoolean("from", from);
				extData.putInt("share_from", shareFrom);
				extData.putInt("share_to", shareTo);
				extData.putString("share_url", url);
				extData.putStringArrayList("gson_list", gson);
				extData.putStringArrayList("filename", filename);
			}
		};

		return mRPCClient.runGetHttps("/share/tag/get", params, ShareTagRes.class, listener, null);
	}

	/**
	 * On a zero response with data, stores the IM and phone contacts for feedback into Config.
	 */
	public int requestFeedbackExtraInfo(){
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if (reponse == 0) {
					Config config = BTEngine.singleton().getConfig();
					FeedbackExtraInfoRes res = (FeedbackExtraInfoRes) data;
					if (res != null) {
						config.setFeedbackExtraQQ(res.getImQQ());
						config.setFeedbackExtraPhone(res.getPhone());
					}
				}
			}
		};

		return mRPCClient.runGetHttps("/feedback/extra/info/get", null, FeedbackExtraInfoRes.class, listener, null);
	}

	/**
	 * Puts the first non-empty URL from the server list into extData as "def_avatar_url". ["",
	 * "b"] gives "b"; an empty list, or one of empty strings only, leaves the key unset.
	 */
	public int requestDefAvatar(){
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if (reponse == 0) {
					ListRes res = (ListRes) data;
					if (res != null) {
						List<String> list = res.getList();
						if (list != null && !list.isEmpty()) {
							for (int i = 0; i < list.size(); i++) {
								if (!TextUtils.isEmpty(list.get(i))) {
									extData.putString("def_avatar_url", list.get(i));
									break;
								}
							}
						}
					}
				}
			}
		};
		// A TypeToken carries the generic type ListRes<String>, which a plain class literal cannot
		// express.
		Type type = new TypeToken<ListRes<String>>(){}.getType();
		return mRPCClient.runGetHttps("/commons/default/avatars/get", null, type, listener, null);
	}

	public long getIntelCodeRefreshTime() {
		return intelCodeRefreshTime;
	}

	/**
	 * onResponse replaces the stored phone-code table, and afterResponse the list in memory, only
	 * when the server list is non-empty, so an empty answer keeps the codes already stored.
	 * intelCodeRefreshTime is stamped on any zero response.
	 */
	public int requestArea(){
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
				if(reponse == 0){
					IntlPhoneCodeListRes res = (IntlPhoneCodeListRes)data;
					if(res != null){
						List<IntlPhoneCode> tmpList = res.getIntlPhoneCodes();
						if(tmpList != null && !tmpList.isEmpty()){
							// The table is cleared first, so afterwards it holds exactly the
							// latest server list.
							IntelCodeDao.Instance().deleteAll();
							IntelCodeDao.Instance().insertList(tmpList);
						}
					}
				}
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if(reponse == 0){
					IntlPhoneCodeListRes res = (IntlPhoneCodeListRes)data;
					if(res != null){
						List<IntlPhoneCode> tmpList = res.getIntlPhoneCodes();
						if(tmpList != null && !tmpList.isEmpty()){
							intlCodeList = tmpList;
						}
					}
					intelCodeRefreshTime = System.currentTimeMillis();
				}
			}
		};
		Type type = new TypeToken<IntlPhoneCodeListRes>(){}.getType();
		return mRPCClient.runGetHttps("/commons/intlphonecode/get", null, type, listener, null);
	}

	/**
	 * Sends the device info only when the user is logged in and the resume flag is set. The flag
	 * is cleared before sending, and the method returns 0 when it skips. No listener is attached.
	 */
	public int reportAppResume(DeviceInfo deviceInfo){
		int ret = 0;
		if (BTEngine.singleton().isAuth() && needReportWhenAppResume()) {
			setNeedReportWhenAppResume(false);
			lastResumeTime = System.currentTimeMillis();
			ret = mRPCClient.runPostHttps("/commons/app/resume", null, deviceInfo, CommonRes.class, null);
		}
		return ret;
	}
	
	/**
	 * Works like reportAppResume, but sends the time of the last resume report as resumeTime
	 * instead of a body.
	 */
	public int reportAppPause(){
		int ret = 0;
		if (BTEngine.singleton().isAuth() && needReportWhenAppPause()) {
			setNeedReportWhenAppPause(false);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("resumeTime", lastResumeTime);
			ret = mRPCClient.runPostHttps("/commons/app/pause", params, null, CommonRes.class, null);
		}
		return ret;
	}

	/**
	 * Loads the list from IntelCodeDao on first use; later calls return the cached list until
	 * requestArea replaces it.
	 */
	public List<IntlPhoneCode> getIntlCodeList(){
		if(intlCodeList == null)
			intlCodeList = IntelCodeDao.Instance().queryList();
		return intlCodeList;
	}

	public long getLastRequestTabInfoTime() {
		return lastRequestTabInfoTime;
	}

	public boolean canRequestTabInfo() {
		return canRequestTabInfo;
	}

	public void setCanRequestTabInfo(boolean canRequestTabInfo) {
		this.canRequestTabInfo = canRequestTabInfo;
	}

	/**
	 * Returns the pending request's id instead of sending a duplicate. On a zero response,
	 * onResponse persists the tab info to SpMgr, and afterResponse keeps it in memory and stamps
	 * the time.
	 */
	public int requestLifeTabInfo() {
		if (lifeTabInfoRequestId != 0) {
			return lifeTabInfoRequestId;
		}
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			
			@Override
			public void onResponse(int id, int reponse, Object data) {
				if (reponse == 0) {
					TabInfoRes datas = (TabInfoRes) data;
					BTEngine.singleton().getSpMgr().updateLifeTabInfoRes(datas);
				}
			}
			
			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				// Cleared before the result is checked, so a failed request does not block the
				// next one.
				lifeTabInfoRequestId = 0;
				if (reponse == 0) {
					lastRequestTabInfoTime = SystemClock.elapsedRealtime();
					canRequestTabInfo = false;
					lifeTabInfoRes = (TabInfoRes) data;
				}
			}
		};
		lifeTabInfoRequestId = mRPCClient.runGetHttps("/commons/life/tab/info/get", null, TabInfoRes.class, listener, null);
		return lifeTabInfoRequestId;
	}

	/**
	 * Reloads from SpMgr whenever the copy in memory is null, for example after deleteAll or
	 * clearTabInfoRes.
	 */
	public TabInfoRes getLifeTabInfoRes() {
		if (lifeTabInfoRes == null) {
			lifeTabInfoRes = BTEngine.singleton().getSpMgr().getLifeTabInfo();
		}
		return lifeTabInfoRes;
	}

	/**
	 * Clears both the copy in memory and the persisted copy, so getLifeTabInfoRes returns whatever
	 * SpMgr gives back after a null update.
	 */
	public void clearTabInfoRes() {
		lifeTabInfoRes = null;
		BTEngine.singleton().getSpMgr().updateLifeTabInfoRes(null);
	}

	/**
	 * Requests the bundle version list for pageNames, reusing the pending request id while one is
	 * in flight. afterResponse clears that id for every response code.
	 */
	public int getReactNativeConfigList(Context context, String pageNames, boolean isNeedFullUpdate, boolean isNotify) {
		if (reactNativeRequestId != 0) {
			return reactNativeRequestId;
		}
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends 0 when a full update is wanted, otherwise the update time that SpMgr stored for
		// these pageNames.
		params.put("updateTime", isNeedFullUpdate ? 0L : BTEngine.singleton().getSpMgr().getReactNativeListUpdateTime(pageNames));
		params.put("versionAppCode", BTEngine.singleton().getConfig().getVersionCode());
		params.put("androidVersion", Build.VERSION.SDK_INT);
		params.put("pageNames", pageNames);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
				if (reponse == 0) {
					BTEngine.singleton().getSpMgr().setLastGetBundlesTime(System.currentTimeMillis());
					// Posts the raw result to the message looper under
					// "ReactNativeConfigResAsync", with the response code in arg1, the data in obj
					// and the request id in the bundle. This is done for failures too.
					sendConfigResult(id, reponse, data);
					List<ReactNativeBundleVersion> list = ((ReactNativeBundleVersionRes) data).getList();
					if (list != null && list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							ReactNativeBundleVersion versionItem = list.get(i);

							// Only the first valid item is handled: the break below ends the loop
							// after it, whatever happened to that item.
							if (versionItem != null && ReactUtils.isValidReactNativeConfigItem(versionItem)) {
								ReactBundleItem item = BTReactManager.getInstance().getReactBundle(context, versionItem);

								// When the database save returns true, the bundle file is saved as
								// well. Otherwise, if isNotify is set, a success download state
								// carrying the page name and version is posted at once.
								if (BTReactManager.getInstance().saveReactBundleDataToDB(item)) {
									BTReactManager.getInstance().saveReactBundleToFile(item, isNotify);
								} else {
									if (isNotify) {
										Message message = Message.obtain();
										message.what = IReactNative.S_DOWNLOAD_STATE_SUCCESS;
										Bundle bundle = new Bundle();
										bundle.putString(IReactNative.S_KEY_PAGE_NAME, item.getPageName());
										bundle.putInt(IReactNative.S_KEY_RN_VERSION, item.getRnVersion());
										message.setData(bundle);
										BTEngine.singleton().getMessageLooper().sendMessage("S_MESSAGE_BUNDLE_DOWNLOAD_STATE", message);
									}
								}
								break;
							}
						}

					}
				}else {
					sendConfigResult(id, reponse, data);
				}
			}

			private void sendConfigResult(int id, int reponse, Object data) {
				Message message = Message.obtain();
				message.arg1 = reponse;
				message.obj = data;
				Bundle bundle = new Bundle();
				bundle.putInt("requestId", id);
				message.setData(bundle);
				BTEngine.singleton().getMessageLooper().sendMessage("ReactNativeConfigResAsync", message);
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				reactNativeRequestId = 0;
			}
		};
		reactNativeRequestId = mRPCClient.runGetHttps("/commons/reactnative/bundle/version/list/get", params, ReactNativeBundleVersionRes.class, listener, null);
		return reactNativeRequestId;
	}

	/**
	 * GETs url and receives the body as a String. On success the string is cached under
	 * cacheKeyWord or, when that is empty, under a key built by
	 * IReactNative.getReactNativeCacheKey from url and params. The whole map is then written to
	 * SpMgr as JSON.
	 */
	public int getReactNativeDataRes(String url, final HashMap<String, Object> params, String cacheKeyWord) {
		final String cacheKey = TextUtils.isEmpty(cacheKeyWord) ? IReactNative.getReactNativeCacheKey(url, params) : cacheKeyWord;
			CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

				@Override
				public void onResponse(int id, int reponse, Object data) {
					if (reponse == 0) {
						if (data == null) {
							return;
						}
						String rspData = (String) data;
						// deleteAll may have set the map to null, so it is recreated here before
						// use.
						if (rnRequestJsonCache == null) {
							rnRequestJsonCache = new HashMap<>();
						}
						if (!TextUtils.isEmpty(cacheKey)) {
							// An exception while caching or serializing is ignored.
							try {
								rnRequestJsonCache.put(cacheKey, rspData);
								String cacheJson = GsonUtil.createGson().toJson(rnRequestJsonCache);
								BTEngine.singleton().getSpMgr().setReactCacheJson(cacheJson);
							} catch (Exception e) {
							}
						}
					}
				}

				@Override
				public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				}
			};
			return mRPCClient.runGetHttps(url , params, String.class, listener, null);
	}

	/**
	 * Caches the response the same way as getReactNativeDataRes, but sends params in a POST with
	 * no body.
	 */
	public int postReactNativeDataRes(String url, final HashMap<String, Object> params, String cacheKeyWord) {
		final String cacheKey = TextUtils.isEmpty(cacheKeyWord) ? IReactNative.getReactNativeCacheKey(url, params) : cacheKeyWord;
			CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

				@Override
				public void onResponse(int id, int reponse, Object data) {
					if (reponse == 0) {
						if (data == null) {
							return;
						}
						String rspData = (String) data;
						if (rnRequestJsonCache == null) {
							rnRequestJsonCache = new HashMap<>();
						}
						if (!TextUtils.isEmpty(cacheKey)) {
							try {
								rnRequestJsonCache.put(cacheKey, rspData);
								String cacheJson = GsonUtil.createGson().toJson(rnRequestJsonCache);
								BTEngine.singleton().getSpMgr().setReactCacheJson(cacheJson);
							} catch (Exception e) {
							}
						}
					}
				}

				@Override
				public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				}
			};
			return mRPCClient.runPostHttps(url , params, null, String.class, listener);
	}

	/**
	 * On a zero response with a non-empty POI code, stores the URI-decoded code in SpMgr and
	 * stamps the request time that checkIfNeedRequestPoiCode reads.
	 */
	public int requestLocationPOICode() {
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
				if (reponse == 0) {
					LocationPOIRes res = (LocationPOIRes)data;
					if(res != null){
						LocationPOIData poiData = res.getLocation();
						if (poiData != null) {
							String poiCode = poiData.getPoiCode();
							if (!TextUtils.isEmpty(poiCode)) {
								String tempPoiCode = Utils.paramURIDecode(poiCode);
								BTEngine.singleton().getSpMgr().setPoiCode(tempPoiCode);
								// The time is stamped only when a code was saved, so after an
								// empty answer the next daily check still reports a request as
								// due.
								BTEngine.singleton().getSpMgr().setLastRequestPoiCodeTime();
							}
						}
					}
				}
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
			}
		};
		return mRPCClient.runGetHttps("/commons/lbs/location/poi/get", null, LocationPOIRes.class, listener, null);
	}

	/**
	 * Compares the stamp with wall-clock time. Exactly Utils.ONE_DAY since the last saved code
	 * already counts as due, because the test is >=.
	 */
	public boolean checkIfNeedRequestPoiCode() {
		long lastTime = BTEngine.singleton().getSpMgr().getLastRequestPoiCodeTime();
		long currentTime = System.currentTimeMillis();
		// at most once a day
		if ((currentTime - lastTime) >= Utils.ONE_DAY) {
			return true;
		}
		return false;
	}
	/**
	 * Last host answer from requestNetCheckHost. A null result keeps the previous answer.
	 */
	private NetCheckHostRes netCheckHostRes;

	public NetCheckHostRes getNetCheckHostRes() {
		return netCheckHostRes;
	}

	/**
	 * On a zero response, stamps the static mLastRequestNetCheckTime even when the data is null.
	 */
	public int requestNetCheckHost() {
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if (reponse == 0) {
					mLastRequestNetCheckTime = System.currentTimeMillis();
					NetCheckHostRes response = (NetCheckHostRes) data;
					if (response != null) {
						netCheckHostRes = response;
					}
				}
			}

		};
		return mRPCClient.runGetHttps("/commons/net/check/host/get", null, NetCheckHostRes.class, listener, null);
	}

	/**
	 * Posts the given locations for lookup. Each returned entry with both coordinates is saved to
	 * the story manager's cache, with an empty city name when the server gives none.
	 */
	public int requestLocationInfo(List<LocationInfoDTO> infoDTO) {
		LocationInfoSearchDTO dto = new LocationInfoSearchDTO();
		dto.setLocationInfos(infoDTO);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
				if (reponse == 0) {
					LocationInfoRes res = (LocationInfoRes) data;
					if (res != null) {
						List<LocationInfo> locations = res.getLocationInfos();
						if (locations != null) {
							for (LocationInfo location : locations) {
								if (location != null &&
										location.getLatitude() != null && location.getLongitude() != null) {
									BTEngine.singleton().getBBStoryMgr().saveLocationToCache(location.getLatitude(),
											location.getLongitude(), (location.getCityName() == null ? "" : location.getCityName()));
								}
							}
						}
					}
				}
				// Runs for any response code, so the story manager's pending location request is
				// reset after failures as well.
				BTEngine.singleton().getBBStoryMgr().resetLocationRequestId();
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
			}
		};
		return mRPCClient.runPostHttps("/commons/location/info/get", null, dto, LocationInfoRes.class, listener);
	}

	/**
	 * Never returns null. A map dropped by deleteAll is replaced by an empty one that the response
	 * handlers then fill.
	 */
	public HashMap<String, String> getRnRequestJsonCache() {
		if (rnRequestJsonCache == null) {
			rnRequestJsonCache = new HashMap<>();
		}
		return rnRequestJsonCache;
	}

	/**
	 * Sends a 10-character random string together with its HMAC keyed by the app secret. If
	 * signing throws, encryptStr is sent as null. The listener ignores the result.
	 */
	public int verifyAppInfo() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("appName", "btime.android");
		String random = RandomUtils.getRandomString(10);
		String digest = null;
		try {
			digest = Sha1Util.calculateRFC2104HMAC(random, BTEngine.singleton().getConfig().getAppSecret());
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("encryptStr", digest);
		params.put("random", random);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener(){
			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int response,
									  Object data, Bundle extData) {
			}
		};
		return mRPCClient.runGetHttps("/commons/check/version/info", params, AppVersionSecretInfoRes.class, listener, null);
	}

	/**
	 * An empty code returns 0 and sends no request. For a type 1 result with JSON data, onResponse
	 * writes the bound relative and baby to the database, and afterResponse updates the manager
	 * caches from the same JSON.
	 */
	public int requestPostInvitationCode(final String code) {
		if (TextUtils.isEmpty(code)) {
			return 0;
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("code", code);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int id, int reponse, Object data) {
				if (reponse == 0) {
                    CodeResultRes res = (CodeResultRes) data;
                    // A missing type becomes -1, so only an explicit 1 leads to binding.
                    Integer type = -1;
                    if (res != null) {
						type = res.getType() == null ? -1 : res.getType();
						// type 1: bind relative
						if (type == 1) {
							if (!TextUtils.isEmpty(res.getJsonData())) {
								try {
									Gson gson = GsonUtil.createGson();
									BindRelativeRes bindRelativeRes = gson.fromJson(res.getJsonData(), BindRelativeRes.class);
									if (bindRelativeRes != null) {
										Relative relative = bindRelativeRes.getRelative();
										if (relative != null) {
											RelativeDao.Instance().insert(relative);
										}
										BabyData babyData = bindRelativeRes.getBabyData();
										if (babyData != null) {
											// The baby is updated first; when no row changed (ret
											// <= 0), it is inserted as a new row.
											int ret = BabyDao.Instance().update(babyData);
											if (ret <= 0) {
												BabyDao.Instance().insert(babyData);
											}
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
                }
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if (reponse == 0) {
                    CodeResultRes res = (CodeResultRes) data;
                    Integer type = -1;
                    if (res != null) {
						type = res.getType() == null ? -1 : res.getType();
						if (type == 1) {
							if (!TextUtils.isEmpty(res.getJsonData())) {
								try {
									ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
									// Both parenting refresh times are removed before parsing, so
									// they are gone even when the JSON fails to parse.
									parentAstMgr.removeParentingRefreshTime();
									parentAstMgr.removePgntRefreshTime();
									Gson gson = GsonUtil.createGson();
									BindRelativeRes bindRelativeRes = gson.fromJson(res.getJsonData(), BindRelativeRes.class);
									if (bindRelativeRes != null) {
										BabyData babyData = bindRelativeRes.getBabyData();
										if (babyData != null) {
											// A baby with a null BID is cached under 0.
											long bid = babyData.getBID() != null ? babyData.getBID() : 0;
											BTEngine.singleton().getBabyMgr().addRelativeToCache(bid, bindRelativeRes.getRelative());
											// Updates the cached baby, or adds it when
											// updateBabyInCache reports it was not present.
											if (!BTEngine.singleton().getBabyMgr().updateBabyInCache(babyData)) {
												BTEngine.singleton().getBabyMgr().addBabyInCahce(babyData);
											}
											int relationship = Utils.getRelativeship(babyData);
											// A positive value from Utils.getRelativeship leads to
											// requestParentingTab(true).
											if (relationship > 0) {
												parentAstMgr.requestParentingTab(true);
											}
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		};
		return mRPCClient.runGetHttps("/commons/get/url/by/code", params, CodeResultRes.class, listener, null);
	}

	/**
	 * Sends no parameters. The listener ignores the result.
	 */
	public int requestCheckPrivacyPolicy(){
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
			}
		};
		return mRPCClient.runGetHttps("/commons/privacypolicy/check", null, PrivacypolicyDataRes.class, listener, null);
	}

	/**
	 * On a zero response, records the server's policy version from BtimeSwitcher as the local one,
	 * so the two match after confirmation.
	 */
	public int confirmPrivacyPolicy(long pid){
		HashMap<String, Object> params = new HashMap<>();
		params.put("pid", pid);
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

			@Override
			public void onResponse(int id, int reponse, Object data) {
			}

			@Override
			public void afterResponse(int id, int reponse, Object data, Bundle extData) {
				if (reponse == 0){
					BTEngine.singleton().getSpMgr().setLocalPolicyVersion(BtimeSwitcher.getServerPolicyVersion());
				}
			}
		};
		return mRPCClient.runGetHttps("/commons/privacypolicy/confirm", params, CommonRes.class, listener, null);
	}

	// ---- log events: kept here, stored (status WAITING) by saveLogEventToDB
	private final List<com.dw.btime.engine.dao.LogEventDao.LogEventEx> pendingLogEvents = new ArrayList<>();

	/**
	 * Builds a one-entry map, used as the parameters of a log event.
	 */
	public HashMap<String, String> createLogEventMap(String key, String value) {
		HashMap<String, String> map = new HashMap<>();
		map.put(key, value);
		return map;
	}

	/** An event of a module (modeType) with its parameters. */
	public void addLogEvent(int eventId, int modeType, HashMap<String, String> params) {
		// Each event gets the current time and WAITING status before it is queued.
		com.dw.btime.engine.dao.LogEventDao.LogEventEx event = new com.dw.btime.engine.dao.LogEventDao.LogEventEx();
		event.setEventId(eventId);
		event.setModeType(modeType);
		event.setParams(params);
		event.setTime(new java.util.Date());
		event.setStatus(com.dw.btime.engine.dao.LogEventDao.LogEventStatus.WAITING);
		// The list itself is the lock, so an add never interleaves with the snapshot taken in
		// saveLogEventToDB.
		synchronized (pendingLogEvents) {
			pendingLogEvents.add(event);
		}
	}

	/** An event whose one parameter is the id of the item. */
	public void addLogEvent(int eventId, int modeType, int id) {
		// The id becomes its decimal string under key "id"; 42 gives {"id": "42"}.
		addLogEvent(eventId, modeType, createLogEventMap("id", String.valueOf(id)));
	}

	/**
	 * Moves every queued event to the database in one insertList call. With nothing queued, it
	 * returns without touching the database.
	 */
	public void saveLogEventToDB() {
		List<com.dw.btime.engine.dao.LogEventDao.LogEventEx> list;
		synchronized (pendingLogEvents) {
			if (pendingLogEvents.isEmpty()) {
				return;
			}
			// Copy and clear under the lock, then insert outside it, so the database write does
			// not hold up addLogEvent. Events added meanwhile wait for the next call.
			list = new ArrayList<>(pendingLogEvents);
			pendingLogEvents.clear();
		}
		com.dw.btime.engine.dao.LogEventDao.Instance().insertList(list);
	}
}
