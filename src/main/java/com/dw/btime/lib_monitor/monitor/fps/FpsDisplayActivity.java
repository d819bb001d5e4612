/*
 * Opened with the intent from buildIntent, which puts the tag and message under two private extra
 * keys that onCreate reads back. The view is built in code: a TextView inside a ScrollView, so a
 * long report can be scrolled.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** Shows one slow-frame report opened from its notification: the tag as title, then the message. */
public class FpsDisplayActivity extends Activity {
    private static final String EXTRA_TAG = "fps_tag";
    private static final String EXTRA_MESSAGE = "fps_message";

    public static Intent buildIntent(Context context, String tag, String message) {
        Intent intent = new Intent(context, FpsDisplayActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives a null title and empty text rather than a crash.
        setTitle(getIntent().getStringExtra(EXTRA_TAG));
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
