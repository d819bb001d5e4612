/*
 * Shows one row per baby from the baby manager's parent-baby list, each with a switch for
 * receiving assistant notices, and stores the switched-off baby ids in the user remind config when
 * the screen is left. The starting off-list comes from saved instance state if present, else from
 * the stored config; bindBabyItems joins the babies and that list into BabyNoticeItem rows in
 * mItems, and sortItems orders them. Row switches reach onChecked, which flips the matching row's
 * acceptNotice in place. Both back paths run saveAssistantSettings, which writes only when the
 * off-list changed and then finishes.
 */
package com.dw.btime.parentassist;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.remind.api.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BabyNoticeItem;
import com.dw.btime.view.BabyNoticeView;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParentAssistNotiListActivity extends BTListBaseActivity implements BabyNoticeView.OnCheckedListener {
    /**
     * Created on the first bindBabyItems call and kept afterwards, so later binds only notify it
     * that mItems was replaced.
     */
    private NotiListAdapter adapter;
    /**
     * Avatar display size in pixels, read from dimension resources in onCreate and copied onto
     * each row's avatar item in getView before its image is loaded.
     */
    private int headIconWidth = 0;
    private int headIconHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        mEmpty = findViewById(R.id.empty);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_notice_parent_assist);
        titleBar.setLeftTool(1);
        // The title-bar back button takes the same save-and-finish path as the hardware back key,
        // so a switch change is stored whichever way the user leaves.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                saveAssistantSettings();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // Rows are built synchronously from the local baby list, so the progress indicator is
        // hidden at once.
        findViewById(R.id.progress).setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));

        headIconWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
        headIconHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);

        List<Long> assistants = null;
        // After a restore the off-list is whatever onSaveInstanceState wrote under "ids"; that key
        // is only written for a non-empty list, so a restore with nothing switched off yields null
        // and every row starts as accepting.
        if(savedInstanceState != null){
            assistants = (ArrayList<Long>) savedInstanceState.getSerializable("ids");
        }else{
            // First launch: copy the stored off-assistant ids into a new list, dropping null
            // entries so the comparisons in bindBabyItems can unbox safely.
            UserRemindConfig config = BTEngine.singleton().getConfig().getUserRemindConfig();
            if(config != null){
                List<Long> temps = config.getOffAssistant();
                if(temps != null){
                    assistants = new ArrayList<Long>();
                    for(Long t : temps){
                        if(t != null){
                            assistants.add(t);
                        }
                    }
                }
            }
        }

        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        // Only babies kept by getParentBabys get a row; off-list ids for any other baby match no
        // row in bindBabyItems.
        List<BabyData> babyDatas = mgr.getParentBabys(mgr.getBabyList());
        bindBabyItems(babyDatas, assistants);
    }

    @Override
    public void onBackPressed() {
        saveAssistantSettings();
    }

    @Override
    public void onRegisterMessageReceiver() {



    }

    /**
     * Builds the rows from babyDatas, where list holds the baby ids whose notices are off. A row
     * already in mItems with the same babyId is refreshed and reused rather than recreated, and
     * every row's acceptNotice is reset from list, so the switch state follows list rather than
     * the old row. Example: babies 7 and 9 with list [9] give 7 accepting and 9 off.
     */
    private void bindBabyItems(List<BabyData> babyDatas, List<Long> list){
        List<BaseItem> items = new ArrayList<BaseItem>();
        BabyNoticeItem item = null;
        long bid = 0;
        if(babyDatas != null && !babyDatas.isEmpty()){
            int size = babyDatas.size();
            for(int i = 0; i < size; i++){
                BabyData babyData = babyDatas.get(i);
                if(babyData == null) continue;
                // a missing BID keeps the previous value
                if(babyData.getBID() != null){
                    bid = babyData.getBID();
                }
                item = null;
                // A matched old row is removed from mItems at once, so a second baby with the same
                // id cannot take the same row again; mItems is replaced as a whole below in any
                // case.
                if(mItems != null && !mItems.isEmpty()){
                    for(int j = 0; j < mItems.size(); j++){
                        BaseItem base = mItems.get(j);
                        if(base == null || !(base instanceof BabyNoticeItem))
                            continue;
                        BabyNoticeItem tile = (BabyNoticeItem) base;
                        if(tile.babyId == bid){
                            item = tile;
                            item.update(babyData);
                            mItems.remove(j);
                            break;
                        }
                    }
                }

                // Linear scan of the off-list; null ids are skipped before bid == temp unboxes the
                // Long, so the comparison cannot throw.
                boolean checked = false;
                if(list != null && !list.isEmpty()){
                    for(Long temp : list)
                    {
                        if(temp != null && bid == temp){
                            checked = true;
                            break;
                        }
                    }
                }
                if(item == null){
                    item = new BabyNoticeItem(0, babyData);
                }
                item.acceptNotice = !checked;
                items.add(item);
            }
        }

        // File loading is stopped before mItems is replaced; onResume starts it again.
        stopFileLoad();
        mItems = sortItems(items);
        // The empty view shows when no baby produced a row, which includes a null or empty
        // babyDatas.
        if(mItems == null || mItems.isEmpty()){
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if(adapter == null){
            adapter = new NotiListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Orders rows in five groups kept in this sequence: order greater than 0 (highest order
     * first), created by the signed-in user, right equal to 1, relationship accepted by
     * Utils.isOlder, then everything else. Each pass removes its matches from items before the
     * next pass, so a row lands in the first group it qualifies for. Rows with isLitClass set skip
     * the four passes and end up in the last group. Every non-null element must be a
     * BabyNoticeItem, and items is changed in place.
     */
    private List<BaseItem> sortItems(List<BaseItem> items) {
        List<BaseItem> ret = new ArrayList<BaseItem>();

        List<BaseItem> olders = new ArrayList<BaseItem>();
        List<BaseItem> others = new ArrayList<BaseItem>();

        BabyNoticeItem temp;

        List<BaseItem> temps = new ArrayList<BaseItem>();

        //with order
        for (BaseItem ti : items) {
            if (ti == null) continue;
            temp = (BabyNoticeItem) ti;
            if (!temp.isLitClass && temp.order > 0) {
                temps.add(ti);
            }
        }
        items.removeAll(temps);

        if (temps.size() > 1) {
            //order by order
            Collections.sort(temps, new Comparator<Object>() {
                @Override
                public int compare(Object left, Object right) {
                    return compareByOrder((BabyNoticeItem)left, (BabyNoticeItem)right);
                }

                public int compareByOrder(BabyNoticeItem left, BabyNoticeItem right) {
                    if (left.order > right.order)
                        return -1;
                    else if (left.order == right.order)
                        return 0;
                    else
                        return 1;
                }
            });
        }

        if (temps != null && !temps.isEmpty())
            olders.addAll(temps);
        temps = new ArrayList<BaseItem>();

        //login owner
        for (BaseItem ti : items) {
            if (ti == null) continue;
            temp = (BabyNoticeItem) ti;
            if (!temp.isLitClass && temp.creator == BTEngine.singleton().getUserMgr().getUID()) {
                temps.add(ti);
            }
        }
        items.removeAll(temps);
        if (temps != null && !temps.isEmpty())
            olders.addAll(temps);

        temps = new ArrayList<BaseItem>();
        //admin
        for (BaseItem ti : items) {
            if (ti == null) continue;
            temp = (BabyNoticeItem) ti;
            if (!temp.isLitClass && temp.right == 1) {
                temps.add(ti);
            }
        }
        items.removeAll(temps);
        if (temps != null && !temps.isEmpty())
            olders.addAll(temps);

        temps = new ArrayList<BaseItem>();
        //older
        for (BaseItem ti : items) {
            if (ti == null) continue;
            temp = (BabyNoticeItem) ti;
            if (!temp.isLitClass && Utils.isOlder(temp.relationship)) {
                temps.add(ti);
            }
        }
        items.removeAll(temps);
        if (temps != null && !temps.isEmpty())
            olders.addAll(temps);

        // Whatever survived all four passes forms the trailing group, in its incoming baby-list
        // order.
        if (items != null && !items.isEmpty()) {
            others.addAll(items);
        }

        if (!olders.isEmpty())
            ret.addAll(olders);
        if (!others.isEmpty())
            ret.addAll(others);

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mItems != null){
            ArrayList<Long> ids = new ArrayList<Long>();
            for(BaseItem item : mItems){
                if(item == null || !(item instanceof BabyNoticeItem))
                    continue;
                BabyNoticeItem tile = (BabyNoticeItem) item;
                if(!tile.isLitClass && !tile.acceptNotice){
                    ids.add(tile.babyId);
                }
            }

            if(ids.size() > 0){
                outState.putSerializable("ids", ids);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads start only when the list is not mid-scroll; bindBabyItems stops them during a
        // rebind.
        if(!mIsScroll){
            startFileLoad();
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    /**
     * Collects the off ids in current row order and compares them with the stored off-list; only a
     * difference is written, to both Config and the engine. It then finishes the activity, which
     * is how both back paths close the screen.
     */
    private void saveAssistantSettings() {
        if (mItems == null)
            return;
        ArrayList<Long> offAssistants = new ArrayList<Long>();
        for (BaseItem item : mItems) {
            if (item == null || !(item instanceof BabyNoticeItem))
                continue;
            BabyNoticeItem tile = (BabyNoticeItem) item;
            if (!tile.isLitClass && !tile.acceptNotice) {
                offAssistants.add(tile.babyId);
            }
        }
        ArrayList<Long> oldOffAssistants = new ArrayList<Long>();
        Config config = BTEngine.singleton().getConfig();
        UserRemindConfig userOldReminderConfig = config.getUserRemindConfig();
        if (userOldReminderConfig != null) {
            List<Long> assistants = userOldReminderConfig.getOffAssistant();
            if (assistants != null) {
                for (Long assistantId : assistants) {
                    if (assistantId != null)
                        oldOffAssistants.add(assistantId);
                }
            }
        }

        boolean updateReminderConfig = false;
        // A missing stored config is replaced by a new one only when there is a change, so nothing
        // is created when both lists are empty.
        if (!isSameIdList(offAssistants, oldOffAssistants)) {
            if (userOldReminderConfig == null)
                userOldReminderConfig = new UserRemindConfig();
            userOldReminderConfig.setOffAssistant(offAssistants);
            updateReminderConfig = true;
        }

        if (updateReminderConfig) {
            config.setUserRemindConfig(userOldReminderConfig);
            BTEngine.singleton().setUserRemindConfig(userOldReminderConfig);
        }
        finish();

    }

    /**
     * Order-sensitive, element-by-element comparison: [3, 5] against [5, 3] counts as different
     * and leads to a write even though both hold the same ids. A null in listNew counts as a
     * mismatch, and listOld must be non-null whenever the two references differ.
     */
    private boolean isSameIdList(ArrayList<Long> listNew, ArrayList<Long> listOld) {
        if (listNew == listOld) return true;
        if (listOld.size() == listNew.size()) {
            Long idNew, idOld;
            for(int i = 0, count = listOld.size(); i < count; i++) {
                idNew = listNew.get(i);
                idOld = listOld.get(i);
                if (idNew == null || !idNew.equals(idOld)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onChecked(long babyId, boolean checked, boolean only) {
        if (mItems != null && !mItems.isEmpty()) {
            for (BaseItem item : mItems) {
                if (item == null || !(item instanceof BabyNoticeItem))
                    continue;
                BabyNoticeItem tile = (BabyNoticeItem) item;
                if (!tile.isLitClass && tile.babyId == babyId) {
                    tile.acceptNotice = checked;
                    return;
                }
            }
        }
    }

    /**
     * Serves mItems directly, so any change to that list must be followed by notifyDataSetChanged,
     * as bindBabyItems does.
     */
    class NotiListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if(i < 0 || mItems == null || i >= mItems.size())
                return null;
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if(view == null){
                // Recycled views can be cast to BabyNoticeView below because this adapter creates
                // no other view type.
                view = new BabyNoticeView(ParentAssistNotiListActivity.this);
            }
            BabyNoticeItem item = (BabyNoticeItem) getItem(i);
            BabyNoticeView babyNoticeView = (BabyNoticeView)view;
            babyNoticeView.setInfo(item);
            babyNoticeView.setOnCheckedListener(ParentAssistNotiListActivity.this);

            // The display size is set before loading so the loader gets the header icon dimensions
            // for this avatar.
            if(item.avatarItem != null){
                item.avatarItem.displayWidth = headIconWidth;
                item.avatarItem.displayHeight = headIconHeight;
            }
            // Clears the avatar left on a recycled view so it is not shown while this row's image
            // is loading.
            babyNoticeView.setHeadIcon(null);
            BTImageLoader.loadImage(ParentAssistNotiListActivity.this, item.avatarItem, babyNoticeView);
            return view;
        }
    }
}
