/*
 * Builds the three right labels from string resources and shows them as a single-choice list. The
 * row whose label equals the "code" extra is checked. A tap returns that row's label with
 * RESULT_OK and closes the screen.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Chooses a relative's right: all (guardian), write or read only. The current label comes in as
 * "code"; the chosen label goes back as "select_guardian_item".
 */
public class GuardianList extends BaseActivity {
    /**
     * The order here sets the row order, and the row position indexes labels when a row is tapped.
     */
    private static final int[] RIGHTS = {R.string.str_relationshiplist_right_all,
            R.string.str_relationshiplist_right_write, R.string.str_relationshiplist_right_read_only};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relative_transfer_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_relationshiplist_right);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // Holds localized text, not resource ids, because both the preselection and the result
        // compare and return the text itself.
        final String[] labels = new String[RIGHTS.length];
        String current = getIntent().getStringExtra("code");
        ListView list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < RIGHTS.length; i++) {
            labels[i] = getString(RIGHTS[i]);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        // Matching is by exact label text, so "code" must be the localized string. A null or
        // unmatched code leaves no row checked.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(current)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("select_guardian_item", labels[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
