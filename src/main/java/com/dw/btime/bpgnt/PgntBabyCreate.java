/*
 * Runs the pregnancy-baby screen in two modes, chosen by the "from_edit" extra: creating a new
 * expected baby, or viewing and editing an existing one. In create mode the user picks a due date
 * and a mom or dad relationship, and Next sends a create request; the "/baby/new" reply finishes
 * the screen with the new baby id. In edit mode each change (due date, gender, avatar, cover) is
 * made on a Gson copy of the cached baby and sent with a numeric update type. The
 * "/baby/info/update" reply, matched by request id, then refreshes the views. With the
 * "pgnt_show_cover" extra a cover-and-avatar header is shown, whose images come from the local
 * cache or the image loader. Per-image state fields decide which loader callbacks are still
 * accepted.
 */
package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.BabyDataRes;
import com.bravero.webser.baby.api.NewBabyRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.BabyInfoEditActivity;
import com.dw.btime.CalDueDateActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mCoverView, mAvatarView, the cover and avatar sizes, mCoverFile, mAvatarFile, mCover, mAvatar,
 * mCamera, mDlgItems and the upload ids are used here but declared in BabyInfoBaseActivity.
 * Several hooks from that base (loadCover, takeCoverDone, takeAvatarDone, the selection dialogs,
 * showLargeView, takePhotoFromAlbum) are overridden here.
 */
@SuppressLint("SimpleDateFormat")
public class PgntBabyCreate extends BabyInfoBaseActivity implements Animation.AnimationListener, LargeView.Listener {

    /**
     * Read once in onCreate and never changed, so every later branch on it follows the mode the
     * screen was opened in.
     */
    private boolean fromEdit;
    private SimpleDateFormat dateFormat;
    /**
     * -100 means no due date. onCreate overwrites it in create mode, and in edit mode it stays
     * -100 only when the loaded baby has no EDC time.
     */
    private long dueDateMillis = -100L;
    private long babyId = 0L;
    private BTDatePickerDialog datePickerDialog;
    private TextView birthView;
    private TextView nickView;
    private TextView genderView;
    private View nameGenderLayout;
    private View relativeLayout;
    private View calPgntView;
    private View uploadPrompt;
    private CheckBox momCheck;
    private CheckBox dadCheck;
    /**
     * Starts at -1 and is set by relativeCheckListener; onCreate checks the mom box, so it is
     * normally set before createBaby2 reads it.
     */
    private int relationship = -1;
    private BabyData baby;
    /**
     * Compared with the "requestId" in the "/baby/new" reply so that replies to other requests are
     * ignored.
     */
    private int createRequestId;
    /**
     * Shared by due-date, gender, avatar and cover updates; only the most recent update's reply
     * passes the id check in the "/baby/info/update" handler.
     */
    private int updateRequestId;
    /**
     * Set after any confirmed update or a nickname edit. exitWithResult turns it into RESULT_OK so
     * the caller knows to reload.
     */
    private boolean infoChanged;
    private String nickName;
    private String gender;
    private RelativeLayout topView;
    private MonitorTextView setCoverTip;
    private boolean showCover;
    private String coverPath;
    /**
     * 0 means idle; onCoverLoaded accepts a loader result only while this is STATE_COVERING, so
     * results that arrive after the state moves on are dropped.
     */
    private int coverState = 0;
    private static final int STATE_COVERING = 1;
    private static final int STATE_COVERED = 2;
    private static final int STATE_COVERFAIL = 3;

    /**
     * Cache paths of the images being shown. openLargeView uses them as an interim picture, and
     * they are cleared once a new image is uploaded.
     */
    private String pendingAvatarPath;
    private String pendingCoverPath;
    private String avatarPath;
    /**
     * Same scheme as coverState. In addition, loadAvatarImage will not start a second server load
     * while this is STATE_AVATARING.
     */
    private int avatarState = 0;
    private static final int STATE_AVATARING = 1;
    private static final int STATE_AVATARED = 2;
    private static final int STATE_AVATARFAIL = 3;
    private MonitorTextView pregDateTv;
    private MonitorTextView birthPgntTv;

    /**
     * Tags handed to BTImageLoader with each load; set to 0 when a load still in progress is
     * superseded by a newer one.
     */
    private int coverRequestTag = 0;
    private int avatarRequestTag = 0;

    private ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
    private ProgressBar downloadProgress;
    private View avatarLargeLayout;
    private LargeView largeView;
    private Animation avatarInAnim;
    private Animation avatarOutAnim;
    private Animation coverInAnim;
    private Animation coverOutAnim;
    private ImageView dividerView;

    /**
     * Set when the wait dialog is cancelled or an upload fails. Once set, it stays set for this
     * activity, and it blocks both create replies and the post-upload info update.
     */
    private boolean cancelled;
    /**
     * Records whether the large view was opened for the avatar (true) or the cover (false), so
     * hideLargeView plays the matching exit animation.
     */
    private boolean avatarLargeShown;

