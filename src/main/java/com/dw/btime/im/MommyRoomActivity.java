/*
 * Shows one association, loaded by the id and secret passed in the intent, and lets the user join
 * it. onCreate sends the association request, and the "/association/get/by/id" receiver fills in
 * the title, the tags and the avatar. The join button sends one join request at a time; its reply
 * opens MainTabActivity and then ChatActivity for the returned IM room. Each request id is 0 when
 * nothing is pending, and replies whose id doesn't match are ignored. paused stops join errors
 * from showing while the activity is in the background.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.association.api.Association;
import com.dw.btime.dto.association.AssociationRes;
import com.bravero.webser.association.api.UserAssociationRoomRes;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MommyRoomActivity extends BTListBaseActivity {
    private long associationId;

    private ImageView thumbView;
    private MonitorTextView nameView;
    private LinearLayout tagLayout;
    private Button joinButton;

    /**
     * Set by onResume and onPause; join errors are only shown while this is false.
     */
    private boolean paused;
    private String joinSecret;
    /**
     * A nonzero value means a join is in flight, so further taps are ignored until the reply
     * resets it to 0.
     */
    private int joinRequestId = 0;
    /**
     * Holds the id from onCreate's request until its reply has been handled.
     */
    private int associationRequestId = 0;
    private FileItem thumbItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        associationId = getIntent().getLongExtra("id", 0);
        joinSecret = getIntent().getStringExtra("secret");

        setContentView(R.layout.im_mommy_room);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mommy_room_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });

        thumbView = findViewById(R.id.thumb);
        nameView = findViewById(R.id.mommy_room_name);

        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);

        joinButton = findViewById(R.id.join_btn);
        tagLayout = (LinearLayout) findViewById(R.id.tag_ll);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinRequestId == 0) {
                    showBTWaittingDialog();
                    joinRequestId = BTEngine.singleton().getAssociationMgr().requestAssociationJoin(associationId, joinSecret);
                }
            }
        });
        setState(1, false, true, false);
        // joinSecret goes with both the lookup and the join; a missing extra is passed on as null.
        associationRequestId = BTEngine.singleton().getAssociationMgr().requestAssociation(associationId, joinSecret);
    }

    private void goBack(){
        finish();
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
    public void onDestroy() {
        super.onDestroy();
        // Nulling tagLayout makes a late showAssociation call return before touching the tags.
        if (tagLayout != null) {
            tagLayout.removeAllViews();
            tagLayout = null;
        }
    }

    /**
     * A null association shows the empty view. The description is parsed as a JSON array of
     * strings with Gson; a parse failure is printed and leaves list null, so showTags hides the
     * row. The avatar shows the default drawable first, then loads the image over it.
     */
    private void showAssociation(Association association) {
        if (association == null) {
            setEmptyVisible(true, false, null);
            return;
        }
        if (!TextUtils.isEmpty(association.getTitle())) {
            nameView.setBTText(association.getTitle());
        } else {
            nameView.setText("");
        }
        if (tagLayout == null) {
            return;
        }
        tagLayout.removeAllViews();
        List<String> list = null;
        if (!TextUtils.isEmpty(association.getDes())) {
            try {
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                list = GsonUtil.createGson().fromJson(association.getDes(), listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showTags(list);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        String url = association.getAvatar();
        if (TextUtils.isEmpty(url)) {
            thumbView.setImageResource(R.drawable.ic_mommy_room);
        } else {
            thumbItem = new FileItem(0, 0, 1, System.currentTimeMillis() + "");
            thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mommy_room_thumb_width);
            thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mommy_room_thumb_height);
            // Values containing "http" are loaded as a URL; anything else goes into gsonData.
            if (url.contains("http")) {
                thumbItem.url = url;
            } else {
                thumbItem.gsonData = url;
            }
            thumbView.setImageResource(R.drawable.ic_mommy_room);
            BTImageLoader.loadImage(this, thumbItem, thumbView);
        }
    }

    /**
     * 标签
     */
    private void showTags(List<String> list) {
        // Blank entries are skipped, yet the row is still made visible if every entry was blank.
        if (list == null || list.isEmpty()) {
            tagLayout.setVisibility(View.GONE);
        } else {
            for (String info : list) {
                if (TextUtils.isEmpty(info)) {
                    continue;
                }
                View view = createTagView(info);
                if (view != null) {
                    tagLayout.addView(view);
                }
            }
            tagLayout.setVisibility(View.VISIBLE);
        }
    }

    private View createTagView(String info) {
        // Inflated without a parent; tagLayout.addView attaches it afterwards.
        View tagView = LayoutInflater.from(this).inflate(R.layout.mommy_room_tag_item, null);
        MonitorTextView child = (MonitorTextView) tagView.findViewById(R.id.info_tv2);
        child.setText(info);
        return tagView;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/association/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                // Replies for other requests, or arriving after this one was handled, are dropped
                // because the id is compared and then reset to 0.
                if (associationRequestId == 0 || reqId != associationRequestId) {
                    return;
                }
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    AssociationRes res = (AssociationRes) msg.obj;
                    if (res != null) {
                        Association association = res.getAssociation();
                        showAssociation(association);
                    }
                } else {
                    // On failure the empty view is shown in place of the details.
                    setEmptyVisible(true, true, null);
                }
                associationRequestId = 0;
            }
        });
        registerMessageReceiver("/association/join", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (joinRequestId == 0 || reqId != joinRequestId) {
                    return;
                }
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    UserAssociationRoomRes res = (UserAssociationRoomRes)msg.obj;
                    if (res != null) {
                        enterRoom(res.getImRoom());
                    }
                } else if (!paused) {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(MommyRoomActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(MommyRoomActivity.this, getErrorInfo(msg));
                    }
                }
                joinRequestId = 0;
            }
        });
    }

    /**
     * A null room does nothing, and a null room id is sent as 0. The main tab is opened first so
     * the chat screen starts above it. Type 1 goes with room_id, and a blank room name falls back
     * to the default room name string.
     */
    private void enterRoom(IMRoom imRoom) {
        if (imRoom == null) {
            return;
        }
        long roomId = 0;
        if (imRoom.getRoomId() != null) {
            roomId = imRoom.getRoomId();
        }
        openMainTab();
        Intent intent = new Intent(MommyRoomActivity.this, ChatActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_chat_title", TextUtils.isEmpty(imRoom.getName()) ?
                getResources().getString(R.string.str_im_room_name_default) : imRoom.getName());
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, a running MainTabActivity is brought forward and gets this
     * intent, and the activities above it are closed.
     */
    private void openMainTab() {
        Intent intent = new Intent(MommyRoomActivity.this, MainTabActivity.class);
        intent.putExtra("im_share", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public String getBTCacheDirName() {
        return Config.IM_FILES_DIR;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }
}
