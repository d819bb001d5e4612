/*
 * Shows the international phone codes in a tappable list, first from whatever list CommonMgr holds
 * when the screen opens and again each time the "/commons/intlphonecode/get" message reports
 * success. The codes list and the adapter's row strings are filled together, so a row position
 * indexes both. A tap sends that entry's code back as "intel_code" with RESULT_OK and closes the
 * screen.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the international phone codes; the picked one goes back as "intel_code".
 */
public class AreaChoose extends BaseActivity {
    /**
     * Kept parallel to the adapter rows, so entry i here is the one shown at row i, which
     * onItemClick depends on.
     */
    private final List<IntlPhoneCode> codes = new ArrayList<IntlPhoneCode>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_choose);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_area_choose_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into codes because this ListView adds no header views and
                // showCodes fills both lists in step.
                IntlPhoneCode code = codes.get(position);
                Intent data = new Intent();
                data.putExtra("intel_code", code.getCode());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        CommonMgr mgr = BTEngine.singleton().getCommonMgr();
        // The list shown here may be null or empty; the receiver registered below redraws it on a
        // successful reply.
        showCodes(mgr.getIntlCodeList());
        mgr.requestArea();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/commons/intlphonecode/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A failed reply leaves the rows already shown in place.
                if (isMessageOK(msg)) {
                    showCodes(BTEngine.singleton().getCommonMgr().getIntlCodeList());
                }
            }
        });
    }

    /**
     * Rebuilds both lists from scratch, and a null list leaves the screen empty. Null entries and
     * entries without a code are skipped, so [A with code 1, null, B with null code] gives the
     * single row "A  +1".
     */
    private void showCodes(List<IntlPhoneCode> list) {
        codes.clear();
        adapter.clear();
        if (list == null) {
            return;
        }
        for (IntlPhoneCode code : list) {
            if (code != null && code.getCode() != null) {
                codes.add(code);
                adapter.add(code.getCountry() + "  +" + code.getCode());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
