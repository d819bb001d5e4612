/*
 * Lets the user edit a saved activity view range for one baby: its name, which family members
 * belong to it, or delete it. onCreate loads the range from the activity manager by the current
 * user id and the bid and range_id extras, and closes at once if none is found. refreshItems turns
 * the range's uid list and the baby's relative list into mItems, a list of typed rows (1 relative,
 * 2 show-more, 0 delete). ViewRangeAdapter draws these rows under a header that holds the name
 * input and the member count. Taps change only the selected flags in mItems; collectSelectedUids
 * reads them back and adds the user's own uid, and saveRange sends an edited copy of the range.
 * Save and delete replies come back through message receivers, which close the page on success.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActRangeRelativeItem;
import com.dw.btime.view.ActRangeRelativeItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditActViewRangeActivity extends BTListBaseActivity {

    private ViewRangeAdapter adapter;
    private EditText nameInput;
    private TextView rightTool;
    /**
     * The range as found when the page opened. hasChanges, isSameAsOriginal and checkInput compare
     * the edits against its name and uid list, and saveRange edits only a copy of it.
     */
    private ActivityViewRange viewRange;
    private long babyId;
    private long rangeId;
    /**
     * While false, only members already in the range are listed, plus a show-more row. Tapping
     * that row sets it to true, and from then on every other relative is listed too.
     */
    private boolean showAllRelatives = false;
    /**
     * Set when an update request is sent and cleared only by the update reply, so repeated save
     * taps send a single request.
     */
    private boolean saving = false;

    private TextView memberCountView;
    /**
     * Delete button, looked up once in getView so that its click listener is attached a single
     * time.
     */
    private TextView deleteView;
    /**
     * Header view that takes focus away from nameInput, so the input is not left focused after
     * setup or after Done.
     */
    private View focusView;
    private ImageView clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The defaults, -1000 and 0, are what the lookup receives when the extras are absent.
        rangeId = getIntent().getLongExtra("range_id", -1000);
        babyId = getIntent().getLongExtra("bid", 0);

        // A null range, such as one with an unknown id, ends the page before any view is built, so
        // later code uses viewRange without null checks.
        viewRange = BTEngine.singleton().getActivityMgr().getActivityViewRange(
                BTEngine.singleton().getUserMgr().getUID(), babyId, rangeId);
        if(viewRange == null) {
            finish();
            return;
        }
        setContentView(R.layout.list);
        // initViews must run before refreshItems. It adds the list header, which older ListView
        // versions accept only before setAdapter, and refreshItems is where the adapter is first
        // set.
        initViews();
        setState(0, false, false, false);
        refreshItems();
        // Rows are first built from cached relatives. When the relative-list message arrives
        // later, its receiver rebuilds them.
        refreshRelativeListIfNeeded();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Rebuilding reuses existing items by rid, so the user's ticks on members already in the
        // range survive a relative-list update.
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                refreshItems();
            };
        });
        registerMessageReceiver("/acti/view/range/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The flag is cleared first so that a failed save can be retried. On success the
                // page closes; otherwise the server's error text is shown if there is one, else
                // the code in arg1.
                saving = false;
                hideBTWaittingDialog();
                if(isMessageOK(msg)) {
                    finish();
                }else if(!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(EditActViewRangeActivity.this, getErrorInfo(msg));
                }else {
                    CommonUI.showError(EditActViewRangeActivity.this, msg.arg1);
                }
            };
        });
        // A failed delete only hides the waiting dialog: no error is shown and the page stays
        // open.
        registerMessageReceiver("/acti/view/range/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)) {
                    finish();
                }
            };
        });
    }

    /**
     * Rebuilds mItems in a fixed order: members already in the range (without the user), then, in
     * show-all mode, the other relatives, then an optional show-more row, and always a delete row
     * last. Old items are looked up by relative id and removed from the old list when matched, so
     * each one is reused at most once and keeps its selected flag.
     */
    private void refreshItems() {
        List<BaseItem> items = new ArrayList<BaseItem>();
        List<Long> selectedUids = viewRange.getUidList();
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        int selectedCount = 0;
        boolean first = true;
        //已选列表中的成员,默认选中
        if (selectedUids != null && selectedUids.size() > 0) {
            List<Relative> sortList = null;
            // The user's own uid, null entries and uids with no cached relative give no row, so
            // selectedCount can be smaller than the uid list size.
            for (Long uid : selectedUids) {
                if (uid == null) continue;
                if (uid == BTEngine.singleton().getUserMgr().getUID()) {//忽略自己
                    continue;
                }
                Relative relative = babyMgr.getRelative(babyId, uid);
                if (relative != null) {
                    if (sortList == null) {
                        sortList = new ArrayList<Relative>();
                    }
                    sortList.add(relative);
                }
            }
            if (sortList != null && sortList.size() > 0) {
                selectedCount = sortList.size();
                //拼item
                for (int i = 0; i < sortList.size(); i++) {
                    Relative relative = sortList.get(i);
                    if (relative == null) {
                        continue;
                    }
                    ActRangeRelativeItem item = null;
                    if (mItems != null) {
                        long rid = -1;
                        if (relative.getID() != null) {
                            rid = relative.getID();
                        }
                        // Removing the match and breaking at once keeps the index loop valid. It
                        // also stops a second relative with the same rid, such as two without an
                        // ID (rid -1), from taking the same item.
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem object = mItems.get(j);
                            if (object != null && object.itemType == 1) {
                                ActRangeRelativeItem curItem = (ActRangeRelativeItem) object;
                                if (curItem.rid == rid) {
                                    item = curItem;
                                    item.update(relative);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // Only new items start selected. A reused item keeps whatever the user set, so
                    // a rebuild does not undo an untick.
                    if (item == null) {
                        item = new ActRangeRelativeItem(1, relative);
                        item.selected = true;
                    }
                    // first is true only for the very first relative row across both sections.
                    item.first = first;
                    if (Utils.isMan(relative))
                        item.isMan = true;
                    else
                        item.isMan = false;
                    item.expanded = true;
                    items.add(item);
                    first = false;
                }
            }
        }

        boolean more = false;
        if (showAllRelatives) {

            //全部家庭成员
            List<Relative> relativeList = babyMgr.getRelativeList(babyId);
            List<Relative> sortList = null;
            if(relativeList != null){
                for(Relative relative : relativeList){
                    // Relatives without a uid, the user, and anyone already in the range's uid
                    // list are skipped, so no uid appears in both sections.
                    if(relative != null && relative.getUID() != null) {
                        if (relative.getUID() != BTEngine.singleton().getUserMgr().getUID()
                                && !containsUid(selectedUids, relative.getUID())) {//自己不处理,不在已选列表里的人处理
                            if (sortList == null) {
                                sortList = new ArrayList<Relative>();
                            }
                            sortList.add(relative);
                        }
                    }
                }
            }
            if(sortList != null && sortList.size() >= 1){
                //拼item
                for(int i=0; i<sortList.size(); i++){
                    Relative relative = sortList.get(i);
                    if(relative == null){
                        continue;
                    }
                    ActRangeRelativeItem item = null;
                    if(mItems != null) {
                        long rid = -1;
                        if(relative.getID() != null){
                            rid = relative.getID();
                        }
                        for (int j=0; j<mItems.size(); j++) {
                            BaseItem object = mItems.get(j);
                            if(object != null && object.itemType == 1){
                                ActRangeRelativeItem curItem = (ActRangeRelativeItem) object;
                                if(curItem.rid == rid){
                                    item = curItem;
                                    item.update(relative);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(item == null){
                        item = new ActRangeRelativeItem(1, relative);
                    }
                    item.first = first;
                    if (Utils.isMan(relative))
                        item.isMan = true;
                    else
                        item.isMan = false;
                    item.expanded = true;
                    // Rows in this section start unselected on every rebuild, reused items
                    // included.
                    item.selected = false;
                    item.lastSelected = false;
                    items.add(item);
                    first = false;
                }
            }//selectedCount个是已勾选, 后面的未勾选

            // Only the last relative row, from either section, is marked bottom. The delete row is
            // type 0, so it is never marked.
            for (int j = items.size() - 1; j >= 0; j--) {
                BaseItem object = items.get(j);
                if (object != null && object.itemType == 1) {
                    ActRangeRelativeItem curItem = (ActRangeRelativeItem) object;
                    curItem.bottom = true;
                    break;
                }
            }

        } else {
            List<Relative> allRelatives = babyMgr.getRelativeList(babyId);
            // count - 1 discounts one entry, because the user's own uid is never shown. For
            // example, 5 relatives and 3 shown members gives 4 > 3, so the show-more row is added;
            // 4 relatives and 3 members adds none.
            int count = allRelatives != null ? allRelatives.size() : 0;
            if (count - 1 > selectedCount) {
                more = true;
            }
            //标记最后一个已选成员
            for (int j = items.size() - 1; j >= 0; j--) {
                BaseItem object = items.get(j);
                if (object != null && object.itemType == 1) {
                    ActRangeRelativeItem curItem = (ActRangeRelativeItem) object;
                    curItem.lastSelected = true;
                    break;
                }
            }
        }
        if (!showAllRelatives && more) {
            BaseItem moreItem = new BaseItem(2);
            items.add(moreItem);
        }
        // The delete row is always appended, so mItems is never empty after a rebuild.
        BaseItem deleteItem = new BaseItem(0);
        items.add(deleteItem);

        stopFileLoad();
        mItems = items;
        // The adapter is created on the first rebuild, after initViews has added the header; later
        // rebuilds only notify it.
        if (adapter == null) {
            adapter = new ViewRangeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, BTNetWorkUtils.networkIsAvailable(this), null);
        }
    }

    /**
     * Compares by unboxed value, so a Long in the list matches even when it is a different object.
     * Null entries and a null list never match.
     */
    private boolean containsUid(List<Long> uids, long uid) {
        if (uids == null) {
            return false;
        }
        for(Long u : uids){
            if(u != null && u == uid){
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the baby manager to reload relatives when none are cached, or when the baby's
     * relativesNum is positive and differs from the cached count (e.g. 6 reported but 4 cached). A
     * missing or zero relativesNum never triggers a reload on its own when the cache is not empty.
     */
    private void refreshRelativeListIfNeeded() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData babyData = babyMgr.getBaby(babyId);
        int relativesNum = 0;
        if (babyData != null) {
            if (babyData.getRelativesNum() != null) {
                relativesNum = babyData.getRelativesNum().intValue();
            }
        }
        List<Relative> relativeList = babyMgr.getRelativeList(babyId);
        if (relativeList == null || relativeList.isEmpty() ||
                (relativesNum > 0 && relativesNum != relativeList.size())) {
            babyMgr.refreshRelativeList(babyId, false);
        }
    }

    /**
     * position already has the header count taken off, so it indexes mItems directly. A tap on the
     * header gives -1, getItem returns null for it, and the method returns.
     */
    private void onItemClicked(ListView listView,
                               View view, int position, long id) {
        if (adapter != null) {
            Object object = adapter.getItem(position);
            if (object == null) return;
            BaseItem item = (BaseItem) object;
            if (item != null) {
                // The show-more row switches on show-all mode for the rest of the page's life;
                // nothing sets the flag back. Delete rows (type 0) are ignored here because their
                // button has its own listener.
                if (item.itemType == 2) {
                    showAllRelatives = true;
                    refreshItems();
                    hideKeyboard(nameInput);
                } else if (item.itemType == 1) {
                    ActRangeRelativeItem that = (ActRangeRelativeItem) item;
                    toggleRelative(that.rid);
                    hideKeyboard(nameInput);
                }
            }
        }
    }

    /**
     * Flips the first row with this rid, then refreshes the list, the header count and the save
     * button style.
     */
    private void toggleRelative(long rid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem object = mItems.get(i);
                if (object != null && object.itemType == 1) {
                    ActRangeRelativeItem curItem = (ActRangeRelativeItem) object;
                    if (curItem.rid == rid) {
                        curItem.selected = !curItem.selected;
                        break;
                    }
                }
            }
            notifyAdapterChanged();
            setMemberCount(countSelected());
            setRightToolStyle(hasChanges(nameInput.getText().toString().trim()));
        }
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_act_view_range_edit);
        TextView leftTool = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftTool);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                onCancelClick();
            }
        });
        rightTool = (TextView) titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(rightTool);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                // checkInput shows a tip and returns false for an empty name or when no member is
                // ticked. It also returns false after closing the page when nothing changed, so no
                // request is sent in any of these cases.
                try{
                   if(!checkInput(nameInput.getText().toString().trim())) {
                        return;
                    }
                }catch (Exception e){
                }
                // Blocks a second request while one is in flight; the update receiver resets the
                // flag.
                if (saving) {
                    return;
                }
                saving = true;
                saveRange();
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
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(EditActViewRangeActivity.this), true, EditActViewRangeActivity.this));
        // A fully transparent selector, so tapped rows get no highlight.
        mListView.setSelector(new ColorDrawable(0x00000000));
        initHeader();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header added in initHeader sits at list position 0, so each position is
                // shifted down by the header count to index mItems.
                int realPosition = position - mListView.getHeaderViewsCount();
                onItemClicked((ListView) parent, view, realPosition, id);
            }
        });
    }

    /**
     * Finishes directly when both the name and the members match the original; otherwise asks
     * whether to save. A null member list on either side counts as a difference.
     */
    private void onCancelClick() {
        hideKeyboard(nameInput);
        if (!isSameAsOriginal(nameInput.getText().toString().trim())) {
            showBackDialog();
        } else {
            finish();
        }
    }

    /**
     * The Gson round trip makes a separate object. The new name and uids are set on preview, so
     * viewRange keeps the original values that the compare methods use. If the copy fails, nothing
     * is sent and no waiting dialog is shown.
     */
    private void saveRange() {
        Gson gson = GsonUtil.createGson();
        ActivityViewRange preview = null;
        try {
            String str = gson.toJson(viewRange);
            preview = gson.fromJson(str, ActivityViewRange.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (preview == null) {
            return;
        }
        preview.setName(nameInput.getText().toString().trim());
        // collectSelectedUids appends the user's own uid after the ticked members.
        preview.setUidList(collectSelectedUids());

        BTEngine.singleton().getActivityMgr().requestUpdateActivityViewRange(preview);
        showBTWaittingDialog();

    }

    @Override
    public void onBackPressed() {
        onCancelClick();
    }

    /**
     * Builds the header with the name input and member count, wires its listeners and adds it to
     * the list. This must run before the adapter is set.
     */
    private void initHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.edit_act_view_range_head, null);
        memberCountView = (TextView) headerView.findViewById(R.id.tv_member_count);
        nameInput = (EditText) headerView.findViewById(R.id.et_input);
        clearButton = (ImageView) headerView.findViewById(R.id.img_group_name_clear);
        focusView = headerView.findViewById(R.id.focus_range_view);
        // After filling in an existing name, focus moves to focusView so the page does not open
        // with the input focused.
        if (!TextUtils.isEmpty(viewRange.getName())) {
            nameInput.setText(viewRange.getName());
            nameInput.setSelection(viewRange.getName().length());
            nameInput.clearFocus();
            focusView.requestFocus();
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than 20 characters is replaced by Utils.afterBeyondMaxText's result,
                // which is computed from the cursor position, and a limit tip is shown. setText
                // here runs this watcher again on the new text.
                if (s.length() > 20) {
                    String newText = Utils.afterBeyondMaxText(nameInput.getSelectionStart(),
                            20,
                            s.toString());
                    nameInput.setText(newText);
                    nameInput.setSelection(newText.length());
                    CommonUI.showTipInfo(
                            EditActViewRangeActivity.this,
                            R.string.str_comment_text_count_limit);
                    setRightToolStyle(hasChanges(newText));
                } else {
                    setRightToolStyle(hasChanges(s.toString().trim()));
                }
                // The clear button is shown only while there is text; the checks on its current
                // visibility skip calls that would change nothing.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    if (clearButton.getVisibility() == View.VISIBLE) {
                        BTViewUtils.setViewInVisible(clearButton);
                    }
                } else {
                    if (clearButton.getVisibility() == View.INVISIBLE) {
                        BTViewUtils.setViewVisible(clearButton);
                    }
                }
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (nameInput != null) {
                    // Losing focus always hides the clear button; gaining focus shows it only when
                    // the text is not empty.
                    if (!nameInput.hasFocus()) {
                        BTViewUtils.setViewInVisible(clearButton);
                    } else {
                        String inputText = nameInput.getText().toString();
                        if (!TextUtils.isEmpty(inputText)) {
                            BTViewUtils.setViewVisible(clearButton);
                        }
                    }
                }
            }
        });
        nameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.requestFocus();
            }
        });
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done moves focus away and hides the keyboard. Other actions return false and get
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nameInput.clearFocus();
                    focusView.requestFocus();
                    KeyBoardUtils.hideSoftKeyBoard(nameInput);
                    return true;
                }
                return false;
            }
        });

        // The initial count leaves out one uid from the stored list, so a list of 4 uids shows 3.
        // An empty list gives -1, which is clamped to 0, and a null list or a range with no uid
        // shows 0.
        setMemberCount(viewRange.getUid() == null ? 0 : Math.max(0, viewRange.getUidList() == null ? 0 : viewRange.getUidList().size() - 1));
        setRightToolStyle(false);

        mListView.addHeaderView(headerView);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also runs the text watcher, which updates the save button
                // style.
                if (nameInput != null && !TextUtils.isEmpty(nameInput.getText())) {
                    nameInput.setText("");
                    BTViewUtils.setViewInVisible(clearButton);
                }
            }
        });
    }

    private void setRightToolStyle(boolean hasChanges) {
        if (rightTool != null) {
            rightTool.setTextColor(Color.WHITE);
        }
    }

    /**
     * Draws mItems by itemType: 0 delete row, 1 relative row, 2 show-more row. A view type count
     * of 3 lets ListView recycle each kind only into the same kind.
     */
    class ViewRangeAdapter extends BaseAdapter {
        private Context context;

        public ViewRangeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Rebuilds add no null items to mItems, so the result is used without a null check.
            BaseItem father = (BaseItem) getItem(position);
            return father.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Object object = getItem(position);
            if (object == null) return null;
            BaseItem father = (BaseItem) object;
            if (father == null) return null;
            // A recycled view has the same type as this row, so it is filled in again rather than
            // inflated.
            if (view == null) {
                if (father.itemType == 0) {
                    view = LayoutInflater.from(EditActViewRangeActivity.this).inflate(R.layout.act_range_edit_delete_item, parent, false);
                } else if (father.itemType == 1) {
                    view = new ActRangeRelativeItemView(this.context, true);
                } else if (father.itemType == 2) {
                    view = LayoutInflater.from(EditActViewRangeActivity.this).inflate(R.layout.act_range_edit_expand_item, parent, false);
                }
            }

            if (father.itemType == 1) {
                ActRangeRelativeItem item = (ActRangeRelativeItem) father;
                try {
                    ((ActRangeRelativeItemView) view).setInfo(item, true, showAllRelatives);
                    // The head icon is cleared before loading, so a recycled row does not show the
                    // previous member's picture while the new one loads.
                    FileItem fileItem = item.avatarItem;
                    ((ActRangeRelativeItemView) view).setHeadIcon(null);
                    BTImageLoader.loadImage(EditActViewRangeActivity.this, fileItem, ((ActRangeRelativeItemView) view));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (father.itemType == 0 && deleteView == null) {
                deleteView = (TextView) view.findViewById(R.id.tv_delete);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });
            }
            return view;
        }
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getSnsFilePath();
    }

    @Override
    public String getPageName() {
        return "Act_View_Range_Edit";
    }

    @Override
    protected void onBTMore() {

    }

    @Override
    protected int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // File loading restarts on resume only while the list is not being scrolled.
        if(!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    private void hideKeyboard(EditText input) {
        KeyBoardUtils.hideSoftKeyBoard(this, input);
    }

    private void setMemberCount(int count) {
        if (memberCountView != null)
            memberCountView.setText(getResources().getString(R.string.str_view_range_member_title, count));
    }

    /**
     * Counts ticked relative rows in mItems. The user's own uid is skipped when rows are built, so
     * the user is not counted here.
     */
    private int countSelected() {
        int count = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == 1) {
                    ActRangeRelativeItem realItem = (ActRangeRelativeItem) item;
                    if (realItem.selected) count++;
                }
            }
        }
        return count;
    }

    /**
     * Confirming sends a delete request for this range with the user's uid; the delete receiver
     * closes the page on success. Cancel does nothing.
     */
    private void showDeleteDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_view_range_delete_tip,
                R.layout.bt_custom_hdialog,
                true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        final long uid = BTEngine.singleton().getUserMgr().getUID();
                        BTEngine.singleton().getActivityMgr().requestDeleteActivityViewRange(babyId, uid, rangeId);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Save goes through the same checks and saving guard as the title-bar save. Not save closes
     * the page without sending anything.
     */
    private void showBackDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_view_range_back_tip,
                R.layout.bt_custom_hdialog,
                true, R.string.str_save, R.string.str_not_save,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        try{
                            if(!checkInput(nameInput.getText().toString().trim())) {
                                return;
                            }
                        }catch (Exception e){
                        }
                        if (saving) {
                            return;
                        }
                        saving = true;
                        saveRange();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    /**
     * Returns false for an empty name or when no member is ticked, and true when the name differs.
     * Otherwise it is true only when the sorted selected uids, own uid included, differ from the
     * sorted stored list. Example: ticks on 7 and 3 with own uid 1 give [1, 3, 7], which equals a
     * stored [3, 1, 7] once sorted, so the result is false.
     */
    private boolean hasChanges(String input) {
        if (TextUtils.isEmpty(input)) return false;
        int count = countSelected();
        if (count <= 0) {//未选人
            return false;
        }
        if (!TextUtils.equals(viewRange.getName(), input)) return true;
        ArrayList<Long> newList = collectSelectedUids();
        ArrayList<Long> origList = (ArrayList<Long>) viewRange.getUidList();
        if (newList != null) {
            Collections.sort(newList);
        }
        if (origList != null) {
            Collections.sort(origList);
        }
        boolean isUidListSame = false;
        if (newList != null && origList != null) {
            isUidListSame = origList.equals(newList);
        }
        // A null stored list never counts as a change here.
        return newList != null && origList != null && !isUidListSame;
    }

    /**
     * Unlike hasChanges, an empty name or no ticked member is compared as it is. With nothing
     * ticked the collected list is null, so the result is false.
     */
    private boolean isSameAsOriginal(String input) {
        boolean isNameSame = TextUtils.equals(viewRange.getName(), input);
        ArrayList<Long> newList = collectSelectedUids();
        ArrayList<Long> origList = (ArrayList<Long>) viewRange.getUidList();
        if (newList != null) {
            Collections.sort(newList);
        }
        if (origList != null) {
            Collections.sort(origList);
        }
        boolean isUidListSame = false;
        if (newList != null && origList != null) {
            isUidListSame = origList.equals(newList);
        }
        return isNameSame && isUidListSame;
    }

    /**
     * Returns true only when a request should be sent. An empty name or no ticked member shows a
     * tip. When the name is unchanged and the sorted member lists match, the page finishes and
     * false is returned, so saving never starts.
     */
    private boolean checkInput(String input) {
        if(TextUtils.isEmpty(input)) {
            CommonUI.showFastTipInfo(EditActViewRangeActivity.this, R.string.str_view_range_name_tip);
            return false;
        }
        int count = countSelected();
        if(count <= 0){
            CommonUI.showFastTipInfo(EditActViewRangeActivity.this, R.string.str_act_view_range_edit_tip);
            return false;
        }
        if (!TextUtils.equals(viewRange.getName(), input)) return true;
        // count > 0 above means at least one row is ticked, so newList is not null here. A null
        // stored list is compared as empty, and so it differs.
        ArrayList<Long> newList = collectSelectedUids();
        ArrayList<Long> origList = (ArrayList<Long>) viewRange.getUidList();
        if (newList != null) {
            Collections.sort(newList);
        }
        if (origList == null) {
            origList = new ArrayList<Long>();
        }
        if (origList != null) {
            Collections.sort(origList);
        }
        boolean isUidListSame = false;
        if (newList != null && origList != null) {
            isUidListSame = origList.equals(newList);
        }
        if (newList != null && origList != null && !isUidListSame) {
            return true;
        } else {//选人未变
            finish();
            return false;
        }
    }

    /**
     * Collects the uids of ticked relative rows in list order and appends the user's own uid last.
     * Returns null, not an empty list, when nothing is ticked.
     */
    private ArrayList<Long> collectSelectedUids() {
        ArrayList<Long> selectedUids = null;
        if (mItems != null) {
            for (BaseItem base : mItems) {
                if (base == null) continue;
                if (base.itemType == 1) {
                    ActRangeRelativeItem item = (ActRangeRelativeItem) base;
                    if (item.selected) {
                        if (selectedUids == null) {
                            selectedUids = new ArrayList<Long>();
                        }
                        selectedUids.add(item.uid);
                    }
                }
            }
        }

        if (selectedUids != null) {
            selectedUids.add(BTEngine.singleton().getUserMgr().getUID());
        }
        return selectedUids;

    }

}
