/*
 * Drives a screen that collects a baby's nickname, birthday, gender, the user's relationship to
 * the baby and an avatar. It then either creates a baby record, or, when opened from the pregnancy
 * flow, sends a born request for the baby with the given bid. onCreate picks one of two layouts
 * from the is_from_pgnt_main extra and wires listeners that write each choice into shared fields
 * such as gender, birthday, relationshipId and relativeTitle. On submit, an avatar file that is
 * present is uploaded first, and its callback, moved onto the UI thread, continues with the
 * BabyMgr create, update or born request. Replies arrive as looper messages matched against stored
 * request ids, after which the screen opens the invite screen or finishes with the baby id as its
 * result.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.NewBabyRes;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.relationship.RelationShipUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTTimePickerDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BabyCreateActivity extends BabyInfoBaseActivity
        implements View.OnTouchListener {
    private EditText birthdayEdit = null;
    private EditText nicknameEdit = null;
    private ViewGroup infoContainer;
    private TextView constellationView = null;
    /**
     * Starts at -1, meaning no relationship is chosen, and submitBaby refuses any value below
     * zero. It is later set to the mom or dad code, to the id returned by the relative list, or to
     * the value restored from saved state.
     */
    private int relationshipId = -1;
    /**
     * Holds "f", "m" or "n" as written by the gender listener. onCreate overwrites the default
     * with the baby_gender extra, so it is null when that extra is absent, and checkPgntInput
     * tests it with TextUtils.isEmpty.
     */
    private String gender = "f";
    private String relativeTitle;
    private CheckBox cbGirl;
    private CheckBox cbBoy;
    private CheckBox cbUnknow;
    private CheckBox cbRelativeMom;
    private CheckBox cbRelativeDad;
    private CheckBox cbRelativeOther;
    /**
     * Set only from the /baby/new reply. It is read by the edit path of saveBaby, by
     * hasBabyChanged and by goToInvite, so it stays null until a baby has been created on this
     * screen.
     */
    private Relative relative;
    private BTDatePickerDialog datePicker;
    private BTTimePickerDialog timePicker;
    private TextView birthdayView;
    /**
     * Zero means no baby exists yet. It comes from the intent, from saved state or from a
     * successful create, and the right title button treats any value above zero as "edit the baby
     * already created".
     */
    private long bid = 0;
    /**
     * -100L marks "no birthday picked" for the date and time pickers and for updateConstellation.
     * The pregnancy checks instead test birthday <= 0.
     */
    private long birthday = -100L;
    /**
     * Set by takeAvatarDone and cleared once a create or update finishes, so that hasBabyChanged
     * sees a new avatar even when no other field differs.
     */
    private boolean avatarChanged = false;
    private boolean fromPgnt = false;
    private boolean pgntNeedDialog = false;
    /**
     * birthHour and birthMinute only prefill the time picker with the last chosen time, starting
     * at 0:00.
     */
    private int birthHour;
    private int birthMinute;
    /**
     * Weight in kilograms parsed from weightEdit. Zero or less means "not given", and submitBorn
     * sends the value in grams.
     */
    private float weight;
    private MonitorEditText weightEdit;
    /**
     * Used only by buildStatsParams to tag the born statistics event.
     */
    private boolean fromForceBirth;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras are read first and saved state then overrides them, so a recreated
        // activity keeps the choices made before it was destroyed.
        Intent intent = getIntent();
        gender = intent.getStringExtra("baby_gender");
        fromPgnt = getIntent().getBooleanExtra("is_from_pgnt_main", false);
        pgntNeedDialog = getIntent().getBooleanExtra("pgnt_need_dialog", false);
        bid = getIntent().getLongExtra("bid", 0);
        fromForceBirth = getIntent().getBooleanExtra("is_from_force_birth", false);
        if (null != savedInstanceState) {
            relationshipId = savedInstanceState.getInt("new_baby_relationship_id", -1);
            gender = savedInstanceState.getString("new_baby_gender");
            relativeTitle = savedInstanceState.getString("new_baby_relative_title");
            birthday = savedInstanceState.getLong("new_baby_birthday", 0);
            bid = savedInstanceState.getLong("new_baby_bid", 0);
            fromPgnt = savedInstanceState.getBoolean("from_pgnt", false);
            fromForceBirth = savedInstanceState.getBoolean("from_force_birth", false);
        }
        setContentView(R.layout.babycreate);
        infoContainer = findViewById(R.id.baby_info);
        TitleBarV1 title = findViewById(R.id.title_bar);
        View babyInfoView;
        // The pregnancy flow gets the pgnt_create_baby layout, with a switch button, a birth-time
        // field and a weight field. The normal flow gets baby_create and a "next step" button in
        // the title bar. Both layouts must supply the shared views looked up below.
        if (fromPgnt) {
            title.setTitleText(R.string.str_title_bar_title_babyinfo);
            title.removeLeft();
            title.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            title.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    hideKeyboard(nicknameEdit);
                    hideKeyboard(birthdayEdit);
                    // Leaving the pregnancy screen removes avatar.jpg from the capture temp path,
                    // so a photo taken here is not left behind for a later visit.
                    File file = new File(Config.getCaptureTempPath(), "avatar.jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    finish();
                }
            });

            babyInfoView = LayoutInflater.from(this).inflate(R.layout.pgnt_create_baby, null);
            infoContainer.addView(babyInfoView);

            TextView change_btn = babyInfoView.findViewById(R.id.change_btn);
            change_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkPgntInput returns true when input is invalid and has already shown a
                    // toast, so the born request only goes ahead on false. With pgnt_need_dialog
                    // set, the user must first confirm in confirmBorn.
                    if (!(checkPgntInput())) {
                        if (pgntNeedDialog) {
                            logParentingEvent("Click_Switch", null, null);
                            confirmBorn();
                        } else {
                            submitBorn();
                        }
                    }
                }
            });
            birthdayView = babyInfoView.findViewById(R.id.birthday_et);
            birthdayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker();
                }
            });
            weightEdit = babyInfoView.findViewById(R.id.weight_et);
            weightEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits made inside afterTextChanged run this watcher again on the changed
                    // text. Each pass reads the current text fresh, and the exceptions from insert
                    // or delete are swallowed so typing is never interrupted.
                    if (s != null) {
                        String text = s.toString();
                        int index = text.indexOf(".");
                        int length = text.length();
                        // A value typed as ".5" becomes "0.5" so that Float.valueOf later sees a
                        // leading digit.
                        if (index == 0) {
                            try {
                                s.insert(0, "0");
                            } catch (Exception ignored) {
                            }
                        }
                        if (index >= 0) {
                            // keep at most three digits after the decimal point
                            if (length - index > 4) {
                                try {
                                    // Example: with "3.14159" the point sits at index 1 and the
                                    // length is 7. Since 7 - 1 = 6 > 4, characters 5 to 7 are
                                    // deleted, which leaves "3.141".
                                    int size = index + 4;
                                    s.delete(size, length);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            });

        } else {
            title.setTitleText(R.string.str_title_bar_title_babyinfo);
            title.removeLeft();
            title.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            title.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    hideKeyboard(nicknameEdit);
                    hideKeyboard(birthdayEdit);
                    finish();
                }
            });

            title.removeRight();
            title.addRightButton(R.string.select_next_step, R.drawable.bg_title_bar_right,
                    getResources().getColor(R.color.white));
            title.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    hideKeyboard(birthdayEdit);
                    // When bid is already set, a baby was created on an earlier pass through this
                    // screen. An unchanged form goes straight to the invite screen, and a changed
                    // one is sent as an update instead of a second create.
                    if (bid > 0) {
                        if (hasBabyChanged()) {
                            submitBaby(true);
                        } else {
                            goToInvite();
                        }
                    } else {
                        submitBaby(false);
                    }
                }
            });
            babyInfoView = LayoutInflater.from(this).inflate(R.layout.baby_create, null);
            infoContainer.addView(babyInfoView);
        }


        nicknameEdit = babyInfoView.findViewById(R.id.et_nickname);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Only a text longer than 20 characters triggers the trim. The cursor position is
                // passed on so Utils.afterBeyondMaxText can decide what to cut, and the limit tip
                // is shown even when that call returns an empty string and the text is left as
                // typed.
                if (null != s && s.length() > 20) {
                    String text = Utils.afterBeyondMaxText(nicknameEdit.getSelectionStart(),
                            20, s.toString());
                    if (!TextUtils.isEmpty(text)) {
                        nicknameEdit.setText(text);
                        nicknameEdit.setSelection(text.length());
                    }
                    CommonUI.showTipInfo(BabyCreateActivity.this, R.string.str_comment_text_count_limit);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        birthdayEdit = babyInfoView.findViewById(R.id.et_birthday);
        // TYPE_NULL keeps the soft keyboard from opening on this field. The onTouch handler of
        // this activity opens the date picker instead, so the text is only ever set by the picker.
        birthdayEdit.setInputType(InputType.TYPE_NULL);
        birthdayEdit.setOnTouchListener(this);

        constellationView = babyInfoView.findViewById(R.id.tv_xingzuo);

        cbGirl = babyInfoView.findViewById(R.id.cb_girl);
        cbBoy = babyInfoView.findViewById(R.id.cb_boy);
        cbUnknow = babyInfoView.findViewById(R.id.cb_unknow);
        cbRelativeMom = babyInfoView.findViewById(R.id.cb_relative_mom);
        cbRelativeDad = babyInfoView.findViewById(R.id.cb_relative_dad);
        cbRelativeOther = babyInfoView.findViewById(R.id.cb_relative_other);

        // resetViews runs before the check-change listeners are attached, so its setChecked calls
        // do not run them and do not change gender. It also sets relationshipId and relativeTitle
        // to the mother code, so any saved values are read back again after it.
        resetViews();
        // Restored again here because resetViews has just replaced both values with the mother
        // code.
        if (null != savedInstanceState) {
            relationshipId = savedInstanceState.getInt("new_baby_relationship_id", -1);
            relativeTitle = savedInstanceState.getString("new_baby_relative_title");
        }

        CompoundButton.OnCheckedChangeListener genderListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every box is cleared and enabled first, then only the box that became checked is
                // re-checked and disabled. Disabling it means a second tap cannot leave all three
                // boxes unchecked, so the three boxes act as one single-choice group. A call with
                // isChecked false just leaves them cleared.
                cbGirl.setChecked(false);
                cbGirl.setEnabled(true);
                cbBoy.setChecked(false);
                cbBoy.setEnabled(true);
                cbUnknow.setChecked(false);
                cbUnknow.setEnabled(true);
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.cb_girl:
                            cbGirl.setChecked(true);
                            cbGirl.setEnabled(false);
                            gender = "f";
                            break;
                        case R.id.cb_boy:
                            cbBoy.setChecked(true);
                            cbBoy.setEnabled(false);
                            gender = "m";
                            break;
                        case R.id.cb_unknow:
                            cbUnknow.setChecked(true);
                            cbUnknow.setEnabled(false);
                            gender = "n";
                            break;
                    }
                }
            }
        };

        cbGirl.setOnCheckedChangeListener(genderListener);
        cbBoy.setOnCheckedChangeListener(genderListener);
        cbUnknow.setOnCheckedChangeListener(genderListener);

        CompoundButton.OnCheckedChangeListener relationShipListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Works like the gender group, but only for mom and dad, which map to relationship
                // codes 0 and 1. The "other" box has its own click handler below that sets the id.
                cbRelativeMom.setChecked(false);
                cbRelativeMom.setEnabled(true);
                cbRelativeDad.setChecked(false);
                cbRelativeDad.setEnabled(true);
                cbRelativeOther.setChecked(false);
                cbRelativeOther.setEnabled(true);
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.cb_relative_mom:
                            cbRelativeMom.setChecked(true);
                            cbRelativeMom.setEnabled(false);
                            relationshipId = RelationShipUtils.getRelationshipIdByCode(0);
                            relativeTitle = RelationShipUtils.getTitleByRsCode(0);
                            break;
                        case R.id.cb_relative_dad:
                            cbRelativeDad.setChecked(true);
                            cbRelativeDad.setEnabled(false);
                            relationshipId = RelationShipUtils.getRelationshipIdByCode(1);
                            relativeTitle = RelationShipUtils.getTitleByRsCode(1);
                            break;
                    }
                }
            }
        };
        cbRelativeMom.setOnCheckedChangeListener(relationShipListener);
        cbRelativeDad.setOnCheckedChangeListener(relationShipListener);
        cbRelativeOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the id chosen from the relative list on an earlier visit. If a
                // usable id is present, other than the value 1000, which is handled like no tag,
                // it is selected again at once. Either way the relative list is then opened so the
                // user can pick or change it.
                Integer realRsTag = (Integer) cbRelativeOther.getTag(R.id.tag_relation_ship_id);
                if (null != realRsTag && realRsTag != 1000) {
                    cbRelativeMom.setChecked(false);
                    cbRelativeMom.setEnabled(true);
                    cbRelativeDad.setChecked(false);
                    cbRelativeDad.setEnabled(true);
                    cbRelativeOther.setChecked(true);
                    relationshipId = realRsTag;
                    relativeTitle = Utils.getTitleByRelationship(relationshipId);
                    updateRelativeTitle();
                } else {
                    cbRelativeOther.setChecked(false);
                }
                openRelativeList();
            }
        });
        mAvatarView = babyInfoView.findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSelectionDlg();
            }
        });
        // The default image shows until loadAvatar or loadAvatar2 replaces it, and it stays if a
        // load fails, because showCircleAvatar ignores a null bitmap.
        mAvatarView.setImageResource(R.drawable.ic_default_avatar);
        if (existAvatar()) {
            loadAvatar();
        }

        // Rebuilds the relationship boxes from a restored id. Utils.getRelaCode returning 0 means
        // mom and 1 means dad. Any other code checks "other", shows the saved title on it and
        // stores the id in its tag for the click handler.
        if (relationshipId > 0) {
            int code = Utils.getRelaCode(relationshipId);
            if (code == 0) {
                cbRelativeMom.setChecked(true);
                cbRelativeMom.setEnabled(false);
            } else if (code == 1) {
                cbRelativeDad.setChecked(true);
                cbRelativeDad.setEnabled(false);
            } else {
                cbRelativeMom.setChecked(false);
                cbRelativeMom.setEnabled(true);
                cbRelativeOther.setChecked(true);
                cbRelativeOther.setText(relativeTitle);
                cbRelativeOther.setTag(R.id.tag_relation_ship_id, relationshipId);
            }
        }
        if (birthday != -100L) {
            updateConstellation(birthday);
        }
        if (fromPgnt) {
            // In the pregnancy flow the baby already exists, so its stored avatar is shown. The
            // default girl check is cleared, while the gender field keeps whatever value the
            // intent or saved state gave it.
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
            if (baby != null) {
                cbGirl.setChecked(false);
                cbBoy.setChecked(false);
                loadAvatar2(baby.getAvatar());
            }
        }
        // The date picker is built once here and reused by every showDatePicker call, and
        // releaseDatePicker destroys it in onDestroy.
        initDatePicker();
    }

    private void showTimePicker() {
        if (timePicker == null) {
            timePicker = new BTTimePickerDialog(BabyCreateActivity.this, true);
        }
        // Only the time of day is picked here. The date part is taken from the current birthday,
        // or from today when none is set, and is captured when the picker opens, not when a time
        // is chosen.
        Calendar calendar = Calendar.getInstance();
        if (birthday != -100L) {
            calendar.setTimeInMillis(birthday);
        }
        timePicker.setTime(birthHour, birthMinute);
        timePicker.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
            @Override
            public void onTimeSeted(int hour, int minute) {
                Calendar sCalendar = Calendar.getInstance();
                sCalendar.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
                // set(y, m, d, h, min) keeps the seconds and milliseconds of the current clock.
                // For 00:00 both are forced to 1, so the stored time is never exactly midnight,
                // unlike the values showDatePicker builds with all time fields zeroed.
                if (hour == 0 && minute == 0) {
                    //00:00
                    sCalendar.set(Calendar.SECOND, 1);
                    sCalendar.set(Calendar.MILLISECOND, 1);
                }
                if (birthdayView != null) {
                    birthdayView.setText(String.format(getResources().getString(
                            R.string.str_baby_birthday_moment),
                            sCalendar.getTime()));
                }
                // Storing the millis here is what later satisfies the birthday <= 0 checks in
                // checkPgntInput and submitBorn.
                birthday = sCalendar.getTimeInMillis();
                birthHour = hour;
                birthMinute = minute;
            }
        });
        timePicker.show();
    }

    private void initDatePicker() {
        if (datePicker == null) {
            // Builds the picker once. The 0 and the current time are passed as given to
            // BTDatePickerDialog.
            datePicker = new BTDatePickerDialog(this, true, 0,
                    System.currentTimeMillis());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void showDatePicker() {
        if (datePicker != null) {
            hideKeyboard(nicknameEdit);
            Calendar calendar = Calendar.getInstance();
            // Opens on the chosen birthday, or on today when it is still the -100L sentinel.
            if (birthday != -100L) {
                calendar.setTimeInMillis(birthday);
            } else {
                calendar.setTime(new Date());
            }
            // setDate takes a 1-based month, but the month handed to onBTDateSet is used as
            // 0-based. For example, picking March 5 arrives as month 2: calendar.set(year, 2, 5)
            // gives March, and getConstellation and calLunarDate receive 3 and 5.
            datePicker.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    if (birthdayEdit != null) {
                        final Calendar calendar = Calendar.getInstance();
                        // The birthday is stored as the picked day with every time field zeroed,
                        // which also wipes any time chosen earlier.
                        calendar.set(year, month, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Date date = calendar.getTime();
                        long time = date.getTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                getResources().getString(R.string.data_format_3));
                        String showDate = dateFormat.format(date);
                        //农历生日
                        String lunarStr = "";
                        //星座
                        String constellation = "";
                        birthday = time;
                        // A date after the current time is treated as a due date, and both strings
                        // come from BTDateUtils.getDueDateString with different flags. Past dates
                        // get a star sign and a lunar month plus day instead, taken from indexes 1
                        // and 2 of calLunarDate's result.
                        if (birthday > System.currentTimeMillis()) {
                            lunarStr = BTDateUtils.getDueDateString(BabyCreateActivity.this, new Date(birthday), null, false, false);
                            constellation = BTDateUtils.getDueDateString(BabyCreateActivity.this, new Date(birthday), null, true, true);
                        } else {
                            //计算星座
                            constellation = DateUtils.getConstellation(BabyCreateActivity.this, month + 1, day);
                            long[] lunarDay = DateUtils.calLunarDate(year, month + 1, day);
                            if (lunarDay != null) {
                                lunarStr = DateUtils.getLunarMonth(BabyCreateActivity.this, (int) lunarDay[1])
                                        + DateUtils.getLunarDay(BabyCreateActivity.this, (int) lunarDay[2]);
                            }
                        }
                        birthdayEdit.setText(showDate);
                        birthdayEdit.requestFocus();
                        birthdayEdit.setSelection(showDate.length());
                        // When both strings are equal, for example both still empty because
                        // calLunarDate returned null and the constellation was empty too, only one
                        // is shown instead of formatting the pair.
                        if (lunarStr.equals(constellation)) {
                            constellationView.setText(lunarStr);
                        } else {
                            constellationView.setText(getResources()
                                    .getString(R.string.str_babyinfo_xingzuo_and_nong,
                                            lunarStr, constellation));
                        }
                    }
                }
            });
            datePicker.show();
        }
    }

    private int avatarLoadTag;

    private void loadAvatar2(String uri) {
        // A fresh tag is made on every call, so AvatarTarget drops any result carrying an older
        // tag and only the latest request can change the avatar view.
        avatarLoadTag = Request.generateRequestTag();
        if (!TextUtils.isEmpty(uri)) {
            String loadUrl = null;
            String localUrl = null;
            // URIs containing "http" are loaded directly from the network and cached in the
            // pregnancy cache directory under an MD5 of the URI joined with bid. If hashing fails,
            // the cached name falls back to the bid alone.
            boolean isOk = uri.contains("http");
            if (isOk) {
                String tmpA;
                loadUrl = uri;
                File file = new File(Config.getPregnentCachePath());
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    tmpA = new MD5Digest().md5crypt(uri+bid);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    tmpA = null;
                }
                if (TextUtils.isEmpty(tmpA)) {
                    localUrl = Config.getPregnentCachePath() + File.separator + bid + ".jpg";
                } else {
                    localUrl = Config.getPregnentCachePath() + File.separator + tmpA + ".jpg";
                }
            } else {
                try {
                    // Any other value is parsed into FileData, and ImageUrlUtil supplies a
                    // download URL at index 0 and a local file path at index 1, sized to the
                    // avatar view. A parse that yields null ends the load without touching the
                    // view.
                    FileData fd = FileDataUtils.createFileData(uri);
                    if (fd != null) {
                        String[] urls = ImageUrlUtil.getFitinImageUrl(fd, mAvatarWidth, mAvatarHeight, true);
                        if (urls != null) {
                            loadUrl = urls[0];
                            localUrl = urls[1];
                        }
                    } else
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                    localUrl = null;
                }
            }
            // Nothing is requested without a local path, which happens when parsing threw or no
            // URLs came back.
            if (localUrl != null) {
                BTImageLoader.loadImage(this, loadUrl, localUrl, 2,
                        mAvatarWidth, mAvatarHeight, avatarTarget, avatarLoadTag);
            }
        }
    }

    /**
     * Receives avatar load results from BTImageLoader. Both the success and error paths compare
     * the tag against avatarLoadTag, so an earlier, slower load cannot overwrite a newer one.
     */
    private class AvatarTarget implements ITarget<Bitmap> {
        AvatarTarget() {
        }

        @Override
        public void loadResult(Bitmap result, int loadTag) {
            onBitmapLoaded(result, loadTag);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadTag) {
            if (avatarLoadTag != loadTag) {
                return;
            }
            // With a null bitmap showCircleAvatar changes nothing, so a failed load leaves the
            // image that was already showing.
            showCircleAvatar(0, null);
        }

        public void onBitmapLoaded(Bitmap bitmap, int loadTag) {
            if (avatarLoadTag != loadTag) {
                return;
            }
            showCircleAvatar(0, bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int loadTag) {
        }

    }

    private AvatarTarget avatarTarget = new AvatarTarget();

    private void showCircleAvatar(int type, Bitmap bitmap) {
        // Successful loads are cut into a circle. If that yields null, the pregnancy default image
        // is shown. A null input or an OutOfMemoryException leaves the current image untouched.
        if (bitmap != null) {
            try {
                Bitmap bm = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                if (bm != null) {
                    mAvatarView.setImageDrawable(new BitmapDrawable(getResources(), bm));
                } else {
                    mAvatarView.setImageResource(R.drawable.ic_pgnt_shouye_default);
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the form into its starting state: empty text, girl and mom checked and locked, and the
     * "other" box showing its default label. The nickname cursor stays hidden until the field is
     * first touched.
     */
    private void resetViews() {
        if (nicknameEdit != null) {
            nicknameEdit.setText("");
            //去掉光标
            nicknameEdit.setCursorVisible(false);
            nicknameEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.et_nickname) {
                        //编辑时显示光标
                        nicknameEdit.setCursorVisible(true);
                    }
                    return false;
                }
            });
        }
        if (birthdayEdit != null) {
            birthdayEdit.setText("");
        }
        if (constellationView != null) {
            constellationView.setText("");
        }
        if (cbGirl != null) {
            cbGirl.setChecked(true);
            cbGirl.setEnabled(false);
        }
        if (cbRelativeMom != null) {
            cbRelativeMom.setChecked(true);
            cbRelativeMom.setEnabled(false);
        }
        if (cbRelativeOther != null) {
            cbRelativeOther.setText(getResources().getString(R.string.str_other));
        }
        // Keeps the fields in step with the mom box checked just above, so a form that is never
        // touched still submits with the mother relationship.
        relativeTitle = RelationShipUtils.getTitleByRsCode(0);
        relationshipId = RelationShipUtils.getRelationshipIdByCode(0);
    }

    /**
     * 计算并更新星座
     */
    private void updateConstellation(long edcTime) {
        String lunarStr = "";
        String constellation = "";
        // Uses the same future-versus-past rule as the date picker callback, but starts from a
        // stored timestamp. It is used when a birthday is restored in onCreate, where the picker
        // callback has not run.
        if (edcTime > System.currentTimeMillis()) {
            lunarStr = BTDateUtils.getDueDateString(this, new Date(edcTime), null, false, false);
            constellation = BTDateUtils.getDueDateString(this, new Date(edcTime), null, true, true);
        } else {
            //计算星座
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(edcTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            constellation = DateUtils.getConstellation(this, month, day);
            long[] lunarDay = DateUtils.calLunarDate(year, month, day);
            if (lunarDay != null) {
                lunarStr = DateUtils.getLunarMonth(this, (int) lunarDay[1])
                        + DateUtils.getLunarDay(this, (int) lunarDay[2]);
            }
        }
        if (lunarStr.equals(constellation)) {
            constellationView.setText(lunarStr);
        } else {
            constellationView.setText(getResources()
                    .getString(R.string.str_babyinfo_xingzuo_and_nong,
                            lunarStr, constellation));
        }
    }

    private void openRelativeList() {
        Intent intent = new Intent(this, RelativeCodeList.class);
        intent.putExtra("from_create_baby", true);
        // Request code 47 is matched in onActivityResult, which reads back the chosen relationship
        // id.
        startActivityForResult(intent, 47);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or the restore there silently falls
        // back to its defaults.
        outState.putInt("new_baby_relationship_id", relationshipId);
        outState.putString("new_baby_gender", gender);
        outState.putString("new_baby_relative_title", relativeTitle);
        outState.putLong("new_baby_birthday", birthday);
        outState.putLong("new_baby_bid", bid);
        outState.putBoolean("from_pgnt", fromPgnt);
        outState.putBoolean("from_force_birth", fromForceBirth);
    }

    /**
     * Checks run in order and stop at the first failure with a tip: nickname, birthday text,
     * relationship id, relative title, then a duplicate nickname. editBaby true sends an update of
     * the baby with bid, and false sends a create.
     */
    private void submitBaby(boolean editBaby) {
        String name = "";
        if (nicknameEdit != null) {
            name = nicknameEdit.getText().toString().trim();
        }
        if (TextUtils.isEmpty(name)) {
            CommonUI.showTipInfo(this, R.string.error_babyinfo_no_nick);
            return;
        }
        if (birthdayEdit != null) {
            String birthStr = birthdayEdit.getText().toString().trim();
            if (birthStr.equals("")) {
                CommonUI.showTipInfo(this, R.string.error_babyinfo_no_birth);
                return;
            }
        }
        if (relationshipId < 0) {
            CommonUI.showTipInfo(this, R.string.error_relative_rec_no_relationship);
            return;
        }
        if (relativeTitle == null || relativeTitle.equals("")) {
            CommonUI.showTipInfo(this, R.string.error_babyinfo_no_title);
            return;
        }
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        // Any baby already known to BabyMgr under this nickname blocks the submit. The dialog only
        // returns focus to the nickname field.
        if (babyMgr.isBabyExist(name)) {
            showBabyExistDialog(name);
            return;
        }
        // Cleared at each submit because the wait dialog's cancel sets it, and the upload and
        // reply handlers ignore results while it is true.
        mCancelled = false;

        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("Relationship", Integer.toString(relationshipId));
        infos.put("Nickname", relativeTitle);
        infos.put("Gender", gender);
        // Age is the difference of the two Date.getYear values, so only calendar years count: a
        // birthday in December gives 1 as early as the next January.
        infos.put("Age", Integer.toString(new Date().getYear() - new Date(birthday).getYear()));
        infos.put("Avatar", existAvatar() ? "YES" : "NO");
        infos.put("Cover", existCover() ? "YES" : "NO");
        Flurry.logEvent("Create baby", infos);

        // The avatar is uploaded first only when a local avatar exists and no upload is already
        // running. The upload callback is moved onto the UI thread before onAvatarUploaded
        // continues with saveBaby. Otherwise the baby is saved at once, and either way the wait
        // dialog opens.
        if (existAvatar() && mUploadAvatarId == 0) {
            final String fName = relativeTitle;
            mUploadAvatarId = babyMgr.uploadAvatar(mAvatarFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(int errorCode, int avatarRequestId, FileData fileData) {
                    final int finalErrorCode = errorCode;
                    final int finalRequestId = avatarRequestId;
                    final FileData finalFileData = fileData;
                    final String finalFName = fName;
                    final boolean finalEditBaby = editBaby;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(finalErrorCode, finalRequestId, finalFileData, finalFName, finalEditBaby);
                        }
                    });
                }
            });
        } else {
            saveBaby(relativeTitle, editBaby);
        }
        showWaitDialog();
    }

    private void showBabyExistDialog(String name) {
        String msg = getResources().getString(R.string.str_babylist_create_baby_exist, name);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), msg,
                R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (nicknameEdit != null) {
                            nicknameEdit.requestFocus();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Edit mode starts from BabyMgr's cached baby for bid, while create mode starts from an empty
     * BabyData. Both then receive the nickname, birthday, gender, relationship, and the uploaded
     * avatar or cover JSON when one exists.
     */
    private void saveBaby(String fName, boolean editBaby) {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData baby;
        if (editBaby) {
            baby = babyMgr.getBaby(bid);
        } else {
            baby = new BabyData();
        }
        if (nicknameEdit != null) {
            baby.setNickName(nicknameEdit.getText().toString().trim());
        }
        baby.setBirthday(new Date(birthday));
        // A birthday later than today's date with its time zeroed by
        // DateUtils.getCustomTimeInMillis is also stored as the expected delivery time.
        final long todayTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        if (birthday > todayTime) {
            baby.setEdcTime(new Date(birthday));
        }
        baby.setGender(gender);
        Integer oldRelationship = baby.getRelationship();
        baby.setRelationship(relationshipId);
        baby.setRight(1);
        if (mAvatar != null) {
            baby.setAvatar(mAvatar);
        }
        if (mCover != null) {
            baby.setCover(mCover);
        }
        if (editBaby) {
            babyUpdateRequestId = babyMgr.updateBabyData(baby, 0);
            // The relative record is only updated when it is known and either its title differs
            // from relativeTitle or the baby's earlier relationship differs from the new one. When
            // that does not happen, relativeUpdateRequestId stays 0.
            if (relative != null
                    && ((!TextUtils.isEmpty(relative.getTitle()) && !relative.getTitle().equals(relativeTitle))
                    || (oldRelationship != null && oldRelationship != relationshipId))) {
                relative.setTitle(relativeTitle);
                relative.setRelationship(relationshipId);
                relativeUpdateRequestId = babyMgr.updateRelativeInfo(relative, false, true);
            }
        } else {
            // The nickname is the baby field, while fName, the relative title, is passed
            // separately to createBaby. The returned id is what the /baby/new receiver matches.
            mRequestId = babyMgr.createBaby(baby, fName);
        }
    }

    private void onAvatarUploaded(int errorCode, int avatarRequestId,
                                  FileData fileData, String name, boolean editBaby) {
        // Only the reply for the current upload is used, and only if the wait dialog was not
        // cancelled. Clearing mUploadAvatarId lets a later submit upload again.
        if (avatarRequestId == mUploadAvatarId
                && 0 != mUploadAvatarId
                && !mCancelled) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(errorCode)) {
                if (null != fileData) {
                    mAvatar = GsonUtil.createGson().toJson(fileData);
                }
            } else if (ErrorCode.isError(errorCode) && !mCancelled) {
                hideWaitDialog();
            }
            // saveBaby runs whether the upload succeeded or not. On success mAvatar holds the
            // FileData as JSON, which saveBaby copies into the baby.
            saveBaby(name, editBaby);
        }
    }

    /**
     * These two ids track the edit path's pair of requests. Zero means no request of that kind is
     * outstanding.
     */
    private int babyUpdateRequestId = 0;
    private int relativeUpdateRequestId = 0;

    /**
     * Each reply clears its own id, and only the reply that finds the other id already zero moves
     * on. Example: with both requests sent, the baby reply clears its id but waits, then the
     * relative reply clears its id and opens the invite screen. When no relative update was sent,
     * the baby reply moves on alone.
     */
    private void onBabyInfoUpdated(int requestId) {
        if (requestId == babyUpdateRequestId && babyUpdateRequestId != 0) {
            babyUpdateRequestId = 0;
            if (relativeUpdateRequestId == 0) {
                avatarChanged = false;
                hideWaitDialog();
                goToInvite();
            }
        }
    }

    private void onRelativeUpdated(int requestId) {
        if (requestId == relativeUpdateRequestId && relativeUpdateRequestId != 0) {
            relativeUpdateRequestId = 0;
            if (babyUpdateRequestId == 0) {
                avatarChanged = false;
                hideWaitDialog();
                goToInvite();
            }
        }
    }

    /**
     * If the relative title equals the mom string the invite screen is asked to invite a dad, and
     * if it equals the dad string to invite a mom. Any other title, or no relative, sends
     * is_invite_dad false.
     */
    private void goToInvite() {
        Intent intent = new Intent(BabyCreateActivity.this, SendInvite.class);
        intent.putExtra("is_new_baby", true);
        intent.putExtra("from_create_baby", true);
        intent.putExtra("bid", bid);
        if (relative != null) {
            if (!TextUtils.isEmpty(relative.getTitle())
                    && relative.getTitle().equals(getResources().getString(R.string.str_mom))) {
                intent.putExtra("is_invite_dad", true);
            } else if (!TextUtils.isEmpty(relative.getTitle())
                    && relative.getTitle().equals(getResources().getString(R.string.str_dad))) {
                intent.putExtra("is_invite_mom", true);
            } else {
                intent.putExtra("is_invite_dad", false);
            }
        } else {
            intent.putExtra("is_invite_dad", false);
        }
        // Request code 39 comes back to onActivityResult, which refreshes the baby's activity list
        // before finishing.
        startActivityForResult(intent, 39);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message message) {
                hideWaitDialog();
                // The wait dialog is hidden for every /baby/new message, but only the reply to
                // this screen's create request is handled.
                if (message.getData().getInt("requestId", 0) == mRequestId) {
                    if (mCancelled) {
                        return;
                    }
                    if (isMessageOK(message)) {
                        avatarChanged = false;
                        NewBabyRes newBaby = (NewBabyRes) message.obj;
                        // The reply supplies the new bid and relative. mRequestId is then reused
                        // for the activity list refresh, so the /acti/get receiver below
                        // recognises that reply and finishes the screen.
                        relative = newBaby.getRelative();
                        try {
                            bid = newBaby.getBID();
                        } catch (Exception e) {
                            bid = 0;
                        }
                        Flurry.logEvent("Create baby successfully");
                        mRequestId = BTEngine.singleton().getActivityMgr()
                                .refreshActivityList(bid,
                                        "baby", 0, 0);
                        showWaitDialog();
                    } else if (isMessageError(message)) {
                        // Network failures show the message for their error code, and all other
                        // failures show one generic "add baby failed" text.
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(BabyCreateActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(BabyCreateActivity.this,
                                    getResources().getString(R.string.str_add_baby_failed));
                        }
                    }
                }
            }
        });

        // Request ids are filtered inside onBabyInfoUpdated. Any failure hides the dialog and
        // shows the error code, unless the wait was cancelled.
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (mCancelled) {
                    return;
                }
                if (isMessageOK(msg)) {
                    onBabyInfoUpdated(requestId);
                } else {
                    hideWaitDialog();
                    CommonUI.showError(BabyCreateActivity.this, msg.arg1);
                }
            }
        });

        // The relative reply does not look at mCancelled. On failure the server's error text is
        // preferred, with the error code as fallback.
        registerMessageReceiver("/baby/relative/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            Flurry.logEvent("Update Relationship info successfully");
                            int requestId = msg.getData().getInt("requestId", 0);
                            onRelativeUpdated(requestId);
                        } else {
                            hideWaitDialog();
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(BabyCreateActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(BabyCreateActivity.this, msg.arg1);
                            }
                        }
                    }
                });

        // Reached after a create or after returning from the invite screen. The matching reply
        // ends this screen with bid in the RESULT_OK intent.
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message message) {
                if (message.getData().getInt("requestId", 0) == mRequestId) {
                    hideWaitDialog();
                    Intent intent = new Intent();
                    intent.putExtra("bid", bid);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }
        });
        // A successful born reply logs the switch, finishes with bid through finishWithResult, and
        // asks BabyMgr to refresh the baby and class lists.
        registerMessageReceiver("/baby/born", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(message)) {
                    logParentingEvent("Switch", null, buildStatsParams());
                    finishWithResult();
                    BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                } else {
                    CommonUI.showError(BabyCreateActivity.this, getErrorInfo(message));
                }
            }
        });
    }

    @Override
    protected void takeCoverDone() {
        // Clearing mUploadCoverId and mCover marks the new cover as not yet uploaded, so the next
        // save does not send the previous cover.
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("From", "new");
        if (mCamera) {
            infos.put("Type", "camera");
        } else {
            infos.put("Type", "gallery");
        }
        Flurry.logEvent("Set cover", infos);
        mUploadCoverId = 0;
        mCover = null;
        loadCover();
    }

    @Override
    protected void takeAvatarDone() {
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("From", "new");
        if (mCamera) {
            infos.put("Type", "camera");
        } else {
            infos.put("Type", "gallery");
        }
        Flurry.logEvent("Set avatar", infos);
        // Clearing the upload id and the uploaded JSON makes the next submit upload the newly
        // taken picture rather than reuse an earlier result.
        mUploadAvatarId = 0;
        mAvatar = null;
        loadAvatar();
        avatarChanged = true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 47:
                    if (data != null) {
                        // The relative list returns its choice under result_data_relation_ship_id.
                        // A negative value leaves "other" unchecked, and the mom and dad boxes
                        // keep their state.
                        relationshipId = data.getIntExtra("result_data_relation_ship_id", -1);
                        if (relationshipId >= 0) {
                            relativeTitle = Utils.getTitleByRelationship(relationshipId);
                            cbRelativeMom.setChecked(false);
                            cbRelativeMom.setEnabled(true);
                            cbRelativeDad.setChecked(false);
                            cbRelativeDad.setEnabled(true);
                            cbRelativeOther.setChecked(true);
                            // The id is kept in the tag so the click handler on "other" can
                            // reselect it without reopening the list.
                            cbRelativeOther.setTag(R.id.tag_relation_ship_id, relationshipId);
                            cbRelativeOther.setText(relativeTitle);
                            updateRelativeTitle();
                        } else {
                            cbRelativeOther.setChecked(false);
                        }
                    }
                    break;
                // Coming back from the invite screen with RESULT_OK refreshes the activity list.
                // The /acti/get reply then finishes this screen.
                case 39:
                    mRequestId = BTEngine.singleton().getActivityMgr()
                            .refreshActivityList(bid, "baby", 0, 0);
                    showWaitDialog();
                    break;
                // The RESULT_OK data for request 129 is passed straight through as this screen's
                // own result before finishing.
                case 129:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    /**
     * For relationships that Utils.isOlder accepts, the title comes from the relationship table.
     * For the others, the user's screen name is used, unless it is empty or equals the placeholder
     * "no nickname" string, in which case the current title is kept.
     */
    private void updateRelativeTitle() {
        if (relationshipId >= 0) {
            if (Utils.isOlder(relationshipId)) {
                relativeTitle = Utils.getTitleByRelationship(relationshipId);
            } else {
                UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
                if (null != userData) {
                    if (!TextUtils.isEmpty(userData.getScreenName())
                            && !getString(R.string.str_account_info_nick_null).equals(userData.getScreenName())) {
                        relativeTitle = userData.getScreenName();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The picker is destroyed after the base teardown so it does not outlive the activity.
        releaseDatePicker();
    }

    private void releaseDatePicker() {
        if (datePicker != null) {
            datePicker.destory();
        }
    }

    @Override
    public void showWaitDialog() {
        // Cancelling the wait sets mCancelled, which makes the upload and reply handlers drop late
        // results. It also clears the upload id and cancels the request held in mRequestId.
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                mCancelled = true;
                mUploadAvatarId = 0;
                BTEngine.singleton().getBabyMgr().cancelRequest(mRequestId);
                mRequestId = 0;
            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The picker opens when the finger lifts on the birthday field. Returning false lets the
        // EditText still handle the touch itself, including focus.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.et_birthday) {
                showDatePicker();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the screen, in both the normal and pregnancy flows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Compares the form with BabyMgr's cached baby for bid, and returns false when that baby is
     * not cached. The checks run in order and stop at the first difference: nickname, birthday as
     * a day, gender, relationship id, relative title, then a newly taken avatar.
     */
    private boolean hasBabyChanged() {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        if (baby == null) return false;
        boolean changed = false;
        String nickname = baby.getNickName();
        Date birthdayDate = baby.getBirthday();
        String babyGender = baby.getGender();
        int rs = -1;
        if (baby.getRelationship() != null) {
            rs = baby.getRelationship();
        }
        if (nicknameEdit != null && !nickname.equals(nicknameEdit.getText().toString().trim())) {
            changed = true;
        }
        // Both timestamps are reduced by getCustomTimeInMillis with zero time fields, so a
        // different time on the same day does not count as a change.
        if (!changed && DateUtils.getCustomTimeInMillis(birthdayDate, 0, 0, 0, 0)
                != DateUtils.getCustomTimeInMillis(new Date(birthday), 0, 0, 0, 0)) {
            changed = true;
        }
        if (!changed && !babyGender.equals(gender)) {
            changed = true;
        }
        if (!changed && rs != relationshipId) {
            changed = true;
        }
        if (!changed && relative != null && !TextUtils.isEmpty(relative.getTitle())
                && !relative.getTitle().equals(relativeTitle)) {
            changed = true;
        }
        if (!changed && avatarChanged) {
            changed = true;
        }
        return changed;
    }

    private void hideKeyboard(EditText edit) {
        KeyBoardUtils.hideSoftKeyBoard(BabyCreateActivity.this, edit);
    }

    /**
     * Returns true, after showing a toast, when the pregnancy input is invalid, and false when it
     * may be submitted. Outside the pregnancy flow it always returns false.
     */
    private boolean checkPgntInput() {
        if (fromPgnt) {
            String name = "";
            if (nicknameEdit != null) {
                name = nicknameEdit.getText().toString().trim();
            }
            if (TextUtils.isEmpty(name)) {
                CommonUI.showCenterToast(this, R.string.str_pgnt_name_empty);
                return true;
            }
            if (TextUtils.isEmpty(gender)) {
                CommonUI.showCenterToast(this, R.string.str_pgnt_gender_empty);
                return true;
            }
            if (birthday <= 0) {
                CommonUI.showCenterToast(this, R.string.str_pgnt_birth_empty);
                return true;
            }
            if (weightEdit != null) {
                String w = weightEdit.getText().toString().trim();
                weight = 0;
                if (!TextUtils.isEmpty(w)) {
                    try {
                        // An empty or unparseable field leaves weight at 0.
                        weight = Float.valueOf(w);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A weight of zero or less counts as "not given" and passes. Any other value must lie
            // from 0.5 up to but not including 10 kilograms, so 0.3 and 10 are refused while 3.25
            // passes.
            if (!(weight <= 0) && (weight < 0.500 || weight >= 10.000f)) {
                CommonUI.showCenterToast(this, R.string.growth_pls_input_weight_correctly);
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the validation of checkPgntInput and fills the cached baby for bid, or a new
     * BabyData if none is cached. It then uploads the avatar first, as submitBaby does, or sends
     * the born request directly.
     */
    private void submitBorn() {
        if (fromPgnt) {
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            BabyData baby = babyMgr.getBaby(bid);
            if (baby == null) {
                baby = new BabyData();
            }
            String name = "";
            if (nicknameEdit != null) {
                name = nicknameEdit.getText().toString().trim();
            }
            if (TextUtils.isEmpty(name)) {
                CommonUI.showCenterToast(this, R.string.str_pgnt_name_empty);
                return;
            }
            baby.setNickName(name);
            if (TextUtils.isEmpty(gender)) {
                CommonUI.showCenterToast(this, R.string.str_pgnt_gender_empty);
                return;
            }
            baby.setGender(gender);
            if (birthday <= 0) {
                CommonUI.showCenterToast(this, R.string.str_pgnt_birth_empty);
                return;
            }
            baby.setBirthday(new Date(birthday));
            if (weightEdit != null) {
                String w = weightEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(w)) {
                    try {
                        weight = Float.valueOf(w);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A weight not given is sent as null. A valid one is sent in grams: 3.25 kilograms
            // becomes (int) 3250.0 = 3250.
            if (weight <= 0) {
                baby.setWeight(null);
            } else {
                if (weight < 0.500 || weight >= 10.000f) {
                    CommonUI.showCenterToast(this, R.string.growth_pls_input_weight_correctly);
                    return;
                } else {
                    baby.setWeight((int) (weight * 1000f));
                }
            }
            // The BabyData built here is captured for the upload callback, which fills in the
            // avatar and sends the born request on the UI thread.
            if (existAvatar() && mUploadAvatarId == 0) {
                final BabyData babyData = baby;
                mUploadAvatarId = babyMgr.uploadAvatar(mAvatarFile, new BabyMgr.FileUploadListener() {
                    @Override
                    public void onFileUpload(int errorCode, int avatarRequestId, FileData fileData) {
                        final int finalErrorCode = errorCode;
                        final int finalRequestId = avatarRequestId;
                        final FileData finalFileData = fileData;
                        final BabyData finalBaby = babyData;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAvatarUploadedForBorn(finalErrorCode, finalRequestId, finalFileData, finalBaby);
                            }
                        });
                    }
                });
            } else {
                babyMgr.requestBabyBorn(baby);
            }
            showWaitDialog();
        }
    }

    private void onAvatarUploadedForBorn(int errorCode, int avatarRequestId,
                                         FileData fileData, BabyData babyData) {
        if (avatarRequestId == mUploadAvatarId
                && 0 != mUploadAvatarId
                && !mCancelled) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(errorCode)) {
                if (null != fileData) {
                    mAvatar = GsonUtil.createGson().toJson(fileData);
                }
            } else if (ErrorCode.isError(errorCode) && !mCancelled) {
                hideWaitDialog();
            }
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            // mAvatar holds the uploaded FileData JSON on success, or whatever value it held
            // before when the upload failed.
            babyData.setAvatar(mAvatar);
            babyMgr.requestBabyBorn(babyData);
        }
    }

    /**
     * Only the pregnancy flow returns a result from here. The normal flow finishes through the
     * /acti/get receiver instead.
     */
    private void finishWithResult() {
        if (fromPgnt) {
            Intent intent = new Intent();
            intent.putExtra("bid", bid);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Confirmation step used when pgnt_need_dialog is set. Only the positive button continues to
     * submitBorn.
     */
    private void confirmBorn() {
        BTDialog.showCommonHDialog(this,
                R.string.str_pgnt_born_dlg_msg,
                true,
                R.string.str_confirm,
                R.string.cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        submitBorn();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<>();
        // Bhv_Type is "1" for the pregnancy flow and "0" for normal creation.
        map.put("Bhv_Type", String.valueOf(fromPgnt ? "1" : "0"));
        logParentingEvent("View", null, map);
    }

    private HashMap<String, String> buildStatsParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bid));
        // Type is "1" when the screen was opened through the forced birth path, and "0" otherwise.
        if (fromForceBirth) {
            map.put("Type", "1");
        } else {
            map.put("Type", "0");
        }
        return map;
    }

    private void logParentingEvent(String action, String type, HashMap<String, String> params) {
        // Every statistics event from this screen is tagged with the page name returned by
        // getPageName.
        AliAnalytics.logParentingV3(getPageName(), action, type, params);
    }

    @Override
    public String getPageName() {
        return "Create_Baby";
    }
    
}
