/*
 * Runs one screen that creates or edits a class activity of three kinds, chosen by the intent's
 * add type: 1 builds a notice item, 2 a praise item and 3 a homework item. Photos or one video can
 * go with any kind, and praise or homework can also carry a recorded audio clip. In edit mode,
 * initEditActivityInfo loads the stored activity and populateEditFields copies it into the
 * inherited editor fields, plus "original" copies used to detect changes. saveActivity validates
 * the screen state, then createNewActivity or buildEditedActivity hands an Activity to LitClassMgr
 * and returns its id in the result intent.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.bravero.webser.litclass.api.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.litclass.api.NoticeData;
import com.bravero.webser.litclass.api.PraiseData;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.litclass.Teacher;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ToggleButtonH;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AddClassNoticeActivity extends LitAddRecoder {
    /**
     * Three preview slots for the first three selected groups. They bind to the praise or the
     * homework view set depending on the add type, and stay null for type 1, so only types 2 and 3
     * may reach the bind and load methods.
     */
    private ImageView avatarImage1;
    private ImageView avatarImage2;
    private ImageView avatarImage3;

    private MonitorTextView numText;
    private View iconView;
    private LitActivityItem activityItem;
    /**
     * Loader requests for the three avatar slots. A null entry makes loadAvatar draw the round
     * default avatar instead, and the bind methods null an entry whose group has no avatar.
     */
    private FileItem avatarItem1;
    private FileItem avatarItem2;
    private FileItem avatarItem3;
    /**
     * Selection as stored in the edited activity. buildEditedActivity falls back to it when the
     * picker was never used, and compares it with selectAll and groupJson to decide whether the
     * targets really changed.
     */
    private boolean originalSelectAll = false;
    /**
     * Select-all flag returned by the baby picker. It only takes effect once selectChanged is
     * true, except in new records, where it is written as is.
     */
    private boolean selectAll = false;
    /**
     * Push-to-IM flag read from the stored notice, kept so an edit can tell whether the toggle
     * moved.
     */
    private boolean originalPushToIm = false;

    private ToggleButtonH pushToggle;
    private Activity activity;
    private int addType;

    /**
     * Group JSON as stored in the activity; paired with groupJson, which holds the latest picker
     * result. hasSelectedBabies treats any non-null groupJson as a selection, even an empty
     * string.
     */
    private String originalGroupJson;
    private String groupJson;
    /**
     * Ids handed back to the picker so it can pre-check them. In edit mode they are seeded from
     * the stored groups' sids, and each OK picker result replaces them.
     */
    private ArrayList<Long> selectedBabyIds;
    /**
     * Circle-cropped default avatar. If cropping runs out of memory it stays null, and loadAvatar
     * then leaves empty slots untouched instead of drawing it.
     */
    private Bitmap defaultAvatar;
    private BitmapDrawable defaultAvatarDrawable;
    /**
     * Set whenever the picker returns OK, even if the same babies were chosen. Later checks
     * compare the JSON and the select-all flag to tell a real change.
     */
    private boolean selectChanged = false;
    private TextView rangeHelp;
    private TextView submitHelp;
    private TextView endTimeHelp;
    /**
     * Homework deadline in epoch milliseconds, set to the last millisecond of the chosen day. Zero
     * means unset and blocks saving a homework.
     */
    private long endTime;
    /**
     * Deadline as stored, compared with endTime to mark an edit as changed.
     */
    private long originalEndTime;
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Submit type from the picker: 1 and 2 map to the first two lit_submit_type strings, and -1
     * means not chosen, which blocks saving a homework. originalSubmitType keeps the stored value
     * so a change can reset the completion count.
     */
    private int submitType = -1;
    private int originalSubmitType = -1;
    private BTDatePickerDialog datePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default action type for a record without video; initEditActivityInfo switches it to 1
        // when the edited item is a video.
        mActionType = 3;
        // Add type selects the variant. Any value other than 1 or 2 falls into the else branches,
        // which handle homework.
        addType = getIntent().getIntExtra("from_lit_class_add_type", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);

        // If circle-cropping throws OutOfMemoryException, both default fields stay null; the image
        // loader then gets a null placeholder and error drawable.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_avatar);
        try {
            defaultAvatar = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
            defaultAvatarDrawable = new BitmapDrawable(defaultAvatar);
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.add_class_notice);

        initPhotoTipView();
        initClipVideoIndicatorView();

        initTitleBar();
        initPhotoZone();
        mDeleteView = findViewById(R.id.ll_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // activityItem is only set when initEditActivityInfo found the stored activity.
        // populateEditFields must run before the description setup further down, because it fills
        // mDes, which that setup shows.
        if (mIsEdit) {
            mDeleteView.setVisibility(View.VISIBLE);
            if (activityItem != null) {
                populateEditFields();
            }
        } else {
            mDeleteView.setVisibility(View.GONE);
        }

        initDesEt();
        // Hint text follows the add type, with homework as the fallback.
        if (addType == 1) {
            mDesEt.setHint(R.string.str_lit_class_add_notice_hint);
        } else if (addType == 2) {
            mDesEt.setHint(R.string.str_lit_class_add_praise_hint);
        } else {
            mDesEt.setHint(R.string.str_lit_class_add_work_hint);
        }

        mToolVideoBtn = (ImageButton) findViewById(R.id.btn_video);
        mToolVideoBtn.setOnClickListener(this);
        mToolVideoBtn.setOnTouchListener(this);

        mToolAudioBtn = (ImageButton) findViewById(R.id.btn_audio);
        mToolAudioBtn.setOnClickListener(this);

        ((ImageButton) findViewById(R.id.btn_biaoqing)).setOnClickListener(this);

        View synView = findViewById(R.id.syn_view);
        synView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(mDesEt);
            }
        });

        // A notice edit restores the stored push flag, which defaults to true when absent, and
        // keeps it for comparison. New records start with push on.
        pushToggle = (ToggleButtonH) findViewById(R.id.tg_btn);
        if (mIsEdit) {
            originalPushToIm = isPushToImEnabled();
            pushToggle.setChecked(originalPushToIm);
        } else {
            pushToggle.setChecked(true);
        }

        View babyView = findViewById(R.id.baby_view);
        // The baby row (praise) and the range row (homework) both open the same selection picker,
        // after closing the keyboard.
        babyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(mDesEt);
                openBabySelect();
            }
        });

        View workView = findViewById(R.id.work_view);
        View rangeView = findViewById(R.id.range_view);
        rangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(mDesEt);
                openBabySelect();
            }
        });
        // Request code 184 opens the submit-type picker; onActivityResult reads its answer from
        // the "type" extra.
        View submitView = findViewById(R.id.submit_view);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddClassNoticeActivity.this,
                        WorkSubmitTypeActivity.class);
                startActivityForResult(intent, 184);
            }
        });
        View endTimeView = findViewById(R.id.end_time_view);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Praise and homework use separate view ids for the count, the icon strip and the three
        // avatars. Only homework has the range, submit and end-time help labels, so those stay
        // null otherwise and their setters check for null.
        if (addType == 2) {
            numText = (MonitorTextView) findViewById(R.id.num_tv);
            iconView = findViewById(R.id.icon_view);
            avatarImage1 = (ImageView) findViewById(R.id.icon1);
            avatarImage2 = (ImageView) findViewById(R.id.icon2);
            avatarImage3 = (ImageView) findViewById(R.id.icon3);
        } else if (addType == 3) {
            numText = (MonitorTextView) findViewById(R.id.work_num_tv);
            iconView = findViewById(R.id.work_icon_view);
            avatarImage1 = (ImageView) findViewById(R.id.work_icon1);
            avatarImage2 = (ImageView) findViewById(R.id.work_icon2);
            avatarImage3 = (ImageView) findViewById(R.id.work_icon3);
            rangeHelp = (TextView) findViewById(R.id.range_help);
            submitHelp = (TextView) findViewById(R.id.submit_help);
            endTimeHelp = (TextView) findViewById(R.id.end_time_help);
        }

        // Built before any end-time click can reach showDatePicker, which does nothing while the
        // dialog is null.
        initDatePicker();

        updatePhotoZone();
        initAudio();
        initSmiley();

        // Notice hides the audio tool and shows the sync row only when the class has a room id
        // above 0. Praise shows the baby row and homework shows the homework row, and both allow
        // audio.
        if (addType == 1) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            LitClass litClass = mgr.getLitClass(mCurCid);
            long roomId = 0;
            if (litClass != null && litClass.getRoomId() != null) {
                roomId = litClass.getRoomId();
            }
            mToolAudioBtn.setVisibility(View.GONE);
            synView.setVisibility(roomId > 0 ? View.VISIBLE : View.GONE);
            babyView.setVisibility(View.GONE);
            workView.setVisibility(View.GONE);
        } else if (addType == 2) {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            synView.setVisibility(View.GONE);
            babyView.setVisibility(View.VISIBLE);
            workView.setVisibility(View.GONE);
        } else {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            synView.setVisibility(View.GONE);
            babyView.setVisibility(View.GONE);
            workView.setVisibility(View.VISIBLE);
        }
        initVideoZone();
        setVideoAudioState();
        // Restores the saved description with smiley spans and puts the cursor at the end. If span
        // parsing throws, the exception is only printed and the field keeps what initDesEt left.
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try {
                CharSequence text = SmileyParser.getInstance().
                        addSmileySpans(this, mDes, false);
                if (!TextUtils.isEmpty(text)) {
                    mDesEt.setText(text);
                    mDesEt.setSelection(text.length());
                } else {
                    mDesEt.setText("");
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored groups are bound only after the views above exist. praiseGroupList comes from the
        // LitActivityItem as built, while homeWorkGroupList was replaced in populateEditFields by
        // parsing the stored group JSON.
        if (mIsEdit && activityItem != null) {
            if (addType == 2) {
                bindPraiseGroups(activityItem.praiseGroupList);
                updateAvatarItems();
            } else if (addType == 3) {
                bindHomeWorkGroups(activityItem.homeWorkGroupList);
                updateAvatarItems();
                updateSubmitTypeText();
                updateEndTimeText();
            }
        }
        // toClip is true after a video change or when editing a local activity; in that case the
        // clip indicator state is refreshed.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    /**
     * Created once and reused; showDatePicker only resets its date and listener on each opening.
     */
    private void initDatePicker() {
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true,
                    todayStartMillis(), 0);
        }
    }

    /**
     * Thin wrappers over DateUtils.getCustomTimeInMillis for the current date, passing 0 or 24 as
     * the first offset. The second value is the default pick when no end time exists yet.
     */
    private long todayStartMillis() {
        return DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
    }

    private long tomorrowMillis() {
        return DateUtils.getCustomTimeInMillis(new Date(), 24, 0, 0, 0);
    }

    /**
     * Pre-selects the stored deadline, or the tomorrowMillis value when none is set. setDate
     * receives the month 1-based (Calendar.MONTH + 1).
     */
    private void showDatePicker() {
        if (datePickerDialog != null) {
            Calendar calendar = Calendar.getInstance();
            if (endTime > 0) {
                calendar.setTimeInMillis(endTime);
            } else {
                calendar.setTimeInMillis(tomorrowMillis());
            }
            datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month,
                                        int day) {
                    //得到选择以后的时间
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day);
                    // The day is normalised to midnight before conversion. Adding 86,400,000 − 1 =
                    // 86,399,999 ms to that midnight gives 23:59:59.999 of the same day, so the
                    // deadline covers the whole day.
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    Date date = c.getTime();
                    // last millisecond of the chosen day
                    endTime = DateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0) + 86400000L - 1L;
                    String format = getResources().getString(R.string.data_format_3);
                    SimpleDateFormat s = new SimpleDateFormat(format,
                            Locale.getDefault());
                    String dateStr = s.format(date);
                    // Only the label is refreshed here; the new endTime is compared with
                    // originalEndTime at save time.
                    setEndTimeText(dateStr);
                }
            });
            datePickerDialog.show();
        }
    }

    private void setEndTimeText(String dateStr) {
        // Null for notice and praise, where the end-time row is never bound.
        if (endTimeHelp == null) {
            return;
        }
        endTimeHelp.setText(dateStr);
    }

    private void updateEndTimeText() {
        // Used when restoring an edit; an unset deadline (0) leaves the label as laid out.
        if (endTime > 0) {
            String format = getResources().getString(R.string.data_format_3);
            SimpleDateFormat s = new SimpleDateFormat(format,
                    Locale.getDefault());
            String dateStr = s.format(new Date(endTime));
            setEndTimeText(dateStr);
        }
    }

    @Override
    protected boolean isPraiseOrWork() {
        // Praise and homework are the two variants that allow audio and baby selection.
        return addType == 2 || addType == 3;
    }

    @Override
    protected boolean isVideoActType() {
        // True only for an edited activity whose stored item is a video (actType 1).
        return activityItem != null && activityItem.actType == 1;
    }

    /**
     * Sends the class id, the add type, the current ids and the effective select-all flag. The
     * flag is the picker's last answer if the picker was used, otherwise the stored one.
     */
    private void openBabySelect() {
        Intent intent = new Intent(AddClassNoticeActivity.this, LitClassSelectBabyActivity.class);
        intent.putExtra("lit_class_id", mCurCid);
        if (selectedBabyIds != null) {
            intent.putExtra("lit_class_baby_select_ids", selectedBabyIds);
        }
        intent.putExtra("type", addType);
        intent.putExtra("lit_class_is_select_baby_all", selectChanged ? selectAll : originalSelectAll);
        startActivityForResult(intent, 181);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles its own request codes first. Only request codes 181 and 184 are
        // handled here, and only for RESULT_OK with non-null data.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 181) {
            if (data != null) {
                selectAll = data.getBooleanExtra("lit_class_is_select_baby_all", false);
                groupJson = data.getStringExtra("lit_class_baby_select_data");
                try {
                    // Unchecked cast of the serializable extra. If it throws, the previous id list
                    // stays in place while the JSON and the flag are still updated.
                    selectedBabyIds = (ArrayList<Long>) data.getSerializableExtra("lit_class_baby_select_ids");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-binds the count and avatars from the returned JSON, then marks the selection
                // as changed even if the same set came back.
                parseGroupJson(groupJson);
                selectChanged = true;
            }
        } else if (requestCode == 184) {
            if (data != null) {
                submitType = data.getIntExtra("type", -1);
                updateSubmitTypeText();
            }
        }
    }

    /**
     * Maps submitType to a label: 1 shows entry 0 of lit_submit_type, 2 shows entry 1, and
     * anything else shows the pick prompt. No-op when the homework view set is not bound.
     */
    private void updateSubmitTypeText() {
        if (submitHelp == null) {
            return;
        }
        String[] subTypes = getResources().getStringArray(R.array.lit_submit_type);
        if (submitType == 1) {
            submitHelp.setText(subTypes[0]);
        } else if (submitType == 2) {
            submitHelp.setText(subTypes[1]);
        } else {
            submitHelp.setText(R.string.str_lit_class_pick);
        }
    }

    @Override
    public void onDestroy() {
        // Drops avatar requests, id lists and the default bitmap, and destroys the date picker.
        super.onDestroy();
        avatarItem1 = null;
        avatarItem2 = null;
        avatarItem3 = null;
        if (selectedBabyIds != null) {
            selectedBabyIds.clear();
            selectedBabyIds = null;
        }

        defaultAvatar = null;
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    /**
     * Shows the selected-group count and up to three avatars from the list. A null list changes
     * nothing. For an empty list only the count and the icon strip are hidden, and the individual
     * avatar views are left as they were.
     */
    private void bindPraiseGroups(List<PraiseGroup> groupList) {
        if (groupList != null) {
            int total = groupList.size();
            if (total > 0) {
                if (numText != null) {
                    numText.setText(getResources().getString(R.string.str_lit_class_selected_num_format, total));
                }
                setViewVisible(iconView, true);
                setViewVisible(numText, true);
            } else {
                setViewVisible(iconView, false);
                setViewVisible(numText, false);
            }
            // With 5 groups, the count shows 5 and groups 0, 1 and 2 fill all three slots. A null
            // group leaves its slot's item and visibility unchanged.
            if (groupList.size() > 2) {
                PraiseGroup group = groupList.get(0);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem1 == null) {
                            avatarItem1 = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                        }
                        // An avatar string containing "http" is treated as a URL; anything else is
                        // passed to the loader as gson file data. The FileItem is reused across
                        // binds, so only one of the two fields is overwritten each time.
                        if (group.getAvatar().contains("http")) {
                            avatarItem1.url = group.getAvatar();
                        } else {
                            avatarItem1.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem1 = null;
                    }
                    avatarImage1.setVisibility(View.VISIBLE);
                }

                group = groupList.get(1);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem2 == null) {
                            avatarItem2 = new FileItem(0, 0, 2, "key_baby_selected_icon2");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem2.url = group.getAvatar();
                        } else {
                            avatarItem2.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem2 = null;
                    }
                    avatarImage2.setVisibility(View.VISIBLE);
                }

                group = groupList.get(2);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem3 == null) {
                            avatarItem3 = new FileItem(0, 0, 2, "key_baby_selected_icon3");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem3.url = group.getAvatar();
                        } else {
                            avatarItem3.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem3 = null;
                    }
                    avatarImage3.setVisibility(View.VISIBLE);
                }
            } else if (groupList.size() > 1) {
                PraiseGroup group = groupList.get(0);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem1 == null) {
                            avatarItem1 = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem1.url = group.getAvatar();
                        } else {
                            avatarItem1.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem1 = null;
                    }
                    avatarImage1.setVisibility(View.VISIBLE);
                }

                group = groupList.get(1);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem2 == null) {
                            avatarItem2 = new FileItem(0, 0, 2, "key_baby_selected_icon2");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem2.url = group.getAvatar();
                        } else {
                            avatarItem2.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem2 = null;
                    }
                    avatarImage2.setVisibility(View.VISIBLE);
                }

                avatarImage3.setVisibility(View.GONE);
            } else if (groupList.size() > 0) {
                PraiseGroup group = groupList.get(0);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem1 == null) {
                            avatarItem1 = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem1.url = group.getAvatar();
                        } else {
                            avatarItem1.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem1 = null;
                    }
                    avatarImage1.setVisibility(View.VISIBLE);
                }

                avatarImage2.setVisibility(View.GONE);
                avatarImage3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same slot logic as bindPraiseGroups for homework groups. It also hides the range help text
     * once at least one group is present.
     */
    private void bindHomeWorkGroups(List<HomeWorkGroup> groupList) {
        if (groupList != null) {
            int total = groupList.size();
            if (total > 0) {
                if (numText != null) {
                    numText.setText(getResources().getString(R.string.str_lit_class_selected_num_format, total));
                }
                setViewVisible(iconView, true);
                setViewVisible(numText, true);
                setViewVisible(rangeHelp, false);
            } else {
                setViewVisible(iconView, false);
                setViewVisible(numText, false);
            }
            if (groupList.size() > 2) {
                HomeWorkGroup group = groupList.get(0);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem1 == null) {
                            avatarItem1 = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem1.url = group.getAvatar();
                        } else {
                            avatarItem1.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem1 = null;
                    }
                    avatarImage1.setVisibility(View.VISIBLE);
                }

                group = groupList.get(1);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem2 == null) {
                            avatarItem2 = new FileItem(0, 0, 2, "key_baby_selected_icon2");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem2.url = group.getAvatar();
                        } else {
                            avatarItem2.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem2 = null;
                    }
                    avatarImage2.setVisibility(View.VISIBLE);
                }

                group = groupList.get(2);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem3 == null) {
                            avatarItem3 = new FileItem(0, 0, 2, "key_baby_selected_icon3");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem3.url = group.getAvatar();
                        } else {
                            avatarItem3.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem3 = null;
                    }
                    avatarImage3.setVisibility(View.VISIBLE);
                }
            } else if (groupList.size() > 1) {
                HomeWorkGroup group = groupList.get(0);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem1 == null) {
                            avatarItem1 = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem1.url = group.getAvatar();
                        } else {
                            avatarItem1.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem1 = null;
                    }
                    avatarImage1.setVisibility(View.VISIBLE);
                }

                group = groupList.get(1);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem2 == null) {
                            avatarItem2 = new FileItem(0, 0, 2, "key_baby_selected_icon2");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem2.url = group.getAvatar();
                        } else {
                            avatarItem2.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem2 = null;
                    }
                    avatarImage2.setVisibility(View.VISIBLE);
                }

                avatarImage3.setVisibility(View.GONE);
            } else if (groupList.size() > 0) {
                HomeWorkGroup group = groupList.get(0);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getAvatar())) {
                        if (avatarItem1 == null) {
                            avatarItem1 = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                        }
                        if (group.getAvatar().contains("http")) {
                            avatarItem1.url = group.getAvatar();
                        } else {
                            avatarItem1.gsonData = group.getAvatar();
                        }
                    } else {
                        avatarItem1 = null;
                    }
                    avatarImage1.setVisibility(View.VISIBLE);
                }

                avatarImage2.setVisibility(View.GONE);
                avatarImage3.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Parses the picker's JSON into the list type for the add type. A parse failure leaves the
     * list null, so the bind step changes nothing, but the avatars are still reloaded from the
     * current items. For homework, empty JSON shows the range help text again.
     */
    private void parseGroupJson(String groupJson) {
        if (addType == 2) {
            if (!TextUtils.isEmpty(groupJson)) {
                Type type = new TypeToken<List<PraiseGroup>>() {
                }.getType();
                List<PraiseGroup> groupList = null;
                try {
                    Gson gson = GsonUtil.createGson();
                    groupList = gson.fromJson(groupJson, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindPraiseGroups(groupList);
                updateAvatarItems();
            }
        } else if (addType == 3) {
            if (!TextUtils.isEmpty(groupJson)) {
                Type type = new TypeToken<List<HomeWorkGroup>>() {
                }.getType();
                List<HomeWorkGroup> groupList = null;
                try {
                    Gson gson = GsonUtil.createGson();
                    groupList = gson.fromJson(groupJson, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindHomeWorkGroups(groupList);
                updateAvatarItems();
                setViewVisible(rangeHelp, false);
            } else {
                setViewVisible(rangeHelp, true);
            }
        }
    }

    /**
     * Null-safe visibility toggle that writes only when needed. Showing turns GONE or INVISIBLE
     * into VISIBLE; hiding turns only VISIBLE into GONE, so an INVISIBLE view stays INVISIBLE.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (view == null) {
            return;
        }
        int vs = view.getVisibility();
        if (isVisible) {
            if (vs == View.GONE || vs == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (vs == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void updateAvatarItems() {
        // Slots 0, 1 and 2 map to avatarImage1, 2 and 3 and to the matching cache keys.
        loadAvatar(avatarItem1, 0);
        loadAvatar(avatarItem2, 1);
        loadAvatar(avatarItem3, 2);
    }

    private void loadAvatar(FileItem fileItem, int idx) {
        // A missing request draws the round default bitmap, or leaves the slot untouched if that
        // bitmap could not be built.
        if (fileItem == null) {
            if (idx == 0) {
                if (defaultAvatar != null) {
                    avatarImage1.setImageBitmap(defaultAvatar);
                }
            } else if (idx == 1) {
                if (defaultAvatar != null) {
                    avatarImage2.setImageBitmap(defaultAvatar);
                }
            } else if (idx == 2) {
                if (defaultAvatar != null) {
                    avatarImage3.setImageBitmap(defaultAvatar);
                }
            }
            return;
        }
        // The key and display size are reset on every load, so a reused FileItem always targets
        // its own slot at the avatar dimensions from resources.
        if (idx == 0) {
            fileItem.key = "key_baby_selected_icon1";
        } else if (idx == 1) {
            fileItem.key = "key_baby_selected_icon2";
        } else if (idx == 2) {
            fileItem.key = "key_baby_selected_icon3";
        }
        fileItem.displayWidth = avatarWidth;
        fileItem.displayHeight = avatarHeight;
        if (idx == 0) {
            // The placeholder and error both use the default drawable. A loaded bitmap is
            // circle-cropped; a non-bitmap result or an out-of-memory crop falls back to the
            // default bitmap. The same listener shape repeats for slots 1 and 2.
            BTImageLoader.loadImage(this, fileItem, avatarImage1, new OnPreDrawListener() {
                @Override
                public Drawable onPlaceHolderPreDraw(Drawable drawable, int orientation) {
                    return defaultAvatarDrawable;
                }

                @Override
                public Drawable onErrorDrawablePreDraw(Drawable drawable, int orientation) {
                    return defaultAvatarDrawable;
                }

                @Override
                public Object onResultPreDraw(Object result, int orientation) {
                    if (result != null && result instanceof Bitmap) {
                        try {
                            result = BTBitmapUtils.getCircleCornerBitmap((Bitmap) result, 0);
                        } catch (OutOfMemoryException e) {
                            result = defaultAvatar;
                        }
                    } else {
                        result = defaultAvatar;
                    }
                    return result;
                }
            });
        } else if (idx == 1) {
            BTImageLoader.loadImage(this, fileItem, avatarImage2, new OnPreDrawListener() {
                @Override
                public Drawable onPlaceHolderPreDraw(Drawable drawable, int orientation) {
                    return defaultAvatarDrawable;
                }

                @Override
                public Drawable onErrorDrawablePreDraw(Drawable drawable, int orientation) {
                    return defaultAvatarDrawable;
                }

                @Override
                public Object onResultPreDraw(Object result, int orientation) {
                    if (result != null && result instanceof Bitmap) {
                        try {
                            result = BTBitmapUtils.getCircleCornerBitmap((Bitmap) result, 0);
                        } catch (OutOfMemoryException e) {
                            result = defaultAvatar;
                        }
                    } else {
                        result = defaultAvatar;
                    }
                    return result;
                }
            });
        } else if (idx == 2) {
            BTImageLoader.loadImage(this, fileItem, avatarImage3, new OnPreDrawListener() {
                @Override
                public Drawable onPlaceHolderPreDraw(Drawable drawable, int orientation) {
                    return defaultAvatarDrawable;
                }

                @Override
                public Drawable onErrorDrawablePreDraw(Drawable drawable, int orientation) {
                    return defaultAvatarDrawable;
                }

                @Override
                public Object onResultPreDraw(Object result, int orientation) {
                    if (result != null && result instanceof Bitmap) {
                        try {
                            result = BTBitmapUtils.getCircleCornerBitmap((Bitmap) result, 0);
                        } catch (OutOfMemoryException e) {
                            result = defaultAvatar;
                        }
                    } else {
                        result = defaultAvatar;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Result of LitClassMgr.deleteSingleActivity, started from showDeleteDialog. Success runs
        // the parent's deleteOk; failure shows the error code carried in msg.arg1.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddClassNoticeActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    protected boolean isLocalActivity() {
        // Local means LitClassMgr.isLocal reports the stored activity as local; it is always false
        // for new records.
        return mIsEdit && LitClassMgr.isLocal(activity);
    }

    @Override
    protected void initEditActivityInfo() {
        // Loads the stored activity for the current class and activity id. If it is gone, the
        // screen closes and cancelEditLocalActivity is still called, because finish() only
        // schedules closing. Otherwise it records whether the activity has an audio item and wraps
        // it in a LitActivityItem; actType 1 switches the editor to video mode.
        if (mIsEdit) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            activity = mgr.findActivity(mCurCid, mActId);
            if (activity == null) {
                finish();
                mgr.cancelEditLocalActivity(mCurCid, mActId);
            } else {
                mAudioSelected = hasAudioItem();
                activityItem = new LitActivityItem(0, activity, this);
                if (activityItem.actType == 1) {
                    mActionType = 1;
                    mVideoSelected = true;
                } else {
                    mActionType = 3;
                }
            }
        }
    }

    private boolean isPushToImEnabled() {
        // Defaults to true when there is no notice data or the stored flag is null.
        boolean push = true;
        if (activityItem != null && activityItem.noticeData != null) {
            push = activityItem.noticeData.getPushToIM() == null ? push : activityItem.noticeData.getPushToIM();
        }
        return push;
    }

    private void populateEditFields() {
        // Video fields are restored only once, while mOriVideoFilename is still empty, and only
        // when the stored item is a video (actType 1); the first file item holds the video.
        if (TextUtils.isEmpty(mOriVideoFilename)) {
            if (activityItem.actType == 1) {
                FileItem videoItem = null;
                if (activityItem.fileItemList != null && !activityItem.fileItemList.isEmpty()) {
                    videoItem = activityItem.fileItemList.get(0);
                }
                if (videoItem != null) {
                    // Lazily builds file data from the item's gson, choosing the local or remote
                    // form from the item's local flag.
                    if (videoItem.fileData == null) {
                        if (videoItem.local) {
                            videoItem.fileData = FileDataUtils.createLocalFileData(videoItem.gsonData);
                        } else {
                            videoItem.fileData = FileDataUtils.createFileData(videoItem.gsonData);
                        }
                    }
                    if (videoItem.fileData != null) {
                        mFiles = new ArrayList<>(1);
                        mDates = new long[1];
                        // For a local video, the source path becomes the original, the recording
                        // and the single mFiles entry, and its file timestamp becomes mDates[0].
                        // Stored trim, scroll and start/end positions are restored when present,
                        // and the trim bars are copied to the "original" fields for change
                        // detection.
                        if (videoItem.local) {
                            LocalFileData fileData = (LocalFileData) videoItem.fileData;
                            mOriVideoFilename = fileData.getSrcFilePath();
                            mFiles.add(mOriVideoFilename);
                            mDates[0] = getFileTimestamp(mOriVideoFilename);
                            mOriVideoFilename = fileData.getSrcFilePath();
                            mVideoRecoderFilename = mOriVideoFilename;
                            if (fileData.getVideoTrimLeft() != null) {
                                mLeftTrimBarLeft = fileData.getVideoTrimLeft();
                            }
                            if (fileData.getVideoTrimRight() != null) {
                                mRightTrimBarLeft = fileData.getVideoTrimRight();
                            }
                            if (fileData.getVideoTrimScroll() != null) {
                                mScrollPos = fileData.getVideoTrimScroll();
                            }
                            if (fileData.getVideoStartPos() != null) {
                                mStartPos = fileData.getVideoStartPos();
                            }
                            if (fileData.getVideoEndPos() != null) {
                                mEndPos = fileData.getVideoEndPos();
                            }
                            mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                            mOriRightTrimBarLeft = mRightTrimBarLeft;
                        } else {
                            // For a remote video, entry 1 of getFileUrl becomes the original and
                            // recording path, and the fitted thumbnail URL becomes the mFiles
                            // entry. Its UTC original time goes through transferUTC2GMC into
                            // mDates[0].
                            FileData fileData = (FileData) videoItem.fileData;
                            String []scrs = ImageUrlUtil.getFileUrl(fileData);
                            if (scrs != null) {
                                mOriVideoFilename = scrs[1];
                                mVideoRecoderFilename = mOriVideoFilename;
                            }
                            scrs = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
                            if (scrs != null) {
                                mFiles.add(scrs[1]);
                                if (fileData.getOrigTime() != null) {
                                    mDates[0] = DateUtils.transferUTC2GMC(fileData.getOrigTime().getTime());
                                }
                            }
                        }
                    }
                }
            }
        }

        int len = activityItem != null && activityItem.fileItemList != null ? activityItem.fileItemList.size() : 0;
        // Non-video records copy every stored item into mGsonList and collect one path per item
        // that yields one. pos counts only collected items; for example, 3 items where one remote
        // file returns no fitted URL give 2 paths and 2 dates.
        if (activityItem != null && activityItem.actType != 1 && len > 0) {
            int pos = 0;
            ArrayList<String> mediaFiles = new ArrayList<>(len);
            long[] oriFilesTime = new long[len];
            for (FileItem fileItem : activityItem.fileItemList) {
                if (mGsonList == null) {
                    mGsonList = new ArrayList<>();
                }
                mGsonList.add(fileItem.gsonData);
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                if (fileItem.fileData != null) {
                    // Local photos use their source path and file timestamp. An item with
                    // selectOri true sets quality type 3; otherwise its stored quality type is
                    // used, or -1. The last local item wins, and mTmpQualityType mirrors the
                    // result.
                    if (fileItem.local) {
                        if (fileItem.fileData instanceof LocalFileData) {
                            LocalFileData data = (LocalFileData) fileItem.fileData;
                            String path = data.getSrcFilePath();
                            mediaFiles.add(path);

                            oriFilesTime[pos++] = getFileTimestamp(path);
                            if (data.getSelectOri() != null ? data.getSelectOri() : false) {
                                mQualityType = 3;
                            } else {
                                mQualityType = data.getQualityType() == null ? -1 : data.getQualityType();
                            }
                            mTmpQualityType = mQualityType;
                        }
                    } else {
                        // Remote photos use the fitted thumbnail URL. Their original time is
                        // stored without the UTC conversion applied to video, and a missing time
                        // leaves 0 at that position.
                        if (fileItem.fileData instanceof FileData) {
                            FileData data = (FileData) fileItem.fileData;
                            String []scrs = ImageUrlUtil.getFitinImageUrl(data, mThumbWidth, mThumbHeight, true);
                            if (scrs != null) {
                                mediaFiles.add(scrs[1]);

                                if (data.getOrigTime() != null) {
                                    oriFilesTime[pos] = data.getOrigTime().getTime();
                                }
                                pos++;
                            }
                        }
                    }
                }
            }
            mFiles = mediaFiles;
            // mCopyedFiles keeps a copy of the restored list; mDates is trimmed to the pos entries
            // actually filled, and is left untouched when none were.
            mCopyedFiles = new ArrayList<>(mFiles);
            if (pos > 0) {
                mDates = new long[pos];
                System.arraycopy(oriFilesTime, 0, mDates, 0, pos);
            }
        }

        if (!TextUtils.isEmpty(activity.getDes())) {
            mDes = activity.getDes();
        } else {
            mDes = "";
        }

        // Restores the stored audio duration and path: the source path for local audio, or entry 1
        // of getFileUrl for remote audio when the array has at least two entries.
        if (activityItem != null && activityItem.audioData != null) {
            if (activityItem.localAudio) {
                LocalFileData data = (LocalFileData) activityItem.audioData;
                mAudioTime = data.getDuration();
                mOriAudioFilename = data.getSrcFilePath();
            } else {
                FileData data = (FileData) activityItem.audioData;
                mAudioTime = data.getDuration();
                String []scrs = ImageUrlUtil.getFileUrl(data);
                if (scrs != null && scrs.length >= 2) {
                    mOriAudioFilename = scrs[1];
                }
            }
        }
        // For praise, the stored select-all flag (null counts as false) and group JSON become the
        // originals, and each group's sid seeds the picker ids.
        if (addType == 2) {
            if (activityItem != null) {
                if (activityItem.praiseData != null) {
                    originalGroupJson = activityItem.praiseData.getGroupJson();
                    originalSelectAll = activityItem.praiseData.getAll() == null ? false : activityItem.praiseData.getAll();
                }
                if (activityItem.praiseGroupList != null) {
                    for (PraiseGroup group : activityItem.praiseGroupList) {
                        if (group != null) {
                            if (group.getSid() != null) {
                                if (selectedBabyIds == null) {
                                    selectedBabyIds = new ArrayList<>();
                                }
                                selectedBabyIds.add(group.getSid());
                            }
                        }
                    }
                }
            }
        } else if (addType == 3) {
            // For homework, the stored group JSON is parsed into homeWorkGroupList, replacing what
            // the LitActivityItem held; a parse failure keeps the old list. Deadline and submit
            // type are restored only when present, and their originals are kept for change
            // detection.
            if (activityItem != null) {
                if (activityItem.homeWorkData != null) {
                    originalGroupJson = activityItem.homeWorkData.getGroupJson();
                    originalSelectAll = activityItem.homeWorkData.getAll() == null ? false : activityItem.homeWorkData.getAll();
                    String groupJson = activityItem.homeWorkData.getGroupJson();
                    if (!TextUtils.isEmpty(groupJson)) {
                        Type type = new TypeToken<List<HomeWorkGroup>>() {}.getType();
                        List<HomeWorkGroup> homeWorkDatas = null;
                        try {
                            Gson gson = GsonUtil.createGson();
                            homeWorkDatas = gson.fromJson(groupJson, type);
                            activityItem.homeWorkGroupList = homeWorkDatas;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (activityItem.homeWorkData.getEndTime() != null) {
                        endTime = activityItem.homeWorkData.getEndTime();
                        originalEndTime = endTime;
                    }
                    if (activityItem.homeWorkData.getSubmitType() != null) {
                        submitType = activityItem.homeWorkData.getSubmitType();
                        originalSubmitType = submitType;
                    }
                }
                if (activityItem.homeWorkGroupList != null) {
                    for (HomeWorkGroup group : activityItem.homeWorkGroupList) {
                        if (group != null) {
                            if (group.getSid() != null) {
                                if (selectedBabyIds == null) {
                                    selectedBabyIds = new ArrayList<>();
                                }
                                selectedBabyIds.add(group.getSid());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean hasAudioItem() {
        // True when the stored activity contains an item of type 2, the type createNewActivity
        // uses for audio; false for new records.
        Activity activity = this.activity;
        List<ActivityItem> itemList = activity == null ? null : activity.getItemList();
        ActivityItem litActiItem = Utils.getLitActiItem(itemList, 2);
        return litActiItem != null;
    }

    private boolean hasSelectedBabies() {
        // groupJson counts as a selection whenever it is non-null, even if the picker returned an
        // empty list as JSON.
        return selectAll || groupJson != null;
    }

    @Override
    protected void saveActivity() {
        if (mDesEt == null) {
            return;
        }
        // The description is trimmed before the empty and length checks, and the trimmed text is
        // what gets saved.
        String des = mDesEt.getText().toString().trim();
        if (mIsEdit) {
            // An edit is rejected as empty only when everything is blank and untouched: no text,
            // no files, no stored or recorded audio, no video path, unmoved trim bars, and no
            // picker use.
            if (TextUtils.isEmpty(des) && (mFiles == null || mFiles.size() <= 0)
                    && !hasAudioItem() && (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))
                    && TextUtils.isEmpty(mVideoRecoderFilename)
                    && mOriLeftTrimBarLeft == mLeftTrimBarLeft
                    && mOriRightTrimBarLeft == mRightTrimBarLeft
                    && !selectChanged
                    ) {
                // Each rejecting path resets mIsSaving so the user can try saving again.
                mIsSaving = false;
                CommonUI.showTipInfo(AddClassNoticeActivity.this, R.string.error_add_new_no_des);
            } else {
                // Trimmed descriptions longer than 1000 characters are refused.
                if (des.length() > 1000) {
                    CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                    mIsSaving = false;
                    return;
                }
                if (addType == 2) {
                    // A class without students gets a confirm dialog that can still save without a
                    // selection. Editing demands a selection only after the picker was used; an
                    // untouched selection keeps the stored one.
                    if (!hasStudents()) {
                        showNoPraiseDialog(des);
                        mIsSaving = false;
                        return;
                    }
                    if (selectChanged && !hasSelectedBabies() ) {
                        showNoBabyPraiseDialog();
                        mIsSaving = false;
                        return;
                    }
                }
                if (addType == 3) {
                    if (!hasStudents()) {
                        showNoWorkDialog(des);
                        mIsSaving = false;
                        return;
                    }
                    if (selectChanged && !hasSelectedBabies() ) {
                        showTipDialog(R.string.str_lit_class_no_one_to_work1);
                        mIsSaving = false;
                        return;
                    }
                    // A homework also needs a chosen submit type (not -1) and a deadline above 0,
                    // checked in that order with a separate tip each.
                    if (submitType < 0) {
                        showTipDialog(R.string.str_lit_class_no_one_to_work2);
                        mIsSaving = false;
                        return;
                    }
                    if (endTime <= 0) {
                        showTipDialog(R.string.str_lit_class_no_one_to_work3);
                        mIsSaving = false;
                        return;
                    }
                }
                finishWithActivity(des);
            }
        } else {
            // A new record is empty when it has no text, no files and no recorded audio.
            if (TextUtils.isEmpty(des) && (mFiles == null || mFiles.size() <= 0)
                    && (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))) {
                mIsSaving = false;
                CommonUI.showTipInfo(AddClassNoticeActivity.this, R.string.error_add_new_no_des);
            } else {
                if (des.length() > 1000) {
                    CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                    mIsSaving = false;
                    return;
                }
                if (addType == 2) {
                    if (!hasStudents()) {
                        showNoPraiseDialog(des);
                        mIsSaving = false;
                        return;
                    }
                    // New praise and homework always need a selection from the picker, since
                    // nothing is stored yet.
                    if (!hasSelectedBabies() ) {
                        showNoBabyPraiseDialog();
                        mIsSaving = false;
                        return;
                    }
                }
                if (addType == 3) {
                    if (!hasStudents()) {
                        showNoWorkDialog(des);
                        mIsSaving = false;
                        return;
                    }

                    if (!hasSelectedBabies() ) {
                        showTipDialog(R.string.str_lit_class_no_one_to_work1);
                        mIsSaving = false;
                        return;
                    }

                    if (submitType < 0) {
                        showTipDialog(R.string.str_lit_class_no_one_to_work2);
                        mIsSaving = false;
                        return;
                    }
                    if (endTime <= 0) {
                        showTipDialog(R.string.str_lit_class_no_one_to_work3);
                        mIsSaving = false;
                        return;
                    }
                }
                finishWithNewActivity(des);
            }
        }
    }

    private void finishWithActivity(String des) {
        // One-element array used as an out parameter: buildEditedActivity sets it to 1 when a new
        // recording is too short. The screen then stays open with saving re-enabled.
        int []result = new int[1];
        result[0] = 0;
        Activity activity = buildEditedActivity(des, this.activity, result);
        if (result[0] != 0) {
            mIsSaving = false;
            return;
        }

        hideSoftKeyBoard(mDesEt);
        // A non-null result means the edit was saved, so its id goes back with from_edit. A null
        // result with code 0 means nothing changed; for a local activity, cancelEditLocalActivity
        // is called before closing.
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("actId", activity.getActid());
            data.putExtra("from_edit", mIsEdit);
            setResult(RESULT_OK, data);
        } else {
            if (mIsEdit && LitClassMgr.isLocal(this.activity)) {
                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                litClassMgr.cancelEditLocalActivity(mCurCid, activityItem.actId);
            }
        }
        finish();
    }

    @Override
    protected boolean toClip() {
        // Parsed as mVideoChanged || (mIsEdit && local): any video change, or any edit of a local
        // activity.
        return mVideoChanged || mIsEdit && LitClassMgr.isLocal(this.activity);
    }

    private void finishWithNewActivity(String des) {
        Activity activity = createNewActivity(des);
        // Null only when a recorded clip was missing or shorter than 1024 bytes; a tip was already
        // shown.
        if (activity == null) {
            mIsSaving = false;
            return;
        }

        hideSoftKeyBoard(mDesEt);
        Intent data = new Intent();
        data.putExtra("actId", activity.getActid());
        data.putExtra("from_edit", mIsEdit);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean hasStudents() {
        // False when the class is unknown or its student count is null or not above 0.
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = mgr.getLitClass(mCurCid);
        if (litClass == null || litClass.getStudentNum() == null
                || litClass.getStudentNum() <= 0) {
            return false;
        }
        return true;
    }

    private Activity createNewActivity(String des) {
        HashMap<String, String> parameters = new HashMap<>();
        HashMap<String, String> flurryMap = new HashMap<>();
        Activity activity = new Activity();

        int len = 0;
        List<ActivityItem> itemList = new ArrayList<>();
        // A video record stores one type-1 item built from mFiles[0], with the source path from
        // mOriFiles[0] when present, and the trim, scroll, position, mode and size values. With no
        // file, only the analytics flag is set to 0.
        if (mVideoSelected) {
            if (mFiles != null && mFiles.size() > 0) {
                ActivityItem item = new ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String srcFile = mFiles.get(0);
                String ext = BTFileUtils.getFileType(srcFile);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                localFileData.setFilePath(mFiles.get(0));
                if (mOriFiles != null) {
                    localFileData.setSrcFilePath(mOriFiles.get(0));
                }
                // video trim information
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setFarm("file");

                item.setData(GsonUtil.createGson().toJson(localFileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(1);

                itemList.add(item);
                flurryMap.put("Video", "1");
            } else {
                flurryMap.put("Video", "0");
            }
        } else {
            // Each photo becomes a type-0 local item. Its upload copy path comes from
            // Utils.getUploadTempPath under the activity upload folder, the source keeps the
            // picked path, and the size is read from the image file.
            if (mFiles != null && mFiles.size() > 0) {
                for (int i = 0; i < mFiles.size(); i++) {
                    String s = mFiles.get(i);
                    ActivityItem item = new ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String ext = BTFileUtils.getFileType(s);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    localFileData.setFilePath(Utils.getUploadTempPath(s, Config.getUploadActPath()));
                    localFileData.setSrcFilePath(s);
                    // photo size set up
                    int[] wh = BTBitmapUtils.getImageSize(s, true);
                    localFileData.setWidth(wh[0]);
                    localFileData.setHeight(wh[1]);
                    localFileData.setFarm("file");

                    item.setData(GsonUtil.createGson().toJson(localFileData));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(0);

                    itemList.add(item);
                }
                flurryMap.put("Photo", Integer.toString(mFiles.size()));
            } else {
                flurryMap.put("Photo", "0");
            }
        }

        // Audio is attached only for praise or homework with a recorder that has a file name. The
        // recorder is stopped before the file is checked.
        if (isPraiseOrWork() && mAudioRecoder != null) {
            String name = mAudioRecoder.getFileName();

            if (name != null && !name.equals("")) {
                mAudioRecoder.stopRecoder();
                mAudioRecoder.stop();

                File f = new File(name);
                // A missing file, or one smaller than 1024 bytes, is refused as too short.
                // Returning null makes finishWithNewActivity re-enable saving.
                if (!f.exists() || f.length() < 1024) {
                    CommonUI.showTipInfo(AddClassNoticeActivity.this, R.string.audio_time_too_short);
                    return null;
                }

                ActivityItem item = new ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(name);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                localFileData.setFilePath(name);
                localFileData.setSrcFilePath(name);
                localFileData.setFarm("file");
                // The duration comes from a throwaway MediaPlayer, which is released at once; if
                // the player cannot be created, the duration is saved as 0.
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(name));
                int play_len = 0;
                if (player != null) {
                    play_len = player.getDuration();
                    player.release();
                    player = null;
                }
                localFileData.setDuration(play_len);

                item.setData(GsonUtil.createGson().toJson(localFileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(2);

                itemList.add(item);
                flurryMap.put("Audio", "1");
            } else {
                flurryMap.put("Audio", "0");
            }
        } else {
            flurryMap.put("Audio", "0");
        }
        UserData ud = BTEngine.singleton().getUserMgr().getMyUserData();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        ActivityItem item = new ActivityItem();
        // One data item per add type closes the list: type 4 holds NoticeData with the push flag,
        // type 3 holds PraiseData with the selection, and type 7 holds HomeWorkData with the
        // selection, submit type and deadline. Notice and homework also carry the user's avatar.
        if (addType == 1) {
            item.setType(4);
            NoticeData noticeData = new NoticeData();
            if (ud != null) {
                noticeData.setOwnerAvatar(ud.getAvatar());
            }
            noticeData.setPushToIM(pushToggle.isChecked());
            item.setData(GsonUtil.createGson().toJson(noticeData));
            itemList.add(item);
        } else if (addType == 2) {
            item.setType(3);
            PraiseData praiseData = new PraiseData();
            praiseData.setAll(selectAll);
            praiseData.setGroupJson(groupJson);
            item.setData(GsonUtil.createGson().toJson(praiseData));
            itemList.add(item);
        } else {
            item.setType(7);
            HomeWorkData homeWorkData = new HomeWorkData();
            if (ud != null) {
                homeWorkData.setOwnerAvatar(ud.getAvatar());
            }
            homeWorkData.setAll(selectAll);
            homeWorkData.setGroupJson(groupJson);
            homeWorkData.setSubmitType(submitType);
            homeWorkData.setEndTime(endTime);
            item.setData(GsonUtil.createGson().toJson(homeWorkData));
            itemList.add(item);
        }
        flurryMap.put("Description", (des != null && des.length() > 0) ? "YES" : "NO");
        Flurry.logEvent("Create activity", flurryMap);
        // len stays 0 and a data item is always appended, so the item list and its count are
        // always set.
        if (itemList.size() > len) {
            activity.setItemNum(itemList.size());
            activity.setItemList(itemList);
        }

        BTEngine engine = BTEngine.singleton();

        // set privacy
        activity.setPrivacy(null);

        activity.setDes(des);

        // The owner name is the teacher name for this class and user, falling back to the user's
        // screen name when it is empty.
        String name = null;
        Teacher teacher = BTEngine.singleton().getLitClassMgr().getTeacher(mCurCid, uid);
        if (teacher != null) {
            name = teacher.getName();
        }
        if (TextUtils.isEmpty(name) && ud != null) {
            name = ud.getScreenName();
        }
        activity.setOwnerName(name);

        // Both times take the current clock. The activity is marked local and passed to
        // LitClassMgr.addActivity with true; it has no actid of its own yet.
        activity.setActiTime(System.currentTimeMillis());
        activity.setCreateTime(System.currentTimeMillis());
        activity.setCid(mCurCid);
        activity.setOwner(uid);
        activity.setLocal(1);
        engine.getLitClassMgr().addActivity(activity, true);

        parameters.put("Type", "Activity");
        addLog("Create_Acti", null, parameters);
        return activity;
    }

    private Activity buildEditedActivity(String des, Activity tmpActivity, int []result) {
        // Builds a replacement Activity from the screen state and the stored one. changed records
        // any visible difference and uploadChanged records new local media; if nothing changed it
        // returns null instead of saving. Cloud-file records for this actid are updated along the
        // way.
        if (tmpActivity == null) {
            return null;
        }
        Activity activity = new Activity();
        List<ActivityItem> tmpActItemList = tmpActivity.getItemList();
        List<ActivityItem> actiItem = new ArrayList<>();
        boolean uploadChanged = false;
        boolean changed = false;
        Gson gson = GsonUtil.createGson();
        ActivityItem videoItem = Utils.getLitActiItem(tmpActItemList, 1);
        // The original had a video but it is now deselected: this is a change, and every
        // cloud-file record of the activity is dropped.
        if (videoItem != null) {
            if (!mVideoSelected) {
                changed = true;
                LitClassCloudFileDao.Instance().deleteByActId(tmpActivity.getActid());
            } else {
                // A new video item is built when any of these holds: no recording path, no
                // original path, the paths differ, or either trim bar moved. For example, the same
                // file with only the left bar moved still produces a fresh item and upload.
                if (TextUtils.isEmpty(mVideoRecoderFilename)
                        || TextUtils.isEmpty(mOriVideoFilename)
                        || !mOriVideoFilename.equals(mVideoRecoderFilename)
                        || mOriLeftTrimBarLeft != mLeftTrimBarLeft
                        || mOriRightTrimBarLeft != mRightTrimBarLeft) {
                    changed = true;
                    uploadChanged = true;
                    LitClassCloudFileDao.Instance().deleteByActId(tmpActivity.getActid());
                    ActivityItem item = new ActivityItem();

                    LocalFileData localFileData = new LocalFileData();
                    String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    localFileData.setFilePath(mVideoRecoderFilename);
                    localFileData.setSrcFilePath(mRecoderOriVideo);
                    localFileData.setFarm("file");
                    localFileData.setWidth(mVideoWidth);
                    localFileData.setHeight(mVideoHeight);
                    localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    localFileData.setVideoTrimRight(mRightTrimBarLeft);
                    localFileData.setVideoTrimScroll(mScrollPos);
                    localFileData.setVideoStartPos(mStartPos);
                    localFileData.setVideoEndPos(mEndPos);
                    localFileData.setVideoMode(mVideoMode);

                    item.setData(gson.toJson(localFileData));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(1);

                    actiItem.add(item);
                    // The cloud-file records are replaced by one entry for the recorded source
                    // video under this actid.
                    List<CloudFile> cloudFileList = new ArrayList<>();
                    CloudFile cloudFile = new CloudFile();
                    cloudFile.filename = mRecoderOriVideo;
                    cloudFile.actId = tmpActivity.getActid();
                    cloudFileList.add(cloudFile);
                    LitClassCloudFileDao.Instance().insert(cloudFileList);

                } else {
                    // An unchanged video reuses the stored item, with its local flag normalised to
                    // 1 or 0 from LitClassMgr.isLocal.
                    if (LitClassMgr.isLocal(videoItem)) {
                        videoItem.setLocal(1);
                    } else {
                        videoItem.setLocal(0);
                    }
                    actiItem.add(videoItem);
                }
            }
        } else {
            // No stored video, but one is now selected: the same fresh item and cloud-file record
            // are built as above.
            if (mVideoSelected) {
                changed = true;
                uploadChanged = true;
                LitClassCloudFileDao.Instance().deleteByActId(tmpActivity.getActid());
                ActivityItem item = new ActivityItem();

                LocalFileData localFileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                localFileData.setFilePath(mVideoRecoderFilename);
                localFileData.setSrcFilePath(mRecoderOriVideo);
                localFileData.setFarm("file");
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);

                item.setData(gson.toJson(localFileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(1);
                actiItem.add(item);
                List<CloudFile> cloudFileList = new ArrayList<>();
                CloudFile cloudFile = new CloudFile();
                cloudFile.filename = mRecoderOriVideo;
                cloudFile.actId = tmpActivity.getActid();
                cloudFileList.add(cloudFile);
                LitClassCloudFileDao.Instance().insert(cloudFileList);
            }
        }

        if (!mVideoSelected) {
            // itemCount is the number of stored type-0 items. When swapped() returns true, the
            // edit counts as changed.
            int itemCount = Utils.getlitActiItemCount(tmpActItemList, 0);
            if (swapped()) {
                changed = true;
            }
            // A different photo count counts as a change on its own; each photo is then matched
            // below.
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != itemCount) {
                    changed = true;
                }
                List<CloudFile> cloudFileList = new ArrayList<>();
                for (int i = 0; i < mFiles.size(); i++) {
                    String s = mFiles.get(i);
                    int type = BTFileUtils.getMediaType(s);
                    // Only paths that BTFileUtils.getMediaType reports as 1 are kept. A path
                    // matching a stored photo reuses that item; any other becomes a new local item
                    // with the stored quality type and a cloud-file record.
                    if (type == 1) {
                        ActivityItem tmpActItem = findItemByPath(tmpActItemList, s, 0);
                        if (tmpActItem != null) {
                            if (LitClassMgr.isLocal(tmpActItem)) {
                                tmpActItem.setLocal(1);
                            } else {
                                tmpActItem.setLocal(0);
                            }
                            actiItem.add(tmpActItem);
                        } else {
                            ActivityItem item = new ActivityItem();
                            LocalFileData localFileData = new LocalFileData();
                            localFileData.setQualityType(mTmpQualityType);
                            String ext = BTFileUtils.getFileType(s);
                            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                            localFileData.setFilePath(Utils.getUploadTempPath(s, Config.getUploadActPath()));
                            localFileData.setSrcFilePath(s);
                            localFileData.setFarm("file");
                            // photo size set up
                            int[] wh = BTBitmapUtils.getImageSize(s, true);
                            localFileData.setWidth(wh[0]);
                            localFileData.setHeight(wh[1]);

                            item.setData(gson.toJson(localFileData));
                            item.setActid(null);
                            item.setLocal(1);
                            item.setType(0);

                            actiItem.add(item);
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.filename = s;
                            cloudFile.actId = tmpActivity.getActid();
                            cloudFileList.add(cloudFile);
                            changed = true;
                            uploadChanged = true;
                        }
                    }
                }
                if (cloudFileList.size() > 0) {
                    LitClassCloudFileDao.Instance().insert(cloudFileList);
                }
                // Drops cloud-file records for stored photos that containActiItem no longer finds:
                // local ones by actid plus source path, remote ones by file id when one exists.
                if (activityItem.fileItemList.size() > 0) {
                    for (FileItem fileItem : activityItem.fileItemList) {
                        if (fileItem != null && fileItem.fileData != null) {
                            if (!containActiItem(fileItem)) {
                                if (fileItem.local) {
                                    String filepath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
                                    LitClassCloudFileDao.Instance().deleteByActId(tmpActivity.getActid(), filepath);
                                } else {
                                    FileData fd = (FileData) fileItem.fileData;
                                    if (fd.getFid() != null) {
                                        LitClassCloudFileDao.Instance().deleteByFileId(fd.getFid());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (itemCount != 0) {
                changed = true;
                LitClassCloudFileDao.Instance().deleteByActId(tmpActivity.getActid());
            }

            // Audio is handled only without video, and only for praise or homework with a
            // recorder, so a video record carries no audio item.
            if (isPraiseOrWork() && mAudioRecoder != null) {
                String name = mAudioRecoder.getFileName();
                // An empty recorder with no original keeps any stored audio item. An empty
                // recorder with an original means the audio was deleted, which resets its progress
                // and counts as a change.
                if (TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(mOriAudioFilename)) {
                        ActivityItem tmpActItem = Utils.getLitActiItem(tmpActItemList, 2);
                        if (tmpActItem != null) {
                            if (LitClassMgr.isLocal(tmpActItem)) {
                                tmpActItem.setLocal(1);
                            } else {
                                tmpActItem.setLocal(0);
                            }
                            actiItem.add(tmpActItem);
                        }
                    } else {
                        if (tmpActivity.getActid() != null) {
                            resetAudioProgressNotify(tmpActivity.getActid());
                        }
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        changed = true;
                    }
                } else {
                    // The same file as the original keeps the stored item. A different file is
                    // stopped, checked (missing or under 1024 bytes aborts with result code 1),
                    // and added as a new type-2 item with its measured duration.
                    if (name.equals(mOriAudioFilename)) {
                        ActivityItem tmpActItem = Utils.getLitActiItem(tmpActItemList, 2);
                        if (tmpActItem != null) {
                            if (LitClassMgr.isLocal(tmpActItem)) {
                                tmpActItem.setLocal(1);
                            } else {
                                tmpActItem.setLocal(0);
                            }
                            actiItem.add(tmpActItem);
                        }
                    } else {
                        if (tmpActivity.getActid() != null) {
                            resetAudioProgressNotify(tmpActivity.getActid());
                        }
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        File f = new File(name);
                        if (!f.exists() || f.length() < 1024) {
                            result[0] = 1;
                            CommonUI.showTipInfo(AddClassNoticeActivity.this, R.string.audio_time_too_short);
                            return null;
                        }

                        ActivityItem item = new ActivityItem();
                        LocalFileData localFileData = new LocalFileData();
                        String ext = BTFileUtils.getFileType(name);
                        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        localFileData.setFilePath(name);
                        localFileData.setSrcFilePath(name);
                        localFileData.setFarm("file");
                        MediaPlayer player = MediaPlayer.create(this, Uri.parse(name));
                        int play_len = 0;
                        if (player != null) {
                            play_len = player.getDuration();
                            player.release();
                            player = null;
                        }
                        localFileData.setDuration(play_len);

                        item.setData(gson.toJson(localFileData));
                        item.setActid(null);
                        item.setLocal(1);
                        item.setType(2);

                        actiItem.add(item);
                        changed = true;
                        uploadChanged = true;
                    }
                }
            }
        }

        ActivityItem item = new ActivityItem();
        UserData ud = BTEngine.singleton().getUserMgr().getMyUserData();
        // The notice reuses the stored NoticeData, or a new one. It refreshes the owner avatar,
        // resets the receive count to 0 and stores the toggle; only a toggle change marks the edit
        // as changed.
        if (addType == 1) {
            item.setType(4);
            NoticeData noticeData = activityItem.noticeData;
            if (noticeData == null) {
                noticeData = new NoticeData();
            }
            if (ud != null) {
                noticeData.setOwnerAvatar(ud.getAvatar());
            }
            boolean curPushToIm = pushToggle.isChecked();
            if (curPushToIm != originalPushToIm) {
                changed = true;
            }
            noticeData.setReceiveNum(0);
            noticeData.setPushToIM(curPushToIm);
            item.setData(GsonUtil.createGson().toJson(noticeData));
            actiItem.add(item);
        } else if (addType == 2) {
            item.setType(3);
            PraiseData praiseData = activityItem.praiseData;
            if (praiseData == null) {
                praiseData = new PraiseData();
            }
            // Praise writes the picker's selection if the picker was used, otherwise the stored
            // one.
            if (selectChanged) {
                praiseData.setAll(selectAll);
                praiseData.setGroupJson(groupJson);
            } else {
                praiseData.setAll(originalSelectAll);
                praiseData.setGroupJson(originalGroupJson);
            }
            // For example, reopening the picker and confirming the same set sets selectChanged,
            // but the equal JSON and flag keep selChanged false, so no change is recorded.
            boolean selChanged = selectChanged && (selectAll != originalSelectAll || !TextUtils.equals(groupJson, originalGroupJson));
            if (selChanged) {
                changed = true;
            }
            item.setData(GsonUtil.createGson().toJson(praiseData));
            // The praise item is kept when the class has students or in edit mode.
            if (hasStudents() || mIsEdit){
                actiItem.add(item);
            }
        } else {
            item.setType(7);
            HomeWorkData homeWorkData = activityItem.homeWorkData;
            if (homeWorkData == null) {
                homeWorkData = new HomeWorkData();
            }
            if (ud != null) {
                homeWorkData.setOwnerAvatar(ud.getAvatar());
            }
            if (selectChanged) {
                homeWorkData.setAll(selectAll);
                homeWorkData.setGroupJson(groupJson);
            } else {
                homeWorkData.setAll(originalSelectAll);
                homeWorkData.setGroupJson(originalGroupJson);
            }
            // The deadline and submit type are always rewritten from the screen.
            homeWorkData.setEndTime(endTime);
            homeWorkData.setSubmitType(submitType);
            //提交方式变了完成、批改数目清为0
            if (submitType != originalSubmitType) {
                homeWorkData.setCompleteNum(0);
            }
            boolean selChanged = selectChanged && (selectAll != originalSelectAll || !TextUtils.equals(groupJson, originalGroupJson));
            // When the homework selection really changed, allNum becomes the number of groups in
            // the new JSON; a parse failure leaves it unchanged.
            if (selChanged) {
                if (!TextUtils.isEmpty(groupJson)) {
                    Type type = new TypeToken<List<HomeWorkGroup>>() {
                    }.getType();
                    List<HomeWorkGroup> homeWorkDatas = null;
                    try {
                        homeWorkDatas = gson.fromJson(groupJson, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (homeWorkDatas != null) {
                        homeWorkData.setAllNum(homeWorkDatas.size());
                    }
                }
            }

            // A homework counts as changed on a selection, submit-type or deadline difference.
            if (selChanged || originalSubmitType != submitType
                    || endTime != originalEndTime) {
                changed = true;
            }

            item.setData(GsonUtil.createGson().toJson(homeWorkData));
            actiItem.add(item);
        }

        activity.setItemNum(actiItem.size());
        activity.setItemList(actiItem);

        // set privacy
        activity.setPrivacy(null);

        // The description is compared with the stored one: empty text counts as a change only when
        // the stored text was not empty.
        if (TextUtils.isEmpty(des)) {
            if (!TextUtils.isEmpty(this.activity.getDes())) {
                changed = true;
            }
        } else {
            if (!des.equals(this.activity.getDes())) {
                changed = true;
            }
        }
        // Notice and homework edits get a fresh create and activity time from the clock; praise
        // edits keep the stored times.
        boolean isNew = addType == 1 || addType == 3;
        activity.setOwnerName(tmpActivity.getOwnerName());
        activity.setActid(tmpActivity.getActid());
        activity.setDes(des);
        activity.setCreateTime(isNew ? System.currentTimeMillis() : tmpActivity.getCreateTime());
        activity.setCid(tmpActivity.getCid());
        activity.setOwner(tmpActivity.getOwner());
        activity.setActiTime(isNew ? System.currentTimeMillis() : tmpActivity.getActiTime());
        activity.setLocal(1);
        // A stored local activity passes its edit state on; otherwise the edit state is cleared to
        // 0.
        if (LitClassMgr.isLocal(tmpActivity)) {
            activity.setIsEdit(tmpActivity.getIsEdit());//keep origin edit state when original activity is local
        } else {
            activity.setIsEdit(0);
        }

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // New media clears the activity's recorded upload progress. Only a changed activity is
        // passed to editActivity together with the stored one and the year and month.
        if (uploadChanged) {
            litClassMgr.deleteUploadedProgress(mCurCid, mActId);
        }
        if (changed) {
            litClassMgr.editActivity(tmpActivity, activity, mYear, mMonth);
        } else {
            activity = null;
        }
        return activity;
    }

    private void showNoPraiseDialog(String des) {
        // Shown when the class has no students. Confirming saves anyway through the edit or create
        // path, which skips the selection, submit-type and deadline checks; cancel does nothing.
        final String text = des;
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_lit_class_no_one_to_praise,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mIsEdit) {
                            finishWithActivity(text);
                        } else {
                            finishWithNewActivity(text);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void showNoWorkDialog(String des) {
        // Homework version of the no-student dialog, with the same confirm-to-save-anyway
        // behaviour.
        final String text = des;
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_lit_class_no_one_to_work,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mIsEdit) {
                            finishWithActivity(text);
                        } else {
                            finishWithNewActivity(text);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Finds a stored item of the given type for a path. Local items match on their source path,
     * ignoring case; remote items match when BTFileUtils.getFileNameByPath gives the same name for
     * the fitted thumbnail URL and the path. Returns null when none matches.
     */
    private ActivityItem findItemByPath(List<ActivityItem> itemList, String path, int type) {
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                ActivityItem item = itemList.get(i);
                if (item != null && item.getType() == type) {
                    if (LitClassMgr.isLocal(item)) {
                        LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
                        if (data != null
                                && path.equalsIgnoreCase(data
                                .getSrcFilePath())) {
                            return item;
                        }
                    } else {
                        FileData data = FileDataUtils.createFileData(item
                                .getData());
                        String scrs[] = ImageUrlUtil.getFitinImageUrl(data, mThumbWidth, mThumbHeight, true);
                        if (scrs != null && !TextUtils.isEmpty(scrs[1])) {
                            String name1 = BTFileUtils.getFileNameByPath(scrs[1]);
                            String name2 = BTFileUtils.getFileNameByPath(path);
                            if (TextUtils.equals(name1, name2)) {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private void showDeleteDialog() {
        // Homework and the other variants use different confirmation texts. On confirm the stored
        // activity is deleted through LitClassMgr, and the outcome arrives through the message
        // receiver.
        BTDialog.showCommonDialog(AddClassNoticeActivity.this, R.string.str_prompt,
                addType == 3 ? R.string.str_litclass_homework_delete : R.string.str_litclass_notice_delete1,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Flurry.logEvent("Delete activity");
                        int year;
                        int month;
                        // Without a year or month from the caller, both are taken from the
                        // activity time. For example, an activity time in March gives
                        // Calendar.MONTH 2, stored as month 3; a null time uses epoch 0.
                        if (mYear == 0 || mMonth == 0) {
                            GregorianCalendar calendar = new GregorianCalendar();
                            long actiTime = activity.getActiTime() == null ? 0 : activity.getActiTime();
                            calendar.setTimeInMillis(actiTime);
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH) + 1;
                        } else {
                            year = mYear;
                            month = mMonth;
                        }
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        mgr.deleteSingleActivity(activity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

    }

    private void showNoBabyPraiseDialog() {
        // Single-button notice that the praise has no babies; closing it does nothing more.
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_lit_class_none_baby_praise),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                null,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }
        );
    }

    private void showTipDialog(int errId) {
        // Single-button tip that shows the given message resource, used for the homework checks.
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(errId),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                null,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }
        );
    }

    @Override
    protected void operRecord() {
        // In edit mode, a recorder still pointing at the original audio plays through
        // playEditAudio when the stored activity has an audio item, since that file may first need
        // downloading. Every other case plays the recorder directly.
        String name = mAudioRecoder.getFileName();
        if (mIsEdit && TextUtils.equals(name, mOriAudioFilename)) {
            Activity activity = this.activity;
            if (activity != null && Utils.getLitActiItem(activity.getItemList(), 2) != null) {
                playEditAudio();
            } else {
                mAudioRecoder.play();
            }
        } else {
            mAudioRecoder.play();
        }

    }

    private void playEditAudio() {
        // Stops any playback, then resolves the stored audio: the source path for local audio, or
        // entries 1 (local path) and 0 (URL) of getFileUrl for remote audio. No URL array shows
        // error 100.
        if (mAudioRecoder != null) {
            mAudioRecoder.stop();
        }
        String audioPath = null;
        String audioUrl = null;
        if (activityItem.localAudio) {
            audioPath = ((LocalFileData) activityItem.audioData).getSrcFilePath();
        } else {
            FileData audioFileData = (FileData) activityItem.audioData;
            String []scrs = ImageUrlUtil.getFileUrl(audioFileData);
            if (scrs == null) {
                CommonUI.showError(this, 100);
                return;
            } else {
                audioPath = scrs[1];
                audioUrl = scrs[0];
            }
        }

        // An existing file is played at once through the recorder, in state 257, with the delete
        // label shown. A missing file is downloaded when a URL is known; otherwise local audio
        // shows error 103 and remote audio error 100.
        if (audioPath != null) {
            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                mOriAudioFilename = audioPath;
                mAudioRecoder.setStates(257);
                mDelTv.setVisibility(View.VISIBLE);
                mAudioRecoder.setFileName(audioPath);
                mAudioRecoder.play();
            } else {
                if (TextUtils.isEmpty(audioUrl)) {
                    if (activityItem.localAudio) {
                        CommonUI.showError(this, 103);
                    } else {
                        CommonUI.showError(this, 100);
                    }
                } else {
                    downloadAudioFile(audioPath, audioUrl);
                }
            }
        } else {
            CommonUI.showError(this, 100);
        }
    }

    @Override
    protected List<FileItem> getFileItemList() {
        // Stored file items for the base class; null for new records.
        return activityItem == null ? null : activityItem.fileItemList;
    }

    @Override
    protected void setTitle(TitleBar titleBar) {
        // The title string depends on the add type and on edit mode, with homework as the
        // fallback.
        if (addType == 1) {
            titleBar.setTitle(mIsEdit ? R.string.str_lit_class_add_notice_title_edit : R.string.str_lit_class_add_notice_title);
        } else if (addType == 2) {
            titleBar.setTitle(mIsEdit ? R.string.str_lit_class_add_praise_title_edit : R.string.str_lit_class_add_praise_title);
        } else {
            titleBar.setTitle(mIsEdit ? R.string.str_lit_class_add_work_title_edit : R.string.str_lit_class_add_work_title);
        }
    }

    @Override
    protected void onBack() {
        // An edit with unsaved changes asks for confirmation before leaving; a new record returns
        // early when showPromptDlg returns true.
        if (mIsEdit) {
            if (hasUnsavedChanges(mDesEt.getText().toString().trim())) {
                BTDialog.showCommonDialog(AddClassNoticeActivity.this, R.string.str_prompt,
                        R.string.str_add_new_lit_edit_prompt,
                        R.layout.bt_custom_hdialog, true, R.string.str_ok,
                        R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Leaving releases the recorder and deletes its audio, except for
                                // a local activity. finish() only schedules closing, so
                                // cancelEditLocalActivity still runs for local edits.
                                if (mAudioRecoder != null) {
                                    mAudioRecoder.release();
                                    if (!isLocalActivity()) {
                                        mAudioRecoder.deleteAudio();
                                    }
                                    mAudioRecoder = null;
                                }
                                hideSoftKeyBoard(mDesEt);
                                finish();
                                if (mIsEdit && LitClassMgr.isLocal(activity)) {
                                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                                    litClassMgr.cancelEditLocalActivity(mCurCid, activityItem.actId);
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                return;
            }
        } else {
            if (showPromptDlg()) {
                return;
            }
        }

        // Same leave sequence as the confirm path, used when there was nothing to confirm.
        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            if (!isLocalActivity()) {
                mAudioRecoder.deleteAudio();
            }
            mAudioRecoder = null;
        }
        hideSoftKeyBoard(mDesEt);
        finish();
        if (mIsEdit && LitClassMgr.isLocal(activity)) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            litClassMgr.cancelEditLocalActivity(mCurCid, activityItem.actId);
        }
    }

    @Override
    protected boolean isDataChanged() {
        // Only the picker flag is reported as a change of data.
        return selectChanged;
    }

    private boolean hasUnsavedChanges(String des) {
        // Edit-only check used by onBack; it is false when nothing was loaded.
        if (activity == null || activityItem == null) return false;
        boolean changed = false;
        // With video selected, a missing recording, a missing original, or different paths count
        // as a change.
        if (mVideoSelected) {
            if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                changed = (TextUtils.isEmpty(mOriVideoFilename) || !mOriVideoFilename.equals(mVideoRecoderFilename));
            } else {
                changed = true;
            }
        } else {
            // Without video, a different file count is a change. With equal counts, any file that
            // getItemPhoto cannot map back to a stored item is a change.
            int itemCount = activityItem.fileItemList != null ? activityItem.fileItemList.size() : 0;
            if (mFiles != null && mFiles.size() > 0) {
                changed = mFiles.size() != itemCount;

                if (!changed) {
                    for (int i = 0; i < mFiles.size(); i++) {
                        if (getItemPhoto(mFiles.get(i)) == null) {
                            changed = true;
                        }
                    }
                }

            } else if (itemCount != 0) {
                changed = true;
            }
            // Audio is compared only if nothing else changed yet: clearing the original, or
            // recording a different file, counts.
            if (isPraiseOrWork() && !changed && mAudioRecoder != null) {
                String name = mAudioRecoder.getFileName();
                if (TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(mOriAudioFilename)) {
                        changed = true;
                    }
                } else {
                    if (!name.equals(mOriAudioFilename)) {
                        changed = true;
                    }
                }
            }
        }
        // The description is compared with the stored one in the same way as in
        // buildEditedActivity.
        if (!changed) {
            if (TextUtils.isEmpty(des)) {
                if (!TextUtils.isEmpty(activity.getDes())) {
                    changed = true;
                }
            } else {
                if (!des.equals(activity.getDes())) {
                    changed = true;
                }
            }
        }
        // For praise and homework, moved trim bars on a video and any picker use also count as
        // unsaved changes.
        if (isPraiseOrWork()) {
            if (!changed && mVideoSelected) {
                changed = mOriLeftTrimBarLeft != mLeftTrimBarLeft
                        || mOriRightTrimBarLeft != mRightTrimBarLeft;
            }
            if (!changed) {
                changed = selectChanged;
            }
        }

        return changed;
    }

    @Override
    public String getPageName() {
        // Fixed page name reported to the base activity.
        return "LitClass_Add_Record";
    }

    @Override
    protected boolean isLitClass() {
        return true;
    }

    @Override
    protected boolean isNotice() {
        return true;
    }
}
