/*
 * Shows one class student's profile, with avatar, name, birthday and gender in a list header, and
 * below it the list of that student's parents. onCreate shows the student and parent list already
 * held by the class manager when both exist, then always asks for a fresh parent list. Message
 * receivers keyed by path strings re-read the manager and rebind the header or rebuild the rows,
 * or close the screen after a successful quit. Parent rows are sorted by visit count with the
 * current user moved first, and existing row items are reused by pid. Tapping the small avatar
 * opens a full-screen viewer that downloads a 640x640 copy, and a long press there offers to save
 * it.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassParentItemView;
import com.dw.btime.litclass.view.ParentItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LitClassBabyInfoListActivity extends BTListBaseActivity {
    /**
     * Both ids come from intent extras and default to 0. Every manager lookup and request in this
     * screen is keyed by this pair.
     */
    private long studentId;
    private long litClassId;
    /**
     * Cached student from the manager, re-read on each parent-list or student-info message. It is
     * null until the manager has the student, and bindStudentData does nothing while it is null.
     */
    private Student student;

    private LargeView largeView;
    private View largeAvatarView;
    private ProgressBar downloadProgress;
    private ImageView avatarView;
    private MonitorTextView nameTextView;
    private MonitorTextView birthTextView;
    private MonitorTextView genderTextView;

    /**
     * The slide-in and slide-out animations for the large-avatar overlay. The slide-out one has a
     * listener, set in onCreate, that stops the viewer.
     */
    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Load request for the small header avatar, rebuilt only when the avatar value changes.
     * largeAvatarItem is created on the first tap and kept, so later taps can show its cachedFile
     * without loading again.
     */
    private FileItem avatarItem;
    private FileItem largeAvatarItem;
    private int avatarWidth;
    private int avatarHeight;

    /**
     * The last non-empty avatar value bound in the header. bindStudentData compares against it to
     * skip rebuilding avatarItem, and showLargeAvatar uses it as the download source.
     */
    private String avatarUrl;
    private String placeholderPath;

    /**
     * Created on the first showParents call and only notified after that, so setAdapter runs once
     * and after initHeader has added the header.
     */
    private ItemAdapter adapter;

    @Override
    public String getBTCacheDirName() {
        return Config.LIT_CLASS_FILES_DIR;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Only update type 0 is handled. It pushes the current user's new avatar into that user's
        // own parent row.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    int type = bd.getInt("user_update_type", -1);
                    if (type == 0) {
                        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                        if (userData != null && !TextUtils.isEmpty(userData.getAvatar())) {
                            updateParentAvatar(userData.getAvatar());
                        }
                    }
                }
            }
        });
        // setState(0, ...) runs on success and failure alike, which ends the state that onCreate
        // set. On success the student and parents are both re-read, because the header may also
        // have been empty at start.
        registerMessageReceiver("/litclass/class/parent/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    List<Parent> list = mgr.getParentList(litClassId, studentId);
                    student = mgr.getStudent(litClassId, studentId);
                    bindStudentData();
                    if (list != null) {
                        showParents(list);
                    }
                } else {
                    // Network failures are reported by their code and all other failures by the
                    // message's error text. The empty view appears only when no rows are shown
                    // yet, so a failed refresh keeps cached rows on screen.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassBabyInfoListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassBabyInfoListActivity.this, getErrorInfo(msg));
                    }
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // Rebinds only the header. The parent rows are left as they are.
        registerMessageReceiver("/litclass/student/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    student = mgr.getStudent(litClassId, studentId);
                    bindStudentData();
                }
            }
        });
        // hideBTWaittingDialog runs before the status check, so the waiting dialog closes even
        // when the update fails.
        registerMessageReceiver("/litclass/parent/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    List<Parent> list = mgr.getParentList(litClassId, studentId);
                    if (list != null) {
                        showParents(list);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    // lit_quit_own true means the user removed themselves, and the screen closes.
                    // Otherwise another parent was removed, and the remaining list is shown again.
                    if (bd.getBoolean("lit_quit_own", false)) {
                        finish();
                    } else {
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        List<Parent> list = mgr.getParentList(litClassId, studentId);
                        if (list != null) {
                            showParents(list);
                        }
                    }
                }
            }
        });
        // This is the reply to requestQuitStudent from showDeleteDialog. On success the student is
        // gone and the screen closes.
        registerMessageReceiver("/litclass/student/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.avatar_animation_right_in);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.avatar_animation_right_out);
        // The viewer is stopped only when the slide-out ends, so it keeps drawing while the
        // overlay animates away.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (largeView != null) {
                    largeView.stop();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_height);
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        // The student must be read before initTitleBar, because canEdit, isSelf and the overlay
        // setup there read it. avatarUrl is still null at that point, so the overlay starts
        // disabled and bindStudentData enables it once a non-empty avatar is bound.
        student = mgr.getStudent(litClassId, studentId);
        setContentView(R.layout.lit_baby_info_list);
        initTitleBar();
        List<Parent> list = mgr.getParentList(litClassId, studentId);
        // With no cached student, or an empty parent list, the screen starts in state 1. Otherwise
        // the cached data is shown at once and the request below refreshes it.
        if (student == null || list == null || list.isEmpty()) {
            setState(1, false, false, false);
        } else {
            setState(0, false, false, false);
            bindStudentData();
            showParents(list);
        }
        // requestParentList takes (studentId, litClassId), while getParentList and getStudent take
        // (litClassId, studentId).
        mgr.requestParentList(studentId, litClassId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading resumes only when the list is not mid-scroll. This matches the
        // PauseOnScrollListener attached in initTitleBar.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (largeView != null) {
            // Frees the viewer's image memory. largeView can be null if setup never reached it.
            largeView.recycle();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open avatar overlay and closes the screen only on the next press.
        // The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (largeAvatarView != null && largeAvatarView.getVisibility() == View.VISIBLE) {
                hideLargeAvatar();
            } else {
                finishActivity();
            }
        }
        return false;
    }

    // Most visited parents first; the current user is moved to the top.
    private List<Parent> sortParents(List<Parent> parentList) {
        // A null or empty list gives null. showParents treats that as no parents and builds no
        // rows.
        if (parentList != null && !parentList.isEmpty()) {
            // Sorts by descending visit count, with a null count read as 0. For example, 9 vs 5
            // returns -1, so 9 comes first. A null parent compares equal to anything, and
            // Collections.sort is stable, so equal entries keep their input order.
            Collections.sort(parentList, new Comparator<Parent>() {
                @Override
                public int compare(Parent lhs, Parent rhs) {
                    if (lhs != null && rhs != null) {
                        int lv = lhs.getVisitNum() == null ? 0 : lhs.getVisitNum();
                        int rv = rhs.getVisitNum() == null ? 0 : rhs.getVisitNum();
                        return lv > rv ? -1 : (lv == rv ? 0 : 1);
                    }
                    return 0;
                }
            });
            // Finds the first parent whose uid equals the logged-in user's uid. Parents with a
            // null uid are skipped.
            long uid = BTEngine.singleton().getUserMgr().getUID();
            int index = 0;
            for (int i = 0; i < parentList.size(); i++) {
                Parent p = parentList.get(i);
                if (p != null && p.getUid() != null) {
                    if (p.getUid() == uid) {
                        index = i;
                        break;
                    }
                }
            }
            // Index 0 means either no match or already first, so no move. This is a shift, not a
            // swap: the parents ahead of the user move down one slot and keep their order. For
            // example, [A(9), B(5), me(3)] becomes [me, A, B].
            if (index > 0) {
                parentList.add(0, parentList.remove(index));
            }
            return parentList;
        }
        return null;
    }

    private void showParents(List<Parent> list) {
        List<Parent> datas;
        // Sorting works on a new ArrayList, so the manager's list keeps its own order.
        datas = sortParents(new ArrayList<Parent>(list));
        List<BaseItem> items = new ArrayList<>();
        if (datas != null && !datas.isEmpty()) {
            // The type-0 title row is added only when there is at least one parent. An empty
            // result therefore gives an empty list and the empty view.
            BaseItem titleItem = new BaseItem(0);
            items.add(titleItem);
            for (int i = 0; i < datas.size(); i++) {
                Parent parent = datas.get(i);
                if (parent != null) {
                    // A null pid is treated as 0 when matching old rows.
                    long pid = parent.getPid() == null ? 0 : parent.getPid();
                    ParentItem parentItem = null;
                    if (mItems != null) {
                        // The first old row with the same pid is updated in place and reused. It
                        // is removed from mItems so it cannot be matched twice, and each new
                        // parent with a duplicate pid gets its own item.
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 1) {
                                ParentItem tmpItem = (ParentItem) item;
                                if (tmpItem.pid == pid) {
                                    parentItem = tmpItem;
                                    parentItem.update(parent);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // A parent with no matching old row gets a new type-1 item. Old rows that
                    // matched nothing are dropped when mItems is replaced below.
                    if (parentItem == null) {
                        parentItem = new ParentItem(1, parent);
                    }
                    items.add(parentItem);
                }
            }
        }
        mItems = items;
        // Pending row image loads are stopped before the rows change under the adapter.
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean canEdit() {
        int right = Utils.getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(litClassId));
        return right == 1 || right == 2;
    }

    private boolean isSelf() {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        return litClass != null
                && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null
                && litClass.getStudent().getSid() == studentId;
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle(R.string.str_lit_class_baby_info);
        if (canEdit() || isSelf()) {
            titleBar.setRightTool(9);
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    showMoreMenu();
                }
            });
        }

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishActivity();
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
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || mListView == null) {
                    return;
                }
                // Positions count the header view added in initHeader, so the header count is
                // subtracted to get the adapter index. Only type-1 parent rows react to a tap, and
                // they open the relationship page for that row's uid.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0 && index < adapter.getCount()) {
                    BaseItem item = (BaseItem) adapter.getItem(index);
                    if (item == null) {
                        return;
                    }
                    if (item.itemType == 1) {
                        ParentItem parentItem = (ParentItem) item;
                        openRelationShip(parentItem.uid);
                    }
                }
            }
        });

        // The header must be added before showParents calls setAdapter. initTitleBar runs in
        // onCreate ahead of any showParents call.
        initHeader();

        largeAvatarView = findViewById(R.id.fl_avatar_large);
        // A tap anywhere on the overlay closes it, and so does a tap inside the viewer. A long
        // press in the viewer opens the save dialog.
        largeAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLargeAvatar();
            }
        });
        if (student == null || TextUtils.isEmpty(avatarUrl)) {
            largeAvatarView.setEnabled(false);
        }
        largeView = findViewById(R.id.large_view);
        largeView.setListener(new LargeView.Listener() {
            @Override
            public void onClick(int type, boolean online) {
                hideLargeAvatar();
            }

            @Override
            public void onPhotoChanged(int index) {

            }

            @Override
            public void onLongClick() {
                showSaveDialog();
            }

            @Override
            public void onLayoutComplete(boolean successful) {

            }

            @Override
            public void onLoad(String path) {

            }

            @Override
            public void onProgress(String path, int current, int total) {

            }

            @Override
            public void startScroll() {

            }
        });
        downloadProgress = findViewById(R.id.download_progress);
    }

    private void showSaveDialog() {
        String saveStr = getResources().getString(R.string.str_save_to_phone);
        String cancelStr = getResources().getString(R.string.str_cancel);
        // Each type code is paired with the value at the same position. Only type 6, the save
        // entry, saves the viewer's current file. Type 1 just closes the dialog.
        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_operation))
                        .withTypes(6, 1)
                        .withValues(new String[]{saveStr, cancelStr})
                        .build(),
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == 6 && largeView != null) {
                            savePhoto(largeView.getCurrentFilePath());
                        }
                    }
                }
        );
    }

    /**
     * Visibility changes only when it differs from the requested state. Hiding uses GONE.
     */
    private void setDownloadProgressVisible(boolean visible) {
        if (downloadProgress != null) {
            if (visible) {
                if (downloadProgress.getVisibility() == View.GONE ||
                        downloadProgress.getVisibility() == View.INVISIBLE) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (downloadProgress.getVisibility() == View.VISIBLE) {
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showLargeAvatar() {
        if (largeAvatarView != null) {
            // When the large item's loadState is 2, its cachedFile is shown at once and no new
            // load starts. Any other state builds a fresh request.
            if (largeAvatarItem != null && largeAvatarItem.loadState == 2) {
                showLargeImage(largeAvatarItem.cachedFile);
                setDownloadProgressVisible(false);
            } else {
                // With no avatar value the tap does nothing and the overlay stays hidden.
                if (TextUtils.isEmpty(avatarUrl)) {
                    return;
                }

                showLargeImage(placeholderPath);

                largeAvatarItem = new FileItem(0, 0, "large_avatar_tag");
                // A value containing "http" is loaded as a URL. Any other value is passed as
                // gsonData, the same rule bindStudentData uses for the small avatar.
                if (avatarUrl.contains("http")) {
                    largeAvatarItem.url = avatarUrl;
                } else {
                    largeAvatarItem.gsonData = avatarUrl;
                }
                // The large copy is always requested at 640x640, whatever the screen size.
                largeAvatarItem.displayWidth = 640;
                largeAvatarItem.displayHeight = 640;

                setDownloadProgressVisible(true);
                // The spinner stays up until largeAvatarTarget gets a non-null bitmap.
                BTImageLoader.loadImage(this, largeAvatarItem, largeAvatarTarget);
            }
            // Both branches show the overlay and run the slide-in.
            largeAvatarView.setVisibility(View.VISIBLE);
            largeAvatarView.startAnimation(showAnim);
        }
    }

    private void showLargeImage(String filePath) {
        // An empty path or a missing viewer leaves the viewer unchanged. Otherwise the viewer gets
        // a one-file list and starts.
        if (!TextUtils.isEmpty(filePath) && largeView != null) {
            List<String> files = new ArrayList<>();
            files.add(filePath);
            largeView.setLocalFiles(files);
            largeView.start();
        }
    }

    private void hideLargeAvatar() {
        if (largeAvatarView != null) {
            // The overlay is set to GONE first and then animated out. hideAnim's end listener then
            // stops the viewer.
            largeAvatarView.setVisibility(View.GONE);
            largeAvatarView.startAnimation(hideAnim);
        }
    }

    private String getStudentName() {
        return student != null ? student.getName() : "";
    }

    private void openRelationShip(long uid) {
        Intent intent = new Intent(this, LitClassRelationShipActivity.class);
        // The parent's uid goes under the key "id", and lit_class_is_teacher is always false from
        // this screen.
        intent.putExtra("id", uid);
        intent.putExtra("lit_class_is_teacher", false);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("lit_class_student_id", studentId);
        startActivity(intent);
    }

    private void showMoreMenu() {
        String title = getResources().getString(R.string.str_prompt);
        String[] menus;
        // The student's own account gets a different menu array. In both arrays index 0 opens the
        // editor and index 1 asks to delete, and any other index does nothing.
        if (isSelf()) {
            menus = getResources().getStringArray(R.array.lit_class_baby_info_more_oper_myself);
        } else {
            menus = getResources().getStringArray(R.array.lit_class_baby_info_more_oper_list);
        }
        BTDialog.showListDialog(this, title, menus, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which == 0) {
                    openEditor();
                } else if (which == 1) {
                    showDeleteDialog();
                }
            }
        });
    }

    private void showDeleteDialog() {
        // canEdit is read when the dialog opens, while isSelf is read again when OK is pressed.
        // With edit rights the prompt names the student, and without them a fixed text is used.
        final boolean isTeacher = canEdit();
        String content;
        if (isTeacher) {
            content = getResources().
                    getString(R.string.str_lit_class_relationship_del_format_student_teacher, getStudentName());
        } else {
            content = getResources().
                    getString(R.string.str_lit_class_relationship_del_format_student_parent);
        }
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                content, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        showBTWaittingDialog();
                        // The waiting dialog stays up until the "/litclass/student/quit" receiver
                        // hides it.
                        mgr.requestQuitStudent(litClassId, studentId, isTeacher, isSelf());
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void openEditor() {
        Intent intent = new Intent(this, LitClassBabyInfoEditActivity.class);
        intent.putExtra("lit_class_student_id", studentId);
        intent.putExtra("lit_class_id", litClassId);
        startActivity(intent);
    }

    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The four header rows reuse one row layout with title_tv and value_tv ids, so each lookup
        // is scoped to its own row view.
        View headView = inflater.inflate(R.layout.lit_class_baby_info_head, mListView, false);

        View view = headView.findViewById(R.id.avatar_view);
        MonitorTextView titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText(R.string.str_lit_class_baby_info_avatar);
        avatarView = view.findViewById(R.id.image);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLargeAvatar();
            }
        });

        view = headView.findViewById(R.id.name_view);
        titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText(R.string.str_lit_class_baby_info_name);
        nameTextView = view.findViewById(R.id.value_tv);

        view = headView.findViewById(R.id.birth_view);
        titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText(R.string.str_lit_class_baby_birth);
        birthTextView = view.findViewById(R.id.value_tv);

        view = headView.findViewById(R.id.gender_view);
        titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText(R.string.str_lit_class_baby_gender);
        genderTextView = view.findViewById(R.id.value_tv);

        mListView.addHeaderView(headView);
    }

    private void bindStudentData() {
        // A null student leaves the previous header text and avatar untouched.
        if (student == null) {
            return;
        }
        if (!TextUtils.isEmpty(student.getName())) {
            nameTextView.setBTText(student.getName());
        } else {
            nameTextView.setBTText("");
        }
        Date birth = student.getBirthday();
        if (birth != null) {
            birthTextView.setText(DateUtils.getDateFormat(birth.getTime(),
                    getResources().getString(R.string.data_format_1)));
        } else {
            birthTextView.setText("");
        }
        if (!TextUtils.isEmpty(student.getGender())) {
            // Only "m" and "f" set a label. Any other non-empty value leaves the previous gender
            // text in place.
            if (student.getGender().equals("m")) {
                genderTextView.setText(R.string.str_lit_class_baby_male);
            } else if (student.getGender().equals("f")) {
                genderTextView.setText(R.string.str_lit_class_baby_female);
            }
        } else {
            genderTextView.setText("");
        }

        String avatar = student.getAvatar();
        // A non-empty avatar enables the overlay. The load request is rebuilt only when the value
        // differs from avatarUrl, so repeated binds of the same avatar reuse one FileItem.
        if (!TextUtils.isEmpty(avatar)) {
            largeAvatarView.setEnabled(true);
            if (!TextUtils.equals(avatar, avatarUrl)) {
                avatarUrl = avatar;
                avatarItem = new FileItem(0, 0, "small_avatar_tag");
                if (avatarUrl.contains("http")) {
                    avatarItem.url = avatarUrl;
                } else {
                    avatarItem.gsonData = avatarUrl;
                }
                avatarItem.displayWidth = avatarWidth;
                avatarItem.displayHeight = avatarHeight;
            }
        } else {
            // An empty avatar clears avatarItem but keeps avatarUrl and the overlay's enabled
            // state from any earlier bind.
            avatarItem = null;
        }
        // The default image is set before every load, so it shows until avatarTarget gets a
        // bitmap.
        avatarView.setImageResource(R.drawable.ic_default_avatar);
        BTImageLoader.loadImage(this, avatarItem, avatarTarget);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Rows come from mItems, which is type 0 for the single title row and type 1 for parent rows.
     * Positions here exclude the list header.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem)getItem(position)).itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matching the itemType values 0 and 1 used in showParents.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }
            // A recycled view is reused as it stands, because getItemViewType keeps title and
            // parent views apart.
            if (convertView == null) {
                if (item.itemType == 1) {
                    LayoutInflater inflater = LayoutInflater.from(LitClassBabyInfoListActivity.this);
                    convertView = inflater.inflate(R.layout.lit_class_baby_info_parent_item_view, parent, false);
                } else if (item.itemType == 0) {
                    LayoutInflater inflater = LayoutInflater.from(LitClassBabyInfoListActivity.this);
                    convertView = inflater.inflate(R.layout.lit_class_baby_info_title_item_view, parent, false);
                }
            }
            if (item.itemType == 1) {
                ParentItem parentItem = (ParentItem) item;
                LitClassParentItemView parentItemView = (LitClassParentItemView)convertView;
                parentItemView.setInfo(parentItem);
                // The recycled row's old avatar is cleared before the new load, which uses the row
                // view itself as the image target.
                parentItemView.setAvatar(null);
                BTImageLoader.loadImage(LitClassBabyInfoListActivity.this,
                        parentItem.avatarItem, parentItemView);
            }
            return convertView;
        }
    }

    private void updateParentAvatar(String url) {
        boolean needRefresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    ParentItem parentItem = (ParentItem) item;
                    // Only the current user's row is updated, and the loop stops at the first
                    // match. A refresh happens only when updateAvatar returns true.
                    if (parentItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                        needRefresh = parentItem.updateAvatar(url);
                        break;
                    }
                }
            }
        }
        if (needRefresh) {
            // Besides redrawing the rows, a fresh parent list is requested, and its reply rebuilds
            // the rows through showParents.
            BTEngine.singleton().getLitClassMgr().requestParentList(studentId, litClassId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private SimpleITarget<Bitmap> largeAvatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int type) {
            showLargeBitmap(result, type);
        }

        // The viewer is fed largeAvatarItem.cachedFile rather than the bitmap, so it reads the
        // downloaded file. A null bitmap leaves the placeholder and spinner showing.
        public void showLargeBitmap(Bitmap bitmap, int type) {
            if (bitmap != null) {
                showLargeImage(largeAvatarItem.cachedFile);
                setDownloadProgressVisible(false);
            }
        }
    };

    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int type) {
            setAvatarBitmap(result, type);
        }

        // Ignored once the header view is gone. A null bitmap falls back to the default avatar.
        public void setAvatarBitmap(Bitmap bitmap, int type) {
            if (avatarView == null) {
                return;
            }
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    };
}
