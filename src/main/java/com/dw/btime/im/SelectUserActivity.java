/*
 * Lists the members of one chat room so the user can pick one, either as the person to mention,
 * returned to the caller as a uid and nickname, or as the new room host, confirmed in a dialog and
 * then requested through the IM manager. onCreate reads the room id and mode from the intent, sets
 * up the title bar, list, click handling and search header, then loads the room's users from the
 * engine, filters them and fills the list through setUserList. The fromTransferRoomMaster flag is
 * shared by the click handler, the page name, the search launch and the search-result handling. In
 * transfer mode the screen closes only when the "/im/room/host/transfer" message reports success.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectUserActivity extends ContactBaseListActivity {
    /**
     * Read from the "room_id" extra and 0 when it is absent. It is used to load users, to request
     * the transfer and to start the search screen.
     */
    private long roomId;
    /**
     * True when the screen picks a new host. It defaults to false, which means mention selection.
     */
    private boolean fromTransferRoomMaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            roomId = intent.getLongExtra("room_id", 0);
            fromTransferRoomMaster = intent.getBooleanExtra("im_from_transfer_room_master", false);
        }
        // The layout must be set before the findViewById calls below can find the title bar,
        // progress, empty and list views.
        setContentView(R.layout.list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if(fromTransferRoomMaster) {
            titleBar.setTitle(R.string.str_im_transfer_title);
        } else {
            titleBar.setTitle(R.string.str_im_select_at_title);
        }
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                finish();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // The search header shifts adapter positions, so it is subtracted here. With one
                // header, tapping the first user gives position 1, which becomes 0. Tapping the
                // header gives -1, which returns.
                position -= mListView.getHeaderViewsCount();
                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
                if (baseItem == null) {
                    return;
                }
                // Only type-1 rows, the kind setUserList builds, are users. Any other row type is
                // ignored.
                if (baseItem.itemType == 1) {
                    IMContactItem item = (IMContactItem) baseItem;
                    if (fromTransferRoomMaster) {
                        confirmTransfer(item.nickname, item.userId);
                    } else {
                        // Results use the keys "uid" (long) and "im_room_user_nickname", the same
                        // keys onActivityResult reads back from the search screen.
                        Intent intent = new Intent();
                        intent.putExtra("uid", item.userId);
                        intent.putExtra("im_room_user_nickname", item.nickname);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        // The header is added before setUserList attaches the adapter, which older ListView
        // versions require for header views.
        addSearchHeader();
        List<IMRoomUser> roomUserList = BTEngine.singleton().getImMgr().getRoomUserList(roomId);
        roomUserList = filterRemovedList(roomUserList);
        setState(0, false, false, false);
        setUserList(roomUserList);

        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    /**
     * Builds one type-1 IMContactItem for each non-null user left after filterOwner and marks the
     * item at the last index as last. The index counts the filtered list, so if its final entry is
     * null, no item is marked. A null or all-null list leaves mItems empty and shows the empty
     * view with the select-user text. Otherwise the adapter is created on the first call and
     * notified on later calls.
     */
    private void setUserList(List<IMRoomUser> userList) {
        List<BaseItem> items = new ArrayList<>();
        userList = filterOwner(userList);
        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                IMRoomUser user = userList.get(i);
                if (user == null) {
                    continue;
                }
                IMContactItem item = new IMContactItem(1, user);
                item.last = (i == userList.size() - 1);
                items.add(item);
            }
        }
        // mItems is replaced before the adapter is created or notified, so the adapter always sees
        // the new rows.
        mItems = items;

        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_im_select_user));
        } else {
            setEmptyVisible(false, false, null);
            if (mAdapter == null) {
                mAdapter = new ContactAdapter();
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the host-transfer result requested in confirmTransfer. It first hides the waiting
     * dialog shown there. On success it shows a tip and finishes; on failure it shows a tip and
     * stays open so another user can be picked.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/im/room/host/transfer", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    CommonUI.showTipInfo(SelectUserActivity.this, R.string.str_im_transfer_success);
                    finish();
                } else {
                    CommonUI.showTipInfo(SelectUserActivity.this, R.string.str_im_transfer_failed);
                }
            }
        });
    }

    private void confirmTransfer(String nickName, final long userId) {
        // A user without a nickname gets no dialog, so no transfer can be started for them.
        if (TextUtils.isEmpty(nickName)) {
            return;
        }
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_im_transfer_prompt, nickName),
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The request is sent before the waiting dialog appears. The
                        // "/im/room/host/transfer" listener hides that dialog when the result
                        // arrives.
                        BTEngine.singleton().getImMgr().requestHostTransfer(roomId, userId);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The analytics page name depends on the mode, so the page log in onCreate and the search-tap
     * log are tagged differently for transfer and mention.
     */
    @Override
    public String getPageName() {
        if (fromTransferRoomMaster) {
            return "IM_New_Host_List";
        }
        return "IM_At_List";
    }

    /**
     * Inflates the search bar as a list header. Tapping it opens ContactSearchListActivity with
     * search type 5, this room and the current mode, using request code 168, which
     * onActivityResult handles.
     */
    private void addSearchHeader() {
        View searchView = LayoutInflater.from(this).inflate(R.layout.im_search_top_view, null);
        searchView.findViewById(R.id.search_ll)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AliAnalytics.logUserMsgV3(getPageName(), "IM_Search_User", null);
                    Intent intent = new Intent(SelectUserActivity.this, ContactSearchListActivity.class);
                    intent.putExtra("im_contact_search_type", 5);
                    intent.putExtra("room_id", roomId);
                    intent.putExtra("im_from_transfer_room_master", fromTransferRoomMaster);
                    startActivityForResult(intent, 168);
                }
            });
        MonitorTextView iconText = (MonitorTextView)
                searchView.findViewById(R.id.search_icon);
        iconText.setText(R.string.str_search);
        mListView.addHeaderView(searchView);
    }

    /**
     * Only an OK result for request 168 that carries data is handled. In transfer mode this screen
     * simply finishes. In mention mode the picked uid (0 if missing) and nickname are passed on to
     * this screen's caller under the same keys as a direct tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 168 &&
                data != null) {
            String name = data.getStringExtra("im_room_user_nickname");
            long uid = data.getLongExtra("uid", 0);
            if(fromTransferRoomMaster) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.putExtra("im_room_user_nickname", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
