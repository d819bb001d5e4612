/*
 * Lets a user search the records of one baby or one class, chosen by the intent extras read in
 * onActivityCreated; the screen closes if the chosen baby or class can't be loaded. In baby mode
 * the search filters the records that ActivityDao holds on the phone and shows the result at once.
 * In class mode it sends a request to LitClassMgr, and the "/litclass/acti/search/get" message
 * brings the answer back later. Each search first saves the word to history. Startup and an
 * emptied box show the history instead. mSearchRequestId links a request to its reply, and
 * onBTMore pages class results from the number already loaded.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.CommentActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Searches the records of a baby (the ones cached on the phone, by their text) or of a class (through
 * the class search of the server). Before a search, and when the box is emptied, it lists the
 * recent search words; a tap on one searches it again.
 */
public class TimelineSearchFragment extends ActiListFragment {
    /**
     * Cap on the words kept in HistoryDao for baby mode; saveHistory does not apply it to the
     * class history kept by LitClassMgr.
     */
    private static final int MAX_HISTORY = 10;
    private EditText mSearchEt;
    /**
     * The word whose results are shown; null while history is shown, which keeps onBTMore from
     * paging.
     */
    private String mKey;
    /**
     * Id of the pending class search, 0 when none; the reply handler compares against it.
     */
    private int mSearchRequestId = 0;

