/*
 * Final screen of the cancellation flow. It starts in a fresh task with the back stack cleared and
 * logs the user out as soon as its data initializes. Its button returns to Launcher with is_logout
 * set and finishes this screen.
 */
package com.dw.btime.cancellation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.Launcher;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;

public class CancellationEndActivity extends BaseActivity {
    private TextView outButton;
    private final String tag = "CancellationEndActivity";

    public static void open(Context context) {
        Intent intent = new Intent(context, CancellationEndActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes the existing activities, so earlier
        // cancellation screens cannot be returned to.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initViewsV1() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_cancellation_account);
        outButton = (TextView) findViewById(R.id.out_button);
        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToLauncher();
            }
        });
    }

    @Override
    public void initDataV1() {
        // Logout happens on entry, before the user presses anything.
        BTEngine.singleton().getUserMgr().logout(false);
    }

    /**
     * Hides any wait dialog before starting Launcher, then finishes so this screen is not left
     * behind it.
     */
    private void returnToLauncher() {
        hideWaitDialog();
        Intent intent = new Intent(this, Launcher.class);
        intent.putExtra("is_logout", true);
        startActivity(intent);
        finish();
    }

    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_end_view;
    }

}
