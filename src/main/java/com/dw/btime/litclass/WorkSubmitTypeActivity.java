/*
 * Shows the homework submit types held by LitClassMgr and returns the tapped one's type to the
 * caller with RESULT_OK. onCreate shows any cached list at once and always requests a fresh one.
 * The "/litclass/homework/submit/type/list/get" listener rebuilds the rows through loadTypes on
 * success. The rows live in the inherited mItems list, which the inner adapter reads directly.
 */
package com.dw.btime.litclass;

import android.content.Intent;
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
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.litclass.view.WorkSubmitTypeItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.List;

public class WorkSubmitTypeActivity extends BTListBaseActivity {
    private WorkSubmitTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_submit_type);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter == null) return;
                // List positions include header views, so they are shifted to adapter indexes
                // before the lookup.
                int pos = position - mListView.getHeaderViewsCount();
                if(pos >= 0 && pos < adapter.getCount()) {
                    WorkSubmitTypeItem item = (WorkSubmitTypeItem) adapter.getItem(pos);
                    if(item != null) {
                        Intent intent = new Intent();
                        intent.putExtra("type", item.type);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<HomeWorkSubmitType> submitTypes = litClassMgr.getHomeWorkSubmitTypeList();
        // With no cached types the list starts in state 1 until the request answers; otherwise the
        // cached rows are shown right away in state 0.
        if(submitTypes == null || submitTypes.size() == 0) {
            setState(1, false, false, false);
        }else {
            loadTypes();
            setState(0, false, false, false);
        }
        litClassMgr.requestSubmitTypeList();
    }

    private void goBack() {
        finish();
    }

    private void loadTypes() {
        List<HomeWorkSubmitType> submitTypes = BTEngine.singleton().getLitClassMgr().getHomeWorkSubmitTypeList();
        // mItems is cleared only when the manager has types to replace it with, so an empty
        // refresh keeps the rows already shown.
        if(submitTypes != null && !submitTypes.isEmpty()) {
            if(mItems != null) {
                mItems.clear();
            }
            for(int i = 0; i < submitTypes.size(); i++) {
                HomeWorkSubmitType submitType = submitTypes.get(i);
                if(submitType == null) continue;
                WorkSubmitTypeItem item = new WorkSubmitTypeItem(0, submitType);
                // last marks the row built from the final index of the source list; getView drops
                // that row's divider inset.
                item.last = (i == submitTypes.size() - 1);
                if(mItems == null) {
                    mItems = new ArrayList<>();
                }
                mItems.add(item);
            }
        }
        if(mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        }else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created and attached on the first load; later loads just notify it.
        if(adapter == null) {
            adapter = new WorkSubmitTypeAdapter();
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/litclass/homework/submit/type/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Any reply ends the loading state. A failure shows the empty view, with its
                // second flag set, only when there are no rows, and otherwise keeps the current
                // rows.
                setState(0, false, false, false);
                if(isMessageOK(message)) {
                    loadTypes();
                }else {
                    if(mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    class WorkSubmitTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if(mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            BaseItem baseItem = (BaseItem) getItem(position);
            if(baseItem == null) return null;
            // Rows are inflated once and then recycled, with their views kept in a ViewHolder on
            // the tag.
            if(view == null) {
                view = LayoutInflater.from(WorkSubmitTypeActivity.this).inflate(
                        R.layout.work_submit_type_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleTv = (MonitorTextView) view.findViewById(R.id.title_tv);
                holder.line = (ImageView) view.findViewById(R.id.line);
                view.setTag(holder);
            }
            WorkSubmitTypeItem item = (WorkSubmitTypeItem) baseItem;
            ViewHolder holder = (ViewHolder) view.getTag();
            if(holder != null) {
                // A missing description clears the text, so a recycled row does not keep its old
                // label.
                if(!TextUtils.isEmpty(item.typeDes)) {
                    holder.titleTv.setText(item.typeDes);
                }else {
                    holder.titleTv.setText("");
                }
                // The last row's divider spans the full width, while the other rows are inset 10dp
                // from the left.
                if(item.last) {
                    holder.line.setPadding(0, 0, 0, 0);
                }else {
                    holder.line.setPadding(ScreenUtils.dp2px(WorkSubmitTypeActivity.this, 10.0F), 0, 0, 0);
                }
            }
            return view;
        }
    }
}