    public static TimelineSearchFragment newInstance() {
        return new TimelineSearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Adapter positions don't count header views, so the header count is subtracted to
                // get the item index.
                BaseItem item = (BaseItem) mAdapter.getItem(position - mListView.getHeaderViewsCount());
                onListItemClick(item);
            }
        });
        mSearchEt = (EditText) findViewById(R.id.et_search);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search and done keys run the search and consume the action; any other
                // action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box reacts here; typing does not search live, since a search
                // runs only on the editor action or a history tap.
                if (TextUtils.isEmpty(s)) {
                    showHistory();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Missing extras fall back to baby mode with id 0, which usually finds no baby and closes
        // the screen below.
        mFromLitClass = intent.getBooleanExtra("from_lit_class", false);
        mCurCid = intent.getLongExtra("lit_class_id", 0);
        mCurBid = intent.getLongExtra("bid", 0);
        mCurrentBaby = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        mLitClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
        // Only the object for the active mode must exist; in class mode a null mLitClass closes
        // the screen even if a baby was found.
        if (mFromLitClass ? mLitClass == null : mCurrentBaby == null) {
            finish();
            return;
        }
        // In class mode mBirthday is taken from the class's creation time.
        mBirthday = mFromLitClass ? mLitClass.getCreateTime() : mCurrentBaby.getBirthday();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(mFromLitClass);
            mAddCommentHelper.setCurBid(mCurBid);
        }
        showHistory();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/acti/search/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies to older requests, or ones that arrive after showHistory zeroed the id,
                // are dropped.
                if (msg.getData().getInt("requestId", 0) != mSearchRequestId) {
                    return;
                }
                // Cleared before handling so that onBTMore may ask for the next page.
                mSearchRequestId = 0;
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    // The message carries no list; the results are read from the manager's search
                    // list for this class.
                    List<com.bravero.webser.litclass.api.Activity> acts = mgr.getSearchActList(mCurCid);
                    List<BaseItem> items = new ArrayList<>();
                    if (acts != null) {
                        for (com.bravero.webser.litclass.api.Activity act : acts) {
                            items.add(new LitActivityItem(TYPE_LIT_ACT, act, getContext()));
                        }
                    }
                    // The manager's flag decides whether showResult appends the more item.
                    showResult(items, mgr.hasMoreSearchOnCloud(mCurCid));
                } else {
                    // On failure only the error text is shown; the current items stay as they are.
                    setEmptyVisible(true, false, getErrorInfo(msg));
                }
            }
        });
    }

    /** Saves the word first in the history, then lists what matches it. */
    private void search(String key) {
        // Empty words are neither searched nor saved; words typed in the box arrive already
        // trimmed.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mKey = key;
        // A history tap puts its word in the box with the cursor at the end; the new text is not
        // empty, so afterTextChanged does not bring the history back.
        if (!key.equals(mSearchEt.getText().toString())) {
            mSearchEt.setText(key);
            mSearchEt.setSelection(key.length());
        }
        // Saved before any result exists, so the word reaches the history even if the class
        // request later fails.
        saveHistory(key);
        if (mFromLitClass) {
            setState(1, true, true, false);
            // Offset 0 starts a new search; onBTMore later passes the loaded count and false.
            mSearchRequestId = BTEngine.singleton().getLitClassMgr().requestSearchActivityList(mCurCid, 0, key, true);
        } else {
            // Baby results are found right away and have no more item, because every match is
            // already in the list.
            showResult(searchBabyActivities(key), false);
        }
    }

    /** The baby's records cached on the phone whose text holds the word, newest first. */
    private List<BaseItem> searchBabyActivities(String key) {
        // All of the baby's records from the local DAO; a record that is not stored on the phone
        // can't be found.
        List<Activity> acts = ActivityDao.Instance().queryActivityList(mCurBid);
        List<Activity> found = new ArrayList<>();
        // Both sides are lowercased with the default locale, so the match ignores case: "Park"
        // finds "went to the park".
        String lower = key.toLowerCase(Locale.getDefault());
        if (acts != null) {
            for (Activity act : acts) {
                // Records that are null or have no description never match.
                if (act != null && act.getDes() != null && act.getDes().toLowerCase(Locale.getDefault()).contains(lower)) {
                    found.add(act);
                }
            }
        }
        Collections.sort(found, new Comparator<Activity>() {
            @Override
            public int compare(Activity a, Activity b) {
                long ta = a.getActiTime() == null ? 0 : a.getActiTime().getTime();
                long tb = b.getActiTime() == null ? 0 : b.getActiTime().getTime();
                // Arguments are swapped for a newest-first order. A record without a time counts
                // as 0, so times 100, none and 300 sort as 300, 100, none.
                return Long.compare(tb, ta);
            }
        });
        List<BaseItem> items = new ArrayList<>();
        for (Activity act : found) {
            items.add(new ActiListItem(getContext(), mCurrentBaby, act, TYPE_ACTI));
        }
        return items;
    }

    @Override
    public void onBTMore() {
        // Paging happens only in class mode, with no request pending and a word on show.
        if (mFromLitClass && mSearchRequestId == 0 && !TextUtils.isEmpty(mKey)) {
            // The offset counts only class records, so the more item and any other items are left
            // out.
            int loaded = 0;
            if (mItems != null) {
                for (BaseItem item : mItems) {
                    if (item.itemType == TYPE_LIT_ACT) {
                        loaded++;
                    }
                }
            }
            setState(3, false, false, false);
            // With 20 class records shown, the next page is requested from offset 20.
            mSearchRequestId = BTEngine.singleton().getLitClassMgr().requestSearchActivityList(mCurCid, loaded, mKey, false);
        }
    }

    private void showResult(List<BaseItem> items, boolean more) {
        if (more) {
            // The more item is added to the caller's list itself, at its end.
            items.add(mMoreItem);
        }
        setItemsAndShow(items);
        if (mFromLitClass) {
            mergeLitDays();
        } else {
            mergeBabyDays();
        }
        // A list that holds only the more item counts as non-empty, so the no-result text stays
        // hidden.
        setEmptyVisible(items.isEmpty(), false, getString(R.string.str_search_no_result));
    }

    private void showHistory() {
        // Clearing the word stops onBTMore from paging the results that are being replaced.
        mKey = null;
        if (mSearchRequestId != 0) {
            // A pending request is dropped by forgetting its id; its reply then fails the id
            // check.
            mSearchRequestId = 0;
            setState(0, false, false, false);
        }
        List<String> keys = mFromLitClass ? BTEngine.singleton().getLitClassMgr().getActivitySearchKeys()
                : HistoryDao.Instance().queryAllList(BTEngine.HistoryType.ACTIVITY_SEARCH);
        List<BaseItem> items = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                items.add(new Common.HistoryItem(TYPE_HISTORY, key));
            }
        }
        setItemsAndShow(items);
        // History hides the empty view even when there are no saved words.
        setEmptyVisible(false, false, null);
    }

    /** The newest word goes first; the oldest is dropped past ten words. */
    private void saveHistory(String key) {
        if (mFromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            // Deleting the word before saving it keeps a repeated word from being stored twice.
            mgr.deleteActivitySearchKey(key);
            mgr.saveActivitySearchKey(key);
            return;
        }
        int type = BTEngine.HistoryType.ACTIVITY_SEARCH;
        // The old copy of a repeated word goes first, so it is not stored twice and does not count
        // toward the cap.
        HistoryDao.Instance().delete(type, key);
        List<String> keys = HistoryDao.Instance().queryAllList(type);
        // With 10 words stored, the last one in the queried list is removed, and the insert brings
        // the count back to 10.
        if (keys != null && keys.size() >= MAX_HISTORY) {
            HistoryDao.Instance().delete(type, keys.get(keys.size() - 1));
        }
        HistoryDao.Instance().insert(key, type);
    }

    private void setItemsAndShow(List<BaseItem> items) {
        mItems = items;
        // The adapter is created once; later calls only tell it that mItems changed.
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onHistoryItem(View v, BaseItem item) {
        // Rows without a history holder tag, or items that are not history items, are skipped.
        Common.HistoryHolder holder = (Common.HistoryHolder) v.getTag();
        if (holder != null && item instanceof Common.HistoryItem) {
            holder.mKeyTv.setText(((Common.HistoryItem) item).key);
        }
    }

    @Override
    protected void onListItemClick(BaseItem item) {
        if (item == null) {
            return;
        }
        if (item.itemType == TYPE_HISTORY) {
            // A history tap runs the same search as typing, which also moves the word to the top.
            search(((Common.HistoryItem) item).key);
        } else if (item.itemType == TYPE_ACTI) {
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", ((ActiListItem) item).actId);
            // Both detail screens start with request code 29.
            startActivityForResult(intent, 29);
        } else if (item.itemType == TYPE_LIT_ACT) {
            Intent intent = new Intent(getContext(), LitClassCommentActivity.class);
            intent.putExtra("from_lit_class", true);
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("actId", ((LitActivityItem) item).actId);
            startActivityForResult(intent, 29);
        }
    }

    /** The class or baby picked to share a record with (request 186 of the host). */
    public void onClickShare2Timeline(long actId) {
        // Nothing happens when the helper is missing.
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    @Override
    protected int getPageType() {
        return PAGE_TIMELINE_SEARCH;
    }

    @Override
    public String getPageName() {
        return "Page_Timeline_Search";
    }
}
