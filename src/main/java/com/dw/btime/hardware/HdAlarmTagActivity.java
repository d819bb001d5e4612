/*
 * Edits an alarm's text tag. The editor starts with the "alarm_tag" extra, and a watcher keeps
 * mTag equal to the trimmed text while showing the clear button only when it is non-empty. Back
 * returns the tag only when it is non-empty.
 */
package com.dw.btime.hardware;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorEditText;

public class HdAlarmTagActivity extends BTUrlBaseActivity {
    private MonitorEditText mTagEt;
    private ImageView mCleanIv;
    /**
     * Untrimmed value from the intent at first; after any edit, the trimmed text.
     */
    private String mTag;

    public static void startActivity(Activity activity, String tag, int requestCode) {
        Intent intent = new Intent(activity, HdAlarmTagActivity.class);
        intent.putExtra("alarm_tag", tag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        mTag = intent.getStringExtra("alarm_tag");
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_alarm_tag);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                onBackPressed();
            }
        });
        mTagEt = (MonitorEditText) findViewById(R.id.tag_et);
        mCleanIv = (ImageView) findViewById(R.id.clean_iv);
        mTagEt.setText(mTag);
        // Places the cursor after the existing text.
        mTagEt.setSelection(mTagEt.getText().toString().length());
        mTagEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means text made only of spaces counts as empty.
                mTag = s.toString().trim();
                if (TextUtils.isEmpty(mTag)) {
                    BTViewUtils.setViewGone(mCleanIv);
                } else {
                    BTViewUtils.setViewVisible(mCleanIv);
                }
            }
        });

        mCleanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which empties mTag and hides this
                // button.
                mTagEt.setText(null);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Sets the first button state, because the watcher only runs on later edits.
        if (TextUtils.isEmpty(mTag)) {
            BTViewUtils.setViewGone(mCleanIv);
        } else {
            BTViewUtils.setViewVisible(mCleanIv);
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty tag no result is set, so the caller receives none.
        if (!TextUtils.isEmpty(mTag)) {
            Intent intent = getIntent();
            intent.putExtra("alarm_tag", mTag);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_tag;
    }
}