    /**
     * Keeps the mom and dad boxes mutually exclusive. It clears and re-enables both boxes, then
     * checks and disables only the one just checked, so the chosen box cannot be tapped off and
     * relationship follows the latest choice.
     */
    private CompoundButton.OnCheckedChangeListener relativeCheckListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            momCheck.setChecked(false);
            momCheck.setEnabled(true);
            dadCheck.setChecked(false);
            dadCheck.setEnabled(true);
            if (isChecked) {
                if (buttonView.getId() == R.id.cb_relative_mom) {
                    momCheck.setChecked(true);
                    momCheck.setEnabled(false);
                    String title = getResources().getString(R.string.str_mom);
                    // The relationship code is looked up from the localized title string, not
                    // hard-coded.
                    relationship = Utils.getRelationshipByTitle(title);
                } else if (buttonView.getId() == R.id.cb_relative_dad) {
                    dadCheck.setChecked(true);
                    dadCheck.setEnabled(false);
                    String title = getResources().getString(R.string.str_dad);
                    relationship = Utils.getRelationshipByTitle(title);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One format, from a string resource, used for every due date shown on this screen.
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
        fromEdit = getIntent().getBooleanExtra("from_edit", false);
        showCover = getIntent().getBooleanExtra("pgnt_show_cover", false);
        babyId = getIntent().getLongExtra("bid", 0L);
        if (fromEdit) {
            // The baby comes from the manager's cache and may be null; most later uses check for
            // that.
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (baby != null) {
                gender = baby.getGender();
                nickName = baby.getNickName();
                // A missing EDC time leaves dueDateMillis at its -100 sentinel.
                if (baby.getEdcTime() != null) {
                    dueDateMillis = baby.getEdcTime().getTime();
                }
            }
        }
        setContentView(R.layout.pgnt_babyinfo);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_title_babyinfo);
        topView = (RelativeLayout) findViewById(R.id.top_view);
        // Three layouts: edit with cover (full-screen header over the cover image), edit without
        // cover (plain bar with a back button and a more menu), and create (cancel and next
        // buttons).
        if (fromEdit) {
            if (showCover) {
                topView.setVisibility(View.VISIBLE);
                // The title bar becomes transparent with white icons so that it sits over the
                // cover image instead of above it.
                BTStatusBarUtil.setSystemUiFullScreenForNormal(PgntBabyCreate.this);
                BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
                titleBar.setTitle(R.string.str_title_bar_title_babyinfo);
                titleBar.setTitleColor(Color.WHITE);
                TextView leftBtn = (TextView) titleBar.setLeftTool(1);
                titleBar.setLeftTv(leftBtn);
                titleBar.setBackgroundColor(Color.TRANSPARENT);
                leftBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_titlebar_back_white), null, null, null);
                BTViewUtils.setViewInVisible(titleBar.getBtLine());
                titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                    @Override
                    public void onBack(View v) {
                        exitWithResult();
                    }
                });
                // Right tool 9 is the more button; its listener opens the owner or member
                // operation list.
                ImageView rightBtn = (ImageView) titleBar.setRightTool(9);
                rightBtn.setImageResource(R.drawable.ic_titlebar_more_white);
                titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                    @Override
                    public void onMore(View v) {
                        showMoreOperations();
                    }
                });
                uploadPrompt = findViewById(R.id.upload_prompt);
                TextView txt = (TextView) findViewById(R.id.tv_favorite_state);
                txt.setText(R.string.uploading);
                setCoverTip = (MonitorTextView) findViewById(R.id.iv_set_cover_tip);
                adjustCoverTipMargin();
                avatarLargeLayout = findViewById(R.id.fl_avatar_large);
                largeView = (LargeView) findViewById(R.id.large_view);
                largeView.setListener(this);
                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                // A right of 1 marks the owner, the same test that showMoreOperations calls
                // isOwner. It is captured as final so the click listeners below can use it.
                final int babyRight = Utils.getBabyRight(baby);
                mCoverView = (ImageView) findViewById(R.id.iv_cover);
                // Owners get the picker for a new cover. Everyone else can only open the large
                // view, and only when a cover already exists.
                mCoverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (babyRight == 1) {
                            showCoverSelectionDlg();
                        } else {
                            if (baby != null && !TextUtils.isEmpty(baby.getCover())) {
                                openLargeView(false);
                            }
                        }
                    }
                });
                // The default drawable stays in place until loadCover sets a real bitmap.
                setDefaultCover();
                mAvatarView = (ImageView) findViewById(R.id.avatar);
                mAvatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addLog("Click_Avatar", null);
                        if (babyRight == 1) {
                            showAvatarSelectionDlg();
                        } else {
                            if (baby != null && !TextUtils.isEmpty(baby.getAvatar())) {
                                openLargeView(true);
                            }
                        }
                    }
                });
                // Placeholder shown until loadAvatarImage delivers the circular avatar.
                mAvatarView.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                // Starts the cover and avatar loads at once. The set-cover hint is shown only to
                // an owner whose baby has no cover yet.
                loadCover();
                loadAvatarImage(false);
                if (babyRight == 1) {
                    if (TextUtils.isEmpty(baby.getCover())) {
                        setCoverTipVisible(true);
                    } else {
                        setCoverTipVisible(false);
                    }
                } else {
                    setCoverTipVisible(false);
                }

                // These pregnancy text views are looked up only in the cover layout; in the other
                // layouts they stay null, which is why onBabyUpdated checks them.
                pregDateTv = (MonitorTextView) findViewById(R.id.pregdate_tv);
                birthPgntTv = (MonitorTextView) findViewById(R.id.birth_pgnt_tv);
                if (birthPgntTv != null && baby != null) {
                    birthPgntTv.setText(BTDateUtils.getPreDate(PgntBabyCreate.this, baby.getEdcTime()));
                }
                if (pregDateTv != null && baby != null) {
                    pregDateTv.setText(BTDateUtils.getDueDate(PgntBabyCreate.this, baby.getEdcTime()));
                }
            } else {
                BTStatusBarUtil.setDefaultStatusBarColor(PgntBabyCreate.this);
                topView.setVisibility(View.GONE);
                dividerView = (ImageView) findViewById(R.id.iv_divider);
                // With the top view hidden, the divider is pushed below the title bar by adding
                // the title bar height to its own top margin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_baby_info_divider_top)
                        + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                titleBar.setRightTool(9);
                titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                    @Override
                    public void onMore(View v) {
                        showMoreOperations();
                    }
                });
                titleBar.setLeftTool(1);
                titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                    @Override
                    public void onBack(View v) {
                        exitWithResult();
                    }
                });
            }
        } else {
            BTStatusBarUtil.setDefaultStatusBarColor(PgntBabyCreate.this);
            topView.setVisibility(View.GONE);
            dividerView = (ImageView) findViewById(R.id.iv_divider);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_baby_info_divider_top)
                    + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            titleBar.setLeftTool(5);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    finish();
                }
            });
            titleBar.setRightTool(2);
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    // The sentinel check makes sure a create request is never sent without a due
                    // date.
                    if (dueDateMillis == -100L) {
                        CommonUI.showTipInfo(PgntBabyCreate.this, R.string.str_pgnt_create_baby_no_edctime_tip);
                    } else {
                        // Registers the cancel listener that can abort createRequestId before the
                        // request is issued.
                        showWaitDialog();
                        createBaby2();
                    }
                }
            });
        }
        birthView = (TextView) findViewById(R.id.tv_birth);
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        nickView = (TextView) findViewById(R.id.tv_nick);
        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBabyInfoEdit();
            }
        });
        genderView = (TextView) findViewById(R.id.tv_gender);
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        nameGenderLayout = findViewById(R.id.ll_name_gender);
        relativeLayout = findViewById(R.id.ll_relative);
        calPgntView = findViewById(R.id.tv_cal_pgnt);
        // Builds fresh wrap-content params if the view has none, so the gravity below always has
        // params to go into.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                calPgntView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (fromEdit) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.RIGHT;
        }
        calPgntView.setLayoutParams(layoutParams);
        calPgntView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PgntBabyCreate.this, CalDueDateActivity.class);
                // Request code 151; onActivityResult reads the calculated date from the "due_date"
                // extra.
                startActivityForResult(intent, 151);
            }
        });
        // Edit mode shows the name and gender rows instead of the relationship choice. Non-owners
        // get read-only rows: arrows and click listeners are removed and the due-date calculator
        // is hidden.
        if (fromEdit) {
            refreshInfoViews();
            nameGenderLayout.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            if (baby != null) {
                int babyRight = Utils.getBabyRight(baby);
                if (babyRight != 1) {
                    birthView.setCompoundDrawables(null, null, null, null);
                    nickView.setCompoundDrawables(null, null, null, null);
                    genderView.setCompoundDrawables(null, null, null, null);
                    birthView.setOnClickListener(null);
                    nickView.setOnClickListener(null);
                    genderView.setOnClickListener(null);
                    calPgntView.setVisibility(View.GONE);
                }
            }
        } else {
            // Create mode defaults the due date to now and shows it at once.
            dueDateMillis = System.currentTimeMillis();
            String date = dateFormat.format(new Date());
            birthView.setText(date);
            nameGenderLayout.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        }
        momCheck = (CheckBox) findViewById(R.id.cb_relative_mom);
        momCheck.setOnCheckedChangeListener(relativeCheckListener);
        dadCheck = (CheckBox) findViewById(R.id.cb_relative_dad);
        dadCheck.setOnCheckedChangeListener(relativeCheckListener);
        // Preselecting mom fires relativeCheckListener, which sets relationship and disables this
        // box.
        momCheck.setChecked(true);
        momCheck.setEnabled(false);
        // Must run after dueDateMillis is final, because the picker's lower bound depends on it in
        // edit mode.
        initDatePicker();
    }

    /**
     * Does nothing when the tip view is absent (the layouts without a cover), and changes
     * visibility only when it differs from the request.
     */
    private void setCoverTipVisible(boolean visible) {
        if (setCoverTip != null) {
            if (visible) {
                if (setCoverTip.getVisibility() == View.GONE
                        || setCoverTip.getVisibility() == View.INVISIBLE) {
                    setCoverTip.setVisibility(View.VISIBLE);
                }
            } else {
                if (setCoverTip.getVisibility() == View.VISIBLE) {
                    setCoverTip.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Built only once, so the range is fixed at creation. The lower bound is today, and in edit
     * mode an earlier existing due date stays selectable. With the -100 sentinel, min becomes -100
     * ms and there is effectively no lower bound. The 279L keeps the offset a long: 279 ×
     * 86,400,000 = 24,105,600,000 ms, which would overflow an int.
     */
    private void initDatePicker() {
        if (datePickerDialog == null) {
            long max = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            long min = max;
            if (fromEdit) {
                min = Math.min(max, dueDateMillis);
            }
            // Due dates may be picked up to 279 days ahead.
            datePickerDialog = new BTDatePickerDialog(this, true, min, max + 279L * 24 * 60 * 60 * 1000);
        }
    }

    /**
     * Starts the picker on the current due date, or on today when none is set. Calendar months are
     * 0-based while the picker is given month + 1.
     */
    private void showDatePicker() {
        if (datePickerDialog != null) {
            Calendar calendar = Calendar.getInstance();
            if (dueDateMillis != -100L) {
                calendar.setTimeInMillis(dueDateMillis);
            } else {
                calendar.setTime(new Date());
            }
            datePickerDialog.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            // The listener is replaced on every show. It normalizes the picked day to midnight so
            // the stored millis matches what the format displays.
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int date) {
                    if (birthView != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, date);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Date d = calendar.getTime();
                        long dueDate = d.getTime();
                        String dateStr = dateFormat.format(d);
                        dueDateMillis = dueDate;
                        // In edit mode the date is sent to the server right away; in create mode
                        // it is only kept until Next.
                        if (fromEdit) {
                            saveDueDate(d);
                        }
                        birthView.setText(dateStr);
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    /**
     * Owners see two entries (0 = reset invite code, 1 = delete); other members see one (0 =
     * delete). The index is therefore mapped back through isOwner.
     */
    private void showMoreOperations() {
        if (baby != null) {
            final int babyRight = Utils.getBabyRight(baby);
            final boolean isOwner = babyRight == 1;
            final String items[];
            if (isOwner) {
                items = getResources().getStringArray(R.array.babyinfo_operation);
            } else {
                items = getResources().getStringArray(R.array.babyinfo_operation_delete_only);
            }
            BTDialog.showListDialog(this, R.string.str_operation_more, items,
                    true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(final int index) {
                            if (items != null && (index >= 0 || index <= items.length)) {
                                if (index == 0) {
                                    if (isOwner) {
                                        confirmResetInviteCode();
                                    } else {
                                        confirmDeleteBaby();
                                    }
                                } else if (index == 1) {
                                    if (isOwner) {
                                        confirmDeleteBaby();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * On OK the reset request is sent and the wait dialog stays up until the
     * "/baby/invitation/code/reset" reply hides it.
     */
    private void confirmResetInviteCode() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_babyinfo_invite_reset_pre_prompt,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getBabyMgr().resetInviteCode(babyId);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Deleting removes the current user as a relative of this baby. The "/baby/relative/remove"
     * reply then closes the screen with RESULT_OK.
     */
    private void confirmDeleteBaby() {
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_babylist_delete, nickName),
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        babyMgr.removeRelative(babyId, uid);
                        showWaitDialog();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Guardian", "YES");
                        Flurry.logEvent("Delete baby", map);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Opens the nickname editor (edit type 0) with request code 64. On RESULT_OK, onActivityResult
     * reloads the baby and calls onBabyUpdated(1).
     */
    private void openBabyInfoEdit() {
        Intent intent = new Intent(this, BabyInfoEditActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("babyinfo_edit_type", 0);
        startActivityForResult(intent, 64);
    }

    /**
     * Gender codes: "m" is boy, "f" is girl, "n" is unknown. An empty value shows unknown, and any
     * other non-empty value leaves the previous text unchanged.
     */
    private void refreshInfoViews() {
        String date = dateFormat.format(new Date(dueDateMillis));
        birthView.setText(date);
        if (!TextUtils.isEmpty(nickName)) {
            nickView.setText(nickName);
        } else {
            nickView.setText(R.string.str_pgnt_baby);
        }
        String boy = getResources().getString(R.string.str_babyinfo_boy);
        String girl = getResources().getString(R.string.str_babyinfo_girl);
        String unknown = getResources().getString(R.string.str_babyinfo_blood_unknow);
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                genderView.setText(boy);
            } else if (gender.equals("f")) {
                genderView.setText(girl);
            } else if (gender.equals("n")) {
                genderView.setText(unknown);
            }
        } else {
            genderView.setText(unknown);
        }
    }

    /**
     * curSel is -1 when the gender is empty or unrecognized, so nothing is preselected. The chosen
     * index is mapped back to "m", "f" or "n" and saved with update type 2.
     */
    private void showGenderDialog() {
        final String boy = getResources().getString(R.string.str_babyinfo_boy);
        final String girl = getResources().getString(R.string.str_babyinfo_girl);
        final String unknown = getResources().getString(R.string.str_babyinfo_blood_unknow);
        final String items[] = new String[] {boy, girl, unknown};
        int curSel = -1;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                curSel = 0;
            } else if (gender.equals("f")) {
                curSel = 1;
            } else if (gender.equals("n")) {
                curSel = 2;
            }
        }
        BTDialog.showSingleChoiceDialog(this, R.string.str_person_info_gender, items, curSel,
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        String g = null;
                        if (which >= 0 && which < items.length) {
                            switch (which) {
                                case 0:
                                    g = "m";
                                    break;
                                case 1:
                                    g = "f";
                                    break;
                                case 2:
                                    g = "n";
                                    break;
                            }
                        }
                        if (!TextUtils.isEmpty(g)) {
                            saveGender(g);
                        }
                    }
                });
    }

    /**
     * Deep copy through a Gson JSON round trip, so edits to the copy do not touch the cached baby
     * until the server confirms. A null baby serializes to "null" and comes back as null, as does
     * any failure; every caller returns when it gets null.
     */
    private BabyData copyBaby() {
        BabyData newBaby = null;
        try {
            Gson gson = GsonUtil.createGson();
            String strBaby = gson.toJson(baby);
            newBaby = gson.fromJson(strBaby, BabyData.class);
        } catch (Exception ignored) {

        }
        return newBaby;
    }

    /**
     * Sets both the EDC time and the birthday to the picked date and sends update type 0. The
     * reply reaches onBabyUpdated(0), which reloads the due date.
     */
    private void saveDueDate(Date date) {
        BabyData newBaby = copyBaby();
        if (newBaby == null) {
            return;
        }
        boolean isSave = false;
        if (date != null) {
            newBaby.setEdcTime(date);
            newBaby.setBirthday(date);
            isSave = true;
        }
        if (isSave) {
            showWaitDialog();
            int type = 0;
            updateRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(newBaby, type);
        }
    }

    /**
     * Sends update type 2; onBabyUpdated(2) then copies the confirmed gender back into the field.
     */
    private void saveGender(String g) {
        BabyData newBaby = copyBaby();
        if (newBaby == null) {
            return;
        }
        boolean isSave = false;
        if (!TextUtils.isEmpty(g)) {
            newBaby.setGender(g);
            isSave = true;
        }
        if (isSave) {
            showWaitDialog();
            updateRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(newBaby, 2);
        }
    }

    /**
     * Used for the back paths of edit mode, so the caller sees RESULT_OK only when something was
     * saved.
     */
    private void exitWithResult() {
        if (infoChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Builds the new record from screen state plus fixed defaults: unknown gender "n", owner right
     * 1, and the default pregnancy nickname. EDC time and birthday are both the chosen due date.
     */
    private void createBaby2() {
        BabyData data = new BabyData();
        data.setEdcTime(new Date(dueDateMillis));
        data.setBirthday(new Date(dueDateMillis));
        data.setRelationship(relationship);
        data.setGender("n");
        data.setRight(1);
        data.setNickName(getResources().getString(R.string.str_pgnt_baby));
        String momTitle = getResources().getString(R.string.str_mom);
        createRequestId = BTEngine.singleton().getBabyMgr().createBaby(data, momTitle);
    }

    /**
     * Returns the new baby id under "bid". If the create reply carried no BID, this is the id from
     * the starting intent (0 unless one was passed).
     */
    private void finishWithBabyId() {
        Intent intent = new Intent();
        intent.putExtra("bid", babyId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Releases the large view's images and the date picker dialog, both of which live as long as
     * the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (largeView != null) {
            largeView.recycle();
        }
        releaseDatePicker();
    }

    private void releaseDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    /**
     * Cancelling hides the dialog and aborts only the create request. Replies to update, delete or
     * reset requests still arrive and are handled. The cancelled flag is set as well, which also
     * suppresses later upload follow-ups.
     */
    @Override
    public void showWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                cancelled = true;
                BTEngine.singleton().getBabyMgr().cancelRequest(createRequestId);
                createRequestId = 0;
            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Every handler hides the wait dialog before anything else, even when the reply belongs to
        // another request.
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == createRequestId) {
                    // A create that was cancelled by the user is dropped even if the server
                    // succeeded.
                    if (cancelled) {
                        return;
                    }
                    if (isMessageOK(msg)) {
                        NewBabyRes res = (NewBabyRes) msg.obj;
                        if (res != null) {
                            if (res.getBID() != null) {
                                // On success the returned BID replaces babyId. The lists are
                                // refreshed even when res is null and the screen stays open.
                                babyId = res.getBID();
                            }
                            finishWithBabyId();
                        }
                        Flurry.logEvent("Create baby successfully");
                        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                    } else if (isMessageError(msg)) {
                        CommonUI.showError(PgntBabyCreate.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/baby/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        if (requestId == updateRequestId) {
                            // The type echoes the one passed to updateBabyData: 0 = due date, 2 =
                            // gender, 3 = avatar, 4 = cover.
                            int updateType = msg.getData().getInt("update_babyinfo_type", -1);
                            setUploadVisible(false);
                            if (isMessageOK(msg)) {
                                // Reloads the baby from the manager's cache. Only the default
                                // avatar is then copied from the reply's copy.
                                baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                                BabyDataRes res = (BabyDataRes) msg.obj;
                                if (res != null) {
                                    BabyData baby2 = res.getBabyData();
                                    if (baby2 != null && baby != null) {
                                        baby.setDefAvatar(baby2.getDefAvatar());
                                    }
                                }
                                infoChanged = true;

                                // For a new avatar, a download of the avatar-sized file is started
                                // and the view is reloaded from the cache 200 ms later on the main
                                // handler.
                                if (updateType == 3) {
                                    if (baby != null) {
                                        FileDataUtils.downloadFileData(FileDataUtils.createFileData(baby.getAvatar()),
                                               mAvatarWidth, mAvatarHeight, true);
                                    }
                                    MyApplication.mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadAvatarImage(false);
                                        }
                                    }, 200L);

                                } else if (updateType == 4) {
                                    if (baby != null) {
                                        FileDataUtils.downloadFileData(FileDataUtils.createFileData(baby.getCover()),
                                                mCoverWidth, mCoverHeight, false);
                                    }
                                    MyApplication.mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadCover();
                                            setCoverTipVisible(false);
                                        }
                                    }, 200L);
                                } else {
                                    // Types 0 and 2 (and any other type) go through onBabyUpdated.
                                    onBabyUpdated(updateType);
                                }
                            } else {
                                CommonUI.showError(PgntBabyCreate.this, msg.arg1);
                            }
                        }
                    }
                });

        // Not matched by request id: any remove reply closes the screen on success. A
        // server-provided error text is preferred over the generic message for the error code.
        registerMessageReceiver("/baby/relative/remove",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(PgntBabyCreate.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(PgntBabyCreate.this, msg.arg1);
                            }
                        }
                    }
                });


        registerMessageReceiver("/baby/invitation/code/reset",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            BabyDataRes res = (BabyDataRes) msg.obj;
                            if (res != null) {
                                // The reply's baby replaces the cached reference so the dialog
                                // shows the new code.
                                baby = res.getBabyData();
                                showInviteCode();
                            }
                        } else {
                            CommonUI.showError(PgntBabyCreate.this, msg.arg1);
                        }
                    }
                });
    }

    /**
     * Back first closes an open large image. Only after that does it leave the screen, reporting
     * changes in edit mode. It always returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (avatarLargeLayout != null
                    && avatarLargeLayout.getVisibility() == View.VISIBLE) {
                hideLargeView();
            } else {
                if (fromEdit) {
                    exitWithResult();
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    /**
     * The prompt text is filled in from the baby's BID and secret; there is only an OK button.
     */
    private void showInviteCode() {
        if (baby != null) {
            BTDialog.showCommonDialog(this, getString(R.string.str_prompt),
                    getString(R.string.str_babyinfo_invite_reset_after_prompt, (baby.getBID() + baby.getSecret())),
                    R.layout.bt_custom_hdialog,
                    true,
                    getString(R.string.str_ok),
                    null, null);
        }
    }

    /**
     * Runs after a confirmed update and re-reads the field named by the type from the reloaded
     * baby. Type 0 also refreshes the pregnancy texts and reloads the avatar, and every type ends
     * by redrawing the info rows.
     */
    private void onBabyUpdated(int update) {
        if (baby != null) {
            if (update == 0) {
                if (baby.getEdcTime() != null) {
                    dueDateMillis = baby.getEdcTime().getTime();
                    if (birthPgntTv != null && baby != null) {
                        birthPgntTv.setText(BTDateUtils.getPreDate(PgntBabyCreate.this, baby.getEdcTime()));
                    }
                    if (pregDateTv != null && baby != null) {
                        pregDateTv.setText(BTDateUtils.getDueDate(PgntBabyCreate.this, baby.getEdcTime()));
                    }
                }
                loadAvatarImage(false);
            } else if (update == 1) {
                nickName = baby.getNickName();
            } else if (update == 2) {
                gender = baby.getGender();
            }
            refreshInfoViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing here. The base class still saw the
        // result first through super.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 64) {
            infoChanged = true;
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            onBabyUpdated(1);
        } else if (requestCode == 151) {
            // A missing or non-positive "due_date" extra is ignored. In edit mode a valid one is
            // saved at once, as with the picker.
            if (data != null) {
                long dueDate = data.getLongExtra("due_date", 0L);
                if (dueDate > 0 && birthView != null) {
                    Date d = new Date(dueDate);
                    String dateStr = dateFormat.format(d);
                    dueDateMillis = dueDate;
                    if (fromEdit) {
                        saveDueDate(d);
                    }
                    birthView.setText(dateStr);
                }
            }
        }
    }

    /**
     * From Lollipop on, the full-screen header extends under the status bar, so the tip's top
     * margin grows by the status bar height. It is called once from onCreate; a second call would
     * add the height again.
     */
    private void adjustCoverTipMargin() {
        if (setCoverTip == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setCoverTip.getLayoutParams();
        params.topMargin = params.topMargin + statusBarHeight;
        setCoverTip.setLayoutParams(params);
    }

    /**
     * Loads the full-size cover for the large view. A new tag is generated first, but it is
     * replaced with 0 when a header cover load is still running. A cached file is shown at once;
     * otherwise the progress bar shows and coverTarget reports back through onCoverLoaded with
     * isCache true.
     */
    private void loadLargeCover() {
        if (baby == null) {
            return;
        }
        coverRequestTag = Request.generateRequestTag();
        if (baby.getCover() == null) {
            return;
        }
        if (coverState == STATE_COVERING) {
            coverRequestTag = 0;
        }
        FileData fileData = FileDataUtils.createFileData(baby.getCover());
        if (fileData == null) {
            return;
        }
        long fileId = fileData.getFid();
        String[] images = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
        String orgUrl = null;
        String url = null;
        String filePath = null;
        int targetWidth = 0;
        // As used here, the image array holds the URL at 0 and the local cache path at 1. When
        // slot 2 is "larger", slot 4 holds the original URL and slot 5 the target width.
        if (images != null) {
            url = images[0];
            filePath = images[1];
            targetWidth = 0;
            if ("larger".equals(images[2])) {
                orgUrl = images[4];
                targetWidth = Integer.parseInt(images[5]);
            }
        }
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                setProgressVisible(false);
                showLargeImage(filePath);
                return;
            }
            setProgressVisible(true);
            coverPath = filePath;
            coverState = STATE_COVERING;
            BTImageLoader.loadImage(PgntBabyCreate.this, url, orgUrl, filePath, 1, targetWidth, targetWidth, 0, coverTarget, coverRequestTag);
        }
    }

    /**
     * Both outcomes pass coverPath with isCache true, so onCoverLoaded shows the file from disk
     * rather than using the bitmap. 200 is the failure code.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int type) {
            loadBitmap(bitmap, type);
        }

        public void loadBitmap(Bitmap bitmap, int type) {
            onCoverLoaded(0, bitmap, coverPath, true);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int type) {

        }

        @Override
        public void loadError(Drawable drawable, int type) {
            onCoverLoaded(200, null, coverPath, true);
        }
    };

    /**
     * A cover the user just picked (existCover) is drawn by the base class. Otherwise the server
     * cover is decoded straight from the cache file when it exists, falling back to the network
     * loader if decoding runs out of memory. coverState is set to STATE_COVERING before either
     * path, so onCoverLoaded accepts the result.
     */
    @Override
    protected void loadCover() {
        if (existCover()) {
            if (coverState == STATE_COVERING) {
                coverRequestTag = 0;
            }
            super.loadCover();
            coverState = STATE_COVERED;
        } else {
            if (baby == null) {
                return;
            }
            if (baby.getCover() == null) {
                return;
            }
            if (coverState == STATE_COVERING) {
                coverRequestTag = 0;
            }
            FileData fileData = FileDataUtils.createFileData(baby.getCover());
            if (fileData == null) {
                return;
            }
            long fileId = fileData.getFid();
            String[] images = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
            String url = null;
            String filePath = null;
            String orgUrl = null;
            int targetWidth = 0;
            if (images != null) {
                url = images[0];
                filePath = images[1];
                if ("larger".equals(images[2])) {
                    orgUrl = images[4];
                    targetWidth = Integer.parseInt(images[5]);
                }
            }
            if (filePath != null) {
                pendingCoverPath = filePath;
                coverPath = filePath;
                coverState = STATE_COVERING;
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    try {
                        Bitmap bitmap = BTBitmapUtils.loadFitInBitmap(filePath, mCoverWidth, mCoverHeight);
                        // error 0 with a null bitmap puts the state back to idle instead of
                        // failed.
                        onCoverLoaded(0, bitmap, null, false);
                        return;
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
                coverRequestTag = Request.generateRequestTag();
                BTImageLoader.loadImage(PgntBabyCreate.this, url, orgUrl, filePath, 1, mCoverWidth, mCoverHeight, 0, coverLoadTarget, coverRequestTag);
            }
        }
    }

    /**
     * The header avatar (isLarge false) uses the view size; the large view requests 640×640. A
     * baby without an avatar falls back to the default avatar, and the call returns if neither
     * exists. Only one server avatar load runs at a time: a call made while one is in progress
     * returns early.
     */
    private void loadAvatarImage(boolean isLarge) {
        if (existAvatar() && !isLarge) {
            if (avatarState == STATE_AVATARING) {
                avatarRequestTag = 0;
            }
            super.loadAvatar();
            avatarState = STATE_AVATARED;
        } else {
            if (baby == null) {
                return;
            }
            String avatar = baby.getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatar = baby.getDefAvatar();
                if (TextUtils.isEmpty(avatar)) {
                    return;
                }
            }
            if (avatarState == STATE_AVATARING) {
                return;
            }
            FileData fileData = FileDataUtils.createFileData(avatar);
            if (fileData == null) {
                return;
            }
            long fileId = 0;
            if (fileData.getFid() != null) {
                fileId = fileData.getFid();
            }
            String url = null;
            String filePath = null;
            String[] images;
            if (isLarge) {
                images = ImageUrlUtil.getFitinImageUrl(fileData, 640, 640, true);
            } else {
                images = ImageUrlUtil.getFitInImageUrl(fileData, mAvatarWidth, mAvatarHeight, true, true);
            }
            if (images != null) {
                url = images[0];
                filePath = images[1];
            }
            if (filePath != null) {
                if (!isLarge) {
                    pendingAvatarPath = filePath;
                }
                File file = new File(filePath);
                // Only a large load stops early on a cached file. A header load still goes through
                // the loader with the cached path.
                if (file.exists()) {
                    setProgressVisible(false);
                    if (isLarge) {
                        showLargeImage(filePath);
                        return;
                    }
                }
                if (isLarge) {
                    setProgressVisible(true);
                }
                avatarPath = filePath;
                avatarState = STATE_AVATARING;
                if (isLarge) {
                    // Large loads use a fresh tag that is not stored, so they never replace
                    // avatarRequestTag.
                    BTImageLoader.loadImage(PgntBabyCreate.this, url, filePath, 2, mAvatarWidth, mAvatarHeight, avatarLargeTarget, Request.generateRequestTag());
                } else {
                    avatarRequestTag = Request.generateRequestTag();
                    BTImageLoader.loadImage(PgntBabyCreate.this, url, filePath, 2, mAvatarWidth, mAvatarHeight, avatarTarget, avatarRequestTag);
                }
            }
        }
    }

    /**
     * Delivers the header cover as a bitmap (isCache false). It uses pendingCoverPath, which is
     * set for each server cover load.
     */
    private ITarget<Bitmap> coverLoadTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int type) {
            loadBitmap(bitmap, type);
        }

        public void loadBitmap(Bitmap bitmap, int type) {
            onCoverLoaded(0, bitmap, pendingCoverPath, false);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int type) {

        }

        @Override
        public void loadError(Drawable drawable, int type) {
            onCoverLoaded(200, null, pendingCoverPath, false);
        }
    };

    /**
     * Passes 200 for both outcomes; onAvatarLoaded ignores the error and decides by the path and
     * the bitmap instead.
     */
    private ITarget<Bitmap> avatarLargeTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int type) {
            loadBitmap(bitmap, type);
        }

        public void loadBitmap(Bitmap bitmap, int type) {
            onAvatarLoaded(200, bitmap, avatarPath, true);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int type) {

        }

        @Override
        public void loadError(Drawable drawable, int type) {
            onAvatarLoaded(200, null, avatarPath, true);
        }
    };

    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int type) {
            loadBitmap(bitmap, type);
        }

        public void loadBitmap(Bitmap bitmap, int type) {
            onAvatarLoaded(200, bitmap, avatarPath, false);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int type) {

        }

        @Override
        public void loadError(Drawable drawable, int type) {
            onAvatarLoaded(200, null, avatarPath, false);
        }
    };

    /**
     * Results arriving when no cover load is pending are dropped. Large-view results are judged by
     * the path and hide the progress bar. Header results are judged by the bitmap: a null bitmap
     * with error 0 returns to idle, so a later call can retry, and 200 from loadError marks
     * failure.
     */
    private void onCoverLoaded(int error, Bitmap bitmap, String path, boolean isCache) {
        if (coverState != STATE_COVERING) {
            return;
        }
        if (isCache) {
            if (!TextUtils.isEmpty(path)) {
                boolean exist = BTFileUtils.isFileExist(path);
                if (exist) {
                    showLargeImage(path);
                }
                coverState = STATE_COVERED;
            } else {
                coverState = STATE_COVERFAIL;
            }
            setProgressVisible(false);
        } else {
            if (bitmap != null) {
                if (mCoverView != null) {
                    mCoverView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                }
                coverState = STATE_COVERED;
            } else {
                if (error == 0) {
                    coverState = 0;
                } else {
                    coverState = STATE_COVERFAIL;
                }
            }
        }
    }

    /**
     * Header avatars are cropped to a circle. If the crop runs out of memory, the old image stays
     * but the state still becomes STATE_AVATARED.
     */
    private void onAvatarLoaded(int error, Bitmap bitmap, String path, boolean isCache) {
        if (avatarState != STATE_AVATARING) {
            return;
        }
        if (isCache) {
            if (!TextUtils.isEmpty(path)) {
                boolean exist = BTFileUtils.isFileExist(path);
                if (exist) {
                    showLargeImage(path);
                }
                avatarState = STATE_AVATARED;
            } else {
                avatarState = STATE_AVATARFAIL;
            }
            setProgressVisible(false);
        } else {
            if (bitmap != null) {
                try {
                    if (mAvatarView != null) {
                        mAvatarView.setImageDrawable(new BitmapDrawable(getResources(),
                                BTBitmapUtils.getCircleCornerBitmap(bitmap, 0)));
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                avatarState = STATE_AVATARED;
            } else {
                avatarState = STATE_AVATARFAIL;
            }
        }
    }

    /**
     * Clears the previous upload id and cover value so uploadCover2 starts a new upload, which is
     * followed by an update of type 4.
     */
    @Override
    protected void takeCoverDone() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("From", "update");
        if (mCamera) {
            map.put("Type", "camera");
        } else {
            map.put("Type", "gallery");
        }
        Flurry.logEvent("Set cover", map);
        mUploadCoverId = 0;
        mCover = null;
        uploadCover2();
    }

    /**
     * Starts only when the base class holds a picked avatar file and no avatar upload is pending.
     * The callback is moved to the UI thread before it touches the views and state.
     */
    private void uploadAvatar2() {
        if (existAvatar() && mUploadAvatarId == 0) {
            setUploadVisible(true);
            BabyMgr mgr = BTEngine.singleton().getBabyMgr();
            mUploadAvatarId = mgr.uploadAvatar(mAvatarFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int error, final int qId, final FileData fileData) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingAvatarPath = null;
                            onAvatarUploaded(error, qId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * The same as uploadAvatar2, except that pendingCoverPath is cleared on the callback's own
     * thread before posting to the UI thread.
     */
    private void uploadCover2() {
        if (existCover() && mUploadCoverId == 0) {
            setUploadVisible(true);
            BabyMgr mgr = BTEngine.singleton().getBabyMgr();
            mUploadCoverId = mgr.uploadCover(mCoverFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int error, final int qId, final FileData fileData) {
                    pendingCoverPath = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCoverUploaded(error, qId, fileData);
                        }
                    });
                }
            });
        }
    }

    private void onCoverUploaded(int error, int qId, FileData fileData) {
        // Drops callbacks for an older or already-handled upload, so each upload id is handled
        // once.
        if (qId != mUploadCoverId || mUploadCoverId == 0) {
            return;
        }
        mUploadCoverId = 0;
        if (ErrorCode.isOK(error)) {
            if (fileData != null) {
                Gson gson = GsonUtil.createGson();
                mCover = gson.toJson(fileData);
            }
            // The cover update is sent only when no avatar upload is still in flight and the user
            // has not cancelled.
            if (mUploadAvatarId == 0 && !cancelled) {
                updateBabyInfo(4);
            }
        } else {
            setUploadVisible(false);
            // The first failure shows an error and sets cancelled; later failures stay silent.
            if (ErrorCode.isError(error) && !cancelled) {
                CommonUI.showError(this, error);
                cancelled = true;
            }
        }
    }

    /**
     * Type 3 sets the avatar and type 4 the cover, from the JSON of the uploaded file. A missing
     * value or any other type sends nothing and just hides the uploading prompt. The reply arrives
     * at the "/baby/info/update" handler.
     */
    private void updateBabyInfo(int type) {
        BabyData newBaby = copyBaby();
        if (newBaby == null) {
            return;
        }
        boolean canUpdate = true;
        if (type == 3) {
            if (mAvatar != null) {
                newBaby.setAvatar(mAvatar);
            } else {
                canUpdate = false;
            }
        } else if (type == 4) {
            if (mCover != null) {
                newBaby.setCover(mCover);
            } else {
                canUpdate = false;
            }
        } else {
            canUpdate = false;
        }
        if (canUpdate) {
            Flurry.logEvent("Update baby info");
            updateRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(newBaby, type);
        } else {
            setUploadVisible(false);
        }
    }

    private void onAvatarUploaded(int error, int qId, FileData fileData) {
        // Same rules as onCoverUploaded, mirrored for the avatar upload and update type 3.
        if (qId != mUploadAvatarId || mUploadAvatarId == 0) {
            return;
        }
        mUploadAvatarId = 0;
        if (ErrorCode.isOK(error)) {
            if (fileData != null) {
                Gson gson = GsonUtil.createGson();
                mAvatar = gson.toJson(fileData);
            }
            if (mUploadCoverId == 0 && !cancelled) {
                updateBabyInfo(3);
            }
        } else {
            setUploadVisible(false);
            if (ErrorCode.isError(error) && !cancelled) {
                CommonUI.showError(this, error);
                cancelled = true;
            }
        }
    }

    /**
     * Fades the uploading prompt in or out, only when its visibility actually changes; it is
     * absent outside the cover layout.
     */
    private void setUploadVisible(boolean shown) {
        if (uploadPrompt != null) {
            if (shown) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Counterpart of takeCoverDone for the avatar: logs the source, resets the upload state and
     * starts uploadAvatar2.
     */
    @Override
    protected void takeAvatarDone() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("From", "update");
        if (mCamera) {
            map.put("Type", "camera");
        } else {
            map.put("Type", "gallery");
        }
        Flurry.logEvent("Set avatar", map);
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatar2();
    }

    /**
     * Sets mDlgItems before the base class shows the dialog. The fourth entry (view large) appears
     * only when the baby already has an avatar.
     */
    @Override
    protected void showAvatarSelectionDlg() {
        if (baby != null && !TextUtils.isEmpty(baby.getAvatar())) {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
        } else {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
        }
        super.showAvatarSelectionDlg();
    }

    /**
     * Same as the avatar dialog: view large is offered only when a cover exists.
     */
    @Override
    protected void showCoverSelectionDlg() {
        if (baby != null && !TextUtils.isEmpty(baby.getCover())) {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
        } else {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
        }
        super.showCoverSelectionDlg();
    }

    private void showSavePhotoDialog() {
        final String saveString = getResources().getString(R.string.str_save_to_phone);
        final String cancelString = getResources().getString(R.string.str_cancel);
        final String items[] = new String[]{saveString, cancelString};
        BTDialog.showListDialog(this, R.string.str_operation, items, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int item) {
                        // Matches the chosen text rather than the index, so only the save entry
                        // acts.
                        if (item < 0 || item >= items.length) {
                            return;
                        }
                        String str = items[item];
                        if (saveString.equals(str)) {
                            if (largeView != null) {
                                String path = largeView.getCurrentFilePath();
                                savePhoto(path);
                            }
                        }
                    }
                });
    }

    private void setDefaultCover() {
        if (mCoverView != null) {
            mCoverView.setImageResource(R.drawable.pgnt_cover_default);
        }
    }

    /**
     * The large view is always given a one-file list; an empty path or a missing view leaves it
     * untouched.
     */
    private void showLargeImage(String path) {
        List<String> files;
        if (TextUtils.isEmpty(path) || largeView == null) {
            return;
        }
        files = new ArrayList<String>();
        files.add(path);
        largeView.setLocalFiles(files);
        largeView.start();
    }

    /**
     * Hides the layout at once, then plays the exit animation for the image that was opened.
     * Animations are loaded once and reused, and their listener makes onAnimationEnd stop the
     * large view.
     */
    private void hideLargeView() {
        if (avatarLargeLayout != null) {
            avatarLargeLayout.setVisibility(View.GONE);
            if (avatarLargeShown) {
                if (avatarOutAnim == null) {
                    avatarOutAnim = AnimationUtils.loadAnimation(PgntBabyCreate.this,
                            R.anim.baby_avatar_animation_right_out);
                    avatarOutAnim.setAnimationListener(PgntBabyCreate.this);
                }
            } else {
                if (coverOutAnim == null) {
                    coverOutAnim = AnimationUtils.loadAnimation(PgntBabyCreate.this,
                            R.anim.baby_cover_anim_right_out);
                    coverOutAnim.setAnimationListener(PgntBabyCreate.this);
                }
            }
            Animation anim = avatarLargeShown ? avatarOutAnim : coverOutAnim;
            avatarLargeLayout.startAnimation(anim);
        }
    }

    private void setProgressVisible(boolean isShown) {
        if (downloadProgress != null) {
            if (isShown) {
                if (downloadProgress.getVisibility() == View.GONE
                        || downloadProgress.getVisibility() == View.INVISIBLE) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (downloadProgress.getVisibility() == View.VISIBLE) {
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void showLargeView(boolean isLarge) {
        openLargeView(isLarge);
    }

    /**
     * Prefers the file the user just picked. Otherwise it shows the cached small image as an
     * interim picture and requests the large one. The entry animations get no listener, so
     * onAnimationEnd only fires for the exit animations.
     */
    private void openLargeView(boolean isLarge) {
        if (avatarLargeLayout != null) {
            if (isLarge) {
                addLog("Avatar_Largeview", null);
                if (avatarInAnim == null) {
                    avatarInAnim = AnimationUtils.loadAnimation(PgntBabyCreate.this, R.anim.baby_avatar_animation_right_in);
                }
                if (BTFileUtils.isFileExist(mAvatarFile)) {
                    showLargeImage(mAvatarFile);
                } else {
                    showLargeImage(pendingAvatarPath);
                    loadAvatarImage(true);
                }
                avatarLargeLayout.setVisibility(View.VISIBLE);
                avatarLargeLayout.startAnimation(avatarInAnim);
                avatarLargeShown = true;
            } else {
                if (coverInAnim == null) {
                    coverInAnim = AnimationUtils.loadAnimation(PgntBabyCreate.this, R.anim.baby_cover_anim_right_in);
                }
                if (BTFileUtils.isFileExist(mCoverFile)) {
                    showLargeImage(mCoverFile);
                } else {
                    showLargeImage(pendingCoverPath);
                    loadLargeCover();
                }
                avatarLargeLayout.setVisibility(View.VISIBLE);
                avatarLargeLayout.startAnimation(coverInAnim);
                avatarLargeShown = false;
            }
        }
    }

    @Override
    public void onPhotoChanged(int index) {

    }

    @Override
    public void onLayoutComplete(boolean reset) {

    }

    @Override
    public void startScroll() {

    }

    @Override
    public void onProgress(String path, int curProgress, int total) {

    }

    @Override
    public void onLoad(String path) {

    }

    /**
     * A tap on the large image closes it.
     */
    @Override
    public void onClick(int index, boolean changed) {
        hideLargeView();
    }

    /**
     * A long press offers saving the image currently shown in the large view.
     */
    @Override
    public void onLongClick() {
        showSavePhotoDialog();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Stops the large view once its exit animation ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (largeView != null) {
            largeView.stop();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Opens the album for one photo of media type 1. A cover is given the cover view size and an
     * avatar the screen size. The result codes are 4007 for the cover and 4008 for the avatar;
     * onActivityResult passes them to super before its own checks.
     */
    @Override
    protected void takePhotoFromAlbum(boolean isCover) {
        try {
            Intent intent = new Intent(PgntBabyCreate.this, AlbumActivity.class);
            intent.putExtra("from_choose_avatar", true);
            intent.putExtra("media_picker", false);
            intent.putExtra("bid", babyId);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("min_photos", 1);
            intent.putExtra("media_type", 1);
            if (isCover) {
                intent.putExtra("display_width", mCoverWidth);
                intent.putExtra("display_height", mCoverHeight);
            } else {
                intent.putExtra("display_width", mScreenWidth);
                intent.putExtra("display_height", mScreenHeight);
            }
            startActivityForResult(intent, (isCover ? 4007 : 4008));
        } catch (ActivityNotFoundException e) {
            String err = getString(R.string.no_app);
            CommonUI.showTipInfo(this, err);
        }
    }
}
