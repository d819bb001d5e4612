/*
 * Shows a pickable list of experts and hands the chosen expert id back to the caller as the
 * activity result. onCreate uses the expert list cached by the community manager when it has
 * entries, and otherwise shows the progress view and requests the list. The
 * "/community/default/expert/list/get" receiver then hides the progress and rebuilds the rows.
 * populateList turns experts into rows for ItemAdapter, with a trailing custom row. Picking the
 * custom row opens CommunityCustomExpertActivity, and its OK result is passed back unchanged.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityExpertItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.community.Expert;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunitySelectExportActivity extends BaseActivity{

    /**
     * Rows read by ItemAdapter. populateList replaces the whole list, and onDestroy sets it to
     * null, after which the adapter reports zero rows.
     */
    private List<BaseItem> items;

    private ItemAdapter adapter;
    private ListView listView;
    private View emptyView;
    private View progressView;

    protected int mState;
    protected boolean mIsGetMore;

    /**
     * The cached list decides the first state: with entries the rows are built at once and the
     * progress view stays hidden, and with none the progress view shows until the list-get message
     * arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_expert_name);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(listView);
            }
        });

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                // Positions are checked against the adapter, and only content rows (itemType 0)
                // act, so a tap on the divider row does nothing.
                if (position >= 0 && position < adapter.getCount()) {
                    BaseItem item = (BaseItem) adapter.getItem(position);
                    if (item != null && item.itemType == 0) {
                        CommunityExpertItem expertItem = (CommunityExpertItem) item;
                        if (expertItem.custom) {
                            Intent intent = new Intent(CommunitySelectExportActivity.this,
                                    CommunityCustomExpertActivity.class);
                            // Request code 144 is matched in onActivityResult, which forwards that
                            // screen's result.
                            startActivityForResult(intent, 144);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("community_expert_id", expertItem.expertId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });
        List<Expert> experts = BTEngine.singleton().getCommunityMgr().getExpertList();
        if (experts == null || experts.isEmpty()) {
            setLoadingState(1);
            //loading experts' list, if it is necessary
            BTEngine.singleton().getCommunityMgr().requestExportorGet(0);
        } else {
            setLoadingState(0);
            populateList(experts);
        }
    }

    /**
     * Only an OK result for request code 144 is handled. Its intent becomes this activity's result
     * as is, so the caller reads whatever the custom-expert screen put into it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 144:
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The progress view is hidden whatever the outcome. On failure the error empty view shows only
     * when no cached experts exist, so rows already on screen stay.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/community/default/expert/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                setLoadingState(0);
                List<Expert> experts = BTEngine.singleton().getCommunityMgr().getExpertList();
                if (isMessageOK(message)) {
                    populateList(experts);
                } else {
                    if (experts == null || experts.isEmpty()) {
                        updateEmptyView(true, true);
                    }
                }
            }
        });
    }

    /**
     * Detaching the adapter before dropping items keeps the list from asking the adapter for rows
     * from a cleared list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listView != null){
            listView.setAdapter(null);
            adapter = null;
        }
        if(items != null){
            items.clear();
            items = null;
        }
    }

    /**
     * Rows go in this order: a divider when the list has any expert, one content row per non-null
     * expert, then the custom row. For example, 3 experts give 5 rows (divider, 3 experts,
     * custom), and an empty list gives only the custom row. A null list gives no rows and shows
     * the empty view.
     */
    private void populateList(List<Expert> experts) {
        List<BaseItem> newItems = new ArrayList<>();
        if (experts != null) {
            if (experts.size() > 0) {
                newItems.add(new BaseItem(ItemAdapter.ITEM_TYPE_DIV));
            }
            for (int i = 0; i < experts.size(); i++) {
                Expert expert = experts.get(i);
                if (expert == null) {
                    continue;
                }
                CommunityExpertItem newItem = new CommunityExpertItem(ItemAdapter.ITEM_TYPE_CONTENT, expert);
                newItem.custom = false;
                newItems.add(newItem);
            }
            CommunityExpertItem newItem = new CommunityExpertItem(ItemAdapter.ITEM_TYPE_CONTENT, getResources().getString(R.string.str_community_expert_custom_));
            newItem.custom = true;
            newItems.add(newItem);
        }

        items = newItems;
        if (items.isEmpty()) {
            updateEmptyView(true, false);
        } else {
            updateEmptyView(false, false);
        }

        // The adapter is created on the first call and only refreshed on later calls, since it
        // reads the items field directly.
        if (adapter == null) {
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return "Community_Choose_Expert";
    }

    private void goBack() {
        finish();
    }

    private void updateEmptyView(boolean isEmpty, boolean hasError) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, isEmpty, hasError, null);
    }

    /**
     * States 0 and 2 hide the progress view, 1 shows it, and any unknown value also hides it.
     */
    private void setLoadingState(int state) {
        mState = state;
        switch (mState) {
            case 0:
            case 2:
                progressView.setVisibility(View.GONE);
                break;
            case 1:
                progressView.setVisibility(View.VISIBLE);
                break;
            case 3:
                // state 3 leaves the progress view as it is
                break;
            default:
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Caches the name TextView of a content row, so a rebinding needs no findViewById. Divider
     * rows carry no holder.
     */
    private static class ExpertViewHolder {
        TextView nameView;
    }

    /**
     * Serves the items field as two row layouts: expert rows (type 0) and divider rows (type 1).
     */
    private class ItemAdapter extends BaseAdapter {
        private static final int ITEM_TYPE_CONTENT = 0;
        private static final int ITEM_TYPE_DIV = 1;

        private ItemAdapter() {
        }

        /**
         * Must cover both itemType values returned by getItemViewType. ListView then only recycles
         * a convertView into a row of the same type, which lets getView trust the recycled layout.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        /**
         * Every row reports id 0. The click handler works from the position, not the id.
         */
        @Override
        public long getItemId(int position) {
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

            // A new view is inflated only when nothing is recycled, with the layout chosen by the
            // row type. Only the content layout gets an ExpertViewHolder tag.
            if (convertView == null) {
                if (item.itemType == ITEM_TYPE_CONTENT) {
                    convertView = LayoutInflater.from(CommunitySelectExportActivity.this).inflate(R.layout.community_expert_item, parent, false);
                    ExpertViewHolder holder = new ExpertViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
                    convertView.setTag(holder);
                } else if (item.itemType == ITEM_TYPE_DIV) {
                    convertView = LayoutInflater.from(CommunitySelectExportActivity.this).inflate(R.layout.community_expert_div, parent, false);
                }
            }

            if (item.itemType == ITEM_TYPE_CONTENT) {
                CommunityExpertItem itemData = (CommunityExpertItem) item;
                ExpertViewHolder holder = (ExpertViewHolder) convertView.getTag();
                if (holder != null) {
                    // An empty name is written as "" so that a recycled row doesn't keep the
                    // previous expert's name.
                    if (!TextUtils.isEmpty(itemData.name)) {
                        holder.nameView.setText(itemData.name);
                    } else {
                        holder.nameView.setText("");
                    }
                }
            }

            return convertView;
        }
    }
}
