/*
 * Shows one user's profile (avatar, name, gender, birthday, location and signature) and, when that
 * user is the signed-in one, lets them edit it. onCreate binds any cached UserData at once, then
 * asks the engine for a fresh profile and recent community posts; the receivers registered in
 * onRegisterMessageReceiver rebind the rows, apply the result of an update, and fill up to four
 * media thumbnails. Avatar display runs through loadAvatar3, which shows a cached file or starts a
 * tagged image request whose result reaches onAvatarLoaded through one of two ITarget fields,
 * gated by avatarLoadState. Gender, birthday and avatar edits each send a partial UserData with an
 * update type (2, 3 and 0), and the update receiver branches on that type. A successful update
 * sets profileUpdated, which makes finishWithResult return RESULT_OK.
 */
package com.dw.btime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.album.AlbumActivity;
import com.dw.btime.community.PersonInfoCommunityMediaView;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostDataListRes;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.CollectionUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.provinces.ProvinceUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Profile screen for any user. It listens for its own clicks, receives community thumbnail bitmaps
 * as an ITarget, and takes tap and long-press callbacks from the full-screen LargeView that shows
 * the avatar.
 */
public class PersonInfo extends BabyInfoBaseActivity implements View.OnClickListener, ITarget<Bitmap>, LargeView.Listener {
    /**
     * Sent as the "edit_person_info_type" extra to PersonInfoInput and read back in
     * onActivityResult, so both edits can share request code 44 and still be told apart.
     */
    public static final int EDIT_NAME = 0;
    public static final int EDIT_SIGN = 1;

    private long userId;
    private UserData userData;
    /**
     * Local cache path of the small header avatar. loadAvatar3 sets it only for non-large loads;
     * headAvatarTarget and showLargeAvatar read it.
     */
    private String localAvatarPath;
    /**
     * Local path of the large avatar, set only when that file is not cached yet and a download is
     * started.
     */
    private String newAvatarPath;
    private Animation avatarInAnim;
    private Animation avatarOutAnim;
    /**
     * Set by any successful profile update message; finishWithResult then reports RESULT_OK to the
     * caller.
     */
    private boolean profileUpdated = false;

    private BTDatePickerDialog birthPickerDialog;
    private MonitorTextView nameText;
    private TextView genderText;
    private TextView birthText;
    private TextView locText;
    private TextView signText;
    private ImageView headImage;
    private ImageView headArrow;
    private ImageView nameArrow;
    private ImageView genderArrow;
    private ImageView birthArrow;
    private ImageView locArrow;
    private ImageView signArrow;
    private TextView headTitle;
    private TextView nameTitle;
    private TextView genderTitle;
    private TextView birthTitle;
    private TextView locTitle;
    private TextView signTitle;
    private PersonInfoCommunityMediaView communityMediaView1;
    private PersonInfoCommunityMediaView communityMediaView2;
    private PersonInfoCommunityMediaView communityMediaView3;
    private PersonInfoCommunityMediaView communityMediaView4;
    private View largeAvatar;
    private LargeView largeView;
    private ProgressBar largeProgress;
    private View progressView;
    private View uploadPrompt;
    private RelativeLayout ownCommunityLayout;
    private TextView ownCommunityText;
    private LinearLayout communityMediaLayout;
    /**
     * Delayed avatar reload posted after an avatar update succeeds. It is kept so a newer update
     * can replace it and onDestroy can remove it.
     */
    private Runnable pendingUpdateRunnable;

    /**
     * True between onPause and onResume; tip and error toasts are skipped while it is set.
     */
    private boolean paused = false;

    // 0: idle, 1: loading, 2: loaded, 3: failed
    private int avatarLoadState = 0;
    /**
     * Tag of the newest avatar request. Zero turns off the tag check in headAvatarTarget, so any
     * result is then accepted.
     */
    private int avatarRequestTag = 0;

    private String editedName = null;
    private String editedGender = null;
    private String genderDisplay = null;
    private String birthDisplay = null;
    private String editedSign = null;
    /**
     * -100 means no birthday was picked in this screen; the birth row then falls back to the
     * stored birthday, and to today if there is none.
     */
    private long birthTime = -100;
    /**
     * Location text returned by ChooseProvince; it is only written to locText.
     */
    private String selectedLocation = null;

    /**
     * Controls whether the editable rows get click listeners, whether their arrows show, and which
     * title color is used.
     */
    private boolean isSelf = false;
    private boolean fromForumUser = false;

    private boolean fromRelativeAssist = false;
    private boolean fromCommunity = false;

    /**
     * JSON of the FileData from the last successful avatar upload. It is preferred over userData's
     * avatar when reloading after an update or opening the large view.
     */
    private String avatarJson;
    /**
     * One item per shown community thumbnail; loadResult matches each loader callback to an item
     * by requestTag and uses its index to choose the view slot.
     */
    private ArrayList<FileItem> communityMediaItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids default to -1 when the extra is absent.
        userId = getIntent().getLongExtra("uid", -1L);
        long babyId = getIntent().getLongExtra("bid", -1L);

        fromCommunity = getIntent().getBooleanExtra("from_community", false);

