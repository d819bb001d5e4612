/*
 * Runs the profile screen for one baby: it loads the baby record, shows its nickname, birthday,
 * birth time, blood type, gender, height, weight, age, constellation and lunar date, and lets a
 * guardian edit them. Date, time and gender edits change a Gson deep copy of babyData and send it
 * through BabyMgr.updateBabyData. mRequestId keeps the id of that request, and the
 * "/baby/info/update" receiver uses the type it echoes back to reload babyData and refresh only
 * the affected views. A new avatar or cover goes through upload, then its FileData JSON is saved
 * on the copy, then the image is reloaded; the coverState and avatarState codes keep loader
 * callbacks from overlapping. Deleting the baby and resetting the invite code also wait for
 * message replies. dataChanged decides whether exitPage reports RESULT_OK to the caller.
 */
package com.dw.btime;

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
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.album.AlbumActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.BabyDataRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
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
import com.dw.btime.view.dialog.BTTimePickerDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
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
 * As a LargeView.Listener it gets taps and long presses on the full-screen image overlay. As an
 * AnimationListener it stops that overlay's LargeView once a slide-out animation ends.
 */
public class BabyInfoActivity extends BabyInfoBaseActivity implements View.OnTouchListener,
        Animation.AnimationListener, LargeView.Listener {
    /**
     * Values sent as the "babyinfo_edit_type" extra to BabyInfoEditActivity by editBabyInfo; that
     * activity's result comes back under request code 64.
     */
    public static final int MODE_EDIT_NICKNAME                          = 0;
    public static final int MODE_EDIT_BLOOD                             = 1;

    private ViewGroup infoContainer;

    private EditText birthdayEdit                                        = null;
    private MonitorTextView nicknameEdit                                        = null;
    private EditText genderEdit                                          = null;
    private EditText prebirthEdit                                        = null;
    private EditText birthTimeEdit                                       = null;
    private EditText bloodTypeEdit                                       = null;
    private MonitorTextView  coverTipView;
    private View     uploadPromptView;

    private TextView constellationView                                   = null;
    private TextView heightView                                          = null;
    private TextView weightView                                          = null;
    private TextView ageView                                             = null;
    /**
     * Latest known baby record. It is never edited in place: updates work on copyBabyData copies,
     * and this field is replaced from BabyMgr (or from a server reply) once a change is confirmed.
     */
    private BabyData babyData                                = null;
    /**
     * Cached birthday. showDatePicker and showTimePicker re-read it from BabyMgr before using it,
     * and refreshBirthdayFields re-reads it after an update.
     */
    private Date birthday                                    = null;
    private long babyId                                      = 0;
    /**
     * Cache path of the cover being loaded. The full-screen cover callback gets it back so the
     * finished file can be shown in the LargeView.
     */
    private String coverPath;
    //0表示默认，1表示loading，2表示加载完成，3表示加载失败
    private int coverState                                   = 0;
    /**
     * Uses the same 0 to 3 codes as coverState. Only state 1 lets onAvatarBitmapLoaded accept a
     * result, and loadAvatarImage refuses to start a second network load while the state is 1.
     */
    private int avatarState                                  = 0;
    /**
     * A fresh tag from Request.generateRequestTag is stored for each loader request.
     * avatarRequestTag is set back to 0 when a local avatar file replaces a network load still in
     * flight.
     */
    private int coverRequestTag                              = 0;
    private int avatarRequestTag                             = 0;

    /**
     * Set when a confirmed update, a growth result or an edit result arrives; exitPage turns it
     * into RESULT_OK so the caller knows to refresh.
     */
    private boolean dataChanged = false;
    private boolean pendingUpdate = false;
    /**
     * Id of the remove request started by confirmDeleteBaby. The "/baby/relative/remove/check"
     * receiver hides the wait dialog and moves on only for this id, then sets it back to 0.
     */
    public int     mRelativeRemoveRequestId                 = 0;

    /**
     * Overlay that holds largeView. Whether it is visible decides if the back key closes the
     * overlay or leaves the page.
     */
    private View largeAvatarLayout;
    private LargeView largeView;
    /**
     * Records which image the overlay shows, so hideLargeView picks the matching slide-out
     * animation.
     */
    private boolean avatarLargeShown;
    /**
     * Holds the cache path of the small avatar, set in loadAvatarImage. The overlay shows it at
     * once while the large version loads; it is cleared when a new avatar upload finishes so the
     * old picture is not shown.
     */
    private String avatarLargeUrl;
    /**
     * Cover counterpart of avatarLargeUrl: loadCover sets it to the cached cover path, and a
     * finished cover upload clears it.
     */
    private String coverUrl;
    private ProgressBar downloadProgress;

    /**
     * Each animation is loaded the first time it is needed. Only the two out animations get this
     * activity as their listener.
     */
    private Animation avatarInAnim, avatarOutAnim;
    private Animation coverInAnim, coverOutAnim;

    private String avatarPath;
    /**
     * Each picker is built once in onCreate, gets a new listener on every show, and is destroyed
     * in onDestroy.
     */
    private BTDatePickerDialog datePickerDialog;
    private BTTimePickerDialog timePickerDialog;
    //文本颜色/字体大小
    private ForegroundColorSpan[] colorSpans                 = new ForegroundColorSpan[2];
    private AbsoluteSizeSpan[] sizeSpans                     = new AbsoluteSizeSpan[2];

    /**
     * Gender code last read by refreshGender ("m", "f" or "n"); showGenderDialog uses it to
     * preselect a row.
     */
    private String gender;
    /**
     * Keeps the last non-null blood value. If babyData's blood is null, the earlier value stays
     * and refreshBloodType shows it again.
     */
    private int blood;

    /**
     * Set in onPause and cleared in onResume; the message receivers skip error toasts while the
     * page is paused.
     */
    private boolean paused                                  = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no "bid" extra, babyId stays 0 and the BabyMgr lookup below decides whether the
        // page can open.
        babyId = intent.getLongExtra("bid", 0);
        // When the page is opened from the apply list, the record comes from the config's selected
        // object rather than from BabyMgr. Later refreshes (pickers, activity results, update
        // replies) still read BabyMgr by babyId.
        if(intent.getBooleanExtra("from_apply_baby_list", false)){
            babyData = (BabyData) BTEngine.singleton().getConfig().getSelObject();
        } else {
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        }
        // Without a record there is nothing to show, so the page finishes before any layout is
        // set.
        if (babyData == null) {
            finish();
            return;
        }
        // Read once and captured by the listeners below. A value of 1 enables every edit and the
        // full more-menu; any other value makes the screen read-only with a delete-only menu.
        final int babyRight = Utils.getBabyRight(babyData);

        setContentView(R.layout.babyinfo);

        uploadPromptView = this.findViewById(R.id.upload_prompt);
        ((TextView) this.findViewById(R.id.tv_favorite_state)).setText(R.string.uploading);

        // Index 0 holds the regular text color and size, and index 1 the constellation styling.
        colorSpans[0] = new ForegroundColorSpan(this.getResources().getColor(R.color.text_color));
        colorSpans[1] = new ForegroundColorSpan(this.getResources().getColor(R.color.textcolor_xingzuo));

        sizeSpans[0] = new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.babyinfo_textsize));
        sizeSpans[1] = new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.babyinfo_textsize_xingzuo));

        infoContainer = (ViewGroup) findViewById(R.id.baby_info);

        final TitleBar titleBar = findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle(R.string.str_title_bar_title_babyinfo);
        titleBar.setTitleColor(Color.WHITE);
        // The title bar is transparent and sits over the cover, so the back tool gets a white back
        // icon and the bottom line is hidden.
        TextView tvLeft = (TextView) titleBar.setLeftTool(1);
        titleBar.setLeftTv(tvLeft);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_titlebarv1_back_w_small), null, null, null);
        BTViewUtils.setViewInVisible(titleBar.getBtLine());
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        // The right tool opens showMoreOperations, which builds its list from the captured
        // babyRight.
        ImageView ivRight = (ImageView) titleBar.setRightTool(9);
        ivRight.setImageResource(R.drawable.ic_titlebar_more_white);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreOperations(babyRight);
            }
        });

        largeAvatarLayout = findViewById(R.id.fl_avatar_large);
        largeView = (LargeView) findViewById(R.id.large_view);
        largeView.setListener(this);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

        View nickLayout = LayoutInflater.from(this).inflate(R.layout.babyinfo_nick, null);
        infoContainer.addView(nickLayout);

        // This arrow view is hidden in two cases: when the viewer cannot edit, and when the viewer
        // is not a close relative of the baby.
        final View item = nickLayout.findViewById(R.id.img_height_arrow);
        // One listener serves all six fields and dispatches on the view id. Nickname and blood
        // open BabyInfoEditActivity, gender opens a choice dialog, and types 3 and 4 tell
        // showDatePicker whether the birthday or the prebirth field is being picked.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.et_nickname || v.getId() == R.id.et_blood_type) {
                    editBabyInfo(v.getId());
                } else if (v.getId() == R.id.et_gender){
                    showGenderDialog();
                } else if (v.getId() == R.id.et_birthday) {
                    showDatePicker(3);
                } else if (v.getId() == R.id.et_prebirth) {
                    showDatePicker(4);
                } else if (v.getId() == R.id.et_birth_time) {
                    showTimePicker();
                }
            }
        };

        nicknameEdit = (MonitorTextView) nickLayout.findViewById(R.id.et_nickname);
        birthdayEdit = (EditText) nickLayout.findViewById(R.id.et_birthday);
        prebirthEdit = (EditText) nickLayout.findViewById(R.id.et_prebirth);
        birthTimeEdit = (EditText) nickLayout.findViewById(R.id.et_birth_time);
        bloodTypeEdit = (EditText) nickLayout.findViewById(R.id.et_blood_type);
        constellationView = (TextView) nickLayout.findViewById(R.id.tv_xingzuo);

        genderEdit = (EditText) nickLayout.findViewById(R.id.et_gender);
        // Only an editor gets click handling. For everyone else the arrow drawables are removed
        // and each field is disabled, so taps do nothing.
        if (babyRight == 1) {
            nicknameEdit.setOnClickListener(listener);
            birthdayEdit.setOnClickListener(listener);
            prebirthEdit.setOnClickListener(listener);
            genderEdit.setOnClickListener(listener);
            birthTimeEdit.setOnClickListener(listener);
            bloodTypeEdit.setOnClickListener(listener);
        } else {
            nicknameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nicknameEdit.setEnabled(false);
            birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            birthdayEdit.setEnabled(false);
            prebirthEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            prebirthEdit.setEnabled(false);
            genderEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            genderEdit.setEnabled(false);
            birthTimeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            birthTimeEdit.setEnabled(false);
            bloodTypeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            bloodTypeEdit.setEnabled(false);
            BTViewUtils.setViewGone(item);
        }
        final View heightWeightLayout = nickLayout.findViewById(R.id.layout_babyinfo_height_weight);
        heightView = (TextView) nickLayout.findViewById(R.id.tv_height);
        weightView = (TextView) nickLayout.findViewById(R.id.tv_baby_info_weight);

        coverTipView = (MonitorTextView) nickLayout.findViewById(R.id.iv_set_cover_tip);
        // Must run after coverTipView is found. It adds to the current margin, so a second call
        // would shift the tip again.
        offsetCoverTipForStatusBar();
        ageView = (TextView) nickLayout.findViewById(R.id.tv_age);
        mCoverView = (ImageView) nickLayout.findViewById(R.id.iv_cover);
        // An editor is offered new-cover choices. Other viewers can only open the full-screen
        // cover, and only when one is set.
        mCoverView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (babyRight == 1) {
                    showCoverSelectionDlg();
                } else {
                    if (babyData != null && !TextUtils.isEmpty(babyData.getCover())) {
                        toggleLargeView(false);
                    }
                }
            }
        });
        // Puts a placeholder cover in place before loadCover swaps in the real image.
        updateDefaultCover();

        mAvatarView = (ImageView) nickLayout.findViewById(R.id.avatar);
        // Same split as the cover: an editor picks a new avatar, and others can view the large
        // avatar if one exists.
        mAvatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addBabyLog("Click_Avatar", null);
                if (babyRight == 1) {
                    showAvatarSelectionDlg();
                } else {
                    if (babyData != null && !TextUtils.isEmpty(babyData.getAvatar())) {
                        toggleLargeView(true);
                    }
                }
            }
        });
        mAvatarView.setImageResource(R.drawable.ic_default_avatar);

        if (!TextUtils.isEmpty(babyData.getNickName())) {
            nicknameEdit.setText(babyData.getNickName());
        }

        birthday = babyData.getBirthday();
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
        if (birthday != null) {
            String birthdayStr = sdf.format(birthday);
            birthdayEdit.setText(birthdayStr);
            birthdayEdit.setSelection(birthdayStr.length());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            int cYear = calendar.get(Calendar.YEAR);
            int cMonth = calendar.get(Calendar.MONTH);
            int cDay = calendar.get(Calendar.DATE);
            int cHour = calendar.get(Calendar.HOUR_OF_DAY);
            int cMinute = calendar.get(Calendar.MINUTE);
            int cSecond = calendar.get(Calendar.SECOND);
            int cMilliSecond = calendar.get(Calendar.MILLISECOND);

            String lunarNong;
            String lunar;

            // A birthday still in the future is treated as a due date: both text parts come from
            // getDueDateString with different flags, and the age line stays empty.
            if (birthday.getTime() > System.currentTimeMillis()) {
                lunarNong = BTDateUtils.getDueDateString(this, birthday, null, false, false);
                lunar = BTDateUtils.getDueDateString(this, birthday, null, true, true);
                ageView.setText("");
            } else {
                // Calendar.MONTH counts from 0, so it is raised to the 1-based month that
                // getConstellation and calLunarDate receive, e.g. index 2 becomes 3.
                cMonth = cMonth + 1;
                lunar = DateUtils.getConstellation(this, cMonth, cDay);
                long[] longs = DateUtils.calLunarDate(cYear, cMonth, cDay);
                String lunarMonthStr = "";
                String lunarDayStr = "";
                // calLunarDate may return null. The lunar month and day then stay empty, and only
                // the constellation carries content.
                if (longs != null) {
                    lunarMonthStr = DateUtils.getLunarMonth(this, (int) longs[1]);
                    lunarDayStr = DateUtils.getLunarDay(this, (int) longs[2]);
                }
                String birthdayAgeStr = getBirthdayAgeText(birthday);
                lunarNong = lunarMonthStr + lunarDayStr;
                ageView.setText(birthdayAgeStr);
            }
            // When both parts are the same string, the text is shown once instead of through the
            // combined format.
            if (lunarNong.equals(lunar)) {
                constellationView.setText(lunarNong);
            } else {
                constellationView.setText(getResources().getString(R.string.str_babyinfo_xingzuo_and_nong, lunarNong, lunar));
            }

            // The birth time is shown only if some time component is nonzero, so a birthday at
            // exactly midnight counts as "no time". showTimePicker stores a picked midnight as
            // 00:00:01.001 so it still shows here.
            if (cMilliSecond != 0 || cSecond != 0 || cMinute != 0 || cHour != 0) {
                SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
                String time = format.format(birthday);
                birthTimeEdit.setText(time);
            }
        }

        refreshGender();
        refreshBloodType();
        refreshHeightWeight();
        // Close relatives can open the growth pages from the height and weight row; for everyone
        // else the weight arrow is removed and the row has no click handler.
        if (Utils.closeRelative(babyData)){
            heightWeightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGrowthRecord();
                }
            });
        } else {
            weightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            BTViewUtils.setViewGone(item);
        }
        // Cover first, then the small avatar (isLarge false).
        loadCover();
        loadAvatarImage(false);
        // The "set cover" tip is shown only to an editor, and only while the baby has no cover.
        if (babyRight == 1) {
            if (TextUtils.isEmpty(babyData.getCover())) {
                setCoverTipVisible(true);
            } else {
                setCoverTipVisible(false);
            }
        } else {
            setCoverTipVisible(false);
        }
        initDatePicker();
        initTimePicker();
    }

    /**
     * On Lollipop and later, moves the cover tip down by the status bar height. For example, a 40
     * px top margin with a 60 px status bar becomes 100 px. Older versions keep the margin
     * unchanged.
     */
    private void offsetCoverTipForStatusBar() {
        if (null == coverTipView)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(BabyInfoActivity.this);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverTipView.getLayoutParams();
        lp.topMargin = lp.topMargin + statusBarHeight;
        coverTipView.setLayoutParams(lp);
    }

    @Override
    protected void showLargeView(boolean isAvatar) {
        toggleLargeView(isAvatar);
    }

    @Override
    protected void showAvatarSelectionDlg() {
        // Three choices when there is no avatar, four when there is one. mDlgTypes stays the same
        // length and order as mDlgItems, so the fourth type goes with the view-large item. The
        // base class then shows the dialog.
        if (babyData == null || TextUtils.isEmpty(babyData.getAvatar())) {
            mDlgItems = new String[] {
                getString(R.string.str_babyinfo_dialog_take)
                , getString(R.string.str_babyinfo_dialog_choose)
                , getString(R.string.str_baby_album)
            };
            mDlgTypes = new int[] {513, 514, 515};
        } else {
            mDlgItems = new String[] {
                    getString(R.string.str_babyinfo_dialog_take)
                    , getString(R.string.str_babyinfo_dialog_choose)
                    , getString(R.string.str_baby_album)
                    , getString(R.string.str_babyinfo_view_large_view)
            };
            mDlgTypes = new int[] {513, 514, 515, 516};
        }
        super.showAvatarSelectionDlg();
    }

    @Override
    protected void showCoverSelectionDlg() {
        // Same item and type layout as the avatar dialog, keyed on whether a cover exists.
        if (babyData == null || TextUtils.isEmpty(babyData.getCover())) {
            mDlgItems = new String[] {
                    getString(R.string.str_babyinfo_dialog_take)
                    , getString(R.string.str_babyinfo_dialog_choose)
                    , getString(R.string.str_baby_album)
            };
            mDlgTypes = new int[] {513, 514, 515};
        } else {
            mDlgItems = new String[] {
                    getString(R.string.str_babyinfo_dialog_take)
                    , getString(R.string.str_babyinfo_dialog_choose)
                    , getString(R.string.str_baby_album)
                    , getString(R.string.str_babyinfo_view_large_view)
            };
            mDlgTypes = new int[] {513, 514, 515, 516};
        }
        super.showCoverSelectionDlg();
    }

    /**
     * Long-press menu for the overlay. Type 6 saves the file the LargeView is showing now; the
     * cancel row, type 1, does nothing.
     */
    private void showOperationDialog() {
        final ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(6, 1)
                .withValues(new String[]{getResources().getString(R.string.str_save_to_phone), getResources().getString(R.string.str_cancel)})
                .build();
        BTDialogV2.showListDialogV2(this, listDialogConfig, new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == 6) {
                    if (null != largeView)
                        savePhoto(largeView.getCurrentFilePath());
                }
            }
        });
    }

    //生日picker
    private void initDatePicker() {
        // Built once, with the current time as its last argument. Each showDatePicker call then
        // resets its date and listener.
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
        }
    }

    private void showDatePicker(final int type) {
        if (datePickerDialog != null) {
            // Reloads the record from BabyMgr so the picker starts from the latest saved birthday,
            // not from a copy the page loaded earlier.
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            birthday = babyData.getBirthday();
            final Calendar calendar = Calendar.getInstance();
            // Type 3 starts at the saved birthday. Type 4 leaves the calendar at the current date
            // and time.
            if (type == 3) {
                if (birthday != null) {
                    calendar.setTime(birthday);
                }
            }
            // setDate gets a 1-based month here, hence the + 1 on Calendar.MONTH.
            datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int dayOfMonth) {
                    // The new date keeps the starting calendar's time of day, down to the
                    // milliseconds. A birthday at 08:30 moved to another day is still 08:30, so a
                    // date change does not clear the birth time.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                    Date dateTime = cal.getTime();
                    SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
                    String selTime = format.format(dateTime);
                    // A request goes out only if the formatted new date differs from the field
                    // text; picking the same date sends nothing.
                    if (type == 3 && birthdayEdit != null) {
                        if (birthdayEdit.getText() == null || !selTime.equals(birthdayEdit.getText().toString())) {
                            updateBirthday(3, dateTime);
                        }
                    } else if (type == 4) {
                        if (prebirthEdit != null) {
                            if (prebirthEdit.getText() == null || !selTime.equals(prebirthEdit.getText().toString())) {
                                updateBirthday(4, dateTime);
                            }
                        }
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    private void initTimePicker() {
        if (timePickerDialog == null) {
            timePickerDialog = new BTTimePickerDialog(this, true);
        }
    }

    /**
     * Re-reads the birthday from BabyMgr first. A due-date baby gets a prompt instead of the time
     * picker.
     */
    private void showTimePicker() {
        if (timePickerDialog != null) {
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            birthday = babyData.getBirthday();
            if (BTDateUtils.isDueDate(birthday)) {
                showDueDateDialog();
            } else {
                final Calendar calendar = Calendar.getInstance();
                // A missing birthday, or one at time 0 or earlier, makes the picker start at the
                // current time and the result land on today's date.
                if (birthday != null && birthday.getTime() > 0) {
                    calendar.setTime(birthday);
                }
                timePickerDialog.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                timePickerDialog.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
                    @Override
                    public void onTimeSeted(int hour, int minute) {
                        if (birthTimeEdit != null) {
                            Calendar cal = Calendar.getInstance();
                            // Keeps the birthday's year, month and day and replaces only the hour
                            // and minute.
                            cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
                            // A picked midnight is stored as 00:00:01.001. It formats the same as
                            // 00:00 but passes the nonzero time check in onCreate, so the birth
                            // time still shows.
                            if (hour == 0 && minute == 0) {
                                cal.set(Calendar.SECOND, 1);
                                cal.set(Calendar.MILLISECOND, 1);
                            }
                            Date dateTime = cal.getTime();
                            SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
                            String selTime = format.format(dateTime);
                            // Type 5 is sent only when the formatted time differs from the field
                            // text.
                            if (birthTimeEdit.getText() == null || !selTime.equals(birthTimeEdit.getText().toString())) {
                                updateBirthday(5, dateTime);
                            }
                        }
                    }
                });
                timePickerDialog.show();
            }
        }
    }

    /**
     * Changes visibility only when the target state differs from the current one.
     */
    private void setCoverTipVisible(boolean show) {
        if (coverTipView != null) {
            if (show) {
                if (coverTipView.getVisibility() == View.GONE || coverTipView.getVisibility() == View.INVISIBLE) {
                    coverTipView.setVisibility(View.VISIBLE);
                }
            } else {
                if (coverTipView.getVisibility() == View.VISIBLE) {
                    coverTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Shows or hides the uploading prompt with a fade. It is used while an avatar or cover is
     * uploading or being saved, and it acts only on a real change, so repeated calls do not
     * restart the animation.
     */
    private void setAvatarVisible(boolean show) {
        if (uploadPromptView != null) {
            if (show) {
                if (uploadPromptView.getVisibility() == View.INVISIBLE || uploadPromptView.getVisibility() == View.GONE) {
                    uploadPromptView.setVisibility(View.VISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPromptView.getVisibility() == View.VISIBLE) {
                    uploadPromptView.setVisibility(View.INVISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * If a height or weight is already recorded, opens the growth page (request 30). Otherwise a
     * due-date baby gets a prompt, and any other baby gets the growth input form (request 31).
     * Both results refresh the height and weight in onActivityResult.
     */
    private void openGrowthRecord() {
        if ((babyData.getHeight() != null && babyData.getHeight() > 0) ||
                (babyData.getWeight() != null && babyData.getWeight() > 0)) {
            Intent intent = ToolsContainerActivity.buildIntentToGrowthPage(this, babyId, false);
            startActivityForResult(intent, 30);
        } else {
            boolean isDueDate = BTDateUtils.isDueDate(birthday);
            if (isDueDate) {
                showDueDateDialog();
            } else {
                Intent intent = new Intent(BabyInfoActivity.this, GrowthInputActivity.class);
                intent.putExtra("bid", babyId);
                intent.putExtra("add_growth", true);
                if (babyData.getHeight() != null && babyData.getWeight() != null &&
                        babyData.getHeight() > 0 && babyData.getWeight() > 0) {
                    float height = (float) babyData.getHeight() / 10;
                    float weight = (float) babyData.getWeight() / 1000;
                    intent.putExtra("growth_int_height_value", height);
                    intent.putExtra("growth_int_weight_value", weight);
                }
                startActivityForResult(intent, 31);
            }
        }
    }

    /**
     * Formats the current birthday into the due-date message, so birthday must be set when this is
     * called.
     */
    private void showDueDateDialog() {
        SimpleDateFormat fmt = new SimpleDateFormat(CommonUI.getDataFormat(BabyInfoActivity.this));
        BTDialog.showCommonDialog(BabyInfoActivity.this, getString(R.string.str_prompt),
                getString(R.string.str_baby_due_date, fmt.format(birthday)),
                R.layout.bt_custom_hdialog, true,
                getString(R.string.str_ok), null, null);
    }

    /**
     * The list depends on babyRight, and so does the meaning of each index: for an editor 0 resets
     * the invite code and 1 deletes; otherwise 0 deletes.
     */
    private void showMoreOperations(final int babyRight) {
        final String[] items;
        if (babyRight == 1) {
            items = this.getResources().getStringArray(R.array.babyinfo_operation);
        } else {
            items = this.getResources().getStringArray(R.array.babyinfo_operation_delete_only);
        }
        BTDialog.showListDialog(BabyInfoActivity.this, R.string.str_operation_more,
                items, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which < 0 && which > items.length) {
                            return;
                        }
                        if (babyRight == 1) {
                            if (which == 0) {
                                confirmResetInviteCode();
                            } else if (which == 1) {
                                confirmDeleteBaby();
                            }
                        } else {
                            if (which == 0) {
                                confirmDeleteBaby();
                            }
                        }
                    }
                });
    }

    /**
     * On confirm, sends resetInviteCode and shows the wait dialog. The reply reaches the
     * "/baby/invitation/code/reset" receiver, which does not check a request id.
     */
    private void confirmResetInviteCode() {
        BTDialog.showCommonDialog(BabyInfoActivity.this, R.string.str_prompt, R.string.str_babyinfo_invite_reset_pre_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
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
     * Builds the invite code shown to the user by string-joining the baby's BID and its secret
     * field.
     */
    private void showInviteCodeResetResult() {
        if (babyData != null) {
            BTDialog.showCommonDialog(BabyInfoActivity.this, getString(R.string.str_prompt),
                    getString(R.string.str_babyinfo_invite_reset_after_prompt, babyData.getBID() + babyData.getSecret()),
                    R.layout.bt_custom_hdialog, true,
                    getString(R.string.str_ok), null, null);
        }
    }

    /**
     * The click listener passes only the nickname and blood ids here. Any other id would start the
     * edit activity without an edit type.
     */
    private void editBabyInfo(int id) {
        Intent intent = new Intent(this, BabyInfoEditActivity.class);
        intent.putExtra("bid", babyId);
        if (id == R.id.et_nickname) {
            intent.putExtra("babyinfo_edit_type", MODE_EDIT_NICKNAME);
        } else if (id == R.id.et_blood_type) {
            intent.putExtra("babyinfo_edit_type", MODE_EDIT_BLOOD);
        }
        startActivityForResult(intent, 64);
    }

    /**
     * On confirm, starts the remove request, shows the wait dialog and logs the event. The next
     * step is chosen by the "/baby/relative/remove/check" receiver.
     */
    private void confirmDeleteBaby() {
        BTDialog.showCommonDialog(BabyInfoActivity.this,
                this.getResources().getString(R.string.str_prompt),
                this.getResources().getString(R.string.str_babylist_delete, babyData.getNickName()),
                R.layout.bt_custom_hdialog,
                true,
                this.getResources().getString(R.string.str_ok),
                this.getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        // The request id is kept so the check receiver can match its reply.
                        mRelativeRemoveRequestId = mgr.removeRelativeWithBaby(babyId, uid, Utils.getBabyRight(babyData));
                        showWaitDialog();
                        Map<String, String> map = new HashMap<>();
                        // The Guardian value is "YES" exactly when the viewer's right is 1.
                        map.put("Guardian", Utils.getBabyRight(babyData) == 1 ? "YES" : "NO");
                        Flurry.logEvent("Delete baby", map);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {

            @Override
            public void onCancel() {
                hideWaitDialog();
                // mCancelled stops upload callbacks from chaining into updates and makes the
                // update receiver drop the reply.
                mCancelled = true;
                BTEngine.singleton().getBabyMgr().cancelRequest(mRequestId);
                mRequestId = 0;
            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Codes 30 and 31 come from openGrowthRecord; the record is reloaded and only the
        // measurements are refreshed.
        if(requestCode == 31 || requestCode == 30) {
            dataChanged = true;
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            refreshHeightWeight();
        } else if (requestCode == 64) {
            dataChanged = true;
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (!TextUtils.isEmpty(babyData.getNickName())) {
                nicknameEdit.setText(babyData.getNickName());
            }
            refreshBloodType();
        }
    }

    /**
     * Maps 1 to A, 2 to B, 3 to AB, 4 to O and 1000 to unknown. Any other value leaves the field
     * text as it was.
     */
    private void refreshBloodType() {
        if (babyData.getBlood() != null) {
            blood = babyData.getBlood();
        }
        if(blood == 4){
            bloodTypeEdit.setText(R.string.str_babyinfo_blood_o);
        }else if(blood == 1){
            bloodTypeEdit.setText(R.string.str_babyinfo_blood_a);
        }else if(blood == 2){
            bloodTypeEdit.setText(R.string.str_babyinfo_blood_b);
        }else if(blood == 3){
            bloodTypeEdit.setText(R.string.str_babyinfo_blood_ab);
        }else if(blood == 1000){
            bloodTypeEdit.setText(R.string.str_babyinfo_blood_unknow);
        }
    }

    /**
     * Height is stored in tenths of a centimetre and weight in grams: a height of 755 shows as
     * "75.5cm" and a weight of 8200 as "8.2kg". A null or zero value shows the empty placeholder
     * string.
     */
    private void refreshHeightWeight() {
        if (babyData.getHeight() != null && babyData.getHeight() > 0) {
            heightView.setText(((float)babyData.getHeight()/10) + "cm");
        } else {
            heightView.setText(getString(R.string.str_account_info_nick_null));
        }
        if (babyData.getWeight() != null && babyData.getWeight() > 0) {
            weightView.setText(((float)babyData.getWeight()/1000) + "kg");
        } else {
            weightView.setText(getString(R.string.str_account_info_nick_null));
        }
    }

    /**
     * Starts only when a local avatar file exists and no avatar upload is running; a nonzero
     * mUploadAvatarId means one is in flight. The result moves to the UI thread through
     * runOnUiThread before onAvatarUploaded touches fields or views.
     */
    private void uploadAvatar2() {
        if (existAvatar()) {
            if (mUploadAvatarId == 0) {
                setAvatarVisible(true);
                mUploadAvatarId = BTEngine.singleton().getBabyMgr()
                    .uploadAvatar(mAvatarFile, new BabyMgr.FileUploadListener() {
    
                        @Override
                        public void onFileUpload(final int code, final int id, final FileData data) {
                            // The cached avatar path would now show the old picture, so it is
                            // cleared before the new one is saved.
                            avatarLargeUrl = null;
                            runOnUiThread(new Runnable() {
    
                                @Override
                                public void run() {
                                    onAvatarUploaded(code, id, data);
                                }
                            });
                        }
                    });
            }
        }
    }

    /**
     * Cover counterpart of uploadAvatar2: it guards on existCover and mUploadCoverId, clears
     * coverUrl, and hands the result to onCoverUploaded on the UI thread.
     */
    private void uploadCover2() {
        if (existCover()) {
            if (mUploadCoverId == 0) {
                setAvatarVisible(true);
                mUploadCoverId = BTEngine.singleton().getBabyMgr()
                    .uploadCover(mCoverFile, new BabyMgr.FileUploadListener() {

                        @Override
                        public void onFileUpload(final int code, final int id, final FileData data) {
                            coverUrl = null;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    onCoverUploaded(code, id, data);
                                }
                            });
                        }
                    });
            }
        }
    }

    /**
     * Only types 3 and 5 put the date on the copy; for any other type, or a null date, no request
     * is made. The type is echoed back in the update reply, where it chooses which fields
     * refreshBirthdayFields redraws.
     */
    private void updateBirthday(int type, Date birthday) {
        BabyData baby = copyBabyData();
        if (baby == null) {
            return;
        }
        boolean set = false;
        if (type == 3 || type == 5) {
            if (birthday != null) {
                baby.setBirthday(birthday);
                set = true;
            }
        }
        if (set) {
            Flurry.logEvent("Update baby info");
            showWaitDialog();
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, type);
        }
    }

    /**
     * Type 1 sets the avatar JSON and type 2 the cover JSON. No wait dialog is shown, because the
     * uploading prompt stays up until the reply hides it. If nothing was set, the prompt is hidden
     * here.
     */
    private void updateBabyImage(int type) {
        BabyData baby = copyBabyData();
        if (baby == null) {
            return;
        }

        boolean set = false;
        if (type == 1) {
            if (mAvatar != null) {
                baby.setAvatar(mAvatar);
                set = true;
            }
        } else if (type == 2) {
            if (mCover != null) {
                baby.setCover(mCover);
                set = true;
            }
        }

        if (set) {
            Flurry.logEvent("Update baby info");
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, type);
        } else {
            setAvatarVisible(false);
        }
    }

    /**
     * Sends the gender under update type 6; the reply handler then calls refreshGender. Empty
     * codes send nothing.
     */
    private void updateGender(String gender) {
        BabyData baby = copyBabyData();
        if (baby == null) {
            return;
        }
        boolean set = false;
        if (!TextUtils.isEmpty(gender)){
            baby.setGender(gender);
            set = true;
        }
        if (set) {
            Flurry.logEvent("Update baby info");
            showWaitDialog();
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, 6);
        }
    }

    /**
     * Makes a deep copy by serialising babyData to JSON and parsing it back, so pending edits
     * never touch the shown record. It returns null if Gson throws, and every caller then returns
     * without sending anything.
     */
    private BabyData copyBabyData() {
        BabyData baby = null;
        try {
            Gson gson = GsonUtil.createGson();
            baby = gson.fromJson(gson.toJson(babyData), BabyData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baby;
    }

    /**
     * Replies for any id other than the current upload are dropped, and the id is cleared at once
     * so a new upload can start. On success the FileData is stored as JSON, and the record is
     * updated only if no avatar upload is running and the user has not cancelled.
     */
    private void onCoverUploaded(int code, int id, FileData data) {
        if (id == mUploadCoverId && mUploadCoverId != 0) {
            mUploadCoverId = 0;
            if (ErrorCode.isOK(code)) {
                if (data != null) {
                    Gson gson = GsonUtil.createGson();
                    mCover = gson.toJson(data);
                }

                if (mUploadAvatarId == 0 && !mCancelled) {
                    updateBabyImage(2);
                }
            } else {
                // On failure the prompt is hidden and the error is shown once; setting mCancelled
                // keeps a later failure from showing a second toast.
                setAvatarVisible(false);
                if (ErrorCode.isError(code) && !mCancelled) {
                    CommonUI.showError(this, code);
                    mCancelled = true;
                }
            }
        }
    }

    /**
     * Avatar counterpart of onCoverUploaded: a matching id is cleared, the FileData JSON goes into
     * mAvatar, and updateBabyImage(1) runs only when no cover upload is running and the user has
     * not cancelled.
     */
    private void onAvatarUploaded(int code, int id, FileData data) {
        if (id == mUploadAvatarId && mUploadAvatarId != 0) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(code)) {
                if (data != null) {
                    Gson gson = GsonUtil.createGson();
                    mAvatar = gson.toJson(data);
                }

                if (mUploadCoverId == 0 && !mCancelled) {
                    updateBabyImage(1);
                }
            } else {
                setAvatarVisible(false);
                if (ErrorCode.isError(code) && !mCancelled) {
                    CommonUI.showError(this, code);
                    mCancelled = true;
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        //baby update完成
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message message) {
                // Hides the wait dialog for every update reply before checking whose request it
                // is.
                hideWaitDialog();
                int requestId = message.getData().getInt("requestId", 0);
                int type = message.getData().getInt("update_babyinfo_type", -1);
                // Only the reply to the latest request counts, and it is ignored after the user
                // cancelled the wait dialog.
                if (requestId == mRequestId) {
                    if (mCancelled) {
                        return;
                    }
                    setAvatarVisible(false);
                    if (isMessageOK(message)) {
                        Flurry.logEvent("Update baby info successfully");
                        babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                        dataChanged = true;
                        // Type 1 starts a download of the new avatar at avatar size and reloads
                        // the small avatar 200 ms later on the main handler.
                        if (type == 1) {
                            if (babyData != null) {
                                FileDataUtils.downloadFileData(FileDataUtils
                                        .createFileData(babyData.getAvatar()), mAvatarWidth, mAvatarHeight, true);
                            }
                            MyApplication.mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadAvatarImage(false);
                                }
                            }, 200);
                        } else if (type == 2) {
                            // Type 2 does the same for the cover at cover size, then reloads it
                            // and hides the set-cover tip now that a cover exists.
                            if (babyData != null) {
                                FileDataUtils.downloadFileData(FileDataUtils
                                        .createFileData(babyData.getCover()), mCoverWidth, mCoverHeight, false);
                            }
                            MyApplication.mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadCover();
                                    setCoverTipVisible(false);
                                }
                            }, 200);
                        } else if (type == 3 ||
                                type == 4 ||
                                type == 5) {
                            refreshBirthdayFields(type);
                        } else if (type == 6) {
                            refreshGender();
                        }
                        CommonUI.showTipInfo(BabyInfoActivity.this, R.string.str_add_relationship_update_succeed);
                    } else {
                        // Update errors are toasted only while the page is in the foreground.
                        if (!paused) {
                            CommonUI.showError(BabyInfoActivity.this, message.arg1);
                        }
                    }
                }
            }

        });

        // 删除关系prepare
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden only for the page's own remove request, but the
                // outcome below is handled for any reply.
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId");
                if (requestId == mRelativeRemoveRequestId) {
                    hideWaitDialog();
                }
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        int right = bundle.getInt("right", 0);
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        // A guardian whose baby still has other relatives, and whose own remove
                        // request this is, is sent to RelativeTransferListActivity; this page
                        // stays open.
                        if (right == 1 && (res.getRelatives() != null && !res.getRelatives().isEmpty())
                                && requestId == mRelativeRemoveRequestId) {
                            Intent intent = new Intent(BabyInfoActivity.this,
                                    RelativeTransferListActivity.class);
                            intent.putExtra("bid", babyId);
                            startActivity(intent);
                        } else {
                            // Otherwise the baby is gone for this user. With no babies left the
                            // app returns to the main tab in its no-baby state; otherwise this
                            // page finishes with RESULT_OK.
                            List<BabyData> babyDatas = BTEngine.singleton().getBabyMgr().getBabyList();
                            if (babyDatas == null || babyDatas.isEmpty()) {
                                goToMainWithoutBaby();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                } else {
                    if (!paused) {
                        // The server's error text is preferred; the numeric code in arg1 is used
                        // when there is no text.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BabyInfoActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                        }
                    }
                }
                // Clearing the id afterwards means a later broadcast is not taken as this page's
                // reply.
                if (requestId == mRelativeRemoveRequestId) {
                    mRelativeRemoveRequestId = 0;
                }
            }

        });

        // 转移并删除
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {

            // Reply to transfer-and-remove. There is no request id check; on success the page
            // finishes with RESULT_OK.
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!paused) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BabyInfoActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                        }
                    }
                }
            }

        });

        registerMessageReceiver("/baby/invitation/code/reset", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // On success babyData is replaced by the record in the reply, so
                // showInviteCodeResetResult shows the new secret.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    BabyDataRes babyDataRes = (BabyDataRes) msg.obj;
                    if (babyDataRes != null) {
                        babyData = babyDataRes.getBabyData();
                        showInviteCodeResetResult();
                    }
                } else {
                    if (!paused) {
                        CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the full-screen overlay if it is visible; otherwise it leaves through
        // exitPage so the result code is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (largeAvatarLayout != null && largeAvatarLayout.getVisibility() == View.VISIBLE) {

                hideLargeView();
            } else {
                exitPage();
            }
        }
        // Returns false for every key, including back after it was handled here.
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the LargeView and both pickers after the base teardown.
        super.onDestroy();
        if (largeView != null) {
            largeView.recycle();
        }
        releasePickers();
    }

    /**
     * Each picker that was built has its destory method called.
     */
    private void releasePickers() {
        if(datePickerDialog != null) {
            datePickerDialog.destory();
        }
        if(timePickerDialog != null) {
            timePickerDialog.destory();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.getId();
        }
        return false;
    }

    /**
     * Loads the full-screen cover. A fresh tag is made first. A cached file is shown at once with
     * the progress bar hidden; otherwise the progress bar shows, coverState becomes 1, and the
     * loader reports to coverPreviewTarget.
     */
    private void loadLargeCoverImage() {
        coverRequestTag = Request.generateRequestTag();
        if (babyData.getCover() == null) {
            return;
        }
        FileData fileData = FileDataUtils.createFileData(babyData.getCover());
        if (fileData == null) {
            return;
        }
        long coverID = fileData.getFid();

        String[] ret = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
        String url = null;
        String path = null;
        String largeType = null;
        String largeUrl = null;
        int largeWidth = 0;
        // ret holds the URL at index 0, the local cache path at 1 and a size type at 2. Only the
        // "larger" type also supplies a large URL at 4 and its width at 5.
        if (ret != null) {
            url = ret[0];
            path = ret[1];
            largeType = ret[2];
            if ("larger".equals(largeType)) {
                largeUrl = ret[4];
                // Integer.parseInt throws NumberFormatException on a non-numeric width. A width of
                // "1080" becomes 1080, and that value is passed as all three size arguments below.
                largeWidth = Integer.parseInt(ret[5]);
            }
        }

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                setProgressVisible(false);
                showLargeFile(path);
            } else {
                setProgressVisible(true);
                coverPath = path;
                coverState = 1;

                BTImageLoader.loadImage(this, url, largeUrl, path, 1, largeWidth, largeWidth,
                        largeWidth, coverPreviewTarget, coverRequestTag);
            }
        }
    }

    /**
     * A freshly picked local cover is drawn by the base class and counts as loaded. Otherwise the
     * cover JSON is turned into FileData and a fit-in URL and cache path are derived.
     */
    @Override
    protected void loadCover() {
        if (existCover()) {
            super.loadCover();
            coverState = 2;
        } else {
            if (babyData.getCover() == null) {
                return;
            }
            FileData fileData = FileDataUtils.createFileData(babyData.getCover());
            if (fileData == null) {
                return;
            }
            long coverID = fileData.getFid();

            String[] ret = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
            String url = null;
            String path = null;
            String largeType = null;
            String largeUrl = null;
            int largeWidth = 0;
            if (ret != null) {
                url = ret[0];
                path = ret[1];
                largeType = ret[2];
                if ("larger".equals(largeType)) {
                    largeUrl = ret[4];
                    largeWidth = Integer.parseInt(ret[5]);
                }
            }

            // coverUrl and coverPath both take the cache path, and the state is set to 1 before
            // loading so the callback accepts the result.
            if (path != null) {
                coverUrl = path;
                coverPath = path;
                coverState = 1;

                File file = new File(path);
                // A cached file is decoded here to fit the cover size and shown at once. If
                // decoding runs out of memory, the code falls through to the loader, which fetches
                // and decodes the image itself.
                if (file.exists() && file.isFile()) {
                    try {
                        Bitmap tmp = BTBitmapUtils.loadFitInBitmap(path, mCoverWidth, mCoverHeight);
                        onCoverBitmapLoaded(0, tmp, null, false);
                        return;
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
                coverRequestTag = Request.generateRequestTag();
                BTImageLoader.loadImage(this, url, largeUrl, path, 1, largeWidth, largeWidth, largeWidth, coverTarget,
                        coverRequestTag);
            }
        }
    }

    /**
     * isLarge false draws the small round avatar; isLarge true fetches a 640 by 640 fit-in version
     * for the overlay.
     */
    private void loadAvatarImage(boolean isLarge) {
        String url = null;
        String path = null;
        //从本地加载
        if (existAvatar() && !isLarge) {
            // A local avatar file wins. A network load already in flight has its tag cleared, and
            // the state jumps to 2, so its later callback is ignored.
            if (avatarState == 1) {
                avatarRequestTag = 0;
            }
            super.loadAvatar();
            avatarState = 2;
            return;
        }
        //从服务器加载
        String avatar = babyData.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        //已经loading了，防止重复加载
        if (avatarState == 1) {
            return;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return;
        }
        Long avatarID = fileData.getFid() != null ? fileData.getFid() : 0l;

        String[] ret;
        if (isLarge) {
            ret = ImageUrlUtil.getFitinImageUrl(fileData, 640, 640, true);
        } else {
            ret = ImageUrlUtil.getFitInImageUrl(fileData, mAvatarWidth, mAvatarHeight, true, true);
        }
        if (ret != null) {
            url = ret[0];
            path = ret[1];
        }

        if (path != null) {
            // The small avatar's cache path is remembered so the overlay can show it at once next
            // time.
            if (!isLarge) {
                avatarLargeUrl = path;
            }
            File file = new File(path);
            // When the file is cached, the progress bar is hidden. A large request shows the file
            // and stops here; a small request still goes through the loader, which is given the
            // same path.
            if (file.exists()) {
                setProgressVisible(false);
                if (isLarge) {
                    showLargeFile(path);
                    return;
                }
            }
            if (isLarge) {
                setProgressVisible(true);
            }
            avatarPath = path;
            avatarState = 1;

            // The large request's tag is not stored, unlike the small request's.
            if (isLarge) {
                BTImageLoader.loadImage(this, url, path, 2, mAvatarWidth, mAvatarHeight,
                        avatarPreviewTarget, Request.generateRequestTag());
            } else {
                avatarRequestTag = Request.generateRequestTag();
                BTImageLoader.loadImage(this, url, path, 2, mAvatarWidth, mAvatarHeight,
                        avatarTarget, avatarRequestTag);
            }
        }
    }

    /**
     * Ignores any callback unless a cover load is marked as running (state 1).
     */
    private void onCoverBitmapLoaded(int code, Bitmap bitmap, String path, boolean isLarge) {
        if (coverState != 1) {
            return;
        }
        // For the full-screen cover, a non-empty path means done (state 2) and the file is shown
        // if it exists; an empty path means failed (state 3). Either way the progress bar is
        // hidden.
        if (isLarge) {
            if (!TextUtils.isEmpty(path)) {
                if (BTFileUtils.isFileExist(path)) {
                    showLargeFile(path);
                }
                coverState = 2;
            } else {
                coverState = 3;
            }
            setProgressVisible(false);
        } else {
            //普通加载，如果加载使用小图片max边长缩放
            if (bitmap != null) {
                mCoverView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                coverState = 2;
            } else {
                // A null bitmap with code 0 puts the state back to 0 so a later loadCover can try
                // again. The loader's error callback passes 200, which marks the load as failed
                // (state 3).
                if (code == 0) {
                    coverState = 0;
                } else {
                    coverState = 3;
                }
            }
        }
    }

    /**
     * The code argument is not read. The outcome depends only on the path for a large load and on
     * the bitmap for a small one.
     */
    private void onAvatarBitmapLoaded(int code, Bitmap bitmap, String path, boolean isLarge) {
        if (avatarState != 1) {
            return;
        }
        if (isLarge) {
            //如果是大图片，加载完成后
            if (!TextUtils.isEmpty(path)) {
                if (BTFileUtils.isFileExist(path)) {
                    showLargeFile(path);
                }
                avatarState = 2;
            } else {
                avatarState = 3;
            }
            setProgressVisible(false);
        } else {
            //普通加载，如果加载使用小图片max边长缩放
            if (bitmap != null) {
                // The bitmap is drawn as a rounded avatar. If that runs out of memory the old
                // image stays, but the state still becomes 2.
                try {
                    mAvatarView.setImageDrawable(new BitmapDrawable(getResources(),
                            BTBitmapUtils.getCircleCornerBitmap(bitmap, 0)));
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                avatarState = 2;
            } else {
                avatarState = 3;
            }
        }
    }

    /**
     * Logs whether the cover came from the camera or the gallery, then clears mUploadCoverId and
     * mCover so uploadCover2's guard lets a fresh upload start.
     */
    @Override
    protected void takeCoverDone() {
        HashMap<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("From", "update");
        if (mCamera) {
            infoMap.put("Type", "camera");
        } else {
            infoMap.put("Type", "gallery");
        }
        Flurry.logEvent("Set cover", infoMap);
        mUploadCoverId = 0;
        mCover = null;
        uploadCover2();
    }

    /**
     * Avatar counterpart of takeCoverDone: logs the source, then resets mUploadAvatarId and
     * mAvatar before uploading.
     */
    @Override
    protected void takeAvatarDone() {
        HashMap<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("From", "update");
        if (mCamera) {
            infoMap.put("Type", "camera");
        } else {
            infoMap.put("Type", "gallery");
        }
        Flurry.logEvent("Set avatar", infoMap);
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatar2();
    }

    /**
     * The caller sees RESULT_OK only if something changed during this visit.
     */
    private void exitPage() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private String getBirthdayAgeText(Date birthday) {
        // Both calendars are set to the start of their day, so the field differences below compare
        // whole dates.
        long birthdayStartMill = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.setTimeInMillis(birthdayStartMill);
        long currentDayStartMill = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentDayStartMill);
        int dd = currentCalendar.get(Calendar.DAY_OF_MONTH) - birthdayCalendar.get(Calendar.DAY_OF_MONTH);
        int mm = currentCalendar.get(Calendar.MONTH) - birthdayCalendar.get(Calendar.MONTH);
        int yy = currentCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
        // A date that is today or later in calendar terms gets the birth-day text. onCreate and
        // refreshBirthdayFields call this only for birthdays that are not in the future.
        if (yy < 0 || (yy == 0 && mm < 0) ||
                (yy == 0 && mm == 0 && dd <= 0)) {
            return getResources().getString(R.string.str_ft_birthday_item1);
        }
        // An exact anniversary returns the birthday text with the year count, e.g. yy 2, mm 0, dd
        // 0 gives the "2" birthday text.
        if (mm == 0 && dd <= 0 && dd >= -7) {
            if (dd == 0) {
                return getResources().getString(R.string.str_babylist_item_birthday_1, String.valueOf(yy));
            }
        }
        // Day 31 and day 100 have their own milestone texts.
        int diffDay = DateUtils.calculateDay(birthday, new Date());
        if (diffDay == 31) {
            return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_babyinfo_30days));
        } else if (diffDay == 100) {
            return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_timelinestatis_days100));
        }
        // Any positive count of full months from DateUtils returns here, so the code below runs
        // only when that count is 0 or less.
        int fullMonth = DateUtils.getFullMonths(birthday, new Date());
        if (fullMonth > 0) {
            return getResources().getString(R.string.str_babylist_item_info_4
                    , getResources().getString(R.string.str_babylist_item_full_month, fullMonth));
        }
        // Under 100 days the age is shown as a plural count of days.
        if (diffDay < 100) {
            return getResources().getQuantityString(R.plurals.growth_age_di_days, diffDay, diffDay);
        }
        // Borrows a month when the day of month is behind. For example, born on the 20th, today
        // the 5th, with 30 days in the previous month: mm goes down by 1 and dd = 30 - 20 + 5 =
        // 15. If the previous month is no longer than the birth day of month, dd is just today's
        // day of month.
        if (dd < 0) {
            mm--;
            currentCalendar.add(Calendar.MONTH, -1);
            int lastMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (lastMonth > birthdayCalendar.get(Calendar.DAY_OF_MONTH)) {
                dd = lastMonth - birthdayCalendar.get(Calendar.DAY_OF_MONTH) + currentCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                dd = currentCalendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        // Wraps a negative month difference into the previous year: yy 3 and mm -2 become yy 2 and
        // mm 10.
        if (mm < 0) {
            mm = 12 + mm;
            mm = mm % 12;
            yy--;
        }
        // Under two years the age is given in months (plus days), e.g. yy 1, mm 1, dd 15 shows 13
        // months and 15 days. From two years on it shows years with months, else years with days,
        // else full years.
        if (yy > 0) {
            if (yy < 2) { //小于两岁，以月为单位
                if (dd > 0) {
                    return getResources().getString(R.string.str_parent_task_birth5,
                            mm + yy * 12, dd);
                } else {
                    return getResources().getString(R.string.str_babylist_item_info_3,
                            mm + yy * 12);
                }
            } else {
                if (mm > 0) {
                    return getResources().getString(R.string.str_babylist_item_info_9,
                            yy, mm);
                } else if (dd > 0) {
                    return getResources().getString(R.string.str_babylist_item_info_7,
                            yy, dd);
                } else {
                    return getResources().getString(R.string.str_timelinestatis_full_year, yy);
                }
            }
        } else {
                // With less than a year, months and days are shown, or months alone; any other
                // case gives an empty string.
                if (mm > 0 && dd > 0) {
                    return getResources().getString(R.string.str_parent_task_birth5,
                            mm, dd);
                } else if (mm > 0 && dd == 0) {
                    return getResources().getString(R.string.str_babylist_item_info_3,
                            mm);
                }
            return "";
        }
    }

    /**
     * Loads the matching slide-in animation on first use. A freshly picked local file is shown if
     * it exists; otherwise the cached path is shown at once and a large load starts. The overlay
     * is then revealed, and avatarLargeShown records which image it shows.
     */
    private void toggleLargeView(boolean isAvatar) {
        if (largeAvatarLayout != null) {
            if (isAvatar) {
                addBabyLog("Avatar_Largeview", null);
                if (avatarInAnim == null) {
                    avatarInAnim = AnimationUtils.loadAnimation(this, R.anim.baby_avatar_animation_right_in);
                }
                if (BTFileUtils.isFileExist(mAvatarFile)) {
                    showLargeFile(mAvatarFile);
                } else {
                    showLargeFile(avatarLargeUrl);
                    loadAvatarImage(true);
                }
                largeAvatarLayout.setVisibility(View.VISIBLE);
                largeAvatarLayout.startAnimation(avatarInAnim);
                avatarLargeShown = true;
            } else {
                if (coverInAnim == null) {
                    coverInAnim = AnimationUtils.loadAnimation(this, R.anim.baby_cover_anim_right_in);
                }
                if (BTFileUtils.isFileExist(mCoverFile)) {
                    showLargeFile(mCoverFile);
                } else {
                    showLargeFile(coverUrl);
                    loadLargeCoverImage();
                }
                largeAvatarLayout.setVisibility(View.VISIBLE);
                largeAvatarLayout.startAnimation(coverInAnim);
                avatarLargeShown = false;
            }
        }
    }

    /**
     * Marks data as changed. Types 3 and 5 read babyData's birthday and need it non-null, since
     * SimpleDateFormat.format throws on null. Type 3 redoes the date, age and constellation lines
     * the same way onCreate does; type 5 redoes only the time field.
     */
    private void refreshBirthdayFields(int type) {
        dataChanged = true;
        switch(type) {
            case 3:
                birthday = babyData.getBirthday();
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
                String birthdayStr = sdf.format(birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthday);
                int cYear = calendar.get(Calendar.YEAR);
                int cMonth = calendar.get(Calendar.MONTH);
                int cDay = calendar.get(Calendar.DATE);
                String lunarNong;
                String lunar;
                if (birthday.getTime() > System.currentTimeMillis()) {
                    lunarNong = BTDateUtils.getDueDateString(this, birthday, null, false, false);
                    lunar = BTDateUtils.getDueDateString(this, birthday, null, true, true);
                    ageView.setText("");
                } else {
                    cMonth = cMonth + 1;
                    lunar = DateUtils.getConstellation(this, cMonth, cDay);
                    long[] longs = DateUtils.calLunarDate(cYear, cMonth, cDay);
                    String lunarMonthStr = "";
                    String lunarDayStr = "";
                    if (longs != null) {
                        lunarMonthStr = DateUtils.getLunarMonth(this, (int) longs[1]);
                        lunarDayStr = DateUtils.getLunarDay(this, (int) longs[2]);
                    }
                    lunarNong = lunarMonthStr + lunarDayStr;
                    String birthdayAgeStr = getBirthdayAgeText(birthday);
                    ageView.setText(birthdayAgeStr);
                }
                birthdayEdit.setText(birthdayStr);
                birthdayEdit.setSelection(birthdayStr.length());
                if (lunarNong.equals(lunar)) {
                    constellationView.setText(lunarNong);
                } else {
                    constellationView.setText(getResources().getString(R.string.str_babyinfo_xingzuo_and_nong, lunarNong, lunar));
                }
                break;
            case 5:
                birthday = babyData.getBirthday();
                SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
                String timeStr = format.format(birthday);
                birthTimeEdit.setText(timeStr);
                birthTimeEdit.setSelection(timeStr.length());
                break;
            default:
                break;
        }
    }

    /**
     * Maps "m" to boy, "f" to girl and "n" to unknown. An empty or other code leaves the field
     * text as it was.
     */
    private void refreshGender() {
        gender = babyData.getGender();
        if (!TextUtils.isEmpty(gender)){
            if ("m".equals(gender)) {
                genderEdit.setText(R.string.str_babyinfo_boy);
            } else if ("f".equals(gender)) {
                genderEdit.setText(R.string.str_babyinfo_girl);
            } else if ("n".equals(gender)) {
                genderEdit.setText(R.string.str_babyinfo_blood_unknow);
            }
        }
    }

    /**
     * Index -1 means no row is preselected. The chosen position maps back to "m", "f" or "n", and
     * an empty result sends nothing.
     */
    private void showGenderDialog() {
        int index = -1;
        boolean unknow = false;
        if (!TextUtils.isEmpty(gender)){
            if (gender.equals("m")){
                index = 0;
            } else if (gender.equals("f")){
                index = 1;
            } else if (gender.equals("n")){
                unknow = true;
                index = 2;
            }
        }
        final String boyText = getResources().getString(R.string.str_babyinfo_boy);
        final String girlText = getResources().getString(R.string.str_babyinfo_girl);
        final String unknowText = getResources().getString(R.string.str_babyinfo_blood_unknow);
        final String[] items;
        // The unknown row is offered only when the baby is already marked unknown, where it is
        // preselected at index 2.
        if (unknow) {
            items = new String[]{boyText, girlText, unknowText};
        } else {
            items = new String[]{boyText, girlText};
        }
        BTDialog.showSingleChoiceDialog(this, R.string.str_person_info_gender, items, index, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        String gender = null;
                        if (position >= 0 && position < items.length) {
                            switch (position) {
                                case 0:
                                    gender = "m";
                                    break;
                                case 1:
                                    gender = "f";
                                    break;
                                case 2:
                                    gender = "n";
                                    break;
                                default:break;
                            }
                        }
                        if (!TextUtils.isEmpty(gender)) {
                            updateGender(gender);
                        }
                    }
                });
    }

    private void updateDefaultCover() {
        // Picks one of two placeholder images depending on whether the baby is over one year old.
        if (BTDateUtils.overOneYearsOld(babyData)) {
            mCoverView.setImageResource(R.drawable.cover_default_over_one_years_old);
        } else {
            mCoverView.setImageResource(R.drawable.cover_default);
        }
    }

    //显示大图内的文件，去掉旧的
    private void showLargeFile(String file) {
        // Replaces the LargeView's whole list with this one file and restarts it. An empty name or
        // a missing view does nothing.
        if (!TextUtils.isEmpty(file) && largeView != null) {
            List<String> files = new ArrayList<String>();
            files.add(file);
            largeView.setLocalFiles(files);
            largeView.start();
        }
    }

    private void hideLargeView() {
        if (largeAvatarLayout != null) {
            // Hides the overlay first, then plays the slide-out animation for whichever image was
            // shown. onAnimationEnd stops the LargeView when it finishes.
            largeAvatarLayout.setVisibility(View.GONE);
            final Animation animation;
            if (avatarLargeShown) {
                if (avatarOutAnim == null) {
                    avatarOutAnim = AnimationUtils.loadAnimation(this, R.anim.baby_avatar_animation_right_out);
                    avatarOutAnim.setAnimationListener(this);
                }
                animation = avatarOutAnim;
            } else {
                if (coverOutAnim == null) {
                    coverOutAnim = AnimationUtils.loadAnimation(this, R.anim.baby_cover_anim_right_out);
                    coverOutAnim.setAnimationListener(this);
                }
                animation = coverOutAnim;
            }
            largeAvatarLayout.startAnimation(animation);
        }
    }

    /**
     * Changes the progress bar's visibility only when it differs from the requested state.
     */
    private void setProgressVisible(boolean show) {
        if (downloadProgress != null) {
            if (show) {
                if (downloadProgress.getVisibility() == View.GONE || downloadProgress.getVisibility() == View.INVISIBLE) {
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
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the out animations have this listener, so the LargeView stops after a close and
        // never after an open.
        if (largeView != null) {
            largeView.stop();
        }
    }

    private void goToMainWithoutBaby() {
        // CLEAR_TOP with the "have_no_baby" extra brings the main tab back to the front and
        // removes activities above it if it is already in the stack.
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("have_no_baby", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onLayoutComplete(boolean changed) {

    }

    @Override
    public void onClick(int type, boolean bottom) {
        // Any tap on the full-screen image closes the overlay.
        hideLargeView();
    }

    @Override
    public void onLongClick() {
        showOperationDialog();
    }

    @Override
    public void onLoad(String file) {

    }

    @Override
    public void onProgress(String file, int progress, int total) {

    }

    @Override
    public void onPhotoChanged(int index) {

    }

    @Override
    public void startScroll() {

    }

    @Override
    protected void takePhotoFromAlbum(boolean isCover) {
        // Opens the album to pick exactly one photo. A cover uses the cover display size and
        // request code 4007; an avatar uses the screen size and 4008. If no activity can handle
        // the intent, a tip is shown instead.
        try {
            Intent intent = new Intent(this, AlbumActivity.class);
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
            startActivityForResult(intent, isCover ? 4007 : 4008);
        }catch (ActivityNotFoundException ex){
            CommonUI.showTipInfo(BabyInfoActivity.this, getString(R.string.no_app));
        }
    }

    /**
     * Feeds the full-screen cover: success passes code 0 and errors pass 200, both with coverPath,
     * so onCoverBitmapLoaded decides by the path.
     */
    private ITarget<Bitmap> coverPreviewTarget = new ITarget<Bitmap>() {

        public void onBitmap(Bitmap res, int requestTag) {
            onCoverBitmapLoaded(0, res, coverPath, true);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            onBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {

        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            onCoverBitmapLoaded(200, null, coverPath, true);
        }
    };

    /**
     * Feeds the normal cover view. Errors pass 200 with a null bitmap, which marks the cover as
     * failed.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {

        public void onBitmap(Bitmap res, int requestTag) {
            onCoverBitmapLoaded(0, res, coverUrl, false);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            onBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {

        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            onCoverBitmapLoaded(200, null, coverUrl, false);
        }
    };

    /**
     * Feeds the avatar overlay with avatarPath. The 200 code is passed in every case and is never
     * read by onAvatarBitmapLoaded.
     */
    private ITarget<Bitmap> avatarPreviewTarget = new ITarget<Bitmap>() {

        public void onBitmap(Bitmap res, int requestTag) {
            onAvatarBitmapLoaded(200, res, avatarPath, true);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            onBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {

        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            onAvatarBitmapLoaded(200, null, avatarPath, true);
        }
    };

    /**
     * Feeds the small avatar. A null bitmap from loadError marks the avatar as failed (state 3).
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        public void onBitmap(Bitmap res, int requestTag) {
            onAvatarBitmapLoaded(200, res, avatarPath, false);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            onBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {

        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            onAvatarBitmapLoaded(200, null, avatarPath, false);
        }
    };

    @Override
    public String getPageName() {
        return "Qbb_Baby_Info";
    }
}
