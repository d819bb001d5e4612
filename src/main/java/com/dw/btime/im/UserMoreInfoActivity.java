/*
 * Shows a user's gender, birthday and signature, read once in onCreate from the extras
 * user_gender, user_birth and user_sign. Missing values share one placeholder string. The screen
 * only displays this data: the back button finishes it and opening it logs a page view.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserMoreInfoActivity extends BaseActivity{

    private MonitorTextView genderText;
    private MonitorTextView birthText;
    private MonitorTextView signText;
    private String sign;
    private String gender;
    private Date birth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_more_info);

        // Without an intent all three fields stay null, and each row falls back as below.
        Intent intent = getIntent();
        if(intent != null){
            gender = intent.getStringExtra("user_gender");
            sign = intent.getStringExtra("user_sign");
            birth = (Date) intent.getSerializableExtra("user_birth");
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_im_more_info);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                UserMoreInfoActivity.this.finish();
            }
        });

        genderText = (MonitorTextView) findViewById(R.id.tv_person_gender);
        birthText = (MonitorTextView) findViewById(R.id.tv_person_birth);
        signText = (MonitorTextView) findViewById(R.id.tv_person_sign);

        String nul = getResources().getString(R.string.str_account_info_nick_null);

        // The birthday starts as the placeholder and is replaced by the date formatted with the
        // pattern from data_format_3 when one was passed.
        String birthString = nul;
        if (birth != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
            birthString = formatter.format(birth);
        }
        if (!TextUtils.isEmpty(birthString)) {
            birthText.setText(birthString);
        }

        // An empty or missing gender leaves the gender text as the layout sets it, while a value
        // that is neither man nor female shows the placeholder.
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                genderText.setBTTextSmall(getResources().getString(
                        R.string.str_man));
            } else if (Utils.isFemale(gender)) {
                genderText.setBTTextSmall(getResources().getString(
                        R.string.str_woman));
            } else{
                genderText.setBTTextSmall(nul);
            }
        }

        if(!TextUtils.isEmpty(sign)) {
            signText.setBTTextSmall(sign);
        } else{
            signText.setBTTextSmall(nul);
        }
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    @Override
    public String getPageName() {
        return "IM_More_User_Info";
    }
}
