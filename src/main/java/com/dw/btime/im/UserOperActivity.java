/*
 * An Android screen of actions for a single IM conversation: it shows the peer's name and avatar
 * and lets the user search messages, clear the history, start a group room, open the peer's detail
 * page and switch do-not-disturb. The "type" extra sets the mode: 2 is the service conversation,
 * with a fixed name and icon and no add or disturb controls, while other values look up a cached
 * IMUser by "uid". onCreate reads the extras, builds the views, binds the user and asks the server
 * for the disturb setting. Registered message receivers later re-sync the toggle and rebind the
 * user. Avatars go through loadAvatar to the image loader, whose callback target paints either the
 * bitmap or a gender default.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ToggleButtonH;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class UserOperActivity extends BaseActivity {

    /**
     * Peer id from the "uid" extra, 0 when absent. It keys the user lookup, the disturb calls, the
     * message clearing and the avatar cache file name.
     */
    private long userId;
    /**
     * Mode from the "type" extra. 2 is the service conversation; only 0 sends disturb changes and
     * reads the cached disturb flag.
     */
    private int type;
    private TitleBar titleBar;
    private LinearLayout userLayout;
    private FrameLayout avatarLayout;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private FrameLayout addLayout;
    private TextView findContentView;
    private TextView clearRecordView;
    private TextView msgQuietView;
    private ToggleButtonH msgQuietToggle;

    private Object placeholder = null;
    /**
     * Used to delay hiding the waiting dialog in clearMessages; its pending callbacks are dropped
     * in onDestroy.
     */
    private Handler handler = new Handler();

    private int loadState;

    /**
     * Kept from the last bound user so setAvatarBitmap can pick the male or female default when a
     * load returns no bitmap.
     */
    private String gender;
    private String avatarUrl;
    /**
     * Target avatar size in pixels, passed to getFitinImageUrl to choose a fitting image URL.
     */
    private int avatarWidth;
    private int avatarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("uid", 0);
        type = getIntent().getIntExtra("type", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_height);

        // The lookup runs before any layout is inflated. With no cached user outside service mode,
        // the activity finishes and returns, so no view code below runs.
        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(userId);
        if (user == null && type != 2) {
            finish();
            return;
        }

        setContentView(R.layout.im_user_oper);
        // initViews must come before bindUser, because bindUser writes into nameView and
        // avatarView, which initViews assigns.
        initViews();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        titleBar.setTitle(R.string.str_im_user_oper_title);
        bindUser(user);

        // The reply arrives through the receivers registered in onRegisterMessageReceiver, which
        // then update the toggle.
        if (type != 2) {
            BTEngine.singleton().getImMgr().requestUserDisturbGet(userId);
        }
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    private void initViews() {
        userLayout = (LinearLayout) findViewById(R.id.user_ll);
        avatarLayout = (FrameLayout) findViewById(R.id.avatar_ll);
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        nameView = (MonitorTextView) findViewById(R.id.name_tv);
        addLayout = (FrameLayout) findViewById(R.id.add_ll);
        // Service conversations cannot start a group room, so the add entry is hidden.
        if (type == 2) {
            addLayout.setVisibility(View.GONE);
        }
        msgQuietView = (TextView)findViewById(R.id.tv_msg_quiet);
        findContentView = (TextView) findViewById(R.id.tv_find_content);
        findContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchMessages();
            }
        });
        clearRecordView = (TextView) findViewById(R.id.tv_clear_record);
        clearRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateRoom();
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service conversation has no user profile to open.
                if (type != 2) {
                    openUserDetail();
                }
            }
        });

        // 消息免打扰设置
        final RelativeLayout disturbRl = (RelativeLayout)findViewById(R.id.rl_disturb);
        ImageView topDivider = (ImageView)findViewById(R.id.iv_disturb_divider_top);
        ImageView bottomDivider = (ImageView)findViewById(R.id.iv_disturb_divider_btm);
        // The disturb row and both of its dividers are shown or hidden together, so no stray
        // divider remains in service mode.
        if (type == 2) {
            disturbRl.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        } else {
            disturbRl.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
        }
        msgQuietToggle = (ToggleButtonH)findViewById(R.id.tg_msg_quiet);
        msgQuietToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                // Only type 0 sends the change. For other non-service types the toggle flips on
                // screen without a request.
                if (type == 0) {
                    BTEngine.singleton().getImMgr().requestDisturbUser(userId, on ? 1 : 0);
                }
            }
        });
        // The initial state comes from the cached disturb value, where 1 means muted. Any other
        // value, or any type other than 0, shows the toggle off.
        boolean isOpen = false;
        if (type == 0) {
            if (BTEngine.singleton().getImMgr().getIMDisturb(0, userId) == 1) {
                isOpen = true;
            }
        }
        msgQuietToggle.setChecked(isOpen);
    }

    private void openSearchMessages() {
        Intent intent = new Intent(this, SearchMsgListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("uid", userId);
        startActivity(intent);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/im/message/friend/disturb", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // When the disturb request fails, the toggle is reset from the cached value, so it
                // does not keep showing the change that failed.
                if (!isMessageOK(msg)) {
                    boolean isOpen = false;
                    if (type == 0) {
                        if (BTEngine.singleton().getImMgr().getIMDisturb(0, userId) == 1) {
                            isOpen = true;
                        }
                    }
                    msgQuietToggle.setChecked(isOpen);
                }
            }
        });
        registerMessageReceiver("/im/user/process/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // After a successful fetch the toggle is synced to the cached flag. Unlike the
                // handler above, this does not check type.
                if (isMessageOK(msg)) {
                    boolean isOpen = BTEngine.singleton().getImMgr().getIMDisturb(0, userId) == 1;
                    msgQuietToggle.setChecked(isOpen);
                }
            }
        });
        registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The update is posted to the UI thread because bindUser writes to views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may now be null. In non-service mode bindUser then leaves the
                        // name and avatar as they were.
                        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(userId);
                        bindUser(user);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delayed hideBTWaittingDialog posted by clearMessages, so it cannot run after
        // the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showClearDialog() {
        BTDialog.showListDialog(this, R.string.str_operation, getResources().getStringArray(R.array.im_clear_msg_list), true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        // Only the first list item acts; any other position does nothing.
                        switch (position) {
                            case 0:
                                clearMessages();
                                break;
                        }
                    }
                });
    }

    /**
     * The clear runs synchronously, and the waiting dialog stays up for at least 1500 ms. For
     * example, if the clear takes 400 ms, the hide is posted 1100 ms later; if it takes 2000 ms,
     * the hide happens at once.
     */
    private void clearMessages() {
        long start = System.currentTimeMillis();
        showBTWaittingDialog();
        // The service conversation has its own list to clear; otherwise only this peer's messages
        // are cleared.
        if (type == 2) {
            BTEngine.singleton().getImMgr().clearIMServiceMessageList();
        } else {
            BTEngine.singleton().getImMgr().clearIMUserMessageList(userId);
        }

        long now = System.currentTimeMillis();
        long waitTime = now - start;
        if (waitTime < 1500) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideBTWaittingDialog();
                }
            }, 1500 - waitTime);
        } else {
            hideBTWaittingDialog();
        }
    }

    private void openUserDetail() {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("im_from_p2p", true);
        startActivityForResult(intent, 154);
    }

    private void openCreateRoom() {
        Intent intent = new Intent(this, CreateRoomActivity.class);
        // The current peer is passed as a one-item list of string ids, so it is preselected in the
        // room being created.
        ArrayList<String> selectedUserList = new ArrayList<String>();
        selectedUserList.add(String.valueOf(userId));
        intent.putStringArrayListExtra("im_selected_uid_list", selectedUserList);
        intent.putExtra("from_im_user_add", true);
        intent.putExtra("from_im_user_oper", true);
        startActivity(intent);
    }

    private void bindUser(IMUser user) {
        // Service mode ignores the user argument, so a null user still gives a name and icon here.
        if (type == 2) {// 系统消息
            nameView.setText(getResources().getString(R.string.str_im_service));
            avatarView.setImageResource(R.drawable.ic_im_avatar_service);
        } else {
            if (user != null) {
                String name;
                // The nickname is preferred, with the screen name as fallback. If both are empty
                // the name is blanked instead of keeping the previous text.
                if (TextUtils.isEmpty(user.getNickname())) {
                    name = user.getScreenName();
                } else {
                    name = user.getNickname();
                }
                if (!TextUtils.isEmpty(name)) {
                    nameView.setBTTextSmall(name);
                } else {
                    nameView.setText("");
                }
                gender = user.getGender();
                avatarUrl = user.getAvatar();
                // A gender default is shown first, so the view never keeps an older avatar while
                // the new one loads.
                if (Utils.isMan(gender)) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
                loadAvatar(avatarUrl);
            }
        }
    }

    /**
     * An empty URL leaves the default set by bindUser in place. URLs containing "http" are cached
     * under the IM cache path with a file name from the MD5 of userId followed by the URL. Other
     * strings are parsed as file data and passed to getFitinImageUrl.
     */
    private void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String urlDefault = null;
        String filePath = null;
        String fileUrl = null;
        String imgtype = null;
        int imgWidth = 0, imgHeight = 0;
        // contains matches "http" anywhere in the string, including "https" URLs.
        if (url.contains("http")) {
            String fileName = null;
            try {
                fileName = new MD5Digest().md5crypt(userId + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // If hashing failed and gave no name, the file falls back to the userId, for example
            // "42.jpg". That name is shared by every avatar URL of the same user.
            if (TextUtils.isEmpty(fileName)) {
                filePath = Config.getIMCachePath() + File.separator + userId + ".jpg";
            } else {
                filePath = Config.getIMCachePath() + File.separator + fileName + ".jpg";
            }
            fileUrl = url;
            imgWidth = 0;
            imgHeight = 0;
        } else {
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData == null) {
                return;
            }
            long fid = 0;
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            // The returned array holds the download URL at 0, the local path at 1 and an image
            // type at 2. For "larger" it also holds a default URL at 4 and a size at 5, which is
            // used for both width and height: "120" gives 120 by 120.
            String downloadUrl[] = ImageUrlUtil.getFitinImageUrl(fileData, avatarWidth, avatarHeight, true);
            if (downloadUrl != null) {
                filePath = downloadUrl[1];
                fileUrl = downloadUrl[0];
                imgtype = downloadUrl[2];
                if ("larger".equals(imgtype)) {
                    urlDefault = downloadUrl[4];
                    imgWidth = imgHeight = Integer.parseInt(downloadUrl[5]);
                }
            }
        }
        // Without a local path nothing is requested, and the gender default is painted at once.
        if (filePath != null) {
            loadState = 1;
            BTImageLoader.loadImage(this, fileUrl, urlDefault, filePath, 2, imgWidth, imgHeight, imgWidth, bitmapTarget, Request.generateRequestTag());
        } else {
            loadState = 1;
            setAvatarBitmap(0, null);
        }
    }

    /**
     * Receives the loader's result; a null bitmap falls through to the gender default in
     * setAvatarBitmap.
     */
    private SimpleITarget<Bitmap> bitmapTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap returnObject, int fileSpaceType) {
            setBitmap(returnObject, fileSpaceType);
        }

        public void setBitmap(final Bitmap returnObject, final int fileSpaceType) {
            setAvatarBitmap(0, returnObject);
        }
    };

    /**
     * Returns early if avatarView is not assigned. Otherwise it paints the bitmap, or with a null
     * bitmap a default chosen from the gender kept by bindUser.
     */
    private void setAvatarBitmap(int loadState, Bitmap returnObject) {
        if (this.avatarView == null) {
            return;
        }
        if (returnObject != null) {
            avatarView.setImageBitmap(returnObject);
        } else {
            if (Utils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public String getPageName() {
        // This name is also used for the analytics log written at the end of onCreate.
        return "IM_User_Oper";
    }
}
