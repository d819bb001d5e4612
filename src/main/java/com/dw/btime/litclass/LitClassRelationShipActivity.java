/*
 * Shows the profile of one class contact, either a teacher or a parent, and lets the viewer chat,
 * call a parent or open edit and quit actions. onCreate reads the class, contact and student ids
 * from the intent. It then either binds data cached in LitClassMgr, or shows that data and asks
 * the server for fresh data when launched with the "frommsg" extra. Server replies and edit or
 * quit results come back through the receivers in onRegisterMessageReceiver, which rebind the
 * views or finish the screen. Right checks decide which rows and menu entries appear, and avatar
 * loads are tagged so that only the newest load reaches the ImageView.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.BaseActivity;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.ParentRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LitClassRelationShipActivity extends BaseActivity{
    private TitleBar titleBar;

    private ImageView avatarView;
    private MonitorTextView nameText;    // 名字/称呼
    private MonitorTextView jobText;     // 工作/昵称
    private MonitorTextView subjectText; // 科目
    private MonitorTextView phoneText;   // 联系电话

    private View progressView;       //加载视图
    private View emptyView;

    private View phoneView;//联系电话

    /**
     * Only one of teacher and parent is shown, chosen by isTeacher; the non-message path looks up
     * both in the cache, and student supplies the child name used in dialogs and chat contact
     * labels.
     */
    private Teacher teacher;
    private Parent parent;
    private Student student;

    /**
     * Avatar currently bound; the profile update receiver compares against it so that an unchanged
     * avatar is not reloaded.
     */
    private String avatarUrl;

    private long litClassId;        //所在班级id
    private long userId;            //点击的人的ID
    /**
     * May be 0 when the intent omits it; the non-message path then takes it from the parent's sid.
     */
    private long studentId;         //孩子的id

    private boolean isTeacher;      // 判断该联系人是家长还是老师
    private String nickName;        //parent的昵称（不是姓名）
    private String displayName;     // parent的称呼, 或者teacher的姓名

    private String job;
    private String subject;

    /**
     * Computed once in onCreate and only true for teacher views; it hides the subject row and is
     * forwarded to the edit screen.
     */
    private boolean isKindergarten;

    /**
     * Pixel sizes read from dimension resources, used both to request a fitted image URL and as
     * the decode size passed to the loader.
     */
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Regenerated by every loadAvatar call; avatarTarget ignores results whose tag differs, so a
     * slow earlier load cannot overwrite a newer avatar.
     */
    private int requestTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When true, the screen refreshes the contact from the server rather than relying only on
        // the cache, and the more button is set up only after the reply arrives.
        boolean fromMsg = getIntent().getBooleanExtra("frommsg", false);
        isTeacher = getIntent().getBooleanExtra("lit_class_is_teacher", false);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        userId = getIntent().getLongExtra("id", 0);
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);

        // Read before the views are built because loadAvatar, called from the bind methods, needs
        // these sizes.
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_relation_ship_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_relation_ship_avatar_height);

        setContentView(R.layout.lit_class_relation_ship);
        // Must run after isTeacher and litClassId are read and before initViews, which uses the
        // result to decide whether the subject row is visible.
        isKindergarten= isKindergartenClass();
        initViews();
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        // Message path: cached data with status 0 is shown at once, otherwise a spinner is shown;
        // the request is sent in both cases and its reply is handled by the
        // "/litclass/class/teacher/get" or "/litclass/class/parent/get" receiver.
        if (fromMsg) {
            if (isTeacher) {
                teacher = mgr.getTeacher(litClassId, userId);
                // getStatus returns a boxed value, so it is null-checked before the comparison;
                // any status other than 0 is treated as not displayable.
                if (teacher != null && teacher.getStatus() != null && teacher.getStatus() == 0){
                    BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, false, false, null);
                    bindTeacherInfo();
                }else{
                    showProgress(true);
                }
                mgr.requestTeacher(litClassId, userId, 0);
            } else {
                parent = mgr.getParent(litClassId, userId);
                if (parent != null && parent.getStatus() != null && parent.getStatus() == 0){
                    BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, false, false, null);
                    bindParentInfo();
                }else{
                    showProgress(true);
                }
                mgr.requestParent(litClassId, userId, 0);
            }
        } else {
            // Non-message path: only cached data is used, and the screen closes when the needed
            // contact is missing.
            teacher = mgr.getTeacher(litClassId, userId);
            parent = mgr.getParent(litClassId, userId);
            // Resolving the student id before getStudent and isOwnStudent makes both see the
            // parent's child even when the intent did not carry its id.
            if (studentId == 0 && parent != null && parent.getSid() != null) {
                studentId = parent.getSid();
            }
            student = mgr.getStudent(litClassId, studentId);
            // initViews decided phone visibility while studentId could still be 0, so visibility
            // is rechecked here with the resolved id; this step can only show the row, never hide
            // it.
            if (!isTeacher && isOwnStudent()) {
                phoneView.setVisibility(View.VISIBLE);
            }

            if (isTeacher) {
                // Returning after finish stops setupActions and the bind methods from running
                // against a null contact.
                if (teacher == null) {
                    finish();
                    return;
                }
            } else {
                if (parent == null) {
                    finish();
                    return;
                }
            }
            BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, false, false, null);
            setupActions();
            if(isTeacher){
                bindTeacherInfo();
            }else{
                bindParentInfo();
            }
        }
    }

    /**
     * Menu for a contact other than the viewer. The shorter list is used only when the shown
     * teacher's right is 1 and the class right value is 2. Item 0 always opens the edit screen.
     */
    private void showOtherMoreMenu () {
        String[] teacherMoreMenu = getResources().getStringArray(R.array.lit_class_baby_info_more_oper_list);
        boolean showModifyOnly =isTeacherAdmin() && hasEditRight();
        final String[] items = showModifyOnly?
                getResources().getStringArray(R.array.relative_oper_modify_only):teacherMoreMenu;
        BTDialog.showListDialog(LitClassRelationShipActivity.this,
                getResources().getString(R.string.str_prompt), items, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        if (position == 0) {
                            Intent intent = new Intent(LitClassRelationShipActivity.this, LitClassRelationShipEditActivity.class);
                            intent.putExtra("id", userId);
                            intent.putExtra("lit_class_id", litClassId);
                            intent.putExtra("lit_class_student_id", studentId);
                            intent.putExtra("lit_class_is_teacher", isTeacher);
                            intent.putExtra("lit_class_is_kindergarten", isKindergarten);
                            startActivity(intent);
                        } else if (position == 1 && !showModifyOnly) {
                            quitRelation();
                        }
                    }
                });
    }
    /**
     * Chooses the quit confirmation by contact kind; both dialogs end in a request whose result
     * arrives at a "/quit" receiver.
     */
    private void quitRelation(){
        if(isTeacher){
            showQuitTeacherDialog();
        }else{
            showQuitParentDialog();
        }
    }
    /**
     * Returns an empty string when the class is not cached, so the dialog text and the chat label
     * built from it never contain "null".
     */
    private String getLitClassName(){
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if(litClass!=null)
            return litClass.getName();
        else return "";
    }
    /**
     * When the viewer is the shown teacher the text names the class; otherwise it names the
     * teacher through displayName, which bindTeacherInfo sets.
     */
    private void showQuitTeacherDialog(){
        String content =  isSelf()?
                getResources().getString(R.string.str_lit_class_relationship_del_format_teacher_own, getLitClassName()):
                getResources().getString(R.string.str_lit_class_relationship_del_format_teacher,displayName);
        BTDialog.showCommonDialog(
                LitClassRelationShipActivity.this,
                getResources().getString(R.string.str_prompt),
                content,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener(){
                    @Override
                    public void onPositiveClick() {
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        // The waiting dialog stays up until the "/litclass/teacher/quit" receiver
                        // hides it.
                        LitClassRelationShipActivity.this.showBTWaittingDialog();
                        mgr.requestQuitTeacher(userId,litClassId);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }
    private void showQuitParentDialog(){
        // Captured once so the dialog text and the flag sent with the request agree.
        final boolean isSelf = isSelf();
        String content = isSelf?
                getResources().getString(R.string.str_lit_class_relationship_del_format_parent_own,getStudentName()):
                getResources().getString(R.string.str_lit_class_relationship_del_format_parent,getStudentName(),displayName);
        BTDialog.showCommonDialog(
                LitClassRelationShipActivity.this,
                getResources().getString(R.string.str_prompt),
                content,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener(){
                    @Override
                    public void onPositiveClick() {
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        LitClassRelationShipActivity.this.showBTWaittingDialog();
                        // The last argument is true when the relation being removed belongs to
                        // another user rather than the viewer.
                        mgr.requestQuitParent(litClassId,userId,studentId,!isSelf);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }
    /**
     * Empty string when no student is known; buildUsualContact relies on this to skip the parent
     * label.
     */
    private String getStudentName(){
       if(student!=null)
           return this.student.getName();
       else
           return "";
    }
    /**
     * Menu for the viewer's own profile: item 0 opens the edit screen and item 1 starts the quit
     * flow, with no right checks.
     */
    private void showSelfMoreMenu () {
        String items[] = getResources().getStringArray(R.array.lit_class_baby_info_more_oper_myself);
        BTDialog.showListDialog(LitClassRelationShipActivity.this,
                getResources().getString(R.string.str_prompt), items, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        if (position == 0) {
                            Intent intent = new Intent(LitClassRelationShipActivity.this, LitClassRelationShipEditActivity.class);
                            intent.putExtra("id", userId);
                            intent.putExtra("lit_class_id", litClassId);
                            intent.putExtra("lit_class_student_id", studentId);
                            intent.putExtra("lit_class_is_teacher", isTeacher);
                            intent.putExtra("lit_class_is_kindergarten", isKindergarten);
                            startActivity(intent);
                        } else if (position == 1) {
                            quitRelation();
                        }
                    }
                });
    }
    /**
     * The menu is chosen at click time, so it reflects isSelf for the current userId.
     */
    private void setupMoreButton () {
        titleBar.setRightTool(9);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                if (isSelf()) {
                    showSelfMoreMenu();
                } else {
                    showOtherMoreMenu();
                }
            }
        });
    }
    private boolean isSelf(){
        return userId == BTEngine.singleton().getUserMgr().getUID();
    }
    /**
     * Compares the class right value from Utils with 1; the edit check below compares the same
     * value with 2.
     */
    private boolean hasOwnerRight(){
        return Utils.getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(litClassId))
                == 1 ;
    }
    private boolean hasEditRight(){
        return Utils.getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(litClassId))
                == 2;
    }
    /**
     * Reads the right of the teacher being shown, not the viewer's; a null teacher or a null right
     * gives false.
     */
    private boolean isTeacherAdmin() {
        if(this.teacher!=null && this.teacher.getRight()!=null &&
                this.teacher.getRight() == 1 )
            return true;
        else
            return false;
    }
    /**
     * True only when the class's own student record has a sid equal to studentId; a missing class
     * or student gives false.
     */
    private boolean isOwnStudent(){
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        boolean isOwner = litClass!=null&&litClass.getStudent()!=null
                &&litClass.getStudent().getSid()!=null&&litClass.getStudent().getSid()==studentId;
        return isOwner;
    }
    /**
     * Each row is an included layout whose title_tv label is chosen by isTeacher; value text views
     * are kept in fields for the bind methods.
     */
    private void initViews() {
        progressView = this.findViewById(R.id.progress);
        titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setTitle(isTeacher?R.string.str_lit_class_teacher_info:R.string.str_lit_class_qin_info_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishActivity();
            }
        });
        View nameView = this.findViewById(R.id.name_view);
        MonitorTextView tv = (MonitorTextView) nameView.findViewById(R.id.title_tv);
        tv.setText(isTeacher ? R.string.str_lit_class_baby_info_name : R.string.str_lit_class_baby_relationship);
        nameText = (MonitorTextView) nameView.findViewById(R.id.name_tv);

        View jobView = this.findViewById(R.id.job_view);
        tv = (MonitorTextView) jobView.findViewById(R.id.title_tv);
        tv.setText(isTeacher ? R.string.str_lit_class_teacher_job : R.string.str_lit_class_qin_nickname);
        jobText = (MonitorTextView) jobView.findViewById(R.id.name_tv);

        View subView = this.findViewById(R.id.sub_view);
        tv = (MonitorTextView) subView.findViewById(R.id.title_tv);
        tv.setText(R.string.str_lit_class_teacher_sub);
        subjectText = (MonitorTextView) subView.findViewById(R.id.name_tv);
        // The subject row appears only for teachers in non-kindergarten classes, since
        // isKindergarten is false for parent views.
        if (isTeacher && !isKindergarten) {
            subView.setVisibility(View.VISIBLE);
        } else {
            subView.setVisibility(View.GONE);
        }

        phoneView = this.findViewById(R.id.phone_view);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callParent();
            }
        });
        tv = (MonitorTextView) phoneView.findViewById(R.id.title_tv);
        tv.setText(R.string.str_lit_class_phone_title);
        phoneText = (MonitorTextView) phoneView.findViewById(R.id.value_tv);
        // Teachers never show a phone row. Parents show it when the class right value is 2 or 1 or
        // the child is the class's own student. bindParentInfo hides it again if the number is
        // empty.
        if(isTeacher){
            phoneView.setVisibility(View.GONE);
        }else{
            if(hasEditRight()||hasOwnerRight()||isOwnStudent()){
                phoneView.setVisibility(View.VISIBLE);
            }else{
                phoneView.setVisibility(View.GONE);
            }
        }

        View infoView = this.findViewById(R.id.info_view);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LitClassRelationShipActivity.this, PersonInfo.class);
                intent.putExtra("uid", userId);
                startActivity(intent);
            }
        });
        tv = (MonitorTextView) infoView.findViewById(R.id.title_tv);
        tv.setText(R.string.str_settings_person_info);
        avatarView = (ImageView) infoView.findViewById(R.id.avatar_iv);

        MonitorTextView sendBtn = (MonitorTextView) this.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });
        // The chat button is hidden on the viewer's own profile.
        if (userId == BTEngine.singleton().getUserMgr().getUID()) {
            sendBtn.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
        }
        // Found last, but onCreate uses it only after initViews returns, so the order is safe for
        // the calls there.
        emptyView = findViewById(R.id.empty);
    }

    /**
     * Decides whether the more button appears. Example: for a teacher whose right is 1, a viewer
     * with class right value 1 gets no button unless viewing themselves, while class right value 2
     * gets it. For any other teacher, class right value 1 or 2 is enough. Parents are covered by
     * self, either right value, or own student.
     */
    private void setupActions() {
        if (isTeacher) {
            if(isTeacherAdmin()){
                if (isSelf() || hasEditRight()) {
                    setupMoreButton();
                }
            }else if (hasEditRight() || hasOwnerRight()) {
                setupMoreButton();
            }
        }else{
            if(isSelf() || hasOwnerRight() || hasEditRight() || isOwnStudent()){
                setupMoreButton();
            }
        }
    }
    /**
     * Does nothing when the parent or the number is missing, which matches the row being hidden in
     * that case.
     */
    private void callParent() {
        if (parent != null && !TextUtils.isEmpty(parent.getPhoneNum())) {
            Utils.call(this, parent.getPhoneNum());
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing chat activity in the task, clearing those above
     * it, and this screen finishes so back does not return here.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", userId);
        UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
        if (userData != null) {
            intent.putExtra("im_chat_title", userData.getScreenName());
        }
        intent.putExtra("type", 0);
        intent.putExtra("im_from_contact", true);
        IMUsualContactV1 usualContact = buildUsualContact();
        if (usualContact != null) {
            // The contact is passed as a JSON string because the intent carries it as a string
            // extra.
            intent.putExtra("im_usual_contact", GsonUtil.createGson().toJson(usualContact));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Nickname falls back from the IM user's screen name to the user data screen name, then to the
     * teacher name or parent nickname. For parents the relation label is class name plus student
     * name plus displayName, e.g. "A" + "B" + "C" gives "ABC". The parent's nickname replaces
     * displayName when displayName is empty or equals either "other" string.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 usualContact = new IMUsualContactV1();
        IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(userId);
        if (imUser != null && !TextUtils.isEmpty(imUser.getScreenName())) {
            usualContact.nickname = imUser.getScreenName();
        }
        if (isTeacher) {
            usualContact.relative = getLitClassName() + getResources().getString(R.string.str_teacher);
        }else{
            // With no known student name the parent's relation label is left unset.
            if(!TextUtils.isEmpty(getStudentName())){
                if(!TextUtils.isEmpty(displayName)&&
                        !displayName.equals(getResources().getString(R.string.str_other))&&
                        !displayName.equals(getResources().getString(R.string.str_other_1))){
                    usualContact.relative = getLitClassName() + getStudentName() + displayName;
                }else if(!TextUtils.isEmpty(nickName)){
                    usualContact.relative = getLitClassName() + getStudentName() + nickName;
                }
            }
        }

        // Each later fallback runs only while the nickname is still empty, keeping the earlier
        // source's value.
        if (TextUtils.isEmpty(usualContact.nickname)) {
            UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
            if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
                usualContact.nickname = userData.getScreenName();
            }
        }
        if (TextUtils.isEmpty(usualContact.nickname)) {
            if (isTeacher && teacher != null) {
                usualContact.nickname = teacher.getName();
            } else if(!isTeacher && parent != null )
            usualContact.nickname = parent.getNickName();
        }
        usualContact.uid = userId;
        if (isTeacher && teacher != null) {
            usualContact.avatar = teacher.getAvatar();
        }else if(!isTeacher && parent != null ){
            usualContact.avatar = parent.getAvatar();
        }
        return usualContact;
    }

    /**
     * Title comes from Utils for the relationship code, with a null code treated as 0; for code
     * 1000 the parent's own rsName is preferred and the Utils title is used only when rsName is
     * empty.
     */
    private void bindParentInfo(){
        if(parent != null) {
            int relation = 0;
            if (parent.getRelationShip() != null) {
                relation = parent.getRelationShip();
            }
            displayName = Utils.getTitleByRelationship(relation);
            if (relation == 1000) {
                displayName = parent.getRsName();
                if (!TextUtils.isEmpty(displayName)) {
                    nameText.setText(displayName);
                } else {
                    displayName = Utils.getTitleByRelationship(relation);
                    nameText.setText(displayName);
                }
            } else {
                nameText.setText(displayName);
            }
            // An empty number hides the phone row even if right checks in initViews showed it;
            // nothing here shows it again.
            if (phoneView != null) {
                if (TextUtils.isEmpty(parent.getPhoneNum())) {
                    phoneView.setVisibility(View.GONE);
                } else {
                    if (phoneText != null) {
                        phoneText.setText(parent.getPhoneNum());
                    }
                }
            }
            // nickName is kept in a field because buildUsualContact uses it as the fallback label.
            nickName = parent.getNickName();
            if (!TextUtils.isEmpty(nickName)) {
                jobText.setBTText(nickName);
            } else {
                jobText.setText("");
            }
            avatarUrl = parent.getAvatar();
            loadAvatar(avatarUrl);
        }
    }
    /**
     * job holds one JSON object and subject a JSON array of option objects; parse errors are
     * caught and only leave their rows unchanged, and an empty name keeps the previous text.
     */
    private void bindTeacherInfo(){
        if(teacher != null) {
            displayName = teacher.getName();
            if (!TextUtils.isEmpty(displayName)) {
                nameText.setText(displayName);
            }
            job = teacher.getJob();
            Gson gson = GsonUtil.createGson();
            if (!TextUtils.isEmpty(job)) {
                LitClassOptionData jobData = null;
                try {
                    jobData = gson.fromJson(job, LitClassOptionData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jobData != null && !TextUtils.isEmpty(jobData.getContent())) {
                    jobText.setBTText(jobData.getContent());
                }
            }

            subject = teacher.getSubject();
            if (!TextUtils.isEmpty(subject)) {
                Type listType = new TypeToken<List<LitClassOptionData>>(){}.getType();
                List<LitClassOptionData> subs = null;
                try {
                    subs = gson.fromJson(subject, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (subs != null) {
                    StringBuilder buf = new StringBuilder();
                    // Non-empty contents are joined with "、"; e.g. contents "Math", null and "Art"
                    // give "Math、Art", and an all-empty list leaves the row unchanged.
                    for (LitClassOptionData sub : subs) {
                        if (sub != null && !TextUtils.isEmpty(sub.getContent())) {
                            if (buf.length() > 0) {
                                buf.append("、");
                            }
                            buf.append(sub.getContent());
                        }
                    }
                    if (!TextUtils.isEmpty(buf)) {
                        subjectText.setBTText(buf);
                    }
                }
            }
            avatarUrl = teacher.getAvatar();
            loadAvatar(avatarUrl);
        }
    }
    /**
     * Builds a network URL and a local cache path, then hands both to BTImageLoader; the result
     * comes back through avatarTarget.
     */
    private void loadAvatar(String avatarUrl) {
        // The tag is replaced before the empty check, so even an early return discards any load
        // still in flight.
        requestTag = Request.generateRequestTag();
        String url = null;
        String filePath = null;
        String id = null;
        if (TextUtils.isEmpty(avatarUrl))
            return;
        // 完整的网络地址：以 uid+地址 的MD5作为本地缓存文件名
        if (avatarUrl.contains("http")) {
            try {
                id = userId+avatarUrl;
                MD5Digest md5Digest = new MD5Digest();
                id = md5Digest.md5crypt(id);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                id = null;
            }
            if (TextUtils.isEmpty(id)) {
                filePath = Config.LIT_CLASS_FILES_DIR + File.separator + userId + ".jpg";
            } else {
                filePath = Config.LIT_CLASS_FILES_DIR + File.separator + id + ".jpg";
            }
            url = avatarUrl;
        } else {
            // Other values are parsed as file data; the returned array holds the fitted URL at
            // index 0 and its local path at index 1.
            FileData fileData = FileDataUtils.createFileData(avatarUrl);
            if (fileData == null) {
                return;
            }
            String[] urlArray = ImageUrlUtil.getFitinImageUrl(fileData, avatarWidth, avatarHeight, true);
            if (urlArray != null) {
                url = urlArray[0];
                filePath = urlArray[1];
            }
        }
        // Without a local path no load is started and the default avatar is shown instead.
        if (!TextUtils.isEmpty(filePath)) {
            BTImageLoader.loadImage(LitClassRelationShipActivity.this,
                    url,
                    filePath, 2, avatarWidth, avatarHeight, avatarTarget, requestTag);
        } else {
            showAvatar(null);
        }
    }

    /**
     * Kept in a field so the loader can report back; showAvatarIfCurrent filters by requestTag.
     */
    private ITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bmp, int tag) {
            showAvatarIfCurrent(bmp, tag);
        }
        public void showAvatarIfCurrent(Bitmap bmp, int tag) {
            if (requestTag == tag) {
                showAvatar(bmp);
            }
        }
    };

    /**
     * A null bitmap, from a failed load or a missing path, shows the default relative avatar.
     */
    private void showAvatar(Bitmap bmp) {
        if (avatarView == null) {
            return;
        }
        if (bmp == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(bmp);
        }
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Profile updates matter only when the viewer is looking at their own profile, and
                // only for update type 0.
                if (userId != BTEngine.singleton().getUserMgr().getUID()) {
                    return;
                }
                if (!isMessageOK(message)) {
                    return;
                }
                Bundle bundle = message.getData();
                int type = bundle.getInt("user_update_type", -1);
                if (type != 0) {
                    return;
                }
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                if (userData != null && !TextUtils.isEmpty(userData.getAvatar())) {
                    // Reloads only when the avatar changed, avoiding a redundant download after
                    // every profile update.
                    if (!TextUtils.equals(avatarUrl, userData.getAvatar())) {
                        avatarUrl = userData.getAvatar();
                        loadAvatar(avatarUrl);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/class/teacher/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The spinner from onCreate is hidden on any reply, success or failure.
                LitClassRelationShipActivity.this.showProgress(false);
                if (isMessageOK(msg)) {
                    if (isTeacher) {
                        TeacherRes res = (TeacherRes) msg.obj;
                        if (res != null) {
                            teacher = res.getTeacher();
                            // A missing teacher or a status other than 0 shows the empty view with
                            // a not-exist message. A failed request shows it with the second flag
                            // set, and the fields are left as they were.
                            if(teacher == null || teacher.getStatus() == null || teacher.getStatus() != 0){
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, false,
                                        getResources().getString(R.string.str_teacher_not_exist));
                            }else{
                                // setupActions runs before binding because on the message path
                                // this is the first time the more button can be set up.
                                setupActions();
                                bindTeacherInfo();
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, false, false, null);
                            }
                        }
                    }
                } else {
                    BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, true, null);
                }
            }
        });
        registerMessageReceiver("/litclass/class/parent/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                LitClassRelationShipActivity.this.showProgress(false);
                if (isMessageOK(msg)) {
                    if (!isTeacher) {
                        ParentRes res = (ParentRes) msg.obj;
                        if (res != null) {
                            parent = res.getParent();
                            // The student is replaced from the reply too, so later dialogs and
                            // chat labels use the server's child name.
                            student = res.getStudent();
                            if(parent == null || parent.getStatus() == null
                                    || parent.getStatus() != 0){
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, false,
                                        getResources().getString(R.string.str_parent_not_exist));
                            }else {
                                setupActions();
                                bindParentInfo();
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, false, false, null);
                            }
                        }
                    }
                } else {
                    BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, true, null);
                }
            }
        });
        // Fired after an edit; the teacher is reread from the manager cache, not taken from the
        // message, then rebound.
        registerMessageReceiver("/litclass/teacher/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    teacher = mgr.getTeacher(litClassId, userId);
                    bindTeacherInfo();
                }

            }
        });
        registerMessageReceiver("/litclass/parent/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    parent = mgr.getParent(litClassId, userId);
                    bindParentInfo();
                }
            }
        });
        // A successful quit closes the screen; on failure only the waiting dialog is removed.
        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                }
            }
        });
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                }
            }
        });
    }
    /**
     * Only changes visibility when it differs from the requested state.
     */
    private void showProgress(boolean show){
        if (progressView != null) {
            if(show){
                if (progressView.getVisibility() != View.VISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }else{
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Parent views always return false. Otherwise the class type JSON is parsed and its content
     * compared with the kindergarten string resource; a missing class, empty type or parse error
     * gives false.
     */
    private boolean isKindergartenClass(){
        if(isTeacher){
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
            if(litClass != null && !TextUtils.isEmpty(litClass.getLitClassType())) {
                LitClassOptionData litClassSelectContent = null;
                try {
                    litClassSelectContent = GsonUtil.createGson().fromJson(
                            litClass.getLitClassType(), LitClassOptionData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (litClassSelectContent != null && !TextUtils.isEmpty(litClassSelectContent.getContent()) &&
                        litClassSelectContent.getContent().equals(getResources().getString(R.string.str_lit_class_type_kindergarten))) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
