/*
 * Shows one baby's timeline month, either inside the main tabs or on its own page.
 * onActivityCreated writes the baby id and month into the host intent before the base class
 * starts, so the page opens on the tab's baby and on the current month when none is given. Picks
 * from the add-record panel open the text or audio recorder, the growth input or the media
 * pickers. Chosen media come back through the onSelect callbacks, which lead to the add screen,
 * the pre-upload list or the video clipper. New-record and growth events from the message looper
 * trigger a refresh.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.AddBabyRecorder;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.MainTabActivity;
import com.dw.btime.NewActAudioActivity;
import com.dw.btime.R;
import com.dw.btime.RelationshipList;
import com.dw.btime.SendInvite;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.clipper.VideoClipper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AddActiActionBaseView;
import com.dw.btime.view.AddactiTimelineActionView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A baby's timeline: the records of one month of the baby, the current month unless the host
 * intent names another. In the main tabs the baby is the one the tab host selected. The title
 * bar's camera opens the add-record panel (text, audio, photos and videos, first time, growth);
 * its invite button reaches the baby's relatives, or invites one.
 */
public class TimelineFragment extends TimeLineCellFragment implements MainTabActivity.OnMediaSelectListener,
        AddActiActionBaseView.OnAddActiActionListener, AddPhotoHelper.OnHelperResultListener {
    /** Set after a growth record changes, so the timeline checks its growth tip again. */
    public static boolean needCheckGrowthTip = false;

    /** An invitation bar entry: its title and the link it opens. */
    public static class InviteItem {
        public String title;
        public String qbbUrl;
    }

    private AddactiTimelineActionView mActionView;
    private AddPhotoHelper mAddPhotoHelper;

    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        // Arguments start as an empty bundle; the baby and month are read from the host activity's
        // intent instead.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionView = (AddactiTimelineActionView) findViewById(R.id.add_acti_action_view);
        mActionView.setOnAddActActionListener(this);
        // When the panel is dismissed, the tab host is told it is hidden again; outside the tabs
        // there is no host to tell.
        mActionView.setOnDismissListener(new AddActiActionBaseView.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getTabActivity() != null) {
                    getTabActivity().showActionView(false);
                }
            }
        });
        // In the main tabs the left tool goes back to the baby list, as the class page's does.
        if (getTabActivity() != null) {
            mTitleBar.setLeftTool(12);
            mTitleBar.setOnBabyListListener(new TitleBar.OnBabyListListener() {
                @Override
                public void onBabyList(View v) {
                    if (getTabActivity() != null) {
                        getTabActivity().backToBaby();
                    }
                }
            });
        }
        mTitleBar.setRightTool(23);
        mTitleBar.setOnCameraClickListener(new TitleBar.OnCameraClickListener() {
            @Override
            public void onCameraClick(View button) {
                // Any open comment bar is hidden before the tab host is told and the panel is
                // shown.
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setOperBarVisible(false, false);
                }
                if (getTabActivity() != null) {
                    getTabActivity().showActionView(true);
                }
                mActionView.showActionBar();
            }
        });
        mTitleBar.addRightTool(8);
        mTitleBar.setOnInviteListener(new TitleBar.OnInviteListener() {
            @Override
            public void onInvite(View v) {
                openInvite();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        MainTabActivity tab = getTabActivity();
        if (tab != null) {
            // Written into the activity's intent before super.onActivityCreated, so any reading of
            // the intent there already sees the tab's current baby and from_lit_class false.
            intent.putExtra("bid", tab.getCurBid());
            intent.putExtra("from_lit_class", false);
        }
        // A missing year reads as 0 and falls back to today. Calendar.MONTH counts from 0, so
        // March gives 2 and is stored as month 3.
        if (intent.getIntExtra("year", 0) <= 0) {
            Calendar calendar = Calendar.getInstance();
            intent.putExtra("year", calendar.get(Calendar.YEAR));
            intent.putExtra("month", calendar.get(Calendar.MONTH) + 1);
        }
        super.onActivityCreated(savedInstanceState);
        mAddPhotoHelper = new AddPhotoHelper();
        // The fragment is passed as both host and result listener. The state that
        // onSaveInstanceState wrote for the helper is restored only once the helper exists.
        mAddPhotoHelper.initHelper(this, false, this);
        if (savedInstanceState != null) {
            mAddPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
        // Records this baby as the last one viewed and sets the last class to 0 in the config.
        if (mCurBid > 0) {
            Config config = BTEngine.singleton().getConfig();
            config.setLastViewBaby(mCurBid);
            config.setLastViewLitClass(0);
        }
        // The title becomes the baby's nickname only inside the tabs.
        if (tab != null && mCurrentBaby != null) {
            mTitleBar.setTitle(mCurrentBaby.getNickName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // The helper is released before the base class is torn down.
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // A record added here reaches the month's list once the server has it; a growth record is one of its records too.
        BTMessageLooper.OnMessageListener refresh = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Refreshes only when the message reports success and both the update bar and the
                // baby exist; the same listener serves all four topics.
                if (isMessageOK(message) && mUpdateBar != null && mCurrentBaby != null) {
                    onDoRefresh(mUpdateBar);
                }
            }
        };
        registerMessageReceiver("/acti/new", refresh);
        registerMessageReceiver("/growth/add", refresh);
        registerMessageReceiver("/growth/update", refresh);
        registerMessageReceiver("/growth/delete", refresh);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result also reaches the photo helper after the base class has seen it, whatever
        // the request code.
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
    }

    /** The first back closes the add-record panel; otherwise the host decides. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mActionView != null && mActionView.isShow()) {
            // A second back press during the fade is still consumed, and the animation is not
            // restarted.
            if (!mActionView.isShowAnimation()) {
                mActionView.startFadeAndDown();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The timeline asks for no permission of its own; the results need no action. */
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
    }

    public void onPermissionsDenied(int requestCode, List<String> perms, boolean tip) {
    }

    /**
     * With more than one relative the relationship list opens; otherwise only a user with right 1
     * may send an invite, and anyone else gets an error tip.
     */
    private void openInvite() {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        // A null baby and a null relative count both give 0, which leads to the invite branch.
        int count = 0;
        if (baby != null && baby.getRelativesNum() != null) {
            count = baby.getRelativesNum();
        }
        // For example, with 3 relatives the relationship list opens under request 33; with 0 or 1,
        // the current user's right decides.
        if (count > 1) {
            Intent i = new Intent(getContext(), RelationshipList.class);
            i.putExtra("bid", mCurBid);
            startActivityForResult(i, 33);
        } else {
            int rela = 0;
            if (baby != null && baby.getRelationship() != null) {
                rela = baby.getRelationship();
            }
            // The raw relationship, 0 when unknown, is mapped through Utils.getRelaCode, and
            // is_invite_dad is true only when that code is 0.
            rela = Utils.getRelaCode(rela);
            if (Utils.getBabyRight(baby) == 1) {
                Intent i = new Intent(getContext(), SendInvite.class);
                i.putExtra("bid", mCurBid);
                i.putExtra("is_invite_dad", rela == 0);
                startActivity(i);
            } else {
                CommonUI.showTipInfo(getContext(), R.string.err_baby_invite_editor);
            }
        }
    }

    // ---- the add-record panel ----

    /** The panel has closed on a pick: the tab's bottom bar comes back. */
    private void onActionPicked() {
        if (getTabActivity() != null) {
            getTabActivity().showActionView(false);
        }
    }

    @Override
    public void onClickPhotoVideo() {
        onActionPicked();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.importMediaFromGallery(99, mCurBid, true, true, true);
        }
    }

    @Override
    public void onClickTakePhotos() {
        onActionPicked();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.takePhotoAndVideo(20, true, true, true);
        }
    }

    @Override
    public void onClickText() {
        onActionPicked();
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, 21);
    }

    /** The voice is recorded first; the recording screen hands it on to the add screen. */
    @Override
    public void onClickAudio() {
        onActionPicked();
        Intent intent = new Intent(getContext(), NewActAudioActivity.class);
        intent.putExtra("bid", mCurBid);
        // Text, audio, first-time and media add screens all use request 21, so their results
        // cannot be told apart by request code.
        startActivityForResult(intent, 21);
    }

    @Override
    public void onClickFirst() {
        onActionPicked();
        int right = Utils.getBabyRight(mCurrentBaby);
        // Rights 0 and 1 may add this record; any other value, such as 2, only gets the tip.
        if (right != 0 && right != 1) {
            CommonUI.showTipInfo(getContext(), R.string.err_no_right_to_add_ft);
        } else {
            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            // This opens the same add screen as text, told apart by action_type 8.
            intent.putExtra("action_type", 8);
            startActivityForResult(intent, 21);
        }
    }

    @Override
    public void onClickGrowth() {
        onActionPicked();
        Intent intent = new Intent(getContext(), GrowthInputActivity.class);
        intent.putExtra("bid", mCurBid);
        // Growth input comes back under request 30, apart from the other add screens.
        startActivityForResult(intent, 30);
    }

    /**
     * This panel action and the ones down to onClickPgntWeight do nothing on the timeline.
     */
    @Override
    public void onClickPhoto() {
    }

    @Override
    public void onClickVideo() {
    }

    @Override
    public void onClickBBStory() {
    }

    @Override
    public void onClickNotice() {
    }

    @Override
    public void onClickPraise() {
    }

    @Override
    public void onClickWork() {
    }

    @Override
    public void onClickPgntWeight() {
    }

    // ---- media chosen in the pickers (this page's helper, or handed on by the tab host) ----

    @Override
    public void onSelectPhotoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights,
                                  boolean autoImport, int uploadQuality) {
        onSelectPhotoListDone(filenames, fileDates, widths, heights, autoImport, uploadQuality);
    }

    @Override
    public void onSelectPhoto(String filename, long fileDate, boolean capture) {
        onSelectPhotoDone(filename, fileDate, capture);
    }

    @Override
    public void onSelectVideoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights, long[] durations) {
        onSelectVideoListDone(filenames, fileDates, widths, heights, durations);
    }

    @Override
    public void onCaptureVideo(String filePath, Uri uri, int width, int height, long createTime, int startPos,
                               int endPos, int duration, int videoMode, int left, int right, int scrollX) {
        onCaptureVideoDone(filePath, uri, width, height, createTime, startPos, endPos, duration, videoMode, left, right, scrollX);
    }

    /**
     * Cloud and edit results are ignored on this page.
     */
    @Override
    public void onSelectCloudPhotos(List<String> filenames, ArrayList<String> avatarFilenames) {
    }

    @Override
    public void onSelectCloudVideo(String filename) {
    }

    @Override
    public void onEditPhoto(String file, String extInfo) {
    }

    @Override
    public void onEditVideo(String file, int width, int height, long createTime, int duration, String extInfo) {
    }

    @Override
    public void onCaptureVideoDone(String filePath, Uri uri, int width, int height, long dateTaken, int startPos,
                                   int endPos, int duration, int videoMode, int leftTrim, int rightTrim, int scrollPos) {
        // An empty path opens nothing, but the gesture and ad-launch flags below are still set.
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("filename", filePath);
            // filename and ori_filename both get the captured path, alongside the trim and scroll
            // state passed in.
            intent.putExtra("ori_filename", filePath);
            intent.putExtra("uri", uri);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("video_mode", videoMode);
            intent.putExtra("video_start_pos", startPos);
            intent.putExtra("video_end_pos", endPos);
            intent.putExtra("video_left_trim", leftTrim);
            intent.putExtra("video_right_trim", rightTrim);
            intent.putExtra("scroll_pos", scrollPos);
            intent.putExtra("filedate", dateTaken);
            intent.putExtra("action_type", 1);
            startActivityForResult(intent, 21);
        }
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * The videos become pre-upload records. Any longer than the allowed duration go to the
     * clipper first (136); otherwise the pre-upload list opens (127).
     */
    @Override
    public void onSelectVideoListDone(ArrayList<String> paths, long[] dates, int[] widths, int[] heights, long[] durations) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Returns early when the helper builds no records, so neither screen opens.
        ArrayList<com.dw.btime.dto.activity.Activity> activities =
                AddPhotoHelper.createVideoActivities(mCurBid, paths, dates, widths, heights, durations);
        if (activities == null || activities.isEmpty()) {
            return;
        }
        boolean legal = true;
        List<VideoClipper> clips = new ArrayList<>();
        // Without durations no video is checked, legal stays true and every record goes to the
        // pre-upload list.
        if (durations != null) {
            try {
                long maxDuration = BTEngine.singleton().getConfig().getMaxVideoDuration();
                for (int i = 0; i < durations.length; i++) {
                    // Index i of durations is used for activities, dates, widths, heights and
                    // paths, so these arrays must line up with the records; the loop runs before
                    // the sort below changes their order.
                    if (durations[i] > maxDuration) {
                        legal = false;
                        // For example, with a maximum of 60 and durations {30, 90}, only the
                        // second video becomes a clip, and legal turns false.
                        VideoClipper clip = new VideoClipper();
                        clip.setActd(activities.get(i).getActid());
                        clip.setCreate_time(dates[i]);
                        clip.setDuration((int) durations[i]);
                        clip.setWidth(widths[i]);
                        clip.setHeight(heights[i]);
                        clip.setInput_file(paths.get(i));
                        clip.setStart_pos(0);
                        clip.setEnd_pos(0);
                        clip.setLeft_trim_bar_left(-1);
                        clip.setRight_trim_bar_left(-1);
                        clip.setScrollx(0);
                        // The clipper's limit is read from the config again, the same value as
                        // maxDuration.
                        clip.setMax_dration(BTEngine.singleton().getConfig().getMaxVideoDuration());
                        clips.add(clip);
                    }
                }
            } catch (Exception e) {
                // A failure here, such as a shorter array, keeps the clips built so far and the
                // current value of legal.
                e.printStackTrace();
            }
        }
        // Newest first.
        Collections.sort(activities, new Comparator<com.dw.btime.dto.activity.Activity>() {
            @Override
            public int compare(com.dw.btime.dto.activity.Activity lhs, com.dw.btime.dto.activity.Activity rhs) {
                // An earlier lhs returns 1 and sorts after rhs, so the newest record comes first.
                if (lhs.getActiTime().before(rhs.getActiTime())) {
                    return 1;
                } else if (lhs.getActiTime().after(rhs.getActiTime())) {
                    return -1;
                }
                return 0;
            }
        });
        ArrayList<com.dw.btime.dto.activity.Activity> acts = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        // The engine's shared pre-upload list is emptied and refilled in place, so it holds only
        // this pick, including the videos sent to the clipper.
        acts.clear();
        acts.addAll(activities);
        if (legal) {
            // When every video fits, the pre-upload list screen of type 4 opens under request 127.
            Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
            intent.putExtra("bid", mCurBid);
            startActivityForResult(intent, 127);
        } else {
            // Only the over-long videos are handed to the clipper, under request 136, while the
            // pre-upload list already holds every record.
            startActivityForResult(MainActivity.buildIntent(getContext(), clips, 0, false, true), 136);
        }
    }

    @Override
    public void onSelectPhotoDone(String filePath, long dateTaken, boolean capture) {
        if (!TextUtils.isEmpty(filePath)) {
            // A single capture is wrapped as a one-item list and a one-item date array, the same
            // extras the photo-list path sends.
            ArrayList<String> paths = new ArrayList<>(1);
            paths.add(filePath);
            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            intent.putStringArrayListExtra("filename", paths);
            intent.putExtra("filedate", new long[]{dateTaken});
            intent.putExtra("from_time_line_camera", true);
            startActivityForResult(intent, 21);
        }
        // These flags are set whether or not a photo path was given.
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * Mixed media picks are ignored here.
     */
    @Override
    public void onSelectMediaListDone(ArrayList<String> paths, long[] dates, int[] widths, int[] heights,
                                      boolean autoImport, long[] durations, int quality) {
    }

    /**
     * Imported photos become records first: one opens the add screen, several the pre-upload
     * list. Otherwise the add screen gets the paths.
     */
    @Override
    public void onSelectPhotoListDone(ArrayList<String> paths, long[] dates, int[] widths, int[] heights,
                                      boolean autoImport, int quality) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (autoImport) {
            ArrayList<com.dw.btime.dto.activity.Activity> activities =
                    AddPhotoHelper.createActivities(mCurBid, paths, dates, widths, heights, true, quality);
            // A null result stops here with no screen opened.
            if (activities == null) {
                return;
            }
            // For example, 3 photos with autoImport open the pre-upload list under 127. One photo,
            // or an empty non-null result, falls through to the add screen with the raw paths.
            if (activities.size() > 1) {
                Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
                intent.putExtra("selected_quality_type", quality);
                intent.putExtra("bid", mCurBid);
                startActivityForResult(intent, 127);
                return;
            }
        }
        // Also reached without autoImport, where no records are built first.
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("selected_quality_type", quality);
        intent.putStringArrayListExtra("filename", paths);
        intent.putExtra("filedate", dates);
        startActivityForResult(intent, 21);
    }
}
