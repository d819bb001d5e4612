/*
 * Shows the babies stored in a temporary evaluation quiz response held by the parent assistant
 * manager as a tappable list. onCreate finishes at once when no response is present; otherwise it
 * wires the title bar and list, then hands the response's baby data to bindBabyList, which builds
 * BabyItem rows that the inner adapter renders. Tapping a row opens that baby's URL, either as an
 * in-app link or in the Help web page. onDestroy clears the temporary response, so the screen
 * depends on it being set before launch.
 */
package com.dw.btime.parenting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationBabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BabyItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class ParentingEvaBabyListActivity extends BTUrlBaseActivity {
    private BabyListAdapter babyListAdapter;
    private int babyItemType = 0;
    private int headIconWidth = 0;
    private int headIconHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The response is read once here and is not re-fetched; onDestroy sets it to null, so it
        // only lives for one visit of this screen.
        AssistantEvaluationQuizDetailRes res = BTEngine.singleton().getParentAstMgr().getTmpRes();
        if (res == null) {
            finish();
            return;
        }

        // Cached so getView can size every avatar the same without reading resources per row.
        headIconWidth = (int) getResources().getDimension(R.dimen.list_headicon_width);
        headIconHeight = (int) getResources().getDimension(R.dimen.list_headicon_height);
        setContentView(R.layout.list);
        List<AssistantEvaluationBabyData> babyDataList = res.getBabyDataList();
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_parenting_eva_babylist_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                ParentingEvaBabyListActivity.this.back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        // Data is already in memory, so the loading indicator is hidden straight away.
        mProgress.setVisibility(View.GONE);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        // Pauses image loading while the list is flung to keep scrolling smooth.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParentingEvaBabyListActivity.this.onBabyItemClick((ListView) parent, view, position, id);
            }
        });
        bindBabyList(babyDataList);

    }

    /**
     * Rebuilds mItems from the response data, keeping old BabyItem objects where the same baby id
     * appears again. Null list entries and entries without baby data are skipped, so the row count
     * can be smaller than the input list.
     */
    private void bindBabyList(List<AssistantEvaluationBabyData> babyList) {
        if (mListView == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        Common.BabyItem item;
        if (babyList != null) {
            for (int i = 0; i < babyList.size(); i++) {
                AssistantEvaluationBabyData assistantEvaluationBabyData = babyList.get(i);
                if (assistantEvaluationBabyData == null) {
                    continue;
                }
                BabyData baby = assistantEvaluationBabyData.getBabyData();
                if (baby != null) {
                    // A baby with a null BID is treated as id 0, so several such babies can all
                    // match the same old item.
                    long babyId = 0;
                    if (baby.getBID() != null) {
                        babyId = baby.getBID();
                    }
                    item = null;
                    // reuse an existing item for the same baby
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem oldItem = mItems.get(j);
                            if (oldItem != null && oldItem.itemType == babyItemType) {
                                Common.BabyItem oldBabyItem = (Common.BabyItem) oldItem;
                                if (oldBabyItem.babyId == babyId) {
                                    oldBabyItem.update(baby);
                                    item = oldBabyItem;
                                    // Removing the matched item means a later duplicate baby id
                                    // cannot reuse it again and gets a fresh item instead.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new Common.BabyItem(baby, babyItemType, 0, false);
                    }
                    // The URL comes from the evaluation entry, not the baby data, and is reset on
                    // reused items so a stale link is never kept.
                    item.qbburl = assistantEvaluationBabyData.getUrl();
                    item.isSelected = false;
                    items.add(item);
                }
            }
        }
        // Image loads are stopped before the list is swapped, so no load in progress writes into
        // an item that is no longer shown.
        stopFileLoad();
        mItems = items;
        // The adapter is created only on the first bind; later binds just refresh it, since it
        // reads mItems directly.
        if (babyListAdapter == null) {
            babyListAdapter = new BabyListAdapter(this);
            mListView.setAdapter(babyListAdapter);
        } else {
            babyListAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Resolves the tapped row to its BabyItem and opens its URL; rows with an empty URL do
     * nothing.
     */
    private void onBabyItemClick(ListView l, View view, int position, long id) {
        if (babyListAdapter == null || mListView == null) {
            return;
        }
        // ListView positions include header views, so they are subtracted before indexing the
        // adapter; with one header, position 1 maps to item 0.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos >= 0 && pos < babyListAdapter.getCount()) {
            Common.BabyItem item = (Common.BabyItem) babyListAdapter.getItem(pos);
            if (item != null) {
                if (!TextUtils.isEmpty(item.qbburl)) {
                    // A URL that BTUrl can parse is handled as an in-app link; any other URL falls
                    // back to a web page in Help with title type 1.
                    BTUrl parsed = BTUrl.parser(item.qbburl);
                    if (parsed != null) {
                        loadBTUrl(parsed, null, 1, getPageName());
                    } else {
                        Intent intent = new Intent(this, Help.class);
                        intent.putExtra("webview_url", item.qbburl);
                        intent.putExtra("webview_title_type", 1);
                        startActivity(intent);
                    }
                }
            }
        }
    }


    private void back() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getParentAstMgr().setTmpRes(null);
    }

    /**
     * Renders mItems with a single row layout; every row is inflated from babylist_item and cast
     * to BabyItemView.
     */
    public class BabyListAdapter extends BaseAdapter {

        private Context context;

        public BabyListAdapter(Context context) {
            this.context = context;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Returns the item's own type; with a view type count of one, only babyItemType (0) is a
         * valid value here.
         */
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.babylist_item, parent, false);
            }

            if (item.itemType == babyItemType) {
                Common.BabyItem babyItem = (Common.BabyItem) item;
                BabyItemView babyItemView = (BabyItemView) convertView;
                babyItemView.setInfo(babyItem, false, false, true);
                // Only the last row gets the alternate bottom line style.
                babyItemView.setBottomLineStyle(position == getCount() - 1);
                // Avatar display size and square shape are set before loading, so the loader
                // requests the image at the list icon size.
                if (babyItem.avatarItem != null) {
                    babyItem.avatarItem.isSquare = true;
                    babyItem.avatarItem.displayWidth = headIconWidth;
                    babyItem.avatarItem.displayHeight = headIconHeight;
                }
                BTImageLoader.loadImage(ParentingEvaBabyListActivity.this, babyItem.avatarItem, babyItemView);
            }
            return convertView;
        }
    }

    @Override
    public String getPageName() {
        // Page name also passed to loadBTUrl when a row is tapped.
        return "Parent_Eva_Baby_List";
    }
}
