package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dw.btime.MainTabActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;

import java.util.Calendar;
import java.util.List;

/**
 * A baby's timeline: the records of one month of the baby, the current month unless the host
 * intent names another. In the main tabs the baby is the one the tab host selected.
 */
public class TimelineFragment extends TimeLineCellFragment {
    /** Set after a growth record changes, so the timeline checks its growth tip again. */
    public static boolean needCheckGrowthTip = false;

    /** An invitation bar entry: its title and the link it opens. */
    public static class InviteItem {
        public String title;
        public String qbbUrl;
    }

    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        MainTabActivity tab = getTabActivity();
        if (tab != null) {
            intent.putExtra("bid", tab.getCurBid());
            intent.putExtra("from_lit_class", false);
        }
        if (intent.getIntExtra("year", 0) <= 0) {
            Calendar calendar = Calendar.getInstance();
            intent.putExtra("year", calendar.get(Calendar.YEAR));
            intent.putExtra("month", calendar.get(Calendar.MONTH) + 1);
        }
        super.onActivityCreated(savedInstanceState);
        if (mCurBid > 0) {
            Config config = BTEngine.singleton().getConfig();
            config.setLastViewBaby(mCurBid);
            config.setLastViewLitClass(0);
        }
    }

    /** The timeline asks for no permission of its own; the results need no action. */
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
    }

    public void onPermissionsDenied(int requestCode, List<String> perms, boolean tip) {
    }
}
