/*
 * Hosts one tools page in a single fragment container, chosen by the router extra that the static
 * buildIntent methods write. When the baby-list flag is set, it first shows a
 * DefaultSelectBabyListFragment, and the user's pick comes back through onBabySelected. Otherwise
 * the open methods call onBabySelected directly with the bid extra. onBabySelected stores the
 * content fragment and sets needBabyList, which finish, onBackPressed and addBackLog read to
 * decide whether closing falls back to the baby list or ends the activity.
 */
package com.dw.btime.fragment.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.bpgnt.PgntBirthPackageActivity;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.fragment.tools.GrowthPageFragment;
import com.dw.btime.fragment.tools.VaccineFragment;
import com.dw.btime.fragment.tools.babylist.DefaultSelectBabyListFragment;
import com.dw.btime.fragment.tools.babylist.OnBabySelectListener;

public class ToolsContainerActivity extends BaseActivity implements OnBabySelectListener {

    /**
     * Extra keys written by the buildIntent methods and read back in onCreate; both sides must use
     * the same key.
     */
    private static final String EXTRA_NEED_BABYLIST = "need_babyList";
    private static final String EXTRA_BID = "bid";
    private static final String EXTRA_ROUTER = "router";
    private static final String EXTRA_FROM_VACC_PROMPT = "from_vacc_prompt";
    /**
     * Router values carried in the router extra; growth and vaccine use the literals 1 and 2
     * instead of named constants.
     */
    private static final int BIRTH_PACKAGE = 3;
    private static final int PTPLAN = 4;

    /**
     * True while the baby list is the page to fall back to. onCreate sets it from the extra (true
     * when the extra is missing), and onBabySelected resets it to the opposite of finishType.
     */
    private boolean needBabyList = false;
    /**
     * Stays null when the page was opened without the list; every use checks for null first.
     */
    private BaseFragment babyListFragment;
    private BaseFragment contentFragment;
    /**
     * Baby id passed on when the list is skipped; it is 0 when the extra is absent.
     */
    private long babyId = 0;

