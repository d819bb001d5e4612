/*
 * Shows the relatives linked to one baby: a header with dad and mom slots, a list of the other
 * relatives, and rows of suggested relationships to invite, two per row. onCreate reads the baby
 * id from the intent, builds the header, draws any cached list and asks BabyMgr for a fresh one.
 * The "/baby/relative/list/get" message then calls refreshList, which splits the relatives into
 * dad, mom, the current user and the rest, fills the header and rebuilds mItems for
 * RelativeAdapter. Every invite entry point leads to openInvite, which opens SendInvite only when
 * the baby right is 1. Results from the relative info and recommendation screens trigger another
 * refreshList.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.RelationshipCode;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.baby.RelativeRecommend;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.relationship.RelationShipUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.RelaListItem;
import com.dw.btime.view.RelaListItemNullView;
import com.dw.btime.view.RelaListItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mItems, mListView, mState, mEmpty and the file-load helpers belong to BTListBaseActivity. Here
 * mItems is the adapter's backing list, and refreshList replaces it as a whole rather than editing
 * it in place.
 */
public class RelationshipList extends BTListBaseActivity {
    private BTEngine engine = BTEngine.singleton();
    private BabyMgr babyMgr = engine.getBabyMgr();
    private BabyData baby;

    /**
     * Read from the "bid" extra, with 0 when the extra is absent, and passed on as "bid" to every
     * screen this activity starts.
     */
    private long          babyId    = 0;
    private int            lastLoadState = 0;

    private RelativeAdapter adapter;

    private boolean isPaused             = false;

    private View guideInviteView;

    private TitleBar titleBar;

    /**
     * Set by refreshList when a header slot has a relative and cleared to null otherwise. The
     * header click handlers test these to choose between opening the relative's info and opening
     * an invite.
     */
    private RelaListItem.RelaListRelItem dadItem;
    private RelaListItem.RelaListRelItem momItem;
    private ImageView momImage;
    private ImageView dadImage;
    private ImageView momGuardianImage;
    private ImageView dadGuardianImage;
    private TextView momStateText;
    private TextView dadStateText;
    private TextView momVisitTimeText;
    private TextView dadVisitTimeText;

    private View relativeView;
    private TextView relativeCountText;
    private View inviteView;


    /**
     * The three slots of each array match the three text segments built in buildVisitText: 0 is
     * the name, 1 is the spacer that can carry the "me" icon, and 2 is the visit count.
     */
    private ForegroundColorSpan[] nameSpans = new ForegroundColorSpan[3];
    private AbsoluteSizeSpan[] sizeSpans = new AbsoluteSizeSpan[3];
    private VerticalImageSpan[] avatarSpans = new VerticalImageSpan[3];

    /**
     * These values serve both as BaseItem.itemType and as the adapter view type, so they must stay
     * within 0..2 to agree with getViewTypeCount returning 3.
     */
    public static final int TYPE_RELA_VIEW = 0;
    public static final int TYPE_NULL_VIEW = 1;
    public static final int TYPE_DIV = 2;

    @Override
    protected void onBTMore() {

    }

