/*
 * Collects a new class's avatar, type, name, school and province/city/district, then hands them to
 * LitClassTeacherInfoActivity and passes its OK result back to this screen's caller. Area lists
 * come from MallMgr, either at once or after a background load, and message 1 on mHandler turns
 * them into wheel lists and creates the address dialog. The class type arrives as JSON from
 * LitClassTypeSelectActivity, the area through onSelected, and the avatar through the inherited
 * capture flow followed by an upload whose reply must carry the current upload id. validateAndNext
 * checks the four text fields before going on, and four strings survive recreation.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.Location;
import com.dw.btime.dto.mall.AreaItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTAddressChoiceDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTWheelView;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the address listener so the dialog made in initAddressDialog reports each pick to
 * onSelected.
 */
public class LitClassCreateActivity extends BabyInfoBaseActivity implements BTAddressChoiceDialog.OnAdderssSelectedListener{

    /**
     * Request code for the class type picker; its reply is handled in onActivityResult.
     */
    private static final int REQUEST_GET_DETAIL = 172;
    /**
     * Request code for the teacher info screen; an OK reply from it is forwarded to this screen's
     * caller and ends this screen.
     */
    private static final int REQUEST_NEXT = 174;

    private ImageView mAvatarIv;
    private MonitorTextView mClassTypeTv;
    private MonitorTextView mAreaTv;
    private MonitorEditText mClassNameEt;
    private MonitorEditText mSchoolNameEt;
    private View mProgress;
    private View mClassType;
    private View mArea;
    private TitleBar mTitleBar;
    private View mPrompt;

    private BTAddressChoiceDialog mDialog;
    /**
     * JSON of the chosen LitClassOptionData, kept only when its content is non-empty and sent back
     * to the picker as the "data" extra.
     */
    private String mClassTypeStr;
    /**
     * Trimmed class and school names; they are refreshed by the avatar row click and by
     * validateAndNext, not on every keystroke, so saved state holds the last captured values.
     */
    private String mClassName;
    private String mSchoolName;
    /**
     * JSON of a Location holding province, city and district names, rebuilt by onSelected and
     * validateAndNext.
     */
    private String mLocation;
    private String mProvinceName;
    private String mCityName;
    private String mDistrictName;
    /**
     * Selected area ids, -1 meaning none. City lookups search the cities of mProvinceId and
     * district lookups the districts of mCityId, so the three ids depend on each other in that
     * order.
     */
    private int mProvinceId = -1;
    private int mCityId = -1;
    private int mDistrictId = -1;
    /**
     * Area data from MallMgr: a province list, cities keyed by province id and districts keyed by
     * city id.
     */
    private ArrayList<AreaItem> mProvinces;
    private SparseArrayCompat<ArrayList<AreaItem>> mCities;
    private SparseArrayCompat<ArrayList<AreaItem>> mAreas;
    /**
     * Wheel lists built by buildWheelData for the address dialog: province items, city items per
     * province id and district items per city id.
     */
    private ArrayList<BTWheelView.WheelItem> mLists1;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mLists2;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mLists3;
    /**
     * Loader started by loadAreaData only when MallMgr has no area data yet; dropped when message
     * 1 arrives.
     */
    private Thread mInitThread;
    /**
     * 0 at start and set to 2 once an uploaded avatar is shown; if it is 1 at that moment,
     * mPendingAvatar is cleared first.
     */
    private int mAvatarState = 0;
    private Object mPendingAvatar = null;

