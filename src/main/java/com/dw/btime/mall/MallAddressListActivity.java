/*
 * Shows the user's mall shipping addresses in a list where they can pick one, mark one as default,
 * add, edit or delete addresses, and hands the pick back to the caller. onCreate shows any cached
 * addresses from MallMgr at once and asks for a refresh. The refreshed list and the delete result
 * come back as looper messages that call loadAddresses, which rebuilds items and reuses existing
 * rows by address id. Selection and default changes are kept in fields until finishWithResult,
 * which sends the default change to MallMgr and sets a result intent only when the pick or the
 * picked address changed.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallAddrItemView;
import com.dw.btime.mall.view.MallAddressItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for every MallAddrItemView row, so the onSetDefault,
 * onEdit and onDelete callbacks get the adapter position that getView gave to that row.
 */
public class MallAddressListActivity extends BaseActivity implements
        AbsListView.OnScrollListener,
        MallAddrItemView.OnAddrClickListener {
    private TitleBar titleBar;
    private View emptyView;
    private View progressView;
    private ListView listView;
    private AddressAdapter adapter;
    /**
     * This is the single list that the adapter reads. loadAddresses replaces it as a whole, while
     * the click handlers change its rows in place and then refresh the adapter.
     */
    private List<Common.Item> items;
    /**
     * This is the aid of the row currently checked. finishWithResult compares it with
     * initialSelectedAid to decide whether the caller gets a new selection.
     */
    private long selectedAid;
    /**
     * This is the JSON of the selected address that is returned as "select_location". It starts as
     * the caller's default location and is replaced when a row is picked or the selected address
     * is edited.
     */
    private String selectedLocationJson;
    /**
     * This is the selection found by matching against the order or the default location during a
     * normal load. It stays unchanged when the user picks a row, so a different pick counts as a
     * change.
     */
    private long initialSelectedAid;
    /**
     * This is set in onPause and cleared in onResume so that failed requests show no error toast
     * while the screen is in the background.
     */
    private boolean paused = false;
    /**
     * This is the aid the user has marked default on screen. It differs from originalDefaultAid
     * only until finishWithResult sends the update.
     */
    private long currentDefaultAid;
    /**
     * This is the aid the server data reports as default. It is passed as the first argument of
     * requestUpdateAddress when the default is changed.
     */
    private long originalDefaultAid;
    /**
     * This is set when the selected address itself was edited, so a result is returned even though
     * selectedAid is unchanged.
     */
    private boolean addressChanged = false;
    private MallOrder mallOrder;
    private String defaultLocationJson;
    private boolean isTempOrder = false;//用于mall的临时订单
    private boolean needsDefaultFix = false;//修复校正默认地址

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order id defaults to 0 when the intent came from the location-only buildIntent.
        long oid = getIntent().getLongExtra("id", 0);
        isTempOrder = getIntent().getBooleanExtra("is_temp_order", false);
        defaultLocationJson = getIntent().getStringExtra("extra_default_location");
        // The caller's location is the starting result. It is returned unchanged when no row is
        // picked and a result is still set.
        selectedLocationJson = defaultLocationJson;
        MallMgr mm = BTEngine.singleton().getMallMgr();
        if (isTempOrder) {
            mallOrder = mm.getTempMallOrder(oid);
        } else {
            mallOrder = mm.getMallOrder(oid);
        }
        setContentView(R.layout.list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mall_address_list_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Leaving by the title bar back button runs the same finish path as the hardware
                // back key, so any pending default change is still sent.
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(listView);
            }
        });
        titleBar.setRightTool(3);
        titleBar.setOnAddListener(new TitleBar.OnAddListener() {
            @Override
            public void onAdd(View v) {
                // The add button passes 0, whereas editing passes the aid of the row.
                openEditAddress(0);
            }
        });
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.list);
        listView.setSelector(new ColorDrawable(0xffffff));
        listView.setOnScrollListener(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, but the adapter and items do not. The
                // header count is subtracted so the position indexes items.
                selectItem((ListView) parent, view, position - listView.getHeaderViewsCount(), id);
            }
        });

        ArrayList<MallAddress> addresses = mm.getAddresses();
        // The spinner is shown only when there is nothing cached to show. Otherwise the cached
        // list appears at once and is updated quietly when the refresh message arrives.
        if (addresses == null || addresses.isEmpty()) {
            setProgressState(1);
        } else {
            loadAddresses(false);
            setProgressState(0);
        }
        // The refresh runs on every create, even when cached data was shown. Its outcome comes
        // back through the "/mall/receiver/address/list/get" receiver.
        mm.refreshAddresses();

        AliAnalytics.logMallV3(getPageName(), null, null);
    }
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/receiver/address/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Both the success and failure paths end the initial spinner.
                setProgressState(0);
                if (isMessageOK(msg)) {
                    loadAddresses(false);
                } else {
                    // With no rows on screen, the empty view is shown in its refresh form. With
                    // rows already shown, only an error toast appears, and only while in the
                    // foreground.
                    if (items == null || items.isEmpty()) {
                        updateEmptyView(true, true);
                    } else if (!paused) {
                        CommonUI.showError(MallAddressListActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/mall/address/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // The flag is raised before reloading so that loadAddresses can promote the
                    // one remaining address after a delete. loadAddresses clears the flag after a
                    // single use.
                    needsDefaultFix = true;
                    loadAddresses(false);
                } else {
                    if (items == null || items.isEmpty()) {
                        updateEmptyView(true, true);
                    } else if (!paused) {
                        CommonUI.showError(MallAddressListActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (items != null) {
            items.clear();
        }
        adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits change nothing. Only the address editor's request code is handled here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_CREATE_ADDRESS) {
            // An edited address comes back with its id. Its row is swapped for a new item built
            // from MallMgr's copy, while the row's selected and default flags are kept, so the
            // list order and the user's picks stay the same.
            if (data != null) {
                long aid = data.getLongExtra("id", 0);
                MallAddress address = BTEngine.singleton().getMallMgr().getAddress(aid);
                if (address != null && items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        Common.Item tmp = items.get(i);
                        if (tmp != null && tmp.type == 0) {
                            MallAddressItem addressItem = (MallAddressItem) tmp;
                            if (addressItem.aid == aid) {
                                // Editing the selected address changes what must be returned, so
                                // its JSON is refreshed and the change is flagged for
                                // finishWithResult.
                                if (aid == selectedAid) {
                                    addressChanged = true;
                                    this.selectedLocationJson = address.getJsonData();
                                }
                                MallAddressItem item = new MallAddressItem(address, 0);
                                item.isSelected = addressItem.isSelected;
                                item.isDefault = addressItem.isDefault;
                                items.set(i, item);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // Only the first row with that aid is replaced. If no row matches,
                                // the list is left as it is.
                                return;
                            }
                        }
                    }
                }
            } else {
                // When no data comes back, the list is reloaded with selectFirst set, which marks
                // addresses that have no existing row as selected.
                loadAddresses(true);
            }
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and goes through finishWithResult rather than the default
        // finish, so the result and the default update are not skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Moves the first address flagged default to index 0 and keeps the order of the others. The
     * passed list is changed in place and returned. For example, [A, B(default), C] becomes [B, A,
     * C], while a list whose default is already first, or has none, is returned as it was.
     */
    private ArrayList<MallAddress> moveDefaultToFront(ArrayList<MallAddress> addresses) {
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                MallAddress tmp = addresses.get(i);
                if (tmp == null || tmp.getIsDefault() == null || !tmp.getIsDefault()) {
                    continue;
                }
                if (i > 0) {
                    addresses.remove(i);
                    addresses.add(0, tmp);
                }
                break;
            }
        }
        return addresses;
    }

    private void loadAddresses(boolean selectFirst) {
        // This must be read before the loop, because the loop rewrites originalDefaultAid and
        // currentDefaultAid.
        boolean pendingDefault = originalDefaultAid != currentDefaultAid;
        ArrayList<MallAddress> addresses = BTEngine.singleton().getMallMgr().getAddresses();
        addresses = moveDefaultToFront(addresses);
        List<Common.Item> list = new ArrayList<>();
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                MallAddress tmp = addresses.get(i);
                if (tmp != null) {
                    MallAddressItem item = null;
                    // An address without an id gets aid -1 and can still match an old row with aid
                    // -1.
                    long aid = -1l;
                    if (tmp.getId() != null) {
                        aid = tmp.getId();
                    }
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) != null && items.get(j).type == 0) {
                                MallAddressItem tmpItem = (MallAddressItem) items.get(j);
                                if (tmpItem.aid == aid) {
                                    tmpItem.update(tmp);
                                    if (selectFirst) {
                                        //清除原地址选中的状态
                                        tmpItem.isSelected = false;
                                    }
                                    // A matched old row is taken out of the old list, so each old
                                    // row is reused at most once even when two addresses share an
                                    // aid.
                                    items.remove(j);
                                    item = tmpItem;
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new MallAddressItem(tmp, 0);
                        // Every address without an existing row is marked selected here. When
                        // there are several, selectedAid and selectedLocationJson end up holding
                        // the last one.
                        if (selectFirst) {
                            //新的地址项设为选中
                            item.isSelected = true;
                            selectedAid = aid;
                            selectedLocationJson = tmp.getJsonData();
                        }
                    }
                    // In a normal load, the selection is worked out again by comparing each
                    // address with the order receiver or the default location. Setting
                    // initialSelectedAid too means a match found this way is not reported as a
                    // change by the user.
                    if (!selectFirst) {
                        item.isSelected = isSelectedAddress(tmp);
                        if (item.isSelected) {
                            selectedAid = aid;
                            initialSelectedAid = aid;
                        }
                    }
                    // Without a pending default change both default ids are set to the same aid
                    // here, so finishing sends no default update for what this load reports. A
                    // pending change is kept and its row stays marked default.
                    if (pendingDefault) {
                        if (tmp.getIsDefault() != null && tmp.getIsDefault()) {
                            originalDefaultAid = aid;
                        }
                        item.isDefault = aid == currentDefaultAid;
                    } else if (item.isDefault) {
                        currentDefaultAid = aid;
                        originalDefaultAid = aid;
                    }
                    list.add(item);
                }
            }
        }
        // After a delete, a single remaining address is shown as default and selected. Only the
        // row flags change here; the aid fields are left as they were.
        if (needsDefaultFix) {
            if (list.size() == 1 && list.get(0) != null) {
                ((MallAddressItem) list.get(0)).isDefault = true;
                ((MallAddressItem) list.get(0)).isSelected = true;
            }
            needsDefaultFix = false;
        }
        items = list;
        if (adapter == null) {
            adapter = new AddressAdapter(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view shows when the load produced no rows. The refresh flag is false because
        // this is not a failure.
        if (items == null || items.size() <= 0) {
            updateEmptyView(true, false);
        } else {
            updateEmptyView(false, false);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the address's JSON and compares it with the order's receiver when an order was
     * loaded, or else with the parsed default location JSON. There is no reference when neither
     * exists, and then nothing is selected. A parse failure leaves a null that isSameLocation
     * treats as no match.
     */
    private boolean isSelectedAddress(MallAddress address) {
        Location addressLocation;
        Gson gson = GsonUtil.createGson();
        if (address != null) {
            Location location = null;
            try {
                location = gson.fromJson(address.getJsonData(), Location.class);
            } catch (Exception ignored) {
            }
            if (mallOrder != null) {
                addressLocation = mallOrder.getReceiver();
            } else if (!TextUtils.isEmpty(defaultLocationJson)) {
                try {
                    addressLocation = gson.fromJson(defaultLocationJson, Location.class);
                } catch (Exception ignored) {
                    addressLocation = null;
                }
            } else {
                return false;
            }
            return isSameLocation(addressLocation, location);
        } else {
            return false;
        }
    }

    /**
     * Returns true only when both locations exist and all eight text fields match. An empty string
     * and null count as equal. Otherwise the comparison is an exact, case-sensitive equals, so a
     * city "Beijing" against "beijing" is not a match, while a zip of "" against null is.
     */
    private boolean isSameLocation(Location addressLocation, Location location) {
        if (addressLocation == null && location != null) {
            return false;
        }
        if (addressLocation != null && location == null) {
            return false;
        }
        if (addressLocation == null && location == null) {
            return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getAddress())) {
            if (!addressLocation.getAddress().equals(location.getAddress()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getAddress()))
                return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getCity())) {
            if (!addressLocation.getCity().equals(location.getCity()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getCity()))
                return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getCountry())) {
            if (!addressLocation.getCountry().equals(location.getCountry()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getCountry()))
                return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getDistrict())) {
            if (!addressLocation.getDistrict().equals(location.getDistrict()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getDistrict()))
                return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getName())) {
            if (!addressLocation.getName().equals(location.getName()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getName()))
                return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getPhone())) {
            if (!addressLocation.getPhone().equals(location.getPhone()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getPhone()))
                return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getProvince())) {
            if (!addressLocation.getProvince().equals(location.getProvince()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getProvince()))
                return false;
        }
        if (!TextUtils.isEmpty(addressLocation.getZip())) {
            if (!addressLocation.getZip().equals(location.getZip()))
                return false;
        } else {
            if (!TextUtils.isEmpty(location.getZip()))
                return false;
        }
        return true;
    }

    private void selectItem(ListView lv, View itemView, int position, long id) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        // The switch handles only type 0 address rows, so clicks on any other item type do
        // nothing.
        Common.Item item = (Common.Item) adapter.getItem(position);
        switch (item.type) {
            case 0: {
                long aid = ((MallAddressItem) item).aid;
                // Clicking the row that is already selected skips the update but still finishes
                // below, so it returns without setting a new result.
                if (selectedAid != aid) {
                    selectedAid = aid;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            Common.Item tmp = items.get(i);
                            if (tmp != null && tmp.type == 0) {
                                MallAddressItem tmpItem = (MallAddressItem) tmp;
                                if (tmpItem.aid == aid) {
                                    tmpItem.isSelected = true;
                                    selectedLocationJson = tmpItem.jsonData;
                                } else {
                                    tmpItem.isSelected = false;
                                }
                            }
                        }
                    }
                    refreshAdapter();
                }
                finishWithResult();
                break;
            }
        }
    }

    private void setProgressState(int state) {
        switch (state) {
            // Only states 1 (visible) and 3 (unchanged) differ. Every other value hides the
            // spinner, including the 0 used after loading.
            case 1:
                progressView.setVisibility(View.VISIBLE);
                break;
            case 3:
                // state 3 leaves the progress view unchanged
                break;
            case 2:
                progressView.setVisibility(View.GONE);
                break;
            default:
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    private void finishWithResult() {
        // A default change made with the star control is sent only here, once, on leaving,
        // whichever exit path is taken.
        if (originalDefaultAid != currentDefaultAid) {
            setAddressAsDefault(currentDefaultAid);
        }
        // When neither the pick nor the picked address changed, no result is set, so the caller
        // receives Android's default RESULT_CANCELED.
        if (initialSelectedAid != selectedAid || addressChanged) {
            Intent intent = new Intent();
            intent.putExtra("id", selectedAid);
            intent.putExtra("select_location", selectedLocationJson);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void updateEmptyView(boolean needShow, boolean refresh) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, needShow, refresh);
    }

    @Override
    public void onSetDefault(int position) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        Common.Item item = (Common.Item) adapter.getItem(position);
        switch (item.type) {
            case 0: {
                long aid = ((MallAddressItem) item).aid;
                // Only the on-screen state changes here. The row flags are matched by comparing
                // the loop index with position, which works because adapter positions index items
                // directly. The request to the server waits for finishWithResult.
                if (currentDefaultAid != aid) {
                    currentDefaultAid = aid;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            Common.Item tmp = items.get(i);
                            if (tmp != null && tmp.type == 0) {
                                MallAddressItem tmpItem = (MallAddressItem) tmp;
                                if (position == i) {
                                    tmpItem.isDefault = true;
                                } else {
                                    tmpItem.isDefault = false;
                                }
                            }
                        }
                    }
                    refreshAdapter();
                }
                break;
            }
        }
    }

    @Override
    public void onEdit(int position) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        Common.Item item = (Common.Item) adapter.getItem(position);
        switch (item.type) {
            case 0: {
                MallAddressItem addressItem = (MallAddressItem) item;
                openEditAddress(addressItem.aid);
                break;
            }
        }
    }

    @Override
    public void onDelete(int position) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        Common.Item item = (Common.Item) adapter.getItem(position);
        switch (item.type) {
            case 0: {
                MallAddressItem itemView = (MallAddressItem) item;
                // The row that is currently selected cannot be deleted, and a tip is shown
                // instead. Other rows go to a confirmation dialog.
                if (itemView.isSelected) {
                    CommonUI.showTipInfo(this, R.string.str_mall_address_list_delete_select_prompt);
                } else {
                    confirmDelete(itemView.aid);
                }
                break;
            }
        }
    }

    private void setAddressAsDefault(long aid) {
        MallMgr mm = BTEngine.singleton().getMallMgr();
        MallAddress address = mm.getAddress(aid);
        if (address != null) {
            // The cached address is flagged default before it is sent. The previous default's id
            // goes with it as the first argument.
            address.setIsDefault(true);
            mm.requestUpdateAddress(originalDefaultAid, address);
        }
    }

    private void confirmDelete(final long aid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_address_list_delete_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The wait dialog shown here is hidden by the "/mall/address/remove"
                        // receiver, whatever the result.
                        BTEngine.singleton().getMallMgr().requestDeleteAddress(aid);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void openEditAddress(long aid) {
        Intent intent = new Intent(this, MallCreateAddressActivity.class);
        intent.putExtra("id", aid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_CREATE_ADDRESS);
    }

    /**
     * This path carries no order id, so the selection is matched against this JSON unless onCreate
     * still finds an order for id 0.
     */
    public static Intent buildIntent(Context context, String defaultLocationJson) {
        Intent intent = new Intent(context, MallAddressListActivity.class);
        intent.putExtra("extra_default_location", defaultLocationJson);
        intent.putExtra("is_temp_order", false);
        return intent;
    }

    /**
     * This path carries no default location, so selectedLocationJson starts as null and the
     * selection is matched against the order's receiver.
     */
    public static Intent buildIntent(Context context, long oid, boolean isTempOrder) {
        Intent intent = new Intent(context, MallAddressListActivity.class);
        intent.putExtra("id", oid);
        intent.putExtra("is_temp_order", isTempOrder);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Mall_Address_List";
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The adapter reads the activity's items field on every call, so replacing items and then
     * calling notifyDataSetChanged is enough to show a new list.
     */
    class AddressAdapter extends BaseAdapter {
        private Context context;

        public AddressAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list give null, which every click callback checks
            // before casting.
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, because rows are looked up by index and not by aid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            if (item == null) {
                return null;
            }
            View view = null;
            // Only type 0 rows get a new view. Recycled views are reused as they are, which works
            // because there is a single view type.
            if (convertView == null) {
                switch (item.type) {
                    case 0: {
                        view = new MallAddrItemView(context);
                        break;
                    }
                }
            } else {
                view = convertView;
            }
            switch (item.type) {
                case 0: {
                    MallAddressItem addressItem = (MallAddressItem) item;
                    try {
                        ((MallAddrItemView) view).setInfo(addressItem, position);
                        ((MallAddrItemView) view).setOnAddrClickListener(MallAddressListActivity.this);
                    } catch (ClassCastException e) {
                    }
                    break;
                }
            }
            return view;
        }
    }
}
