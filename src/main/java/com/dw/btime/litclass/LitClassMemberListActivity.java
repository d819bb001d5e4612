/*
 * Shows the teachers and students of one class, picked by the "id" extra, as a list with a title
 * row for each group. On create it draws whatever member lists the class manager already holds and
 * then asks the manager to refresh. Later updates come through registered message receivers, which
 * re-read the manager's lists and pass them to updateMemberList. That method sorts copies of both
 * lists, reuses existing row items whose id matches, replaces mItems and refreshes MemberAdapter.
 * The adapter renders item types 0 (title), 1 (teacher) and 2 (student). When the user quits the
 * class, the screen finishes with RESULT_OK and the lit_from_guide flag.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassMemberItemView;
import com.dw.btime.litclass.view.StudentItem;
import com.dw.btime.litclass.view.TeacherItem;
import com.dw.btime.litclass.view.TitleItem;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * mItems, mListView, mEmpty, mProgress and mUpdateBar are inherited fields. mItems is the row list
 * that MemberAdapter reads directly, without a copy of its own.
 */
public class LitClassMemberListActivity extends BTListBaseActivity {
    private MemberAdapter adapter;
    /**
     * Class id from the "id" extra, or 0 when the extra is absent. Every manager lookup, refresh
     * and class check in this screen uses it.
     */
    private long litClassId;
    /**
     * Copied into the result intent on each own-quit path, so the caller gets back the same
     * lit_from_guide value it passed in.
     */
    private boolean fromGuide;
    /**
     * True between onPause and onResume. It is used only to skip the error prompt for a failed
     * member-list load while the screen is not in front.
     */
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromGuide = intent.getBooleanExtra("lit_from_guide", false);
        litClassId = intent.getLongExtra("id", 0);
        setContentView(R.layout.refresh_list);
        initViews();
        // Must run after initViews, because updateMemberList may set the adapter on mListView, and
        // initViews is what assigns mListView.
        loadMemberList();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getBTCacheDirName() {
        return Config.LIT_CLASS_FILES_DIR;
    }