    /**
     * startCoverCapture must run before restoreFromBundle, which writes into the views it finds.
     * loadAreaData runs before the restore so the name-to-id lookups there can use the area lists;
     * when those lists are not loaded yet, each lookup gives -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAvatarWidth = getResources().getDimensionPixelOffset(R.dimen.lit_class_baby_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelOffset(R.dimen.lit_class_baby_avatar_height);
        setContentView(R.layout.lit_class_create);
        startCoverCapture();
        loadAreaData();
        restoreFromBundle(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops message 1 from building wheel data after teardown, and
        // nulling the field stops the loader thread from posting, since it reads mHandler before
        // sending.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mLists1 != null) {
            mLists1.clear();
            mLists1 = null;
        }
        if (mLists2 != null) {
            mLists2.clear();
            mLists2 = null;
        }
        if (mLists3 != null) {
            mLists3.clear();
            mLists3 = null;
        }
        // The dialog exists only if message 1 was handled, hence the null check.
        if (mDialog != null) {
            mDialog.destory();
        }
    }

    /**
     * Handles presses outside the form rows before any child view sees them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the title bar, the form rows and the avatar hides the keyboard and
        // clears focus from both edit fields; returning true consumes it. Only ACTION_DOWN is
        // checked, so later move and up events go through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!BTViewUtils.isTouchInView(ev, mTitleBar)
                    && !BTViewUtils.isTouchInView(ev, mClassType)
                    && !BTViewUtils.isTouchInView(ev, mClassNameEt)
                    && !BTViewUtils.isTouchInView(ev, mSchoolNameEt)
                    && !BTViewUtils.isTouchInView(ev, mArea)
                    && !BTViewUtils.isTouchInView(ev, mAvatarIv)) {
                hideKeyboard(mClassNameEt);
                startAvatarCapture();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a back press on a child screen, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GET_DETAIL) {
            if(data == null) return;
            // The picker can report that the choice was removed; then both the stored JSON and the
            // shown text are cleared.
            boolean removed = data.getBooleanExtra("lit_data_removed", false);
            if(removed) {
                mClassTypeStr = null;
                setTextSafely(mClassTypeTv, "");
            }else {
                // The JSON is kept only if it parses and has non-empty content; a parse failure is
                // printed and leaves the earlier choice in place.
                String litData = data.getStringExtra("data");
                if (!TextUtils.isEmpty(litData)) {
                    LitClassOptionData optionData = null;
                    try {
                        optionData = GsonUtil.createGson().fromJson(litData, LitClassOptionData.class);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (optionData != null) {
                        String content = optionData.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            mClassTypeStr = litData;
                            setTextSafely(mClassTypeTv, content);
                        }
                    }
                }
            }
        } else if(requestCode == REQUEST_NEXT) {
            // Hands the teacher screen's data straight to this screen's caller and closes this
            // step as well.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Puts the saved strings back: names go into the edit fields, the class type shows its parsed
     * content, and the location is mapped from names back to ids.
     */
    private void restoreFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        mClassName = bundle.getString("classname", null);
        mClassTypeStr = bundle.getString("classtype", null);
        mSchoolName = bundle.getString("schoolname", null);
        mLocation = bundle.getString("location", null);
        if (!TextUtils.isEmpty(mClassName)) {
            if (mClassNameEt != null) {
                mClassNameEt.setBTText(mClassName);
            }
        }
        if (!TextUtils.isEmpty(mClassTypeStr)) {
            LitClassOptionData optionData = null;
            try {
                optionData = GsonUtil.createGson().fromJson(mClassTypeStr, LitClassOptionData.class);
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (optionData != null) {
                String content = optionData.getContent();
                if (!TextUtils.isEmpty(content)) {
                    setTextSafely(mClassTypeTv, content);
                }
            }
        }
        if (!TextUtils.isEmpty(mSchoolName)) {
            if (mSchoolNameEt != null) {
                mSchoolNameEt.setBTText(mSchoolName);
            }
        }
        if (!TextUtils.isEmpty(mLocation)) {
            Location location = null;
            try {
                location = GsonUtil.createGson().fromJson(mLocation, Location.class);
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (location != null) {
                // Order matters: findCityIdByName searches the cities of mProvinceId and
                // findDistrictIdByName the districts of mCityId, so each id must be set before the
                // next lookup. A name that is not found gives -1.
                mProvinceId = findProvinceIdByName(location.getProvince());
                mCityId = findCityIdByName(location.getCity());
                mDistrictId = findDistrictIdByName(location.getDistrict());
            }
            // Also runs when parsing failed; the ids then keep their earlier values, -1 at
            // creation, and the area text is only a space.
            updateLocationText();
        }
    }

    /**
     * Saves under the same keys restoreFromBundle reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("classname", mClassName);
        outState.putString("classtype", mClassTypeStr);
        outState.putString("schoolname", mSchoolName);
        outState.putString("location", mLocation);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Skips the update when the view was not bound.
     */
    private void setTextSafely(MonitorTextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setBTText(text);
    }

    /**
     * Finds every view of the form and wires its listeners: cancel hides the keyboard and closes,
     * next validates, and each row opens its picker or limits its edit field.
     */
    private void startCoverCapture() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_lit_class_info_title);
        mTitleBar.setLeftTool(5);
        mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                KeyBoardUtils.hideSoftKeyBoard(mTitleBar);
                finishActivity();
            }
        });
        mTitleBar.setRightTool(2);
        mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // Logged before validation, so a tap counts even when validation stops.
                logClassEvent("Next", null, null);
                validateAndNext();
            }
        });

        mProgress = findViewById(R.id.progress);
        mPrompt = findViewById(R.id.upload_prompt);
        TextView promptTv = (TextView)findViewById(R.id.tv_favorite_state);
        promptTv.setText(R.string.uploading);
        View avatar = findViewById(R.id.avatar_view);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录当前编辑内容
                String className = mClassNameEt.getText().toString();
                // Only non-blank input overwrites the stored name, so a cleared field leaves
                // mClassName as it was.
                if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(className.trim())) {
                    mClassName = className.trim();
                }
                String schoolName = mSchoolNameEt.getText().toString();
                if (!TextUtils.isEmpty(schoolName) && !TextUtils.isEmpty(schoolName.trim())) {
                    mSchoolName = schoolName.trim();
                }
                showAvatarSelectionDlg();
            }
        });
        mAvatarIv = (ImageView) findViewById(R.id.avatar_iv);

        mClassType = findViewById(R.id.lit_class_type);
        mClassType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassTypeSelect();
            }
        });
        // Each row layout reuses title_tv and the name view ids, so lookups go through the row
        // view rather than the activity.
        MonitorTextView tv = (MonitorTextView)mClassType.findViewById(R.id.title_tv);
        mClassTypeTv = (MonitorTextView)mClassType.findViewById(R.id.name_tv);
        tv.setText(R.string.str_lit_class_type);
        mClassTypeTv.setHint(R.string.str_lit_class_type_hint);

        View className = findViewById(R.id.lit_class_name);
        tv = (MonitorTextView)className.findViewById(R.id.title_tv);
        mClassNameEt = (MonitorEditText)className.findViewById(R.id.name_et);
        tv.setText(R.string.str_lit_class_name);
        mClassNameEt.setHint(R.string.str_lit_class_create_class_hint);
        setTouchFocusListener(mClassNameEt);
        addLengthLimitWatcher(mClassNameEt);
        // The keyboard's Next action moves focus from class name to school name; returning true
        // stops the default handling, otherwise false lets it run.
        mClassNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (mSchoolNameEt != null) {
                        mSchoolNameEt.setCursorVisible(true);
                        mSchoolNameEt.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        View schoolName = findViewById(R.id.lit_school_name);
        tv = (MonitorTextView)schoolName.findViewById(R.id.title_tv);
        mSchoolNameEt = (MonitorEditText)schoolName.findViewById(R.id.name_et_school);
        tv.setText(R.string.str_lit_school_name);
        mSchoolNameEt.setHint(R.string.str_lit_class_create_school_hint);
        setTouchFocusListener(mSchoolNameEt);
        addLengthLimitWatcher(mSchoolNameEt);

        mArea = findViewById(R.id.lit_class_area);
        mArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaSelect();
            }
        });
        tv = (MonitorTextView)mArea.findViewById(R.id.title_tv);
        mAreaTv = (MonitorTextView)mArea.findViewById(R.id.name_tv);
        tv.setText(R.string.str_lit_area);
        mAreaTv.setHint(R.string.str_lit_area_hint);
    }

    /**
     * On touch down the field shows its cursor and takes focus; returning false lets the field
     * still handle the touch itself.
     */
    private void setTouchFocusListener(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(v.equals(editText)){
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    private void addLengthLimitWatcher(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When a change leaves more than 10 characters, the text becomes what
                // Utils.afterBeyondMaxText returns for the cursor position, the cursor moves to
                // its end and a tip is shown. Example: pasting to 12 characters triggers this;
                // setText then calls this watcher again with the new text.
                int max = 10;
                if (s.length() > max) {
                    String str = s.toString();
                    String newStr = Utils.afterBeyondMaxText(editText.getSelectionStart(), max, str);
                    editText.setText(newStr);
                    editText.setSelection(newStr.length());
                    CommonUI.showTipInfo(LitClassCreateActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    private void hideKeyboard(MonitorEditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    /**
     * Clears focus from both edit fields; dispatchTouchEvent calls it on a press outside the form.
     */
    private void startAvatarCapture() {
        if (mClassNameEt == null || mSchoolNameEt == null) {
            return;
        }
        if (mClassNameEt.hasFocus()) {
            mClassNameEt.clearFocus();
        }
        if (mSchoolNameEt.hasFocus()) {
            mSchoolNameEt.clearFocus();
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Opens the type picker with the current JSON, if any, as "data"; the reply arrives in
     * onActivityResult under REQUEST_GET_DETAIL.
     */
    private void openClassTypeSelect() {
        Intent it = new Intent(this, LitClassTypeSelectActivity.class);
        it.putExtra("type", LitClassUtils.ISelect.CLASS_TYPE);
        if (!TextUtils.isEmpty(mClassTypeStr)) {
            it.putExtra("data", mClassTypeStr);
        }
        startActivityForResult(it, REQUEST_GET_DETAIL);
    }

    /**
     * Checks the fields in screen order and stops at the first empty one with its own tip. Text is
     * trimmed first, so spaces alone count as empty; the class type check uses the shown text
     * untrimmed.
     */
    private void validateAndNext() {
        String t = mClassTypeTv.getText().toString();
        if (TextUtils.isEmpty(t)) {
            CommonUI.showTipInfo(this, R.string.str_lit_class_into_type_empty_tip);
            return;
        }
        t = mClassNameEt.getText().toString();
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(t.trim())) {
            CommonUI.showTipInfo(this, R.string.str_lit_class_into_name_empty_tip);
            return;
        }
        mClassName = t.trim();
        t = mSchoolNameEt.getText().toString();
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(t.trim())) {
            CommonUI.showTipInfo(this, R.string.str_lit_class_into_school_empty_tip);
            return;
        }
        mSchoolName = t.trim();
        // With no ids resolved the area text is a single space, which trims to empty and so counts
        // as no area chosen.
        t = mAreaTv.getText().toString();
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(t.trim())) {
            CommonUI.showTipInfo(this, R.string.str_lit_class_into_location_empty_tip);
            return;
        }
        // Rebuilds the location JSON from the current names so the extra sent on matches the shown
        // area.
        Location location = new Location();
        location.setProvince(mProvinceName);
        location.setCity(mCityName);
        location.setDistrict(mDistrictName);
        mLocation = GsonUtil.createGson().toJson(location);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // A class with the same name only asks for confirmation; OK goes on to the teacher screen
        // and cancel stays here.
        if (litClassMgr.isClassExsit(mClassName)) {
            showDuplicateClassDialog();
        } else {
            openTeacherInfo();
        }
    }

    /**
     * The avatar extra is left out while mAvatar is empty, as it is during an upload because
     * takeAvatarDone clears it first. The reply comes back under REQUEST_NEXT.
     */
    private void openTeacherInfo() {
        Intent it = new Intent(this, LitClassTeacherInfoActivity.class);
        if (!TextUtils.isEmpty(mAvatar)) {
            it.putExtra("lit_avatar", mAvatar);
        }
        it.putExtra("lit_class_type", mClassTypeStr);
        it.putExtra("lit_class_name", mClassName);
        it.putExtra("lit_school_name", mSchoolName);
        it.putExtra("lit_location", mLocation);
        startActivityForResult(it, REQUEST_NEXT);
    }

    private void openAreaSelect() {
        showAddressDialog();
    }

    private void showDuplicateClassDialog() {
        BTDialog.showCommonDialog(this, getString(R.string.str_prompt),
                getString(R.string.str_lit_class_create_duplicate_tip, mClassName)
                , R.layout.bt_custom_hdialog, true, getString(R.string.str_ok), getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        openTeacherInfo();
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Built with the activity on the main thread, so message 1 sent from the loader thread is
     * handled there. Message 1 means area data is ready: it builds the wheel lists, creates the
     * dialog once, hides progress and drops the loader.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    buildWheelData();
                    initAddressDialog();
                    showProgress(false);
                    // On the fast path of loadAreaData no thread was started and this is null.
                    if (mInitThread != null) {
                        mInitThread.interrupt();
                        mInitThread = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Negative ids keep the earlier choice for that level. New ids are turned into names by
     * updateLocationText before the location JSON is rebuilt from those names.
     */
    @Override
    public void onSelected(int provinceId, int cityId, int districtId) {
        if (provinceId >= 0) {
            mProvinceId = provinceId;
        }
        if (cityId >= 0) {
            mCityId = cityId;
        }
        if (districtId >= 0) {
            mDistrictId = districtId;
        }
        updateLocationText();
        Location location = new Location();
        location.setProvince(mProvinceName);
        location.setCity(mCityName);
        location.setDistrict(mDistrictName);
        mLocation = GsonUtil.createGson().toJson(location);
    }

    /**
     * Resolves each id to its title or "" and shows them joined by spaces, leaving out the
     * district and its space when empty. Example: ids resolving to "P", "C" and no district show
     * "P C".
     */
    private void updateLocationText() {
        AreaItem item = findProvinceById(mProvinceId);
        mProvinceName = item != null ? item.getTitle() : "";
        item = findCityById(mCityId);
        mCityName = item != null ? item.getTitle() : "";
        item = findDistrictById(mDistrictId);
        mDistrictName = item != null ? item.getTitle() : "";
        if (mAreaTv != null) {
            mAreaTv.setText(mProvinceName + " " + mCityName + (TextUtils.isEmpty(mDistrictName) ? "" : " "+mDistrictName));
        }
    }

    /**
     * Linear search; items with a null id are skipped, others are unboxed and compared with the
     * int id. No match or unloaded data gives null.
     */
    private AreaItem findProvinceById(int provinceId) {
        if (mProvinces != null) {
            for (int i=0; i<mProvinces.size(); i++) {
                AreaItem item = mProvinces.get(i);
                if (item != null && item.getId() != null && item.getId() == provinceId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Searches only the cities of the current mProvinceId, so a city id from another province is
     * not found.
     */
    private AreaItem findCityById(int cityId) {
        if (mCities != null) {
            ArrayList<AreaItem> cities = mCities.get(mProvinceId);
            if (cities != null) {
                for (int i=0; i<cities.size(); i++) {
                    AreaItem cityItem = cities.get(i);
                    if (cityItem != null && cityItem.getId() != null && cityItem.getId() == cityId) {
                        return cityItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches only the districts of the current mCityId, with the same null rules as the city
     * search.
     */
    private AreaItem findDistrictById(int districtId) {
        if (mAreas != null) {
            ArrayList<AreaItem> areas = mAreas.get(mCityId);
            if (areas != null) {
                for (int i=0; i<areas.size(); i++) {
                    AreaItem distItem = areas.get(i);
                    if (distItem != null && distItem.getId() != null && distItem.getId() == districtId) {
                        return distItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Created only once; later calls keep the first dialog.
     */
    private void initAddressDialog() {
        if (mDialog == null) {
            mDialog = new BTAddressChoiceDialog(LitClassCreateActivity.this, true);
            mDialog.setOnAdderssSelectedListener(LitClassCreateActivity.this);
        }
    }

    /**
     * Does nothing until message 1 has created the dialog, so taps on the area row before then
     * have no effect. Passes the wheel lists with the current ids.
     */
    private void showAddressDialog() {
        if (mDialog != null) {
            mDialog.setData(mLists1, mLists2, mLists3, mProvinceId, mCityId, mDistrictId);
            mDialog.show();
        }
    }

    /**
     * Reads the lists again because a background load may have filled MallMgr since loadAreaData
     * first looked. If any list is still null, no wheel lists are built and the dialog receives
     * null.
     */
    private void buildWheelData() {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        mProvinces = mallMgr.getProvinces();
        mCities = mallMgr.getCities();
        mAreas = mallMgr.getAreas();
        BTLog.d("LitClassCreateActivity", "initWheelData: mProvinces : " + mProvinces + ", mCities : " + mCities + ", mAreas : " + mAreas);
        if (mProvinces == null || mCities == null || mAreas == null) {
            return;
        }
        int provinceId;
        ArrayList<AreaItem> cities;
        ArrayList<AreaItem> areas;
        ArrayList<BTWheelView.WheelItem> wheels;
        // A null province id is keyed as 0 for lookup and storage. A province with no cities is
        // still added to mLists1 but gets no mLists2 entry, and a city without districts gets no
        // mLists3 entry.
        for (AreaItem province : mProvinces) {
            if (province == null) {
                continue;
            }
            if (mLists1 == null) {
                mLists1 = new ArrayList<>();
            }
            mLists1.add(new BTWheelView.WheelItem(province));

            if (province.getId() == null) {
                provinceId = 0;
            } else {
                provinceId = province.getId();
            }
            cities = mCities.get(provinceId);
            if (cities == null || cities.isEmpty()) {
                continue;
            }
            for (AreaItem city : cities) {
                if (city == null) {
                    continue;
                }

                if (mLists2 == null) {
                    mLists2 = new HashMap<>();
                }

                wheels = mLists2.get(provinceId);
                if (wheels == null) {
                    wheels = new ArrayList<>();
                }
                wheels.add(new BTWheelView.WheelItem(city));
                mLists2.remove(provinceId);
                mLists2.put(provinceId, wheels);

                int cityId;
                if (city.getId() == null) {
                    cityId = 0;
                } else {
                    cityId = city.getId();
                }
                areas = mAreas.get(cityId);
                if (areas == null || areas.isEmpty()) {
                    continue;
                }

                for (AreaItem area : areas) {
                    if (area == null) {
                        continue;
                    }

                    if (mLists3 == null) {
                        mLists3 = new HashMap<>();
                    }

                    wheels = mLists3.get(cityId);
                    if (wheels == null) {
                        wheels = new ArrayList<>();
                    }
                    wheels.add(new BTWheelView.WheelItem(area));
                    mLists3.remove(cityId);
                    mLists3.put(cityId, wheels);
                }
            }
        }
    }

    /**
     * Returns the id of the first province whose title equals the name, or -1 for an empty name,
     * unloaded data or no match.
     */
    private int findProvinceIdByName(String province) {
        if (!TextUtils.isEmpty(province) && mProvinces != null) {
            for (int i=0; i<mProvinces.size(); i++) {
                AreaItem item = mProvinces.get(i);
                if (item != null && province.equals(item.getTitle()) && item.getId() != null) {
                    return item.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Looks only in the cities of mProvinceId, so the province must be resolved first; -1 when
     * nothing matches.
     */
    private int findCityIdByName(String city) {
        if (!TextUtils.isEmpty(city) && mCities != null) {
            ArrayList<AreaItem> cities = mCities.get(mProvinceId);
            if (cities != null) {
                for (int i=0; i<cities.size(); i++) {
                    AreaItem cityItem = cities.get(i);
                    if (cityItem != null && city.equals(cityItem.getTitle()) && cityItem.getId() != null) {
                        return cityItem.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Looks only in the districts of mCityId, so the city must be resolved first; -1 when nothing
     * matches.
     */
    private int findDistrictIdByName(String district) {
        if (!TextUtils.isEmpty(district) && mAreas != null) {
            ArrayList<AreaItem> areas = mAreas.get(mCityId);
            if (areas != null) {
                for (int i=0; i<areas.size(); i++) {
                    AreaItem distItem = areas.get(i);
                    if (distItem != null && district.equals(distItem.getTitle()) && distItem.getId() != null) {
                        return distItem.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * If MallMgr already holds non-empty provinces, cities and districts, message 1 is posted at
     * once; otherwise a thread runs initAreaItemsSync and posts it when done. Either way the
     * handler finishes the setup on the main thread.
     */
    private void loadAreaData() {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        mProvinces = mallMgr.getProvinces();
        mCities = mallMgr.getCities();
        mAreas = mallMgr.getAreas();
        if (mProvinces != null && !mProvinces.isEmpty()
                && mCities != null && mCities.size() != 0
                && mAreas != null && mAreas.size() != 0) {
            showProgress(false);
            if (mHandler != null) {
                Message message = mHandler.obtainMessage(1);
                mHandler.sendMessage(message);
            }
            return;
        }
        mInitThread = new Thread() {
            @Override
            public void run() {
                BTEngine.singleton().getMallMgr().initAreaItemsSync();
                // Reads mHandler once into a local, so a null set by onDestroy between the check
                // and the send cannot cause a crash. The message is sent whatever the load
                // produced; buildWheelData stops if any list is still null.
                Handler handler = mHandler;
                if (handler != null) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessage(message);
                }
            }
        };
        mInitThread.start();
    }

    /**
     * Changes visibility only when it differs from the wanted state.
     */
    private void showProgress(boolean show) {
        if (mProgress != null) {
            if (show) {
                if (mProgress.getVisibility() == View.GONE
                        || mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the inherited option lists; type 513 starts the camera path, 514 the gallery path, and
     * any other type does nothing.
     */
    @Override
    public void showAvatarSelectionDlg() {
        BTDialogV2.OnDlgListItemClickListenerV2 clickListener = new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 513:
                        takeAvatarFromCamera();
                        break;
                    case 514:
                        takeAvatarFromGallery();
                        break;
                    default:
                        break;
                }
            }
        };
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_lit_class_change_avatar))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems)
                .build();
        BTDialogV2.showListDialogV2(this, config, clickListener);
    }

    /**
     * Runs once a new avatar file is ready. Without a network it shows an error and uploads
     * nothing; otherwise it logs the source, camera or gallery, by mCamera.
     */
    @Override
    public void takeAvatarDone() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("From", "update");
        if (mCamera) {
            map.put("Type", "camera");
        } else {
            map.put("Type", "gallery");
        }
        Flurry.logEvent("Set avatar", map);

        mUploadAvatarId = 0; //先置0，避免由于前一次设置的图片未上传完成的影响
        // Clearing mAvatar keeps openTeacherInfo from sending the previous upload while the new
        // one runs.
        mAvatar = null;
        uploadAvatarFile();
    }

    /**
     * Starts an upload only when an avatar file exists and none is pending, id 0; the returned id
     * is stored so only that upload's reply is accepted. The reply is moved onto the UI thread
     * before any view work.
     */
    private void uploadAvatarFile() {
        if (existAvatar() && mUploadAvatarId == 0) {
            showUploadProgress(true);
            mUploadAvatarId = BTEngine.singleton().getLitClassMgr().uploadAvatar(mAvatarFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int code, final int id, final FileData fileData) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(code, id, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * Replies whose id differs from mUploadAvatarId are ignored, which drops an older upload after
     * takeAvatarDone reset the id. Success stores the FileData as JSON and shows the new picture;
     * failure hides the prompt and shows the error only while mCancelled is false.
     */
    private void onAvatarUploaded(int code, int id, FileData fileData) {
        if (id == mUploadAvatarId && mUploadAvatarId != 0) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(code)) {
                if (fileData != null) {
                    mAvatar = GsonUtil.createGson().toJson(fileData);
                }
                showUploadProgress(false);
                refreshAvatarAfterUpload();
            } else {
                showUploadProgress(false);
                if (ErrorCode.isError(code)) {
                    if (!mCancelled) {
                        CommonUI.showError(this, code);
                        mCancelled = true;
                    }
                }
            }
        }
    }

    /**
     * Fades the uploading prompt in or out, acting only on a real visibility change; hiding uses
     * INVISIBLE so the prompt keeps its layout space.
     */
    private void showUploadProgress(boolean show) {
        if (mPrompt != null) {
            if (show) {
                if (mPrompt.getVisibility() == View.INVISIBLE || mPrompt.getVisibility() == View.GONE) {
                    mPrompt.setVisibility(View.VISIBLE);
                    mPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (mPrompt.getVisibility() == View.VISIBLE) {
                    mPrompt.setVisibility(View.INVISIBLE);
                    mPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Decodes the avatar file scaled to the avatar size; a null bitmap or an out-of-memory failure
     * leaves the old picture in place.
     */
    @Override
    public void loadAvatar() {
        if (mAvatarIv == null) {
            return;
        }
        try {
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth, mAvatarHeight, true);
            if (bitmap != null) {
                mAvatarIv.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the avatar file exists, then shows it and marks the state as 2.
     */
    private void refreshAvatarAfterUpload() {
        if (existAvatar()) {
            if (mAvatarState == 1) {
                mPendingAvatar = null;
            }
            loadAvatar();
            mAvatarState = 2;
        }
    }

    /**
     * Sends the action to analytics under this screen's page name.
     */
    private void logClassEvent(String action, String properties, HashMap<String, String> properties1) {
        AliAnalytics.logLitClassV3(getPageName(), action, properties, properties1);
    }

    /**
     * Page name used as the analytics key by logClassEvent.
     */
    @Override
    public String getPageName() {
        return "Class_Create";
    }
}
