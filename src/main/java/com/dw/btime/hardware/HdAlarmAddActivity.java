/*
 * Screen for creating a new alarm or editing an existing one for a single device (hdUid), launched
 * for a result by the two static start methods. The intent sets the mode and alarm id, and an
 * HdAisAlarmItem working copy is built from the manager's alarm cache. The hour and minute wheels,
 * the repeat, tag and audio sub-screens, and the title-bar save button all write into that copy.
 * Saving or deleting always sends the device's complete alarm list through hdMgr.sendSetAisAlarm.
 * The reply comes back on the "im_ais_msg" or "im_ais_time_out_msg" channel and is matched against
 * the stored request ids; a successful reply closes the screen with RESULT_OK.
 */
package com.dw.btime.hardware;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmPushData;
import com.dw.btime.dto.hardware.im.AISAlarmRespData;
import com.dw.btime.dto.hardware.im.AISAudioData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.model.ai.HdAisAlarmItem;
import com.dw.btime.hardware.utils.HDUtils;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds one pending request id per operation (saveRequestId, deleteRequestId); 0 means nothing is
 * pending, and the message receivers ignore replies whose id is 0.
 */
public class HdAlarmAddActivity  extends BTUrlBaseActivity implements View.OnClickListener, BTWheelView.OnBTWheelViewSelectedListener{

    /**
     * Values of the "alarm_set_mode" extra; any value other than S_MODE_ADD is treated as edit
     * mode throughout.
     */
    public static final int S_MODE_ADD = 0;
    public static final int S_MODE_EDIT = 1;
    private BTWheelView hourWheel;
    private BTWheelView minWheel;
    private View repeatLayout;
    private TextView repeatTv;
    private View tagLayout;
    private TextView tagTv;
    private View audioLayout;
    private TextView audioTv;
    private TextView deleteTv;
    private BTWaittingDialog waittingDialog;
    private HdMgr hdMgr;
    private long hdUid;
    /**
     * Set from the return value of sendSetAisAlarm and reset to 0 once the matching reply is
     * handled, so a repeated reply with the same id is not processed twice.
     */
    private int saveRequestId;
    private int deleteRequestId;
    private int alarmSetMode;
    /**
     * Id of the alarm being edited or deleted; 0 in add mode because the add launcher does not put
     * "alarm_id".
     */
    private int alarmId;
    /**
     * Working copy of the alarm; the time is packed as hour * 100 + minute, so 07:30 is read back
     * as 730 / 100 = 7 and 730 % 100 = 30.
     */
    private HdAisAlarmItem alarmItem;

