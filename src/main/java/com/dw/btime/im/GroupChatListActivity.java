/*
 * Shows the user's saved group chat rooms and opens a room's chat, or a share dialog in share
 * mode, when one is tapped. On create it shows the saved rooms from the IM manager's cache at once
 * and asks the server for the room list when the cache has none or holds an older update time.
 * Each "/im/room/get" reply rebuilds mItems from the cache, reusing existing room items, and the
 * adapter reads that list. Scroll callbacks and onResume share the last* fields to log a "View"
 * event for each room row that comes on screen, while taps log "Click".
 */
package com.dw.btime.im;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.view.IMRoomItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Custom20PxItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class GroupChatListActivity extends ContactBaseListActivity{

    /**
     * Group-specific empty view, driven by setEmptyVisible; the inherited mEmpty is hidden for
     * good in onCreate.
     */
    private View imEmptyView;
    /**
     * True until a scroll callback reports visible rows; onResume sets it again so every row on
     * screen is logged once more.
     */
    private boolean mFirstScrollPending = true;
    /**
     * Values from the previous scroll callback, compared against the next one to tell which edge
     * of the list gained a new row.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    /**
     * Kept between callbacks, so a callback where neither the first row nor its top moved keeps
     * the last direction.
     */
    private boolean scrollingUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        mUpdateTime = imMgr.getUpdateTimeByType(1);
        boolean needUpdate = false;
        setContentView(R.layout.im_refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_im_contact_group);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener(){
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener(){
            @Override
            public void onBack(View v) {
                GroupChatListActivity.this.back();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        imEmptyView = findViewById(R.id.im_empty);
        // The group empty view stays shown until the first load decides whether the list has rows.
        mEmpty.setVisibility(View.GONE);
        imEmptyView.setVisibility(View.VISIBLE);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // The activity is passed as the third argument; the view tracking in onScroll depends on
        // getting these scroll callbacks.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (mAdapter == null || mListView == null) {
                        return;
                    }
                    // Positions count the search header, so they are shifted to adapter indexes;
                    // with one header, a tap at position 3 reads item 2.
                    i = i - mListView.getHeaderViewsCount();
                    if (i >= 0 && i < mAdapter.getCount())  {
                        BaseItem item = (BaseItem)mAdapter.getItem(i);
                        if (item == null) {
                            return;
                        }
                        // Only room items (type 5, built in updateRoomItems) react to taps; the
                        // trailing spacer row does nothing.
                        if (item.itemType == 5) {
                            IMRoomItem imRoomItem = (IMRoomItem)item;
                            logRoomClick(false, imRoomItem.logTrackInfo);

                            String name;
                            name = TextUtils.isEmpty(imRoomItem.name)
                                    ? getResources().getString(R.string.str_im_room_name_default) : imRoomItem.name;

                            // In share mode the dialog gets the raw room name, which may be empty,
                            // as well as the fallback name.
                            if (mFromShare) {
                                showShareDlg(imRoomItem.name, 1,
                                        imRoomItem.roomId, name, imRoomItem.avatar, 0);
                            } else {
                                toRoomChat(imRoomItem.roomId, name);
                            }
                        }
                    }
                }
            });
        // Runs before updateRoomItems sets the adapter; older Android versions only let a ListView
        // take header views before setAdapter.
        addSearchHeader();
        List<IMRoom> rooms = filterSavedRooms(BTEngine.singleton().getImMgr().getIMRoomCache());
        // A non-empty saved-room cache is shown at once, with no loading state.
        if (rooms != null && !rooms.isEmpty()) {
            setState(0, false, false, false);
            updateRoomItems(rooms);
        } else {
            needUpdate = true;
            // Nothing cached to show, so the list shows the loading state and waits for the
            // room-list reply.
            setState(1, false, true, false);
            ImMgr imManager = BTEngine.singleton().getImMgr();
            imManager.requestRoomList(mUid, mUpdateTime);
        }
        // needUpdate stops a second request when one was sent above; otherwise the cached list is
        // refreshed only when mNewUpdateTime is newer than the stored time.
        if(!needUpdate && mNewUpdateTime > mUpdateTime) {
            ImMgr imManager = BTEngine.singleton().getImMgr();
            imManager.requestRoomList(mUid, mUpdateTime);
        }
        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }
        if (imEmptyView != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(imEmptyView);
        }
    }

    @Override
    protected void back() {
        finish();
    }

    /**
     * Returns null for null or empty input; otherwise a new list in the same order holding only
     * rooms whose saved flag is 1, which may end up empty.
     */
    private List<IMRoom> filterSavedRooms(List<IMRoom> rooms) {
        List<IMRoom> newRooms = null;
        if (rooms != null && !rooms.isEmpty()) {
            newRooms = new ArrayList<>();
            for (IMRoom room : rooms) {
                // The null check comes before the compare because the flag is a boxed value and
                // unboxing null would throw.
                if (room != null && room.getUserRoomSaved() != null && room.getUserRoomSaved() == 1) {
                    newRooms.add(room);
                }
            }
        }
        return newRooms;
    }

    /**
     * Shows or hides the room list's empty view.
     * @param visible whether the empty view is shown
     * @param netWrong whether to show the network error prompt
     * @param emptyText prompt shown when the network is fine, or null for the default
     */
    @Override
    public void setEmptyVisible(boolean visible, boolean netWrong, String emptyText) {
        if (imEmptyView != null) {
            if (!visible) {
                imEmptyView.setVisibility(View.GONE);
            } else {
                TextView tvTips = (TextView) imEmptyView.findViewById(R.id.tv_empty_prompt);
                TextView tvGroupTips = (TextView) imEmptyView.findViewById(R.id.tv_chat_group_tips);
                if (tvTips != null && tvGroupTips != null) {
                    String tips = null;
                    // A network error hides the group tips line; a plain empty state shows it.
                    if (netWrong) {
                        tips = getResources().getString(R.string.str_net_not_avaliable);
                        tvGroupTips.setVisibility(View.GONE);
                    } else {
                        tips = getResources().getString(R.string.empty_prompt_no_data);
                        tvGroupTips.setVisibility(View.VISIBLE);
                    }
                    // Custom text is used only when the network is fine: updateRoomItems passes
                    // str_empty_group_tip with netWrong false and gets the custom colour and
                    // padding, while a failed reply passes null and true and gets the network
                    // message.
                    if (!TextUtils.isEmpty(emptyText) && !netWrong) {
                        tvTips.setTextColor(Color.parseColor("#969696"));
                        tvTips.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.im_group_empty_drawable_padding_spec));
                    } else {
                        tvTips.setTextColor(Color.parseColor("#c0c0c0"));
                        tvTips.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.im_group_empty_drawable_padding_nor));
                        emptyText = tips;
                    }
                    tvTips.setText(emptyText);
                    imEmptyView.setVisibility(View.VISIBLE);
                }  else {
                    // If either prompt view is missing, the empty view is still shown, without
                    // changing its text.
                    if (visible) {
                        imEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Builds a new row list from rooms, updating and reusing an existing IMRoomItem with the same
     * room id rather than creating a new one, then appends a spacer and refreshes the empty view
     * and adapter.
     */
    private void updateRoomItems(List<IMRoom> rooms) {
        List<BaseItem> list = new ArrayList<>();

        if (rooms != null) {
            for (int i = 0; i < rooms.size(); i++) {
                IMRoom room = rooms.get(i);
                if (room != null) {
                    long id = 0;
                    // A room without an id is matched and stored as id 0.
                    if (room.getRoomId() != null) {
                        id = room.getRoomId();
                    }
                    IMRoomItem item = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if (baseItem != null) {
                                if (baseItem.itemType == 5) {
                                    IMRoomItem roomItem = (IMRoomItem) baseItem;
                                    if (roomItem.roomId == id) {
                                        roomItem.update(room);
                                        item = roomItem;
                                        // Taking the matched item out of the old list means each
                                        // old item is reused at most once, even if two rooms share
                                        // an id.
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new IMRoomItem(5, room);
                    }
                    // Only the final entry of rooms is flagged last; if that entry is null, no row
                    // gets the flag.
                    if (i == rooms.size() - 1) {
                        item.last = true;
                    } else {
                        item.last = false;
                    }
                    list.add(item);
                }
            }
        }
        // The spacer row follows the rooms only when there is at least one room, so an empty
        // result keeps mItems empty.
        if (!list.isEmpty()) {
            Custom20PxItem empty = new Custom20PxItem(6, false, false);
            list.add(empty);
        }
        mItems = list;

        stopFileLoad();
        // mItems is never null after the assignment above, so only emptiness decides which empty
        // state is shown.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_empty_group_tip));
        } else {
            setEmptyVisible(false, false, null);
        }

        // The first call creates and attaches the adapter; later calls only notify it of the new
        // mItems.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the room-list reply: the loading state is cleared either way, success rebuilds
        // the rows from the filtered cache, and failure shows the network prompt only when no rows
        // are shown, so a cached list stays visible.
        registerMessageReceiver("/im/room/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    ImMgr imManager = BTEngine.singleton().getImMgr();
                    List<IMRoom> rooms = imManager.getIMRoomCache();
                    rooms = filterSavedRooms(rooms);
                    updateRoomItems(rooms);
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Adds the search row as a list header; tapping it opens contact search in group mode, passing
     * the share extras along in share mode, with request code 168 handled in onActivityResult.
     */
    private void addSearchHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View tipsView = inflater.inflate(R.layout.im_search_top_view, null);
        View search = tipsView.findViewById(R.id.search_ll);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logUserMsgV3(getPageName(), "IM_Search_User", null);
                Intent intent = new Intent(GroupChatListActivity.this, ContactSearchListActivity.class);
                if (mFromShare) {
                    intent.putExtra("im_share", true);
                    BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
                }
                intent.putExtra("im_contact_search_type", 1);
                startActivityForResult(intent, 168);
            }
        });

        MonitorTextView searchIcon = (MonitorTextView) tipsView.findViewById(R.id.search_icon);
        searchIcon.setText(R.string.str_search);
        mListView.addHeaderView(tipsView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves this list open; an OK result from search closes
        // it with RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 168: {
                if (mFromShare) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScrollChange(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * On the first pass every visible row is logged, for example one header, first row 0 and five
     * visible rows give header row 0 and room indexes 0 to 3. Later passes log only the row that
     * appears at the edge the list is moving toward.
     */
    private void handleScrollChange(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (mFirstScrollPending) {
            if (visibleItemCount <= 0) {
                return;
            }
            mFirstScrollPending = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    clearPendingScroll();
                } else {
                    logRoomItemTrack(i - headerCount);
                }
            }
        } else {
            // When the first row is unchanged, a larger top on the first child means the content
            // moved down, which counts as scrolling up; an equal top keeps the old direction.
            View firstChild = view.getChildAt(0);
            int childTop;
            if (firstChild == null) {
                childTop = 0;
            } else {
                childTop = firstChild.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (childTop > lastChildTop) {
                    scrollingUp = true;
                } else if (childTop < lastChildTop){
                    scrollingUp = false;
                }
            } else {
                if (firstVisibleItem < lastFirstVisible) {
                    scrollingUp = true;
                } else {
                    scrollingUp = false;
                }
            }

            int headerCount = getHeaderCount();
            // Scrolling up logs a new top row only when the first row changed; scrolling down logs
            // the new bottom row, so first row 2, six visible rows and one header give end 8 and
            // room index 6.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        clearPendingScroll();
                    } else {
                        logRoomItemTrack(firstVisibleItem - headerCount);
                    }
                }
            } else {
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible != lastLastVisible) {
                    logRoomItemTrack(lastVisible - headerCount - 1);
                }
            }

            // Only the later passes record the child top; the first pass leaves it from the last
            // scroll.
            lastChildTop = childTop;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * The header count, or 0 while the list is missing, used to turn list positions into mItems
     * indexes.
     */
    private int getHeaderCount() {
        return mListView != null && mListView.getHeaderViewsCount() > 0 ? mListView.getHeaderViewsCount() : 0;
    }

    private void logRoomItemTrack(int position) {
        // Out-of-range indexes, null rows and the spacer row are skipped, so edge math that lands
        // past the list logs nothing.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem baseItem = mItems.get(position);
        if (baseItem == null || baseItem.itemType != 5) {
            return;
        }
        IMRoomItem item = (IMRoomItem) baseItem;
        logRoomClick(true, item.logTrackInfo);
    }

    /**
     * The same tracking info goes out as a "View" event from scroll tracking and as a "Click"
     * event from taps.
     */
    private void logRoomClick(boolean isView, String logTrackInfo) {
        AliAnalytics.logUserMsgV3(getPageName(), isView ? "View" : "Click", logTrackInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            mFirstScrollPending = true;
            // Replays the rows now on screen through the first-pass branch, using the child count
            // as the visible count, so returning to the page logs those rooms again.
            handleScrollChange(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    private void clearPendingScroll() {

    }

    @Override
    public String getPageName() {
        // Page name sent with every search, view and click event this list logs.
        return "IM_Room_List";
    }

    @Override
    protected boolean isGroup() {
        return true;
    }

}
