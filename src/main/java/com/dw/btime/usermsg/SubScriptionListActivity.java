/*
 * Shows one message group's thread as a scrolling list and, when the group allows it, lets the
 * user send text, photos from the gallery or the cloud album, and captured video into it. Messages
 * come from MsgMgr's server and local caches and are merged, filtered and turned into the flat
 * mItems list, where each message row is preceded by spacer rows and, when minutes apart, a time
 * row; MsgAdapter draws each row by its itemType. Replies arriving through registered message
 * receivers prepend older pages, append new messages, and patch rows in place as sends and uploads
 * finish. The bottom area switches between a menu bar with two alternating pop-up submenus and an
 * input bar whose keyboard, smiley panel and attachment grid share the soft keyboard height.
 * Around each panel switch the list's layout weight is frozen and then restored, so the list keeps
 * its height while panels swap.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.OnQbbUrlJumpListener;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.MsgAssistantEvaluation;
import com.dw.btime.dto.msg.MsgAssistantTask;
import com.dw.btime.dto.msg.MsgAttach;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.dto.msg.MsgGroupMenu;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.bravero.webser.msg.api.UserMsgListRes;
import com.bravero.webser.msg.api.UserMsgRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.camera.SimpleCameraActivity;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.parentassist.AssistUtils;
import com.dw.btime.parentassist.ParentTaskPageActivity;
import com.dw.btime.usermsg.view.EvaluationItem;
import com.dw.btime.usermsg.view.EvaluationItemView;
import com.dw.btime.usermsg.view.MsgParentTaskItem;
import com.dw.btime.usermsg.view.MsgParentTaskItemVIew;
import com.dw.btime.usermsg.view.ScriptionA2ItemView;
import com.dw.btime.usermsg.view.ScriptionA3ItemView;
import com.dw.btime.usermsg.view.ScriptionA5ItemView;
import com.dw.btime.usermsg.view.ScriptionB1ItemView;
import com.dw.btime.usermsg.view.ScriptionB2ItemView;
import com.dw.btime.usermsg.view.ScriptionB3ItemView;
import com.dw.btime.usermsg.view.ScriptionClientA1ItemView;
import com.dw.btime.usermsg.view.ScriptionClientA3ItemView;
import com.dw.btime.usermsg.view.ScriptionItem;
import com.dw.btime.usermsg.view.TimeItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.StorageUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.CommonHolder;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.MenuPopWindow;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubScriptionListActivity extends BTUrlBaseActivity implements Animation.AnimationListener, AddPhotoHelper.OnHelperResultListener, OnQbbUrlJumpListener, OnMessageOpListener, OnBBMusicPlayStateListener, ScriptionA3ItemView.OnContentClickListener, ScriptionA5ItemView.OnAudioClickListener, ScriptionB3ItemView.OnB3ContentClickListener, SoftKeyInputHelper.SoftKeyInputListener {

    /**
     * Id of the pending request for an older page. While it is nonzero, onBTUpMore will not ask
     * again. The /msg/get receiver compares it with a reply's requestId: a match means the reply
     * is an older page to prepend, anything else is a refresh to append. Every reply for this
     * group resets it to 0.
     */
    private int listRequestId = 0;
    /**
     * Id of the pending leave request started from the quit dialog. Only a
     * /msg/group/remove/by/gid reply carrying this id closes the waiting dialog and finishes or
     * shows an error.
     */
    private int exitRequestId = 0;
    /**
     * True from ACTION_DOWN to ACTION_UP on the list, so move events collapse the input bar only
     * while a drag that began on the list is in progress.
     */
    private boolean isTouching;

    /**
     * Group id and group type, both read from the launching intent. Together they key every MsgMgr
     * call and let the receivers ignore broadcasts meant for other threads.
     */
    private long gid;
    private int msgGroupType;
    private String subscriptionAvatar;
    private String myAvatar;
    /**
     * Cursor for paging backwards: the id of the oldest loaded message, or the startId a server
     * reply supplies. onBTUpMore does nothing while it is 0 or less.
     */
    private long startId;
    /**
     * Set when this screen adds a message or a send reply for this group arrives. finishWithResult
     * builds a result intent only when it is true.
     */
    private boolean hasNewMsg = false;
    private MsgAdapter adapter;
    private AudioPlayer audioPlayer;

    private AddPhotoHelper photoHelper;
    private SoftKeyInputHelper softKeyHelper;
    private ScrollLayout expressionPager;
    private SmileyParser smileyParser;
    /**
     * Display height in pixels, taken from the real metrics where the API level allows it.
     * getSoftKeyHeight and getNavBarHeight both measure against it.
     */
    private int screenHeight;

    private View customBar;
    private View inputBar;
    private LinearLayout menuBar;
    private ImageView expIcon;
    private ImageView voiceButton;
    private MenuPopWindow menuPopA;
    private MenuPopWindow menuPopB;
    private ImageView titleBarLine;

    private ImageView addButton;
    private TextView sendButton;
    private ImageView expressionButton;
    private MonitorEditText contentEditText;
    private GridView sendGrid;
    private View expressionBar;
    private View inputLine;
    private View imSendBar;

    private Animation hideAnim;
    private Animation showAnim;

    /**
     * Direction of the bar switch animation. True slides the menu bar out and the input bar in;
     * false does the reverse. onAnimationEnd reads it again to decide which bar to hide or show.
     */
    private boolean switchToExpression;
    /**
     * Tracks whether SoftKeyInputHelper last reported the keyboard as shown. The voice button uses
     * it to decide whether to hide the keyboard and wait before animating.
     */
    private boolean softKeyShown;

    /**
     * Guards the smiley and add buttons against a re-entrant click while one panel switch is still
     * running. Each handler sets it on entry and clears it at the end.
     */
    private boolean clickLocked = false;
    /**
     * Bottom panel modes for the input bar: plain keyboard, the attachment grid, or the smiley
     * panel. Only IN_EXPRESSION changes the smiley button's icon, in updateSendIcon.
     */
    private static final int IN_KEYBOARD = 1;
    private static final int IN_SEND_TYPE = 2;
    private static final int IN_EXPRESSION = 3;
    /**
     * Character limit for the input box. afterTextChanged truncates longer text, and
     * insertExpression refuses a smiley that would reach it.
     */
    private static final int MAX_INPUT_TEXT_LENGTH = 2000;
    private int inputMode = IN_KEYBOARD;

    /**
     * When true, the next scroll callback that has visible rows reports every visible row once.
     * onResume sets it again so the rows in view are logged after returning to the screen.
     */
    private boolean needInitScroll = true;
    /**
     * Scroll state kept between callbacks: previous first and past-the-end visible positions and
     * the top offset of the first child. handleScrollItems uses them to tell the scroll direction
     * and to report only newly exposed rows.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    private boolean scrollingUp = false;
    /**
     * Handler message id that drives the title bar play icon animation. updatePlayIcon starts it
     * and onHandleMsg reposts it.
     */
    private static final int MSG_PLAY_ICON_ANIM = 33;
    private ImageView playIcon;
    /**
     * Current level shown on the play icon drawable. It cycles from 0 to 7 and back to 0.
     */
    private int animFrame = 0;

    /**
     * Tag attached to the audio player's current clip. It records the message id so state
     * callbacks can find that message's row.
     */
    class PlayTag {
        public long mid;
    }

    /**
     * Adapter over mItems. Each BaseItem's itemType picks both the row layout and the binding
     * code. Message rows are types 2 to 9 and 15 to 18; types 0, 1 and 10 to 14 are the loading
     * row, time row and spacers.
     */
    class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mItems is replaced and mutated directly by the load methods, so the count is read
            // live on each call and is 0 before the first load.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions return null instead of throwing, so getView can drop a stale
            // position.
            if (mItems == null || i < 0 || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // itemType values run from 0 to 18, so 19 types let the list recycle only views of
            // matching layout. A new itemType must stay below this count, or the list may hand it
            // a view of the wrong class.
            return 19;
        }

        @Override
        public int getItemViewType(int position) {
            // The item is cast straight to BaseItem and its itemType used as the view type, so
            // every element in mItems must be a BaseItem.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it came from the same view type, which
            // getItemViewType guarantees. Null convertView is inflated per type below.
            View optView = convertView;
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            if (optView == null) {
                // Type 0 is the loading row shown at the top when older pages remain. Its holder
                // keeps only the progress bar.
                if (item.itemType == 0) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.usermag_loading, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = optView.findViewById(R.id.more_item_progress);
                    optView.setTag(holder);
                } else if (item.itemType == 1) {
                    // Type 1 is the centred time row built from a TimeItem.
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_time_item_view, parent, false);
                    TimeHolder holder = new TimeHolder();
                    holder.timeTv = (MonitorTextView) optView.findViewById(R.id.tip_tv);
                    optView.setTag(holder);
                } else if (item.itemType == 2) {
                    // Type 2 is the subscription's text message, the only message row bound
                    // through a plain holder instead of a custom view.
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_a1_item_view, parent, false);
                    ScriptionHolder holder = new ScriptionHolder();
                    holder.avatarIv = (ImageView) optView.findViewById(R.id.head_iv);
                    holder.contentTv = (MonitorTextView) optView.findViewById(R.id.content_tv);
                    holder.nameTv = (MonitorTextView) optView.findViewById(R.id.name_tv);
                    optView.setTag(holder);
                } else if (item.itemType == 3) {
                    // Types 3 to 9 and 15 to 18 inflate custom item views without holders. The
                    // binding step checks the view's class with instanceof instead of reading a
                    // tag.
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_a2_item_view, parent, false);
                } else if (item.itemType == 4 || item.itemType == 5) {
                    // Types 4 and 5, from message styles 103 and 104, share one layout and one
                    // view class.
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_a3_item_view, parent, false);
                } else if (item.itemType == 6) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_a5_item_view, parent, false);
                } else if (item.itemType == 7) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_b1_item_view, parent, false);
                } else if (item.itemType == 8) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_b2_item_view, parent, false);
                } else if (item.itemType == 9) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_b3_item_view, parent, false);
                } else if (item.itemType == 12) {
                    // Types 10 to 14 are plain transparent ImageViews used only as vertical gaps.
                    // Each type has a fixed height from its own dimension: 12 and 13 differ only
                    // in size from 14, 10 and 11. A full-width ColorDrawable keeps the row drawn
                    // but invisible.
                    optView = new ImageView(SubScriptionListActivity.this);
                    ImageView view = (ImageView) optView;
                    view.setImageDrawable(new ColorDrawable(0));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    optView.setBackgroundColor(0);
                    optView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(
                                    R.dimen.mall_crazy_buy_20px_div)));
                } else if (item.itemType == 13) {
                    optView = new ImageView(SubScriptionListActivity.this);
                    ImageView view = (ImageView) optView;
                    view.setImageDrawable(new ColorDrawable(0));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    optView.setBackgroundColor(0);
                    optView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(
                                    R.dimen.mall_crazy_buy_10px_div)));
                } else if (item.itemType == 14) {
                    optView = new ImageView(SubScriptionListActivity.this);
                    ImageView view = (ImageView) optView;
                    view.setImageDrawable(new ColorDrawable(0));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    optView.setBackgroundColor(0);
                    optView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(
                                    R.dimen.list_divider_6px)));
                } else if (item.itemType == 10) {
                    optView = new ImageView(SubScriptionListActivity.this);
                    ImageView view = (ImageView) optView;
                    view.setImageDrawable(new ColorDrawable(0));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    optView.setBackgroundColor(0);
                    optView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(
                                    R.dimen.mall_crazy_buy_30px_div)));
                } else if (item.itemType == 11) {
                    optView = new ImageView(SubScriptionListActivity.this);
                    ImageView view = (ImageView) optView;
                    view.setImageDrawable(new ColorDrawable(0));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    optView.setBackgroundColor(0);
                    optView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(
                                    R.dimen.list_divider_26px)));
                } else if (item.itemType == 15) {
                    // Type 15 is a parent task row and type 18 an evaluation row; types 16 and 17
                    // are the user's own text and file messages.
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.parent_task_item_view, parent, false);
                } else if (item.itemType == 16) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_client_a1_item_view, parent, false);
                } else if (item.itemType == 17) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_client_a3_item_view, parent, false);
                } else if (item.itemType == 18) {
                    optView = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.evaluation_item_view, parent, false);
                }
            }

            // Binding runs on every call, for new and recycled views alike, and fills in content
            // for the row's type.
            if (item.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) optView.getTag();
                if (holder != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            } else if (item.itemType == 1) {
                TimeItem timeItem = (TimeItem) item;
                TimeHolder holder = (TimeHolder) optView.getTag();
                if (holder != null) {
                    // The time text was formatted when the TimeItem was created, so binding only
                    // copies it.
                    holder.timeTv.setText(timeItem.time);
                }

            } else if (item.itemType == 2) {
                ScriptionHolder holder = (ScriptionHolder) optView.getTag();
                if (holder != null) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    if (!TextUtils.isEmpty(scriptionItem.content)) {
                        // Content with anchor tags is parsed as HTML and its links converted to
                        // app spans. Other text is plain and gets links added by pattern instead.
                        if (scriptionItem.content.contains("<a") && scriptionItem.content.contains("</a>")) {
                            Spanned spanned = Html.fromHtml(scriptionItem.content);
                            holder.contentTv.setBTText(spanned);
                            IMUtils.replaceWithBTURLSpan(holder.contentTv);
                        } else {
                            holder.contentTv.setBTText(scriptionItem.content);
                            // A transparent highlight stops the tapped link from flashing a
                            // coloured background.
                            holder.contentTv.setHighlightColor(Color.TRANSPARENT);
                            Linkify.addLinks(holder.contentTv, RegexUtils.EMAIL_ADDRESS,
                                    null, null, null);

                            // URL matches containing Chinese characters are rejected, so a link
                            // run next to Chinese text is not turned into a broken URL. For
                            // example, a match that has Chinese characters on its end is dropped
                            // entirely.
                            Linkify.MatchFilter urlMatchFilter = new Linkify.MatchFilter() {
                                @Override
                                public boolean acceptMatch(CharSequence cs, int start, int end) {
                                    return !RegexUtils.isContainChinese(cs.subSequence(start, end).toString());
                                }
                            };
                            Linkify.addLinks(holder.contentTv, RegexUtils.WEB_URL, null, urlMatchFilter, null);

                            // Phone and IP patterns are linked after email and web, and all linked
                            // spans are then swapped for app clickable spans.
                            Linkify.addLinks(holder.contentTv, RegexUtils.PHONE,
                                    null, null, null);
                            Linkify.addLinks(holder.contentTv, RegexUtils.IP_ADDRESS, null, null, null);
                            IMUtils.replaceWithBTClickableSpan(holder.contentTv);
                        }

                        // The movement method is a shared instance, and linkListener is added to
                        // it on each bind. onDestroy removes the listener again.
                        BTMovementMethod textMovement = BTMovementMethod.getInstance();
                        textMovement.addOnBTMovementListener(linkListener);
                        holder.contentTv.setMovementMethod(textMovement);

                    } else {
                        holder.contentTv.setBTText("");
                    }
                    if (scriptionItem.avatarItem != null) {
                        // The avatar's display size is set before loading so the loader can fetch
                        // and scale it to the list's head size.
                        scriptionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_width);
                        scriptionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_height);
                    }
                    // The default avatar is shown first so a recycled row does not show the
                    // previous message's avatar while the new one loads.
                    holder.avatarIv.setImageResource(R.drawable.ic_relative_default_f);
                    // The holder is the load target. Its ITarget callbacks put either the loaded
                    // bitmap or the default avatar into avatarIv.
                    BTImageLoader.loadImage(SubScriptionListActivity.this, scriptionItem.avatarItem, holder);
                }
            } else if (item.itemType == 3) {
                if (optView instanceof ScriptionA2ItemView) {
                    ScriptionA2ItemView view = (ScriptionA2ItemView) optView;
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    view.setInfo(scriptionItem);

                    // Only the first attached file gives the thumbnail. When the message has no
                    // files the loader gets null.
                    FileItem fileItem = null;
                    if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                        fileItem = scriptionItem.fileItemList.get(0);
                    }
                    // Clearing the thumbnail before the async load keeps a recycled view from
                    // showing the previous row's image.
                    view.setThumb(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, view.getThumb());

                    if (scriptionItem.avatarItem != null) {
                        scriptionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_width);
                        scriptionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_height);
                    }
                    view.setAvatar(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, scriptionItem.avatarItem, view.getAvatar());
                }
            } else if (item.itemType == 4 || item.itemType == 5) {
                if (optView instanceof ScriptionA3ItemView) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    ScriptionA3ItemView view = (ScriptionA3ItemView) optView;
                    view.setInfo(scriptionItem);
                    view.setOnContentClickListener(SubScriptionListActivity.this);

                    FileItem fileItem = null;
                    if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                        fileItem = scriptionItem.fileItemList.get(0);
                    }
                    view.setThumb(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, view.getThumb());

                    if (scriptionItem.avatarItem != null) {
                        scriptionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_width);
                        scriptionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_height);
                    }
                    view.setAvatar(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, scriptionItem.avatarItem, view.getAvatar());
                }
            } else if (item.itemType == 6) {
                if (optView instanceof ScriptionA5ItemView) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    ScriptionA5ItemView view = (ScriptionA5ItemView) optView;
                    view.setInfo(scriptionItem);

                    // Only the row whose message id matches the player's current tag shows the
                    // player's real state; every other audio row is reset to state 0. A failed
                    // cast or a player error here is caught so the row still binds.
                    try {
                        PlayTag tag = (PlayTag) audioPlayer.getTag();
                        if (tag != null && tag.mid == scriptionItem.mid) {
                            ((ScriptionA5ItemView) optView).stateChanged(audioPlayer.getPlayState());
                        } else {
                            ((ScriptionA5ItemView) optView).stateChanged(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The activity receives audio clicks and routes them to playAudioItem.
                    view.setOnAudioClickListener(SubScriptionListActivity.this);

                    if (scriptionItem.avatarItem != null) {
                        scriptionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_width);
                        scriptionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_height);
                    }
                    view.setAvatar(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, scriptionItem.avatarItem, view.getAvatar());
                }
            } else if (item.itemType == 7) {
                if (optView instanceof ScriptionB1ItemView) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    ScriptionB1ItemView view = (ScriptionB1ItemView) optView;
                    view.setInfo(scriptionItem);

                    FileItem fileItem = null;
                    if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                        fileItem = scriptionItem.fileItemList.get(0);
                    }
                    view.setThumb(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, view.getThumb());
                }
            } else if (item.itemType == 8) {
                if (optView instanceof ScriptionB2ItemView) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    ScriptionB2ItemView view = (ScriptionB2ItemView) optView;
                    view.setInfo(scriptionItem);

                    FileItem fileItem = null;
                    if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                        fileItem = scriptionItem.fileItemList.get(0);
                    }
                    view.setThumb(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, view.getThumb());
                }
            } else if (item.itemType == 9) {
                if (optView instanceof ScriptionB3ItemView) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    ScriptionB3ItemView view = (ScriptionB3ItemView) optView;
                    view.setInfo(scriptionItem);
                    view.setB3Listener(SubScriptionListActivity.this);

                    // Type 9 can carry several images. Each thumbnail slot is cleared by its file
                    // index, then all files are loaded in one call with the view as target.
                    if (scriptionItem.fileItemList != null) {
                        for (int i = 0; i < scriptionItem.fileItemList.size(); i++) {
                            FileItem fileItem = scriptionItem.fileItemList.get(i);
                            if (fileItem != null) {
                                view.setThumb(null, fileItem.index);
                            }
                        }
                    }
                    BTImageLoader.loadImages(SubScriptionListActivity.this, scriptionItem.fileItemList, view);
                }
            } else if (item.itemType == 15) {
                if (optView instanceof MsgParentTaskItemVIew) {
                    MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                    MsgParentTaskItemVIew view = (MsgParentTaskItemVIew) optView;
                    view.setInfo(taskItem);
                    // The avatar is cleared, then loaded with the whole view as the target, unlike
                    // the other rows, which pass an ImageView.
                    view.setAvatar(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, taskItem.avatarItem, view);
                }
            } else if (item.itemType == 16) {
                if (optView instanceof ScriptionClientA1ItemView) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    ScriptionClientA1ItemView view = (ScriptionClientA1ItemView) optView;
                    // Own text rows get linkListener passed in, so their links open through the
                    // same path as the other text rows.
                    view.setInfo(scriptionItem, linkListener);
                    view.setListener(SubScriptionListActivity.this);

                    if (scriptionItem.avatarItem != null) {
                        scriptionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_width);
                        scriptionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_height);
                    }
                    view.setAvatar(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, scriptionItem.avatarItem, view);
                }
            } else if (item.itemType == 17) {
                if (optView instanceof ScriptionClientA3ItemView) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    ScriptionClientA3ItemView view = (ScriptionClientA3ItemView) optView;
                    view.setInfo(scriptionItem);
                    view.setListener(SubScriptionListActivity.this);

                    FileItem fileItem = null;
                    if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                        fileItem = scriptionItem.fileItemList.get(0);
                    }
                    view.setThumb(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, view.getThumb());

                    if (scriptionItem.avatarItem != null) {
                        scriptionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_width);
                        scriptionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                                R.dimen.baby_dynamic_list_item_head_height);
                    }
                    view.setAvatar(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, scriptionItem.avatarItem, view.getAvatar());
                }
            } else if (item.itemType == 18) {
                if (optView instanceof EvaluationItemView) {
                    EvaluationItem evaluationItem = (EvaluationItem) item;
                    EvaluationItemView view = (EvaluationItemView) optView;
                    view.setInfo(evaluationItem);
                    view.setAvatar(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, evaluationItem.avatarItem, view);
                }
            }

            return optView;
        }
    }

    /**
     * Holder for type 2 rows. It also acts as the image loader target for the avatar, so load
     * results arrive here rather than at a bare ImageView.
     */
    static class ScriptionHolder implements ITarget {
        public ImageView avatarIv;
        public MonitorTextView contentTv;
        public MonitorTextView nameTv;

        @Override
        public void loadResult(Object obj, int state) {
            showBitmap((Bitmap) obj, state);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int state) {
            showBitmap(null, state);
        }

        @Override
        public void loadError(Drawable errorDrawable, int state) {
            showBitmap(null, state);
        }

        /**
         * Placeholder, error and a null result all fall back to the default avatar, so the avatar
         * slot is never left empty.
         */
        public void showBitmap(Bitmap bitmap, int state) {
            if (avatarIv != null) {
                if (bitmap == null) {
                    avatarIv.setImageResource(R.drawable.ic_relative_default_f);
                } else {
                    avatarIv.setImageBitmap(bitmap);
                }
            }
        }
    }

    static class TimeHolder {
        MonitorTextView timeTv;
    }

    /**
     * Page name for analytics and for URL loading: group type 2 and type 5 have names, and any
     * other type returns null.
     */
    @Override
    public String getPageName() {
        if (msgGroupType == 2) {
            return "Message_Enterprise";
        } else if (msgGroupType == 5) {
            return "Message_Subscription";
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The group type is the only extra read before super.onCreate; getPageName depends on it.
        Intent intent = getIntent();
        if (intent != null) {
            msgGroupType = intent.getIntExtra("type", 0);
        }
        super.onCreate(savedInstanceState);

        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("title");
            subscriptionAvatar = intent.getStringExtra("sub_scription_avatar");
            gid = intent.getLongExtra("id", 0);
            mLogTrack = intent.getStringExtra("logTrackInfo");
        }
        // On API 17 and later the real display metrics include system decorations. Older versions
        // fall back to the usable display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
            screenHeight = outMetrics.heightPixels;
        } else {
            screenHeight = ScreenUtils.getDisplaySize(this).y;
        }

        // The user's own avatar is shown on the rows the user sends.
        UserData myUserData = BTEngine.singleton().getUserMgr().getMyUserData();
        if (myUserData != null) {
            myAvatar = myUserData.getAvatar();
        }
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.parent_task_bottom_translate_hide);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.parent_task_bottom_translate_show);
        // Both animations report back to this activity, and onAnimationEnd compares the animation
        // object to tell hide from show.
        hideAnim.setAnimationListener(this);
        showAnim.setAnimationListener(this);
        setContentView(R.layout.sub_scription_list);

        mListView = (ListView) findViewById(R.id.list);
        // Image loading pauses while the list is flung, and the activity still receives the scroll
        // callbacks through onScroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is subtracted here before the position is passed on.
                onMsgItemClick(position - mListView.getHeaderViewsCount());
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that starts on the list folds away the keyboard and panels, and a drag
                // keeps folding them until the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                    collapseInputBar();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (isTouching) {
                        collapseInputBar();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouching = false;
                }
                // Returning false lets the list still handle the touch for scrolling and item
                // clicks.
                return false;
            }
        });

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBarLine = mTitleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarLine);
        mTitleBar.setTitle(title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });
        // Double-tapping the title jumps the list back to its top.
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // Only this one group id with group type 5 gets the extra title bar button, which opens
        // the leave dialog.
        if (msgGroupType == 5 && gid == 3003L) {
            mTitleBar.addRightTool(9);
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    showQuitDialog();
                }
            });
        }

        mEmpty = findViewById(R.id.empty);
        // The empty view swallows touches so taps do not fall through to views behind it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        initAudioPlayer();
        initBottomBars();
        BBMusicHelper.bindHelper(this);
        // Server and local caches are merged and sorted newest first. If anything is cached the
        // list is drawn at once in idle state 0; otherwise the loading state 1 is shown and a
        // fresh first page is requested.
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        List<UserMsg> msgList = msgMgr.getUserMsgList(gid, msgGroupType);
        List<UserMsg> localList = msgMgr.getLocalMsgList(gid, msgGroupType);
        msgList = mergeMsgLists(msgList, localList);
        boolean isRequested = false;
        if (msgList != null && !msgList.isEmpty()) {
            setState(0, false, false, false);
            loadMsgList(msgList);
        } else {
            isRequested = true;
            setState(1, false, false, false);
            msgMgr.requestMsgList(gid, msgGroupType, 0, true, false);
        }
        boolean isNeedReqest = false;
        // A second refresh is requested only if the first branch did not already ask, and only
        // when unread messages exist or more than 10 minutes (600000 ms) have passed since the
        // last auto refresh.
        int unReadCount = msgMgr.getUnReadCount(msgGroupType, gid);
        if (!isRequested) {
            if (unReadCount > 0 || (System.currentTimeMillis() - msgMgr.getAutoRefreshTime(msgGroupType, gid)) > 10 * 60 * 1000) {
                isNeedReqest = true;
            }
        }
        if (isNeedReqest) {
            msgMgr.requestMsgList(gid, msgGroupType, 0, true, false);
        }
        refreshMenu();

        // The group info holding the menus is re-fetched after 30 minutes (1800000 ms). Its reply
        // reaches the /msg/group/get/by/gid receiver, which calls refreshMenu.
        long lastMenuTime = BTEngine.singleton().getMsgMgr().getLastMenuRefreshTime(msgGroupType, gid);
        if ((System.currentTimeMillis() - lastMenuTime) > 30 * 60 * 1000) {
            BTEngine.singleton().getMsgMgr().requestMsgGroupById(msgGroupType, gid);
        }
        // The clean-up broadcast is sent 100 ms later on the shared handler rather than inside
        // onCreate.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCleanMsg();
            }
        }, 100);
    }

    /**
     * Offers a single list dialog. Its first entry opens a confirmation, and the confirm button
     * shows a waiting dialog and starts the leave request whose id is stored in exitRequestId. The
     * /msg/group/remove/by/gid receiver then finishes the screen or shows the error.
     */
    private void showQuitDialog() {
        BTDialog.showListDialog(this, R.string.str_operation, getResources().getStringArray(R.array.quit_active_mom), true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                if (position == 0) {
                    AliAnalytics.logUserMsgV3(getPageName(), "Click_Quit", null);
                    BTDialog.showCommonDialog(SubScriptionListActivity.this, R.string.be_sure_to_exit,
                            R.string.exit_active_mom_info, R.layout.bt_custom_hdialog, true,
                            R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    showBTWaittingDialog(false);
                                    exitRequestId = BTEngine.singleton().getIdeaMgr().requestExitActiveMom();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
            }
        });
    }

    /**
     * The play icon only applies to group id 3000 and not while the music source is Chapter.
     * Playing adds the icon and starts the frame loop after 50 ms; Paused adds the icon but stops
     * the loop; Stopped only stops the loop and leaves an existing icon in place. Other states
     * change nothing.
     */
    private void updatePlayIcon() {
        BBState state = null;
        if (gid != 3000L) {
            return;
        }
        if (BBMusicHelper.getBBBBSource() == BBSource.Chapter) {
            return;
        }
        state = BBMusicHelper.getBBState();
        if (state == BBState.Playing
                || state == BBState.Paused
                || state == BBState.Stopped) {
            if (state == BBState.Playing) {
                addPlayIcon();
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PLAY_ICON_ANIM);
                    mHandler.sendEmptyMessageDelayed(MSG_PLAY_ICON_ANIM, 50);
                }
            } else {
                if (state == BBState.Paused) {
                    addPlayIcon();
                }
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PLAY_ICON_ANIM);
                }
            }
        }
    }

    /**
     * The icon is added to the title bar only once; later calls find playIcon set and return.
     * Tapping it logs a click and opens the player screen when a current item exists.
     */
    private void addPlayIcon() {
        if (mTitleBar == null) {
            return;
        }
        if (playIcon == null) {
            playIcon = (ImageView) mTitleBar.addRightTool(14);
            mTitleBar.setOnPlayListener(new TitleBar.OnPlayListener() {
                @Override
                public void onPlay(View v) {
                    logUserMsg("Click_Audio", null, null);
                    if (BBMusicHelper.getBBCurMusicItem() != null) {
                        BBMusicHelper.toPlayingActivity(SubScriptionListActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Each MSG_PLAY_ICON_ANIM message advances the drawable level and reposts itself after 150 ms,
     * which makes the loop. When playIcon is null, pending messages are cleared instead.
     */
    @Override
    public void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        if (msg.what == MSG_PLAY_ICON_ANIM) {
            if (playIcon != null) {
                if (playIcon.getDrawable() != null) {
                    playIcon.getDrawable().setLevel(animFrame);
                    animFrame++;
                    // Levels run 0, 1, …, 7, then wrap back to 0 on the next frame.
                    if (animFrame > 7) {
                        animFrame = 0;
                    }
                }
                mHandler.sendEmptyMessageDelayed(MSG_PLAY_ICON_ANIM, 150);
            } else {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PLAY_ICON_ANIM);
                }
            }
        }
    }

    /**
     * Returns newest-first messages. When one side is empty the other list is sorted in place and
     * returned, so the caller gets MsgMgr's own list object; only when both have items is a new
     * combined list built. If both are null, null is returned.
     */
    private List<UserMsg> mergeMsgLists(List<UserMsg> serverList, List<UserMsg> localList) {
        if (serverList == null || serverList.isEmpty()) {
            sortByCreateDate(localList);
            return localList;
        }
        if (localList == null || localList.isEmpty()) {
            sortByCreateDate(serverList);
            return serverList;
        }
        List<UserMsg> customList = new ArrayList<>();
        customList.addAll(serverList);
        customList.addAll(localList);
        sortByCreateDate(customList);
        return customList;
    }

    /**
     * Sorts in place, newest first. A missing create date counts as time 0, so such messages sink
     * to the end of the list. For example, dates of 5, null and 9 sort to 9, 5, null.
     */
    private void sortByCreateDate(List<UserMsg> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                UserMsg userMsg1 = (UserMsg) o1;
                UserMsg userMsg2 = (UserMsg) o2;
                long time1 = userMsg1.getCreateDate() == null ? 0 : userMsg1.getCreateDate().getTime();
                long time2 = userMsg2.getCreateDate() == null ? 0 : userMsg2.getCreateDate().getTime();
                if (time1 > time2) {
                    return -1;
                }
                if (time1 < time2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Folds the bottom area back to just the input line. The smiley mode falls back to keyboard
     * mode so the button icon is correct, while the attachment mode is kept as it is.
     */
    private void collapseInputBar() {
        restoreListWeight();
        hideKeyboard(contentEditText);
        hideInputPanel();
        hideExpressionBar();
        if (inputMode == IN_EXPRESSION) {
            inputMode = IN_KEYBOARD;
            updateSendIcon();
        }
    }

    /**
     * Wires the input bar's buttons. Note that isKeyboardAreaShown checks the attachment grid
     * (imSendBar) and isKeyboardShown the smiley panel (expressionBar), and likewise
     * hideExpressionBar hides the grid and hideInputPanel hides the smiley panel.
     */
    private void initInputBar() {
        inputBar = findViewById(R.id.input_bar);
        inputLine = inputBar.findViewById(R.id.input_line);
        contentEditText = (MonitorEditText) inputBar.findViewById(R.id.content_et);
        expressionButton = (ImageView) inputBar.findViewById(R.id.expression_iv);
        expressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click lock covers the whole handler, so a second click during the switch is
                // ignored.
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                // Entering smiley mode: if the grid is open or the keyboard takes space, the list
                // is pinned to its current height and the grid hidden before the smiley panel
                // opens. The weight is restored 200 ms later.
                if (inputMode != IN_EXPRESSION) {
                    contentEditText.requestFocus();
                    if (isKeyboardAreaShown() || isKeyboardTall()) {
                        fixListWeight();
                        hideExpressionBar();
                    }
                    showExpressionBar();
                    restoreListWeight();
                    inputMode = IN_EXPRESSION;
                } else {
                    // Leaving smiley mode back to the keyboard. The list is pinned first only when
                    // a stored keyboard height differs from the default, since the keyboard may
                    // then take a different height than the panel.
                    if (isSoftKeyHeightChanged()) {
                        fixListWeight();
                    }
                    updateSendButtons(false);
                    hideInputPanel();
                    hideExpressionBar();
                    showKeyboard(contentEditText);
                    restoreListWeight();
                    inputMode = IN_KEYBOARD;
                }
                updateSendIcon();
                clickLocked = false;
            }
        });

        sendButton = (TextView) inputBar.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text is not sent. After a send the box is cleared, which makes
                // the text watcher swap the send button back to the add button.
                String content = contentEditText.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    return;
                }
                sendTextMsg(content);
                if (contentEditText != null) {
                    contentEditText.setText("");
                }
            }
        });

        addButton = (ImageView) inputBar.findViewById(R.id.add_iv);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                // The add button makes sure the smiley button and the edit box are visible before
                // switching panels.
                setViewShown(expressionButton, true);
                setViewShown(contentEditText, true);
                // Entering attachment mode pins the list height when the smiley panel is open or
                // the keyboard takes space, then hides the smiley panel and opens the grid sized
                // to the keyboard.
                if (inputMode != IN_SEND_TYPE) {
                    if (isKeyboardShown() || isKeyboardTall()) {
                        fixListWeight();
                    }
                    hideInputPanel();
                    initSendGrid();
                    restoreListWeight();
                    inputMode = IN_SEND_TYPE;
                } else {
                    // Leaving attachment mode goes back to the keyboard, pinning the list only if
                    // a panel is open and the stored keyboard height differs from the default.
                    if (isKeyboardAreaShown() || isKeyboardShown()) {
                        if (isSoftKeyHeightChanged()) {
                            fixListWeight();
                        }
                    }
                    updateSendButtons(false);
                    hideExpressionBar();
                    hideInputPanel();
                    showKeyboard(contentEditText);
                    restoreListWeight();
                    inputMode = IN_KEYBOARD;
                }
                updateSendIcon();
                clickLocked = false;
            }
        });
        contentEditText = (MonitorEditText) inputBar.findViewById(R.id.content_et);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Empty or blank text shows the add button; anything else shows the send button. Text
            // longer than 2000 characters is cut by Utils.afterBeyondMaxText around the cursor,
            // put back, and a tip is shown. Setting the text fires this watcher again, but the
            // text is then within the limit.
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0 || TextUtils.isEmpty(s.toString().trim())) {
                    setSendButtonVisible(false);
                    setAddButtonVisible(true);
                } else {
                    setAddButtonVisible(false);
                    setSendButtonVisible(true);
                    if (s.length() > MAX_INPUT_TEXT_LENGTH) {
                        String content = Utils.afterBeyondMaxText(
                                contentEditText.getSelectionStart(), MAX_INPUT_TEXT_LENGTH, s.toString());
                        contentEditText.setBTText(content);
                        contentEditText.setSelection(content.length());
                        CommonUI.showTipInfo(SubScriptionListActivity.this,
                                R.string.str_comment_text_count_limit);
                    }
                }
            }
        });
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the edit box always returns to keyboard mode and closes both panels,
                // pinning the list first when a panel is open and the keyboard height is
                // non-default.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (view.getId() == R.id.content_et) {
                        if (isKeyboardShown() || isKeyboardAreaShown()) {
                            if (isSoftKeyHeightChanged()) {
                                fixListWeight();
                            }
                        }
                        updateSendButtons(false);
                        showKeyboard(contentEditText);
                        hideExpressionBar();
                        hideInputPanel();
                        restoreListWeight();
                        inputMode = IN_KEYBOARD;
                        updateSendIcon();
                    }
                }
                // Returning false lets the edit box still place the cursor and take focus.
                return false;
            }
        });
        imSendBar = findViewById(R.id.im_send_bar);
    }

    /**
     * Builds a local text message of type 4402 and style 101, stamped with server time, and marked
     * local 1 until the server confirms it. The row is added only when MsgMgr accepts the message.
     * Its id is read from msg afterwards, falling back to 0, and updateSentMsg and
     * updateUploadState later find the row by it.
     */
    private void sendTextMsg(String content) {
        String jsonStr;
        UserMsg msg = new UserMsg();
        msg.setCreateDate(new Date(CloudCommand.getCurrentServerTime()));
        msg.setMsgType(4402);
        msg.setStyle(101);
        msg.setGid(gid);
        msg.setGroupType(msgGroupType);
        msg.setLocal(1);
        msg.setUid(BTEngine.singleton().getUserMgr().getUID());
        MsgData data = new MsgData();
        data.setContent(content);
        jsonStr = GsonUtil.createGson().toJson(data);
        msg.setData(jsonStr);

        if (BTEngine.singleton().getMsgMgr().addUserMsg(msg)) {
            // Own text rows use itemType 16 and show the user's avatar.
            addTextItem(data, (msg.getMid() == null ? 0 : msg.getMid()), 4402);
            hasNewMsg = true;
        }
    }

    /**
     * The trailing 1 is the item's local state, which marks it as not yet confirmed by the server.
     */
    private void addTextItem(MsgData data, long id, int msgType) {
        ScriptionItem item = new ScriptionItem(16, id, data, msgType, 1);
        appendItem(item);
    }

    /**
     * The adapter is created on first use and attached to the list; afterwards only a change
     * notification is needed, since it reads mItems live.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new MsgAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a local file message of type 4402 and style 103. A cloud photo's path is stored as
     * the file value itself. A local file is described by LocalFileData JSON holding its source
     * path, upload temp path, type from the extension, the upload farm name and its image size.
     * That JSON is nested as a string inside the MsgData JSON.
     */
    private void sendFileMsg(String filePath, boolean isCloud) {
        String jsonStr;
        Gson gson = GsonUtil.createGson();
        UserMsg msg = new UserMsg();
        msg.setCreateDate(new Date(CloudCommand.getCurrentServerTime()));
        msg.setMsgType(4402);
        msg.setStyle(103);
        msg.setGid(gid);
        msg.setUid(BTEngine.singleton().getUserMgr().getUID());
        msg.setGroupType(msgGroupType);
        msg.setLocal(1);

        MsgData data = new MsgData();
        if (isCloud) {
            data.setFile(filePath);
        } else {
            LocalFileData fileData = new LocalFileData();
            String type = BTFileUtils.getFileType(filePath);
            fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
            fileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadImPath()));
            fileData.setSrcFilePath(filePath);
            fileData.setFarm("im.file");
            // getImageSize returns width at index 0 and height at index 1.
            int[] imgInfo = BTBitmapUtils.getImageSize(filePath, true);
            fileData.setWidth(imgInfo[0]);
            fileData.setHeight(imgInfo[1]);
            jsonStr = gson.toJson(fileData);
            data.setFile(jsonStr);
        }
        jsonStr = gson.toJson(data);
        msg.setData(jsonStr);

        if (BTEngine.singleton().getMsgMgr().addUserMsg(msg)) {
            addFileItem(data, (msg.getMid() == null ? 0 : msg.getMid()), 4402);
            hasNewMsg = true;
        }
    }

    /**
     * Own file rows use itemType 17 and are marked local 1 until the upload finishes.
     */
    private void addFileItem(MsgData data, long id, int msgType) {
        ScriptionItem item = new ScriptionItem(17, id, data, msgType, 1);
        appendItem(item);
    }

    /**
     * Appends the user's own message at the bottom. A time row is added when the new item is more
     * than 5 minutes from the first dated message row in mItems, or when the list has no dated row
     * at all. The list then smooth-scrolls to the last row.
     */
    private void appendItem(ScriptionItem item) {
        item.addAvatar(myAvatar);
        Date prev = getFirstDisplayDate();
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        // A gap adds spacer 11, the time row and spacer 13; otherwise a single spacer 14 separates
        // the message from the one before it.
        if (isTimeGap(prev, item.createDate)) {
            mItems.add(new BaseItem(11));
            TimeItem timeItem = new TimeItem(1, item.createDate, this);
            mItems.add(timeItem);
            mItems.add(new BaseItem(13));
        } else {
            mItems.add(new BaseItem(14));
        }
        mItems.add(item);
        refreshAdapter();
        mListView.smoothScrollToPosition(adapter.getCount() - 1);
    }

    private void updateSendIcon() {
        if (expressionButton == null) {
            return;
        }
        // The smiley button shows a text icon while the smiley panel is open and the smiley icon
        // otherwise.
        if (inputMode == IN_EXPRESSION) {
            expressionButton.setImageResource(R.drawable.ic_im_text);
        } else {
            expressionButton.setImageResource(R.drawable.ic_im_expression);
        }
    }

    /**
     * Hides the smiley panel (expressionBar) if it is shown; it does nothing before
     * initExpressionPanel has run.
     */
    private void hideInputPanel() {
        if (expressionBar == null) {
            return;
        }
        if (expressionBar.isShown()) {
            expressionBar.setVisibility(View.GONE);
        }
    }

    /**
     * With reset true the add button always returns; otherwise the buttons follow the current
     * text, with blank text counting as empty.
     */
    private void updateSendButtons(boolean reset) {
        if (contentEditText == null) {
            return;
        }
        if (reset) {
            setSendButtonVisible(false);
            setAddButtonVisible(true);
        } else {
            String content = contentEditText.getText().toString();
            if (TextUtils.isEmpty(content.trim())) {
                setSendButtonVisible(false);
                setAddButtonVisible(true);
            } else {
                setSendButtonVisible(true);
                setAddButtonVisible(false);
            }
        }
    }

    /**
     * Sizes the smiley panel to the keyboard's height so swapping between them keeps the input bar
     * still. The live height is used when measurable, else the height MsgMgr's IM manager stored
     * earlier.
     */
    private void showExpressionBar() {
        if (expressionBar == null) {
            return;
        }
        int height = getSoftKeyHeight();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }
        hideKeyboard(contentEditText);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expressionBar.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        // Panels at least as tall as the default keyboard get extra top padding. For example, a
        // 900 px keyboard with a smaller default keyboard height gets padding, and a 500 px one
        // below the default does not.
        if (height >= getResources().getDimensionPixelSize(
                R.dimen.im_default_soft_key_board_height)) {
            expressionBar.setPadding(0, getResources().getDimensionPixelSize(
                    R.dimen.im_soft_input_padding), 0, 0);
        } else {
            expressionBar.setPadding(0, 0, 0, 0);
        }
        expressionBar.setLayoutParams(params);
        expressionBar.setVisibility(View.VISIBLE);
        setViewShown(inputLine, true);
    }

    /**
     * Despite its name, this reports whether the attachment grid (imSendBar) is on screen.
     */
    private boolean isKeyboardAreaShown() {
        return (imSendBar != null && imSendBar.isShown());
    }

    /**
     * Despite its name, this reports whether the smiley panel (expressionBar) is on screen.
     */
    private boolean isKeyboardShown() {
        return (expressionBar != null && expressionBar.isShown());
    }

    /**
     * Hides the attachment grid (imSendBar), not the smiley panel.
     */
    private void hideExpressionBar() {
        if (imSendBar == null) {
            return;
        }
        if (imSendBar.isShown()) {
            imSendBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the attachment grid with the same keyboard-height sizing and padding rule as
     * showExpressionBar.
     */
    private void initSendGrid() {
        if (imSendBar == null) {
            return;
        }
        int height = getSoftKeyHeight();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }
        hideKeyboard(contentEditText);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imSendBar.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        if (height >= getResources().getDimensionPixelSize(
                R.dimen.im_default_soft_key_board_height)) {

            imSendBar.setPadding(0, getResources().getDimensionPixelSize(
                    R.dimen.im_soft_input_padding), 0, 0);
        } else {
            imSendBar.setPadding(0, 0, 0, 0);
        }
        imSendBar.setLayoutParams(params);
        imSendBar.setVisibility(View.VISIBLE);
        setViewShown(inputLine, true);
    }

    private void setSendButtonVisible(boolean visible) {
        if (sendButton != null) {
            if (visible) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.GONE);
            }
        }
    }

    private void setAddButtonVisible(boolean visible) {
        if (addButton != null) {
            if (visible) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pins the list to its current pixel height with weight 0, so that swapping a panel of the
     * keyboard's height does not resize and jump the list. This happens only when the keyboard is
     * taller than the default height; otherwise the list keeps its weight.
     */
    private void fixListWeight() {
        if (mListView == null) {
            return;
        }

        if (isSoftKeyTall()) {
            try {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                lp.height = mListView.getHeight();
                lp.weight = 0;
                mListView.setLayoutParams(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the list its weight of 1 back 200 ms later, after the panel or keyboard has settled.
     * The pinned pixel height stays in the params, but the weight decides the height once layout
     * is requested. A cast failure is caught and printed.
     */
    private void restoreListWeight() {
        if (mListView == null) {
            return;
        }
        if (contentEditText == null) {
            return;
        }
        contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                    lp.weight = 1.0f;
                    mListView.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * The divider line under the input is hidden whenever the keyboard is hidden through this
     * method.
     */
    private void hideKeyboard(EditText v) {
        KeyBoardUtils.hideSoftKeyBoard(this, v);
        setViewShown(inputLine, false);
    }

    /**
     * Focus is requested first and the keyboard shown on a later post, so the input box is focused
     * when the keyboard request is made.
     */
    private void showKeyboard(final EditText v) {
        if (v != null) {
            v.requestFocus();
            v.post(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftKeyBoard(v);
                    setViewShown(inputLine, false);
                }
            });
        }
    }

    /**
     * Changes visibility only when needed: show turns GONE or INVISIBLE into VISIBLE, and hide
     * turns only VISIBLE into GONE, leaving INVISIBLE as it is.
     */
    private void setViewShown(View view, boolean show) {
        if (view == null) {
            return;
        }
        int vis = view.getVisibility();
        if (show) {
            if (vis == View.GONE || vis == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (vis == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the measured or stored keyboard height is strictly greater than the default
     * height.
     */
    private boolean isSoftKeyTall() {
        int height = getSoftKeyHeight();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }
        return height > getResources().getDimensionPixelSize(
                R.dimen.im_default_soft_key_board_height);
    }

    /**
     * Builds the three attachment choices from parallel arrays: camera, gallery and cloud album,
     * in that order. The click handler depends on that order.
     */
    private void initSendGridItems() {
        int picture[] = {R.drawable.ic_im_send_type1, R.drawable.ic_im_send_type2,
                R.drawable.ic_im_send_type3};
        String title[] = new String[]{
                getResources().getString(R.string.str_im_send_type1),
                getResources().getString(R.string.str_im_send_type2),
                getResources().getString(R.string.str_im_send_type3)
        };
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        for (int i = 0; i < title.length; i++) {
            map = new HashMap<String, Object>();
            map.put("imageItem", picture[i]);
            map.put("textItem", title[i]);
            dataList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this,
                dataList,
                R.layout.im_grid_item,
                new String[]{"imageItem", "textItem"},
                new int[]{R.id.image_item, R.id.text_item});
        sendGrid = (GridView) findViewById(R.id.gv_send);
        sendGrid.setAdapter(adapter);
        sendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        if (photoHelper != null) {
                            // The gallery allows up to 9 photos.
                            photoHelper.selectPhotoFromGallery(9, true, 0, false, true);
                        }
                        break;
                    case 2:
                        // The cloud album opens only when a last viewed baby id exists, otherwise
                        // the tap does nothing; it also allows up to 9 photos.
                        long babyId = getLastViewBaby();
                        if (babyId != 0
                                && photoHelper != null) {
                            photoHelper.selectPhotoFromCloudAlbum(babyId,
                                    9, false, false, true, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opening the camera is blocked without a usable SD card and diverted to a prompt on low
     * storage. The video folder is created if missing, and request code 212 is matched again in
     * onActivityResult.
     */
    private void openCamera() {
        if (!StorageUtils.isSDCardValid()) {
            CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
            return;
        }
        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
        } else {
            File file = new File(Config.getVideoPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            SimpleCameraActivity.startCameraActivity(this,
                    212, 1, false, 0,
                    false, false, true);
        }
    }

    /**
     * The smiley panel must exist before initInputBar runs, because the input handlers use
     * expressionBar and expressionPager.
     */
    private void initBottomBars() {
        initExpressionPanel();
        // The helper reports keyboard show and hide events back through onSoftKeyInputShow and
        // onSoftKeyInputHide.
        softKeyHelper = new SoftKeyInputHelper(this);
        softKeyHelper.attach(false, this);

        customBar = findViewById(R.id.custom_bar);
        initInputBar();
        // The grid items are built after the input bar, and the photo helper's results arrive in
        // the onSelect callbacks below.
        initSendGridItems();

        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, true, this);
        menuBar = (LinearLayout) findViewById(R.id.menu_bar);
        expIcon = (ImageView) findViewById(R.id.exp_iv);
        expIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a menu pop was open, the tap only closes it and does not switch bars.
                if (hideMenuPops()) {
                    return;
                }
                switchToExpression = true;
                playSwitchAnimation();
                logUserMsg("Switch_Kb", null, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
            }
        });
        voiceButton = (ImageView) findViewById(R.id.iv_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideMenuPops()) {
                    return;
                }
                // When the keyboard is up it is hidden first, and the animation back to the menu
                // bar waits 200 ms for it to go.
                if (softKeyShown) {
                    hideKeyboard(contentEditText);
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchToExpression = false;
                            playSwitchAnimation();
                        }
                    }, 200);
                } else {
                    switchToExpression = false;
                    playSwitchAnimation();
                }
                logUserMsg("Switch_Kb", null, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
            }
        });
        menuPopA = (MenuPopWindow) findViewById(R.id.menu_pop_a);
        menuPopB = (MenuPopWindow) findViewById(R.id.menu_pop_b);
    }

    /**
     * Hides both pops and reports whether either was open, so callers can treat the tap as only a
     * dismiss.
     */
    private boolean hideMenuPops() {
        boolean ret = false;
        if (menuPopA != null && menuPopA.isPopWindowShow()) {
            menuPopA.hide();
            ret = true;
        }
        if (menuPopB != null && menuPopB.isPopWindowShow()) {
            menuPopB.hide();
            ret = true;
        }
        return ret;
    }

    /**
     * Both bars share the same two animation objects. Any running animation is cleared on each bar
     * before the new pair starts.
     */
    private void playSwitchAnimation() {
        if (customBar == null || inputBar == null) {
            return;
        }
        customBar.clearAnimation();
        inputBar.clearAnimation();
        if (switchToExpression) {
            customBar.startAnimation(hideAnim);
            inputBar.startAnimation(showAnim);
        } else {
            inputBar.startAnimation(hideAnim);
            customBar.startAnimation(showAnim);
        }
    }

    /**
     * Visibility changes only when an animation ends: the hidden bar becomes GONE and the shown
     * bar VISIBLE, chosen by switchToExpression. Both animation objects are shared, so the
     * object's identity tells hide from show.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (customBar == null || inputBar == null) {
            return;
        }
        if (animation == hideAnim) {
            if (switchToExpression) {
                customBar.setVisibility(View.GONE);
            } else {
                inputBar.setVisibility(View.GONE);
            }
        } else if (animation == showAnim) {
            if (switchToExpression) {
                inputBar.setVisibility(View.VISIBLE);
            } else {
                customBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the input area's left padding to 10 dp when hasSend is true and to 0 otherwise, with 6
     * dp above and below and none on the right.
     */
    private void setInputPadding(boolean hasSend) {
        int leftPadding = 0;
        int rightPadding = ScreenUtils.dp2px(SubScriptionListActivity.this, 10.0f);
        int topPadding = ScreenUtils.dp2px(SubScriptionListActivity.this, 6.0f);
        int bottomPadding = ScreenUtils.dp2px(SubScriptionListActivity.this, 6.0f);
        RelativeLayout inputContent = (RelativeLayout) findViewById(R.id.input_content);
        inputContent.setPadding(hasSend ? rightPadding : leftPadding,
                topPadding, 0, bottomPadding);
    }

    /**
     * Rebuilds the bottom area from the cached group info. No info hides both bars. An empty menu
     * list shows only the input bar when the group is editable, and nothing otherwise. A non-empty
     * list shows the menu bar, with the keyboard-switch icon only when editable.
     */
    private void refreshMenu() {
        if (customBar == null || inputBar == null || menuPopA == null || menuPopB == null) {
            return;
        }
        UserMsgGroupInfo userMsgGroup = BTEngine.singleton().getMsgMgr().getUserMsgGroup(msgGroupType, gid);
        if (userMsgGroup == null) {
            customBar.setVisibility(View.GONE);
            inputBar.setVisibility(View.GONE);
            return;
        }

        // A missing editable flag counts as not editable.
        boolean isEditable = userMsgGroup.getEditable() == null ? false : userMsgGroup.getEditable();
        List<MsgGroupMenu> menuList = userMsgGroup.getGroupMenuList();
        // Both pop windows are told the menu count and editability before the bars are chosen.
        menuPopA.initParams(menuList == null ? 0 : menuList.size(), isEditable, this);
        menuPopB.initParams(menuList == null ? 0 : menuList.size(), isEditable, this);

        if (menuList == null || menuList.isEmpty()) {
            customBar.setVisibility(View.GONE);
            if (isEditable) {
                inputBar.setVisibility(View.VISIBLE);
                // Without menus there is no menu bar to go back to, so the voice button that
                // switches back to it is hidden.
                setInputPadding(true);
                BTViewUtils.setViewGone(voiceButton);
            } else {
                inputBar.setVisibility(View.GONE);
            }
            return;
        }

        customBar.setVisibility(View.VISIBLE);
        inputBar.setVisibility(View.GONE);
        if (isEditable) {
            setInputPadding(false);
            BTViewUtils.setViewVisible(expIcon);
            BTViewUtils.setViewVisible(voiceButton);
        } else {
            BTViewUtils.setViewGone(expIcon);
        }
        fillMenu(menuList, isEditable);
    }

    /**
     * Fills the menu bar with equal-width items. The first item's divider is hidden only when
     * there is no keyboard-switch icon to its left.
     */
    private void fillMenu(List<MsgGroupMenu> menuList, boolean hasInputBar) {
        if (menuBar == null) {
            return;
        }
        menuBar.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < menuList.size(); i++) {
            MsgGroupMenu menu = menuList.get(i);
            if (menu == null) {
                continue;
            }
            View menuView = createMenuItem(menu, (!hasInputBar && i == 0), i);
            menuBar.addView(menuView, params);
        }
    }

    /**
     * The two pops alternate so one can animate out while the other animates in. Tapping the menu
     * whose pop is open just closes it; tapping another closes the open pop and opens the other
     * pop at the new index. For example, with A open at index 1, tapping index 2 hides A and shows
     * B at index 2, and tapping index 2 again hides B.
     */
    private void showMenuPop(List<MsgGroupMenu> menuList, int index, int widestIndex) {
        if (menuPopA == null || menuPopB == null) {
            return;
        }
        boolean aShow = menuPopA.isPopWindowShow();
        boolean bShow = menuPopB.isPopWindowShow();
        int aIndex = menuPopA.getIndex();
        int bIndex = menuPopB.getIndex();
        if (aShow) {
            menuPopA.hide();
            if (index != aIndex) {
                menuPopB.show(index, menuList, widestIndex);
            }
        } else if (bShow) {
            menuPopB.hide();
            if (index != bIndex) {
                menuPopA.show(index, menuList, widestIndex);
            }
        } else {
            menuPopA.show(index, menuList, widestIndex);
        }
    }

    /**
     * Measures each submenu title at 15 sp and returns the index of the widest, keeping the
     * earlier index on ties. Null entries and empty titles are skipped, and an empty list gives 0.
     */
    private int findWidestMenuIndex(List<MsgGroupMenu> menuList) {
        if (menuList == null || menuList.isEmpty()) {
            return 0;
        }
        int maxWidth = 0;
        int maxIndex = 0;
        TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        for (int i = 0; i < menuList.size(); i++) {
            MsgGroupMenu menu = menuList.get(i);
            if (menu != null && !TextUtils.isEmpty(menu.getTitle())) {
                tv.setText(menu.getTitle());
                int width = (int) tv.getPaint().measureText(menu.getTitle());
                if (width > maxWidth) {
                    maxIndex = i;
                    maxWidth = width;
                }
            }
        }
        return maxIndex;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pop animations are cleared when the screen leaves view; onPause does the same.
        dismissMenuPops();
    }

    private void dismissMenuPops() {
        if (menuPopA != null) {
            menuPopA.clearPopAnimation();
        }
        if (menuPopB != null) {
            menuPopB.clearPopAnimation();
        }
    }

    /**
     * Click handler for one menu bar item. menuList is that item's submenu; the widest title index
     * is measured once, when the item is built.
     */
    class MenuClickListener implements View.OnClickListener {

        private List<MsgGroupMenu> menuList;
        private String url;
        private int index;
        private String logTrackInfo;
        private int widestIndex;

        public MenuClickListener(List<MsgGroupMenu> menuList, String url, int index, String logTrackInfo) {
            this.menuList = menuList;
            this.url = url;
            this.index = index;
            this.widestIndex = findWidestMenuIndex(menuList);
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View view) {
            logUserMsg("Click_Tag", logTrackInfo, AliAnalytics.getMenuExtInfo(String.valueOf(index), "0"));

            // With no submenu, the item opens its url, unless a pop was open, in which case the
            // tap only closes the pop.
            if (menuList == null || menuList.isEmpty()) {
                if (hideMenuPops()) {
                    return;
                }
                openUrl(url);
            } else {
                showMenuPop(menuList, index, widestIndex);
            }
        }
    }

    /**
     * Any open pop is closed before the url is opened.
     */
    @Override
    public void onJump(String url) {
        hideMenuPops();
        openUrl(url);
    }

    /**
     * Builds one menu bar item. The log sign is the index and icon joined by an underscore; for
     * example, index 2 with icon "x" gives "2_x". An icon containing "http" is loaded as a url,
     * and any other icon text is handed to the loader as file JSON.
     */
    private View createMenuItem(MsgGroupMenu menu, boolean first, int index) {
        View view = LayoutInflater.from(SubScriptionListActivity.this)
                .inflate(R.layout.menu_item_view, menuBar, false);
        ImageView line = (ImageView) view.findViewById(R.id.menu_line);
        line.setVisibility(first ? View.GONE : View.VISIBLE);
        ImageView iv = (ImageView) view.findViewById(R.id.menu_icon);
        TextView tv = (TextView) view.findViewById(R.id.menu_title);
        if (!TextUtils.isEmpty(menu.getTitle())) {
            tv.setText(menu.getTitle());
        } else {
            tv.setText("");
        }

        String icon = menu.getIcon();
        String logSign = index + "_" + icon;
        CommonHolder tag = new CommonHolder();
        tag.tag = logSign;
        tag.thumb = iv;
        tag.titleTv = tv;
        view.setTag(tag);
        if (!TextUtils.isEmpty(icon)) {
            FileItem fileItem = new FileItem(0, index, 1, logSign);
            if (icon.contains("http")) {
                fileItem.url = icon;
            } else {
                fileItem.gsonData = icon;
            }
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.menu_icon_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.menu_icon_height);
            BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, iv);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        // The submenu list, url, index and log info are captured now; later menu refreshes build
        // new listeners.
        view.setOnClickListener(new MenuClickListener(menu.getList(), menu.getUrl(), index, menu.getLogTrackInfo()));
        return view;
    }

    /**
     * A touch down outside an open pop and outside the menu bar closes that pop and is consumed,
     * so it does not reach other views. Touches on the menu bar pass through, so MenuClickListener
     * can toggle pops itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuPopA != null && menuPopA.isPopWindowShow()
                    && !menuPopA.isTouchInPopWindow(event)
                    && !BTViewUtils.isTouchInView(event, customBar)) {
                menuPopA.hide();
                return true;
            }
            if (menuPopB != null && menuPopB.isPopWindowShow()
                    && !menuPopB.isTouchInPopWindow(event)
                    && !BTViewUtils.isTouchInView(event, customBar)) {
                menuPopB.hide();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Closes at most one open pop, checking A before B. onKeyUp uses it so Back first closes a pop
     * before leaving.
     */
    private boolean hideAnyMenuPop() {
        if (menuPopA != null && menuPopA.isPopWindowShow()) {
            menuPopA.hide();
            return true;
        }
        if (menuPopB != null && menuPopB.isPopWindowShow()) {
            menuPopB.hide();
            return true;
        }
        return false;
    }

    /**
     * Broadcasts that this group's messages were seen.
     */
    private void sendCleanMsg() {
        BTEngine.singleton().getBroadcastMgr().sendCleanSubscriptionMsg(gid, msgGroupType);
    }

    /**
     * Errors from the player are shown to the user. State changes update the matching row only
     * when switchWithFocus is true.
     */
    private void initAudioPlayer() {
        audioPlayer = new AudioPlayer();
        audioPlayer.setOnErrorListener(new AudioPlayer.OnErrorListener() {
            @Override
            public void onError(int error) {
                CommonUI.showError(SubScriptionListActivity.this, error);
            }
        });

        audioPlayer.setOnStateChangedListener(new AudioPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state, boolean switchWithFocus) {
                PlayTag tag = (PlayTag) audioPlayer.getTag();
                if (tag != null) {
                    if (switchWithFocus) {
                        updateAudioState(tag, state);
                    }
                }
            }

            @Override
            public void onPosition(int position) {

            }
        });
    }

    /**
     * Finds the audio row (type 6) whose message id matches the tag and, if that row is on screen,
     * pushes the new state into its view directly instead of redrawing the list. For example, with
     * no headers, first visible 10 and 8 children, item index 13 maps to child 3.
     */
    private void updateAudioState(PlayTag tag, int state) {
        if (mItems == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 6) {
                ScriptionItem scriptionItem = (ScriptionItem) item;
                if (scriptionItem.mid == tag.mid) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            return;
        }

        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        first -= headerCount;
        if (index >= first && index < first + count) {
            int pos = index - (mListView.getFirstVisiblePosition()) + headerCount;
            ScriptionA5ItemView view = null;
            try {
                // A child at that position that is not an audio view makes the cast fail; the
                // failure is caught and no view is updated.
                view = (ScriptionA5ItemView) mListView.getChildAt(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (view != null) {
                view.stateChanged(state);
            }
        }
    }

    /**
     * Toggles playback for one message. If that message is already playing it is only stopped;
     * otherwise any clip is stopped and the new url starts with a fresh tag. A null url only
     * stops.
     */
    private void toggleAudio(long mid, String url, String farm) {
        boolean playing = false;
        PlayTag tag = (PlayTag) audioPlayer.getTag();
        if (tag != null) {
            if (tag.mid == mid && audioPlayer.isPlaying()) {
                playing = true;
            }
        }
        stopAudio();
        if (!playing && url != null) {
            tag = new PlayTag();
            tag.mid = mid;
            audioPlayer.startPlay(url, farm, tag);
        }
    }

    private void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stopPlay(true);
        }
    }

    /**
     * Stops audio, detaches the keyboard helper and photo helper, unbinds music and removes the
     * shared link listener added during row binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAudio();
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
        if (sendGrid != null) {
            sendGrid.setAdapter(null);
            sendGrid = null;
        }
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        BBMusicHelper.unBindHelper(this);
        BBMusicHelper.setUpBBStopForeground();
        BTMovementMethod.getInstance().removeOnBTMovementListener(linkListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio stops whenever the screen pauses.
        stopAudio();
        dismissMenuPops();
    }

    @Override
    public void onAudioClick(ScriptionItem item) {
        playAudioItem(item);
    }

    /**
     * Resolves the first attached file of an audio message into a playable source. File data is
     * parsed lazily from its JSON and cached on the FileItem. Local files play from their source
     * path with no farm; remote ones use the farm at index 0 and the url at index 1 of getFileUrl.
     */
    private void playAudioItem(ScriptionItem scriptionItem) {
        if (scriptionItem == null || scriptionItem.fileItemList == null || scriptionItem.fileItemList.isEmpty()) {
            return;
        }
        logUserMsg("Click", scriptionItem.logTrackInfo, null);
        FileItem fileItem = scriptionItem.fileItemList.get(0);
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        String farm = null;
        String file = null;
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                file = localFileData.getSrcFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                String[] urls = ImageUrlUtil.getFileUrl((FileData) fileItem.fileData);
                if (urls != null) {
                    file = urls[1];
                    farm = urls[0];
                }
            }
        }
        toggleAudio(scriptionItem.mid, file, farm);
    }

    /**
     * When messages changed, returns the group id, type, a preview text and the last row's local
     * state so the caller can update its entry. An empty state defaults to "0" before parsing.
     */
    private void finishWithResult() {
        hideKeyboard(contentEditText);
        if (hasNewMsg) {
            String content;
            String[] array = buildResultFields();
            content = array[0];
            array[1] = TextUtils.isEmpty(array[1]) ? "0" : array[1];
            int local = Integer.valueOf(array[1]);
            Intent intent = new Intent();
            intent.putExtra("id", gid);
            intent.putExtra("type", msgGroupType);
            intent.putExtra("data", content);
            intent.putExtra("status", local);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Pairs Back key down and up, so a key-up whose down went elsewhere is passed on unhandled.
     */
    private boolean backPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            // Back first closes one open pop; only when none was open does it leave with a result.
            if (!hideAnyMenuPop()) {
                finishWithResult();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles taps on rows. Types 3, 7 and 8 open their url. A task row (15) opens its own url,
     * else the first task entry with a url, else the task page for its baby and task. An
     * evaluation row (18) opens its url or one generated from its ids.
     */
    private void onMsgItemClick(int position) {
        if (mListView == null || adapter == null) {
            return;
        }
        position = position - mListView.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item.itemType == 7 ||
                item.itemType == 8 ||
                item.itemType == 3) {
            ScriptionItem scriptionItem = (ScriptionItem) item;
            logUserMsg("Click", scriptionItem.logTrackInfo, null);
            openUrl(scriptionItem.url);
        } else if (item.itemType == 15) {
            MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
            logUserMsg("Click", taskItem.logTrackInfo, null);
            if (TextUtils.isEmpty(taskItem.url)) {
                boolean isJump = false;
                if (taskItem.taskItems != null) {
                    for (AssistantTaskItem assistantTaskItem : taskItem.taskItems) {
                        if (assistantTaskItem != null) {
                            if (!TextUtils.isEmpty(assistantTaskItem.getUrl())) {
                                isJump = true;
                                openUrl(assistantTaskItem.getUrl());
                                break;
                            }
                        }
                    }
                }
                if (!isJump) {
                    Intent intent = new Intent(this, ParentTaskPageActivity.class);
                    intent.putExtra("bid", taskItem.bid);
                    intent.putExtra("task_id", taskItem.taskId);
                    startActivity(intent);
                }
            } else {
                openUrl(taskItem.url);
            }
        } else if (item.itemType == 18) {
            EvaluationItem evaluationItem = (EvaluationItem) item;
            logUserMsg("Click", evaluationItem.logTrackInfo, null);
            String evaluationUrl = evaluationItem.url;
            if (TextUtils.isEmpty(evaluationUrl)) {
                evaluationUrl = AssistUtils.generateEvaluationListUrl(evaluationItem.evaId, evaluationItem.bid, evaluationItem.random);
            }
            openUrl(evaluationUrl);
        }
    }

    /**
     * Links the app can parse go through loadBTUrl; any other url opens in the Help web page.
     * Empty urls are ignored.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 0, getPageName());
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // File loading resumes only when the list is not being scrolled.
        if (!mIsScroll) {
            startFileLoad();
        }
        if (mListView != null) {
            // Rows already in view are reported again on return.
            needInitScroll = true;
            handleScrollItems(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
        updatePlayIcon();
    }

    /**
     * Replaces the local row that a send created with one rebuilt from the server's copy. The row
     * is found by message type and the local id, and rebuilt with the server id, style and local
     * state. Type 4401 and types outside combineHash are ignored, and own messages of type 4402
     * are mapped to 16 or 17.
     */
    private void updateSentMsg(UserMsg msg, long localId) {
        int msgType = 0;
        int style = 0;
        long id = 0;
        if (msg == null) {
            return;
        }
        msgType = msg.getMsgType() == null ? 0 : msg.getMsgType();
        style = (msg.getStyle() == null ? 0 : msg.getStyle());
        id = msg.getMid() == null ? 0 : msg.getMid();
        MsgData data = null;
        if (combineHash(msgType) && msgType != 4401) {
            try {
                Gson gson = GsonUtil.createGson();
                data = gson.fromJson(msg.getData(), MsgData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            return;
        }
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (!isScriptionItemType(item.itemType)) {
                continue;
            }
            ScriptionItem scriptionItem = (ScriptionItem) item;
            if (scriptionItem.msgType == msgType
                    && scriptionItem.mid == localId) {
                int itemType = mapStyleToItemType(style);
                if (msgType == 4402) {
                    if (itemType == 2) {
                        itemType = 16;
                    }
                    if (itemType == 4) {
                        itemType = 17;
                    }
                }

                scriptionItem = new ScriptionItem(itemType, id, data, msgType,
                        (msg.getLocal() == null ? 0 : msg.getLocal()));
                scriptionItem.logTrackInfo = msg.getLogTrackInfo();
                scriptionItem.addAvatar(myAvatar);
                // Each file's load state and tag are reset so the rebuilt row loads its images
                // again.
                if (scriptionItem.fileItemList != null && scriptionItem.fileItemList.size() > 0) {
                    for (int j = 0; j < scriptionItem.fileItemList.size(); j++) {
                        try {
                            FileItem fileItem = scriptionItem.fileItemList.get(j);
                            fileItem.cachedFile = scriptionItem.fileItemList.get(j).cachedFile;
                            fileItem.loadState = 0;
                            fileItem.loadTag = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                mItems.set(i, scriptionItem);
                refreshAdapter();
                return;
            }
        }
    }

    /**
     * Updates a pending upload row found by id. Only rows with local above 0 are searched, and -1
     * means leave that field unchanged. For example, a progress broadcast passes local -1 and only
     * moves the progress bar.
     */
    private void updateUploadState(int local, int process, long id) {
        if (mItems == null) {
            return;
        }

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (!isScriptionItemType(item.itemType)) {
                continue;
            }
            ScriptionItem scriptionItem = (ScriptionItem) item;
            if (scriptionItem.local > 0) {
                if (scriptionItem.mid == id) {
                    if (local >= 0) {
                        scriptionItem.local = local;
                    }
                    if (process >= 0) {
                        scriptionItem.progress = process;
                    }
                    refreshAdapter();
                    return;
                }
            }
        }
    }

    /**
     * Marks one checklist entry done on every task row matching the baby and task ids, and redraws
     * only if one changed.
     */
    private void updateTaskStatus(long bid, long taskId, int itemId, int status) {
        boolean isChange = false;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null) {
                    continue;
                }

                if (item.itemType == 15) {
                    MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                    if (taskItem.taskId == taskId && taskItem.bid == bid) {
                        taskItem.updateItemCompleteStatus(itemId, status);
                        isChange = true;
                    }
                }
            }
        }
        if (isChange) {
            refreshAdapter();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to the leave request. Only the reply matching exitRequestId is handled: success
        // closes the screen, failure shows the error.
        registerMessageReceiver("/msg/group/remove/by/gid", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == exitRequestId) {
                    hideBTWaittingDialog();
                    exitRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        finish();
                    } else {
                        CommonUI.showError(SubScriptionListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/parent/assistant/task/item/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A task entry was completed elsewhere, so the matching rows on this screen are
                // updated.
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long bid = bundle.getLong("bid", 0);
                    long taskId = bundle.getLong("task_id", 0);
                    int itemId = bundle.getInt("itemId", 0);
                    int status = bundle.getInt("status", 0);
                    updateTaskStatus(bid, taskId, itemId, status);
                }
            }
        });

        registerMessageReceiver("/msg/group/get/by/gid", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    refreshMenu();
                }
            }
        });

        // Upload progress and final upload status arrive as separate broadcasts and both feed
        // updateUploadState.
        registerMessageReceiver("USER.MSG.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int process = data.getInt("upload_progress", 0);
                long id = data.getLong("id", 0);
                updateUploadState(-1, process, id);
            }
        });

        registerMessageReceiver("USER.MSG.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int local = data.getInt("status", 0);
                long id = data.getLong("id", 0);
                updateUploadState(local, -1, id);
            }
        });

        // Send result for this group. Success swaps the local row for the server copy; failure
        // sets the row's local state to 3, using the local id from the broadcast.
        registerMessageReceiver("/msg/conversation/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long gid = data.getLong("msg_group_id", 0);
                int type = data.getInt("type", -1);
                if (gid == SubScriptionListActivity.this.gid && type == msgGroupType) {
                    long localId = data.getLong("im_local_id", 0);
                    hasNewMsg = true;
                    if (BaseActivity.isMessageOK(msg)) {
                        UserMsgRes userMsgRes = (UserMsgRes) msg.obj;
                        if (userMsgRes != null) {
                            updateSentMsg(userMsgRes.getUserMsg(), localId);
                        }
                    } else {
                        updateUploadState(3, -1, localId);
                    }
                }
            }
        });

        // Message list reply for this group. A reply matching listRequestId is an older page to
        // prepend; any other is a refresh to append. A page of 20 or more valid messages means
        // older pages may remain. On failure, existing rows only lose the loading row, and an
        // empty list shows the error state.
        registerMessageReceiver("/msg/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long gid = data.getLong("id", 0);
                int type = data.getInt("type", 0);
                if (SubScriptionListActivity.this.gid == gid && type == msgGroupType) {
                    int requestId = data.getInt("requestId", 0);
                    boolean isFromRedCount = data.getBoolean("from_red_count", false);
                    boolean isRefresh = (listRequestId != 0 && listRequestId == requestId);
                    boolean hasMore = false;
                    List<UserMsg> list = null;
                    if (BaseActivity.isMessageOK(msg)) {
                        int retCount = 20;
                        UserMsgListRes responseObj = (UserMsgListRes) msg.obj;
                        if (responseObj != null) {
                            if (responseObj.getStartId() != null) {
                                startId = responseObj.getStartId();
                            }
                            list = responseObj.getMsgList();
                            if (isRefresh && list != null) {
                                list = filterValidMsgs(list);
                                if (list.size() < retCount) {
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                            } else {
                                // A refresh or an empty page never shows a loading row at the top.
                                hasMore = false;
                            }
                        }
                        if (isRefresh) {
                            prependMsgs(list, hasMore);
                        } else {
                            appendNewMsgs(list, isFromRedCount);
                            // Appending new messages clears this group's unread count.
                            BTEngine.singleton().getMsgMgr().setUnReadCount(msgGroupType, SubScriptionListActivity.this.gid, 0);
                        }
                    } else if (mItems != null && !mItems.isEmpty()) {
                        if (isRefresh) {
                            prependMsgs(null, false);
                        }
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                    // The request slot is freed and the list returns to idle state 0 after every
                    // reply for this group.
                    listRequestId = 0;
                    setState(0, false, false, false);
                }
            }
        });
    }

    /**
     * Appends messages newer than the newest confirmed row. Replies are newest first, so the loop
     * runs backwards to append oldest first, chaining each date into the gap check. An empty list
     * rebuilds everything through loadMsgList instead.
     */
    private void appendNewMsgs(List<UserMsg> list, boolean fromCount) {
        long lastMid = getLastMid();
        List<UserMsg> singleList = new ArrayList<UserMsg>();

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                UserMsg msg = list.get(i);
                if (msg != null) {
                    long id = msg.getMid() == null ? 0 : msg.getMid();
                    if (id > lastMid) {
                        singleList.add(msg);
                    }
                }
            }
        }
        if (mItems == null || mItems.isEmpty()) {
            loadMsgList(singleList);
        } else {
            Gson gson = GsonUtil.createGson();
            Date prevDate = getLastDisplayDate();
            int style;
            int type, itemType;
            long id;

            for (int i = singleList.size() - 1; i >= 0; i--) {
                UserMsg msg = singleList.get(i);
                if (msg == null || TextUtils.isEmpty(msg.getData())) {
                    continue;
                }
                type = msg.getMsgType() == null ? -1 : msg.getMsgType();
                id = msg.getMid() == null ? 0 : msg.getMid();
                style = (msg.getStyle() == null ? -1 : msg.getStyle());
                itemType = mapStyleToItemType(style);

                // Task (4401) and evaluation (4404) messages get their own row types whatever
                // their style; own 4402 text and file styles become 16 and 17.
                if (type == 4401) {
                    itemType = 15;
                } else if (type == 4404) {
                    itemType = 18;
                } else if (type == 4402) {
                    if (itemType == 2) {
                        itemType = 16;
                    }
                    if (itemType == 4) {
                        itemType = 17;
                    }
                }

                if (itemType < 0) {
                    continue;
                }
                if (!combineHash(type)) {
                    continue;
                }

                BaseItem item;
                MsgData data = null;
                Date date = null;

                if (type == 4401) {
                    MsgAssistantTask task = null;
                    try {
                        task = gson.fromJson(msg.getData(), MsgAssistantTask.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (task == null) {
                        continue;
                    }
                    date = task.getDisplayDate();
                    MsgParentTaskItem taskItem = new MsgParentTaskItem(itemType, id, task);
                    item = taskItem;
                    taskItem.logTrackInfo = msg.getLogTrackInfo();
                } else if (type == 4404) {
                    MsgAssistantEvaluation evaluation = null;
                    try {
                        evaluation = gson.fromJson(msg.getData(), MsgAssistantEvaluation.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (evaluation == null) {
                        continue;
                    }
                    date = evaluation.getDisplayDate();
                    EvaluationItem evaluationItem = new EvaluationItem(itemType, id, evaluation);
                    item = evaluationItem;
                    evaluationItem.logTrackInfo = msg.getLogTrackInfo();
                } else {
                    try {
                        data = gson.fromJson(msg.getData(), MsgData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data == null) {
                        continue;
                    }
                    date = data.getCreateDate();
                    ScriptionItem scriptionItem = new ScriptionItem(itemType, id, data, type,
                            (msg.getLocal() == null ? 0 : msg.getLocal()));
                    scriptionItem.logTrackInfo = msg.getLogTrackInfo();
                    // Rows other than 16 and 17 come from the group and show its avatar; 16 and 17
                    // show the user's own.
                    if (itemType != 16 && itemType != 17) {
                        scriptionItem.addAvatar(subscriptionAvatar);
                    } else {
                        scriptionItem.addAvatar(myAvatar);
                    }
                    item = scriptionItem;
                }

                if (isTimeGap(prevDate, date)) {
                    mItems.add(new BaseItem(11));
                    TimeItem timeItem = new TimeItem(1, date, this);
                    mItems.add(timeItem);
                    mItems.add(new BaseItem(13));
                } else {
                    mItems.add(new BaseItem(14));
                }
                mItems.add(item);
                if (date != null) {
                    prevDate = date;
                }
            }
            refreshAdapter();
            // A refresh triggered by the unread count scrolls down only if the user is within 12
            // rows of the bottom. For example, with 100 rows and row 90 last visible, 10 is within
            // 12 and the list scrolls.
            if (fromCount) {
                int lastVis = mListView.getLastVisiblePosition();
                int adapterCount = adapter.getCount();
                int last = adapterCount - lastVis;
                if (last <= 12) {
                    scrollToBottom();
                }
            } else {
                scrollToBottom();
            }
        }
    }

    /**
     * Scans from the bottom for the newest row with a server id. Task and evaluation rows count
     * directly; message rows still waiting on the server (local above 0) are skipped. Returns -1
     * when none exists, so every incoming id counts as newer.
     */
    private long getLastMid() {
        long id = -1;
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 15) {
                    MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                    id = taskItem.mid;
                    break;
                } else if (item.itemType == 18) {
                    EvaluationItem evaluationItem = (EvaluationItem) item;
                    id = evaluationItem.mid;
                    break;
                }
                if (!isScriptionItemType(item.itemType)) {
                    continue;
                }
                ScriptionItem scriptionItem = (ScriptionItem) item;
                if (scriptionItem.local > 0) {
                    continue;
                }
                id = scriptionItem.mid;
                break;
            }
        }
        return id;
    }

    /**
     * Same scan from the top, giving the oldest server id; -1 when none exists, which then filters
     * out every incoming message in prependMsgs.
     */
    private long getFirstMid() {
        long id = -1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 15) {
                    MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                    id = taskItem.mid;
                    break;
                } else if (item.itemType == 18) {
                    EvaluationItem evaluationItem = (EvaluationItem) item;
                    id = evaluationItem.mid;
                    break;
                }
                if (!isScriptionItemType(item.itemType)) {
                    continue;
                }
                ScriptionItem scriptionItem = (ScriptionItem) item;
                if (scriptionItem.local > 0) {
                    continue;
                }
                id = scriptionItem.mid;
                break;
            }
        }
        return id;
    }

    /**
     * Inserts an older page above the current rows. Only messages older than the top row are kept,
     * and the old loading row is removed. A new block is built oldest first with time rows at
     * gaps; when no more pages remain it starts with spacer 10, and when more remain a new loading
     * row goes on top.
     */
    private void prependMsgs(List<UserMsg> serverList, boolean hasMore) {
        long firstMid = getFirstMid();
        List<UserMsg> singleList = new ArrayList<UserMsg>();
        if (serverList != null && !serverList.isEmpty()) {
            for (int i = 0; i < serverList.size(); i++) {
                UserMsg msg = serverList.get(i);
                if (msg != null) {
                    long id = msg.getMid() == null ? 0 : msg.getMid();
                    if (id < firstMid) {
                        singleList.add(msg);
                    }
                }
            }
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0) {
                    // Only the first loading row is removed; the loop stops after it.
                    mItems.remove(i);
                    break;
                }
            }
        }

        Date firstDate = getFirstDisplayDate();
        Date prevDate = null;
        int type, style, itemType;
        long id;
        List<BaseItem> list = new ArrayList<>();

        if (!singleList.isEmpty()) {
            Gson gson = GsonUtil.createGson();
            // The reply is walked from its last element, the oldest, to its first, so the block
            // comes out oldest first.
            for (int i = serverList.size() - 1; i >= 0; i--) {
                UserMsg msg = serverList.get(i);
                if (msg == null || TextUtils.isEmpty(msg.getData())) {
                    continue;
                }
                type = msg.getMsgType() == null ? -1 : msg.getMsgType();
                id = msg.getMid() == null ? 0 : msg.getMid();
                style = msg.getStyle() == null ? -1 : msg.getStyle();
                itemType = mapStyleToItemType(style);
                if (type == 4401) {
                    itemType = 15;
                } else if (type == 4404) {
                    itemType = 18;
                } else if (type == 4402) {
                    if (itemType == 2) {
                        itemType = 16;
                    }
                    if (itemType == 4) {
                        itemType = 17;
                    }
                }

                if (itemType < 0) {
                    continue;
                }
                if (!combineHash(type)) {
                    continue;
                }

                BaseItem item;
                MsgData data = null;
                Date date = null;
                ScriptionItem scriptionItem;

                if (type == 4401) {
                    MsgAssistantTask task = null;
                    try {
                        task = gson.fromJson(msg.getData(), MsgAssistantTask.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (task == null) {
                        continue;
                    }
                    date = task.getDisplayDate();
                    MsgParentTaskItem taskItem = new MsgParentTaskItem(itemType, id, task);
                    item = taskItem;
                    taskItem.logTrackInfo = msg.getLogTrackInfo();
                } else if (type == 4404) {
                    MsgAssistantEvaluation evaluation = null;
                    try {
                        evaluation = gson.fromJson(msg.getData(), MsgAssistantEvaluation.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (evaluation == null) {
                        continue;
                    }
                    date = evaluation.getDisplayDate();
                    EvaluationItem evaluationItem = new EvaluationItem(itemType, id, evaluation);
                    item = evaluationItem;
                    evaluationItem.logTrackInfo = msg.getLogTrackInfo();
                } else {
                    try {
                        data = gson.fromJson(msg.getData(), MsgData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (data == null) {
                        continue;
                    }
                    date = data.getCreateDate();
                    scriptionItem = new ScriptionItem(itemType, id, data, type,
                            (msg.getLocal() == null ? 0 : msg.getLocal()));
                    scriptionItem.logTrackInfo = msg.getLogTrackInfo();
                    if (itemType != 16 && itemType != 17) {
                        scriptionItem.addAvatar(subscriptionAvatar);
                    } else {
                        scriptionItem.addAvatar(myAvatar);
                    }
                    item = scriptionItem;
                }

                // The oldest message of the block gets the top spacer and a time row only when
                // this page is the last.
                if (i == (serverList.size() - 1)) {
                    if (!hasMore) {
                        list.add(new BaseItem(10));
                        if (prevDate == null || isTimeGap(prevDate, date)) {
                            TimeItem timeItem = new TimeItem(1, date, this);
                            list.add(timeItem);
                            list.add(new BaseItem(13));
                        }
                    }
                } else {
                    if (prevDate == null || isTimeGap(prevDate, date)) {
                        list.add(new BaseItem(11));
                        TimeItem timeItem = new TimeItem(1, date, this);
                        list.add(timeItem);
                        list.add(new BaseItem(13));
                    } else {
                        list.add(new BaseItem(14));
                    }
                }

                list.add(item);
                if (date != null) {
                    prevDate = date;
                }
                // After the newest message of the block, a time row for the old top row is added
                // when the two are more than 5 minutes apart.
                if (i == 0) {
                    if (isTimeGap(prevDate, firstDate)) {
                        TimeItem timeItem = new TimeItem(1, firstDate, this);
                        list.add(timeItem);
                        list.add(new BaseItem(13));
                    }
                }
            }
            if (hasMore) {
                list.add(0, new BaseItem(0));
            }
        }
        // With nothing older, a top spacer and a time row for the current first date are inserted,
        // marking the start of the thread.
        if (list.isEmpty()) {
            list.add(new BaseItem(10));
            TimeItem timeItem = new TimeItem(1, firstDate, this);
            list.add(timeItem);
            list.add(new BaseItem(13));
        }
        mItems.addAll(0, list);
        stopFileLoad();
        if (adapter == null) {
            adapter = new MsgAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Selecting the row just below the new block keeps the row the user was looking at in
        // place instead of jumping to the top.
        scrollToPosition(list.size());
    }

    /**
     * Keeps messages that are non-null, carry a style unless they are task or evaluation types,
     * and pass combineHash. Returns a new list, or null for null input.
     */
    private List<UserMsg> filterValidMsgs(List<UserMsg> list) {
        if (list == null) {
            return null;
        }
        List<UserMsg> tmpList = new ArrayList<>();

        int type;
        boolean isAssistant;
        for (UserMsg msg : list) {
            if (msg == null) {
                continue;
            }
            type = msg.getMsgType() == null ? -1 : msg.getMsgType();
            isAssistant = findWidestMenuIndexType(type);

            if (!isAssistant && msg.getStyle() == null) {
                continue;
            }
            if (!combineHash(type)) {
                continue;
            }
            tmpList.add(msg);
        }
        return tmpList;
    }

    /**
     * Rebuilds the whole list from a newest-first message list. Existing rows with the same type
     * and id are updated in place and reused, and each is removed from the old list so it can
     * match only once. startId becomes the oldest id, and a page of 20 or more adds a loading row
     * on top.
     */
    private void loadMsgList(List<UserMsg> msgList) {
        int type, style, itemType;
        long id;
        boolean hasMore = false;
        List<BaseItem> list = new ArrayList<>();

        msgList = filterValidMsgs(msgList);

        if (msgList != null) {
            int retCount = 20;
            if (msgList.size() < retCount) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            Gson gson = GsonUtil.createGson();
            Date prevDate = null;
            for (int i = msgList.size() - 1; i >= 0; i--) {
                UserMsg msg = msgList.get(i);
                if (msg == null || TextUtils.isEmpty(msg.getData())) {
                    continue;
                }
                type = msg.getMsgType() == null ? -1 : msg.getMsgType();
                id = msg.getMid() == null ? 0 : msg.getMid();
                // The last element is the oldest message, so its id becomes the paging cursor.
                if (i == (msgList.size() - 1)) {
                    startId = id;
                }
                style = msg.getStyle() == null ? -1 : msg.getStyle();
                itemType = mapStyleToItemType(style);
                if (type == 4401) {
                    itemType = 15;
                } else if (type == 4404) {
                    itemType = 18;
                } else if (type == 4402) {
                    if (itemType == 2) {
                        itemType = 16;
                    }
                    if (itemType == 4) {
                        itemType = 17;
                    }
                }

                if (itemType < 0) {
                    continue;
                }

                if (!combineHash(type)) {
                    continue;
                }

                BaseItem item;
                MsgParentTaskItem taskItem = null;
                MsgData data = null;
                ScriptionItem scriptionItem = null;
                Date date = null;
                if (type == 4401) {
                    MsgAssistantTask task = null;
                    try {
                        task = gson.fromJson(msg.getData(), MsgAssistantTask.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (task == null) {
                        continue;
                    }
                    date = task.getDisplayDate();
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem exsitItem = mItems.get(j);
                            if (exsitItem == null) {
                                continue;
                            }
                            if (exsitItem.itemType != itemType) {
                                continue;
                            }
                            taskItem = (MsgParentTaskItem) exsitItem;
                            if (taskItem.mid != id) {
                                taskItem = null;
                                continue;
                            }
                            taskItem.update(task);
                            // Removing the matched row also stops the same old row from matching a
                            // second incoming message.
                            mItems.remove(j);
                            break;
                        }
                    }
                    if (taskItem == null) {
                        taskItem = new MsgParentTaskItem(itemType, id, task);
                        item = taskItem;
                    } else {
                        item = taskItem;
                    }
                    taskItem.logTrackInfo = msg.getLogTrackInfo();
                } else if (type == 4404) {
                    MsgAssistantEvaluation evaluation = null;
                    try {
                        evaluation = gson.fromJson(msg.getData(), MsgAssistantEvaluation.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (evaluation == null) {
                        continue;
                    }
                    date = evaluation.getDisplayDate();
                    EvaluationItem evaluationItem = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem exsitItem = mItems.get(j);
                            if (exsitItem == null) {
                                continue;
                            }
                            if (exsitItem.itemType != itemType) {
                                continue;
                            }
                            evaluationItem = (EvaluationItem) exsitItem;
                            if (evaluationItem.mid != id) {
                                evaluationItem = null;
                                continue;
                            }
                            evaluationItem.update(evaluation);
                            mItems.remove(j);
                            break;
                        }
                    }
                    if (evaluationItem == null) {
                        evaluationItem = new EvaluationItem(itemType, id, evaluation);
                        item = evaluationItem;
                    } else {
                        item = evaluationItem;
                    }
                    evaluationItem.logTrackInfo = msg.getLogTrackInfo();
                } else {
                    try {
                        data = gson.fromJson(msg.getData(), MsgData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data == null) {
                        continue;
                    }
                    date = data.getCreateDate();
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem exsitItem = mItems.get(j);
                            if (exsitItem == null) {
                                continue;
                            }
                            if (exsitItem.itemType != itemType) {
                                continue;
                            }
                            scriptionItem = (ScriptionItem) exsitItem;
                            if (scriptionItem.mid != id) {
                                scriptionItem = null;
                                continue;
                            }
                            scriptionItem.update(data);
                            mItems.remove(j);
                            break;
                        }
                    }
                    if (scriptionItem == null) {
                        scriptionItem = new ScriptionItem(itemType, id, data, type,
                                (msg.getLocal() == null ? 0 : msg.getLocal()));
                        if (itemType != 16 && itemType != 17) {
                            scriptionItem.addAvatar(subscriptionAvatar);
                        } else {
                            scriptionItem.addAvatar(myAvatar);
                        }
                        item = scriptionItem;
                    } else {
                        item = scriptionItem;
                    }
                    scriptionItem.logTrackInfo = msg.getLogTrackInfo();
                }

                if (i == (msgList.size() - 1)) {
                    if (!hasMore) {
                        list.add(new BaseItem(10));
                        if (prevDate == null || isTimeGap(prevDate, date)) {
                            TimeItem timeItem = new TimeItem(1, date, this);
                            list.add(timeItem);
                            list.add(new BaseItem(13));
                        }
                    }
                } else {
                    // Unlike prependMsgs, a null prevDate here always counts as a gap, because
                    // isTimeGap treats it that way.
                    if (isTimeGap(prevDate, date)) {
                        list.add(new BaseItem(11));
                        TimeItem timeItem = new TimeItem(1, date, this);
                        list.add(timeItem);
                        list.add(new BaseItem(13));
                    } else {
                        list.add(new BaseItem(14));
                    }
                }

                list.add(item);
                if (date != null) {
                    prevDate = date;
                }

                // After the newest message one more spacer 13 closes the list.
                if (i == 0) {
                    list.add(new BaseItem(13));
                }
            }
            if (hasMore) {
                list.add(0, new BaseItem(0));
            }
        }
        // mItems is replaced by the new list, so rows not in this reply disappear.
        mItems = list;
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        refreshAdapter();
        scrollToBottom();
    }

    /**
     * Date of the first message, task or evaluation row from the top, skipping spacers and time
     * rows; null when there is none.
     */
    private Date getFirstDisplayDate() {
        Date firstDate = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (isScriptionItemType(item.itemType)) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    firstDate = scriptionItem.createDate;
                    break;
                } else if (item.itemType == 15) {
                    MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                    firstDate = taskItem.displayDate;
                    break;
                } else if (item.itemType == 18) {
                    EvaluationItem evaluationItem = (EvaluationItem) item;
                    firstDate = evaluationItem.displayDate;
                    break;
                }
            }
        }
        return firstDate;
    }

    /**
     * Date of the last message, task or evaluation row from the bottom; null when there is none.
     */
    private Date getLastDisplayDate() {
        Date lastDate = null;
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (isScriptionItemType(item.itemType)) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    lastDate = scriptionItem.createDate;
                    break;
                } else if (item.itemType == 15) {
                    MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                    lastDate = taskItem.displayDate;
                    break;
                } else if (item.itemType == 18) {
                    EvaluationItem evaluationItem = (EvaluationItem) item;
                    lastDate = evaluationItem.displayDate;
                    break;
                }
            }
        }
        return lastDate;
    }

    /**
     * Builds the preview and local state of the newest message row for the result intent. Own file
     * rows give a formatted photo description, own text gives its content, and other rows give the
     * group description. Task and evaluation rows give the description and state "0". With no such
     * row both fields stay null.
     */
    private String[] buildResultFields() {
        String[] fields = new String[2];
        if (mItems == null) {
            return fields;
        }
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (isScriptionItemType(item.itemType)) {
                ScriptionItem scriptionItem = (ScriptionItem) item;
                if (scriptionItem.itemType == 17) {
                    String des = this.getResources().getString(R.string.str_photo);
                    des = this.getResources().getString(R.string.str_im_record_des_spec, des);
                    fields[0] = des;
                } else if (scriptionItem.itemType == 16) {
                    fields[0] = scriptionItem.content;
                } else {
                    UserMsgGroupInfo groupInfo = BTEngine.singleton().getMsgMgr().getUserMsgGroup(msgGroupType, gid);
                    if (groupInfo != null) {
                        fields[0] = groupInfo.getDes();
                    }
                }
                fields[1] = String.valueOf(scriptionItem.local);
                break;
            } else if (item.itemType == 15
                    || item.itemType == 18) {
                UserMsgGroupInfo groupInfo = BTEngine.singleton().getMsgMgr().getUserMsgGroup(msgGroupType, gid);
                if (groupInfo != null) {
                    fields[0] = groupInfo.getDes();
                }
                fields[1] = String.valueOf(0);
                break;
            }
        }
        return fields;
    }

    private void scrollToBottom() {
        if (adapter == null) {
            return;
        }
        // The last adapter position is the newest row; with an empty adapter the position is -1
        // and scrollToPosition ignores it.
        int position = adapter.getCount() - 1;
        scrollToPosition(position);
    }

    private void scrollToPosition(int position) {
        if (adapter == null || mListView == null) {
            return;
        }
        // Out-of-range positions are ignored.
        if (position >= 0 && position < adapter.getCount()) {
            mListView.setSelection(position);
        }
    }

    /**
     * Treats two dates more than 5 minutes (300000 ms) apart, in either order, as a gap. A missing
     * previous date counts as a gap and a missing current date does not. For example, 10:00:00 and
     * 10:04:59 are no gap, and 10:00 and 10:06 are a gap.
     */
    private boolean isTimeGap(Date prev, Date now) {
        if (prev == null) {
            return true;
        }
        if (now == null) {
            return false;
        }
        long prevTime = prev.getTime();
        long nowTime = now.getTime();
        long delt = Math.abs(nowTime - prevTime);
        if (delt <= 5 * 60 * 1000) {
            return false;
        }
        return true;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.USER_MSG_FILES_DIR;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTUpMore() {
        // No older page is requested when the cursor is unknown or one is already pending.
        if (startId <= 0 || listRequestId != 0) {
            return;
        }
        // Only from idle state 0; state 3 shows the top loading indicator until the reply resets
        // it.
        if (mState == 0) {
            setState(3, false, false, false);
            listRequestId = BTEngine.singleton().getMsgMgr().requestMsgList(gid, msgGroupType, startId, false, false);
        }
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public boolean isUpLoadMore() {
        // Paging is triggered from the top of the list, where older messages go.
        return true;
    }

    /**
     * True only for task (4401) and evaluation (4404) types, which are allowed without a style.
     */
    private boolean findWidestMenuIndexType(int type) {
        return type == 4401
                || type == 4404;
    }

    /**
     * True for exactly the seven message types this screen can draw; all others are dropped during
     * filtering and building.
     */
    private boolean combineHash(int type) {
        return type == 2002 || type == 2001
                || type == 5001
                || type == 4401
                || type == 4402
                || type == 4403
                || type == 4404;
    }

    /**
     * Maps a message style to its row type; for example, 103 gives 4 and 203 gives 9. Unknown
     * styles give -1, and the builders skip those messages unless the message type overrides it.
     */
    private int mapStyleToItemType(int style) {
        int itemType = -1;
        switch (style) {
            case 101:
                itemType = 2;
                break;
            case 102:
                itemType = 3;
                break;
            case 103:
                itemType = 4;
                break;
            case 104:
                itemType = 5;
                break;
            case 105:
                itemType = 6;
                break;
            case 201:
                itemType = 7;
                break;
            case 202:
                itemType = 8;
                break;
            case 203:
                itemType = 9;
                break;
            default:
                break;
        }
        return itemType;
    }

    /**
     * Row types backed by ScriptionItem. Every cast to ScriptionItem after this check relies on
     * it, so a new ScriptionItem row type must be added here.
     */
    private boolean isScriptionItemType(int type) {
        return type == 2
                || type == 3
                || type == 4
                || type == 5
                || type == 6
                || type == 7
                || type == 8
                || type == 9
                || type == 16
                || type == 17;
    }

    /**
     * Closes the panels and returns to keyboard mode, then sends each non-empty path as a local
     * file 250 ms later.
     */
    @Override
    public void onSelectPhotoList(final ArrayList<String> paths, long[] filesizes, int[] widths, int[] heights, boolean isFull, int type) {
        if (paths != null && !paths.isEmpty()) {
            hideInputPanel();
            hideExpressionBar();
            hideKeyboard(contentEditText);
            restoreListWeight();
            inputMode = IN_KEYBOARD;
            updateSendIcon();
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        sendFileMsg(path, false);
                    }
                }
            }, 250);
        }
    }

    /**
     * Same as the gallery path, but each path is sent as a cloud file reference with no upload.
     */
    @Override
    public void onSelectCloudPhotos(final List<String> paths, ArrayList<String> cutUri) {
        if (paths != null && !paths.isEmpty()) {
            hideInputPanel();
            hideExpressionBar();
            hideKeyboard(contentEditText);
            restoreListWeight();
            inputMode = IN_KEYBOARD;
            updateSendIcon();
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        sendFileMsg(path, true);
                    }
                }
            }, 250);
        }
    }

    @Override
    public void onSendLink() {

    }

    /**
     * onActivityResult passes a null path when the clip is missing or too short, and that returns
     * here before any panel changes.
     */
    @Override
    public void onCaptureVideo(String filepath, Uri uri, int width, int height, long filedate,
                               int babyId, int servid, int duration, int count,
                               int index, int localIndex, int faceSize) {
        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        hideInputPanel();
        hideExpressionBar();
        hideKeyboard(contentEditText);
        restoreListWeight();
        inputMode = IN_KEYBOARD;
        updateSendIcon();
        sendFileMsg(filepath, false);
    }

    @Override
    public void onSelectPhoto(String filepath, long filesize, boolean isFull) {

    }

    @Override
    public void onEditPhoto(String filepath, String tempFilepath) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> list, long[] fileSizes, int[] types, int[] servids, long[] ids) {

    }

    @Override
    public void onSelectCloudVideo(String path) {

    }

    @Override
    public void onEditVideo(String filepath, int localFile, int microvideoId, long playLen, int count, String type) {

    }

    @Override
    public void onRemain(int remain, long id) {

    }

    @Override
    public void onPlay(BBMusicItem item) {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void setIsGetMore(boolean isGetMore) {

    }

    @Override
    public void onSeekToLast(int leftPlayTime) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private BTMovementMethod.OnBTMovementListener linkListener = new BTMovementMethod.OnBTMovementListener() {
        @Override
        public void onLinkClicked(String text, BTMovementMethod.LinkType type, String url) {
            if (!TextUtils.isEmpty(url)) {
                BTUrl pageUrl = BTUrl.parser(url);
                if (pageUrl != null) {
                    loadBTUrl(pageUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(SubScriptionListActivity.this, Help.class);
                    intent.putExtra("webview_url", url);
                    intent.putExtra("webview_title_type", 0);
                    startActivity(intent);
                }
            } else {
                IMUtils.operLink(SubScriptionListActivity.this, text, type);
            }
        }
    };

    /**
     * Opens the image viewer for an own file row (17) found by message id, starting at its first
     * file. Other item types only log the click.
     */
    @Override
    public void onContentClick(int itemType, long msgId, String logTrackInfo, boolean isLian) {
        logUserMsg("Click", logTrackInfo, null);
        if (itemType == 2) {
            List<FileItem> list = getMsgFileItems(msgId);
            if (list == null || list.isEmpty()) {
                return;
            }
            ArrayList<String> fileList = CommunityUtils.getFiles(list);
            int index = 0;
            openLargeView(fileList, index,
                    CommunityUtils.getGsonList(list), CommunityUtils.getRadioFiles(list),
                    CommunityUtils.getWidths(list), CommunityUtils.getHeights(list),
                    CommunityUtils.getFitType(list));
        }
    }

    /**
     * Video opens in the player; a single image opens in the viewer as a one-file list.
     */
    @Override
    public void onContentClick(boolean isVideo, FileItem fileItem, String logTrackInfo) {
        logUserMsg("Click", logTrackInfo, null);
        if (isVideo) {
            openFileItem(fileItem);
        } else {
            List<FileItem> list = new ArrayList<>();
            list.add(fileItem);
            ArrayList<String> fileList = CommunityUtils.getFiles(list);
            int index = 0;
            openLargeView(fileList, index,
                    CommunityUtils.getGsonList(list), CommunityUtils.getRadioFiles(list),
                    CommunityUtils.getWidths(list), CommunityUtils.getHeights(list),
                    CommunityUtils.getFitType(list));
        }
    }

    /**
     * Logs and opens the url of the tapped part of a multi-image row.
     */
    @Override
    public void onB3Click(String url, int type, long id, String logTrackInfo) {
        logUserMsg("Click", logTrackInfo, null);
        openUrl(url);
    }

    @Override
    public void onAvatarClick(long id) {

    }

    @Override
    public void onAvatarLongClick(long id) {

    }

    @Override
    public void onContentLongClick(long mid, long createTime) {

    }

    /**
     * The int id is widened to long, and the upload restarts only after the user confirms.
     */
    @Override
    public void onResend(int mid, boolean isBaby) {
        long id = mid;
        confirmResend(id);
    }

    private void confirmResend(final long id) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_resend_msg_title, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getMsgMgr().reUpload(id);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Parses the file data from its JSON the first time and caches it on the FileItem; gives up if
     * parsing yields nothing.
     */
    private void openFileItem(FileItem fileItem) {
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        playVideoItem(fileItem.local, fileItem.fileData, false);
    }

    private void playVideoItem(boolean local, Object fileData, boolean isStoryVideo) {
        playVideo(0, 0, local, fileData, isStoryVideo, false, false);
    }

    /**
     * Returns the file list of the own file row (17) with this message id, or null when none
     * matches.
     */
    private List<FileItem> getMsgFileItems(long msgId) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null) {
                    continue;
                }

                if (item.itemType == 17) {
                    ScriptionItem scriptionItem = (ScriptionItem) item;
                    if (scriptionItem.mid == msgId) {
                        return scriptionItem.fileItemList;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Screens launched through the base class are marked as opened from chat.
        intent.putExtra("from_im", true);
    }

    private void openLargeView(ArrayList<String> fileList, int index, ArrayList<String> gsonList,
                               ArrayList<String> localList, ArrayList<Integer> widths,
                               ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, fileList, index, gsonList, localList, widths, heights, fitTypes);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored before the photo helper sees them. The helper gets every OK
        // result first, then the camera code 212 is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 212: {
                if (data != null) {
                    String filepath = data.getStringExtra("filename");
                    Uri uri = data.getParcelableExtra("uri");
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    long fileTime = data.getLongExtra("filedate", -1);
                    int duration = data.getIntExtra("duration", 0);
                    // The capture time is clamped to a fixed upper bound.
                    if (fileTime > 2555978400700L) {
                        fileTime = 2555978400700L;
                    }
                    if (filepath != null) {
                        File file = new File(filepath);
                        // A missing file or one under 1024 bytes is treated as too short: a tip is
                        // shown and the path cleared, so onCaptureVideo sends nothing.
                        if (!file.exists() || file.length() < 1024) {
                            CommonUI.showTipInfo(SubScriptionListActivity.this, R.string.video_time_too_short);
                            filepath = null;
                        }
                    }

                    onCaptureVideo(filepath, uri, width, height, fileTime, 0, 0, duration, 1, -1, -1, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Besides the base scroll handling, the title bar line is toggled and newly exposed rows
        // are reported.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarLine);
        handleScrollItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * The first pass after needInitScroll reports every visible row. Later passes find the
     * direction from the first visible index, or from the first child's top when that index is
     * unchanged. Scrolling up reports a new top row, and scrolling down a new bottom row. For
     * example, moving first visible from 5 to 6 with 8 visible reports row 13 minus headers.
     */
    private void handleScrollItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (needInitScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            needInitScroll = false;
            int top = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < top) {
                    doNothing();
                } else {
                    reportItemView(i - top);
                }
            }
        } else {
            View firstChild = view.getChildAt(0);
            int top = 0;
            if (firstChild == null) {
                top = 0;
            } else {
                top = firstChild.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastChildTop) {
                    scrollingUp = true;
                } else if (top < lastChildTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }

            final int header = getHeaderCount();
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < header) {
                        doNothing();
                    } else {
                        reportItemView(firstVisibleItem - header);
                    }
                }
            } else {
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible != lastLastVisible) {
                    reportItemView(lastVisible - header - 1);
                }
            }
            lastChildTop = top;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Header count of the list, or 0 before the list exists.
     */
    private int getHeaderCount() {
        int top = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            top = mListView.getHeaderViewsCount();
        }
        return top;
    }

    private void doNothing() {
    }

    /**
     * Logs a view event for message, task and evaluation rows. A multi-image row (9) also logs
     * each attachment's own tracking info.
     */
    private void reportItemView(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(index);
        if (item == null) {
            return;
        }
        if (isScriptionItemType(item.itemType)) {
            ScriptionItem scriptionItem = (ScriptionItem) item;
            logUserMsg("View", scriptionItem.logTrackInfo, null);
            if (item.itemType == 9 && scriptionItem.attachList != null) {
                for (MsgAttach msgAttach : scriptionItem.attachList) {
                    logUserMsg("View", msgAttach.getLogTrackInfo(), null);
                }
            }
        } else if (item.itemType == 15) {
            MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
            logUserMsg("View", taskItem.logTrackInfo, null);
        } else if (item.itemType == 18) {
            EvaluationItem evaluationItem = (EvaluationItem) item;
            logUserMsg("View", evaluationItem.logTrackInfo, null);
        }
    }

    /**
     * All events go under the current page name.
     */
    private void logUserMsg(String abTest, String logTrackInfo, HashMap<String, String> extInfo) {
        AliAnalytics.logUserMsgV3(getPageName(), abTest, logTrackInfo, extInfo);
    }

    @Override
    public void onSoftKeyInputShow(int height) {
        // A zero height is not taken as shown.
        if (height > 0) {
            softKeyShown = true;
        }
    }

    @Override
    public void onSoftKeyInputHide() {
        softKeyShown = false;
    }

    /**
     * Builds the smiley pager, one grid per page with 31 smileys each. For example, 100 smileys
     * give ceil(100/31), or 4, pages. The indicator follows the selected page.
     */
    private void initExpressionPanel() {
        smileyParser = SmileyParser.getInstance();
        expressionBar = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        ImageView divider = (ImageView) expressionBar.findViewById(R.id.divider);
        divider.setVisibility(View.INVISIBLE);
        expressionPager = (ScrollLayout) findViewById(R.id.sv_expression);
        // 31 smileys per page
        int pageCount = (int) Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31.0);

        for (int page = 0; page < pageCount; page++) {
            GridView grid = (GridView) LayoutInflater.from(this)
                    .inflate(R.layout.expression_grid, null);
            grid.setAdapter(new ExpressionAdapter(this,
                    SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, page));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A smiley is inserted only while the edit box has focus.
                    if (contentEditText != null && contentEditText.isFocused()) {
                        insertExpression(contentEditText, parent, view, position,
                                id, MAX_INPUT_TEXT_LENGTH);
                    }
                }
            });
            expressionPager.addView(grid);
        }

        expressionPager.setPageCount(pageCount);
        indicator.setPageCount(pageCount, R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused, getResources()
                        .getDimensionPixelSize(R.dimen.indicator_left_margin));
        expressionPager.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int page) {
                indicator.setCurrentPage(page, R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    /**
     * Pads an index to three digits inside the tag, so each tag has the same length: 5 gives
     * "[img005]", 42 "[img042]" and 123 "[img123]". Indexes outside 0 to 999 give an empty string.
     */
    protected String getImgString(int i) {
        if (i >= 0 && i < 10) {
            return "[img00" + i + "]";
        } else if (i >= 10 && i < 100) {
            return "[img0" + i + "]";
        } else if (i >= 100 && i < 1000) {
            return "[img" + i + "]";
        }
        return "";
    }

    /**
     * Handles a smiley grid tap on the edit box. The delete cell removes a whole tag or a single
     * character before the cursor; any other cell inserts the smiley's text at the cursor. The
     * result is rebuilt with smiley spans and the cursor placed after the change.
     */
    private void insertExpression(EditText editText, AdapterView<?> parent, View view, int position,
                                  long id, int maxCount) {
        if (editText == null) {
            return;
        }
        int curPage = expressionPager.getCurScreen();
        String content = "";
        int curCursor = 0;

        if (SmileyParser.isDelete(position, curPage, expressionPager.getPageCount())) {
            content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // Every tag is the same length, so the tag for 0 gives the length to look back over.
            int imgStringLen = getImgString(0).length();
            curCursor = editText.getSelectionStart();

            // At cursor 0 there is nothing to delete. At cursor 1 the first character is dropped
            // from the copied text, and the change is applied by setText below.
            if (curCursor == 0) {
                return;
            } else if (curCursor == 1) {
                content = content.substring(curCursor, content.length());
                curCursor--;
            } else if (curCursor > 1 && curCursor < imgStringLen) {
                int count = Utils.checkExpression(curCursor, content);
                if (count > 0) {
                    Editable text = editText.getEditableText();
                    curCursor -= count;
                    content = text.delete(curCursor, curCursor + count).toString();
                } else {
                    Editable text = editText.getEditableText();
                    content = text.delete(curCursor - 1, curCursor).toString();
                    curCursor -= 1;
                }
            } else if (curCursor >= imgStringLen) {
                // A whole tag right before the cursor is removed at once. For example,
                // "hi[img005]" with the cursor at 10 becomes "hi" with the cursor at 2.
                String delStr = content.substring(curCursor - imgStringLen, curCursor);
                if (!TextUtils.isEmpty(delStr) && delStr.startsWith("[img") && delStr.endsWith("]")) {
                    Editable text = editText.getEditableText();
                    curCursor -= imgStringLen;
                    content = text.delete(curCursor, curCursor + imgStringLen).toString();
                } else {
                    int count = Utils.checkExpression(curCursor, content);
                    if (count > 0) {
                        Editable text = editText.getEditableText();
                        curCursor -= count;
                        content = text.delete(curCursor, curCursor + count).toString();
                    } else {
                        Editable text = editText.getEditableText();
                        content = text.delete(curCursor - 1, curCursor).toString();
                        curCursor -= 1;
                    }
                }
            }
        } else {
            curCursor = editText.getSelectionStart();
            // The grid position is turned into a global smiley index before its text is looked up.
            position = getSmileyIndex(curPage, position);
            String exp = smileyParser.getText(position).toString();

            Map<String, String> flurryMap = new HashMap<String, String>();
            flurryMap.put("Result", exp);
            Flurry.logEvent("Click Expression", flurryMap);

            int allowCount = maxCount;
            // Insertion is refused when the cursor plus the smiley text would reach the limit. For
            // example, cursor 1995 plus an 8-character tag gives 2003, which is refused.
            int totalWords = curCursor + (TextUtils.isEmpty(exp) ? 0 : exp.length());
            if (totalWords >= allowCount) {
                CommonUI.showTipInfo(SubScriptionListActivity.this,
                        R.string.str_comment_text_count_limit);
                return;
            }

            content = editText.getText().toString();
            // A cursor at the end or before any selection appends; otherwise the text is split at
            // the cursor.
            if (curCursor < 0 || curCursor == content.length()) {
                content += exp;
            } else {
                content = content.substring(0, curCursor) + exp
                        + content.substring(curCursor, content.length());
            }
            if (TextUtils.isEmpty(content)) {
                return;
            }
            curCursor += exp.length();
        }
        // The first length filter on the box is read through reflection of its mMax field. If the
        // new cursor would pass that limit the change is dropped; reflection failures are ignored
        // and the change goes ahead.
        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (!(filter instanceof InputFilter.LengthFilter)) {
                    continue;
                }
                InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) filter;

                Class clazz = lengthFilter.getClass();
                try {
                    Field mMaxField = clazz.getDeclaredField("mMax");
                    mMaxField.setAccessible(true);
                    int mMax = mMaxField.getInt(lengthFilter);
                    if (curCursor > mMax) {
                        return;
                    }
                } catch (NoSuchFieldException e1) {
                } catch (IllegalAccessException e2) {
                } catch (IllegalArgumentException e3) {
                }
                break;
            }
        }
        // The whole text is re-rendered with smiley spans and set back. An empty result clears the
        // box.
        CharSequence newExp = smileyParser.addSmileySpans(this, content, false);
        if (newExp == null || TextUtils.isEmpty(newExp.toString())) {
            editText.setText("");
        } else {
            try {
                editText.setText(newExp);
                editText.requestFocus();
                if (curCursor >= 0) {
                    editText.setSelection(curCursor);
                } else {
                    editText.setSelection(0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pages hold 31 smileys, so page 2, position 5 gives index 67.
     */
    private int getSmileyIndex(int curPage, int position) {
        return curPage * 31 + position;
    }

    /**
     * True when the stored keyboard height differs from the default height dimension.
     */
    private boolean isSoftKeyHeightChanged() {
        int defaultHeight = getResources().getDimensionPixelSize(
                R.dimen.im_default_soft_key_board_height);
        return defaultHeight != BTEngine.singleton().getImMgr().getSoftInputHeight(this);
    }

    /**
     * Any positive measured height means the keyboard currently takes space.
     */
    private boolean isKeyboardTall() {
        return getSoftKeyHeight() > 0;
    }

    /**
     * The keyboard height is the screen height minus the bottom of the visible window frame, less
     * the navigation bar on API 20 and later. A positive value is stored, and the value the store
     * returns is used. For example, a screen of 2000, a visible bottom of 1200 and a 100
     * navigation bar give 700.
     */
    private int getSoftKeyHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int height = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            height -= getNavBarHeight();
        }

        if (height > 0) {
            height = BTEngine.singleton().getImMgr().setSoftInputHeight(height, this);
        }
        return height;
    }

    /**
     * Navigation bar height is the real screen height minus the app's display height, or 0 when
     * the real height is not larger. For example, 2000 against 1900 gives 100.
     */
    private int getNavBarHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realHeight = dm.heightPixels;
        if (screenHeight > realHeight) {
            return screenHeight - realHeight;
        } else {
            return 0;
        }
    }
}
