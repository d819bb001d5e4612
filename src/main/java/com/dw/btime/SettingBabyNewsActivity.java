/*
 * Shows one row per baby and per lit class with a switch for its news notices, and saves the
 * switched-off ids back to the user's remind config. onCreate takes the off-id lists from the
 * saved Bundle or from UserRemindConfig and hands them to loadItems. loadItems builds a
 * BabyNoticeItem for each entry and orders the rows with sortItems into the shared mItems list,
 * which NoticeAdapter reads directly. Row switches reach onChecked, which changes only the
 * in-memory items. Back, from the title bar or the device, runs saveChanges, which rebuilds the
 * off lists from mItems and writes them only when they differ from the stored ones.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.remind.api.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BabyNoticeItem;
import com.dw.btime.view.BabyNoticeView;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the row listener so that every BabyNoticeView created by NoticeAdapter reports its
 * switch changes to onChecked.
 */
public class SettingBabyNewsActivity extends BTListBaseActivity implements BabyNoticeView.OnCheckedListener{
    /**
     * Created once, on the first loadItems call; later calls only notify it because it reads
     * mItems live.
     */
    private NoticeAdapter adapter;
    /**
     * Read from dimension resources in onCreate and copied onto each avatar item in getView before
     * its image is loaded.
     */
    private int iconWidth = 0;
    private int iconHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        findViewById(R.id.empty).setVisibility(View.GONE);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_alert_baby_notice_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                saveChanges();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        findViewById(R.id.progress).setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.list);
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));

        iconWidth = (int) getResources().getDimension(R.dimen.list_headicon_width);
        iconHeight = (int) getResources().getDimension(R.dimen.list_headicon_height);

        // A null list means no entry of that kind is switched off; loadItems treats it as all on.
        ArrayList<Long> ids = null;
        ArrayList<Long> litIds = null;
        // When a Bundle exists, its lists are used even if both keys are absent, so switches
        // changed before recreation survive instead of falling back to the stored config.
        if(savedInstanceState != null) {
            ids = (ArrayList<Long>) savedInstanceState.getSerializable("ids");
            litIds = (ArrayList<Long>) savedInstanceState.getSerializable("litIds");
        } else {
            Config config = BTEngine.singleton().getConfig();
            UserRemindConfig userRemindConfig = config.getUserRemindConfig();
            if(userRemindConfig != null) {
                ArrayList<Long> offItems = userRemindConfig.getOffBabies();
                if(offItems != null) {
                    ids = new ArrayList<Long>();
                    // Copies into a fresh list and drops null entries.
                    for(Long off: offItems) {
                        if(off != null) {
                            ids.add(off);
                        }
                    }
                }
                offItems = userRemindConfig.getOffLitClasses();
                if(offItems != null) {
                    litIds = new ArrayList<Long>();
                    for(Long off: offItems) {
                        if(off != null) {
                            litIds.add(off);
                        }
                    }
                }
            }
        }
        // loadItems needs mListView to be assigned already, because it may set the adapter on it.
        loadItems(ids, litIds);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current switch state, not the stored config, so toggles not yet saved survive
        // recreation.
        if(mItems != null) {
            ArrayList<Long> ids = new ArrayList<Long>();
            ArrayList<Long> litIds = new ArrayList<Long>();
            for(BaseItem baseItem: mItems) {
                if(baseItem != null && baseItem instanceof BabyNoticeItem) {
                    BabyNoticeItem item = (BabyNoticeItem) baseItem;
                    if(!item.acceptNotice) {
                        if(item.isLitClass) {
                            litIds.add(item.cid);
                        } else {
                            ids.add(item.babyId);
                        }
                    }
                }
            }
            // Only non-empty lists are stored. On restore an absent key reads as null, which
            // loadItems also treats as all on, so both cases give the same rows.
            if(ids.size() > 0) {
                outState.putSerializable("ids", ids);
            }
            if(litIds.size() > 0) {
                outState.putSerializable("litIds", litIds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Empty because the rows come from the local baby and class managers, with no further page to
     * fetch.
     */
    @Override
    protected void onBTMore() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts image loading only when the list is not mid-scroll, in step with the
        // PauseOnScrollListener installed in onCreate.
        if(!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    @Override
    protected int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onRegisterMessageReceiver() {
    }

    @Override
    public String getPageName() {
        return "Setting_News_Babylist";
    }

    /**
     * Does not call super. saveChanges writes the config and then calls finish() itself.
     */
    @Override
    public void onBackPressed() {
        saveChanges();
    }

    /**
     * Compares in order, element by element. Example: [3, 7] against [7, 3] returns false, so the
     * same set in a new order counts as a change and is simply rewritten.
     */
    private boolean isSameIds(ArrayList<Long> s, ArrayList<Long> r) {
        // Same reference, or both null, means equal without looking at the elements.
        if(r == s) return true;
        if(r.size() == s.size()) {
            for(int i = 0, size = r.size(); i < size; i++) {
                Long old = s.get(i);
                Long cur = r.get(i);
                // A null in s counts as a mismatch even when r holds null at that index.
                if(old != null && old.equals(cur)) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the off lists from the rows, compares them with the stored lists, and writes only
     * what changed, then closes the screen.
     */
    private void saveChanges() {
        if(mItems == null) return;
        ArrayList<Long> ids = new ArrayList<Long>();
        ArrayList<Long> litIds = new ArrayList<Long>();
        for(BaseItem baseItem: mItems) {
            if(baseItem != null && baseItem instanceof BabyNoticeItem) {
                BabyNoticeItem item = (BabyNoticeItem) baseItem;
                if(!item.acceptNotice) {
                    if(item.isLitClass) {
                        litIds.add(item.cid);
                    } else {
                        ids.add(item.babyId);
                    }
                }
            }
        }

        // Stored lists are copied without nulls so they can be compared with the new lists, which
        // hold only unboxed ids and so never contain null.
        ArrayList<Long> oldIds = new ArrayList<Long>();
        ArrayList<Long> oldLitIds = new ArrayList<Long>();

        Config config = BTEngine.singleton().getConfig();
        boolean changed = false;
        UserRemindConfig userRemindConfig = config.getUserRemindConfig();
        if(userRemindConfig != null) {
            ArrayList<Long> l = userRemindConfig.getOffBabies();
            if(l != null) {
                for(Long id: l) {
                    if(id != null) {
                        oldIds.add(id);
                    }
                }
            }
            l = userRemindConfig.getOffLitClasses();
            if(l != null) {
                for(Long id: l) {
                    if(id != null) {
                        oldLitIds.add(id);
                    }
                }
            }
        }
        // Only a differing list replaces the stored one. Example: stored babies [5], rows now off
        // [5, 9] gives setOffBabies([5, 9]), while an unchanged class list is left as it was.
        if(!isSameIds(ids, oldIds)) {
            changed = true;
            // Only in this branch is a new config created when none is stored, so nothing is built
            // when nothing changed.
            if(userRemindConfig == null) {
                userRemindConfig = new UserRemindConfig();
            }
            userRemindConfig.setOffBabies(ids);
        }
        if(!isSameIds(litIds, oldLitIds)) {
            changed = true;
            if(userRemindConfig == null) {
                userRemindConfig = new UserRemindConfig();
            }
            userRemindConfig.setOffLitClasses(litIds);
        }
        // Writes to both the Config store and the engine, and only when at least one list differs.
        if(changed) {
            config.setUserRemindConfig(userRemindConfig);
            BTEngine.singleton().setUserRemindConfig(userRemindConfig);
        }

        // Reached on every path once mItems is non-null, so back always closes the screen whether
        // or not anything was saved.
        finish();
    }

    /**
     * Builds one item per baby and one per lit class from the engine managers, sets each switch
     * from the given off lists, then sorts them into mItems and refreshes the list.
     */
    private void loadItems(ArrayList<Long> ids, ArrayList<Long> litIds) {
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();

        List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
        List<BaseItem> babyItems = new ArrayList<BaseItem>();
        if(babyList != null && !babyList.isEmpty()) {
            long babyId = 0;
            for(int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if(baby != null) {
                    if(baby.getBID() != null) {
                        babyId = baby.getBID();
                    }
                    BabyNoticeItem item = null;
                    // Reuses an existing row item with the same baby id, refreshing its data. It
                    // is removed from mItems so that no old item is matched twice; any items left
                    // over are dropped when mItems is replaced below.
                    if(mItems != null) {
                        for(int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if(baseItem != null && baseItem instanceof BabyNoticeItem) {
                                BabyNoticeItem noticeItem = (BabyNoticeItem) baseItem;
                                if(!noticeItem.isLitClass) {
                                    if(noticeItem.babyId == babyId) {
                                        item = noticeItem;
                                        item.update(baby);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    boolean off = false;
                    if(ids != null) {
                        for(Long id: ids) {
                            // Here id is unboxed, so this compares values rather than Long
                            // references.
                            if(id != null && babyId == id) {
                                off = true;
                                break;
                            }
                        }
                    }
                    if(item == null) {
                        // Created only when no existing item matched this baby.
                        item = new BabyNoticeItem(0, baby);
                    }
                    // Set on reused items too, so the given off lists override any earlier switch
                    // state held by that item.
                    item.acceptNotice = !off;
                    babyItems.add(item);
                }
            }
        }

        List<BaseItem> litItems = new ArrayList<BaseItem>();
        if(litClassList != null && !litClassList.isEmpty()) {
            long cid = 0;
            for(int i = 0; i < litClassList.size(); i++) {
                LitClass litClass = litClassList.get(i);
                if(litClass != null) {
                    if(litClass.getCid() != null) {
                        cid = litClass.getCid();
                    }
                    BabyNoticeItem item = null;
                    // Same reuse as for babies, but it matches only lit-class items, by cid.
                    if(mItems != null) {
                        for(int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if(baseItem != null && baseItem instanceof BabyNoticeItem) {
                                BabyNoticeItem noticeItem = (BabyNoticeItem) baseItem;
                                if(noticeItem.isLitClass && noticeItem.cid == cid) {
                                    item = noticeItem;
                                    item.update(litClass);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    boolean off = false;
                    if(litIds != null) {
                        for(Long id: litIds) {
                            // Unboxing comparison of the class id, as in the baby loop.
                            if(id != null && cid == id) {
                                off = true;
                                break;
                            }
                        }
                    }
                    if(item == null) {
                        item = new BabyNoticeItem(0, litClass);
                    }
                    item.acceptNotice = !off;
                    litItems.add(item);
                }
            }
        }


        // Stops image loading before mItems is swapped, so no load runs against the old list.
        stopFileLoad();
        mItems = sortItems(babyItems, litItems);
        if(adapter == null) {
            adapter = new NoticeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts all lit-class rows before all baby rows. Each kind is split into ordered groups, and
     * each group takes the items it claims out of the remainder before the next group runs, so
     * every item lands in exactly one group.
     */
    private List<BaseItem> sortItems(List<BaseItem> babyItems, List<BaseItem> litItems) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        List<BaseItem> babyData = new ArrayList<BaseItem>();
        List<BaseItem> litData = new ArrayList<BaseItem>();

        List<BaseItem> babyOrders = new ArrayList<BaseItem>();
        for(BaseItem baseItem: babyItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            // Items with order 0 or below skip this group and are placed by the groups that
            // follow.
            if(!item.isLitClass && item.order > 0) {
                babyOrders.add(item);
            }
        }
        // removeAll takes the claimed items out of babyItems, so the later groups never see them
        // again.
        babyItems.removeAll(babyOrders);
        if(babyOrders.size() > 1) {
            // Sorts by order, highest first. Example: orders 5, 1, 3 come out as 5, 3, 1.
            Collections.sort(babyOrders, new java.util.Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByOrder((BabyNoticeItem) lhs, (BabyNoticeItem) rhs);
                }

                public int compareByOrder(BabyNoticeItem o1, BabyNoticeItem o2) {
                    if (o1.order > o2.order) {
                        return -1;
                    } else if (o1.order == o2.order) {
                        return 0;
                    }
                    return 1;
                }
            });
        }
        if(!babyOrders.isEmpty()) {
            babyData.addAll(babyOrders);
        }

        List<BaseItem> litOrders = new ArrayList<BaseItem>();
        for(BaseItem baseItem: litItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            if(item.isLitClass && item.order > 0) {
                litOrders.add(item);
            }
        }
        litItems.removeAll(litOrders);
        // Same descending sort for classes with a positive order.
        if(litOrders.size() > 1) {
            Collections.sort(litOrders, new java.util.Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByOrder((BabyNoticeItem) lhs, (BabyNoticeItem) rhs);
                }

                public int compareByOrder(BabyNoticeItem o1, BabyNoticeItem o2) {
                    if(o1.order > o2.order) {
                        return -1;
                    } else if(o1.order == o2.order) {
                        return 0;
                    }
                    return 1;
                }
            });
        }
        if(!litOrders.isEmpty()) {
            litData.addAll(litOrders);
        }

        // Classes left over are grouped by right == 1, then 2, then 3, then everything else. Each
        // group keeps the input order.
        List<BaseItem> litTmp = new ArrayList<BaseItem>();
        for(BaseItem baseItem: litItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            if(item.isLitClass && item.right == 1) {
                litTmp.add(item);
            }
        }
        litItems.removeAll(litTmp);
        if(!litTmp.isEmpty()) {
            litData.addAll(litTmp);
        }

        litTmp = new ArrayList<BaseItem>();
        for(BaseItem baseItem: litItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            if(item.isLitClass && item.right == 2) {
                litTmp.add(item);
            }
        }
        litItems.removeAll(litTmp);
        if(!litTmp.isEmpty()) {
            litData.addAll(litTmp);
        }

        litTmp = new ArrayList<BaseItem>();
        for(BaseItem baseItem: litItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            if(item.isLitClass && item.right == 3) {
                litTmp.add(item);
            }
        }
        litItems.removeAll(litTmp);
        if(!litTmp.isEmpty()) {
            litData.addAll(litTmp);
        }
        if(!litItems.isEmpty()) {
            litData.addAll(litItems);
        }

        List<BaseItem> babyTmp = new ArrayList<BaseItem>();
        for(BaseItem baseItem: babyItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            // Among the babies left, those whose creator equals the current user's UID come
            // directly after the ordered ones.
            if(!item.isLitClass && item.creator == BTEngine.singleton().getUserMgr().getUID()) {
                babyTmp.add(item);
            }
        }
        babyItems.removeAll(babyTmp);
        if(!babyTmp.isEmpty()) {
            babyData.addAll(babyTmp);
        }

        babyTmp = new ArrayList<BaseItem>();
        for(BaseItem baseItem: babyItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            // Next come babies with right == 1, from those not yet placed.
            if(!item.isLitClass && item.right == 1) {
                babyTmp.add(item);
            }
        }
        babyItems.removeAll(babyTmp);
        if(!babyTmp.isEmpty()) {
            babyData.addAll(babyTmp);
        }

        babyTmp = new ArrayList<BaseItem>();
        for(BaseItem baseItem: babyItems) {
            if(baseItem == null) continue;
            BabyNoticeItem item = (BabyNoticeItem) baseItem;
            // Next come babies that Utils.isOlder accepts for their relationship value; any babies
            // still left go last.
            if(!item.isLitClass && Utils.isOlder(item.relationship)) {
                babyTmp.add(item);
            }
        }
        babyItems.removeAll(babyTmp);
        if(!babyTmp.isEmpty()) {
            babyData.addAll(babyTmp);
        }

        if(!babyItems.isEmpty()) {
            babyData.addAll(babyItems);
        }
        // Class rows first, then baby rows. This list becomes mItems.
        items.addAll(litData);
        items.addAll(babyData);
        return items;
    }



    /**
     * Reads the activity's mItems on every call instead of keeping a copy, so notifyDataSetChanged
     * is enough after mItems is replaced.
     */
    class NoticeAdapter extends BaseAdapter {
        private Context context = null;

        NoticeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0: mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if(i < 0 || mItems == null || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row returns 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                view  = new BabyNoticeView(context);
            }
            // The cast relies on mItems holding only BabyNoticeItem objects, which loadItems
            // ensures.
            BabyNoticeItem item = (BabyNoticeItem)getItem(i);
            BabyNoticeView noticeView = (BabyNoticeView)view;
            noticeView.setInfo(item);
            // Set on every bind because recycled views are reused across rows.
            noticeView.setOnCheckedListener(SettingBabyNewsActivity.this);

            // The loader sizes the avatar from these display values, so they must be set before
            // loadImage.
            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = iconWidth;
                item.avatarItem.displayHeight = iconHeight;
            }
            // Clears the image a recycled view may still show while the new avatar loads.
            noticeView.setHeadIcon(null);
            BTImageLoader.loadImage(SettingBabyNewsActivity.this, item.avatarItem, noticeView);
            return view;
        }
    }

    @Override
    public void onChecked(long id, boolean check, boolean isLitClass) {
        if(mItems != null) {
            for(BaseItem baseItem: mItems) {
                if(baseItem != null && baseItem instanceof BabyNoticeItem) {
                    BabyNoticeItem item = (BabyNoticeItem) baseItem;
                    // Baby ids and class ids are matched separately, so a baby and a class with
                    // the same number never affect each other.
                    if(isLitClass) {
                        if(item.isLitClass && item.cid == id) {
                            item.acceptNotice = check;
                            break;
                        }
                    } else {
                        if(!item.isLitClass && item.babyId == id) {
                            item.acceptNotice = check;
                            break;
                        }
                    }
                }
            }
        }
    }
}