        fromForumUser = getIntent().getBooleanExtra("from_forum_user", false);
        fromRelativeAssist = getIntent().getBooleanExtra("from_relative_assist", false);
        // From the relative-assist flow, the user data comes from the baby manager's relative
        // record for this baby and user. Otherwise it is the signed-in user's own data or the
        // cached data for the uid, which may be null.
        if (fromRelativeAssist) {
            if (userId == BTEngine.singleton().getUserMgr().getUID()) {
                isSelf = true;
            } else {
                isSelf = false;
            }
            userData = BTEngine.singleton().getBabyMgr().getRelaRecUserData(babyId, userId);
        } else {
            if (userId == BTEngine.singleton().getUserMgr().getUID()) {
                isSelf = true;
                userData = BTEngine.singleton().getUserMgr().getMyUserData();
            } else {
                isSelf = false;
                userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
            }
        }
        // Labels for the avatar source dialog; each type in mDlgTypes pairs by position with the
        // label at the same index.
        mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                getString(R.string.str_babyinfo_dialog_choose),
                getString(R.string.str_baby_album)};
        mDlgTypes = new int[]{513, 514, 515};
        setContentView(R.layout.person_info);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.str_settings_person_info);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });
        progressView = findViewById(R.id.progress);
        largeAvatar = findViewById(R.id.fl_avatar_large);
        largeAvatar.setOnClickListener(this);
        // Without data there is nothing to enlarge; the "/user/profile/get" receiver enables it
        // again.
        if (userData == null) {
            largeAvatar.setEnabled(false);
        }
        largeView = (LargeView) findViewById(R.id.large_view);
        largeView.setListener(this);
        largeProgress = (ProgressBar) findViewById(R.id.download_progress);
        headImage = (ImageView) findViewById(R.id.iv_person_head);
        headImage.setOnClickListener(this);
        communityMediaLayout = (LinearLayout) findViewById(R.id.ll_community_media);
        ownCommunityText = (TextView) findViewById(R.id.tv_own_community);

        // Editable rows get a listener only on one's own profile, so for other users a tap on
        // these rows never reaches onClick.
        View item = findViewById(R.id.person_head);
        if (isSelf)
            item.setOnClickListener(this);
        item = findViewById(R.id.person_name);
        if (isSelf)
            item.setOnClickListener(this);
        item = findViewById(R.id.person_gender);
        if (isSelf)
            item.setOnClickListener(this);
        item = findViewById(R.id.person_birth);
        if (isSelf)
            item.setOnClickListener(this);
        item = findViewById(R.id.person_loc);
        if (isSelf)
            item.setOnClickListener(this);
        item = findViewById(R.id.person_sign);
        if (isSelf)
            item.setOnClickListener(this);

        nameText = (MonitorTextView) findViewById(R.id.iv_person_name);
        genderText = (TextView) findViewById(R.id.iv_person_gender);
        birthText = (TextView) findViewById(R.id.iv_person_birth);
        locText = (TextView) findViewById(R.id.iv_person_loc);
        signText = (TextView) findViewById(R.id.iv_person_sign);

        headArrow = (ImageView) findViewById(R.id.iv_person_head_arrow);
        nameArrow = (ImageView) findViewById(R.id.iv_person_name_arrow);
        genderArrow = (ImageView) findViewById(R.id.iv_person_gender_arrow);
        birthArrow = (ImageView) findViewById(R.id.iv_person_birth_arrow);
        locArrow = (ImageView) findViewById(R.id.iv_person_loc_arrow);
        signArrow = (ImageView) findViewById(R.id.iv_person_sign_arrow);

        headTitle = (TextView) findViewById(R.id.tv_person_head_title);
        nameTitle = (TextView) findViewById(R.id.tv_person_name_title);
        genderTitle = (TextView) findViewById(R.id.tv_person_gender_title);
        birthTitle = (TextView) findViewById(R.id.tv_person_birth_title);
        locTitle = (TextView) findViewById(R.id.tv_person_loc_title);
        signTitle = (TextView) findViewById(R.id.tv_person_sign_title);

        communityMediaView1 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post1);
        communityMediaView2 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post2);
        communityMediaView3 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post3);
        communityMediaView4 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post4);

        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView stateTextV = (TextView) findViewById(R.id.tv_favorite_state);
        stateTextV.setText(R.string.str_person_info_uploading);
        ownCommunityLayout = (RelativeLayout)findViewById(R.id.rl_own_community);
        ownCommunityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click and opens the community page of the shown user, whether or not it
                // is the signed-in user.
                logCommunityClick();
                Intent intent = MyCommunityActivity.buildIntent(PersonInfo.this, userId);
                startActivity(intent);
            }
        });

        // Cached data is shown at once and the spinner is used only when nothing is cached. The
        // avatar load needs a non-null UID.
        if (userData != null) {
            bindUserData(userData);
            if (userData.getUID() != null)
                loadAvatar3(userData.getAvatar(), userData.getUID(), false);
            setLoadingVisible(false);
        } else {
            setLoadingVisible(true);
        }

        // Both requests are sent even when cached data exists; their results come back through the
        // receivers registered in onRegisterMessageReceiver.
        BTEngine.singleton().getUserMgr().getProfile(userId, false);
        BTEngine.singleton().getCommunityMgr().getUserLastedPostPhotos(userId);

        avatarInAnim = AnimationUtils.loadAnimation(this,
                R.anim.avatar_animation_right_in);
        avatarOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.avatar_animation_right_out);
        // hideLargeAvatar starts this animation, and LargeView is stopped only once it ends, so
        // the viewer stays active while it fades out.
        avatarOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (largeView != null) {
                    largeView.stop();
                }
            }
        });
        // Another user's profile is read-only, so arrows are hidden and titles use the disabled
        // color.
        if (!isSelf) {
            setArrowsVisible(false);
            setTitleColorEnabled(false);
        }
        createBirthPickerDialog();
    }

    private void createBirthPickerDialog() {
        if (birthPickerDialog == null) {
            // Created once and reused; showBirthDatePicker resets its date and listener on every
            // call.
            birthPickerDialog = new BTDatePickerDialog(this, true, 0, 0);
        }
    }

    /**
     * Show birth date picker dialog
     * @param originTime show birth (in ms) to dialog or -100 for today
     */
    private void showBirthDatePicker(final long originTime) {
        // Does nothing if the dialog was not created. originTime -100 opens the dialog on today's
        // date.
        if (birthPickerDialog != null) {
            Calendar calendar = Calendar.getInstance();
            if (originTime == -100) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(new Date(originTime));
            }
            // Calendar months are zero-based, so one is added before handing the month to the
            // dialog; for example, March is stored as 2 and passed as 3.
            birthPickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            birthPickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int date) {
                    // The picked date is formatted for display and kept in birthTime so reopening
                    // shows it. Only UID and birthday are sent, with update type 3; the row text
                    // changes only when the update receiver sees success.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, date);
                    Date tempDate = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
                    birthDisplay = sdf.format(tempDate);
                    birthTime = tempDate.getTime();
                    final UserData userData = new UserData();
                    userData.setBirthday(tempDate);
                    userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                    showBTWaittingDialog();
                    BTEngine.singleton().getUserMgr().updateProFile(userData, false, 3);
                }
            });
            birthPickerDialog.show();
        }
    }

    /**
     * Visibility changes only when the view is in the opposite state, so repeat calls have no
     * effect.
     */
    private void setLoadingVisible(boolean visible) {
        if (progressView != null) {
            if (visible) {
                if (progressView.getVisibility() == View.GONE || progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same guarded toggle as setLoadingVisible, applied to the large-avatar download bar.
     */
    private void setDownloadProgressVisible(boolean visible) {
        if (largeProgress != null) {
            if (visible) {
                if (largeProgress.getVisibility() == View.GONE || largeProgress.getVisibility() == View.INVISIBLE) {
                    largeProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (largeProgress.getVisibility() == View.VISIBLE) {
                    largeProgress.setVisibility(View.GONE);

                }
            }
        }
    }

    /**
     * Fills every row from the given data. Any empty field shows the "nick null" placeholder
     * string.
     */
    private void bindUserData(UserData userData) {
        if (userData == null) {
            return;
        }
        String temp = userData.getScreenName();
        String unknown = getResources().getString(R.string.str_account_info_nick_null);
        if (TextUtils.isEmpty(temp)) {
            temp = unknown;
        }
        nameText.setBTTextSmall(temp);
        // Gender codes "f", "m" and "n" map to woman, man and the placeholder; any other non-empty
        // code is shown unchanged.
        temp = userData.getGender();
        if (!TextUtils.isEmpty(temp)) {
            if ("f".equals(temp)) {
                temp = getResources()
                        .getString(R.string.str_person_info_woman);
            } else if ("m".equals(temp)) {
                temp = getResources()
                        .getString(R.string.str_person_info_man);
            } else if ("n".equals(temp)) {
                temp = unknown;
            }
        } else {
            temp = unknown;
        }
        genderText.setText(temp);
        temp = null;
        // The birthday is formatted with the same pattern the picker listener uses, so both paths
        // display dates alike.
        if (userData.getBirthday() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
            temp = sdf.format(userData.getBirthday());
        }
        if (TextUtils.isEmpty(temp)) {
            temp = unknown;
        }
        birthText.setText(temp);
        temp = null;
        // Free-text location wins over province and city ids. When it contains the "not limit"
        // string, all spaces and that string are removed; for example "Beijing <not limit>"
        // becomes "Beijing".
        if (!TextUtils.isEmpty(userData.getLocation())) {
            temp = userData.getLocation();
            try {
                String notLimit = getResources().getString(R.string.str_not_limit);
                if (temp.contains(notLimit)) {
                    temp = temp.replace(" ", "");
                    temp = temp.replace(notLimit, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise numeric province and city ids are looked up in the provinces.xml asset; -1
            // marks an absent id.
            int province = -1;
            int city = -1;
            if (!TextUtils.isEmpty(userData.getProvince())) {
                province = Integer.valueOf(userData.getProvince());
            }
            if (!TextUtils.isEmpty(userData.getCity())) {
                city = Integer.valueOf(userData.getCity());
            }
            if (province >= 0 || city >= 0) {
                try {
                    String[] location = ProvinceUtils.getProvinceStringById(
                            getResources().getAssets().open("provinces.xml"), province, city);
                    if (location != null) {
                        if (!TextUtils.isEmpty(location[0])) {
                            temp = location[0];
                        }
                        // The city is appended after a space unless it equals the "not limit"
                        // string. With no province and a "not limit" city, a single space is
                        // shown, not the placeholder.
                        if (!TextUtils.isEmpty(location[1])) {
                            if (!TextUtils.isEmpty(temp)) {
                                if (!TextUtils.equals(location[1], getResources().getString(R.string.str_not_limit))) {
                                    temp = temp + " " + location[1];
                                }
                            } else {
                                if (!TextUtils.equals(location[1], getResources().getString(R.string.str_not_limit))) {
                                    temp = location[1];
                                } else {
                                    temp = " ";
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Neither id is present, so the placeholder is shown.
                temp = unknown;
            }
        }
        locText.setText(temp);
        temp = null;
        // Signature text, or the placeholder when empty.
        if (!TextUtils.isEmpty(userData.getDes())) {
            temp = userData.getDes();
        }
        if (TextUtils.isEmpty(temp)) {
            temp = unknown;
        }
        signText.setText(temp);
    }

    /**
     * Hidden arrows use GONE, so they take no space in the rows.
     */
    private void setArrowsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (headArrow != null) {
            headArrow.setVisibility(visibility);
        }
        if (nameArrow != null) {
            nameArrow.setVisibility(visibility);
        }
        if (genderArrow != null) {
            genderArrow.setVisibility(visibility);
        }
        if (birthArrow != null) {
            birthArrow.setVisibility(visibility);
        }
        if (locArrow != null) {
            locArrow.setVisibility(visibility);
        }
        if (signArrow != null) {
            signArrow.setVisibility(visibility);
        }
    }

    /**
     * Also colors the own-community entry, which stays clickable for every user.
     */
    private void setTitleColorEnabled(boolean enable) {
        int color = enable ? getResources().getColor(R.color.textcolor_person_info_enable) :
                getResources().getColor(R.color.textcolor_person_info_unenable);
        if (headTitle != null) {
            headTitle.setTextColor(color);
        }
        if (nameTitle != null) {
            nameTitle.setTextColor(color);
        }
        if (genderTitle != null) {
            genderTitle.setTextColor(color);
        }
        if (birthTitle != null) {
            birthTitle.setTextColor(color);
        }
        if (locTitle != null) {
            locTitle.setTextColor(color);
        }
        if (signTitle != null) {
            signTitle.setTextColor(color);
        }
        if (ownCommunityText != null) {
            ownCommunityText.setTextColor(color);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Result of a profile update. The bundle's "user_update_type" is 0 for an avatar, 2 for
        // gender and 3 for birthday, matching the values passed to updateProFile in this class.
        registerMessageReceiver("/user/profile/update",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        Bundle args = msg.getData();
                        int updateType = -1;
                        if (args != null) {
                            updateType = args.getInt("user_update_type", -1);
                        }

                        // An avatar upload shows the upload prompt rather than the wait dialog, so
                        // each type hides the indicator it used, on success or failure.
                        if (updateType == 0) {
                            setUploadPromptVisible(false);
                        } else {
                            hideBTWaittingDialog();
                        }
                        if (isMessageOK(msg)) {
                            profileUpdated = true;
                            // The avatar reload waits 200 ms on the main handler. Any earlier
                            // pending reload is removed first, so only the latest runs, and it
                            // loads from avatarJson.
                            if (updateType == 0) {
                                if (userData != null) {
                                    if (pendingUpdateRunnable != null) {
                                        MyApplication.mHandler.removeCallbacks(pendingUpdateRunnable);
                                    }
                                    pendingUpdateRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            loadAvatar3(avatarJson, userData.getUID(), false);
                                            pendingUpdateRunnable = null;
                                        }
                                    };
                                    MyApplication.mHandler.postDelayed(pendingUpdateRunnable, 200);
                                }
                            } else if (updateType == 2) {
                                // genderDisplay and birthDisplay were set by the dialog listeners
                                // before the request, so the row shows the value the user picked.
                                if (genderText != null) {
                                    genderText.setText(genderDisplay);
                                }
                            } else if (updateType == 3) {
                                if (birthText != null) {
                                    birthText.setText(birthDisplay);
                                }
                            }
                            // Success toasts appear only while the screen is resumed.
                            if (!paused) {
                                if (updateType == 0) {
                                    CommonUI.showTipInfo(PersonInfo.this,
                                            R.string.uploading_succeed);
                                } else {
                                    CommonUI.showTipInfo(PersonInfo.this,
                                            R.string.str_add_relationship_update_succeed);
                                }
                            }
                        } else {
                            if (!paused) {
                                // Network errors are shown by code, other errors by the message
                                // text from getErrorInfo.
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(PersonInfo.this, msg.arg1);
                                } else {
                                    CommonUI.showError(PersonInfo.this, getErrorInfo(msg));
                                }
                            }
                        }
                    }

                });
        // Result of the profile fetch from onCreate. The spinner is hidden and the large avatar
        // enabled whether or not it succeeded.
        registerMessageReceiver("/user/profile/get",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        setLoadingVisible(false);
                        if (largeAvatar != null) {
                            largeAvatar.setEnabled(true);
                        }
                        if (isMessageOK(msg)) {
                            // The fresh data is read again from the user manager, not from the
                            // message, using the same own or other-user choice as onCreate; a null
                            // result leaves the current rows.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    UserData data = null;
                                    if (userId == BTEngine.singleton().getUserMgr().getUID()) {
                                        data = BTEngine.singleton().getUserMgr().getMyUserData();
                                    } else {
                                        data = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
                                    }
                                    if (data != null) {
                                        userData = data;
                                        bindUserData(data);
                                        loadAvatar3(data.getAvatar(), userId, false);
                                    }
                                }
                            });
                        }
                    }

                });
        // Recent community posts of this user; only a PostDataListRes payload is shown.
        registerMessageReceiver("/community/user/updating/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg) && msg.obj instanceof PostDataListRes) {
                            PostDataListRes res = (PostDataListRes) msg.obj;
                            showCommunityMedia(res.getList());
                        }
                    }
                });
    }

    /**
     * Reports RESULT_OK only if some update succeeded; otherwise the result stays at the activity
     * default.
     */
    private void finishWithResult() {
        if (profileUpdated) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * An empty or null list leaves the thumbnails as they are. Otherwise all four slots are hidden
     * first, and loadResult shows them again as bitmaps arrive.
     */
    private void showCommunityMedia(List<PostData> list) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        BTViewUtils.setViewGone(communityMediaView1);
        BTViewUtils.setViewGone(communityMediaView2);
        BTViewUtils.setViewGone(communityMediaView3);
        BTViewUtils.setViewGone(communityMediaView4);
        int count = 0;
        communityMediaItems = new ArrayList<>();
        for (PostData data : list) {
            // At most four posts are accepted. count grows only for accepted posts, so a list of
            // text, photo, video gives two items, with count 0 and 1.
            if (count >= 4) {
                break;
            }
            // only photo (1) and video (4) posts are shown
            if (data == null || TextUtils.isEmpty(data.getData()) ||
                    data.getType() == null || (data.getType() != 1 &&
                    data.getType() != 4)) {
                continue;
            }
            FileItem item = new FileItem(0, count, 2,
                    BaseItem.createKey(userId));
            item.displayHeight = ScreenUtils.dp2px(this, 58);
            item.displayWidth = ScreenUtils.dp2px(this, 58);
            item.local = CommunityMgr.isLocal(data);
            item.isVideo = (data.getType() == 4);
            count++;
            // Local posts keep their data as gson data. Remote data containing "http" is used as a
            // URL; any other remote data is treated as gson data.
            if (item.local) {
                item.gsonData = data.getData();
            } else {
                if (data.getData().contains("http")) {
                    item.url = data.getData();
                } else {
                    item.gsonData = data.getData();
                }
            }
            communityMediaItems.add(item);
        }
        // Bitmaps come back through this activity's own loadResult.
        BTImageLoader.loadImages(this, communityMediaItems, this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes the large avatar if it is showing, and only otherwise finishes with
        // the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (largeAvatar != null && largeAvatar.getVisibility() == View.VISIBLE) {
                hideLargeAvatar();
            } else {
                finishWithResult();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LargeView is recycled and the picker destroyed. The pending avatar reload is removed so
        // it cannot run after the activity is gone.
        if (largeView != null) {
            largeView.recycle();
        }
        releaseBirthDatePicker();
        if (pendingUpdateRunnable != null) {
            MyApplication.mHandler.removeCallbacks(pendingUpdateRunnable);
        }
    }

    private void releaseBirthDatePicker() {
        if (birthPickerDialog != null) {
            birthPickerDialog.destory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_head:
                showAvatarSelectionDlg();
                break;
            case R.id.person_name:
                // A name edited in this screen is preferred over the stored one, since userData is
                // not updated by the edit.
                String name = null;
                if (!TextUtils.isEmpty(editedName)) {
                    name = editedName;
                } else if (userData != null) {
                    name = userData.getScreenName();
                }
                Intent intent = new Intent(this, PersonInfoInput.class);
                intent.putExtra("edit_person_info_type", EDIT_NAME);
                intent.putExtra("last_edit_person_info", name);
                this.startActivityForResult(intent, 44);
                break;
            case R.id.person_gender:
                String gender = null;
                if (!TextUtils.isEmpty(editedGender)) {
                    gender = editedGender;
                } else if (userData != null) {
                    gender = userData.getGender();
                }
                showGenderDialog(gender);
                break;
            case R.id.person_loc:
                // The chosen location comes back with request code 45.
                intent = new Intent(this, ChooseProvince.class);
                this.startActivityForResult(intent, 45);
                break;
            case R.id.person_sign:
                // Unlike the name, the signature falls back only when editedSign is null, so an
                // empty edited signature is kept.
                String sign = editedSign;
                if (sign == null && userData != null) {
                    sign = userData.getDes();
                }
                intent = new Intent(this, PersonInfoInput.class);
                intent.putExtra("edit_person_info_type", EDIT_SIGN);
                intent.putExtra("last_edit_person_info", sign);
                this.startActivityForResult(intent, 44);
                break;
            case R.id.person_birth:
                // -100 means no birthday picked yet, so the dialog shows today
                long birthTimeMillis = -100;
                // With no birthday picked here, the stored birthday is used, or -100 so the picker
                // opens on today.
                if (birthTime == -100) {
                    if (userData != null && userData.getBirthday() != null) {
                        birthTimeMillis = userData.getBirthday().getTime();
                    }
                } else {
                    birthTimeMillis = birthTime;
                }
                showBirthDatePicker(birthTimeMillis);
                break;
            case R.id.iv_person_head:
                // An existing avatar opens the large view. Without one, only the owner gets the
                // avatar source dialog.
                if (userData != null
                        && !TextUtils.isEmpty(userData.getAvatar())) {
                    showLargeAvatar();
                } else {
                    if (isSelf) {
                        showAvatarSelectionDlg();
                    }
                }
                break;
            case R.id.fl_avatar_large:
                hideLargeAvatar();
                break;
            default:
                break;
        }
    }

    /**
     * Preselects index 0 for "m", 1 for "f", and nothing (-1) for any other code.
     */
    private void showGenderDialog(String gender) {
        final String manText = getResources().getString(R.string.str_person_info_man);
        final String womanText = getResources().getString(R.string.str_person_info_woman);
        final String[] options = new String[]{manText, womanText};

        int selected = -1;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                selected = 0;
            } else if (gender.equals("f")) {
                selected = 1;
            }
        }

        BTDialog.showSingleChoiceDialog(this,
                R.string.str_person_info_gender,
                options,
                selected,
                true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        // Positions outside the two options are ignored.
                        if (position < 0 || position >= options.length) {
                            return;
                        }
                        // The code is chosen by matching the label text; genderDisplay keeps the
                        // label for the update receiver. Only UID and gender are sent, with update
                        // type 2.
                        String choice = options[position];
                        if (manText.equals(choice)) {
                            editedGender = "m";
                        } else if (womanText.equals(choice)) {
                            editedGender = "f";
                        }
                        genderDisplay = choice;
                        final UserData userData = new UserData();
                        userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                        userData.setGender(editedGender);
                        showBTWaittingDialog();
                        BTEngine.singleton().getUserMgr().updateProFile(userData, false, 2);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 44:
                if (data != null) {
                    // Name and signature share request code 44; the returned type extra decides
                    // which field and row are updated.
                    int type = data.getIntExtra("edit_person_info_type", -1);
                    String info = data.getStringExtra("last_edit_person_info");
                    if (type == EDIT_NAME) {
                        editedName = info;
                        if (nameText != null) {
                            nameText.setBTTextSmall(info);
                        }
                    } else if (type == EDIT_SIGN) {
                        editedSign = info;
                        if (signText != null) {
                            signText.setText(info);
                        }
                    }
                }
                break;
            case 45:
                if (data != null) {
                    selectedLocation = data.getStringExtra("select_location");
                    // An empty location leaves the current text.
                    if (!TextUtils.isEmpty(selectedLocation)) {
                        if (locText != null) {
                            locText.setText(selectedLocation);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void takeAvatarDone() {
        // Uploads mAvatarFile and shows the upload prompt right after starting. The callback is
        // moved to the UI thread before touching views.
        BTEngine.singleton().getUserMgr().uploadHead(mAvatarFile, new UserMgr.FileUploadListener() {
            @Override
            public void onFileUpload(final int errorCode, int status, final FileData fileData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On an upload error, or a missing FileData, the prompt is hidden and a
                        // failure tip shown while resumed.
                        if (!ErrorCode.isOK(errorCode)) {
                            setUploadPromptVisible(false);
                            if (!paused) {
                                CommonUI.showTipInfo(PersonInfo.this, R.string.str_person_info_uploading_falied);
                            }
                            return;
                        }
                        if (fileData != null) {
                            // The uploaded FileData is kept as JSON for later reloads, passed to
                            // the community manager when the screen was opened from the community,
                            // then saved to the profile as update type 0. The update receiver then
                            // hides the prompt and reloads the avatar.
                            avatarJson = GsonUtil.createGson().toJson(fileData);
                            if (fromCommunity) {
                                BTEngine.singleton().getCommunityMgr().updateOwnUser(avatarJson);
                            }
                            final UserData userData = new UserData();
                            userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                            userData.setAvatar(avatarJson);
                            BTEngine.singleton().getUserMgr().updateProFile(userData, false, 0);
                        } else {
                            setUploadPromptVisible(false);
                            if (!paused) {
                                CommonUI.showTipInfo(PersonInfo.this, R.string.str_person_info_uploading_falied);
                            }
                        }
                    }
                });
            }
        });
        setUploadPromptVisible(true);
    }

    /**
     * Hiding uses INVISIBLE, so the prompt keeps its layout space; each change plays a fade
     * animation.
     */
    private void setUploadPromptVisible(boolean isVisible) {
        if (uploadPrompt != null) {
            if (isVisible) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE
                        || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils
                            .loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils
                            .loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Resolves avatar JSON to a remote URL and a local cache path, then shows the cached file or
     * starts a tagged download. forLargeImage selects the size and the target.
     */
    private void loadAvatar3(String json, long uid, boolean forLargeImage) {
        String picture = json;
        String localPath = null;
        String loCompUrl = null;
        int specSize = 0;
        // With no avatar, the state is set to loading only so onAvatarLoaded accepts the call. For
        // a small load this shows the default image and sets the state to failed.
        if (TextUtils.isEmpty(json)) {
            avatarLoadState = 1;
            onAvatarLoaded(null, null, false);
            return;
        }
        int picSize = getResources().getDimensionPixelSize(
                R.dimen.settings_person_head_width);
        // Makes sure the cache directory exists before paths inside it are built.
        File dir = new File(Config.getSnsFilePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A raw URL is cached as the MD5 of uid plus URL with ".jpg". If the digest fails, uid
        // plus ".jpg" is used, for example uid 42 gives "42.jpg".
        if (json.contains("http")) {
            String filename = null;
            try {
                filename = new MD5Digest().md5crypt(uid + json);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(filename)) {
                filename = uid + ".jpg";
                localPath = Config.getSnsFilePath() + File.separator + filename;
            } else {
                filename = filename + ".jpg";
                localPath = Config.getSnsFilePath() + File.separator + filename;
            }
        } else {
            // Otherwise the JSON is parsed as FileData. If that fails, the method returns without
            // changing any state.
            FileData fd = FileDataUtils.createFileData(json);
            if (fd == null) {
                return;
            }
            long fileId = 0;
            if (fd.getFid() != null) {
                fileId = fd.getFid();
            }
            String[] Url = null;
            // The large view asks for a 640 by 640 fit; the header asks for the head-width
            // dimension in both directions.
            if (forLargeImage) {
                Url = ImageUrlUtil.getFitinImageUrl(fd, 640, 640, true);
            } else {
                Url = ImageUrlUtil.getFitInImageUrl(fd, picSize, picSize,
                        true, true);
            }

            // From the returned array the code uses index 0 as the URL, 1 as the local path and 2
            // as a quality level. Only level "larger" supplies index 4 as a lower URL and index 5
            // as a size, and the size must parse as an integer.
            if (Url != null) {
                picture = Url[0];
                localPath = Url[1];
                String levelQaulity = Url[2];
                if ("larger".equals(levelQaulity)) {
                    loCompUrl = Url[4];
                    specSize = Integer.parseInt(Url[5]);
                } else {
                    loCompUrl = null;
                    specSize = 0;
                }
            } else {
                picture = null;
            }
        }
        // Without a local path nothing is loaded or shown.
        if (!TextUtils.isEmpty(localPath)) {
            if (!forLargeImage) {
                localAvatarPath = localPath;
            }
            File file = new File(localPath);
            if (file.exists()) {
                setDownloadProgressVisible(false);
                // A cached file makes any pending tag irrelevant, so it is reset to 0, which turns
                // off the tag check in headAvatarTarget. The state stays at its current value.
                if (avatarLoadState == 1) {
                    avatarRequestTag = 0;
                }
                Bitmap bitmap;
                try {
                    if (forLargeImage) {
                        showLargeImage(localPath);
                    } else {
                        if (headImage != null) {
                            // Decodes the cached file fitted to the head size. A null bitmap falls
                            // back to the male default when Utils.isMan accepts the gender, and to
                            // the female default otherwise or when gender is unknown.
                            bitmap = BTBitmapUtils.loadFitOutBitmap(localPath, picSize, picSize, true);
                            if (bitmap != null) {
                                headImage.setImageBitmap(bitmap);
                            } else {
                                if (userData != null) {
                                    String gender = userData.getGender();
                                    if (!TextUtils.isEmpty(gender)) {
                                        if (Utils.isMan(gender))
                                            headImage.setImageResource(R.drawable.ic_relative_default_m);
                                        else
                                            headImage.setImageResource(R.drawable.ic_relative_default_f);
                                    } else {
                                        headImage.setImageResource(R.drawable.ic_relative_default_f);
                                    }
                                } else {
                                    headImage.setImageResource(R.drawable.ic_relative_default_f);
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            } else {
                if (TextUtils.isEmpty(localPath) == false) {
                    // Only a large download records newAvatarPath and shows the progress bar.
                    // Every download gets a fresh tag and sets the state to loading before the
                    // request starts.
                    if (forLargeImage) {
                        newAvatarPath = localPath;
                        setDownloadProgressVisible(true);
                    }
                    avatarRequestTag = Request.generateRequestTag();
                    avatarLoadState = 1;
                    if (forLargeImage) {
                        BTImageLoader.loadImageWithLevelFile(SimpleImageLoader.with(this), picture, loCompUrl, localPath,
                                2, specSize, specSize, largeAvatarTarget,
                                avatarRequestTag);
                    } else {
                        BTImageLoader.loadImageWithLevelFile(SimpleImageLoader.with(this), picture, loCompUrl, localPath,
                                2, specSize, specSize, headAvatarTarget,
                                avatarRequestTag);
                    }
                }
            }
        }
    }

    /**
     * Receives header avatar downloads. Results whose tag differs from the newest non-zero tag are
     * dropped, so an older request cannot replace a newer avatar.
     */
    private ITarget<Bitmap> headAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
        }

        @Override
        public void loadResult(Bitmap result, int tag) {
            if (avatarRequestTag != 0 && tag != avatarRequestTag) {
                return;
            }
            onBitmapLoaded(result, tag);
        }

        @Override
        public void loadError(Drawable error, int tag) {
            if (avatarRequestTag != 0 && tag != avatarRequestTag) {
                return;
            }
            // An error is passed on as a null bitmap, so the header shows a default image.
            onAvatarLoaded(localAvatarPath, null, false);
        }

        public void onBitmapLoaded(Bitmap bitmap, int tag) {
            onAvatarLoaded(localAvatarPath, bitmap, false);
        }
    };

    /**
     * Receives large avatar downloads without a tag check. Result and error both call
     * onAvatarLoaded with newAvatarPath, and the image is then shown from that file.
     */
    private ITarget<Bitmap> largeAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
        }

        @Override
        public void loadResult(Bitmap result, int tag) {
            onBitmapLoaded(result, tag);
        }

        @Override
        public void loadError(Drawable error, int tag) {
            onAvatarLoaded(newAvatarPath, null, true);
        }

        public void onBitmapLoaded(Bitmap bitmap, int tag) {
            onAvatarLoaded(newAvatarPath, bitmap, true);
        }
    };

    /**
     * Acts only while the state is loading (1). Small and large loads share this state, so the
     * first one to finish moves it to loaded (2) or failed (3) and later callbacks are dropped.
     */
    private void onAvatarLoaded(String localPath, Bitmap bitmap, boolean forLargeImage) {
        if (avatarLoadState != 1) {
            return;
        }
        if (forLargeImage) {
            // For the large view the bitmap is not used: the image is loaded from the path, and
            // only an empty path counts as failed.
            if (!TextUtils.isEmpty(localPath)) {
                showLargeImage(localPath);
                avatarLoadState = 2;
            } else {
                avatarLoadState = 3;
            }
            setDownloadProgressVisible(false);
        } else {
            // For the header, a null bitmap picks the default image by gender, as in loadAvatar3.
            if (bitmap != null) {
                if (headImage != null) {
                    headImage.setImageBitmap(bitmap);
                }
                avatarLoadState = 2;
            } else {
                if (headImage != null) {
                    if (userData != null) {
                        String gender = userData.getGender();
                        if (!TextUtils.isEmpty(gender)) {
                            if (Utils.isMan(gender))
                                headImage.setImageResource(R.drawable.ic_relative_default_m);
                            else
                                headImage.setImageResource(R.drawable.ic_relative_default_f);
                        } else {
                            headImage.setImageResource(R.drawable.ic_relative_default_f);
                        }
                    } else {
                        headImage.setImageResource(R.drawable.ic_relative_default_f);
                    }
                }
                avatarLoadState = 3;
            }
        }
    }

    /**
     * Shows the cached small avatar at once, then loads the large version over it. The newest
     * uploaded JSON is preferred, and the uid falls back to 0 when unknown.
     */
    private void showLargeAvatar() {
        if (largeAvatar != null) {
            showLargeImage(localAvatarPath);
            largeAvatar.setVisibility(View.VISIBLE);
            largeAvatar.startAnimation(avatarInAnim);
            String load_json;
            if (!TextUtils.isEmpty(avatarJson)) {
                load_json = avatarJson;
            } else {
                load_json = userData != null ? userData.getAvatar() : "";
            }
            loadAvatar3(load_json, userData != null ? (userData.getUID() != null ? userData.getUID() : 0) : 0, true);
        }
    }

    /**
     * LargeView gets a one-file list and is started; an empty path or missing view is ignored.
     */
    private void showLargeImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (largeView != null) {
                List<String> filePaths = new ArrayList<String>();
                filePaths.add(path);
                largeView.setLocalFiles(filePaths);
                largeView.start();
            }
        }
    }

    /**
     * The view is set GONE before the out animation; that animation's end listener stops
     * LargeView.
     */
    private void hideLargeAvatar() {
        if (largeAvatar != null) {
            largeAvatar.setVisibility(View.GONE);
            largeAvatar.startAnimation(avatarOutAnim);
        }
    }

    @Override
    public void onLayoutComplete(boolean success) {
    }

    @Override
    public void onProgress(String path, int progress, int max) {
    }

    @Override
    public void onLoad(String path) {
    }

    @Override
    public void onPhotoChanged(int index) {
    }

    /**
     * Any tap on the large image closes it.
     */
    @Override
    public void onClick(int points, boolean bottom) {
        hideLargeAvatar();
    }

    @Override
    public void onLongClick() {
        showAvatarLongClickMenu();
    }

    @Override
    public void startScroll() {

    }

    /**
     * Types 6 and 1 pair by position with "save to phone" and "cancel"; only 6 acts, saving the
     * file LargeView is showing.
     */
    private void showAvatarLongClickMenu() {
        String string = getResources().getString(R.string.str_save_to_phone);
        String str_cancel = getString(R.string.str_cancel);
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(6, 1)
                .withValues(string, str_cancel)
                .build();
        BTDialogV2.showListDialogV2(this,
                config,
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == 6) {
                            if (largeView != null) {
                                String filePath = largeView.getCurrentFilePath();
                                savePhoto(filePath);
                            }
                        }
                    }
                });
    }

    @Override
    protected void takePhotoFromAlbum(boolean is_photo_lib_exist) {
        long bid = getPreferredBabyId();
        try {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("from_person_info", true);
            intent.putExtra("from_choose_avatar", true);
            intent.putExtra("media_picker", false);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("min_photos", 1);
            intent.putExtra("media_type", 1);
            startActivityForResult(intent, 4008);
        } catch (ActivityNotFoundException noAlbum) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        }
    }

    /**
     * Uses the last viewed baby if Utils.closeRelative accepts it, else the first accepted baby
     * with an id in the list, else 0 when none qualifies or the list is empty.
     */
    private long getPreferredBabyId() {
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        long bid = BTEngine.singleton().getConfig().getLastViewBaby();
        BabyData baby = mgr.getBaby(bid);
        if (Utils.closeRelative(baby))
            return bid;

        List<BabyData> babies = mgr.getBabyList();
        if (babies == null || babies.isEmpty())
            return 0L;

        for (int i = 0; i < babies.size(); i++) {
            baby = babies.get(i);
            if (baby != null && baby.getBID() != null && Utils.closeRelative(baby))
                return baby.getBID();
        }
        return 0L;
    }

    /**
     * Thumbnail bitmaps are matched to their item by request tag; only the first match is used,
     * and a result with no matching item is dropped.
     */
    @Override
    public void loadResult(Bitmap result, int locaLTag) {
        if (CollectionUtils.isNullOrEmpty(communityMediaItems)) {
            return;
        }
        for (FileItem item : communityMediaItems) {
            if (item.requestTag == locaLTag) {
                setCommunityMediaView(item.index, result, item.isVideo);
                break;
            }
        }
    }

    @Override
    public void loadError(Drawable errorDrawable, int locaLTag) {

    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int locaLTag) {

    }

    /**
     * Slots 0 to 3 map to the four views in order; any other index is ignored. A null bitmap hides
     * the slot.
     */
    private void setCommunityMediaView(int index, Bitmap bitmap, boolean isVideo) {
        PersonInfoCommunityMediaView mediaView = null;
        if (index == 0) {
            mediaView = communityMediaView1;
        } else if (index == 1) {
            mediaView = communityMediaView2;
        } else if (index == 2) {
            mediaView = communityMediaView3;
        } else if (index == 3) {
            mediaView = communityMediaView4;
        }
        if (mediaView == null) {
            return;
        }
        if (bitmap == null) {
            BTViewUtils.setViewGone(mediaView);
            return;
        }

        // The fourth slot is hidden when the row is narrow, even if its bitmap loaded.
        if (index == 3) {
            // the fourth item is hidden when the row is too narrow
            if (isMediaLayoutNarrow()) {
                BTViewUtils.setViewGone(mediaView);
                return;
            }
        }
        BTViewUtils.setViewVisible(mediaView);
        mediaView.setInfo(isVideo, bitmap);
    }

    private void logCommunityClick() {
        // Logged under the name from getPageName.
        AliAnalytics.logEventV3(getPageName(), "Click_Community", null, null);
    }

    @Override
    public String getPageName() {
        return "Person_Info";
    }

    /**
     * Narrow means 250 dp or less. Before layout the width is 0, which counts as narrow, so the
     * fourth thumbnail stays hidden until the row has been measured wider.
     */
    boolean isMediaLayoutNarrow() {
        if (communityMediaLayout != null) {
            return communityMediaLayout.getWidth() <= ScreenUtils.dp2px(this, 250);
        }
        return false;
    }
}
