/*
 * Edits one member's entry in a small class. For a teacher it edits the name, job and, outside a
 * kindergarten, subject; for a parent it edits the relationship title and nickname. onCreate loads
 * the Teacher or Parent from LitClassMgr by the intent's ids, and the fill methods copy its values
 * into both the rows and the held fields. Each row opens another activity, and onActivityResult
 * writes the returned value back into the row and the field, sets isDataChanged and re-checks the
 * save button. save applies the held fields to a Gson copy of the record and sends an update; the
 * registered receivers close the screen on success or show an error.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.RelativeCodeList;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LitClassRelationShipEditActivity extends BaseActivity {
    /**
     * Keys for the LitClassMgr lookups; 0 when the intent carries no such extra.
     */
    private long litClassId;
    private long personId;

    /**
     * Sent only with a parent update, as the student the relationship belongs to.
     */
    private long litClassStudentId;
    private boolean isKindergarten;

    /**
     * In parent mode these rows change meaning: nameView shows the relationship title and jobView
     * shows the nickname.
     */
    private MonitorTextView nameView;
    private MonitorTextView jobView;
    private MonitorTextView subjectView;

    private MonitorTextView nickTipView;

    private MonitorTextView saveButton;

    /**
     * Chooses the record that is loaded and what each row edits and saves.
     */
    private boolean isTeacher = false;

    private Teacher teacher;
    private Parent parent;

    private boolean isCustomRelation; //自定义称谓
    /**
     * The teacher's name, or the parent's relationship title as shown; for a custom relation it is
     * also what save sends as rsName.
     */
    private String displayName; //称谓或老师姓名的显示值
    private String nickName;
    /**
     * Raw JSON, not display text: jobData is one LitClassOptionData object and subjectData is a
     * list of them; save sends them unchanged.
     */
    private String jobData;
    private String subjectData;

    /**
     * Relationship code; 1000 together with a non-empty custom title marks a self-defined
     * relation.
     */
    private int relationShip;

    /**
     * Set by every accepted result, even one that leaves the value unchanged; while false, save
     * just closes the screen.
     */
    private boolean isDataChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        litClassId = intent.getLongExtra("lit_class_id", 0L);
        personId = intent.getLongExtra("id", 0L);
        litClassStudentId = intent.getLongExtra("lit_class_student_id", 0L);
        isTeacher = intent.getBooleanExtra("lit_class_is_teacher", false);
        isKindergarten = intent.getBooleanExtra("lit_class_is_kindergarten", false);

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        teacher = litClassMgr.getTeacher(litClassId, personId);
        parent = litClassMgr.getParent(litClassId, personId);

        // Without the record for the requested role there is nothing to edit, so the screen closes
        // before inflating its layout.
        if (isTeacher && teacher == null) {
            finish();
            return;
        } else if (!isTeacher && parent == null) {
            finish();
            return;
        }
        setContentView(R.layout.lit_class_relationship_edit);
        initViews();
        if (isTeacher) {
            fillTeacherInfo();
        } else {
            fillParentInfo();
        }
        // Runs after filling, because the button state is read from the text now shown in the
        // rows.
        refreshSaveEnabled();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(isTeacher ? R.string.str_lit_class_edit_teacher_info : R.string.str_lit_class_edit_qin_info);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                cancelEdit();
            }
        });
        View nameV = findViewById(R.id.name_view);
        // Teachers type their name in a text editor; parents choose a title from RelativeCodeList,
        // whose result comes back under request 47.
        nameV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTeacher) {
                    openTextEditor();
                } else {
                    Intent intent = new Intent(LitClassRelationShipEditActivity.this, RelativeCodeList.class);
                    startActivityForResult(intent, 47);
                }
            }
        });
        MonitorTextView tmp = nameV.findViewById(R.id.title_tv);
        tmp.setText(isTeacher ? R.string.str_lit_class_baby_info_name : R.string.str_lit_class_baby_relationship);
        nameView = nameV.findViewById(R.id.value_tv);
        View job = findViewById(R.id.job_view);
        // Teachers choose a job from a list (request 172); parents type a nickname in the text
        // editor (request 173).
        job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTeacher) {
                    openJobSelect();
                } else {
                    openTextEditor();
                }
            }
        });
        tmp = job.findViewById(R.id.title_tv);
        tmp.setText(isTeacher ? R.string.str_lit_class_teacher_job : R.string.str_lit_class_qin_nickname);
        jobView = job.findViewById(R.id.value_tv);

        View subject = findViewById(R.id.sub_view);
        subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubjectSelect();
            }
        });
        tmp = subject.findViewById(R.id.title_tv);
        tmp.setText(R.string.str_lit_class_teacher_sub);
        subjectView = subject.findViewById(R.id.value_tv);
        // The subject row stays hidden for parents and in kindergartens; refreshSaveEnabled
        // accepts an empty subject when isKindergarten is set.
        if (isTeacher && !isKindergarten) {//只显示老师的
            subject.setVisibility(View.VISIBLE);
        } else {
            subject.setVisibility(View.GONE);
        }
        nickTipView = findViewById(R.id.nick_tip);
        // INVISIBLE rather than GONE keeps the tip's space in the layout for teachers.
        nickTipView.setVisibility(isTeacher ? View.INVISIBLE : View.VISIBLE);
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Update type 7 edits a teacher name and 8 a parent nickname. The current value is passed as
     * "data" only when it is non-empty, and the result returns under request 173.
     */
    private void openTextEditor() {
        Intent intent = new Intent(LitClassRelationShipEditActivity.this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("lit_update_type", isTeacher ? 7 : 8);
        if (isTeacher) {
            if (!TextUtils.isEmpty(displayName)) {
                intent.putExtra("data", displayName);
            }
        } else {
            if (!TextUtils.isEmpty(nickName)) {
                intent.putExtra("data", nickName);
            }
        }
        startActivityForResult(intent, 173);
    }

    /**
     * A teacher needs non-empty name and job text, plus subject text outside a kindergarten. A parent needs only the relationship
     * title. The text is trimmed, so whitespace counts as empty.
     */
    private void refreshSaveEnabled() {
        // Returns when called before initViews has found the button.
        if (saveButton == null) return;
        boolean enable = false;
        String temp;
        if (nameView != null) {
            temp = nameView.getText().toString().trim();
            enable = !TextUtils.isEmpty(temp);
        }
        if (isTeacher) {
            boolean jobEnable = false;
            if (jobView != null) {
                temp = jobView.getText().toString().trim();
                jobEnable = !TextUtils.isEmpty(temp);
            }
            boolean subEnable = false;
            if (subjectView != null) {
                temp = subjectView.getText().toString().trim();
                subEnable = isKindergarten || !TextUtils.isEmpty(temp);
            }
            saveButton.setEnabled(enable && jobEnable && subEnable);
        } else {
            saveButton.setEnabled(enable);
        }
    }

    /**
     * Sends nothing when no result has been accepted since the screen opened.
     */
    private void save() {
        if (isDataChanged) {
            if (isTeacher) {
                // Changes go onto a copy, so the held teacher keeps its loaded values; if copying
                // fails, no request is sent and the screen stays open.
                Teacher teacher1 = cloneTeacher();
                if (teacher1 != null) {
                    teacher1.setName(displayName);
                    teacher1.setJob(jobData);
                    teacher1.setSubject(subjectData);
                    showBTWaittingDialog();
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    litClassMgr.requestUpdateTeacher(teacher1, litClassId);
                }
            } else {
                Parent parent1 = cloneParent();
                if (parent1 != null) {
                    // A standard code clears rsName, so choosing a listed title drops any earlier
                    // custom one.
                    parent1.setRsName(isCustomRelation ? displayName : null);
                    parent1.setRelationShip(relationShip);
                    parent1.setNickName(nickName);
                    showBTWaittingDialog();
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    litClassMgr.requestUpdateQin(parent1, litClassStudentId, litClassId);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Deep copy by writing the teacher to JSON with the app's Gson and parsing it back. Returns
     * null when there is no teacher, when the JSON is empty or when parsing throws.
     */
    private Teacher cloneTeacher() {
        if (teacher == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String data = gson.toJson(teacher);
        if (!TextUtils.isEmpty(data)) {
            try {
                return gson.fromJson(data, Teacher.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same JSON round-trip copy as cloneTeacher, for the parent.
     */
    private Parent cloneParent() {
        if (parent == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String data = gson.toJson(parent);
        if (!TextUtils.isEmpty(data)) {
            try {
                return gson.fromJson(data, Parent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void fillParentInfo() {
        if (parent == null) return;
        // A null code leaves the field's default of 0 before the title lookup.
        if (parent.getRelationShip() != null) {
            relationShip = parent.getRelationShip();
        }
        String temp = Utils.getTitleByRelationship(relationShip);
        // Code 1000 with rsName "Auntie" shows "Auntie" and marks the relation custom; code 1000
        // with an empty rsName falls back to the standard title for 1000.
        if (relationShip == 1000) {
            displayName = parent.getRsName();
            if (!TextUtils.isEmpty(displayName)) {
                isCustomRelation = true;
                nameView.setText(displayName);
            } else {
                displayName = temp;
                nameView.setText(displayName);
            }
        } else {
            displayName = temp;
            nameView.setText(displayName);
        }
        nickName = parent.getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            // The parent's nickname is shown in the job row.
            jobView.setBTText(nickName);
        } else {
            jobView.setText("");
        }
    }

    private void fillTeacherInfo() {
        if (teacher == null) {
            return;
        }
        displayName = teacher.getName();
        if (!TextUtils.isEmpty(displayName)) {
            nameView.setText(displayName);
        }
        // The job is stored as one JSON option object, and only its content is shown. If parsing
        // fails the row stays empty, but jobData keeps the raw string and would be saved back as
        // is.
        jobData = teacher.getJob();
        Gson gson = GsonUtil.createGson();
        if (!TextUtils.isEmpty(jobData)) {
            LitClassOptionData data = null;
            try {
                data = gson.fromJson(jobData, LitClassOptionData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null) {
                String temp = data.getContent();
                if (!TextUtils.isEmpty(temp)) {
                    jobView.setBTText(temp);
                }
            }
        }
        // The subject is a JSON list whose contents are joined with "、", skipping null or empty
        // items; contents "Math", "" and "Art" show as "Math、Art".
        subjectData = teacher.getSubject();
        Type listType;
        if (!TextUtils.isEmpty(subjectData)) {
            List<LitClassOptionData> datas = null;
            listType = new TypeToken<List<LitClassOptionData>>() {
            }.getType();
            try {
                datas = gson.fromJson(subjectData, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (datas != null) {
                StringBuilder sb = new StringBuilder();
                for (LitClassOptionData data : datas) {
                    if (data == null || TextUtils.isEmpty(data.getContent())) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append("、");
                    }
                    sb.append(data.getContent());
                }
                if (!TextUtils.isEmpty(sb)) {
                    subjectView.setBTText(sb);
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Both update results are handled the same way: hide the wait dialog, close on success,
        // otherwise show a network error by the code in arg1 or the server's error text.
        registerMessageReceiver("/litclass/teacher/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassRelationShipEditActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassRelationShipEditActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/parent/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassRelationShipEditActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassRelationShipEditActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result is ignored and leaves isDataChanged as it was.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 47:
                if (intent != null) {
                    String selectTitle = intent.getStringExtra("select_relative_code");
                    isDataChanged = true;
                    // An unknown title gives a negative code and becomes custom code 1000; the
                    // chosen title is then saved as rsName.
                    relationShip = Utils.getRelationshipByTitle(selectTitle);
                    if (relationShip < 0) {
                        isCustomRelation = true;
                        relationShip = 1000;
                    } else {
                        isCustomRelation = false;
                    }
                    displayName = selectTitle;
                    setViewText(nameView, selectTitle);
                }
                refreshSaveEnabled();
                break;
            // Job and subject selection share request 172; the returned "type" extra tells them
            // apart, and any other type only marks the data changed.
            case 172: {
                if (intent != null) {
                    String result = intent.getStringExtra("data");
                    boolean isChange = intent.getBooleanExtra("lit_data_changed", false);
                    boolean isRemove = intent.getBooleanExtra("lit_data_removed", false);
                    boolean isBack = intent.getBooleanExtra("lit_select_job_back", false);
                    int type = intent.getIntExtra("type", LitClassUtils.ISelect.NONE);
                    LitClassOptionData data;
                    List<LitClassOptionData> datas;
                    Gson gson = GsonUtil.createGson();
                    isDataChanged = true;
                    if (type == LitClassUtils.ISelect.TEACH_JOB) {
                        // A removal clears both the saved JSON and the shown job.
                        if (isRemove) {
                            jobData = null;
                            setViewText(jobView, "");
                        } else {
                            // The job is replaced only when the result parses to an option with
                            // non-empty content; otherwise the previous job stays.
                            if (!TextUtils.isEmpty(result)) {
                                data = null;
                                try {
                                    data = gson.fromJson(result, LitClassOptionData.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    String temp = data.getContent();
                                    if (!TextUtils.isEmpty(temp)) {
                                        jobData = result;
                                        setViewText(jobView, temp);
                                    }
                                }
                            }
                            // After a back press the shown job is checked with clearInvalidJob and
                            // cleared if the manager no longer knows it.
                            if (isBack) {//返回结果可能无效，需要确认
                                clearInvalidJob();
                            }
                        }
                    } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
                        // A non-empty result replaces the subject only if at least one item has
                        // content. An empty result clears it only when "lit_data_changed" is set,
                        // and otherwise leaves it unchanged.
                        if (!TextUtils.isEmpty(result)) {
                            datas = null;
                            Type listType = new TypeToken<List<LitClassOptionData>>() {
                            }.getType();
                            try {
                                datas = gson.fromJson(result, listType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (datas != null) {
                                StringBuilder sb = new StringBuilder();
                                for (LitClassOptionData data1 : datas) {
                                    if (data1 == null || TextUtils.isEmpty(data1.getContent())) {
                                        continue;
                                    }
                                    if (sb.length() > 0) {
                                        sb.append("、");
                                    }
                                    sb.append(data1.getContent());
                                }
                                if (!TextUtils.isEmpty(sb)) {
                                    subjectData = result;
                                    setViewText(subjectView, sb);
                                }
                            }
                        } else if (isChange) {
                            subjectData = null;
                            setViewText(subjectView, "");
                        }
                    }
                    refreshSaveEnabled();
                }
                break;
            }
            // Text editor result: it updates the teacher name or the parent nickname. An empty
            // result changes nothing shown but still counts as a change.
            case 173:
                if (intent != null) {
                    String result = intent.getStringExtra("data");
                    isDataChanged = true;
                    if (!TextUtils.isEmpty(result)) {
                        if (isTeacher) {
                            if (!TextUtils.equals(displayName, result)) {
                                displayName = result;
                                setViewText(nameView, displayName);
                            }
                        } else {
                            if (!TextUtils.equals(nickName, result)) {
                                nickName = result;
                                setViewText(jobView, nickName);
                            }
                        }
                    }
                }
                refreshSaveEnabled();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores a view that was never found, so result handling cannot throw on a missing row.
     */
    private void setViewText(MonitorTextView view, CharSequence data) {
        if (view == null) return;
        view.setBTText(data);
    }

    /**
     * Looks up the shown job text with LitClassMgr.query; when no match is found, both jobData and
     * the row are cleared, so the save button turns off for a teacher.
     */
    private void clearInvalidJob() {
        if (jobView == null) {
            return;
        }
        String data = jobView.getText().toString().trim();
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        if (litClassMgr.query(data, LitClassUtils.ISelect.TEACH_JOB) == null) {
            jobData = null;
            jobView.setText("");
        }
    }

    /**
     * Passes the class type when the class is known, and the current job JSON so the list can show
     * the present choice; the result comes back under request 172.
     */
    private void openJobSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_JOB);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        if (litClass != null) {
            intent.putExtra("lit_class_type", litClass.getLitClassType());
        }
        if (!TextUtils.isEmpty(jobData)) {
            intent.putExtra("data", jobData);
        }
        startActivityForResult(intent, 172);
    }

    /**
     * Works like openJobSelect, but for the subject list, with the current subject JSON.
     */
    private void openSubjectSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_SUB);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        if (litClass != null) {
            intent.putExtra("lit_class_type", litClass.getLitClassType());
        }
        if (!TextUtils.isEmpty(subjectData)) {
            intent.putExtra("data", subjectData);
        }
        startActivityForResult(intent, 172);
    }

    /**
     * Leaves without saving or asking; edits made so far are dropped.
     */
    private void cancelEdit() {
        finish();
    }
}
