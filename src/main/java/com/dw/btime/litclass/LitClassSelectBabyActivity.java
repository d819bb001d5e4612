/*
 * Shows a class's students so the user can pick all of them or a chosen subset, then returns the
 * choice to the caller as a result. The list is one flat mItems list with three kinds of item: an
 * "all" title (itemType 0), an expandable "any" title (itemType 1) and one student row (itemType
 * 2) per student, in that order. It binds the cached student list first, asks the manager to
 * refresh, and rebinds when the "/litclass/student/list/get" message arrives. Taps only flip
 * selected/open flags on the items, then notify the adapter and recount the title. The title bar's
 * OK button collects the choice as JSON plus ids.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassSelectBabyItemView;
import com.dw.btime.litclass.view.StudentItem;
import com.dw.btime.litclass.view.TitleItem;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class LitClassSelectBabyActivity extends BTListBaseActivity {
    /**
     * Created on the first bindStudents call, so it stays null until a student list has been
     * bound; refreshAdapter and handleItemClick do nothing before then.
     */
    private LitClassSelectBabyActivity.BabyAdapter adapter ;

    private long litClassId;
    /**
     * Student ids preselected by the caller; null or empty counts as "all" mode (see
     * isSelectAllMode).
     */
    private ArrayList<Long> selectedBabyIds;
    private boolean selectAllBaby ;
    private TitleBar titleBar;
    /**
     * Chooses the result payload in submitSelection: 2 builds PraiseGroup entries, and any other
     * value, including the default -1, builds HomeWorkGroup entries.
     */
    private int type = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Unchecked cast; if the extra has another type the exception is swallowed and
            // selectedBabyIds stays null, which the screen then treats as "all" mode.
            selectedBabyIds = (ArrayList<Long>) getIntent().getSerializableExtra("lit_class_baby_select_ids");
        } catch (Exception e) {
            e.printStackTrace();
        }
        type = getIntent().getIntExtra("type", -1);
        litClassId = getIntent().getLongExtra("lit_class_id", 0L);
        selectAllBaby = getIntent().getBooleanExtra("lit_class_is_select_baby_all", false) ;
        setContentView(R.layout.refresh_list);
        findViewById(R.id.root).setBackgroundColor(Color.WHITE);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_select_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeActivity();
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
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();

        // Cached students are bound right away so the list appears without waiting;
        // refreshStudentList is called in both branches, and its reply is handled in
        // onRegisterMessageReceiver.
        List<Student> students = mgr.getStudentList(litClassId);
        if (students != null && !students.isEmpty()) {
            setState(0, false, false, false);
            bindStudents(students);
        } else {
            setState(1, false, false, false);
        }
        mgr.refreshStudentList(litClassId);
    }

    private void handleItemClick(int position) {
        if (mListView == null || adapter == null) {
            return;
        }
        // Converts the ListView position into an adapter index by skipping header views;
        // out-of-range indexes are ignored.
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        BaseItem baseItem = (BaseItem) adapter.getItem(index);
        if (baseItem == null) {
            return;
        }
        // Dispatches on item kind; anything that is neither title is cast to StudentItem, so
        // itemType must stay within 0 to 2.
        if (baseItem.itemType == 0) {
            selectAll();
        } else if (baseItem.itemType == 1) {
            toggleGroupOpen();
        } else {
            selectBaby(((StudentItem) baseItem).sid);
        }
    }

    /**
     * Switches to "all" mode: marks the "all" title and clears the "any" title and every student's
     * selected and open flags.
     */
    private void selectAll() {
        if (mItems != null) {
            boolean allowRefresh = true;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 0) {
                        TitleItem titleItem = (TitleItem) item;
                        // The "all" title is always the first item, so when it is already selected
                        // the loop stops before clearing anything, and the adapter is not
                        // notified.
                        if (titleItem.selected) {
                            // already in "all" mode, nothing changes
                            allowRefresh = false;
                            break;
                        } else {
                            titleItem.selected = !titleItem.selected;
                        }
                    } else if (item.itemType == 1) {
                        TitleItem titleItem = (TitleItem) item;
                        titleItem.selected = false;
                        titleItem.open = false;
                    } else {
                        StudentItem sItem = (StudentItem) item;
                        sItem.open = false;
                        sItem.selected = false;
                    }
                }
            }
            if (allowRefresh) {
                refreshAdapter();
            }
        }
        // Runs even when nothing changed, so the title count is always recomputed after a tap.
        updateTitle();
    }

    /**
     * First tap on the "any" title selects and expands it; later taps only flip open. The "all"
     * title is deselected, while student selections are kept.
     */
    private void toggleGroupOpen() {
        if (mItems != null) {
            boolean open = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 0) {
                        ((TitleItem) item).selected = false;
                    } else if (item.itemType == 1) {
                        TitleItem titleItem = (TitleItem) item;
                        if (titleItem.selected) {
                            titleItem.open = !titleItem.open;
                        } else {
                            titleItem.selected = true;
                            titleItem.open = true;
                        }
                        // Carries the new open state down the loop; student rows come after the
                        // "any" title, so each of them receives that state.
                        open = titleItem.open;
                    } else {
                        ((StudentItem) item).open = open;
                    }
                }
            }
            refreshAdapter();
        }
        updateTitle();
    }

    /**
     * Leaves "all" mode for "any" mode and flips the selection of the student whose sid matches.
     */
    private void selectBaby(long sid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 0) {
                        ((TitleItem) item).selected = false;
                    } else if (item.itemType == 1) {
                        ((TitleItem) item).selected = true;
                    } else {
                        StudentItem sItem = (StudentItem) item;
                        if (sItem.sid == sid) {
                            sItem.open = true;
                            sItem.selected = !sItem.selected;
                            // Stops at the first matching sid, so students after it are not
                            // visited; the two titles come earlier and are always updated.
                            break;
                        }
                    }
                }
            }
            refreshAdapter();
        }
        updateTitle();
    }

    /**
     * Counts selected student rows. With 3 selected the formatted title gets 3; with none,
     * including "all" mode where students are cleared, the plain title is shown.
     */
    private void updateTitle() {
        int selectCount = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 2
                            && ((StudentItem) item).selected) {
                        selectCount++;
                    }
                }
            }
        }
        TitleBar titleBar = this.titleBar;
        if (titleBar != null) {
            if (selectCount > 0) {
                String title = getResources().getString(R.string.str_lit_class_select_title_format, selectCount);
                titleBar.setTitle(title);
            } else {
                titleBar.setTitle(R.string.str_lit_class_select_title);
            }
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh asks the manager again; the list is rebuilt only when the reply message
        // arrives.
        setState(2, false, false, false);
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        mgr.refreshStudentList(litClassId);
    }
    
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/litclass/student/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state is reset on every reply, success or failure, so the refresh indicator
                // ends in both cases.
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    List<Student> students = mgr.getStudentList(litClassId);
                    bindStudents(students);
                } else {
                    // On failure the empty view is shown only when nothing is listed, so a failed
                    // refresh keeps the list already on screen.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mItems from scratch: the two titles come first, then one row per non-null student.
     * An empty or null list yields no items at all, not even the titles.
     */
    private void bindStudents(List<Student> students) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (students != null && !students.isEmpty()) {
            TitleItem titleAll = new TitleItem(0);
            // Both titles start from the caller's input: in "all" mode the "all" title is selected
            // and the "any" group is collapsed, otherwise the reverse.
            titleAll.selected = isSelectAllMode();
            titleAll.title = getString(R.string.str_lit_class_select_baby_all_title);
            items.add(titleAll);

            TitleItem titleAny = new TitleItem(1);
            titleAny.selected = !isSelectAllMode();
            titleAny.open = !isSelectAllMode();
            titleAny.title = getString(R.string.str_lit_class_select_baby_any_title);
            items.add(titleAny);
            for(int i = 0; i < students.size(); i++) {
                Student student = students.get(i);
                if (student == null) {
                    continue;
                }
                // A student with a null sid is given sid 0.
                long sid = 0;
                if (student.getSid() != null) {
                    sid = student.getSid();
                }
                StudentItem studentItem = null;
                // Reuses the row object of a student already shown with the same sid and updates
                // it with the new data. Removing it from the old list means each old row is
                // matched at most once.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem findItem = mItems.get(j);
                        if (findItem != null && findItem.itemType == 2) {
                            StudentItem studentItem1 = (StudentItem) findItem;
                            if (studentItem1.sid == sid) {
                                studentItem = studentItem1;
                                studentItem.update(student);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (studentItem == null) {
                    studentItem = new StudentItem(2, student);
                }
                // Student rows follow the "any" title's open flag. Their selection comes from the
                // ids passed in, so it is true only outside "all" mode and only for listed ids.
                studentItem.open = titleAny.open;
                studentItem.selected = !isSelectAllMode() && isBabySelected(sid);
                items.add(studentItem);
            }
        }
        mItems = items;
        // Image loading is stopped before the adapter is set or notified.
        stopFileLoad();
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
            if (titleBar != null) {
                // The OK button is offered only while there are rows to choose from; with no
                // students the empty hint is shown and the right tool is removed.
                titleBar.setRightTool(4);
                titleBar.setOnOkListener(new TitleBar.OnOkListener() {
                    @Override
                    public void onOk(View v) {
                        submitSelection();
                    }
                });
            }
        } else {
            String hint = getResources().getString(R.string.str_lit_class_select_empty_tip);
            setEmptyVisible(true, false, hint);
            if (titleBar != null) {
                titleBar.setRightTool(-1);
            }
        }
        // The adapter is made once and reads mItems directly, so later binds only need a notify.
        if (adapter == null) {
            adapter = new LitClassSelectBabyActivity.BabyAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    private boolean isBabySelected(long sid) {
        return selectedBabyIds != null && selectedBabyIds.contains(sid);
    }

    private boolean isSelectAllMode() {
        // "All" mode holds when the caller said so or gave no ids. For example, an empty id list
        // with the flag false still starts in "all" mode.
        return selectAllBaby || selectedBabyIds == null || selectedBabyIds.isEmpty();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resumes image loading unless the list is mid-scroll, where PauseOnScrollListener manages
        // loading.
        if (!mIsScroll){
            startFileLoad();
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.LIT_CLASS_FILES_DIR;
    }

    @Override
    public void onDestroy() {
        // Loading is stopped before the base class tears down.
        stopFileLoad();
        super.onDestroy();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Builds the result in one of two modes. If the "all" title is selected, every student is
     * returned. Otherwise only the selected students are returned. Each chosen student becomes a
     * group entry with sid, name and avatar, and its sid is also added to a separate id list.
     */
    private void submitSelection() {
        ArrayList<Long> selectSids = new ArrayList<Long>();
        StringBuilder selectStr = new StringBuilder();
        boolean allSelected = false;
        List<HomeWorkGroup> list = null;
        List<PraiseGroup> nameList = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 0) {
                        TitleItem titleItem = (TitleItem) item;
                        // The "all" title is the first item, so breaking here skips the
                        // per-student pass before any student has been collected; the second loop
                        // below then adds all of them.
                        if (titleItem.selected) {
                            allSelected = true;
                            break;
                        }
                    } else if (item.itemType == 2) {
                        StudentItem si = (StudentItem) item;
                        if (si.selected) {
                            selectSids.add(si.sid);
                            if(type == 2) {
                                if(nameList == null) {
                                    nameList = new ArrayList<>();
                                }
                                PraiseGroup mGroup = new PraiseGroup();
                                mGroup.setSid(si.sid);
                                mGroup.setName(si.name);
                                mGroup.setAvatar(si.avatar);
                                nameList.add(mGroup);
                            } else {
                                if(list == null) {
                                    list = new ArrayList<>();
                                }
                                HomeWorkGroup mGroup = new HomeWorkGroup();
                                mGroup.setSid(si.sid);
                                mGroup.setName(si.name);
                                mGroup.setAvatar(si.avatar);
                                list.add(mGroup);
                            }
                        }
                    }
                }
            }
        }
        // mItems is non-null here, because allSelected is only set inside the null check above.
        // With 5 students in "all" mode the result holds 5 ids and a JSON array of 5 groups.
        if (allSelected) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 2) {
                        StudentItem si = (StudentItem) item;
                        selectSids.add(si.sid);
                        if(type == 2) {
                            if(nameList == null) {
                                nameList = new ArrayList<>();
                            }
                            PraiseGroup mGroup = new PraiseGroup();

                            mGroup.setSid(si.sid);
                            mGroup.setName(si.name);
                            mGroup.setAvatar(si.avatar);
                            nameList.add(mGroup);
                        } else {
                            if(list == null) {
                                list = new ArrayList<>();
                            }
                            HomeWorkGroup mGroup = new HomeWorkGroup();
                            mGroup.setSid(si.sid);
                            mGroup.setName(si.name);
                            mGroup.setAvatar(si.avatar);
                            list.add(mGroup);
                        }
                    }
                }
            }
        }
        // An empty choice shows a tip and returns, so the screen stays open and no result is set.
        if(type == 2){
            if(nameList == null || nameList.isEmpty()){
                CommonUI.showTipInfo(this, R.string.str_lit_class_select_none_tip);
                return;
            } else {
                // Only the list matching type is serialized. Both lists are created lazily, so a
                // null list means nothing was chosen.
                selectStr.append(GsonUtil.createGson().toJson(nameList));
            }
        }else {
            if(list == null || list.isEmpty()){
                CommonUI.showTipInfo(this, R.string.str_lit_class_select_none_tip);
                return;
            } else {
                selectStr.append(GsonUtil.createGson().toJson(list));
            }
        }
        Intent intent = new Intent();
        // The ids and the "all" flag go back under the same keys onCreate reads, so a caller can
        // pass them back in to restore the choice.
        intent.putExtra("lit_class_is_select_baby_all", allSelected);
        intent.putExtra("lit_class_baby_select_data", selectStr.toString());
        intent.putExtra("lit_class_baby_select_ids", selectSids);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBTMore() {

    }

    /**
     * Reads the activity's mItems on each call, so changing item flags and calling
     * notifyDataSetChanged is enough to redraw the list.
     */
    class BabyAdapter extends BaseAdapter {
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
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per itemType (0, 1 and 2); getItemViewType returns itemType as is, so
            // a recycled view always matches its item's kind.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem data = (BaseItem) this.getItem(position);
            return data.itemType;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            BaseItem data = (BaseItem) this.getItem(position);
            if (data == null) {
                return null;
            }
            // Title rows keep their views in a ViewHolder tag. Student rows inflate a
            // LitClassSelectBabyItemView with no tag, and later code casts the view to that class.
            if (view == null) {
                if (data.itemType == 0 || data.itemType == 1) {
                    view = LayoutInflater.from(LitClassSelectBabyActivity.this).inflate(R.layout.lit_class_select_baby_title, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleTv = (MonitorTextView) view.findViewById(R.id.title_tv);
                    holder.selectedFlag = (ImageView) view.findViewById(R.id.select_iv);
                    holder.toggleFlag = (ImageView) view.findViewById(R.id.toggle_iv);
                    view.setTag(holder);
                } else if (data.itemType == 2) {
                    view = LayoutInflater.from(LitClassSelectBabyActivity.this).inflate(R.layout.lit_class_select_baby_item_view, parent, false);
                }
            }
            if (data.itemType == 0) {
                final TitleItem titleItem = (TitleItem) data;
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        holder.titleTv.setText(titleItem.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                    holder.selectedFlag.setVisibility(titleItem.selected ? View.VISIBLE : View.INVISIBLE);
                    // The "all" row never shows the expand arrow; only its check mark follows
                    // selected.
                    holder.toggleFlag.setVisibility(View.INVISIBLE);
                }
            } else if (data.itemType == 1) {
                final TitleItem titleItem = (TitleItem) data;
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        holder.titleTv.setText(titleItem.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                    holder.selectedFlag.setVisibility(titleItem.selected ? View.VISIBLE : View.INVISIBLE);
                    holder.toggleFlag.setVisibility(View.VISIBLE);
                    // The arrow points up while the "any" group is open and down while it is
                    // collapsed.
                    holder.toggleFlag.setImageResource(titleItem.open ? R.drawable.ic_select_baby_toggle_up : R.drawable.ic_select_baby_toggle_down);
                }
            } else if (data.itemType == 2) {
                StudentItem sItem = (StudentItem) data;
                LitClassSelectBabyItemView itemView = (LitClassSelectBabyItemView) view;
                itemView.setInfo(sItem);
                // Clears the avatar before the load, so a recycled row does not show the previous
                // student's image while the new one loads.
                itemView.setAvatar(null);
                BTImageLoader.loadImage(LitClassSelectBabyActivity.this, sItem.avatarItem, itemView);
            }
            return view;
        }

    }
}