    @Override
    protected int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroy = false;
        // A missing baby ends the activity before any view is set up, so the return must come
        // before setContentView and the rest of the setup.
        babyId = getIntent().getLongExtra("bid", 0);
        baby = babyMgr.getBaby(babyId);
        if (baby == null) {
            CommonUI.showTipInfo(this, R.string.err_baby_not_existed);
            finish();
            return;
        }
        setContentView(R.layout.relationship_list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle(R.string.str_title_bar_title_relationship);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finishWithResult();
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // Only a baby right of 1 gets the title invite button, its listener and the first-visit
        // guide. The same check gates openInvite and hasUnreadRelatives.
        if (Utils.getBabyRight(baby) == 1) {
            inviteView = titleBar.setRightTool(8);
            if (inviteView != null && inviteView instanceof Button) {
                ((Button)inviteView).setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
            }
            titleBar.setOnInviteListener(new TitleBar.OnInviteListener() {
                @Override
                public void onInvite(View view) {
                    logInviteClick("relationship_right");
                    openInvite(true, false, false, "relationship_right");
                }
            });
            Config config = BTEngine.singleton().getConfig();
            // 新手引导邀请亲友显示
            if (!config.isRelativeListEntered()) {
                showGuideInvite();
                config.setRelativeListEntered(true);
            }
        }
        // The progress, empty and refresh views are picked up before any setState call below,
        // which shows or hides them.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        TextView emptyText = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        emptyText.setText(R.string.str_relationshiplist_empty);

        // The list must be found before initHeader runs, because initHeader adds its header view
        // to mListView.
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header added in initHeader takes list position 0, so its count is subtracted
                // to turn a ListView position into an index in mItems. Only relative rows open the
                // info screen; divider and suggestion rows are ignored here.
                position -= mListView.getHeaderViewsCount();
                if (adapter != null && adapter.getItem(position) != null &&
                        ((BaseItem)adapter.getItem(position)).itemType == TYPE_RELA_VIEW) {
                    openRelativeInfo(position);
                }
            }
        });
        initHeader();

        // The spans must exist before the first refreshList call below, because buildVisitText
        // reads them to style the header texts.
        nameSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.textColor_babylist_item_name));
        nameSpans[1] = new ForegroundColorSpan(getResources().getColor(R.color.textColor_babylist_item_name));
        nameSpans[2] = new ForegroundColorSpan(getResources().getColor(R.color.textColor_rela_no_mom));
        sizeSpans[0] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_rela_who));
        sizeSpans[1] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_rela_who));
        sizeSpans[2] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_rela_count));
        // Only slot 1 receives an image span. buildVisitText skips null slots, so the "me" icon
        // can appear only on the spacer segment.
        avatarSpans[0] = null;
        avatarSpans[1] = new VerticalImageSpan(this, R.drawable.ic_relative_me);
        avatarSpans[0] = null;

        // Cached relatives are drawn at once when present (state 0); otherwise state 1 is set and
        // the list waits for the server reply.
        List<Relative> relList = babyMgr.getRelativeList(babyId);
        if (relList == null || relList.isEmpty()) {
            setState(1, false, true, true);
        } else {
            setState(0, false, false, true);
            refreshList();
        }
        // A server refresh is always requested. Its reply arrives through the message listener
        // registered in onRegisterMessageReceiver, which redraws the list.
        babyMgr.refreshRelativeList(babyId, false);

        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }

        // Lets other screens close the guide overlay by broadcasting "action_close_overlay". The
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("action_close_overlay");
        engine.getBroadcastMgr().registerLocalReceiver(closeOverlayReceiver, filter);
    }

    /**
     * Posted with a 150 ms delay after an invite tap on the guide, so the overlay hides just after
     * SendInvite is started. Any pending post is removed in onDestroy.
     */
    private Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            setGuideVisible(false);
        }
    };

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull refresh only starts when mState is 0, the state set once a list has been shown.
        // This keeps a second request from going out while one is in flight; state 2 marks the
        // refresh as running.
        if (mState == 0) {
            Flurry.logEvent("Refresh relationship list");
            babyMgr.refreshRelativeList(babyId, false);
            setState(2, true, false, true);
        }
    }

    /**
     * The guide overlay is part of the layout. It is looked up only here, so guideInviteView stays
     * null unless this method has run.
     */
    private void showGuideInvite() {
        guideInviteView = findViewById(R.id.guide_invite);
        ImageView contentView = (ImageView) guideInviteView.findViewById(R.id.iv_guide_invite);
        contentView.setImageResource(R.drawable.ic_guide_invite);

        BTStatusBarUtil.setUpLollipopTop(guideInviteView, false);

        // The overlay reacts only on ACTION_UP. A tap inside the padded invite area acts like the
        // title invite button, and any other tap is swallowed.
        guideInviteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    int x = (int)motionEvent.getX();
                    int y = (int)motionEvent.getY();
                    if (isPointInInviteArea(x, y)) {
                        logInviteClick("relationship_right");
                        openInvite(true, false, false, "relationship_right");
                        if (MyApplication.mHandler != null) {
                            MyApplication.mHandler.postDelayed(hideGuideRunnable, 150);
                        }
                    }
                }
                // Returning true consumes every touch, so the list under the overlay receives none
                // while the overlay is visible.
                return true;
            }
        });
        setGuideVisible(true);
    }

    /**
     * Builds the invite button's screen rectangle padded by 10 dp on each side and tests the given
     * point against it. For example, at density 2 (10 dp is 20 px), a 80x40 button at screen (600,
     * 50) gives left 580, top 30, right 700 and bottom 110. The result is false whenever
     * inviteView is null, that is when the baby right was not 1.
     */
    public boolean isPointInInviteArea(int x, int y) {
        Rect rect = new Rect();
        if (inviteView != null) {
            int[] location = new int[2];
            inviteView.getLocationOnScreen(location);

            rect.top = location[1] - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            rect.left = location[0] - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            rect.bottom = location[1] + inviteView.getMeasuredHeight() + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            rect.right = location[0] + inviteView.getMeasuredWidth() + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the guide was never shown, so hideGuide and hideGuideRunnable can run at
     * any time.
     */
    private void setGuideVisible(boolean visible) {
        if (guideInviteView != null) {
            if (visible) {
                if (guideInviteView.getVisibility() == View.GONE
                        || guideInviteView.getVisibility() == View.INVISIBLE) {
                    guideInviteView.setVisibility(View.VISIBLE);
                }
            } else {
                if (guideInviteView.getVisibility() == View.VISIBLE) {
                    guideInviteView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Inflates the dad/mom header and wires its clicks. It must run after mListView is set, and
     * before refreshList, which writes into these header views.
     */
    private void initHeader() {
        View v = LayoutInflater.from(this).inflate(R.layout.relationship_head, null);
        momImage = (ImageView) v.findViewById(R.id.mom);
        dadImage = (ImageView) v.findViewById(R.id.dad);
        momStateText = (TextView) v.findViewById(R.id.tv_mom_state);
        momVisitTimeText = (TextView) v.findViewById(R.id.tv_mom_visit_time);
        dadStateText = (TextView) v.findViewById(R.id.tv_dad_state);
        dadVisitTimeText = (TextView) v.findViewById(R.id.tv_dad_visit_time);
        dadGuardianImage = (ImageView) v.findViewById(R.id.dad_guardian);
        momGuardianImage = (ImageView) v.findViewById(R.id.mom_guardian);

        relativeView = v.findViewById(R.id.relative_view);
        relativeCountText = (TextView) relativeView.findViewById(R.id.tv_count);
        relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flurry.logEvent("Open Relative Recommend list");
                Intent intent = new Intent(RelationshipList.this, RelativeRecListActivity.class);
                intent.putExtra("bid", babyId);
                // Request code 83 is handled in onActivityResult by redrawing the list and
                // re-checking the unread state.
                startActivityForResult(intent, 83);
            }
        });

        // The recommendation entry is shown only when hasUnreadRelatives finds an unread count or
        // cached recommendations for this baby.
        if (hasUnreadRelatives()) {
            setRelativeViewVisible(true);
        } else {
            setRelativeViewVisible(false);
        }

        View divider = v.findViewById(R.id.bottom_divider);
        // The bottom divider takes the relative view's visibility exactly as it was set just
        // above.
        divider.setVisibility(relativeView.getVisibility());

        momImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the mom's info when the mom slot is filled. When it is empty,
                // startRelativeInfo returns false and an invite flagged for mom is opened instead.
                boolean ret = startRelativeInfo(false, true);
                if (!ret) {
                    logInviteClick("relationship_mama");
                    openInvite(false, false, true, "relationship_mama");
                }
            }
        });
        dadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean ret = startRelativeInfo(true, false);
                if (!ret) {
                    logInviteClick("relationship_baba");
                    openInvite(false, true, false, "relationship_baba");
                }
            }
        });
        // Adding the header as not selectable keeps its taps out of onItemClick; its own click
        // listeners handle them.
        mListView.addHeaderView(v, null, false);
    }

    /**
     * Returns false outright unless the baby right is 1. It returns true when the config holds an
     * unread count above 0 or BabyMgr has a non-empty recommendation list cached for this baby.
     */
    private boolean hasUnreadRelatives() {
        boolean ret = false;
        if (Utils.getBabyRight(baby) == 1) {
            int unread = BTEngine.singleton().getConfig().getUnreadRelativeCount(babyId);

            if (unread > 0) {
                ret = true;
            }

            if (!ret) {
                List<RelativeRecommend> relativeRecommendList = BTEngine.singleton().getBabyMgr().getRelativeRecList(babyId);
                if (relativeRecommendList != null && !relativeRecommendList.isEmpty()) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Shows the unread count on the badge, capping the text at "99+". For example, 150 shows
     * "99+", 7 shows "7", and 0 hides the badge.
     */
    private void refreshRelativeCount() {
        if (relativeCountText != null) {
            int count = BTEngine.singleton().getConfig().getUnreadRelativeCount(babyId);
            BTViewUtils.setLittleRedCountBg(relativeCountText, count);
            if (count > 0) {
                relativeCountText.setVisibility(View.VISIBLE);
                if (count > 99) {
                    relativeCountText.setText("99+");
                } else {
                    relativeCountText.setText(String.valueOf(count));
                }
            } else {
                relativeCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The visibility checks avoid setting a state the view already has. The badge count is
     * refreshed on every call, whether the view was shown or hidden.
     */
    private void setRelativeViewVisible(boolean visible) {
        if (relativeView != null) {
            if (visible) {
                if (relativeView.getVisibility() == View.GONE
                        || relativeView.getVisibility() == View.INVISIBLE) {
                    relativeView.setVisibility(View.VISIBLE);
                }
            } else {
                if (relativeView.getVisibility() == View.VISIBLE) {
                    relativeView.setVisibility(View.GONE);
                }
            }
        }

        refreshRelativeCount();
    }

    /**
     * Returns true after starting RelativeInfo with request code 46 for the chosen slot. It
     * returns false when that slot's item is null, which tells the caller to fall back to an
     * invite.
     */
    private boolean startRelativeInfo(boolean isDad, boolean addChildTips) {
        if (isDad) {
            if (dadItem != null) {
                Intent intent = new Intent(this, RelativeInfo.class);
                intent.putExtra("bid", babyId);
                intent.putExtra("uid", dadItem.uid);
                intent.putExtra("relativeId", dadItem.relativeId);
                startActivityForResult(intent, 46);
                return true;
            }
        } else {
            if (momItem != null) {
                Intent intent = new Intent(this, RelativeInfo.class);
                intent.putExtra("bid", babyId);
                intent.putExtra("uid", momItem.uid);
                intent.putExtra("relativeId", momItem.relativeId);
                startActivityForResult(intent, 46);
                return true;
            }
        }
        return false;
    }

    /**
     * Used for list rows, which carry a Relative. Only the UID is passed here, while the header
     * path also passes relativeId.
     */
    private boolean openRelativeInfo(int position) {
        BaseItem item = (BaseItem)adapter.getItem(position);
        if (item == null || item.itemType != TYPE_RELA_VIEW) {
            return false;
        }

        Relative relative = ((RelaListItem.RelaListRelItem)item).relative;
        if (relative != null) {
            Intent intent = new Intent(this, RelativeInfo.class);
            intent.putExtra("bid", babyId);
            intent.putExtra("uid", relative.getUID());
            startActivityForResult(intent, 46);
            return true;
        }
        return false;
    }

    /**
     * With quickEntry true, SendInvite gets only the baby id. Otherwise it also gets a pregnancy
     * or new-baby flag and a dad/mom target flag. The event is logged with the given type after
     * the start; without the right, only a tip is shown.
     */
    private void openInvite(boolean quickEntry, boolean invitDad, boolean invitMom, String type) {
        if (Utils.getBabyRight(baby) == 1) {
            Intent intent = new Intent(this, SendInvite.class);
            intent.putExtra("bid", babyId);
            if (!quickEntry) {
                if (Utils.isPregnancy(baby)) {
                    intent.putExtra("is_from_pgnt_main", true);
                } else {
                    intent.putExtra("is_new_baby", true);
                }
                if (invitDad) {
                    intent.putExtra("is_invite_dad", true);
                } else if(invitMom) {
                    intent.putExtra("is_invite_mom", true);
                } else {
                    // Reached when neither dad nor mom is requested, and marks the invite
                    // explicitly as not for dad.
                    intent.putExtra("is_invite_dad", false);
                }
            }
            startActivity(intent);
            Map<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("Type", type);
            Flurry.logEvent("Open Invite", infoMap);
        } else {
            CommonUI.showTipInfo(this, R.string.str_add_relationship_invit_error);
        }
    }

    private void showEmptyView() {
        setEmptyVisible(true);
    }

    /**
     * Like setGuideVisible, this only changes the visibility when it differs from the target
     * state, and does nothing without an empty view.
     */
    private void setEmptyVisible(boolean visible) {
        if (mEmpty != null) {
            if (visible) {
                if (mEmpty.getVisibility() == View.GONE
                        || mEmpty.getVisibility() == View.INVISIBLE) {
                    mEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mEmpty.getVisibility() == View.VISIBLE) {
                    mEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    /**
     * Resumes file loading unless the list is in the middle of a scroll.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Only RESULT_OK results are acted on. Codes 20 and 46 come from screens that can change
     * relatives or the user's right; 83 comes from the recommendation list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 20 || requestCode == 46) {
            // Clearing the slot items before refreshList means the header is rebuilt from the
            // fresh relative list rather than from the old items.
            dadItem = null;
            momItem = null;

            // The baby is fetched again because its right may have changed, and the title invite
            // tool is added or removed to match. A right tool of -1 and a null listener remove the
            // button.
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (titleBar != null) {
                if (Utils.getBabyRight(baby) == 1) {
                    inviteView = titleBar.setRightTool(8);
                    if (inviteView != null && inviteView instanceof Button) {
                        ((Button)inviteView).setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
                    }
                    titleBar.setOnInviteListener(new TitleBar.OnInviteListener() {
                        @Override
                        public void onInvite(View view) {
                            logInviteClick("relationship_right");
                            openInvite(true, false, false, "relationship_right");
                        }
                    });
                } else {
                    titleBar.setRightTool(-1);
                    titleBar.setOnInviteListener(null);
                }
            }
            refreshList();
        } else if (requestCode == 83) {
            // After the recommendation list closes, the rows are rebuilt and the entry's
            // visibility and count are re-derived from the config and BabyMgr.
            refreshList();
            if (hasUnreadRelatives()) {
                setRelativeViewVisible(true);
            } else {
                setRelativeViewVisible(false);
            }
        }
    }

    /**
     * The back key and the title back arrow both finish with RESULT_OK, so the caller sees the
     * same result either way.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finishWithResult();
            return true;
        }
        return false;
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Sets mDestroy, clears the added recommendation records, cancels a pending guide hide, and
     * unregisters the overlay receiver once. The receiver field is nulled so a second call skips
     * the unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        deleteAddedRecords();
        if (hideGuideRunnable != null) {
            if (MyApplication.mHandler != null) {
                MyApplication.mHandler.removeCallbacks(hideGuideRunnable);
            }
        }
        if (closeOverlayReceiver != null) {
            engine.getBroadcastMgr().unregisterLocalReceiver(closeOverlayReceiver);
            closeOverlayReceiver = null;
        }
    }

    /**
     * deleteAddedRelativeRec runs on a new background thread so onDestroy does not wait for it.
     */
    private void deleteAddedRecords() {
        new Thread() {
            @Override
            public void run() {
                BTEngine.singleton().getBabyMgr().deleteAddedRelativeRec();
            }
        }.start();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each reply to the relative list request sets state 0, which re-enables pull refresh, and
        // rebuilds the list from BabyMgr's now-updated cache.
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                refreshList();
            }
        });
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * Rebuilds the header and mItems from BabyMgr's cached relatives. Owners come first; the first
     * dad code (1) and first mom code (0) go to the header; the current user heads the list rows;
     * the rest are sorted by right and visit count. Suggestion rows follow between two dividers.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshList() {
        List<Relative> relList = babyMgr.getRelativeList(babyId);
        List<BaseItem> itemList = new ArrayList<BaseItem>();

        Relative dad = null, mom = null, next = null;
        String dadString = getResources().getString(R.string.str_dad);
        String momString = getResources().getString(R.string.str_mom);
        List<Relative> others = new ArrayList<Relative>();

        // Owners (right 1) are moved to the front, so when several relatives share the dad or mom
        // code, an owner wins the header slot.
        List<Relative> ownFirstList = sortOwnerFirst(relList), innerRelList = null;
        boolean hasMom = false, hasDad = false, mine = false;

        if (ownFirstList != null && ownFirstList.size() > 0) {
            for (int i = 0; i < ownFirstList.size(); i++) {
                Relative item = ownFirstList.get(i);
                if (item != null && item.getRelationship() != null) {
                    // Only the first entry with relation code 1 becomes dad and the first with
                    // code 0 becomes mom. Later entries with those codes fall through to the list
                    // rows.
                    if (!hasDad && Utils.getRelaCode(item.getRelationship()) == 1) {
                        dad = item;
                        hasDad = true;
                    } else if (!hasMom && Utils.getRelaCode(item.getRelationship()) == 0) {
                        mom = item;
                        hasMom = true;
                    } else {
                        // An entry whose UID matches the logged-in user is held in next instead of
                        // others, so it can be put at the top of the rows below.
                        if (item != null && item.getUID() != null
                                && item.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                            next = item;
                            mine = true;
                        } else {
                            others.add(item);
                        }
                    }
                }
            }
            // sortByOwnership drops relatives whose right is null, so those never get a row.
            innerRelList = sortByOwnership(others);
            if (mine) {
                innerRelList.add(0, next);
            }
            int count = innerRelList.size();
            for (int i = 0; i < count; i++) {
                Relative rel = innerRelList.get(i);
                if (rel != null) {
                    RelaListItem.RelaListRelItem reuseItem = null;
                    // Looks for an old row with the same relative ID and removes it from mItems,
                    // so later searches skip it. A fresh item is built from the new data either
                    // way.
                    if (mItems != null) {
                        long id = rel.getID() != null ? rel.getID() : 0;
                        BaseItem item = null;
                        for (int k = 0; k < mItems.size(); k++) {
                            item = mItems.get(k);
                            if (item != null && item.itemType == TYPE_RELA_VIEW) {
                                RelaListItem.RelaListRelItem relItem = (RelaListItem.RelaListRelItem)item;
                                Relative relItem2 = relItem.relative;
                                if (relItem2 != null && relItem2.getID() != null && relItem2.getID() == id) {
                                    reuseItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, rel);
                                    mItems.remove(k);
                                    break;
                                }
                            }
                        }
                    }
                    if (reuseItem == null) {
                        reuseItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, rel);
                    }
                    itemList.add(reuseItem);
                }
            }
            ownFirstList = innerRelList;

            // Suggestions are built against the relatives already in rows. For each relationship
            // still missing, a placeholder Relative with only a title is returned.
            List<Relative> relRecList = buildRecommendList(ownFirstList), oddRelRecList = null;
            boolean hasRelRec = relRecList != null && !relRecList.isEmpty();
            if (hasRelRec) {
                BaseItem div = new BaseItem(TYPE_DIV);
                itemList.add(div);
            }
            // An odd number of suggestions gets an untitled placeholder appended, so every pair
            // row has a second slot. For example, 5 suggestions become 6, filling 3 rows.
            if (relRecList.size() % 2 != 0) {
                Relative addRelRec = new Relative();
                addRelRec.setTitle(null);
                addRelRec.setRelationship(null);
                relRecList.add(addRelRec);
            }
            oddRelRecList = new ArrayList<Relative>();

            // Even-indexed suggestions each start a new pair row as relative1; odd-indexed ones
            // are collected to become relative2 of those same rows.
            for (int i = 0; i < relRecList.size(); i++) {
                Relative rel = relRecList.get(i);
                if (rel != null) {
                    if (i % 2 == 0) {
                        RelaListItem.RelaListNullItem reuseItem = null;
                        if (mItems != null) {
                            String title = rel.getTitle();
                            String mTitle = "";
                            String bTitle = "";
                            BaseItem baseItem = null;
                            for (int k = 0; k < mItems.size(); k++) {
                                baseItem = mItems.get(k);
                                if (baseItem != null && baseItem.itemType == TYPE_NULL_VIEW) {
                                    RelaListItem.RelaListNullItem item = (RelaListItem.RelaListNullItem)baseItem;
                                    if (item.relative1 != null) {
                                        mTitle = item.relative1.getTitle();
                                    }
                                    if (item.relative2 != null) {
                                        bTitle = item.relative2.getTitle();
                                    }
                                    // An old pair row counts as a match when either of its titles
                                    // equals this suggestion's title. An untitled suggestion never
                                    // matches.
                                    if (!TextUtils.isEmpty(title)) {
                                        if (title.equals(mTitle) || title.equals(bTitle)) {
                                            reuseItem = new RelaListItem.RelaListNullItem(TYPE_NULL_VIEW);
                                            reuseItem.relative1 = rel;
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (reuseItem == null) {
                            reuseItem = new RelaListItem.RelaListNullItem(TYPE_NULL_VIEW);
                            reuseItem.relative1 = rel;
                        }
                        itemList.add(reuseItem);
                    } else {
                        oddRelRecList.add(rel);
                    }
                }
            }
            // the paired items start after the relative items and the divider
            if (hasRelRec) {
                count++;
            }
            // Odd suggestion i fills the row at count + i. For example, with 3 relative rows and a
            // divider, count is 4: suggestions 1, 3 and 5 land in relative2 of the rows at indexes
            // 4, 5 and 6, which hold suggestions 0, 2 and 4.
            for (int i = 0; i < oddRelRecList.size(); i++) {
                Relative rel = oddRelRecList.get(i);
                int index = i + count;
                BaseItem item = itemList.get(index);
                if (item != null) {
                    if (item.itemType == TYPE_NULL_VIEW) {
                        ((RelaListItem.RelaListNullItem)item).relative2 = rel;
                        itemList.set(index, item);
                    }
                }
            }
            // A second divider closes the suggestion block; both dividers appear only when there
            // is at least one suggestion.
            if (hasRelRec) {
                BaseItem div = new BaseItem(TYPE_DIV);
                itemList.add(div);
            }
        }

        // The dad slot shows the visit count and last visit date when the relative has a nonzero
        // ID and at least one visit. Otherwise it shows the "not arrived" text in the Y2 color.
        if (hasDad) {
            int count = 0;
            if (dad.getVisitNum() != null) {
                count = dad.getVisitNum();
            }
            boolean me = dad.getUID() != null && dad.getUID() == BTEngine.singleton().getUserMgr().getUID();
            long relId = dad.getID() != null ? dad.getID() : 0;
            if (relId != 0 && count > 0) {
                if (count > 0) {
                    Date date = null;
                    // When dad is the current user, the current date stands in for the visit time,
                    // since this visit is happening now.
                    if (dad.getUID() != null && dad.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                        date = new Date();
                    } else {
                        date = dad.getVisitTime();
                    }
                    if (date != null) {
                        SimpleDateFormat formatter = null;
                        // Dates outside the current year use the format that includes the year;
                        // dates in the current year use the shorter one.
                        if (DateUtils.isDifferentYear(date)) {
                            formatter = new SimpleDateFormat(getResources().getString(R.string.data_format_last_year));
                        } else {
                            formatter = new SimpleDateFormat(getResources().getString(R.string.data_format_cur_year));
                        }
                        String dateStr = getResources().getString(R.string.str_relationshiplist_visite_time, formatter.format(date));
                        dadVisitTimeText.setText(dateStr);
                        dadVisitTimeText.setTextColor(getResources().getColor(R.color.textColor_rela_no_mom));
                        dadVisitTimeText.setVisibility(View.VISIBLE);
                    } else {
                        dadVisitTimeText.setVisibility(View.INVISIBLE);
                    }

                    // The count string comes from a plural resource whose quantity is chosen by
                    // CommonUI.checkPlurals. The "me" flag adds the icon segment in
                    // buildVisitText.
                    CharSequence visitText = buildVisitText(dadString, getResources().getQuantityString(
                            R.plurals.str_add_relationship_visitnum, CommonUI.checkPlurals(count), count), me);
                    dadStateText.setText(visitText);
                } else {
                    dadStateText.setTextColor(getResources().getColor(R.color.textColor_rela_dad_and_mom));
                    dadStateText.setText(R.string.str_add_relationship_visitnum_0);
                    dadVisitTimeText.setVisibility(View.INVISIBLE);
                }
            } else {
                dadVisitTimeText.setText(R.string.invite_parent_not_arrival);
                dadVisitTimeText.setTextColor(getResources().getColor(R.color.Y2));
                dadVisitTimeText.setVisibility(View.VISIBLE);

                dadStateText.setText(dadString);
                dadStateText.setTextColor(getResources().getColor(R.color.textColor_rela_dad_and_mom));
            }
            // The owner badge is shown only for a relative right of 1. Otherwise its image is
            // cleared and it is hidden.
            if (Utils.getRelativeRight(dad) == 1) {
                dadGuardianImage.setImageResource(R.drawable.babylist_sign_own);
                dadGuardianImage.setVisibility(View.VISIBLE);
            } else {
                dadGuardianImage.setImageResource(0);
                dadGuardianImage.setVisibility(View.GONE);
            }
            // A new item is made on each refresh with the larger header avatar size, and the male
            // default image is shown until the load below delivers a bitmap to dadTarget.
            dadItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, dad);
            if (dadItem.avatarItem != null) {
                dadItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_width);
                dadItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_height);
            }
            if (dadImage != null) {
                dadImage.setImageResource(R.drawable.ic_relative_default_m);
            }
            BTImageLoader.loadImage(this, dadItem.avatarItem, dadTarget);
        } else {
            dadItem = null;
            dadImage.setImageResource(R.drawable.ic_relative_no_parent);
            if (Utils.isPregnancy(babyId)) {
                dadStateText.setText(R.string.str_relationshiplist_pgnt_no_dad);
            } else {
                dadStateText.setText(R.string.str_relationshiplist_no_dad);
            }
            dadStateText.setTextColor(getResources().getColor(R.color.textColor_rela_no_mom));
            dadGuardianImage.setImageResource(0);
            dadGuardianImage.setVisibility(View.GONE);
            dadVisitTimeText.setVisibility(View.INVISIBLE);
        }
        // The mom slot follows the same rules as the dad slot, with the female default image and
        // momTarget.
        if (hasMom) {
            int count = 0;
            if (mom.getVisitNum() != null) {
                count = mom.getVisitNum();
            }
            boolean me = mom.getUID() != null && mom.getUID() == BTEngine.singleton().getUserMgr().getUID();
            long relId = mom.getID() != null ? mom.getID() : 0;
            if (relId != 0 && count > 0) {
                if (count > 0) {
                    Date date = null;
                    if (mom.getUID() != null && mom.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                        date = new Date();
                    } else {
                        date = mom.getVisitTime();
                    }
                    if (date != null) {
                        SimpleDateFormat formatter = null;
                        if (DateUtils.isDifferentYear(date)) {
                            formatter = new SimpleDateFormat(getResources().getString(R.string.data_format_last_year));
                        } else {
                            formatter = new SimpleDateFormat(getResources().getString(R.string.data_format_cur_year));
                        }
                        String dateStr = getResources().getString(R.string.str_relationshiplist_visite_time, formatter.format(date));
                        momVisitTimeText.setText(dateStr);
                        momVisitTimeText.setTextColor(getResources().getColor(R.color.textColor_rela_no_mom));
                        momVisitTimeText.setVisibility(View.VISIBLE);
                    } else {
                        momVisitTimeText.setVisibility(View.INVISIBLE);
                    }
                    CharSequence visitText = buildVisitText(momString, getResources().getQuantityString(
                            R.plurals.str_add_relationship_visitnum, CommonUI.checkPlurals(count), count), me);
                    momStateText.setText(visitText);
                } else {
                    momStateText.setTextColor(getResources().getColor(R.color.textColor_rela_dad_and_mom));
                    momStateText.setText(R.string.str_add_relationship_visitnum_0);
                    momVisitTimeText.setVisibility(View.INVISIBLE);
                }
            } else {
                momVisitTimeText.setText(R.string.invite_parent_not_arrival);
                momVisitTimeText.setTextColor(getResources().getColor(R.color.Y2));
                momVisitTimeText.setVisibility(View.VISIBLE);

                momStateText.setText(momString);
                momStateText.setTextColor(getResources().getColor(R.color.textColor_rela_dad_and_mom));
            }
            if (Utils.getRelativeRight(mom) == 1) {
                momGuardianImage.setImageResource(R.drawable.babylist_sign_own);
                momGuardianImage.setVisibility(View.VISIBLE);
            } else {
                momGuardianImage.setImageResource(0);
                momGuardianImage.setVisibility(View.GONE);
            }
            momItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, mom);
            if (momItem.avatarItem != null) {
                momItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_width);
                momItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_height);
            }
            if (momImage != null) {
                momImage.setImageResource(R.drawable.ic_relative_default_f);
            }
            BTImageLoader.loadImage(this, momItem.avatarItem, momTarget);
        } else {
            momItem = null;
            momImage.setImageResource(R.drawable.ic_relative_no_parent);
            if (Utils.isPregnancy(babyId)) {
                momStateText.setText(R.string.str_relationshiplist_pgnt_no_mom);
            } else {
                momStateText.setText(R.string.str_relationshiplist_no_mom);
            }
            momStateText.setTextColor(getResources().getColor(R.color.textColor_rela_no_mom));
            momGuardianImage.setImageResource(0);
            momGuardianImage.setVisibility(View.GONE);
            momVisitTimeText.setVisibility(View.INVISIBLE);
        }
        // File loading is stopped before mItems is swapped, so loads are not running against rows
        // that are about to be replaced.
        stopFileLoad();

        mItems = itemList;

        // The adapter is created once and bound to the list on the first call; later calls only
        // notify it, since it reads mItems directly.
        if (adapter == null) {
            adapter = new RelativeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view stays hidden if there is any row or either parent; the header alone
        // counts as content.
        if ((mItems != null && mItems.size() > 0) || hasDad || hasMom) {
            setEmptyVisible(false);
        } else {
            showEmptyView();
        }
    }

    /**
     * Scans from the end for the last relative row. It returns 0 when there is none, and getView
     * uses the result to drop the bottom padding on that row.
     */
    private int findLastRelativeIndex() {
        if (mItems != null) {
            for (int i = mItems.size()-1; i >= 0; --i) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_RELA_VIEW) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Builds the header text as name, an icon spacer and the visit count, and records each
     * segment's range. For a 3-character name with me true: the name spans 0..3, a space is added,
     * the spacer spans 4..5, and the count segment starts at 5, beginning with two spaces. With me
     * false, the spacer is the empty range 3..3.
     */
    private CharSequence buildVisitText(String who, String count, boolean me) {
        int pos = 0;
        int[] starts = new int[3];
        int[] ends = new int[3];
        StringBuilder sb = new StringBuilder(who);

        starts[0] = 0;
        ends[0] = sb.length();

        if (me) {
            sb.append(" ");
            starts[1] = sb.length();
            sb.append(" ");
            ends[1] = sb.length();
        } else {
            sb.append("");
            starts[1] = sb.length();
            sb.append("");
            ends[1] = sb.length();
        }

        pos = sb.length();
        starts[2] = pos;
        sb.append("  " + count);
        pos = sb.length();
        ends[2] = pos;

        // All three slots get a color and size span over their range, and the avatar span is added
        // only for the current user. INCLUSIVE_INCLUSIVE makes a span also cover text inserted at
        // its edges.
        SpannableString ss = new SpannableString(sb.toString());
        for (int i = 0; i < 3; i++) {
            ss.setSpan(nameSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(sizeSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (me && avatarSpans[i] != null) {
                ss.setSpan(avatarSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Nulls are skipped. Owners (right 1) are each inserted at index 0, so they end up in reverse
     * order. For example, [A owner, B, C owner] becomes [C, A, B]. A null or empty input gives
     * null.
     */
    private List<Relative> sortOwnerFirst(List<Relative> relList) {
        List<Relative> ownFirstList = null;
        if (relList != null && relList.size() > 0) {
            ownFirstList = new ArrayList<Relative>();
            for (int i = 0; i < relList.size(); i++) {
                Relative item = relList.get(i);
                if (item != null) {
                    if (Utils.getRelativeRight(item) == 1) {
                        ownFirstList.add(0, item);
                    } else {
                        ownFirstList.add(item);
                    }
                }
            }
        }
        return ownFirstList;
    }

    /**
     * Returns null only for a null input. It returns an empty list when RelationShipUtils yields
     * no codes. Otherwise it returns one placeholder per code that passes the filters below and is
     * not yet used by any relative.
     */
    private List<Relative> buildRecommendList(List<Relative> relList) {
        List<Relative> relRecList = null;
        if (relList != null) {
            relRecList = new ArrayList<Relative>();
            List<RelationshipCode> relationshipList = RelationShipUtils.getFilteredRelationship();
            if (relationshipList == null || relationshipList.isEmpty()) {
                return relRecList;
            }
            for (int i = 0; i < relationshipList.size(); i++) {
                RelationshipCode code = relationshipList.get(i);
                if (code != null) {
                    int relationship = code.getId();
                    boolean contains = false;
                    int relCode = Utils.getRelaCode(relationship);
                    // Relation codes 0, 1, 6 and 7 are never suggested. Codes 0 and 1 are the
                    // header's mom and dad codes.
                    if (relCode != 0) {
                        if (relCode != 1 && relCode != 7 && relCode != 6) {
                            contains = containsRelationship(relList, relationship);
                            if (!contains) {
                                boolean add = true;
                                // For relation codes 4 and 5, only the relationship ids listed
                                // here can be suggested; other ids under those codes are dropped.
                                if (relCode == 4) {
                                    if (relationship != 0x00000011 && relationship != 0x0000001e && relationship != 0x0000001f
                                            && relationship != 0x00000022) {
                                        add = false;
                                    }
                                } else if (relCode == 5) {
                                    if (relationship != 0x00000010 && relationship != 0x00000019) {
                                        add = false;
                                    }
                                }
                                if (add) {
                                    // The placeholder carries only the code's title with a null
                                    // relationship. Pair rows show it, and their clicks open a
                                    // general invite.
                                    Relative addRelRec = new Relative();
                                    addRelRec.setTitle(code.getTitle());
                                    addRelRec.setRelationship(null);
                                    relRecList.add(addRelRec);
                                }
                            }
                        }
                    }
                }
            }
        }
        return relRecList;
    }

    /**
     * Compares the exact relationship id, not the relation code. Relatives with a null
     * relationship never match, and a null list gives false.
     */
    private boolean containsRelationship(List<Relative> relList, int relationship) {
        if (relList == null) {
            return false;
        }
        for (int i = 0; i < relList.size(); i++){
            Relative relative = relList.get(i);
            if (relative != null) {
                if (relative.getRelationship() != null) {
                    if (relationship == relative.getRelationship()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Owners (right 1) come first, then everyone else, each group sorted by visit count. Entries
     * that are null or have a null right are left out, and a null input gives null.
     */
    private List<Relative> sortByOwnership(List<Relative> relList) {
        if (relList == null) {
            return null;
        }
        List<Relative> mine = new ArrayList<Relative>();
        List<Relative> others = new ArrayList<Relative>();
        List<Relative> sorted = new ArrayList<Relative>();

        for (Relative relative : relList) {
            if (relative != null) {
                if (relative.getRight() != null) {
                    if (relative.getRight() == 1) {
                        mine.add(relative);
                    } else {
                        others.add(relative);
                    }
                }
            }
        }
        sortByVisitNum(mine);
        sortByVisitNum(others);
        sorted.addAll(mine);
        sorted.addAll(others);
        return sorted;
    }

    /**
     * Sorts in place by descending visit count, treating a null count or null entry as 0. For
     * example, counts [3, null, 7] become [7, 3, null]; equal counts return 0.
     */
    private void sortByVisitNum(List<Relative> relList) {
        if (relList == null) {
            return;
        }
        Collections.sort(relList, new Comparator<Relative>() {
            @Override
            public int compare(Relative relative, Relative relative2) {
                int o1, o2;
                if (relative != null && relative.getVisitNum() != null) {
                    o1 = relative.getVisitNum();
                } else {
                    o1 = 0;
                }
                if (relative2 != null && relative2.getVisitNum() != null) {
                    o2 = relative2.getVisitNum();
                } else {
                    o2 = 0;
                }
                return o1 > o2 ? -1 : (o1==o2 ? 0 : 1);
            }
        });
    }

    /**
     * Reads the activity's mItems on every call instead of keeping a copy, so notifyDataSetChanged
     * after refreshList is enough to show the new rows.
     */
    class RelativeAdapter extends BaseAdapter {
        private Context mContext;

        public RelativeAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null, which the click handler and getView check for.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the stored itemType directly, which relies on every item in mItems being
         * non-null and typed 0..2.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }
            // A new view is built only when none is recycled. Because getItemViewType separates
            // the three types, a recycled view already matches the item's type.
            if (view == null) {
                if (item.itemType == TYPE_RELA_VIEW) {
                    view = new RelaListItemView(mContext);
                } else if (item.itemType == TYPE_DIV) {
                    // The divider is a 19 dp full-width strip filled with a flat color drawable,
                    // stretched with FIT_XY.
                    view = new ImageView(mContext);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, mContext.getResources().getDisplayMetrics())));
                    ImageView div = (ImageView)view;
                    div.setImageDrawable(new ColorDrawable(0xFFFBFBFB));
                    div.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    view = new RelaListItemNullView(mContext);
                }
            }
            if (item.itemType == TYPE_RELA_VIEW) {
                RelaListItem.RelaListRelItem relItem = (RelaListItem.RelaListRelItem)item;
                if (view instanceof RelaListItemView) {
                    RelaListItemView divView = (RelaListItemView)view;
                    divView.setInfo(relItem);
                    divView.setTopDividerVisible(false);
                    // Every relative row except the last one gets 65.5 dp of bottom padding; the
                    // last gets 0.
                    int padding = position == findLastRelativeIndex() ? 0 : (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.5f, getResources().getDisplayMetrics());
                    divView.setBottomPadding(padding);
                    // List avatars are marked as square avatars at the row head size before
                    // loading. This overrides any sizes the item had before.
                    if (relItem.avatarItem != null) {
                        relItem.avatarItem.isAvatar = true;
                        relItem.avatarItem.isSquare = true;
                        relItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_item_head_width);
                        relItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_item_head_height);
                    }
                    // The default male or female head is set first, so a recycled row does not
                    // show the previous relative's avatar while the new one loads into the view.
                    divView.setHeadIcon(null, Utils.isMan(relItem.relative));
                    BTImageLoader.loadImage(RelationshipList.this, relItem.avatarItem, divView);
                }
            } else if (item.itemType == TYPE_NULL_VIEW) {
                if (view instanceof RelaListItemNullView) {
                    RelaListItemNullView nullView = (RelaListItemNullView)view;
                    nullView.setPosition(position);
                    nullView.setInfo((RelaListItem.RelaListNullItem) item);
                    // A tap on either cell of a pair row opens a general quick invite; the cell
                    // flag and position are not used.
                    nullView.setOnItemClickListener(new RelaListItemNullView.OnItemClickListener() {
                        @Override
                        public void onItemClick(boolean isRelative1, int pos) {
                            logInviteClick("relationship_recommend");
                            openInvite(true, false, false, "relationship_recommend");
                        }
                    });
                }
            }
            return view;
        }

    }

    /**
     * Logs an "Open_Invite" event for this page, tagged with the given entry point name.
     */
    private void logInviteClick(String from){
        AliAnalytics.logTimeLineV3(getPageName(), "Open_Invite", null, AliAnalytics.getOpenHomeExtInfo(from));
    }

    @Override
    public String getPageName() {
        return "Qbb_Relative_List";
    }

    /**
     * Receives the dad avatar load. A loaded bitmap is cropped to a circle. A null result falls
     * back to the circle-cropped male default image.
     */
    private ITarget<Bitmap> dadTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bmp, int status) {
            setDadAvatar(bmp, status);
        }

        public void setDadAvatar(Bitmap bmp, int status) {
            if(dadImage == null) return;
            try {
                if (bmp != null) {
                    dadImage.setImageBitmap(BTBitmapUtils.getCircleBitmap(bmp, 0));
                }else {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    bmp = BTBitmapUtils.getCircleBitmap(bmp, 0);
                    dadImage.setImageBitmap(bmp);
                }

            } catch (OutOfMemoryException e) {
                // When circle cropping runs out of memory, the plain default resource is shown
                // instead, without cropping.
                dadImage.setImageResource(R.drawable.ic_relative_default_m);
            }
        }
    };


    /**
     * Same as dadTarget for the mom slot, with the female default image as the fallback.
     */
    private ITarget<Bitmap> momTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bmp, int status) {
            setMomAvatar(bmp, status);
        }

        public void setMomAvatar(Bitmap bmp, int status) {
            if(momImage == null) return;
            try {
                if (bmp != null) {
                    momImage.setImageBitmap(BTBitmapUtils.getCircleBitmap(bmp, 0));
                }else {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    bmp = BTBitmapUtils.getCircleBitmap(bmp, 0);
                    momImage.setImageBitmap(bmp);
                }

            } catch (OutOfMemoryException e) {
                momImage.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    };

    private void hideGuide() {
        setGuideVisible(false);
    }

    /**
     * Hides the guide overlay when "action_close_overlay" is broadcast. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeOverlayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideGuide();
        }
    };
}