    /**
     * Runs after the current user's profile avatar changes. It looks for the first teacher row
     * (type 1) whose uid equals the logged-in uid and gives that row the new avatar. It then asks
     * the manager to request that teacher record again, with 0 as the last argument, and redraws
     * the list. If the user is not a teacher in this class, nothing changes.
     */
    private void updateTeacherAvatar(String avatar) {
        boolean isTeacher = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 1) {
                    TeacherItem teacherItem = (TeacherItem) baseItem;
                    if (teacherItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                        isTeacher = true;
                        teacherItem.updateAvatar(avatar);
                        break;
                    }
                }
            }
        }

        if (isTeacher) {
            BTEngine.singleton().getLitClassMgr().requestTeacher(litClassId, BTEngine.singleton().getUserMgr().getUID(), 0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Only update type 0 with a non-empty avatar changes a row. Other profile updates, and a
        // missing type (read as -1), are ignored.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    int type = bundle.getInt("user_update_type", -1);
                    if (type == 0) {
                        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                        if (userData != null && !TextUtils.isEmpty(userData.getAvatar())) {
                            updateTeacherAvatar(userData.getAvatar());
                        }
                    }

                }
            }
        });
        registerMessageReceiver("/litclass/class/member/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // The reply is handled whether it succeeded or not. The manager's cached
                        // lists are drawn first, so a failed refresh still shows what the manager
                        // holds.
                        setState(0, false, false, true);
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        List<Teacher> teacherList = litClassMgr.getTeacherList(litClassId);
                        List<Student> studentList = litClassMgr.getStudentList(litClassId);
                        updateMemberList(teacherList, studentList);
                        // On failure the prompt is shown only while in front. The empty view is
                        // shown with its second flag true only when no rows exist;
                        // updateMemberList itself always passes false for that flag.
                        if (!isMessageOK(message)) {
                            if (!paused) {
                                CommonUI.showError(LitClassMemberListActivity.this, message.arg1);
                            }

                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                });

        registerMessageReceiver("/litclass/student/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (isMessageOK(message)) {
                            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                            List<Teacher> teacherList = litClassMgr.getTeacherList(litClassId);
                            List<Student> studentList = litClassMgr.getStudentList(litClassId);
                            updateMemberList(teacherList, studentList);
                        }
                    }
                });

        // Only the current user's own quit is acted on here. A quit by another parent leaves the
        // list as it is.
        registerMessageReceiver("/litclass/parent/quit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            boolean quitOwn = bundle.getBoolean("lit_quit_own", false);
                            if (quitOwn) {
                                Intent intent = new Intent();
                                intent.putExtra("lit_from_guide", fromGuide);
                                // The result carries RESULT_OK and the original lit_from_guide
                                // flag, and is set before the screen closes.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                });

        registerMessageReceiver("/litclass/teacher/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (isMessageOK(message)) {
                            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                            List<Teacher> teacherList = litClassMgr.getTeacherList(litClassId);
                            List<Student> studentList = litClassMgr.getStudentList(litClassId);
                            updateMemberList(teacherList, studentList);
                        }
                    }
                });

        // Unlike parent quits, a teacher quit by someone else rebuilds the list from the manager's
        // current teacher and student lists.
        registerMessageReceiver("/litclass/teacher/quit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            boolean quitOwn = bundle.getBoolean("lit_quit_own", false);
                            if (quitOwn) {
                                Intent intent = new Intent();
                                intent.putExtra("lit_from_guide", fromGuide);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                                List<Teacher> teacherList = litClassMgr.getTeacherList(litClassId);
                                List<Student> studentList = litClassMgr.getStudentList(litClassId);
                                updateMemberList(teacherList, studentList);
                            }
                        }
                    }
                });

        // Same rule as teacher quits: the user's own quit closes the screen, and anyone else's
        // quit rebuilds the list.
        registerMessageReceiver("/litclass/student/quit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            boolean quitOwn = bundle.getBoolean("lit_quit_own", false);
                            if (quitOwn) {
                                Intent intent = new Intent();
                                intent.putExtra("lit_from_guide", fromGuide);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                                List<Teacher> teacherList = litClassMgr.getTeacherList(litClassId);
                                List<Student> studentList = litClassMgr.getStudentList(litClassId);
                                updateMemberList(teacherList, studentList);
                            }
                        }
                    }
                });
    }


    /**
     * Returns true when Utils.getLitClassRight rates the user's right on this class as 1 or 2; any
     * other value gives false. The class record is looked up again on each call.
     */
    private boolean hasManageRight() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        int right = Utils.getLitClassRight(litClass);
        boolean ret = false;
        if (right == 2 ||
                right == 1) {
            ret = true;
        }
        return ret;
    }

    /**
     * Pull-to-refresh sets state 2 and asks the manager to refresh. No rows change here; the list
     * is rebuilt only inside the message handlers.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshBar) {
        super.onDoRefresh(refreshBar);
        setState(2, false, false, true);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        litClassMgr.refreshMemberList(litClassId);
    }

    private void initViews() {
        // The dividers and selector below are set to transparent, so this white root background
        // shows behind the rows.
        findViewById(R.id.root).setBackgroundColor(0xffffffff);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_member_title);
        TextView backBtn = (TextView)titleBar.setLeftTool(1);
        backBtn.setText(R.string.str_lit_class);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                exitActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {

            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // The invite button is added unless the class is a YunEdu class and the user also has
        // manage rights. That pair is the only case with no invite entry. For example, a YunEdu
        // class with right 1 shows no button, while the same class with right 0 shows one.
        boolean isYunEdu = Utils.isYunEduClass(litClassId);
        final boolean hasRight = hasManageRight();
        if (!isYunEdu || !hasRight) {
            Button button = (Button) titleBar.setRightTool(2);
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {

                @Override
                public void onNext(View v) {
                    // hasRight was computed once when the views were built. A change of rights
                    // while the screen is open does not change which path a tap takes.
                    if (hasRight) {
                        showInviteDialog();
                    } else {
                        startInviteActivity(false);
                    }
                }
            });
            button.setText(R.string.str_invite);
        }

        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(
                new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setDivider(new ColorDrawable(0x00000000));
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(0x00000000));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || mListView == null) {
                    return;
                }
                // ListView positions include header views, so the header count is subtracted
                // before indexing the adapter. Header taps and out-of-range values are dropped.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos < 0 || pos >= adapter.getCount()) {
                    return;
                }
                BaseItem item = (BaseItem) adapter.getItem(pos);
                if (item == null) {
                    return;
                }
                // Student rows open the student's info by sid, and teacher rows open the
                // relationship screen by uid. Title rows (type 0) do nothing.
                if (item.itemType == 2) {
                    StudentItem studentItem = (StudentItem) item;
                    startBabyInfoActivity(studentItem.sid);
                } else if (item.itemType == 1) {
                    TeacherItem teacherItem = (TeacherItem) item;
                    startRelationShipActivity(teacherItem.uid);
                }
            }
        });
    }

    /**
     * The three entries map to positions 0 (invite teacher), 1 (invite parent) and 2 (cancel).
     * Cancel matches neither branch, so nothing is started.
     */
    private void showInviteDialog() {
        BTDialog.showListDialog(this, R.string.str_prompt,
                new String[]{getResources().getString(R.string.str_lit_class_invite_teacher),
                        getResources().getString(R.string.str_lit_class_invite_parent),
                        getResources().getString(R.string.str_cancel)}, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        // Rights are read again at click time, unlike the value captured for the
                        // title-bar button. The result is passed as the helper flag only for a
                        // parent invite.
                        boolean hasRight = hasManageRight();
                        if (position == 0) {
                            Intent intent = new Intent(LitClassMemberListActivity.this,
                                    LitClassInviteTeacherActivity.class);
                            intent.putExtra("id", litClassId);
                            startActivity(intent);
                        } else if (position == 1) {
                            startInviteActivity(hasRight);
                        }

                    }
                });
    }

    /**
     * helper is sent as lit_class_is_teacher. The student id is the sid of the class record's own
     * student, or 0 when the class, its student or that sid is null.
     */
    private void startInviteActivity(boolean helper) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        long sid = 0;
        if (litClass != null && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null) {
            sid = litClass.getStudent().getSid();
        }
        Intent intent = new Intent(LitClassMemberListActivity.this,
                LitClassInviteActivity.class);
        intent.putExtra("id", litClassId);
        intent.putExtra("lit_class_student_id", sid);
        intent.putExtra("lit_class_is_teacher", helper);
        startActivity(intent);
    }

    /**
     * Always marks the target as a teacher, and passes both the user id and this class id.
     */
    private void startRelationShipActivity(long uid) {
        Intent intent = new Intent(LitClassMemberListActivity.this,
                LitClassRelationShipActivity.class);
        intent.putExtra("id", uid);
        intent.putExtra("lit_class_is_teacher", true);
        intent.putExtra("lit_class_id", litClassId);
        startActivity(intent);
    }


    /**
     * Opens the info list of one student in this class, keyed by sid.
     */
    private void startBabyInfoActivity(long sid) {
        Intent intent = new Intent(LitClassMemberListActivity.this,
                LitClassBabyInfoListActivity.class);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("lit_class_student_id", sid);
        startActivity(intent);
    }

    /**
     * Draws the cached members at once with state 0 when either list has entries; otherwise it
     * sets state 1. In both cases a refresh is requested from the manager afterwards.
     */
    private void loadMemberList() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<Teacher> teacherList = litClassMgr.getTeacherList(litClassId);
        List<Student> studentList = litClassMgr.getStudentList(litClassId);
        if ((teacherList != null && !teacherList.isEmpty()) || (studentList != null && !studentList.isEmpty())) {
            setState(0, false, false, true);
            updateMemberList(teacherList, studentList);
        } else {
            setState(1, false, false, true);
        }
        litClassMgr.refreshMemberList(litClassId);
    }

    /**
     * Sorts by visit count, highest first, and treats a null count as 0. It then swaps the current
     * user's entry into slot 0, which moves the former first entry into the user's old slot. For
     * example, counts [9, 5, 2] with the user at index 2 become [2, 5, 9]. Returns null for an
     * empty list, and sorts the list it is given in place.
     */
    private List<Teacher> sortTeachers(List<Teacher> teacherList) {
        if (teacherList == null || teacherList.isEmpty()) {
            return null;
        }
        Collections.sort(teacherList, new Comparator<Teacher>() {
            @Override
            public int compare(Teacher lhs, Teacher rhs) {
                if (lhs != null && rhs != null) {
                    int leftVisitNum = 0;
                    int rightVisitNum = 0;
                    if (lhs.getVisitNum() != null) {
                        leftVisitNum = lhs.getVisitNum();
                    }
                    if (rhs.getVisitNum() != null) {
                        rightVisitNum = rhs.getVisitNum();
                    }
                    //大的排在前面
                    if (leftVisitNum > rightVisitNum) {
                        return -1;
                    } else if (leftVisitNum == rightVisitNum) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        });
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // index stays 0 both when the user is not found and when the user is already first, and
        // either case skips the swap.
        int index = 0;
        for (int i = 0; i < teacherList.size(); i++) {
            Teacher teacher = teacherList.get(i);
            if (teacher != null && teacher.getUid() != null && teacher.getUid() == uid) {
                index = i;
                break;
            }
        }
        if (index > 0) {
            Collections.swap(teacherList, 0, index);
        }
        return teacherList;
    }

    /**
     * Orders students by creation time, oldest first. A null time counts as 0, so it sorts before
     * any set time: times 300, null, 100 become null, 100, 300. After that, the class record's own
     * student is swapped to the front if its sid is positive and present in the list. Returns null
     * for an empty list.
     */
    private List<Student> sortStudents(List<Student> studentList) {
        if (studentList == null || studentList.isEmpty()) {
            return null;
        }
        Collections.sort(studentList, new Comparator<Student>() {
            @Override
            public int compare(Student lhs, Student rhs) {
                if (lhs != null && rhs != null) {
                    long leftCreateTime = 0;
                    long rightCreateTime = 0;
                    if (lhs.getCreateTime() != null) {
                        leftCreateTime = lhs.getCreateTime().getTime();
                    }
                    if (rhs.getCreateTime() != null) {
                        rightCreateTime = rhs.getCreateTime().getTime();
                    }
                    if (leftCreateTime > rightCreateTime) {
                        return 1;
                    } else if (leftCreateTime == rightCreateTime) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        });

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        long sid = 0;
        if (litClass != null && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null) {
            sid = litClass.getStudent().getSid();
        }
        // With no positive sid, or when that sid is not in the list, the list keeps plain creation
        // order.
        if (sid > 0) {
            int index = -1;
            for (int i = 0; i < studentList.size(); i++) {
                Student student = studentList.get(i);
                if (student != null && student.getSid() != null && student.getSid() == sid) {
                    index = i;
                    break;
                }
            }
            if (index > 0) {
                Collections.swap(studentList, 0, index);
            }
            return studentList;
        }
        return studentList;
    }

    /**
     * Sorting works on new ArrayList copies, so the manager's own lists keep their order. Each
     * teacher or student is matched to an old row of the same type by tid or sid. A match is
     * updated in place and removed from the old mItems, so one old row can serve at most one new
     * entry; unmatched entries get new items.
     */
    private void updateMemberList(List<Teacher> teacherList, List<Student> studentList) {
        teacherList = teacherList == null ? null : sortTeachers(new ArrayList(teacherList));
        studentList = studentList == null ? null : sortStudents(new ArrayList(studentList));
        List<BaseItem> items = new ArrayList<>();
        if (teacherList != null && !teacherList.isEmpty()) {
            // The section title shows the group size through a format string. size() also counts
            // null entries, which add no row.
            TitleItem titleItem = new TitleItem(0);
            titleItem.title = getResources().getString(R.string.str_lit_class_member_teacher_format,
                    teacherList.size());
            items.add(titleItem);
            long tid = 0;
            for (int i = 0; i < teacherList.size(); i++) {
                Teacher teacher = teacherList.get(i);
                if (teacher != null) {
                    if (teacher.getTid() != null) {
                        tid = teacher.getTid();
                    }
                    TeacherItem teacherItem = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 1) {
                                teacherItem = (TeacherItem) item;
                                if (teacherItem.tid == tid) {
                                    //Update
                                    teacherItem.update(teacher);
                                    // Removing the matched row keeps a later teacher from matching
                                    // it again and shortens the scans that follow.
                                    mItems.remove(j);
                                    break;
                                }
                                teacherItem = null;
                            }
                        }
                    }
                    if (teacherItem == null) {
                        //Add
                        teacherItem = new TeacherItem(1, teacher);
                    }
                    // visible is true only for the last teacher row, and only when a student
                    // section follows. With 3 teachers and 2 students, it is set on the third
                    // teacher alone.
                    teacherItem.visible = i == teacherList.size() - 1 &&
                            studentList != null && !studentList.isEmpty();
                    items.add(teacherItem);
                }
            }
        }
        if (studentList != null && !studentList.isEmpty()) {
            TitleItem titleItem = new TitleItem(0);
            titleItem.title = getResources().getString(R.string.str_lit_class_member_student_format,
                    studentList.size());
            items.add(titleItem);
            long sid = 0;
            for (int i = 0; i < studentList.size(); i++) {
                Student student = studentList.get(i);
                if (student != null) {
                    if (student.getSid() != null) {
                        sid = student.getSid();
                    }

                    StudentItem studentItem = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 2) {
                                studentItem = (StudentItem) item;
                                if (studentItem.sid == sid) {
                                    //Update
                                    studentItem.update(student);
                                    mItems.remove(j);
                                    break;
                                }
                                studentItem = null;
                            }
                        }
                    }
                    if (studentItem == null) {
                        //Add
                        studentItem = new StudentItem(2, student);
                    }
                    // Student rows never have visible set here; it is assigned only on teacher
                    // rows.
                    items.add(studentItem);
                }
            }
        }
        // Old rows that were not matched above are dropped together with the old list.
        mItems = items;
        stopFileLoad();
        // The list is empty only when both groups were absent, since any non-empty group adds at
        // least its title row.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first rebuild and only notified on later ones. Because it
        // reads mItems directly, the assignment above is what it shows.
        if (adapter == null) {
            adapter = new MemberAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title-bar back action only finishes, and unlike the quit paths it sets no result.
     */
    private void exitActivity() {
        finish();
    }

    /**
     * Left empty, so a load-more request does nothing on this screen.
     */
    @Override
    public void onBTMore() {

    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    class MemberAdapter extends BaseAdapter {

        private MemberAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // Three view types match item types 0, 1 and 2, which getItemViewType returns
            // unchanged. Any new item type must stay below this count, because ListView needs view
            // types smaller than the type count to recycle rows.
            return 3;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && mItems != null && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used, and every row reports 0.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            // ListView hands back only a recycled view of the same view type, so a view is
            // inflated only when none is given. Title views get a ViewHolder tag; member views are
            // cast to LitClassMemberItemView instead.
            if (view == null) {
                if (item.itemType == 2 ||
                        item.itemType == 1) {
                    view = LayoutInflater.from(LitClassMemberListActivity.this).inflate(
                            R.layout.lit_class_member_item_view, parent, false);

                } else {
                    //Title Item View
                    view = LayoutInflater.from(LitClassMemberListActivity.this).inflate(
                            R.layout.lit_class_member_title_item_view, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleTv = (MonitorTextView) view.findViewById(R.id.title_tv);
                    view.setTag(holder);

                }

            }
            if (item.itemType == 2) {
                StudentItem studentItem = (StudentItem) item;
                //Student Item View
                LitClassMemberItemView contentView = (LitClassMemberItemView) view;
                contentView.setInfo(studentItem);
                // The avatar is reset before the loader is called, because the view may be a
                // recycled row that showed another member.
                contentView.setAvatar(null);
                BTImageLoader.loadImage(LitClassMemberListActivity.this,
                        studentItem.avatarItem, contentView);
            } else if (item.itemType == 1) {
                TeacherItem teacherItem = (TeacherItem) item;
                //Teacher Item View
                LitClassMemberItemView contentView = (LitClassMemberItemView) view;
                contentView.setInfo(teacherItem);
                contentView.setAvatar(null);
                BTImageLoader.loadImage(LitClassMemberListActivity.this,
                        teacherItem.avatarItem, contentView);
            } else {
                ViewHolder holder = (ViewHolder) view.getTag();
                TitleItem titleItem = (TitleItem) item;
                if (holder != null && holder.titleTv != null) {
                    // An empty title sets an empty text, so a recycled title row does not keep its
                    // old heading.
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        holder.titleTv.setText(titleItem.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                }
            }
            return view;
        }
    }
}
