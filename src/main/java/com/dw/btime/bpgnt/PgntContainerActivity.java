/*
 * Hosts one fragment chosen by the ROUTER_VALUE extra. ROUTER_MAIN is the only supported value: it
 * loads PgntMainFragment, and any other value or a missing extra (read as -1) finishes the
 * activity at once. buildActiIntent builds the launch intent, and addBackLog forwards the
 * back-navigation duration to the hosted fragment.
 */
package com.dw.btime.bpgnt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.R;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTStatusBarUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PgntContainerActivity extends BTListBaseActivity {

    public static final String ROUTER_VALUE         = "router_value";
    public static final int ROUTER_MAIN  = 1;

    /**
     * Limits routerValue arguments to ROUTER_MAIN for lint checks only; with SOURCE retention
     * nothing is checked at runtime.
     */
    @IntDef({ROUTER_MAIN})

    @Retention(RetentionPolicy.SOURCE)
    public @interface RouterValue{

    }

    FragmentManager fragmentManager;
    BaseFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_container);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(null);
        }
        fragmentManager = getSupportFragmentManager();
        int value = getIntent().getIntExtra(ROUTER_VALUE, -1);
        if (value != ROUTER_MAIN) {
            finish();
        } else {
            BTStatusBarUtil.setDefaultFullScreenStatusBarColor(this, Color.TRANSPARENT);
            fragment = PgntMainFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment is tagged with its simple class name.
            transaction.replace(R.id.layout_act_container, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    @Override
    public void addBackLog() {
        long duration = getBackDuration();
        // fragment stays null when onCreate finished early because of an unknown router value.
        if (fragment != null) {
            fragment.addBackLog(duration);
        }
    }

    public static Intent buildActiIntent(Context context, @RouterValue int routerValue) {
        Intent intent = new Intent(context, PgntContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, routerValue);
        return intent;
    }
}