    /**
     * Read from the intent only on the vaccine route and handed to VaccineFragment.newInstance;
     * otherwise it stays -1.
     */
    private int fromVaccPrompt = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_container);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing or unknown router reaches the default case, so nothing is added and the
            // container stays empty.
            int router = intent.getIntExtra(EXTRA_ROUTER, -1);
            needBabyList = intent.getBooleanExtra(EXTRA_NEED_BABYLIST, true);
            babyId = intent.getLongExtra(EXTRA_BID, 0);

            switch (router) {
                case 1:
                    openGrowthPage();
                    break;
                case 2:
                    fromVaccPrompt = intent.getIntExtra(EXTRA_FROM_VACC_PROMPT, -1);
                    openVaccinePage();
                    break;
                case BIRTH_PACKAGE:
                    openBirthPackage();
                    break;
                case PTPLAN:
                    openPTPlanTool();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops every result that is not RESULT_OK, and forwards only request code 34 to the current
     * content fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 34) {
            if (contentFragment != null) {
                contentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The content fragment gets the first chance to handle back. If it returns true while the list
     * is needed, the press is consumed there. Otherwise the activity's default back runs, which
     * normally ends in finish() below.
     */
    @Override
    public void onBackPressed() {
        if (contentFragment != null && contentFragment.isVisible()) {
            if (!contentFragment.onBackPressed() || !needBabyList) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * type 0 opens growth, 1 opens vaccine and 4 opens the birth package. Example: a list tap
     * arrives as (bid, 0, false), so needBabyList becomes true and the growth fragment slides in
     * with animation. A direct open arrives as (bid, 0, true), so needBabyList becomes false and
     * there is no animation.
     */
    @Override
    public void onBabySelected(long bid, int type, boolean finishType) {
        try {
            needBabyList = !finishType;
            switch (type) {
                case 0:
                    BaseFragment fragment = GrowthPageFragment.newInstance(bid);
                    contentFragment = fragment;
                    showFragment(fragment, GrowthPageFragment.class.getName(), finishType ? false : true);
                    // The list stays added under the content fragment because showFragment adds
                    // rather than replaces, so its lifecycle is paused by hand here; finish()
                    // resumes it.
                    if (babyListFragment != null) {
                        babyListFragment.onStop();
                    }
                    break;
                case 1:
                    fragment = VaccineFragment.newInstance(bid, fromVaccPrompt);
                    contentFragment = fragment;
                    showFragment(fragment, VaccineFragment.class.getName(), finishType ? false : true);
                    if (babyListFragment != null) {
                        babyListFragment.onStop();
                    }
                    break;
                case 4:
                    // A bid of 0 starts nothing, and this activity stays open.
                    if(bid != 0){
                        Intent intent = new Intent(this, PgntBirthPackageActivity.class);
                        intent.putExtra(EXTRA_BID, bid);
                        startActivity(intent);
                        // When reached from the list, needBabyList is true and no content fragment
                        // is visible, so finish() logs back time on the list and really closes.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the list is needed and content is visible, finish only removes the content fragment,
     * logs its back time, resumes the list and resets the timer, so the activity stays open.
     * needBabyList stays true, but the removed fragment is no longer visible, so the next finish
     * closes for real.
     */
    @Override
    public void finish() {
        if (needBabyList) {
            if (contentFragment != null && contentFragment.isVisible()) {
                removeFragment(contentFragment);
                contentFragment.addBackLog(getBackDuration());
                if (babyListFragment != null) {
                    babyListFragment.onResume();
                }
                resetBackTime();
            } else {
                if (babyListFragment != null) {
                    babyListFragment.addBackLog(getBackDuration());
                }
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    /**
     * Sends the back duration to the content fragment when no list is in use, and otherwise to the
     * list fragment.
     */
    @Override
    public void addBackLog() {
        long time = getBackDuration();
        if (!needBabyList) {
            if (contentFragment != null) {
                contentFragment.addBackLog(time);
            }
        } else {
            if (needBabyList) {
                if (babyListFragment != null) {
                    babyListFragment.addBackLog(time);
                }
            }
        }
    }

    /**
     * Shows an already-added fragment again, or adds it to fragment_container under the given tag.
     * Either path can apply the enter/exit animation.
     */
    private void showFragment(BaseFragment fragment, String tag, boolean anim) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            if (anim) {
                transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            }
            transaction.show(fragment);
            transaction.commit();
        } else {
            if (anim) {
                transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            }
            transaction.add(R.id.fragment_container, fragment, tag);
            transaction.commit();
        }
    }

    private void removeFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removal always animates, so leaving the content slides back to the list.
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        transaction.remove(fragment).commit();
    }

    /**
     * The list is created with the same type code that onBabySelected later receives (0 here), and
     * the listener is attached before the list is shown so a selection cannot be missed.
     */
    private void openGrowthPage() {
        BaseFragment fragment;
        if (needBabyList) {
            fragment = DefaultSelectBabyListFragment.newInstance(0);
            ((DefaultSelectBabyListFragment) fragment).setOnBabySelectListener(this);
            showFragment(fragment, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babyListFragment = fragment;
        } else {
            onBabySelected(babyId, 0, true);
        }
    }

    /**
     * Same flow as openGrowthPage with type 1; fromVaccPrompt is already set by onCreate.
     */
    private void openVaccinePage() {
        BaseFragment fragment;
        if (needBabyList) {
            fragment = DefaultSelectBabyListFragment.newInstance(1);
            ((DefaultSelectBabyListFragment) fragment).setOnBabySelectListener(this);
            showFragment(fragment, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babyListFragment = fragment;
        } else {
            onBabySelected(babyId, 1, true);
        }
    }

    /**
     * Same flow with type 4, which onBabySelected turns into a separate birth-package activity.
     */
    private void openBirthPackage(){
        BaseFragment fragment;
        if (needBabyList) {
            fragment = DefaultSelectBabyListFragment.newInstance(4);
            ((DefaultSelectBabyListFragment) fragment).setOnBabySelectListener(this);
            showFragment(fragment, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babyListFragment = fragment;
        } else {
            onBabySelected(babyId, 4, true);
        }
    }
    /**
     * Same flow with type 5.
     */
    private void openPTPlanTool(){
        BaseFragment fragment;
        if (needBabyList) {
            fragment = DefaultSelectBabyListFragment.newInstance(5);
            ((DefaultSelectBabyListFragment) fragment).setOnBabySelectListener(this);
            showFragment(fragment, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babyListFragment = fragment;
        } else {
            onBabySelected(babyId, 5, true);
        }
    }
    /**
     * Builds the intent for the growth route; needBabyList decides whether the baby list appears
     * first.
     */
    public static Intent buildIntentToGrowthPage(Context ctx, long bid, boolean needBabyList) {
        Intent intent = new Intent(ctx, ToolsContainerActivity.class);
        intent.putExtra(EXTRA_ROUTER, 1);
        intent.putExtra(EXTRA_NEED_BABYLIST, needBabyList);
        intent.putExtra(EXTRA_BID, bid);
        return intent;
    }

    /**
     * Vaccine route; fromVaccPrompt is carried through to VaccineFragment.
     */
    public static Intent buildIntentToVaccine(Context ctx, long bid, int fromVaccPrompt, boolean needBabyList) {
        Intent intent = new Intent(ctx, ToolsContainerActivity.class);
        intent.putExtra(EXTRA_ROUTER, 2);
        intent.putExtra(EXTRA_NEED_BABYLIST, needBabyList);
        intent.putExtra(EXTRA_FROM_VACC_PROMPT, fromVaccPrompt);
        intent.putExtra(EXTRA_BID, bid);
        return intent;
    }

    public static Intent buildIntentToBirthPackage(Context ctx, long bid, boolean needBabyList) {
        Intent intent = new Intent(ctx, ToolsContainerActivity.class);
        intent.putExtra(EXTRA_ROUTER, BIRTH_PACKAGE);
        intent.putExtra(EXTRA_NEED_BABYLIST, needBabyList);
        intent.putExtra(EXTRA_BID, bid);
        return intent;
    }
    public static Intent buildIntentToPTPlanTool(Context ctx, long bid, boolean needBabyList) {
        Intent intent = new Intent(ctx, ToolsContainerActivity.class);
        intent.putExtra(EXTRA_ROUTER, PTPLAN);
        intent.putExtra(EXTRA_NEED_BABYLIST, needBabyList);
        intent.putExtra(EXTRA_BID, bid);
        return intent;
    }
}
