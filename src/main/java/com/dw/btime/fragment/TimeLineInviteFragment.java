/*
 * Shows the timeline of activities shared through an invitation, with a header for the baby and a
 * bottom button to accept the invitation. On activity creation it reads the invitation id and the
 * from_pregnant flag from the host intent, builds the list and asks the activity manager for the
 * activities. The reply comes back as a "/acti/get/by/invitation" message, which fills the baby
 * data, the invite status, the header, the list items and a summary tip. Cover and avatar images
 * load asynchronously through two image targets that drop stale callbacks by request tag and track
 * progress in small state fields. Scrolling fades the title bar and sets its title to the date of
 * the item near the top third of the screen.
 */
package com.dw.btime.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AddRelativeRecActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.activity.api.ActivityListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.OnBTUrlListener;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.AddActiActionBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class TimeLineInviteFragment extends ActiListFragment implements View.OnLongClickListener, MainTabActivity.OnMediaSelectListener
        , OnBTUrlListener, AddActiActionBaseView.OnAddActiActionListener, RefreshableView.RefreshListener {
    /**
     * The fields below are the header views, image sizes and loading state the header uses; most
     * stay null when fromPregnant is true, because then no header is inflated.
     */
    private TitleBar titleBar;
    private ImageView topLollipopImage;
    private TextView backBtn;
    private ImageView coverView;
    /**
     * Both cover sizes are set to the screen width in initHeaderView, so the cover is requested as
     * a square.
     */
    private int coverFitWidth;
    private int coverFitHeight;
    private int avatarWidth;
    private int avatarHeight;
    private ProgressBar progressBar;

    /**
     * URL of the last cover request; loadCover uses it to skip a reload of the same image while
     * that image is loaded or loading.
     */
    private String lastCoverUrl;

    //  birth date and preg date
    private TextView birthTv;
    private TextView pregDateTv;

    private MonitorTextView nameTv;
    private TextView inviteStatusTv;

    /**
     * Invitation id read from the intent's "id" extra; incoming list messages whose "item_id"
     * differs from it are ignored.
     */
    private long inviteItemId;
    /**
     * Raw activities from the last successful reply; getActivity(long) and countNewActivities read
     * this list, not the adapter items.
     */
    private List<Activity> activities;

    private View latestTipsLayout;
    private MonitorTextView latestTipsTv;

    private ImageView avatarView = null;

    /**
     * Load state for each image: 0 idle, 1 request in flight, 2 bitmap shown, 3 failed; the
     * request tags hold the tag of the newest request, so callbacks from older requests are
     * ignored.
     */
    private int coverState = 0;
    private int coverRequestTag = 0;
    private int avatarState = 0;
    private int avatarRequestTag = 0;

    /**
     * Values of inviteStatus, taken from the reply's invStatus; overdue makes the title bar opaque
     * and shows the overdue message, accepted greys out the button.
     */
    private static final int INVITE_DEFAULT = 0;
    private static final int INVITE_OVERDUE = 1;
    private static final int INVITE_HAD_ACCEPT = 2;

    private int inviteStatus = INVITE_DEFAULT;
    private boolean fromPregnant = false;

    /**
     * Set on a back key-down and checked on key-up, so a back release whose press did not reach
     * this fragment does not finish the activity.
     */
    private boolean keyBackPressed = false;
    /**
     * Last status-bar font colour applied, so setStatusFontColor is called only when the colour
     * actually flips.
     */
    private boolean statusFontDark = false;


    /**
     * Image callbacks for the cover; each one acts only when its tag still equals coverRequestTag,
     * so a late result from a superseded request cannot overwrite the newer cover.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            loadCoverBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {
            if (coverRequestTag == requestTag) {
                setDefaultCover();
            }
        }

        // On error the default cover stays and the state becomes 3, which lets a later loadCover
        // with the same URL try again.
        @Override
        public void loadError(Drawable errorHolder, int requestTag) {
            if (coverRequestTag == requestTag) {
                setDefaultCover();
                coverState = 3;
            }
        }

        // Passes tag 0 on purpose: onCoverLoaded then treats a null bitmap as state 0 (idle)
        // rather than 3.
        public void loadCoverBitmap(Bitmap result, int requestTag) {
            if (coverRequestTag == requestTag) {
                onCoverLoaded(null, 0, result);
            }
        }
    };

    /**
     * Same tag filtering as coverTarget, but for the avatar; placeholder and error both show the
     * non-pregnancy default avatar.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            loadAvatarBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {
            if (avatarRequestTag == requestTag && avatarView != null) {
                avatarView.setImageResource(R.drawable.ic_timeline_default_avater);
            }
        }

        @Override
        public void loadError(Drawable errorHolder, int requestTag) {
            if (avatarRequestTag == requestTag) {
                if (avatarView != null) {
                    avatarView.setImageResource(R.drawable.ic_timeline_default_avater);
                }
                avatarState = 3;
            }
        }

        public void loadAvatarBitmap(Bitmap result, int requestTag) {
            if (avatarRequestTag == requestTag) {
                onAvatarLoaded(null, 0, result);
            }
        }
    };

    public TimeLineInviteFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle stays empty; everything the fragment needs is read from the host
     * activity's intent in onActivityCreated.
     */
    public static TimeLineInviteFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineInviteFragment fragment = new TimeLineInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_invite_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLollipopImage = (ImageView) findViewById(R.id.top_lollipop);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        // The empty view swallows touches so they do not fall through to the list behind it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        backBtn = (TextView) titleBar.setLeftTool(1).findViewById(R.id.btn_back);
        titleBar.setLeftTv(backBtn);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                getActivity().finish();
            }
        });
        // A double tap on the title hides the comment operation bar before jumping the list back
        // to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setOperBarVisible(false, false);
                }
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        inviteStatusTv = (TextView) findViewById(R.id.tv_inv_status);
        // The button only acts while the status is INVITE_DEFAULT; in the accepted or overdue
        // state a tap does nothing. It passes the baby id from the last reply, the current user id
        // and the invitation id.
        inviteStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteStatus == INVITE_DEFAULT) {
                    Intent intent = new Intent(getContext(), AddRelativeRecActivity.class);
                    intent.putExtra("bid", mCurBid);
                    intent.putExtra("uid", BTEngine.singleton().getUserMgr().getUID());
                    intent.putExtra("id", inviteItemId);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inviteItemId = getBTActivity().getIntent().getLongExtra("id", 0L);
        // fromPregnant must be read before initViews, because initHeaderView and the
        // bottom-bar hiding both depend on it.
        fromPregnant = getBTActivity().getIntent()
                .getBooleanExtra("from_pregnant", false);
        initViews();
        // Without the header there is no cover under the title bar, so the list is pushed below
        // it, the bar is made white and the back icon is swapped for the dark small one.
        if (fromPregnant) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mUpdateBar.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            mUpdateBar.setLayoutParams(params);
            titleBar.setBackgroundColor(Color.WHITE);
            if (backBtn != null) {
                backBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().
                        getDrawable(R.drawable.ic_titlebarv1_back_b_small), null, null, null);
            }
        } else {
            BTStatusBarUtil.setUpLollipopTop(rootView, false);
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromPregnant(fromPregnant);
        }

        // Marks the list helper as loading before the request goes out; the message handler sets
        // state 0 again when the reply arrives.
        if (mBTListViewHelper != null) {
            mBTListViewHelper.setState(1, false, true, true);
        }
        BTEngine.singleton().getActivityMgr().requestActivityListByInvId(inviteItemId);
    }

    /**
     * Adds the header (unless fromPregnant) and a non-selectable footer before calling init(),
     * then hides the bottom bar in the pregnancy case and reads the avatar size used by
     * loadAvatar.
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }

        initHeaderView();
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_footer, null);
        mListView.addFooterView(footerView, null, false);
        init();
        if (fromPregnant) {
            View barView = findViewById(R.id.bottom_bar);
            barView.setVisibility(View.GONE);
        }
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height);
    }

    /**
     * Overdue invitations keep the title bar fully opaque (255) whatever the scroll; otherwise the
     * given alpha drives the bar and the status-bar strip, and from Android M the status font
     * turns dark once alpha passes 127, for example at 128 but not at 127.
     */
    private void updateTitleBarAlpha(int alpha) {
        if (inviteStatus == INVITE_OVERDUE) {
            if (titleBar != null) {
                titleBar.updateAlpha(255, true, false);
            }
            return;
        } else {
            if (titleBar != null) {
                titleBar.updateAlpha(alpha, false, false);
            }
            if (topLollipopImage != null && topLollipopImage.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    topLollipopImage.setAlpha(alpha);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isDark = alpha > 127;
                    if (isDark != statusFontDark) {
                        BTStatusBarUtil.setStatusFontColor(getActivity(), isDark);
                        statusFontDark = isDark;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyBackPressed = true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (mAddCommentHelper != null) {
            boolean re = mAddCommentHelper.onKeyUp(keyCode, event);
            if (re) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!keyBackPressed) {
                return false;
            }
            keyBackPressed = false;
            getActivity().finish();
        }
        return ret;
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (!fromPregnant) {
            updateTitleBarAlpha(getAlpha());
        }
        int headerCount = mListView.getHeaderViewsCount();
        if (fromPregnant) {
            return;
        }
        if (titleBar != null && mItems != null && mItems.size() > 0) {
            try {
                // The header is still partly visible: for firstVisibleItem 0, headerCount 1 and 4
                // visible rows, lastPos is 2 and the loop checks items 2, 1 and 0 against children
                // 3, 2 and 1.
                if (firstVisibleItem < headerCount) {
                    if ((firstVisibleItem + visibleItemCount) > headerCount) {
                        int lastPos = firstVisibleItem + visibleItemCount - headerCount - 1;
                        for (int i = 0; i < visibleItemCount - (headerCount - firstVisibleItem); i++) {
                            int calPos = lastPos - i;
                            if (calPos >= 0 && calPos < mItems.size()) {
                                BaseItem item = mItems.get(calPos);
                                if (item instanceof ActiListItem) {
                                    BaseItem baseItem = (BaseItem) item;
                                    View itemView = mListView.getChildAt(visibleItemCount - 1 - i);
                                    if (itemView instanceof ActiListItemView) {
                                        int[] location = new int[2];
                                        itemView.getLocationOnScreen(location);
                                        if (location[1] < mScreenHeight * 0.33333334F) {
                                            titleBar.setTitle(getTitleDateString(((ActiListItem) baseItem).time));
                                            break;
                                        } else {
                                            // Item 0 is below the threshold, so no dated row has
                                            // reached the top third yet and the title is cleared.
                                            if (calPos == 0) {
                                                titleBar.setTitle("");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        titleBar.setTitle("");
                    }
                } else {
                    // A single visible row fills the screen, so its date is used directly without
                    // measuring positions.
                    if (visibleItemCount == 1) {
                        BaseItem item = mItems.get(firstVisibleItem - headerCount);
                        if (item instanceof ActiListItem) {
                            titleBar.setTitle(getTitleDateString(((ActiListItem) item).time));
                        } else {
                            titleBar.setTitle("");
                        }
                    } else {
                        if (visibleItemCount > 1) {
                            // With the header scrolled away, for firstVisibleItem 3, headerCount 1
                            // and 3 visible rows, lastPos is 4 and items 4, 3 and 2 map to
                            // children 2, 1 and 0.
                            int lastPos = firstVisibleItem - headerCount + visibleItemCount - 1;
                            for (int i = 0; i < visibleItemCount; i++) {
                                int calPos = lastPos - i;
                                if (calPos >= 0 && calPos < mItems.size()) {
                                    BaseItem item = mItems.get(calPos);
                                    if (item instanceof ActiListItem) {
                                        View itemView = mListView.getChildAt(visibleItemCount - 1 - i);
                                        if (itemView instanceof ActiListItemView) {
                                            int[] location = new int[2];
                                            itemView.getLocationOnScreen(location);
                                            if (location[1] < mScreenHeight * 0.33333334F) {
                                                // The top visible row lies wholly above the
                                                // threshold and the next item is missing or not an
                                                // activity row, so no dated row sits at the top
                                                // third and the title is cleared instead.
                                                if (i == visibleItemCount - 1 && location[1] + itemView.getHeight() < mScreenHeight * 0.33333334F && (calPos + 1 >= mItems.size() || mItems.get(calPos + 1).itemType != 0)) {
                                                    titleBar.setTitle("");
                                                    break;
                                                }
                                                titleBar.setTitle(getTitleDateString(((ActiListItem) item).time));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coverState = 0;
        if (coverView != null) {
            coverView.setImageDrawable(null);
        }
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (mDataChanged) {
            refreshAdapter(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    /**
     * Inflates the shared timeline header but collapses its invite bar to 0 by 0 and makes its tab
     * bar invisible, which keeps the tab bar's space. It then wires the cover into the refreshable
     * view so pulling acts on the cover; refreshes do not reset or re-pull it, and a pull reset
     * hides the header progress bar.
     */
    private void initHeaderView() {
        if (fromPregnant) {
            return;
        }
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_head, null);
        View inviteBarView = headView.findViewById(R.id.invite_bar);
        if (inviteBarView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inviteBarView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(0, 0);
            }
            lp.width = 0;
            lp.height = 0;
            inviteBarView.setLayoutParams(lp);
        }
        View tabBarView = headView.findViewById(R.id.tab_bar);
        if (tabBarView != null) {
            tabBarView.setVisibility(View.INVISIBLE);
        }
        latestTipsLayout = headView.findViewById(R.id.ll_latest_tips);
        latestTipsTv = (MonitorTextView) headView.findViewById(R.id.tv_invite_latest_tips);
        birthTv = (TextView) headView.findViewById(R.id.birth_tv);
        pregDateTv = (TextView) headView.findViewById(R.id.pregdate_tv);
        nameTv = (MonitorTextView) headView.findViewById(R.id.name_tv);
        avatarView = (ImageView) headView.findViewById(R.id.iv_head_avatar);
        progressBar = (ProgressBar) headView.findViewById(R.id.timeline_progressbar);
        coverView = (ImageView) headView.findViewById(R.id.iv_head_cover);
        coverFitWidth = mScreenWidth;
        coverFitHeight = mScreenWidth;
        mListView.addHeaderView(headView, null, false);
        mUpdateBar.setCoverView(coverView);
        mUpdateBar.setCoverWAndH(coverFitHeight, getResources().getDimensionPixelSize(R.dimen.time_line_head_cover_height));
        mUpdateBar.setRefreshViewVisible(false);
        mUpdateBar.setNotResetWhenRefresh(true);
        mUpdateBar.setNotPullWhenRefresh(true);
        mUpdateBar.setPullListener(new RefreshableView.PullListener() {
            @Override
            public void onReset(RefreshableView view) {
                hideProgress();
            }

            @Override
            public void onPull(RefreshableView view, int pullDistance, float visableHeight) {

            }
        });
    }

    /**
     * Only reached for non-pregnancy babies; in the pregnancy case updateBabyInfo hides the name
     * instead.
     */
    private void updateBabyName() {
        if (mCurrentBaby == null) {
            return;
        }
        if (nameTv != null) {
            nameTv.setBTText(mCurrentBaby.getNickName());
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/get/by/invitation", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                final Bundle bundle = msg.getData();
                long bid = bundle.getLong("item_id", 0L);
                if (bid != inviteItemId) {
                    return;
                }
                if (mBTListViewHelper != null) {
                    mBTListViewHelper.setState(0, false, false, true);
                }
                ActivityListRes res = (ActivityListRes) msg.obj;
                if (res != null) {
                    activities = res.getList();
                    mCurrentBaby = res.getBabyData();
                    if (mCurrentBaby != null) {
                        mBirthday = mCurrentBaby.getBirthday();
                        // A missing BID becomes 0, and the helper is told the new id so comments
                        // go to this baby.
                        mCurBid = mCurrentBaby.getBID() != null ? mCurrentBaby.getBID() : 0;
                    }
                    if (mAddCommentHelper != null) {
                        mAddCommentHelper.setCurBid(mCurBid);
                    }
                    // A reply without a status keeps the previous inviteStatus.
                    if (res.getInvStatus() != null) {
                        inviteStatus = res.getInvStatus();
                    }
                    updateBabyInfo();
                    updateInviteButton();
                }

                hideProgress();
                // The cover and progress are reset whether the request succeeded or failed.
                mUpdateBar.resetCover();
                if (BaseFragment.isMessageOK(msg)) {
                    bindActivities(activities);
                    updateLatestTips();
                } else if (BaseFragment.isMessageError(msg)) {
                    if (mBTListViewHelper != null) {
                        mBTListViewHelper.setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Fills the header for either a born baby (age and name) or a pregnancy (pregnancy date, due
     * date and no name), then reloads the cover and avatar for the new baby data.
     */
    private void updateBabyInfo() {
        if (mCurrentBaby == null) {
            return;
        }
        if (titleBar != null && fromPregnant) {
            titleBar.setTitle(getResources().getString(R.string.str_pgnt_nav3));
        }
        if (!Utils.isPregnancy(mCurrentBaby)) {
            if (birthTv != null) {
                birthTv.setText(formatBabyAge(mCurrentBaby.getBirthday()));
            }
            updateBabyName();
        } else {
            if (birthTv != null && mCurrentBaby != null) {
                birthTv.setText(BTDateUtils.getPreDate(getActivity(), mCurrentBaby.getEdcTime()));
            }
            if (pregDateTv != null && mCurrentBaby != null) {
                pregDateTv.setText(BTDateUtils.getDueDate(getActivity(), mCurrentBaby.getEdcTime()));
            }
            if (nameTv != null) {
                nameTv.setVisibility(View.GONE);
            }
        }
        loadCover(coverFitWidth, coverFitHeight);
        loadAvatar(avatarWidth, avatarHeight);
    }

    /**
     * Only the accepted status gets the grey label; default and overdue both show the accept label
     * in the highlight colour.
     */
    private void updateInviteButton() {
        if (inviteStatus == INVITE_HAD_ACCEPT) {
            inviteStatusTv.setText(R.string.str_has_accept_invite);
            inviteStatusTv.setTextColor(getResources().getColor(R.color.edittext_hint_color));
            inviteStatusTv.setBackgroundColor(getResources().getColor(R.color.text_color_main_tab_bar));
        } else {
            inviteStatusTv.setText(R.string.str_accept_invite);
            inviteStatusTv.setTextColor(Color.WHITE);
            inviteStatusTv.setBackgroundColor(Color.parseColor("#ffc028"));
        }
    }

    private String formatBabyAge(Date birthday) {
        return BTDateUtils.getBabyAge(getContext(), birthday);
    }


    /**
     * Runs only while a cover request is in flight (state 1). A bitmap shorter than coverFitWidth,
     * say 400 px tall on a 1080 px screen, is first fitted to 1080 by 1080; if that runs out of
     * memory the state is still 2 and the default cover stays. A null bitmap gives state 0 for tag
     * 0 and 3 for any other tag.
     */
    private void onCoverLoaded(Object pic, final int requestTag, final Bitmap data) {
        if (coverState != 1) {
            return;
        }
        if (data != null) {
            coverState = 2;
            if (data.getHeight() < coverFitWidth) {
                try {
                    coverView.setImageDrawable(new BitmapDrawable(getResources(),
                            BTBitmapUtils.getFitOutBitmap(data, coverFitWidth, coverFitWidth)));
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            } else {
                coverView.setImageDrawable(new BitmapDrawable(getResources(), data));
            }
        } else {
            if (requestTag == 0) {
                coverState = 0;
            } else {
                coverState = 3;
            }
        }
    }


    /**
     * Mirrors onCoverLoaded for the avatar: state 1 is required, the bitmap is drawn through
     * getCircleCornerBitmap, and a null bitmap gives state 0 for tag 0 and 3 otherwise.
     */
    private void onAvatarLoaded(Object pic, final int requestTag, final Bitmap data) {
        if (avatarState != 1) {
            return;
        }
        if (data != null) {
            avatarState = 2;
            if (avatarView != null) {
                Bitmap bitmap;
                try {
                    bitmap = BTBitmapUtils.getCircleCornerBitmap(data, 0);
                    avatarView.setImageBitmap(bitmap);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (requestTag == 0) {
                avatarState = 0;
            } else {
                avatarState = 3;
            }
        }
    }

    /**
     * Each call takes a new request tag first, so any earlier request's callbacks are ignored even
     * when this call returns early with a default cover.
     */
    private void loadCover(int width, int height) {
        coverRequestTag = Request.generateRequestTag();
        FileData fileData = null;
        String cover = null;
        if (mCurrentBaby != null) {
            cover = mCurrentBaby.getCover();
        }
        if (!TextUtils.isEmpty(cover)) {
            fileData = FileDataUtils.createFileData(cover);
        }
        if (fileData == null) {
            lastCoverUrl = null;
            if (coverView != null) {
                setDefaultCover();
            }
            return;
        }
        String url = null;
        String path = null;
        // The returned array holds the local path at index 0 and the URL at index 1; a null array
        // or URL falls back to the default cover.
        String arr[] = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
        if (arr != null) {
            path = arr[0];
            url = arr[1];
            if ("larger".equals(arr[2])) {
                String largerPath = arr[4];
                int originalSize = Integer.parseInt(arr[5]);
            }
        }
        if (url == null) {
            if (coverView != null) {
                setDefaultCover();
            }
            return;
        }
        if (coverView == null) {
            return;
        }
        // The same URL already shown or still loading is not requested again; a failed (3) or idle
        // (0) state allows a retry.
        if (url.equals(lastCoverUrl) && (coverState == 2 || coverState == 1)) {
            return;
        }
        if (coverState == 1) {
            coverState = 0;
        }
        lastCoverUrl = url;
        coverState = 1;
        // The default cover is shown while the new image loads, so a previous baby's cover is
        // never left in place.
        setDefaultCover();
        BTImageLoader.loadImage(this, path, url, 2,
                coverFitWidth, coverFitHeight, coverTarget, coverRequestTag);
    }

    /**
     * Uses the avatar, or the default avatar when the avatar is empty; without either, or without
     * a URL, it shows a placeholder chosen by pregnancy state. Unlike loadCover it always issues a
     * new request, even for an unchanged URL.
     */
    private void loadAvatar(int width, int height) {
        avatarRequestTag = Request.generateRequestTag();
        FileData fileData = null;
        if (mCurrentBaby != null) {
            String avatar = mCurrentBaby.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                fileData = FileDataUtils.createFileData(avatar);
            } else {
                avatar = mCurrentBaby.getDefAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    fileData = FileDataUtils.createFileData(avatar);
                }
            }
        }
        if (fileData == null) {
            if (avatarView != null) {
                if (!Utils.isPregnancy(mCurrentBaby)) {
                    avatarView.setImageResource(R.drawable.ic_timeline_default_avater);
                } else {
                    avatarView.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                }
            }
            return;
        }
        String url = null;
        String path = null;
        String arr[] = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
        if (arr != null) {
            path = arr[0];
            url = arr[1];
        }
        if (url == null) {
            if (avatarView != null) {
                if (!Utils.isPregnancy(mCurrentBaby)) {
                    avatarView.setImageResource(R.drawable.ic_timeline_default_avater);
                } else {
                    avatarView.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                }
            }
            return;
        }
        if (avatarState == 1) {
            avatarState = 0;
        }
        avatarState = 1;
        BTImageLoader.loadImage(this, path, url, 2,
                width, height, avatarTarget, avatarRequestTag);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a new request only when the list helper is idle (state 0) and then moves it to state
     * 2, so repeated pulls do not stack requests until the reply handler makes it idle again.
     */
    private void loadInviteActivities(boolean showProgress) {
        if (mBTListViewHelper != null) {
            if (mBTListViewHelper.getState() == 0) {
                showProgress();
                BTEngine.singleton().getActivityMgr().requestActivityListByInvId(inviteItemId);
                mBTListViewHelper.setState(2, showProgress, false, true);
            }
        }
    }

    /**
     * Builds the new item list, reusing an existing activity row with the same activity id: that
     * row is updated in place and removed from mItems so it cannot match twice. A null activity id
     * counts as 0.
     */
    private void bindActivities(List<Activity> activities) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        ActiListItem activiEulogizeItem = null;
        if (activities != null) {
            int cnt = activities.size();
            for (int i = 0; i < cnt; i++) {
                Activity activity = activities.get(i);
                if (activity == null) {
                    continue;
                }
                ActiListItem item = null;
                if (mItems != null) {
                    long activityId = 0;
                    if (activity.getActid() != null) {
                        activityId = activity.getActid();
                    }
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType != 0) {
                            continue;
                        }

                        ActiListItem orgAc = (ActiListItem) mItems.get(j);
                        if (orgAc.actId == activityId) {
                            item = orgAc;
                            item.update(activity, mCurrentBaby, getContext());
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new ActiListItem(getContext(), mCurrentBaby, activity, 0);
                }
                // Rows of activity type 4 are flagged by pregnancy state and remembered; only the
                // last such row is kept in activiEulogizeItem.
                if (item.actiType == 4) {
                    if (Utils.isPregnancy(mCurrentBaby)) {
                        item.isPgntWelcome = true;
                    } else {
                        item.isPgntWelcome = false;
                    }
                    activiEulogizeItem = item;
                }

                items.add(item);
            }
        }

        // That remembered row is dropped when the list has other rows: three rows including one of
        // type 4 leave two, while a lone type-4 row stays.
        if (items.size() > 1) {
            items.remove(activiEulogizeItem);
        }

        mItems = items;
        mergeBabyDays();
        if (mAdapter == null) {
            mAdapter = new ActiListFragment.TimelineAdapter(getContext());
            mListView.setAdapter(mAdapter);
        } else {
            refreshAdapter(true);
        }
        // The overdue message wins over the list contents; otherwise an empty list shows the empty
        // view with a flag that depends on network availability.
        if (inviteStatus == INVITE_OVERDUE) {
            if (mBTListViewHelper != null) {
                String msg = getResources().getString(R.string.str_invite_code_overdue);
                mBTListViewHelper.setEmptyVisible(true, false, msg);
            }
        } else if (mItems == null || mItems.size() <= 0) {
            if (mBTListViewHelper != null) {
                if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                    mBTListViewHelper.setEmptyVisible(true, false, null);
                } else {
                    mBTListViewHelper.setEmptyVisible(true, true, null);
                }
            }
        } else {
            if (mBTListViewHelper != null) {
                mBTListViewHelper.setEmptyVisible(false, false, null);
            }
        }

    }

    /**
     * Notifies the adapter when data was flagged as changed or when forced; the flag is cleared
     * only if an adapter exists, so a change seen before the adapter is created stays pending.
     */
    private void refreshAdapter(boolean notSetCc) {
        if (mDataChanged || notSetCc) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }


    @Override
    protected Activity getActivity(long actId) {
        if (activities == null) {
            return null;
        }
        for (Activity activity : activities) {
            if (activity == null) {
                continue;
            }
            long acId = -1;
            if (activity.getActid() != null) {
                acId = activity.getActid();
            }
            if (acId == actId) {
                return activity;
            }
        }
        return null;
    }

    @Override
    protected void notifyDataChanged() {
        refreshAdapter(true);
    }

    @Override
    protected void updateListAfterSkipComment(long actId) {
    }

    @Override
    protected boolean isInvite() {
        return true;
    }

    @Override
    public void onClickPhotoVideo() {

    }

    @Override
    public void onClickText() {

    }

    @Override
    public void onClickVideo() {

    }

    @Override
    public void onClickPgntWeight() {

    }

    @Override
    public void onClickWork() {

    }

    @Override
    public void onClickGrowth() {

    }

    @Override
    public void onClickNotice() {

    }

    @Override
    public void onClickAudio() {


    }

    @Override
    public void onClickBBStory() {

    }

    @Override
    public void onClickPraise() {

    }

    @Override
    public void onClickFirst() {

    }

    @Override
    public void onClickTakePhotos() {

    }

    @Override
    public void onClickPhoto() {

    }

    @Override
    public void onCaptureVideoDone(String filePath, Uri uri, int delay, int duration, long latitude,
                                   int longitude, int address, int cityCode, int scope, int accuracy, int localId,
                                   int position) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        loadInviteActivities(true);
    }

    @Override
    public void onSelectMediaListDone(ArrayList<String> pathList, long[] ids, int[] degrees, int[] types,
                                      boolean isLocalVideo, long[] latLng, int position) {
    }

    @Override
    public void onSelectPhotoDone(String fileName, long id, boolean isLocalVideo) {

    }

    @Override
    public void onSelectPhotoListDone(ArrayList<String> fileNames, long[] ids, int[] degrees, int[] types,
                                      boolean isLocalVideo, int position) {

    }

    @Override
    public void onSelectVideoListDone(ArrayList<String> fileNames, long[] ids, int[] degrees, int[] types,
                                      long[] latLng) {

    }

    @Override
    public String getPageName() {
        return "Page_Timeline_Invite";
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    @Override
    public void onActivityTipClick(Map<String, String> map) {

    }

    /**
     * Picks the default cover from the baby's stage: pregnancy, over one year or younger. Callers
     * must make sure coverView is not null.
     */
    private void setDefaultCover() {
        if (!Utils.isPregnancy(mCurrentBaby)) {
            if (BTDateUtils.overOneYearsOld(mCurrentBaby)) { // over one years old
                coverView.setImageResource(R.drawable.cover_default_over_one_years_old);
            } else {
                coverView.setImageResource(R.drawable.cover_default);
            }
        } else {
            coverView.setImageResource(R.drawable.pgnt_cover_default);
        }
    }

    /**
     * Shows the tip above the list. With no counted activities it uses the format2 plural with the
     * baby's nickname, or the generic baby string when there is none. With some it says how many,
     * either through the pregnancy plural or as the name sentence followed by the count plural.
     */
    private void updateLatestTips() {
        if (latestTipsLayout != null) {
            latestTipsLayout.setVisibility(View.VISIBLE);

            int totalActNum = countNewActivities();
            String baby = getResources().getString(R.string.str_baby);
            if (mCurrentBaby != null && !TextUtils.isEmpty(mCurrentBaby.getNickName())) {
                baby = mCurrentBaby.getNickName();
            }
            String title = getResources().getQuantityString(R.plurals.str_invite_latest_tips_format2,
                    CommonUI.checkPlurals(totalActNum), baby);
            if (totalActNum > 0) {
                if (Utils.isPregnancy(mCurrentBaby)) {
                    title = getResources().getQuantityString(R.plurals.str_invite_latest_tips_format3, totalActNum, totalActNum);
                } else {
                    title = getResources().getString(R.string.str_invite_latest_tips_format, baby);
                    title += getResources().getQuantityString(R.plurals.str_invite_latest_tips_format4, totalActNum, totalActNum);
                }
            }
            if (latestTipsTv != null) {
                latestTipsTv.setBTText(title);
            }
        }
    }

    /**
     * Starts from the size of the list, nulls included, and subtracts one for each activity
     * holding a type-4 item while the total is above 1. For three activities with one such entry
     * the result is 2, and one activity always gives 1.
     */
    private int countNewActivities() {
        int total = 0;
        if (activities == null || activities.isEmpty()) {
            return total;
        }
        total = activities.size();
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity == null) {
                continue;
            }
            if (Utils.getActiItemCount(activity.getItemList(), 4) > 0 && total > 1) {
                total--;
            }
        }
        return total;
    }
}
