/*
 * Lets the user create a new shipping address or edit a stored one, then sends an add or update
 * request through the mall manager and closes the screen when the matching reply arrives. onCreate
 * prefills the fields from the stored address JSON and starts loadAreaItems, which ends in
 * uiHandler on the main thread. uiHandler builds the three wheel-item maps, turns the stored
 * region names into ids and only then creates the region dialog. The dialog's onSelected callback
 * writes provinceId, cityId and districtId, which saveAddress later turns back into titles. The
 * saving flag blocks repeat requests until a reply or a failed check resets it.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.AreaItem;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.view.dialog.BTAddressChoiceDialog;
import com.dw.btime.view.dialog.BTWheelView;

import java.util.ArrayList;
import java.util.HashMap;

public class MallCreateAddressActivity extends BaseActivity implements
        BTAddressChoiceDialog.OnAdderssSelectedListener {
    private View progressView;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText zipInput;
    private TextView districtView;
    private EditText addressInput;
    private TitleBar titleBar;

    /**
     * Area data from the mall manager: all provinces, plus cities and districts grouped by the id
     * of their parent province or city. These are re-read on the main thread in uiHandler.
     */
    private ArrayList<AreaItem> provinces;
    private SparseArrayCompat<ArrayList<AreaItem>> cities;
    private SparseArrayCompat<ArrayList<AreaItem>> areas;
    /**
     * Wheel rows for the region dialog, filled by buildWheelItems. The city map is keyed by
     * province id and the district map by city id, matching the keys of cities and areas.
     */
    private ArrayList<BTWheelView.WheelItem> provinceWheelItems;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityWheelItems;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> districtWheelItems;
    private BTAddressChoiceDialog addressDialog;
    /**
     * -1 means no region is chosen. The ids come from stored names in uiHandler or from the dialog
     * in onSelected, and they are always read in province, city, district order.
     */
    private int provinceId = -1;
    private int cityId = -1;
    private int districtId = -1;
    /**
     * Stays 0 when the intent carries no "id" extra. saveAddress picks edit or add by whether the
     * manager finds an address for this id, not by its sign.
     */
    private long addressId;
    /**
     * Set when a save starts and cleared on every failed check, on an empty stored location, and
     * on an error reply. On success it stays set while the activity finishes, so a second tap
     * sends nothing.
     */
    private boolean saving = false;
    private Thread areaLoadThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any positive id switches the title to the edit wording. The fields below are filled only
        // if the manager really has that address.
        addressId = getIntent().getLongExtra("id", 0);
        setContentView(R.layout.mall_create_address);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (addressId > 0) {
            titleBar.setTitle(getResources().getString(R.string.str_title_bar_title_edit) +
                    getResources().getString(R.string.str_mall_create_address));
        } else {
            titleBar.setTitle(getResources().getString(R.string.str_title_bar_rbtn_add) +
                    getResources().getString(R.string.str_mall_create_address));
        }
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                exitPage();
            }
        });
        titleBar.setRightTool(6);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View view) {
                saveAddress(addressId);
            }
        });

        progressView = findViewById(R.id.progress);
        nameInput = (EditText) findViewById(R.id.et_name);
        // Names are capped at 25 characters. The cursor stays hidden until the field is first
        // touched.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameInput.setCursorVisible(false);
        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.et_name:
                        nameInput.setCursorVisible(true);
                        break;
                }
                // Returning false lets the EditText still handle the touch normally, so focus and
                // caret placement keep working.
                return false;
            }
        });
        phoneInput = (EditText) findViewById(R.id.et_phone);
        zipInput = (EditText) findViewById(R.id.et_zip);
        districtView = (TextView) findViewById(R.id.et_district);
        addressInput = (EditText) findViewById(R.id.et_address);
        districtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does nothing until uiHandler has built the dialog, because
                // showAddressDialog checks for null.
                showAddressDialog();
            }
        });

        MallMgr mgr = BTEngine.singleton().getMallMgr();
        MallAddress address = mgr.getAddress(addressId);
        if (address != null) {
            Location location = null;
            try {
                // A parse failure is swallowed and leaves location null, so the form just stays
                // empty.
                location = GsonUtil.createGson().fromJson(address.getJsonData(), Location.class);
            } catch (Exception e) {
            }
            if (location != null) {
                if (!TextUtils.isEmpty(location.getName())) {
                    nameInput.setText(location.getName());
                    nameInput.setSelection(location.getName().length());
                } else {
                    nameInput.setText("");
                }
                if (!TextUtils.isEmpty(location.getPhone())) {
                    phoneInput.setText(location.getPhone());
                    phoneInput.setSelection(location.getPhone().length());
                } else {
                    phoneInput.setText("");
                }
                if (!TextUtils.isEmpty(location.getZip())) {
                    zipInput.setText(location.getZip());
                    zipInput.setSelection(location.getZip().length());
                } else {
                    zipInput.setText("");
                }
                // Only non-empty parts are joined, each with one space between. For example, a
                // province "P", an empty city and a district "D" give "P D".
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(location.getProvince())) {
                    sb.append(location.getProvince());
                }
                if (!TextUtils.isEmpty(location.getCity())) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(location.getCity());
                }
                if (!TextUtils.isEmpty(location.getDistrict())) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(location.getDistrict());
                }
                if (!TextUtils.isEmpty(sb.toString())) {
                    districtView.setText(sb.toString());
                } else {
                    districtView.setText("");
                }
                if (!TextUtils.isEmpty(location.getAddress())) {
                    addressInput.setText(location.getAddress());
                    addressInput.setSelection(location.getAddress().length());
                } else {
                    addressInput.setText("");
                }
            }
        }

        // The area lists are loaded first, and a server refresh is then requested if the manager
        // asks for one. The handler reads whatever the manager holds at the moment it runs.
        loadAreaItems();
        if (mgr.needRefreshAreaItems()) {
            mgr.requestMallAreaItems();
        }

        AliAnalytics.logMallV3(getPageName(),null,null);
    }

    @Override
    public String getPageName() {
        return "Mall_Edit_Address";
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/address/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Intent intent = new Intent();
                    // On update success the caller gets the edited id back. The add branch below
                    // returns RESULT_OK with no extras.
                    intent.putExtra("id", addressId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Clearing the flag lets the user retry after the error is shown.
                    saving = false;
                    CommonUI.showError(MallCreateAddressActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/mall/address/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    saving = false;
                    CommonUI.showError(MallCreateAddressActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wheel lists are only appended to in buildWheelItems, so they are emptied here along
        // with releasing the dialog.
        if (provinceWheelItems != null) {
            provinceWheelItems.clear();
            provinceWheelItems = null;
        }
        if (cityWheelItems != null) {
            cityWheelItems.clear();
            cityWheelItems = null;
        }
        if (districtWheelItems != null) {
            districtWheelItems.clear();
            districtWheelItems = null;
        }
        if (addressDialog != null) {
            addressDialog.destory();
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * Checks that every area collection is present and non-empty. If any is missing, a worker
     * thread fills the manager synchronously and then posts message 0. Otherwise message 0 is
     * posted at once. Either way, wheel building and dialog setup run later on the main thread,
     * not inside this call.
     */
    private void loadAreaItems() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        provinces = mgr.getProvinces();
        cities = mgr.getCities();
        areas = mgr.getAreas();
        if (provinces == null || provinces.isEmpty()
                || cities == null || cities.size() == 0
                || areas == null || areas.size() == 0) {
            areaLoadThread = new Thread() {
                @Override
                public void run() {
                    BTEngine.singleton().getMallMgr().initAreaItemsSync();
                    // uiHandler is an instance field initializer, so it already exists when
                    // onCreate calls this. The check only guards against a null.
                    if (uiHandler != null) {
                        Message msg = uiHandler.obtainMessage(0);
                        uiHandler.sendMessage(msg);
                    }
                }
            };
            areaLoadThread.start();
        } else {
            setProgressVisible(false);
            if (uiHandler != null) {
                Message msg = uiHandler.obtainMessage(0);
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A no-arg Handler binds to the looper of the thread that builds the activity, which is the
     * main thread. That is why views can be touched inside handleMessage even when the message
     * comes from the worker thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                MallMgr areaMgr = BTEngine.singleton().getMallMgr();
                // The collections are re-read here because the worker thread may have just filled
                // the manager after loadAreaItems saw them empty.
                provinces = areaMgr.getProvinces();
                cities = areaMgr.getCities();
                areas = areaMgr.getAreas();
                buildWheelItems();
                MallAddress address = BTEngine.singleton().getMallMgr().getAddress(addressId);
                if (address != null) {
                    Location location = null;
                    try {
                        location = GsonUtil.createGson().fromJson(address.getJsonData(),
                                Location.class);
                    } catch (Exception e) {
                    }
                    if (location != null) {
                        // The order matters: findCityId searches only the cities of provinceId,
                        // and findDistrictId searches only the districts of cityId. If the
                        // province name is not found, all three ids stay -1.
                        provinceId = findProvinceId(location.getProvince());
                        cityId = findCityId(location.getCity());
                        districtId = findDistrictId(location.getDistrict());
                    }
                }
                createAddressDialog();
                setProgressVisible(false);
                // The worker has already finished its work by the time its message arrives.
                // Dropping the reference lets a later load start a new thread.
                if (areaLoadThread != null) {
                    areaLoadThread.interrupt();
                    areaLoadThread = null;
                }
            }
        }
    };

    /**
     * Walks provinces, then each province's cities, then each city's districts, adding one wheel
     * row per non-null item. A null id is treated as 0. For example, province 11 with cities 1101
     * and 1102 gives cityWheelItems {11: [1101, 1102]}, and the districts of 1101 go under key
     * 1101 in districtWheelItems. A province with no cities still gets a province row but no city
     * entry.
     */
    private void buildWheelItems() {
        if (provinces != null && cities != null && areas != null) {
            for (AreaItem province : provinces) {
                if (province == null) {
                    continue;
                }
                if (provinceWheelItems == null) {
                    provinceWheelItems = new ArrayList<BTWheelView.WheelItem>();
                }
                provinceWheelItems.add(new BTWheelView.WheelItem(province));
                int province_id = 0;
                if (province.getId() != null) {
                    province_id = province.getId();
                }
                ArrayList<AreaItem> cityItems = cities.get(province_id);
                if (cityItems != null && !cityItems.isEmpty()) {
                    for (AreaItem city : cityItems) {
                        if (city == null) {
                            continue;
                        }
                        if (cityWheelItems == null) {
                            cityWheelItems = new HashMap<Integer, ArrayList<BTWheelView.WheelItem>>();
                        }
                        ArrayList<BTWheelView.WheelItem> subCityWheels = cityWheelItems.get(province_id);
                        if (subCityWheels == null) {
                            subCityWheels = new ArrayList<BTWheelView.WheelItem>();
                        }
                        subCityWheels.add(new BTWheelView.WheelItem(city));
                        // The remove and put pair stores the same list back under the same key, so
                        // the net effect is the same as a single put.
                        cityWheelItems.remove(province_id);
                        cityWheelItems.put(province_id, subCityWheels);
                        int city_id = 0;
                        if (city.getId() != null) {
                            city_id = city.getId();
                        }
                        ArrayList<AreaItem> districts = areas.get(city_id);
                        if (districts != null && !districts.isEmpty()) {
                            for (AreaItem district : districts) {
                                if (district == null) {
                                    continue;
                                }
                                if (districtWheelItems == null) {
                                    districtWheelItems = new HashMap<Integer, ArrayList<BTWheelView.WheelItem>>();
                                }
                                ArrayList<BTWheelView.WheelItem> subDistrictWheels = districtWheelItems.get(city_id);
                                if (subDistrictWheels == null) {
                                    subDistrictWheels = new ArrayList<BTWheelView.WheelItem>();
                                }
                                subDistrictWheels.add(new BTWheelView.WheelItem(district));
                                districtWheelItems.remove(city_id);
                                districtWheelItems.put(city_id, subDistrictWheels);
                            }
                        }
                    }
                }
            }
        }
    }

    private void createAddressDialog() {
        if (addressDialog == null) {
            // The dialog is created once and reused. Each time it is shown, showAddressDialog
            // passes it fresh data and the current ids.
            addressDialog = new BTAddressChoiceDialog(MallCreateAddressActivity.this, true);
            addressDialog.setOnAdderssSelectedListener(MallCreateAddressActivity.this);
        }
    }

    private void showAddressDialog() {
        if (addressDialog != null) {
            // The current ids are passed so the wheels open on the last choice, or on the stored
            // address when editing.
            addressDialog.setData(provinceWheelItems, cityWheelItems, districtWheelItems,
                    provinceId, cityId, districtId);
            addressDialog.show();
        }
    }

    private void setProgressVisible(boolean isVisible) {
        if (progressView != null) {
            if (isVisible) {
                // Visibility is changed only when it differs from the wanted state, so repeat
                // calls are harmless.
                if (progressView.getVisibility() == View.GONE ||
                        progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the id of the first province whose title exactly equals name. It returns -1 for an
     * empty name, no match, or a match with a null id.
     */
    private int findProvinceId(String name) {
        if (!TextUtils.isEmpty(name) && provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                AreaItem item = provinces.get(i);
                if (item != null && name.equals(item.getTitle()) && item.getId() != null) {
                    return item.getId();
                }
            }
        }
        return -1;
    }

    private int findCityId(String name) {
        if (!TextUtils.isEmpty(name) && cities != null) {
            // Looks only among the cities of the current provinceId. With provinceId -1 there is
            // normally no such key, so the SparseArrayCompat lookup returns null and the result is
            // -1.
            ArrayList<AreaItem> items = cities.get(provinceId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null && name.equals(item.getTitle()) && item.getId() != null) {
                        return item.getId();
                    }
                }
            }
        }
        return -1;
    }

    private int findDistrictId(String name) {
        if (!TextUtils.isEmpty(name) && areas != null) {
            // Looks only among the districts of the current cityId, so the city must be resolved
            // first.
            ArrayList<AreaItem> items = areas.get(cityId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null && name.equals(item.getTitle()) && item.getId() != null) {
                        return item.getId();
                    }
                }
            }
        }
        return -1;
    }

    private AreaItem findProvince(int id) {
        if (provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                AreaItem item = provinces.get(i);
                // getId() is an Integer, and comparing it with an int unboxes it. The null check
                // comes first to avoid a NullPointerException.
                if (item != null && item.getId() != null && item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    private AreaItem findCity(int id) {
        if (cities != null) {
            // Like findCityId, this is scoped to provinceId. A city id is found only while the
            // matching province is selected.
            ArrayList<AreaItem> items = cities.get(provinceId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null && item.getId() != null && item.getId() == id) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private AreaItem findDistrict(int id) {
        if (areas != null) {
            ArrayList<AreaItem> items = areas.get(cityId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null && item.getId() != null && item.getId() == id) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks run in order: name, phone present, phone format, region text, street address. The
     * first failure shows a tip, resets saving and stops. The zip code is optional. The id
     * parameter is not read here, since the code uses the addressId field.
     */
    private void saveAddress(long id) {
        if (saving) {
            return;
        }
        saving = true;
        String name = "";
        String phone = "";
        String zip = "";
        String province = "";
        String city = "";
        String district = "";
        String address = "";

        if (nameInput != null) {
            name = nameInput.getText().toString().trim();
        }
        if (TextUtils.isEmpty(name)) {
            saving = false;
            CommonUI.showTipInfo(this, R.string.str_mall_create_address_name_tip);
            // nameInput is dereferenced here without the null check used above. In practice it is
            // set in onCreate before any save is possible.
            nameInput.requestFocus();
            return;
        }

        if (phoneInput != null) {
            phone = phoneInput.getText().toString().trim();
        }
        if (TextUtils.isEmpty(phone)) {
            saving = false;
            CommonUI.showTipInfo(this, R.string.str_mall_create_address_phone_tip);
            phoneInput.requestFocus();
            return;
        }
        if (!RegexUtils.isValidPhoneNum(phone)) {
            saving = false;
            CommonUI.showTipInfo(this, R.string.str_mall_create_address_phone_tip_1);
            phoneInput.requestFocus();
            return;
        }

        String district_text = "";
        if (districtView != null) {
            district_text = districtView.getText().toString().trim();
        }
        // This checks the displayed text, not the ids. Prefilled text passes even when the stored
        // names could not be matched to ids; an edit then keeps the stored names.
        if (TextUtils.isEmpty(district_text)) {
            saving = false;
            CommonUI.showTipInfo(this, R.string.str_mall_create_address_district_tip);
            return;
        }
        if (addressInput != null) {
            address = addressInput.getText().toString().trim();
        }
        if (TextUtils.isEmpty(address)) {
            saving = false;
            CommonUI.showTipInfo(this, R.string.str_mall_create_address_address_tip);
            addressInput.requestFocus();
            return;
        }

        if (zipInput != null) {
            zip = zipInput.getText().toString().trim();
        }

        // Titles come from the ids picked in the dialog or resolved at load. An id that matches
        // nothing leaves that part as an empty string.
        AreaItem provinceItem = findProvince(provinceId);
        if (provinceItem != null) {
            province = provinceItem.getTitle();
        }
        AreaItem cityItem = findCity(cityId);
        if (cityItem != null) {
            city = cityItem.getTitle();
        }
        AreaItem districtItem = findDistrict(districtId);
        if (districtItem != null) {
            district = districtItem.getTitle();
        }

        MallMgr mgr = BTEngine.singleton().getMallMgr();
        MallAddress existAddress = mgr.getAddress(addressId);
        if (existAddress != null) {
            Location location = null;
            try {
                location = GsonUtil.createGson().fromJson(existAddress.getJsonData(),
                        Location.class);
            } catch (Exception e) {
            }
            if (location != null) {
                // If the province could not be resolved, all three region parts fall back to the
                // stored names, so a mix of new and old parts is never saved.
                if (provinceItem == null) {
                    province = location.getProvince() != null ? location.getProvince() : "";
                    city = location.getCity() != null ? location.getCity() : "";
                    district = location.getDistrict() != null ? location.getDistrict() : "";
                }
                boolean changed = false;
                // String.equals returns false against a null stored value. So a stored zip of null
                // with an empty zip field counts as a change and triggers an update.
                if (!name.equals(location.getName())) {
                    changed = true;
                }
                if (!changed && !phone.equals(location.getPhone())) {
                    changed = true;
                }
                if (!changed && !zip.equals(location.getZip())) {
                    changed = true;
                }
                if (!changed && !province.equals(location.getProvince())) {
                    changed = true;
                }
                if (!changed && !city.equals(location.getCity())) {
                    changed = true;
                }
                if (!changed && !district.equals(location.getDistrict())) {
                    changed = true;
                }
                if (!changed && !address.equals(location.getAddress())) {
                    changed = true;
                }
                // An unchanged edit just finishes without any request and without setting a
                // result, so the caller sees the default canceled result.
                if (changed) {
                    Location newLocation = new Location();
                    newLocation.setProvince(province);
                    newLocation.setCity(city);
                    newLocation.setDistrict(district);
                    newLocation.setName(name);
                    newLocation.setPhone(phone);
                    newLocation.setAddress(address);
                    newLocation.setZip(zip);
                    String jsonData = "";
                    try {
                        jsonData = GsonUtil.createGson().toJson(newLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If serialization fails, the empty string from above is what gets sent.
                    existAddress.setJsonData(jsonData);
                    // The existing MallAddress object is updated in place and sent. The reply
                    // arrives on "/mall/address/update", handled in onRegisterMessageReceiver.
                    mgr.requestUpdateAddress(0, existAddress);
                    showWaitDialog();
                } else {
                    finish();
                }
            } else {
                // A stored address whose JSON cannot be parsed makes Save do nothing except
                // re-enable saving.
                saving = false;
            }
        } else {
            MallAddress mallAddress = new MallAddress();
            // A new address is tied to the current user's id. The reply comes back on
            // "/mall/address/add".
            mallAddress.setUid(BTEngine.singleton().getUserMgr().getUID());
            Location location = new Location();
            location.setProvince(province);
            location.setCity(city);
            location.setDistrict(district);
            location.setName(name);
            location.setPhone(phone);
            location.setAddress(address);
            location.setZip(zip);
            String jsonData = "";
            try {
                jsonData = GsonUtil.createGson().toJson(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mallAddress.setJsonData(jsonData);
            mgr.requestAddAddress(mallAddress);
            showWaitDialog();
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

    /**
     * A negative id from the dialog keeps the previous choice for that level. The fields are
     * assigned before the lookups because findCity and findDistrict scope their search by
     * this.provinceId and this.cityId.
     */
    @Override
    public void onSelected(int provinceId, int cityId, int districtId) {
        if (provinceId >= 0) {
            this.provinceId = provinceId;
        }
        if (cityId >= 0) {
            this.cityId = cityId;
        }
        if (districtId >= 0) {
            this.districtId = districtId;
        }
        String province = "";
        AreaItem provinceItem = findProvince(this.provinceId);
        if (provinceItem != null) {
            province = provinceItem.getTitle();
        }
        String city = "";
        AreaItem cityItem = findCity(this.cityId);
        if (cityItem != null) {
            city = cityItem.getTitle();
        }
        String district = "";
        AreaItem districtItem = findDistrict(this.districtId);
        if (districtItem != null) {
            district = districtItem.getTitle();
        }
        if (districtView != null) {
            StringBuilder sb = new StringBuilder();
            // Unlike the prefill in onCreate, this always puts spaces between the three parts. For
            // example, a found province "P" with no city or district shows "P" followed by two
            // spaces, which still passes the trimmed emptiness check in saveAddress.
            sb.append(province);
            sb.append(" ");
            sb.append(city);
            sb.append(" ");
            sb.append(district);
            districtView.setText(sb.toString());
        }
    }
}
