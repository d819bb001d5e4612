/*
 * Hosts one of several timeline-related fragments in a single activity, picked by an integer
 * router value in the launching intent. onCreate reads that value, sets the full-screen style,
 * background and soft-input mode for that case, then builds the fragment and puts it in the
 * container; an unknown value finishes the activity. The fragment it picks is kept in
 * currentFragment. Key events, keyboard show/hide callbacks, some activity results, permission
 * results and the back-log duration are all forwarded to it. buildActiIntent creates the intent
 * that onCreate later decodes.
 */
package com.dw.btime.fragment.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.R;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.fragment.TimeLineCellFragment;
import com.dw.btime.fragment.TimeLineInviteFragment;
import com.dw.btime.fragment.TimeLineLocalFragment;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.fragment.TimelineSearchFragment;
import com.dw.btime.fragment.UploadRecorderFragment;
import com.dw.btime.litclass.LitClassZoneFragment;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.SoftKeyInputHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ActiListContainerActivity extends BTListBaseActivity implements SoftKeyInputHelper.SoftKeyInputListener {
    /**
     * Intent extra key for the router value; onCreate reads it with a default of -1, which matches
     * no case and so finishes the activity.
     */
    public static final String ROUTER_VALUE = "router_value";
    public static final int ROUTER_TIMELINE = 1;
    public static final int ROUTER_TIMELINE_INVITE = 2;
    public static final int ROUTER_TIMELINE_SEARCH = 3;
    public static final int ROUTER_TIMELINE_LOCAL = 4;
    public static final int ROUTER_TIMELINE_LITCLASS = 5;
    public static final int ROUTER_TIMELINE_CELL = 6;
    public static final int ROUTER_UPLOAD_RECORDER = 7;
    private View containerView;
    private SoftKeyInputHelper softKeyInputHelper;
    /**
     * Set once in onCreate and never replaced; it stays null when the router value is unknown,
     * which is why most forwarding methods check it first.
     */
    BaseFragment currentFragment;
    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_container);
        containerView = findViewById(R.id.layout_act_container);
        // The helper is attached here and detached in onDestroy; while attached it reports
        // keyboard visibility through onSoftKeyInputShow and onSoftKeyInputHide.
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, this);
        fragmentManager = this.getSupportFragmentManager();
        int rout = getIntent().getIntExtra(ROUTER_VALUE, -1);
        Window window = getWindow();
        // Only the invite case reads this flag; it chooses between the switch full-screen style
        // with a bg background and the normal full-screen style.
        boolean fromPregnant = getIntent().getBooleanExtra("from_pregnant", false);
        switch (rout) {
            case ROUTER_TIMELINE:
                BTStatusBarUtil.setSystemFullScreenSpecial(this, false);
                currentFragment = TimelineFragment.newInstance();
                // The fragment is tagged with its simple class name, for example
                // "TimelineFragment", so each router value gives a distinct tag in the container.
                fragmentManager.beginTransaction().replace(R.id.layout_act_container,
                        currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_INVITE:
                if (fromPregnant){
                    BTStatusBarUtil.setSwitchFullScreen(this, -1);
                    containerView.setBackgroundResource(R.color.bg);
                }else {
                    BTStatusBarUtil.setSystemUiFullScreenForNormal(this);
                }
                currentFragment = TimeLineInviteFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.layout_act_container,
                        currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_SEARCH:
                BTStatusBarUtil.setSwitchFullScreen(this, -1);
                containerView.setBackgroundResource(R.color.bg);
                // Search opens with the keyboard shown and the window resized around it; the cell
                // and upload-recorder cases below ask for it hidden instead.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                currentFragment = TimelineSearchFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.layout_act_container,
                        currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_LOCAL:
                BTStatusBarUtil.setSwitchFullScreen(this, -1);
                containerView.setBackgroundResource(R.color.bg);
                currentFragment = TimeLineLocalFragment.newInstance();
                // If the extra is absent this is null, and null is what setClipedIds receives.
                ArrayList clipedIds = (ArrayList) getIntent().getSerializableExtra("video_cliped_ids");// 剪切过的视频id
                boolean newBabyFD = getIntent().getBooleanExtra("new_baby_fd", false);
                boolean isFirstAct = getIntent().getBooleanExtra("new_baby_fd_first_activity", false);
                // The screen is kept on only for the new-baby flow; the other flags are just
                // passed to the fragment before the transaction commits.
                if (newBabyFD) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                ((TimeLineLocalFragment) currentFragment).setClipedIds(clipedIds);
                ((TimeLineLocalFragment) currentFragment).setNewBabyFd(newBabyFD);// 新宝宝
                ((TimeLineLocalFragment) currentFragment).setFirstAct(isFirstAct);// 是否是第一个动态
                fragmentManager.beginTransaction().replace(R.id.layout_act_container,
                        currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_LITCLASS:
                // Unlike the other cases, this one changes neither the status bar nor the
                // background.
                currentFragment = LitClassZoneFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.layout_act_container,
                        currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_CELL:
                BTStatusBarUtil.setSwitchFullScreen(this,-1);
                containerView.setBackgroundResource(R.color.bg);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                currentFragment = TimeLineCellFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.layout_act_container,
                        currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_UPLOAD_RECORDER:
                BTStatusBarUtil.setSwitchFullScreen(this, -1);
                containerView.setBackgroundResource(R.color.bg);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                currentFragment = UploadRecorderFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.layout_act_container,
                        currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            default:
                // No fragment is created on this path, so currentFragment stays null for every
                // later callback.
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching and then clearing the reference means a repeated call is a no-op.
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
    }

    /**
     * Only the router value is stored; callers add case-specific extras such as from_pregnant or
     * video_cliped_ids themselves.
     */
    public static Intent buildActiIntent(Context context, @RouterValue int value) {
        Intent intent = new Intent(context, ActiListContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, value);
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a fragment exists, its return value is the whole answer and the activity's own key
        // handling is skipped.
        if (currentFragment != null) {
            return currentFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentFragment != null) {
            return currentFragment.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSoftKeyInputShow(int keyboardHeight) {
        // Only fragments that extend ActiListFragment get keyboard height or hide events; other
        // hosted fragments ignore them.
        if (currentFragment instanceof ActiListFragment) {
            ((ActiListFragment) currentFragment).onKeyboardShown(keyboardHeight);
        }
    }

    @Override
    public void onSoftKeyInputHide() {
        if (currentFragment instanceof ActiListFragment) {
            ((ActiListFragment) currentFragment).onKeyboardHidden();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK is dropped before dispatch, including request 201, so
        // fragments never see cancelled results.
        if (resultCode != RESULT_OK) {
            return;
        }
        long id = 0;
        switch (requestCode) {
            // Request 187 is accepted and ends here with no action.
            case 187:
                break;
            case 186:
                if (data != null) {
                    // The id stays 0 both when data is null and when the "bid" extra is missing,
                    // and 0 is treated as nothing to share.
                    id = data.getLongExtra("bid", 0);
                }
                if (id != 0) {
                    if (currentFragment != null) {
                        // Four fragment types handle the share; any other hosted fragment gets
                        // nothing for request 186.
                        if (currentFragment instanceof TimelineFragment) {
                            ((TimelineFragment) currentFragment).onClickShare2Timeline(id);
                        } else if (currentFragment instanceof LitClassZoneFragment) {
                            ((LitClassZoneFragment) currentFragment).onClickShare2Timeline(id);
                        }else if(currentFragment instanceof TimelineSearchFragment){
                            ((TimelineSearchFragment)currentFragment).onClickShare2Timeline(id);
                        }else if(currentFragment instanceof TimeLineCellFragment){
                            ((TimeLineCellFragment) currentFragment).onClickShare2Timeline(id);
                        }
                    }
                }
                break;
            case 201:
                // The result is passed through unchanged, so the fragment sees the same request
                // and result codes the activity got.
                currentFragment.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * 授权回调的处理
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // The base class handles the grant first; only a TimelineFragment then gets the callback,
        // and other fragments receive nothing.
        if (currentFragment != null && currentFragment instanceof TimelineFragment) {
            ((TimelineFragment) currentFragment).onPermissionsAllGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean tip) {
        super.onPermissionsDenied(requestCode, perms, tip);
        // Same rule as for grants: the base class runs first, then only TimelineFragment is told,
        // with the tip flag passed along.
        if (currentFragment != null && currentFragment instanceof TimelineFragment) {
            ((TimelineFragment) currentFragment).onPermissionsDenied(requestCode, perms, tip);
        }
    }

    @Override
    public void addBackLog() {
        // The duration comes from the base class and is handed to the fragment's addBackLog; when
        // no fragment exists, nothing is recorded.
        long duration = getBackDuration();
        if (currentFragment != null) {
            currentFragment.addBackLog(duration);
        }
    }

    /**
     * Source-only marker for router-value parameters; it has no members and does not survive
     * compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RouterValue {

    }
}
