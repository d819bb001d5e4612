/*
 * Shows a confirmation screen for the story greeting card and finishes with RESULT_OK when the
 * user either taps the confirm view or presses and releases back. Analytics events are logged on
 * open and on confirm under this screen's page name.
 */
package com.dw.btime.bbstory;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;

import java.util.HashMap;

public class BBStoryGreetingCardActivity extends BaseActivity {
    private TextView sureView;
    /**
     * Set only when a back key-down reaches this activity, so a back key-up without a matching
     * down here falls through to the default handling.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbstory_greeting_card);
        
       sureView = (TextView) findViewById(R.id.tv_sure);

       sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                logAnalytics("Sure", null, null);
            }
        });
       logAnalytics("View", null, null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the key-up, so the default back handling does not run after the
        // result has been set and the activity finished.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void logAnalytics(String eventName, String focusName, HashMap<String, String> properties) {
        AliAnalytics.logActivityV3(getPageName(), eventName, focusName, properties);
    }
    
    @Override
    public String getPageName() {
        return "Bbstory_NewYear_Confirm";
    }
}
