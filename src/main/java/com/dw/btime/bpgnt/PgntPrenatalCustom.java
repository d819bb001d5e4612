/*
 * Lets the user pick or name a custom prenatal care entry and hands the choice back to the calling
 * screen as an activity result. Launch extras choose one of three modes. Naming mode edits a
 * single name and returns it. Pick mode lists either care indexes or care items: it shows the
 * cached copy from PregnantMgr first, then rebuilds the list through updateList when the refresh
 * answer reaches the message receivers. A key typed in the search field drives CustomFilter, which
 * narrows the shared items list or, when nothing matches, offers a row that adds the typed key; a
 * picked row is checked against the launch entries and returned as one JSON object.
 */
package com.dw.btime.bpgnt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareIndexListRes;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PgntPrenatalCustom extends BaseActivity {
    private TitleBar titleBar;

    /**
     * True when the list holds care indexes, false for care items. It decides the parser, the
     * duplicate check, the JSON builder and the page name.
     */
    private boolean isIndex;
    /**
     * Naming mode. Only the name editor is shown and Save returns the trimmed name instead of a
     * list entry.
     */
    private boolean isAdd = false;
    /**
     * Entries already chosen on the calling screen, parsed from the launch JSON. They are read
     * only by hasIndex and hasItem for the duplicate checks.
     */
    private List<PrenatalCareIndex> indexes;
    private List<PrenatalCareItem> careItems;

    private EditText nameEdit;
    private TextView indexNameView;
    private EditText indexValueEdit;
    private ImageView clearButton;
    private View progressView;
    private View contentView;
    private View customView;
    private ListView listView;
    private EditText keyEdit;

    private CustomAdapter adapter;
    private View addNameView;
    // Item type 0: existing entry, type 1: row for adding the typed key
    private List<Common.Item> items;

    private int loadState;

    /**
     * Reads the mode flags and the already-chosen list from the intent, then wires the views. In
     * pick mode it shows cached data at once, or the progress view when the cache is empty. In
     * either case it asks PregnantMgr to refresh, and the answer comes back through the receivers
     * registered in onRegisterMessageReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isIndex = getIntent().getBooleanExtra("pgnt_is_index", false);
        isAdd = getIntent().getBooleanExtra("is_pgnt_add", false);
        String addPgntName = getIntent().getStringExtra("pgnt_care_name");
        String custom = getIntent().getStringExtra("pgnt_index_custom");
        // A missing extra or JSON that Gson cannot parse leaves indexes or careItems null. The
        // duplicate checks then find nothing and any entry can be picked.
        if(!TextUtils.isEmpty(custom)) {
            Gson gson = GsonUtil.createGson();
            if (isIndex) {
                try {
                    indexes = gson.fromJson(custom, new TypeToken<List<PrenatalCareIndex>>() {
                    }.getType());
                } catch (Exception e) {
                }
            } else {
                try {
                    careItems = gson.fromJson(custom, new TypeToken<List<PrenatalCareItem>>() {
                    }.getType());
                } catch (Exception e) {
                }
            }
        }

        setContentView(R.layout.pgnt_custom_add);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(isAdd ? R.string.str_pgnt_care_name : R.string.str_pgnt_custom);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View button) {
                goBack();
            }
        });
        // Double-tapping the title scrolls the list back to its first row.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(listView);
            }
        });

        progressView = findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.list);
        contentView = findViewById(R.id.content);
        customView = findViewById(R.id.custom);
        indexNameView = (TextView) customView.findViewById(R.id.tv_index_name);
        indexValueEdit = (EditText) customView.findViewById(R.id.et_index_value);
        addNameView = findViewById(R.id.add_name);
        clearButton = (ImageView) addNameView.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit != null) {
                    nameEdit.setText("");
                }
            }
        });
        nameEdit = (EditText) addNameView.findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Setting the text again runs this watcher a second time. By then the text is at
                // most 15 characters, so it does not loop. Utils.afterBeyondMaxText gets the
                // cursor position so it can work out which typed characters to drop.
                if (s.length() > 15) {
                    int end = nameEdit.getSelectionStart();
                    String content = Utils.afterBeyondMaxText(end, 15, s.toString());
                    nameEdit.setText(content);
                    nameEdit.setSelection(content.length());
                    CommonUI.showTipInfo(PgntPrenatalCustom.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the position indexes the adapter's items. For
                // example, with one header a tap at list position 3 reads items[2].
                onListItemClick((ListView) parent, view, position - listView.getHeaderViewsCount(), id);
            }
        });
        keyEdit = (EditText) findViewById(R.id.et_key);
        keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-runs the filter against the filter's own copy of the list, so
                // deleting characters can bring rows back.
                if (adapter != null && adapter.getFilter() != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Extra text is cut to its first 15 characters and the cursor goes to the end. The
                // re-entrant call then sees 15 characters and stops.
                if (s.length() > 15) {
                    String content = s.subSequence(0, 15).toString();
                    keyEdit.setText(content);
                    keyEdit.setSelection(content.length());
                    CommonUI.showTipInfo(PgntPrenatalCustom.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        // In naming mode the list is hidden and no data is loaded; the title bar gets a Save tool
        // wired to saveName.
        if (isAdd) {
            addNameView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            setLoadState(0);
            titleBar.setRightTool(6);
            titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
                @Override
                public void onSave(View button) {
                    saveName();
                }
            });
            nameEdit.setText(addPgntName);
            try {
                nameEdit.setSelection(addPgntName.length());
            }catch (Exception e){
            }
        } else {
            addNameView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
            // The hint and the data source follow the mode. Cached data is drawn right away with
            // loadState 0, and the refresh below always runs so the list can be replaced with
            // current data.
            if (isIndex) {
                keyEdit.setHint(R.string.str_pgnt_custom_index_hint);
                List<PrenatalCareIndex> indexList = pregnantMgr.getPrenatalCareIndexs();
                if (indexList != null && !indexList.isEmpty()) {
                    updateList(indexList, null);
                    setLoadState(0);
                } else {
                    setLoadState(1);
                }
                pregnantMgr.refreshDefaultCareIndex();
            } else {
                keyEdit.setHint(R.string.str_pgnt_custom_item_hint);
                List<PrenatalCareItem> itemList = pregnantMgr.getPrenatalCareItems();
                if (itemList != null && !itemList.isEmpty()) {
                    updateList(null, itemList);
                    setLoadState(0);
                } else {
                    setLoadState(1);
                }
                pregnantMgr.refreshDefaultCareData();
            }
        }
        AliAnalytics.logParentingV3WithoutBhv(getPageName(), null);
    }
    /**
     * Reports whether an index is already among the chosen indexes. Given an entry, it matches on
     * either the same id or the same name. Given null, it matches only on the name equal to key.
     * For example, entry (id 4, "Weight") matches a chosen index with id 4 and any name, or one
     * named "Weight".
     */
    private boolean hasIndex(CustomEntry item, String key) {
        if (indexes != null) {
            for (int i = 0; i < indexes.size(); i++) {
                PrenatalCareIndex index = indexes.get(i);
                if (index != null) {
                    if (item != null) {
                        boolean byId = false;
                        if (index.getId() != null) {
                            byId = index.getId().intValue() == item.id;
                        }
                        boolean byKey = false;
                        byKey = TextUtils.equals(index.getName(), item.name);
                        if (byId || byKey) {
                            return true;
                        }
                    } else {
                        boolean byKey = false;
                        byKey = TextUtils.equals(index.getName(), key);
                        if (byKey) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same duplicate test as hasIndex, run against careItems. With an entry it matches by id or
     * name; with null it matches the key by name only.
     */
    private boolean hasItem(CustomEntry customEntry, String key) {
        if (careItems != null) {
            for (int i = 0; i < careItems.size(); i++) {
                PrenatalCareItem item = careItems.get(i);
                if (item != null) {
                    if (customEntry != null) {
                        boolean getById = false;
                        if (item.getId() != null) {
                            getById = item.getId().intValue() == customEntry.id;
                        }
                        boolean byKey = false;
                        byKey = TextUtils.equals(item.getName(), customEntry.name);
                        if (getById || byKey) {
                            return true;
                        }
                    } else {
                        boolean byKey = false;
                        byKey = TextUtils.equals(item.getName(), key);
                        if (byKey) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;
    }
    /**
     * The trimmed name is returned only when it is not empty. Otherwise the activity closes
     * without setting a result, so the caller gets Android's default RESULT_CANCELED.
     */
    private void saveName() {
        Intent intent = new Intent();
        String savedName = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(savedName)){
            intent.putExtra("pgnt_care_name", savedName);
            intent.putExtra("is_pgnt_add", isAdd);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
    /**
     * Each receiver hides the progress view before anything else, so a failed request does not
     * leave the spinner up. Successful answers go to updateList; failures show the error code
     * carried in arg1.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/pregnant/care/indexs/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setLoadState(0);
                if (isMessageOK(msg)) {
                    PrenatalCareIndexListRes res = (PrenatalCareIndexListRes) msg.obj;
                    if (res != null) {
                        updateList(res.getList(), null);
                    }
                } else {
                    CommonUI.showError(PgntPrenatalCustom.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/pregnant/care/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setLoadState(0);
                if (isMessageOK(msg)) {
                    PrenatalCareItemListRes res = (PrenatalCareItemListRes) msg.obj;
                    if (res != null) {
                        updateList(null, res.getList());
                    }
                } else {
                    CommonUI.showError(PgntPrenatalCustom.this, msg.arg1);
                }
            }
        });
    }

    /**
     * A type 0 row returns the existing entry. A type 1 row returns a new entry built from the
     * typed key. Both are checked against the chosen list first; a duplicate index shows the tip
     * and closes the screen.
     */
    private void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        Common.Item item = (Common.Item) adapter.getItem(position);
        if (item != null) {
            if (item.type == 0) {
                CustomEntry entry = (CustomEntry) item;
                if (isIndex) {
                    if (hasIndex(entry, "")){
                        showAlreadyAdded(true);
                        return;
                    }
                }else{
                    if (hasItem(entry, "")){
                        showAlreadyAdded(false);
                    }
                }
                // Passing the entry makes the builder copy its fields. The empty key is unused in
                // that branch.
                String result = isIndex ? buildIndexJson(entry, "") : buildItemJson(entry, "") ;
                returnResult(result);
            } else if (item.type == 1) {
                // The key is read again from the search field rather than from the row, since the
                // add row stores no text of its own.
                String key = keyEdit.getText().toString().trim();
                if (isIndex ? hasIndex(null, key) : hasItem(null, key)){
                    if (isIndex) {
                        showAlreadyAdded(true);
                        return;
                    }
                    showAlreadyAdded(false);
                }
                // The keyboard is hidden before the result is returned and the activity finishes.
                KeyBoardUtils.hideSoftKeyBoard(keyEdit);
                String result = isIndex ? buildIndexJson(null, key) : buildItemJson(null, key);
                returnResult(result);
            }
        }
    }

    /**
     * Shows the already-added tip. When finish is true the activity also closes; nothing is passed
     * to setResult, so the caller gets the default cancelled result.
     */
    private void showAlreadyAdded(boolean finish){
        CommonUI.showTipInfo(this, R.string.str_pgnt_add_already);
        if (finish){
            finish();
        }
    }
    /**
     * Serializes one index for the caller. A listed entry keeps its id, name, suffixes and value.
     * A typed key sets only the name, plus the value typed in the custom view's value field.
     */
    private String buildIndexJson(CustomEntry item, String key){
        PrenatalCareIndex index = new PrenatalCareIndex();
        if (item != null) {
            index.setId((int) item.id);
            index.setName(item.name);
            index.setSuffix(item.suffix);
            index.setSuffixList(item.suffixList);
            index.setValue(item.value);
        } else {
            index.setName(key);
            index.setValue(indexValueEdit.getText().toString().trim());
        }
        Gson gson = GsonUtil.createGson();
        return gson.toJson(index);
    }

    /**
     * Serializes one care item. A listed entry keeps its id, name and URL, while a typed key sets
     * only the name; the status is set to 1 in both cases.
     */
    private String buildItemJson(CustomEntry item, String key){
        PrenatalCareItem customItem = new PrenatalCareItem();
        if (item != null) {
            customItem.setId((int) item.id);
            customItem.setName(item.name);
            customItem.setUrl(item.url);
        } else {
            customItem.setName(key);
        }
        customItem.setStatus(1);
        Gson gson = GsonUtil.createGson();
        return gson.toJson(customItem);
    }

    /**
     * The caller reads pgnt_is_index to know whether the JSON under pgnt_index_custom holds one
     * index or one item.
     */
    private void returnResult(String json){
        Intent intent = new Intent();
        intent.putExtra("pgnt_index_custom", json);
        intent.putExtra("pgnt_is_index", isIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 1 shows the progress view, 3 leaves it unchanged, anything else hides it
    private void setLoadState(int loadState){
        this.loadState = loadState;
        if (loadState == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if(loadState == 3){
        } else if(loadState == 2){
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }
    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                goBack();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds items from one new list, passing null for the other kind. Existing entries with a
     * matching id are reused and updated in place, and each match is removed from the old list so
     * it cannot match twice. For example, if old entries have ids 5 and 7 and the new list has 7
     * and 9, entry 7 is reused, 9 is created and 5 is dropped. Old add rows (type 1) are never
     * carried over.
     */
    private void updateList(List<PrenatalCareIndex> indexList, List<PrenatalCareItem> itemList){
        List<Common.Item> list = new ArrayList<Common.Item>();
        if (indexList != null) {
            for (int i = 0; i < indexList.size(); i++) {
                PrenatalCareIndex index = indexList.get(i);
                if (index != null) {
                    // An index without an id is looked up as -1.
                    int id = index.getId() == null ? -1:index.getId().intValue();
                    CustomEntry find = null;
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) != null && items.get(j).type == 0) {
                                CustomEntry item = (CustomEntry) items.get(j);
                                if (item != null && item.id == id) {
                                    find = item;
                                    item.updateFromIndex(index);
                                    items.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (find == null) {
                        find = new CustomEntry(index, 0);
                    }
                    list.add(find);
                }
            }
        }
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                PrenatalCareItem item = itemList.get(i);
                if (item != null) {
                    int id = item.getId() == null ? -1:item.getId().intValue();
                    CustomEntry find = null;
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) != null && items.get(j).type == 0) {
                                CustomEntry entry = (CustomEntry) items.get(j);
                                if (entry != null && entry.id == id) {
                                    find = entry;
                                    entry.updateFromItem(item);
                                    items.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (find == null) {
                        find = new CustomEntry(item, 0);
                    }
                    list.add(find);
                }
            }
        }
        // The adapter reads items directly. Dropping the cached filter makes the next getFilter
        // copy this new list instead of the old one.
        items = list;
        if (adapter == null) {
            adapter = new CustomAdapter(this);
            listView.setAdapter(adapter);
        } else {
            adapter.filter = null;
            adapter.notifyDataSetChanged();
        }
        // A key already in the search field is applied again, so a refresh that arrives while the
        // user is searching keeps the list narrowed.
        if (keyEdit != null && !TextUtils.isEmpty(keyEdit.getText())) {
            adapter.getFilter().filter(keyEdit.getText());
        }
    }

    /**
     * Detaches the adapter and empties the filter's copy and the item list after the activity is
     * torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.releaseFilter();
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * One list row backing either an index or a care item. The index side fills name, value and
     * suffixes; the item side fills status and URL. A missing id becomes 0.
     */
    class CustomEntry extends Common.Item {
        public String name;
        public String value;
        public String suffix;
        public List<String> suffixList;
        public String url;
        public int status;
        public CustomEntry(PrenatalCareIndex index, int itemType) {
            super(itemType);
            if (index != null) {
                if (index.getId() != null) {
                    id = index.getId().intValue();
                } else {
                    id = 0;
                }
                name = index.getName();
                value = index.getValue();
                suffix = index.getSuffix();
                suffixList = index.getSuffixList();
            }
        }
        /**
         * Same field copying as the index constructor, so updateList can refresh a reused row in
         * place.
         */
        public void updateFromIndex(PrenatalCareIndex index){
            if (index != null) {
                if (index.getId() != null) {
                    id = index.getId().intValue();
                } else {
                    id = 0;
                }
                name = index.getName();
                value = index.getValue();
                suffix = index.getSuffix();
                suffixList = index.getSuffixList();
            }
        }

        public CustomEntry(PrenatalCareItem item, int itemType) {
            super(itemType);
            if (item != null) {
                if (item.getId() != null) {
                    id = item.getId().intValue();
                } else {
                    id = 0;
                }
                if (item.getStatus() != null) {
                    status = item.getStatus();
                } else {
                    status = 0;
                }
                name = item.getName();
                url = item.getUrl();
            }
        }

        /**
         * Item counterpart of updateFromIndex. A missing id or status becomes 0.
         */
        public void updateFromItem(PrenatalCareItem item){
            if (item != null) {
                if (item.getId() != null) {
                    id = item.getId().intValue();
                } else {
                    id = 0;
                }
                if (item.getStatus() != null) {
                    status = item.getStatus();
                } else {
                    status = 0;
                }
                name = item.getName();
                url = item.getUrl();
            }
        }
    }

    /**
     * Serves the activity's items list to the ListView and builds the filter that replaces that
     * list as the user types.
     */
    class CustomAdapter extends BaseAdapter implements Filterable {
        private CustomFilter filter;
        private Context context;

        public CustomAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            if (items == null || i < 0 || i >= items.size()) {
                return null;
            }
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Two view types, matching Common.Item types 0 (entry) and 1 (add row). getItemViewType
         * returns the type directly, so no other type may reach the list.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            return ((Common.Item) getItem(i)).type;
        }

        /**
         * Both row types inflate the same layout and holder, so a recycled view of either type can
         * be reused for the other. An entry shows its name, or empty text when the name is empty.
         * The add row formats the current trimmed key into the mode's "add" string.
         */
        @Override
        public View getView(int i, View v, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(i);
            View view = v;
            if (view == null) {
                if (item.type == 0 || item.type == 1) {
                    EntryViewHolder holder = new EntryViewHolder();

                    view = LayoutInflater.from(context).inflate(R.layout.pgnt_custom_add_list_item, parent, false);
                    holder.textView = (TextView) view.findViewById(R.id.tv_name);
                    view.setTag(holder);
                }
            }

            if (item.type == 0) {
                CustomEntry ui = (CustomEntry) item;
                EntryViewHolder holder = (EntryViewHolder) view.getTag();
                if (!TextUtils.isEmpty(ui.name)) {
                    holder.textView.setText(ui.name);
                } else {
                    holder.textView.setText("");
                }
            } else if (item.type == 1) {
                EntryViewHolder holder = (EntryViewHolder) view.getTag();
                String value = isIndex ? getResources().getString(R.string.str_pgnt_custom_index_add, keyEdit.getText().toString().trim()) : getResources().getString(R.string.str_pgnt_custom_item_add, keyEdit.getText().toString().trim());
                holder.textView.setText(value);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                // Built from a copy of items as they stand at the call. updateList drops it, so
                // the next call copies the new list.
                filter = new CustomFilter(items);
            }
            return filter;
        }

        /**
         * Empties and drops the filter's copy; used from onDestroy.
         */
        public void releaseFilter() {
            if (filter != null) {
                filter.clear();
                filter = null;
            }
        }
    }

    class EntryViewHolder {
        TextView textView;

        private EntryViewHolder() {
        }
    }

    /**
     * Filters a copy of the list taken when the filter is made. Filter runs performFiltering on a
     * worker thread and publishResults on the main thread. The published list replaces the
     * activity's items.
     */
    class CustomFilter extends Filter {
        private List<Common.Item> items;

        public void clear() {
            if (items != null) {
                items.clear();
                items = null;
            }
        }

        /**
         * Copies the rows one by one, so later changes to the activity's list do not change what
         * this filter searches. A null list leaves items null.
         */
        public CustomFilter(List<Common.Item> foodList) {
            super();
            if (foodList != null) {
                if (items == null) {
                    items = new ArrayList<Common.Item>();
                }
                for (int i = 0; i < foodList.size(); i++) {
                    items.add(foodList.get(i));
                }
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence contraint) {
            FilterResults results = new FilterResults();
            String filterString = contraint.toString().trim();
            if (TextUtils.isEmpty(filterString)) {
                // An empty key hands out a copy of the filter's list, so the activity's items
                // and the filter never share one list.
                results.values = items == null ? null : new ArrayList<Common.Item>(items);
                if (items != null) {
                    results.count = items.size();
                } else {
                    results.count = 0;
                }
                return results;
            }
            // Keeps entries whose name contains the key, a case-sensitive substring test. Any row
            // that is not an entry is kept as it is. For example, with "Weight" and "Blood
            // pressure" the key "Wei" keeps only "Weight".
            List<Common.Item> filterList = null;
            if (items != null) {
                filterList = new ArrayList<Common.Item>();
                for (Common.Item item : items) {
                    if (item != null && item.type == 0) {
                        CustomEntry customItem = (CustomEntry) item;
                        if (!TextUtils.isEmpty(customItem.name) && customItem.name.contains(filterString)) {
                            filterList.add(item);
                        }
                    } else {
                        filterList.add(item);
                    }
                }
            }
            // The add row is offered only when nothing matches and a key was typed
            boolean needAdd = true;
            if (filterList != null && !filterList.isEmpty()) {
                needAdd = false;
            }
            // The check reads the search field rather than the constraint. A field that is empty
            // after trimming gets no add row even when nothing matched.
            if (needAdd && (keyEdit == null || TextUtils.isEmpty(keyEdit.getText().toString().trim()))) {
                needAdd = false;
            }

            // With no match, a fresh type 1 row becomes the list's only row. For example, "xyz"
            // against "Weight" gives one row offering to add "xyz". Otherwise the last type 1 row,
            // if any, is removed so matched entries are not mixed with an add row.
            if (needAdd) {
                Common.Item customItem = new Common.Item(1);
                if (filterList == null) {
                    filterList = new ArrayList<Common.Item>();
                }
                filterList.add(customItem);
            } else {
                if (filterList != null) {
                    for (int i = filterList.size() - 1; i >= 0; i--) {
                        Common.Item item = filterList.get(i);
                        if (item != null && item.type == 1) {
                            filterList.remove(i);
                            break;
                        }
                    }
                }
            }
            results.values = filterList;
            if (filterList != null) {
                results.count = filterList.size();
            } else {
                results.count = 0;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // The filtered list becomes the adapter's data, so positions in onListItemClick refer
            // to the filtered rows.
            PgntPrenatalCustom.this.items = (List<Common.Item>) results.values;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The analytics page name follows the mode, with index mode taking priority over naming mode.
     */
    @Override
    public String getPageName() {
        if (isIndex) {
            return "Pregnant_Index_Add";
        }
        return isAdd ? "Pregnant_Custom_Inspection" : "Pregnant_Project_Add";
    }
}