    /**
     * The extra keys written here must match the ones read in initIntent; the caller gets
     * RESULT_OK in onActivityResult only after the device accepts the change.
     */
    public static void startActivityForAdd(Activity activity, long hdUid, int requestCode) {
        Intent intent = new Intent(activity, HdAlarmAddActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("alarm_set_mode", S_MODE_ADD);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForUpdate(Activity activity, long hdUid, int alarmId, int requestCode) {
        Intent intent = new Intent(activity, HdAlarmAddActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("alarm_set_mode", S_MODE_EDIT);
        intent.putExtra("alarm_id", alarmId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs before the views are built, so alarmItem exists by the time initViewsV1 and initDataV1
     * read it. In add mode the cache lookup is made with alarmId 0, and the item is built from
     * whatever that lookup returns.
     */
    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        hdMgr = BTEngine.singleton().getHdMgr();
        hdUid = intent.getLongExtra("hdUid", -1);
        alarmSetMode = intent.getIntExtra("alarm_set_mode", S_MODE_ADD);
        alarmId = intent.getIntExtra("alarm_id", 0);
        AISAlarmData data = hdMgr.getAisAlarmListCache(hdUid, alarmId);
        alarmItem = new HdAisAlarmItem(0, data);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        Button rightBtn = (Button)mTitleBar.setRightTool(6).findViewById(R.id.btn_next);
        rightBtn.setText(R.string.str_hd_alarm_save);
        rightBtn.setTextColor(getResources().getColor(R.color.Y1));
        MonitorTextView leftBtnView = (MonitorTextView) mTitleBar.setLeftTool(5);
        leftBtnView.setTextColor(getResources().getColor(R.color.color_777));
        mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                onBackPressed();
            }
        });
        // The save button chooses between appending a new entry and rewriting the matching entry;
        // both paths send the full list.
        mTitleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                if (alarmSetMode == S_MODE_ADD) {
                    saveNewAlarm();
                } else {
                    saveEditedAlarm();
                }
            }
        });
        hourWheel = findViewById(R.id.hour_wheel);
        minWheel = findViewById(R.id.min_wheel);
        // Must run before initDataV1, which calls setselection on these wheels.
        setupWheels();
        repeatLayout = findViewById(R.id.repeat_layout);
        repeatTv = findViewById(R.id.repeat_tv);
        repeatLayout.setOnClickListener(this);
        tagLayout = findViewById(R.id.tag_layout);
        tagTv = findViewById(R.id.tag_tv);
        tagLayout.setOnClickListener(this);
        audioLayout = findViewById(R.id.audio_layout);
        audioTv = findViewById(R.id.audio_tv);
        audioLayout.setOnClickListener(this);
        deleteTv = findViewById(R.id.delete_tv);
        deleteTv.setOnClickListener(this);
        // Delete is only visible in edit mode, so deleteAlarm is reached only with a real alarmId.
        if (alarmSetMode == S_MODE_ADD) {
            setupAddMode();
        } else {
            showEditMode();
        }
    }

    private void showEditMode() {
        mTitleBar.setTitle(R.string.str_hd_alarm_edit_alarm);
        BTViewUtils.setViewVisible(deleteTv);
    }

    private void setupAddMode() {
        mTitleBar.setTitle(R.string.str_hd_alarm_add);
        BTViewUtils.setViewGone(deleteTv);
    }

    private void setupWheels() {
        // The wheel parent width is three quarters of the screen width, e.g. 1080 px gives 810.
        int wheelMarginLeft = (int) (ScreenUtils.getScreenWidth(this) * 0.75f);
        hourWheel.setOnBTWheelViewSelectedListener(this);
        // The order values 1 and 2 are what onSelected switches on to tell the hour wheel from the
        // minute wheel.
        hourWheel.setWheelOrder(1);
        hourWheel.setWheelCount(3);
        hourWheel.setWheelTextSize(16);
        hourWheel.setHalfOffset(1);
        hourWheel.setParentViewWidth(wheelMarginLeft);

        minWheel.setOnBTWheelViewSelectedListener(this);
        minWheel.setWheelOrder(2);
        minWheel.setWheelCount(3);
        minWheel.setWheelTextSize(16);
        minWheel.setHalfOffset(1);
        minWheel.setParentViewWidth(wheelMarginLeft);

        //data
        hourWheel.setData(HDUtils.getHourData());
        minWheel.setData(HDUtils.getMinData());
    }

    /**
     * Add mode starts from the current clock time (14:05 gives hour 14, min 5); edit mode unpacks
     * the cached value, e.g. 1845 gives 18 and 45. The packed value is stored back so alarmItem
     * matches the wheels even if the user never scrolls.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        int hour;
        int min;
        if (alarmSetMode == S_MODE_ADD) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE);
        } else {
            int alarm = alarmItem.getAlarm();
            hour = alarm / 100;
            min = alarm % 100;
        }

        //wheel
        int alarmInt = HdAisAlarmItem.parseAlarm(hour, min);
        alarmItem.setAlarm(alarmInt);
        hourWheel.setselection(hour);
        minWheel.setselection(min);

        String descStr = HdAisAlarmItem.getRepeatDesc(this, alarmItem.getRepeat());
        repeatTv.setText(descStr);
        String tag = alarmItem.getTag();
        // An empty tag is replaced with the default string and also written into alarmItem, so the
        // saved alarm never carries an empty tag.
        if (TextUtils.isEmpty(tag)) {
            tag = getString(R.string.str_hd_alarm_default_tag);
            alarmItem.setTag(tag);
        }
        tagTv.setText(tag);
        audioTv.setText(alarmItem.getTitle());
        // Runs after the title is shown, so it can overwrite the audio label when no audio is
        // chosen yet.
        fillDefaultAudio();
    }

    /**
     * Picks the first entry of the cached alarm music list as the audio, but only while alarmItem
     * has no audio (aId 0). It returns quietly when the cache is null or empty, or when the first
     * entry is null or has no id. It is called again from the message receiver, so a choice made
     * by the user is never replaced.
     */
    private void fillDefaultAudio() {

        List<AISAudioData> dataList = hdMgr.getAlarmMusicCache(hdUid);
        if (dataList == null) {
            return;
        }
        if (dataList.size() > 0 && dataList.get(0) != null) {
            AISAudioData data = dataList.get(0);
            if (data.getaId() == null) {
                return;
            }
            if (alarmItem.getaId() == 0) {
                int audioId = data.getaId();
                String audioSecrent = data.getTitle();
                alarmItem.setaId(audioId);
                alarmItem.setTitle(audioSecrent);
                audioTv.setText(audioSecrent);
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-screens change nothing. Request codes 21, 22 and 23 are the ones passed by
        // onClick for repeat, tag and audio.
        if (resultCode != RESULT_OK) {return;}
        switch (requestCode) {
            case 21:
                // If the repeat extra is missing, 128 is used.
                int repeat = data.getIntExtra("alarm_repeat", 128);
                String descStr = HdAisAlarmItem.getRepeatDesc(this, repeat);
                repeatTv.setText(descStr);
                alarmItem.setRepeat(repeat);
                break;
            case 22:
                String tag = data.getStringExtra("alarm_tag");
                // A cleared tag falls back to the default string, just as in initDataV1.
                if (TextUtils.isEmpty(tag)) {
                    tag = getString(R.string.str_hd_alarm_default_tag);
                }
                tagTv.setText(tag);
                alarmItem.setTag(tag);
                break;
            case 23:
                // The audio screen's id, secret and title are copied into alarmItem together, so
                // the label and the saved id always come from the same result.
                int audioId = data.getIntExtra("audioId", -1);
                String audioSecrent = data.getStringExtra("audioSecret");
                String title = data.getStringExtra("audioTitle");
                audioTv.setText(title);
                alarmItem.setTitle(title);
                alarmItem.setaId(audioId);
                alarmItem.setSecret(audioSecrent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAlarmReceiver();
        registerTimeOutReceiver();
    }

    /**
     * Replies are filtered by request id and by sender uid, so messages for other devices or
     * unrelated traffic do nothing. The waiting dialog is hidden only after that filter passes.
     */
    private void registerAlarmReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int msgType = aisBaseMsg.getMsgType() == null ? -1 : aisBaseMsg.getMsgType();
                long hdUid = aisBaseMsg.getSendUid() == null ? -1 : aisBaseMsg.getSendUid();
                if (requestId == 0 || HdAlarmAddActivity.this.hdUid != hdUid) {
                    return;
                }
                hideWaittingDialog();
                String content = aisBaseMsg.getContent();
                // A save or delete reply clears its pending id before the result is parsed.
                if (saveRequestId == requestId) {
                    saveRequestId = 0;
                    handleAlarmResult(content);
                } else if (deleteRequestId == requestId) {
                    deleteRequestId = 0;
                    handleAlarmResult(content);
                } else {
                    // Messages of type 9 that answer no pending request re-run fillDefaultAudio,
                    // which reads the music cache again.
                    if (msgType == 9) {
                        fillDefaultAudio();
                    }
                }

            }
        });
    }

    /**
     * Parses the reply as AISAlarmRespData; empty content, a parse failure, a null status or
     * status 1 leave the screen open. Any other status returns the raw JSON under "larm_content"
     * in the launching intent and closes the screen.
     */
    private void handleAlarmResult(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        AISAlarmRespData data = null;
        try {
            data = GsonUtil.createGsonWithoutFormat().fromJson(content, AISAlarmRespData.class);
        } catch (Exception e) {
        }
        if (data == null) {
            return;
        }
        if (data.getStatus() == null || data.getStatus() == 1) {
            return;
        }
        Intent intent = getIntent();
        intent.putExtra("larm_content", content);
        setResult(RESULT_OK, intent);
        onBackPressed();

    }

    /**
     * The waiting dialog is hidden first for every timeout message, before the request-id and
     * device filter is applied.
     */
    private void registerTimeOutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaittingDialog();
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                String content = baseMsg.getContent();
                int msgType = -1;
                if (baseMsg.getMsgType() != null) {
                    msgType = baseMsg.getMsgType();
                }
                int actionType = msg.arg2;
                long hdUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (requestId == 0 || HdAlarmAddActivity.this.hdUid != hdUid) {
                    return;
                }
                if (requestId == deleteRequestId || requestId == saveRequestId) {
                   // When the network is up and arg2 is not 1, the device-offline tip is shown;
                   // otherwise the generic network error is shown.
                   if (NetWorkUtils.networkIsAvailable(HdAlarmAddActivity.this) && actionType != 1) {
                       CommonUI.showTipInfo(HdAlarmAddActivity.this, getString(R.string.str_hd_error_outline), 0);
                   } else {
                       CommonUI.showTipInfo(HdAlarmAddActivity.this, R.string.err_network);
                   }
                }
            }
        });
    }

    /**
     * Starts from the packed time in alarmItem and replaces only the field of the wheel that
     * fired, then repacks. For example, 730 with the minute wheel set to 45 becomes hour 7, min
     * 45.
     */
    @Override
    public void onSelected(int data, int order) {
        int hour = alarmItem.getAlarm() / 100;
        int min = alarmItem.getAlarm() % 100;
        switch (order) {
            case 1:
                hour = data;
                break;
            case 2:
                min = data;
                break;
            default:
                break;
        }
        int alarm = HdAisAlarmItem.parseAlarm(hour, min);
        alarmItem.setAlarm(alarm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeat_layout:
                HdAlarmRepeatActivity.startActivity(this, alarmItem.getRepeat(), 21);
                break;
            case R.id.tag_layout:
                // The tag screen receives the trimmed text on screen, which is the default tag
                // when none was set.
                String orignTag = tagTv.getText().toString().trim();
                HdAlarmTagActivity.startActivity(this, orignTag, 22);
                break;
            case R.id.audio_layout:
                HdAlarmAudioActivity.startActivity(this, hdUid, alarmItem.getaId(), 23);
                break;
            case R.id.delete_tv:
                deleteAlarm();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes by sending every cached alarm except the one whose id equals alarmId. Null entries
     * and entries with a null id are dropped from the list too. Each kept alarm is copied field by
     * field into a new object before serialising.
     */
    private void deleteAlarm() {
        showWaittingDialog();

        List<AISAlarmData> srcList = hdMgr.getAisAlarmListCache(hdUid);
        List<AISAlarmData> desList = new ArrayList<>();
        AISAlarmPushData pushData = new AISAlarmPushData();
        for(int i = 0 ; i < srcList.size() ; i++) {
            AISAlarmData src = srcList.get(i);
            AISAlarmData des = null;
            if (src != null && src.getId() != null && src.getId() != alarmId) {
                des = new AISAlarmData();
                des.setId(src.getId());
                des.setAlarm(src.getAlarm());
                des.setRepeat(src.getRepeat());
                des.setTag(src.getTag());
                des.setaId(src.getaId());
                des.setTitle(src.getTitle());
            }
            if (des != null) {
                desList.add(des);
            }
        }
        pushData.setList(desList);
        String json = GsonUtil.createGsonWithoutFormat().toJson(pushData);
        deleteRequestId = hdMgr.sendSetAisAlarm(hdUid, json);
    }

    /**
     * Sends the cached list plus one new entry with id 0 appended at the end. Bit 0x80 is set on
     * the repeat value of the new entry only, while cached entries keep their repeat value
     * unchanged. The dialog is shown after the send, and the reply id is stored so the receiver
     * can match it.
     */
    private void saveNewAlarm() {
        //push
        AISAlarmPushData pushData = new AISAlarmPushData();
        //add alarm
        AISAlarmData addData = new AISAlarmData();
        addData.setId(0);

        addData.setAlarm(alarmItem.getAlarm());
        addData.setRepeat(0x80 | alarmItem.getRepeat());
        addData.setTag(alarmItem.getTag());
        addData.setaId(alarmItem.getaId());
        addData.setTitle(alarmItem.getTitle());

        //src
        List<AISAlarmData> srcList = hdMgr.getAisAlarmListCache(hdUid);
        List<AISAlarmData> desList = new ArrayList<>();
        // Null cache entries are skipped; each other entry is copied unchanged.
        for (int i = 0; i < srcList.size(); i++) {
            AISAlarmData src = srcList.get(i);
            AISAlarmData des = null;
            if (src != null) {
                des = new AISAlarmData();
                des.setId(src.getId());
                des.setAlarm(src.getAlarm());
                des.setRepeat(src.getRepeat());
                des.setaId(src.getaId());
                des.setTag(src.getTag());
                des.setTitle(src.getTitle());
            }
            if (des != null) {
                desList.add(des);
            }
        }
        desList.add(addData);
        pushData.setList(desList);

        //send
        String json = GsonUtil.createGsonWithoutFormat().toJson(pushData);
        saveRequestId = hdMgr.sendSetAisAlarm(hdUid, json);
        showWaittingDialog();
    }

    /**
     * Rebuilds the cached list in the same order. The entry whose id equals alarmId is replaced by
     * the values in alarmItem, with 0x80 set on its repeat, and the id is taken from alarmItem.
     * Every other non-null entry is copied as is. If no entry matches, the list is sent without
     * changes.
     */
    private void saveEditedAlarm() {
        //src
        List<AISAlarmData> srcList = hdMgr.getAisAlarmListCache(hdUid);
        List<AISAlarmData> desList = new ArrayList<>();
        for (int i = 0; i < srcList.size(); i++) {
            AISAlarmData src = srcList.get(i);
            if (src == null) {
                continue;
            }
            AISAlarmData des = new AISAlarmData();
            if (src.getId() != null && src.getId() == alarmId) {
                des.setId(alarmItem.getId());
                des.setAlarm(alarmItem.getAlarm());
                des.setRepeat(0x80 | alarmItem.getRepeat());
                des.setaId(alarmItem.getaId());
                des.setTag(alarmItem.getTag());
                des.setTitle(alarmItem.getTitle());
            } else {
                des.setId(src.getId());
                des.setAlarm(src.getAlarm());
                des.setRepeat(src.getRepeat());
                des.setaId(src.getaId());
                des.setTag(src.getTag());
                des.setTitle(src.getTitle());
            }

            desList.add(des);
        }
        //push
        AISAlarmPushData pushData = new AISAlarmPushData();
        pushData.setList(desList);
        //send
        String json = GsonUtil.createGsonWithoutFormat().toJson(pushData);
        saveRequestId = hdMgr.sendSetAisAlarm(hdUid, json);
        showWaittingDialog();
    }

    /**
     * Hides any dialog already showing before creating a new one, so only one is on screen.
     * Cancelling it finishes the activity without a result, even while a request is still pending.
     */
    private void showWaittingDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        waittingDialog = new BTWaittingDialog(this, false, null);
        waittingDialog.updateTitleVisible(View.GONE);
        waittingDialog.showWaittingDialog();
        waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Safe to call when no dialog is showing; the field is nulled so a second call does nothing.
     */
    private void hideWaittingDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }

    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_add;
    }
}
