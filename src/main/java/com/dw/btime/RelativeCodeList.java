/*
 * Lets the user pick how they relate to a baby from a filtered relationship list. Each pick is
 * returned to the caller as a title under "select_relative_code" and an id under
 * RESULT_DATA_RELATION_SHIP_ID. Launch extras choose the list: creating a baby drops mom and dad,
 * the other-relative flow drops parents, grandparents and "other", and the default flow adds a
 * custom entry with id 100000. Picking that entry opens RelativeInfoInput, whose typed title comes
 * back through onActivityResult and is returned with id 1000. The inner adapter reads the
 * activity's relationships field directly, so the list must be filtered before it is attached.
 */
package com.dw.btime;

import android.app.Activity;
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
import android.widget.TextView;

import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.relationship.RelationShipUtils;

import java.util.List;

public class RelativeCodeList extends BaseActivity {
    /**
     * Holds the same key string used for the id extra in both result intents.
     */
    public static final String RESULT_DATA_RELATION_SHIP_ID = "result_data_relation_ship_id";

    private List<RelationshipCode> relationships;
    private RelationAdapter adapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean fromCreateBaby = getIntent().getBooleanExtra("from_create_baby", false);
        boolean fromOtherRelative = getIntent().getBooleanExtra("from_other_relative", false);
        final String relativeCodeRsName = getIntent().getStringExtra("relative_code_rsname");

        setContentView(R.layout.relative_code_list);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_babyinfo_relative);

        // Can be null, in which case no filtering or custom entry is applied and the adapter shows
        // an empty list.
        relationships = RelationShipUtils.getFilteredRelationship();
        if (relationships != null) {
            if (fromCreateBaby) {
                // Walks from the end so removing an item does not shift the indexes still to be
                // checked.
                for (int i = relationships.size() - 1; i >= 0; i--) {
                    RelationshipCode code = relationships.get(i);
                    if (code != null) {
                        String title = code.getTitle();
                        // Matches on the localized title text, so a code is dropped only when its
                        // title equals one of these strings.
                        if (getResources().getString(R.string.str_mom).equals(title) ||
                                getResources().getString(R.string.str_dad).equals(title)) {
                            relationships.remove(code);
                        }
                   }
                }
            } else if (fromOtherRelative) {
                for (int i = relationships.size() - 1; i >= 0; i--) {
                    RelationshipCode code = relationships.get(i);
                    if (code != null) {
                        String title = code.getTitle();
                        if (getResources().getString(R.string.str_mom).equals(title) ||
                                getResources().getString(R.string.str_dad).equals(title) ||
                                getResources().getString(R.string.str_grandpa).equals(title) ||
                                getResources().getString(R.string.str_grandma).equals(title) ||
                                getResources().getString(R.string.str_grandfather).equals(title) ||
                                getResources().getString(R.string.str_grandmather).equals(title) ||
                                getResources().getString(R.string.str_other).equals(title)) {
                            relationships.remove(code);
                        }
                    }
                }
            } else {
                // The custom entry is added only in the default mode, and its id 100000 is what
                // the click handler checks for.
                RelationshipCode code = new RelationshipCode();
                code.setId(100000);
                code.setTitle(getResources().getString(R.string.str_babyinfo_customize_relative));
                relationships.add(code);
            }
        }

        listView = (ListView) findViewById(R.id.list);
        adapter = new RelationAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (adapter != null) {
                    // Positions count any header rows, so the header count is subtracted. A header
                    // tap gives a negative index, and getItem returns null for it.
                    position = position - listView.getHeaderViewsCount();
                    RelationshipCode code = (RelationshipCode) adapter.getItem(position);
                    if (code != null) {
                        // A null id is treated as a normal pick, not the custom entry.
                        if (code.getId() != null && code.getId() == 100000) {
                            Intent intent = new Intent(RelativeCodeList.this, RelativeInfoInput.class);
                            intent.putExtra("relative_code_rsname", relativeCodeRsName);
                            // The caller's rsname is passed on to the input screen. Its result
                            // comes back as request 48.
                            startActivityForResult(intent, 48);
                        } else {
                            Intent data = new Intent();
                            data.putExtra("select_relative_code", code.getTitle());
                            data.putExtra("result_data_relation_ship_id", code.getId());
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 48: {
                if (data != null) {
                    String customRsname = data.getStringExtra("select_custom_relative_title");
                    if (!TextUtils.isEmpty(customRsname)) {
                        Intent intent = new Intent();
                        intent.putExtra("select_relative_code", customRsname);
                        // A typed custom title is returned with the fixed id 1000. An empty title
                        // leaves this screen open.
                        intent.putExtra("result_data_relation_ship_id", 1000);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter and list references when the activity ends. After clear(), getCount
        // reports 0 if the adapter is still called.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        adapter = null;
        if (relationships != null) {
            relationships.clear();
            relationships = null;
        }
    }

    @Override
    public String getPageName() {
        return "Qbb_Relative_List_Choose";
    }

    class RelationViewHolder {
        TextView nameView;
        View dividerView;
    }

    class RelationAdapter extends BaseAdapter {
        private Context context;

        public RelationAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            // Returns the size of the activity's list at call time, so changes made before
            // setAdapter are shown.
            return relationships == null ? 0 : relationships.size();
        }

        @Override
        public Object getItem(int position) {
            if (relationships == null) {
                return null;
            }
            // Out-of-range positions give null instead of throwing, which the click handler relies
            // on.
            if (position < 0 || position >= relationships.size()) {
                return null;
            }
            return relationships.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelationViewHolder holder;
            if (convertView == null) {
                holder = new RelationViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.relative_code_list_item, parent, false);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);
                holder.dividerView = convertView.findViewById(R.id.item_bottom_divider);
                convertView.setTag(holder);
            } else {
                holder = (RelationViewHolder) convertView.getTag();
            }
            final RelationshipCode code = (RelationshipCode) getItem(position);
            // Shows the divider only under the last row. With 5 rows, only position 4 shows it.
            holder.dividerView.setVisibility(getCount() - 1 != position ? View.GONE : View.VISIBLE);
            holder.nameView.setText(code.getTitle());
            return convertView;
        }
    }
}
