package com.dw.btime;

import android.os.Bundle;

import com.dw.btime.fragment.container.ActiListContainerActivity;

/**
 * The local (not yet uploaded) records of a baby: the record container on its local route.
 */
public class TimeLineLocalActivity extends ActiListContainerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ROUTER_VALUE, ROUTER_TIMELINE_LOCAL);
        super.onCreate(savedInstanceState);
    }
}
