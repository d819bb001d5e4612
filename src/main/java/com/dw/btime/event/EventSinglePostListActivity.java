/*
 * Shows a single event post, fetched by id, in a refreshable list and lets operators act on it.
 * onCreate reads the post id and secret from the intent, wires the title bar and list, and asks
 * the event manager for the post. The "/event/post/get/by/id" listener stores the returned topic
 * and post and passes the post to the inherited updateList. When an operator taps a post, a dialog
 * offers to copy its media URLs or blacklist its author; the blacklist result comes back through
 * the "/forum/opt/blacklist/add" listener. The stored topic and post also answer the base class's
 * lookup methods.
 */
package com.dw.btime.event;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.event.EventPost;
import com.bravero.webser.event.api.EventPostRes;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.event.view.EventPostListItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.util.ArrayList;

/**
 * Holds at most one post: the list is always rebuilt from a zero- or one-element list built from
 * the latest response.
 */
public class EventSinglePostListActivity extends EventPostListBaseActivity {
    /**
     * Read from the intent with a default of 0, then sent unchanged with every refresh request
     * together with secret.
     */
    private long eventPostId;
    private ImageView popupBgView;
    private EventTopic eventTopic;
    private EventPost eventPost;
    /**
     * Overwritten by each post response's "clear_cache" flag; onDestroy uses the last value to
     * decide whether to drop the cached topic.
     */
    private boolean clearCache = false;
    /**
     * Set on back key down and checked on key up, so a back release is ignored unless its press
     * reached this screen.
     */
    private boolean backKeyPressed = false;
    private String secret;

