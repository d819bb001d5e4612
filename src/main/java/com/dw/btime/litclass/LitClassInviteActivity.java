/*
 * Shows the screen for inviting people to a class, with the wording and buttons depending on
 * whether the viewer is a teacher (invite parents, SMS button shown) or not (invite relatives, SMS
 * button hidden). onCreate reads the ids from the intent, looks up the class in LitClassMgr and
 * requests an invite template of type 1 for teachers or type 2 with the student id otherwise. The
 * WeChat button later reads that cached template back with the same type, parses its WeChat JSON
 * into a title, description and page URL, and shares them with the class avatar. The SMS button
 * hands the class id to InputPhoneInviteActivity.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.bravero.webser.litclass.api.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LitClassInviteActivity extends BaseActivity {
    /**
     * Defaults to 0 when the extra is absent; it is sent with the type 2 template request and with
     * the WeChat share.
     */
    private long studentId;
    private long litClassId;
    private LitClass litClass;
    private boolean isTeacher = false;

    private View smsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        litClassId = getIntent().getLongExtra("id", 0);
        isTeacher = getIntent().getBooleanExtra("lit_class_is_teacher", false);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        litClass = litClassMgr.getLitClass(litClassId);
        // The class must already be cached in the manager; otherwise the activity closes before
        // any layout or view is set up.
        if (litClass == null) {
            finish();
            return;
        }
        setContentView(R.layout.lit_class_invite);
        initViews();
        // Type 1 asks for the teacher template with student id 0, and type 2 asks for the relative
        // template for this student; getWeChatShareParams must read back with the same type.
        if (isTeacher) {
            litClassMgr.requestInviteTemp(litClassId, 0, 1);
        } else {
            litClassMgr.requestInviteTemp(litClassId, studentId, 2);
        }
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(isTeacher ? R.string.str_lit_class_invite_parent : R.string.str_lit_class_invite_relative);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeActivity();
            }
        });
        MonitorTextView tipTv = findViewById(R.id.tip_tv);
        MonitorTextView tip1Tv = findViewById(R.id.tip1_tv);
        MonitorTextView tip2Tv = findViewById(R.id.tip2_tv);
        MonitorTextView tip3Tv = findViewById(R.id.tip3_tv);
        smsButton = findViewById(R.id.btn_sms);
        if (isTeacher) {
            smsButton.setVisibility(View.VISIBLE);
            tipTv.setText(R.string.str_lit_class_invite_parent_tip);
            tip1Tv.setText(R.string.str_lit_class_invite_parent_tip1);
            tip2Tv.setText(R.string.str_lit_class_invite_parent_tip2);
            tip3Tv.setText(R.string.str_lit_class_invite_parent_tip3);
        } else {
            smsButton.setVisibility(View.GONE);
            tipTv.setText(R.string.str_lit_class_invite_relative_tip);
            tip1Tv.setText(R.string.str_lit_class_invite_relative_tip1);
            tip2Tv.setText(R.string.str_lit_class_invite_relative_tip2);
            tip3Tv.setText(R.string.str_lit_class_invite_relative_tip3);
        }
        findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null while the template has not arrived or lacks a field, so the tap then does
                // nothing.
                String[] arr = getWeChatShareParams();
                // getDimension returns pixels as a float, and the cast drops the fraction, so a
                // width of 48.6 px becomes 48.
                String playUrl = Utils.getAvatarPath(litClass, (int) getResources().getDimension(R.dimen.list_headicon_width), (int) getResources().getDimension(R.dimen.list_headicon_height));
                if (arr != null) {
                    // The array holds title, description and page URL in that order, so arr[2] is
                    // the URL.
                    BTEngine.singleton().getAgencySNS().sendInviteWebPageMessage(arr[0], arr[1], playUrl, arr[2], 0, studentId);
                }
            }
        });
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LitClassInviteActivity.this, InputPhoneInviteActivity.class);
                intent.putExtra("lit_class_id", litClassId);
                startActivity(intent);
            }
        });
    }

    private void closeActivity() {
        finish();
    }

    private String[] getWeChatShareParams() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Looks up the template cached under this class id and the type chosen in onCreate, 1 for
        // a teacher and 2 otherwise.
        InviteTempRes inviteTempRes = litClassMgr.getInviteTemp(litClassId, isTeacher ? 1 : 2);
        if (inviteTempRes == null) {
            return null;
        }
        String title = null;
        String description = null;
        String webpageUrl = null;
        String weichatContent = inviteTempRes.getWeixinLitClassContent();
        // The content is expected to be a flat JSON object of strings, such as
        // {"title":"…","description":"…","webpageUrl":"…"}; a parse failure is only logged and
        // leaves all three fields null.
        if (!TextUtils.isEmpty(weichatContent)) {
            HashMap<String, String> value = null;
            // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type so
            // Gson can build a map of strings.
            Type type = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
            }
                    .getType();
            try {
                value = GsonUtil.createGson().fromJson(weichatContent, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value != null) {
                title = value.get("title");
                description = value.get("description");
                webpageUrl = value.get("webpageUrl");
            }
        }
        // All three values must be non-empty; if any key is missing or blank, the method returns
        // null and no share is sent.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)
                && !TextUtils.isEmpty(webpageUrl)) {
            return new String[]{title, description, webpageUrl
            };
        }
        return null;
    }
}
