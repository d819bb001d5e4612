/*
 * Parses the province elements of the provinces.xml asset into two parallel lists before the list
 * view is built, so list row i stands for ids[i] and names[i]. A tap sends a profile update
 * carrying only the uid and that province id, and keeps the chosen name in saving while the
 * request is out. The "/user/profile/update" reply clears saving. On success it returns the name
 * with RESULT_OK; on failure it shows the error, and another row can be tapped.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the provinces of assets/provinces.xml; the picked one is saved to the profile and its
 * name goes back as "select_location".
 */
public class ChooseProvince extends BaseActivity {
    /**
     * Filled in document order. A province element without an id or a name adds null at that
     * index, so the two lists stay aligned.
     */
    private final List<String> ids = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    /**
     * Name of the province being saved. Non-null means a request is pending, so further taps are
     * ignored.
     */
    private String saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_choose);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_location);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // Fills names before the adapter wraps the list, so the first layout shows every province.
        loadProvinces();
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                save(position);
            }
        });
    }

    private void loadProvinces() {
        InputStream in = null;
        try {
            in = getAssets().open("provinces.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks pull events until END_DOCUMENT. Only start tags named "province" are read, at
            // any nesting depth.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "province".equals(parser.getName())) {
                    ids.add(parser.getAttributeValue(null, "id"));
                    names.add(parser.getAttributeValue(null, "name"));
                }
            }
        } catch (Exception e) {
            // A missing asset or bad XML is printed and keeps whatever was parsed before the
            // failure. If nothing was parsed, the list shows no rows.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void save(int position) {
        if (saving != null) {
            return;
        }
        // A fresh UserData with only the uid and the province set is sent as the update.
        UserData data = new UserData();
        data.setUID(BTEngine.singleton().getUserMgr().getUID());
        data.setProvince(ids.get(position));
        saving = names.get(position);
        showBTWaittingDialog();
        BTEngine.singleton().getUserMgr().updateProFile(data, false, 2);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A profile update that arrives while nothing is pending is ignored.
                if (saving == null) {
                    return;
                }
                // The name is read before saving is cleared, because it is the value returned to
                // the caller.
                String name = saving;
                saving = null;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Intent data = new Intent();
                    data.putExtra(CommonUI.EXTRA_SELECT_LOCATION, name);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    CommonUI.showError(ChooseProvince.this, msg.arg1);
                }
            }
        });
    }
}
