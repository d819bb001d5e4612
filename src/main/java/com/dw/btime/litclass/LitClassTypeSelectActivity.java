/*
 * Shows a pick list of class types, teacher jobs or teacher subjects, chosen by the "type" extra,
 * and returns the choice to the caller as JSON in the result intent. onCreate parses the incoming
 * selection and inserts any option the manager's query does not find. It then fills the list from
 * the manager's cached data and sends a fresh request, and the message receivers rebuild the rows
 * from the manager when a list message arrives. Class types and jobs finish on the first tap,
 * while subjects allow up to five picks and are returned on back. Custom entries come from
 * LitClassAddTypeActivity under request code 173, and deleting a custom row updates the manager,
 * the local selection and the flags sent back.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.bravero.webser.litclass.api.LitClassType;
import com.bravero.webser.litclass.api.TeacherJob;
import com.bravero.webser.litclass.api.TeacherSubject;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassBaseOptItem;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LitClassTypeSelectActivity extends BTListBaseActivity {

    /**
     * Raw JSON from the "data" extra: one option object for class types and jobs, a JSON array of
     * options for subjects. It is parsed in saveInitialData.
     */
    private String intentData;
    /**
     * Which list this screen serves, compared against the LitClassUtils.ISelect constants
     * throughout; a value matching none of them leaves the list unloaded and the title unset.
     */
    private int selectType;

    /**
     * True between onPause and onResume; while it is set, the list-load receivers show no error
     * tip.
     */
    private boolean paused;

    /**
     * Option passed in for class types or jobs. removeFromData compares a deleted value against
     * its content to decide whether to report lit_data_removed.
     */
    private LitClassOptionData initialOption = null;
    /**
     * Subjects passed in by the caller. Rows whose content matches an entry start selected, and
     * deleting a row removes the matching entry here.
     */
    private List<LitClassOptionData> subOptions = null; // 教师科目
    /**
     * Parsed from the lit_class_type extra. Job and subject rows are only built through the
     * manager's filter for this value, so when it is null those lists come out empty.
     */
    private LitClassOptionData litClassTypeExtra; // 课程类型

    /**
     * Set when a deleted value equals initialOption's content; back then returns only this flag
     * instead of a selection.
     */
    private boolean dataRemoved = false;
    /**
     * Set by accepted subject toggles and by subject deletions; finishWithSelection returns it as
     * lit_data_changed.
     */
    private boolean dataChanged = false;
    private LitClassTypeAdapter adapter;

    /**
     * Set by a back key-down, so only a press whose down reached this activity triggers
     * onBackRequested on key-up.
     */
    private boolean backKeyDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        selectType = getIntent().getIntExtra("type", LitClassUtils.ISelect.NONE);
        intentData = getIntent().getStringExtra("data");

        // litClassTypeExtra must be parsed before loadItems runs below, because job and subject
        // rows are filtered by it.
        String typeJson = getIntent().getStringExtra("lit_class_type");
        if(!TextUtils.isEmpty(typeJson)){
            try {
                Gson gson = GsonUtil.createGson();
                litClassTypeExtra = gson.fromJson(typeJson, LitClassOptionData.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Must run before the cached lists are read below, so an option passed in but unknown to
        // the manager is inserted first and shows up as a row.
        saveInitialData();

        setContentView(R.layout.lit_class_select_list);
        initViews();
        BTEngine engine = BTEngine.singleton();
        LitClassMgr mgr = engine.getLitClassMgr();
        // Each branch shows cached rows at once if the manager has any, otherwise it uses the
        // other state value. Either way a fresh request is sent, and the receivers registered in
        // onRegisterMessageReceiver reload the rows when their message arrives.
        if(selectType == LitClassUtils.ISelect.CLASS_TYPE){
            List<LitClassType> list = mgr.getLitClassTypeList();
            if(list != null && !list.isEmpty()){
                setState(0, false, false, false);
                loadItems(list, null, null);
            }else{
                setState(1, false, false, false);
            }
            mgr.requestClassType();
        }else if(selectType == LitClassUtils.ISelect.TEACH_JOB){
            List<TeacherJob> list = mgr.getLitTeachJobList();
            if(list != null && !list.isEmpty()){
                setState(0, false, false, false);
                loadItems(null, list, null);
            }else{
                setState(1, false, false, false);
            }
            mgr.requestTeachJob();
        }else if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            List<TeacherSubject> list = mgr.getLitTeachSubList();
            if(list != null && !list.isEmpty()){
                setState(0, false, false, false);
                loadItems(null, null, list);
            }else{
                setState(1, false, false, false);
            }
            mgr.requestTeachSub();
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
    public void onDestroy() {
        super.onDestroy();
        if(subOptions != null){
            subOptions.clear();
            subOptions = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed add screen changes nothing.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode){
            // 173 is the request code that openAddActivity uses.
            case 173:{
                if(data != null){
                    String content = data.getStringExtra("data");
                    // An empty custom value is ignored and the screen stays open.
                    if(TextUtils.isEmpty(content)){
                        break;
                    }
                    // Subjects stay open so the new entry can be combined with other picks; the
                    // single-choice lists return the custom value at once.
                    if(selectType == LitClassUtils.ISelect.TEACH_SUB){
                        addCustomItem(content);
                    }else{
                        finishWithCustom(content);
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down is consumed so the default back handling never runs; the action happens on
        // key-up.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Acts only when the matching key-down reached this activity; otherwise the key-up is
            // passed on to the default handling.
            if(backKeyDown) {
                onBackRequested();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Parses intentData for the current selectType and inserts each option that the manager's
     * query does not find, copying its content, serverDefinate and status. This makes an entry
     * passed in by the caller appear as a row even if the manager lacked it. Empty data or a parse
     * failure returns early and changes nothing.
     */
    private void saveInitialData(){
        if(TextUtils.isEmpty(intentData)){
            return;
        }
        BTEngine engine = BTEngine.singleton();
        LitClassMgr mgr = engine.getLitClassMgr();
        Gson gson = GsonUtil.createGson();
        if(selectType == LitClassUtils.ISelect.CLASS_TYPE){
            try {
                initialOption = gson.fromJson(intentData, LitClassOptionData.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(initialOption == null){
                return;
            }
            // Insertion happens only when query returns null for this content, so a repeated value
            // is not inserted twice.
            if(mgr.query(initialOption.getContent(), LitClassUtils.ISelect.CLASS_TYPE) == null){
                LitClassType classType = new LitClassType();
                classType.setContent(initialOption.getContent());
                classType.setServerDefinate(initialOption.getServerDefinate());
                classType.setStatus(initialOption.getStatus());
                mgr.insertLitClassType(classType);
            }
        }else if(selectType == LitClassUtils.ISelect.TEACH_JOB){
            try {
                initialOption = gson.fromJson(intentData, LitClassOptionData.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(initialOption == null){
                return;
            }
            if(mgr.query(initialOption.getContent(), LitClassUtils.ISelect.TEACH_JOB) == null) {
                TeacherJob teacherJob = new TeacherJob();
                teacherJob.setContent(initialOption.getContent());
                teacherJob.setServerDefinate(initialOption.getServerDefinate());
                teacherJob.setStatus(initialOption.getStatus());
                mgr.insertLitTeachJob(teacherJob);
            }
        }else if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            // Subjects arrive as a JSON array, so a TypeToken gives Gson the generic list type.
            Type type = new TypeToken<List<LitClassOptionData>>(){}.getType();
            try {
                subOptions = gson.fromJson(intentData, type);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(subOptions == null){
                return;
            }
            // Null entries in the array are skipped; each other entry is inserted only when query
            // finds no subject with the same content.
            for(LitClassOptionData data : subOptions){
                if(data == null){
                    continue;
                }
                if(mgr.query(data.getContent(), LitClassUtils.ISelect.TEACH_SUB) == null){
                    TeacherSubject teacherSubject = new TeacherSubject();
                    teacherSubject.setContent(data.getContent());
                    teacherSubject.setServerDefinate(data.getServerDefinate());
                    teacherSubject.setStatus(data.getStatus());
                    mgr.insertLitTeachSub(teacherSubject);
                }
            }
        }
    }

    /**
     * Tells whether a subject with exactly this content was passed in. Empty content or no
     * passed-in list gives false, and null entries are skipped.
     */
    private boolean containsContent(String content){
        if(TextUtils.isEmpty(content)){
            return false;
        }
        if(subOptions == null){
            return false;
        }
        boolean contains = false;
        for(LitClassOptionData data : subOptions){
            if(data == null){
                continue;
            }
            if(TextUtils.equals(content, data.getContent())){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Counts selected option rows only, so add and tip rows never count toward the five-pick
     * limit.
     */
    private int countSelected(){
        int selectedCount = 0;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item == null){
                    continue;
                }
                if(item.itemType == 0){
                    // itemType 0 rows are only ever created as LitClassBaseOptItem in this file,
                    // which this cast relies on.
                    LitClassBaseOptItem optItem = (LitClassBaseOptItem)item;
                    if(optItem.selected){
                        selectedCount++;
                    }
                }
            }
        }
        return selectedCount;
    }

    /**
     * Adds a custom subject row that starts selected only if fewer than five rows are selected:
     * with five already picked it comes in unselected, with four it becomes the fifth pick. The
     * value is not added to subOptions or to the manager here.
     */
    private void addCustomItem(String content){
        LitClassBaseOptItem optItem = new LitClassBaseOptItem(0, null);
        optItem.content = content;
        int selectedCount = countSelected();
        optItem.selected = selectedCount < 5;
        optItem.litType = selectType;
        optItem.isCustom = true;
        if(mItems != null){
            // insert before the "add" item, or at the top if there is none
            int addIndex = 0;
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item == null){
                    continue;
                }
                if(item.itemType == 1){
                    addIndex = i;
                    break;
                }
            }
            // Example: rows [A, B, add, tip] give addIndex 2, so the list becomes [A, B, new, add,
            // tip]. When mItems is null nothing is added.
            mItems.add(addIndex, optItem);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds the title bar, progress, empty view and list; it runs before loadItems, which uses
     * mListView.
     */
    private void initViews(){
        findViewById(R.id.root).setBackgroundColor(Color.WHITE);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if(selectType == LitClassUtils.ISelect.CLASS_TYPE){
            titleBar.setTitle(R.string.str_lit_class_select_title_class_type);
        }else if(selectType == LitClassUtils.ISelect.TEACH_JOB){
            titleBar.setTitle(R.string.str_lit_class_select_title_teach_job);
        }else if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            titleBar.setTitle(R.string.str_lit_class_select_title_teach_sub);
        }
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackRequested();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        // A transparent selector, so taps leave no highlight; selection is shown by each row's own
        // flag icon instead.
        mListView.setSelector(new ColorDrawable(0x00000000));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
    }

    /**
     * Builds the result from the selected option rows. Subjects go out as a JSON array of every
     * pick, other lists as one object, and there the last selected row in list order wins. Custom
     * rows are tagged with serverDefinate 2, others with 1. With no picks the data extra is
     * omitted, but the flags and type are still returned with RESULT_OK.
     */
    private void finishWithSelection(){
        Intent intent = new Intent();
        LitClassOptionData optionData = null;
        List<LitClassOptionData> dataList = null;

        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item == null || item.itemType != 0){
                    continue;
                }
                LitClassBaseOptItem baseOptItem = (LitClassBaseOptItem) item;
                if(baseOptItem.selected){
                    if(selectType == LitClassUtils.ISelect.TEACH_SUB){
                        if(dataList == null){
                            dataList = new ArrayList<>();
                        }
                        optionData = new LitClassOptionData();
                        optionData.setContent(baseOptItem.content);
                        optionData.setServerDefinate(baseOptItem.isCustom ? 2 : 1);
                        dataList.add(optionData);
                    }else{
                        optionData = new LitClassOptionData();
                        optionData.setContent(baseOptItem.content);
                        optionData.setServerDefinate(baseOptItem.isCustom ? 2 : 1);
                    }
                }
            }
        }

        if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            if(dataList != null) {
                Gson gson = GsonUtil.createGson();
                String serialize = gson.toJson(dataList);
                intent.putExtra("data", serialize);
            }
        }else{
            // Single-choice results also carry lit_select_job_back.
            intent.putExtra("lit_select_job_back", true);
            if(optionData != null){
                Gson gson = GsonUtil.createGson();
                String serialize = gson.toJson(optionData);
                intent.putExtra("data", serialize);
            }
        }
        // dataChanged is sent even when no data extra is set, for example after all subjects were
        // unpicked.
        intent.putExtra("lit_data_changed", dataChanged);
        intent.putExtra("type", selectType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps a list click to a row. The header count is subtracted first because ListView positions
     * include header views, then out-of-range positions are ignored. Option rows toggle for
     * subjects or finish at once for the other lists, the add row opens the add screen, and tip
     * rows do nothing.
     */
    private void onItemClicked(int position){
        if(adapter == null || mListView == null){
            return;
        }
        position -= mListView.getHeaderViewsCount();
        if(position < 0 || position >= adapter.getCount()){
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(position);
        if(item == null){
            return;
        }
        if(item.itemType == 0){
            LitClassBaseOptItem optItem = (LitClassBaseOptItem) item;
            if(selectType == LitClassUtils.ISelect.TEACH_SUB){
                toggleSubItem(optItem);
            }else{
                finishWithItem(optItem);
            }
        }else if(item.itemType == 1){
            openAddActivity();
        }
    }

    /**
     * Flips the row, then undoes the flip if that makes more than five picks. Example: with five
     * picked, tapping a sixth gives a count of 6, so it is reset and the tip is shown; tapping a
     * picked row gives 4 and is kept. Only an accepted toggle sets dataChanged and refreshes the
     * list.
     */
    private void toggleSubItem(LitClassBaseOptItem optItem){
        if(optItem == null){
            return;
        }
        optItem.selected = !optItem.selected;
        int difCount = countSelected();
        if(difCount > 5){
            optItem.selected = false;
            CommonUI.showTipInfo(this, R.string.str_lit_class_select_sub_tip);
        }else{
            dataChanged = true;
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns one tapped option as JSON under data, tagged 2 for custom rows and 1 otherwise, and
     * closes; unlike finishWithSelection it sends no lit_data_changed flag.
     */
    private void finishWithItem(LitClassBaseOptItem optItem){
        if(optItem == null){
            return;
        }
        LitClassOptionData option = new LitClassOptionData();
        option.setContent(optItem.content);
        option.setServerDefinate(optItem.isCustom ? 2 : 1);
        Intent intent = new Intent();
        Gson gson = GsonUtil.createGson();
        String serialize = gson.toJson(option);
        intent.putExtra("data", serialize);
        intent.putExtra("type", selectType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns a value typed on the add screen as a custom option, always tagged 2.
     */
    private void finishWithCustom(String value){
        LitClassOptionData option = new LitClassOptionData();
        option.setContent(value);
        option.setServerDefinate(2);
        Intent intent = new Intent();
        Gson gson = GsonUtil.createGson();
        String serialize = gson.toJson(option);
        intent.putExtra("data", serialize);
        intent.putExtra("type", selectType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the add screen for the same list kind; its RESULT_OK reply comes back to
     * onActivityResult under 173.
     */
    private void openAddActivity(){
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("type", selectType);
        startActivityForResult(intent, 173);
    }

    /**
     * Label for the add row; an unknown selectType gives null.
     */
    private String getAddTitle(){
        if(selectType == LitClassUtils.ISelect.CLASS_TYPE){
            return getResources().getString(R.string.str_lit_class_type_add);
        }else if(selectType == LitClassUtils.ISelect.TEACH_JOB){
            return getResources().getString(R.string.str_lit_class_teacher_job_add);
        }else if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            return getResources().getString(R.string.str_lit_class_teacher_sub_add);
        }
        return null;
    }

    /**
     * Shared by the title bar back and the hardware back key. When the passed-in option was
     * deleted, only lit_data_removed and type are returned, with no selection; otherwise the
     * current picks are returned.
     */
    private void onBackRequested(){
        if(dataRemoved){
            Intent intent = new Intent();
            intent.putExtra("lit_data_removed", dataRemoved);
            intent.putExtra("type", selectType);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            finishWithSelection();
        }
    }

    /**
     * Rebuilds all rows from whichever of the three lists is non-null, checked in the order types,
     * jobs, subjects. Class types are only sorted, while jobs and subjects are first narrowed by
     * the manager for litClassTypeExtra. The new rows replace mItems, so earlier rows, including
     * any added by addCustomItem and their selection marks, are replaced.
     */
    private void loadItems(List<LitClassType> types, List<TeacherJob> jobs,
                           List<TeacherSubject> subjects){
        List<BaseItem> items = new ArrayList<>();
        if(types != null){
            LitClassUtils.sortClassTypes(types);
            for(int i = 0; i < types.size(); i++){
                LitClassType type = types.get(i);
                if(type == null){
                    continue;
                }
                LitClassBaseOptItem optItem = new LitClassBaseOptItem(0, type);
                optItem.litType = LitClassUtils.ISelect.CLASS_TYPE;
                optItem.isSingle = true;
                items.add(optItem);
            }
        }else if(jobs != null){
            BTEngine engine = BTEngine.singleton();
            LitClassMgr mgr = engine.getLitClassMgr();
            List<TeacherJob> list = null;
            // Without litClassTypeExtra the list stays null, so no job rows are built and the
            // empty view is shown.
            if(litClassTypeExtra != null){
                list = mgr.getJobByLitClassType(jobs, litClassTypeExtra);
            }
            LitClassUtils.sortTeacherJobs(list);
            if(list != null) {
                for (int i = 0; i < list.size(); i++) {
                    TeacherJob job = list.get(i);
                    if(job == null){
                        continue;
                    }
                    LitClassBaseOptItem optItem = new LitClassBaseOptItem(0, job);
                    optItem.litType = LitClassUtils.ISelect.TEACH_JOB;
                    optItem.isSingle = true;
                    items.add(optItem);
                }
            }
        }else if(subjects != null){
            List<TeacherSubject> list = null;
            if(litClassTypeExtra != null){
                BTEngine engine = BTEngine.singleton();
                LitClassMgr mgr = engine.getLitClassMgr();
                list = mgr.getSubByLitClassType(subjects, litClassTypeExtra);
            }
            LitClassUtils.sortSubjects(list);
            if(list != null){
                for(int i = 0; i < list.size(); i++){
                    TeacherSubject sub = list.get(i);
                    if(sub == null){
                        continue;
                    }
                    LitClassBaseOptItem optItem = new LitClassBaseOptItem(0, sub);
                    optItem.litType = LitClassUtils.ISelect.TEACH_SUB;
                    // Subjects passed in by the caller start selected; the five-pick limit is not
                    // checked here.
                    if(containsContent(optItem.content)){
                        optItem.selected = true;
                    }
                    optItem.isSingle = false;
                    items.add(optItem);
                }
            }
        }

        // The add row and, for subjects, the tip row are appended only after at least one option
        // row, so an empty list shows neither.
        if(!items.isEmpty()){
            // BaseItem(1) is the add row and BaseItem(2) the tip row, matching the layouts chosen
            // in getView.
            BaseItem addItem = new BaseItem(1);
            items.add(addItem);
            if(selectType == LitClassUtils.ISelect.TEACH_SUB){
                BaseItem tipItem = new BaseItem(2);
                items.add(tipItem);
            }
        }

        mItems = items;
        if(mItems.isEmpty()){
            setEmptyVisible(true, false, null);
        }else{
            setEmptyVisible(false, false, null);
        }

        // The adapter reads mItems directly, so it is created once and later reloads only need a
        // notify.
        if(adapter == null){
            adapter = new LitClassTypeAdapter();
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks before deleting a custom row. An unknown selectType has no message, so no dialog
     * appears and nothing is removed.
     */
    private void confirmRemove(final String content){
        String msg = null;
        if(selectType == LitClassUtils.ISelect.CLASS_TYPE){
            msg = getResources().getString(R.string.str_lit_class_add_type_remove_tip);
        }else if(selectType == LitClassUtils.ISelect.TEACH_JOB){
            msg = getResources().getString(R.string.str_lit_class_add_job_remove_tip);
        }else if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            msg = getResources().getString(R.string.str_lit_class_add_sub_remove_tip);
        }
        if(TextUtils.isEmpty(msg)){
            return;
        }
        Resources res = getResources();
        BTDialog.showCommonDialog(this, res.getString(R.string.str_prompt), msg,
                R.layout.bt_custom_hdialog, true, res.getString(R.string.str_confirm),
                res.getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        removeItem(content);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Updates local selection state for a deleted value. For subjects, the first matching
     * passed-in entry is dropped and dataChanged is set; for the other lists, dataRemoved is set
     * only when the value equals the passed-in option.
     */
    private void removeFromData(String content){
        if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            if(subOptions == null || subOptions.isEmpty()){
                return;
            }
            for(int i = 0; i < subOptions.size(); i++){
                LitClassOptionData data = subOptions.get(i);
                if(data == null){
                    continue;
                }
                if(TextUtils.equals(content, data.getContent())) {
                    // Breaking right after removing by index keeps the loop from skipping the
                    // entry that shifts into slot i.
                    subOptions.remove(i);
                    dataChanged = true;
                    break;
                }
            }
        }else{
            if(initialOption == null){
                return;
            }
            if(TextUtils.equals(content, initialOption.getContent())){
                dataRemoved = true;
            }
        }
    }

    /**
     * Deletes in three steps: local selection state, then the manager's store, then the first row
     * with the same content. The list is refreshed only if a row was actually removed.
     */
    private void removeItem(String content){
        if(TextUtils.isEmpty(content)){
            return;
        }
        removeFromData(content);
        removeFromStorage(content);

        boolean changed = false;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item == null){
                    continue;
                }
                if(item.itemType == 0){
                    LitClassBaseOptItem optItem = (LitClassBaseOptItem)item;
                    if(TextUtils.equals(optItem.content, content)){
                        changed = true;
                        // Only the first matching row is removed; the break stops the loop before
                        // the shifted indices matter.
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(changed){
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the value from the manager's store for the current list kind; any other selectType
     * does nothing.
     */
    private void removeFromStorage(String content){
        BTEngine engine = BTEngine.singleton();
        LitClassMgr mgr = engine.getLitClassMgr();
        if(selectType == LitClassUtils.ISelect.CLASS_TYPE) {
            mgr.removeLitClassType(content);
        }else if(selectType == LitClassUtils.ISelect.TEACH_JOB){
            mgr.removeLitTeachJob(content);
        }else if(selectType == LitClassUtils.ISelect.TEACH_SUB){
            mgr.removeLitTeachSub(content);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/class/type/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if(BaseActivity.isMessageOK(msg)){
                    BTEngine engine = BTEngine.singleton();
                    LitClassMgr mgr = engine.getLitClassMgr();
                    loadItems(mgr.getLitClassTypeList(), null, null);
                }else{
                    if(!paused && !BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassTypeSelectActivity.this, getErrorInfo(msg));
                    }
                    if(mItems == null || mItems.isEmpty()){
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/teacher/job/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if(BaseActivity.isMessageOK(msg)){
                    BTEngine engine = BTEngine.singleton();
                    LitClassMgr mgr = engine.getLitClassMgr();
                    loadItems(null, mgr.getLitTeachJobList(), null);
                }else{
                    if(!paused && !BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassTypeSelectActivity.this, getErrorInfo(msg));
                    }
                    if(mItems == null || mItems.isEmpty()){
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/teacher/subject/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if(BaseActivity.isMessageOK(msg)){
                    BTEngine engine = BTEngine.singleton();
                    LitClassMgr mgr = engine.getLitClassMgr();
                    loadItems(null, null, mgr.getLitTeachSubList());
                }else{
                    if(!paused && !BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassTypeSelectActivity.this, getErrorInfo(msg));
                    }
                    if(mItems == null || mItems.isEmpty()){
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public String getBTCacheDirName() {
        return null;
    }

    /**
     * Serves mItems by position with three row layouts chosen by itemType: 0 for an option, 1 for
     * the add row, 2 for the tip row.
     */
    class LitClassTypeAdapter extends BaseAdapter{
        private LitClassTypeAdapter() {}

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Bounds-checked, so a position outside mItems gives null instead of throwing.
            if(mItems == null || position < 0 || position >= mItems.size()){
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay equal to the number of itemType values (0, 1, 2), because getItemViewType
            // returns itemType directly for view recycling.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if(item == null){
                return null;
            }
            // Views are inflated only when none is recycled; ListView recycles by view type, so a
            // reused view already has the holder for its layout.
            if(convertView == null){
                if(item.itemType == 0){
                    convertView = LayoutInflater.from(LitClassTypeSelectActivity.this)
                            .inflate(R.layout.lit_class_select_item_view, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleTv = (MonitorTextView)convertView.findViewById(R.id.title_tv);
                    holder.selectedFlag = (ImageView)convertView.findViewById(R.id.select_flag);
                    holder.cancelFlag = (ImageView) convertView.findViewById(R.id.cancel_iv);
                    convertView.setTag(holder);
                }else if(item.itemType == 1){
                    convertView = LayoutInflater.from(LitClassTypeSelectActivity.this)
                            .inflate(R.layout.lit_class_select_custom_item_view, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleTv = (MonitorTextView)convertView.findViewById(R.id.title_tv);
                    convertView.setTag(holder);
                }else if(item.itemType == 2){
                    convertView = LayoutInflater.from(LitClassTypeSelectActivity.this)
                            .inflate(R.layout.lit_class_select_tip_item_view, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleTv = (MonitorTextView)convertView.findViewById(R.id.tip_tv);
                    convertView.setTag(holder);
                }
            }
            if(item.itemType == 0){
                final LitClassBaseOptItem optItem = (LitClassBaseOptItem) item;
                ViewHolder holder = (ViewHolder)convertView.getTag();
                if(holder != null){
                    if(holder.titleTv != null){
                        // Empty content clears the text instead of being passed to setBTText.
                        if(TextUtils.isEmpty(optItem.content)){
                            holder.titleTv.setText("");
                        }else{
                            holder.titleTv.setBTText(optItem.content);
                        }
                    }
                    if(holder.selectedFlag != null){
                        // The check icon is shown only on multi-choice rows, so single-choice
                        // lists hide it.
                        holder.selectedFlag.setVisibility(optItem.isSingle ? View.GONE : View.VISIBLE);
                        holder.selectedFlag.setImageResource(optItem.selected ?
                                R.drawable.ic_lit_class_selected : R.drawable.ic_lit_class_unselected);
                    }
                    if(holder.cancelFlag != null){
                        // The listener is reset on each bind because a recycled view may have
                        // shown another row; only custom rows show the delete icon.
                        holder.cancelFlag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmRemove(optItem.content);
                            }
                        });
                        holder.cancelFlag.setVisibility(optItem.isCustom ? View.VISIBLE : View.GONE);
                    }
                }
            }else if(item.itemType == 1){
                ViewHolder holder = (ViewHolder)convertView.getTag();
                if(holder != null && holder.titleTv != null){
                    // The add row's label depends on selectType through getAddTitle.
                    holder.titleTv.setText(getAddTitle());
                }
            }else if(item.itemType == 2){
                ViewHolder holder = (ViewHolder)convertView.getTag();
                if(holder != null && holder.titleTv != null){
                    holder.titleTv.setText(R.string.str_lit_class_select_sub_tip);
                }
            }
            return convertView;
        }
    }
}
