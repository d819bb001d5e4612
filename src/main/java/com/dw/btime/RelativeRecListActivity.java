/*
 * Shows the recommended relatives for one baby (id from the "bid" extra): it draws the list cached
 * in BabyMgr at once, then asks BabyMgr for a fresh first page. Results arrive as looper messages.
 * Refresh responses rebuild mItems through replaceRecommendList, and the response to a load-more
 * request appends a page through showRecommendList. Clean and invitation messages change the rows
 * in place. RelativeRecAdapter reads mItems directly, so every change to that list is followed by
 * notifyDataSetChanged or a new adapter. Load-more uses lastAddTime, taken from the newest
 * response, as its offset.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.baby.RelativeRecommend;
import com.bravero.webser.baby.api.RelativeRecommendListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.RelaListItemView;
import com.dw.btime.view.RelativeRecItem;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

public class RelativeRecListActivity extends BTListBaseActivity implements RelaListItemView.OnAddClickListener {

    /**
     * Created lazily by the first showRecommendList or replaceRecommendList call, so it stays null
     * until some list has been drawn.
     */
    private RelativeRecListActivity.RelativeRecAdapter adapter;
    public static final int TYPE_RELATIVE = 0;
    public static final int TYPE_MORE = 1;
    /**
     * A single shared trailing "more" row. It is appended when more pages are expected and found
     * again by its TYPE_MORE type when a page arrives.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    private long babyId;
    /**
     * Id of the last load-more request, matched against each refresh response's requestId to tell
     * an appended page from a full refresh. It stays 0 until the first load-more.
     */
    private long refreshRequestId = 0;
    /**
     * Non-zero only while a clean request is pending. It stops a second clean being sent and lets
     * the clean listener ignore responses that are not its own.
     */
    private long clearRequestId = 0;
    /**
     * Add time in milliseconds of the last entry in the most recent response, used as the next
     * load-more offset.
     */
    private long lastAddTime = 0;
    /**
     * Cleared when a detail screen is launched and set again in onStart, so quick repeated taps
     * open only one detail screen.
     */
    private boolean canOpenDetail = true;
    private String invitationTips;
    private int headWidth;
    private int headHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroy = false ;
        // The avatar size is the head dimension minus the frame width. The guard computes it only
        // while the field is still unset.
        if (headWidth <= 0) {
            headWidth = getResources().getDimensionPixelSize(R.dimen.relative_item_head_width) -
                    getResources().getDimensionPixelSize(R.dimen.relative_item_head_frame_width);
        }
        if (headHeight <= 0) {
            headHeight = getResources().getDimensionPixelSize(R.dimen.relative_item_head_height) -
                    getResources().getDimensionPixelSize(R.dimen.relative_item_head_frame_width);
        }
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        setContentView(R.layout.refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_relationshiplist_new_relative);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View arg0) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // setRightTool may return no view, so the button text is set only when one comes back.
        View clearButton = titleBar.setRightTool(2);
        if (clearButton != null) {
            Button btn = (Button) clearButton;
            btn.setText(R.string.str_clean);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View view) {
                showClearConfirm();
            }
        });
        mEmpty = findViewById(R.id.empty);
        View tipView = mEmpty.findViewById(R.id.tv_empty_prompt);
        ((TextView) tipView).setText(R.string.str_relative_assist_empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views. Subtracting them makes position an
                // index into mItems, which is what the adapter's getItem expects.
                int hdCount = mListView.getHeaderViewsCount();
                position -= hdCount;
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        List<RelativeRecommend> list = babyMgr.getRelativeRecList(babyId);
        // Cached rows are shown straight away. Otherwise setState(1, ...) is used until the
        // network response arrives.
        if (list != null && !list.isEmpty()) {
            setState(0, false, false, true);
            replaceRecommendList(list);
        } else {
            setState(1, false, true, true);
        }
        // The request id is not kept, so the response to this first-page request goes down the
        // full-refresh path of the refresh listener.
        babyMgr.refreshRecommands(babyId, 0, true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        BTMessageLooper.OnMessageListener refreshListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // The state is reset on every response, success or failure, which lets onDoRefresh
                // and loadMoreRecommends start new requests again.
                setState(0, false, false, true);
                // true only when this response belongs to the pending "load more" request
                boolean isMore = refreshRequestId != 0 && refreshRequestId == requestId;
                List<RelativeRecommend> list = null;
                boolean hasMore = false;
                if (BaseActivity.isMessageOK(msg)) {
                    RelativeRecommendListRes res = (RelativeRecommendListRes)msg.obj;
                    if (res != null) {
                        invitationTips = res.getInvitationTips();
                        list = res.getList();
                        // A response whose requestId matches the pending load-more request is
                        // appended as a page. Any other response is treated as a full refresh.
                        if (isMore) {
                            // The page is full when it holds at least the requested count. For
                            // example, with count 20, a 20-row page keeps the more row and a
                            // 12-row page ends the list.
                            int count = bundle.getInt("count", 0);
                            if (list != null) {
                                hasMore = (list.size() >= count);
                            }
                        }
                    }
                }
                // A failed load-more keeps the rows and ends the list without a more row.
                if (isMore) {
                    showRecommendList(list, hasMore);
                } else {
                    // On a refresh, successful or not, the unread relative counts for this baby
                    // are cleared in both Config and MsgMgr. A failed refresh passes a null list,
                    // which leaves no rows and shows the empty view.
                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                    Config config = BTEngine.singleton().getConfig();
                    config.resetUnreadRelativeCount(babyId);
                    msgMgr.resetUnreadCount("relativeRecom", babyId);
                    replaceRecommendList(list);
                }
            }
        };
        registerMessageReceiver("/baby/relative/recommend/get", refreshListener);

        BTMessageLooper.OnMessageListener clearListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for every clean response, including ones whose
                // requestId does not match the pending clean.
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    // Only the response to this screen's own clean request empties the list and
                    // shows the success tip.
                    if (clearRequestId != 0 && clearRequestId == requestId) {
                        clearRequestId = 0;
                        replaceRecommendList(null);
                        CommonUI.showTipInfo(RelativeRecListActivity.this,
                                getResources().getString(R.string.str_clean) +
                                        getResources().getString(R.string.succeed));
                    }
                } else {
                    if (clearRequestId != 0 && clearRequestId == requestId) {
                        clearRequestId = 0;
                    }
                    // The error is shown for any failed clean response, whether or not it matches
                    // clearRequestId.
                    CommonUI.showError(RelativeRecListActivity.this, msg.arg1);
                }
            }
        };
        registerMessageReceiver("/baby/relative/recommend/clean", clearListener);

        BTMessageLooper.OnMessageListener invitationListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    // item_id carries the invited user's uid. Only the first row with that recUid
                    // gets status 2, and the loop then stops.
                    long uid = bundle.getLong("item_id", 0);
                    if (mItems != null) {
                        for (BaseItem baseItem : mItems) {
                            if (baseItem != null && baseItem.itemType == RelativeRecListActivity.TYPE_RELATIVE) {
                                RelativeRecItem recItem = (RelativeRecItem) baseItem;
                                if (recItem.recUid == uid) {
                                    recItem.status = 2;
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };
        registerMessageReceiver("/baby/invitation/send", invitationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // startFileLoad is skipped while mIsScroll is set.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A detail screen may be opened again once this activity is visible.
        canOpenDetail = true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but RESULT_OK is ignored. For request code 84, the row whose recUid equals the
        // returned "uid" gets status 1.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 84) {
            if (data != null) {
                long uid = data.getLongExtra("uid", 0);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem != null && baseItem.itemType == TYPE_RELATIVE) {
                            RelativeRecItem recItem = (RelativeRecItem) baseItem;
                            if (recItem.recUid == uid) {
                                recItem.status = 1;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull-to-refresh request is sent only when mState is 0, so it cannot overlap a
        // load-more. Its id is not stored, so the response replaces the whole list.
        if (mState == 0) {
            BTEngine.singleton().getBabyMgr().refreshRecommands(babyId, 0, true);
            setState(2, true, false, true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key always finishes with RESULT_OK, through the same path as the title bar's
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Appends a page to the current rows. It first removes the trailing more row, searching from
     * the end, then adds the filtered entries and adds the more row again only if hasMore is true.
     */
    private void showRecommendList(List<RelativeRecommend> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int index = mItems.size() - 1; index >= 0; index--) {
                BaseItem item = mItems.get(index);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(index);
                    break;
                }
            }
        }
        if (list != null) {
            // lastAddTime comes from the last entry even if that entry is later filtered out. A
            // null add time leaves the previous value in place.
            if (list.size() > 0 && list.get(list.size() - 1).getAddTime() != null) {
                lastAddTime = list.get(list.size() - 1).getAddTime().getTime();
            }
            for (int i = 0; i < list.size(); i++) {
                RelativeRecommend assit = list.get(i);
                if (assit == null) {
                    continue;
                }
                // Null entries and entries whose type is set to anything but 1 are dropped.
                // Entries with no type are kept.
                if (assit != null && assit.getType() != null &&
                        assit.getType().intValue() != 1) {
                    continue;
                }
                RelativeRecItem item = new RelativeRecItem(assit, RelativeRecListActivity.TYPE_RELATIVE);
                mItems.add(item);
            }
        }
        if(hasMore){
            mItems.add(moreItem);
        }
        stopFileLoad();
        if (adapter == null) {
            adapter = new RelativeRecAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds mItems from a full response. A row already on screen with the same recUid is reused
     * and updated instead of recreated. For example, old rows [uid 5, uid 7] and new entries [uid
     * 7, uid 9] give the reused row for uid 7, a new row for uid 9, and the uid 5 row is dropped.
     */
    private void replaceRecommendList(List<RelativeRecommend> list) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        boolean hasMore = false;
        if (list != null) {
            if (list.size() > 0 && list.get(list.size() - 1).getAddTime() != null) {
                lastAddTime = list.get(list.size() - 1).getAddTime().getTime();
            }
            // Exactly 20 or more raw entries mean another page may exist. The count is taken
            // before filtering, so 20 entries of which only 15 survive still get a more row.
            if (list.size() >= 20) {
                hasMore = true;
            }

            for (int i = 0; i < list.size(); i++) {
                RelativeRecommend assit = list.get(i);
                if (assit == null) {
                    continue;
                }
                if (assit != null && assit.getType() != null &&
                        assit.getType().intValue() != 1) {
                    continue;
                }
                long uid = 0;
                if (assit.getRecUid() != null) {
                    uid = assit.getRecUid();
                }
                RelativeRecItem astItem = null;
                if (mItems != null) {
                    for (int index = 0; index < mItems.size(); index++) {
                        if (mItems.get(index).itemType == RelativeRecListActivity.TYPE_RELATIVE) {
                            RelativeRecItem item = (RelativeRecItem) mItems.get(index);
                            if (item.recUid == uid) {
                                astItem = item;
                                item.update(assit);
                                // The matched row is removed from the old list, so a second
                                // incoming entry with the same uid gets a new row instead of
                                // sharing this one.
                                mItems.remove(index);
                                break;
                            }
                        }
                    }
                }
                if (astItem == null) {
                    astItem = new RelativeRecItem(assit, RelativeRecListActivity.TYPE_RELATIVE);
                }
                items.add(astItem);
            }
        }
        // The more row is added only when at least one row survives filtering, so an empty list
        // never shows just a more row.
        if(hasMore && items.size() > 0){
            items.add(moreItem);
        }
        stopFileLoad();
        // mItems is swapped only after stopFileLoad, and the adapter is told right after, because
        // the adapter reads this field directly.
        mItems = items;
        if (adapter == null) {
            adapter = new RelativeRecAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if(mItems != null && mItems.size() > 0){
            updateEmptyView(false, false);
        }else{
            // With no rows, the empty view is shown as loaded. The network check chooses between
            // the relatives-empty text and the other variant.
            updateEmptyView(true, BTNetWorkUtils.networkIsAvailable(this));
        }
    }

    private void updateEmptyView(boolean hasLoaded, boolean networkAvailable) {
        if (networkAvailable) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, hasLoaded, false,
                    getResources().getString(R.string.str_relative_assist_empty));
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, hasLoaded, true);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    private void showClearConfirm() {
        // Nothing is sent when the list is already empty.
        if (mItems == null || mItems.size() <= 0) {
            return;
        }
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_relaive_assist_clear_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Only one clean request may be pending. The returned id is kept so
                        // clearListener can recognise its response.
                        if (clearRequestId == 0) {
                            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                            clearRequestId = babyMgr.refreshClearRecommand(babyId);
                            showWaitDialog();
                        }
                    }
                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    /**
     * Draws two view types, relative rows and the trailing more row, straight from the activity's
     * mItems. It holds no copy of the list.
     */
    class RelativeRecAdapter extends BaseAdapter {
        private Context context;

        public RelativeRecAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching TYPE_RELATIVE 0 and TYPE_MORE 1. ListView requires
            // getItemViewType to return values below this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list give null instead of throwing. getView and
            // the click handlers check for that null.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            View view = convertView;
            // ListView only hands back a recycled view of the same view type, so a non-null
            // convertView already matches the cast used below.
            if (view == null) {
                if(item.itemType == TYPE_RELATIVE){
                    view = new RelaListItemView(context);
                }else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }

            if (item.itemType == TYPE_RELATIVE) {
                final RelativeRecItem recItem = (RelativeRecItem) item;
                try {
                    ((RelaListItemView) view).setPosition(position);
                    ((RelaListItemView) view).setOnAddClickListener(RelativeRecListActivity.this);
                    ((RelaListItemView) view).setAstInfo(recItem);
                    ((RelaListItemView) view).setBottomPadding(
                            (position != getCount() -1 ) ?
                            getResources().getDimensionPixelSize(R.dimen.relation_list_item_padding) : 0);
                    ((RelaListItemView) view).setTopDividerVisible(position == 0);
                    // The avatar item is marked as a square avatar at the computed head size
                    // before loading, so the loader scales it to the frame's inner size.
                    if (recItem.avatarItem != null) {
                        recItem.avatarItem.isAvatar = true;
                        recItem.avatarItem.isSquare = true;
                        recItem.avatarItem.displayWidth = headWidth;
                        recItem.avatarItem.displayHeight = headHeight;
                    }
                    ((RelaListItemView) view).setHeadIcon(null, Utils.isMan(recItem.relative));
                    BTImageLoader.loadImage(RelativeRecListActivity.this, recItem.avatarItem, (RelaListItemView)view);
                } catch (Exception e) {
                }
            }else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder)view.getTag();
                if(holder != null){
                    // The spinner shows while mIsGetMore is set and is hidden otherwise.
                    if(mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }else{
                        holder.progressBar.setVisibility(View.GONE);

                    }
                }
            }
            return view;
        }
    }

    private void sendInvitation(int position) {
        // The position comes from the row view, so getItem may return null after the list changed.
        // Only relative rows lead to the invite screen.
        if (adapter != null && adapter.getItem(position) != null) {
            BaseItem item = (BaseItem)adapter.getItem(position);
            if (item.itemType == TYPE_RELATIVE) {
                RelativeRecItem recItem = (RelativeRecItem)item;
                Intent intent = new Intent(this, SendInviteInfoActivity.class);
                intent.putExtra("bid", recItem.bid);
                intent.putExtra("uid", recItem.recUid);
                // The tips from the latest refresh response are passed as the invite screen's
                // title. relative_title is added only when the row has a screen name.
                intent.putExtra("title", invitationTips);
                if(!TextUtils.isEmpty(recItem.screenName)){
                    intent.putExtra("relative_title", recItem.screenName);
                }
                startActivity(intent);
            }
        }
    }

    private void loadMoreRecommends(long offset) {
        // Only allowed when mState is 0. Setting state 3 before the request blocks repeated
        // load-more and pull-to-refresh until the refresh listener sets 0 again.
        if (mState == 0) {
            setState(3, false, false, true);
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            // The returned id marks this request, so its response is appended by showRecommendList
            // and is not treated as a full refresh.
            refreshRequestId = babyMgr.refreshRecommands(babyId, offset, false);

        }
    }

    private void onListItemClick(ListView l, View view, int position, long id) {
        if (adapter != null) {
            BaseItem item = (BaseItem)adapter.getItem(position);
            if (item != null) {
                if (item.itemType == TYPE_RELATIVE) {
                    if (canOpenDetail) {
                        RelativeRecItem recItem = (RelativeRecItem) item;
                        Intent intent = new Intent(this, PersonInfo.class);
                        intent.putExtra("uid", recItem.recUid);
                        intent.putExtra("bid", recItem.bid);
                        intent.putExtra("from_relative_assist", true);
                        // Launches the person screen with request code 43 and blocks further
                        // launches until onStart.
                        startActivityForResult(intent, 43);
                        canOpenDetail = false;
                    }
                }else if(item.itemType == TYPE_MORE){

                }
            }
        }
    }

    @Override
    public void onAdd(int position) {
        sendInvitation(position);
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    @Override
    protected void onBTMore() {
        // The offset is one less than the last loaded add time. For example, a last entry added at
        // 1000 ms gives offset 999.
        loadMoreRecommends(lastAddTime - 1);
    }

    @Override
    protected int getBTItemMoreType() {
        // TYPE_MORE is the itemType of the shared more row kept at the end of mItems.
        return TYPE_MORE;
    }
}