    @Override
    public void onBTMore() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be read before the first refreshEventPostById call at the end of
        // onCreate.
        eventPostId = getIntent().getLongExtra("event_post_id", 0);
        secret = getIntent().getStringExtra("secret");
        setContentView(R.layout.event_post_list);
        mParent = findViewById(R.id.root);
        initSharebar();

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_event_topic_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                closePage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false, null);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        // A ColorDrawable built from 0xffffff has alpha zero, so list rows show no selection
        // highlight.
        mListView.setSelector(new ColorDrawable(0xffffff));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Only operators get the action dialog; for other users a tap does nothing.
                if (!Utils.isOperator()) {
                    return;
                }
                // The adapter's positions do not count header views, so the header count is
                // subtracted before the lookup.
                position -= mListView.getHeaderViewsCount();
                if (mAdapter == null || mAdapter.getItem(position) == null) {
                    return;
                }
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                // Items with itemType 0 are cast to EventPostListItem; other item types are
                // ignored.
                if (item != null && item.itemType == 0) {
                    EventPostListItem postItem = (EventPostListItem)item;
                    getShareType(postItem);
                }
            }
        });
        popupBgView = (ImageView) findViewById(R.id.bg_popup);
        setState(1, false, true, true);
        // The post arrives asynchronously in the "/event/post/get/by/id" listener, which also
        // calls setState(0, ...).
        BTEngine.singleton().getEventMgr().refreshEventPostById(eventPostId, secret);
    }

    @Override
    protected void setPopopBgVisible(boolean visible) {
        // Visibility is changed only when it differs from the wanted state, and hiding uses GONE
        // so the view takes no layout space.
        if (popupBgView != null) {
            if (visible) {
                if (popupBgView.getVisibility() == View.INVISIBLE ||
                        popupBgView.getVisibility() == View.GONE) {
                    popupBgView.setVisibility(View.VISIBLE);
                }
            } else {
                if (popupBgView.getVisibility() == View.VISIBLE) {
                    popupBgView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void getShareType(EventPostListItem postItem) {
        String[] items = new String[]{
                getResources().getString(R.string.str_forum_operator_add_user_to_blacklist_and_clearall),
                getResources().getString(R.string.str_event_opt_copy_url),
                getResources().getString(R.string.str_cancel)};
        // 265: blacklist the user, 12: copy the media urls, 1: cancel
        int[] types = new int[]{265, 12, 1};
        ListDialogConfig dlgConfig = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(types)
                .withValues(items)
                .build();
        BTDialogV2.showListDialogV2(this, dlgConfig,
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Builds one string of media URLs: for each file, the first large-image
                        // URL, joined with ";". For example, two images with URLs a and b give
                        // "a;b". Only when there are no image files is the video's first file URL
                        // used instead.
                        if (type == 12) {
                            String url = "";
                            if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                                for (int i = 0; i < postItem.fileItemList.size(); i++) {
                                    FileItem fileItem = postItem.fileItemList.get(i);
                                    if (fileItem != null) {
                                        // FileData is built lazily from gsonData, with the local
                                        // or remote factory chosen by the local flag, and is
                                        // stored on the item so later taps reuse it.
                                        if (fileItem.fileData == null) {
                                            if (fileItem.local) {
                                                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                                            } else {
                                                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                                            }
                                        }
                                        String lurl = "";
                                        if (fileItem.fileData != null) {
                                            // A failure while resolving a URL is only printed;
                                            // that file adds nothing and the loop goes on.
                                            try {
                                                String[] imageArr = ImageUrlUtil.getLargeImageUrl(((FileData) fileItem.fileData));
                                                if (imageArr != null) {
                                                    lurl = imageArr[0];
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (!TextUtils.isEmpty(lurl)) {
                                            if (!TextUtils.isEmpty(url)) {
                                                url += (";" + lurl);
                                            } else {
                                                url = lurl;
                                            }
                                        }
                                    }
                                }
                            } else if (postItem.video != null) {
                                FileItem fileItem = ((FileItem) postItem.video);
                                if (fileItem != null) {
                                    if (fileItem.fileData == null) {
                                        if (fileItem.local) {
                                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                                        } else {
                                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                                        }
                                    }
                                    String lurl = "";
                                    if (fileItem.fileData != null) {
                                        try {
                                            String[] videoArr = ImageUrlUtil.getFileUrl(((FileData) fileItem.fileData));
                                            if (videoArr != null) {
                                                lurl = videoArr[0];
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(lurl)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            url += (";" + lurl);
                                        } else {
                                            url = lurl;
                                        }
                                    }
                                }
                            }
                            // This runs even when no URL was found, in which case url is still the
                            // empty string. The "copied" tip appears only if setText reports
                            // success.
                            if (ClipboardUtils.setText(EventSinglePostListActivity.this, url)) {
                                CommonUI.showTipInfo(EventSinglePostListActivity.this, R.string.str_article_copy);
                            }
                        } else if (type == 265) {
                            // The request is sent before the wait dialog opens; the dialog is
                            // closed by the blacklist listener when the response arrives.
                            BTEngine.singleton().getCommonMgr().addUserToBlackListByOpt(postItem.uid, true);
                            showWaitDialog();
                        }
                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener onTimeMessageListener = new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                // Runs before the response is checked, so failed responses also set state 0 and
                // allow a later pull-to-refresh.
                setState(0, false, true, true);
                ArrayList<EventPost> posts = new ArrayList<EventPost>();
                Bundle bundle = msg.getData();
                clearCache = bundle.getBoolean("clear_cache", false);
                EventPostRes res = (EventPostRes) msg.obj;
                if (res != null) {
                    eventTopic = res.getEventTopic();
                    eventPost = res.getEventPost();
                    if (eventPost != null) {
                        posts.add(eventPost);
                    }
                }
                // The list is updated, even with an empty posts list, if the message succeeded,
                // the network is up or items are already shown. The empty view appears only when
                // all three are false.
                if ((isMessageOK(msg) || BTNetWorkUtils.networkIsAvailable(EventSinglePostListActivity.this))
                        || (mItems != null && !mItems.isEmpty())) {
                    updateList(posts);
                } else {
                    setEmptyVisible(true, true, null);
                }
            }
        };
        registerMessageReceiver("/event/post/get/by/id", onTimeMessageListener);
        registerMessageReceiver("/forum/opt/blacklist/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The wait dialog is hidden whether the operation succeeded or failed, and a
                // matching tip is shown.
                hideWaitDialog();
                if (isMessageOK(message)) {
                    CommonUI.showTipInfo(EventSinglePostListActivity.this, R.string.str_oper_succeed);
                } else {
                    CommonUI.showTipInfo(EventSinglePostListActivity.this, R.string.str_oper_failed);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the data changed while the screen was away, the adapter is notified. Otherwise,
        // file loading restarts only if the list is not scrolling.
        if (mDataChanged) {
            notifyChangedIfNeed(false);
        } else if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // eventTopic here is the topic from the most recent post response, or null if none
        // arrived.
        if (clearCache) {
            BTEngine.singleton().getEventMgr().deleteEventTopic("all", eventTopic);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Refresh is allowed only in state 0, which the post listener sets. Setting state 2 here
        // blocks repeated pulls until the next response.
        if (mState == 0) {
            BTEngine.singleton().getEventMgr().refreshEventPostById(eventPostId, secret);
            setState(2, true, false, true);
        }
    }

    /**
     * The super implementation is never called, so the default back handling does not run. The
     * screen is closed only through closePage, which just finishes it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A release without a matching press on this screen is not consumed, and the flag is
            // cleared before closing so one press closes the page once.
            if (!backKeyPressed) {
                return false;
            }
            backKeyPressed = false;
            closePage();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The flag is recorded, and the key-down is then still handed to the superclass.
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closePage() {
        finish();
    }

    @Override
    public int getTopicType(EventPost post) {
        // Falls back to 0 when no topic was received or the topic has no type.
        if(eventTopic!=null&&eventTopic.getType()!=null) {
            return eventTopic.getType().intValue();
        }
        return 0;
    }

    @Override
    public EventPost getPost() {
        return eventPost;
    }

    @Override
    public EventTopic getTopic(long topicId) {
        // topicId is ignored; this screen holds only the one topic from the latest response.
        return eventTopic;
    }

    @Override
    public boolean hasTopicResult() {
        // Always false, even after a topic has been loaded.
        return false;
    }

    @Override
    protected boolean isSinglePost() {
        return true;
    }

    @Override
    public String getPageName() {
        return "Event_Post_Detail";
    }

    @Override
    public String getPostScope() {
        // This screen reports an empty scope for its post.
        return "";
    }
}
