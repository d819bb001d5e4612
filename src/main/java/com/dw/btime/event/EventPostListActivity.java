/*
 * Shows one event topic as a list screen: a topic header, the topic's posts in a switchable scope,
 * and a bottom bar whose buttons join, cancel, promote or open a help page. onCreate looks the
 * topic up in EventMgr, copies its fields into this activity through bindTopic, shows any cached
 * posts and then asks EventMgr for a fresh first page. Results come back through the message
 * listeners registered in onRegisterMessageReceiver, which rebuild the list, the header and the
 * bottom bar from EventMgr's cache. Creating a post happens in a separate activity, and its result
 * puts the new post at the top of the list. The flags helpCenterPending, awaitingJoinRefresh and
 * pendingRefresh link an "event_ui_change" broadcast to the topic and post-list responses that
 * follow it, and finishWithResult reports join and post changes back to the caller.
 */
package com.dw.btime.event;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostListRes;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.event.EventTopicTag;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.event.view.EventPostListItem;
import com.dw.btime.event.view.EventPostScopeItemView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class EventPostListActivity extends EventPostListBaseActivity {
    /**
     * Topic type copied by bindTopic, and 0 if the topic has none. Values 0, 1 and 2 select
     * different bottom-bar labels, header texts, create activities and ticket actions.
     */
    private int type;
    /**
     * True only when status is 2. In that mode the scope row toggles between "latest" and "rank"
     * instead of between "latest" and "hot".
     */
    private boolean rankMode;
    /**
     * Topic status from bindTopic. For 1 and 2, updateBottomBar does nothing, so the bottom bar
     * stays hidden.
     */
    private int status = 0;
    /**
     * Scope key used for every EventMgr list lookup and refresh: "latest", "hot" or "rank".
     * bindTopic resets it from status, onChange toggles it, and addCreatedPostToLatest forces
     * "latest".
     */
    private String postScope;
    private String picture;
    private String topicLabel;
    private long eventTopicId;
    private String title;
    private String description;
    private EventTopic topic;
    /**
     * Topic action code. It stays -1 until a topic supplies one, and with -1 the join button falls
     * into its not-supported dialog. Only the value 10 lets openHelpCenter do anything.
     */
    private int action = -1;
    /**
     * Secret from the launching intent, used for the topic-only refresh in onCreate. The receiver
     * below uses the topic's own topicSecret instead.
     */
    private String secret;
    private String topicSecret;
    /**
     * Taken from the intent and only forwarded to the create activity, never read here.
     */
    private String scope;
    /**
     * Post count shown for the topic. A created post increments it, a deleted post decrements it,
     * and each change is pushed through changePostNum.
     */
    private int postNum;
    /**
     * URL opened by openHelpCenter, either as an in-app BTUrl or in the Help web page.
     */
    private String actionUrl;
    /**
     * Created and registered by registerUiReceiver in onCreate, and released in onDestroy by
     * unregisterUiReceiver.
     */
    private EventUiChangeReceiver uiReceiver;

    private View bottomBar;
    private View ticketView;
    private View joinView;
    private TextView ticketTextView;
    private TextView joinTextView;

    private ImageView popupBg;

    /**
     * Chooses getSkipEventTopic over getEventTopic. When set, a missing topic does not close the
     * screen; it is fetched with refreshEventTopicOnly instead.
     */
    private boolean isModuleSkip = false;

    /**
     * Set by the broadcast receiver when a not-yet-joined user comes back from the help page.
     * While set, endLoadingState waits for two responses, and post-list responses recompute
     * mHasJoined.
     */
    private boolean awaitingJoinRefresh = false;
    /**
     * Marks that the first of the two awaited responses has arrived. Any later response then
     * clears the loading state at once.
     */
    private boolean pendingRefresh = false;
    /**
     * True between openHelpCenter launching a page and the next "event_ui_change" broadcast. The
     * receiver acts on that broadcast only once, then clears this flag.
     */
    private boolean helpCenterPending = false;
    /**
     * Join state at open; finishWithResult compares against it.
     */
    private boolean joinedAtStart = false;


    /**
     * Set on back key-down so onKeyUp acts only on a back press that started in this activity.
     */
    private boolean backPressed = false;

    /**
     * Fresh tag for each thumbnail request, made by Request.generateRequestTag in loadTopicThumb.
     */
    private int imageRequestTag;

    /**
     * Watermark list from the topic. It is forwarded to the create activity only when it is
     * non-empty.
     */
    private List<String> adWatermarkList;

    /**
     * True until the first scroll callback that has visible rows. That callback logs every row on
     * screen; later callbacks log only the row that newly appears.
     */
    private boolean firstScroll = true;
    /**
     * First visible position and end position (first plus count) from the previous scroll
     * callback. onScrollPrefetch uses them to detect a newly shown row.
     */
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    /**
     * Top pixel offset of the first child in the previous callback. When the first visible
     * position has not changed, it tells the scroll direction.
     */
    private int lastTop = 0;
    private boolean scrollingUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The topic id defaults to 0 when the extra is missing, and every EventMgr lookup on this
        // screen then uses 0.
        eventTopicId = getIntent().getLongExtra("event_topic_id", 0);
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        secret = getIntent().getStringExtra("secret");
        scope = getIntent().getStringExtra("scope");
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        // A skip topic may be null here and the screen still opens. A normal lookup that fails
        // shows a tip and closes at once.
        if (isModuleSkip) {
            topic = mgr.getSkipEventTopic(eventTopicId);
        } else {
            topic = mgr.getEventTopic(eventTopicId);
            if (topic == null) {
                CommonUI.showTipInfo(this, R.string.str_event_topic_not_exist);
                finish();
                return;
            }
        }
        // joinedAtStart reads only the server's join flag, while bindTopic may also mark the user
        // as joined from a local post. For example, hasJoin false plus a pending local post gives
        // joinedAtStart false and mHasJoined true, so leaving right away reports statusChanged 1.
        if (topic != null && topic.getHasJoin() != null) {
            joinedAtStart = topic.getHasJoin();
        }
        // bindTopic only sets fields, so it can run before the layout exists. status and type must
        // be known before the bottom bar and header code below.
        bindTopic(topic);
        setContentView(R.layout.event_post_list);
        mParent = findViewById(R.id.root);
        initSharebar();

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_event_topic_title);

        titleBar.setLeftTool(1);
        // The title-bar back button goes through finishWithResult too, so it sets the same result
        // as the hardware back key.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // The right tool's text is cleared and the share icon is set as its right drawable.
        // Tapping it shares the topic with share type 0 and no post id. onTicketClick uses types 1
        // and 2.
        TextView btnView = (TextView) titleBar.setRightTool(10);
        btnView.setText("");
        btnView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_community_item_share, 0);
        titleBar.setOnShareListener(new TitleBar.OnShareListener() {
            @Override
            public void onShare(View v) {
                showShareBar(0, eventTopicId, 0L);
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        ticketView = bottomBar.findViewById(R.id.view_ticket);
        joinView = bottomBar.findViewById(R.id.view_join);
        ticketTextView = (TextView) bottomBar.findViewById(R.id.tv_ticket);
        joinTextView = (TextView) bottomBar.findViewById(R.id.tv_join);

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Both empty views start hidden. They are shown later only when a request fails with no
        // network and there is nothing to show.
        setEmptyVisible(false, false, null);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        // Images pause loading while the list scrolls or flings. This activity is passed in as a
        // listener, and the onScroll override below uses those callbacks for view logging.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        // A fully transparent selector, so tapped rows show no highlight.
        mListView.setSelector(new ColorDrawable(0x00ffffff));

        ticketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without a user name get the fix-name dialog instead. The codes 4 here and
                // 3 in proceedJoin match the from_community_fix_action values that
                // onActivityResult, for request 149, maps back to onTicketClick and onJoinClick.
                if (Utils.isEmptyUserName()) {
                    CommonUI.showFixNameErrorDlg(EventPostListActivity.this, 4, 0L);
                } else {
                    onTicketClick();
                }
            }
        });
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 11 needs Lollipop or later and a template sample whose version is 14 or
                // lower. A higher version shows the not-supported dialog. If the topic or its
                // template sample is null, nothing happens.
                if (action == 11) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        BTDialog.showCommonDialog(EventPostListActivity.this, R.string.str_prompt,
                                R.string.system_version_too_low, R.layout.bt_custom_hdialog,
                                true,
                                R.string.str_ok,
                                0, null);
                    } else {
                        if (topic != null && topic.getBbStoryTemplateSampleInfo() != null) {
                            if (topic.getBbStoryTemplateSampleInfo().getVersion() <= 14) {
                                proceedJoin();
                            } else {
                                BTDialog.showCommonDialog(EventPostListActivity.this, R.string.str_prompt,
                                        R.string.str_event_not_support, R.layout.bt_custom_hdialog,
                                        true,
                                        R.string.str_ok,
                                        0, null);
                            }
                        }
                    }
                } else if (action == 0
                        || action == 1
                        || action == 2
                        || action == 3
                        || action == 4
                        || action == 5
                        || action == 10) {
                    proceedJoin();
                } else {
                    BTDialog.showCommonDialog(EventPostListActivity.this, R.string.str_prompt,
                            R.string.str_event_not_support, R.layout.bt_custom_hdialog,
                            true,
                            R.string.str_ok,
                            0, null);
                }
            }

            // Same user-name check as the ticket button, but with code 3, so a fix-name result
            // re-runs onJoinClick.
            void proceedJoin() {
                if (Utils.isEmptyUserName()) {
                    CommonUI.showFixNameErrorDlg(EventPostListActivity.this, 3, 0L);
                } else {
                    onJoinClick();
                }
            }
        });
        // status is set by bindTopic above. The bar is hidden here because updateBottomBar
        // leaves it alone for status 1 or 2.
        if (status == 1 || status == 2) {
            stopAudio(false);
        }
        // Only operator users get a row action. Header rows are subtracted first: with one header,
        // tapping list position 3 reads adapter item 2. Only itemType 0 (post) rows open the
        // operator dialog.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isOperator()) {
                    position -= mListView.getHeaderViewsCount();
                    if (mAdapter != null && mAdapter.getItem(position) != null) {
                        BaseItem item = (BaseItem) mAdapter.getItem(position);
                        if (item.itemType == 0) {
                            EventPostListItem postItem = (EventPostListItem) item;
                            getShareType(postItem);
                        }
                    }
                }
            }
        });

        // Runs after bindTopic, so labels and visibility match the topic's type, status and join
        // state. It returns without change for status 1 or 2.
        updateBottomBar();
        if (topic != null) {
            // A skip topic flagged as stale shows only the loading state and refetches the topic.
            // The early return skips the header, the cached posts and the popupBg lookup. The
            // /event/topic/get listener builds the header and list later, and popupBg stays null
            // on this path.
            if (isModuleSkip && mgr.isNeedRefreshSkipTopic(eventTopicId)) {
                stopAudio(false);
                setState(1, false, true, true);
                mgr.refreshEventTopicOnly(eventTopicId, secret);
                registerUiReceiver();
                return;
            } else {
                // Cached posts, if any, appear at once with state 0. An empty cache shows state 1.
                // In both cases the first page (0L) is requested again, and the
                // /event/topic/post/list/get listener replaces the list.
                addTopicHeader(topic);
                List<EventPost> posts = mgr.getEventPosts(eventTopicId, postScope);
                if (posts == null || posts.isEmpty()) {
                    setState(1, false, true, true);
                } else {
                    updateList(posts);
                    setState(0, false, false, true);
                }
                mgr.refreshEventPostList(eventTopicId, postScope, 0L, true);
            }
        } else if (isModuleSkip) {
            stopAudio(false);
            setState(1, false, true, true);
            mgr.refreshEventTopicOnly(eventTopicId, secret);
        }
        registerUiReceiver();
        popupBg = (ImageView) findViewById(R.id.bg_popup);
    }

    /**
     * Type 0 shares the user's own post with share type 2. If that post is still local, only a tip
     * is shown; if there is no own post, only the analytics event is logged. Type 2 opens the help
     * page, and every other type shares the topic with share type 1. Type 2 logs with an empty
     * parameter map.
     */
    private void onTicketClick() {
        Map<String, String> param = new HashMap<>();
        if (type == 0) {
            param.put("Type", "event game");
            EventPostListItem ownPost = getOwnEventPost();
            if (ownPost != null) {
                if (EventMgr.isLocal(ownPost.postState)) {
                    CommonUI.showTipInfo(this, R.string.str_event_post_can_not_ticket);
                } else {
                    showShareBar(2, eventTopicId, ownPost.pid);
                }
            }
        } else if (type == 2) {
            openHelpCenter();
        } else {
            param.put("Type", "event register");
            showShareBar(1, eventTopicId, 0L);
        }
        Flurry.logEvent("Event Vanvass", param);
    }

    /**
     * A joined user is asked to confirm cancelling, with a message chosen by type. Otherwise type
     * 2 opens the help page, type 1 starts EventPostRegCreateActivity for request 95, and any
     * other type starts EventPostGameCreateActivity for request 96. onActivityResult sends 95
     * results to addCreatedPost and 96 results to addCreatedPostToLatest.
     */
    private void onJoinClick() {
        if (mHasJoined) {
            if (type == 0) {
                confirmCancelJoin(R.string.str_event_cancel_joined_game_tip);
            } else {
                confirmCancelJoin(R.string.str_event_cancel_joined_register_tip);
            }
            return;
        }

        Map<String, String> param = new HashMap<>();
        if (type == 2) {
            openHelpCenter();
        } else {
            Intent intent = null;
            int requestCode = 96;
            if (type == 1) {
                param.put("Type", "event register");
                intent = new Intent(this, EventPostRegCreateActivity.class);
                requestCode = 95;
            } else {
                param.put("Type", "event game");
                intent = new Intent(this, EventPostGameCreateActivity.class);
                // The sticker engine singleton is pointed at this topic with type 0 when stickers
                // exist. Otherwise it is reset to -1, so values set for an earlier topic do not
                // carry over to this create screen.
                BTStickerEngine stickerEngine = BTStickerEngine.getInstance();
                if (stickerEngine.hasStickers(eventTopicId, 0)) {
                    BTStickerEngine.getInstance().outId = eventTopicId;
                    BTStickerEngine.getInstance().type = 0;
                    intent.putExtra("to_sticker_editor", true);
                } else {
                    BTStickerEngine.getInstance().outId = -1L;
                    BTStickerEngine.getInstance().type = -1;
                }
            }
            Flurry.logEvent("Event Join", param);
            if (adWatermarkList != null && !adWatermarkList.isEmpty()) {
                // The watermark list is copied into an ArrayList because putStringArrayListExtra
                // accepts only that type.
                intent.putStringArrayListExtra("event_ad_water_list", new ArrayList<>(adWatermarkList));
            }
            intent.putExtra("event_topic_id", eventTopicId);
            intent.putExtra("type", type);
            intent.putExtra("scope", scope);
            intent.putExtra("is_module_skip", isModuleSkip);
            intent.putExtra("event_topic_label", topicLabel);
            // The request code chosen above decides which insert method handles the result: 95
            // keeps the current scope, 96 switches a "hot" list back to "latest".
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void setPopopBgVisible(boolean visible) {
        if (popupBg != null) {
            if (visible) {
                if (popupBg.getVisibility() == View.INVISIBLE || popupBg.getVisibility() == View.GONE) {
                    popupBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (popupBg.getVisibility() == View.VISIBLE) {
                    popupBg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing unless action is 10. Setting helpCenterPending first lets the broadcast
     * receiver know that the next "event_ui_change" follows this visit. actionUrl is opened in-app
     * when BTUrl can parse it, and in the Help web page otherwise.
     */
    private void openHelpCenter() {
        if (action == 10) {
            helpCenterPending = true;
            Flurry.logEvent("Help Center");
            BTUrl btUrl = BTUrl.parser(actionUrl);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 0, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", actionUrl);
                startActivity(intent);
            }
        }
    }

    /**
     * Operator menu with three rows. withTypes pairs each label with a type code, and the listener
     * switches on that code. 265 blacklists the post's author and shows a wait dialog that the
     * /forum/opt/blacklist/add listener closes. 12 copies the post's media URLs. 1 does nothing.
     */
    private void getShareType(final EventPostListItem item) {
        Resources res = getResources();
        String[] names = new String[3];
        names[0] = res.getString(R.string.str_forum_operator_add_user_to_blacklist_and_clearall);
        names[1] = res.getString(R.string.str_event_opt_copy_url);
        names[2] = res.getString(R.string.str_cancel);
        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_operation))
                        .withTypes(265, 12, 1)
                        .withValues(names)
                        .build(),
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == 265) {
                            //add this user to blacklist
                            BTEngine.singleton().getCommonMgr().addUserToBlackListByOpt(item.uid, true);
                            showWaitDialog();
                        } else if (type == 12) {
                            // Images win over video: the video is used only when the post has no
                            // file items. Each file's URL is joined with ';', so two images with
                            // large URLs a and b give "a;b".
                            String coverUrl = "";
                            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                                for (int i = 0; i < item.fileItemList.size(); ++i) {
                                    FileItem fileItem = item.fileItemList.get(i);
                                    if (fileItem != null) {
                                        // fileData is built once from gsonData and stored on the
                                        // item, so later taps reuse it. Local and remote files use
                                        // different builders.
                                        if (fileItem.fileData == null) {
                                            if (fileItem.local) {
                                                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                                            } else {
                                                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                                            }
                                        }
                                        String url = "";
                                        if (fileItem.fileData != null) {
                                            try {
                                                String[] urls = ImageUrlUtil.getLargeImageUrl((FileData) fileItem.fileData);
                                                if (urls != null) {
                                                    url = urls[0];
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (!TextUtils.isEmpty(url)) {
                                            if (!TextUtils.isEmpty(coverUrl)) {
                                                coverUrl = coverUrl + ";" + url;
                                            } else {
                                                coverUrl = url;
                                            }
                                        }
                                    }
                                }
                            } else if (item.video != null) {
                                FileItem video = item.video;
                                if (video.fileData == null) {
                                    if (video.local) {
                                        video.fileData = FileDataUtils.createLocalFileData(video.gsonData);
                                    } else {
                                        video.fileData = FileDataUtils.createFileData(video.gsonData);
                                    }
                                }
                                String url = "";
                                if (video.fileData != null) {
                                    try {
                                        // Video uses getFileUrl, not getLargeImageUrl, and takes
                                        // the first entry of the returned array.
                                        String[] urls = ImageUrlUtil.getFileUrl((FileData) video.fileData);
                                        if (urls != null) {
                                            url = urls[0];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    if (!TextUtils.isEmpty(coverUrl)) {
                                        coverUrl = coverUrl + ";" + url;
                                    } else {
                                        coverUrl = url;
                                    }
                                }
                            }
                            // The copy tip appears only when ClipboardUtils reports success.
                            if (ClipboardUtils.setText(EventPostListActivity.this, coverUrl)) {
                                CommonUI.showTipInfo(EventPostListActivity.this, R.string.str_article_copy);
                            }
                        }
                    }
                });
    }

    /**
     * Each field is overwritten only when the topic has a value for it, so a topic with a null
     * field keeps the earlier value: status stays 0 on the first call. postScope is always
     * recomputed, so a topic refresh sets it back to "rank" or "latest" even after onChange picked
     * "hot".
     */
    private void bindTopic(EventTopic topic) {
        if (topic != null) {
            mLogTrack = topic.getLogTrackInfo();
            actionUrl = topic.getActionUrl();
        }
        if (topic != null && topic.getType() != null) {
            type = topic.getType();
        }
        if (topic != null && topic.getPostNum() != null) {
            postNum = topic.getPostNum();
        }
        if (topic != null && topic.getAction() != null) {
            action = topic.getAction();
        }
        if (topic != null && topic.getStatus() != null) {
            status = topic.getStatus();
        }
        if (topic != null) {
            adWatermarkList = topic.getAdWatermarkList();
        }
        if (topic != null) {
            topicLabel = topic.getTopicLabel();
        }
        rankMode = status == 2;
        if (rankMode) {
            postScope = "rank";
        } else {
            postScope = "latest";
        }
        // A topic that says not joined still counts as joined when EventMgr holds a local post for
        // it. When hasJoin is null, mHasJoined is left as it was.
        if (topic != null && topic.getHasJoin() != null) {
            mHasJoined = topic.getHasJoin();
            if (!mHasJoined) {
                EventMgr mgr = BTEngine.singleton().getEventMgr();
                mHasJoined = mgr.hasLocalPost(eventTopicId);
            }
        }
        if (topic != null) {
            title = topic.getTitle();
        }
        if (topic != null) {
            description = topic.getDes();
        }
        if (topic != null) {
            picture = topic.getPicture();
        }
        if (topic != null) {
            topicSecret = topic.getSecret();
        }
    }

    /**
     * Without awaitingJoinRefresh, every response closes the wait dialog and loading state. With
     * it, the receiver has sent a topic request and a post-list request. The first response only
     * sets pendingRefresh, and the second one clears the loading state. pendingRefresh stays set
     * afterwards, so any later response clears at once.
     */
    private void endLoadingState() {
        if (!awaitingJoinRefresh) {
            hideWaitDialog();
            setState(0, false, false, true);
            setScopeLoading(false);
        } else {
            if (pendingRefresh) {
                hideWaitDialog();
                setState(0, false, false, true);
                setScopeLoading(false);
            } else {
                pendingRefresh = true;
            }
        }
    }

    /**
     * Can only turn mHasJoined from false to true, when some post's uid equals the current user's
     * uid. It never clears the flag, and it skips the scan when the flag is already set.
     */
    private void updateJoinedState(List<EventPost> posts) {
        boolean joined = false;
        if (!mHasJoined && posts != null && posts.size() > 0) {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            for (EventPost post : posts) {
                if (post != null && post.getUid() != null
                        && post.getUid() == uid) {
                    joined = true;
                    break;
                }
            }
        }
        if (joined) {
            mHasJoined = true;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Post-list response. A request id equal to the non-zero mMoreRequestId marks a load-more
        // page; anything else is treated as the first page. endLoadingState runs first, so the
        // loading state clears even on failure.
        registerMessageReceiver("/event/topic/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                int requestId = data.getInt("requestId", 0);
                endLoadingState();
                boolean isMore = false;
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMore = true;
                }
                boolean dataOK = isMessageOK(message);
                boolean hasMore = false;
                List<EventPost> posts = null;
                if (dataOK) {
                    EventPostListRes res = (EventPostListRes)message.obj;
                    if (res != null) {
                        posts = res.getList();
                    }
                    if (isMore) {
                        // hasMore is true when the page holds at least the requested count. A
                        // request for 20 that gets 20 may have more; one that gets 15 ends paging.
                        int count = data.getInt("count", 0);
                        if (posts != null && posts.size() >= count) {
                            hasMore = true;
                        }
                    }
                } else {
                    // On failure with no network: an empty screen shows the full-page empty view
                    // and returns. A screen with rows keeps them and only marks the scope empty
                    // when its cache is empty. A failure while the network is up falls through to
                    // the cache-based update below.
                    if (!BTNetWorkUtils.networkIsAvailable(EventPostListActivity.this)) {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                            stopAudio(false);
                            return;
                        } else {
                            EventMgr mgr = BTEngine.singleton().getEventMgr();
                            List<EventPost> cachedPosts = mgr.getEventPosts(eventTopicId, postScope);
                            boolean scopeEmpty = cachedPosts == null || cachedPosts.isEmpty();
                            setScopeEmptyVisible(scopeEmpty);
                            stopAudio(false);
                        }
                    }
                }
                if (isMore) {
                    onMorePosts(posts, hasMore);
                } else {
                    // A first page is read back from EventMgr's cache for the current scope, not
                    // from the response object, so the list always matches the cache.
                    EventMgr mgr = BTEngine.singleton().getEventMgr();
                    List<EventPost> cachedPosts = mgr.getEventPosts(eventTopicId, postScope);
                    updateList(cachedPosts);
                    // Join state and the bar are recomputed only during the broadcast-driven
                    // refresh, so a post by the user that appears in the list can switch the bar
                    // to the joined layout.
                    if (awaitingJoinRefresh) {
                        updateJoinedState(cachedPosts);
                        updateBottomBar();
                    }
                }
            }
        });

        // Topic response. The rebind runs through mHandler; when mHandler is null, a successful
        // response changes nothing. addTopicHeader returns early once a header exists, so a later
        // topic response leaves the existing header as it is.
        registerMessageReceiver("/event/topic/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                endLoadingState();
                if (isMessageOK(message)) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventMgr mgr = BTEngine.singleton().getEventMgr();
                                EventTopic topic = mgr.getSkipEventTopic(eventTopicId);
                                EventPostListActivity.this.topic = topic;
                                bindTopic(topic);
                                // Hides the bottom bar for status 1 or 2, because updateBottomBar
                                // leaves it untouched for those values.
                                if (status == 1 || status == 2) {
                                    stopAudio(false);
                                }
                                updateBottomBar();
                                addTopicHeader(topic);
                                // While awaitingJoinRefresh is set, the list is left for the
                                // post-list response. That response also recomputes the join
                                // state.
                                if (!awaitingJoinRefresh) {
                                    List<EventPost> posts = mgr.getEventPosts(eventTopicId, postScope);
                                    updateList(posts);
                                }
                            }
                        });
                    }
                } else {
                    // Same no-network handling as the post-list listener, but without an early
                    // return, since nothing follows it.
                    if (!BTNetWorkUtils.networkIsAvailable(EventPostListActivity.this)) {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                            stopAudio(false);
                        } else {
                            EventMgr mgr = BTEngine.singleton().getEventMgr();
                            List<EventPost> posts = mgr.getEventPosts(eventTopicId, postScope);
                            boolean scopeEmpty = posts == null || posts.isEmpty();
                            setScopeEmptyVisible(scopeEmpty);
                            stopAudio(false);
                        }
                    }
                }
            }
        });

        // Delete response; it closes the wait dialog from confirmCancelJoin. Every post row with
        // the deleted pid is removed. If no post rows remain, the first scope row (itemType 2)
        // goes too. postNum drops by one, and mPostChanged makes finishWithResult report the
        // change.
        registerMessageReceiver("/event/post/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (isMessageOK(message)) {
                    long id = message.getData().getLong("event_post_id", 0L);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); ++i) {
                            if (mItems.get(i).itemType == 0) {
                                if (((EventPostListItem)mItems.get(i)).pid == id) {
                                    mItems.remove(i);
                                }
                            }
                        }
                        boolean postExist = false;
                        for (int i = 0; i < mItems.size(); ++i) {
                            BaseItem item = mItems.get(i);
                            if (item != null && item.itemType == 0) {
                                postExist = true;
                                break;
                            }
                        }
                        if (!postExist) {
                            for (int i = 0; i < mItems.size(); ++i) {
                                BaseItem item = mItems.get(i);
                                if (item != null && item.itemType == 2) {
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                        postNum--;
                        changePostNum(postNum);
                        mPostChanged = true;
                        // While paused, the redraw is deferred: mDataChanged makes onResume call
                        // notifyChangedIfNeed.
                        if (mPause) {
                            mDataChanged = true;
                        } else {
                            notifyChangedIfNeed(true);
                        }
                        if (mItems != null && mItems.size() > 0) {
                            setPostEmptyVisible(false);
                        } else {
                            setPostEmptyVisible(true);
                        }
                    }
                    // Any successful delete marks the user as not joined and redraws the bar. The
                    // remembered own post is dropped only when its pid matches the deleted post.
                    mHasJoined = false;
                    updateBottomBar();
                    if (mOwnPost != null && mOwnPost.pid == id) {
                        mOwnPost = null;
                    }
                } else if (isMessageError(message)) {
                    if (!mPause) {
                        CommonUI.showError(EventPostListActivity.this, message.arg1);
                    }
                }
            }
        });

        // Blacklist response for the operator menu. It closes the wait dialog shown there and
        // reports success or failure.
        registerMessageReceiver("/forum/opt/blacklist/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (isMessageOK(message)) {
                    CommonUI.showTipInfo(EventPostListActivity.this, R.string.str_oper_succeed);
                } else {
                    CommonUI.showTipInfo(EventPostListActivity.this, R.string.str_oper_failed);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDataChanged) {
            notifyChangedIfNeed(false);
        } else {
            if (!mIsScroll) {
                startFileLoad();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUiReceiver();
    }

    /**
     * "latest" and "rank" page by the last loaded id (mLastId). "hot" pages by offset: with 40 hot
     * posts cached, the next request starts at 40. Any other scope does not load more.
     */
    @Override
    public void onBTMore() {
        long time = mLastId;
        if ("latest".equals(getPostScope())
                || "rank".equals(getPostScope())) {
            onMore(eventTopicId, getPostScope(), time);
        } else if ("hot".equals(getPostScope())) {
            EventMgr mgr = BTEngine.singleton().getEventMgr();
            List<EventPost> posts = mgr.getEventPosts(eventTopicId, "hot");
            int hotListPostNum = 0;
            if (posts != null) {
                hotListPostNum = posts.size();
            }
            onMore(eventTopicId, getPostScope(), hotListPostNum);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        long lastEventPostId = 0;
        int action = -1;
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 95) {
            if (data != null) {
                lastEventPostId = data.getLongExtra("event_post_id", 0L);
                addCreatedPost(lastEventPostId);
            }
        } else if (requestCode == 96) {
            if (data != null) {
                lastEventPostId = data.getLongExtra("event_post_id", 0L);
                addCreatedPostToLatest(lastEventPostId);
            }
        } else if (requestCode == 149) {
            if (data != null) {
                action = data.getIntExtra("from_community_fix_action", -1);
            }
            if (action == 4) {
                onTicketClick();
            } else if (action == 3) {
                onJoinClick();
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            EventMgr mgr = BTEngine.singleton().getEventMgr();
            mgr.refreshEventPostList(eventTopicId, postScope, 0L, true);
            setState(2, true, false, true);
        }
    }

    /**
     * Back is acted on at key-up only if its key-down reached this activity. super.onKeyUp is not
     * called, so default back handling never runs here; finishWithResult sets the result and
     * finishes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false even after handling back, because finishWithResult has already closed the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                return false;
            }
            backPressed = false;
            finishWithResult();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A post created from the "hot" scope moves the screen to "latest". The visible scope row is
     * relabelled, and mItems is rebuilt from the cached "latest" list. Rows already present are
     * updated in place and reused, matched by pid. After that, the new post is inserted the same
     * way addCreatedPost does it.
     */
    private void addCreatedPostToLatest(long postId) {
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        if ("hot".equals(getPostScope())) {
            postScope = "latest";
            int headerNum = mListView.getHeaderViewsCount();
            int firstPos = mListView.getFirstVisiblePosition();
            int visibleCount = mListView.getChildCount();
            // Maps a data index to a child view. Example: 1 header, first visible position 3, 5
            // children gives startPos 2; a scope row at index 4 lies in [2, 7) and is child 4 - 3
            // + 1 = 2. Off-screen scope rows are not touched.
            for (int i = 0; i < mItems.size(); ++i) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    int startPos = firstPos - headerNum;
                    if (i >= startPos && i < startPos + visibleCount) {
                        int index = i - firstPos + headerNum;
                        View view = mListView.getChildAt(index);
                        if (view != null && view instanceof EventPostScopeItemView) {
                            ((EventPostScopeItemView)view).changeScope(postScope, rankMode);
                        }
                    }
                    break;
                }
            }
            List<EventPost> posts = mgr.getEventPosts(eventTopicId, postScope);
            List<BaseItem> items = new ArrayList<BaseItem>();
            if (posts != null) {
                // 20 or more cached posts add the "more" row. For example, 25 posts add it and 12
                // do not.
                boolean hasMore = posts.size() >= 20;
                for (int i = 0; i < posts.size(); ++i) {
                    EventPost post = posts.get(i);
                    if (post != null) {
                        EventPostListItem old = null;
                        long pid = -1;
                        if (mItems != null) {
                            if (post.getPid() != null) {
                                // Posts without a pid use -1, so they match no existing row and
                                // get a new item.
                                pid = post.getPid();
                            }
                            for (int j = 0; j < mItems.size(); ++j) {
                                if (mItems.get(j) != null && mItems.get(j).itemType == 0) {
                                    EventPostListItem item = (EventPostListItem)mItems.get(j);
                                    if (item.pid == pid) {
                                        item.update(post);
                                        mItems.remove(j);
                                        old = item;
                                        break;
                                    }
                                }
                            }
                        }
                        if (old == null) {
                            old = new EventPostListItem(post, getTopicType(post), 0);
                        }
                        items.add(old);
                    }
                }
                if (items.size() > 0 && hasMore) {
                    items.add(mMoreItem);
                }
                mItems = items;
            }
        }
        // The new post is read from the "latest" cache. If it is not there, nothing changes,
        // including postNum and the join state.
        EventPost post = mgr.getEventPost("latest", eventTopicId, postId);
        if (post != null) {
            if (mItems != null) {
                // Any existing row for the same pid is removed first, so the post appears only
                // once after it is inserted at the top.
                for (int i = 0; i < mItems.size(); ++i) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 0) {
                        if (((EventPostListItem) item).pid == postId) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
            EventPostListItem item = new EventPostListItem(post, type, 0);
            if (mItems == null) {
                mItems = new ArrayList<BaseItem>();
            }
            // The last scope row is removed, then a new scope row is inserted above the new post.
            // The list starts [scope row, new post, ...], and there is never more than the one
            // scope row.
            for (int i = mItems.size() - 1; i >= 0; --i) {
                BaseItem listItem = mItems.get(i);
                if (listItem != null && listItem.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
            mItems.add(0, item);
            mItems.add(0, new BaseItem(2));
            // The first post on an empty screen creates and attaches the adapter. Later posts only
            // notify it.
            if (mAdapter == null) {
                mAdapter = new EventPostAdapter(this);
                mListView.setAdapter(mAdapter);
            } else {
                notifyChangedIfNeed(true);
            }
            // The count rises by one and is stored both locally and through setTopicPostNum.
            // Creating a post also marks the user as joined.
            postNum++;
            setTopicPostNum(postNum);
            changePostNum(postNum);
            mHasJoined = true;
            updateBottomBar();
            if (mPause) {
                mDataChanged = true;
            }
            setPostEmptyVisible(false);
        }
    }

    /**
     * Called after a successful create with request code 95. It does the same insertion as
     * addCreatedPostToLatest but never switches the scope.
     */
    private void addCreatedPost(long postId) {
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        EventPost post = mgr.getEventPost("latest", eventTopicId, postId);
        if (post != null) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); ++i) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 0) {
                        if (((EventPostListItem) item).pid == postId) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
            EventPostListItem item = new EventPostListItem(post, type, 0);
            if (mItems == null) {
                mItems = new ArrayList<BaseItem>();
            }
            for (int i = mItems.size() - 1; i >= 0; --i) {
                BaseItem listItem = mItems.get(i);
                if (listItem != null && listItem.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
            mItems.add(0, item);
            mItems.add(0, new BaseItem(2));
            if (mAdapter == null) {
                mAdapter = new EventPostAdapter(this);
                mListView.setAdapter(mAdapter);
            } else {
                notifyChangedIfNeed(true);
            }
            postNum++;
            setTopicPostNum(postNum);
            changePostNum(postNum);
            mHasJoined = true;
            updateBottomBar();
            if (mPause) {
                mDataChanged = true;
            }
            setPostEmptyVisible(false);
        }
    }

    /**
     * Shows or hides the bottom bar and nothing else; false hides it with GONE.
     */
    private void stopAudio(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(bottomBar);
        } else {
            BTViewUtils.setViewGone(bottomBar);
        }
    }

    /**
     * With showPay, the ticket button fills the whole width and the join button gets weight 0.
     * Otherwise both get width 0 and weight 1, so they share the row equally. The ticket label is
     * set to wrap its content and is centred.
     */
    private void layoutBottomButtons(boolean showPay) {
        if (ticketView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ticketView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(showPay ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            lp.width = showPay ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
            lp.weight = showPay ? 0 : 1f;
            ticketView.setLayoutParams(lp);
        }
        if (joinView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)joinView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(showPay ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            lp.width = showPay ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
            lp.weight = showPay ? 0 : 1f;
            joinView.setLayoutParams(lp);
        }
        if (ticketTextView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ticketTextView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            ticketTextView.setLayoutParams(lp);
            ticketTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Does nothing for status 1 or 2. Joined users get the grey join button and a visible ticket
     * button. Type 1 shows the tell and cancel-register labels, type 2 shows a single full-width
     * ticket button with the join label hidden, and other types show ticket and cancel-join.
     */
    private void updateBottomBar() {
        if (status != 1 && status != 2) {
            if (mHasJoined) {
                joinView.setBackgroundColor(Color.parseColor("#b9b9b9"));
                ticketView.setVisibility(View.VISIBLE);
                if (type == 1) {
                    layoutBottomButtons(false);
                    joinTextView.setText(R.string.str_event_post_cancel_register);
                    ticketTextView.setText(R.string.str_event_post_tell);
                    joinTextView.setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    layoutBottomButtons(true);
                    ticketTextView.setText(R.string.str_event_post_ticket);
                    joinTextView.setVisibility(View.GONE);
                } else {
                    layoutBottomButtons(false);
                    joinTextView.setText(R.string.str_event_post_cancel_join);
                    ticketTextView.setText(R.string.str_event_post_ticket);
                    joinTextView.setVisibility(View.VISIBLE);
                }
                joinTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                joinTextView.setTextColor(Color.WHITE);
            } else {
                ticketView.setVisibility(View.GONE);
                if (type == 1) {
                    joinTextView.setText(R.string.str_event_post_to_register);
                } else {
                    joinTextView.setText(R.string.str_event_post_to_join);
                }
                joinView.setBackgroundColor(Color.parseColor("#ffbe33"));
                joinTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_item_person_enable, 0, 0, 0);
                joinTextView.setTextColor(Color.WHITE);
            }
            // The bar is shown only at the end of the status check, so status 1 and 2 never show
            // it through this method.
            stopAudio(true);
        }
    }

    /**
     * Header views, set in addTopicHeader. They stay null until the header exists, so
     * bindTopicInfo checks several of them before use.
     */
    private View detailView;
    private TextView detailContentView;
    private View sponsorView;
    private TextView sponsorNameView;
    private ImageView sponsorArrow;
    private ImageView detailArrow;

    private View displayView;
    private ImageView displayLine;
    private TextView locationNameView;
    private TextView distanceView;
    private TextView locationTimeView;
    private ImageView thumbView;
    private TextView titleView;
    private TextView timeView;
    private TextView desView;
    private View tagView;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;

    @SuppressLint("InflateParams")
    private void addTopicHeader(final EventTopic topic) {
        if (topic == null) return;
        if (mListView.getHeaderViewsCount() > 0) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.event_post_head, null);
        View detailArea = header.findViewById(R.id.view_detail);
        detailArrow = (ImageView) header.findViewById(R.id.iv_detail_arrow);
        sponsorView = header.findViewById(R.id.event_sponsor);
        sponsorNameView = (TextView) header.findViewById(R.id.tv_sponsor_name);
        sponsorArrow = (ImageView) header.findViewById(R.id.iv_sponsor_arrow);
        detailView = header.findViewById(R.id.topic_detail);
        detailContentView = (TextView) header.findViewById(R.id.tv_detail_content);
        mPostEmptyView = (TextView) header.findViewById(R.id.tv_post_empty);

        thumbView = (ImageView) header.findViewById(R.id.iv_thumb);
        titleView = (TextView) header.findViewById(R.id.tv_title);
        timeView = (TextView) header.findViewById(R.id.tv_time);
        desView = (TextView) header.findViewById(R.id.tv_des);
        locationNameView = (TextView) header.findViewById(R.id.tv_location_name);
        distanceView = (TextView) header.findViewById(R.id.tv_location_distance);
        locationTimeView = (TextView) header.findViewById(R.id.tv_location_time);
        tagView = header.findViewById(R.id.tag);
        tagText1 = (TextView) tagView.findViewById(R.id.tv_tag_1);
        tagText2 = (TextView) tagView.findViewById(R.id.tv_tag_2);
        tagText3 = (TextView) tagView.findViewById(R.id.tv_tag_3);
        tagText4 = (TextView) tagView.findViewById(R.id.tv_tag_4);

        displayView = header.findViewById(R.id.event_display);
        // The display row opens dissUrl in-app when BTUrl can parse it, and in the Help web page
        // otherwise. It is shown only when both dissDes and dissUrl are non-empty.
        displayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BTUrl btUrl = BTUrl.parser(topic.getDissUrl());
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(EventPostListActivity.this, Help.class);
                    intent.putExtra("webview_url", topic.getDissUrl());
                    startActivity(intent);
                }
            }
        });
        TextView displayNameView = (TextView)displayView.findViewById(R.id.display_name);
        displayLine = (ImageView) header.findViewById(R.id.iv_display_line);
        if (TextUtils.isEmpty(topic.getDissDes()) || TextUtils.isEmpty(topic.getDissUrl())) {
            setDisplayVisible(false);
        } else {
            setDisplayVisible(true);
            displayNameView.setText(topic.getDissDes());
        }

        // Types 0 and 1 show the detail arrow and the game empty tip. Other types hide the arrow
        // and show the register empty tip.
        if (type == 0 || type == 1) {
            mPostEmptyView.setText(R.string.str_event_game_post_empty_tip);
            detailArrow.setVisibility(View.VISIBLE);
        } else {
            mPostEmptyView.setText(R.string.str_event_register_post_empty_tip);
            detailArrow.setVisibility(View.GONE);
        }
        // The detail area is clickable for types 0, 1 and 2 only. It logs an analytics event, then
        // opens detailUrl with web action 1005.
        if (type == 0 || type == 2 || type == 1) {
            detailArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AliAnalytics.logEventV3(getPageName(),
                            "Open_Event_Explain"
                            , topic.getLogTrackInfo(), null);
                    Intent intent = new Intent(EventPostListActivity.this, Help.class);
                    intent.putExtra("webview_url", topic.getDetailUrl());
                    intent.putExtra("webview_action", 1005);
                    startActivity(intent);
                }
            });
        }
        // The sponsor row is clickable only when the organizer has a URL, and the URL is checked
        // again at click time before opening it with web action 1006.
        if (topic.getOrganizer() != null && !TextUtils.isEmpty(topic.getOrganizer().getUrl())) {
            sponsorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topic.getOrganizer() != null && !TextUtils.isEmpty(topic.getOrganizer().getUrl())) {
                        Intent intent = new Intent(EventPostListActivity.this, Help.class);
                        intent.putExtra("webview_url", topic.getOrganizer().getUrl());
                        intent.putExtra("webview_action", 1006);
                        startActivity(intent);
                    }
                }
            });
        }
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EventPostListActivity.this, Help.class);
                intent.putExtra("webview_url", topic.getDetailUrl());
                intent.putExtra("webview_action", 1005);
                startActivity(intent);
            }
        });
        // The header is attached before bindTopicInfo fills it.
        mListView.addHeaderView(header, null, false);
        bindTopicInfo(topic);
    }

    /**
     * An empty or null tag list hides the whole tag row but keeps its space (INVISIBLE). Otherwise
     * all four slots start hidden and are filled in order, up to four tags.
     */
    private void bindTopicTags(List<EventTopicTag> tags) {
        if (tags == null || tags.isEmpty()) {
            tagView.setVisibility(View.INVISIBLE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagText1.setVisibility(View.INVISIBLE);
            tagText2.setVisibility(View.INVISIBLE);
            tagText3.setVisibility(View.INVISIBLE);
            tagText4.setVisibility(View.INVISIBLE);
            int tagIndex = 0;
            for (int i = 0; i < tags.size(); ++i) {
                EventTopicTag topicTag = tags.get(i);
                // Tags without a code or name are skipped and use no slot. A named tag whose code
                // is not 0 to 8 still uses a slot, which stays hidden. For example, [2 "A", null,
                // 9 "B", 0 "C"] shows A in slot 1, leaves slot 2 hidden and shows C in slot 3. A
                // fifth usable tag reaches the break and ends the loop.
                if (topicTag != null && topicTag.getCode() != null && !TextUtils.isEmpty(topicTag.getName())) {
                    int code = topicTag.getCode();
                    if (code == 0) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 1) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 2) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 3) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 4) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 5) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 6) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 7) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    } else if (code == 8) {
                        if (tagIndex == 0) {
                            tagText1.setText(topicTag.getName());
                            tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                            tagText1.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 1) {
                            tagText2.setText(topicTag.getName());
                            tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                            tagText2.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 2) {
                            tagText3.setText(topicTag.getName());
                            tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                            tagText3.setVisibility(View.VISIBLE);
                        } else if (tagIndex == 3) {
                            tagText4.setText(topicTag.getName());
                            tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                            tagText4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                    }
                    tagIndex++;
                }
            }
            // Padding is set after the backgrounds, because setBackgroundResource can replace a
            // view's padding with the drawable's own.
            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.event_topic_tag_padding_left);
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.event_topic_tag_padding_top);
            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.event_topic_tag_padding_bottom);
            tagText1.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
            tagText2.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
            tagText3.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
            tagText4.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
        }
    }

    private void bindTopicInfo(EventTopic topic) {
        if (topic != null) {
            if (titleView != null) {
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    // Operators see the topic id and secret after the title, and tid shows 0 when
                    // the topic has none.
                    if (Utils.isOperator()) {
                        long tid = 0;
                        if (topic.getTid() != null) {
                            tid = topic.getTid();
                        }
                        titleView.setText(topic.getTitle() + "(tid = " + tid
                                + ",secret = " + topic.getSecret() + ")");
                    } else {
                        titleView.setText(topic.getTitle());
                    }
                } else {
                    titleView.setText("");
                }
            }

            // Types 1 and 2 use the location layout: time description, place name, distance and
            // detail text. Other types use the time and description layout, with the location and
            // detail views hidden.
            if (type == 1
                    || type == 2) {
                timeView.setVisibility(View.GONE);
                if (locationTimeView != null) {
                    if (!TextUtils.isEmpty(topic.getTimeDes())) {
                        locationTimeView.setText(topic.getTimeDes());
                        locationTimeView.setVisibility(View.VISIBLE);
                    } else {
                        locationTimeView.setVisibility(View.GONE);
                    }
                }
                boolean showLocation = false;
                if (locationNameView != null) {
                    if (topic.getLocation() != null && !TextUtils.isEmpty(topic.getLocation().getName())) {
                        locationNameView.setText(BTLocationUtils.transLocation(topic.getLocation().getName(), this));
                        locationNameView.setVisibility(View.VISIBLE);
                        showLocation = true;
                    } else {
                        locationNameView.setVisibility(View.GONE);
                    }
                }
                if (distanceView != null) {
                    EventMgr mgr = BTEngine.singleton().getEventMgr();
                    double lat = mgr.getCurrentLatitude();
                    double lon = mgr.getCurrentLongitude();
                    // Distance is computed only when EventMgr has a non-zero latitude or
                    // longitude. The topic stores coordinates as E6 integers, so 31230416 becomes
                    // 31.230416. Distances of 1000 m or more show whole kilometres, truncated, so
                    // 2750 m shows "2km" and 850 m shows "850m".
                    if (topic.getLocation() != null && (lat != 0 || lon != 0)) {
                        double lat2 = 0;
                        if (topic.getLocation().getLatitudeE6() != null) {
                            lat2 = topic.getLocation().getLatitudeE6() / 1E6;
                        }
                        double lon2 = 0;
                        if (topic.getLocation().getLongitudeE6() != null) {
                            lon2 = topic.getLocation().getLongitudeE6() / 1E6;
                        }
                        int distance = (int) BTLocationUtils.getDistance(lat, lon, lat2, lon2);
                        if (distance >= 1000) {
                            distanceView.setText((distance / 1000) + "km");
                        } else {
                            distanceView.setText(distance + "m");
                        }
                        distanceView.setVisibility(View.VISIBLE);
                    } else {
                        distanceView.setVisibility(View.GONE);
                    }
                }
                // With a place name shown, the description is hidden. Without one, the description
                // shows if present and the distance is hidden.
                if (showLocation) {
                    if (distanceView != null) {
                        distanceView.setVisibility(View.VISIBLE);
                    }
                    locationNameView.setVisibility(View.VISIBLE);
                    desView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(topic.getDes())) {
                        desView.setText(topic.getDes());
                        desView.setVisibility(View.VISIBLE);
                    } else {
                        desView.setVisibility(View.GONE);
                    }
                    if (distanceView != null) {
                        distanceView.setVisibility(View.GONE);
                    }
                    locationNameView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(topic.getDetailDes())) {
                    detailContentView.setText(topic.getDetailDes());
                    detailView.setVisibility(View.VISIBLE);
                } else {
                    detailView.setVisibility(View.GONE);
                }
            } else {
                detailView.setVisibility(View.GONE);
                distanceView.setVisibility(View.GONE);
                locationNameView.setVisibility(View.GONE);
                locationTimeView.setVisibility(View.GONE);
                if (timeView != null) {
                    if (!TextUtils.isEmpty(topic.getTimeDes())) {
                        timeView.setText(topic.getTimeDes());
                        timeView.setVisibility(View.VISIBLE);
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                }
                if (desView != null) {
                    if (!TextUtils.isEmpty(topic.getDes())) {
                        desView.setText(topic.getDes());
                        desView.setVisibility(View.VISIBLE);
                    } else {
                        desView.setVisibility(View.GONE);
                    }
                }
            }

            // The sponsor row appears only with an organizer name. An organizer URL adds the arrow
            // and moves the name to its left.
            if (topic.getOrganizer() != null
                    && !TextUtils.isEmpty(topic.getOrganizer().getName())) {
                sponsorView.setVisibility(View.VISIBLE);
                sponsorNameView.setText(topic.getOrganizer().getName());
                if (!TextUtils.isEmpty(topic.getOrganizer().getUrl())) {
                    sponsorArrow.setVisibility(View.VISIBLE);
                    setSponsorLayout(true);
                } else {
                    sponsorArrow.setVisibility(View.GONE);
                    setSponsorLayout(false);
                }
            } else {
                sponsorView.setVisibility(View.GONE);
            }

            loadTopicThumb(topic.getPicture());
            bindTopicTags(topic.getTags());

            // The divider under the display row is hidden when neither the sponsor nor the detail
            // row is visible.
            if (isTopicInfoHidden()) {
                displayLine.setVisibility(View.GONE);
            } else {
                displayLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With an arrow, the name sits left of it with the configured right margin. Without one, it is
     * aligned to the parent's right edge with no margin. The rule is added to the view's existing
     * layout params.
     */
    private void setSponsorLayout(boolean hasPointServer) {
        if (sponsorNameView != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.event_post_sponsor_margin_right);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)sponsorNameView.getLayoutParams();
            if (hasPointServer) {
                lp.rightMargin = margin;
                lp.addRule(RelativeLayout.LEFT_OF, sponsorArrow.getId());
            } else {
                lp.rightMargin = 0;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            sponsorNameView.setLayoutParams(lp);
        }
    }

    /**
     * Both views present: hidden when neither is VISIBLE. Both null, before the header exists:
     * true. Only one present: false.
     */
    private boolean isTopicInfoHidden() {
        if (sponsorView != null && detailView != null) {
            return !(sponsorView.getVisibility() == View.VISIBLE
                    || detailView.getVisibility() == View.VISIBLE);
        } else if (sponsorView == null && detailView == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes visibility only when needed; INVISIBLE counts as hidden. Does nothing before
     * addTopicHeader has set displayView.
     */
    private void setDisplayVisible(boolean visible) {
        if (displayView != null) {
            if (visible) {
                if (displayView.getVisibility() == View.GONE || displayView.getVisibility() == View.INVISIBLE) {
                    displayView.setVisibility(View.VISIBLE);
                }
            } else {
                if (displayView.getVisibility() == View.VISIBLE) {
                    displayView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void finishWithResult() {
        // A result is set only when posts changed or the join state differs from joinedAtStart.
        // Otherwise the caller receives the default cancelled result. statusChanged is 1 for newly
        // joined, -1 for left, and 0 when only posts changed.
        if (mPostChanged || (mHasJoined != joinedAtStart)) {
            Intent intent = new Intent();
            intent.putExtra("event_topic_id", eventTopicId);
            int statusChanged = 0;
            if (mHasJoined != joinedAtStart) {
                statusChanged = mHasJoined ? 1 : -1;
            }
            intent.putExtra("need_update_after_status_changed", statusChanged);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Confirms cancelling. It deletes the user's own post in the cached "latest" list. The wait dialog
     * is closed by the /event/post/delete response, or at once when there is nothing to delete.
     */
    private void confirmCancelJoin(int messageId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                messageId, R.layout.bt_custom_hdialog,
                true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Flurry.logEvent("Event Cancel Join");
                        EventMgr mgr = BTEngine.singleton().getEventMgr();
                        showWaitDialog();
                        // Only the cached "latest" list is searched, and the first post whose uid
                        // matches the current user is deleted.
                        List<EventPost> posts = mgr.getEventPosts(eventTopicId, "latest");
                        EventPost post = null;
                        if (posts != null && !posts.isEmpty()) {
                            long uid = BTEngine.singleton().getUserMgr().getUID();
                            for (EventPost p : posts) {
                                if (p != null && p.getUid() != null && p.getUid() == uid) {
                                    post = p;
                                    break;
                                }
                            }
                        }
                        if (post != null) {
                            mgr.deleteEventPost(post);
                        } else {
                            hideWaitDialog();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public String getPostScope() {
        return postScope;
    }

    @Override
    public EventTopic getTopic(long topicId) {
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        if (isModuleSkip) {
            return mgr.getSkipEventTopic(eventTopicId);
        }
        return mgr.getEventTopic(eventTopicId);
    }

    @Override
    public int getTopicAction() {
        return action;
    }

    @Override
    public boolean hasTopicResult() {
        return rankMode;
    }

    @Override
    public int getTopicType(EventPost post) {
        return type;
    }

    @Override
    public int getTopicPostNum() {
        return postNum;
    }

    @Override
    public void setTopicPostNum(int x) {
        postNum = x;
    }

    /**
     * Scope toggle: in rank mode "latest" and "rank" swap. Otherwise "latest" becomes "hot" and
     * any other scope becomes "latest". The "Result" parameter is logged only outside rank mode.
     */
    @Override
    public void onChange() {
        Map<String, String> param = new HashMap<>();
        if (rankMode) {
            if ("latest".equals(postScope)) {
                postScope = "rank";
            } else {
                postScope = "latest";
            }
        } else {
            if ("latest".equals(postScope)) {
                postScope = "hot";
                param.put("Result", "hot");
            } else {
                param.put("Result", "new");
                postScope = "latest";
            }
        }
        Flurry.logEvent("Event Change Scope", param);

        updateScopeItemView(postScope);

        // A cached list for the new scope is shown at once. An empty cache starts a first-page
        // request and shows the loading mark on the scope row; endLoadingState clears it when the
        // response comes.
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        List<EventPost> posts = mgr.getEventPosts(eventTopicId, postScope);
        if (posts == null || posts.isEmpty()) {
            mgr.refreshEventPostList(eventTopicId, postScope, 0L, true);
            setScopeLoading(true);
        } else {
            updateList(posts);
        }
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * Relabels the scope row only when it is on screen, using the same position mapping as
     * addCreatedPostToLatest. The loop stops at the first scope row, whether or not it is visible.
     */
    private void updateScopeItemView(String scope) {
        if (mListView != null) {
            if (mItems != null) {
                int headerNum = mListView.getHeaderViewsCount();
                int firstPos = mListView.getFirstVisiblePosition();
                int visibleCount = mListView.getChildCount();
                for (int i = 0; i < mItems.size(); ++i) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 2) {
                        int startPos = firstPos - headerNum;
                        if (i >= startPos && i < startPos + visibleCount) {
                            int index = i - firstPos + headerNum;
                            View view = mListView.getChildAt(index);
                            if (view != null && view instanceof EventPostScopeItemView) {
                                try {
                                    ((EventPostScopeItemView)view).changeScope(scope, rankMode);
                                } catch (ClassCastException cce) {
                                    cce.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the loading mark on the on-screen scope item, using the same position mapping
     * as updateScopeItemView.
     */
    private void setScopeLoading(boolean loading) {
        if (mListView != null) {
            if (mItems != null) {
                int headerNum = mListView.getHeaderViewsCount();
                int firstPos = mListView.getFirstVisiblePosition();
                int visibleCount = mListView.getChildCount();
                for (int i = 0; i < mItems.size(); ++i) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 2) {
                        int startPos = firstPos - headerNum;
                        if (i >= startPos && i < startPos + visibleCount) {
                            int index = i - firstPos + headerNum;
                            View view = mListView.getChildAt(index);
                            if (view != null && view instanceof EventPostScopeItemView) {
                                try {
                                    ((EventPostScopeItemView)view).setLoadingVisible(loading);
                                } catch (ClassCastException cce) {
                                    cce.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * An empty picture value leaves the thumbnail unchanged. A value containing "http" is used as
     * the URL itself, cached under the MD5 of the topic id plus the value, or under "<id>.jpg" if
     * the digest fails. Any other value is parsed as file data and asked for a fit-in URL sized to
     * the thumbnail dimensions.
     */
    private void loadTopicThumb(String place) {
        if (!TextUtils.isEmpty(place)) {
            File cacheFolder = new File(Config.getEventCachePath());
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }
            String fileName = null;
            String url = null;
            int tw = getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_width);
            int th = getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_height);

            if (place.contains("http")) {
                try {
                    fileName = new MD5Digest().md5crypt(eventTopicId+place);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if(TextUtils.isEmpty(fileName)) {
                    fileName = Config.getEventCachePath() + File.separator + eventTopicId + ".jpg";
                } else {
                    fileName = Config.getEventCachePath() + File.separator + fileName + ".jpg";
                }
                url =place;
            } else {
                FileData fileData = FileDataUtils.createFileData(place);
                // Unparseable file data returns before the placeholder is set, so the thumbnail
                // keeps its earlier image.
                if (fileData == null) {
                    return;
                }
                String[] urlAndFile = ImageUrlUtil.getFitinImageUrl(
                        fileData, tw, th, true);
                if(urlAndFile != null) {
                    url = urlAndFile[0];
                    fileName =urlAndFile[1];
                }
            }
            // Each call takes a new request tag, records the cache path in mHeadPicPath and shows
            // the light placeholder until imageTarget receives a result.
            imageRequestTag = Request.generateRequestTag();
            mHeadPicPath = fileName;
            thumbView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));

            if (!TextUtils.isEmpty(fileName)) {
                BTImageLoader.loadImage(this, url, fileName, 2, tw, th, imageTarget, imageRequestTag);
            } else {
                BTImageLoader.loadImage(this, "", fileName, 2, tw, th, imageTarget, imageRequestTag);
            }

        }
    }

    /**
     * Image loader callback. It shows the bitmap, or the placeholder colour when the load gave no
     * bitmap, and does nothing before the header exists.
     */
    private SimpleITarget<Bitmap> imageTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int errorCode) {
            setThumb(bitmap, errorCode);
        }

        public void setThumb(Bitmap bitmap, int errorCode) {
            if(thumbView != null) {
                if (bitmap != null) {
                    thumbView.setImageBitmap(bitmap);
                } else {
                    thumbView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                }
            }
        }
    };

    /**
     * Failures while registering are caught and logged, leaving uiReceiver set but possibly not
     * registered.
     */
    private void registerUiReceiver() {
        try {
            uiReceiver = new EventUiChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("event_ui_change");
            registerReceiver(uiReceiver, intentFilter);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters only when a receiver was created, and clears the field so a second call does
     * nothing.
     */
    private void unregisterUiReceiver() {
        if(uiReceiver != null) {
            unregisterReceiver(uiReceiver);
            uiReceiver = null;
        }
    }

    class EventUiChangeReceiver extends BroadcastReceiver {

        private EventUiChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("event_ui_change")) {
                if (type == 2) {
                    if (helpCenterPending) {
                        if (!mHasJoined) {
                            BTEngine.singleton().getEventMgr().refreshEventTopicOnly(eventTopicId, topicSecret);
                            BTEngine.singleton().getEventMgr().refreshEventPostList(eventTopicId, postScope, 0L, true);
                            setState(2, true, false, true);
                            showWaitDialog();
                            awaitingJoinRefresh = true;
                        } else {
                            BTEngine.singleton().getEventMgr().refreshEventPostList(eventTopicId, postScope, 0L, true);
                            setState(2, true, false, true);
                            showWaitDialog();
                        }
                        helpCenterPending = false;
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollPrefetch(view, firstVisibleItem, visibleItemCount);
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * The first callback with visible rows logs every visible row; header positions go to
     * onHeaderRowShown. After that, the direction comes from the first position and, when that is
     * unchanged, from the top child's offset.
     */
    private void onScrollPrefetch(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            firstScroll = false;
            int headerNum = mListView.getHeaderViewsCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; ++i) {
                if (i < headerNum) {
                    onHeaderRowShown();
                } else {
                    int index = i - headerNum;
                    logItemView(index);
                }
            }
        } else {
            View topView = view.getChildAt(0);
            int top = topView == null ? 0 : topView.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int headerNum = mListView.getHeaderViewsCount();
            // Scrolling up logs the new first row, but only when the first position changed.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerNum) {
                        onHeaderRowShown();
                    } else {
                        int index = firstVisibleItem - headerNum;
                        logItemView(index);
                    }
                }
            } else {
                // Scrolling down logs the new last row when the end position changed. Example: end
                // 8 before, now first 3 and count 6, so lastPos is 9; with 1 header the index is 9
                // - 1 - 1 = 7.
                int lastPos = firstVisibleItem + visibleItemCount;
                if (lastPos != lastVisibleEnd) {
                    int index = lastPos - headerNum - 1;
                    logItemView(index);
                }
            }
            lastTop = top;
        }
        // Both positions are saved on every call, including the first, so the next callback
        // compares against this one.
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    private void onHeaderRowShown() {

    }

    /**
     * Out-of-range indexes, such as a negative one from a header row, are ignored. Only post rows
     * (itemType 0) log a "View" event with their own track info.
     */
    private void logItemView(int index) {
        if (mItems != null && index >= 0 && index < mItems.size()) {
            BaseItem item = mItems.get(index);
            if (item != null && item.itemType == 0) {
                logItemEvent(true, ((EventPostListItem) item).logTrackInfo);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Event_Post_List";
    }

    /**
     * Logs under this page's name, with action "View" or "Click" chosen by the flag.
     */
    private void logItemEvent(boolean view, String logTrackInfo) {
        AliAnalytics.logEventV3(getPageName(),
                view ? "View" : "Click"
                , logTrackInfo, null);
    }

}
