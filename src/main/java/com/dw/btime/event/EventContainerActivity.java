/*
 * Hosts a single fragment chosen by the router extra, the event topic list, and forwards key and
 * back events to it before the activity's default handling. buildIntentToEventTopicList produces
 * the intent that onCreate expects.
 */
package com.dw.btime.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.fragment.BaseFragment;

public class EventContainerActivity extends BaseActivity {
    private BaseFragment             currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        if(getIntent() != null){
            // Router 1 is the only value handled; a missing or other value finishes the activity
            // immediately.
            int type = getIntent().getIntExtra("router", -1);
            if(type == 1){
                // The title flag defaults to true when the extra is absent.
                EventTopicListFragment fragment =  EventTopicListFragment.newInstance(getIntent().getBooleanExtra("key_need_title", true));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_container_root, fragment, EventTopicListFragment.class.getSimpleName())
                        .commit();
                // Kept so key and back events can be forwarded; it stays null when the activity
                // finishes without adding a fragment.
                currentFragment = fragment;
            }else{
                finish();
            }
        }else{
            finish();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null) {
            if (currentFragment.onKeyDown(keyCode, event))
                return true;
            else
                return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentFragment != null) {
            if (currentFragment.onKeyUp(keyCode, event))
                return true;
            else
                return super.onKeyUp(keyCode, event);
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            // A fragment returning true has consumed the back press, so the activity neither pops
            // nor finishes.
            if (currentFragment.onBackPressed())
                return;
        }
        super.onBackPressed();
    }

    /**
     * The extra names must match those read in onCreate; showBackView is passed through as the
     * fragment's title flag.
     */
    public static Intent buildIntentToEventTopicList(Context context, boolean showBackView){
        Intent intent = new Intent(context, EventContainerActivity.class);
        intent.putExtra("router", 1);
        intent.putExtra("key_need_title", showBackView);
        return intent;
    }
}
