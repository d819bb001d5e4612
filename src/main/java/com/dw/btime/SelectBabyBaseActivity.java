/*
 * Base baby picker: it loads the full baby list from the engine, sets up the list screen, and
 * sends each tap either to a multi-select toggle or to onBidSelected, which by default returns the
 * bid as RESULT_OK. Subclasses set mFromShare and their own fields before calling onCreate. When
 * not in share mode and there are no babies, it shows a tip and finishes before any layout is set.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Select a baby for some action, such as share.
 */
public class SelectBabyBaseActivity extends BabyListBaseActivity {

    /**
     * Must be set before super.onCreate; it skips the no-baby exit, wires up the empty view's back
     * button and is passed to updateBabyList as bUser.
     */
    protected boolean mFromShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
        boolean hasBaby = babies != null && babies.size() > 0;
        if (!mFromShare && !hasBaby) {
            CommonUI.showTipInfo(this, R.string.please_add_baby);
            finish();
            return;
        }
        
        mShowRecord = false;
        setContentView(R.layout.select_baby_list);
        if (mFromShare) {
            // In share mode the empty view stays available, and its back button returns
            // RESULT_CANCELED.
            mEmpty = findViewById(R.id.empty);
            mBackTv = mEmpty.findViewById(R.id.btn_back);
            mBackTv.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    setResult(RESULT_CANCELED);
					finish();
                }
            });
        } else {
            View emptyView = findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);
        }
        
        View progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_pgnt_baby);
   
        mTextEmpty = findViewById(R.id.text_empty);
        mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ap,
					View v, int position, long id) {
				onListItemClick((ListView) ap, v, position, id);
			}
        });
        
		// This is the hook subclasses override to filter or replace the list; it runs from
		// onCreate, so their fields must already be set.
		updateBabyList(babies, false, mFromShare);
	}

    @Override
    protected List<BaseItem> sortBabyList(List<Common.BabyItem> babys) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (babys != null) {
            items.addAll(babys);
        }
        return items;
    }

    protected void onListItemClick(ListView l, View v, int position,
			long id) {
		// Out-of-range positions are ignored.
		if (mItems == null || position >= mItems.size()) {
			return;
		}
		// Flips the item's flag, keeps mMultiSelectBidList in step with it, and redraws the list;
		// an exception, such as a tap on a non-baby item, is swallowed.
		if (isMultiSelectMode) {
            try {
                Common.BabyItem item = (Common.BabyItem) mItems.get(position);
                long bid = item.babyId;
                item.isBabySelected = !item.isBabySelected;
                if (mMultiSelectBidList == null) {
                    mMultiSelectBidList = new ArrayList<>();
                }
                if (item.isBabySelected) {
                    mMultiSelectBidList.add(bid);
                } else {
                    mMultiSelectBidList.remove(bid);
                }
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        } else {
            // When the item is not a BabyItem, the bid stays 0 and is still passed on.
            long bid = 0;
            try {
                bid = ((Common.BabyItem) mItems.get(position)).babyId;
            } catch (Exception e) {

            }
            onBidSelected(bid);
        }
	}

    /**
     * Default result: RESULT_OK with the bid under "bid", then finish; subclasses override this to
     * route elsewhere.
     */
    protected void onBidSelected(long bid) {
        Intent iData = new Intent();
        iData.putExtra("bid", bid);
        setResult(RESULT_OK, iData);
        finish();
    }
}
