/*
 * Lets the user pick automatic, Chinese, traditional Chinese or English as the app language, and
 * marks the current choice with a check icon. A click on a different language switches it in
 * Config, shows a blocking wait dialog, and requests the client config for the new locale, keeping
 * the returned request id. The receiver for that config message matches the id. On success it
 * restarts the main tab screen in a fresh task. On failure it switches back to the previous
 * language and shows an error.
 */
package com.dw.btime.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;

import java.util.Locale;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView autoIcon;
    private ImageView enIcon;
    private ImageView zhIcon;
    private ImageView zhTwIcon;
    private String previousLang;
    /**
     * Id of the config request sent by the last language change. Zero until a click sends one.
     */
    private int pendingRequestId = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_setting_language);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backView) {
                LanguageSettingActivity.this.finish();
            }
        });
        findViewById(R.id.btn_lang_auto).setOnClickListener(this);
        findViewById(R.id.btn_lang_zh).setOnClickListener(this);
        findViewById(R.id.btn_lang_en).setOnClickListener(this);
        findViewById(R.id.btn_lang_zh_tw).setOnClickListener(this);
        autoIcon = (ImageView) findViewById(R.id.iv_lang_auto);
        enIcon = (ImageView) findViewById(R.id.iv_lang_en);
        zhIcon = (ImageView) findViewById(R.id.iv_lang_zh);
        zhTwIcon = (ImageView) findViewById(R.id.iv_lang_zh_tw);
        //  根据语言初始化
        if("lang_auto".equals(Config.mCurrentLang)){
            selectLanguageIcon(autoIcon);
        } else if("lang_zh".equals(Config.mCurrentLang)) {
            selectLanguageIcon(zhIcon);
        } else if("lang_zh_tw".equals(Config.mCurrentLang)) {
            selectLanguageIcon(zhTwIcon);
        } else if("lang_en".equals(Config.mCurrentLang)) {
            selectLanguageIcon(enIcon);
        }
    }

    /**
     * A null context is ignored and nothing starts.
     */
    public static void start(Context context) {
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        String langId = null;
        Config config = BTEngine.singleton().getConfig();
        // This runs before any early return, so the festival map is cleared even when the user
        // taps the language already in use.
        DateUtils.clearFestivalMap();
        switch (v.getId()){
        // Each case returns early when the tapped language is already current, so no switch,
        // dialog or request happens.
        case R.id.btn_lang_auto:
            langId = "lang_auto";
            //对自动识别语言进行判断，
            if(Config.mCurrentLang.equals(langId)) {
                return;
            }
            break;
        case R.id.btn_lang_en:
            langId = "lang_en";
            if(Config.mCurrentLang.equals(langId)) {
                return;
            }
            break;
        case R.id.btn_lang_zh_tw:
            langId = "lang_zh_tw";
            if(Config.mCurrentLang.equals(langId)) {
                return;
            }
            break;
        case R.id.btn_lang_zh:
            langId = "lang_zh";
            if(Config.mCurrentLang.equals(langId)) {
                return;
            }
            break;
        }
        // Saved before the switch so the failure branch of the receiver can restore it.
        previousLang = Config.mCurrentLang;
        config.switchLanguage(this, langId);
        String waitTitle = getApplicationContext().getResources().getString(R.string.str_change_language_title);
        AliAnalytics.logLanguage();
        showBTWaittingDialog(waitTitle, false);
        // The locale tag is built from Config.mCurrentLang read after switchLanguage. The returned
        // id is kept so the receiver reacts only to the reply for this request.
        pendingRequestId = BTEngine.singleton().getCommonMgr().getClientConfigByLang(toLocaleTag(Config.mCurrentLang), null, true);
    }

    /**
     * Hides all four marks and then shows the chosen one, so at most one check is visible.
     */
    private void selectLanguageIcon(ImageView selectedIcon) {
        //  首先隐藏全部标记，然后在选择的上面显示标记
        BTViewUtils.setViewInVisible(autoIcon);
        BTViewUtils.setViewInVisible(enIcon);
        BTViewUtils.setViewInVisible(zhIcon);
        BTViewUtils.setViewInVisible(zhTwIcon);
        BTViewUtils.setViewVisible(selectedIcon);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/commons/client/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Falls back to -1 when the bundle lacks the key, and to 0 when there is no bundle
                // at all.
                int requestId = bundle != null ? bundle.getInt("requestId", -1) : 0;
                if(pendingRequestId == requestId){
                    if(isMessageOK(msg)){
                        Intent intent = new Intent(LanguageSettingActivity.this, MainTabActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the current task's activities,
                        // so the main tab starts in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        //切换语言失败,切换回去并提示错误
                        if(!TextUtils.isEmpty(previousLang)){
                            Config config = BTEngine.singleton().getConfig();
                            config.switchLanguage(LanguageSettingActivity.this, previousLang);
                        }
                        CommonUI.showTipInfo(LanguageSettingActivity.this,
                                R.string.str_switch_language_error);
                    }
                }
                // 删除等待框
                hideBTWaittingDialog();
            }
        });
    }
    /**
     * Joins the language and country of the locale that Config maps the id to. Language "zh" with
     * country "CN" gives "zh-CN"; an empty country leaves a trailing hyphen, as in "en-".
     */
    private String toLocaleTag(String lang) {
        Locale locale = Config.getLocaleFromLang(lang);
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @Override
    public String getPageName() {
        return "Setting_Language";
    }
}
