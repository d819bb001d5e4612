/*
 * Builds the settings screen and the actions behind its rows. onCreate reads Config and the
 * BTEngine singleton to set up the toggles and visibility, wires every row to onClick, and sets up
 * a share bar for recommending the app. Clicks either open other activities, show dialogs (logout
 * confirmation, server switch, IP entry) or start ClearCacheTask, which shares the wait dialog,
 * isWaiting and the delayed-hide handler with the activity. The screen returns an is_logout extra:
 * false when left by back or the title bar, true once the "/user/logout" message arrives.
 * onActivityResult forwards results to the Weibo and QQ SDK handlers and refreshes the update icon
 * after About returns.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTVideoEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.FileCacheMgr;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.mine.LanguageSettingActivity;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.btime.rn.BTReactDelegate;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.ToggleButtonH;
import com.dw.btime.view.dialog.BTDialog;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

public class Setting extends BaseActivity implements View.OnClickListener {
	private QbbShareBar mShareBar;
	private ImageView mPopupBgView;
	private TextView mUpdateIconView;
	private TextView mAccountStateView;
	private TextView mLangModeView;
	private View mFontRowView;
	private View mFontDividerView;
	/**
	 * Passed negated to showBTWaittingDialog; the cache task sets it true before showing its
	 * dialog and a confirmed logout sets it false, and nothing here resets it after the cache
	 * task.
	 */
	private boolean isWaiting = false;
	/**
	 * Wall-clock start of the current cache clear in milliseconds, written in onPreExecute and
	 * read in onCacheCleared to work out how long the wait dialog has been up.
	 */
	private long clearStartTime;
	private static final int HANDLER_MSG_DELAY_CLEAR_CACHE = 1;
	/**
	 * Only HANDLER_MSG_DELAY_CLEAR_CACHE is acted on, hiding the wait dialog; onCacheCleared posts
	 * it delayed, and onDestroy clears and nulls this handler so no hide fires after the screen is
	 * gone.
	 */
	private BTHandler handler = new BTHandler(this, new HandlerCallback() {
		@Override
		public boolean handleCallback(BTMessage message) {
			switch (message.what) {
				case HANDLER_MSG_DELAY_CLEAR_CACHE:
					hideWaitDialog();
					break;
			}
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config config = BTEngine.singleton().getConfig();
		// Turns on the phone-bind prompt flag only while the phone is unbound and the flag is
		// still off, once the come count reaches 7; a count of 6 leaves it off, and nothing here
		// turns it back off.
		if (!Utils.isPhoneBinded() && !config.isConfigPhoneBindShow()) {
			if (config.getComeTimes() >= 7) {
				config.setConfigPhoneBindShow(true);
			}
		}
		// The Weibo share handler is set up before the views and released in onDestroy, so both
		// calls must stay paired.
		BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
		setContentView(R.layout.settings);
		if (Config.isEnglish()) {
			View tvHandSet = findViewById(R.id.tv_handset_tips);
			BTViewUtils.setViewGone(tvHandSet);
		}
		ScrollView scrollView = findViewById(R.id.scroll_view);
		TitleBarV1 titleBar = findViewById(R.id.title_bar);
		titleBar.setTitleText(R.string.setting);
		titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
			@Override
			public void onLeftItemClick(View v) {
				finishWithoutLogout();
			}
		});
		titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
			@Override
			public void onDoubleClickTitle(View v) {
				if (scrollView != null) {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
		});
		TextView tvAbout = findViewById(R.id.tv_about);
		tvAbout.setOnClickListener(this);
		mUpdateIconView = findViewById(R.id.iv_update_icon);
		// The update badge follows Utils.hasNewVersion here and is checked again when About
		// (request 86) returns RESULT_OK.
		if (Utils.hasNewVersion(this)) {
			setUpdateIconVisible(true);
		} else {
			setUpdateIconVisible(false);
		}
		mFontRowView = findViewById(R.id.rl_tv_font);
		mFontDividerView = findViewById(R.id.divider_tv_font);
		// The large-font row and its divider are shown only for Chinese; other languages hide
		// both.
		if (Config.isChinese()) {
			BTViewUtils.setViewVisible(mFontRowView);
			BTViewUtils.setViewVisible(mFontDividerView);
		} else {
			BTViewUtils.setViewGone(mFontRowView);
			BTViewUtils.setViewGone(mFontDividerView);
		}
		TextView tvClear = findViewById(R.id.tv_clear);
		tvClear.setOnClickListener(this);
		mLangModeView = findViewById(R.id.tv_lang_mode);
		BTViewUtils.setTextView(mLangModeView, Config.getLanguageModeStr(this));
		TextView tvAlert = findViewById(R.id.tv_recommend_app);
		tvAlert.setOnClickListener(this);
		TextView tvAlertNotify = findViewById(R.id.tv_alert_and_notify);
		tvAlertNotify.setOnClickListener(this);
		TextView tvPrivacy = findViewById(R.id.tv_privacy);
		tvPrivacy.setOnClickListener(this);
		TextView tvVideSet = findViewById(R.id.tv_video_setting);
		tvVideSet.setOnClickListener(this);
		TextView tvHelp = findViewById(R.id.tv_help_feedback);
		tvHelp.setOnClickListener(this);
		TextView tvLanguage = findViewById(R.id.tv_language);
		tvLanguage.setOnClickListener(this);
		RelativeLayout secondLayout = findViewById(R.id.person_account);
		secondLayout.setOnClickListener(this);
		mAccountStateView = secondLayout
				.findViewById(R.id.tv_person_acount_state);

		ToggleButtonH fontTBH = findViewById(R.id.tg_font);
		fontTBH.setChecked(config.isLargeFont());
		fontTBH.setListener(new ToggleButtonH.OnToggleChangeListener() {
			@Override
			public void onToggle(boolean isOn) {
				// Saves the choice first, then broadcasts it through Utils.sendFontChange.
				config.setIsLargeFont(isOn);
				Utils.sendFontChange();
			}
		});

		ToggleButtonH uploadTBH = findViewById(R.id.tg_upload);
		uploadTBH.setChecked(config.isUploadInWifi());
		uploadTBH.setListener(new ToggleButtonH.OnToggleChangeListener() {
			@Override
			public void onToggle(boolean isOn) {
				// Stores the Wi-Fi-only upload choice, calls startUpload on the activity manager,
				// and logs "on" or "off" under the Switch key of the WIFI event.
				BTEngine.singleton().getConfig().setIsUploadInWifi(isOn);
				BTEngine.singleton().getActivityMgr().startUpload();
				HashMap<String, String> map = new HashMap<>();
				String value = isOn ? "on" : "off";
				map.put("Switch", value);
				Flurry.logEvent("WIFI", map);
			}
		});

		ToggleButtonH handsetTBH = findViewById(R.id.tg_handset);
		handsetTBH.setChecked(config.isHandsetMode());
		handsetTBH.setListener(new ToggleButtonH.OnToggleChangeListener() {
			@Override
			public void onToggle(boolean isOn) {
				config.setIsHandsetMode(isOn);
			}
		});

		ToggleButtonH rnTBH = findViewById(R.id.tg_rn_debug);
		rnTBH.setChecked(BTReactDelegate.DEV_SUPPORT);
		rnTBH.setListener(new ToggleButtonH.OnToggleChangeListener() {
			@Override
			public void onToggle(boolean isOn) {
				// Writes the static BTReactDelegate.DEV_SUPPORT flag directly instead of going
				// through Config.
				BTReactDelegate.DEV_SUPPORT = isOn;
			}
		});
		View changeServerTopDivider = findViewById(R.id.iv_change_server_top_divider);
		View changeServerBottomDivider = findViewById(R.id.iv_change_server_bottom_divider);
		View rnDebugView = findViewById(R.id.rn_debug_view);
		View rnDebugLineView = findViewById(R.id.rn_debug_line);
		TextView tvChangeServer = findViewById(R.id.tv_change_server);
		// The React Native debug row, the server-change row and their dividers all start hidden;
		// the tv_change_server case in onClick only runs if that row is made visible.
		rnDebugView.setVisibility(View.GONE);
		rnDebugLineView.setVisibility(View.GONE);
		changeServerTopDivider.setVisibility(View.GONE);
		tvChangeServer.setVisibility(View.GONE);
		changeServerBottomDivider.setVisibility(View.GONE);
		TextView tvLogout = findViewById(R.id.tv_logout);
		tvLogout.setOnClickListener(this);

		mShareBar = new QbbShareBar(this, 4);
		// onShow and onHide toggle the background view behind the bar through setPopupVisible.
		mShareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
			@Override
			public  void onShow() {
				setPopupVisible(true);
			}
			@Override
			public  void onHide() {
				setPopupVisible(false);
			}
			@Override
			public  void onShare(int id) {
				// Share target ids follow the logged events: 4 Weibo, 5 QQ after authorization, 0
				// WeChat, 1 WeChat Quan, 2 QQ direct, 6 SMS; any other id does nothing.
				if (id == 4) {
					// A Sina state of 2 shares right away; otherwise authSina runs first and its
					// listener calls shareRecommend(4) only on success.
					if (Utils.getSinaState() == 2) {
						shareRecommend(4);
						logShareEvent("Sns_Type_Weibo");
					} else {
						authSina(false, 0);
					}
				} else if (id == 5) {
					if (Utils.getTencentState() == 2) {
						shareRecommend(5);
						logShareEvent("Sns_Type_QQ");
					} else {
						authQQ(false, 5, 0);
					}
				} else if (id == 0 ||
						id == 1) {
					if (id == 0) {
						AgencySNS sns = BTEngine.singleton().getAgencySNS();
						sns.sendWebPageMessage(getResources().getString(R.string.str_recommend_title),
								getResources().getString(R.string.str_recommend_des),
								null, "https://www.app.example",
								0, true, null);
						logShareEvent("Sns_Type_Wechat");
					} else {
						logShareEvent("Sns_Type_Wechat_Quan");
						AgencySNS sns = BTEngine.singleton().getAgencySNS();
						// For id 1 the title and description are joined as "title, description"
						// and sent as the only text, with type 1 instead of the 0 used for id 0.
						String description = getResources().getString(R.string.str_recommend_title) + ", " +
								getResources().getString(R.string.str_recommend_des);
						sns.sendWebPageMessage(description,
								null, "", "https://www.app.example",
								1, true, null);
					}
				} else if (id == 2) {
					logShareEvent("Sns_Type_QQ");
					AgencySNS sns = BTEngine.singleton().getAgencySNS();
                    String url = "https://www.app.example";
                    String title = getResources().getString(R.string.str_recommend_title);
                    String img = "https://static.app.example/cnt0/icons/msg/group_avatar/msg_qq.png";
                    String text = getResources().getString(R.string.str_recommend_des);
                    sns.shareToQQ(Setting.this, url, title,
                            img, text, false, null, null);
				} else if (id == 6) {
					logShareEvent("Sns_Type_Sms");
					Utils.sendSms(Setting.this,
							getResources().getString(R.string.str_recommend_content_sms, "https://www.app.example"));
				}
			}
		});
		mPopupBgView = findViewById(R.id.bg_popup);
	}

	/**
	 * Tells the caller the session is still active, then closes the screen.
	 */
	private void finishWithoutLogout() {
		Intent intent = new Intent();
		intent.putExtra("is_logout", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with is_logout false but still passes the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithoutLogout();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the background view only when it is INVISIBLE or GONE and hides it to GONE only when
	 * VISIBLE; a null view is skipped.
	 */
	private void setPopupVisible(boolean isShow) {
		if (mPopupBgView != null) {
			if (isShow) {
				if (mPopupBgView.getVisibility() == View.INVISIBLE ||
						mPopupBgView.getVisibility() == View.GONE) {
					mPopupBgView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mPopupBgView.getVisibility() == View.VISIBLE) {
					mPopupBgView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Same visibility rules as setPopupVisible, applied to the update badge.
	 */
	private void setUpdateIconVisible(boolean isShow) {
		if (mUpdateIconView != null) {
			if (isShow) {
				if (mUpdateIconView.getVisibility() == View.INVISIBLE ||
						mUpdateIconView.getVisibility() == View.GONE) {
					mUpdateIconView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mUpdateIconView.getVisibility() == View.VISIBLE) {
					mUpdateIconView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onRegisterMessageReceiver() {
		// The only way this screen ends with is_logout true: on the logout message it hides the
		// wait dialog, shows a tip and finishes with RESULT_OK.
		registerMessageReceiver("/user/logout",
				new BTMessageLooper.OnMessageListener() {
					@Override
					public void onMessage(Message msg) {
						hideWaitDialog();
						CommonUI.showTipInfo(Setting.this, R.string.str_settings_logout_successfully);
						Intent intent = new Intent();
						intent.putExtra("is_logout", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mShareBar != null) {
			mShareBar.unInit();
			mShareBar = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages();
			handler = null;
		}
		hideWaitDialog();
		BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
	}

	@Override
	public void showWaitDialog() {
		showBTWaittingDialog(!isWaiting);
	}

	/**
	 * Uses the same dialog as showWaitDialog; in English only, the title is replaced with the
	 * logging-out text.
	 */
	public void showLoginOutDialog() {
		showBTWaittingDialog(!isWaiting);
		if (Config.isEnglish()) {
			updateBTWaittingDialogTitle(getString(R.string.en_logging_out));
		}
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one action; ids not listed fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_logout:
			confirmLogout();
			break;
		case R.id.tv_recommend_app:
			logClickEvent("Setting_Share");
			if (mShareBar != null) {
				if (!mShareBar.isShareBarShow()) {
					mShareBar.showShareBar();
				}
			}
			break;
		case R.id.tv_clear: {
			clearCache2();
			break;
		}
		case R.id.tv_about:
			Flurry.logEvent("About");
			logClickEvent("Setting_About_Us");
			Intent intent = new Intent(this, About.class);
			// Request code 86 is what onActivityResult checks to re-evaluate the update badge.
			startActivityForResult(intent, 86);
			break;
		case R.id.tv_help_feedback: {
			logClickEvent("Setting_Help");
			Flurry.logEvent("Help Center");
			intent = new Intent(this, Help.class);
			intent.putExtra("webview_url", "https://www.app.example/common/staticPage/help");
			intent.putExtra("webview_action", 1000);
			startActivity(intent);
			break;
		}
		case R.id.tv_alert_and_notify: {
			logClickEvent("Setting_New_Message");
			Intent int_tmp = new Intent(Setting.this, AlertAndNotify.class);
			startActivity(int_tmp);
			break;
		}
		case R.id.tv_video_setting: {
			Intent intSettings = new Intent(Setting.this, VideoSettingActivity.class);
			startActivity(intSettings);
			break;
		}
		case R.id.tv_privacy:
			startActivity(new Intent(Setting.this, PrivacyMainActivity.class));
			logClickEvent("Setting_Privacy");
			break;
		case R.id.person_account: {
			Flurry.logEvent("Open Account Info");
			logClickEvent("Setting_Account_Info");
			Intent int_main = new Intent(this, AccountInfo.class);
			startActivity(int_main);
			break;
		}
		case R.id.tv_language:
			LanguageSettingActivity.start(this);
			logClickEvent("Set_Language");
			break;
		case R.id.tv_change_server:
			showServerDialog();
			break;
		default:
			break;
		}
	}

	private void showServerDialog() {
		// List indexes 0, 1, 2 and 6 log out, show the wait dialog and switch the server to modes
		// 1, 0, 2 and 4; 3 and 4 set the operator flag on and off; 5 opens the IP entry dialog.
		BTDialog.showListDialog(this, R.string.str_operation,
				getResources().getStringArray(R.array.change_server_opt), true,
				new BTDialog.OnDlgListItemClickListener() {
					@Override
					public void onListItemClick(int index) {
						Config config = BTEngine.singleton().getConfig();
						if (index == 0) {
							BTEngine.singleton().getUserMgr().logout(true, true);
							showWaitDialog();
							config.setServerUrl(1, null);
						} else if (index == 1) {
							BTEngine.singleton().getUserMgr().logout(true, true);
							showWaitDialog();
							config.setServerUrl(0, null);
						} else if (index == 2) {
							BTEngine.singleton().getUserMgr().logout(true, true);
							showWaitDialog();
							config.setServerUrl(2, null);
						} else if (index == 3) {
							Utils.setOperator(true);
						} else if (index == 4) {
							Utils.setOperator(false);
						} else if (index == 5) {
							showIpEntryDialog();
						} else if (index == 6) {
							BTEngine.singleton().getUserMgr().logout(true, true);
							showWaitDialog();
							config.setServerUrl(4, null);
						}
					}
				});
	}

	private void showIpEntryDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_ip_entry, null);
		final EditText ipInput = view.findViewById(R.id.password_edit);
		BTDialog.showCommonDialog(this, R.string.str_prompt, 0,
				view, true, R.string.str_ok, R.string.str_cancel,
				new BTDialog.OnDlgClickListener() {
					@Override
					public void onPositiveClick() {
						String input = ipInput.getText().toString();
						if (TextUtils.isEmpty(input)) {
							CommonUI.showTipInfo(Setting.this, R.string.ip_empty);
						} else {
							input = "http://" + input + "/btime.webser/api/";
							Config config = BTEngine.singleton().getConfig();
							BTEngine.singleton().getUserMgr().logout(true, true);
							showWaitDialog();
							config.setServerUrl(3, input);
						}
					}

					@Override
					public void onNegativeClick() {
					}
				});
	}

	/**
	 * Each click builds a new task; the argument 0 is passed through but clearCacheFiles does not
	 * read it.
	 */
	private void clearCache2() {
		try {
			Flurry.logEvent("Clear cache");
			ClearCacheTask task = new ClearCacheTask();
			task.execute(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confirmLogout() {
		// Chooses the longer warning when the local activity list has entries and the simple one
		// when it is null or empty.
		ArrayList<Activity> logs = ActivityDao.Instance().queryLocalActivityList();
		int msg;
		if (logs == null || logs.isEmpty()) {
			msg = R.string.str_settings_logout_msg_simple;
		} else {
			msg = R.string.str_settings_logout_msg;
		}
		BTDialog.showCommonDialog(this, R.string.str_prompt, msg, R.layout.bt_custom_hdialog, true,
				R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
				@Override
				public void onPositiveClick() {
					Flurry.logEvent("Logout");
					// Resets isWaiting before the dialog so showBTWaittingDialog receives true;
					// the screen closes only when "/user/logout" arrives.
					BTEngine.singleton().getUserMgr().logout(false);
					isWaiting = false;
					showLoginOutDialog();
				}
				@Override
				public void onNegativeClick() {
				}
			});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Sina and QQ SDK callbacks get every result, cancelled ones included, because the
		// RESULT_OK check comes after them.
		initSinaResultHandle(requestCode, resultCode, data);
		if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					BTEngine.singleton().getAgencySNS().getTencentUiListener());
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 86) {
			if (Utils.hasNewVersion(this)) {
				setUpdateIconVisible(true);
			} else {
				setUpdateIconVisible(false);
			}
		}
	}

	private void initSinaResultHandle(int requestCode, int resultCode, Intent data) {
		SsoHandler ssoHandler = BTEngine.singleton().getAgencySNS().getSsoHandler();
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Only error_code 0 shares, posted to the app's main handler; a failure, or a null
	 * MyApplication.mHandler, does nothing.
	 */
	private void authSina(boolean showPanel, int sharebarType) {
		BTEngine.singleton().getAgencySNS().authFromSina(Setting.this, showPanel, sharebarType,
				new AgencySNS.OnSinaAuthListener() {
					@Override
					public void onAuth(int error_code, String errMsg, String userName, String uid) {
						if (error_code == 0 && MyApplication.mHandler != null) {
							MyApplication.mHandler.post(new Runnable() {
								@Override
								public void run() {
									shareRecommend(4);
								}
							});
						}
					}
				});
	}

	/**
	 * Runs on the app's main handler: a non-empty errorMsg is shown as a tip, otherwise a
	 * non-empty openid or expires_in triggers shareRecommend with sharebarType.
	 */
	private void authQQ(boolean showPanel, final int sharebarType, int type) {
		BTEngine.singleton().getAgencySNS().authFromQQ(Setting.this, showPanel, type,
				new AgencySNS.onQQAuthListener() {
					@Override
					public void onAuth(final String openid, String access_token, final String expires_in,
							final String errorMsg) {
						if (MyApplication.mHandler != null) {
							MyApplication.mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (!TextUtils.isEmpty(errorMsg)) {
										CommonUI.showTipInfo(Setting.this, errorMsg);
									} else if (!TextUtils.isEmpty(openid) || !TextUtils.isEmpty(expires_in)) {
										shareRecommend(sharebarType);
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Type 4 posts the recommend text to Weibo; any other type only shows the wait dialog.
	 */
	private void shareRecommend(int type) {
		if (type == 4) {
			String sinaText = getResources().getString(R.string.str_recommend_content_sina,
					"https://www.app.example");
			BTEngine.singleton().getAgencySNS().sendRecommendToSina(this, sinaText);
		}
		if (type != 4) {
			showWaitDialog();
		}
	}

	/**
	 * An inner class so it can reach the activity's wait dialog, clearStartTime and handler;
	 * onPreExecute and onPostExecute run on the UI thread, doInBackground does not.
	 */
	class ClearCacheTask extends AsyncTask {

		private ClearCacheTask() {
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			return clearCacheFiles(arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCacheCleared((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			isWaiting = true;
			clearStartTime = System.currentTimeMillis();
			showWaitDialog();
		}

		/**
		 * Deletes and recreates the files cache folder, lists the .mp4 files in the video output
		 * folder before deleting it, then clears the file cache manager, the ExoPlayer cache
		 * folder, the image caches and BaoPai. An exception stops the remaining steps but still
		 * returns 0.
		 */
		protected Integer clearCacheFiles(Object... params) {
			try {
				File resRoot = new File(Config.getFilesCachePath());
				BTFileUtils.deleteFolder(resRoot);
				if (!resRoot.exists()) {
					resRoot.mkdirs();
				}
				final File file = BTVideoEngine.getOutputVideoDir();
				// The listing must happen before deleteFolder so the removed paths can still be
				// reported to the media store; listFiles returning null is handled below.
				File[] segment = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						String ext = BTFileUtils.getFileType(name);
						// Matches the extension without regard to case, so ".MP4" counts too; a
						// null extension is rejected.
						if (ext != null && ext.toLowerCase().equals(".mp4")) {
							return true;
						}
						return false;
					}
				});
				BTFileUtils.deleteFolder(file);
				FileCacheMgr.Instance().deleteAll();
				if (segment != null && segment.length > 0) {
					String[] paths = new String[segment.length];
					for (int i = 0; i < paths.length; i++) {
						paths[i] = segment[i].getAbsolutePath();
					}
					BTVideoUtils.refreshMediaStore(Setting.this, paths);
				}
				BTFileUtils.deleteFolder(new File(Config.EXO_BT_CACHE_DIR));
                ImageCacheMgr.getInstance().clearCache();
				SimpleImageLoader.clearFileCache();
				BaoPaiModule.clearCache(Setting.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always 0; onCacheCleared receives it but does not use it.
			return 0;
		}

		protected void onCacheCleared(Integer result) {
			// A clear that took 400 ms sends the hide message delayed by 1100 ms; one that took
			// 2000 ms hides at once. A null handler after onDestroy skips the delay.
			long endTime = System.currentTimeMillis();
			// keep the wait dialog up for at least 1.5 seconds
			if ((endTime - clearStartTime) < 1500) {
				if (handler != null) {
					handler.sendEmptyMessageDelayed(HANDLER_MSG_DELAY_CLEAR_CACHE,
							1500 - (endTime - clearStartTime));
				}
			} else {
				hideWaitDialog();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAccountStateView != null) {
			UserData myUserData = BTEngine.singleton().getUserMgr().getMyUserData();
			if (myUserData != null) {
				// A null account type becomes -1, so it follows the same path as 0.
				int accType = myUserData.getAccountType() != null ? myUserData.getAccountType() : -1;
				// A type of 0 or less with no bound phone gets the low-safety text and icon, with
				// a bound phone the label is cleared; a type above 0 shows the account-info text
				// without an icon.
				if (accType <= 0) {
					if (!Utils.isPhoneBinded()) {
						mAccountStateView.setText(R.string.str_safe_low);
						Drawable safeIcon = getResources()
								.getDrawable(R.drawable.ic_safe_account_icon);
						mAccountStateView.setCompoundDrawablesWithIntrinsicBounds(safeIcon,
								null, null, null);
						mAccountStateView.setCompoundDrawablePadding(
								getResources().getDimensionPixelSize(R.dimen.safe_account_ic_padding));
					} else {
						mAccountStateView.setText("");
						mAccountStateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				} else {
					mAccountStateView.setText(R.string.str_settings_account_info);
					mAccountStateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}
		}
	}

	/**
	 * Click events go under the Type key and share events under Sns_Type, both logged as "Mine"
	 * with the "Settings" page name.
	 */
	private void logClickEvent(String value) {
		HashMap<String, String> map = new HashMap<>();
		map.put("Type", value);
		AliAnalytics.logEventV3("Mine", getPageName(),
				"Click", null, map);
	}

	private void logShareEvent(String value) {
		HashMap<String, String> map = new HashMap<>();
		map.put("Sns_Type", value);
		AliAnalytics.logEventV3("Mine", getPageName(),
				"Share", null, map);
	}

	@Override
	public String getPageName() {
		return "Settings";
	}
}
