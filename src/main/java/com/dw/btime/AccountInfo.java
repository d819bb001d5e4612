/*
 * Shows and edits the signed-in user's bindings: phone, email, password, and three social accounts
 * identified by type codes 1 (sina), 2 (tencent/QQ) and 4 (wechat). onCreate fills the rows from
 * the cached user in Config. It then starts server queries for password status, the social account
 * list and the profile. The replies come back through the receivers registered in
 * onRegisterMessageReceiver, which update the rows and the pwdStatusKnown/pwdSet flags. Row taps
 * either open a binding or editing screen for a result, handled by request code in
 * onActivityResult, or show option and confirm dialogs that send unbind requests; social binds run
 * the platform auth first and then send the stored credentials through bindStoredSnsAccount.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.user.SnsAccount;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.dto.user.UserDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccountInfo extends LoginBaseActivity implements View.OnClickListener {
	private View sinaRow;
	private View tencentRow;
	private View wechatRow;
	private TextView sinaText;
	private TextView tencentText;
	private TextView wechatText;
	private TextView phoneText,emailText,pwdText;
	private TextView wechatTitle, sinaTitle, tencentTitle;
	private View progressView;
	/**
	 * True once the password state is settled by the cached user, the "/user/has/pwd" reply, an
	 * unbind or an edit result. While it is false, tapping the password row does nothing.
	 */
	private boolean pwdStatusKnown = false;
	/**
	 * Meaningful only when pwdStatusKnown is true. It picks edit type 3 (set) or 4 (not set) for
	 * the password editor and the text shown by updatePwdState.
	 */
	private boolean pwdSet = false;
	/**
	 * Read from the from_timeline extra. It swaps the back image for a confirm text button and
	 * changes the placeholder text and color used for an empty phone or password.
	 */
	private boolean fromTimeline = false;
	private View emailRow, emailLine;
	private TextView prompt1, prompt2;
	/**
	 * Id returned by the SNS list request in onCreate. The "/user/sns/list/get" handler acts only
	 * on a reply carrying this same requestId.
	 */
	private int snsQueryId = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Defaults to false when the extra is absent, giving the back-button layout.
		fromTimeline = intent.getBooleanExtra("from_timeline",false);
		
		// The layout must be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.account_info);
		prompt1 = (TextView)findViewById(R.id.tv_prompt1);
		prompt2 = (TextView)findViewById(R.id.tv_prompt2);
		UserData userData = BTEngine.singleton().getConfig().getUser();
		TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
		titleBar.setTitleText(R.string.str_settings_account_my);
		// This finish-on-right-item listener is replaced when fromTimeline is true. Otherwise it
		// stays registered, but this code adds only a left image.
		titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v) {
				AccountInfo.this.finish();
			}
		});
		if (fromTimeline) {
			titleBar.addRightText(R.string.str_title_bar_rbtn_confirm,getResources().getColor(R.color.Y2));
			titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
				
				@Override
				public void onRightItemClick(View v) {
					AccountInfo.this.finish();
				}
			});
		} else {
			titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
			titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
				
				@Override
				public void onLeftItemClick(View v) {
					AccountInfo.this.finish();
				}
			});
		}
		

		progressView = findViewById(R.id.progress);
		
		sinaRow = findViewById(R.id.rl_sina);
		sinaRow.setOnClickListener(this);
		sinaText = (TextView) findViewById(R.id.tv_sina);
		sinaTitle = (TextView) findViewById(R.id.tv_sina_title);
		
		wechatRow = findViewById(R.id.rl_wechat);
		wechatRow.setOnClickListener(this);
		wechatText = (TextView) findViewById(R.id.tv_wechat);
		wechatTitle = (TextView) findViewById(R.id.tv_wechat_title);
		
		tencentRow = findViewById(R.id.rl_tencent);
		tencentRow.setOnClickListener(this);
		tencentText = (TextView) findViewById(R.id.tv_tencent);
		tencentTitle = (TextView) findViewById(R.id.tv_tencent_title);
		
		phoneText = (TextView) findViewById(R.id.tv_phone);
		View phoneRow = findViewById(R.id.rl_phone);
		// Reused for phone, email and password in turn; each block overwrites it before testing.
		String account = null;
		if(userData != null)
		{
			account = userData.getPhone();
		}
		// Three cases apply. A stored phone shows the formatted number with no icon. No phone when
		// opened from the timeline shows the alternate placeholder. Otherwise a low-security
		// warning appears with the safe-account icon.
		if(!TextUtils.isEmpty(account))
		{
			// userData cannot be null here, because a non-empty account could only come from it.
			String number = formatPhone(userData);
			if (!TextUtils.isEmpty(number)) {
				phoneText.setText(number);
			}
			// Clears any compound drawable, so the safe-account icon never shows next to a real
			// number.
			phoneText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else if(fromTimeline) {
			phoneText.setText(R.string.str_account_info_account_null_1);
			phoneText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			phoneText.setText(getResources().getString(R.string.str_account_info_account_low_security));
			showSafeAccountIcon();
		}
		phoneRow.setOnClickListener(this);
		
		emailText = (TextView) findViewById(R.id.tv_email);
		emailRow = findViewById(R.id.rl_email);
		emailLine = findViewById(R.id.iv_email_line);
		if(userData != null)
		{
			account = userData.getEmail();
		}
		// An empty email hides both the row and its separator line; a later profile reply can
		// reveal them again.
		if(!TextUtils.isEmpty(account))
		{
			emailText.setText(account);
			setEmailVisible(true);
		} else {
			emailText.setText(R.string.str_account_info_account_null);
			setEmailVisible(false);
		}
		emailRow.setOnClickListener(this);

		pwdText = (TextView) findViewById(R.id.tv_pwd);
		View row = findViewById(R.id.rl_pwd);
		row.setOnClickListener(this);
		account = null;
		if(userData != null)
		{
			account = userData.getPwd();
		}
		// A cached password settles the state at once and hides the progress view. Otherwise
		// hasPwd asks the server, and the password row stays inactive until the "/user/has/pwd"
		// reply arrives.
		if(!TextUtils.isEmpty(account))
		{
			pwdText.setText(R.string.str_account_info_pwd_set);
			setProgressVisible(false);
			pwdSet = true;
			pwdStatusKnown = true;
		} else {
			BTEngine.singleton().getUserMgr().hasPwd(userData);
		}
		// The id is stored before any reply can arrive, so the list handler can match it.
		snsQueryId = BTEngine.singleton().getUserMgr().getSnsAccountList();
		// Refreshes the profile for the current uid; its reply re-renders only the email row.
		BTEngine.singleton().getUserMgr().getProfile(BTEngine.singleton().getUserMgr().getUID(), false);
		// All three social rows start disabled and grey, and are enabled only by the matching SNS
		// list reply, so their bound state is known before a tap.
		setSinaEnabled(false);
		setTencentEnabled(false);
		setWechatEnabled(false);
	}
	
	/**
	 * Disabling the row blocks its clicks and greys its title. The sina and tencent setters below
	 * do the same for their own row and title.
	 */
	private void setWechatEnabled(boolean isEnable) {
		int color;
		if(isEnable) {
			color = getResources().getColor(R.color.textColor_babylist_item_name);
		} else {
			color = getResources().getColor(R.color.textcolor_person_info_unenable);
		}
		wechatRow.setEnabled(isEnable);
		wechatTitle.setTextColor(color);
	}
	
	private void setSinaEnabled(boolean isEnable) {
		int color;
		if(isEnable) {
			color = getResources().getColor(R.color.textColor_babylist_item_name);
		} else {
			color = getResources().getColor(R.color.textcolor_person_info_unenable);
		}
		sinaRow.setEnabled(isEnable);
		sinaTitle.setTextColor(color);
	}
	
	private void setTencentEnabled(boolean isEnable) {
		int color;
		if(isEnable) {
			color = getResources().getColor(R.color.textColor_babylist_item_name);
		} else {
			color = getResources().getColor(R.color.textcolor_person_info_unenable);
		}
		tencentRow.setEnabled(isEnable);
		tencentTitle.setTextColor(color);
	}
	
	@Override
	public void onTokenGetDone(final boolean ok, String openid, String token, String unionId) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(ok) {
					if(bindStoredSnsAccount(4)) {
						showWaitDialog();
					}
				}else {
					CommonUI.showTipInfo(AccountInfo.this, R.string.str_sns_weixin_invalid_code1);
				}
			}
		});
		
	}
	
	@Override
	public void onRegisterMessageReceiver() {
		// Each receiver is keyed by a request path. A reply reports success through isMessageOK,
		// an error code in arg1 and extras in its data bundle.
		registerMessageReceiver("/user/has/pwd", new BTMessageLooper.OnMessageListener() {
			
			@Override
			public void onMessage(Message msg) {
				// The progress view is hidden whatever the outcome.
				setProgressVisible(false);
				if(AccountInfo.this.isMessageOK(msg)) {
					pwdStatusKnown = true;
					pwdSet = true;
				} else {
					// Error 2016 is handled as a settled "no password" answer. Any other failure
					// leaves the state unknown, so tapping the password row stays a no-op.
					if(msg.arg1 == 2016) {
						pwdStatusKnown = true;
						pwdSet = false;
					} else {
						pwdStatusKnown = false;
					}
				}
				updatePwdState();
			}
		});
		registerMessageReceiver("/user/bind/sns", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				hideWaitDialog();
				Bundle bundle = msg.getData();
				// Stays -1 when there is no bundle or key, which then matches none of the type
				// branches below.
				int snsType = -1;
				if(bundle != null) {
					snsType = bundle.getInt("sns_type", -1);
				}
				Config config = BTEngine.singleton().getConfig();
				if (AccountInfo.this.isMessageOK(msg)) {
					UserData user = null;
					if(msg.obj != null)
						user = ((UserDataRes)msg.obj).getUserData();
					// A reply carrying a user opens AlreadyVertify with that user's screen name,
					// avatar, uid and the sns type, started for request code 114.
					if (user != null) {
						Intent intent = new Intent(AccountInfo.this, AlreadyVertify.class);
						intent.putExtra("screenName", user.getScreenName());
						intent.putExtra("avatar", user.getAvatar());
						intent.putExtra("uid", user.getUID());
						intent.putExtra("from_sns_bind",true);
						intent.putExtra("sns_type", snsType);
						startActivityForResult(intent,114);
					} else {
						// With no user in the reply, the row for the type shows the bound text.
						// When the platform state reads 1, the stored account's token, expiry,
						// auth time and id are also copied into the auth info kept in Config.
						if(snsType == 2) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									tencentText.setText(R.string.str_share_settings_bind);
								}
							});
							if(Utils.getTencentState() == 1) {
								QQAccount account = config.getQQAccount();
								if(account != null) {
									QQAuthInfo info = new QQAuthInfo();
									info.setToken(account.getToken());
									info.setExpires(account.getExpires());
									info.setAuthTime(account.getAuthTime());
									info.setOpenId(account.getOpenId());
									config.setQQAuthInfo(info);
								}
							}
						} else if(snsType == 1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									sinaText.setText(R.string.str_share_settings_bind);
								}
							});
							if(Utils.getSinaState() == 1) {
								SinaAccount account = config.getSinaAccount();
								if(account != null) {
									SinaAuthInfo info = new SinaAuthInfo();
									info.setToken(account.getToken());
									info.setExpires(account.getExpires());
									info.setAuthTime(account.getAuthTime());
									// The sina union id fills the auth info's sns uid, matching
									// the uid sent in bindStoredSnsAccount.
									info.setSnsUid(account.getUnionId());
									config.setSinaAuthInfo(info);
								}
							}
						}else if(snsType == 4) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									wechatText.setText(R.string.str_share_settings_bind);
								}
							});
							if(Utils.getWeiXinState() == 1) {
								WeiXinAccount account = config.getWechatAccount();
								if(account != null) {
									WeiXinAuthInfo info = new WeiXinAuthInfo();
									info.setToken(account.getToken());
									info.setExpires(account.getExpires());
									info.setAuthTime(account.getAuthTime());
									// For wechat the union id goes into the open-id field,
									// matching the uid used when binding.
									info.setOpenId(account.getUnionid());
									config.setWeiXinAuthInfo(info);
								}
							}
						}
					}
				} else {
					// On failure the stored credentials for that type are cleared from Config
					// before the error code is shown.
					if(snsType == 2) {
						config.setQQAccount(null);
					} else if(snsType == 1) {
						config.setSinaAccount(null);
					} else if(snsType == 4) {
						config.setWechatAccount(null);
					}
					CommonUI.showError(AccountInfo.this, msg.arg1);
				}
			}
		});
		
		registerMessageReceiver("/user/unbind/sns", new BTMessageLooper.OnMessageListener() {
			
			@Override
			public void onMessage(Message msg) {
				hideWaitDialog();
				Bundle bundle = msg.getData();
				int snsType = -1;
				if(bundle != null) {
					snsType = bundle.getInt("sns_type", -1);
				}
				// Success clears the stored account for that type and flips its row text to
				// unbound; failure leaves both unchanged and shows the error.
				if(isMessageOK(msg)) {
					Config config = BTEngine.singleton().getConfig();
					if(snsType == 2) {
						config.setQQAccount(null);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tencentText.setText(R.string.str_share_settings_unbind);
							}
						});
					} else if(snsType == 1) {
						config.setSinaAccount(null);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								sinaText.setText(R.string.str_share_settings_unbind);
							}
						});
					} else if(snsType == 4) {
						config.setWechatAccount(null);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								wechatText.setText(R.string.str_share_settings_unbind);
							}
						});
					}
				} else {
					CommonUI.showError(AccountInfo.this, msg.arg1);
				}
			}
		});
		registerMessageReceiver("/user/sns/list/get", new BTMessageLooper.OnMessageListener() {
			
			@Override
			public void onMessage(Message msg) {
				Bundle bundle = msg.getData();
				int requestId = 0;
				if(bundle != null) {
					// A bundle without the key yields -1, and a missing bundle leaves 0; either
					// one matches only if snsQueryId happens to equal it.
					requestId = bundle.getInt("requestId", -1);
				}
				if(requestId == snsQueryId) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Each row's text is taken from the Utils bound checks at reply time,
							// not from the message contents.
							if(tencentText != null) {
								if(Utils.isTencentBinded()) {
									tencentText.setText(R.string.str_share_settings_bind);
								} else {
									tencentText.setText(R.string.str_share_settings_unbind);
								}
							}
							
							if(sinaText != null) {
								if(Utils.isSinaBinded()) {
									sinaText.setText(R.string.str_share_settings_bind);
								} else {
									sinaText.setText(R.string.str_share_settings_unbind);
								}
							}
							
							if(wechatText != null) {
								if(Utils.isWeiXinBinded()) {
									wechatText.setText(R.string.str_share_settings_bind);
								} else {
									wechatText.setText(R.string.str_share_settings_unbind);
								}
							}
							// The rows become tappable only after this first matching list reply.
							setSinaEnabled(true);
							setTencentEnabled(true);
							setWechatEnabled(true);
						}
					});
				}
			}
		});
		registerMessageReceiver("/user/unbind/phone", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				hideWaitDialog();
				if (AccountInfo.this.isMessageOK(msg)) {
					// Success resets the phone row to the low-security prompt; failure shows the
					// server error code.
					updateBindState(true);
				} else {
					CommonUI.showError(AccountInfo.this, msg.arg1);
				}
			}
		});
		registerMessageReceiver("/user/unbind/email", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				hideWaitDialog();
				if (AccountInfo.this.isMessageOK(msg)) {
					// Besides resetting the text, the email row and its line are hidden, as in
					// onCreate for an empty email.
					updateBindState(false);
					setEmailVisible(false);
				} else {
					CommonUI.showError(AccountInfo.this, msg.arg1);
				}
			}
		});
		registerMessageReceiver("/user/profile/get", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				// Only the email row is refreshed from the updated cached user; a failed reply is
				// ignored.
				if (AccountInfo.this.isMessageOK(msg)) {
					Config conf = BTEngine.singleton().getConfig();
					UserData userData = conf.getUser();
					if(userData != null){
						String account = userData.getEmail();
						if(!TextUtils.isEmpty(account))
						{
							emailText.setText(account);
							setEmailVisible(true);
						} else {
							emailText.setText(R.string.str_account_info_account_null);
							setEmailVisible(false);
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Puts the icon at the start of the phone text, with a padding taken from a dimension
	 * resource.
	 */
	private void showSafeAccountIcon() {
		Drawable drawable = getResources().getDrawable(R.drawable.ic_safe_account_icon);
		phoneText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		phoneText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.safe_account_ic_padding));
	}
	/**
	 * Resets the phone or email text after an unbind succeeds. If the cached user then has no
	 * password, the password row is settled as not set. Example: a phone unbind shows "<empty
	 * text>,<low-security text>" and sets the phone-bind-show flag in Config.
	 */
	private void updateBindState(boolean resetPhone) {
		if(resetPhone) {
			String prompt = getResources().getString(R.string.str_account_info_account_null) + "," 
					+ getResources().getString(R.string.str_safe_low);
			// The Config flag is set only when the phone view exists, together with the text.
			if(phoneText != null) {
				BTEngine.singleton().getConfig().setConfigPhoneBindShow(true);
				phoneText.setText(prompt);
				showSafeAccountIcon();
			}
		} else {
			if(emailText != null) {
				emailText.setText(R.string.str_account_info_account_null);
			}
		}
		UserData ud = BTEngine.singleton().getUserMgr().getMyUserData();
		// A null user or a stored password leaves the password row as it was.
		if (ud != null && TextUtils.isEmpty(ud.getPwd())) {
			if (pwdText != null) {
				pwdText.setText(R.string.str_account_info_pwd_null);
				pwdStatusKnown = true;
				pwdSet = false;
			}
		}
	}
	
	/**
	 * Runs after a binding or modify screen returns OK. It shows the new phone or email from the
	 * cached user with a success tip, then marks the password as set if one is now cached.
	 */
	private void refreshBindInfo(boolean isPhone) {
		UserData ud = BTEngine.singleton().getUserMgr().getMyUserData();
		if(isPhone) {
			if (ud != null && phoneText != null) {
				String number = formatPhone(ud);
				if (!TextUtils.isEmpty(number)) {
					phoneText.setText(number);
				}
				// The low-security icon is removed once a phone is bound.
				phoneText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				CommonUI.showTipInfo(this, R.string.str_banding_successfully);
			}
		} else {
			if(ud != null && !TextUtils.isEmpty(ud.getEmail())) {
				if(emailText != null) {
					emailText.setText(ud.getEmail());
					CommonUI.showTipInfo(this, R.string.str_banding_successfully);
				}
			}
		}
		// This check runs for both phone and email results, since a binding flow may also have
		// stored a password.
		if(ud != null && !TextUtils.isEmpty(ud.getPwd())) {
			if (pwdText != null) {
				pwdText.setText(R.string.str_account_info_pwd_set);
				pwdStatusKnown = true;
				pwdSet = true;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens change nothing here.
		if (resultCode != RESULT_OK) { 
	         return; 
	     }
		
		// 112 comes from RegisterNew (phone bind or modify), 116 from EmailBinding.
		if(requestCode == 112) {
			refreshBindInfo(true);
		} else if(requestCode == 116) {
			refreshBindInfo(false);
		}
		
		// 28 comes from EditAccountInfo, whose account_edit_type tells what changed: 1 phone, 2
		// email, 3 or 4 password. Types 3 and 4 both end with the password set.
		if (requestCode == 28) {
			if(data != null) {
				int editType = data.getIntExtra("account_edit_type", -1);
				UserData ud = BTEngine.singleton().getUserMgr().getMyUserData();
				if(editType == 1) {
					if (ud != null) {
						String number = formatPhone(ud);
						if (!TextUtils.isEmpty(number)) {
							phoneText.setText(number);
						}
					}
				}else if(editType == 2) {
					emailText.setText(ud.getEmail());
				} else if (editType == 3
						|| editType == 4) {
					pwdText.setText(R.string.str_account_info_pwd_set);
					pwdStatusKnown = true;
					pwdSet = true;
				}
			}
		} else if (requestCode == 60
				|| requestCode == 61
				|| requestCode == 62) {
			// A result for 61 chains into the gesture password screen under code 62. Results for
			// 60 and 62 need no further action.
			if (requestCode == 61) {
				Intent intent = new Intent(this, GesturePWDSettingActivity.class);
				startActivityForResult(intent, 62);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The cached user is read fresh on every tap, so earlier binds and unbinds are reflected.
		Config config = BTEngine.singleton().getConfig();
		final UserData userData = config.getUser();
		switch (v.getId()) {
		// An empty phone opens RegisterNew in binding mode under code 112; a bound phone shows the
		// change options. A null user ignores the tap.
		case R.id.rl_phone:
			if(userData != null) {
				String account = userData.getPhone();
				if(TextUtils.isEmpty(account)) {
					Intent intent = new Intent(this, RegisterNew.class);
					intent.putExtra("frombanding", true);
					startActivityForResult(intent, 112);
				} else {
					showPhoneOrEmailOptions(true);
				}
			}
			break;
		case R.id.rl_email:
			if(userData != null) {
				String account_1 = userData.getEmail();
				if(TextUtils.isEmpty(account_1)) {
					Intent intent = new Intent(this, EmailBinding.class);
					startActivityForResult(intent,116);
				} else {
					showPhoneOrEmailOptions(false);
				}
			}
			break;
		// Each social row toggles: a bound account asks to confirm the unbind, and an unbound one
		// starts that platform's auth.
		case R.id.rl_sina:
			if (Utils.isSinaBinded()) {
				showUnbindDialog(R.string.str_account_info_sina_unbind);
			} else {
				authFromSina(false, 1);
			}
			break;
		case R.id.rl_wechat:
			if(Utils.isWeiXinBinded()) {
				showUnbindDialog(R.string.str_account_info_weixin_unbind);
			} else {
				bindWeiXin();
			}
			break;
		case R.id.rl_tencent:
			if (Utils.isTencentBinded()) {
				showUnbindDialog(R.string.str_account_info_tencent_unbind);
			} else {
				authFromQQ(false, 1);
			}
			break;
		case R.id.rl_pwd:
			if (userData != null) {
				// A password can be set or edited only once a phone or email is bound; otherwise a
				// tip is shown and the switch is left.
				if (TextUtils.isEmpty(userData.getPhone()) && TextUtils.isEmpty(userData.getEmail())){
					CommonUI.showTipInfo(this, R.string.str_bind_fisrt);
					break;
				}
			}
			// Until the password state is known, the tap does nothing, so the editor never opens
			// with a wrong edit type.
			if (pwdStatusKnown) {
				Intent intent = new Intent(this, EditAccountInfo.class);
				if (pwdSet)
					intent.putExtra("account_edit_type", 3);
				else
					intent.putExtra("account_edit_type", 4);
				startActivityForResult(intent, 28);
			}
			break;
		}
	}

	/**
	 * values and types are parallel arrays, so each label's type is passed back to the listener.
	 * The phone list offers change (267) and cancel (1). The email list offers unbind (268),
	 * change (269) and cancel (1). Type 1 matches no case, so cancel only closes the dialog.
	 */
	private void showPhoneOrEmailOptions(boolean isPhone) {
		String str_cancel = getResources().getString(R.string.str_cancel);
		String[] values;
		int[] types;

		if (isPhone) {
			String str_unbind_phone = getResources().getString(R.string.str_unbind_short) + getResources().getString(R.string.str_account_info_phone);
			String str_change_phone_num = getResources().getString(R.string.str_change_phone_num);
			values = new String[]{str_change_phone_num, str_cancel};
			types = new int[]{267, 1};
		} else {
			String str_unbind_email = getResources().getString(R.string.str_unbind_short) + getResources().getString(R.string.str_account_info_email);
			String str_change_email = getResources().getString(R.string.str_change_email);
			values = new String[]{str_unbind_email, str_change_email, str_cancel};
			types = new int[]{268, 269, 1};
		}
		BTDialogV2.showListDialogV2(this,
				new ListDialogConfig.Builder()
						.withCanCancel(true)
						.withTitle(getString(R.string.str_operation))
						.withTypes(types)
						.withValues(values)
						.build(),
				new BTDialogV2.OnDlgListItemClickListenerV2() {
					@Override
					public void onListItemClickWithType(int itemType) {
						switch (itemType) {
							case 266:
								AccountInfo.this.showUnbindPhoneDialog();
								break;
							case 267:
								Intent intent = new Intent(AccountInfo.this, RegisterNew.class);
								// ismodify marks the change flow. Its result still arrives under
								// 112 and is refreshed like a new bind.
								intent.putExtra("ismodify", true);
								startActivityForResult(intent, 112);
								break;
							case 268:
								AccountInfo.this.showUnbindEmailDialog();
								break;
							case 269:
								intent = new Intent(AccountInfo.this, EmailBinding.class);
								intent.putExtra("ismodify", true);
								startActivityForResult(intent,116);
								break;
						}
					}
				});

	}
	
	/**
	 * Confirming sends the phone unbind and shows the wait dialog. The "/user/unbind/phone"
	 * receiver hides that dialog and updates the row.
	 */
	private void showUnbindPhoneDialog() {
		BTDialog.showCommonDialog(this,R.string.str_prompt, R.string.str_alert_unbind_phone, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
			@Override
			public void onPositiveClick() {
				BTEngine.singleton().getUserMgr().unBindPhone();
				showWaitDialog();
			}

			@Override
			public void onNegativeClick() { }
		});
	}
	
	/**
	 * Same flow as the phone version, finished by the "/user/unbind/email" receiver.
	 */
	private void showUnbindEmailDialog() {
		BTDialog.showCommonDialog(this,R.string.str_prompt, R.string.str_alert_unbind_email, R.layout.bt_custom_hdialog,true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
			@Override
			public void onPositiveClick() {
				BTEngine.singleton().getUserMgr().unBindEmail();
				showWaitDialog();
			}

			@Override
			public void onNegativeClick() { }
		});
	}
	
	@Override
	public void showWaitDialog() {
		showBTWaittingDialog(true);
	}
	
	/**
	 * The message string id doubles as the platform selector on confirm: tencent gives 2, sina 1,
	 * weixin 4. Any other id does nothing.
	 */
	private void showUnbindDialog(final int messageId) {
		BTDialog.showCommonDialog(this,R.string.str_prompt, messageId, R.layout.bt_custom_hdialog, true, R.string.str_unbind, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
			
			@Override
			public void onPositiveClick() {
				if(messageId == R.string.str_account_info_tencent_unbind) {
					unbindSns(2);
				} else if(messageId == R.string.str_account_info_sina_unbind) {
					unbindSns(1);
				} else if(messageId == R.string.str_account_info_weixin_unbind) {
					unbindSns(4);
				}		
				
			}
			
			@Override
			public void onNegativeClick() {
				
			}
		});
	}
	

	/**
	 * Changes visibility only when it differs from the wanted state, treating INVISIBLE like GONE
	 * when showing. A null view is ignored.
	 */
	private void setProgressVisible(boolean visible) {
		if(progressView != null) {
			if (visible) {
				if(progressView.getVisibility() == View.GONE || progressView.getVisibility() == View.INVISIBLE)
					progressView.setVisibility(View.VISIBLE);
			} else {
				if(progressView.getVisibility() == View.VISIBLE)
					progressView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The row and its separator line are shown or hidden together, each only when its state
	 * differs.
	 */
	private void setEmailVisible(boolean visible) {
		if (emailRow != null) {
			if (visible) {
				if(emailRow.getVisibility() == View.GONE || emailRow.getVisibility() == View.INVISIBLE)
					emailRow.setVisibility(View.VISIBLE);
			} else {
				if(emailRow.getVisibility() == View.VISIBLE)
					emailRow.setVisibility(View.GONE);
			}
		}
		if (emailLine != null) {
			if (visible) {
				if(emailLine.getVisibility() == View.GONE || emailLine.getVisibility() == View.INVISIBLE)
					emailLine.setVisibility(View.VISIBLE);
			} else {
				if(emailLine.getVisibility() == View.VISIBLE)
					emailLine.setVisibility(View.GONE);
			}
		}
	}
	
	private void updatePwdState() {
		// An unknown state is displayed the same as not set, with the timeline variant using its
		// own text and color.
		if (pwdStatusKnown) {
			if (pwdSet) {
				pwdText.setText(R.string.str_account_info_pwd_set);
			} else {
				if(fromTimeline) {
					pwdText.setText(R.string.str_account_info_account_null_1);
					pwdText.setTextColor(getResources().getColor(R.color.textColor_vacc_name_cur));
				} else {
					pwdText.setText(R.string.str_account_info_pwd_null);
				}
			}
		} else {
			if(fromTimeline) {
				pwdText.setText(R.string.str_account_info_account_null_1);
				pwdText.setTextColor(getResources().getColor(R.color.textColor_vacc_name_cur));
			} else {
				pwdText.setText(R.string.str_account_info_pwd_null);
			}
		}
	}
	
	@Override
	public void authFromSina(final boolean isFromOther, final int type) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("From", "bind");
		Flurry.logEvent("Bind with sina weibo", parameters);
		BTEngine.singleton().getAgencySNS().authFromSina(this, isFromOther, type, new AgencySNS.OnSinaAuthListener() {			
			@Override
			public void onAuth(int code, String uid, String token, String expires) {
				if(code == 0) {
					if(bindStoredSnsAccount(1)) {
						showWaitDialog();
					}
				}
			}
		});
	}
	
	/**
	 * Only starts the wechat auth; the outcome comes back through onTokenGetDone.
	 */
	private void bindWeiXin() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("From", "bind");
		Flurry.logEvent("Bind with weixin", parameters);
		BTEngine.singleton().getAgencySNS().authFromWeiXin(this);
	}
	
	@Override
	public void authFromQQ(final boolean isFromOther, final int type) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("From", "bind");
		Flurry.logEvent("Bind with tenxun qq", parameters);
		BTEngine.singleton().getAgencySNS().authFromQQ(this, isFromOther, type, new AgencySNS.onQQAuthListener() {

			@Override
			public void onAuth(String uid, String token, String expieres, String pf) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(bindStoredSnsAccount(2)) {
							showWaitDialog();
						}
					}
				});
			}
		});
	}
	
	// Builds an SnsAccount from the stored auth of the given type and sends a bind request.
	private boolean bindStoredSnsAccount(int snsType){
		// Reads the credentials the auth flow left in Config; a missing account for the type
		// leaves account null.
		Config config = BTEngine.singleton().getConfig();
		SnsAccount account = null;
		if(snsType == 2) {
			QQAccount qqAccount = config.getQQAccount();
			if(qqAccount != null) {
				account = new SnsAccount();
				// The QQ expiry is authTime plus expires seconds converted to ms. Example:
				// authTime 1,000,000 and expires "7200" give 1,000,000 + 7,200,000 = 8,200,000. A
				// parse failure resets it to 0, the epoch.
				long authTime = 0;
				long expires = 0;
				try {
					authTime = qqAccount.getAuthTime();
					expires = Long.parseLong(qqAccount.getExpires());
					authTime += (expires)*1000;
				} catch (Exception e) {
					e.printStackTrace();
					authTime = 0;
				}
				Date date = new Date(authTime);
				account.setExpireDate(date);
				account.setSnsToken(qqAccount.getToken());
				account.setSnsUid(qqAccount.getOpenId());
			}
	
		}else if(snsType == 1) {
			// For sina the parsed expires value is used directly as the Date's millisecond time,
			// or 0 if it cannot be parsed.
			SinaAccount sinaAccount = config.getSinaAccount();
			if (sinaAccount != null) {
				account = new SnsAccount();
				long expires = 0;
				try {
					expires = Long.parseLong(sinaAccount.getExpires());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Date date = new Date(expires);
				account.setExpireDate(date);
				account.setSnsToken(sinaAccount.getToken());
				account.setSnsUid(sinaAccount.getUnionId());
			}
			
		}else if(snsType == 4) {
			// Wechat follows the same rule as QQ, authTime + expires*1000, but a parse failure
			// leaves the 0 set before the sum.
			WeiXinAccount weiXinAccount = config.getWechatAccount();
			if(weiXinAccount != null) {
				account = new SnsAccount();
				long expires = 0;
				try {
					expires = weiXinAccount.getAuthTime() + (Long.parseLong(weiXinAccount.getExpires())*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Date date = new Date(expires);
				account.setExpireDate(date);
				account.setSnsToken(weiXinAccount.getToken());
				account.setSnsUid(weiXinAccount.getUnionid());
			}
		}
		// Returns false when nothing is stored for the type, so callers skip the wait dialog. The
		// bind reply is handled by the "/user/bind/sns" receiver.
		if(account != null) {
			account.setUid(BTEngine.singleton().getUserMgr().getUID());
			account.setSnsType(snsType);
			BTEngine.singleton().getUserMgr().bindSns(account, false, 0L);
			return true;
		}
		return false;
	}
	
	// Builds an SnsAccount from the stored auth of the given type and sends an unbind request.
	private void unbindSns(int snsType){
		Config config = BTEngine.singleton().getConfig();
		// Only the sns uid and token are sent for an unbind; no expiry is built.
		SnsAccount account = null;
		if(snsType == 2) {
			QQAccount qqAccount = config.getQQAccount();
			if(qqAccount != null) {
				account = new SnsAccount();
				account.setSnsUid(qqAccount.getOpenId());
				account.setSnsToken(qqAccount.getToken());
			}
	
		}else if(snsType == 1) {
			SinaAccount sinaAccount = config.getSinaAccount();
			if (sinaAccount != null) {
				account = new SnsAccount();
				account.setSnsUid(sinaAccount.getUnionId());
				account.setSnsToken(sinaAccount.getToken());
			}
		} else if(snsType == 4) {
			WeiXinAccount weiXinAccount = config.getWechatAccount();
			if(weiXinAccount != null) {
				account = new SnsAccount();
				account.setSnsUid(weiXinAccount.getUnionid());
				account.setSnsToken(weiXinAccount.getToken());
			}
		}
		// With no stored account, no request is sent and no wait dialog appears. Otherwise
		// "/user/unbind/sns" hides the dialog.
		if(account != null) {
			account.setUid(BTEngine.singleton().getUserMgr().getUID());
			account.setSnsType(snsType);
			BTEngine.singleton().getUserMgr().unBindSns(account);
			showWaitDialog();
		}
	}
	
	/**
	 * Returns null for a null user or empty phone; callers then keep the existing text.
	 */
	private String formatPhone(UserData ud) {
		String number = null;
		if (ud != null && !TextUtils.isEmpty(ud.getPhone())) {
			String str = ud.getPhone();

			// A value with exactly one dash is read as "code-number". Example: "44-12345" becomes
			// "+44 12345". "1-2-3" splits into three parts and falls through to the area-code
			// rule.
			String[] arrays = str.split("-");
			if (arrays != null && arrays.length == 2) {
				number = "+" + arrays[0] + " " + arrays[1];
			} else {
				// Without a dash, an area code other than the str_area_code_china string is
				// prefixed. Example: area code "1" with phone "12345" gives "+1 12345". An empty
				// area code or that string returns the raw phone.
				if (!TextUtils.isEmpty(ud.getAreaCode()) && !ud.getAreaCode().equals(getString(R.string.str_area_code_china))) {
					number = "+" + ud.getAreaCode() + " " + ud.getPhone();
				} else {
					number = ud.getPhone();
				}
			}
		}
		return number;
	}
	
	@Override
	public String getPageName() {
		// Fixed page identifier returned for this screen.
		return "Account_Info";
	}
}
